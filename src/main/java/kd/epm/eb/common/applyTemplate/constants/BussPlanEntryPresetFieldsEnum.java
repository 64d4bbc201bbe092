/*
 * Each constant carries the entry column key of one preset field, read through getColKey; each key
 * is the constant's name in lower case.
 */
package kd.epm.eb.common.applyTemplate.constants;

/**
 * 业务计划分录预置字段：预算主信息（必填单选下拉）、业务计划表（多选下拉）
 */
public enum BussPlanEntryPresetFieldsEnum {
	MAINBUDGETINFO("mainbudgetinfo"),
	BUSINESSPLANSHEET("businessplansheet");

	/**
	 * 分录列标识
	 */
	private final String colKey;

	BussPlanEntryPresetFieldsEnum(String colKey) {
		this.colKey = colKey;
	}

	public String getColKey() {
		return colKey;
	}
}
