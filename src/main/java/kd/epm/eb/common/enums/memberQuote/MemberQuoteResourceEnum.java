package kd.epm.eb.common.enums.memberQuote;

/**
 * 成员引用的来源（引用成员的业务对象）
 */
public enum MemberQuoteResourceEnum {

    /**
     * 业务规则
     */
    BizRule
}
