/*
 * Hands out new global long ids by delegating to DBServiceHelper.
 */
package kd.epm.eb.common.utils;

import kd.bos.servicehelper.DBServiceHelper;

/**
 * 全局唯一标识
 */
public class GlobalIdUtil {

	private GlobalIdUtil() {
	}

	/**
	 * 新的全局唯一long标识
	 */
	public static long genGlobalLongId() {
		return DBServiceHelper.genGlobalLongId();
	}
}
