/*
 * Receives Huawei push callbacks, turns each data payload into a PushMessageBean and hands it to
 * PushManager with channel code 3; new tokens go to PushManager under the same code. The payload
 * is a JSON string whose top-level keys hold ids, types and the link, while the display text and
 * sound sit in a nested aps object. Empty input or a failed parse ends the callback silently after
 * logging.
 */
package com.ym.ecpark.common.push.manager;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.common.push.bean.PushMessageBean;
import com.ym.ecpark.common.log.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HwPushMessageService extends HmsMessageService {
    /**
     * Returns null for a missing context, empty text or malformed JSON, and otherwise a bean,
     * since optString and optLong give an empty string or 0 for absent keys. The title is always
     * the app name, never a payload value.
     */
    private PushMessageBean parseMessage(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            PushMessageBean bean = new PushMessageBean();
            bean.setTitle(context.getResources().getString(R.string.app_name));
            bean.setMsgId(jsonObject.optString("msgId"));
            bean.setTemplateId(jsonObject.optLong("type"));
            bean.setMsgType(jsonObject.optInt("type2"));
            bean.setIntentUri(jsonObject.optString("url"));
            bean.setIntentParam(jsonObject.optString("param"));
            bean.setBusinessId(jsonObject.optString("businessId"));
            bean.setBizArgs(jsonObject.optString("bizArgs"));
            // Without aps, content and sound stay null.
            JSONObject aps = jsonObject.optJSONObject("aps");
            if (aps != null) {
                bean.setContent(aps.optString("alert"));
                bean.setSound(aps.optString("sound"));
            }
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null) {
            return;
        }
        // getData returns the raw data payload as a string, and it is logged before any check.
        String message = remoteMessage.getData();
        Logger.getInstance().debug("xmall_push", "HwPushMessageService onMessageReceived data = " + message);
        Logger.getInstance().log("xmall_push", "HwPushMessageService onMessageReceived data = " + message);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Logger.getInstance().debug("xmall_push", "HuaWeiPushReceiver onPushMsg msg = " + message);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        PushMessageBean pushMessageBean = parseMessage(getApplicationContext(), message);
        if (pushMessageBean == null) {
            return;
        }
        // 3: Huawei push channel
        PushManager.getInstance().onPushMessageReceived(3, pushMessageBean);
    }

    @Override
    public void onNewToken(String token) {
        // The super call runs before the empty check, so the base class sees every token.
        super.onNewToken(token);
        Logger.getInstance().debug("xmall_push", "HwPushMessageService onNewToken token = " + token);
        Logger.getInstance().log("xmall_push", "HwPushMessageService onNewToken token = " + token);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        PushManager.getInstance().setToken(3, token);
    }
}
