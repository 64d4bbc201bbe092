/*
 * Defines seven member ranges, from the member alone, through direct or all descendants, to detail
 * or non-detail members. Each range has a numeric code from 10 to 70 in steps of 10 and a
 * localized label. Lookups accept either the int code or its text form; the text form delegates to
 * the int one.
 */
package kd.epm.eb.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 成员范围
 * <p>
 * index 是范围编码：成员条件、维度关系里存的值，也是 IModelCacheHelper.getMember(..., int) 的参数
 */
public enum RangeEnum {

    /**
     * 仅本身
     */
    ONLY(10, "仅本身", "RangeEnum_0"),
    /**
     * 本身及直接下级
     */
    DIRECTSUB(20, "本身及直接下级", "RangeEnum_1"),
    /**
     * 直接下级(不含本身)
     */
    DIRECTSUB_EXCLUDE(30, "直接下级", "RangeEnum_2"),
    /**
     * 本身及所有下级
     */
    ALL(40, "本身及所有下级", "RangeEnum_3"),
    /**
     * 所有下级(不含本身)
     */
    ALL_EXCLUDE(50, "所有下级", "RangeEnum_4"),
    /**
     * 所有明细(叶子)
     */
    ALL_DETAIL(60, "所有明细", "RangeEnum_5"),
    /**
     * 所有非明细
     */
    ALL_NOT_DETAIL(70, "所有非明细", "RangeEnum_6");

    private final int index;
    private final String name;
    private final String resKey;

    RangeEnum(int index, String name, String resKey) {
        this.index = index;
        this.name = name;
        this.resKey = resKey;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Loads the label in the current language on every call, with the Chinese text as the default.
     */
    public String getName() {
        return ResManager.loadKDString(name, resKey, "epm-eb-common");
    }

    /**
     * 按编码取范围，未知编码返回 null
     */
    public static RangeEnum getRangeByVal(int index) {
        for (RangeEnum range : values()) {
            if (range.index == index) {
                return range;
            }
        }
        return null;
    }

    /**
     * 按编码文本取范围，空或非数字返回 null
     */
    public static RangeEnum getRangeByVal(String index) {
        // The text is trimmed and must be an optional minus sign followed by digits. For example,
        // " 40 " gives ALL, while "4a" or null gives null.
        if (index == null || !index.trim().matches("-?\\d+")) {
            return null;
        }
        // Digits that exceed the int range make parseInt throw NumberFormatException.
        return getRangeByVal(Integer.parseInt(index.trim()));
    }
}
