/*
 * Implements a rule function that yields members of one dimension, picked by a literal show
 * number, by a data cell value read for a member group, or by the result of a nested function. Its
 * settings come from getAllVals(), keyed by the dimension list item and by each
 * MemberFunctionParamEnum member key, and every method walks the enum values in declaration order.
 * genNewFunParseStr renders the formula text, and genRefMember works out the static member range a
 * rule may touch. analyzeRealMember resolves the actual member for one evaluation context, and
 * genFunctionRefQuote lists member references for quote records. Nested functions are rebuilt from
 * JSON through RuleFunctionFactory and handled by recursion.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.DimMemberPojo;
import kd.epm.eb.common.dao.formula.FormulaMemberPojo;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.MemberFunctionParamEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.JsonUtils;

import org.apache.commons.collections4.CollectionUtils;

public class MemberRuleFunction extends RuleFunction {

    public MemberRuleFunction(String functionName) {
        super(functionName);
    }

    public MemberRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }


    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealMemberVal(sb);
        sb.append(')');
        return sb.toString();
    }


    /**
     * Appends the dimension number and a comma, then one token for each parameter that is not
     * null: a member group becomes MBR:[memberKey], a nested function contributes its own parse
     * string, and a fixed string is wrapped in single quotes. Tokens follow enum order with no
     * separator between them, and enum constants without a case here add nothing.
     */
    private void dealMemberVal(StringBuilder sb) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String paramStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            if (paramStr != null) {
                switch (memberFunctionParamEnum) {
                    case BTN_DIMGROUP:
                        FormulaMemberPojo dimGroupMemberPojo = JsonUtils.readValue(paramStr, FormulaMemberPojo.class);
                        sb.append("MBR:[");
                        sb.append(dimGroupMemberPojo.getMemberKey());
                        sb.append("]");
                        break;
                    case BTN_STRINGFUN:
                        RuleFunction childFun = RuleFunctionFactory.fromJsonString(paramStr);
                        //递归
                        sb.append(childFun.genNewFunParseStr());
                        break;
                    case BTN_FIXSTRING:
                        sb.append("'").append(paramStr).append("'");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 功能项成员关系对象
     *
     * @param leftMemberScope 左侧维度成员范围
     * @param modelCache      模型内存引擎
     * @param viewMap         维度Number -> 视图ID 映射
     * @param dimViewMap      维度ID -> 视图Number -> 视图ID 映射
     * @return FunctionRefMember
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                          Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        // The object returned by the base class is filled in and returned, with skip set to true
        // and the dimension taken from the dimension list item.
        FunctionRefMember functionRefMember = super.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        functionRefMember.setDimNumber(dimNumber);
        functionRefMember.setSkip(true);
        Set<String> members = new HashSet<>(16);
        Set<String> memberNumSet = new HashSet<>(16);
        // The loop only gathers candidates: fixed strings go into memberNumSet as show numbers, a
        // member group switches allMember on, and a nested function (only when childIsFun is set)
        // adds its converted numbers; members are resolved after the loop.
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String funStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            if (StringUtils.isEmpty(funStr)) {
                continue;
            }
            if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_FIXSTRING.getMemberKey())) {
                memberNumSet.add(funStr);
            } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())) {
                functionRefMember.setAllMember(true);
            } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey())
                    && allVals.containsKey("childIsFun")) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                // The child's result is kept as otherFuncRefMem, and its members are converted by
                // getChildFunMemNumSet into the numbers added to memberNumSet.
                FunctionRefMember childFuncRefMem = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
                functionRefMember.setOtherFuncRefMem(childFuncRefMem);
                String childDimNum = childFuncRefMem.getDimNumber();
                Set<String> childMembers = childFuncRefMem.getMembers();
                if (CollectionUtils.isNotEmpty(childMembers)) {
                    memberNumSet.addAll(getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, childMembers));
                } else if (childDimNum == null) {
                    functionRefMember.setAllMember(childFuncRefMem.isAllMember());
                } else {
                    // A child that names a dimension but returns no members stands for every
                    // member of that dimension in its view (view 0 when viewMap has no entry), and
                    // all of them are converted as above.
                    Set<String> collect = new HashSet<>(16);
                    Long viewId = viewMap.getOrDefault(childDimNum, 0L);
                    List<Member> _childMembers = modelCache.getMembers(viewId, childDimNum);
                    collect.addAll(_childMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
                    memberNumSet.addAll(getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, collect));
                }
            }
        }
        // Precondition: leftMemberScope must hold a non-empty set for the Account dimension, or
        // this line throws; only the first account in iteration order is used, and its dataset
        // decides which Account members qualify below.
        String leftAccountNum = leftMemberScope.get(SysDimensionEnum.Account.getNumber()).iterator().next();
        Member accMember = modelCache.getMember(SysDimensionEnum.Account.getNumber(), null, leftAccountNum);
        // If the left account is not found, leftDataset stays 0, so only Account members whose
        // dataset id equals 0 pass the filters below.
        Long leftDataset = 0L;
        if (accMember != null) {
            leftDataset = accMember.getDatasetId();
        }
        Long viewId = viewMap.getOrDefault(dimNumber, 0L);
        // Example: left account in dataset 100 and this function's dimension is Account, so of all
        // Account members in the view only those in dataset 100 are kept; other dimensions keep
        // every member. allMember is then cleared because the range is now listed in members.
        if (functionRefMember.isAllMember()) {
            Dimension dimension = modelCache.getDimension(dimNumber);
            List<Member> allMembers = dimension.getAllMembers(viewId);
            if (dimNumber.equals(SysDimensionEnum.Account.getNumber())) {
                for (Member member : allMembers) {
                    if (leftDataset.equals(member.getDatasetId())) {
                        members.add(member.getNumber());
                    }
                }
            } else {
                members.addAll(allMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
            }
            functionRefMember.setAllMember(false);
        } else {
            Member childMember;
            // Each candidate is looked up by show number in this dimension's view; unknown numbers
            // are skipped, and Account members from another dataset are dropped, so members holds
            // member numbers rather than show numbers.
            for (String memberNum : memberNumSet) {
                childMember = modelCache.getMemberByShowNumber(dimNumber, viewId, memberNum);
                if (childMember == null) {
                    continue;
                }
                if (dimNumber.equals(SysDimensionEnum.Account.getNumber())) {
                    if (leftDataset.equals(childMember.getDatasetId())) {
                        members.add(childMember.getNumber());
                    }
                } else {
                    members.add(childMember.getNumber());
                }
            }
        }
        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        // When the context's dimension differs from this function's dimension, the current members
        // pass through unchanged; otherwise at most one member is returned.
        Map<String, Set<String>> currMemberMap = analyzeRealMemContext.getCurrMemberMap();
        String dimNumber = analyzeRealMemContext.getDimNumber();
        Set<String> memNumber = currMemberMap.get(dimNumber);
        Map<String, Object> allVals = getAllVals();
        String dimNum = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        if (!dimNumber.equals(dimNum)) {
            return memNumber;
        }
        Set<String> refMembers = new HashSet<>(16);
        String memberNum = "";
        Map<String, String> leftMemberMap = analyzeRealMemContext.getLeftMemberMap();
        Long currDataSetId = analyzeRealMemContext.getCurrDataSetId();
        IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();
        // Each present parameter overwrites memberNum, so when several are set the one whose enum
        // constant comes last wins.
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String funStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            if (StringUtils.isEmpty(funStr)) {
                continue;
            }
            if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_FIXSTRING.getMemberKey())) {
                memberNum = funStr;
            } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())) {
                // For a member group, each left-side member is wrapped in a one-element set per
                // dimension and the dataset is chosen by getRefMemberDatasetId. The first returned
                // cell's value, converted by getValueStrByDateType, becomes the show number; with
                // no cells memberNum keeps its previous value.
                FormulaMemberPojo formulaMemberPojo = JsonUtils.readValue(funStr, FormulaMemberPojo.class);
                Map<String, Set<String>> dimMemberMap = new HashMap<>(16);
                leftMemberMap.forEach((dim, mem) -> dimMemberMap.put(dim, Sets.newHashSet(mem)));
                Long datasetId = getRefMemberDatasetId(modelCache, formulaMemberPojo, dimMemberMap, currDataSetId);
                List<BGCell> bgCells = RuleFunctionUtils.queryList(modelCache, datasetId, dimMemberMap);
                if (CollectionUtils.isNotEmpty(bgCells)) {
                    Object value = bgCells.get(0).getValue();
                    memberNum = getValueStrByDateType(value.toString());
                }
            } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey())
                    && allVals.containsKey("childIsFun")) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                Map<String, Object> allValues = childFun.getAllVals();
                String childDimNum = (String) allValues.get(FunctionItemEnum.DIMENSIONLIST.getKey());
                //递归
                Set<String> childMemberNumSet = childFun.analyzeRealMember(analyzeRealMemContext);
                if (CollectionUtils.isNotEmpty(childMemberNumSet)) {
                    Set<String> childFunMemNumSet = getChildFunMemNumSet(modelCache, viewMap, childFun, childDimNum, childMemberNumSet);
                    if (CollectionUtils.isNotEmpty(childFunMemNumSet)) {
                        memberNum = childFunMemNumSet.iterator().next();
                    }
                }
            }
        }
        // The chosen show number is resolved in the dimension's view (0 when viewMap lacks it); an
        // unresolved number gives an empty set, not null.
        Member refMember = modelCache.getMemberByShowNumber(dimNumber, viewMap.getOrDefault(dimNumber, 0L), memberNum);
        if (refMember != null) {
            refMembers.add(refMember.getNumber());
        }
        return refMembers;
    }

    /**
     * Collects one quote record per member referenced by a member group, each tagged with the view
     * that member was picked from, plus whatever a nested function returns; fixed strings add no
     * records.
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId,
                                                    Long bizctrlrangeidLong,
                                                    Long ruleId,
                                                    Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<MemberQuoteDao> memberQuoteDaoList = Lists.newArrayListWithExpectedSize(16);
        for (MemberFunctionParamEnum memberFunctionParamEnum : MemberFunctionParamEnum.values()) {
            String funStr = (String) allVals.get(memberFunctionParamEnum.getMemberKey());
            // An empty string is skipped as well as null, as in genRefMember.
            if (StringUtils.isEmpty(funStr)) {
                continue;
            }
            if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_DIMGROUP.getMemberKey())) {
                FormulaMemberPojo dimGroupMemberPojo = JsonUtils.readValue(funStr, FormulaMemberPojo.class);
                List<DimMemberPojo> refDimMembers = dimGroupMemberPojo.getRefDimMembers();
                // 维度引用成员，视图使用的是成员所在的视图
                for (DimMemberPojo refDimMember : refDimMembers) {
                    // Precondition: every referenced dimension number must exist in the model
                    // cache, because its id is read directly.
                    Dimension dimension = modelCache.getDimension(refDimMember.getDimNumber());
                    MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(),
                            refDimMember.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
                    RuleFunctionUtils.putMemberQuoteViewMap(refDimMember.getId(), refDimMember.getViewId(), memberQuoteDao);
                    memberQuoteDaoList.add(memberQuoteDao);
                }
            } else if (memberFunctionParamEnum.getMemberKey().equals(MemberFunctionParamEnum.BTN_STRINGFUN.getMemberKey())) {
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                List<MemberQuoteDao> childQuote = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
                if (childQuote != null) memberQuoteDaoList.addAll(childQuote);
            }
        }
        return memberQuoteDaoList;
    }
}
