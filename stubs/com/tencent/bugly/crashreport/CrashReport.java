package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Tencent Bugly crash reporting SDK, a crash service no registry serves. It sends
 * and records nothing; it only lets the app's calls run.
 */
public class CrashReport {

    public static void initCrashReport(Context context) {
    }

    public static void putUserData(Context context, String key, String value) {
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    public static void setUserId(String userId) {
    }

    public static void postCatchedException(Throwable throwable) {
    }
}
