/*
 * Reads an object back from a page cache, using the class's full name as the key and JSON as the
 * stored form.
 */
package kd.epm.eb.common.utils.base;

import kd.bos.form.IPageCache;

/**
 * 页面缓存工具：对象以JSON存放在以类全名为键的页面缓存中
 */
public class CacheUtils {

	private CacheUtils() {
	}

	/**
	 * 取页面缓存中该类的对象，没有时为null
	 */
	public static <T> T get(IPageCache pageCache, Class<T> clazz) {
		if (pageCache == null) {
			return null;
		}
		return JsonUtils.readValue(pageCache.get(clazz.getName()), clazz);
	}
}
