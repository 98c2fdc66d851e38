package com.ym.ecpark.common.utils;

/**
 * What is left of retired calls: a trace line that is no longer written anywhere.
 */
public class DeprecatedUtils {

    private DeprecatedUtils() {
    }

    /**
     * Takes the tag and text of a trace that was switched off and writes nothing.
     */
    public static void doNothing(String tag, String message) {
    }
}
