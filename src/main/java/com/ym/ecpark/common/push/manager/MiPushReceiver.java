/*
 * Handles Xiaomi push callbacks under channel code 2. A successful register command stores the
 * returned id as the token, and an arrived notification is converted and forwarded to PushManager.
 * A clicked notification is shown through PushManager when the main activity exists; otherwise it
 * starts MainActivity with the link, parameter and title as extras. parseMessage builds the shared
 * bean from the message title, content and extra map.
 */
package com.ym.ecpark.common.push.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.ym.ecpark.common.push.bean.PushMessageBean;
import com.ym.ecpark.common.utils.ParseUtils;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.common.log.core.Logger;
import app.context.AppContextHolder;

import java.util.List;
import java.util.Map;

public class MiPushReceiver extends PushMessageReceiver {
    /**
     * Never returns null for a non-null message. The link, parameter and type codes come from the
     * extra map under the PushMessageBean key constants, so those constants set the keys the
     * sender must use. The type codes are parsed only when non-empty and otherwise stay 0; the ids
     * are read under plain string keys.
     */
    private static PushMessageBean parseMessage(MiPushMessage miPushMessage) {
        if (miPushMessage == null) {
            return null;
        }
        PushMessageBean pushMessageBean = new PushMessageBean();
        pushMessageBean.setTitle(miPushMessage.getTitle());
        pushMessageBean.setContent(miPushMessage.getContent());
        Map<String, String> map = miPushMessage.getExtra();
        if (map != null) {
            pushMessageBean.setIntentUri(map.get(PushMessageBean.KEY_INTENT_URI));
            pushMessageBean.setIntentParam(map.get(PushMessageBean.KEY_INTENT_PARAM));
            String msgType = map.get(PushMessageBean.KEY_MSG_TYPE);
            if (!TextUtils.isEmpty(msgType)) {
                pushMessageBean.setMsgType(ParseUtils.parseInt(msgType));
            }
            String templateId = map.get(PushMessageBean.KEY_TEMPLATE_ID);
            if (!TextUtils.isEmpty(templateId)) {
                pushMessageBean.setTemplateId(ParseUtils.parseLong(templateId));
            }
            pushMessageBean.setBusinessId(map.get("businessId"));
            pushMessageBean.setMsgId(map.get("msgId"));
            pushMessageBean.setBizArgs(map.get("bizArgs"));
        }
        return pushMessageBean;
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
        if (context == null) {
            return;
        }
        if (miPushCommandMessage == null) {
            return;
        }
        Logger.getInstance().debug("xmall_push", "MiPushReceiver onCommandResult miPushCommandMessage = " + miPushCommandMessage);
        String command = miPushCommandMessage.getCommand();
        if (TextUtils.isEmpty(command)) {
            return;
        }
        String registerId = null;
        String alias = null;
        // Argument 0 is read as the registration id and argument 1 as the alias; with fewer
        // arguments, these stay null.
        List<String> commandArguments = miPushCommandMessage.getCommandArguments();
        if (commandArguments != null && commandArguments.size() > 0) {
            registerId = commandArguments.get(0);
            if (commandArguments.size() > 1) {
                alias = commandArguments.get(1);
            }
        }
        long result = miPushCommandMessage.getResultCode();
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            // A result code of 0 marks success; failed registrations and all other commands are
            // only logged.
            if (result == 0) {
                Logger.getInstance().debug("xmall_push", "MiPushReceiver onCommandResult COMMAND_REGISTER registerId = " + registerId);
                // 2: Xiaomi push channel
                PushManager.getInstance().setToken(2, registerId);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        Logger.getInstance().debug("xmall_push", "MiPushReceiver onNotificationMessageArrived miPushMessage = " + miPushMessage);
        if (miPushMessage == null) {
            return;
        }
        PushMessageBean pushMessageBean = parseMessage(miPushMessage);
        if (pushMessageBean == null) {
            return;
        }
        // The arrived message is forwarded like a received message, with channel code 2.
        PushManager.getInstance().onPushMessageReceived(2, pushMessageBean);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        Logger.getInstance().debug("xmall_push", "MiPushReceiver onNotificationMessageClicked miPushMessage = " + miPushMessage);
        if (miPushMessage == null) {
            return;
        }
        PushMessageBean pushMessageBean = parseMessage(miPushMessage);
        if (pushMessageBean == null) {
            return;
        }
        // When the main activity already exists, the message goes through showPush; otherwise the
        // app is started with the message data in the launch intent.
        boolean hasHome = AppContextHolder.hasMainActivity();
        if (hasHome) {
            PushManager.getInstance().showPush(context, 2, pushMessageBean);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            // Each extra is added only when its value is non-empty, so MainActivity finds
            // intent_url, param or title only when it has text.
            if (!TextUtils.isEmpty(pushMessageBean.getIntentUri())) {
                intent.putExtra("intent_url", pushMessageBean.getIntentUri());
            }
            if (!TextUtils.isEmpty(pushMessageBean.getIntentParam())) {
                intent.putExtra("param", pushMessageBean.getIntentParam());
            }
            if (!TextUtils.isEmpty(pushMessageBean.getTitle())) {
                intent.putExtra("title", pushMessageBean.getTitle());
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a receiver
            // context, not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        }
    }
}
