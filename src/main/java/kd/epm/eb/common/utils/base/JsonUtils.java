package kd.epm.eb.common.utils.base;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具（Jackson）：未知属性忽略；setter返回this的bean同样可读写
 */
public class JsonUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private JsonUtils() {
	}

	public static String getJsonString(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * 空串或null得null
	 */
	public static <T> T readValue(String json, Class<T> clazz) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return MAPPER.readValue(json, clazz);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
