/*
 * Handles JPush callbacks delivered to a JPushMessageReceiver subclass. Custom in-app messages and
 * opened notifications both carry a JSON string that parseMessage maps onto a PushMessageBean.
 * Received messages go to PushManager.onPushMessageReceived and opened ones go to
 * PushManager.showPush, both with channel code 1. Registration ids are stored as the channel-1
 * token, and alias and tag results are only logged.
 */
package com.ym.ecpark.common.push.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.ym.ecpark.common.push.bean.PushMessageBean;
import com.ym.ecpark.common.log.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JiCustomPushMessageReceiver extends JPushMessageReceiver {
    /**
     * Reads title and description from the top level and every other field from the nested
     * custom_content object, with sound one level deeper under aps. If custom_content is absent,
     * the bean keeps null strings and 0 type codes; if it is present, missing keys become empty
     * strings or 0. Malformed JSON yields null. JiPushReceiver repeats this mapping, so a change
     * to the payload format must be made in both.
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
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Logger.getInstance().debug("xmall_push", "JiCustomPushMessageReceiver onAliasOperatorResult jPushMessage = " + jPushMessage);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        if (context == null) {
            return;
        }
        if (customMessage == null) {
            return;
        }
        Logger.getInstance().debug("xmall_push", "JiCustomPushMessageReceiver onMessage = " + customMessage.toString());
        // The JSON text sits in the message field of the custom message; an empty one ends
        // handling before parsing.
        if (TextUtils.isEmpty(customMessage.message)) {
            return;
        }
        PushMessageBean pushMessageBean = parseMessage(customMessage.message);
        if (pushMessageBean == null) {
            return;
        }
        // 1: JPush channel
        PushManager.getInstance().onPushMessageReceived(1, pushMessageBean);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        if (context == null) {
            return;
        }
        if (notificationMessage == null) {
            return;
        }
        Logger.getInstance().debug("xmall_push", "JiCustomPushMessageReceiver onNotifyMessageOpened = " + notificationMessage.toString());
        // For an opened notification the JSON comes from notificationContent rather than message,
        // and the result goes to showPush instead of being treated as a newly received message.
        if (TextUtils.isEmpty(notificationMessage.notificationContent)) {
            return;
        }
        PushMessageBean pushMessageBean = parseMessage(notificationMessage.notificationContent);
        if (pushMessageBean == null) {
            return;
        }
        PushManager.getInstance().showPush(context, 1, pushMessageBean);
    }

    @Override
    public void onRegister(Context context, String s) {
        // The registration id is logged and passed to setToken as given.
        Logger.getInstance().debug("xmall_push", "JiCustomPushMessageReceiver onRegister registrationID = " + s);
        PushManager.getInstance().setToken(1, s);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        Logger.getInstance().debug("xmall_push", "JiCustomPushMessageReceiver onTagOperatorResult " + jPushMessage);
    }
}
