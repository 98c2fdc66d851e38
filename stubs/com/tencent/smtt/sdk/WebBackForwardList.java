/*
 * Stand-in for com.tencent.smtt.sdk.WebBackForwardList of the Tencent X5 browser SDK (TBS), which
 * no registry serves. It hands on to the platform list it wraps.
 */
package com.tencent.smtt.sdk;

public class WebBackForwardList {

    private final android.webkit.WebBackForwardList list;

    WebBackForwardList(android.webkit.WebBackForwardList list) {
        this.list = list;
    }

    public int getSize() {
        return list.getSize();
    }

    public WebHistoryItem getItemAtIndex(int index) {
        return wrap(list.getItemAtIndex(index));
    }

    public WebHistoryItem getCurrentItem() {
        return wrap(list.getCurrentItem());
    }

    private static WebHistoryItem wrap(android.webkit.WebHistoryItem item) {
        return item == null ? null : new WebHistoryItem(item);
    }
}
