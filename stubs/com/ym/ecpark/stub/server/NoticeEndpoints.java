/*
 * Part of the local stand-in for the app's servers (see BackendServer): the message centre and
 * the search history, in memory per user.
 *
 * Messages: each user's inbox starts with the messages of content.json's "notices" kind (the
 * welcome messages every new user receives) and grows by deliver(), as the real server's events
 * would add them. A message holds the JSON names of CommonMessageBean ("type2" is its type) and
 * its read state. Times are milliseconds, newest first. Endpoints of INoticeRequest:
 * /msg/getAll (one NoticeMsgBean per type held, with its unread count and previewList, a JSON
 * text), msg/get (one type, pageSize from the cursor "timestamp": direction 1 the newest, or
 * those newer than a non-zero timestamp; direction -1 those older than it), /msg/status/put
 * (marks the ids in the JSON list "messageIds" read), /msg/notice/get and /msg/notice/control
 * (the user's notification switch, on until turned off).
 *
 * Search history: the gateway methods bbc.user.search.get (answers {"keyword": JSON text of the
 * list, latest first}), bbc.user.search.add (the word moves to the front, once) and
 * bbc.user.search.del (clears). The user is the token's, else the form's user_id.
 */
package com.ym.ecpark.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class NoticeEndpoints {

    /** Message types as NoticeMsgType numbers them. */
    public static final int PROFIT = 1;
    public static final int ORDER = 3;
    public static final int NOTICE = 5;
    public static final int PROMOTION = 7;

    private static final Map<BackendServer, NoticeEndpoints> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer server;
    private final Map<Long, List<JsonObject>> inboxes = new HashMap<>();
    private final Map<Long, Integer> noticeSwitch = new HashMap<>();
    private final Map<Long, LinkedList<String>> searchWords = new HashMap<>();
    private long nextMsgId = 1;
    private long lastTime;

    private NoticeEndpoints(BackendServer server) {
        this.server = server;
    }

    public static void install(BackendServer server) {
        NoticeEndpoints endpoints = new NoticeEndpoints(server);
        INSTANCES.put(server, endpoints);
        server.route("/msg/getAll", endpoints::getAll);
        server.route("/msg/get", endpoints::getPage);
        server.route("/msg/status/put", endpoints::markRead);
        server.route("/msg/notice/get", endpoints::getSwitch);
        server.route("/msg/notice/control", endpoints::setSwitch);
        server.gateway("bbc.user.search.get", endpoints::getWords);
        server.gateway("bbc.user.search.add", endpoints::addWord);
        server.gateway("bbc.user.search.del", endpoints::clearWords);
    }

    /** The message centre and search history of the server. */
    public static NoticeEndpoints of(BackendServer server) {
        return INSTANCES.get(server);
    }

    // ---- for runs --------------------------------------------------------------------------------

    /** Puts a new unread message into the user's inbox, as the server does when an event happens. */
    public synchronized JsonObject deliver(long userId, int type, String title, String content, String targetUrl) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type2", type);
        msg.addProperty("title", title);
        msg.addProperty("msgContent", content);
        if (targetUrl != null) {
            msg.addProperty("targetUrl", targetUrl);
        }
        return add(inbox(userId), msg);
    }

    /** A copy of the user's messages, newest first. */
    public synchronized List<JsonObject> messages(long userId) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject msg : inbox(userId)) {
            copy.add(msg.deepCopy());
        }
        return copy;
    }

    // ---- messages --------------------------------------------------------------------------------

    private List<JsonObject> inbox(long userId) {
        List<JsonObject> inbox = inboxes.get(userId);
        if (inbox == null) {
            inbox = new ArrayList<>();
            inboxes.put(userId, inbox);
            JsonElement welcome = server.content("notices");
            if (welcome != null) {
                for (JsonElement msg : welcome.getAsJsonObject().getAsJsonArray("msgList")) {
                    add(inbox, msg.getAsJsonObject());
                }
            }
        }
        return inbox;
    }

    private JsonObject add(List<JsonObject> inbox, JsonObject msg) {
        // Strictly increasing times, so the createTime cursor never skips or repeats a message.
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        msg.addProperty("msgId", String.valueOf(nextMsgId++));
        msg.addProperty("createTime", lastTime);
        msg.addProperty("readStatus", 0);
        inbox.add(0, msg);
        return msg;
    }

    private synchronized Object getAll(Request request) {
        List<JsonObject> inbox = inbox(server.accounts().requireUser(request).id);
        Map<Integer, List<JsonObject>> byType = new TreeMap<>();
        for (JsonObject msg : inbox) {
            byType.computeIfAbsent(msg.get("type2").getAsInt(), k -> new ArrayList<>()).add(msg);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, List<JsonObject>> entry : byType.entrySet()) {
            List<JsonObject> msgs = entry.getValue();
            int unread = 0;
            JsonArray preview = new JsonArray();
            for (JsonObject msg : msgs) {
                unread += msg.get("readStatus").getAsInt() == 0 ? 1 : 0;
                if (preview.size() < 3) {
                    preview.add(entry.getKey() == PROFIT ? orderPreview(msg) : msg);
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("msgType", entry.getKey());
            row.addProperty("msgTitle", msgs.get(0).get("title").getAsString());
            row.addProperty("msgContent", msgs.get(0).get("msgContent").getAsString());
            row.addProperty("unreadMsgNum", unread);
            row.addProperty("previewList", preview.toString());
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("msgList", list);
        return data;
    }

    /** A profit message as NoticeOrderBean: its order (an OrderBean) travels as JSON text in msgExtend. */
    private static JsonObject orderPreview(JsonObject msg) {
        JsonObject order = new JsonObject();
        order.addProperty("id", Long.parseLong(msg.get("msgId").getAsString()));
        order.addProperty("msgType", PROFIT);
        order.addProperty("createTime", msg.get("createTime").getAsLong());
        order.addProperty("readingStatus", msg.get("readStatus").getAsInt());
        JsonElement extend = msg.get("order");
        order.addProperty("msgExtend", extend == null ? "{}" : extend.toString());
        return order;
    }

    private synchronized Object getPage(Request request) {
        List<JsonObject> inbox = inbox(server.accounts().requireUser(request).id);
        int type = request.intParam("type2", 0);
        int pageSize = Math.max(1, request.intParam("pageSize", 20));
        long cursor = (long) Double.parseDouble(request.getParams().getOrDefault("timestamp", "0"));
        int direction = request.intParam("direction", 1);
        JsonArray page = new JsonArray();
        for (JsonObject msg : inbox) {
            if (page.size() == pageSize) {
                break;
            }
            long time = msg.get("createTime").getAsLong();
            boolean inRange = direction == -1 ? time < cursor : cursor == 0 || time > cursor;
            if (msg.get("type2").getAsInt() == type && inRange) {
                page.add(msg.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("msgList", page);
        return data;
    }

    private synchronized Object markRead(Request request) {
        List<JsonObject> inbox = inbox(server.accounts().requireUser(request).id);
        JsonArray ids = JsonParser.parseString(request.require("messageIds")).getAsJsonArray();
        int marked = 0;
        for (JsonElement id : ids) {
            for (JsonObject msg : inbox) {
                if (msg.get("msgId").getAsString().equals(id.getAsString()) && msg.get("readStatus").getAsInt() == 0) {
                    msg.addProperty("readStatus", 1);
                    marked++;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", marked);
        return data;
    }

    private synchronized Object getSwitch(Request request) {
        long userId = server.accounts().requireUser(request).id;
        JsonObject data = new JsonObject();
        data.addProperty("msgNoticeControl", noticeSwitch.getOrDefault(userId, 1));
        return data;
    }

    private synchronized Object setSwitch(Request request) {
        long userId = server.accounts().requireUser(request).id;
        String value = request.require("msgNoticeControl");
        noticeSwitch.put(userId, "true".equals(value) || "1".equals(value) ? 1 : 0);
        return getSwitch(request);
    }

    // ---- search history --------------------------------------------------------------------------

    private LinkedList<String> words(Request request) {
        Accounts.User user = server.accounts().currentUser(request);
        if (user == null) {
            try {
                user = server.accounts().findById(Long.parseLong(request.require("user_id")));
            } catch (NumberFormatException e) {
                user = null;
            }
        }
        if (user == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "请先登录");
        }
        return searchWords.computeIfAbsent(user.id, k -> new LinkedList<>());
    }

    private synchronized Object getWords(Request request) {
        LinkedList<String> words = words(request);
        int size = Math.max(1, request.intParam("page_size", 50));
        JsonArray list = new JsonArray();
        for (String word : words.subList(0, Math.min(size, words.size()))) {
            list.add(word);
        }
        JsonObject data = new JsonObject();
        data.addProperty("keyword", list.toString());
        return data;
    }

    private synchronized Object addWord(Request request) {
        LinkedList<String> words = words(request);
        String word = request.require("search_word");
        words.remove(word);
        words.addFirst(word);
        return getWords(request);
    }

    private synchronized Object clearWords(Request request) {
        words(request).clear();
        return getWords(request);
    }
}
