package com.ym.ecpark.common.utils;

import android.text.TextUtils;

/**
 * Compares dotted version names such as "1.8.3" part by part as numbers.
 */
public class VersionUtils {

    private VersionUtils() {
    }

    /**
     * -1 when first is older than second, 1 when newer, 0 when equal. A missing part counts as 0,
     * and so do the non-digits of a part ("3-beta" is 3).
     */
    public static int compareVersion(String first, String second) {
        String[] a = TextUtils.isEmpty(first) ? new String[0] : first.trim().split("\\.");
        String[] b = TextUtils.isEmpty(second) ? new String[0] : second.trim().split("\\.");
        int length = Math.max(a.length, b.length);
        for (int i = 0; i < length; i++) {
            long x = i < a.length ? parsePart(a[i]) : 0;
            long y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parsePart(String part) {
        long value = 0;
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
