/*
 * Holds one dimension's member tree and its views, each view with a separate tree. Lookups that
 * take a view id answer from that view's tree, or from the dimension tree when the id is not one
 * of this dimension's views. getAllMemberSort, getLeaf and getLeafMembers always use the dimension
 * tree.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 维度缓存：维度成员树(无视图)及各视图
 */
public class Dimension extends BaseCache {

    private static final long serialVersionUID = -8830519431717926071L;

    /**
     * Starts at 0; the loader also stores 0 for a null version.
     */
    private Long version = 0L;

    private final MemberTree tree = new MemberTree();
    /**
     * Insertion-ordered, so getViewList returns views in the order they were added.
     */
    private final Map<Long, View> views = new LinkedHashMap<>(4);

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public MemberTree getTree() {
        return tree;
    }

    public void addView(View view) {
        views.put(view.getId(), view);
    }

    public View getView(Long viewId) {
        return viewId == null ? null : views.get(viewId);
    }

    /**
     * A new list on each call; changing it does not change the views.
     */
    public List<Long> getViewList() {
        return new ArrayList<>(views.keySet());
    }

    /**
     * 视图的成员树；无视图(null、0 或不属于本维度)时为维度树
     */
    public MemberTree getTree(Long viewId) {
        View view = getView(viewId);
        return view != null ? view.getTree() : tree;
    }

    public Member getMember(Long viewId, String number) {
        return getTree(viewId).get(number);
    }

    public List<Member> getAllMembers(Long viewId) {
        return getTree(viewId).getAll();
    }

    public List<Member> getAllMemberSort() {
        return tree.getAll();
    }

    /**
     * 从 root 先序排列(root 所在的树)，root 为 null 时整棵维度树
     */
    public List<Member> sortMembersPreOrder(Member root) {
        // The tree is chosen by the root's view id, so a view member is ordered within its own
        // view.
        return getTree(root != null ? root.getViewId() : null).preOrder(root);
    }

    public Collection<String> getLeaf(Set<String> memberNumbers) {
        return tree.getLeaf(memberNumbers);
    }

    public Collection<Member> getLeafMembers() {
        return tree.getLeafMembers();
    }
}
