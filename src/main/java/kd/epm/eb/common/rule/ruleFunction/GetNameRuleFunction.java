/*
 * Adds no behaviour of its own: parse text, referenced members, real members and member quotes all
 * come from GetNumberRuleFunction, with only the function name passed through.
 */
package kd.epm.eb.common.rule.ruleFunction;

/**
 * 返回指定成员的名称（字符函数）。参数与解析同 GetNumber；外层函数经 getChildFunMemNumSet 按函数名把成员编码转为名称。
 */
public class GetNameRuleFunction extends GetNumberRuleFunction {

    public GetNameRuleFunction(String functionName) {
        super(functionName);
    }

    public GetNameRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }
}
