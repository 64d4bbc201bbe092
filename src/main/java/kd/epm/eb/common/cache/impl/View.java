/*
 * Wraps a single member tree created with the view and forwards leaf queries to it, so every read
 * and change goes through the instance that getTree returns.
 */
package kd.epm.eb.common.cache.impl;

import java.util.Collection;
import java.util.Set;

/**
 * 维度视图缓存：一棵自己的成员树
 */
public class View extends BaseCache {

    private static final long serialVersionUID = 1870964917826513385L;

    private final MemberTree tree = new MemberTree();

    public MemberTree getTree() {
        return tree;
    }

    public Collection<String> getLeaf(Set<String> memberNumbers) {
        return tree.getLeaf(memberNumbers);
    }

    public Collection<Member> getLeafMembers() {
        return tree.getLeafMembers();
    }
}
