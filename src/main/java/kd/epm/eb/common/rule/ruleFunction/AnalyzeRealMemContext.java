/*
 * Holds the inputs a rule function needs to resolve its real members: the model cache, view
 * lookups, the dimension being resolved, the current members per dimension, left-side member data
 * and the current data set id. It is filled through the all-arguments constructor or the setters,
 * and each getter hands back the stored reference itself, so any map a caller changes is seen by
 * every other reader. AncestorRuleFunction.analyzeRealMember reads the dimension number, current
 * members, view maps and model cache from it, and passes the same context on to any nested
 * function.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * 解析真实成员的上下文对象
 **/
public class AnalyzeRealMemContext {

    /**
     * 模型缓存
     *
     */
    private IModelCacheHelper modelCache;

    /**
     * 视图
     *
     */
    private Map<String, Long> viewMap;

    /**
     * 维的编码
     *
     */
    private String dimNumber;

    /**
     * 当前维成员编码
     *
     */
    private Map<String, Set<String>> currMemberMap;

    /**
     *     公式左边的成员信息
     *
     */
    private Map<String, String> leftMemberMap;

    /**
     *     当前数据集ID
     *
     */
    private Long currDataSetId;

    private boolean yvRelationHasMem;


    /**
     * View ids keyed by string, passed by AncestorRuleFunction to getDimensionViewId as the
     * per-dimension lookup, beside viewMap.
     */
    private Map<String, Long> viewNumberMap;
    /**
     * Unlike leftMemberMap, which maps each key to one string, this keeps a set of member numbers
     * per key.
     */
    private Map<String, Set<String>> leftMembers;

    /**
     * Leaves every reference null and the flag false, so the model cache, dimension number and
     * maps must be set before the context reaches analyzeRealMember, which reads them without null
     * checks.
     */
    public AnalyzeRealMemContext() {
    }

    /**
     * Stores each argument as given, with no copy. Two parameters share the type Map<String, Long>
     * and two share Map<String, Set<String>>, so swapping them by mistake still compiles and only
     * shows up later as wrong lookups.
     */
    public AnalyzeRealMemContext(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId, boolean yvRelationHasMem, Map<String, Long> viewNumberMap, Map<String, Set<String>> leftMembers) {
        this.modelCache = modelCache;
        this.viewMap = viewMap;
        this.dimNumber = dimNumber;
        this.currMemberMap = currMemberMap;
        this.leftMemberMap = leftMemberMap;
        this.currDataSetId = currDataSetId;
        this.yvRelationHasMem = yvRelationHasMem;
        this.viewNumberMap = viewNumberMap;
        this.leftMembers = leftMembers;
    }

    public IModelCacheHelper getModelCache() {
        return modelCache;
    }

    public void setModelCache(IModelCacheHelper modelCache) {
        this.modelCache = modelCache;
    }

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    public void setViewMap(Map<String, Long> viewMap) {
        this.viewMap = viewMap;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Map<String, Set<String>> getCurrMemberMap() {
        return currMemberMap;
    }

    public void setCurrMemberMap(Map<String, Set<String>> currMemberMap) {
        this.currMemberMap = currMemberMap;
    }

    public Map<String, String> getLeftMemberMap() {
        return leftMemberMap;
    }

    public void setLeftMemberMap(Map<String, String> leftMemberMap) {
        this.leftMemberMap = leftMemberMap;
    }

    public Long getCurrDataSetId() {
        return currDataSetId;
    }

    public void setCurrDataSetId(Long currDataSetId) {
        this.currDataSetId = currDataSetId;
    }

    public boolean isYvRelationHasMem() {
        return yvRelationHasMem;
    }

    public void setYvRelationHasMem(boolean yvRelationHasMem) {
        this.yvRelationHasMem = yvRelationHasMem;
    }

    public Map<String, Long> getViewNumberMap() {
        return viewNumberMap;
    }

    public void setViewNumberMap(Map<String, Long> viewNumberMap) {
        this.viewNumberMap = viewNumberMap;
    }

    public Map<String, Set<String>> getLeftMembers() {
        return leftMembers;
    }

    public void setLeftMembers(Map<String, Set<String>> leftMembers) {
        this.leftMembers = leftMembers;
    }
}
