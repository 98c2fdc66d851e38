package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the older Huawei push SDK's receiver base class, which no registry serves. The
 * push server reaches the app through broadcasts to the subclass (declared in the manifest with an
 * intent-filter on ACTION_PUSH); a run plays the server with deliverMessage, and this base turns the broadcasts into the callbacks a subclass overrides.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH = "com.huawei.android.push.intent.STAND_IN";
    private static final String EXTRA_TOKEN = "hw_token";
    private static final String EXTRA_MESSAGE = "hw_message";
    private static final String EXTRA_EVENT = "hw_event";
    private static final String EXTRA_BUNDLE = "hw_bundle";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    public static void deliverMessage(Context context, byte[] message) {
        send(context, new Intent(ACTION_PUSH).putExtra(EXTRA_MESSAGE, message));
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_PUSH.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getBundleExtra(EXTRA_BUNDLE);
        if (extras == null) {
            extras = new Bundle();
        }
        if (intent.hasExtra(EXTRA_TOKEN)) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (intent.hasExtra(EXTRA_MESSAGE)) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MESSAGE), extras);
        } else if (intent.hasExtra(EXTRA_EVENT)) {
            onEvent(context, Event.valueOf(intent.getStringExtra(EXTRA_EVENT)), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /**
     * Whether the message was handled; the base handles none.
     */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
