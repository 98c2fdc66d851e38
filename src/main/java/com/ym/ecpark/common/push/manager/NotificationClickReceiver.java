package com.ym.ecpark.common.push.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ym.ecpark.common.push.bean.PushMessageBean;

/**
 * Receives the tap on a notification PushNotifier posted: the bean under "Push_Data" and the
 * channel under "Push_Type" go on to PushManager.showPush.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Object data = intent.getSerializableExtra("Push_Data");
        if (!(data instanceof PushMessageBean)) {
            return;
        }
        int pushType = intent.getIntExtra("Push_Type", 1);
        PushManager.getInstance().showPush(context, pushType, (PushMessageBean) data);
    }
}
