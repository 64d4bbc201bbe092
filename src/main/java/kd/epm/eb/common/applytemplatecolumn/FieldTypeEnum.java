/*
 * Constants only, with no fields; each ordinal follows the declaration order.
 */
package kd.epm.eb.common.applytemplatecolumn;

/**
 * 申请模板动态列的字段类型：文本、复选框、基础资料、多选基础资料
 */
public enum FieldTypeEnum {
	TextField,
	Boolean,
	BaseDataField,
	MulBaseDataField
}
