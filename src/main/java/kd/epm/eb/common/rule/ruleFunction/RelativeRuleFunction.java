/*
 * Expands a member set of one dimension to its members under the ALL_DETAIL range. The starting
 * members come from a nested function when "childIsFun" is set, with its JSON stored under
 * "dimmember". Otherwise they come from comma-separated member numbers stored under "dimmember".
 * genRefMember works from the configured members, analyzeRealMember from the context's current
 * members, and genFunctionRefQuote records the configured members as business-rule references.
 * Keys are read as literal strings from the shared allVals map.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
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
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

public class RelativeRuleFunction extends RuleFunction {

    public RelativeRuleFunction(String functionName) {
        super(functionName);
    }

    public RelativeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        this.dealRelativeVal(sb);
        sb.append(')');
        return sb.toString();
    }

    private void dealRelativeVal(StringBuilder sb) {
        Map<String, Object> allVals = getAllVals();

        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');

        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            sb.append("SimpleMemberSetFun");
        }
    }

    /**
     * Gathers the starting members, then expands each of them again to ALL_DETAIL in the resolved
     * view; this second pass also covers members returned by a nested function.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = this.getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        Dimension dimension = modelCache.getDimension(dimNumber);
        Map<String,Long> viewNumberMap = dimViewMap.get(dimension.getId());
        FunctionRefMember functionRefMember;
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope,modelCache, viewMap, dimViewMap);
        } else {
            // 补充记录入口的维度视图
            Long viewId = getDimensionViewId(allVals,dimNumber, viewMap,"allvals_view_number", modelCache.getModelobj().getId(),viewNumberMap);
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            Set<String> members = new HashSet<>(16);
            functionRefMember.setMembers(members);
            String memberNumbers = (String) allVals.get("dimmember");
            String[] split = memberNumbers.split(",");
            for (String memberNumber : split) {
                List<Member> member = modelCache.getMember(dimNumber, viewId, memberNumber, RangeEnum.ALL_DETAIL.getIndex());
                Set<String> collect = member.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
                members.addAll(collect);
            }
        }
        // 底层处理 - 获取底层节点
        Set<String> childMembers = functionRefMember.getMembers();
        // A LinkedHashSet keeps members in first-added order and keeps duplicates across
        // expansions only once.
        Set<String> members = Sets.newLinkedHashSet();
        // The view is resolved again here because the nested-function branch never computed it.
        Long viewId = getDimensionViewId(allVals,dimNumber, viewMap,"allvals_view_number", modelCache.getModelobj().getId(),viewNumberMap);
        for (String childMember : childMembers) {
            List<Member> leafMembers = modelCache.getMember(dimNumber, viewId, childMember, RangeEnum.ALL_DETAIL.getIndex());
            Set<String> memNumbers = leafMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    /**
     * Starts from the context's current members of the dimension, or from a nested function's
     * result instead, and expands each member to ALL_DETAIL.
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        Map<String, Set<String>> currMemberMap = analyzeRealMemContext.getCurrMemberMap();
        String dimNumber = analyzeRealMemContext.getDimNumber();
        Set<String> memNumber = currMemberMap.get(dimNumber);

        Map<String, Object> allVals = this.getAllVals();
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            // The nested result fully replaces the current members, and no fallback applies, so an
            // empty nested result yields an empty set.
            memNumber = childFun.analyzeRealMember(analyzeRealMemContext);
        }

        // 底层处理 - 获取底层节点
        IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();
        Map<String,Long> viewNumberMap = analyzeRealMemContext.getViewNumberMap();
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals,dimNumber, viewMap,"allvals_view_number", modelCache.getModelobj().getId(),viewNumberMap);
        for (String childMember : memNumber) {
            List<Member> leafMembers = modelCache.getMember(dimNumber, viewId, childMember, RangeEnum.ALL_DETAIL.getIndex());
            Set<String> memNumbers = leafMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        return members;
    }

    /**
     * When a nested function is present, its quote list is returned directly and nothing of this
     * function's own is added.
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId,Long bizctrlrangeidLong,Long ruleId,  Map<Long, Map<String,Long>> dimViewMap) {

        Map<String, Object> allVals = this.getAllVals();

        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.genFunctionRefQuote(modelId,bizctrlrangeidLong,ruleId,dimViewMap);
        }
        String dimNumber = (String) allVals.get("dimensionlist" );
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        String memberNumbers = (String) allVals.get("dimmember");
        String[] split = memberNumbers.split(",");
        List<Long> memberIds = Lists.newArrayListWithExpectedSize(split.length);

        // 补充记录入口的维度视图
        Map<String,Long> viewNumberMap = dimViewMap.get(dimension.getId());
        // The entry view is resolved with an empty view map. It is used to look up each configured
        // number and is recorded as the view for each member id.
        Long viewId = getDimensionViewId(allVals,dimNumber, Collections.emptyMap(),"allvals_view_number", modelCache.getModelobj().getId(),viewNumberMap);
        for (String memberNumber : split) {
            Member member = dimension.getMember(viewId, memberNumber);
            memberIds.add(member.getId());
        }

        // One quote record holds every configured member of the dimension, tagged as a
        // business-rule reference carrying the rule id.
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId,bizctrlrangeidLong, dimension.getId(), memberIds, MemberQuoteResourceEnum.BizRule,ruleId);

        for(Long memberId:memberIds){
            RuleFunctionUtils.putMemberQuoteViewMap(memberId,viewId,memberQuoteDao);
        }

        return Lists.newArrayList(memberQuoteDao);
    }
}
