/*
 * Wraps one shared Jackson ObjectMapper that skips unknown properties and serializes beans without
 * properties, and turns Jackson's checked errors into IllegalArgumentException so callers need no
 * try blocks.
 */
package kd.epm.eb.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * JSON 工具类（Jackson）.
 */
public class JSONUtils {

    /**
     * Shared by every call and handed out by getMapper, so reconfiguring it changes behaviour for
     * all users of this class.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    public static String toString(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static <T> T parse(String json, JavaType javaType) {
        // Only null and the empty string short-circuit to null; whitespace-only text still goes to
        // Jackson.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(json, javaType);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static <T> T parse(String json, Class<T> clazz) {
        // A plain Class cannot carry generic arguments; use the JavaType overload for types such
        // as List<Foo>.
        return parse(json, MAPPER.getTypeFactory().constructType(clazz));
    }
}
