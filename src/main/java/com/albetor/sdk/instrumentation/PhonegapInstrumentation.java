/*
 * Calls InstrumentationUtils.setWebViewProxy before loading the URL into a Cordova web view, and
 * does nothing for a null view.
 */
package com.albetor.sdk.instrumentation;

import org.apache.cordova.CordovaWebView;

public class PhonegapInstrumentation {

    public static void loadUrl(CordovaWebView webView, String url, int t) {
        if (webView != null) {
            InstrumentationUtils.setWebViewProxy();

            webView.loadUrl(url, t);
        }
    }

}
