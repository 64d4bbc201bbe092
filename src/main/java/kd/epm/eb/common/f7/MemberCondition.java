/*
 * Describes one member selection condition: either a member number with a range code, or a
 * property value long number. A condition can also be marked as an exclusion. Instances are
 * mutable beans, and equals, hashCode and toString all read the same fields.
 */
package kd.epm.eb.common.f7;

import java.io.Serializable;
import java.util.Objects;

/**
 * 成员范围条件：成员编码 + 范围（RangeEnum 的值）；或自定义属性值条件（prop = true，longnumber 为属性值长编码）.
 * removeBoolean = true 表示从结果中剔除该条件选出的成员.
 */
public class MemberCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private String name;

    /**
     * Range code kept as text, such as "40"; RangeEnum.getRangeByVal(String) can turn it into a
     * range.
     */
    private String range;

    private String longnumber;

    private boolean prop;

    /**
     * Boxed, so it may be null. Only Boolean.TRUE marks an exclusion in toString, but null and
     * false still differ under equals.
     */
    private Boolean removeBoolean;

    public MemberCondition() {
    }

    public MemberCondition(String number, String name, String range) {
        this.number = number;
        this.name = name;
        this.range = range;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getLongnumber() {
        return longnumber;
    }

    public void setLongnumber(String longnumber) {
        this.longnumber = longnumber;
    }

    public boolean isProp() {
        return prop;
    }

    public void setProp(boolean prop) {
        this.prop = prop;
    }

    public Boolean getRemoveBoolean() {
        return removeBoolean;
    }

    public void setRemoveBoolean(Boolean removeBoolean) {
        this.removeBoolean = removeBoolean;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MemberCondition that = (MemberCondition) o;
        // The display name is left out, so two conditions that differ only by name are equal and
        // hash alike.
        return prop == that.prop && Objects.equals(number, that.number) && Objects.equals(range, that.range)
                && Objects.equals(longnumber, that.longnumber) && Objects.equals(removeBoolean, that.removeBoolean);
    }

    @Override
    public int hashCode() {
        return Objects.hash(number, range, longnumber, prop, removeBoolean);
    }

    @Override
    public String toString() {
        // For example, number A01 with range 40 prints A01(40). With removeBoolean true it prints
        // -A01(40), and a property condition prints its long number alone.
        return (Boolean.TRUE.equals(removeBoolean) ? "-" : "") + (prop ? longnumber : number + "(" + range + ")");
    }
}
