/*
 * Turns a string into Base64 gzip text and back, with UTF-8 on both sides so that
 * unCompress(compress(s)) equals s.
 */
package kd.epm.eb.common.utils.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 字符串压缩：UTF-8 文本 gzip 后转 Base64 文本；解压得回原字符串
 */
public class NewGzipUtils {

    private NewGzipUtils() {
    }

    public static String compress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
        }
        // The bytes are read only after the try block closes the gzip stream, which writes its
        // trailer; reading earlier would give incomplete data.
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    public static Object unCompress(String compressData) throws IOException {
        // Text that is not Base64 makes the decoder throw IllegalArgumentException; bytes that are
        // not gzip make the stream throw IOException.
        byte[] bytes = Base64.getDecoder().decode(compressData);
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
