/*
 * Holds one table-page rule as a serializable value object: its left member, the right members it
 * draws on, the formula text and parsed functions, the locked main dimension, and lookup maps
 * filled while the rule is evaluated. Every accessor reads or replaces a field directly, so
 * callers share the stored lists and maps rather than copies of them. The two function-value maps
 * start as empty HashMaps, while every other field stays null until its setter runs.
 * beforeReportShowBizRuleBo lets one rule point at another of the same type, so rules can be
 * linked one after another.
 */
package kd.epm.eb.common.rule.showbizrule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.enums.RealDataType;
import kd.epm.eb.common.olapdao.AnalysisContext;
import kd.epm.eb.common.rule.ruleFunction.RuleFunction;

public class ReportShowBizRuleBo implements Serializable {
    //表页规则
    private static final long serialVersionUID = -6203848831280216717L;
    private Long id;
    private String number;
    private String name;
    /**
     * Left member of the rule; rightMembers lists the members on the other side, and neither field
     * is checked for null or emptiness anywhere in this class.
     */
    private ReportShowBizRuleMemberBo leftMember;
    private List<ReportShowBizRuleMemberBo> rightMembers;
    /**
     * Link to another rule object of this same type; it is never filled automatically, so
     * following the chain means calling the getter until it returns null.
     */
    private ReportShowBizRuleBo beforeReportShowBizRuleBo;
    private String formulaString;
    private List<RuleFunction> function;//函数公式
    private String mainDimensionNum;//锁定维度--主维度
    private String beforeRightMemberKey;
    private Long busModelByDataSet;

    /**
     * Left-side member sets keyed by string; unlike the two function-value maps below, this stays
     * null unless setLeftMemberCollect is called.
     */
    private Map<String, Set<String>> leftMemberCollect;
    private Long leftDataSetId;

    //视图策略
    private Map<String, Long> viewMap;

    private AnalysisContext analysisContext;

    /**
     * Starts as an empty HashMap with initial capacity 16, so getFuncValueMap returns a usable map
     * on a fresh object; setFuncValueMap can still replace it with null.
     */
    private Map<String/*nodekey*/, String/*函数内容*/> funcValueMap = new HashMap<>(16);
    /**
     * For each node key, a map from an Integer to function text; it is also created empty, so
     * callers can put into it without a null check until the setter replaces it.
     */
    private Map<String/*nodekey*/, Map<Integer,String>> showInPageFuncValueMap = new HashMap<>(16);
    private RealDataType leftDataType;

    /**
     * Leaves every field except the two function-value maps null; instances are filled through the
     * setters.
     */
    public ReportShowBizRuleBo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ReportShowBizRuleMemberBo getLeftMember() {
        return leftMember;
    }

    public void setLeftMember(ReportShowBizRuleMemberBo leftMember) {
        this.leftMember = leftMember;
    }

    public List<ReportShowBizRuleMemberBo> getRightMembers() {
        return rightMembers;
    }

    public void setRightMembers(List<ReportShowBizRuleMemberBo> rightMembers) {
        this.rightMembers = rightMembers;
    }

    public ReportShowBizRuleBo getBeforeReportShowBizRuleBo() {
        return beforeReportShowBizRuleBo;
    }

    public void setBeforeReportShowBizRuleBo(ReportShowBizRuleBo beforeReportShowBizRuleBo) {
        this.beforeReportShowBizRuleBo = beforeReportShowBizRuleBo;
    }

    public void setFormulaString(String formulaString) {
        this.formulaString = formulaString;
    }

    public String getFormulaString() {
        return formulaString;
    }

    public void setFunction(List<RuleFunction> function) {
        this.function = function;
    }

    public List<RuleFunction> getFunction() {
        return function;
    }

    public void setMainDimensionNum(String mainDimensionNum) {
        this.mainDimensionNum = mainDimensionNum;
    }

    public String getMainDimensionNum() {
        return mainDimensionNum;
    }

    public void setBeforeRightMemberKey(String beforeRightMemberKey) {
        this.beforeRightMemberKey = beforeRightMemberKey;
    }

    public String getBeforeRightMemberKey() {
        return beforeRightMemberKey;
    }

    public Long getBusModelByDataSet() {
        return busModelByDataSet;
    }

    public void setBusModelByDataSet(Long busModelByDataSet) {
        this.busModelByDataSet = busModelByDataSet;
    }

    public Map<String, Set<String>> getLeftMemberCollect() {
        return leftMemberCollect;
    }

    public void setLeftMemberCollect(Map<String, Set<String>> leftMemberCollect) {
        this.leftMemberCollect = leftMemberCollect;
    }

    public Long getLeftDataSetId() {
        return leftDataSetId;
    }

    public void setLeftDataSetId(Long leftDataSetId) {
        this.leftDataSetId = leftDataSetId;
    }

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    public void setViewMap(Map<String, Long> viewMap) {
        this.viewMap = viewMap;
    }

    public AnalysisContext getAnalysisContext() {
        return analysisContext;
    }

    public void setAnalysisContext(AnalysisContext analysisContext) {
        this.analysisContext = analysisContext;
    }

    /**
     * Returns the live map, so entries a caller puts into it become part of this rule's state.
     */
    public Map<String, String> getFuncValueMap() {
        return funcValueMap;
    }

    public void setFuncValueMap(Map<String, String> funcValueMap) {
        this.funcValueMap = funcValueMap;
    }

    public Map<String, Map<Integer, String>> getShowInPageFuncValueMap() {
        return showInPageFuncValueMap;
    }

    public void setShowInPageFuncValueMap(Map<String, Map<Integer, String>> showInPageFuncValueMap) {
        this.showInPageFuncValueMap = showInPageFuncValueMap;
    }

    public RealDataType getLeftDataType() {
        return leftDataType;
    }

    public void setLeftDataType(RealDataType leftDataType) {
        this.leftDataType = leftDataType;
    }
}
