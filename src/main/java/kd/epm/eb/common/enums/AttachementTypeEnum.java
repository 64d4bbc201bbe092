/*
 * Report attachment kinds; only the template kind exists, and its value is the stored type code.
 */
package kd.epm.eb.common.enums;

/**
 * 报表附件类型，value 为 eb_reportattachment.type 的存储值
 */
public enum AttachementTypeEnum {

	/**
	 * 模板附件
	 */
	TEMPLATE("1");

	private final String value;

	AttachementTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
