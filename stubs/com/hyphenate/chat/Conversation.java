// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.chat.Conversation); no registry serves it.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages exchanged with one service number, oldest first, kept in memory.
 */
public class Conversation {
    private final List<Message> messages = new ArrayList<>();

    synchronized void add(Message message) {
        int at = messages.size();
        while (at > 0 && messages.get(at - 1).msgTime > message.msgTime) {
            at--;
        }
        messages.add(at, message);
    }

    synchronized void remove(Message message) {
        messages.remove(message);
    }

    /**
     * One page, newest first: the newest pageSize messages for a null startMsgId, else the
     * pageSize messages just older than startMsgId (none when that id is not here).
     */
    public synchronized List<Message> loadMessages(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null) {
            end = 0;
            while (end < messages.size() && !startMsgId.equals(messages.get(end).msgId)) {
                end++;
            }
            if (end == messages.size()) {
                return new ArrayList<>();
            }
        }
        List<Message> page = new ArrayList<>();
        for (int i = end - 1; i >= 0 && page.size() < pageSize; i--) {
            page.add(messages.get(i));
        }
        return page;
    }
}
