/*
 * Implements a rule function with two dimension-member pairs, each given either as a literal
 * member number or as a nested function stored as JSON. Its range is the first pair, with the
 * second pair attached to it. Argument keys come from FunctionItemEnum, and the keys childIsFun
 * and childIsFun2 mark the first and second member as serialized functions, which are restored
 * through RuleFunctionFactory and asked in their place. genNewFunParseStr writes both pairs, and
 * genRefMember builds one range per pair and nests the second inside the first. analyzeRealMember
 * delegates only when the analysed dimension matches a pair with a nested function.
 * genFunctionRefQuote gathers quote records from both pairs in order.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;

import java.util.ArrayList;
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

/**
 * @功能描述： XRANGE，影响的范围
 * XRANGE(Dim1, DimMbr1, Dim2, DimMbr2)
 */
public class XRangeRuleFunction extends RuleFunction {

    public XRangeRuleFunction(String functionName) {
        super(functionName);
    }

    public XRangeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    /**
     * @区域功能：将表达式中引用的函数变量key转换为函数解析字符串，用于展示
     * @功能指引：dimensionlist不带`号,根据不同参数,dimmember可以带`号
     *
     * @return java.lang.String
     */
    @Override
    public String genNewFunParseStr() {
        // Example with literal members: @NAME[k1](Entity,`E01`,Account,`A01`); a nested member is
        // written as its own function string without backticks.
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(this.functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealXRangeVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * @区域功能：将公式变量中dimensionlist、dimmember加入
     *
     * @param sb
     */
    private void dealXRangeVal(StringBuilder sb) {
        Map<String, Object> allVals = this.getAllVals();

        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        sb.append(dimNumber);
        sb.append(',');


        // childIsFun governs only the first member and childIsFun2 only the second, so each pair
        // can be literal or nested independently; only the presence of each key is tested.
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            String memberNumber = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
            sb.append('`');
            sb.append(memberNumber);
            sb.append('`');
        }

        // Separates the two pairs; without it the second dimension would run straight into the
        // first member.
        sb.append(',');

        String dimNumber2 = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST2.getKey());
        sb.append(dimNumber2);
        sb.append(',');

        if (allVals.containsKey("childIsFun2")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        }  else {
            String memberNumber = (String) allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
            sb.append('`');
            sb.append(memberNumber);
            sb.append('`');
        }
    }

    /**
     * @区域功能：生成函数影响范围
     * @功能指引：参数1的范围作为主要影响范围，参数2的范围挂在其下作为附加范围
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
        String dimNumber;
        FunctionRefMember functionRefMember;

        // Unlike the sibling function, no member expansion happens here: each range holds the
        // literal member or the nested function's result as is.
        dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());//传入的维度

        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        } else {

            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            String memberNumber = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            functionRefMember.setMembers(members);
        }
        // The skip check is applied to each pair separately, here for the first range and below
        // for the second.
        if (functionRefMember.isSkip()) {
            functionRefMember.setLoop(false);
        }
        // The second pair is built the same way but kept as a separate FunctionRefMember with its
        // own dimension and flags.
        String dimNumber2 = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST2.getKey());//传入的维度2
        FunctionRefMember otherFunctionRefMember;
        if (allVals.containsKey("childIsFun2")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            otherFunctionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        } else {
            otherFunctionRefMember = new FunctionRefMember();
            otherFunctionRefMember.setDimNumber(dimNumber2);
            String memberNumber = (String) allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            otherFunctionRefMember.setMembers(members);
        }
        if (otherFunctionRefMember.isSkip()) {
            otherFunctionRefMember.setLoop(false);
        }
        //主要的函数范围为参数1的范围
        functionRefMember.setOtherFuncRefMem(otherFunctionRefMember);
        // Callers get the first pair's range, and the second travels inside it as the value given
        // to setOtherFuncRefMem.
        return functionRefMember;
    }

    /**
     * @区域功能：按照函数影响范围计算时，返回真实的值，默认使用自己的影响范围来计算
     * @功能指引：对XRANGE中参数1的维度和参数2的维度的范围进行调整，当参数1的维度为传入的维度时，在判断是否为函数，是->调用下级函数；参数2同理
     *
     * @param analyzeRealMemContext
     * @return java.util.Set<java.lang.String>
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext){

        Map<String, Set<String>> currMemberMap = analyzeRealMemContext.getCurrMemberMap();
        String dimNumber = analyzeRealMemContext.getDimNumber();
        // When no nested function applies, the current member set of the analysed dimension is
        // returned as the same set object; this happens, for example, when analysing the second
        // dimension while the second member is literal.
        Set<String> memNumber = currMemberMap.get(dimNumber);
        Map<String, Object> allVals = this.getAllVals();
        String dimNum1 = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        String dimNum2 = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST2.getKey());

        // A nested function is consulted only when the analysed dimension equals that pair's own
        // dimension.
        if (dimNumber.equals(dimNum1) && allVals.containsKey("childIsFun") ) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(analyzeRealMemContext);
        }
        // This is checked after the first pair, so if both pairs name the analysed dimension and
        // both are nested, the second function's result wins.
        if (dimNumber.equals(dimNum2) && allVals.containsKey("childIsFun2")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(analyzeRealMemContext);
        }
        return memNumber;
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
        // Records are gathered in a fixed order: those of the first pair, then those of the
        // second.
        List<MemberQuoteDao> memberQuoteDaos = new ArrayList<>(16);
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Map<String, Object> allVals = this.getAllVals();
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            List<MemberQuoteDao> quoteDaos = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
            // A null or empty list from the nested function adds nothing.
            if (CollectionUtils.isNotEmpty(quoteDaos)) {
                memberQuoteDaos.addAll(quoteDaos);
            }
        } else {
            String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
            Dimension dimension = modelCache.getDimension(dimNumber);
            String memNumber = (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey());
            Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
            // The first pair reads its stored view from allvals_view_number, with an empty map in
            // place of a caller view map.
            Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_number", modelCache.getModelobj().getId(), viewNumberMap);
            Member member = dimension.getMember(viewId, memNumber);
            MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
            RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
            memberQuoteDaos.add(memberQuoteDao);
        }
        if (allVals.containsKey("childIsFun2")) {
            String funStr = (String) allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            List<MemberQuoteDao> quoteDaos = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
            if (CollectionUtils.isNotEmpty(quoteDaos)) {
                memberQuoteDaos.addAll(quoteDaos);
            }
        } else {
            String dimNumber2 = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST2.getKey());
            Dimension dimension2 = modelCache.getDimension(dimNumber2);
            String memNumber2 = (String) allVals.get(FunctionItemEnum.DIMEMBER2.getKey());
            Map<String, Long> viewNumberMap = dimViewMap.get(dimension2.getId());
            // The second pair reads its stored view from allvals_view_number_2, so the two
            // dimensions can each use their own view.
            Long viewId2 = getDimensionViewId(allVals, dimNumber2, Collections.emptyMap(), "allvals_view_number_2", modelCache.getModelobj().getId(), viewNumberMap);

            Member member2 = dimension2.getMember(viewId2, memNumber2);
            MemberQuoteDao memberQuoteDao2 = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension2.getId(), member2.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
            RuleFunctionUtils.putMemberQuoteViewMap(member2.getId(), viewId2, memberQuoteDao2);
            memberQuoteDaos.add(memberQuoteDao2);
        }
        // Returned as a new list copy of the gathered records.
        return Lists.newArrayList(memberQuoteDaos);
    }
}
