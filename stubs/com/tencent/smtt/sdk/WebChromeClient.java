/*
 * Stand-in for com.tencent.smtt.sdk.WebChromeClient of the Tencent X5 browser SDK (TBS), which no
 * registry serves. com.tencent.smtt.sdk.WebView calls it from the platform WebChromeClient
 * callbacks.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    /** The single-file chooser of old platform versions; unanswered by default. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    public static abstract class FileChooserParams {

        public abstract String[] getAcceptTypes();
    }
}
