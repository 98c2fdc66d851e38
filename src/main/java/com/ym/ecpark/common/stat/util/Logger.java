/*
 * Logs under the YmStat tag. logLevel stays 1, so info and error always log.
 */
package com.ym.ecpark.common.stat.util;

import android.util.Log;

public class Logger {
    private static int logLevel = 1;

    public static void info(String msg) {
        if (Logger.logLevel <= 3) {
            Log.i("YmStat", msg);
        }
    }

    public static void error(String msg) {
        if (Logger.logLevel <= 5) {
            Log.e("YmStat", msg);
        }
    }
}
