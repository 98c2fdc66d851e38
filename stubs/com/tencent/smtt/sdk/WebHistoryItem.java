/*
 * Stand-in for com.tencent.smtt.sdk.WebHistoryItem of the Tencent X5 browser SDK (TBS), which no
 * registry serves. It hands on to the platform item it wraps.
 */
package com.tencent.smtt.sdk;

public class WebHistoryItem {

    private final android.webkit.WebHistoryItem item;

    WebHistoryItem(android.webkit.WebHistoryItem item) {
        this.item = item;
    }

    public String getUrl() {
        return item.getUrl();
    }
}
