/*
 * Receives Huawei HMS push callbacks and forwards them to PushManager under channel number 3. A
 * non-empty token goes to setToken. A pass-through byte payload is decoded, parsed from JSON into
 * a PushMessageBean and reported as received. A notification tap is reported as a click, and push
 * state changes are only logged.
 */
package com.ym.ecpark.xmall.common.push.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.common.utils.CharsetUtils;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.common.push.bean.PushMessageBean;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class HuaWeiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // An empty token is dropped after the superclass has seen it, so PushManager never gets an
        // empty value from this channel.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Logger.getInstance().log("xmall_push", "HuaWeiPushReceiver onToken = " + token);
        PushManager.getInstance().setToken(3, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        if (context == null || msg == null) {
            return false;
        }
        String message = CharsetUtils.decode(msg);
        Logger.getInstance().log("xmall_push", "HuaWeiPushReceiver onPushMsg msg = " + message);
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        PushMessageBean messageBean = parsePushMessage(context, message);
        if (messageBean == null) {
            return false;
        }
        PushManager.getInstance().onReceivePushMessage(3, messageBean);
        // The superclass result is returned only for a payload that produced a bean; null input,
        // an empty decode or unparseable JSON return false without calling the superclass.
        return super.onPushMsg(context, msg, bundle);
    }

    /**
     * The title always comes from the app_name resource, never from the payload. Missing top-level
     * keys give "" or 0 through the opt getters, while content and sound are read only from a
     * nested "aps" object and stay null when it is absent. Example:
     * {"msgId":"m1","type":7,"aps":{"alert":"Hi"}} gives msgId "m1", templateId 7, msgType 0,
     * content "Hi" and sound "".
     */
    private static PushMessageBean parsePushMessage(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(message);
            PushMessageBean messageBean = new PushMessageBean();
            messageBean.setTitle(context.getResources().getString(R.string.app_name));
            messageBean.setMsgId(jsonObject.optString("msgId"));
            messageBean.setTemplateId(jsonObject.optLong(PushMessageBean.KEY_TEMPLATE_ID));
            messageBean.setMsgType(jsonObject.optInt(PushMessageBean.KEY_MSG_TYPE));
            // The link is read from "url", not from KEY_INTENT_URI.
            messageBean.setIntentUri(jsonObject.optString("url"));
            messageBean.setIntentParam(jsonObject.optString(PushMessageBean.KEY_INTENT_PARAM));
            messageBean.setBusinessId(jsonObject.optString("businessId"));
            JSONObject apsObject = jsonObject.optJSONObject("aps");
            if (apsObject == null) {
                return messageBean;
            }
            messageBean.setContent(apsObject.optString("alert"));
            messageBean.setSound(apsObject.optString("sound"));
            return messageBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        if (context == null || event == null) {
            return;
        }
        Logger.getInstance().log("xmall_push", "HuaWeiPushReceiver onEvent event = " + event);
        if (Event.NOTIFICATION_OPENED == event || Event.NOTIFICATION_CLICK_BTN == event) {
            // 0 is the default when the extra is absent, so only a real id cancels a notification.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String message = extras.getString("pushMsg", "");
            Logger.getInstance().log("xmall_push", "HuaWeiPushReceiver onEvent message = " + message);
            // The pushMsg extra is only logged, and the click is reported with a null bean, so
            // listeners get no message details from this channel.
            PushManager.getInstance().onMessageClicked(3, null);
        }
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
        Logger.getInstance().log("xmall_push", "HuaWeiPushReceiver onPushState pushState = " + pushState);
    }
}
