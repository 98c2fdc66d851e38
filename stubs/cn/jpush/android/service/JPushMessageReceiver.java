package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for the JPush SDK's receiver base class. It turns the broadcasts that the stand-in
 * JPushInterface sends for the server (registration id, custom message, notification opened) into
 * the callbacks a subclass overrides. Declare the subclass in the manifest with an intent-filter on
 * the three JPushInterface.ACTION_* actions.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            CustomMessage customMessage = new CustomMessage();
            customMessage.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            onMessage(context, customMessage);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            NotificationMessage notificationMessage = new NotificationMessage();
            notificationMessage.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            onNotifyMessageOpened(context, notificationMessage);
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
