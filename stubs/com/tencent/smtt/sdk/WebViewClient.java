/*
 * Stand-in for com.tencent.smtt.sdk.WebViewClient of the Tencent X5 browser SDK (TBS), which no
 * registry serves. com.tencent.smtt.sdk.WebView calls it from the platform WebViewClient
 * callbacks; the defaults behave as the platform WebViewClient's do.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /** As on the platform, a main-frame error also reaches the older four-argument callback. */
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request != null && error != null && request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()),
                    String.valueOf(request.getUrl()));
        }
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle extraData) {
        return shouldInterceptRequest(view, request);
    }
}
