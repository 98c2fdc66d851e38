/*
 * Send callback tied to one ChatMsgBean and the adapter showing it. Each SDK result sets the
 * bean's status (progress also stores the reported value), then refreshItem redraws that row and
 * scrolls to the end on the RecyclerView's thread via post.
 */
package com.ym.ecpark.common.chat;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.helpdesk.callback.Callback;
import com.ym.ecpark.xmall.adapter.ChatMegAdapter;

import com.ym.ecpark.common.log.core.Logger;

public class ChatMsgCallback implements Callback {
    private ChatMsgBean msg;
    private ChatMegAdapter adapter;

    public ChatMsgCallback(ChatMegAdapter adapter, ChatMsgBean msg) {
        // Both arguments are required; null for either throws IllegalArgumentException at
        // construction, so refreshItem never meets a null.
        if (adapter == null || msg == null) {
            throw new IllegalArgumentException("adapter or meg  Can't be empty !!!");
        }
        this.msg = msg;
        this.adapter = adapter;
    }

    /**
     * The position is looked up inside the posted task, so it reflects the list when the task
     * runs; the scroll target is the last item, getDataCount() - 1.
     */
    private void refreshItem() {
        final RecyclerView recyclerView = adapter.getRecyclerView();
        recyclerView.post(() -> {
            int pos = adapter.getItems().lastIndexOf(msg);
            adapter.notifyItemChanged(pos);
            recyclerView.smoothScrollToPosition(adapter.getDataCount() - 1);
        });
    }

    @Override
    public void onError(int i, String s) {
        Logger.getInstance().log("xmall_chat", "==> ChatMsgCallback onError" + s);
        msg.setMsgStatus(MsgStatus.FAIL);
        refreshItem();
    }

    @Override
    public void onProgress(int i, String s) {
        msg.setMsgStatus(MsgStatus.IN_PROGRESS);
        msg.setProgress(i);
        refreshItem();
    }

    @Override
    public void onSuccess() {
        msg.setMsgStatus(MsgStatus.SUCCESS);
        refreshItem();
    }
}
