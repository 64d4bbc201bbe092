/*
 * Lists the mapping tabs that can be selected, each paired with a localized title and the
 * lowercase key stored as its value. Only per-constant getters exist, so code that turns a tab key
 * back into a constant has to loop over values() and compare getValue().
 */
package kd.epm.eb.common.regularreport.enums;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * 可选择的映射页签
 */
public enum TabKeyEnum {

    BASESET(new MultiLangEnumBridge("基础设置", "TabKeyEnum_0", "epm-eb-common"), "baseset"),
    ORGMAPPING(new MultiLangEnumBridge("组织映射", "TabKeyEnum_1", "epm-eb-common"), "orgmapping"),
    RPTMAPPING(new MultiLangEnumBridge("报表映射", "TabKeyEnum_2", "epm-eb-common"), "rptmapping"),
    CELLMAPPING(new MultiLangEnumBridge("单元格映射", "TabKeyEnum_3", "epm-eb-common"), "cellmapping"),
    PERIODMAPPING(new MultiLangEnumBridge("期间映射", "TabKeyEnum_4", "epm-eb-common"), "periodmapping"),
    FORMULAMAPPING(new MultiLangEnumBridge("公式映射", "TabKeyEnum_5", "epm-eb-common"), "formulamapping");

    /**
     * Assigns fields that are declared below it, which Java allows because field order does not
     * affect constructor access.
     */
    TabKeyEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    private MultiLangEnumBridge bridge;
    private String value;

    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * Returns the tab key, for example "cellmapping" for CELLMAPPING.
     */
    public String getValue() {
        return value;
    }


}
