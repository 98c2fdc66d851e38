/*
 * Hosts a SwipeWebView with a payment-result panel laid over it in one FrameLayout, and routes
 * back presses and panel clicks between the two. Child lookup happens after inflation, so the
 * layout XML must supply rlPayResult, tvPayTitle, tvPayFinish, tvRepay and swipeWebView. The
 * lookup also registers this layout as the web view's WeChat pay listener. A back press first
 * hides a visible result panel and only then steps back through web history. The panel's buttons
 * either reload the current page or load the original URL again.
 */
package com.ym.ecpark.xmall.ui.view.webview;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.ym.ecpark.xmall.R;

/**
 * 带支付结果页面的WebView布局
 */
@Instrumented
public class SwipeWebViewPayLayout extends FrameLayout implements View.OnClickListener, CustomX5WebView.WechatPayListener {

    private SwipeWebView swipeWebView;
    /**
     * Taken from swipeWebView inside initViews, so it stays null until inflation has finished.
     */
    private CustomX5WebView webView;

    private View resultLayout; // 支付结果页面
    private TextView titleView; // 支付结果标题
    private TextView repayButton;
    private TextView finishButton;

    public SwipeWebViewPayLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child views exist only once inflation finishes, so the lookups run here and not in the
     * constructor; creating this layout in code without inflating it leaves every view field null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    // 查找View
    private void initViews() {
        resultLayout = findViewById(R.id.rlPayResult);
        titleView = (TextView) findViewById(R.id.tvPayTitle);
        finishButton = (TextView) findViewById(R.id.tvPayFinish);
        repayButton = (TextView) findViewById(R.id.tvRepay);
        // 设置点击监听
        resultLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        repayButton.setOnClickListener(this);

        // 设置webview
        swipeWebView = (SwipeWebView) findViewById(R.id.swipeWebView);
        // The inner web view is fetched only after the SwipeWebView cast succeeds, so a layout
        // whose swipeWebView id names another type fails here.
        webView = swipeWebView.getWebView();
        webView.setWechatPayListener(this);
    }

    public SwipeWebView getSwipeWebView() {
        return swipeWebView;
    }

    public CustomX5WebView getWebView() {
        return webView;
    }


    /**
     * Returns true when the press was consumed. A visible result panel is hidden first, and web
     * history steps back only when no panel is showing. The null check covers a layout whose views
     * were never looked up.
     */
    public boolean handleBack() {
        if (swipeWebView == null) {
            return false;
        }
        // 结果页面显示，则隐藏页面
        if (resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.setVisibility(View.GONE);
            return true;
        }

        if (swipeWebView.canGoBack()) {
            swipeWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 结果页面显示或网页可以后退时返回true
     */
    public boolean canGoBack() {
        // Unlike handleBack this has no null check on swipeWebView, so it may be called only after
        // inflation.
        if (resultLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return swipeWebView.canGoBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when handleBack acted; any other key, or a back press with nothing
        // to undo, falls through to FrameLayout's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the panel background only dismisses the panel and leaves the page as it is.
            case R.id.rlPayResult:
                // 隐藏支付结果页面
                if (resultLayout.getVisibility() == View.VISIBLE) {
                    resultLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.tvPayFinish:
                // 完成支付，刷新页面
                resultLayout.setVisibility(View.GONE);
                webView.reload();
                break;
            case R.id.tvRepay:
                resultLayout.setVisibility(View.GONE);
                // Repay loads the URL from getOriginalUrl instead of calling reload, so the page
                // is requested again from that address rather than refreshing the current entry.
                String originalUrl = webView.getOriginalUrl();
                // 系统WebView交由WebviewInstrumentation加载
                if (!((Object) webView instanceof WebView)) {
                    webView.loadUrl(originalUrl);
                } else {
                    WebviewInstrumentation.loadUrl((WebView) (Object) webView, originalUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWechatPayRedirect(com.tencent.smtt.sdk.WebView webView, String url, String referer) {
    }
}
