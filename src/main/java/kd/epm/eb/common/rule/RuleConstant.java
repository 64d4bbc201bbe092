/*
 * Shared rule constants: two function names whose sample formats the comments give, two cache-key
 * prefixes ending in an underscore, an edit suffix, two property keys and one separator character.
 */
package kd.epm.eb.common.rule;

public class RuleConstant {
	
	public static final String SimpleMemberSetFun="SimpleMemberSetFun";//格式为CurrMBR,MGMemberSet(imated!nimb*0.5)
	public static final String RangeMemberSetFun="RangeMemberSetFun";//格式为CurrMBR,Range(nimb!柴油!汽油!aimated)
	public static final String CACHE_BIND_RULE_TO_TEMPLATE = "CACHE_BIND_RULE_TO_TEMPLATE_";//缓存预算模板和规则关系
	public static final String CACHE_BIND_RULE_TO_APPLY_TEMPLATE = "CACHE_BIND_RULE_TO_APPLY_TEMPLATE_";//缓存规则与申请模板的关系
	public static final String SUFFIX_EDIT = ".edit";
	public static final String model = "model";
	public static final String type = "type";
	/**
	 * The char '!' is the separator seen inside the sample formats above, as in imated!nimb*0.5.
	 */
	public static final char FUNC_CACHE_KEY_SPLIT_SIGN='!';
}
