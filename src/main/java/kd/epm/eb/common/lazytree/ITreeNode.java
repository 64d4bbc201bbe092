/*
 * Minimal tree node contract: an id and a list of child nodes.
 */
package kd.epm.eb.common.lazytree;

import java.util.List;

/**
 * 懒加载树的节点：标识及下级节点
 */
public interface ITreeNode {

	Long getId();

	List<? extends ITreeNode> getChildren();
}
