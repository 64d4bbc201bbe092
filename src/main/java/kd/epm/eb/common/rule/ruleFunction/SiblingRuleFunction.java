/*
 * Implements a rule function that takes one dimension and one member and stands for the members
 * beside that member in the dimension tree. The member is given either as a literal member number
 * or as a nested function stored as JSON. Its arguments live in the map from getAllVals under
 * dimensionlist and dimmember, and the presence of the childIsFun key marks dimmember as a
 * serialized function, which is restored through RuleFunctionFactory and asked first. genRefMember
 * and analyzeRealMember both resolve a view id and expand each input member to its siblings; for
 * the account dimension they also drop siblings from another dataset. genFunctionRefQuote records
 * only the argument member itself, not its siblings.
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
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

/**
 * @功能描述： SIBLING，获取同级的成员
 */
public class SiblingRuleFunction extends RuleFunction {

    public SiblingRuleFunction(String functionName) {
        super(functionName);
    }

    public SiblingRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    /**
     * @区域功能：将表达式中引用的函数变量key转换为函数解析字符串，用于展示
     * @功能指引： dimensionlist不带`号,根据不同参数,dimmember可以带`号
     *
     * @return java.lang.String
     */
    @Override
    public String genNewFunParseStr() {
        // Produces text such as @NAME[k1](Entity,`E01`) for a literal member, or
        // @NAME[k1](Entity,<nested function string>) when the member is a function, since nested
        // output is inserted without backticks.
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(this.functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealSiblingVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * @区域功能：将公式变量中dimensionlist、dimmember加入
     *
     * @param sb
     */
    private void dealSiblingVal(StringBuilder sb) {
        Map<String, Object> allVals = this.getAllVals();
        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');

        // Only the presence of childIsFun is tested, not its value, so any stored value under that
        // key makes dimmember be parsed as function JSON.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            // Recursive: the nested function builds its own string, which may itself contain
            // further nested functions.
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        }  else {
            String memberNumber = (String) allVals.get("dimmember");
            sb.append('`');
            sb.append(memberNumber);
            sb.append('`');
        }
    }

    /**
     * @区域功能：生成函数影响范围
     * @功能指引：影响的范围为传参成员同级的成员；科目维度只保留与传参成员同一数据集的成员
     *
     * @param leftMemberScope
     * @param modelCache
     * @param viewMap
     * @param dimViewMap
     * @return kd.epm.eb.common.rule.ruleFunction.FunctionRefMember
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = this.getAllVals();
        //传入的维度
        String dimNumber = (String) allVals.get("dimensionlist");
        //传入的成员
        FunctionRefMember functionRefMember;
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            // With a nested function its whole result is reused, including its dimension number
            // and skip and loop flags; only its member set is replaced further down.
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        } else {
            // A literal member starts the range as a one-element set on the argument dimension.
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            String memberNumber = (String) allVals.get("dimmember");
            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            functionRefMember.setMembers(members);
        }
        // The flag is set on whichever object was built above, nested or literal.
        if (functionRefMember.isSkip()) {
            functionRefMember.setLoop(false);
        }

        //引用的成员为同级的成员，那么获取到传参成员的同级即可
        Set<String> childMembers = functionRefMember.getMembers();
        // The linked set merges the sibling lists of several input members without duplicates, in
        // first-added order; within one member the order comes from a HashSet and is not fixed.
        Set<String> members = Sets.newLinkedHashSet();
        // Dimension and view come from this function's own dimensionlist, even when the members
        // came from a nested function.
        Dimension dimension = modelCache.getDimension(dimNumber);
        Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
        // The view id is resolved from the stored allvals_view_number value together with viewMap
        // and the entry of dimViewMap for this dimension's id.
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
        for (String childMember : childMembers) {
            Member member = modelCache.getMember(dimNumber, viewId, childMember);
            List<Member> brother = modelCache.getBrother(viewId, member, false);
            if(SysDimensionEnum.Account.getNumber().equals(dimNumber)){
                Long datasetId = member.getDatasetId();
                // Example: if the member is in dataset 10 and its siblings are in datasets 10, 10
                // and 20, only the two in dataset 10 remain; removeIf acts on the list returned by
                // getBrother.
                brother.removeIf(e -> !datasetId.equals(e.getDatasetId()));
            }
            Set<String> memNumbers = brother.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        // The range now holds the siblings instead of the argument members.
        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    /**
     * @区域功能：按照函数影响范围计算时，返回真实的值，默认使用自己的影响范围来计算
     * @功能指引：对同级的成员进行特殊的判断，因为引用成员为同级的成员，所以需要获取同级的成员
     *
     * @param analyzeRealMemContext
     * @return java.util.Set<java.lang.String>
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext){
        Map<String, Set<String>> currMemberMap = analyzeRealMemContext.getCurrMemberMap();
        String dimNumber = analyzeRealMemContext.getDimNumber();
        // The default input is the current member set of the dimension being analysed; a nested
        // function replaces it with its own result.
        Set<String> memNumber = currMemberMap.get(dimNumber);
        Map<String, Object> allVals = this.getAllVals();
        if (allVals.containsKey("childIsFun") ) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(analyzeRealMemContext);
        }
        IModelCacheHelper modelCache = analyzeRealMemContext.getModelCache();
        Map<String, Long> viewMap = analyzeRealMemContext.getViewMap();
        // Unlike genRefMember, the per-dimension view map comes straight from the context rather
        // than from a dimViewMap lookup.
        Map<String, Long> viewNumberMap = analyzeRealMemContext.getViewNumberMap();
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap, "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);

        // As in genRefMember, account siblings are kept only if they share the member's dataset.
        for (String childMember : memNumber) {
            Member member = modelCache.getMember(dimNumber, viewId, childMember);
            List<Member> brother = modelCache.getBrother(viewId, member, false);
            if(SysDimensionEnum.Account.getNumber().equals(dimNumber)){
                brother.removeIf(e -> !member.getDatasetId().equals(e.getDatasetId()));
            }
            Set<String> memNumbers = brother.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        // Returns only the collected siblings; the context's member set is read, not changed.
        return members;
    }

    /**
     * 生成函数所引用的具体成员关联信息
     *
     * @param modelId
     * @param bizctrlrangeidLong
     * @param ruleId
     * @param dimViewMap
     * @return java.util.List<kd.epm.eb.common.dao.memberQuote.MemberQuoteDao>
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = this.getAllVals();
        // A nested function supplies all quote records itself, and this function adds none of its
        // own.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
        } else {

            String dimNumber = (String) allVals.get("dimensionlist");
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            Dimension dimension = modelCache.getDimension(dimNumber);
            String memNumber = (String) allVals.get("dimmember");
            Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
            // An empty map is given where genRefMember passes viewMap, so only the stored view
            // value and viewNumberMap are available to pick the view.
            Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);

            Member member = dimension.getMember(viewId, memNumber);
            // One record links the rule to the literal argument member by model, control range,
            // dimension id and member id, not to its siblings.
            MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
            // The resolved view id is registered against this member id and record through
            // RuleFunctionUtils.
            RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
            return Lists.newArrayList(memberQuoteDao);
        }
    }
}
