package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the JPush (Jiguang) Android SDK entry class, which no registry serves. The real SDK
 * keeps a connection to the JPush servers: they assign this install a registration id and push
 * messages to it. No server is reached here. init/stopPush/resumePush keep the local state, and a
 * run plays the server's part with the deliver* methods, which broadcast to the app's receivers
 * (JiPushReceiver or a JPushMessageReceiver subclass, whichever the manifest declares) the way the
 * SDK hands them what the server sent.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String TAG = "JPushStandIn";
    private static final String PREFS = "jpush_stand_in";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        log("init");
    }

    /**
     * The id the server assigned with the last deliverRegistrationId, or "" before any.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
        log("stopPush");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        log("resumePush");
    }

    /**
     * The server assigns this install its registration id: it is kept for getRegistrationID and
     * broadcast to the app's receivers.
     */
    public static void deliverRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString("registration_id", registrationId).apply();
        send(context, new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    /**
     * The server pushes a custom message (the JSON text the receivers parse). Dropped while push
     * is stopped, as the server sends nothing to a stopped device.
     */
    public static void deliverMessage(Context context, String message) {
        if (prefs(context).getBoolean("stopped", false)) {
            log("stopped, message dropped");
            return;
        }
        send(context, new Intent(ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_MESSAGE, message));
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        log("broadcast " + intent.getAction());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
