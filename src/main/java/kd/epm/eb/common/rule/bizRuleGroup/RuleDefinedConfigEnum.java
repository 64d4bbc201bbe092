/*
 * Three constants whose names mirror the three RuleDefinedConfig fields, in the same order.
 */
package kd.epm.eb.common.rule.bizRuleGroup;

public enum RuleDefinedConfigEnum {
	
	SHREK_PAGE_TYPE,

	SHREK_REALNUMCALC, //Shrek实数计算
	
	ALGO_EXEC_OLAP_RULE;//执行完关联sql后执行OLAP规则

}
