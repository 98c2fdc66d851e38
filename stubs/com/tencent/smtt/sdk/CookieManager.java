/*
 * Stand-in for com.tencent.smtt.sdk.CookieManager of the Tencent X5 browser SDK (TBS), which no
 * registry serves. The web views of this stand-in are platform ones, so it hands every call on to
 * android.webkit.CookieManager.
 */
package com.tencent.smtt.sdk;

public class CookieManager {

    private static final CookieManager INSTANCE = new CookieManager();

    private CookieManager() {
    }

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    private static android.webkit.CookieManager platform() {
        return android.webkit.CookieManager.getInstance();
    }

    public String getCookie(String url) {
        return platform().getCookie(url);
    }

    public void removeSessionCookie() {
        platform().removeSessionCookie();
    }

    public void removeAllCookie() {
        platform().removeAllCookie();
    }

    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        platform().removeSessionCookies(wrap(callback));
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        platform().removeAllCookies(wrap(callback));
    }

    public void flush() {
        platform().flush();
    }

    private static android.webkit.ValueCallback<Boolean> wrap(final ValueCallback<Boolean> callback) {
        if (callback == null) {
            return null;
        }
        return new android.webkit.ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                callback.onReceiveValue(value);
            }
        };
    }
}
