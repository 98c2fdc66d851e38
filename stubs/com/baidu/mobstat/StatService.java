package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu Mobile Statistics SDK, an analytics service no registry serves. It sends
 * and records nothing; it only lets the app's calls run.
 */
public class StatService {

    public static void autoTrace(Context context) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
