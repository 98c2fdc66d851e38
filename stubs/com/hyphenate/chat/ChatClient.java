// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.chat.ChatClient); no registry serves it.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kefu client, in memory: accounts made with register, one logged-in user, connection
 * listeners. A run plays the connection through notifyConnected and notifyDisconnected. Callbacks
 * run on the calling thread.
 */
public class ChatClient {

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected(int errorCode);
    }

    public static class Options {
        private String appkey;
        private String tenantId;

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }
    }

    private static final ChatClient instance = new ChatClient();

    private final Map<String, String> accounts = new HashMap<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final ChatManager chatManager = new ChatManager(this);
    private Context appContext;
    private Options options;
    private volatile String currentUser;

    public static ChatClient getInstance() {
        return instance;
    }

    public void init(Context context, Options options) {
        this.appContext = context.getApplicationContext();
        this.options = options;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    String currentUserName() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /**
     * Fails with 203 when the user name is taken.
     */
    public void register(String userName, String password, Callback callback) {
        synchronized (accounts) {
            if (accounts.containsKey(userName)) {
                callback.onError(203, "user already exists");
                return;
            }
            accounts.put(userName, password);
        }
        callback.onSuccess();
    }

    /**
     * Fails with 204 for a user never registered, 202 for a wrong password and 200 while another
     * user is logged in.
     */
    public void login(String userName, String password, Callback callback) {
        String known;
        synchronized (accounts) {
            if (!accounts.containsKey(userName)) {
                callback.onError(204, "user not found");
                return;
            }
            known = accounts.get(userName);
        }
        if (known == null ? password != null : !known.equals(password)) {
            callback.onError(202, "invalid password");
            return;
        }
        if (currentUser != null && !currentUser.equals(userName)) {
            callback.onError(200, "another user is logged in");
            return;
        }
        currentUser = userName;
        callback.onSuccess();
        notifyConnected();
    }

    public void logout(boolean unbindToken, Callback callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * For a run playing the service: the connection is back.
     */
    public void notifyConnected() {
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    /**
     * For a run playing the service: the connection dropped with errorCode (1 or 2 for the network;
     * 206 when the account logged in on another device, which also logs it out here).
     */
    public void notifyDisconnected(int errorCode) {
        if (errorCode == 206) {
            currentUser = null;
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.onDisconnected(errorCode);
        }
    }
}
