package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Huawei HMS SDK's push service base class, which no registry serves. The push
 * server reaches the app by starting its subclass (declared in the manifest with an intent-filter
 * on ACTION_MESSAGING_EVENT) with an intent carrying a new token or a data message. A token is kept for
 * HmsInstanceId.getToken; data messages are dropped while push is turned off.
 */
public class HmsMessageService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";
    private static final String EXTRA_TOKEN = "hms_token";
    private static final String EXTRA_DATA = "hms_data";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            HmsMessaging.prefs(this).edit().putString("token", token).apply();
            onNewToken(token);
        } else if (intent != null && intent.hasExtra(EXTRA_DATA)) {
            if (!HmsMessaging.prefs(this).getBoolean("push_off", false)) {
                onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_DATA)));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
