/*
 * Handles Xiaomi MiPush callbacks and forwards them to PushManager under channel number 2. A
 * successful register command supplies the registration id as the token, and an arrived
 * notification is converted to a PushMessageBean and reported as received. A tapped notification
 * is converted the same way but reaches PushManager only while the app is in the foreground;
 * otherwise the receiver starts MainActivity itself, passing the link, param and title as extras.
 * Other command results are only logged.
 */
package com.ym.ecpark.xmall.common.push.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import app.context.AppContextHolder;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.common.utils.NumberUtils;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.common.push.bean.PushMessageBean;

import java.util.List;
import java.util.Map;

public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
        if (context == null || miPushCommandMessage == null) {
            return;
        }
        Logger.getInstance().log("xmall_push", "MiPushReceiver onCommandResult miPushCommandMessage = " + miPushCommandMessage);
        String command = miPushCommandMessage.getCommand();
        if (TextUtils.isEmpty(command)) {
            return;
        }
        List<String> messageArgs = miPushCommandMessage.getCommandArguments();
        String registerId = null;
        String subTopic = null;
        // The first command argument is taken as the registration id and the second as the topic;
        // both stay null when the list is shorter.
        if (messageArgs.size() > 0) {
            registerId = messageArgs.get(0);
            if (messageArgs.size() > 1) {
                subTopic = messageArgs.get(1);
            }
        }
        long resultCode = miPushCommandMessage.getResultCode();

        // Only a register command with ErrorCode.SUCCESS stores a token; failures and other
        // commands end after the log.
        if (MiPushClient.COMMAND_REGISTER.equals(command) && resultCode == ErrorCode.SUCCESS) {
            Logger.getInstance().log("xmall_push", "MiPushReceiver onCommandResult COMMAND_REGISTER registerId = " + registerId);
            PushManager.getInstance().setToken(2, registerId);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        Logger.getInstance().log("xmall_push", "MiPushReceiver onNotificationMessageArrived miPushMessage = " + miPushMessage);
        if (miPushMessage == null) {
            return;
        }
        PushMessageBean messageBean = parsePushMessage(miPushMessage);
        if (messageBean == null) {
            return;
        }
        PushManager.getInstance().onReceivePushMessage(2, messageBean);
    }

    /**
     * Title, content and message id come straight from the message, while link, param, the two
     * numeric ids and businessId come from its extra map under the bean's key constants. Numeric
     * strings are parsed only when non-empty, so a missing "type2" or "type" leaves msgType or
     * templateId at 0. Example: extras {"type2":"3","intent_uri":"u"} give msgType 3, intentUri
     * "u", templateId 0 and a null businessId. Sound is never set, and the result is null only for
     * a null message.
     */
    private static PushMessageBean parsePushMessage(MiPushMessage miPushMessage) {
        if (miPushMessage == null) {
            return null;
        }
        PushMessageBean messageBean = new PushMessageBean();
        messageBean.setTitle(miPushMessage.getTitle());
        messageBean.setContent(miPushMessage.getContent());
        messageBean.setMsgId(miPushMessage.getMessageId());
        Map<String, String> extraMap = miPushMessage.getExtra();
        if (extraMap != null) {
            messageBean.setIntentUri(extraMap.get(PushMessageBean.KEY_INTENT_URI));
            messageBean.setIntentParam(extraMap.get(PushMessageBean.KEY_INTENT_PARAM));
            String msgTypeStr = extraMap.get(PushMessageBean.KEY_MSG_TYPE);
            if (!TextUtils.isEmpty(msgTypeStr)) {
                int msgType = NumberUtils.parseInt(msgTypeStr);
                messageBean.setMsgType(msgType);
            }
            String templateIdStr = extraMap.get(PushMessageBean.KEY_TEMPLATE_ID);
            if (!TextUtils.isEmpty(templateIdStr)) {
                long templateId = NumberUtils.parseLong(templateIdStr);
                messageBean.setTemplateId(templateId);
            }
            messageBean.setBusinessId(extraMap.get("businessId"));
        }
        return messageBean;
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        Logger.getInstance().log("xmall_push", "MiPushReceiver onNotificationMessageClicked miPushMessage = " + miPushMessage);
        if (miPushMessage == null) {
            return;
        }
        PushMessageBean messageBean = parsePushMessage(miPushMessage);
        if (messageBean == null) {
            return;
        }
        if (AppContextHolder.isForeground()) {
            PushManager.getInstance().onMessageClicked(2, messageBean);
        } else {
            // In the background, MainActivity is opened directly with the extras "intent_url",
            // "param" and "title", the same names NotificationHelper puts into its content intent;
            // empty values are left out rather than set as empty.
            Intent intent = new Intent(context, MainActivity.class);
            if (!TextUtils.isEmpty(messageBean.getIntentUri())) {
                intent.putExtra("intent_url", messageBean.getIntentUri());
            }
            if (!TextUtils.isEmpty(messageBean.getIntentParam())) {
                intent.putExtra(PushMessageBean.KEY_INTENT_PARAM, messageBean.getIntentParam());
            }
            if (!TextUtils.isEmpty(messageBean.getTitle())) {
                intent.putExtra("title", messageBean.getTitle());
            }

            // A receiver context has no activity task, so Android requires FLAG_ACTIVITY_NEW_TASK
            // for this launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        }
    }
}
