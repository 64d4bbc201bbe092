/*
 * Maps a rule function name to the RuleFunction subclass that handles it, either when building a
 * new function or when restoring one from JSON. Each entry point looks the name up through
 * RuleFunctionEnum and switches over the same twenty cases. A new function type therefore has to
 * be added to all three switches, or it will be built and restored differently. Names that reach
 * the default branch get a plain RuleFunction when built, and a restored object comes back
 * unchanged. Restoring takes two steps: the JSON is read into the base class, and then
 * getRealFunction creates the subclass instance and copies the stored fields across.
 */
package kd.epm.eb.common.rule.ruleFunction;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionEnum;

import org.jetbrains.annotations.NotNull;

/**
 * 业务规则函数工厂类
 *
 */
public class RuleFunctionFactory {

    /**
     * 获取业务规则函数对象
     *
     * @param functionName 函数名称
     * @return 函数对象
     */
    public static RuleFunction getFunction(@NotNull String functionName) {
        // The enum case, not the raw string, picks the class; the original string is still handed
        // to the constructor as the function's name.
        RuleFunctionEnum functionEnum = RuleFunctionEnum.getFunctionEnumByName(functionName);
        switch (functionEnum) {
            case Attribute:return new AttributeRuleFunction(functionName);
            case IsAttribute:return new IsAttributeRuleFunction(functionName);
            case GetAttribute:return new GetAttributeRuleFunction(functionName);
            case Sibling:return new SiblingRuleFunction(functionName);
            case Children:return new ChildrenRuleFunction(functionName);
            case Relative:return new RelativeRuleFunction(functionName);
            case Ancestor:return new AncestorRuleFunction(functionName);
            case Parent:return new ParentRuleFunction(functionName);
            case CurrMBR:return new CurrMBRRuleFunction(functionName);
            case List:return new ListRuleFunction(functionName);
            case Date:return new DateRuleFunction(functionName);
            case YearValue:return new YearValueRuleFunction(functionName);
            case GetNumber:return new GetNumberRuleFunction(functionName);
            case GetName:return new GetNameRuleFunction(functionName);
            case Member:return new MemberRuleFunction(functionName);
            case XRange:return new XRangeRuleFunction(functionName);
            case Left:return new LeftRuleFunction(functionName);
            case Right:return new RightRuleFunction(functionName);
            case Concat:return new ConcatRuleFunction(functionName);
            case Prior:return new PriorRuleFunction(functionName);
            // Any enum value without its own case lands here and is built as the plain base class,
            // which keeps whatever RuleFunction itself does for display strings, ranges and
            // quotes.
            default:return new RuleFunction(functionName);
        }
    }

    /**
     * 获取业务规则函数对象
     *
     * @param functionKey     函数key
     * @param functionInfoStr 函数文本
     * @param functionName    函数名
     * @return 业务规则函数对象
     */
    public static RuleFunction getFunction(@NotNull String functionKey, String functionInfoStr, @NotNull String functionName) {
        // Same dispatch as the one-argument overload, but the key and the function text also go to
        // the constructor; the class is still chosen by functionName alone, so the text never
        // changes which subclass is built.
        RuleFunctionEnum functionEnum = RuleFunctionEnum.getFunctionEnumByName(functionName);
        switch (functionEnum) {
            case Attribute:return new AttributeRuleFunction(functionKey,functionInfoStr,functionName);
            case IsAttribute:return new IsAttributeRuleFunction(functionKey,functionInfoStr,functionName);
            case GetAttribute:return new GetAttributeRuleFunction(functionKey,functionInfoStr,functionName);
            case Sibling:return new SiblingRuleFunction(functionKey,functionInfoStr,functionName);
            case Children:return new ChildrenRuleFunction(functionKey,functionInfoStr,functionName);
            case Relative:return new RelativeRuleFunction(functionKey,functionInfoStr,functionName);
            case Ancestor:return new AncestorRuleFunction(functionKey,functionInfoStr,functionName);
            case Parent:return new ParentRuleFunction(functionKey,functionInfoStr,functionName);
            case CurrMBR:return new CurrMBRRuleFunction(functionKey,functionInfoStr,functionName);
            case List:return new ListRuleFunction(functionKey,functionInfoStr,functionName);
            case Date:return new DateRuleFunction(functionKey,functionInfoStr,functionName);
            case YearValue:return new YearValueRuleFunction(functionKey,functionInfoStr,functionName);
            case GetNumber:return new GetNumberRuleFunction(functionKey,functionInfoStr,functionName);
            case GetName:return new GetNameRuleFunction(functionKey,functionInfoStr,functionName);
            case Member:return new MemberRuleFunction(functionKey,functionInfoStr,functionName);
            case XRange:return new XRangeRuleFunction(functionKey,functionInfoStr,functionName);
            case Left:return new LeftRuleFunction(functionKey,functionInfoStr,functionName);
            case Right:return new RightRuleFunction(functionKey,functionInfoStr,functionName);
            case Concat:return new ConcatRuleFunction(functionKey,functionInfoStr,functionName);
            case Prior:return new PriorRuleFunction(functionKey,functionInfoStr,functionName);
            default:return new RuleFunction(functionKey,functionInfoStr,functionName);
        }
    }

    /**
     * json 转为对应的函数对象
     *
     * @param funStr 函数json字符串
     * @return 函数对象
     */
    public static RuleFunction fromJsonString(String funStr) {
        // Deserialising into RuleFunction.class gives a base-class object whatever function it
        // describes, so it is rebuilt as the matching subclass; for example, a stored sibling
        // function only regains its sibling expansion in genRefMember after this step.
        RuleFunction ruleFunction = SerializationUtils.fromJsonString(funStr, RuleFunction.class);
        return getRealFunction(ruleFunction);
    }

    /**
     * 通用型函数转为子类对象
     *
     * @param ruleFunction 通用型
     * @return 子类型
     */
    public static RuleFunction getRealFunction(RuleFunction ruleFunction) {
        // Only the name read back from the deserialised object decides the target class.
        String functionName = ruleFunction.getFunctionName();

        RuleFunctionEnum functionEnum = RuleFunctionEnum.getFunctionEnumByName(functionName);
        switch (functionEnum) {
            case Attribute:return toChildFun(new AttributeRuleFunction(functionName),ruleFunction);
            case IsAttribute:return toChildFun(new IsAttributeRuleFunction(functionName),ruleFunction);
            case GetAttribute:return toChildFun(new GetAttributeRuleFunction(functionName),ruleFunction);
            case Sibling:return toChildFun(new SiblingRuleFunction(functionName),ruleFunction);
            case Children:return toChildFun(new ChildrenRuleFunction(functionName),ruleFunction);
            case Relative:return toChildFun(new RelativeRuleFunction(functionName),ruleFunction);
            case Ancestor:return toChildFun(new AncestorRuleFunction(functionName),ruleFunction);
            case Parent:return toChildFun(new ParentRuleFunction(functionName),ruleFunction);
            case CurrMBR:return toChildFun(new CurrMBRRuleFunction(functionName),ruleFunction);
            case List:return toChildFun(new ListRuleFunction(functionName),ruleFunction);
            case Date:return toChildFun(new DateRuleFunction(functionName),ruleFunction);
            case YearValue:return toChildFun(new YearValueRuleFunction(functionName),ruleFunction);
            case GetNumber:return toChildFun(new GetNumberRuleFunction(functionName),ruleFunction);
            case GetName:return toChildFun(new GetNameRuleFunction(functionName),ruleFunction);
            case Member:return toChildFun(new MemberRuleFunction(functionName),ruleFunction);
            case XRange:return toChildFun(new XRangeRuleFunction(functionName),ruleFunction);
            case Left:return toChildFun(new LeftRuleFunction(functionName),ruleFunction);
            case Right:return toChildFun(new RightRuleFunction(functionName),ruleFunction);
            case Concat:return toChildFun(new ConcatRuleFunction(functionName),ruleFunction);
            case Prior:return toChildFun(new PriorRuleFunction(functionName),ruleFunction);
            // For names without a subclass, the deserialised object itself is returned with every
            // field it read intact, not a copy.
            default:return ruleFunction;
        }
    }

    /**
     * The child already carries the name from its constructor, and only the key, display string,
     * business rule id and component function text are copied from the source; anything else the
     * source holds is not carried over, so a RuleFunction field that must survive a JSON round
     * trip needs a line here.
     */
    private static RuleFunction toChildFun(RuleFunction childFun,RuleFunction ruleFunction){
        childFun.setFunctionKey(ruleFunction.getFunctionKey());
        childFun.setFunctionShowStr(ruleFunction.getFunctionShowStr());
        childFun.setBizRuleId(ruleFunction.getBizRuleId());
        childFun.setCompFuncInfoStr(ruleFunction.getCompFuncInfoStr());
        return childFun;
    }
}
