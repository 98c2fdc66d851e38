/*
 * Wraps a CustomX5WebView child, looked up by R.id.webView after inflation, in a pull-to-refresh
 * layout. Pulling down reloads the page, and the web view's progress callbacks keep the spinner
 * showing until progress reaches 100. Scroll callbacks enable the gesture only while the page sits
 * at its top and swiping has not been turned off. Back navigation steps back one extra entry when
 * the current page is an Alipay gateway page.
 */
package com.ym.ecpark.xmall.ui.view.webview;

import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.ym.ecpark.common.framework.log.AppLogger;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.xmall.R;

public class SwipeWebView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener, CustomX5WebView.ScrollChangeListener, ProgressListener {

    private CustomX5WebView webView;

    private float touchStartY;
    /**
     * Minimum downward drag in pixels, converted from 200 dp, before this layout may take over a
     * touch gesture.
     */
    private int slopThreshold;
    /**
     * Caller's switch; scroll callbacks only re-enable the layout while this is true.
     */
    private boolean swipeEnabled = true;

    public SwipeWebView(Context context) {
        super(context);
        initDimensions(context);
    }

    public SwipeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        slopThreshold = DisplayUtils.dp2px(context, 200.0F);
    }

    public void setSwipeEnable(boolean enabled) {
        swipeEnabled = enabled;
        if (isEnabled() != swipeEnabled) {
            setEnabled(swipeEnabled);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run after inflation, because findViewById needs the child to exist; until then
        // webView is null.
        initViews();
    }

    /**
     * Returns true only when a back navigation was started, so the caller can fall back to its own
     * handling otherwise.
     */
    public boolean goBack() {
        if (webView == null) return false;
        if (webView.canGoBack()) {
            //当前是支付宝支付的跳转页面时，需要回退两步
            // isAliPayRedirect has already stepped back one of the two.
            boolean aliPayRedirect = isAliPayRedirect();
            if (aliPayRedirect && webView.canGoBackOrForward(-1)) {
                webView.goBackOrForward(-1);
            } else {
                webView.goBack();
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike goBack, this has no null check and needs onFinishInflate to have run.
     */
    public boolean canGoBack(){
        return webView.canGoBack();
    }

    /**
     * 检查当前的页面是否是支付宝支付的页面，是则先回退一步
     *
     * @return 当前页面是否是支付宝支付的页面
     */
    private boolean isAliPayRedirect() {
        if (webView == null) return false;
        WebBackForwardList bfl = webView.copyBackForwardList();
        if (bfl == null) return false;
        WebHistoryItem whi = bfl.getCurrentItem();
        if (whi == null) return false;
        String url = whi.getUrl();
        if (TextUtils.isEmpty(url)) return false;
        // A plain substring match, so the host may appear anywhere in the URL.
        boolean aliPayRedirect = url.contains("wappaygw.alipay.com");
        AppLogger.getInstance().debug("xmall_webview", "CustomX5WebView isAliPayRedirectUrl ret = " + aliPayRedirect + " url = " + url);
        if (aliPayRedirect) {
            //回退到上一步
            webView.goBackOrForward(-1);
        }
        return aliPayRedirect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int i = event.getAction();
        switch (i) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - touchStartY;
                // Upward drags give a negative delta and drags shorter than the threshold return
                // false, leaving the web view to scroll the page.
                if (deltaY < slopThreshold) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    private void initViews() {
        setOnRefreshListener(this);
        setColorSchemeResources(R.color.main_blue);
        webView = (CustomX5WebView) findViewById(R.id.webView);
        webView.setWebViewProgressListener(this);
        webView.setCustomScrollChangeListener(this);
    }

    public CustomX5WebView getWebView() {
        return webView;
    }

    @Override
    public void onRefresh() {
        webView.reload();
        // Marks the following progress callbacks as belonging to this refresh.
        refreshTriggered = true;
    }

    private boolean refreshTriggered;

    @Override
    public boolean onProgressChanged2(View webView, int newProgress) {
        if (refreshTriggered) {
            // Hiding the spinner and clearing the flag at 100 makes later page loads ignored here.
            if (newProgress >= 100) {
                setRefreshing(false);
                refreshTriggered = false;
                return true;
            }
            if (!isRefreshing()) {
                setRefreshing(true);
            }
            return true;
        }
        return false;
    }

    @Override

    /**
     * 仅当WebView滚动到顶部时允许下拉刷新
     * */
    public void onScrollChanged2(View webView, int l, int t, int oldl, int oldt) {
        // The callback carries its source view, so only events from this layout's own child are
        // handled.
        if (webView == this.webView) {
            if (swipeEnabled && this.webView.getWebScrollY() == 0) {
                if (!isEnabled()) setEnabled(true);
            } else {
                if (isEnabled()) setEnabled(false);
            }
        }
    }
}
