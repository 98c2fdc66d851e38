package com.ym.ecpark.common.utils;

import java.util.regex.Pattern;

/**
 * String checks used across the app.
 */
public class StringUtils {

    /**
     * A mainland China mobile number: 11 digits, 1 then 3 to 9.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
