/*
 * Resolves dimension views and their two-level groups from the eb_dimensionview and
 * eb_dimensionview_group entities. For a single view, the lookups climb to a top group: the view's
 * own group when its type is "1", otherwise that group's parent. getAllGroup widens group ids by
 * one level of children, and getAllViewByGroupId turns them into view ids. Per dimension,
 * getViewGroupMap and getAllViewGroupViewsMap are built separately and joined by
 * getViewGroupViewSet.
 */
package kd.epm.eb.common.utils.viewgroup;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.CollectionUtils;

import org.apache.commons.collections4.MapUtils;

public class ViewGroupServiceHelper {

    public static final String EB_DIMENSIONVIEW_GROUP = "eb_dimensionview_group";

    /**
     * Eagerly created single instance returned by getInstance; the class has no instance fields.
     */
    private static final ViewGroupServiceHelper instance = new ViewGroupServiceHelper();

    public static ViewGroupServiceHelper getInstance() {
        return instance;
    }

    /**
     * Expands the groups by their direct children, then loads through the cache every view whose
     * viewgroup is in that set, reading only the id field. Passing a top group yields its own
     * views plus those of its child groups.
     */
    public Set<Long> getAllViewByGroupId(List<Long> groupIds) {
        Set<Long> ids=getAllGroup(groupIds);
        Map<Object, DynamicObject> views = BusinessDataServiceHelper.loadFromCache(
                "eb_dimensionview",
                "id",
                new QFilter("viewgroup", "in", ids).toArray()
        );
        // No matching view returns an immutable empty set instead of a collected one.
        if (CollectionUtils.isEmpty(views)) {
            return Collections.emptySet();
        }
        return views.values().stream().map(x -> x.getLong("id")).collect(Collectors.toSet());
    }


    /**
     * Only one level is followed, so grandchildren are left out. Example: source [10] with
     * children 11 and 12 gives {10, 11, 12}, and duplicate inputs collapse.
     */
    private Set<Long> getAllGroup(List<Long> sourceGroupIds){
        Set<Long> ids = Sets.newHashSet(sourceGroupIds);
        Map<Object, DynamicObject> childGroups = BusinessDataServiceHelper.loadFromCache(
                EB_DIMENSIONVIEW_GROUP,
                "id",
                new QFilter("parent", "in", sourceGroupIds).toArray()
        );
        if (CollectionUtils.isNotEmpty(childGroups)){
            childGroups.values().forEach(x-> ids.add(x.getLong("id")));
        }
        return ids;

    }
    public Set<Long>  getViewsByViewId(long viewId){
        return getViewsByViewId(viewId,null);
    }

    /**
     * Resolves the view's top group and returns every view under it and its direct children. A
     * caller that already holds the loaded view can pass it as viewObj to skip the reload, but it
     * must carry viewgroup with its type and parent.
     */
    public Set<Long>  getViewsByViewId(long viewId,DynamicObject viewObj){
        DynamicObject dynamicObject = viewObj;
        if (dynamicObject == null){
            dynamicObject=BusinessDataServiceHelper.loadSingle(viewId,"eb_dimensionview");
        }
        DynamicObject viewGroup = dynamicObject.getDynamicObject("viewgroup");
        String type = viewGroup.getString("type");
        long sourceGroupId;
        if ("1".equals(type)){
            sourceGroupId = viewGroup.getLong("id");
        }else {
            sourceGroupId=viewGroup.getLong("parent.id");
        }
        return getAllViewByGroupId(Collections.singletonList(sourceGroupId));
    }


    /**
     * Same top-group resolution, but returns the group ids (top group plus direct children)
     * instead of views.
     */
    public Set<Long> getViewGroupIdByViewId(long viewId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId, "eb_dimensionview");
        DynamicObject viewgroup = dynamicObject.getDynamicObject("viewgroup");
        String type = viewgroup.getString("type");
        long sourceGroupId;
        if ("1".equals(type)) {
            sourceGroupId = viewgroup.getLong("id");
        } else {
            sourceGroupId = viewgroup.getLong("parent.id");
        }
        return getAllGroup(Collections.singletonList(sourceGroupId));
    }

    /**
     * Example: a view in child group 11 whose parent is 10 yields 10, and a view directly in type
     * "1" group 10 also yields 10.
     */
    public long getViewGroupByViewId(long viewId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId, "eb_dimensionview");
        DynamicObject viewgroup = dynamicObject.getDynamicObject("viewgroup");
        String type = viewgroup.getString("type");
        long sourceGroupId;
        if ("1".equals(type)) {
            sourceGroupId = viewgroup.getLong("id");
        } else {
            sourceGroupId = viewgroup.getLong("parent.id");
        }
        return sourceGroupId;
    }

    /**
     * Only the top group's defaultview is compared, so a default set on a child group is never
     * consulted.
     */
    public Boolean isDefaultView(long viewId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId, "eb_dimensionview");
        DynamicObject viewgroup = dynamicObject.getDynamicObject("viewgroup");
        String type = viewgroup.getString("type");
        long sourceGroupId;
        if ("1".equals(type)) {
            sourceGroupId = viewgroup.getLong("id");
        } else {
            sourceGroupId = viewgroup.getLong("parent.id");
        }
        DynamicObject topGroup = BusinessDataServiceHelper.loadSingle(sourceGroupId, EB_DIMENSIONVIEW_GROUP);
        return viewId == topGroup.getLong("defaultview.id");
    }

    /**
     * 判断视图是否在同一个分组下
     */
    public boolean isSameGroupIdByViews(List<Long> viewIds) {
        // Only the viewgroup field is loaded, and ids that match no view are simply absent.
        DynamicObject[] viewObjs = BusinessDataServiceHelper.load("eb_dimensionview", "viewgroup",
                new QFilter("id", "in", viewIds).toArray());
        if (viewObjs == null || viewObjs.length == 0) {
            return true;
        }
        Set<Long> viewGroupIds = Arrays.stream(viewObjs)
                .map(obj -> obj.getLong("viewgroup_id"))
                .collect(Collectors.toSet());
        if (viewGroupIds.size() == 1){
            return true;
        }
        DynamicObject[] viewGroupObjs = BusinessDataServiceHelper.load(EB_DIMENSIONVIEW_GROUP,"id, type, parent",
                new QFilter("id", "in", viewGroupIds).toArray());
        Set<Long> groupIds = new HashSet<>(2);
        // Here only type "2" groups map to their parent, and any other type counts as its own
        // group. Example: group 10 (type 1) and group 11 (type 2, parent 10) collapse to {10} and
        // give true.
        Arrays.stream(viewGroupObjs)
                .forEach(obj -> {
                    String type = obj.getString("type");
                    long id = obj.getLong("id");
                    long parent = obj.getLong("parent.id");
                    if ("2".equals(type)) {
                        groupIds.add(parent);
                    }else {
                        groupIds.add(id);
                    }
                });
        return groupIds.size() == 1;

    }

    /**
     * Each top group maps to the union of the views held by it and by its child groups. Example:
     * top 10 with child 11, view 100 in 10 and view 101 in 11 gives {10: {100, 101}}. When either
     * source map is empty, an empty mutable map is returned.
     */
    public Map<Long, Set<Long>> getViewGroupViewSet(long dimensionId) {
        // <视图一级分组, <一级分组及其二级分组下的视图>>
        Map<Long, Set<Long>> firstViewGroupViewsMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, Set<Long>> viewGroupMap = getViewGroupMap(dimensionId);
        if (MapUtils.isEmpty(viewGroupMap)) {
            return firstViewGroupViewsMap;
        }
        Map<Long, Set<Long>> allViewGroupViewsMap = getAllViewGroupViewsMap(dimensionId);
        if (MapUtils.isEmpty(allViewGroupViewsMap)) {
            return firstViewGroupViewsMap;
        }
        for (Map.Entry<Long, Set<Long>> viewGroupEntry : viewGroupMap.entrySet()) {
            Long firstViewGroup = viewGroupEntry.getKey();
            Set<Long> viewGroupSet = viewGroupEntry.getValue();
            for (Long viewGroup : viewGroupSet) {
                Set<Long> viewSet = allViewGroupViewsMap.get(viewGroup);
                // Skipping groups without views means a top group with no views gets no entry at
                // all.
                if (CollectionUtils.isEmpty(viewSet)) {
                    continue;
                }
                Set<Long> viewGroupViewSet = firstViewGroupViewsMap.computeIfAbsent(firstViewGroup,
                        f -> Sets.newHashSetWithExpectedSize(16));
                viewGroupViewSet.addAll(viewSet);
            }
        }
        return firstViewGroupViewsMap;
    }

    /**
    * @Description
    *  <视图分组, <分组下的视图...>>
    * @param dimensionId
    * @return Map<java.lang.Long, java.util.Set<java.lang.Long>>
    */
    public Map<Long, Set<Long>> getAllViewGroupViewsMap(long dimensionId) {
        QFilter qFilter = new QFilter("dimension", "=", dimensionId);
        DynamicObjectCollection dimensionViews = QueryServiceHelper.query("eb_dimensionview", "id, viewgroup", qFilter.toArray());
        Map<Long, Set<Long>> allViewGroupViewsMap = new HashMap<>(16);
        // A group key exists only if at least one view of the dimension points to it.
        for (DynamicObject dimensionView : dimensionViews) {
            Set<Long> viewGroupViewSet = allViewGroupViewsMap.computeIfAbsent(dimensionView.getLong("viewgroup"), f -> Sets.newHashSetWithExpectedSize(16));
            viewGroupViewSet.add(dimensionView.getLong("id"));
        }
        return allViewGroupViewsMap;
    }

    /**
    * @Description
     * <视图一级分组, <一级分组下的二级分组...>>
     * @param dimensionId 
     * @return Map<java.lang.Long, java.util.Set<java.lang.Long>>
     */
    public Map<Long, Set<Long>> getViewGroupMap(long dimensionId) {
        QFilter qFilter = new QFilter("dimension", "=", dimensionId);
        DynamicObjectCollection viewGroups = QueryServiceHelper.query(EB_DIMENSIONVIEW_GROUP,"id, type, parent",
                qFilter.toArray());
        Map<Long, Set<Long>> viewGroupMap = Maps.newHashMapWithExpectedSize(16);
        // computeIfAbsent lets a child row create its parent's bucket whichever row comes first. A
        // top group lists itself so that its own views are joined later, and rows of other types
        // are ignored.
        for (DynamicObject dynamicObject : viewGroups) {
            String type = dynamicObject.getString("type");
            long id = dynamicObject.getLong("id");
            if ("1".equals(type)) {
                Set<Long> viewGroupSet = viewGroupMap.computeIfAbsent(id, f -> Sets.newHashSetWithExpectedSize(16));
                viewGroupSet.add(id);
            } else if ("2".equals(type)) {
                long parent = dynamicObject.getLong("parent");
                Set<Long> viewGroupSet = viewGroupMap.computeIfAbsent(parent, f -> Sets.newHashSetWithExpectedSize(16));
                viewGroupSet.add(id);
            }
        }
        return viewGroupMap;
    }

}
