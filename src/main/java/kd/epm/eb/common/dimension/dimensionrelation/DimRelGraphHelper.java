package kd.epm.eb.common.dimension.dimensionrelation;

/**
 * 维度关系图组装
 */
public class DimRelGraphHelper {

    /**
     * 添加一对成员的关联到关系图
     *
     * @param graph         关系图
     * @param from          成员节点
     * @param to            关联的成员节点
     * @param startPeriod   有效期开始期间
     * @param endPeriod     有效期结束期间
     * @param preOrderNodes 同一组合中的其他成员节点
     */
    public static void addNode2Graph(DimRelGraph graph, DimRelGraphNode from, DimRelGraphNode to, long startPeriod, long endPeriod, DimRelGraphNode[] preOrderNodes) {
        graph.addLink(from, to, startPeriod, endPeriod, preOrderNodes);
    }
}
