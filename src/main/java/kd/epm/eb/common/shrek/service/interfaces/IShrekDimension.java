package kd.epm.eb.common.shrek.service.interfaces;

import java.util.List;
import java.util.Map;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.utils.LogStats;

/**
 * Dimension-level operations on a cube reached through an OlapConnection. Create, drop and exist
 * report their outcome as a boolean. updateDimension and addMembers return nothing, so they give
 * the caller no success flag. The two analysis-view methods are deprecated.
 */
public interface IShrekDimension extends IShrekVerify {
    /**
     * 存量模型 创建maker并全量更新
     * @param olapConnect  oc
     * @param cubeName cubeName
     * @param dimensions mdimensions
     * @return 是否成功
     */
    boolean createDimension(OlapConnection olapConnect, String cubeName, List<Dimension> dimensions);

    /**
     * maker删除
     * @param olapConnect oc
     * @param cubeName cubeName
     * @param dimensionNames dname
     * @return 是否成功
     */
    boolean dropDimension(OlapConnection olapConnect, String cubeName, String... dimensionNames);

    /**
     * maker是否存在
     * @param olapConnect  oc
     * @param cubeName cubeName
     * @param dimensionName dname
     * @return 是否
     */
    boolean existDimension(OlapConnection olapConnect, String cubeName, String dimensionName);

    /**
     * 全量更新维度，重载cube并写入维度成员数据
     * @param oc  oc
     * @param cubeName cubeName
     * @param dimensionName dim
     * @param flushCache 是否刷新缓存
     */
    void updateDimension(Model model, OlapConnection oc, String cubeName, String dimensionName, IModelCacheHelper cacheHelper,
                         Map<String, Member> members, Dataset dataset, ShrekConfig shrekConfig, LogStats stats, boolean flushCache);

    /**
     * 添加动态cube成员
     * @param cubeName cubeName
     * @param dimensionName dim
     * @param members members
     */
    void addMembers(Model model, String cubeName, String dimensionName, List<Member> members, Dataset dataset, LogStats stats);

    /**
     * 根据cache更新分析视图相关的维度信息
     */
    @Deprecated
    void updateAnalyzeViewDimension(Model model, OlapConnection oc, Dataset dataset, String viewCubeName, String dimensionName,
                                    Long rptId, IModelCacheHelper cacheHelper, ShrekConfig shrekConfig, LogStats stats);

    /**
     * 删除分析视图相关的维度信息
     */
    @Deprecated
    void dropAnalyzeDimension(OlapConnection oc, Model model, String viewCubeName, String dimensionName, Long rptId,
                              IModelCacheHelper cacheHelper, ShrekConfig shrekConfig);

}
