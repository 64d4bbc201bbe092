/*
 * Describes a member list on one dimension, given either as Base64-serialized member conditions
 * (include and exclude entries, each with a range) or, when the childIsFun key is present, as a
 * nested rule function stored as JSON in the same DIMEMBERRANGE value. Each method checks
 * childIsFun first and, if it is set, hands the whole job to the child, so the stored
 * DIMENSIONLIST is then used only in the parse text. Without a child, genRefMember and
 * analyzeRealMember expand every condition through the model cache and subtract the excluded
 * members, while genFunctionRefQuote turns the conditions into one quote record.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;

import java.util.Collection;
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
import org.apache.commons.lang3.tuple.Pair;

/**
 * 支持嵌套
 */
public class ListRuleFunction extends RuleFunction {

    public ListRuleFunction(String functionName) {
        super(functionName);
    }

    public ListRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // Produces @name[key](dim,inner), where inner is the nested function's own parse text or
        // the literal RangeMemberSetFun for a condition-based range, for example
        // @fn[k](Account,RangeMemberSetFun).
        Map<String, Object> allVals = getAllVals();
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        LambdaUtils.run(() -> {
            String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
            sb.append(dimNumber);
            sb.append(',');
            //是否有配置范围函数
            if (allVals.containsKey("childIsFun")) {
                // With childIsFun the DIMEMBERRANGE value holds the child's JSON rather than
                // serialized conditions.
                String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
                RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
                sb.append(childFun.genNewFunParseStr());
            } else {
                sb.append(
                        "RangeMemberSetFun"
                );
            }
        });
        sb.append(')');
        return sb.toString();
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        FunctionRefMember functionRefMember;
        //是否有配置范围函数
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            // With a nested function the child's reference is returned as it is, so its dimension
            // number comes from the child and this function's DIMENSIONLIST is not applied.
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        } else {
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            Set<String> memberNumberStringSet = LambdaUtils.get(() -> {
                String dimMemRangeStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
                List<MemberCondition> memberConditionList = SerializationUtils.deSerializeFromBase64(dimMemRangeStr);
                // Conditions whose remove flag is not TRUE, meaning false or null, are includes;
                // all the rest are excludes.
                Pair<List<MemberCondition>, List<MemberCondition>> matchedAndNotMatchedListPair = LambdaUtils.getMatchedAndNotMatchedListPair
                        (
                                memberConditionList,
                                item -> !Boolean.TRUE.equals(item.getRemoveBoolean())
                        );
                List<MemberCondition> normalMemberConditionList = matchedAndNotMatchedListPair.getLeft();
                // Each include is expanded by getMember using the condition's number and its range
                // parsed as an integer. The view is the one viewMap holds for this dimension, or 0
                // when it has none, and the results are merged by member number.
                Set<String> normalMemberNumberStringSet = normalMemberConditionList.stream()
                        .map(item -> modelCache.getMember(dimNumber, viewMap.getOrDefault(dimNumber, 0L), item.getNumber(), Integer.parseInt(item.getRange())).stream()
                                .map(BaseCache::getNumber)
                                .collect(Collectors.toSet()))
                        .flatMap(Collection::stream)
                        .collect(Collectors.toSet());
                List<MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
                if (CollectionUtils.isEmpty(removeMemberConditionList)) {
                    // Without excludes, the include set is returned directly.
                    return normalMemberNumberStringSet;
                }
                Set<String> removeMemberNumberStringSet = removeMemberConditionList.stream()
                        .map(item -> modelCache.getMember(dimNumber, viewMap.getOrDefault(dimNumber, 0L), item.getNumber(), Integer.parseInt(item.getRange())).stream()
                                .map(BaseCache::getNumber)
                                .collect(Collectors.toSet()))
                        .flatMap(Collection::stream)
                        .collect(Collectors.toSet());
                // Excludes are removed only after all includes are merged, so the order of
                // conditions does not matter: includes giving {A, A1, A2} and an exclude giving
                // {A2} leave {A, A1}.
                normalMemberNumberStringSet.removeAll(removeMemberNumberStringSet);
                return normalMemberNumberStringSet;
            });
            functionRefMember.setMembers(memberNumberStringSet);
        }
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        Map<String, Object> allVals = getAllVals();
        //是否有配置范围函数
        if (allVals.containsKey("childIsFun")) {
            // With a nested function, the child's resolved members are returned unchanged.
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.analyzeRealMember(analyzeRealMemContext);
        }
        //条件组装的成员范围
        else {
            // Unlike genRefMember, the dimension comes from the context, and each condition's own
            // view id is used instead of viewMap; excludes are subtracted the same way.
            String dimNumber = analyzeRealMemContext.getDimNumber();
            IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
            String dimMemRangeStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            List<MemberCondition> memberConditionList = SerializationUtils.deSerializeFromBase64(dimMemRangeStr);
            Pair<List<MemberCondition>, List<MemberCondition>> matchedAndNotMatchedListPair = LambdaUtils.getMatchedAndNotMatchedListPair
                    (
                            memberConditionList,
                            item -> !Boolean.TRUE.equals(item.getRemoveBoolean())
                    );
            List<MemberCondition> normalMemberConditionList = matchedAndNotMatchedListPair.getLeft();
            Set<String> normalMemberNumberStringSet = normalMemberConditionList.stream()
                    .map(item -> modelCache.getMember(dimNumber, IDUtils.toLong(item.getViewId()), item.getNumber(), Integer.parseInt(item.getRange())).stream()
                            .map(BaseCache::getNumber)
                            .collect(Collectors.toSet()))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
            List<MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
            if (CollectionUtils.isEmpty(removeMemberConditionList)) {
                return normalMemberNumberStringSet;
            }
            Set<String> removeMemberNumberStringSet = removeMemberConditionList.stream()
                    .map(item -> modelCache.getMember(dimNumber, IDUtils.toLong(item.getViewId()), item.getNumber(), Integer.parseInt(item.getRange())).stream()
                            .map(BaseCache::getNumber)
                            .collect(Collectors.toSet()))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
            normalMemberNumberStringSet.removeAll(removeMemberNumberStringSet);
            return normalMemberNumberStringSet;
        }
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
        }
        // Without a child, all conditions on the DIMENSIONLIST dimension are quoted in a single
        // record.
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        //成员引用
        String dimmemberrangeString = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
        List<MemberCondition> memberConditionList = SerializationUtils.deSerializeFromBase64(dimmemberrangeString);
        List<Long> memberIds = Lists.newArrayListWithExpectedSize(memberConditionList.size());
        // The view of the first condition is recorded for every member, so the list needs at least
        // one condition; views on later conditions only affect the member lookup.
        Long viewId = IDUtils.toLong(memberConditionList.get(0).getViewId());
        // Each condition's number is looked up directly, so its range is not expanded and exclude
        // conditions are quoted as well.
        for (MemberCondition memberCondition : memberConditionList) {
            Member member = dimension.getMember(IDUtils.toLong(memberCondition.getViewId()), memberCondition.getNumber());
            memberIds.add(member.getId());
        }
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberIds,
                MemberQuoteResourceEnum.BizRule, ruleId);
        for (Long memberId : memberIds) {
            // Every member id is registered with the shared view id against the same record.
            RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewId, memberQuoteDao);
        }
        return Lists.newArrayList(memberQuoteDao);
    }
}
