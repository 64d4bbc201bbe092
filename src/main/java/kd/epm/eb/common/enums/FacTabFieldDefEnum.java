/*
 * Names fact table columns; only the money measure column FMONEY is listed.
 */
package kd.epm.eb.common.enums;

/**
 * 事实表(多维库)字段
 */
public enum FacTabFieldDefEnum {
    // 金额度量
    FIELD_MONEY("FMONEY");

    private final String field;

    FacTabFieldDefEnum(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
