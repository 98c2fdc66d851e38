// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.chat.ChatManager); no registry serves it.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.callback.ValueCallBack;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends, stores and hands out the messages of the logged-in user, in memory. Nothing answers on
 * its own: a run plays the service through receiveMessage, setEnterpriseWelcome and failNextSend.
 * Callbacks and listeners run on the calling thread.
 */
public class ChatManager {

    public interface MessageListener {
        void onMessage(List<Message> messages);

        void onCmdMessage(List<Message> messages);

        void onMessageStatusUpdate();

        void onMessageSent();
    }

    private final ChatClient client;
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    /**
     * user name -> service number -> conversation; "" holds what happens while nobody is logged in.
     */
    private final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    private String boundChat;
    private String enterpriseWelcome;
    private boolean failNextSend;

    ChatManager(ChatClient client) {
        this.client = client;
    }

    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * The service number that received messages without a sender come from.
     */
    public void bindChat(String chatId) {
        boundChat = chatId;
    }

    public synchronized Conversation getConversation(String chatId) {
        String user = client.currentUserName();
        Map<String, Conversation> mine = conversations.get(user == null ? "" : user);
        if (mine == null) {
            mine = new HashMap<>();
            conversations.put(user == null ? "" : user, mine);
        }
        Conversation conversation = mine.get(chatId);
        if (conversation == null) {
            conversation = new Conversation();
            mine.put(chatId, conversation);
        }
        return conversation;
    }

    /**
     * Answers the welcome text a run set with setEnterpriseWelcome, else an error.
     */
    public void getEnterpriseWelcome(ValueCallBack<String> callback) {
        String welcome = enterpriseWelcome;
        if (welcome == null) {
            callback.onError(1, "no enterprise welcome set");
        } else {
            callback.onSuccess(welcome);
        }
    }

    /**
     * Stores the message in its conversation and sends it: it fails while nobody is logged in, when
     * its image file is gone, or when the run marked the send to fail; the callback and the
     * message's status callback hear the result.
     */
    public void sendMessage(Message message, Callback callback) {
        message.from = client.currentUserName();
        if (message.msgId == null) {
            message.msgId = Message.nextId();
            getConversation(message.to).add(message);
        }
        send(message, callback);
    }

    /**
     * Sends a stored message again, now, as the newest of its conversation.
     */
    public void resendMessage(Message message) {
        Conversation conversation = getConversation(message.to);
        conversation.remove(message);
        message.msgTime = System.currentTimeMillis();
        conversation.add(message);
        send(message, null);
    }

    private void send(Message message, Callback callback) {
        message.status = Message.Status.INPROGRESS;
        int error = 0;
        String errorMsg = null;
        if (!client.isLoggedInBefore()) {
            error = 201;
            errorMsg = "not logged in";
        } else if (message.body instanceof EMImageMessageBody
                && !new File(((EMImageMessageBody) message.body).getLocalUrl()).exists()) {
            error = 401;
            errorMsg = "image file not found";
        } else if (takeFailMark()) {
            error = 300;
            errorMsg = "server not reachable";
        }
        Callback statusCallback = message.statusCallback;
        if (error != 0) {
            message.status = Message.Status.FAIL;
            if (callback != null) {
                callback.onError(error, errorMsg);
            }
            if (statusCallback != null) {
                statusCallback.onError(error, errorMsg);
            }
            return;
        }
        message.status = Message.Status.SUCCESS;
        if (callback != null) {
            callback.onSuccess();
        }
        if (statusCallback != null) {
            statusCallback.onSuccess();
        }
        for (MessageListener listener : messageListeners) {
            listener.onMessageSent();
        }
    }

    private synchronized boolean takeFailMark() {
        boolean fail = failNextSend;
        failNextSend = false;
        return fail;
    }

    /**
     * For a run playing the service: the next send fails with 300, as when the server is not
     * reached.
     */
    public synchronized void failNextSend() {
        failNextSend = true;
    }

    /**
     * For a run playing the service: the tenant's welcome text.
     */
    public void setEnterpriseWelcome(String welcome) {
        enterpriseWelcome = welcome;
    }

    /**
     * For a run playing the service: delivers a message from an agent or the robot to the
     * logged-in user. It is stored in its conversation and handed to the message listeners.
     */
    public void receiveMessage(Message message) {
        if (message.from == null) {
            message.from = boundChat;
        }
        message.to = client.currentUserName();
        message.direct = Message.Direct.RECEIVE;
        message.status = Message.Status.SUCCESS;
        message.msgId = Message.nextId();
        getConversation(message.from).add(message);
        List<Message> messages = Collections.singletonList(message);
        for (MessageListener listener : messageListeners) {
            listener.onMessage(messages);
        }
    }
}
