// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.chat.Message); no registry serves it.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.model.Content;
import com.hyphenate.helpdesk.model.ToCustomServiceInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message of the in-memory kefu stand-in. A sent one starts as CREATE and gets its
 * status from ChatManager.sendMessage; a received one is built by a run with createReceiveMessage
 * and handed to ChatManager.receiveMessage, as the service would.
 */
public class Message {
    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public enum Type {
        TXT, IMAGE
    }

    private static final AtomicLong lastId = new AtomicLong();

    final Type type;
    Direct direct;
    Status status = Status.CREATE;
    String msgId;
    String from;
    String to;
    long msgTime;
    EMMessageBody body;
    Callback statusCallback;
    private final Map<String, JSONObject> attributes = new HashMap<>();

    private Message(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        msgTime = System.currentTimeMillis();
    }

    public static Message createTxtSendMessage(String to, String text) {
        Message message = new Message(Type.TXT, Direct.SEND);
        message.to = to;
        message.body = new EMTextMessageBody(text);
        return message;
    }

    /**
     * The stand-in always keeps the original file; sendOriginal changes nothing.
     */
    public static Message createImageSendMessage(String to, boolean sendOriginal, String filePath) {
        Message message = new Message(Type.IMAGE, Direct.SEND);
        message.to = to;
        message.body = new EMImageMessageBody(new File(filePath));
        return message;
    }

    /**
     * A text message whose text is the label of the transfer button it answers.
     */
    public static Message createTranferToKefuMessage(String to, ToCustomServiceInfo info) {
        Message message = createTxtSendMessage(to, info.getContent().optString("label"));
        message.addContent(info);
        return message;
    }

    /**
     * For a run playing the service: the sender defaults to the bound chat, the time to now.
     */
    public static Message createReceiveMessage(Type type) {
        return new Message(type, Direct.RECEIVE);
    }

    public void setBody(EMMessageBody body) {
        this.body = body;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMessageTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setAttribute(String name, JSONObject value) {
        attributes.put(name, value);
    }

    /**
     * Null when the message has no such attribute.
     */
    public JSONObject getJSONObjectAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Files the content under its name in the "weichat" attribute.
     */
    public void addContent(Content content) {
        JSONObject weichat = attributes.get("weichat");
        if (weichat == null) {
            weichat = new JSONObject();
            attributes.put("weichat", weichat);
        }
        try {
            weichat.put(content.name(), content.getContent());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setMessageStatusCallback(Callback callback) {
        statusCallback = callback;
    }

    static String nextId() {
        return String.valueOf(lastId.incrementAndGet());
    }

    public String messageId() {
        return msgId;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public long messageTime() {
        return msgTime;
    }

    public EMMessageBody body() {
        return body;
    }

    @Override
    public String toString() {
        return "Message{id=" + msgId + ", " + direct + " " + type + ", from=" + from + ", to=" + to
                + ", status=" + status + ", attributes=" + attributes + "}";
    }
}
