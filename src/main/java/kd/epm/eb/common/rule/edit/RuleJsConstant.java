/*
 * String keys, plus two int counts, for rule-editing code; most values equal their field names,
 * while several upper-case fields hold differently spelled values. Every field is public static
 * final with a constant initializer, so Java copies the values into calling classes at compile
 * time, and a changed value reaches only recompiled callers. Many values are prefixes of others,
 * so keys must be compared whole. The regex ",Remove[(]" matches a comma followed by the Remove(
 * text, with [(] standing for a literal bracket: splitting "Remove(a,b),Remove(c,d)" on it gives
 * "Remove(a,b)" and "c,d)", because the comma inside a bracket is not followed by Remove(.
 */
package kd.epm.eb.common.rule.edit;

public class RuleJsConstant {
	public static final String modelPojo = "modelPojo";
	public static final String ruleManageRowPojo = "ruleManageRowPojo";
	public static final String formulaPojo = "formulaPojo";	
	/**
	 * Same "type" value as RuleConstant.type, so either constant produces the identical key.
	 */
	public static final String type = "type";
	public static final String functionNew = "functionNew";
	
	public static final String functionEdit = "functionEdit";
	public static final String text = "text";
	public static final String logic = "logic";
	/**
	 * "function" is a prefix of functionNew, functionEdit, functionChangeUpdate and functiontype,
	 * so a startsWith test on it would match all of them.
	 */
	public static final String function = "function";
	public static final String indivisible="indivisible";
	public static final String other="other";
	public static final String member="member";
	/**
	 * Field name and value differ here: the key is "variable", not "VAR".
	 */
	public static final String VAR = "variable";
	public static final String eventArgsString = "eventArgsString";
	public static final String showDimForRuleRow ="showDimForRuleRow";
	public static final String showRangeDimMembForm ="showRangeDimMembForm";
	public static final String rangeDimForRuleRow ="rangeDimForRuleRow";
	public static final String backRangeDimMember = "backRangeDimMember";
	public static final String frontCallEndDealDimMemberClick = "frontCallEndDealDimMemberClick";
	public static final String frontCallEndUpdateFormulaOrFunction = "frontCallEndUpdateFormulaOrFunction";
	public static final String showFunctionNewPage = "showFunctionNewPage";
	public static final String entryEntityRowChangeUpdate ="entryEntityRowChangeUpdate";
	public static final String functionChangeUpdate ="functionChangeUpdate";
	public static final String saveModelPojo = "saveModelPojo";
	public static final String updateModelPojo ="updateModelPojo";
	public static final String newrule = "newrule";
	public static final String delrule="delrule";
	public static final String copyrule="copyrule";
	/**
	 * These three values differ only by "Memb" or "List" in the middle, so a mistyped literal can
	 * match a different key instead of failing.
	 */
	public static final String formulaPojoJsonString="formulaPojoJsonString";
	public static final String formulaMembPojoJsonString="formulaMembPojoJsonString";
	public static final String formulaPojoListJsonString="formulaPojoListJsonString";
	public static final String changeDimenson="changeDimenson";
	public static final String changeMainDimensionView = "changeMainDimensionView";
	public static final String deleteRuleRangMember="deleteRuleRangMember";
	public static final String deleteRuleRangPojo="deleteRuleRangPojo";
	public static final String barsave ="barsave";
	public static final String barexit="barexit";
	/**
	 * btn_shownumber, btn_showname, btn_shownumname and btn_showall all begin with btn_show's
	 * value, so only a whole-value comparison tells them apart.
	 */
	public static final String btn_shownumber="btn_shownumber";
	public static final String btn_showname="btn_showname";
	public static final String btn_shownumname="btn_shownumname";
	public static final String btn_showall="btn_showall";
	/**
	 * "showtype" is a prefix of "showtypeFunction"; the two are separate keys.
	 */
	public static final String showtype="showtype";
	public static final String showMembRange="showMembRange";
	public static final String showFunctionEditPage="showFunctionEditPage";
	public static final String showtypeFunction="showtypeFunction";
	public static final String parentPageIdString="parentPageIdString";
	public static final String savedBoolean="savedBoolean";
	public static final String number="number";
	public static final String name = "name";
	/**
	 * "fuzzyMatching" is a prefix of "fuzzyMatchingMemberPojo", so compare the whole value.
	 */
	public static final String fuzzyMatching ="fuzzyMatching";
	public static final String fuzzyMatchingMemberPojo = "fuzzyMatchingMemberPojo";
	public static final String selectFuzzyMatchingMember ="selectFuzzyMatchingMember";
	public static final String clearMemberRange = "clearMemberRange";
    /**
     * "childIsFun" is a prefix of both childIsFun2 and childIsFunByAttributeVal, three distinct
     * keys.
     */
    public static final String childIsFun="childIsFun";
    public static final String childIsFun2="childIsFun2";
    public static final String childIsFunByAttributeVal="childIsFunByAttributeVal";
	public static final String clickRuleRangMemberPojo = "clickRuleRangMemberPojo";
	public static final String currentFormulaPojo= "currentFormulaPojo";
	public static final String ruleRangePojo = "ruleRangePojo";
	public static final String ruleRangMemberPojo = "ruleRangMemberPojo";
	public static final String clickRuleManageRowPojo ="clickRuleManageRowPojo";
	public static final String memberIdLongString="memberIdLongString";
	public static final String dimensionNumberString="dimensionNumberString";
	public static final String selectDimensionNumberString="selectDimensionNumberString";
	/**
	 * "selectMember" is a prefix of "selectMemberOrVariable"; only equality keeps them apart.
	 */
	public static final String selectMember="selectMember";
	public static final String selectMemberOrVariable="selectMemberOrVariable";
	public static final String selectPeriodVariable="selectPeriodVariable";
	public static final String dimmember="dimmember";
	public static final String searchnext="searchnext";
	public static final String searchbefore="searchbefore";
	public static final String dealRangeDimMembClean="dealRangeDimMembClean";
	public static final String changeDimensionNumberString="changeDimensionNumberString";
	public static final String customEventArgs="customEventArgs";
	
	/**
	 * 新版规则表单标识
	 */
  	public static final String btn_release="btn_release";
	/**
	 * btn_release's value is also a prefix of btn_rule_batch_release only in part, since
	 * "btn_rule" follows "btn_", so the single and batch release keys never collide.
	 */
	public static final String btn_cancel_release="btn_cancel_release";
	public static final String btn_add_rule = "btn_add_rule";
	public static final String btn_copy_rule = "btn_copy_rule";
	public static final String btn_edit_rule = "btn_edit_rule";
	public static final String btn_delete_rule = "btn_delete_rule";
	public static final String btn_test = "btn_test";
	/**
	 * Lower-case value "remove_variable" under an upper-case field name.
	 */
	public static final String REMOVE_VARIABLE = "remove_variable";
	public static final String dimension_member_tree_key = "dimension_member_tree_key";
	/**
	 * Each of the two batch release keys is a prefix of its _template counterpart.
	 */
	public static final String btn_rule_batch_release ="btn_rule_batch_release";
	public static final String btn_rule_batch_release_rule_template ="btn_rule_batch_release_rule_template";
	public static final String btn_batch_cancel_release ="btn_batch_cancel_release";
	public static final String btn_batch_cancel_release_template ="btn_batch_cancel_release_template";
	public static final String btn_rule_batch_add_rule ="btn_rule_batch_add_rule";
	public static final String btn_rule_batch_copy_rule = "btn_rule_batch_copy_rule";
	public static final String btn_rule_batch_deleterule = "btn_rule_batch_deleterule";
	public static final String btn_rule_batch_import = "btn_rule_batch_import";
	public static final String btn_rule_batch_export = "btn_rule_batch_export";
	public static final String examineformultext="examineformultext";
	public static final String rulebatch_customcontrolap="rulebatch_customcontrolap";
	public static final String bizmodel="bizmodel";
	public static final String belongdimension="belongdimension";
	public static final String executerange="executerange";
	public static final String leftdataset="leftdataset";
	public static final String add_individual_dimension="add_individual_dimension";
	public static final String deleteIndividualRuleRangePojo="deleteIndividualRuleRangePojo";
	public static final String eventNameString="eventNameString";
	public static final String individualRuleRangePojo ="individualRuleRangePojo";
	public static final String checkboxfield ="checkboxfield";
	public static final String toolbarap = "toolbarap";
	/**
	 * "build_table" is a prefix of "build_table_confirm".
	 */
	public static final String build_table="build_table";
	public static final String build_table_confirm="build_table_confirm";
	public static final String releaseModelPojoJsonString="releaseModelPojoJsonString";
	public static final String individual_toolbarap = "individual_toolbarap";
	public static final String select_row_array="select_row_array";
	public static final String edit_rule_batch_cell="edit_rule_batch_cell";
	public static final String delete_rule_batch_cell_content="delete_rule_batch_cell_content";
	public static final String delete_rule_batch_cell_item_content="delete_rule_batch_cell_item_content";
	/**
	 * These six values share the rule_batch_rule_ prefix with the normal, need-remove, click-prop
	 * and clear-remove keys further down.
	 */
	public static final String rule_batch_rule_left_scope = "rule_batch_rule_left_scope";
	public static final String rule_batch_rule_right_scope = "rule_batch_rule_right_scope";
	public static final String rule_batch_rule_info_number = "rule_batch_rule_info_number";
	public static final String rule_batch_rule_info_name = "rule_batch_rule_info_name";
	public static final String rule_batch_rule_info_status = "rule_batch_rule_info_status";
	public static final String rule_batch_rule_info_note = "rule_batch_rule_info_note";
	public static final String ruleBatchCellPojo="ruleBatchCellPojo";
	public static final String btn_showtype="btn_showtype";
	/**
	 * "btn_show" is a prefix of btn_showtype and of the four btn_show* display keys above.
	 */
	public static final String btn_show="btn_show";
    public static final String ruleBatchCustomControlSaveModelPojo = "ruleBatchCustomControlSaveModelPojo";
    public static final String dimensionnum="dimensionnum";
    public static final String btn_rule_batch_preview="btn_rule_batch_preview";
    public static final String btn_rule_batch_build="btn_rule_batch_build";
    public static final String btn_batch_modify="btn_batch_modify";
	public static final String re_edit_rule_template="re_edit_rule_template";
	public static final String dataset = "dataset";
	/**
	 * Value is "rangedataset", without the underscore in the field name.
	 */
	public static final String range_dataset = "rangedataset";
	/**
	 * Same "model" value as RuleConstant.model.
	 */
	public static final String model = "model";
	/**
	 * "dimension" is a prefix of dimensionnum, dimensionNumberString and
	 * dimensionAndMemberNumberMap.
	 */
	public static final String dimension = "dimension";
	public static final String dimmembernum  = "dimmembernum";
	public static final String tabpageap  = "tabpageap";
	public static final String rangetab  = "rangetab";
	public static final String tabap  = "tabap";
	/**
	 * This value is a prefix of the _message key on the next line.
	 */
	public static final String no_operation_property_changed = "no_operation_property_changed";
	public static final String no_operation_property_changed_message  = "no_operation_property_changed_message";
	public static final String all = "all";
	public static final String preview_or_open_batch_rule = "preview_or_open_batch_rule";
	public static final String clearFormulaPojoList="clearFormulaPojoList";
	public static final String select_all="select_all";
	public static final String rulebatch_number="rulebatch_number";
	public static final String functiontype = "functiontype";
	public static final String match_rule = "match_rule";
	public static final String ruleIdLongListJsonString = "ruleIdLongListJsonString";
	public static final String relationGraphDataTrackingItemPojo = "relationGraphDataTrackingItemPojo";
	public static final String dimensionAndMemberNumberMap = "dimensionAndMemberNumberMap";
	/**
	 * This value is a prefix of deleteRemoveRuleRangMemberPojoList.
	 */
	public static final String deleteRemoveRuleRangMember = "deleteRemoveRuleRangMember";
	public static final String deleteRemoveRuleRangMemberPojoList = "deleteRemoveRuleRangMemberPojoList";
	/**
	 * Value "AttributeValFun" keeps the ...Fun form of RuleConstant's SimpleMemberSetFun and
	 * RangeMemberSetFun, unlike the upper-case field name.
	 */
	public static final String ATTRIBUTE_VAL_FUN = "AttributeValFun";
	/**
	 * One of only two int fields in the class, the other being FUNC_TWO_PARAM_SIZE.
	 */
	public static final int ATTRIBUTE_PARAM_SIZE = 4;//默认属性值函数的参数个数=4

	public static final String selRuleRangeByYv="selRuleRangeByYv";//按实体成员选择范围
	public static final String selRuleRangeByRelation="selRuleRangeByRelation";//按影响范围关系选择范围
	public static final String currMBRFun = "currMBRFun";
	/**
	 * Value is "maindimview": lower case with no underscores.
	 */
	public static final String MAIN_DIM_VIEW = "maindimview";
	/**
	 * This field and CACHE_VIEW_ID hold lower-case values that are not their names.
	 */
	public static final String CACHE_MEMBER_NUMBER="cache_member_number";
	public static final String CACHE_VIEW_ID="cache_view_id";
	/**
	 * Unlike the two cache keys above, this value keeps upper case and ends in an underscore, the
	 * same form as RuleConstant's CACHE_BIND_ prefixes.
	 */
	public static final String CACHE_ACCOUNT_DIM_VIEW="CACHE_ACCOUNT_DIM_VIEW_";
	/**
	 * "allvals_view_number" is a prefix of the _2 variant on the next line.
	 */
	public static final String ALLVALS_VIEW_NUMBER="allvals_view_number";
	public static final String ALLVALS_VIEW_NUMBER_2="allvals_view_number_2";
	public static final String eventExtraPojo= "eventExtraPojo";
	public static final String release_or_deal_rule_batch= "release_or_deal_rule_batch";
	public static final String save_rule_batch_model_pojo = "save_rule_batch_model_pojo";
	/**
	 * rule_batch_rule_normal_member and rule_batch_rule_need_remove_member share the
	 * rule_batch_rule_ prefix but neither is a prefix of the other.
	 */
	public static final String rule_batch_rule_normal_member = "rule_batch_rule_normal_member";
	public static final String rule_batch_rule_need_remove_member = "rule_batch_rule_need_remove_member";
	public static final String rule_batch_rule_click_prop = "rule_batch_rule_click_prop";
    /**
     * 规则支持组间剔除功能
     * 当框选entryentity中出现Remove(时，将纳入的成员全置为不启用
     */
    public static final String REMOVE_AND_LEFT_BRACKET_STRING="Remove(";
    /**
     * 规则支持组间剔除功能
     * excludeMembers=[""Remove(20212023,910G00)"","Remove(""20212023"",""700G00"")"]时，拆解并去掉包含Remove(的成员
     */
    public static final String COMMA_REMOVE_AND_LEFT_BRACKET_SPLIT_REGEX_STRING=",Remove[(]";

    /**
     * 清除组间剔除Remove部分
     */
    public static final String rule_batch_rule_clear_remove="rule_batch_rule_clear_remove";
     /**
     * 控件回调标识
     */
    public static final String call_back="call_back";


	/**
	 * 单选函数标识
	 */
	public static final String SINGLE_SELECT_MEM_FUN="singleselectmemfun";

	/**
	 * 非叶子存储维标识(如果是复合结构，传入父节点类型,eg:agentId$acuid)
	 */
	public static final String NOT_LEAF_STORE_DIM ="notleafstoredim";
	/**
	 * Java string equality is case-sensitive, so "showNotLeafStoreDim" and
	 * "backShowNotLeafStoreDim" never match the lower-case "notleafstoredim" key above.
	 */
	public static final String showNotLeafStoreDim ="showNotLeafStoreDim";
	public static final String backShowNotLeafStoreDim ="backShowNotLeafStoreDim";

	/**
	 * 新单选函数标识
	 */
	public static final String SINGLE_SELECT_MEM_FUN2="singleselectmemfun2";

	/**
	 * 函数对应参数数量
	 */
	public static final int FUNC_TWO_PARAM_SIZE =2;//两个参数

	/**
	 * Snake-case value that equals its field name, unlike the upper-case SINGLE_SELECT_MEM_FUN
	 * fields whose values are lower case.
	 */
	public static final String data_detail_rowid="data_detail_rowid";
}
