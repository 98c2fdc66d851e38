/*
 * Polls a customer-service server for one service number on a single background thread, with a
 * ten-second sleep between requests. Each response is parsed into Message objects, checked for
 * duplicates, saved and then published to the chat manager. startPolling clears the shared cancel
 * flag, bumps a generation counter and submits a loop; stopPolling sets the flag. The loop checks
 * both values before each request. Each entity is routed by its first body's type: txt, img, audio
 * and file messages are checked for duplicates by ext message id, while cmd messages use a
 * separate cmd table and a recall check.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.helpdesk.model.MessageHelper;
import com.hyphenate.helpdesk.util.HtmlUtil;
import com.hyphenate.helpdesk.util.Log;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state, so every caller shares one executor, one cancel flag and one generation
 * counter.
 */
class KefuPolling {
    private static final String TAG = "kefu service";

    /**
     * Multiplied by 1000 before sleeping, so the loop waits 10 000 ms after each request attempt.
     */
    private static final int INTERVAL_SECOND = 10;
    /**
     * Having one worker thread means a newly submitted loop cannot start until the previous loop's
     * run() returns. The executor is never shut down in this class.
     */
    private static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Volatile so that a write by the thread calling stopPolling is seen by the polling thread on
     * its next condition check. All loops share this flag, so a stop cancels whichever loop is
     * running.
     */
    private static volatile boolean isCancel = false;
    /**
     * Bumped on every start so a loop from an earlier start exits on its next check.
     */
    private static final AtomicInteger pollingGeneration = new AtomicInteger();

    /**
     * Every branch calls this only after the message's body and attributes are set.
     */
    private static String getEMMessageExtMsgId(Message message) {
        return ChatClient.getInstance().chatManager().getKefuExtMsgId(message);
    }

    /**
     * start polling task
     *
     * @param toUsername im service number
     */
    static void startPolling(final String toUsername) {
        // A null or empty name returns before the flag or generation is changed, so a loop that is
        // already running keeps polling.
        if (TextUtils.isEmpty(toUsername)) {
            return;
        }
        EMLog.d(TAG, "startPolling");
        // Reset before submitting so that a stop issued earlier does not end the new loop at once.
        isCancel = false;
        // The generation is captured for this loop only. Example: the first start captures 1. A
        // second start makes the counter 2, and loop 1 then fails its check and exits. This check
        // is needed because the second start also sets isCancel back to false, which by itself
        // would let the old loop run on.
        final int generation = pollingGeneration.incrementAndGet();
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // Checked before every request, which means after every sleep. A stop or restart
                // therefore takes effect within one interval, and the in-flight request is not cut
                // short.
                while (!isCancel && generation == pollingGeneration.get()) {
                    //create a network request to get chat message
                    try {
                        // Results arrive through the callback. A failure is only logged, and the
                        // loop still sleeps and polls again.
                        KefuHttpClient.receiveMessages(toUsername, new EMValueCallBack<String>() {
                            public void onSuccess(String message) {
                                EMLog.d("kefu receive", "message:" + message);
                                try {
                                    // The response text is HTML-unescaped before it is parsed. If
                                    // the JSON is malformed, the outer catch below drops the whole
                                    // response.
                                    JSONObject jsonBody = NBSJSONObjectInstrumentation.init(HtmlUtil.htmlspecialchars_decode_END_NOQUOTES(message));
                                    // A missing status defaults to "", which also fails this test,
                                    // so only a case-insensitive "OK" goes on to entity handling.
                                    if (!jsonBody.optString("status", "").equalsIgnoreCase("OK")) {
                                        return;
                                    }

                                    // A missing "entities" key throws a JSONException, which is
                                    // handled by the outer catch. An empty array returns just
                                    // below without publishing anything.
                                    JSONArray jsonArray = jsonBody.getJSONArray("entities");

                                    if (jsonArray == null || jsonArray.length() == 0) {
                                        return;
                                    }
                                    // Ordinary messages and command messages are collected
                                    // separately because they are published through different
                                    // chat-manager calls.
                                    List<Message> messages = new ArrayList<Message>();
                                    List<Message> cmdMessages = new ArrayList<Message>();
                                    // A JSONException inside this loop skips only the entity
                                    // being read; earlier and later entities are still handled.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                        // Each entity must contain bodies, ext, from and to. If
                                        // any one is missing, the throw is caught by the
                                        // per-entity catch and only this entity is skipped.
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        JSONArray jsonBodyArray = jsonObject.getJSONArray("bodies");
                                        JSONObject jsonExt = jsonObject.getJSONObject("ext");
                                        String from = jsonObject.getString("from");
                                        String to = jsonObject.getString("to");

                                        // Only the first body of each entity is read. Any further
                                        // bodies are ignored.
                                        final JSONObject otherBody = jsonBodyArray.getJSONObject(0);
                                        final String typeBody = otherBody.getString("type");
                                        // If the body has no timestamp, the local time at parse
                                        // time is used instead.
                                        long timestamp = otherBody.optLong("timestamp", System.currentTimeMillis());
                                        if (typeBody.equalsIgnoreCase("txt")) {/**-------------------------------------接受文本消息体*/
                                            final String msgBody = otherBody.getString("msg");

                                            // Entities addressed to anyone other than the current
                                            // user are dropped here without a log. The img, audio
                                            // and file branches apply the same test, but the cmd
                                            // branch does not.
                                            if (to.equals(ChatClient.getInstance().currentUserName())) {
                                                Message msg = Message.createReceiveMessage(Message.Type.TXT);
                                                msg.setBody(new EMTextMessageBody(msgBody));
                                                msg.attributes = json2Map(jsonExt);
                                                String kefuMsgId = getEMMessageExtMsgId(msg);
                                                msg.setMsgId(kefuMsgId);
                                                msg.setKefuReceived(true);
                                                msg.setStatus(Message.Status.SUCCESS);
                                                msg.setFrom(from);
                                                msg.setMessageTime(timestamp);
                                                // This may rewrite the sender with an
                                                // official-account suffix, and it does so before the
                                                // message is saved or published.
                                                checkOfficialAccount(msg);
                                                // Only the text branch checks for recalled messages.
                                                // A text message whose id has already been recalled
                                                // is never saved or shown.
                                                if (KefuConversationManager.getInstance().isRecalledMessage(kefuMsgId)) {
                                                    continue;
                                                }
                                                // Without an ext id the message cannot be checked
                                                // against the database, so it is dropped.
                                                if (kefuMsgId == null) {
                                                    continue;
                                                }
                                                // If the same message comes back in a later poll, it
                                                // finds its ext id already stored and is skipped.
                                                // This keeps repeated polls from saving or
                                                // publishing it twice.
                                                boolean exist = KefuDBManager.getInstance().isMessageExistedByExtMsgId(kefuMsgId);
                                                EMLog.d(TAG, "msgId: " + kefuMsgId + " isExist:" + exist);
                                                if (exist)// area from a、保证消息不重复
                                                    continue;

                                                // Notification messages are not marked unread and
                                                // are not saved, but they are still added to the
                                                // list below and published.
                                                if (!MessageHelper.isNotificationMessage(msg)) {
                                                    msg.setUnread(true);
                                                    KefuConversationManager.getInstance().saveMessage(msg);// area b、保存消息数据库
                                                }
                                                messages.add(msg);   //最终要通知UI显示的消息
                                            }
                                        } else if (typeBody.equalsIgnoreCase("img")) {/**-------------------------------------接受图片消息体*/
                                            // Unlike the audio and file branches, the image URL is
                                            // always prefixed with the server address, whether or
                                            // not it is already absolute.
                                            String imgPath = ChatClient.getInstance().kefuRestServer() + otherBody.getString("url");

                                            // The default name is the current millis plus ".png".
                                            // It is replaced by mediaId and then by filename, so
                                            // when both keys are present, filename wins.
                                            String fileName = System.currentTimeMillis() + ".png";
                                            if (otherBody.has("mediaId"))
                                                fileName = otherBody.getString("mediaId");
                                            if (otherBody.has("filename"))
                                                fileName = otherBody.getString("filename");

                                            // Width and height stay 0 unless "size" contains both
                                            // keys. A size object with only one of them leaves
                                            // both at 0.
                                            int width = 0;
                                            int height = 0;
                                            if (otherBody.has("size")) {
                                                JSONObject sizeJsonObject = otherBody.getJSONObject("size");
                                                if (sizeJsonObject.has("width") && sizeJsonObject.has("height")) {
                                                    width = sizeJsonObject.getInt("width");
                                                    height = sizeJsonObject.getInt("height");
                                                }
                                            }

                                            // Builds the local name from millis, sender and file
                                            // name. Example: at millis 123, sender "a/b" and file
                                            // "x.png" give "123_a_b_x.png". Separators in either
                                            // part become underscores, so the file stays in the
                                            // image directory.
                                            String localNewPath = System.currentTimeMillis() + "_" + toPathSegment(from) + "_" + toPathSegment(fileName);

                                            String imgLocalPath = new File(PathUtil.getInstance().getImagePath(), localNewPath).getPath();
                                            // The thumbnail uses the same generated name with a
                                            // "thumb_" prefix, in the same directory, so the two
                                            // paths stay paired.
                                            String thumbNewName = "thumb_" + localNewPath;
                                            String thumbLocalPath = new File(PathUtil.getInstance().getImagePath(), thumbNewName).getPath();

                                            EMLog.d(TAG, "img local:" + imgLocalPath + ", thumb local" + thumbLocalPath);
                                            if (to.equals(ChatClient.getInstance().currentUserName())) {
                                                Message msg = Message.createReceiveMessage(Message.Type.IMAGE);
                                                msg.setFrom(from);
                                                // The same remote URL is passed for both the image
                                                // and its thumbnail.
                                                EMImageMessageBody msgBody = new EMImageMessageBody(fileName, imgPath, imgPath);
                                                msgBody.setSize(width, height);
                                                msgBody.setLocalUrl(imgLocalPath);
                                                msgBody.setThumbnailLocalPath(thumbLocalPath);
                                                msg.setBody(msgBody);
                                                msg.attributes = json2Map(jsonExt);
                                                String kefuMsgId = getEMMessageExtMsgId(msg);
                                                msg.setMsgId(kefuMsgId);
                                                msg.setKefuReceived(true);
                                                msg.setStatus(Message.Status.SUCCESS);

                                                msg.setMessageTime(timestamp);

                                                checkOfficialAccount(msg);
                                                if (kefuMsgId == null) {
                                                    continue;
                                                }
                                                boolean exist = KefuDBManager.getInstance().isMessageExistedByExtMsgId(kefuMsgId);
                                                EMLog.d(TAG, "msgId: " + kefuMsgId + " isExist:" + exist);
                                                if (exist)
                                                    continue;

                                                if (!MessageHelper.isNotificationMessage(msg)) {
                                                    // The attachment download is requested only for
                                                    // non-notification images, and before the message is
                                                    // saved.
                                                    ChatClient.getInstance().chatManager().downloadAttachments(msg, true);
                                                    msg.setUnread(true);
                                                    KefuConversationManager.getInstance().saveMessage(msg);
                                                }
                                                messages.add(msg);   //最终要通知UI显示的消息
                                            }
                                        } else if (typeBody.equalsIgnoreCase("audio")) { /**-------------------------------------接受语音消息体*/
                                            String audioPath = otherBody.getString("url");
                                            // Relative audio paths are prefixed with the server
                                            // address. Values that already start with "http" are
                                            // kept as they are.
                                            if (!audioPath.startsWith("http")) {
                                                audioPath = ChatClient.getInstance().kefuRestServer() + audioPath;
                                            }

                                            // With no filename the local name ends in a bare
                                            // underscore, for example "123_user_".
                                            String fileName = "";
                                            if (otherBody.has("filename"))
                                                fileName = otherBody.getString("filename");

                                            // Duration comes from "length" and stays 0 when that
                                            // key is absent.
                                            int duration = 0;
                                            if (otherBody.has("length")) {
                                                duration = otherBody.getInt("length");
                                            }


                                            // Same naming scheme as images, but the file is placed
                                            // under the voice directory.
                                            String localNewPath = System.currentTimeMillis() + "_" + toPathSegment(from) + "_" + toPathSegment(fileName);

                                            String audioLocalPath = new File(PathUtil.getInstance().getVoicePath(), localNewPath).getPath();

                                            if (to.equals(ChatClient.getInstance().currentUserName())) {
                                                Message msg = Message.createReceiveMessage(Message.Type.VOICE);
                                                msg.setFrom(from);
                                                // The local path is where the voice file is meant to
                                                // be stored. The remote path is where the download
                                                // comes from.
                                                EMVoiceMessageBody msgBody = new EMVoiceMessageBody(audioLocalPath, audioPath, duration);
                                                msg.setBody(msgBody);
                                                msg.attributes = json2Map(jsonExt);
                                                String kefuMsgId = getEMMessageExtMsgId(msg);
                                                msg.setMsgId(kefuMsgId);
                                                msg.setKefuReceived(true);
                                                msg.setStatus(Message.Status.SUCCESS);

                                                msg.setMessageTime(timestamp);

                                                checkOfficialAccount(msg);
                                                if (kefuMsgId == null) {
                                                    continue;
                                                }
                                                boolean exist = KefuDBManager.getInstance().isMessageExistedByExtMsgId(kefuMsgId);
                                                EMLog.d(TAG, "msgId: " + kefuMsgId + " isExist:" + exist);
                                                if (exist)
                                                    continue;

                                                if (!MessageHelper.isNotificationMessage(msg)) {
                                                    // The voice branch requests a download with false,
                                                    // where the image branch uses true.
                                                    ChatClient.getInstance().chatManager().downloadAttachments(msg, false);
                                                    msg.setUnread(true);
                                                    KefuConversationManager.getInstance().saveMessage(msg);
                                                }
                                                messages.add(msg);   //最终要通知UI显示的消息
                                            }
                                        } else if (typeBody.equalsIgnoreCase("file")) { /**-------------------------------------接受文件消息体*/
                                            // Uses the same prefixing rule as audio: only paths
                                            // that do not start with "http" get the server address
                                            // added.
                                            String filePath = otherBody.getString("url");
                                            if (!filePath.startsWith("http")) {
                                                filePath = ChatClient.getInstance().kefuRestServer() + filePath;
                                            }

                                            String fileName = "";
                                            if (otherBody.has("filename"))
                                                fileName = otherBody.getString("filename");

                                            // The file length stays 0 unless "file_length" is
                                            // present. It is read as a long, so large sizes are
                                            // not truncated.
                                            long fileLength = 0;
                                            if (otherBody.has("file_length")) {
                                                fileLength = otherBody.getLong("file_length");
                                            }

                                            String localNewPath = System.currentTimeMillis() + "_" + toPathSegment(from) + "_" + toPathSegment(fileName);

                                            String fileLocalPath = new File(PathUtil.getInstance().getFilePath(), localNewPath).getPath();

                                            if (to.equals(ChatClient.getInstance().currentUserName())) {
                                                Message msg = Message.createReceiveMessage(Message.Type.FILE);
                                                msg.setFrom(from);
                                                // No attachment download is started in this branch.
                                                // The message only records the local target and the
                                                // remote URL.
                                                EMNormalFileMessageBody msgBody = new EMNormalFileMessageBody(fileLocalPath, filePath);
                                                msgBody.setFileLength(fileLength);
                                                msgBody.setFileName(fileName);
                                                msg.setBody(msgBody);
                                                msg.attributes = json2Map(jsonExt);
                                                String kefuMsgId = getEMMessageExtMsgId(msg);
                                                msg.setMsgId(kefuMsgId);
                                                msg.setKefuReceived(true);
                                                msg.setStatus(Message.Status.SUCCESS);

                                                msg.setMessageTime(timestamp);

                                                checkOfficialAccount(msg);
                                                if (kefuMsgId == null) {
                                                    continue;
                                                }
                                                boolean exist = KefuDBManager.getInstance().isMessageExistedByExtMsgId(kefuMsgId);
                                                EMLog.d(TAG, "msgId: " + kefuMsgId + " isExist:" + exist);
                                                if (exist)// area from a、保证消息不重复
                                                    continue;

                                                if (!MessageHelper.isNotificationMessage(msg)) {
                                                    msg.setUnread(true);
                                                    KefuConversationManager.getInstance().saveMessage(msg);
                                                }
                                                messages.add(msg);   //最终要通知UI显示的消息
                                            }
                                        } else if (typeBody.equalsIgnoreCase("cmd")) {//CMD消息类型
                                            // Command entities skip the recipient check. A missing
                                            // "action" gives an empty action string.
                                            String action = otherBody.optString("action");
                                            Message msg = Message.createReceiveMessage(Message.Type.CMD);
                                            msg.setFrom(from);
                                            msg.setBody(new EMCmdMessageBody(action));
                                            msg.attributes = json2Map(jsonExt);
                                            String kefuMsgId = getEMMessageExtMsgId(msg);
                                            msg.setMsgId(kefuMsgId);
                                            msg.setKefuReceived(true);
                                            msg.setStatus(Message.Status.SUCCESS);
                                            msg.setMessageTime(timestamp);
                                            checkOfficialAccount(msg);
                                            // Duplicates are checked by the message's own id in
                                            // the cmd table, not by the ext-id check that the
                                            // other types use.
                                            if (!KefuDBManager.getInstance().isExistCmdMessage(msg.messageId())) {
                                                // If the insert fails, the command is only logged.
                                                // It is neither published nor treated as a recall.
                                                if (!KefuDBManager.getInstance().insertCmdMessage(msg)) {
                                                    Log.e(TAG, "message insert failed:" + msg.toString());
                                                } else {
                                                    // Recall commands are passed to notifyReCallMessage
                                                    // and kept out of cmdMessages, so listeners for
                                                    // ordinary commands never see them.
                                                    if (ChatClient.getInstance().chatManager().isReCallCmdMessage(msg))
                                                        ChatClient.getInstance().chatManager().notifyReCallMessage(msg);
                                                    else
                                                        cmdMessages.add(msg);//最终要通知UI显示的消息
                                                }
                                            }
                                        } else {
                                            // Unknown body types are logged with their JSON and
                                            // produce no message.
                                            EMLog.e(TAG, "jsonMsgBody-else:" + (!(otherBody instanceof JSONObject) ? otherBody.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) otherBody)));
                                        }
                                        } catch (JSONException e) {
                                            // The index in the log shows which entity was skipped.
                                            // The loop then carries on with the next one.
                                            EMLog.e(TAG, "jsonError at entity " + i + ": " + e.getMessage());
                                        }
                                    }

                                    if (messages.size() > 0) {
                                        // The collected list is reversed before publishing.
                                        // Example: entities parsed as A, B, C are published as C,
                                        // B, A.
                                        Collections.reverse(messages);
                                        // One delivery receipt is sent for every published
                                        // message, including notification messages that were not
                                        // saved.
                                        asyncSendMarketingDelivered(messages);
                                        ChatClient.getInstance().chatManager().publishNewMessage(messages);
                                    }
                                    //cmd
                                    if (cmdMessages.size() > 0) {
                                        // Commands are published only when at least one new,
                                        // non-recall command was inserted in this response.
                                        ChatClient.getInstance().chatManager().publishCmdMessage(cmdMessages);
                                    }

                                } catch (JSONException e) {
                                    // Reached for malformed JSON or missing top-level keys. No
                                    // message from this response is published.
                                    e.printStackTrace();
                                    EMLog.e(TAG, "jsonError:" + message);
                                }
                            }

                            // Request errors are only logged. The loop still sleeps and retries on
                            // its next pass.
                            public void onError(int error, String errorMsg) {
                                EMLog.e(TAG, "" + errorMsg);
                            }
                        });
                    } catch (Exception e1) {
                        // Catches anything thrown while starting the request, so one failure does
                        // not end the polling loop.
                        e1.printStackTrace();
                        EMLog.e(TAG, "" + e1.getMessage());
                    }

                    try {
                        // An interrupt is caught and logged, and the loop goes on. Only the cancel
                        // flag or a newer generation stops polling.
                        Thread.sleep(INTERVAL_SECOND * 1000);
                        EMLog.v(TAG, "kefu ping...");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * 异步发送已送达消息回执
     *
     * @param messages kefu messages result
     */
    private static void asyncSendMarketingDelivered(List<Message> messages) {
        // Each receipt uses the message's marketing task id and its sender. The sender may already
        // include the official-account suffix added by checkOfficialAccount.
        for (Message msg : messages) {
            MarketingHttpClient.asyncDelivered(msg.getMarketingTaskId(), msg.from());
        }
    }

    /**
     * 检测是否为公众号模式
     */
    private static void checkOfficialAccount(Message msg) {
        // Any exception here, such as a missing id or type field, is swallowed and the sender
        // stays unchanged.
        try {
            JSONObject jsonWeiChat = msg.getJSONObjectAttribute("weichat");
            if (jsonWeiChat != null && jsonWeiChat.has("official_account")) {
                JSONObject jsonOfficial = jsonWeiChat.getJSONObject("official_account");
                String officialId = jsonOfficial.getString("official_account_id");
                String type = jsonOfficial.getString("type");
                // Example: sender "visitor1" with official id "abc" and type "CUSTOM" becomes
                // "visitor1#|abc". With type "SYSTEM", or with an empty id, the sender is not
                // changed.
                if (!TextUtils.isEmpty(officialId) && !type.equals("SYSTEM")) {
                    msg.setFrom(msg.from() + "#|" + officialId);//重组成户id#|公众号id
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces forward and back slashes with underscores so the name cannot add directory levels.
     * Example: "../x" becomes ".._x".
     */
    private static String toPathSegment(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * Returns the text after the last occurrence of key, or "" if key does not appear. Example:
     * "a.b.png" with '.' gives "png", and "abc" gives "".
     */
    private static String getExtName(String name, char key) {
        int index = name.lastIndexOf(key);
        if (index == -1) {
            return "";
        }
        return name.substring(index + 1);
    }

    /**
     *终止轮询
     */
    static void stopPolling() {
        // Only sets the flag and does not interrupt the worker. The loop ends after its current
        // request and sleep, up to about ten seconds later.
        EMLog.d(TAG, "stopPolling");
        isCancel = true;
    }

    /**
     * Copies the top-level keys into a Hashtable, keeping nested JSON objects and arrays as the
     * values. If a JSONException occurs, it returns null, and that null becomes the message's
     * attributes.
     */
    @SuppressWarnings("rawtypes")
    private static Hashtable<String, Object> json2Map(JSONObject jsonOjb) {
        try {
            Iterator iterator = jsonOjb.keys();
            String key;
            Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                hashtable.put(key, jsonOjb.get(key));
            }
            return hashtable;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
