/*
 * Implements a rule function that stands for the current member of one dimension, whose number is
 * stored under the dimensionlist key. genNewFunParseStr renders it as @name[key](dimNumber),
 * genRefMember takes candidate members from the left-side scope, and analyzeRealMember returns the
 * current members of the run.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * 取当前上下文中某维度成员的函数
 */
public class CurrMBRRuleFunction extends RuleFunction {

    public CurrMBRRuleFunction(String functionName) {
        super(functionName);
    }

    public CurrMBRRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        // 处理当前上下文运行环境的维度名称
        dealCurrMBRVal(sb);
        sb.append(')');
        return sb.toString();
    }

    private void dealCurrMBRVal(StringBuilder sb) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        // A new result is built here instead of calling the base implementation, and the skip and
        // loop flags are set on every result.
        FunctionRefMember functionRefMember = new FunctionRefMember();
        functionRefMember.setDimNumber(dimNumber);
        functionRefMember.setSkip(true);
        functionRefMember.setLoop(true);
        Set<String> memberNums = leftMemberScope.get(dimNumber);
        // If the left scope has no entry for the dimension, any member is possible, so the result
        // is marked all-member with an empty member set.
        if(memberNums == null){
            functionRefMember.setAllMember(true);
            functionRefMember.setMembers(Sets.newLinkedHashSet());
        } else {
            functionRefMember.setMembers(memberNums);
        }
        return functionRefMember;
    }

    /**
     * 拆解所有实际运行时的成员信息
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        Map<String, Set<String>> currMemberMap = analyzeRealMemContext.getCurrMemberMap();
        // The dimension number comes from the context, not from this function's dimensionlist
        // value; a dimension missing from the map yields null, which ConcatRuleFunction treats as
        // empty through CollectionUtils.isNotEmpty.
        String dimNumber = analyzeRealMemContext.getDimNumber();
        return currMemberMap.get(dimNumber);
    }
}
