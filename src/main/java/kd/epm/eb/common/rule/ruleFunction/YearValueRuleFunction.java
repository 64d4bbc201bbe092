/*
 * Implements a value-fetch function that reads one account in a budget period shifted by years
 * from the left-hand period, and can narrow one more dimension through a nested relation function.
 * The settings hold account, yearoffset, specifiedperiod and an optional relationfun JSON string.
 * The period shift itself is delegated to RuleFunctionUtils.getYearValueBpNumberSet. genRefMember
 * returns the period reference with the account and relation references attached, and
 * analyzeRealMember answers for one dimension at a time. genFunctionRefQuote quotes the account
 * member plus whatever the relation function quotes.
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
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 年取值函数：右侧取数的科目为 account，预算期间为左侧预算期间的年度偏移 yearoffset 年后的指定期间 specifiedperiod，
 * 关系函数 relationfun（可选）决定其维度的成员，其余维度取当前成员。
 */
public class YearValueRuleFunction extends RuleFunction {

    public YearValueRuleFunction(String functionName) {
        super(functionName);
    }

    public YearValueRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // 如 @YearValue[k](`A01`,-1,Q1) 或带关系函数 @YearValue[k](`A01`,-1,Q1,@Parent[k2](Entity,`E01`))
        Map<String, Object> allVals = getAllVals();
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        sb.append('`').append((String) allVals.get(FunctionItemEnum.ACCOUNT.getKey())).append('`');
        // The year offset and specified period are written without backticks, unlike the account;
        // a relation function, if present, follows as a fourth argument.
        sb.append(',').append((String) allVals.get(FunctionItemEnum.YEAROFFSET.getKey()));
        sb.append(',').append((String) allVals.get(FunctionItemEnum.SPECIFIEDPERIOD.getKey()));
        String relationFun = (String) allVals.get(FunctionItemEnum.RELATIONFUN.getKey());
        // The same emptiness test on relationFun guards the relation function in each method of
        // this class.
        if (StringUtils.isNotEmpty(relationFun)) {
            //递归
            sb.append(',').append(RuleFunctionFactory.fromJsonString(relationFun).genNewFunParseStr());
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * 预算期间的引用：左侧预算期间偏移后的期间；左侧没有预算期间时为全部成员。
     * 科目的引用记在 otherFuncRefMem，关系函数的引用记在 otherFuncRefMem2。
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                          Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        String bpNumber = SysDimensionEnum.BudgetPeriod.getNumber();
        FunctionRefMember functionRefMember = new FunctionRefMember();
        functionRefMember.setDimNumber(bpNumber);
        Set<String> leftPeriods = leftMemberScope.get(bpNumber);
        // A null entry means the left side does not restrict the budget period, so allMember is
        // set with an empty linked set as members; an empty but present set goes to the else
        // branch instead.
        if (leftPeriods == null) {
            functionRefMember.setAllMember(true);
            functionRefMember.setMembers(Sets.newLinkedHashSet());
        } else {
            functionRefMember.setMembers(RuleFunctionUtils.getYearValueBpNumberSet(modelCache, allVals, leftPeriods));
        }
        FunctionRefMember accountRefMember = new FunctionRefMember();
        accountRefMember.setDimNumber(SysDimensionEnum.Account.getNumber());
        accountRefMember.setMembers(Sets.newHashSet((String) allVals.get(FunctionItemEnum.ACCOUNT.getKey())));
        // The account reference holds exactly the one configured account, whatever the left scope
        // is.
        functionRefMember.setOtherFuncRefMem(accountRefMember);
        String relationFun = (String) allVals.get(FunctionItemEnum.RELATIONFUN.getKey());
        if (StringUtils.isNotEmpty(relationFun)) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(relationFun);
            // The relation function receives the same left scope, cache and view maps, and its
            // reference is kept apart in otherFuncRefMem2.
            functionRefMember.setOtherFuncRefMem2(childFun.genRefMember(leftMemberScope, modelCache, viewMap, dimViewMap));
        }
        return functionRefMember;
    }

    /**
     * 当前单元格下维度 dimNumber 的取数成员
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        Map<String, Object> allVals = getAllVals();
        // The dimension comes from the context rather than the settings, so the caller asks once
        // per dimension and gets that dimension's members.
        String dimNumber = analyzeRealMemContext.getDimNumber();
        Set<String> currMembers = analyzeRealMemContext.getCurrMemberMap().get(dimNumber);
        // Budget period and account are checked before the relation function, so a relation
        // function on either of those dimensions is never consulted here.
        if (SysDimensionEnum.BudgetPeriod.getNumber().equals(dimNumber)) {
            // currMembers is passed as is, including null when the cell has no budget-period
            // entry.
            return RuleFunctionUtils.getYearValueBpNumberSet(analyzeRealMemContext.getModelCache(), allVals, currMembers);
        }
        if (SysDimensionEnum.Account.getNumber().equals(dimNumber)) {
            return Sets.newHashSet((String) allVals.get(FunctionItemEnum.ACCOUNT.getKey()));
        }
        String relationFun = (String) allVals.get(FunctionItemEnum.RELATIONFUN.getKey());
        // Delegation happens only when dimNumber equals the dimension that getRelationDimNumber
        // reads from the relation JSON, and the context is passed on unchanged.
        if (StringUtils.isNotEmpty(relationFun) && dimNumber.equals(RuleFunctionUtils.getRelationDimNumber(relationFun))) {
            //递归
            return RuleFunctionFactory.fromJsonString(relationFun).analyzeRealMember(analyzeRealMemContext);
        }
        // Any other dimension keeps the cell's current members; a missing entry yields a new empty
        // set instead of null.
        return currMembers == null ? new HashSet<>(0) : currMembers;
    }

    /**
     * 引用的科目，及关系函数的引用
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        String dimNumber = SysDimensionEnum.Account.getNumber();
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
        // The lookup matches GetNumber: view numbers by the account dimension's id, the view id
        // from getDimensionViewId, then the account member in that view, whose id is read directly
        // so it must exist.
        Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_number", modelId, viewNumberMap);
        Member member = dimension.getMember(viewId, (String) allVals.get(FunctionItemEnum.ACCOUNT.getKey()));
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
        RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
        List<MemberQuoteDao> memberQuoteList = Lists.newArrayList(memberQuoteDao);
        String relationFun = (String) allVals.get(FunctionItemEnum.RELATIONFUN.getKey());
        if (StringUtils.isNotEmpty(relationFun)) {
            List<MemberQuoteDao> childQuote = RuleFunctionFactory.fromJsonString(relationFun).genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId, dimViewMap);
            // A null list from the relation function is skipped, so the result always starts with
            // the account quote.
            if (childQuote != null) {
                memberQuoteList.addAll(childQuote);
            }
        }
        return memberQuoteList;
    }
}
