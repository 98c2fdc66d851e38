/*
 * Part of the local stand-in for the app's servers (see BackendServer): the customer-service chat
 * account and the push token store.
 *
 * /op/custom-user/get (IChatLogin): the kefu account of the logged-in user, made on its first ask
 * and the same afterwards, as ChatLoginInfo {customerUserId, password}.
 * /collection/jpush (IPushRequest.sendPushToken, keys SEND_TOKEN_KEYS): stores the device's push
 * token with its device fields under the logged-in user; a later upload of the same device token
 * replaces the earlier one.
 */
package com.ym.ecpark.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class ChatPushEndpoints {

    /** One stored push token: the request's fields and the user it was uploaded for. */
    public static class PushToken {
        public long userId;
        public String deviceToken;
        public String appId;
        public String deviceModel;
        public String deviceSystem;
        public String model;
    }

    private static final Map<BackendServer, ChatPushEndpoints> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer server;
    private final Map<Long, JsonObject> chatAccounts = new LinkedHashMap<>();
    private final Map<String, PushToken> pushTokens = new LinkedHashMap<>();

    private ChatPushEndpoints(BackendServer server) {
        this.server = server;
    }

    public static void install(BackendServer server) {
        ChatPushEndpoints endpoints = new ChatPushEndpoints(server);
        STORES.put(server, endpoints);
        server.route("/op/custom-user/get", endpoints::chatAccount);
        server.route("/collection/jpush", endpoints::savePushToken);
    }

    /** The store of the server, for a run reading what the app uploaded. */
    public static ChatPushEndpoints of(BackendServer server) {
        return STORES.get(server);
    }

    /** The push tokens stored so far, oldest first. */
    public synchronized List<PushToken> pushTokens() {
        return new ArrayList<>(pushTokens.values());
    }

    /** The kefu user name given to the user, or null before the user asked for one. */
    public synchronized String chatUserId(long userId) {
        JsonObject account = chatAccounts.get(userId);
        return account == null ? null : account.get("customerUserId").getAsString();
    }

    private synchronized Object chatAccount(Request request) {
        Accounts.User user = server.accounts().requireUser(request);
        JsonObject account = chatAccounts.get(user.id);
        if (account == null) {
            account = new JsonObject();
            // Unique across servers too: the kefu service outlives one run of this stand-in.
            account.addProperty("customerUserId", "XMALL_" + user.id + "_" + UUID.randomUUID().toString().substring(0, 6).toUpperCase());
            account.addProperty("password", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            chatAccounts.put(user.id, account);
        }
        return account.deepCopy();
    }

    private synchronized Object savePushToken(Request request) {
        Accounts.User user = server.accounts().requireUser(request);
        PushToken token = new PushToken();
        token.userId = user.id;
        token.deviceToken = request.require("deviceToken");
        token.appId = request.param("appId");
        token.deviceModel = request.param("deviceModel");
        token.deviceSystem = request.param("deviceSystem");
        token.model = request.param("model");
        pushTokens.remove(token.deviceToken);
        pushTokens.put(token.deviceToken, token);
        return null;
    }
}
