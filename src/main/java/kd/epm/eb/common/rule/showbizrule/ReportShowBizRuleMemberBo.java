/*
 * Declares no fields besides serialVersionUID.
 */
package kd.epm.eb.common.rule.showbizrule;

import java.io.Serializable;

/**
 * 报表页面展示的业务规则中的一侧成员（左侧成员或右侧取数成员）
 */
public class ReportShowBizRuleMemberBo implements Serializable {

    private static final long serialVersionUID = 1L;
}
