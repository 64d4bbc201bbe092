/*
 * Keeps one model's custom properties, their values and member links in memory. Values are indexed
 * by dimension number and "property!value" long number, and also by value id. The public member
 * lookups first resolve a value, then getMembers maps the value's linked member ids through the
 * dimension's tree for a view and drops ids the tree lacks. The instance lookup gets the model
 * cache from ModelCacheContext for its own modelId, while the static variant takes the model cache
 * from the caller.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.MemberTree;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

/**
 * 一个体系的自定义属性内存映射：属性、属性值(按维度、长编码)及关联的成员
 */
public class MemberPropCache implements Serializable {

    private static final long serialVersionUID = 2760871942856734211L;

    private final Long modelId;
    private final List<CustomProperty> props;
    private final List<CustomPropertyValue> propValues;
    private final List<CustomPropRelation> propRelations;
    // dimNumber -- longNumber -- value
    private final Map<String, Map<String, CustomPropertyValue>> propertyValueMap;
    // dimNumber -- longNumber -- memberIds
    private final Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap;
    // valueId -- value
    private final Map<Long, CustomPropertyValue> propValueIdMap = new HashMap<>(16);

    /**
     * Set after construction; the constructor leaves it null.
     */
    private String versionId;

    public MemberPropCache(Long modelId, Set<String> dimensionNumbers, List<CustomProperty> props, List<CustomPropertyValue> propValues,
                           List<CustomPropRelation> propRelations, Map<String, Map<String, CustomPropertyValue>> propertyValueMap,
                           Map<String, Map<String, Set<Long>>> propertyValueRefMemberMap) {
        this.modelId = modelId;
        this.props = props;
        this.propValues = propValues;
        this.propRelations = propRelations;
        this.propertyValueMap = propertyValueMap;
        this.propertyValueRefMemberMap = propertyValueRefMemberMap;
        // Indexes values by id. If two values share an id, the later one in the list wins.
        for (CustomPropertyValue value : propValues) {
            propValueIdMap.put(value.getId(), value);
        }
    }

    public List<CustomPropertyValue> getPropValues() {
        return propValues;
    }

    public List<CustomPropRelation> getPropRelations() {
        return propRelations;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * 属性值，longNumber 为 属性编码!值编码；没有时返回 null
     */
    public CustomPropertyValue getPropertyValue(String dimNumber, String longNumber) {
        Map<String, CustomPropertyValue> values = propertyValueMap.get(dimNumber);
        // A dimension with no values, or a null long number, yields null rather than throwing.
        return values == null || longNumber == null ? null : values.get(longNumber);
    }

    public CustomPropertyValue getPropertyValue(String dimNumber, String propNumber, String valueNumber) {
        // Builds the long number by joining with "!", so property "P1" and value "V2" give
        // "P1!V2".
        return getPropertyValue(dimNumber, propNumber + "!" + valueNumber);
    }

    /**
     * 维度的属性；没有时返回 null
     */
    public CustomProperty getProperty(String dimNumber, String propNumber) {
        // Scans the list in order and returns the first property whose dimension number and
        // property number both match. Properties with no dimension number are skipped.
        for (CustomProperty prop : props) {
            if (prop.getDimNumber() != null && prop.getDimNumber().equals(dimNumber) && prop.getNumber().equals(propNumber)) {
                return prop;
            }
        }
        return null;
    }

    public static CustomPropertyValue getCustomPropertyValue(MemberPropCache cache, String dimNumber, String longNumber) {
        // A null-safe wrapper, so callers need not check the cache first.
        return cache == null ? null : cache.getPropertyValue(dimNumber, longNumber);
    }

    /**
     * 关联了属性值的成员(按关联顺序)，只取视图里有的成员；viewId 为 null 或 0 时取维度成员
     */
    public static List<Member> getMembersByPropValues(IModelCacheHelper modelCache, MemberPropCache cache, Long viewId, CustomPropertyValue value) {
        if (modelCache == null || cache == null || value == null || value.getProp() == null) {
            // Each early exit returns a new, mutable empty list.
            return new ArrayList<>(0);
        }
        // The dimension comes from the value's own property, not from a caller argument.
        Dimension dimension = modelCache.getDimension(value.getProp().getDimId());
        if (dimension == null) {
            return new ArrayList<>(0);
        }
        return cache.getMembers(dimension, viewId, value);
    }

    public List<Member> getMembersByPropValues(Long dimensionId, Long viewId, Long propValueId) {
        // Resolved on every call from this cache's modelId.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimensionId);
        CustomPropertyValue value = propValueIdMap.get(propValueId);
        if (dimension == null || value == null) {
            return new ArrayList<>(0);
        }
        return getMembers(dimension, viewId, value);
    }

    private List<Member> getMembers(Dimension dimension, Long viewId, CustomPropertyValue value) {
        Map<String, Set<Long>> refMap = propertyValueRefMemberMap.get(dimension.getNumber());
        Set<Long> memberIds = refMap == null ? null : refMap.get(value.getLongNumber());
        // A value with no linked members continues as an empty set, so the result is an empty
        // list.
        if (memberIds == null) {
            memberIds = Collections.emptySet();
        }
        MemberTree tree = dimension.getTree(viewId);
        List<Member> members = new ArrayList<>(memberIds.size());
        for (Long memberId : memberIds) {
            // The view's tree filters the ids. For linked ids {1, 2, 3} where the tree holds only
            // 1 and 3, the result has those two members, in the set's iteration order.
            Member member = tree.get(memberId);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }
}
