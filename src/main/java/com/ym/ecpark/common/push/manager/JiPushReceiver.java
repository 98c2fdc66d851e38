/*
 * Listens for JPush broadcast intents and dispatches on the action. A registration action stores
 * the id as the channel-1 token, a received-message action forwards the parsed message to
 * PushManager, and a notification-opened action asks PushManager to show it. Each branch reads its
 * value from the intent extras and stops at a missing bundle or an empty string. Any other action
 * is ignored after logging.
 */
package com.ym.ecpark.common.push.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ym.ecpark.common.push.bean.PushMessageBean;
import com.ym.ecpark.common.log.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JiPushReceiver extends BroadcastReceiver {
    /**
     * Uses the same mapping as JiCustomPushMessageReceiver: title and description at the top
     * level, ids, types and link under custom_content, and sound under custom_content.aps. Returns
     * null only for empty text or malformed JSON.
     */
    private static PushMessageBean parseMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            PushMessageBean bean = new PushMessageBean();
            bean.setTitle(jsonObject.optString("title"));
            bean.setContent(jsonObject.optString("description"));
            JSONObject customJsonObject = jsonObject.optJSONObject("custom_content");
            if (customJsonObject != null) {
                bean.setMsgType(customJsonObject.optInt("type2"));
                bean.setTemplateId(customJsonObject.optLong("type"));
                bean.setIntentUri(customJsonObject.optString("url"));
                bean.setIntentParam(customJsonObject.optString("param"));
                bean.setBusinessId(customJsonObject.optString("businessId"));
                bean.setMsgId(customJsonObject.optString("msgId"));
                bean.setBizArgs(customJsonObject.optString("bizArgs"));
                JSONObject aps = customJsonObject.optJSONObject("aps");
                if (aps != null) {
                    bean.setSound(aps.optString("sound"));
                }
            }
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (intent == null) {
            return;
        }

        // An intent without an action cannot be routed, so handling ends here before logging.
        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        Logger.getInstance().debug("xmall_push", "JiPushReceiver onReceive action = " + action);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // EXTRA_REGISTRATION_ID holds the JPush registration id, which serves as this
            // channel's token.
            String token = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Logger.getInstance().debug("xmall_push", "JiPushReceiver onReceive token = " + token);
            if (TextUtils.isEmpty(token)) {
                return;
            }
            // 1: JPush channel
            PushManager.getInstance().setToken(1, token);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // The custom message body is read from EXTRA_MESSAGE and must be the JSON that
            // parseMessage expects.
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Logger.getInstance().debug("xmall_push", "JiPushReceiver onReceive message = " + message);
            if (TextUtils.isEmpty(message)) {
                return;
            }
            PushMessageBean pushMessageBean = parseMessage(message);
            if (pushMessageBean == null) {
                return;
            }
            PushManager.getInstance().onPushMessageReceived(1, pushMessageBean);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // This branch also reads EXTRA_MESSAGE, so an opened notification is shown only when
            // that extra carries the JSON payload; without it, handling ends at the empty check.
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Logger.getInstance().debug("xmall_push", "JiPushReceiver onReceive message = " + message);
            if (TextUtils.isEmpty(message)) {
                return;
            }
            PushMessageBean pushMessageBean = parseMessage(message);
            if (pushMessageBean == null) {
                return;
            }
            // Unlike the received-message branch, an opened notification goes to showPush together
            // with the receiver's context.
            PushManager.getInstance().showPush(context, 1, pushMessageBean);
        }
    }
}
