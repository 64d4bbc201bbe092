package kd.epm.eb.common.lazytree;

import java.util.List;

/**
 * 懒加载树的节点：标识、编码、名称、上级及下级节点
 */
public interface ITreeNode {

	Long getId();

	String getNumber();

	String getName();

	/**
	 * 根节点为null
	 */
	ITreeNode getParent();

	List<? extends ITreeNode> getChildren();
}
