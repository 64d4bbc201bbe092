/*
 * Holds a member's attributes and its links within one tree. The loader sets the attributes,
 * MemberTree.build fills parent and children, and copy makes a per-view instance with attributes
 * but no links. The tree links and the dimension are transient, so serialization carries only the
 * attributes and the view id.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 维度成员缓存
 * <p>
 * 同一成员在维度(无视图)和每个视图里各有一个实例，父子关系、层级、长编码、是否叶子按所在树；
 * 相等按成员id(无id时按编码)，与所在视图无关。
 */
public class Member extends BaseCache {

    private static final long serialVersionUID = 7338127870526640391L;

    private String simpleName = null;
    private String longNumber = null;
    private String showNumber = null;
    /**
     * On a copy, level, leaf and sequence keep these defaults until the loader sets them from the
     * tree row.
     */
    private int level = 0;
    private boolean leaf = true;
    private int dseq = 0;
    // 数据集(科目)
    private Long datasetId = null;
    // 汇总方式
    private String aggType = null;
    // 数据类型(度量)
    private String datatype = null;
    // 精度(度量)
    private int decimalnum = 0;
    // 所在视图，维度树为 null
    private Long viewId = null;

    private transient Dimension dimension = null;
    private transient Member parent = null;
    /**
     * Filled by MemberTree.build in load order, then sorted by sequence and then by number.
     */
    private transient List<Member> children = new ArrayList<>(4);

    public Member() {
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getShowNumber() {
        return showNumber;
    }

    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public int getDseq() {
        return dseq;
    }

    public void setDseq(int dseq) {
        this.dseq = dseq;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public String getAggType() {
        return aggType;
    }

    public void setAggType(String aggType) {
        this.aggType = aggType;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public int getDecimalnum() {
        return decimalnum;
    }

    public void setDecimalnum(int decimalnum) {
        this.decimalnum = decimalnum;
    }

    public Long getViewId() {
        return viewId;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    public Member getParent() {
        return parent;
    }

    public void setParent(Member parent) {
        this.parent = parent;
    }

    /**
     * Returns the member's own list, not a copy.
     */
    public List<Member> getChildren() {
        return children;
    }

    /**
     * 复制成员属性(不含树关系)，用于视图树
     */
    public Member copy(Long viewId) {
        // Level, long number, leaf flag, sequence, parent and children are not copied; the copy
        // keeps the defaults until its own tree info is set. The dimension reference is shared.
        Member m = new Member();
        m.setId(getId());
        m.setNumber(getNumber());
        m.setName(getName());
        m.simpleName = simpleName;
        m.showNumber = showNumber;
        m.datasetId = datasetId;
        m.aggType = aggType;
        m.datatype = datatype;
        m.decimalnum = decimalnum;
        m.dimension = dimension;
        m.viewId = viewId;
        return m;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Member)) {
            return false;
        }
        Member other = (Member) o;
        // If either side has an id, only the ids are compared, so a member with an id never equals
        // one without; numbers decide only when both ids are null. Copies of one member from
        // different views are equal.
        if (getId() != null || other.getId() != null) {
            return Objects.equals(getId(), other.getId());
        }
        return Objects.equals(getNumber(), other.getNumber());
    }

    @Override
    public int hashCode() {
        // Hashes the id when present and the number otherwise, matching equals, so equal members
        // always hash alike.
        return getId() != null ? getId().hashCode() : Objects.hashCode(getNumber());
    }
}
