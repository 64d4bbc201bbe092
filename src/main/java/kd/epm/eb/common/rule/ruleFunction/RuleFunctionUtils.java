/*
 * Static helpers for budget rule functions. They render member-condition lists as display text and
 * walk the nested child-function JSON inside a function's values to collect child functions. They
 * also strip the change-type and audit-trail members that rules skip, map view numbers to view
 * ids, and read dataset cells from the OLAP store. Function info is gzip-compressed and
 * uncompressed here, date-typed metric values are formatted, and the Prior tool and function are
 * hidden according to a global parameter. The public putInChildFun and getFunctionsByChildFun
 * overloads recurse through private per-slot helpers, and the logger is the only shared state.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.algo.olap.impl.MemberImpl;
import kd.epm.eb.algo.olap.mdx.Evaluator;
import kd.epm.eb.algo.olap.mdx.calc.Calc;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.PeriodEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.RuleFunctionEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BGCells;
import kd.epm.eb.common.olapdao.BgmdOlapReader;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.OlapReadOption;
import kd.epm.eb.common.rule.edit.ToolEnum;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.CommonUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.compress.NewGzipUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * @Description 规则函数工具类
 */
public class RuleFunctionUtils {

    /**
     * Shared logger. The parameter readers log a warning here and fall back to a default; the
     * compress and uncompress helpers log errors here.
     */
    public static final Log log = LogFactory.getLog(RuleFunctionUtils.class);


    /**
     * Builds "name.rangeName" for each non-removed condition, joined by commas, then appends
     * removed conditions as one ",Remove(...)" group. For example, normal A with range name R1 and
     * removed B with range name R2 give "A.R1,Remove(B.R2)". Each range must parse as an int.
     */
    public static String getFunctionShowString(List<MemberCondition> memberConditionList) {
        if (CollectionUtils.isEmpty(memberConditionList)) {
            throw new KDBizException(ResManager.loadKDString("非移除状态的维度成员不可为空。", "RuleFunctionEditPlugin_9", "epm-eb-formplugin"));
        }
        // A null removeBoolean counts as normal, so only an explicit TRUE puts a condition into
        // the right-hand (removed) list.
        Pair<List<MemberCondition>, List<MemberCondition>> matchedAndNotMatchedListPair = LambdaUtils.getMatchedAndNotMatchedListPair(
                memberConditionList,
                item -> !Boolean.TRUE.equals(item.getRemoveBoolean())
        );
        List<MemberCondition> normalMemberConditionList = matchedAndNotMatchedListPair.getLeft();
        // A list made only of removed conditions is rejected with the same message as an empty
        // list.
        if (CollectionUtils.isEmpty(normalMemberConditionList)) {
            throw new KDBizException(ResManager.loadKDString("非移除状态的维度成员不可为空。", "RuleFunctionEditPlugin_9", "epm-eb-formplugin"));
        }
        String normalFunctionShowString = normalMemberConditionList.stream()
                .map(item -> item.getName() + "." + RangeEnum.getRangeByVal(Integer.parseInt(item.getRange())).getName())
                .collect(Collectors.joining(","));
        List<MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
        if (CollectionUtils.isEmpty(removeMemberConditionList)) {
            return normalFunctionShowString;
        }
        // The joining prefix ",Remove(" attaches the removed group directly after the normal text,
        // and the suffix closes it.
        return normalFunctionShowString + removeMemberConditionList.stream()
                .map(item -> item.getName() + "." + RangeEnum.getRangeByVal(Integer.parseInt(item.getRange())).getName())
                .collect(Collectors.joining(",", ",Remove(", ")"));
    }

    /**
     * 获取关联维度编码
     *
     * @param relationStr
     * @return
     */
    public static String getRelationDimNumber(String relationStr) {
        // Returns the empty string for empty input. Otherwise it parses the relation function JSON
        // and returns its DIMENSIONLIST value, which is null when that key is absent.
        String dimNumber = "";
        if (StringUtils.isEmpty(relationStr)) return dimNumber;
        RuleFunction childFun = RuleFunctionFactory.fromJsonString(relationStr);
        Map<String, Object> allValues = childFun.getAllVals();
        dimNumber = (String) allValues.get(FunctionItemEnum.DIMENSIONLIST.getKey());
        return dimNumber;
    }

    /**
     * 获取子函数
     *
     * @param newFunctionMap
     * @param ruleFunction
     */
    public static void putInChildFun(Map<String, RuleFunction> newFunctionMap, RuleFunction ruleFunction) {
        // Each child slot holds the JSON of a nested function, and the presence of a flag key (not
        // its value) decides which slots are read. Results are keyed by function key, so a later
        // child with the same key overwrites an earlier one.
        Map<String, Object> allValues = ruleFunction.getAllVals();
        if (allValues.containsKey("childIsFun")) {
            // MEM
            putInChildFun(newFunctionMap, allValues, "dimmember");
            putInChildFun(newFunctionMap, allValues, "dimmemberrange");
            // REL
            putInChildFun(newFunctionMap, allValues, FunctionItemEnum.RELATIONFUN.getKey());
            // STR
            putInChildFun(newFunctionMap, allValues, FunctionItemEnum.STRINGFUN.getKey());
        }
        if (allValues.containsKey("childIsFun2")) {
            putInChildFun(newFunctionMap, allValues, FunctionItemEnum.DIMEMBER2.getKey());
            putInChildFun(newFunctionMap, allValues, FunctionItemEnum.STRINGFUN2.getKey());
        }
        if (allValues.containsKey("childIsFunByAttributeVal")) {
            putInChildFun(newFunctionMap, allValues, FunctionItemEnum.ATTRIBUTEVAL.getKey());
        }
    }


    /**
     * An empty slot is skipped. A filled slot is parsed and stored before recursing, so the whole
     * tree is flattened depth-first into the map.
     */
    private static void putInChildFun(Map<String, RuleFunction> newFunctionMap, Map<String, Object> allValues, String funcItemKey) {
        String funStr = (String) allValues.get(funcItemKey);
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr)) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            newFunctionMap.put(childFun.getFunctionKey(), childFun);
            putInChildFun(newFunctionMap, childFun);
        }
    }

    /**
     * 获取子函数 只取相同函数
     *
     * @param ruleFunctions
     * @param ruleFunction
     * @param functionName
     */
    public static void getFunctionsByChildFun(List<RuleFunction> ruleFunctions, RuleFunction ruleFunction, String functionName) {
        // Uses the same slots and flags as putInChildFun, but appends to the list only the
        // descendants whose function name equals functionName. The starting function itself is
        // never added, and duplicates are kept.
        Map<String, Object> allValues = ruleFunction.getAllVals();
        if (allValues.containsKey("childIsFun")) {
            // MEM
            getFunctionsByChildFun(ruleFunctions, functionName, allValues, "dimmember");
            getFunctionsByChildFun(ruleFunctions, functionName, allValues, "dimmemberrange");
            // REL
            getFunctionsByChildFun(ruleFunctions, functionName, allValues, FunctionItemEnum.RELATIONFUN.getKey());
            // STR
            getFunctionsByChildFun(ruleFunctions, functionName, allValues, FunctionItemEnum.STRINGFUN.getKey());
        }
        if (allValues.containsKey("childIsFun2")) {
            getFunctionsByChildFun(ruleFunctions, functionName, allValues, FunctionItemEnum.DIMEMBER2.getKey());
            getFunctionsByChildFun(ruleFunctions, functionName, allValues, FunctionItemEnum.STRINGFUN2.getKey());
        }
        if (allValues.containsKey("childIsFunByAttributeVal")) {
            getFunctionsByChildFun(ruleFunctions, functionName, allValues, FunctionItemEnum.ATTRIBUTEVAL.getKey());
        }
    }


    private static void getFunctionsByChildFun(List<RuleFunction> ruleFunctions, String functionName, Map<String, Object> allValues, String funcItemKey) {
        String funStr = (String) allValues.get(funcItemKey);
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr)) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            // The match decides only whether the child is added; the recursion on the next step
            // runs either way, so matches nested under non-matching parents are still found.
            if (functionName.equals(childFun.getFunctionName())) {
                ruleFunctions.add(childFun);
            }
            getFunctionsByChildFun(ruleFunctions, childFun, functionName);
        }
    }

    /**
     * Mutates leafMembers in place, and only when dimNumber is the ChangeType or AuditTrail
     * dimension number; other dimensions leave the set untouched.
     */
    public static void removeNotCalcMembers(String dimNumber, Set<String> leafMembers) {
        // 变动类型中，不计算的成员
        if (SysDimensionEnum.ChangeType.getNumber().equals(dimNumber)
                && CollectionUtils.isNotEmpty(leafMembers)) {
            Set<String> memberNumSet = getCtNotCalcMemSet();
            leafMembers.removeAll(memberNumSet);
        }
        // 审计追踪中，不计算的成员
        if (SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber)
                && CollectionUtils.isNotEmpty(leafMembers)) {
            Set<String> memberNumSet = getAtNotCalcMemSet();
            leafMembers.removeAll(memberNumSet);
        }
    }

    /**
     * Same filtering as the single-dimension overload, applied to the sets stored in the map
     * itself, so callers see the sets shrink.
     */
    public static void removeNotCalcMembers(Map<String, Set<String>> ruleCalcScope) {
        if (ruleCalcScope == null || ruleCalcScope.isEmpty()) {
            return;
        }
        // 变动类型中，不计算的成员
        Set<String> ctMemSet = ruleCalcScope.get(SysDimensionEnum.ChangeType.getNumber());
        if (CollectionUtils.isNotEmpty(ctMemSet)) {
            Set<String> memberNumSet = getCtNotCalcMemSet();
            ctMemSet.removeAll(memberNumSet);
        }
        // 审计追踪中，不计算的成员
        Set<String> atMemSet = ruleCalcScope.get(SysDimensionEnum.AuditTrail.getNumber());
        if (CollectionUtils.isNotEmpty(atMemSet)) {
            Set<String> memberNumSet = getAtNotCalcMemSet();
            atMemSet.removeAll(memberNumSet);
        }
    }


    /**
     * 变动类型中，不计算的成员
     *
     * @return
     */
    public static Set<String> getCtNotCalcMemSet() {
        // Defaults to TRUE so that a failure reading the global parameter still excludes
        // Occupation and Execute.
        Boolean excludeCtrMember = Boolean.TRUE;
        try {
            excludeCtrMember = (Boolean) CommonUtils.getMetaDataFieldDefaultValue("eb_global_param", "ruleexcludectrmember", () -> Boolean.TRUE);
        } catch (Exception e) {
            log.warn(e);
        }
        if (excludeCtrMember) {
            return Sets.newHashSet("Occupation", "Execute");
        }
        // When the parameter is off, an empty set makes every removeAll and contains call against
        // it a no-op.
        return new HashSet<>(0);
    }

    /**
     * 审计追踪中，不计算的成员
     *
     * @return
     */
    public static Set<String> getAtNotCalcMemSet() {
        // A fresh set is built on each call, so callers may mutate it without affecting later
        // calls.
        return Sets.newHashSet("BudgetOccupation");
    }


    /**
     * Records memberId to viewId in the DAO's map, overwriting any earlier view for that member. A
     * null DAO or an empty id does nothing.
     */
    public static void putMemberQuoteViewMap(Long memberId, Long viewId, MemberQuoteDao memberQuoteDao) {
        if (memberQuoteDao == null || IDUtils.isEmptyLong(memberId) || IDUtils.isEmptyLong(viewId)) {
            return;
        }
        memberQuoteDao.getMemberViewMap().put(memberId, viewId);
    }

    /**
     * 根据 viewNumber 获取  ruleViewMap
     *
     * @param modelCacheHelper
     * @param ruleViewStr
     * @param scopeHasViewDimSet
     * @param number
     * @param hasViewDimSet
     * @return
     */
    public static Map<String, Long> getRuleViewMapByViewNumber(IModelCacheHelper modelCacheHelper, String ruleViewStr, Set<String> scopeHasViewDimSet, String number, Set<String> hasViewDimSet) {
        // ruleViewStr is a JSON map of dimension number to view number. Every dimension in both
        // scopeHasViewDimSet and hasViewDimSet must appear in it, otherwise the rule is rejected.
        // Both sets are mutated by removeAll, so callers' sets are left holding nothing on
        // success.
        if (CollectionUtils.isNotEmpty(hasViewDimSet) && StringUtils.isEmpty(ruleViewStr)) {
            // 规则//%1//的视图数据需要升级，请在规则列表升级旧规则。
            throw new KDBizException(
                    ResManager.loadResFormat("规则%1的视图数据需要升级，请在规则列表升级旧规则。", "RuleManageQueryOp_12", "epm-eb-formplugin", number));
        }
        // A rule without view text has no view dimensions, so its map is empty.
        Map<String, String> ruleView = StringUtils.isBlank(ruleViewStr) ? new HashMap<>(16) : JsonUtils.readValue(ruleViewStr, Map.class);
        //含有视图数据的范围中，视图数据不同
        scopeHasViewDimSet.removeAll(ruleView.keySet());
        // Whatever remains is a scope dimension that carries a view but has no entry in the rule's
        // view map. For example, a rule map with only "Entity" and a scope set of
        // {"Entity","Account"} leaves {"Account"} and throws.
        if (CollectionUtils.isNotEmpty(scopeHasViewDimSet)) {
            // 规则//%1//的视图数据需要升级，请在规则列表升级旧规则。
            throw new KDBizException(
                    ResManager.loadResFormat("规则%1的视图数据需要升级，请在规则列表升级旧规则。", "RuleManageQueryOp_12", "epm-eb-formplugin", number));
        }
        hasViewDimSet.removeAll(ruleView.keySet());
        if (CollectionUtils.isNotEmpty(hasViewDimSet)) {
            // 规则//%1//的视图数据需要升级，请在规则列表升级旧规则。
            throw new KDBizException(
                    ResManager.loadResFormat("规则%1的视图数据需要升级，请在规则列表升级旧规则。", "RuleManageQueryOp_12", "epm-eb-formplugin", number));
        }
        Map<String, Long> ruleViewIdMap = new HashMap<>(16);
        // Resolves each view number by scanning the dimension's views. A dimension whose view
        // number matches no view gets no entry in the result.
        ruleView.forEach((dimNum, viewNum) -> {
            Dimension dimension = modelCacheHelper.getDimension(dimNum);
            List<Long> viewList = dimension.getViewList();
            for (Long viewId : viewList) {
                View view = dimension.getView(viewId);
                // The first view whose number matches wins, and the scan stops there.
                if (view != null && viewNum.equals(view.getNumber())) {
                    ruleViewIdMap.put(dimNum, view.getId());
                    break;
                }
            }
        });
        return ruleViewIdMap;
    }

    /**
     * Reads cells with every dimension of the dataset selected and converts each row to a BGCell
     * in selectDims column order. try-with-resources closes the reader even if conversion throws.
     */
    public static List<BGCell> queryList(IModelCacheHelper modelCache, Long datasetId, Map<String, Set<String>> dimMemberMap) {
        List<String> selectDims = Arrays.asList(modelCache.getDimensionNums(datasetId));
        List<BGCell> datas = Lists.newArrayListWithExpectedSize(1024);
        try (BgmdOlapReader reader = queryReader(modelCache, dimMemberMap, datasetId, selectDims)) {
            while (reader.hasNext()) {
                Object[] row = reader.next();
                // Rows whose first value is null are skipped and produce no cell.
                if (row[0] == null) {
                    continue;
                }
                datas.add(BGCells.of(row, selectDims));
            }
        }
        return datas;
    }

    /**
     * Entries in dimMemberMap for dimensions the dataset lacks are dropped before reading, so only
     * the dataset's own dimensions are filtered.
     */
    private static BgmdOlapReader queryReader(IModelCacheHelper modelCache, Map<String, Set<String>> dimMemberMap, Long datasetId, List<String> selectDims) {
        Dataset dataSet = DatasetServiceHelper.getInstance().getDataSet(datasetId);
        // The cube number is "CUBE" followed by the dataset number and id. For example, number DS1
        // with id 100 gives "CUBEDS1100".
        String cubeNumber = "CUBE" + dataSet.getNumber() + dataSet.getId();
        Map<String, Set<String>> newDimMemberMap = new HashMap<>(16);
        Set<String> selectDimSet = new HashSet<>(selectDims);
        dimMemberMap.forEach((dim,memSet) -> {
            if (selectDimSet.contains(dim)) {
                newDimMemberMap.put(dim, memSet);
            }
        });
        return BgmdShrekDao.getInstance().read(modelCache.getModelobj(), cubeNumber, newDimMemberMap, selectDims, new OlapReadOption());
    }

    /**
     * 获取YearValue使用的预算周期
     * @param modelCache
     * @param allVals
     * @param memberNums
     * @return
     */
    public static Set<String> getYearValueBpNumberSet(IModelCacheHelper modelCache, Map<String, Object> allVals, Set<String> memberNums) {
        // Returns an empty set unless memberNums is non-empty and allVals holds both YEAROFFSET
        // and SPECIFIEDPERIOD. Each budget-period member is shifted by the year offset and turned
        // into a period number; members with no shifted counterpart are skipped.
        Set<String> bpSet = new HashSet<>(16);
        if (CollectionUtils.isEmpty(memberNums) || allVals == null
                || !allVals.containsKey(FunctionItemEnum.YEAROFFSET.getKey())
        || !allVals.containsKey(FunctionItemEnum.SPECIFIEDPERIOD.getKey())) {
            return bpSet;
        }
        for (String memberNum : memberNums) {
            String yearOffset = (String) allVals.get(FunctionItemEnum.YEAROFFSET.getKey());
            // The offset is parsed as an int for each member, and the lookup uses level argument 2
            // on the BudgetPeriod dimension.
            Member memberOffset = modelCache.getMemberOffsetByLevel(SysDimensionEnum.BudgetPeriod.getNumber(), null, memberNum, Integer.parseInt(yearOffset), 2);
            if (memberOffset == null) {
                continue;
            }
            bpSet.add(getYearValueBpNumber(allVals, memberOffset));
        }
        return bpSet;
    }

    /**
     * With period Y the result is the member number alone. Any other period appends "." and the
     * period key, so member N with key K gives "N.K".
     */
    public static String getYearValueBpNumber(Map<String, Object> allVals, Member memberOffset) {
        String specifiedPeriod = (String) allVals.get(FunctionItemEnum.SPECIFIEDPERIOD.getKey());
        PeriodEnum enumByKey = PeriodEnum.getEnumByKey(specifiedPeriod);
        String number = memberOffset.getNumber() + ".";
        if (enumByKey == PeriodEnum.Y) {
            number = memberOffset.getNumber();
        } else {
            number += enumByKey.getKey();
        }
        return number;
    }

    /**
     * 获取子函数
     * @param functionMap
     * @param ruleFunction
     */
    public static void putInChildFun(Map<String, IRuleFunction> functionMap, IRuleFunction ruleFunction) {
        // Same traversal as the RuleFunction overload, except that every nested function is
        // stamped with the root function's bizRuleId before it is stored.
        Map<String, Object> allValues = ruleFunction.getAllVals();
        long bizRuleId = ruleFunction.getBizRuleId();
        if (allValues.containsKey("childIsFun")) {
            // MEM
            dealChildFun(functionMap, allValues, bizRuleId, "dimmember");
            dealChildFun(functionMap, allValues, bizRuleId, "dimmemberrange");
            // REL
            dealChildFun(functionMap, allValues, bizRuleId, FunctionItemEnum.RELATIONFUN.getKey());
            // STR
            dealChildFun(functionMap, allValues, bizRuleId, FunctionItemEnum.STRINGFUN.getKey());
        }
        if (allValues.containsKey("childIsFun2")) {
            dealChildFun(functionMap, allValues, bizRuleId, FunctionItemEnum.DIMEMBER2.getKey());
            dealChildFun(functionMap, allValues, bizRuleId, FunctionItemEnum.STRINGFUN2.getKey());
        }
        if (allValues.containsKey("childIsFunByAttributeVal")) {
            dealChildFun(functionMap, allValues, bizRuleId, FunctionItemEnum.ATTRIBUTEVAL.getKey());
        }
    }

    private static void dealChildFun(Map<String, IRuleFunction> functionMap, Map<String, Object> allValues, long bizRuleId, String funcItemKey) {
        String funStr = (String) allValues.get(funcItemKey);
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(funStr)) {
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            // The id is set before storing and recursing, so grandchildren inherit the same id
            // through the child.
            childFun.setBizRuleId(bizRuleId);
            functionMap.put(childFun.getFunctionKey(), childFun);
            putInChildFun(functionMap, childFun);
        }
    }

    /**
     * 获取所有值
     *
     * @param compressData
     * @return
     */
    public static Map<String, Object> getAllVals(@NotNull String compressData) {
        // Uncompresses the data and parses it as a JSON map only when the result is a String. Any
        // other type is logged and null is returned, as it is for empty input.
        Map<String, Object> allVals = null;
        String functionInfoStr = null;
        Object object = getObject(compressData);
        if (object instanceof String) {
            functionInfoStr = (String) object;
            allVals = SerializationUtils.fromJsonString(functionInfoStr, Map.class);
        } else if (object != null) {
            log.info("ruleFunction_compressData_object:" + object.getClass().getName());
        }
        return allVals;
    }

    /**
     * 解压字符串，成为object
     *
     * @param compressData
     * @return Object
     */
    public static Object getObject(@NotNull String compressData) {
        // An empty string yields null without attempting decompression.
        if (StringUtils.isEmpty(compressData)) {
            return null;
        }
        Object object = null;
        try {
            object = NewGzipUtils.unCompress(compressData);
        } catch (Exception ex) {
            log.error("ruleFunction-gzip-uncompress-error:", ex);
            // Decompression failures are logged and rethrown as a business exception carrying the
            // stack trace text, unlike compression, which swallows its errors.
            throw new KDBizException(CommonServiceHelper.getStackTraceStr(ex));
        }
        return object;
    }

    /**
     * 压缩函数到字符串
     *
     * @param functionInfoStr
     * @return String
     */
    public static String getCompressFunctionInfoStr(String functionInfoStr) {
        // Null input yields the empty string.
        String _compressData = "";
        if (functionInfoStr == null) {
            return _compressData;
        }
        try {
            _compressData = NewGzipUtils.compress(functionInfoStr);
        } catch (Exception ex) {
            // A compression failure is only logged, and the empty string is returned instead of
            // throwing.
            log.error("ruleFunction-gzip-compress-error-v2:", ex);
        }
        return _compressData;
    }


    /**
     * 获取维度视图id
     *
     * @return Long
     */
    public static Long getDimensionViewId(Map<String, Object> allVals, String dimNumber, Map<String, Long> viewMap, String viewNumberKey, Long modelId, Long dimensionId) {
        // When allVals is null or holds no view number under viewNumberKey, the id comes from
        // viewMap, or 0 if the dimension is absent. Otherwise the view number is resolved through
        // the dimension view service for this model and dimension.
        if (allVals == null) {
            return viewMap.getOrDefault(dimNumber, 0L);
        }
        String viewNumberStr = (String) allVals.get(viewNumberKey);
        Long viewId;
        if (StringUtils.isEmpty(viewNumberStr)) {
            viewId = viewMap.getOrDefault(dimNumber, 0L);
        } else {
            DimensionViewServiceHelper instance = DimensionViewServiceHelper.getInstance();
            viewId = instance.queryViewIdByViewNumber(modelId, dimensionId, viewNumberStr);
        }
        return viewId;
    }

    /**
     * 获取维度视图id
     *
     * @return Long
     */
    public static Long getDimensionViewId(Map<String, Object> allVals, String dimNumber, Map<String, Long> viewMap, String viewNumberKey, Long modelId, Map<String, Long> viewNumberMap) {
        // Same fallback as the overload above, but an explicit view number is looked up in the
        // given viewNumberMap instead of the service. A null map or a missing number gives 0.
        if (allVals == null) {
            return viewMap.getOrDefault(dimNumber, 0L);
        }
        String viewNumberStr = (String) allVals.get(viewNumberKey);
        Long viewId;
        if (StringUtils.isEmpty(viewNumberStr)) {
            viewId = viewMap.getOrDefault(dimNumber, 0L);
        } else {
            viewId = viewNumberMap == null ? Long.valueOf(0L) : viewNumberMap.getOrDefault(viewNumberStr, 0L);
        }
        return viewId;
    }

    // 主维度成员，不在计算范围内
    public static boolean leftMainMemberIsNotCalc(String dimNumber, String memNumber) {
        // The && short-circuit reads the change-type parameter only for the ChangeType dimension.
        // A member counts as not calculated when it is in its own dimension's exclusion set.
        boolean ctNotCalcMem = SysDimensionEnum.ChangeType.getNumber().equals(dimNumber)
                && getCtNotCalcMemSet().contains(memNumber);
        boolean atNotCalcMem = SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber)
                && getAtNotCalcMemSet().contains(memNumber);
        return ctNotCalcMem || atNotCalcMem;
    }

    /**
     * 表达式中获取日期型成员的取值
     *
     * @param calc
     * @param evaluator
     * @param evaluate
     * @return
     */
    public static Object getDateMemberValueObject(Calc calc, Evaluator evaluator, Object evaluate) {

        // Evaluates each sub-calc of calc. The first one that yields a member of dimension "M"
        // with datatype "4", while the value is a BigDecimal, converts the value to a date string;
        // otherwise the value is returned unchanged.
        if (calc == null || evaluate == null) {
            return null;
        }

        for (Calc calcCalc : calc.getCalcs()) {
            Object evaluateMember = calcCalc.evaluate(evaluator);
            if (evaluateMember instanceof MemberImpl) {
                MemberImpl member = (MemberImpl) evaluateMember;
                if (member.getProperty("datatype") != null && member.getProperty("datatype") instanceof String) {
                    String datatype = (String) member.getProperty("datatype");
                    if (member.getDimension().getName().equals("M")
                            && datatype.equals("4") && evaluate instanceof BigDecimal) {
                        // 日期型的成员
                        BigDecimal value = (BigDecimal) evaluate;
                        // The value is read as epoch milliseconds, and any fractional part is
                        // dropped by longValue.
                        long timestamp = value.longValue();
                        // SimpleDateFormat uses the JVM default time zone, and a new instance is
                        // created per call because the class is not thread-safe.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        evaluate = sdf.format(new Date(timestamp));
                        break;
                    }
                }
            }
        }

        return evaluate;
    }

    public static Set<String> getMetDataTypeEnumIndexStrSet() {
        // Collects the index strings of exactly six metric data types; any other metric data type
        // is absent from the set.
        return Stream.of(MetricDataTypeEnum.CURRENCY, MetricDataTypeEnum.NONMONETARY, MetricDataTypeEnum.RATE, MetricDataTypeEnum.TEXT, MetricDataTypeEnum.ENUM, MetricDataTypeEnum.DATE)
                .map(MetricDataTypeEnum::getIndex).collect(Collectors.toSet());
    }

    /**
     * 获取维度选择的成员
     *
     * @param modelCache
     * @param viewId
     * @param dimNumber
     * @param ruleFunction
     * @return
     */
    public static Set<String> getRangeMembers(IModelCacheHelper modelCache, Long viewId, String dimNumber, RuleFunction ruleFunction) {
        // Expands the base64-serialized DIMEMBERRANGE conditions into member numbers: the
        // expansion of the normal conditions minus that of the removed ones. The result is then
        // narrowed to members the model cache holds, and an empty set is returned when there is no
        // function or no range value.
        Set<String> rangeMembers = new HashSet<>(16);
        Dimension dimension = modelCache.getDimension(dimNumber);
        if (ruleFunction == null) {
            return rangeMembers;
        }
        String dimMemRangeStr = ruleFunction.getValue(FunctionItemEnum.DIMEMBERRANGE.getKey());
        if (StringUtils.isEmpty(dimMemRangeStr)) {
            return rangeMembers;
        }
        // Each condition's number and range (parsed as an int) are passed to modelCache.getMember,
        // which returns the members the condition covers.
        List<MemberCondition> memberConditionList = SerializationUtils.deSerializeFromBase64(dimMemRangeStr);
        Set<String> numberSet = LambdaUtils.get(() -> {
            Pair<List<MemberCondition>, List<MemberCondition>> matchedAndNotMatchedListPair = LambdaUtils.getMatchedAndNotMatchedListPair(
                    memberConditionList,
                    item -> !Boolean.TRUE.equals(item.getRemoveBoolean())
            );
            List<MemberCondition> normalMemberConditionList = matchedAndNotMatchedListPair.getLeft();
            Set<String> normalMemberNumberStringSet = normalMemberConditionList.stream()
                    .map(item -> modelCache.getMember(dimNumber, viewId, item.getNumber(), Integer.parseInt(item.getRange())).stream()
                            .map(BaseCache::getNumber).collect(Collectors.toSet()))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            List<MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
            if (CollectionUtils.isEmpty(removeMemberConditionList)) {
                return normalMemberNumberStringSet;
            }
            Set<String> removeMemberNumberStringSet = removeMemberConditionList.stream()
                    .map(item -> modelCache.getMember(dimNumber, viewId, item.getNumber(), Integer.parseInt(item.getRange())).stream()
                            .map(BaseCache::getNumber).collect(Collectors.toSet()))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
            // For example, a normal condition expanding to {A, A1, A2} and a removed one expanding
            // to {A1} leave {A, A2}.
            normalMemberNumberStringSet.removeAll(removeMemberNumberStringSet);
            return normalMemberNumberStringSet;
        });
        // Budget period numbers are matched against the dimension's full sorted member list,
        // ignoring viewId, while other dimensions are filtered through the view.
        if (SysDimensionEnum.BudgetPeriod.getNumber().equals(dimNumber)) {
            // 预算年度范围
            List<Member> allMembers = modelCache.getDimension(SysDimensionEnum.BudgetPeriod.getNumber()).getAllMemberSort();
            List<Member> filter = Lists.newLinkedList();
            for (Member member : allMembers) {
                if (numberSet.contains(member.getNumber())) {
                    filter.add(member);
                }
            }
            rangeMembers = filter.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
        } else {
            // Keeps only numbers the view has members for. The result is collected into a HashSet,
            // so the order built up earlier is not kept.
            List<Member> members = modelCache.getMembers(dimension, viewId, numberSet);
            if (CollectionUtils.isNotEmpty(members)) {
                rangeMembers = members.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            }
        }
        return rangeMembers;
    }

    /**
     * Removes the Prior tool in place unless the visibleprior global parameter is true, so the
     * list must be mutable.
     */
    public static void removePriorFunc2ToolEnum(List<ToolEnum> toolEnumList){
        if(CollectionUtils.isEmpty(toolEnumList)) {
            return;
        }
        boolean visiblePrior = isVisiblePrior();
        if(!visiblePrior){
            toolEnumList.removeIf(e -> ToolEnum.Prior.getCode().equals(e.getCode()));
        }
    }
    /**
     * Removes the Prior function in place, matched by name, unless the visibleprior global
     * parameter is true.
     */
    public static void removePriorFunc2RuleFunctionEnum(List<RuleFunctionEnum> functionEnumList){
        if(CollectionUtils.isEmpty(functionEnumList)) {
            return;
        }
        boolean visiblePrior = isVisiblePrior();
        if(!visiblePrior){
            functionEnumList.removeIf(e -> e.getName().equals(RuleFunctionEnum.Prior.getName()));
        }
    }

    /**
     * Defaults to false, so Prior stays hidden when the parameter cannot be read.
     */
    private static boolean isVisiblePrior() {
        boolean visiblePrior = false;
        try {
            visiblePrior = (Boolean) CommonUtils.getMetaDataFieldDefaultValue("eb_global_param", "visibleprior", () -> false);
        } catch (Exception ex) {
            log.warn("visibleprior-error:", ex);
        }
        return visiblePrior;
    }
}
