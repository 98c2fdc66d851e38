package com.huawei.hms.push;

import android.content.Context;
import android.content.SharedPreferences;

import d.c.c.a.f_2;

/**
 * Stand-in for the Huawei HMS SDK's push switch. Turning push on or off is kept on the device;
 * while it is off, HmsMessageService drops the data messages the server sends.
 */
public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public f_2 turnOnPush() {
        prefs(context).edit().putBoolean("push_off", false).apply();
        return new f_2(null);
    }

    public f_2 turnOffPush() {
        prefs(context).edit().putBoolean("push_off", true).apply();
        return new f_2(null);
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE);
    }
}
