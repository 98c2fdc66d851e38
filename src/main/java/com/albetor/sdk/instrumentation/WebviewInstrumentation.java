/*
 * Static methods that forward WebView load and post calls unchanged, plus a setWebViewClient
 * replacement that installs the client and then asks Proxy to enable WebView proxy support. A
 * client that does not extend MAAWebViewClient is still installed; only an error is logged.
 */
package com.albetor.sdk.instrumentation;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetor.sdk.proxy.MAAWebViewClient;
import com.albetor.sdk.proxy.Proxy;

import java.util.Map;

public class WebviewInstrumentation {

    private static final String TAG = "MAA.WebviewInstrumentation";

    public static void loadUrl(WebView w, String s) {
        w.loadUrl(s);
    }

    public static void loadData(WebView w, String t, String s1, String s2) {
        w.loadData(t, s1, s2);
    }

    private static void initWebview() {
    }

    public static void loadDataWithBaseURL(WebView w, String s, String s1, String s2, String s3, String s4) {
        w.loadDataWithBaseURL(s, s1, s2, s3, s4);
    }

    public static void loadUrl(WebView w, String s, Map<String, String> header) {
        w.loadUrl(s, header);
    }

    public static void postUrl(WebView w, String url, byte[] postData) {
        w.postUrl(url, postData);
    }

    /**
     * Sets the client and enables WebView support of the proxy;
     * logs an error if the client does not extend MAAWebViewClient.
     * */
    public static void setWebViewClient(WebView w, WebViewClient client) {
        if (!(client instanceof MAAWebViewClient)) {
            Log.e(TAG, "webViewClient not extend MAAWebViewClient");
        }
        w.setWebViewClient(client);
        // Runs after the client is set, and takes effect only once Proxy.start has succeeded;
        // before that it does nothing.
        Proxy.supportWebview();
    }
}
