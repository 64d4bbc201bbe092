/*
 * Names the keys used in an RPA ini file, each paired with a localized label, and finds a constant
 * or its label from a key by linear scan. The lookups match keys case-sensitively and return null
 * both for null input and for a key that matches no constant.
 */
package kd.epm.eb.common.regularreport.enums;

import java.util.Arrays;
import java.util.List;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum RpaIniFileEnum {

    ENTERPRISECODE("enterpriseCode", new MultiLangEnumBridge("本企业代码","RpaIniFileEnum_0", "epm-eb-common")),
    PERIOD("period", new MultiLangEnumBridge("预算期间","RpaIniFileEnum_1", "epm-eb-common")),
    REPORTTYPECODE("reportTypeCode",new MultiLangEnumBridge("报表类型码","RpaIniFileEnum_2", "epm-eb-common"));

    private String code;
    /**
     * The null initializer is always overwritten by the constructor.
     */
    private MultiLangEnumBridge bridge = null;

    RpaIniFileEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    /**
     * Returns the enterpriseCode and reportTypeCode keys, leaving out period; the list from
     * Arrays.asList has a fixed size, so add or remove on it throws UnsupportedOperationException.
     */
    public static List<String> getDefaultList() {
        return Arrays.asList(ENTERPRISECODE.getCode(), REPORTTYPECODE.getCode());
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * Returns null both for null input and for an unmatched key; for example, "Period" finds
     * nothing, because only "period" matches.
     */
    public static RpaIniFileEnum getRpaIniFileEnumByNumber(String code) {
        if (code == null) {
            return null;
        }
        for (RpaIniFileEnum enu : values()) {
            if (enu.getCode().equals(code)) {
                return enu;
            }
        }
        return null;
    }

    /**
     * Shares the same case-sensitive scan and null results as getRpaIniFileEnumByNumber, but
     * returns the localized label instead of the constant.
     */
    public static String getNameByCode(String code) {
        if (code == null) {
            return null;
        }
        for (RpaIniFileEnum enu : values()) {
            if (enu.getCode().equals(code)) {
                return enu.getName();
            }
        }
        return null;
    }

}
