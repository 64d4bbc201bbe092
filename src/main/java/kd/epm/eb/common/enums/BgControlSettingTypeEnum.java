/*
 * Budget control setting types, each carrying a multilingual display name, a string number equal
 * to the constant's own name, and an integer index used as the lookup key. Index lookups scan
 * values() linearly and return null or an empty string when nothing matches. validateRelation
 * checks a control type index against a period classification index using a lazily filled relation
 * map. When they conflict, it builds a localized message listing the allowed classifications,
 * whose names come from BgControlPeriodTypeEnum. isMonthAddUp tests a string number against the
 * four monthly cumulative types.
 */
package kd.epm.eb.common.enums;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 预算控制设置类型
 *
 */
public enum BgControlSettingTypeEnum {
    /**
     * Indexes are not in declaration order (HALFYEAR is 12, between 2 and 3, and 14 is unused), so
     * getIndex, not ordinal(), is the key the lookups below rely on.
     */
    MONTH(getMONTH(), "MONTH", 1),
    QUARTER(getQUARTER(), "QUARTER", 2),
    HALFYEAR(getHALFYEAR(), "HALFYEAR", 12),
    YEAR(getYEAR(), "YEAR", 3),
    MONTH_ADDUP(getMONTH_ADDUP(), "MONTH_ADDUP", 4),
    QUARTER_ADDUP(getQUARTER_ADDUP(), "QUARTER_ADDUP", 5),
    HALFYEAR_ADDUP(getHALFYEAR_ADDUP(), "HALFYEAR_ADDUP", 13),
    MONTH_HALFYEAR_ADDUP(getMONTH_HALFYEAR_ADDUP(), "MONTH_HALFYEAR_ADDUP", 6),
    QUARTER_HALFYEAR_ADDUP(getQUARTER_HALFYEAR_ADDUP(), "QUARTER_HALFYEAR_ADDUP", 7),
    MONTH_QUARTER_ADDUP(getMONTH_QUARTER_ADDUP(), "MONTH_QUARTER_ADDUP", 8),
    YEAR_MODEL_ADDIP(getYEAR_MODEL_ADDIP(), "YEAR_MODEL_ADDIP", 9),
    QUARTER_MODEL_ADDUP(getQUARTER_MODEL_ADDUP(), "QUARTER_MODEL_ADDUP", 10),
    MONTH_MODEL_ADDUP(getMONTH_MODEL_ADDUP(), "MONTH_MODEL_ADDUP", 11),

    /**
     * The three current-year gross types take indexes 15 to 17.
     */
    MONTH_BY_YEAR_CURR_GROSS(getMONTH_BY_YEAR_CURR_GROSS(), "MONTH_BY_YEAR_CURR_GROSS", 15),
    QUARTER_BY_YEAR_CURR_GROSS(getQUARTER_BY_YEAR_CURR_GROSS(), "QUARTER_BY_YEAR_CURR_GROSS", 16),
    HALFYEAR_BY_YEAR_CURR_GROSS(getHALFYEAR_BY_YEAR_CURR_GROSS(), "HALFYEAR_BY_YEAR_CURR_GROSS", 17),

    WHOLE_PERIOD(getWHOLE_PERIOD(), "WHOLE_PERIOD", 18)
    ;


    private BgControlSettingTypeEnum(MultiLangEnumBridge name, String number, int index) {
        this.name = name;
        this.number = number;
        this.index = index;
    }

    /**
     * Holds the bridge rather than text; getName resolves it on every call instead of caching a
     * string.
     */
    private MultiLangEnumBridge name = null;
    /**
     * In every constant this equals the constant name, and isMonthAddUp compares caller input
     * against it.
     */
    private String number = null;
    private int index = 0;

    private static MultiLangEnumBridge getMONTH() {
        return new MultiLangEnumBridge("按月控制", "BgControlSettingTypeEnum_0", "epm-eb-common");
    }

    private static MultiLangEnumBridge getQUARTER() {
        return new MultiLangEnumBridge("按季控制", "BgControlSettingTypeEnum_1", "epm-eb-common");
    }

    private static MultiLangEnumBridge getHALFYEAR() {
        return new MultiLangEnumBridge("按半年控制", "BgControlSettingTypeEnum_2", "epm-eb-common");
    }


    private static MultiLangEnumBridge getYEAR() {
        return new MultiLangEnumBridge("年度总量", "BgControlSettingTypeEnum_17", "epm-eb-common");
    }

    private static MultiLangEnumBridge getMONTH_ADDUP() {
        return new MultiLangEnumBridge("按月累计（年度）", "BgControlSettingTypeEnum_4", "epm-eb-common");
    }

    private static MultiLangEnumBridge getQUARTER_ADDUP() {
        return new MultiLangEnumBridge("按季累计", "BgControlSettingTypeEnum_5", "epm-eb-common");
    }

    private static MultiLangEnumBridge getHALFYEAR_ADDUP() {
        return new MultiLangEnumBridge("按半年累计", "BgControlSettingTypeEnum_16", "epm-eb-common");
    }

    private static MultiLangEnumBridge getMONTH_HALFYEAR_ADDUP() {
        return new MultiLangEnumBridge("按月累计（半年）", "BgControlSettingTypeEnum_6", "epm-eb-common");
    }

    private static MultiLangEnumBridge getQUARTER_HALFYEAR_ADDUP() {
        return new MultiLangEnumBridge("半年内季累计", "BgControlSettingTypeEnum_7", "epm-eb-common");
    }

    private static MultiLangEnumBridge getMONTH_QUARTER_ADDUP() {
        return new MultiLangEnumBridge("按月累计（季度）", "BgControlSettingTypeEnum_8", "epm-eb-common");
    }

    private static MultiLangEnumBridge getYEAR_MODEL_ADDIP() {
        return new MultiLangEnumBridge("按年累计", "BgControlSettingTypeEnum_9", "epm-eb-common");
    }

    private static MultiLangEnumBridge getQUARTER_MODEL_ADDUP() {
        return new MultiLangEnumBridge("体系内季累计", "BgControlSettingTypeEnum_10", "epm-eb-common");
    }

    private static MultiLangEnumBridge getMONTH_MODEL_ADDUP() {
        return new MultiLangEnumBridge("按月累计（跨年）", "BgControlSettingTypeEnum_11", "epm-eb-common");
    }

    private static MultiLangEnumBridge getMONTH_BY_YEAR_CURR_GROSS() {
        return new MultiLangEnumBridge("当前年按月总量到当前", "BgControlSettingTypeEnum_12", "epm-eb-common");

    }

    private static MultiLangEnumBridge getQUARTER_BY_YEAR_CURR_GROSS() {
        return new MultiLangEnumBridge("当前年按季度总量到当前", "BgControlSettingTypeEnum_15", "epm-eb-common");

    }

    private static MultiLangEnumBridge getHALFYEAR_BY_YEAR_CURR_GROSS() {
        return new MultiLangEnumBridge("当前年按半年总量到当前", "BgControlSettingTypeEnum_18", "epm-eb-common");
    }

    private static MultiLangEnumBridge getWHOLE_PERIOD() {
        return new MultiLangEnumBridge("全周期控制", "BgControlSettingTypeEnum_19", "epm-eb-common");
    }

    /**
     * Delegates to loadKDString each time, so the text is not fixed when the enum is created.
     */
    public String getName() {
        return name.loadKDString();
    }

    @SdkDeprecated
    public String getNumber() {
        return number;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Overloads Enum.valueOf(String) with an index search; unmatched indexes give null, e.g.
     * valueOf(14) returns null while valueOf(12) returns HALFYEAR.
     */
    public static BgControlSettingTypeEnum valueOf(int value){
        for (BgControlSettingTypeEnum _enum : BgControlSettingTypeEnum.values()) {
            if(_enum.getIndex()==value){
                return _enum;
            }
        }

        return null;
    }

    /*根据序号获取枚举名字*/
    public static String getNameByValue(int value) {
        // Unlike valueOf(int), a miss yields "" rather than null, so callers can concatenate the
        // result without a null check.
        for (BgControlSettingTypeEnum bgControlSettingTypeEnum : BgControlSettingTypeEnum.values()) {
            if (bgControlSettingTypeEnum.getIndex() == value) {
                return bgControlSettingTypeEnum.getName();
            }
        }
        return "";
    }

    /**
     * Keys are control type indexes 1 to 5, and values are the period classification indexes each
     * may use; types without a key are unrestricted.
     */
    private static final Map<Integer, List<Integer>> relationMap = Maps.newHashMap();

    /**
     * Synchronized so that concurrent first callers fill the map once; it is filled only while
     * empty and is returned as the same shared instance afterwards.
     */
    private static synchronized Map<Integer, List<Integer>> getRelationMap() {
        if (relationMap.size() < 1) {//按月控制：1  按季控制：1,2   年度总量：1,2,3    按月累计(当年)：1    按季累计：  1，2
            // For example, key 3 (YEAR) allows classifications 1, 2 and 3, while key 1 (MONTH)
            // allows only 1.
            relationMap.put(1, Lists.newArrayList(1));
            relationMap.put(2, Lists.newArrayList(1, 2));
            relationMap.put(3, Lists.newArrayList(1, 2, 3));
            relationMap.put(4, Lists.newArrayList(1));
            relationMap.put(5, Lists.newArrayList(1, 2));
        }
        return relationMap;
    }


    //验证明细类型是否冲突
    public static String validateRelation(int controlTypeValue, int periodClassifyValue) {
        //验证控制方式和时间分类是否冲突
        List<Integer> periodClassifyList = getRelationMap().get(controlTypeValue);
        // Passes when the control type has no entry, e.g. 12 (HALFYEAR), or when the
        // classification is listed; controlType 2 with classification 3 fails because [1, 2] lacks
        // 3.
        if (!CollectionUtils.isEmpty(periodClassifyList) && !periodClassifyList.contains(periodClassifyValue)) {//控制方式和时间分类的关系
            String controlTypeName = BgControlSettingTypeEnum.getNameByValue(controlTypeValue);
            StringBuilder periodClassifyName = new StringBuilder();
            // Joins the allowed classification names with commas, leaving one trailing comma.
            for (Integer s : periodClassifyList) {
                periodClassifyName.append(BgControlPeriodTypeEnum.getNameByValue(s)).append(',');
            }
            if (periodClassifyName.length() > 0) {
                // Drops the trailing comma, so "A,B," becomes "A,B".
                periodClassifyName.deleteCharAt(periodClassifyName.length() - 1);
            }
            // %1 receives the control type name and %2 the joined classification list.
            return ResManager.loadResFormat("控制方式：'%1',只能选择的区间明细分类为：'%2'", "BgControlSettingTypeEnum_13", "epm-eb-common", controlTypeName, periodClassifyName);
        }
        // An empty string signals no conflict, so callers test for emptiness rather than null.
        return "";
    }


    /**
     * True only for an exact, case-sensitive match with the numbers of MONTH_ADDUP,
     * MONTH_HALFYEAR_ADDUP, MONTH_QUARTER_ADDUP or MONTH_MODEL_ADDUP, e.g. "MONTH_ADDUP" is true
     * and "QUARTER_ADDUP" is false.
     */
    public static Boolean isMonthAddUp(String controlType){
       return  Lists.newArrayList(MONTH_ADDUP.getNumber(), MONTH_HALFYEAR_ADDUP.getNumber(), MONTH_QUARTER_ADDUP.getNumber(), MONTH_MODEL_ADDUP.getNumber()).contains(controlType);
    }
}
