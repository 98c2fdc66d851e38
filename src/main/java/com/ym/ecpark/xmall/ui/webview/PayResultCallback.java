/*
 * Receives the Alipay H5 payment result for a URL intercepted in CustomWebView. When the result
 * carries a return URL, it loads that URL into the original WebView on the Activity's UI thread
 * through LoadUrlRunnable.
 */
package com.ym.ecpark.xmall.ui.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.util.H5PayResultModel;

import com.ym.ecpark.common.log.core.Logger;

class PayResultCallback implements H5PayCallback {

    final Activity activity;
    final WebView webView;

    PayResultCallback(final CustomWebView customWebView, Activity activity, final WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onPayResult(H5PayResultModel result) {
        // A null result is ignored, leaving the page where it is.
        if (result == null) {
            return;
        }

        // The result code is only logged; navigation depends solely on the return URL.
        final String resultCode = result.getResultCode();
        Logger.getInstance().log("xmall_webview", "CustomWebViewClient onPayResult resultCode = " + resultCode);

        final String url = result.getReturnUrl();
        Logger.getInstance().log("xmall_webview", "CustomWebViewClient onPayResult url = " + url);

        // An empty return URL leaves the current page unchanged.
        if (!TextUtils.isEmpty(url)) {
            // 解决webview loadUrL方法不在ui线程里调用问题。
            // 导致页面无法正常载入这个错误
            activity.runOnUiThread(new LoadUrlRunnable(this, url));
        }
    }
}
