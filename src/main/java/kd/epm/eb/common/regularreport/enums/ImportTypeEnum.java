/*
 * Maps each import type to a localized display name and a one-character numeric code, "1" to "3",
 * in declaration order.
 */
package kd.epm.eb.common.regularreport.enums;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * Description: 导入文件类型。
 */
public enum ImportTypeEnum {
    /**
     * 导入文件类型枚举
     */
    EXCEL(new MultiLangEnumBridge("Excel导入", "ImportTypeEnum_0", "epm-eb-common"), "1"),
    INTERFACE(new MultiLangEnumBridge("接口导入", "ImportTypeEnum_1", "epm-eb-common"), "2"),
    JSON(new MultiLangEnumBridge("Json导入", "ImportTypeEnum_2", "epm-eb-common"), "3");

    /**
     * 导入文件类型名称
     */
    private MultiLangEnumBridge bridge;

    /**
     * 导入文件类型值
     */
    private String value;

    ImportTypeEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    /**
     * Resolves the localized text through the bridge on every call rather than caching it, so the
     * result follows the current language.
     */
    public String getName(){
        return this.bridge.loadKDString();
    }

    /**
     * Returns the stored code, for example "2" for INTERFACE; no lookup from a code back to a
     * constant is provided.
     */
    public String getValue() {
        return value;
    }

}
