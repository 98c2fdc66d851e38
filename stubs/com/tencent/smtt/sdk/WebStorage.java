/*
 * Stand-in for com.tencent.smtt.sdk.WebStorage of the Tencent X5 browser SDK (TBS), which no
 * registry serves. It hands on to android.webkit.WebStorage.
 */
package com.tencent.smtt.sdk;

public class WebStorage {

    private static final WebStorage INSTANCE = new WebStorage();

    private WebStorage() {
    }

    public static WebStorage getInstance() {
        return INSTANCE;
    }

    public void deleteAllData() {
        android.webkit.WebStorage.getInstance().deleteAllData();
    }
}
