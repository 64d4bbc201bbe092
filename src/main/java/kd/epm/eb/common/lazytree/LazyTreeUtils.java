/*
 * Static helper that finds a node by id in a tree of ITreeNode.
 */
package kd.epm.eb.common.lazytree;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

/**
 * 懒加载树工具
 */
public class LazyTreeUtils {

	private LazyTreeUtils() {
	}

	/**
	 * 在以root为根的树中（含root）查找标识为nodeId的节点，找不到返回null
	 */
	public static ITreeNode getChildNodeByNodeId(Long nodeId, ITreeNode root) {
		if (nodeId == null || root == null) {
			return null;
		}
		// Depth-first search with an explicit stack instead of recursion. Children are pushed in
		// reverse so they are visited in list order, with the root checked first.
		Deque<ITreeNode> stack = new ArrayDeque<>(16);
		stack.push(root);
		while (!stack.isEmpty()) {
			ITreeNode node = stack.pop();
			if (Objects.equals(nodeId, node.getId())) {
				return node;
			}
			List<? extends ITreeNode> children = node.getChildren();
			// A null children list is treated as a leaf.
			if (children != null) {
				for (int i = children.size() - 1; i >= 0; i--) {
					stack.push(children.get(i));
				}
			}
		}
		return null;
	}
}
