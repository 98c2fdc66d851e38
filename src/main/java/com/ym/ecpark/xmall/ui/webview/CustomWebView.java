/*
 * Sets up a platform WebView and routes each navigation through handleUrlLoading. Alipay H5
 * payment URLs go to the Alipay PayTask interceptor, WeChat pay links and other non-http(s)
 * schemes go to an external app, and the rest reload in place with a Referer header of
 * UrlConfig.h5Host. A horizontal progress bar is added as a child view, driven by
 * ProgressChromeClient and kept at the scroll position. Image uploads run through openFileChooser,
 * which holds the page's callback until the host activity passes request code 333 to
 * handleActivityResult. Page and scroll events go to optional listeners.
 */
package com.ym.ecpark.xmall.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alipay.sdk.app.PayTask;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.xmall.R;

import java.util.HashMap;
import java.util.Map;

import com.ym.ecpark.common.log.core.Logger;

/**
 * Every constructor runs initView, so the progress bar and settings exist before any page loads.
 */
@Deprecated
public class CustomWebView extends WebView {

    /**
     * Thin bar drawn as a child of the WebView; its params become AbsoluteLayout params once
     * added, which onScrollChanged relies on when it casts them.
     */
    private ProgressBar progressBar;

    private JavascriptBridge javascriptBridge;

    /**
     * One-shot flag: the next visited-history update clears the back stack and resets it to false.
     */
    private boolean needClearHistory;

    private PageListener pageListener;
    private ScrollChangeListener scrollChangeListener;
    private WechatPayListener wechatPayListener;
    /**
     * Page callback awaiting the picker result; set by openFileChooser and cleared by
     * handleActivityResult after one delivery.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    public CustomWebView(Context context) {
        super(context);
        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns true when the URL has been dealt with here, so the WebView must not load it itself.
     * Returns false for an empty URL or for a non-http(s) link that no app can open. Checks run in
     * order: Alipay interception, WeChat pay link, other schemes, then an in-place reload with the
     * Referer header.
     */
    private boolean handleUrlLoading(WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean aliPay = false;

        // Alipay interception needs an Activity; in any other context aliPay stays false and the
        // URL goes on to the next checks.
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            PayTask task = new PayTask(activity);
            final WebView webview = webView;
            // A true result is taken to mean the Alipay SDK has taken over the URL; its outcome
            // comes back later through PayResultCallback.
            aliPay = task.payInterceptorWithUrl(url, true, new PayResultCallback(this, activity, webview));
        }
        if (aliPay) {
            return true;
        }

        // Handled even when WeChat is missing: the failure shows a message and still returns true,
        // so the page never tries to load the weixin link. The listener is told only after
        // startActivity succeeds.
        if (url.startsWith("weixin://wap/pay?")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                getContext().startActivity(intent);
                if (wechatPayListener != null) {
                    wechatPayListener.onWechatPay(this, url);
                }
            } catch (Exception e) {
                DialogUtils2.showMessageRes(getContext(), R.string.XMall_Wx_No_Install);
            }
            return true;
        }

        String scheme = Uri.parse(url).getScheme();
        if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (Exception e) {
                // False hands the URL back to the default WebViewClient handling.
                return false;
            }
        }

        // The load starts here with the Referer header, so true is returned to stop the WebView
        // from loading the same URL again without it.
        Map<String, String> httpHeaderMap = new HashMap<>();
        httpHeaderMap.put("Referer", UrlConfig.h5Host);
        webView.loadUrl(url, httpHeaderMap);

        return true;
    }

    private void initProgressBar() {
        Context context = getContext();
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 5 pixels high.
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
        Drawable drawable = context.getResources().getDrawable(R.drawable.progress_webview);
        progressBar.setProgressDrawable(drawable);
        // WebView is an AbsoluteLayout, so addView converts these FrameLayout params into
        // AbsoluteLayout params with x and y at 0.
        addView(progressBar);
        // Hidden until ProgressChromeClient reports a progress under 100.
        progressBar.setVisibility(GONE);
    }

    private void initView() {
        initProgressBar();
        initWebSettings();
    }

    private void initWebSettings() {
        WebSettings settings = getSettings();
        // Without settings nothing else is configured, including the bridge and both clients.
        if (settings == null) {
            return;
        }

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load some http subresources; the API exists only from Lollipop.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        javascriptBridge = new JavascriptBridge();
        // Page scripts reach the bridge as window.local, e.g. local.getActionInfo(json).
        addJavascriptInterface(javascriptBridge, "local");

        setWebViewClient(new CustomWebViewClient());

        setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * Returns whether the picker was opened; on true the page's callback is kept and answered
     * later by handleActivityResult, which must receive the same request code 333. Needs an
     * Activity host because the result comes back through startActivityForResult.
     */
    protected boolean openFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        Activity activity = null;
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        if (activity == null) {
            return false;
        }

        fileChooserCallback = filePathCallback;
        Intent i = new Intent();
        i.setType("image/*");
        // ACTION_OPEN_DOCUMENT exists from KitKat; older releases fall back to ACTION_GET_CONTENT.
        // Both are limited to images by the type set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            i.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            i.setAction(Intent.ACTION_GET_CONTENT);
        }
        try {
            activity.startActivityForResult(i, 333);
        } catch (Exception e) {
            DialogUtils2.showMessageRes(getContext(), R.string.XMall_System_Busy);
            return false;
        }
        return true;
    }

    /**
     * Hands the picked image, or null when none was picked, to the page's file input.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 333 || fileChooserCallback == null) {
            return;
        }
        // Example: a cancelled picker gives a result code other than RESULT_OK, so the page gets
        // null and its file input stays empty.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        fileChooserCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
        // Cleared so a repeated result cannot call the same callback twice.
        fileChooserCallback = null;
    }

    @Override
    public void loadUrl(String url) {
        // Plain loadUrl calls, including those from LoadUrlRunnable, get the Referer header; the
        // two-argument overload is not overridden, so this does not recurse.
        Map<String, String> httpHeaderMap = new HashMap<>();
        httpHeaderMap.put("Referer", UrlConfig.h5Host);
        loadUrl(url, httpHeaderMap);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Child views scroll with the content, so the bar is moved to the scroll offset to stay at
        // the top of the visible area; e.g. after scrolling to t = 800 it is placed at y = 800.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.x = l;
        layoutParams.y = t;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }

    public void setCustomScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    /**
     * Set before a load so that the back stack is cleared once that navigation is recorded.
     */
    public void setNeedClearHistory(boolean needClear) {
        needClearHistory = needClear;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void setWechatPayListener(WechatPayListener listener) {
        this.wechatPayListener = listener;
    }

// 接口类
    public interface PageListener {
        void onPageStarted3(WebView view, String url, Bitmap favicon);

        void onPageFinished3(WebView view, String url);
    }

    public interface ScrollChangeListener {
        void onScrollChanged2(View view, int l, int t, int oldl, int oldt);
    }

    /**
     * action is the weixin pay URL that was just opened.
     */
    public interface WechatPayListener {
        void onWechatPay(WebView view, String action);
    }

// 内部类

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.getInstance().log("xmall_webview", "CustomWebViewClient shouldOverrideUrlLoading url = " + url);

            if (handleUrlLoading(view, url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            // Cleared inside the history update so the page just recorded becomes the only entry.
            if (needClearHistory) {
                needClearHistory = false;
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Every SSL error cancels the load, so a page with a certificate error is never shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (pageListener != null) {
                pageListener.onPageStarted3(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pageListener != null) {
                pageListener.onPageFinished3(view, url);
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden as INVISIBLE rather than GONE.
            if (newProgress >= 100) {
                ViewUtils.setVisibilityIfChanged(progressBar, View.INVISIBLE);
            } else {
                if (progressBar != null) {
                    ViewUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
                    // Maps 0..99 onto 70..99 so the bar starts well along: 50 gives 70 + 15 = 85,
                    // and 99 gives 70 + 29 = 99 after truncation.
                    progressBar.setProgress(70 + (int) (0.3 * newProgress));
                }
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // The returned value tells the WebView whether filePathCallback will be answered.
            return CustomWebView.this.openFileChooser(filePathCallback, fileChooserParams);
        }
    }
}
