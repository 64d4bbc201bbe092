/*
 * Thin JSON read and write helpers on top of JSONUtils.
 */
package kd.epm.eb.common.utils.base;

import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.StringUtils;

/**
 * JSON工具：按JSONUtils（Jackson，未知属性忽略）读写
 */
public class JsonUtils {

	private JsonUtils() {
	}

	public static String getJsonString(Object obj) {
		return JSONUtils.toString(obj);
	}

	/**
	 * 空串或null得null
	 */
	public static <T> T readValue(String json, Class<T> clazz) {
		// Unlike JSONUtils.parse, whitespace-only text also gives null here; malformed JSON still
		// throws IllegalArgumentException.
		return StringUtils.isBlank(json) ? null : JSONUtils.parse(json, clazz);
	}
}
