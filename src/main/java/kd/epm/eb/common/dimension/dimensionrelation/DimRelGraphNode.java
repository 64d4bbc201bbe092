/*
 * Vertex of a dimension relation graph, identified by dimension number, member id and member
 * number. equals and a precomputed hashCode use exactly those three values, so nodes work as hash
 * map and set keys. It also collects distinct validity period pairs, which are mutable and do not
 * take part in identity.
 */
package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.tuple.Pair;

public class DimRelGraphNode {

    private final String dimNum;

    private final long memId;

    private final String memNum;

    /**
     * Computed once in the constructor from final fields, so it stays consistent with equals. For
     * example, dimNum "Entity", memId 5 and memNum "E01" hash the string "Entity5E01".
     */
    private final int hashCode;

    /**
     * 有效期字段<startPeriodId,endPeriodId>
     */
    private List<Pair<Long, Long>> periodList;

    /**
     * memId is unboxed into a long field, so a null Long throws NullPointerException.
     */
    public DimRelGraphNode(String dimNum, Long memId, String memNum) {
        this.dimNum = dimNum;
        this.memId = memId;
        this.memNum = memNum;
        this.hashCode = (this.dimNum + this.memId + this.memNum).hashCode();
    }

    public String getDimNum() {
        return dimNum;
    }

    public String getMemNum() {
        return memNum;
    }

    public long getMemId() {
        return memId;
    }

    /**
     * Null until the first addPeriod, and returns the live list rather than a copy.
     */
    public List<Pair<Long, Long>> getPeriodList() {
        return periodList;
    }

    /**
     * 新增有效期到当前节点上，已存在相同有效期时不重复添加
     *
     * @param startPeriod 开始期间
     * @param endPeriod   结束期间
     */
    public void addPeriod(Long startPeriod, Long endPeriod) {
        if (this.periodList == null) {
            periodList = new ArrayList<>(10);
            this.periodList.add(Pair.of(startPeriod, endPeriod));
        } else {
            // Duplicates are found by a linear scan that compares values with compareTo, so equal
            // Long objects match even when they are different instances. A null start or end
            // throws NullPointerException here.
            Optional<Pair<Long, Long>> periodOptional = this.periodList.stream()
                    .filter(p -> startPeriod.compareTo(p.getLeft()) == 0 && endPeriod.compareTo(p.getRight()) == 0)
                    .findAny();
            if (!periodOptional.isPresent()) {
                this.periodList.add(Pair.of(startPeriod, endPeriod));
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj instanceof DimRelGraphNode) {
            DimRelGraphNode other = (DimRelGraphNode) obj;
            return this.memId == other.getMemId() && this.dimNum.equals(other.getDimNum())
                    && this.memNum.equals(other.getMemNum());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return this.dimNum + "-" + this.memId + "-"+ this.memNum ;
    }
}
