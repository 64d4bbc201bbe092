/*
 * Implements the Date rule function over three exclusive arguments, checked in a fixed order. A
 * period member wins over a dimension for the current member, which wins over a literal date. Each
 * override reads the argument map from getAllVals and branches in that same order, so a map
 * holding both a period and a dimension always acts on the period. Real dates for a cell come from
 * analyzeRealMember, which turns budget-period numbers into first-of-period dates. Only a fixed
 * period yields a member quote.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * 日期函数：三种参数单选，返回标准日期（yyyy-MM-dd）。
 * period 为预算期间成员（FY2024、FY2024.HF1、FY2024.Q2、FY2024.M03），取期间的第一天；
 * memberfun 为维度编码，取该维度当前成员（预算期间）的日期；datetime 为日期文本，"/OADate(n)/" 转为日期。
 */
public class DateRuleFunction extends RuleFunction {

    /**
     * Group 1 is the year, group 2 the optional unit (HF, Q or M), and group 3 its index.
     * "FY2024.Q2" gives 2024, Q and 2, while "FY2024" leaves groups 2 and 3 null. Text such as
     * "FY24" or "FY2024.W1" does not match.
     */
    private static final Pattern PERIOD_PATTERN = Pattern.compile("^FY(\\d{4})(?:\\.(HF|Q|M)(\\d{1,2}))?$");

    public DateRuleFunction(String functionName) {
        super(functionName);
    }

    public DateRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // 如 @Date[k](`FY2024.M03`)、@Date[k](CurrMBR(BudgetPeriod))、@Date[k]('2024-03-15')
        Map<String, Object> allVals = getAllVals();
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        String period = (String) allVals.get(FunctionItemEnum.PERIOD.getKey());
        String memberFun = (String) allVals.get(FunctionItemEnum.MEMBERFUN.getKey());
        // The period is written in back quotes and the dimension is wrapped in CurrMBR. Anything
        // else is quoted as text, so an absent datetime value appends the text null between the
        // quotes.
        if (StringUtils.isNotEmpty(period)) {
            sb.append('`').append(period).append('`');
        } else if (StringUtils.isNotEmpty(memberFun)) {
            sb.append("CurrMBR(").append(memberFun).append(')');
        } else {
            sb.append("'").append((String) allVals.get(FunctionItemEnum.DATETIME.getKey())).append("'");
        }
        sb.append(')');
        return sb.toString();
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                          Map<String, Long> viewMap, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        FunctionRefMember functionRefMember = new FunctionRefMember();
        String period = (String) allVals.get(FunctionItemEnum.PERIOD.getKey());
        String memberFun = (String) allVals.get(FunctionItemEnum.MEMBERFUN.getKey());
        if (StringUtils.isNotEmpty(period)) {
            // A fixed period references exactly one member of the budget-period dimension.
            functionRefMember.setDimNumber(SysDimensionEnum.BudgetPeriod.getNumber());
            functionRefMember.setMembers(Sets.newHashSet(period));
        } else if (StringUtils.isNotEmpty(memberFun)) {
            // 当前成员：同 CurrMBR
            functionRefMember.setDimNumber(memberFun);
            // The reference is recorded against the named dimension rather than against budget
            // period.
            functionRefMember.setSkip(true);
            functionRefMember.setLoop(true);
            Set<String> memberNums = leftMemberScope.get(memberFun);
            // When the left side has no scope for that dimension, the reference covers all its
            // members, with an empty member set instead of null.
            if (memberNums == null) {
                functionRefMember.setAllMember(true);
                functionRefMember.setMembers(Sets.newLinkedHashSet());
            } else {
                functionRefMember.setMembers(memberNums);
            }
        } else {
            // 固定日期不引用成员
            functionRefMember.setMembers(Sets.newLinkedHashSet());
        }
        // In the literal-date branch no dimension number is set, so it is returned as null.
        return functionRefMember;
    }

    /**
     * 当前单元格下的日期；不是预算期间编码的成员没有日期
     */
    @Override
    public Set<String> analyzeRealMember(AnalyzeRealMemContext analyzeRealMemContext) {
        Map<String, Object> allVals = getAllVals();
        Set<String> dates = new LinkedHashSet<>(16);
        String period = (String) allVals.get(FunctionItemEnum.PERIOD.getKey());
        String memberFun = (String) allVals.get(FunctionItemEnum.MEMBERFUN.getKey());
        // This stays empty in the literal-date branch, so the period loop below adds nothing
        // there.
        Set<String> periods = Collections.emptySet();
        if (StringUtils.isNotEmpty(period)) {
            periods = Sets.newHashSet(period);
        } else if (StringUtils.isNotEmpty(memberFun)) {
            Set<String> currMembers = analyzeRealMemContext.getCurrMemberMap().get(memberFun);
            if (currMembers != null) {
                // Current members of the named dimension are used as period numbers. A dimension
                // missing from the current member map gives no dates.
                periods = currMembers;
            }
        } else {
            String dateTime = (String) allVals.get(FunctionItemEnum.DATETIME.getKey());
            if (StringUtils.isNotEmpty(dateTime)) {
                // The literal text is converted by the inherited getValueStrByDateType. An empty
                // datetime gives an empty result.
                dates.add(getValueStrByDateType(dateTime));
            }
        }
        for (String periodNumber : periods) {
            Matcher matcher = PERIOD_PATTERN.matcher(periodNumber);
            // Members whose numbers do not fit the FY pattern, such as members of a non-period
            // dimension, are skipped.
            if (!matcher.matches()) {
                continue;
            }
            // Month is the first month of the period. HF2 gives (2-1)*6+1 = 7, Q2 gives (2-1)*3+1
            // = 4, M03 gives 3, and a bare year keeps 1.
            int month = 1;
            if (matcher.group(2) != null) {
                int index = Integer.parseInt(matcher.group(3));
                if ("HF".equals(matcher.group(2))) {
                    month = (index - 1) * 6 + 1;
                } else if ("Q".equals(matcher.group(2))) {
                    month = (index - 1) * 3 + 1;
                } else {
                    month = index;
                }
            }
            // FY2024.Q2 becomes "2024-04-01". The LinkedHashSet keeps first-seen order and drops
            // duplicate dates.
            dates.add(String.format("%s-%02d-01", matcher.group(1), month));
        }
        return dates;
    }

    /**
     * 只有指定的预算期间成员是引用
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId, Map<Long, Map<String, Long>> dimViewMap) {
        Map<String, Object> allVals = getAllVals();
        String period = (String) allVals.get(FunctionItemEnum.PERIOD.getKey());
        // A current-member or literal-date argument has no fixed member, so nothing is quoted.
        if (StringUtils.isEmpty(period)) {
            return Lists.newArrayList();
        }
        String dimNumber = SysDimensionEnum.BudgetPeriod.getNumber();
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
        Map<String, Long> viewNumberMap = dimViewMap.get(dimension.getId());
        // The view id comes from the inherited getDimensionViewId, given an empty fallback map,
        // the allvals_view_number key and this dimension's entry in dimViewMap.
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap(), "allvals_view_number", modelId, viewNumberMap);
        Member member = dimension.getMember(viewId, period);
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
        // Records the member id together with its view id through RuleFunctionUtils, next to the
        // quote.
        RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
        return Lists.newArrayList(memberQuoteDao);
    }
}
