/*
 * Holds everything one analysis query needs and collects what it produces: model, dataset and
 * scheme ids, dimension filters, row, page and column layout, periods, paging counters, permission
 * state and result rows. The model cache helper, member property cache, dataset dimension list,
 * column key and column setting maps, and the row permission flag are built on first use and then
 * cached on the instance. The fields these depend on should therefore be set before the first get.
 * toMapValues and the map constructor carry a subset of the fields as strings, JSON or Base64, so
 * a query can be rebuilt elsewhere; the other fields start again from their defaults.
 */
package kd.epm.eb.common.execanalyse;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.pojo.PermDimGroup;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.convert.Convert;

/**
 * 执行分析 参数
 */
public class AnalyseQueryParameter {

    /**
     * modelId keys every lazily loaded cache below, as well as the permission-control lookup in
     * isCheckRowPerm.
     */
    private Long modelId;
    private Long bizModelId;
    /**
     * datasetId selects which dimension numbers getDimensionList loads.
     */
    private Long datasetId;
    private Long schemeId;
    //维度筛选的所有参数
    private Map<String, List<String>> queryParam;
    /**
     * Created empty on the first getOlapParam call when nothing has been set.
     */
    private Map<String, List<String>> olapParam;
    /**
     * Loaded lazily from modelId on the first getter call. Later modelId changes do not refresh
     * it, so set modelId first.
     */
    private IModelCacheHelper modelCacheHelper = null;
    /**
     * Follows the same lazy rule as the model cache helper, but is loaded from the member property
     * service by modelId.
     */
    private MemberPropCache memberPropCache = null;
    //行维度 维度缩写（数据集字段名称）
    private List<String> rowDimKeys;
    //行维度管控 参照的递延、预付 使用（维度缩写（数据集字段名称））
    private List<String> rowDimControlKeys;
    //页面维度 维度缩写（数据集字段名称）
    private List<String> pageDimKeys;
    //列维度
    private String colDimKey;
    //列维度 key colKey维度缩写!维度成员编码:列名
    private Map<String, String> colKeys;
    //分页起点的行维度值 使用！分隔
    private String nextPageStartRow;
    //分页起点的行维度值 按！拆分后的结果
    private String[] nextPageStartRowMembers;
    //期间
    private Set<String> amountPeriods;
    //参照数据期间
    private Set<String> referAmountPeriods;
    //最新期间
    private Map<String, String> maxMonthMap;
    //数据集维度
    private String[] dimensionList;
    //最大的支持的查询行数 默认1W
    private int maxQueryData = 10000;
    //未分组维度存在的值 （单、多成员）number维度number成员
    private final Map<String, String> dimMembers = new HashMap<>(16);
    //多成员（递延 预付 管控） 数值型指标（标准取数 多属性）
    private AnalyseColTypeGroup analyseColTypeGroup;
    // 表头数据 key
    private List<String> colKeyList;
    private List<SplitDimRange> splitDimRanges;
    /**
     * Grows only through addBalanceMember and keeps insertion order.
     */
    private final List<Map<String, String>> balanceMemberList = new LinkedList<>();
    //多成员（递延 预付 管控）
    private List<String> controlDimensions;
    // 分页
    private int curRangeCount = 0;
    //当前已查询行数
    private int curQueryDataCount = -1;
    //是否显示空值的行 默认false
    private boolean showEmpty = false;
    //展示正负符号 默认false
    private boolean sign = false;
    // BOS分页 默认第一页
    private int pageIndex = 1;
    // 是否需要根据多属性参数拆分 默认true
    private boolean needSplit = true;
    //参照期间
    private List<String> refPeriods;
    //参照期间设置项
    private Set<SchemeColSetting> refColTypes;
    // 是否检查多成员维度权限 默认true
    private boolean checkDimPerm = true;
    // 已检查的多成员维度
    private Set<String> hasCheckedPermDims;
    // 维度权限 依赖于上面两个定义
    private List<PermDimGroup> permDimGroups;
    // 修改过成员的表头设置 依赖于上面维度权限  colmember ->colsetting
    private Map<String, List<SchemeColSetting>> notHasPermColSettings;
    //采集表头配置
    private List<SchemeColSetting> colSettings;
    //参照表头 表头维值 ready 's id
    private Map<Long, List<Long>> formulaRelDataMap;
    //指标显示控制
    private Map<String, Integer> metricDisplay = new HashMap<>(16);
    //调整数表达式
    private String adjustAuditTrail;
    //调整利润表达式
    private String adjpstAuditTrail;
    // 查询的数据
    private final List<Object[]> analyseData = new ArrayList<>(16);
    /**
     * Returned live, like analyseData. No method here clears either list.
     */
    private final List<Object[]> tmpData = new ArrayList<>(16);
    // 查询人员组织权限
    private final Map<String, Set<Long>> dimPermMap = new HashMap<>(16);
    // 期间表小计需要排除的科目
    private Set<String> exceptAccounts = new HashSet<>(16);
    /**
     * appId and formId travel through the map form as raw strings.
     */
    private String appId;
    private String formId;

    /**
     * The other settings keep their field defaults: maxQueryData 10000, pageIndex 1, needSplit
     * true, checkDimPerm true and curQueryDataCount -1.
     */
    public AnalyseQueryParameter(Long modelId, Long datasetId, boolean showEmpty) {
        this.modelId = modelId;
        this.datasetId = datasetId;
        this.showEmpty = showEmpty;
    }

    public AnalyseQueryParameter(Long modelId, Long datasetId, Set<String> amountPeriods,
        Map<String, String> maxMonthMap, List<String> rowDimKeys, int pageIndex, boolean showEmpty) {
        this(modelId, datasetId, showEmpty);

        this.amountPeriods = amountPeriods;
        this.maxMonthMap = maxMonthMap;
        this.pageIndex = pageIndex;
        this.rowDimKeys = rowDimKeys;
    }

    /**
     * Rebuilds the fields that toMapValues writes. The keys amountPeriods, maxMonthMap,
     * queryParam, colKeys, colKeyList, analyseColTypeGroup and colSettings must be present,
     * because calling toString on a missing value throws NullPointerException. needSplit falls
     * back to true when absent. JSON is read back into raw HashSet, HashMap and ArrayList types or
     * into the group type, and colSettings is read from Base64.
     */
    public AnalyseQueryParameter(Map<String, Object> mapValues) {
        this.modelId = ConvertUtils.toLong(mapValues.get("modelId"));
        this.datasetId = ConvertUtils.toLong(mapValues.get("datasetId"));
        this.schemeId = ConvertUtils.toLong(mapValues.get("schemeId"));
        this.needSplit = Convert.toBool(mapValues.get("needSplit"), true);
        this.amountPeriods = SerializationUtils.fromJsonString(mapValues.get("amountPeriods").toString(),
            HashSet.class);
        this.maxMonthMap = SerializationUtils.fromJsonString(mapValues.get("maxMonthMap").toString(), HashMap.class);
        this.queryParam = SerializationUtils.fromJsonString(mapValues.get("queryParam").toString(), HashMap.class);
        this.colKeys = SerializationUtils.fromJsonString(mapValues.get("colKeys").toString(), HashMap.class);
        this.colKeyList = SerializationUtils.fromJsonString(mapValues.get("colKeyList").toString(), ArrayList.class);
        this.analyseColTypeGroup = SerializationUtils.fromJsonString(mapValues.get("analyseColTypeGroup").toString(),
            AnalyseColTypeGroup.class);
        this.colSettings = SerializationUtils.deSerializeFromBase64(mapValues.get("colSettings").toString());
        // These are direct casts, so appId and formId must be strings or null.
        this.appId = (String) mapValues.get("appId");
        this.formId = (String) mapValues.get("formId");
    }

    /**
     * modelId, datasetId and schemeId must be non-null, or toString throws. Ids and needSplit are
     * written as strings, which the map constructor converts back. bizModelId, showEmpty, paging
     * state and the remaining fields are not written.
     */
    public Map<String, Object> toMapValues() {
        Map<String, Object> mapValues = new HashMap<>(16);
        mapValues.put("modelId", this.modelId.toString());
        mapValues.put("datasetId", this.datasetId.toString());
        mapValues.put("amountPeriods", SerializationUtils.toJsonString(this.amountPeriods));
        mapValues.put("maxMonthMap", SerializationUtils.toJsonString(this.maxMonthMap));
        mapValues.put("queryParam", SerializationUtils.toJsonString(this.queryParam));
        mapValues.put("schemeId", this.schemeId.toString());
        mapValues.put("colKeys", SerializationUtils.toJsonString(this.colKeys));
        mapValues.put("colKeyList", SerializationUtils.toJsonString(this.colKeyList));
        mapValues.put("needSplit", String.valueOf(this.needSplit));
        mapValues.put("analyseColTypeGroup", SerializationUtils.toJsonString(this.analyseColTypeGroup));
        // colSettings goes through Base64 serialization rather than JSON, to match
        // deSerializeFromBase64 in the map constructor.
        mapValues.put("colSettings", SerializationUtils.serializeToBase64(this.colSettings));

        mapValues.put("appId", this.appId);
        mapValues.put("formId", this.formId);
        return mapValues;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public Map<String, List<String>> getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(Map<String, List<String>> queryParam) {
        this.queryParam = queryParam;
    }

    /**
     * Created on the first call for the current modelId and then reused. setModelCacheHelper can
     * replace it.
     */
    public IModelCacheHelper getModelCacheHelper() {
        if (this.modelCacheHelper == null) {
            this.modelCacheHelper = ModelCacheContext.getOrCreate(this.getModelId());
        }
        return modelCacheHelper;
    }

    public MemberPropCache getMemberPropCache() {
        if (this.memberPropCache == null) {
            this.memberPropCache = MemberPropCacheService.getOrCreate(this.getModelId());
        }
        return memberPropCache;
    }

    public void setModelCacheHelper(IModelCacheHelper modelCacheHelper) {
        this.modelCacheHelper = modelCacheHelper;
    }

    public List<String> getRowDimKeys() {
        return rowDimKeys;
    }

    public void setRowDimKeys(List<String> rowDimKeys) {
        this.rowDimKeys = rowDimKeys;
    }

    public List<String> getRowDimControlKeys() {
        return rowDimControlKeys;
    }

    public void setRowDimControlKeys(List<String> rowDimControlKeys) {
        this.rowDimControlKeys = rowDimControlKeys;
    }

    public List<String> getPageDimKeys() {
        return pageDimKeys;
    }

    public void setPageDimKeys(List<String> pageDimKeys) {
        this.pageDimKeys = pageDimKeys;
    }

    public String getColDimKey() {
        return colDimKey;
    }

    public void setColDimKey(String colDimKey) {
        this.colDimKey = colDimKey;
    }

    public Map<String, String> getColKeys() {
        return colKeys;
    }

    public void setColKeys(Map<String, String> colKeys) {
        this.colKeys = colKeys;
    }

    public String getNextPageStartRow() {
        return nextPageStartRow;
    }

    public void setNextPageStartRow(String nextPageStartRow) {
        this.nextPageStartRow = nextPageStartRow;
    }

    public Set<String> getAmountPeriods() {
        return amountPeriods;
    }

    public void setAmountPeriods(Set<String> amountPeriods) {
        this.amountPeriods = amountPeriods;
    }

    public Map<String, String> getMaxMonthMap() {
        return maxMonthMap;
    }

    public void setMaxMonthMap(Map<String, String> maxMonthMap) {
        this.maxMonthMap = maxMonthMap;
    }

    public int getMaxQueryData() {
        return maxQueryData;
    }

    /**
     * No lower or upper bound is enforced here; the default is 10000.
     */
    public void setMaxQueryData(int maxQueryData) {
        this.maxQueryData = maxQueryData;
    }

    public Map<String, String> getDimMembers() {
        return dimMembers;
    }

    public AnalyseColTypeGroup getAnalyseColTypeGroup() {
        return analyseColTypeGroup;
    }

    public void setAnalyseColTypeGroup(AnalyseColTypeGroup analyseColTypeGroup) {
        this.analyseColTypeGroup = analyseColTypeGroup;
    }

    /**
     * Asks the model cache once for the dimension numbers of datasetId. A later setDatasetId does
     * not refresh a list that has already been loaded.
     */
    public String[] getDimensionList() {
        if (this.dimensionList == null) {
            this.dimensionList = getModelCacheHelper().getDimensionNums(this.datasetId);
        }
        return dimensionList;
    }

    public void setDimensionList(String[] dimensionList) {
        this.dimensionList = dimensionList;
    }

    public List<String> getControlDimensions() {
        return controlDimensions;
    }

    public void setControlDimensions(List<String> controlDimensions) {
        this.controlDimensions = controlDimensions;
    }

    public List<String> getColKeyList() {
        return colKeyList;
    }

    /**
     * Cache for getColKeyMap, cleared by setColKeyList.
     */
    private Map<String, Integer> colKeyMap = null;

    /**
     * A null list yields a new empty map that is not cached. Otherwise the cached map is rebuilt
     * whenever its size differs from the list, so adding keys to the live list triggers a rebuild.
     * Replacing a key in place without changing the size keeps the old map until setColKeyList is
     * called.
     */
    public Map<String, Integer> getColKeyMap() {
        List<String> localColKeyList = getColKeyList();
        if (localColKeyList == null) {
            return Maps.newHashMap();
        }
        if (colKeyMap == null || colKeyMap.size() != localColKeyList.size()) {
            colKeyMap = CollectionUtils.asMap(localColKeyList);
        }
        return colKeyMap;
    }

    /**
     * Clears the derived key map, so the next getColKeyMap rebuilds it from the new list.
     */
    public void setColKeyList(List<String> colKeyList) {
        this.colKeyList = colKeyList;
        colKeyMap = null;
    }

    public List<SplitDimRange> getSplitDimRanges() {
        return splitDimRanges;
    }

    public void setSplitDimRanges(List<SplitDimRange> splitDimRanges) {
        this.splitDimRanges = splitDimRanges;
    }

    public int getCurRangeCount() {
        return curRangeCount;
    }

    public void setCurRangeCount(int curRangeCount) {
        this.curRangeCount = curRangeCount;
    }

    /**
     * Advances the range counter by one with no bound check.
     */
    public void increaseRangeCount() {
        curRangeCount++;
    }

    public int getCurQueryDataCount() {
        return curQueryDataCount;
    }

    public void setCurQueryDataCount(int curQueryDataCount) {
        this.curQueryDataCount = curQueryDataCount;
    }

    public List<Map<String, String>> getBalanceMemberList() {
        return balanceMemberList;
    }

    public void addBalanceMember(Map<String, String> balanceMember) {
        // Appends the given map itself, without copying it.
        this.balanceMemberList.add(balanceMember);
    }

    public boolean isShowEmpty() {
        return showEmpty;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * pageIndex defaults to 1, and no check against zero or negative values is made here.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isNeedSplit() {
        return needSplit;
    }

    public void setNeedSplit(boolean needSplit) {
        this.needSplit = needSplit;
    }

    /**
     * Splits nextPageStartRow on '!' once and caches the array: "a!b!c" gives [a, b, c], and
     * String.split drops trailing empty parts, so "a!b!" gives [a, b]. Returns null while
     * nextPageStartRow is null. A later setNextPageStartRow does not reset an array already built.
     */
    public String[] getNextPageStartRowMembers() {
        if (this.nextPageStartRowMembers == null && this.nextPageStartRow != null) {
            this.nextPageStartRowMembers = this.nextPageStartRow.split("!");
        }
        return nextPageStartRowMembers;
    }

    public List<String> getRefPeriods() {
        return refPeriods;
    }

    public void setRefPeriods(List<String> refPeriods) {
        this.refPeriods = refPeriods;
    }

    public Set<SchemeColSetting> getRefColTypes() {
        return refColTypes;
    }

    /**
     * Creates the set on the first add. Duplicates collapse according to SchemeColSetting equals
     * and hashCode.
     */
    public void addRefColTypes(SchemeColSetting refColType) {
        if (this.refColTypes == null) {
            this.refColTypes = new HashSet<>(16);
        }
        this.refColTypes.add(refColType);
    }

    public Set<String> getReferAmountPeriods() {
        return referAmountPeriods;
    }

    /**
     * Created on the first add, so getReferAmountPeriods returns null until then.
     */
    public void addReferAmountPeriods(String referAmountPeriod) {
        if (this.referAmountPeriods == null) {
            this.referAmountPeriods = new HashSet<>(16);
        }
        this.referAmountPeriods.add(referAmountPeriod);
    }

    public boolean isCheckDimPerm() {
        return checkDimPerm;
    }

    public void setCheckDimPerm(boolean checkDimPerm) {
        this.checkDimPerm = checkDimPerm;
    }

    public Set<String> getHasCheckedPermDims() {
        return hasCheckedPermDims;
    }

    public void setHasCheckedPermDims(Set<String> hasCheckedPermDims) {
        this.hasCheckedPermDims = hasCheckedPermDims;
    }

    public List<PermDimGroup> getPermDimGroups() {
        return permDimGroups;
    }

    public void setPermDimGroups(List<PermDimGroup> permDimGroups) {
        this.permDimGroups = permDimGroups;
    }

    public Map<String, List<SchemeColSetting>> getNotHasPermColSettings() {
        return notHasPermColSettings;
    }

    /**
     * Groups settings by column member, creating the outer map and each member's list on first
     * use. The same setting can be added twice.
     */
    public void addNotHasPermColType(String colMember, SchemeColSetting notHasPermColSetting) {
        if (this.notHasPermColSettings == null) {
            this.notHasPermColSettings = new HashMap<>(16);
        }
        List<SchemeColSetting> analysePreColTypes =
            this.notHasPermColSettings.computeIfAbsent(colMember, k -> new ArrayList<>(16));
        analysePreColTypes.add(notHasPermColSetting);
    }

    public List<SchemeColSetting> getColSettings() {
        return colSettings;
    }

    private Map<String, SchemeColSetting> colSettingMap = null;

    /**
     * Built once from colSettings, keyed by number. colSettings must be non-null on the first
     * call, and setColSettings clears this cache.
     */
    public Map<String, SchemeColSetting> getColSettingMap() {
        if (colSettingMap == null) {
            colSettingMap =
                colSettings.stream().collect(Collectors.toMap(SchemeColSetting::getNumber, v -> v, (k1, k2) -> k1));
        }
        return colSettingMap;
    }

    /**
     * Clears the derived number map, so the next getColSettingMap rebuilds it.
     */
    public void setColSettings(List<SchemeColSetting> colSettings) {
        this.colSettings = colSettings;
        colSettingMap = null;
    }

    public Map<Long, List<Long>> getFormulaRelDataMap() {
        return formulaRelDataMap;
    }

    public void setFormulaRelDataMap(Map<Long, List<Long>> formulaRelDataMap) {
        this.formulaRelDataMap = formulaRelDataMap;
    }

    public Map<String, Integer> getMetricDisplay() {
        return metricDisplay;
    }

    public void setMetricDisplay(Map<String, Integer> metricDisplay) {
        this.metricDisplay = metricDisplay;
    }

    public String getAdjustAuditTrail() {
        return adjustAuditTrail;
    }

    public void setAdjustAuditTrail(String adjustAuditTrail) {
        this.adjustAuditTrail = adjustAuditTrail;
    }

    public String getAdjpstAuditTrail() {
        return adjpstAuditTrail;
    }

    public void setAdjpstAuditTrail(String adjpstAuditTrail) {
        this.adjpstAuditTrail = adjpstAuditTrail;
    }

    public List<Object[]> getAnalyseData() {
        return analyseData;
    }

    public List<Object[]> getTmpData() {
        return tmpData;
    }

    public Map<String, Set<Long>> getDimPermMap() {
        return dimPermMap;
    }

    /**
     * A second call for the same dimension key replaces its member set.
     */
    public void addDimPerms(String dimKey, Set<Long> hasPermMembers) {
        this.dimPermMap.put(dimKey, hasPermMembers);
    }

    public Set<String> getExceptAccounts() {
        return exceptAccounts;
    }

    public void setExceptAccounts(Set<String> exceptAccounts) {
        this.exceptAccounts = exceptAccounts;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * Never returns null: a missing map is replaced by an empty one held on the instance, so
     * callers can add to it directly.
     */
    public Map<String, List<String>> getOlapParam() {
        if (olapParam == null) {
            this.olapParam = new HashMap<>(16);
        }
        return olapParam;
    }

    public void setOlapParam(Map<String, List<String>> olapParam) {
        this.olapParam = olapParam;
    }

    /**
     * Tri-state cache for isCheckRowPerm, where null means not yet computed. Assigning null forces
     * a recompute.
     */
    public Boolean checkRowPerm = null;

    /**
     * True only when every permission-controlled dimension number appears among the page or row
     * dimension keys and none of them is a change type, audit trail, data type or version
     * dimension. Example: controlled {X, Y} with page {X} and row {Y, Z} gives true, while
     * controlled {X, W} with W absent gives false. Page and row keys must be non-null on the first
     * call, and the result is then cached.
     */
    public boolean isCheckRowPerm() {
        if (checkRowPerm == null) {
            Set<String> permControlDims = DimMembPermUtil.getPermControlDim(getModelId()).stream()
                .map(BaseCache::getNumber)
                .collect(Collectors.toSet());
            // Page keys are copied into a new set before row keys are added, so neither list is
            // modified.
            Set<String> pageAndRowDims = new HashSet<>(this.getPageDimKeys());
            pageAndRowDims.addAll(this.getRowDimKeys());
            // With an empty controlled set, containsAll is true and containsAny is false, so the
            // result is true.
            this.checkRowPerm = pageAndRowDims.containsAll(permControlDims)
                && !checkPermControlDimByCantDims(permControlDims);
        }
        return checkRowPerm;
    }

    // 权限管控维度 全组合种类不包含以下维度
    private static final Set<String> CANT_PERM_DIMS = CollectionUtils.asSet(new String[]{
        SysDimensionEnum.ChangeType.getNumber(),
        SysDimensionEnum.AuditTrail.getNumber(),
        SysDimensionEnum.DataType.getNumber(),
        SysDimensionEnum.Version.getNumber()});

    /**
     * 权限管控维度是否包含不能做行权限检查的维度
     */
    private boolean checkPermControlDimByCantDims(Set<String> permControlDims) {
        // Argument order does not matter for containsAny, and an empty controlled set gives false.
        return org.apache.commons.collections4.CollectionUtils.containsAny(CANT_PERM_DIMS, permControlDims);
    }

}
