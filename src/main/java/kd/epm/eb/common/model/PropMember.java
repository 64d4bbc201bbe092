/*
 * Property member that adds a leaf flag to the fields inherited from BaseCache and is built from a
 * cache-layer member by copying id, number, name and leaf.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;

import kd.epm.eb.common.cache.impl.BaseCache;

import org.jetbrains.annotations.NotNull;

/**
 * desc: 属性成员
 */
public final class PropMember extends BaseCache implements Serializable {

    private static final long serialVersionUID = 2852101169371469152L;

    /**
     * 是否叶子成员
     */
    private boolean leaf = false;

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isLeaf() {
        return leaf;
    }

    /**
     * 从{@link kd.epm.eb.common.cache.impl.Member}构建一个实例
     * @param member {@link kd.epm.eb.common.cache.impl.Member}
     * @return Instance of {@link PropMember}
     */
    @NotNull
    public static PropMember of(@NotNull kd.epm.eb.common.cache.impl.Member member){
        // The argument is dereferenced without a check, so a null member throws
        // NullPointerException.
        PropMember propMember = new PropMember();
        propMember.setId(member.getId());
        propMember.setNumber(member.getNumber());
        propMember.setName(member.getName());
        propMember.setLeaf(member.isLeaf());
        return propMember;
    }
}
