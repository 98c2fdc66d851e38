/*
 * Wraps the Hyphenate helpdesk ChatClient singleton in static methods whose parameters and results
 * are Object or generic types, so callers need not use SDK types directly; each such method casts
 * its argument to the SDK type and forwards to ChatClient.getInstance(). initChat configures the
 * client; login, listeners, sending, resending and history loading then go through that same
 * instance. convertMessage turns an SDK Message into a ChatMsgBean for display, and fillMsgTime
 * and hideRepeatedTime build and thin out the time labels shown between messages.
 */
package com.ym.ecpark.common.chat;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.callback.ValueCallBack;
import com.hyphenate.helpdesk.model.ArticlesInfo;
import com.hyphenate.helpdesk.model.Content;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.EvaluationInfo;
import com.hyphenate.helpdesk.model.MessageHelper;
import com.hyphenate.helpdesk.model.ToCustomServiceInfo;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.ym.ecpark.common.utils.DateUtils2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.ym.ecpark.common.log.core.Logger;

public class ChatHelper {
    /**
     * The argument must be a ChatClient.ConnectionListener; any other object fails the cast with
     * ClassCastException, and the same holds for the message listener below.
     */
    public static void addConnectionListener(Object mConnectionListener) {
        ChatClient.getInstance().addConnectionListener((ChatClient.ConnectionListener) mConnectionListener);
    }

    public static void addMessageListener(Object mMessageListener) {
        ChatClient.getInstance().chatManager().addMessageListener((ChatManager.MessageListener) mMessageListener);
    }

    public static void bindChat(String chatId) {
        ChatClient.getInstance().chatManager().bindChat(chatId);
    }

    /**
     * Blanks currBean's time label when it comes less than five minutes (300000 ms) after
     * lastBean, so a burst of messages shows one time. For example, 2 minutes apart gives "",
     * exactly 5 minutes keeps the label, and a negative gap (currBean earlier) also blanks it.
     */
    public static void hideRepeatedTime(ChatMsgBean lastBean, ChatMsgBean currBean) {
        long dis = currBean.getTimestamp() - lastBean.getTimestamp();
        if (dis < 5 * 60 * 1000) {
            currBean.setMegTime("");
        }
    }

    /**
     * Returns null for null input, the article list from ArticlesInfo when the message carries
     * articles (status and body are then never read), and otherwise a ChatMsgBean, so callers must
     * check the type of the result.
     */
    public static Object convertMessage(Message message) {
        if (message == null) {
            return null;
        }
        ChatMsgBean chatMsgBean = new ChatMsgBean();
        // The raw message is kept so that resendMessage can be handed it later.
        chatMsgBean.setOriginalMeg(message); // 保存原始变量
        chatMsgBean.setSend(message.direct() == Message.Direct.SEND);
        fillMsgTime(chatMsgBean, message.messageTime());
        chatMsgBean.setTimestamp(message.messageTime());
        // No agent info leaves the bean's default robot flag true; an empty or literal "null"
        // agentNumber keeps it true, and any other number marks a human agent.
        Content content = MessageHelper.getAgentInfo(message);
        if (content != null) {
            try {
                String number = content.getContent().getString("agentNumber");
                chatMsgBean.setRobot(TextUtils.isEmpty(number) || "null".equals(number));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Any exception while reading the weichat control data, such as a missing id, label or
        // serviceSessionId key, is swallowed and leaves ctrlArgs null, because setCtrlArgs is the
        // last step.
        try {
            JSONObject weichat = message.getJSONObjectAttribute("weichat");
            if (!weichat.isNull("ctrlType")) {
                JSONObject ctrlArgs = weichat.getJSONObject("ctrlArgs");
                CtrlArgs ctrl = new CtrlArgs();
                ctrl.setArgs(ctrlArgs);
                ctrl.setId(ctrlArgs.getString("id"));
                ctrl.setLabel(ctrlArgs.getString("label"));
                ctrl.setServiceSessionId(ctrlArgs.getString("serviceSessionId"));
                chatMsgBean.setCtrlArgs(ctrl);
            }
        } catch (Exception e) {
        }
        EvaluationInfo evaluationInfo = MessageHelper.getEvalRequest(message);
        chatMsgBean.setEvaluationInfo(evaluationInfo);
        ArticlesInfo item = MessageHelper.getArticlesMessage(message);
        if (item != null) {
            return item.getArticles();
        } else {
            // SUCCESS, CREATE and INPROGRESS map one to one; any other SDK status, null included,
            // becomes FAIL.
            Message.Status status = message.status();
            if (status == Message.Status.SUCCESS) {
                chatMsgBean.setMsgStatus(MsgStatus.SUCCESS);
            } else if (status == Message.Status.CREATE) {
                chatMsgBean.setMsgStatus(MsgStatus.CREATE);
            } else if (status == Message.Status.INPROGRESS) {
                chatMsgBean.setMsgStatus(MsgStatus.IN_PROGRESS);
            } else {
                chatMsgBean.setMsgStatus(MsgStatus.FAIL);
            }
        }
        // Bodies other than text or image leave msgType null and no text or image fields set.
        EMMessageBody messageBody = message.body();
        if (messageBody instanceof EMTextMessageBody) {
            chatMsgBean.setMsgType(MsgType.TXT);
            EMTextMessageBody txtMsgBody = (EMTextMessageBody) messageBody;
            chatMsgBean.setMsg(txtMsgBody.getMessage());
        } else if (messageBody instanceof EMImageMessageBody) {
            chatMsgBean.setMsgType(MsgType.IMAGE);
            EMImageMessageBody txtMsgBody = (EMImageMessageBody) messageBody;
            chatMsgBean.setWidth(txtMsgBody.getWidth());
            chatMsgBean.setHeight(txtMsgBody.getHeight());
            chatMsgBean.setImageUrl(txtMsgBody.getRemoteUrl());
            String thumbnailUrl = txtMsgBody.getThumbnailUrl();
            if (TextUtils.isEmpty(thumbnailUrl)) {
                thumbnailUrl = "file://" + txtMsgBody.thumbnailLocalPath();
                chatMsgBean.setThumbnailUrl(thumbnailUrl);
            } else {
                chatMsgBean.setThumbnailUrl(thumbnailUrl);
            }
        }
        return chatMsgBean;
    }

    /**
     * Today gives only hour and minute, yesterday adds the "昨天 " prefix to the same, and any other
     * day uses DateUtils2.formatMinute; DateUtils.isToday judges by the device's time zone.
     */
    public static void fillMsgTime(ChatMsgBean chatMsgBean, long time) {
        if (DateUtils.isToday(time)) {
            chatMsgBean.setMegTime(DateUtils2.formatHourMinute(time));
        } else if (DateUtils2.isYesterday(time)) {
            chatMsgBean.setMegTime("昨天 " + DateUtils2.formatHourMinute(time));
        } else {
            chatMsgBean.setMegTime(DateUtils2.formatMinute(time));
        }
    }

    /**
     * The cast to T is unchecked, so a caller expecting anything other than a Message gets a
     * ClassCastException where the result is assigned; the same applies to the other create
     * methods.
     */
    public static <T> T createImageMessage(String targetId, String filePath) {
        return (T) Message.createImageSendMessage(targetId, true, filePath);
    }

    public static <T> T createTxtMessage(String targetId, String msg) {
        return (T) Message.createTxtSendMessage(targetId, msg);
    }

    /**
     * The JSON is wrapped in ToCustomServiceInfo to build a transfer request addressed to
     * targetId.
     */
    public static <T> T createTransferMessage(String targetId, JSONObject transferContent) {
        return (T) Message.createTranferToKefuMessage(targetId,
                new ToCustomServiceInfo(transferContent));
    }

    /**
     * The callback must be a ValueCallBack, which receives the enterprise welcome result.
     */
    public static void fetchEnterpriseWelcome(Object mainThreadCallback) {
        ChatClient.getInstance().chatManager().getEnterpriseWelcome((ValueCallBack) mainThreadCallback);
    }

    /**
     * Any Throwable from init is caught and logged, so startup carries on even if the client
     * failed to initialize.
     */
    public static void initChat(Context appContext) {
        ChatClient.Options options = new ChatClient.Options();
        options.setAppkey("YOUR_APP_KEY");
        options.setTenantId("YOUR_TENANT_ID");
        try {
            ChatClient.getInstance().init(appContext, options);
        } catch (Throwable e) {
            Logger.getInstance().error("xmall_error",
                    "==> 环信初始化出错 " + e);
        }
    }

    public static boolean isLoggedIn() {
        return ChatClient.getInstance().isLoggedInBefore();
    }

    /**
     * Reads the local conversation for senderId, passing startMsgId and loadSize through, and
     * casts the returned list to the caller's List type.
     */
    public static <T extends List> T loadMessages(String senderId, String startMsgId, int loadSize) {
        Conversation conversation = ChatClient.getInstance().chatManager().getConversation(senderId);
        return (T) conversation.loadMessages(startMsgId, loadSize);
    }

    public static void login(String userName, String pwd, Object mCallback) {
        ChatClient.getInstance().login(userName, pwd, (Callback)mCallback);
    }

    /**
     * When no one is logged in the logout call is skipped, so the callback is never invoked.
     */
    public static void logout(Object mCallback) {
        if (ChatClient.getInstance().isLoggedInBefore()) {
            ChatClient.getInstance().logout(false, (Callback)mCallback);
        }
    }

    /**
     * Expects the SDK Message kept in a bean's originalMeg; another object fails the cast.
     */
    public static void resendMessage(Object originalMeg) {
        ChatClient.getInstance().chatManager().resendMessage((Message) originalMeg);
    }

    public static void register(String userName, String pwd, Callback callback) {
       ChatClient.getInstance().register(userName,pwd,callback);
    }
    public static void removeConnectionListener(Object mConnectionListener) {
        ChatClient.getInstance().removeConnectionListener((ChatClient.ConnectionListener) mConnectionListener);
    }

    public static void removeMessageListener(Object mMessageListener) {
        ChatClient.getInstance().chatManager().removeMessageListener((ChatManager.MessageListener) mMessageListener);
    }

    /**
     * The callback here only logs failures; success and progress are ignored, so no ChatMsgBean
     * status changes through this path.
     */
    public static void sendMessage(Object sendMeg) {
        ChatClient.getInstance().chatManager().sendMessage((Message) sendMeg, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int i, String s) {
            }

            @Override
            public void onError(int i, String s) {
                Logger.getInstance().error("xmall_error",
                        "==> 环信发送消息出错 code = " + i + " = " + s);
            }
        });
    }

    /**
     * Builds a text message to target "0" that carries visitor info holding the given nickname.
     */
    public static <T> T createVisitorMessage(String nickName, String meg) {
        VisitorInfo visitorInfo = ContentFactory.createVisitorInfo(null);
        visitorInfo.nickName(nickName);
        Message newMessage = Message.createTxtSendMessage("0", meg);
        newMessage.addContent(visitorInfo);
        return (T) newMessage;
    }
}
