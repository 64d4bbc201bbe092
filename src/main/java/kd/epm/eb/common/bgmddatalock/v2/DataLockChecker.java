/*
 * Holds the lock rules of one model and business model, grouped by lock case, and answers whether
 * single members or member scopes fall inside any rule. The static factory runs Builder.init,
 * which loads the case records, finds the cube of the business model's first dataset, and reads
 * every cube lock rule whose name starts with a case id and an underscore into caseLockMap. Every
 * query method only reads that map. For each case, the version, data type and audit trail sets
 * come from one rule and are treated as shared by the whole case; then the period and entity sets
 * of each rule are tested. The map is filled only at build time, so rule changes need a new
 * instance.
 */
package kd.epm.eb.common.bgmddatalock.v2;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.bgmddatalock.domain.DataLockCheckResult;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.olapdao.BgmdShrekLockDao;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.QFBuilder;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 锁定方案 - 判断数据是否锁定
 */
public class DataLockChecker implements IDataLockChecker {

    private static final Log log = LogFactory.getLog(DataLockChecker.class);

    /**
     * 锁定规则 {@code <case, Map<item, Map<dim, Set<member>>>>}
     */
    private Map<Long/* case id */, Map<String/* rule name */, Map<String /*dim number*/, Set<String>/* member */>>> caseLockMap = new HashMap<>(16);

    /**
     * Set from the model object's id in Builder.init, not from the factory argument directly.
     */
    private Long modelId;

    private Long bizModelId;


    /**
     * Resolves the model cache for modelId and lets Builder load the rules. The returned checker
     * can be empty when no case or rule exists; callers can test that with isEmpty.
     */
    public static DataLockChecker initByBizModel(Long modelId, Long bizModelId) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        return new Builder().init(modelCache, bizModelId);
    }

    /**
     * Packs the five dimensions into the fixed index order (period 0, version 1, data type 2,
     * audit trail 3, entity 4) that isDataLock(String[]) reads. A dimension missing from the map
     * becomes a null entry.
     */
    @Override
    public boolean isDataLock(Map<String, String> dimMemberMap) {

        String[] members = new String[]{
                dimMemberMap.get(SysDimensionEnum.BudgetPeriod.getNumber()),
                dimMemberMap.get(SysDimensionEnum.Version.getNumber()),
                dimMemberMap.get(SysDimensionEnum.DataType.getNumber()),
                dimMemberMap.get(SysDimensionEnum.AuditTrail.getNumber()),
                dimMemberMap.get(SysDimensionEnum.Entity.getNumber())
        };
        return isDataLock(members);
    }

    /**
     * Returns true when some case overlaps the input on all five dimensions. At least one member
     * must be shared with the case's version, data type and audit trail sets, and at least one
     * single rule must share both a period and an entity. A missing or empty input set for any of
     * the five dimensions returns false.
     */
    @Override
    public boolean isDataLockScope(Map<String, Set<String>> dimMemberScope) {
        Set<String> inBpSet = dimMemberScope.get(SysDimensionEnum.BudgetPeriod.getNumber());
        Set<String> inVersionSet = dimMemberScope.get(SysDimensionEnum.Version.getNumber());
        Set<String> inDataTypeSet = dimMemberScope.get(SysDimensionEnum.DataType.getNumber());
        Set<String> inAuditSet = dimMemberScope.get(SysDimensionEnum.AuditTrail.getNumber());
        Set<String> inEntitySet = dimMemberScope.get(SysDimensionEnum.Entity.getNumber());
        if(CollectionUtils.isEmpty(inBpSet)||CollectionUtils.isEmpty(inVersionSet)||CollectionUtils.isEmpty(inDataTypeSet)||CollectionUtils.isEmpty(inAuditSet)||CollectionUtils.isEmpty(inEntitySet)){
            log.warn("入参不正确，不判断锁定");
            return false;
        }

        for (Map.Entry<Long, Map<String, Map<String, Set<String>>>> caseEntry : caseLockMap.entrySet()) {
            //每个方案
            Map<String, Map<String, Set<String>>> itemLockMap = caseEntry.getValue();
            // A case whose rule map is empty skips these filters, but its rule loop below has
            // nothing to test, so it can never match.
            if (MapUtils.isNotEmpty(itemLockMap)) {
                //取出公用的成员进行判断
                Map<String, Set<String>> luckyMap = itemLockMap.entrySet().iterator().next().getValue();
                // Builder puts all five dimension keys into every rule map, so these lookups find
                // a set.
                Set<String> versionSet = luckyMap.get(SysDimensionEnum.Version.getNumber());
                Set<String> dataTypeSet = luckyMap.get(SysDimensionEnum.DataType.getNumber());
                Set<String> auditSet = luckyMap.get(SysDimensionEnum.AuditTrail.getNumber());

                // No shared version member rules out the whole case, and the next case is tried.
                if(versionSet.stream().noneMatch(e->inVersionSet.contains(e))){
                    continue;
                }

                if(dataTypeSet.stream().noneMatch(e->inDataTypeSet.contains(e))){
                    continue;
                }

                if(auditSet.stream().noneMatch(e->inAuditSet.contains(e))){
                    continue;
                }

            }
            // Period and entity must overlap within the same rule. For example, a period hit in
            // one rule and an entity hit in another do not lock.
            for (Map.Entry<String, Map<String, Set<String>>> itemEntry : caseEntry.getValue().entrySet()) {
                Map<String, Set<String>> lockMap = itemEntry.getValue();

                Set<String> bpSet = lockMap.get(SysDimensionEnum.BudgetPeriod.getNumber());
                Set<String> entitySet = lockMap.get(SysDimensionEnum.Entity.getNumber());

                if(bpSet.stream().noneMatch(e->inBpSet.contains(e))){
                    continue;
                }
                if(entitySet.stream().noneMatch(e->inEntitySet.contains(e))){
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as isDataLock(String[]), but it also returns the id of the first case that
     * matches. Case order follows HashMap iteration, so when several cases match, the id reported
     * is not tied to any ranking.
     */
    @Override
    public Pair<Boolean, Long> isDataLockWithCase(Map<String, String> dimMemberMap) {
        String[] members = new String[]{
                dimMemberMap.get(SysDimensionEnum.BudgetPeriod.getNumber()),
                dimMemberMap.get(SysDimensionEnum.Version.getNumber()),
                dimMemberMap.get(SysDimensionEnum.DataType.getNumber()),
                dimMemberMap.get(SysDimensionEnum.AuditTrail.getNumber()),
                dimMemberMap.get(SysDimensionEnum.Entity.getNumber())
        };
        for (Map.Entry<Long, Map<String, Map<String, Set<String>>>> caseEntry : caseLockMap.entrySet()) {
            Long caseId = caseEntry.getKey();
            //每个方案
            Map<String, Map<String, Set<String>>> itemLockMap = caseEntry.getValue();
            if (MapUtils.isNotEmpty(itemLockMap)) {
                //取出公用的成员进行判断
                Map<String, Set<String>> luckyMap = itemLockMap.entrySet().iterator().next().getValue();
                Set<String> versionSet = luckyMap.get(SysDimensionEnum.Version.getNumber());
                Set<String> dataTypeSet = luckyMap.get(SysDimensionEnum.DataType.getNumber());
                Set<String> auditSet = luckyMap.get(SysDimensionEnum.AuditTrail.getNumber());

                if(!versionSet.contains(members[1])){
                    continue;
                }
                if(!dataTypeSet.contains(members[2])){
                    continue;
                }
                if(!auditSet.contains(members[3])){
                    continue;
                }

            }
            for (Map.Entry<String, Map<String, Set<String>>> itemEntry : caseEntry.getValue().entrySet()) {
                Map<String, Set<String>> lockMap = itemEntry.getValue();

                Set<String> bpSet = lockMap.get(SysDimensionEnum.BudgetPeriod.getNumber());
                Set<String> entitySet = lockMap.get(SysDimensionEnum.Entity.getNumber());

                if(bpSet.contains(members[0]) && entitySet.contains(members[4])){
                    return Pair.of(true, caseId);
                }
            }
        }
        // When no case matches, the result is (false, 0L).
        return Pair.of(false, 0L);
    }

    /**
     * Expects members in the order period, version, data type, audit trail, entity. Example: for
     * {P1,V1,D1,A1,E1}, a case with version {V1}, data type {D1} and audit {A1} passes the shared
     * filter. Rule r1 (period {P1}, entity {E2}) then fails on entity, and rule r2 (period
     * {P1,P2}, entity {E1}) matches, so the result is true.
     */
    @Override
    public boolean isDataLock(String[] members) {
        for (Map.Entry<Long, Map<String, Map<String, Set<String>>>> caseEntry : caseLockMap.entrySet()) {
            //每个方案
            Map<String, Map<String, Set<String>>> itemLockMap = caseEntry.getValue();
            if (MapUtils.isNotEmpty(itemLockMap)) {
                Map<String, Set<String>> luckyMap = itemLockMap.entrySet().iterator().next().getValue();
                Set<String> versionSet = luckyMap.get(SysDimensionEnum.Version.getNumber());
                Set<String> dataTypeSet = luckyMap.get(SysDimensionEnum.DataType.getNumber());
                Set<String> auditSet = luckyMap.get(SysDimensionEnum.AuditTrail.getNumber());

                if(!versionSet.contains(members[1])){
                    continue;
                }
                if(!dataTypeSet.contains(members[2])){
                    continue;
                }
                if(!auditSet.contains(members[3])){
                    continue;
                }

            }
            for (Map.Entry<String, Map<String, Set<String>>> itemEntry : itemLockMap.entrySet()) {
                Map<String, Set<String>> lockMap = itemEntry.getValue();

                Set<String> bpSet = lockMap.get(SysDimensionEnum.BudgetPeriod.getNumber());
                Set<String> entitySet = lockMap.get(SysDimensionEnum.Entity.getNumber());

                if(bpSet.contains(members[0]) && entitySet.contains(members[4])){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        // True only when no case got into the map. A case whose rules all loaded empty still adds
        // an empty entry and makes this false.
        return caseLockMap.isEmpty();
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    /**
     * Builds the checker and fills its rule map in one pass. Each cube lock rule is fetched by
     * name, one call per rule.
     */
    static class Builder {
        public DataLockChecker init(IModelCacheHelper modelCache, Long bizModelId) {
            DataLockChecker dataLockChecker = new DataLockChecker();
            dataLockChecker.modelId = modelCache.getModelobj().getId();
            dataLockChecker.bizModelId = bizModelId;
            QFBuilder qfBuilder = new QFBuilder();
            qfBuilder.add("model", "=", modelCache.getModelobj().getId());
            qfBuilder.add("bizmodel", "=", bizModelId);

            // Case records are filtered by both model id and business model id. With none found,
            // the checker is returned with an empty map and no cube lookup is made.
            Map<Object, DynamicObject> dojMap = BusinessDataServiceHelper.loadFromCache("bgmd_datalockcase", qfBuilder.toArray());

            if (dojMap != null && !dojMap.isEmpty()) {

                List<Long> dataSetIds = DatasetServiceHelper.getDataSetIdByBusModelIds(Sets.newHashSet(bizModelId));
                // Only the first dataset of the business model is used to find the cube whose lock
                // rules are read.
                Long luckyDataSetId = dataSetIds.get(0);
                String cubeNumber = DataLockService.getInstance().getCubeNumber(luckyDataSetId);

                log.info("查询锁定规则， cube：" + cubeNumber);
                List<String> cubeLockRuleNames = BgmdShrekLockDao.getInstance().getCubeLockRuleNames(modelCache.getModelobj(), cubeNumber);

                for (DynamicObject doj : dojMap.values()) {
                    long caseId = doj.getLong("id");
                    //获取这个case下，所有的锁定规则
                    List<String> lockNameList = cubeLockRuleNames.stream().filter(e -> e.startsWith(caseId + "_")).collect(Collectors.toList());
                    // Cases with no rule on the cube are not added to the map.
                    if (lockNameList.isEmpty()) {
                        continue;
                    }
                    //case级别锁定数据记录
                    Map<String, Map<String, Set<String>>> lockItemMap = Maps.newHashMapWithExpectedSize(lockNameList.size());
                    for (String ruleName : lockNameList) {
                        List<BgmdShrekLockDao.LockRuleInfo> list = BgmdShrekLockDao.getInstance().getCubeLockRule(modelCache.getModelobj(), cubeNumber, ruleName);
                        if (CollectionUtils.isEmpty(list)) {
                            continue;
                        }
                        // Only the first returned rule record is read. Its member lists are taken
                        // by position, in the same period, version, data type, audit trail, entity
                        // order that the query methods use.
                        ArrayList<ArrayList<String>> members = list.get(0).getMembers();
                        Set<String> bpSet = new HashSet<>(members.get(0));
                        Set<String> versionSet = new HashSet<>(members.get(1));
                        Set<String> dataTypeSet = new HashSet<>(members.get(2));
                        Set<String> auditSet = new HashSet<>(members.get(3));
                        Set<String> entitySet = new HashSet<>(members.get(4));
                        //锁定规则记录
                        Map<String, Set<String>> lockMap = Maps.newHashMapWithExpectedSize(4);
                        lockMap.put(SysDimensionEnum.BudgetPeriod.getNumber(), bpSet);
                        lockMap.put(SysDimensionEnum.Version.getNumber(), versionSet);
                        lockMap.put(SysDimensionEnum.DataType.getNumber(), dataTypeSet);
                        lockMap.put(SysDimensionEnum.AuditTrail.getNumber(), auditSet);
                        lockMap.put(SysDimensionEnum.Entity.getNumber(), entitySet);
                        lockItemMap.put(ruleName, lockMap);
                    }
                    // Added even when every rule of the case came back empty, leaving an empty
                    // rule map for this case.
                    dataLockChecker.caseLockMap.put(caseId, lockItemMap);
                }
                return dataLockChecker;
            }
            return dataLockChecker;
        }
    }


    /**
     * Does the same overlap test as isDataLockScope, but also records the overlapping members. For
     * each dimension it keeps the input members found in the case, in the input set's iteration
     * order. Example: input version {V1,V2} against case version {V2,V3} gives [V2].
     */
    @Override
    public DataLockCheckResult check(Map<String, Set<String>> dimMemberScope) {
        DataLockCheckResult result = new DataLockCheckResult();
        Set<String> inBpSet = dimMemberScope.get(SysDimensionEnum.BudgetPeriod.getNumber());
        Set<String> inVersionSet = dimMemberScope.get(SysDimensionEnum.Version.getNumber());
        Set<String> inDataTypeSet = dimMemberScope.get(SysDimensionEnum.DataType.getNumber());
        Set<String> inAuditSet = dimMemberScope.get(SysDimensionEnum.AuditTrail.getNumber());
        Set<String> inEntitySet = dimMemberScope.get(SysDimensionEnum.Entity.getNumber());
        if(CollectionUtils.isEmpty(inBpSet)||CollectionUtils.isEmpty(inVersionSet)||CollectionUtils.isEmpty(inDataTypeSet)||CollectionUtils.isEmpty(inAuditSet)||CollectionUtils.isEmpty(inEntitySet)){
            log.warn("入参不正确，不判断锁定");
            return result;
        }
        // <dim, list-mem>
        Map<String, List<String>> lockScope = new HashMap<>(16);
        // lockScope is shared across cases. It is empty at the start of every iteration, because a
        // non-matching case either leaves it untouched or clears it below.
        for (Map.Entry<Long, Map<String, Map<String, Set<String>>>> caseEntry : caseLockMap.entrySet()) {
            //每个方案
            Map<String, Map<String, Set<String>>> itemLockMap = caseEntry.getValue();

            List<String> repVersion;
            List<String> repDataType;
            List<String> repAudit;
            if (MapUtils.isNotEmpty(itemLockMap)) {
                //取出公用的成员进行判断
                Map<String, Set<String>> luckyMap = itemLockMap.entrySet().iterator().next().getValue();
                Set<String> versionSet = luckyMap.get(SysDimensionEnum.Version.getNumber());
                Set<String> dataTypeSet = luckyMap.get(SysDimensionEnum.DataType.getNumber());
                Set<String> auditSet = luckyMap.get(SysDimensionEnum.AuditTrail.getNumber());

                // An empty intersection on any shared dimension skips the case before anything is
                // written into lockScope.
                repVersion = inVersionSet.stream().filter(versionSet::contains).collect(Collectors.toList());
                if (repVersion.isEmpty()) {
                    continue;
                }
                repDataType = inDataTypeSet.stream().filter(dataTypeSet::contains).collect(Collectors.toList());
                if (repDataType.isEmpty()) {
                    continue;
                }
                repAudit = inAuditSet.stream().filter(auditSet::contains).collect(Collectors.toList());
                if (repAudit.isEmpty()) {
                    continue;
                }
                lockScope.put(SysDimensionEnum.Version.getNumber(), repVersion);
                lockScope.put(SysDimensionEnum.DataType.getNumber(), repDataType);
                lockScope.put(SysDimensionEnum.AuditTrail.getNumber(), repAudit);
            }

            List<String> repBp;
            List<String> repEntity;
            // Stops at the first rule that overlaps on both period and entity. Only that rule's
            // period and entity intersections are reported, even if later rules would add more
            // members.
            for (Map.Entry<String, Map<String, Set<String>>> itemEntry : caseEntry.getValue().entrySet()) {
                Map<String, Set<String>> lockMap = itemEntry.getValue();

                Set<String> bpSet = lockMap.get(SysDimensionEnum.BudgetPeriod.getNumber());
                Set<String> entitySet = lockMap.get(SysDimensionEnum.Entity.getNumber());
                repBp = inBpSet.stream().filter(bpSet::contains).collect(Collectors.toList());
                if(repBp.isEmpty()){
                    continue;
                }
                repEntity = inEntitySet.stream().filter(entitySet::contains).collect(Collectors.toList());
                if(repEntity.isEmpty()){
                    continue;
                }
                lockScope.put(SysDimensionEnum.BudgetPeriod.getNumber(), repBp);
                lockScope.put(SysDimensionEnum.Entity.getNumber(), repEntity);
                break;
            }

            // Five entries means the three shared dimensions and one rule's period and entity all
            // overlapped. Fewer means the case did not match, and the partial entries are
            // discarded.
            if (lockScope.size() == 5) {
                result.setLocked(true);
                result.setLockedSchemeId(caseEntry.getKey());
                result.setLockedMemberRange(lockScope);
                return result;
            } else {
                lockScope.clear();
            }
        }
        // Reached when no case matches; the result keeps locked false with a null case id and
        // range.
        return result;
    }

}
