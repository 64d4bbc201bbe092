/*
 * Answers every IModelCacheHelper query from the Model it wraps and keeps no cache of its own.
 * Each member query first resolves a MemberTree through the dimension and the view id; a view id
 * the dimension lacks falls back to the dimension tree. It then reads the tree's indexes or its
 * pre-order list. Navigation methods re-resolve the given member by id in the chosen tree, so a
 * member taken from one view can be navigated in another. Missing dimensions, trees or members
 * give null or an empty list.
 */
package kd.epm.eb.common.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.MemberTree;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.RangeEnum;

/**
 * 内存模型读取实现，包装一个 Model
 */
public class ModelCacheHelper implements IModelCacheHelper {

    /**
     * The wrapped model is the only state; results are the model's own objects, apart from the new
     * lists built here.
     */
    private final Model model;

    public ModelCacheHelper(Model model) {
        this.model = model;
    }

    @Override
    public Model getModelobj() {
        return model;
    }

    @Override
    public Dimension getDimension(String dimensionNumber) {
        return model.getDimension(dimensionNumber);
    }

    @Override
    public Dimension getDimension(Long dimensionId) {
        return model.getDimension(dimensionId);
    }

    @Override
    public List<Dimension> getDimensionList() {
        return model.getDimensionList();
    }

    @Override
    public List<Dimension> getDimensionList(Long datasetId) {
        // Order follows the dataset's dimension numbers. Numbers the model does not resolve are
        // skipped rather than added as null.
        List<Dimension> dimensions = new ArrayList<>(16);
        for (String number : model.getDatasetDims(datasetId)) {
            Dimension dimension = model.getDimension(number);
            if (dimension != null) {
                dimensions.add(dimension);
            }
        }
        return dimensions;
    }

    @Override
    public String[] getDimensionNums(Long datasetId) {
        // Built from getDimensionList, so it has the same order and drops the same unresolved
        // numbers.
        return getDimensionList(datasetId).stream().map(Dimension::getNumber).toArray(String[]::new);
    }

    /**
     * An unknown dimension gives null; a view id the dimension lacks falls back to its dimension
     * tree.
     */
    private MemberTree getTree(String dimensionNumber, Long viewId) {
        Dimension dimension = model.getDimension(dimensionNumber);
        return dimension == null ? null : dimension.getTree(viewId);
    }

    /**
     * The tree is chosen by the member's own dimension, so callers pass only the view id; a null
     * member, or one with no dimension, gives null.
     */
    private MemberTree getTree(Long viewId, Member member) {
        if (member == null || member.getDimension() == null) {
            return null;
        }
        return getTree(member.getDimension().getNumber(), viewId);
    }

    @Override
    public Member getMember(String dimensionNumber, Long viewId, String memberNumber) {
        MemberTree tree = getTree(dimensionNumber, viewId);
        return tree == null ? null : tree.get(memberNumber);
    }

    @Override
    public Member getMember(String dimensionNumber, Long viewId, Long memberId) {
        MemberTree tree = getTree(dimensionNumber, viewId);
        return tree == null ? null : tree.get(memberId);
    }

    @Override
    public List<Member> getMember(String dimensionNumber, Long viewId, String memberNumber, int range) {
        MemberTree tree = getTree(dimensionNumber, viewId);
        if (tree == null) {
            return new ArrayList<>(0);
        }
        // The int is mapped to RangeEnum first. An unknown member number gives null here, which
        // getRange turns into an empty list.
        return tree.getRange(tree.get(memberNumber), RangeEnum.getRangeByVal(range));
    }

    @Override
    public List<Member> getMemberIncludeCosmic(String dimensionNumber, Long viewId, String memberNumber, int range) {
        // 内存模型只有本体系的成员树，与 getMember 同
        return getMember(dimensionNumber, viewId, memberNumber, range);
    }

    @Override
    public List<Member> getMembers(Long viewId, String dimensionNumber) {
        MemberTree tree = getTree(dimensionNumber, viewId);
        // Copies the tree's unmodifiable pre-order list so the caller may change the result.
        return tree == null ? new ArrayList<>(0) : new ArrayList<>(tree.getAll());
    }

    @Override
    public List<Member> getMembers(Dimension dimension, Long viewId, Set<String> memberNumbers) {
        List<Member> members = new ArrayList<>(16);
        if (dimension == null || memberNumbers == null) {
            return members;
        }
        // The dimension object is given directly here; a view id it lacks still falls back to its
        // dimension tree.
        MemberTree tree = dimension.getTree(viewId);
        // Scans the whole tree, so results come in pre-order, not in the order of memberNumbers,
        // and numbers with no member are dropped.
        for (Member m : tree.getAll()) {
            if (memberNumbers.contains(m.getNumber())) {
                members.add(m);
            }
        }
        return members;
    }

    @Override
    public Member getMemberByShowNumber(String dimensionNumber, Long viewId, String showNumber) {
        MemberTree tree = getTree(dimensionNumber, viewId);
        if (tree == null || showNumber == null || showNumber.isEmpty()) {
            return null;
        }
        // Linear scan; if several members share a show number, the first one in pre-order is
        // returned.
        for (Member m : tree.getAll()) {
            if (showNumber.equals(m.getShowNumber())) {
                return m;
            }
        }
        return null;
    }

    @Override
    public Member getMemberByAnyView(Long busModelId, String dimensionNumber, String memberNumber) {
        Map<String, List<Long>> views = getViewGroupViewsByBusModel(busModelId);
        List<Long> viewIds = views.get(dimensionNumber);
        // With no views set for this dimension in the business model, the lookup uses view id 0,
        // which resolves to the dimension tree unless a view has that id.
        if (viewIds == null || viewIds.isEmpty()) {
            return getMember(dimensionNumber, 0L, memberNumber);
        }
        // Views are tried in their stored order and the first one holding the number wins; the
        // dimension tree is not consulted once views exist.
        for (Long viewId : viewIds) {
            Member member = getMember(dimensionNumber, viewId, memberNumber);
            if (member != null) {
                return member;
            }
        }
        return null;
    }

    @Override
    public Member getParent(Long viewId, Member member) {
        MemberTree tree = getTree(viewId, member);
        // A non-null tree implies a non-null member, so the id lookup never meets a null member.
        // Re-resolving by id returns this view's instance, whose parent can differ from the passed
        // one's.
        Member own = tree == null ? null : tree.get(member.getId());
        return own == null ? null : own.getParent();
    }

    @Override
    public List<Member> getParents(Long viewId, Member member, boolean includeSelf) {
        LinkedList<Member> parents = new LinkedList<>();
        MemberTree tree = getTree(viewId, member);
        Member own = tree == null ? null : tree.get(member.getId());
        if (own == null) {
            return parents;
        }
        // Self goes in first and every ancestor is pushed in front of it, so the list runs from
        // the root down. For C under B under A the result is A, B, C, or A, B without self.
        if (includeSelf) {
            parents.addFirst(own);
        }
        for (Member p = own.getParent(); p != null; p = p.getParent()) {
            parents.addFirst(p);
        }
        return parents;
    }

    @Override
    public List<Member> getBrother(Long viewId, Member member, boolean includeSelf) {
        List<Member> brothers = new ArrayList<>(16);
        MemberTree tree = getTree(viewId, member);
        Member own = tree == null ? null : tree.get(member.getId());
        if (own == null) {
            return brothers;
        }
        // Top-level members take the tree's roots as siblings. The list is a copy, so removing
        // self leaves the tree untouched; removal matches by member id.
        brothers.addAll(own.getParent() != null ? own.getParent().getChildren() : tree.getRoots());
        if (!includeSelf) {
            brothers.remove(own);
        }
        return brothers;
    }

    @Override
    public Member getRootMember(String dimensionNumber, Long viewId) {
        MemberTree tree = getTree(dimensionNumber, viewId);
        // Roots are sorted by sequence and then by number, so this returns the first of them; an
        // empty tree gives null.
        return tree == null || tree.getRoots().isEmpty() ? null : tree.getRoots().get(0);
    }

    @Override
    public Member getMemberOffsetByLevel(String dimensionNumber, Long viewId, String memberNumber, int offset, int level) {
        MemberTree tree = getTree(dimensionNumber, viewId);
        Member member = tree == null ? null : tree.get(memberNumber);
        // Climbs from the member to its ancestor at the requested level. If the member sits above
        // that level, or the chain skips it, nothing is found and null is returned.
        while (member != null && member.getLevel() > level) {
            member = member.getParent();
        }
        if (member == null || member.getLevel() != level) {
            return null;
        }
        // Collects every member at that level in pre-order across all branches, so the offset can
        // move past the parent's children. With Q1 to Q4 at level 2 and the target under Q2,
        // offset 1 gives Q3 and offset -2 gives null.
        List<Member> sameLevel = new ArrayList<>(16);
        for (Member m : tree.getAll()) {
            if (m.getLevel() == level) {
                sameLevel.add(m);
            }
        }
        int index = sameLevel.indexOf(member) + offset;
        return index >= 0 && index < sameLevel.size() ? sameLevel.get(index) : null;
    }

    @Override
    public Map<String, List<Long>> getViewGroupViewsByBusModel(Long busModelId) {
        // A null or unknown business model gives an empty, unmodifiable map; a known one returns
        // the model's own nested map.
        Map<String, List<Long>> views = busModelId == null ? null : model.getBizModelViews().get(busModelId);
        return views != null ? views : Collections.emptyMap();
    }
}
