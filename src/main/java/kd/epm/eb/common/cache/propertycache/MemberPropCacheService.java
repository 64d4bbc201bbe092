/*
 * Keeps an in-memory cache of custom member properties for each model: the properties, their
 * values, member links and lookup maps. The cache is a LoadingCache keyed by account id, holds at
 * most 8 models, and drops an entry 2 hours after its last access. A cache miss runs
 * initMemberProp, which queries properties, drops those whose dimension no longer resolves,
 * queries values (date and text properties excluded) and member links, then builds maps keyed by
 * dimension number and numbers each property's values. Freshness depends on version strings in the
 * Cache.get() store: getOrCreate compares a model-level key with the version stored in the entry,
 * while per-dimension keys hold millisecond stamps that are also copied into a thread-local map.
 * clearVersionKey deletes the model key, so the next reader creates a new one and forces a reload,
 * and it stamps every dimension that has custom properties.
 */
package kd.epm.eb.common.cache.propertycache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.EbCacheManager;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.cache.threadlocal.EpmThreadLocalUtils;
import kd.epm.eb.common.dimension.property.PropertyEnum;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyUtils;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.SqlBatchUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.cache.Cache;
import kd.epm.eb.common.utils.cache.ICache;

import org.apache.commons.collections4.MapUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 更新缓存只影响本服务器
 * <p>
 * 更新自定义属性，如果换了服务器，getOrCreate中会更新缓存
 */
public class MemberPropCacheService {

    private static final Log log = LogFactory.getLog(MemberPropCacheService.class);
    /**
     * Counts models, not entries inside a model: a ninth model loaded on this server evicts one of
     * the others.
     */
    private static final long MODEL_MAX_SIZE = 8;
    private static final long MODEL_OVER_TIME = 2;
    private static final LoadingCache<String, MemberPropCache> loadingCache;

    static {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder().maximumSize(MODEL_MAX_SIZE).expireAfterAccess(MODEL_OVER_TIME, TimeUnit.HOURS);
        CacheLoader<String, MemberPropCache> loader = new CacheLoader<String, MemberPropCache>() {
            @Override
            public MemberPropCache load(String modelIdkey) {
                // The loader gets the account-id key and maps it back to a model id inside
                // initMemberProp.
                return initMemberProp(modelIdkey);
            }
        };
        loadingCache = EbCacheManager.getInstance().createCache("memberPropCache", builder, loader);
    }


    /**
     * The model key is this prefix plus the account id. A dimension key adds "!" and the dimension
     * id, e.g. prefix + acctId + "!42".
     */
    public static final String CACHE_MEMBER_PROP_VERSION_KEY = "epm:cacheMemberProp:version";

    /**
     * 线程内的版本号缓存
     */
    private static volatile ThreadLocal<Map<String, String>> current = ThreadLocal.withInitial(ConcurrentHashMap::new);


    /**
     * 获取某个模型的各维度内存映射
     */
    public static MemberPropCache getOrCreate(Long modelId) {
        // Every entry is keyed by the account id of the model, and getCacheKey uses the same form,
        // so both caches agree.
        String modelIdKey = ModelCacheContext.getAcctId(modelId);
        MemberPropCache memberPropCache;
        try {
            // Loads on a miss. Any loader failure is logged and rethrown as an unchecked
            // exception, so callers never get a null entry.
            memberPropCache = loadingCache.get(modelIdKey);
        } catch (ExecutionException ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
        // 检查版本号是否最新
        if (EpmThreadLocalUtils.needDimCheckVersion(modelId)) {
            // If the model key is absent (for example right after clearVersionKey), a new id is
            // stored and returned here. It cannot match the version held by the cached entry, so a
            // reload follows.
            String versionNum = getVersionFromRedis(modelId);
            if (!memberPropCache.getVersionId().equals(versionNum)) {
                // refresh reloads through the loader, and the following get returns whatever the
                // cache holds afterwards. Because initMemberProp reads the version again, the new
                // entry carries the version stored at that moment.
                loadingCache.refresh(modelIdKey);
                try {
                    memberPropCache = loadingCache.get(modelIdKey);
                } catch (ExecutionException ex) {
                    log.error(ex.getMessage(), ex);
                    throw new RuntimeException(ex);
                }
            }
        }
        return memberPropCache;
    }

    /**
     * Returns the stored model version, or stores a freshly generated string id when the key is
     * empty. The first caller after a clear therefore sets the version that later loads and checks
     * compare against.
     */
    private static String getVersionFromRedis(Long modelId) {
        String cacheKey = getCacheKey(modelId);
        String versionStr = Cache.get().get(cacheKey);
        if (StringUtils.isNotEmpty(versionStr)) {
            return versionStr;
        }
        String newVersionNum = DBServiceHelper.genStringId();
        Cache.get().set(cacheKey, newVersionNum);
        return newVersionNum;
    }


    /**
     * Clears the version first and then reloads this server's entry. The reload's call to
     * getVersionFromRedis then stores a new version, which other servers will see as a mismatch.
     */
    public static void rebulid (Long modelId) {
        clearVersionKey(modelId);
        String modelIdKey = ModelCacheContext.getAcctId(modelId);
        loadingCache.refresh(modelIdKey);
    }

    /**
     * Only the presence of ids matters: a null or empty list does nothing, and any other list
     * clears the whole model version whatever ids it holds.
     */
    public static void updateVersion(Long modelId, List<Long> propIds) {
        if (propIds == null || propIds.isEmpty()) {
            return;
        }
        clearVersionKey(modelId);
    }

    public static void updateVersion(Long modelId) {
        clearVersionKey(modelId);
    }

    /**
     * The model key is removed from both the shared store and this thread's map. Every
     * custom-property dimension of the model then gets a new stamp through updateVersion(modelId,
     * dimId).
     */
    private static void clearVersionKey(Long modelId) {
        String cacheModelKey = getCacheKey(modelId);
        ICache cache = Cache.get();
        cache.remove(cacheModelKey);
        Map<String, String> localCache = getCurrent().get();
        localCache.remove(cacheModelKey);
        List<Dimension> dimensions = ModelCacheContext.getOrCreate(modelId).getDimensionList();
        // A model without a dimension list still has its model key cleared, but no dimension
        // stamps are written.
        if (dimensions != null) {
            for (Dimension d : dimensions) {
                if (CustomPropertyUtils.hasCustomProperty(d.getNumber())) {
                    updateVersion(modelId, d.getId());
                }
            }
        }
    }

    private static String getCacheKey(Long modelId) {
        return CACHE_MEMBER_PROP_VERSION_KEY + ModelCacheContext.getAcctId(modelId);
    }

    private static String getCacheKey(Long modelId, Long dimensionId) {
        return CACHE_MEMBER_PROP_VERSION_KEY + ModelCacheContext.getAcctId(modelId) + "!" + dimensionId;
    }

    /**
     * A null-like dimension id falls back to clearing the whole model, so the caller still
     * invalidates something.
     */
    public static void updateVersion(Long modelId, Long dimensionId) {
        if (IDUtils.isNull(dimensionId)) {
            log.info("updateVersion-dimension-is-null");
            clearVersionKey(modelId);
            return;
        }
        String cacheKey = getCacheKey(modelId, dimensionId);
        // The stamp is the current time in milliseconds. It is written to the shared store and to
        // the thread-local map, so this thread sees its own change at once.
        String cacheValue = String.valueOf(System.currentTimeMillis());
        Cache.get().set(cacheKey, cacheValue);
        Map<String, String> localCache = getCurrent().get();
        localCache.put(cacheKey, cacheValue);
    }

    /**
     * Checks the thread-local map first, so repeated calls on one thread keep returning the first
     * value seen until remove() runs, even if the shared key changes meanwhile.
     */
    public static String getVersion(Long modelId, Long dimensionId) {
        String localKey = getCacheKey(modelId, dimensionId);
        Map<String, String> localCache = getCurrent().get();
        if (localCache.get(localKey) != null) {
            return localCache.get(localKey);
        }
        String version = Cache.get().get(localKey);
        // A missing shared key is stamped now. The value is then read back from the store rather
        // than taken from the write, so a concurrent writer's stamp wins.
        if (version == null) {
            updateVersion(modelId, dimensionId);
        }
        version = Cache.get().get(localKey);
        localCache.put(localKey, version);
        return version;
    }

    /**
     * Unlike getVersion, this skips the thread-local lookup and always reads the shared store,
     * then overwrites the thread-local copy with what it read.
     */
    public static String getVersionByCache(Long modelId, Long dimensionId) {
        String cacheKey = getCacheKey(modelId, dimensionId);
        String version = Cache.get().get(cacheKey);
        if (version == null) {
            updateVersion(modelId, dimensionId);
        }
        version = Cache.get().get(cacheKey);
        Map<String, String> localCache = getCurrent().get();
        localCache.put(cacheKey, version);
        return version;
    }

    public static ThreadLocal<Map<String, String>> getCurrent() {
        return current;
    }

    /**
     * Drops this thread's map. The next getCurrent().get() builds a fresh empty ConcurrentHashMap
     * through withInitial, so no stamp is carried over.
     */
    public static void remove() {
        getCurrent().remove();
    }

    /**
     * Only dimensions whose number CustomPropertyUtils accepts are loaded. The HashSet removes
     * repeated numbers before they reach the query.
     */
    public static MemberPropCache initMemberProp(String modelIdKey) {
        Long modelId = ModelCacheContext.getBaseDataId(modelIdKey);
        Set<String> dimensionNumbers = new HashSet<>(32);
        List<Dimension> dimensions = ModelCacheContext.getOrCreate(modelId).getDimensionList();
        for (Dimension dim : dimensions) {
            if (CustomPropertyUtils.hasCustomProperty(dim.getNumber())) {
                dimensionNumbers.add(dim.getNumber());
            }
        }
        return initMemberProp(modelId, dimensionNumbers);
    }

    public static MemberPropCache initMemberProp(Long modelId, @NotNull Set<String> dimensionNumbers) {
        // The version is read before any query. If it changes while the load runs, the entry keeps
        // the older version and the next check reloads it.
        String versionId = getVersionFromRedis(modelId);

        log.info("initMemberProp versionid = " + versionId +
                " modelid = " + modelId +
                " dimensionNumbers = " + JSONUtils.toString(dimensionNumbers));

        List<CustomProperty> props = queryProps(modelId, dimensionNumbers);
        // 脏数据，有可能属性存在，但是维度已经被删除了
        props = skipDirtyData(modelId, props); // 维度是否被删除了

        // Values are loaded only for the surviving properties, and links only for those values, so
        // each step narrows the next query.
        List<CustomPropertyValue> propValues = queryPropValues(props);
        List<CustomPropRelation> propRelations = queryPropRelation(propValues);

        // dimNumber -- propValue
        Map<String, Map<String, CustomPropertyValue>> propertyValueMap = Maps.newHashMapWithExpectedSize(propValues.size());
        // dimNumber -- longNumber -- memberIds, 维度-属性值-关联的成员IDs
        Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap = Maps.newHashMapWithExpectedSize(propValues.size());

        // Sets each value's long number and fills both maps in place. The maps are sized by the
        // number of values, not dimensions, which is only a capacity hint.
        buildMap(modelId, props, propValues, propRelations, propertyValueMap, propertyValueRefMemberMap);

        // Runs after buildMap on the same value objects, so the cached values carry both the long
        // number and the order.
        setGlobalOrder(propValues);

        MemberPropCache memberPropCache = new MemberPropCache(modelId, dimensionNumbers, props, propValues, propRelations, propertyValueMap,
                propertyValueRefMemberMap);

        memberPropCache.setVersionId(versionId);
        return memberPropCache;
    }

    /**
     * Keeps a property only if the model cache still resolves its dimension id, keeping the input
     * order. An empty input yields an empty list.
     */
    private static List<CustomProperty> skipDirtyData(Long modelId, List<CustomProperty> propertyList) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<CustomProperty> newPropList = Lists.newArrayListWithExpectedSize(propertyList.size());
        for (CustomProperty prop : propertyList) {
            if (modelCache.getDimension(prop.getDimId()) != null) {
                newPropList.add(prop);
            }
        }
        return newPropList;
    }

    /**
     * 按属性分组，为属性值设置从1开始的全局序号
     */
    private static void setGlobalOrder(List<CustomPropertyValue> propValues) {
        // Groups by property id. Within each group the list order is kept, which is the dseq order
        // from queryPropValues. For example, property A's values with dseq 5, 9 and 12 get orders
        // 1, 2 and 3, and each property starts again at 1.
        Map<Long, List<CustomPropertyValue>> collect = propValues.stream().collect(Collectors.groupingBy(k -> k.getProp().getId()));
        for (Map.Entry<Long, List<CustomPropertyValue>> entry : collect.entrySet()) {
            int seq = 1;
            for (CustomPropertyValue customPropertyValue : entry.getValue()) {
                customPropertyValue.setGlobalOrder(seq++);
            }
        }
    }

    private static void buildMap(Long modelId, List<CustomProperty> props, List<CustomPropertyValue> propValues, List<CustomPropRelation> propRelations, Map<String, Map<String, CustomPropertyValue>> propertyValueMap, Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);

        // propValue -- member ids
        Map<Long, Set<Long>> propValueMemMap = new LinkedHashMap<>();
        for (CustomPropRelation customPropRelation : propRelations) {
            Set<Long> memberIds = propValueMemMap.computeIfAbsent(customPropRelation.getPropValueId(), (v) -> new LinkedHashSet<>());
            memberIds.add(customPropRelation.getMemberId());
        }

        for (CustomPropertyValue propValue : propValues) {
            CustomProperty prop = propValue.getProp();
            Long dimId = prop.getDimId();
            Dimension dimension = modelCache.getDimension(dimId);
            // The long number is the property number, "!" and the value number, e.g. "color!red".
            // It keys both maps, so values of different properties in one dimension stay apart.
            propValue.setLongNumber(prop.getNumber() + "!" + propValue.getNumber());

            // propertyValueMap
            Map<String, CustomPropertyValue> _propValueMap = propertyValueMap.computeIfAbsent(dimension.getNumber(), f -> Maps.newHashMap());
            _propValueMap.put(propValue.getLongNumber(), propValue);

            // propertyValueRefMemberMap
            Set<Long> memberIds = propValueMemMap.get(propValue.getId());
            // A value with no linked members gets no entry in the member map, so lookups there can
            // return null while propertyValueMap still has the value.
            if (CollectionUtils.isNotEmpty(memberIds)) {
                Map<String, Set<Long>> refMemberIdMap = propertyValueRefMemberMap.computeIfAbsent(dimension.getNumber(), f -> Maps.newHashMap());
                refMemberIdMap.put(propValue.getLongNumber(), memberIds);
            }
        }

    }

    private static List<CustomProperty> queryProps(Long modelId, Set<String> dimensionNumbers) {
        // Returns an empty list without querying when no dimension qualifies.
        if (dimensionNumbers == null || dimensionNumbers.isEmpty()) {
            return Collections.emptyList();
        }
        List<CustomProperty> properties = new ArrayList<>(32);

        QFBuilder qf = new QFBuilder("model", "=", modelId);
        qf.and("dimension.number", "in", dimensionNumbers);

        // Filters by model and dimension number and sorts by dseq, then number. The order is kept
        // in the returned list.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("MemberPropCacheService.reload",
                "eb_customproperty",
                "id,number,name,dimension.id, dimension.number,dseq,type,version",
                qf.toArray(), "dseq, number")) {
            if (dataSet != null && !dataSet.isEmpty()) {
                while (dataSet.hasNext()) {
                    CustomProperty customProperty = new CustomProperty();
                    Row next = dataSet.next();
                    customProperty.setId(next.getLong("id"));
                    customProperty.setNumber(next.getString("number"));
                    customProperty.setName(next.getString("name"));
                    customProperty.setDimId(next.getLong("dimension.id"));
                    customProperty.setDimNumber(next.getString("dimension.number"));
                    customProperty.setVersion(next.getLong("version"));
                    customProperty.setDseq(next.getInteger("dseq"));
                    customProperty.setType(next.getString("type"));
                    properties.add(customProperty);
                }
            }
        }
        return properties;
    }

    private static List<CustomPropertyValue> queryPropValues(List<CustomProperty> list) {
        if (list.isEmpty()) {
            return Collections.emptyList();
        }

        List<CustomPropertyValue> customPropertyValues = new LinkedList<>();

        // Date and text properties are left out, so they never get value rows, links or map
        // entries. If every property has one of these types, the method returns an empty list
        // without querying.
        Map<Long, CustomProperty> propMap = list.stream().filter(p -> !PropertyEnum.DATE.getType().equals(p.getType()) && !PropertyEnum.TEXT.getType().equals(p.getType()))
                .collect(Collectors.toMap(CustomProperty::getId, p -> p));

        if (MapUtils.isEmpty(propMap)) {
            return Collections.emptyList();
        }

        QFBuilder qf = new QFBuilder("property", "in", propMap.keySet());

        // Sorted by dseq across all properties. setGlobalOrder relies on this order after
        // splitting the rows by property.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("MemberPropCacheService.queryPropValues",
                "eb_custompropertyvalue",
                "id,number,name,dseq,property",
                qf.toArray(), "dseq")) {
            if (dataSet != null && !dataSet.isEmpty()) {
                while (dataSet.hasNext()) {
                    CustomPropertyValue customPropertyValue = new CustomPropertyValue();
                    Row next = dataSet.next();
                    customPropertyValue.setId(next.getLong("id"));
                    customPropertyValue.setNumber(next.getString("number"));
                    customPropertyValue.setName(next.getString("name"));
                    customPropertyValue.setDseq(next.getInteger("dseq"));

                    // The query only asks for ids in propMap's keys, so every row finds its
                    // property here.
                    customPropertyValue.setProp(propMap.get(next.getLong("property")));
                    customPropertyValues.add(customPropertyValue);
                }
            }
        }
        return customPropertyValues;
    }


    private static List<CustomPropRelation> queryPropRelation(List<CustomPropertyValue> list) {
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        List<CustomPropRelation> propRelations = new ArrayList<>(10);

        List<Object> params = list.stream().map(CustomPropertyValue::getId).collect(Collectors.toList());
        // The value ids are passed as parameters to a statement built with 1000 placeholders
        // through SqlBatchUtils. fid becomes the member id, fentryid the link id and
        // fpropertyvalueid the value id.
        List<Map<String, Object>> dataList = SqlBatchUtils.batchQuery("select fid,fentryid,fpropertyvalueid from t_eb_memberpropertyvalue where fpropertyvalueid in ("
                + SqlBatchUtils.getBatchParamsSql(1000) + ")", params);
        for (Map<String, Object> dataMap : dataList) {
            CustomPropRelation customPropRelation = new CustomPropRelation();
            customPropRelation.setId(IDUtils.toLong(dataMap.get("fentryid")));
            customPropRelation.setMemberId(IDUtils.toLong(dataMap.get("fid")));
            customPropRelation.setPropValueId(IDUtils.toLong(dataMap.get("fpropertyvalueid")));

            propRelations.add(customPropRelation);
        }

        return propRelations;
    }

}
