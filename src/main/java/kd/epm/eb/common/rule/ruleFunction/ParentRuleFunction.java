/*
 * Implements a rule function that maps members of a dimension to their parents. The source members
 * come from a literal member number stored under dimmember or, when childIsFun is present, from a
 * nested function rebuilt from the JSON under that same key, which each method handles by
 * recursion. genNewFunParseStr renders the formula text, genRefMember and analyzeRealMember
 * replace each source member with its parent in the view chosen by getDimensionViewId, and
 * genFunctionRefQuote records the referenced member.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

public class ParentRuleFunction extends RuleFunction {

    public ParentRuleFunction(String functionName) {
        super(functionName);
    }

    public ParentRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealParentVal(sb);
        sb.append(')');
        return sb.toString();
    }

    private void dealParentVal(StringBuilder sb) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            //递归
            sb.append(childFun.genNewFunParseStr());
        } else {
            String memberNumber = (String) allVals.get("dimmember");
            sb.append('`').append(memberNumber).append('`');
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
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        FunctionRefMember functionRefMember;
        // With a nested function the child's result object is reused, so its dimension number
        // stays the child's and only its members are replaced below.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        } else {
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            String memberNumber = (String) allVals.get("dimmember");
            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            functionRefMember.setMembers(members);
        }
        // Each source member is replaced by its parent; members with no parent are dropped and
        // siblings collapse into one entry, for example source {A1, A2} both under A gives {A}.
        // The linked set keeps first-seen order.
        Set<String> childMembers = functionRefMember.getMembers();
        Set<String> members = Sets.newLinkedHashSet();
        Dimension dimension = modelCache.getDimension(dimNumber);
        // viewNumberMap is null when dimViewMap has no entry for this dimension id, and it is
        // passed to getDimensionViewId as is.
        Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
        for (String memNum : childMembers) {
            Member member = modelCache.getMember(dimNumber, viewId, memNum);
            Member parent = modelCache.getParent(viewId, member);
            if (parent != null) {
                members.add(parent.getNumber());
            }
        }
        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        Map<String, Set<String>> currMemberMap = analyzeRealMemContext.getCurrMemberMap();
        String dimNumber = analyzeRealMemContext.getDimNumber();
        Set<String> memNumber = currMemberMap.get(dimNumber);
        Map<String, Object> allVals = getAllVals();
        // The member set read from the context is replaced in both branches: by the child's
        // recursive result or by the single literal member.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            //递归
            memNumber = childFun.analyzeRealMember(analyzeRealMemContext);
        } else {
            String memberNumber = (String) allVals.get("dimmember");
            memNumber = new HashSet<>(16);
            memNumber.add(memberNumber);
        }
        Set<String> members = Sets.newLinkedHashSet();
        IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();
        Map<String, Long> viewNumberMap = analyzeRealMemContext.getViewNumberMap();
        // Unlike genRefMember, lookup uses the context's dimension number and the context's
        // viewNumberMap rather than the dimension list item and dimViewMap; the parent mapping and
        // dropping of root members work the same way.
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
        for (String memNum : memNumber) {
            Member member = modelCache.getMember(dimNumber, viewId, memNum);
            Member parent = modelCache.getParent(viewId, member);
            if (parent != null) {
                members.add(parent.getNumber());
            }
        }
        return members;
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId,
                                                    Long bizctrlrangeidLong,
                                                    Long ruleId,
                                                    Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        // A nested function hands over entirely to the child, so no record is made for this
        // function's own dimension.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
        }
        String dimNumber = (String) allVals.get("dimensionlist");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        String memNumber = (String) allVals.get("dimmember");
        Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
        // An empty map is passed where the other methods pass viewMap, so getDimensionViewId has
        // only allVals and viewNumberMap to work from.
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
        // Precondition: the literal member must exist in that view, because its id is read
        // directly.
        Member member = dimension.getMember(viewId, memNumber);
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
        // The quote is tied to the same view the member was looked up in.
        RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
        return Lists.newArrayList(memberQuoteDao);
    }
}
