/*
 * Computes the right-hand part of a text source for a rule function, keeping only its last
 * NUMLENGTH characters. The source is whichever parameter is set in the stored value map: a fixed
 * string, the value of a dimension-group cell, or a nested function parsed from JSON.
 * genNewFunParseStr renders the function as parse text. genRefMember lists the members it may
 * yield at design time, analyzeRealMember computes the actual member from cell data at run time,
 * and genFunctionRefQuote builds member quote records. Each method rereads the parameters through
 * getAllVals, and nested functions are handled by recursing through RuleFunctionFactory.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.dao.formula.DimMemberPojo;
import kd.epm.eb.common.dao.formula.FormulaMemberPojo;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.MemberFunctionParamEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.JsonUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Works only on the inherited compressed parameter string, so it keeps no state of its own beyond
 * the base fields.
 */
public class RightRuleFunction extends RuleFunction {

    public RightRuleFunction(String functionName) {
        super(functionName);
    }

    public RightRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // Produces "@name[key](source,length)". For example, name Right, key k1, fixed string abc
        // and NUMLENGTH 2 give "@Right[k1]('abc',2)".
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealRightVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Appends every non-null source parameter in enum order with no separator between them, then a
     * comma, then the length if one is stored.
     */
    private void dealRightVal(StringBuilder sb) {
        Map<String, Object> allVals = getAllVals();
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            // The cast requires string values under the parameter keys; any other type throws
            // ClassCastException.
            String paramStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            if (paramStr != null) {
                switch (memberFunctionParamEnum) {
                    // 转换为FormulaMemberPojo
                    case BTN_DIMGROUP:
                        FormulaMemberPojo dimGroupMemberPojo = JsonUtils.readValue(paramStr, FormulaMemberPojo.class);
                        sb.append("MBR:[");
                        sb.append(dimGroupMemberPojo.getMemberKey());
                        sb.append("]");
                        break;
                    // 此处截取为嵌套函数
                    case BTN_STRINGFUN:
                        // The nested function is rebuilt from its JSON and rendered recursively,
                        // so its whole parse text is embedded here.
                        RuleFunction childFun = RuleFunctionFactory.fromJsonString(paramStr);
                        sb.append(childFun.genNewFunParseStr());
                        break;
                    // 此处截取为固定值
                    case BTN_FIXSTRING:
                        sb.append("'").append(paramStr).append("'");
                        break;
                    default:
                }
            }
        }
        // The comma is written even without a length, giving text such as "('abc',)".
        sb.append(',');
        Integer numLength = (Integer) allVals.get(FunctionItemEnum.NUMLENGTH.getKey());
        if (numLength != null) {
            sb.append(numLength);
        }
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap,
                                          Map<Long, Map<String, Long>> dimViewMap) {
        // Starts from the base result, which carries a dimension and members only for IsChild; the
        // members are replaced at the end of this method.
        FunctionRefMember functionRefMember = super.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        Map<String, Object> allVals = getAllVals();
        Set<String> members = new HashSet<>(16);
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String funStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            // Unlike genNewFunParseStr, an empty string is skipped here as well as null.
            if (!StringUtils.isEmpty(funStr)) {
                // 此处截取为固定值
                if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_FIXSTRING.getMemberKey())) {
                    members.add(funStr);
                    // 维度组合成员，引用全部成员
                } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())) {
                    // No member numbers are added for a dimension group; the flag lets
                    // genRefMemberFirst fill in every member of the dimension later.
                    functionRefMember.setAllMember(true);
                    // 截取为嵌套函数
                } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey()) && allVals.containsKey("childIsFun")) {
                    RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                    FunctionRefMember childFuncRefMem = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
                    // The child's own result is kept on this one so that callers can also see the
                    // nested function's dimension and members.
                    functionRefMember.setOtherFuncRefMem(childFuncRefMem);
                    String childDimNum = childFuncRefMem.getDimNumber();
                    Set<String> childMembers = childFuncRefMem.getMembers();
                    if (CollectionUtils.isNotEmpty(childMembers)) {
                        // GetName and GetNumber children turn member numbers into names or show
                        // numbers; other children pass their numbers through unchanged.
                        members.addAll(getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, childMembers));
                    }
                }
            }
        }
        // Without NUMLENGTH the whole member is kept. 0 yields "" and a negative value throws
        // from substring. Example: "100105" with 3 gives "105"; "12" with 3 stays "12".
        Integer numLength = (Integer) allVals.get(FunctionItemEnum.NUMLENGTH.getKey());
        // Because this is a set, different members with the same suffix merge. For example,
        // "100105" and "200105" with length 3 both become "105".
        Set<String> resultMembers = new HashSet<>(16);
        for (String member : members) {
            int length = member.length();
            if (numLength == null || numLength > length) {
                resultMembers.add(member);
            } else {
                resultMembers.add(member.substring(length - numLength));
            }
        }
        // Replaces the base result's members with the cut suffixes.
        functionRefMember.setMembers(resultMembers);
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        // memberNum is overwritten by each later parameter that has a value, so the last one in
        // enum order wins.
        Map<String, Object> allVals = getAllVals();
        Set<String> refMembers = new HashSet<>(16);
        String memberNum = "";
        Map<String, String> leftMemberMap = analyzeRealMemContext.getLeftMemberMap();
        Long currDataSetId = analyzeRealMemContext.getCurrDataSetId();
        IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String funStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            if(StringUtils.isEmpty(funStr)){
                continue;
            }
            // 固定值
            if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_FIXSTRING.getMemberKey())) {
                memberNum = funStr;
                // 维度组合--转换为FormulaMemberPojo，取其单元格的值
            } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())) {
                FormulaMemberPojo formulaMemberPojo = JsonUtils.readValue(funStr, FormulaMemberPojo.class);
                Map<String, Set<String>> dimMemberMap = new HashMap<>(16);
                // The left side's members are copied into single-element sets;
                // getRefMemberDatasetId then overwrites the dimensions that the group names,
                // giving the coordinates of the cell to read.
                leftMemberMap.forEach((dim, mem) -> dimMemberMap.put(dim, Sets.newHashSet(mem)));
                // The dataset stays the current one unless the group references an Account member
                // that the cache resolves.
                Long datasetId = getRefMemberDatasetId(modelCache, formulaMemberPojo, dimMemberMap, currDataSetId);
                List<BGCell> bgCells = RuleFunctionUtils.queryList(modelCache, datasetId, dimMemberMap);
                if (CollectionUtils.isNotEmpty(bgCells)) {
                    // Only the first returned cell is read. Its value becomes text, with an OADate
                    // value turned into a yyyy-MM-dd date.
                    Object value = bgCells.get(0).getValue();
                    memberNum = getValueStrByDateType(value.toString());
                }
            } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey()) && allVals.containsKey("childIsFun")) {
                // 嵌套函数：递归解析子函数的成员
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                Map<String, Object> allValues = childFun.getAllVals();
                // The child's dimension is read from its DIMENSIONLIST parameter and used to look
                // up members for name or number mapping.
                String childDimNum = (String) allValues.get(FunctionItemEnum.DIMENSIONLIST.getKey());
                Set<String> childMemberNumSet = childFun.analyzeRealMember(analyzeRealMemContext);
                if (CollectionUtils.isNotEmpty(childMemberNumSet)) {
                    // 子函数为getNumber时，获取范围成员集；当为getName时，获取范围成员名称集
                    Set<String> childFunMemNumSet = getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, childMemberNumSet);
                    if (CollectionUtils.isNotEmpty(childFunMemNumSet)) {
                        // Only one element is taken. When the set holds several, which one is
                        // taken depends on HashSet iteration order.
                        memberNum = childFunMemNumSet.iterator().next();
                    }
                }
            }
        }
        // An empty source gives an empty set and NUMLENGTH is not read. The suffix rule is the
        // same as in genRefMember.
        if(StringUtils.isNotEmpty(memberNum)){
            Integer numLength = (Integer) allVals.get(FunctionItemEnum.NUMLENGTH.getKey());
            int length = memberNum.length();
            if (numLength == null || numLength > length) {
                refMembers.add(memberNum);
            } else {
                refMembers.add(memberNum.substring(length - numLength));
            }
        }
        return refMembers;
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        // The model cache is obtained from the model id here rather than passed in as in the other
        // methods.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<MemberQuoteDao> memberQuoteDaoList = Lists.newArrayListWithExpectedSize(16);
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String funStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            // An empty parameter is skipped, as null is.
            if (StringUtils.isNotEmpty(funStr)) {
                // Fixed strings name no members, so only dimension groups and nested functions
                // produce quote records.
                if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())) {
                    FormulaMemberPojo dimGroupMemberPojo = JsonUtils.readValue(funStr, FormulaMemberPojo.class);
                    List<DimMemberPojo> refDimMembers = dimGroupMemberPojo.getRefDimMembers();
                    // One record is created for each referenced dimension member, using the
                    // dimension id from the cache and that member's view id.
                    for (DimMemberPojo refDimMember : refDimMembers) {
                        Dimension dimension = modelCache.getDimension(refDimMember.getDimNumber());
                        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong,
                                dimension.getId(), refDimMember.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
                        RuleFunctionUtils.putMemberQuoteViewMap(refDimMember.getId(), refDimMember.getViewId(), memberQuoteDao);
                        memberQuoteDaoList.add(memberQuoteDao);
                    }
                } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey())) {
                    // This recursion does not require the childIsFun key, unlike genRefMember and
                    // analyzeRealMember.
                    RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                    List<MemberQuoteDao> childQuote = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
                    // The base implementation returns null, so a nested function without its own
                    // quotes adds nothing.
                    if (childQuote != null) {
                        memberQuoteDaoList.addAll(childQuote);
                    }
                }
            }
        }
        // The result may be empty but is never null.
        return memberQuoteDaoList;
    }
}
