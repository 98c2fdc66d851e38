/*
 * Listener contract for push events: token arrival, received messages and clicked notifications,
 * each tagged with a channel code.
 */
package com.ym.ecpark.common.push.manager;

import com.ym.ecpark.common.push.bean.PushMessageBean;

public interface PushCallback {
    void onTokenReceived(int type, String token);

    void onMessageReceived(int type, PushMessageBean bean);

    void onNotificationClicked(int type, PushMessageBean bean);
}
