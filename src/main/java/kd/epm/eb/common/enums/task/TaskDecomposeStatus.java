/*
 * Task decomposition record states; only the decomposed state exists, stored as "1".
 */
package kd.epm.eb.common.enums.task;

/**
 * 任务拆分记录状态，value 为 eb_taskdecompose_entity.status 的存储值
 */
public enum TaskDecomposeStatus {

	/**
	 * 已拆分
	 */
	DECOMPOSED("1");

	private final String value;

	TaskDecomposeStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 根据存储值获取状态，未知值返回 null
	 */
	public static TaskDecomposeStatus getEnumByValue(String value) {
		for (TaskDecomposeStatus status : values()) {
			// The comparison is case-sensitive and accepts null: a null or unknown value returns
			// null.
			if (status.value.equals(value)) {
				return status;
			}
		}
		return null;
	}
}
