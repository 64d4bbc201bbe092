/*
 * Maps each of the three buttons for the second value group of Concat (dimension group, string
 * function and fixed string) to the key of its FunctionItemEnum parameter item.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

/**
 * Concat 函数第二组取值参数：按钮与参数项 key 的对应
 */
public enum DimGroup2ParamEnum {

    /**
     * 维度组合
     */
    BTN_DIMGROUP2(FunctionItemEnum.DIMGROUP2.getKey()),

    /**
     * 字符函数
     */
    BTN_STRINGFUN2(FunctionItemEnum.STRINGFUN2.getKey()),

    /**
     * 固定字符
     */
    BTN_FIXSTRING2(FunctionItemEnum.FIXSTRING2.getKey());

    private final String memberKey;

    DimGroup2ParamEnum(String memberKey) {
        this.memberKey = memberKey;
    }

    public String getMemberKey() {
        return memberKey;
    }
}
