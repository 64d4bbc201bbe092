/*
 * Turns varargs into an array; a passed array is returned itself.
 */
package kd.epm.eb.common.utils.base;

/**
 * 集合工具
 */
public class CollUtils {

	private CollUtils() {
	}

	/**
	 * 参数即数组，原样返回
	 */
	@SafeVarargs
	public static <T> T[] getArray(T... items) {
		return items;
	}
}
