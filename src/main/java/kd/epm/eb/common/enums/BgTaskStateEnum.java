package kd.epm.eb.common.enums;

/**
 * 任务处理状态，number 为 eb_taskprocess.state 的存储值
 */
public enum BgTaskStateEnum {

	/**
	 * 未开始
	 */
	UNSTARTED("0"),

	/**
	 * 进行中
	 */
	UNDERWAY("1"),

	/**
	 * 已完成
	 */
	COMPLETED("2");

	private final String number;

	BgTaskStateEnum(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
