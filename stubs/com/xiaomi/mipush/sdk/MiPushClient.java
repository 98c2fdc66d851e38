package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/**
 * Stand-in for the Xiaomi MiPush SDK client class, which no registry serves. The real SDK talks to
 * the MiPush servers; none is reached here. A run plays the server's part with the deliver*
 * methods, which broadcast to the app's PushMessageReceiver subclass (declared in the manifest
 * with an intent-filter on ACTION_RECEIVE_MESSAGE) as the SDK hands it what the server sent.
 * Registering and pausing are the obfuscated h_2 calls the app makes.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_PAYLOAD = "mipush_payload";
    static final int KIND_COMMAND_RESULT = 1;
    static final int KIND_NOTIFICATION_ARRIVED = 2;
    static final int KIND_NOTIFICATION_CLICKED = 3;

    /**
     * The server answers a registration: resultCode ErrorCode.SUCCESS with the registration id, or
     * a failure code.
     */
    public static void deliverRegisterResult(Context context, long resultCode, String registrationId) {
        MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER,
                Collections.singletonList(registrationId), resultCode);
        send(context, KIND_COMMAND_RESULT, message);
    }

    /**
     * The server pushed a notification message. Dropped while push is paused (h_2.i0), as the
     * server sends nothing to a paused device.
     */
    public static void deliverNotificationArrived(Context context, MiPushMessage message) {
        if (h_2.isPaused(context)) {
            return;
        }
        send(context, KIND_NOTIFICATION_ARRIVED, message);
    }

    /**
     * The user tapped the notification that the SDK showed for this message.
     */
    public static void deliverNotificationClicked(Context context, MiPushMessage message) {
        send(context, KIND_NOTIFICATION_CLICKED, message);
    }

    private static void send(Context context, int kind, java.io.Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KIND, kind);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
