/*
 * A WebView subclass that sets up its own settings, a thin overlaid progress bar, a JavaScript
 * bridge named "local", and clients that route page navigation through handleUrl. handleUrl sends
 * Alipay and WeChat payment URLs and non-web schemes out to other apps, and loads ordinary links
 * in place with a Referer header. The view and its clients share several fields: the progress bar
 * is used by both the chrome client and onScrollChanged, fileChooserCallback carries the page's
 * callback from openFileChooser to onActivityResult, and clearHistoryPending carries a request
 * from its setter to the next history update. The host Activity must forward onActivityResult to
 * this view, or a page's image picker never gets an answer.
 */
package com.ym.ecpark.xmall.ui.view.webview;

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
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.albetor.sdk.proxy.MAAWebViewClient;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.common.utils.DialogHelper;
import com.ym.ecpark.logic.base.bean.ApiConfig;
import com.ym.ecpark.xmall.R;

import java.util.HashMap;
import java.util.Map;

@Deprecated
@Instrumented
public class CustomWebView extends WebView {
    /**
     * Child view drawn over the page; it is moved on every scroll and shown or hidden by
     * ProgressChromeClient.
     */
    private ProgressBar progressBar;

    /**
     * When this listener returns true from onProgressChanged, it takes over progress display and
     * the built-in bar is hidden.
     */
    private WebViewProgressListener progressListener;

    private ScrollChangeListener scrollListener;

    private PageLoadListener pageListener;

    private JavascriptBridge bridge;

    /**
     * Page callback waiting for an image pick; it is set in openFileChooser and cleared after
     * onActivityResult delivers a value, so a later result with code 333 is ignored.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    /**
     * One-shot flag that is consumed on the next doUpdateVisitedHistory.
     */
    private boolean clearHistoryPending;

    private WechatPayListener wechatPayListener;

    public void setWechatPayListener(WechatPayListener wechatPayListener) {
        this.wechatPayListener = wechatPayListener;
    }

    public void setPageListener(PageLoadListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Call this with true before a load so the history recorded before that page is dropped, and
     * back navigation cannot return to earlier pages.
     */
    public void setNeedClearHistory(boolean needClearHistory) {
        this.clearHistoryPending = needClearHistory;
    }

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

    public void setWebViewProgressListener(WebViewProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCustomScrollChangeListener(ScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    private void initView() {
        initProgressBar();
        initSettings();
    }

    private void initProgressBar() {
        final Context c = this.getContext();
        progressBar = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
        // WebView is an AbsoluteLayout, so these params place the bar at x=0, y=0, full width and
        // 10 px tall; onScrollChanged relies on this params type when it casts.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 10, 0, 0));
        Drawable drawable = c.getResources().getDrawable(R.drawable.webview_progress_bar_state);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        // The bar stays hidden until the chrome client reports progress below 100.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void loadUrl(String url) {
        // Every load through this override sends ApiConfig.bbcUrl as the Referer; handleUrl adds
        // the same header to links it loads in place.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", ApiConfig.bbcUrl);
        if (!(this instanceof WebView)) {
            loadUrl(url, extraHeaders);
        } else {
            WebviewInstrumentation.loadUrl((WebView) this, url, extraHeaders);
        }
    }

    private void initSettings() {
        WebSettings webSettings = this.getSettings();
        if (webSettings == null) return;

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        // Fixed at 100 so the page text ignores the system font-size setting.
        webSettings.setTextZoom(100);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);

        // On API 21+ mixed content uses compatibility mode, so some insecure subresources can load
        // on an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        bridge = new JavascriptBridge();
        // Page scripts reach the bridge as the global object "local", for example
        // local.getActionInfo(json).
        addJavascriptInterface(bridge, "local");

        PageWebViewClient webViewClient = new PageWebViewClient();
        if (!(this instanceof WebView)) {
            setWebViewClient(webViewClient);
        } else {
            WebviewInstrumentation.setWebViewClient((WebView) this, webViewClient);
        }
        setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * Returns true when the URL was handled here, either opened elsewhere or loaded into the view;
     * it returns false for an empty URL, or when another app could not be started for a non-web
     * scheme, leaving the load to the default client. Checks run in order: Alipay, then WeChat
     * pay, then other schemes, then in-place loading.
     */
    private boolean handleUrl(final WebView view, final String url) {
        if (TextUtils.isEmpty(url)) return false;

        Activity activity = null;

        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }

        // The Alipay interceptor is only tried when the context is an Activity; when it claims the
        // URL, no other handling runs.
        boolean payInterceptorWithUrl = false;

        if (activity != null) {
            final Activity finalActivity = activity;
            PayTask task = new PayTask(activity);
            payInterceptorWithUrl = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
                    // The return URL the SDK reports after payment is loaded back into the same
                    // view.
                    if (result == null) return;
                    String resultCode = result.getResultCode();
                    Logger.getInstance().log("xmall_webview", "CustomWebViewClient onPayResult resultCode = " + resultCode);
                    final String url = result.getReturnUrl();
                    Logger.getInstance().log("xmall_webview", "CustomWebViewClient onPayResult url = " + url);
                    if (!TextUtils.isEmpty(url)) {
                        // WebView methods belong on the UI thread, so the load is posted through
                        // the Activity.
                        finalActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!(view instanceof WebView)) {
                                    view.loadUrl(url);
                                } else {
                                    WebviewInstrumentation.loadUrl((WebView) view, url);
                                }
                            }
                        });
                    }
                }
            });
        }

        if (payInterceptorWithUrl) {
            return true;
        }

        // WeChat H5 pay URLs are handed to the WeChat app through ACTION_VIEW, and the listener
        // hears only when the launch succeeded.
        if (url.startsWith("weixin://wap/pay?")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                getContext().startActivity(intent);
                if (wechatPayListener != null) {
                    wechatPayListener.onWechatPayStart(this, url);
                }
            } catch (Exception e) {
                // Even when the launch fails the method returns true, so the WebView does not try
                // to load the weixin scheme itself.
                DialogHelper.showMessageRes(getContext(), R.string.wechat_open_failed);
            }
            return true;
        }

        // An example is "tel:10086": the scheme "tel" is neither http nor https, so an ACTION_VIEW
        // intent opens it. A string with no scheme gives null and falls through to in-place
        // loading.
        String scheme = Uri.parse(url).getScheme();
        if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        // http and https links are loaded by this view itself, with the Referer header added.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", ApiConfig.bbcUrl);
        if (!(view instanceof WebView)) {
            view.loadUrl(url, extraHeaders);
        } else {
            WebviewInstrumentation.loadUrl((WebView) view, url, extraHeaders);
        }
        return true;
    }

    /**
     * Backs onShowFileChooser: returning true keeps the callback for onActivityResult, while
     * returning false tells the WebView the chooser was not shown. Without an Activity there is
     * nothing to start a result-returning intent from.
     */
    protected boolean openFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Activity activity = null;
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }

        if (activity == null) return false;

        fileChooserCallback = filePathCallback;
        Intent intent = new Intent();
        intent.setType("image/*");
        // API 19+ uses ACTION_OPEN_DOCUMENT and older versions use ACTION_GET_CONTENT; both are
        // limited to images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }

        try {
            // The request code 333 must match the check in onActivityResult.
            activity.startActivityForResult(intent, 333);
            return true;
        } catch (Exception e) {
            DialogHelper.showMessageRes(getContext(), R.string.can_not_find_system_picture);
            return false;
        }
    }

    /**
     * Hands the picked image, or null when none was picked, to the page's file input.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 333 || fileChooserCallback == null) {
            return;
        }
        // A cancelled pick or a missing intent gives a null Uri, and the callback then receives
        // null instead of a one-element array.
        Uri uri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        fileChooserCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
        // Cleared so the page's callback is answered once only.
        fileChooserCallback = null;
    }

    // Keeps the progress bar pinned to the visible top while scrolling
    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        // The bar is moved to the current scroll offsets, so it stays at the top of the visible
        // area instead of scrolling away with the content.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.x = l;
        layoutParams.y = t;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(l, t, oldL, oldT);
        if (scrollListener != null) {
            scrollListener.onScrollChanged2(this, l, t, oldL, oldT);
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A listener that returns true has handled the progress itself, so the built-in bar is
            // hidden and not updated.
            if (progressListener != null &&
                    progressListener.onProgressChanged(view, newProgress)) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                return;
            }

            // For example, 40 shows the bar at 40, and 100 hides it until the next load reports
            // less than 100.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            return openFileChooser(filePathCallback, fileChooserParams);
        }
    }

    @Instrumented
    private class PageWebViewClient extends MAAWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.getInstance().log("xmall_webview", "CustomWebViewClient shouldOverrideUrlLoading url = " + url);
            if (handleUrl(view, url)) return true;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Clearing runs after super has recorded the new entry, so the new page stays and
            // everything before it is removed.
            if (clearHistoryPending) {
                clearHistoryPending = false;
                view.clearHistory();
            }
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

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.maaOnReceivedSslError(view, handler, error);
            // Every SSL error cancels the load, so pages with certificate problems are not shown.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    public interface ScrollChangeListener {
        void onScrollChanged2(View view, int l, int t, int oldL, int oldT);
    }

    public interface PageLoadListener {
        void onPageStarted3(WebView view, String url, Bitmap favicon);

        void onPageFinished3(WebView view, String url);
    }

    public interface WechatPayListener {
        void onWechatPayStart(WebView v, String url);
    }
}
