/*
 * Hosts the mall home screen as a web view page and connects it to the native title bar, the
 * pull-to-refresh layout, the scroll animations and the QR-code scan flow. initData finds the
 * views and loads the configured mall URL, and it must run before any method that uses webView or
 * refreshLayout without a null check. Scroll events feed the title color and the two Lottie
 * animations. A scan result arrives through handleMainEvent and is sent either to the login
 * manager, which calls back onScanCodeSuccess or onScanCodeFailed, or to the page's JavaScript as
 * a barcodescan action. pendingUrl carries the scanned URL across that asynchronous callback.
 */
package com.ym.ecpark.xmall.ui.page.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.airbnb.lottie.LottieAnimationView;
import com.gyf.immersionbar.ImmersionBar;
import com.ym.ecpark.common.helper.TitleImmersiveHelper;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.view.SwipeNoConflictView;
import com.ym.ecpark.logic.javascript.manager.JsActionListener;
import com.ym.ecpark.logic.login.manager.ScanCodeCallback;
import com.ym.ecpark.logic.xmall.bean.ConfigUrl;
import com.ym.ecpark.logic.xmall.bean.IconBean;
import com.ym.ecpark.logic.xmall.protocol.IconListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.ImmersivePage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import app.camera.CameraManager;
import app.camera.CaptureParams;

import app.network.event.BaseMessageEvent;

import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

import org.json.JSONException;
import org.json.JSONObject;

@InsertPageLayout(value = R.layout.fragment_xmall, parent = R.id.content_frame)
public class MainMallPage extends ImmersivePage implements ScanCodeCallback, IconListener,
        CustomX5WebView.RequestStateListener, JsActionListener, CustomX5WebView.ScrollListener {

    private CustomX5WebView webView;
    /**
     * Set by requestPendingUrl and cleared by openPendingUrl or onScanCodeFailed, so it holds a
     * value only while a scan-code resolution is in flight.
     */
    private String pendingUrl;
    /**
     * headerView2 is shown only while the user is logged out; refreshHeaderVisibility keeps it in
     * step with the login state.
     */
    private View headerView2, searchView;
    private boolean backEnabled = true;
    /**
     * Both stay null until bindAnimations is called; onScrolled skips the animation logic until
     * both are set.
     */
    private LottieAnimationView topAnim, bottomAnim;
    private SwipeNoConflictView refreshLayout;

    public MainMallPage(PageActivity activity, ViewWrapper parent) {
        super(activity, parent);
    }

    /**
     * Returns true whenever the web view has history, so the back key is consumed even when
     * backEnabled is false and no navigation happens. Returns false otherwise, so the page's
     * default back handling runs.
     */
    private boolean handleBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                if (backEnabled) {
                    webView.goBack();
                }
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(View v) {
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void initWebView() {
        webView = contentFrame.findViewById(R.id.webview);
        headerView2 = contentFrame.findViewById(R.id.header2);
        searchView = contentFrame.findViewById(R.id.layout_search);
        refreshLayout = contentFrame.findViewById(R.id.refresh);

        // The web view needs the refresh layout, progress bar and listeners wired in before
        // loadUrl, so the first load reports its progress and errors to this page.
        setWebView(webView);
        webView.setJavascriptBridgeTag(0);
        webView.setJavascriptObserver(this);

        webView.setSwipeRefresh(this.refreshLayout);
        webView.setProgressbar(progressBar);
        webView.setOnRequestStateListener(this);
        // The empty view is the error state's retry target: it hides the footer error view and
        // reloads the page.
        emptyView.setOnClickListener(v -> {
            ViewUtils.setVisibilityIfChanged(footerView, View.GONE);
            reloadWebView();
        });
        ConfigUrl configUrl = AppContext.getInstance().getUserManager().getConfigUrl();
        // When no config is available yet the URL is null; loadMallUrl later replaces it once the
        // config exists.
        String mallUrl = configUrl != null ? configUrl.getXmallUrl() : null;
        webView.loadUrl(mallUrl);
    }

    private void requestPendingUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The loading indicator stays up until onScanCodeSuccess or onScanCodeFailed calls
        // hideLoading.
        showLoading();
        pendingUrl = url;
        AppContext.getInstance().getLoginManager().resolveScanCode(url, this);
    }

    private void refreshMall() {
        webView.reloadWebPage();
        // Besides reloading, this broadcasts event type 4 so that other listeners can refresh too.
        BaseMessageEvent event = new BaseMessageEvent();
        event.setEventType(4);
        postEvent(event);
    }

    @Override
    protected void initData() {
        showScrollView();
        initWebView();
        // The back button slot opens the camera scanner after a permission check, rather than
        // navigating back.
        titleHelper.setBackClickListener(v -> CameraManager.getInstance().requestCameraPermission(getContext(), "1", null));
        titleHelper.setSearchClickListener(v -> AppContext.getInstance().getPageLogicManager().openPage(1021));
        titleHelper.setRightClickListener(v -> {
            // The right button opens page 1012 for logged-in users and page 1001 otherwise; the
            // search bar also opens 1001.
            if (AppContext.getInstance().getUserManager().isLogin()) {
                AppContext.getInstance().getPageLogicManager().openPage(1012);
            } else {
                AppContext.getInstance().getPageLogicManager().openPage(1001);
            }
        });
        refreshLayout.setOnRefreshListener(() -> {
            refreshMall();
            // The spinner is stopped at once, so it does not wait for the reload to finish; the
            // web view's progress bar shows the load instead.
            refreshLayout.setRefreshing(false);
        });
        searchView.setOnClickListener(view -> {
            AppContext.getInstance().getPageLogicManager().openPage(1001);
        });
        titleHelper.initImmersive();
        titleHelper.setMode(TitleImmersiveHelper.MODE.HOME);
    }

    @Override
    public void setPageVisible(boolean visible) {
        super.setPageVisible(visible);
        if (visible) {
            // Each time the page becomes visible, the web page's showCouponDialog function is
            // called and its return value is ignored.
            webView.evaluateJavascript("javascript:showCouponDialog()", value -> {});
            // The scroll listener is attached only while the page is visible, so hidden pages do
            // not recolor the shared title bar.
            webView.addScrollListener(this);
            if (footerView.getVisibility() == View.VISIBLE) {
                // With the error footer showing, the title is colored as if scrolled exactly one
                // header height, since there is no web content under it.
                titleHelper.onScrollColor(DisplayUtils.getHeaderHeight(getContext()));
            }
        } else {
            webView.removeScrollListener(this);
        }
        refreshHeaderVisibility();
    }

    @Override
    public void onError(int code) {
        // Codes from 201 to 499 leave the page unchanged; any other code, such as 500 or 0, hides
        // the skeleton view, shows the footer error view and switches the status bar to dark text.
        if (code > 200 && code < 500) {
        } else {
            hideScrollView();
            ViewUtils.setVisibilityIfChanged(footerView, View.VISIBLE);
            ImmersionBar bar = ImmersionBar.with(getContext());
            bar.titleBar(titleHelper.getTitleBarView());
            bar.statusBarDarkFont(true);
            bar.init();
        }
    }

    @Override
    public void onIconLoaded(IconBean iconBean) {
        if (iconBean != null) {
            // The search box shows the recommended word from the loaded icon data; a null bean
            // leaves the current text in place.
            titleHelper.getSearchInput().setText(iconBean.getRecommend_word());
        }
    }

    @Override
    public void onScanCodeFailed(int scanerType, String msg) {
        hideLoading();
        DialogUtils2.showMessage(activity, msg);
        // Clearing the URL means a later onScanCodeSuccess cannot open a scan that has already
        // failed.
        pendingUrl = null;
    }

    public String getCurrentUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    public CustomX5WebView getWebView() {
        return webView;
    }

    @Override
    public void onScrolled(View view, int x, int y, int oldX, int oldY) {
        // The title color follows every scroll, even before the animations are bound.
        titleHelper.onScrollColor(y);
        if (topAnim == null || bottomAnim == null) {
            return;
        }
        // Past one header height, the back-to-top animation appears once and plays. Below 10dp, it
        // is reset to frame 0 and hidden, and the bottom animation plays. For example, if the
        // header is 200px, scrolling to y=250 shows the top animation; y values between 10dp and
        // 200px change nothing, which keeps it from flickering near either threshold.
        if (y > DisplayUtils.getHeaderHeight(getContext()) && topAnim.getVisibility() == View.GONE) {
            ViewUtils.setVisibilityIfChanged(topAnim, View.VISIBLE);
            topAnim.playAnimation();
        } else if (y < DisplayUtils.dp2px(getContext(), 10.0F) && topAnim.getVisibility() == View.VISIBLE) {
            topAnim.cancelAnimation();
            topAnim.setFrame(0);
            ViewUtils.setVisibilityIfChanged(topAnim, View.GONE);
            bottomAnim.playAnimation();
        }
    }

    public void loadMallUrl() {
        ConfigUrl configUrl = AppContext.getInstance().getUserManager().getConfigUrl();
        String mallUrl = null;
        if (configUrl != null) {
            mallUrl = configUrl.getXmallUrl();
        }
        //url没有变化,不需要重新刷新
        if (StringUtils.isEmpty(webView.getUrl()) || !webView.getUrl().equals(mallUrl)) {
            Logger.getInstance().log("xmall_main_page", "MainPage mall url = " + mallUrl);
            // History is cleared so that back navigation cannot return to the pages of the
            // previous mall URL.
            webView.setNeedClearHistory(true);
            webView.loadUrl(mallUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only requests 333, 334 and 555 go to the web view; every other result is handled only by
        // the superclass.
        if (requestCode == 333 || requestCode == 334
                || requestCode == 555) {
            if (webView != null) {
                webView.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void openPendingUrl() {
        if (TextUtils.isEmpty(pendingUrl)) {
            return;
        }
        WebViewBean model = new WebViewBean();
        model.setUrl(pendingUrl);
        Bundle params = new Bundle();
        // The URL goes through UrlUtils.formatUrl before the WebViewBean is passed to page 1015
        // under the "webview_bean" key, which MainShopCartPage also uses for its settlement page.
        String _uri = model.getUrl();
        if (StringUtils.isNotEmpty(_uri)) {
            model.setUrl(UrlUtils.formatUrl(_uri));
        }
        params.putSerializable("webview_bean", model);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, params);
        // Cleared after opening, so a repeated success callback opens the page only once.
        pendingUrl = null;
    }

    public void setStatusBarDark(boolean dark) {
        if (dark) {
            titleHelper.showStatusBar();
        } else {
            titleHelper.hideStatusBar();
        }
    }

    @Override
    public void handleMainEvent(BaseMessageEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getEventType()) {
            // Event 5 updates the login-dependent header before reloading; event 9 only reloads.
            case 5:
                refreshHeaderVisibility();
                webView.reloadWebPage();
                break;
            case 7:
                Object obj = event.getObj();
                if (obj instanceof CaptureParams) {
                    CaptureParams params = (CaptureParams) obj;
                    // A callback URL of "1" sends the scanned text to the login manager as a URL
                    // to resolve. Any other value returns it to the web page as a barcodescan
                    // action, with the text under "code" and the redirect URL used as the request
                    // id that matches the JavaScript request.
                    if ("1".equals(params.getCallbackUrl())) {
                        requestPendingUrl(params.getAction());
                    } else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", params.getAction());
                            String requestId = params.getRedirectUrl();
                            AppContext.getInstance().getJavascriptManager().evaluateAction(webView, "barcodescan", null, json, requestId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 9:
                webView.reloadWebPage();
                break;
        }
    }

    public void refreshHeaderVisibility() {
        boolean isLogined = AppContext.getInstance().getUserManager().isLogin();
        ViewUtils.setVisibilityIfChanged(headerView2, isLogined ? View.GONE : View.VISIBLE);
    }

    public void reloadWebView() {
        if (webView != null) {
            webView.reloadWebPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes initData has already set webView; the web view is destroyed after the superclass
        // teardown.
        webView.destroy();
    }

    public void bindAnimations(LottieAnimationView top, LottieAnimationView bottom) {
        topAnim = top;
        bottomAnim = bottom;
        // The click listener goes on topAnim but only when bottomAnim is present; clicking it asks
        // the web page to run callMallTop.
        if (bottomAnim != null) {
            topAnim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.postActionMessage("callMallTop", null, null, null);
                }
            });
        }
    }

    @Override
    public void onAction(int bridgeTag, String action, String agreementId, JSONObject data, String params) {
        // The skeleton placeholder stays up until the web page sends closeSkeleton, because
        // onPageStart and onPageFinish do nothing here.
        if ("closeSkeleton".equals(action)) {
            hideScrollView();
        }
    }

    protected void onShowChanged(boolean show) {
        // On show, the error footer is cleared and the page reloaded. The title color is
        // recomputed from the current scroll offset, because scroll events were not received while
        // the page was hidden.
        if (show) {
            ViewUtils.setVisibilityIfChanged(footerView, View.GONE);
            reloadWebView();
            setStatusBarDark(false);
            titleHelper.onScrollColor(webView.getWebScrollY());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScanCodeSuccess() {
        hideLoading();
        openPendingUrl();
    }

    @Override
    public void z0(Object done) {
        super.z0(done);
        // After the superclass handling, the soft keyboard is closed using the web view's window.
        hideKeyboard(webView);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_container;
    }

    @Override
    public void onPageStart() {

    }

    @Override
    public void onPageFinish() {

    }

    public String getPageTag() {
        return "mall";
    }
}
