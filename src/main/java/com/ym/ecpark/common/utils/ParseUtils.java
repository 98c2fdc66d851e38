/*
 * Parses decimal strings to int or long, returning 0 for null, empty or unparsable input so
 * callers never see a NumberFormatException.
 */
package com.ym.ecpark.common.utils;

import android.text.TextUtils;

public class ParseUtils {

    public static int parseInt(String data) {
        if (TextUtils.isEmpty(data)) {
            return 0;
        }

        int value = 0;

        try {
            // Out-of-range text such as "3000000000", or text with spaces, also fails here and
            // gives 0.
            value = Integer.parseInt(data);
        } catch (Exception e) {
        }

        return value;
    }

    public static long parseLong(String data) {
        if (TextUtils.isEmpty(data)) {
            return 0L;
        }

        long value = 0L;

        try {
            value = Long.parseLong(data);
        } catch (Exception e) {
        }

        return value;
    }
}
