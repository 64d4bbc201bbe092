/*
 * Builds the parse text, static reference, per-cell member set and member-quote records for a
 * one-member string function. Each of the four operations reads the stored settings through
 * getAllVals and branches on the childIsFun key. When the key is present, the dimember value holds
 * a nested function as JSON, which RuleFunctionFactory.fromJsonString rebuilds and the call is
 * delegated to it. Otherwise dimember is a literal member number used directly. Only
 * analyzeRealMember passes its own dimension down to the nested function.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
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

/**
 * 返回指定成员的编码（字符函数）。成员为 dimmember 中的成员编码，或 childIsFun 时嵌套函数（Parent、CurrMBR、Ancestor）的结果。
 * 本函数得到的是其维度的成员编码，外层函数经 getChildFunMemNumSet 按函数名转为显示编码（GetName 转为名称）。
 */
public class GetNumberRuleFunction extends RuleFunction {

    public GetNumberRuleFunction(String functionName) {
        super(functionName);
    }

    public GetNumberRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // 如 @GetNumber[k](Entity,`E01`)
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        Map<String, Object> allVals = getAllVals();
        sb.append((String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey()));
        sb.append(',');
        // Only the presence of childIsFun is tested, not its value, so any entry under that key
        // makes dimember be read as nested function JSON.
        if (allVals.containsKey("childIsFun")) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString((String) allVals.get(FunctionItemEnum.DIMEMBER.getKey()));
            //递归
            sb.append(childFun.genNewFunParseStr());
        } else {
            // The literal member goes between backticks while the dimension stays bare; in the
            // nested branch the child's own parse text follows the comma unquoted.
            sb.append('`').append((String) allVals.get(FunctionItemEnum.DIMEMBER.getKey())).append('`');
        }
        sb.append(')');
        return sb.toString();
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                          Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        if (allVals.containsKey("childIsFun")) {
            // 嵌套函数的结果即本函数维度的成员
            RuleFunction childFun = RuleFunctionFactory.fromJsonString((String) allVals.get(FunctionItemEnum.DIMEMBER.getKey()));
            // The nested function's reference is returned as is, so its dimension number and
            // members take the place of this function's own.
            return childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap);
        }
        FunctionRefMember functionRefMember = new FunctionRefMember();
        functionRefMember.setDimNumber((String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey()));
        functionRefMember.setMembers(Sets.newHashSet((String) allVals.get(FunctionItemEnum.DIMEMBER.getKey())));
        return functionRefMember;
    }

    /**
     * 当前单元格下本函数维度的成员编码；嵌套函数按本函数的维度解析
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        if (allVals.containsKey("childIsFun")) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString((String) allVals.get(FunctionItemEnum.DIMEMBER.getKey()));
            // Every field of the incoming context is carried over except the dimension number,
            // which becomes this function's dimlist value.
            AnalyzeRealMemContext childContext = new AnalyzeRealMemContext(analyzeRealMemContext.getModelCache(),
                    analyzeRealMemContext.getViewMap(), dimNumber, analyzeRealMemContext.getCurrMemberMap(),
                    analyzeRealMemContext.getLeftMemberMap(), analyzeRealMemContext.getCurrDataSetId(),
                    analyzeRealMemContext.isYvRelationHasMem(), analyzeRealMemContext.getViewNumberMap(),
                    analyzeRealMemContext.getLeftMembers());
            //递归
            return childFun.analyzeRealMember(childContext);
        }
        // The literal result does not depend on the current cell: the same single member comes
        // back for every context.
        return Sets.newHashSet((String) allVals.get(FunctionItemEnum.DIMEMBER.getKey()));
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        if (allVals.containsKey("childIsFun")) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString((String) allVals.get(FunctionItemEnum.DIMEMBER.getKey()));
            return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
        }
        String dimNumber = (String) allVals.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        // The dimension comes from the model cache, the view id from getDimensionViewId with that
        // dimension's view numbers, and the member is then looked up in that view by its number.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        // dimViewMap is keyed by dimension id, so the map passed on holds only this dimension's
        // view numbers, or is null if the dimension has no entry.
        Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_number", modelId, viewNumberMap);
        // member is dereferenced below without a check, so the configured member number must exist
        // in the resolved view.
        Member member = dimension.getMember(viewId, (String) allVals.get(FunctionItemEnum.DIMEMBER.getKey()));
        // One quote record is made for the member, tagged as a business-rule reference with
        // ruleId, and putMemberQuoteViewMap then ties the member's view id to that record.
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
        RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
        return Lists.newArrayList(memberQuoteDao);
    }
}
