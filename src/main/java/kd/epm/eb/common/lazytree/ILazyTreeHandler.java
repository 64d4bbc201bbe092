package kd.epm.eb.common.lazytree;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 懒加载树的业务处理：树分录的标识、节点到分录行的填充、搜索匹配及节点路径
 */
public interface ILazyTreeHandler {

	/**
	 * 树分录标识
	 */
	String getEntryKey();

	/**
	 * 按节点填充一行分录数据
	 */
	void doFillEntryRow(DynamicObject row, ITreeNode node);

	/**
	 * 节点是否匹配搜索文本
	 */
	boolean match(ITreeNode node, String text);

	/**
	 * 从根节点到指定节点的路径（含两端），找不到时为空
	 */
	List<ITreeNode> findNodeCascadeSuper(Long nodeId, ITreeNode rootNode);

	/**
	 * 是否显示根节点
	 */
	boolean isRootVisable();

	/**
	 * 是否默认收起全部节点
	 */
	boolean collapseAll();
}
