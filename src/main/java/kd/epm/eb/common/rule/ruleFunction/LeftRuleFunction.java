/*
 * Takes a leading prefix of a member number, where the source is a fixed string, a value read from
 * a dimension-group cell, or a nested rule function, and the prefix length is the optional
 * NUMLENGTH setting. Every method reads its parameters from getAllVals and walks
 * MemberFunctionParamEnum values in declaration order. Nested functions are rebuilt from JSON
 * through RuleFunctionFactory and handled by recursion: the parse text embeds the child's text,
 * genRefMember and analyzeRealMember pass the child's members through getChildFunMemNumSet, and
 * genFunctionRefQuote appends the child's quote records.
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
 * 支持嵌套
 */
public class LeftRuleFunction extends RuleFunction {

    public LeftRuleFunction(String functionName) {
        super(functionName);
    }

    public LeftRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // Produces text of the form @name[key](arg,len), for example @fn[k](MBR:[m],2) for a
        // dimension-group parameter with NUMLENGTH 2.
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealLeftVal(sb);
        sb.append(')');
        return sb.toString();
    }

    private void dealLeftVal(StringBuilder sb) {
        Map<String, Object> allVals = getAllVals();
        // Every parameter that is present is appended in enum order with no separator between
        // them, so several set parameters end up side by side; parameter kinds not matched below
        // add nothing.
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String paramStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            if (paramStr != null) {
                switch (memberFunctionParamEnum) {
                    case BTN_DIMGROUP:
                        // The dimension-group value is JSON, and only its member key is written,
                        // wrapped as MBR:[key].
                        FormulaMemberPojo dimGroupMemberPojo = JsonUtils.readValue(paramStr, FormulaMemberPojo.class);
                        sb.append("MBR:[");
                        sb.append(dimGroupMemberPojo.getMemberKey());
                        sb.append("]");
                        break;
                    case BTN_STRINGFUN:
                        // The nested function is rebuilt from its JSON and its own parse text is
                        // embedded, which recurses through any deeper nesting.
                        RuleFunction childFun = RuleFunctionFactory.fromJsonString(paramStr);
                        sb.append(childFun.genNewFunParseStr());
                        break;
                    case BTN_FIXSTRING:
                        sb.append("'").append(paramStr).append("'");
                        break;
                    default:
                }
            }
        }

        // The comma is always written, so without NUMLENGTH the text ends in a comma before the
        // closing parenthesis, as in ('abc',).
        sb.append(',');
        Integer numLength = (Integer) allVals.get(FunctionItemEnum.NUMLENGTH.getKey());
        if (numLength != null) {
            sb.append(numLength);
        }
    }

    /**
     * Adds statically known member numbers to the parent's reference, each cut to NUMLENGTH
     * characters when it is set. A dimension-group parameter adds no numbers here and instead
     * flags the reference as covering all members.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                             Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        // Starts from the reference the base class builds, then adds the member set, the
        // all-member flag and the nested reference to it.
        FunctionRefMember functionRefMember = super.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        Map<String, Object> allVals = getAllVals();
        Set<String> members = new HashSet<>(16);
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String funStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            if (StringUtils.isEmpty(funStr)) {
                continue;
            }
            if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_FIXSTRING.getMemberKey())) {
                members.add(funStr);
            } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())) {
                functionRefMember.setAllMember(true);
            }
            else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey())) {
                // A string-function parameter is followed only when the childIsFun key is present;
                // without that key it contributes nothing.
                if (allVals.containsKey("childIsFun")) {
                    // The child is asked for its own reference with the same scope, cache and view
                    // maps. That reference is kept on this one, and its members go through
                    // getChildFunMemNumSet before the prefix cut below.
                    RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                    FunctionRefMember childFuncRefMem = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
                    functionRefMember.setOtherFuncRefMem(childFuncRefMem);
                    String childDimNum = childFuncRefMem.getDimNumber();
                    Set<String> childMembers = childFuncRefMem.getMembers();
                    if (CollectionUtils.isNotEmpty(childMembers)) {
                        members.addAll(getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, childMembers));
                    }
                }
            }
        }
        Integer numLength = (Integer) allVals.get(FunctionItemEnum.NUMLENGTH.getKey());
        Set<String> resultMembers = new HashSet<>(16);
        // Keeps the first NUMLENGTH characters of each member. With NUMLENGTH 3, "600100" becomes
        // "600" and "60" stays "60"; without NUMLENGTH the whole member is kept. Truncation can
        // merge distinct members into one, because the result is a set.
        for (String member : members) {
            int length = member.length();
            // When NUMLENGTH equals the member's length the substring branch runs and still yields
            // the whole member, so both branches agree there.
            if (numLength == null || numLength > length) {
                resultMembers.add(member);
            } else {
                resultMembers.add(member.substring(0, numLength));
            }
        }
        functionRefMember.setMembers(resultMembers);
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        // Resolves one concrete member number for the current cell context and returns it, cut to
        // NUMLENGTH, in a set of at most one element. The set is empty when no parameter yields a
        // non-empty number.
        Map<String, Object> allVals = getAllVals();
        Set<String> refMembers = new HashSet<>(16);
        String memberNum = "";
        Map<String, String> leftMemberMap = analyzeRealMemContext.getLeftMemberMap();
        Long currDataSetId = analyzeRealMemContext.getCurrDataSetId();
        IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String funStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            if (StringUtils.isEmpty(funStr)) {
                continue;
            }
            if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_FIXSTRING.getMemberKey())) {
                // memberNum is overwritten by each parameter that yields a value, so with several
                // parameters the one latest in enum order wins.
                memberNum = funStr;
            } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())) {
                FormulaMemberPojo formulaMemberPojo = JsonUtils.readValue(funStr, FormulaMemberPojo.class);
                Map<String, Set<String>> dimMemberMap = new HashMap<>(16);
                // The cell query starts from the current left-side coordinates, one member per
                // dimension, copied into a new map of single-member sets so the context's map is
                // not touched.
                leftMemberMap.forEach((dim, mem) -> dimMemberMap.put(dim, Sets.newHashSet(mem)));
                Long datasetId = getRefMemberDatasetId(modelCache, formulaMemberPojo, dimMemberMap, currDataSetId);
                List<BGCell> bgCells = RuleFunctionUtils.queryList(modelCache, datasetId, dimMemberMap);
                if (CollectionUtils.isNotEmpty(bgCells)) {
                    // Only the first returned cell is used, and its value is converted to text by
                    // getValueStrByDateType before it becomes the member number.
                    Object value = bgCells.get(0).getValue();
                    memberNum = getValueStrByDateType(value.toString());
                }
            }
            else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey())) {
                if (allVals.containsKey("childIsFun")) {
                    RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                    Map<String, Object> allValues = childFun.getAllVals();
                    String childDimNum = (String) allValues.get(FunctionItemEnum.DIMENSIONLIST.getKey());
                    // The child resolves its own members in the same context, and its
                    // DIMENSIONLIST value names the dimension passed to getChildFunMemNumSet.
                    Set<String> childMemberNumSet = childFun.analyzeRealMember(analyzeRealMemContext);
                    if (CollectionUtils.isNotEmpty(childMemberNumSet)) {
                        Set<String> childFunMemNumSet = getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, childMemberNumSet);
                        if (CollectionUtils.isNotEmpty(childFunMemNumSet)) {
                            // Only one element is taken, whichever the set's iterator returns
                            // first, so a child that yields several numbers contributes just one.
                            memberNum = childFunMemNumSet.iterator().next();
                        }
                    }
                }
            }
        }

        if (StringUtils.isNotEmpty(memberNum)) {
            Integer numLength = (Integer) allVals.get(FunctionItemEnum.NUMLENGTH.getKey());
            int length = memberNum.length();
            // Same prefix rule as genRefMember: with NUMLENGTH 4, "ABCDEF" becomes "ABCD", while
            // "AB" is kept whole.
            if (numLength == null || numLength > length) {
                refMembers.add(memberNum);
            } else {
                refMembers.add(memberNum.substring(0, numLength));
            }
        }
        return refMembers;
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        // Builds member-quote records for the rule: one per member referenced by a dimension-group
        // parameter, plus whatever a nested function returns. A fixed string adds none.
        Map<String, Object> allVals = getAllVals();
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<MemberQuoteDao> memberQuoteDaoList = Lists.newArrayListWithExpectedSize(16);
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String funStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            if (StringUtils.isEmpty(funStr)) {
                continue;
            }
            if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())) {
                FormulaMemberPojo dimGroupMemberPojo = JsonUtils.readValue(funStr, FormulaMemberPojo.class);
                List<DimMemberPojo> refDimMembers = dimGroupMemberPojo.getRefDimMembers();
                for (DimMemberPojo refDimMember : refDimMembers) {
                    // Each referenced member's dimension is looked up by number in the model cache
                    // to supply the dimension id of its record.
                    Dimension dimension = modelCache.getDimension(refDimMember.getDimNumber());
                    MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), refDimMember.getId(),
                            MemberQuoteResourceEnum.BizRule, ruleId);
                    // The member's own view id is registered against its record.
                    RuleFunctionUtils.putMemberQuoteViewMap(refDimMember.getId(), refDimMember.getViewId(), memberQuoteDao);
                    memberQuoteDaoList.add(memberQuoteDao);
                }
            } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey())) {
                // Unlike genRefMember and analyzeRealMember, this branch follows the nested
                // function without checking childIsFun, and a null result from the child is
                // skipped.
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                List<MemberQuoteDao> childQuote = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
                if (childQuote != null) {
                    memberQuoteDaoList.addAll(childQuote);
                }
            }
        }
        return memberQuoteDaoList;
    }
}
