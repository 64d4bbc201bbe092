/*
 * Builds the version copy tree from a root node made with plain values and scheme nodes made from
 * a scheme DynamicObject plus its latest record. Each scheme node adds itself to its parent's
 * children when constructed. The tree is therefore assembled simply by creating nodes parent
 * first, and nothing in this class removes or reorders them.
 */
package kd.epm.eb.common.lazytree.versionCopy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.lazytree.ITreeNode;

/**
 * 版本复制树节点：根节点只有标识、编码和名称；
 * 方案节点取方案的标识、编码（schemenum）和名称（schemename），并带方案最近一次的执行记录
 */
public class VersionCopyTreeNode implements ITreeNode {

	private final Long id;

	private final String number;

	private final String name;

	private final VersionCopyTreeNode parent;

	/**
	 * Filled only by the scheme constructor; the getter returns this live list.
	 */
	private final List<VersionCopyTreeNode> children = new ArrayList<>(16);

	/**
	 * 版本复制方案，根节点为null
	 */
	private final DynamicObject versionCopyScheme;

	/**
	 * 最近一次执行记录，没有执行过为null
	 */
	private final DynamicObject record;

	/**
	 * 根节点
	 */
	public VersionCopyTreeNode(Long id, String number, String name) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.parent = null;
		this.versionCopyScheme = null;
		this.record = null;
	}

	/**
	 * 方案节点，挂到上级节点下
	 */
	public VersionCopyTreeNode(VersionCopyTreeNode parent, DynamicObject versionCopyScheme, DynamicObject record) {
		// The scheme must not be null, and neither may the parent, because the new node adds
		// itself to the parent's children.
		this.id = versionCopyScheme.getLong("id");
		this.number = versionCopyScheme.getString("schemenum");
		this.name = versionCopyScheme.getString("schemename");
		this.parent = parent;
		this.versionCopyScheme = versionCopyScheme;
		this.record = record;
		parent.children.add(this);
	}

	@Override
	public Long getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public VersionCopyTreeNode getParent() {
		return parent;
	}

	@Override
	public List<VersionCopyTreeNode> getChildren() {
		return children;
	}

	public DynamicObject getVersionCopyScheme() {
		return versionCopyScheme;
	}

	public DynamicObject getRecord() {
		return record;
	}
}
