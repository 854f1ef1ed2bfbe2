package cn.galvivo.util;

import java.nio.charset.StandardCharsets;

/**
 * Bytes as text: the IM profile's custom fields (a user's pendant url) come as UTF-8 bytes.
 */
public class ByteStringUtils {

    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
