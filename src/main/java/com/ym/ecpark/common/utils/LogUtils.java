/*
 * Passes the tag and message straight to Android's Log.i at info level.
 */
package com.ym.ecpark.common.utils;

import android.util.Log;

@Deprecated
public class LogUtils {

    public static void info(String TAG, String errorlog) {
        Log.i(TAG, errorlog);
    }

}
