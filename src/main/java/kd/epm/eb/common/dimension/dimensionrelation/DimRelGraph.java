/*
 * Builds one relation's adjacency map from member nodes to linked nodes, then freezes it with
 * build for reading through getRelNodes. addLink records each pair in both directions, and
 * repeated links with the same key merge their periods onto one stored copy. getRelNodes keeps a
 * node's links to the wanted dimension whose other combination members are all selected. Flags,
 * the version and per-dimension maps are carried through plain accessors.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 维度关系图：成员节点之间的关联及其有效期
 * A link is kept in both directions. Its key is the target node plus the set of the other nodes of
 * the same combination (empty when the relation has two dimensions); the stored target copy carries
 * the link's validity periods.
 */
public class DimRelGraph {

    private final long relationId;

    private boolean enable;

    private Long version;

    private Set<String> dimSet;

    private Map<String, List<Long>> dimViewMap;

    private Map<Long, Long> dimVerMap = new HashMap<>(4);

    private Map<Long, String> dimPropVerMap = new HashMap<>(4);

    /**
     * The outer key is the source node. The inner map goes from a link key to the target copy that
     * collects periods.
     */
    private Map<DimRelGraphNode, Map<Link, DimRelGraphNode>> graph = new HashMap<>(16);

    public DimRelGraph(long relationId) {
        this.relationId = relationId;
    }

    /**
     * 添加关联（双向），同一关联的相同有效期不重复记录
     */
    void addLink(DimRelGraphNode from, DimRelGraphNode to, long startPeriod, long endPeriod, DimRelGraphNode[] preOrderNodes) {
        // Held as a set, so the order of the other nodes and any repeats do not change the link
        // key.
        Set<DimRelGraphNode> preOrders = new HashSet<>(preOrderNodes.length);
        Collections.addAll(preOrders, preOrderNodes);
        putLink(from, to, preOrders, startPeriod, endPeriod);
        // Both directions share the same preOrders set instance.
        putLink(to, from, preOrders, startPeriod, endPeriod);
    }

    private void putLink(DimRelGraphNode from, DimRelGraphNode to, Set<DimRelGraphNode> preOrders, long startPeriod, long endPeriod) {
        // The stored target is a new node built from the target's dimension, member id and number,
        // so periods collect on this copy and not on the caller's node. Adding A to B twice with
        // the same other nodes hits the same Link and only adds a period.
        graph.computeIfAbsent(from, k -> new HashMap<>(16))
                .computeIfAbsent(new Link(to, preOrders), k -> new DimRelGraphNode(to.getDimNum(), to.getMemId(), to.getMemNum()))
                .addPeriod(startPeriod, endPeriod);
    }

    /**
     * 构建完成后关系图只读
     */
    public void build() {
        Map<DimRelGraphNode, Map<Link, DimRelGraphNode>> readOnly = new HashMap<>(graph.size());
        graph.forEach((node, links) -> readOnly.put(node, Collections.unmodifiableMap(links)));
        // After this, computeIfAbsent on the unmodifiable maps throws
        // UnsupportedOperationException, so every addLink call must come before build.
        graph = Collections.unmodifiableMap(readOnly);
    }

    /**
     * 获取节点在某维度上关联的成员节点（带有效期）
     *
     * @param node       起始节点
     * @param dimNumber  目标维度编码
     * @param selected   已选的其他维度节点，关联的前置节点须都在其中
     */
    public List<DimRelGraphNode> getRelNodes(DimRelGraphNode node, String dimNumber, Collection<DimRelGraphNode> selected) {
        List<DimRelGraphNode> result = new ArrayList<>(16);
        // An unknown node gives an empty list.
        graph.getOrDefault(node, Collections.emptyMap()).forEach((link, target) -> {
            // A link with no other nodes passes any selection. One that needs {X} passes for
            // selected [X, Y] but not for [Y].
            if (target.getDimNum().equals(dimNumber) && selected.containsAll(link.preOrders)) {
                result.add(target);
            }
        });
        return result;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setDimSet(Set<String> dimSet) {
        this.dimSet = dimSet;
    }

    public void setDimViewMap(Map<String, List<Long>> dimViewMap) {
        this.dimViewMap = dimViewMap;
    }

    public Map<Long, Long> getDimVerMap() {
        return dimVerMap;
    }

    public void setDimVerMap(Map<Long, Long> dimVerMap) {
        this.dimVerMap = dimVerMap;
    }

    public Map<Long, String> getDimPropVerMap() {
        return dimPropVerMap;
    }

    public void setDimPropVerMap(Map<Long, String> dimPropVerMap) {
        this.dimPropVerMap = dimPropVerMap;
    }

    private static final class Link {

        private final DimRelGraphNode target;

        private final Set<DimRelGraphNode> preOrders;

        /**
         * The set is kept as given and is part of the hash key, so it must not change once the
         * link is in a map.
         */
        private Link(DimRelGraphNode target, Set<DimRelGraphNode> preOrders) {
            this.target = target;
            this.preOrders = preOrders;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Link)) {
                return false;
            }
            Link other = (Link) obj;
            return target.equals(other.target) && preOrders.equals(other.preOrders);
        }

        @Override
        public int hashCode() {
            return target.hashCode() * 31 + preOrders.hashCode();
        }
    }
}
