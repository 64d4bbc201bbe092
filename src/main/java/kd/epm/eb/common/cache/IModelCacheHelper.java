/*
 * Read-only lookups over one in-memory model: dimensions, dataset dimensions, members by number,
 * id or show number, member ranges, and tree navigation to parents, siblings, roots and level
 * offsets. Each member lookup picks one tree, either a view's or the dimension's, and answers from
 * that tree alone.
 */
package kd.epm.eb.common.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * 内存模型的读取接口
 * <p>
 * viewId 为 null、0 或不属于该维度时按维度树(无视图)；查不到的成员返回 null，列表从不返回 null。
 */
public interface IModelCacheHelper {

    Model getModelobj();

    Dimension getDimension(String dimensionNumber);

    /**
     * @return 未知的维度返回 null
     */
    Dimension getDimension(Long dimensionId);

    List<Dimension> getDimensionList();

    /**
     * 数据集的维度
     */
    List<Dimension> getDimensionList(Long datasetId);

    /**
     * 数据集的维度编码
     */
    String[] getDimensionNums(Long datasetId);

    /**
     * Looks up by number within the chosen tree; the same number can resolve to a different
     * instance in each view.
     */
    Member getMember(String dimensionNumber, Long viewId, String memberNumber);

    Member getMember(String dimensionNumber, Long viewId, Long memberId);

    /**
     * 成员的范围，range 为 {@link kd.epm.eb.common.enums.RangeEnum} 的编码
     */
    List<Member> getMember(String dimensionNumber, Long viewId, String memberNumber, int range);

    List<Member> getMemberIncludeCosmic(String dimensionNumber, Long viewId, String memberNumber, int range);

    List<Member> getMembers(Long viewId, String dimensionNumber);

    List<Member> getMembers(Dimension dimension, Long viewId, Set<String> memberNumbers);

    /**
     * Show numbers are matched exactly; in ModelCacheHelper the first match in pre-order wins.
     */
    Member getMemberByShowNumber(String dimensionNumber, Long viewId, String showNumber);

    /**
     * 在业务模型的任一视图(无视图时维度树)中查成员
     */
    Member getMemberByAnyView(Long busModelId, String dimensionNumber, String memberNumber);

    /**
     * The parent comes from the tree of viewId, not from the instance passed in, so one member can
     * have a different parent in each view.
     */
    Member getParent(Long viewId, Member member);

    /**
     * 上级成员，从根开始
     */
    List<Member> getParents(Long viewId, Member member, boolean includeSelf);

    /**
     * 同级成员(新列表)
     */
    List<Member> getBrother(Long viewId, Member member, boolean includeSelf);

    /**
     * Returns the first of the sorted roots, or null when the tree is empty.
     */
    Member getRootMember(String dimensionNumber, Long viewId);

    /**
     * 成员在 level 层的上级(或本身)按同层先序偏移 offset 后的成员
     */
    Member getMemberOffsetByLevel(String dimensionNumber, Long viewId, String memberNumber, int offset, int level);

    /**
     * 业务模型的维度视图：维度编码 -- 视图id
     */
    Map<String, List<Long>> getViewGroupViewsByBusModel(Long busModelId);
}
