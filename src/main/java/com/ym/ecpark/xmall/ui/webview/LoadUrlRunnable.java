/*
 * Loads a URL into the WebView held by a PayResultCallback; when that view is a CustomWebView its
 * loadUrl override adds the Referer header.
 */
package com.ym.ecpark.xmall.ui.webview;

class LoadUrlRunnable implements Runnable {

    final PayResultCallback payResultCallback;
    final String url;

    LoadUrlRunnable(PayResultCallback payResultCallback, String url) {
        this.payResultCallback = payResultCallback;
        this.url = url;
    }

    @Override
    public void run() {
        payResultCallback.webView.loadUrl(url);
    }
}
