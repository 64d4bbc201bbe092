/*
 * Indexes a member list by id and by number, links each member to its parent, sorts siblings and
 * caches a pre-order list, all in build. Lookups read the indexes. Ranges and leaf sets are
 * produced by walking children down from a member.
 */
package kd.epm.eb.common.cache.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.enums.RangeEnum;

/**
 * 一棵成员树(维度树或视图树)：按id、编码索引，先序排列
 */
public class MemberTree implements Serializable {

    private static final long serialVersionUID = -6105932851407380291L;

    /**
     * Lower dseq comes first, ties are broken by number, and null numbers go last. For example,
     * dseq 1 B comes before dseq 2 A, and dseq 1 A comes before dseq 1 B.
     */
    private static final Comparator<Member> SEQ = Comparator.comparingInt(Member::getDseq)
            .thenComparing(Member::getNumber, Comparator.nullsLast(Comparator.naturalOrder()));

    private final Map<Long, Member> idMap = new HashMap<>(64);
    /**
     * Where numbers repeat within one tree, the member indexed last is kept.
     */
    private final Map<String, Member> numberMap = new HashMap<>(64);
    private final List<Member> roots = new ArrayList<>(2);
    // 先序
    private final List<Member> preOrder = new ArrayList<>(64);

    /**
     * 建树：按父id挂接，父不存在的为根，兄弟按序号、编码排序
     */
    public void build(Collection<Member> members, Map<Long, Long> parentIds) {
        // All members are indexed before linking, so a parent is found wherever it sits in the
        // list.
        for (Member m : members) {
            idMap.put(m.getId(), m);
            numberMap.put(m.getNumber(), m);
        }
        for (Member m : members) {
            // A missing parent id, or one outside this tree, gives no parent and makes the member
            // a root.
            Member parent = idMap.get(parentIds.get(m.getId()));
            m.setParent(parent);
            if (parent == null) {
                roots.add(m);
            } else {
                parent.getChildren().add(m);
            }
        }
        // Sorting happens only after every link exists; pre-order is then walked once from each
        // sorted root, so getAll reflects this order.
        roots.sort(SEQ);
        for (Member m : members) {
            m.getChildren().sort(SEQ);
        }
        for (Member root : roots) {
            walk(root, preOrder);
        }
    }

    /**
     * Recursive, so call depth follows tree depth; each member is added before its children.
     */
    private static void walk(Member m, List<Member> result) {
        result.add(m);
        for (Member child : m.getChildren()) {
            walk(child, result);
        }
    }

    public Member get(Long id) {
        return id == null ? null : idMap.get(id);
    }

    public Member get(String number) {
        return number == null ? null : numberMap.get(number);
    }

    public List<Member> getRoots() {
        // The tree's own list, sorted by sequence and then by number.
        return roots;
    }

    public List<Member> getAll() {
        // A read-only view of the cached pre-order list, not a copy.
        return Collections.unmodifiableList(preOrder);
    }

    /**
     * 从 root 先序遍历(含 root)
     */
    public List<Member> preOrder(Member root) {
        List<Member> result = new ArrayList<>(16);
        if (root == null) {
            result.addAll(preOrder);
        } else {
            // The root is re-resolved by id so that this tree's children are walked; a member
            // unknown here is walked through its own children instead.
            Member own = get(root.getId());
            walk(own != null ? own : root, result);
        }
        return result;
    }

    /**
     * 成员的范围
     */
    public List<Member> getRange(Member member, RangeEnum range) {
        List<Member> result = new ArrayList<>(16);
        // A null member or range gives an empty list, and so does a range value the switch does
        // not handle.
        if (member == null || range == null) {
            return result;
        }
        // Take A with children B, a leaf, and C, with a leaf D under C. ONLY gives A; DIRECTSUB
        // gives A, B, C; DIRECTSUB_EXCLUDE gives B, C; ALL gives A, B, C, D; ALL_EXCLUDE gives B,
        // C, D; ALL_DETAIL gives B, D; ALL_NOT_DETAIL gives A, C.
        switch (range) {
            case ONLY:
                result.add(member);
                break;
            case DIRECTSUB:
                result.add(member);
                result.addAll(member.getChildren());
                break;
            case DIRECTSUB_EXCLUDE:
                result.addAll(member.getChildren());
                break;
            case ALL:
                walk(member, result);
                break;
            case ALL_EXCLUDE:
                walk(member, result);
                // walk always adds the member first, so removing index 0 drops the member itself.
                result.remove(0);
                break;
            case ALL_DETAIL:
                walk(member, result);
                // Leaves are judged by the stored leaf flag, not by whether children exist.
                result.removeIf(m -> !m.isLeaf());
                break;
            case ALL_NOT_DETAIL:
                walk(member, result);
                result.removeIf(Member::isLeaf);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 所有叶子成员
     */
    public List<Member> getLeafMembers() {
        List<Member> result = new ArrayList<>(preOrder.size());
        for (Member m : preOrder) {
            if (m.isLeaf()) {
                result.add(m);
            }
        }
        return result;
    }

    /**
     * 给定成员(含下级)的叶子编码
     */
    public Set<String> getLeaf(Set<String> numbers) {
        Set<String> result = new LinkedHashSet<>(16);
        if (numbers != null) {
            for (String number : numbers) {
                // An unknown number resolves to null and adds nothing. The linked set drops
                // duplicates where the given members overlap and keeps first-seen order.
                for (Member m : getRange(get(number), RangeEnum.ALL_DETAIL)) {
                    result.add(m.getNumber());
                }
            }
        }
        return result;
    }
}
