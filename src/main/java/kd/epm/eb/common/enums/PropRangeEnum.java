/*
 * Member ranges usable for property values: all, detail and non-detail members, with codes 40, 60
 * and 70 matching RangeEnum.
 */
package kd.epm.eb.common.enums;

/**
 * 属性值的成员范围，编码与 RangeEnum 对应的范围相同
 */
public enum PropRangeEnum {

    /**
     * 全部成员
     */
    PROP_ALL(40),
    /**
     * 明细成员
     */
    PROP_DETAIL(60),
    /**
     * 非明细成员
     */
    PROP_NOT_DETAIL(70);

    private final int value;

    PropRangeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 按编码取范围，未知编码返回 null
     */
    public static PropRangeEnum getRangeByVal(Integer value) {
        for (PropRangeEnum range : values()) {
            // The argument must not be null, because it is unboxed for the int comparison.
            if (range.value == value) {
                return range;
            }
        }
        return null;
    }
}
