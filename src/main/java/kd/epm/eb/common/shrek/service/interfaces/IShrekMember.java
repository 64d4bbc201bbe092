package kd.epm.eb.common.shrek.service.interfaces;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;

import org.jetbrains.annotations.NotNull;

/**
 * Member-level operations on a cube dimension. The two dropMembers overloads differ in what they
 * are given. One gets a cache helper. The other gets a scene id and a prebuilt map of all members.
 * Per their docs, an empty memberNumbers deletes all children.
 */
public interface IShrekMember extends IShrekVerify{

    /**
     * 创建接口
     *
     * @param oc             oc
     * @param model          模型
     * @param cubeName       立方体名称
     * @param dimensionName  维度名称
     * @param members        成员集合（包括父级）
     */
    void createMember(OlapConnection oc, Model model, String cubeName, String dimensionName, Long sceneId, List<Member> members, ShrekConfig config);

    /**
     * 批量修改成员名称
     *
     * @param oc             oc
     * @param cube           立方体
     * @param dimension      维度
     * @param members        成员列表
     * @return 是否成功
     */
    boolean updateMembers(OlapConnection oc, String cube, String dimension, List<Member> members, ShrekConfig config);

    /**
     * 只删除shrek| 默认排除占位
     *
     * @param oc             oc
     * @param cubeName       立方体名称
     * @param dimensionName  维度名称
     * @param memberNumbers  父成员集合（为空删除所有子、若没有孙、曾孙子成员，也会删除父级）
     * @return 是否成功
     */
    boolean dropMembers(OlapConnection oc, String cubeName, String dimensionName, Collection<String> memberNumbers, IModelCacheHelper cacheHelper);

    /**
     * 只删除shrek| 默认排除占位
     *
     * @param oc             oc
     * @param modelCacheHelper 辅助缓存获取数据对象、当前可为空
     * @param cubeName       立方体名称
     * @param dimensionName  维度名称
     * @param memberNumbers  父成员集合（为空删除所有子、若没有孙、曾孙子成员，也会删除父级）
     * @return 是否成功
     */
    boolean dropMembers(OlapConnection oc, IModelCacheHelper modelCacheHelper, String cubeName, String dimensionName, Long sceneId,
                        Map<String, Member> allMembers, Collection<String> memberNumbers);

    /**
     * 查询指定cube指定维度的所有成员 直接从cube中取数
     * @param oc      连接shrek
     * @param cubeName 立方体名称
     * @param dimensionName 维度名称
     * @param isContainAll 是否包含all 节点
     * @return 所有成员
     */
    Set<String> getAllMembers(OlapConnection oc, String cubeName, String dimensionName, boolean isContainAll);


    /**
     * 指定成员是否存在数据
     *
     * @param oc             oc
     * @param cubeName       立方体编码
     * @param memberNumbers  成员编号数组
     * @return 是否存在
     */
    boolean existData(OlapConnection oc, String cubeName, Set<String> memberNumbers);

    /**
     * 指定成员是否存在数据
     *
     * @param model         模型
     * @param datasets       数据集集合
     * @param dimensionName  维度编号
     * @param memberNumbers  成员编号数组
     * @return 是否存在
     */
    boolean existData(Model model, List<Dataset> datasets, String dimensionName, Set<String> memberNumbers);

    /**
     * 查询存在数据的成员
     *
     * @param model   模型
     * @param dimensionName  维度编号
     * @param memberNumbers  成员编号数组
     * @return 存在数据的成员
     */
    Set<String> getExistDataMember(Model model, Dataset dataset, String dimensionName, Set<String> memberNumbers);

    /**
     * Same argument list as getExistDataMember. memberNumbers is not annotated, so null must be
     * tolerated.
     */
    Set<String> getExistDataMemberByAll(Model model, Dataset dataset, String dimensionName, Set<String> memberNumbers);

    Set<String> getExistDataMemberByDetail(@NotNull Model model, @NotNull Dataset dataset, @NotNull String dimensionName, Set<String> memberNumbers);

    Set<String> getExistDataMemberByNotNull(Model model, Dataset dataset, String dimensionName, Set<String> memberNumbers, boolean notNull);

    /**
     *
     * 查询存在数据的成员
     *
     * @param model         模型
     * @param dimensionName  维度编号
     * @param memberNumbers  成员编号数组
     * @return 存在数据的成员
     */
    Set<String> alterMember(Model model, List<Dataset> datasets, String dimensionName, Set<String> memberNumbers);

    /**
     *
     * 查询存在数据的成员
     *
     * @param oc  oc
     * @param cubeName  立方体编码
     * @param dimension 维度
     * @param memberNumbers 成员编号
     * @return 存在数据的成员
     */
    Set<String> alterMember(OlapConnection oc, String cubeName, String dimension, Set<String> memberNumbers);

    /**
     * 校验成员属性是否可以变更，仅仅校验锚点
     * @param datasets 活动维度数据集合
     * @param dimensionName 维度名称
     * @param members 成员标识 为空，校验所有。具体到一个成员，只校验当前成员属性变更
     * @return 影响成员
     */
    Map<String, Set<String>> verifyMemberFactors(@NotNull IModelCacheHelper iModelCacheHelper, @NotNull List<Dataset> datasets, @NotNull String dimensionName, Set<String> members,
                                                 boolean detail, @NotNull ShrekConfig config);
}
