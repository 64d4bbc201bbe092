/*
 * Finds, for each member of a range, the member a fixed offset away in the dimension's pre-order
 * sequence, using only members that belong to that range. The range comes from a nested function
 * when allVals holds "childIsFun"; otherwise it comes from Base64-serialized member conditions.
 * genNewFunParseStr renders the function as text. genRefMember computes the shifted members across
 * the rule's scope, and analyzeRealMember does the same for the context's current member.
 * genFunctionRefQuote records which members the rule references. Every method reads the shared
 * allVals map and re-parses any nested function on each call.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.base.LambdaUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 前一个 后一个函数
 */
public class PriorRuleFunction extends RuleFunction{

    public PriorRuleFunction(String functionName) {
        super(functionName);
    }

    public PriorRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        this.dealPriorVal(sb);
        sb.append(')');
        return sb.toString();
    }

    private void dealPriorVal(StringBuilder sb) {
        Map<String, Object> allVals = getAllVals();

        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        sb.append(dimNumber);
        sb.append(',');
        // A missing offset leaves its slot empty, as in "D,,RangeMemberSetFun", so the text still
        // has three arguments.
        Integer offset = getOffset(allVals);
        if (offset != null) {
            sb.append(offset);
        }
        sb.append(',');

        // With a nested function, that function's own parse string is embedded recursively in the
        // third slot; otherwise a fixed placeholder name stands in for the serialized range.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            sb.append("RangeMemberSetFun");
        }
    }

    /**
     * For every member in scope, finds the member offset steps away among the range members in
     * tree order; the shifted set replaces the member set of the returned FunctionRefMember.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap, Map<Long, Map<String,Long>> dimViewMap) {

        Map<String, Object> allVals = this.getAllVals();
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());

        // 补充记录入口的维度视图
        Dimension dimension = modelCache.getDimension(dimNumber);
        // The view id is resolved before branching, so the own-range expansion and the root lookup
        // below use the same view.
        Map<String,Long> viewNumberMap = dimViewMap.get(dimension.getId());
        Long viewIdLong = getDimensionViewId(allVals,dimNumber, viewMap,"allvals_view_number", modelCache.getModelobj().getId(),viewNumberMap);

        FunctionRefMember functionRefMember;
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope,modelCache, viewMap, dimViewMap);
        } else {
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            Set<String> memberNumberStringSet = getMemberNumberSet(modelCache,dimNumber,viewIdLong);
            functionRefMember.setMembers(memberNumberStringSet);
        }

        // An empty range (no conditions, or a nested function yielding nothing) falls back to the
        // left-hand scope for this dimension, so the shift then runs across that scope instead.
        if (CollectionUtils.isEmpty(functionRefMember.getMembers())) {
            functionRefMember.setMembers(leftMemberScope.get(dimNumber));
        }
        Set<String> members = functionRefMember.getMembers();

        Set<String> refMemberSet = new HashSet<>(members.size());

        // Walking the tree in pre-order from the view's root and keeping only range members gives
        // the ordered sequence the offset moves along. For example, pre-order [R,A,A1,B] with
        // range {A1,B,R} yields [R,A1,B].
        Member rootMember = modelCache.getRootMember(dimNumber,viewIdLong);
        List<Member> allSortMembers = dimension.sortMembersPreOrder(rootMember);
        List<String> filterSortMemNumList = allSortMembers.stream()
                .map(BaseCache::getNumber)
                .filter(members::contains)
                .collect(Collectors.toList());

        // Members missing from the sequence are skipped. With [R,A1,B] and offset 1, A1 at index 1
        // maps to B. B at index 2 would need index 3, which throws; the exception is swallowed,
        // findMember stays null and nothing is added.
        for (String member : members) {
            int index = filterSortMemNumList.indexOf(member);
            String findMember = null;
            if (index >= 0) {
                Integer offset = getOffset(allVals);
                try {
                    findMember = filterSortMemNumList.get(index + offset);
                } catch (Exception ignored) {
                }
            }
            if (StringUtils.isNotEmpty(findMember)) {
                refMemberSet.add(findMember);
            }
        }

        // Because the result is a set, two members shifting to the same neighbour contribute one
        // entry. The skip flag is also set when the FunctionRefMember came from a nested function.
        functionRefMember.setMembers(refMemberSet);
        functionRefMember.setSkip(true);
        return functionRefMember;
    }

    /**
     * offset is a TEXT item, so the editor stores the typed integer as a String.
     */
    private static Integer getOffset(Map<String, Object> allVals) {
        // The value is converted through toString, so a String or a number both work. An absent
        // key yields null, and non-integer text throws NumberFormatException.
        Object offset = allVals.get(FunctionItemEnum.OFFSET.getKey());
        return offset == null ? null : Integer.valueOf(offset.toString());
    }

    /**
     * Conditions whose removeBoolean is not TRUE (null included) are expanded and added; those
     * flagged TRUE are expanded and subtracted afterwards.
     */
    private Set<String> getMemberNumberSet(IModelCacheHelper modelCache, String dimNumber,Long viewIdLong) {
        return LambdaUtils.get(() -> {
            final Map<String, Object> allVals = this.getAllVals();

            String dimMemRangeStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            // No range text means no members, and callers then fall back to the left scope.
            if (StringUtils.isEmpty(dimMemRangeStr)) {
                return Sets.newHashSet();
            }

            List<MemberCondition> memberConditionList = SerializationUtils.deSerializeFromBase64(dimMemRangeStr);
            Pair<List<MemberCondition>, List<MemberCondition>> matchedAndNotMatchedListPair =
                    LambdaUtils.getMatchedAndNotMatchedListPair(memberConditionList, item -> !Boolean.TRUE.equals(item.getRemoveBoolean()));

            // 正常的
            List<MemberCondition> normalMemberConditionList = matchedAndNotMatchedListPair.getLeft();
            // Each condition's number and its range, a numeric string parsed with
            // Integer.parseInt, are expanded through the model cache in the given view, and the
            // results are unioned.
            Set<String> normalMemberNumberStringSet = normalMemberConditionList.stream()
                    .map(item -> modelCache.getMember(dimNumber, viewIdLong, item.getNumber(), Integer.parseInt(item.getRange()))
                            .stream()
                            .map(BaseCache::getNumber)
                            .collect(Collectors.toSet()))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());

            // 移除的
            List<MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
            if (CollectionUtils.isEmpty(removeMemberConditionList)) {
                return normalMemberNumberStringSet;
            }

            Set<String> removeMemberNumberStringSet = removeMemberConditionList.stream()
                    .map(item -> modelCache.getMember(dimNumber, viewIdLong, item.getNumber(), Integer.parseInt(item.getRange()))
                            .stream()
                            .map(BaseCache::getNumber)
                            .collect(Collectors.toSet()))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
            // Removal runs after the full union, so a member that is both included and removed
            // ends up excluded whatever the condition order.
            normalMemberNumberStringSet.removeAll(removeMemberNumberStringSet);

            return normalMemberNumberStringSet;
            }
        );
    }

    /**
     * Builds the same range and fallback as genRefMember, then does a single lookup at the offset,
     * so the returned set holds at most one member.
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        Map<String, Set<String>> currMemberMap = analyzeRealMemContext.getCurrMemberMap();
        String dimNumber = analyzeRealMemContext.getDimNumber();
        Set<String> memNumber = currMemberMap.get(dimNumber);
        Set<String> refMembers = new HashSet<>(16);

        Map<String, Object> allVals = this.getAllVals();
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();

        IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
        Map<String,Long> viewNumberMap = analyzeRealMemContext.getViewNumberMap();
        Long viewIdLong = getDimensionViewId(allVals,dimNumber, viewMap,"allvals_view_number", modelCache.getModelobj().getId(),viewNumberMap);

        // A nested result is merged in only when it is non-empty; otherwise the left-member
        // fallback below applies.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            Set<String> childFunRefMembers = childFun.analyzeRealMember(analyzeRealMemContext);
            if (CollectionUtils.isNotEmpty(childFunRefMembers)) {
                refMembers.addAll(childFunRefMembers);
            }
        } else {
            Set<String> memberNumberStringSet = getMemberNumberSet(modelCache,dimNumber,viewIdLong);
            refMembers.addAll(memberNumberStringSet);
        }

        if (CollectionUtils.isEmpty(refMembers)) {
            refMembers.addAll(analyzeRealMemContext.getLeftMembers().get(dimNumber));
        }

        Member rootMember = modelCache.getRootMember(dimNumber,viewIdLong);
        Dimension dimension = modelCache.getDimension(dimNumber);
        List<Member> allSortMembers = dimension.sortMembersPreOrder(rootMember);
        List<String> filterSortMemNumList = allSortMembers.stream()
                .map(BaseCache::getNumber)
                .filter(refMembers::contains)
                .collect(Collectors.toList());

        // Only the first member of the current set is located, so one current member per dimension
        // is assumed.
        String currMem = memNumber.iterator().next();
        int index = filterSortMemNumList.indexOf(currMem);
        String findMember = null;
        // For example, with sequence [M1,M2,M3], current member M3 and offset -2, the result is
        // M1. With offset 1 the index runs past the end, the exception is swallowed and an empty
        // set is returned.
        if (index >= 0) {
            Integer offset = getOffset(allVals);
            try {
                findMember = filterSortMemNumList.get(index + offset);
            } catch (Exception ignored) {
            }
        }
        // The same set is cleared and reused as the result, which discards the range members.
        refMembers.clear();
        if (StringUtils.isNotEmpty(findMember)) {
            refMembers.add(findMember);
        }
        return refMembers;
    }

    /**
     * Delegates to a nested function when one is present. With neither a nested function nor range
     * text, the list stays empty.
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId,Long bizctrlrangeidLong,Long ruleId, Map<Long, Map<String,Long>> dimViewMap) {
        List<MemberQuoteDao> memberQuoteList = Lists.newLinkedList();
        Map<String, Object> allVals = this.getAllVals();
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            List<MemberQuoteDao> childQuote = childFun.genFunctionRefQuote(modelId,bizctrlrangeidLong,ruleId,dimViewMap);
            if (childQuote != null) {
                memberQuoteList.addAll(childQuote);
            }
        } else {
            // Every condition is quoted, removal conditions included.
            String dimMemRangeStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            if (StringUtils.isNotEmpty(dimMemRangeStr)) {
                // 解析
                List<MemberCondition> memberConditionList = SerializationUtils.deSerializeFromBase64(dimMemRangeStr);
                List<Long> memberIds = Lists.newArrayListWithExpectedSize(memberConditionList.size());
                for (MemberCondition memberCondition : memberConditionList) {
                    // Each member is looked up in the view stored on its own condition, not in the
                    // entry view.
                    Member member = dimension.getMember(IDUtils.toLong(memberCondition.getViewId()), memberCondition.getNumber());
                    memberIds.add(member.getId());
                }

                // 补充记录入口的维度视图
                Map<String,Long> viewNumberMap = dimViewMap.get(dimension.getId());
                // The entry view is resolved with an empty view map and then recorded against each
                // quoted member id.
                Long viewIdLong = getDimensionViewId(allVals,dimNumber, Collections.emptyMap(),"allvals_view_number", modelCache.getModelobj().getId(),viewNumberMap);

                // One quote record holds all range members of the dimension, tagged as a
                // business-rule reference carrying the rule id.
                MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberIds, MemberQuoteResourceEnum.BizRule, ruleId);

                for(Long memberId:memberIds){
                    RuleFunctionUtils.putMemberQuoteViewMap(memberId,viewIdLong,memberQuoteDao);
                }
                memberQuoteList.add(memberQuoteDao);
            }
        }

        return memberQuoteList;
    }
}
