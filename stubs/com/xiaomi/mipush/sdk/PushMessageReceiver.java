package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the MiPush SDK's receiver base class. It turns the broadcasts that the stand-in
 * MiPushClient sends for the server into the callbacks a subclass overrides.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        int kind = intent.getIntExtra(MiPushClient.EXTRA_KIND, 0);
        Object payload = intent.getSerializableExtra(MiPushClient.EXTRA_PAYLOAD);
        if (kind == MiPushClient.KIND_COMMAND_RESULT) {
            onCommandResult(context, (MiPushCommandMessage) payload);
        } else if (kind == MiPushClient.KIND_NOTIFICATION_ARRIVED) {
            onNotificationMessageArrived(context, (MiPushMessage) payload);
        } else if (kind == MiPushClient.KIND_NOTIFICATION_CLICKED) {
            onNotificationMessageClicked(context, (MiPushMessage) payload);
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
