/*
 * Maps the three buttons for the first value group of the Member, Left, Right and Concat functions
 * to the keys of the matching FunctionItemEnum parameter items.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

/**
 * Member/Left/Right/Concat 函数（第一组）取值参数：按钮与参数项 key 的对应
 */
public enum MemberFunctionParamEnum {

    /**
     * 维度组合
     */
    BTN_DIMGROUP(FunctionItemEnum.DIMGROUP.getKey()),

    /**
     * 字符函数
     */
    BTN_STRINGFUN(FunctionItemEnum.STRINGFUN.getKey()),

    /**
     * 固定字符
     */
    BTN_FIXSTRING(FunctionItemEnum.FIXSTRING.getKey());

    private final String memberKey;

    MemberFunctionParamEnum(String memberKey) {
        this.memberKey = memberKey;
    }

    public String getMemberKey() {
        return memberKey;
    }
}
