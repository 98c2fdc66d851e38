package com.ym.ecpark.common.utils;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * Text and byte conversions in UTF-8.
 */
public class CharsetUtils {

    /**
     * Removes the line breaks that wrapped Base64 text carries, so the value is one line. Base64
     * decoding ignores them, so the result decodes to the same bytes.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\r", "").replace("\n", "");
    }

    /**
     * A value OkHttp accepts in a header: returned as it is when it holds only printable ASCII,
     * otherwise URL-encoded in UTF-8. null gives "".
     */
    public static String encodeHeader(String value) {
        if (value == null) {
            return "";
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c <= '\u001f' && c != '\t') || c >= '\u007f') {
                try {
                    return URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    return "";
                }
            }
        }
        return value;
    }

    /**
     * A new random UUID in its usual 36-character form.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
