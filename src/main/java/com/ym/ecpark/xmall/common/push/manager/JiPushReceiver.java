/*
 * Handles JPush broadcasts and forwards them to PushManager under channel number 1, choosing the
 * path by intent action. A registration broadcast supplies the token. A custom message is parsed
 * and reported as received, and an opened notification is parsed and reported as clicked. Both
 * message paths read the same EXTRA_MESSAGE JSON and share parsePushMessage, while broadcasts with
 * any other non-empty action are logged and ignored.
 */
package com.ym.ecpark.xmall.common.push.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.xmall.common.push.bean.PushMessageBean;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

@NBSInstrumented
public class JiPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if(TextUtils.isEmpty(action)) {
            return;
        }
        Logger.getInstance().log("xmall_push", "JiPushReceiver onReceive action = " + action);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String token = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.getInstance().log("xmall_push", "JiPushReceiver onReceive token = " + token);
                // An empty or missing registration id is logged but not stored.
                if(!TextUtils.isEmpty(token)) {
                    PushManager.getInstance().setToken(1, token);
                }
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            Bundle bundle = intent.getExtras();
            if(bundle == null) {
                return;
            }
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Logger.getInstance().log("xmall_push", "JiPushReceiver onReceive message = " + message);
            if (TextUtils.isEmpty(message)) {
                return;
            }
            PushMessageBean messageBean = parsePushMessage(message);
            if (messageBean == null) {
                return;
            }
            PushManager.getInstance().onReceivePushMessage(1, messageBean);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Logger.getInstance().log("xmall_push", "JiPushReceiver onReceive message = " + message);
            if (TextUtils.isEmpty(message)) {
                return;
            }
            PushMessageBean messageBean = parsePushMessage(message);
            if (messageBean == null) {
                return;
            }
            // The tap reaches PushManager with the full parsed bean, so click handling gets the
            // link and param.
            PushManager.getInstance().onMessageClicked(1, messageBean);
        }

    }

    /**
     * Title and description come from the top level, and every other field lives in
     * "custom_content", with sound one level deeper in its "aps" object. Without "custom_content"
     * the bean has only title and content, leaving msgType and templateId at 0 and the other
     * strings null. Missing keys inside objects that are present read as "" or 0. Example:
     * {"title":"T","custom_content":{"type2":2,"url":"u"}} gives title "T", content "", msgType 2,
     * intentUri "u", templateId 0 and sound null.
     */
    private static PushMessageBean parsePushMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            JSONObject object = NBSJSONObjectInstrumentation.init(message);
            PushMessageBean messageBean = new PushMessageBean();
            messageBean.setTitle(object.optString("title"));
            messageBean.setContent(object.optString("description"));
            JSONObject customObject = object.optJSONObject("custom_content");
            if (customObject == null) {
                return messageBean;
            }
            messageBean.setMsgType(customObject.optInt(PushMessageBean.KEY_MSG_TYPE));
            messageBean.setTemplateId(customObject.optLong(PushMessageBean.KEY_TEMPLATE_ID));
            messageBean.setIntentUri(customObject.optString("url"));
            messageBean.setIntentParam(customObject.optString(PushMessageBean.KEY_INTENT_PARAM));
            messageBean.setBusinessId(customObject.optString("businessId"));
            messageBean.setMsgId(customObject.optString("msgId"));
            JSONObject apsObject = customObject.optJSONObject("aps");
            if (apsObject == null) {
                return messageBean;
            }
            messageBean.setSound(apsObject.optString("sound"));
            return messageBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
