/*
 * Stand-in for com.albetor.sdk.util.MaaLog of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * Writes the SDK's messages to the Android log.
 */
package com.albetor.sdk.util;

import android.util.Log;

public class MaaLog {

    public static String tag(String name) {
        return name == null || name.isEmpty() ? "MAA" : "MAA." + name;
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
