/*
 * Clears web state for both the Tencent X5 WebView and the system WebView: web storage, the
 * WebView database files and cookies. Each method catches and prints failures, except the X5
 * storage call in clearWebStorage, which runs before the try.
 */
package com.ym.ecpark.common.utils;

import android.content.Context;
import android.os.Build;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebStorage;
import com.ym.ecpark.logic.base.bean.UrlConfig;

public class WebCleaner {
    public WebCleaner() {
    }

    public static void clearWebStorage() {
        // Runs outside the try, so an exception here propagates and the system WebView storage is
        // not cleared.
        WebStorage.getInstance().deleteAllData();

        try {
            android.webkit.WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearWebDatabases(Context context) {
        if (context == null) {
            return;
        }

        try {
            // deleteDatabase returns false rather than failing when a file is absent, so repeated
            // calls just return false.
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearCookies(Context context) {
        if (context == null) {
            return;
        }

        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.getCookie(UrlConfig.h5Host);
            // Before Lollipop removal is synchronous and pushed to storage with
            // CookieSyncManager.sync; from Lollipop on the asynchronous remove calls take a
            // callback whose result is ignored, and flush writes the change to storage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            } else {
                ValueCallback<Boolean> callback = new ValueCallback<Boolean>() {
                    public void onReceiveValue(Boolean value) {
                    }
                };
                cookieManager.removeSessionCookies(callback);
                cookieManager.removeAllCookies(callback);
                cookieManager.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
