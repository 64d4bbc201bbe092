/*
 * Resolves an ancestor rule function, which maps members of one dimension to their ancestor at a
 * configured level. Its settings come from getAllVals(): "dimensionlist" is the dimension,
 * "dimmember" is either a member number or, when a "childIsFun" key is present, the JSON of a
 * nested function rebuilt through RuleFunctionFactory. genRefMember and analyzeRealMember first
 * get their source members from the nested function or the single literal member. They then keep,
 * for each source member, the entry at position level-1 of the list from modelCache.getParents in
 * the resolved view. genNewFunParseStr renders the settings as a text expression, and
 * genFunctionRefQuote records which member the rule refers to.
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
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;

import org.apache.commons.collections4.CollectionUtils;

public class AncestorRuleFunction extends RuleFunction {

    public AncestorRuleFunction(String functionName) {
        super(functionName);
    }

    public AncestorRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(this.functionName);
        sb.append('[').append(this.functionKey).append(']').append('(');
        dealAncestorVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Appends three comma-separated arguments. When level is null the third one is left empty, so
     * the text ends in "D,`M`," with the trailing comma kept.
     */
    private void dealAncestorVal(StringBuilder sb) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');
        // Only the presence of the key is tested, not its value, to choose nested mode. A nested
        // function's own parse string goes in without backticks.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            String memberNumber = (String) allVals.get("dimmember");
            sb.append('`');
            sb.append(memberNumber);
            sb.append('`');
        }
        sb.append(',');
        Integer level = (Integer) allVals.get(FunctionItemEnum.LEVEL.getKey());
        if(level != null){
            sb.append(level);
        }
    }

    /**
     * When the source is nested, the child's FunctionRefMember is reused: its dimension number
     * stays as the child set it and only its member set is replaced. Parent lookups still use this
     * function's own dimension.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        FunctionRefMember functionRefMember ;
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember =childFun.genRefMember(leftMemberScope,modelCache,viewMap,dimViewMap);
        } else {
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);

            String memberNumber = (String) allVals.get("dimmember");
            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            functionRefMember.setMembers(members);
        }
        /*基于指定层级，将子成员解析为其祖先成员*/
        Set<String> childMembers = functionRefMember.getMembers();

        // An insertion-ordered set removes duplicates, so two source members that share the
        // ancestor at the chosen level give one entry.
        Set<String> members = Sets.newLinkedHashSet();
        // Casting to int unboxes the value, so a level setting is required here, even though
        // genNewFunParseStr allows it to be missing.
        int levelNum = (int) allVals.get(FunctionItemEnum.LEVEL.getKey());
        Dimension dimension = modelCache.getDimension(dimNumber);
        Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
        // The view comes from the "allvals_view_number" setting, the caller's viewMap and this
        // dimension's entry in dimViewMap, which is looked up by dimension id.
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
        for (String memNum : childMembers) {
            Member member = modelCache.getMember(dimNumber, viewId, memNum);
            List<Member> parents = modelCache.getParents(viewId, member, false);
            // Levels count from 1, so level 1 reads index 0. For example, with three parents,
            // level 2 keeps parents.get(1), while level 4 skips the member because the list is too
            // short.
            if (CollectionUtils.isNotEmpty(parents) && parents.size() >= levelNum) {
                members.add(parents.get(levelNum - 1).getNumber());
            }
        }
        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    /**
     * Uses the same ancestor step as genRefMember, but the sources come from the nested function's
     * analyzeRealMember (given this same context) or from the single configured member. The view
     * is resolved from the context's viewMap and viewNumberMap.
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        String dimNumber = analyzeRealMemContext.getDimNumber();
        Set<String> memNumber = analyzeRealMemContext.getCurrMemberMap().get(dimNumber);
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();
        IModelCacheHelper modelCache =analyzeRealMemContext.getModelCache();
        Map<String, Long> viewNumberMap = analyzeRealMemContext.getViewNumberMap();

        Map<String, Object> allVals = getAllVals();
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber =childFun.analyzeRealMember(analyzeRealMemContext);
        } else {
            String memberNumber = (String) allVals.get("dimmember");
            memNumber = new HashSet<>(16);
            memNumber.add(memberNumber);
        }
        Set<String> members = Sets.newLinkedHashSet();
        // As in genRefMember, unboxing needs a level setting, and the loop below keeps an ancestor
        // only where the parents list has at least level entries.
        int levelNum = (int) allVals.get(FunctionItemEnum.LEVEL.getKey());
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
        for (String memNum : memNumber) {
            Member member = modelCache.getMember(dimNumber, viewId, memNum);
            List<Member> parents = modelCache.getParents(viewId, member, false);
            if (CollectionUtils.isNotEmpty(parents) && parents.size() >= levelNum) {
                members.add(parents.get(levelNum - 1).getNumber());
            }
        }
        return members;
    }

    /**
     * In nested mode the child's quote records are returned unchanged. Otherwise exactly one
     * BizRule quote is built for the configured member itself, not for its ancestor.
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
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
        // An empty viewMap is passed, so the view comes only from the "allvals_view_number"
        // setting and the dimension's entry in dimViewMap.
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
        // The configured member must exist in the resolved view, because its id is read right
        // away.
        Member member = dimension.getMember(viewId, memNumber);
        Long memberId = member.getId();
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberId, MemberQuoteResourceEnum.BizRule, ruleId);
        // Links the resolved view id to this member's quote, so the reference is tied to the view
        // it was found in.
        RuleFunctionUtils.putMemberQuoteViewMap(memberId,viewId,memberQuoteDao);
        return Lists.newArrayList(memberQuoteDao);
    }

}
