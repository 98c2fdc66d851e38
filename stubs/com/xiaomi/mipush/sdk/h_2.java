package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the obfuscated MiPush SDK class the app calls as h_2: I registers the app with its
 * id and key, i0 pauses push, n clears the notifications shown for pushes. The registration id
 * itself comes from the server, as a register command result broadcast to PushMessageReceiver.
 */
public class h_2 {
    private static final String PREFS = "mipush_stand_in";

    public static void I(Context context, String appId, String appKey) {
        prefs(context).edit()
                .putString("app_id", appId)
                .putString("app_key", appKey)
                .putBoolean("paused", false)
                .apply();
    }

    public static void i0(Context context) {
        prefs(context).edit().putBoolean("paused", true).apply();
    }

    public static void n(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    static boolean isPaused(Context context) {
        return prefs(context).getBoolean("paused", false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
