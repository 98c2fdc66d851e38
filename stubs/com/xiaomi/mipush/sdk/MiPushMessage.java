/*
 * Holds a pushed message's id, title, content and copied extras; null extras stay null.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MiPush SDK's pushed message: id, title, content and the string extras the
 * server sent with it.
 */
public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String title;
    private final String content;
    private final HashMap<String, String> extra;

    public MiPushMessage(String messageId, String title, String content, Map<String, String> extra) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.extra = extra == null ? null : new HashMap<>(extra);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", title=" + title + ", content=" + content + ", extra=" + extra + "}";
    }
}
