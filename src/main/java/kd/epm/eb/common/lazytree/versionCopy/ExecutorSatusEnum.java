/*
 * Translates version copy execution status codes running, success and fail to the entry values 0,
 * 1 and 2.
 */
package kd.epm.eb.common.lazytree.versionCopy;

/**
 * 版本复制执行状态：执行记录中的状态编码 -> 树分录“状态”列的值
 */
public enum ExecutorSatusEnum {
	RUNNING("running", "0"),
	SUCCESS("success", "1"),
	FAIL("fail", "2");

	/**
	 * 执行记录中的状态编码
	 */
	private final String code;

	/**
	 * 分录中展示的值
	 */
	private final String value;

	ExecutorSatusEnum(String code, String value) {
		this.code = code;
		this.value = value;
	}

	/**
	 * 按状态编码取展示值，未知编码返回null
	 */
	public static String getValue(String code) {
		for (ExecutorSatusEnum statusEnum : values()) {
			// The match is case-sensitive. For example, "fail" gives "2", while "FAIL" or null
			// gives null.
			if (statusEnum.code.equals(code)) {
				return statusEnum.value;
			}
		}
		return null;
	}
}
