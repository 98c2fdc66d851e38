/*
 * Stand-in for com.tencent.smtt.sdk.CookieSyncManager of the Tencent X5 browser SDK (TBS), which
 * no registry serves. It hands on to android.webkit.CookieSyncManager.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

    private static CookieSyncManager instance;

    private final android.webkit.CookieSyncManager platform;

    private CookieSyncManager(android.webkit.CookieSyncManager platform) {
        this.platform = platform;
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        instance = new CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context));
        return instance;
    }

    /** As on the platform, createInstance must have been called first. */
    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called "
                    + "before CookieSyncManager::getInstance()");
        }
        return instance;
    }

    public void sync() {
        platform.sync();
    }
}
