package kd.epm.eb.common.utils.base;

import kd.epm.eb.common.utils.IDUtils;

/**
 * 对象工具
 */
public class ObjUtils {

	private ObjUtils() {
	}

	/**
	 * null 得 null，其余取 toString()
	 */
	public static String getString(Object obj) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * id 为 null 或 0
	 */
	public static boolean nullOrZero(Long id) {
		return IDUtils.isNull(id);
	}
}
