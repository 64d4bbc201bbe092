package kd.epm.eb.common.cache;

import java.util.List;
import java.util.Set;

import kd.epm.eb.common.model.PropMember;

import org.jetbrains.annotations.NotNull;

/**
 * 范围缓存服务
 *
 */
public class RangeServiceHelper {



    //region 成员范围

    /**
     * 根据条件获取成员范围
     *
     * @param modelId       模型ID
     * @param dimensionId   维度ID
     * @param viewId        方案ID
     * @param memberNumber  成员Number
     * @param memberRange   范围类型
     *                      {@link MemberRangeCache}
     * @return 对应范围类型的成员集合
     * {@link java.util.Set<String>}
     */
    @NotNull
    public static Set<String> getMemberRange(@NotNull Long modelId,
                                             @NotNull Long dimensionId,
                                             Long viewId,
                                             @NotNull String memberNumber,
                                             int memberRange) {
        // Uses the member range service's default configuration.
        return MemberRangeCacheService.get().getMemberRange(modelId, dimensionId, viewId, memberNumber, memberRange);
    }


    /**
     * 根据条件获取成员范围
     *
     * @param modelId       模型ID
     * @param dimensionId   维度ID
     * @param viewId        方案ID
     * @param memberNumber  成员Number
     * @param memberRange   范围类型
     *                      {@link MemberRangeCache}
     * @param config        相关配置
     * @return 对应范围类型的成员集合
     * {@link java.util.Set<String>}
     */
    @NotNull
    public static Set<String> getMemberRange(@NotNull Long modelId,
                                             @NotNull Long dimensionId,
                                             Long viewId,
                                             @NotNull String memberNumber,
                                             int memberRange,
                                             @NotNull AbstractCacheService.RangeConfig config) {
        return MemberRangeCacheService.get().getMemberRange(modelId, dimensionId, viewId, memberNumber, memberRange, config);
    }


    /**
     * Clears only the member range cache. The property range and detail caches keep their entries.
     */
    public static void removeAllMemberRange() {
        MemberRangeCacheService.get().removeAll();
    }

    //endregion


    //region 属性范围

    /**
     * 根据条件获取成员范围
     *
     * @param modelId       模型ID
     * @param dimensionId   维度ID
     * @param viewId        方案ID
     * @param propertyValue 属性id组
     * @return 对应范围类型的成员集合
     * {@link java.util.Set<String>}
     */
    @NotNull
    public static Set<String> getPropRange(@NotNull Long modelId,
                                    @NotNull Long dimensionId,
                                    Long viewId,
                                    @NotNull String propertyValue) {
       // Returns member numbers only. getRangeDetail returns full PropMember entries from a
       // separate cache.
       return PropRangeCacheService.get().getPropRange(modelId, dimensionId, viewId, propertyValue);
    }


    /**
     * 根据条件获取成员范围
     *
     * @param modelId       模型ID
     * @param dimensionId   维度ID
     * @param viewId        方案ID
     * @param propertyValue 属性id组
     * @param config        相关配置
     * @return 对应范围类型的成员集合
     * {@link java.util.Set<String>}
     */
    @NotNull
    public static Set<String> getPropRange(@NotNull Long modelId,
                                           @NotNull Long dimensionId,
                                           Long viewId,
                                           @NotNull String propertyValue,
                                           @NotNull AbstractCacheService.RangeConfig config) {
        // A null view is treated as view 0. A '|' in the property value makes loading fail.
        return PropRangeCacheService.get().getPropRange(modelId, dimensionId, viewId, propertyValue, config);
    }

    /**
     * Clears only the property range cache, not the detail cache built from the same property
     * values.
     */
    public static void removeAllPropRange() {
        PropRangeCacheService.get().removeAll();
    }


    //endregion



    //region 属性范围(加载列表详情使用)

    /**
     * 根据条件获取成员范围
     *
     * @param modelId       模型ID
     * @param dimensionId   维度ID
     * @param viewId        方案ID
     * @param propValue 属性ID
     * @return 对应范围类型的成员集合
     * {@link PropMember}
     */
    @NotNull
    public static List<PropMember> getRangeDetail(@NotNull Long modelId,
                                     @NotNull Long dimensionId,
                                     Long viewId,
                                     @NotNull String propValue) {
        // The returned list is read-only because the cached list is shared.
        return PropDetailCacheService.get().getRange(modelId, dimensionId, viewId, propValue);
    }


    /**
     * 根据条件获取成员范围
     *
     * @param modelId       模型ID
     * @param dimensionId   维度ID
     * @param viewId        方案ID
     * @param propValue 属性名称ID
     * @param config        相关配置
     * @return 对应范围类型的成员集合
     * {@link PropMember}
     */
    @NotNull
    public static List<PropMember> getRangeDetail(@NotNull Long modelId,
                                           @NotNull Long dimensionId,
                                           Long viewId,
                                           @NotNull String propValue,
                                           @NotNull AbstractCacheService.RangeConfig config) {
        // A null view is treated as view 0. Leaf and dataset settings in config narrow the result
        // before it is cached.
        return PropDetailCacheService.get().getRange(modelId, dimensionId, viewId, propValue, config);
    }

    /**
     * Clears only the detail cache, not the property range cache.
     */
    public static void removeAllPropDetail() {
        PropDetailCacheService.get().removeAll();
    }


    //endregion
}
