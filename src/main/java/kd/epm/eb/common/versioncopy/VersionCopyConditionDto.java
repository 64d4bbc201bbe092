/*
 * Serializable holder for one dimension's copy filter: dimension number and id, view id, member
 * conditions, a condition type code and a variation flag. The type starts as NORMAL and its setter
 * accepts only codes known to CopyConditionTypeEnum, while equality looks only at the dimension
 * fields.
 */
package kd.epm.eb.common.versioncopy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.epm.eb.common.dao.formula.MemberCondition;

public class VersionCopyConditionDto implements Serializable {
    private static final long serialVersionUID = 667840163152574775L;

    /**
     * 维度编码
     */
    private String dimNumber;


    /**
     * 维度ID
     */
    private Long dimId;


    /**
     * 视图id
     */
    private Long viewId;

    /**
     * 成员过滤条件
     */
    private List<MemberCondition> conditions = new ArrayList<>(16);

    /**
     * 过滤类型
     */
    private String type = CopyConditionTypeEnum.NORMAL.getCode();



    /**
     * 是否差异分析
     */
    private boolean variation = false;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public List<MemberCondition> getConditions() {
        return conditions;
    }

    /**
     * Any list is accepted, including null, replacing the empty default. Serializing needs the
     * MemberCondition elements to be Serializable.
     */
    public void setConditions(List<MemberCondition> conditions) {
        this.conditions = conditions;
    }

    public boolean isVariation() {
        return variation;
    }

    public void setVariation(boolean variation) {
        this.variation = variation;
    }

    public String getType() {
        return type;
    }

    /**
     * A null or unknown code throws IllegalArgumentException, and the enum's own code is stored,
     * so type always holds one of the three codes.
     */
    public void setType(String type) {
        CopyConditionTypeEnum byCode = CopyConditionTypeEnum.getByCode(type);
        if (byCode == null) {
            throw new IllegalArgumentException("type is illegal");
        }
        this.type = byCode.getCode();
    }

    /**
     * Only dimNumber and dimId take part, so two conditions for the same dimension with different
     * views or filters are equal, and a HashSet keeps just one. hashCode uses the same two fields
     * to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VersionCopyConditionDto that = (VersionCopyConditionDto) o;
        return Objects.equals(dimNumber, that.dimNumber) &&
                Objects.equals(dimId, that.dimId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimNumber, dimId);
    }

    @Override
    public String toString() {
        return "VersionCopyConditionDto{" +
                "dimNumber='" + dimNumber + '\'' +
                ", dimId=" + dimId +
                ", viewId=" + viewId +
                ", conditions=" + conditions +
                ", type='" + type + '\'' +
                ", variation=" + variation +
                '}';
    }

}
