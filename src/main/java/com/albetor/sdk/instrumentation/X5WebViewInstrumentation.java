/*
 * Installs X5 WebView clients with proxy support and adds or removes the "x-via-maa-tls" marker on
 * the X5 user agent string. MAAX5WebViewClient calls setup or reset on the main thread, depending
 * on whether the proxy has an address.
 */
package com.albetor.sdk.instrumentation;

import android.text.TextUtils;
import android.util.Log;

import com.albetor.sdk.proxy.MAAX5WebViewClient;
import com.albetor.sdk.proxy.Proxy;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebViewInstrumentation  {

    private static final String TAG = "MAA.X5WebViewInstrumentatio";

    public static void setWebViewClient(WebView w, WebViewClient client) {
        if (!(client instanceof MAAX5WebViewClient)) {
            Log.e(TAG, "x5WebViewClient not extend MAAWebViewClient");
        }
        w.setWebViewClient(client);
        Proxy.supportWebview();
    }

    public static void setupX5WebViewUserAgent(WebView w) {
        String old = w.getSettings().getUserAgentString();
        if (TextUtils.isEmpty(old)) {
            // An empty agent becomes the default name followed by the marker: "Maa-Proxy" +
            // "x-via-maa-tls".
            w.getSettings().setUserAgentString("Maa-Proxyx-via-maa-tls");
        } else if (!old.endsWith("x-via-maa-tls")) {
            old = old + "x-via-maa-tls";
            w.getSettings().setUserAgentString(old);
        }
    }
    public static  void resetX5WebViewUserAgent(WebView w) {
        String old = w.getSettings().getUserAgentString();
        if (old != null && old.contains("x-via-maa-tls")) {
            old = old.replace("x-via-maa-tls", "");
            // Undoes the empty case of the setup: "Maa-Proxyx-via-maa-tls" minus the marker gives
            // "Maa-Proxy", which is then cleared to an empty agent.
            if (old.equalsIgnoreCase("Maa-Proxy")) {
                old = "";
            }
            w.getSettings().setUserAgentString(old);
        }
    }

}
