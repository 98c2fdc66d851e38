/*
 * Shows the member H5 page in a CustomX5WebView under an immersive title bar and links it with
 * native features. initData wires the title buttons, swipe refresh, error view and web view
 * listeners, then loadHomePage loads the URL from buildMemberUrl, or a blank page when no user is
 * logged in. Scan results arrive in handleMainEvent and go one of two ways: to the web page's
 * JavaScript, or through loadScannedUrl and the ScanCodeCallback methods to a separate web page.
 * The pendingUrl field carries the scanned URL across that asynchronous round trip. Lifecycle
 * calls, the back key and some activity results are passed on to the web view.
 */
package com.ym.ecpark.xmall.ui.page.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.ym.ecpark.common.helper.TitleImmersiveHelper;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.view.SwipeNoConflictView;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.javascript.manager.JsActionListener;
import com.ym.ecpark.logic.login.manager.ScanCodeCallback;
import com.ym.ecpark.logic.xmall.bean.ConfigUrl;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.ImmersivePage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import app.network.event.BaseMessageEvent;
import com.ym.ecpark.common.log.core.Logger;
import app.camera.CaptureParams;
import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

import org.json.JSONException;
import org.json.JSONObject;

@InsertPageLayout(parent = R.id.linearlayout_1, value = R.layout.page_main)
public class MainPage extends ImmersivePage implements ScanCodeCallback, CustomX5WebView.ScrollListener,
        CustomX5WebView.RequestStateListener, JsActionListener {

    /**
     * Scanned URL held between loadScannedUrl and the scan-code callbacks; openPendingPage opens
     * it, and both success and failure set it back to null.
     */
    private String pendingUrl;

    /**
     * When false, handleBack still consumes the back key while the web view has history, but does
     * not go back.
     */
    private boolean backNavigationEnabled = true;

    private SwipeNoConflictView swipeRefresh;
    private CustomX5WebView webView;

    public MainPage(PageActivity paramPageActivity, ViewWrapper paramViewWrapper) {
        super(paramPageActivity, paramViewWrapper);
    }

    /**
     * Starts from the configured member URL, or h5Host plus "/#/member" when the config or its URL
     * is empty, and formats it with UrlUtils. If the URL has no gw_token yet, the cached one is
     * appended. The separator depends on whether a "?" appears anywhere, fragment included:
     * "h5Host/#/member" becomes "h5Host/#/member?gw_token=abc", while "h5Host/#/member?a=1" gets
     * "&gw_token=abc". An empty cached token leaves the URL without one.
     */
    private String buildMemberUrl() {
        ConfigUrl configUrl = AppContext.getInstance().getUserManager().getConfigUrl();
        String pageUrl = configUrl == null ? null : configUrl.getMemberUrl();
        if (StringUtils.isEmpty(pageUrl)) {
            pageUrl = UrlConfig.h5Host + "/#/member";
        }
        pageUrl = UrlUtils.formatUrl(pageUrl);

        if (!pageUrl.contains("gw_token=")) {
            String token = AppContext.getInstance().getJavascriptManager().getWebCache("gw_token");
            if (StringUtils.isNotEmpty(token)) {
                StringBuilder builder = new StringBuilder(pageUrl);
                if (builder.indexOf("?") < 0) {
                    builder.append("?");
                } else {
                    builder.append("&");
                }
                builder.append("gw_token=").append(token);
                pageUrl = builder.toString();
            }
        }
        return pageUrl;
    }

    /**
     * Returns true, so the key is consumed, whenever the web view has history to go back to; false
     * lets onKeyDown hand the key to the superclass.
     */
    private boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            if (backNavigationEnabled) {
                webView.goBack();
            }
            return true;
        } //end if
        return false;
    }

    /**
     * Shows the loading state and stores the URL before passing it to the login manager, so
     * pendingUrl is already set when onScanCodeSuccess or onScanCodeFailed runs. Empty input is
     * ignored.
     */
    private void loadScannedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        showLoading();
        pendingUrl = url;
        AppContext.getInstance().getLoginManager().resolveScanCode(url, this);
    }

    @Override
    public void onError(int errorCode) {
        // Codes from 201 to 499 are ignored and leave the page as it is. Any other code, such as
        // -1, 200 or 500, hides the scroll view, shows the error footer and resets the status bar.
        if (errorCode > 200 && errorCode < 500 && errorCode != -1) {
            return;
        }

        hideScrollView();
        ViewUtils.setVisibilityIfChanged(footerView, View.VISIBLE);
        // Transparent status bar with dark text, applied by init(); the same setup runs when the
        // error view is tapped.
        com.gyf.immersionbar.ImmersionBar immersionBar = com.gyf.immersionbar.ImmersionBar.with(getContext());
        immersionBar.transparentStatusBar();
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    protected void onViewInflated(View view) {
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        webView = view.findViewById(R.id.webview);
    }//end onViewInflated

    @Override
    protected void initData() {
        titleHelper.setTitleRes(R.string.title_main);

        setWebView(webView);

        titleHelper.setBackVisibility(View.GONE);
        titleHelper.showActionButton();
        imageView.setImageResource(R.drawable.ic_scan_code);

        // The page listens to the web view for JavaScript actions through onAction, scroll changes
        // through onScrolled and request state through the RequestStateListener methods.
        webView.setProgressbar(progressBar);
        webView.setJavascriptObserver(this);
        webView.addScrollListener(this);
        webView.setJavascriptBridgeTag(2);
        webView.setOnRequestStateListener(this);

        // Tapping the error view hides the footer, restores the status bar and loads the home page
        // again.
        emptyView.setOnClickListener(v -> {
            ViewUtils.setVisibilityIfChanged(footerView, View.GONE);
            com.gyf.immersionbar.ImmersionBar immersionBar = com.gyf.immersionbar.ImmersionBar.with(getContext());
            immersionBar.transparentStatusBar();
            immersionBar.statusBarDarkFont(true);
            immersionBar.init();
            loadHomePage();
        });

        webView.setSwipeRefresh(swipeRefresh);
        // Pull-to-refresh reloads the current web page and stops the spinner at once, without
        // waiting for the load to finish.
        swipeRefresh.setOnRefreshListener(() -> {
            refreshWebView();
            swipeRefresh.setRefreshing(false);
        });

        titleHelper.setLineVisibility(8);
        titleHelper.setRightClickListener(view -> AppContext.getInstance().getPageLogicManager()
                .openPage(9999));
        titleHelper.setActionClickListener(v -> AppContext.getInstance().getPageLogicManager().openPage(1012));

        // The first load starts only after every listener above is attached, so its progress and
        // errors reach this page.
        loadHomePage();
    }//end initData

    @Override
    public void setPageVisible(boolean isVisible) {
        super.setPageVisible(isVisible);
        // On becoming visible, the title is padded by the status bar height while the error footer
        // shows, and notice messages are refreshed.
        if (isVisible) {
            if (footerView.getVisibility() == View.VISIBLE) {
                titleHelper.setTopPadding(DisplayUtils.getStatusBarHeight(getContext()));
            }
            AppContext.getInstance().getNoticeManager().refreshMessages();
        }
    }//end setPageVisible

    @Override
    public void onScanCodeFailed(int code, String msg) {
        hideLoading();
        DialogUtils2.showMessage(activity, msg);
        // Cleared so that a later success finds nothing pending and opens no page.
        pendingUrl = null;
    }//end onScanCodeFailed

    @Override
    protected int getLayoutId() {
        return R.layout.page_main_content;
    }

    public String getPageTag() {
        return "mine";
    }

    public String getCurrentUrl() {
        return webView != null ? webView.getUrl() : null;
    }

    public CustomX5WebView getWebView() {
        return this.webView;
    }

    @Override
    public void onScrolled(View webView, int x, int y, int oldX, int oldY) {
        // The title color follows the vertical scroll offset only while the c0() view is visible.
        if (c0().getVisibility() == View.VISIBLE) {
            titleHelper.onScrollColor(y);
        }
    }

    @Override
    public void onPageFinish() {

    }

    @Override
    public void onPageStart() {

    }


    /**
     * Does nothing until the view is inflated. A logged-in user gets the URL from buildMemberUrl;
     * otherwise about:blank replaces whatever was loaded.
     */
    public void loadHomePage() {
        String pageUrl;
        if (webView != null) {
            webView.setJumpSecondPage(true);
            webView.setNeedClearHistory(true);
            boolean isLogin = AppContext.getInstance().getUserManager().isLogin();
            if (isLogin) {
                pageUrl = buildMemberUrl();
                // the token is masked so that it does not end up in the log
                Logger.getInstance().log("xmall_main_page", "MainPage switchSubPage url3 = "
                        + pageUrl.replaceAll("gw_token=[^&#]*", "gw_token=***"));
                webView.loadUrl(pageUrl);
            } else {
                webView.loadUrl("about:blank");
            }
        }
    }//end loadhHomePage

    /**
     * Wraps the pending URL, formatted by UrlUtils, in a WebViewBean under "webview_bean" and
     * opens it as a new page. It then clears pendingUrl so the same URL is not opened twice; with
     * nothing pending it returns at once.
     */
    public void openPendingPage() {
        if (TextUtils.isEmpty(pendingUrl)) {
            return;
        }
        WebViewBean webViewBean = new WebViewBean();
        webViewBean.setUrl(pendingUrl);

        Bundle bd = new Bundle();
        String mUrl = webViewBean.getUrl();
        if (StringUtils.isNotEmpty(mUrl)) {
            webViewBean.setUrl(UrlUtils.formatUrl(mUrl));
        }
        bd.putSerializable("webview_bean", webViewBean);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bd);
        pendingUrl = null;
    }//end openPendingPage

    /**
     * Updates the title's unread badge first. Then, if the web view exists, it tells the web page
     * through a "hasUnreadMsg" action message. A JSON error is only printed, and the badge has
     * already changed by then.
     */
    public void setUnreadMsgState(boolean hasUnread) {
        TitleImmersiveHelper titleHelper = (TitleImmersiveHelper) getTitleHelper();
        if (hasUnread) {
            titleHelper.showUnread();
        } else {
            titleHelper.hideUnread();
        }//end if

        if (webView == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("result", hasUnread ? 1 : 0);  //0:已读  1：未读
            String message = AppContext.getInstance().getJavascriptManager().buildActionMessageWithData("hasUnreadMsg", data);
            webView.callJsFunction(message);
        } catch (JSONException e) {
            e.printStackTrace();
        } //end try-catch
    }//end setUnreadMsgState

    public void refreshWebView() {
        // Sets setJumpSecondPage(true) before reloading, as loadHomePage does before each load.
        if (this.webView != null) {
            this.webView.setJumpSecondPage(true);
            this.webView.reloadWebPage();
        }//end if
    }//end refreshWebView()

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these three request codes reach the web view; other results stop at the superclass.
        if ((requestCode == 333) || (requestCode == 334) || (requestCode == 555)) {
            if (this.webView != null) {
                this.webView.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void handleMainEvent(BaseMessageEvent paramEvent) {
        if (paramEvent == null) {
            return;
        }

        // Only event type 7 carrying CaptureParams is handled. When its callback URL equals "1",
        // the action is a URL resolved through loadScannedUrl. Otherwise the action goes to the
        // web page's "barcodescan" JavaScript action as "code", with the redirect URL as the
        // JavaScript callback.
        if (paramEvent.getEventType() == 7) {
            Object object = paramEvent.getObj();
            if ((object instanceof CaptureParams)) {
                CaptureParams captureParams = (CaptureParams) object;
                if ("1".equals(captureParams.getCallbackUrl())) {
                    this.loadScannedUrl(captureParams.getAction());
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        String jsCallback = ((CaptureParams) object).getRedirectUrl();
                        jsonObject.put("code", ((CaptureParams) object).getAction());
                        AppContext.getInstance().getJavascriptManager().evaluateAction(this.webView, "barcodescan", null, jsonObject, jsCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }//end try-catch
                }//end if
            }//end if
        }//end if
    }//end handleMainEvent

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes the view was inflated; webView is not null-checked here or in onPause, onResume
        // and z0.
        webView.destroy();
    }

    @Override
    public void onAction(int bridgeTag, String action, String agreementId, JSONObject data,
            String params) {
        // Only "closeSkeleton" is handled here; every other action is ignored by this page.
        if ("closeSkeleton".equals(action)) {
            hideScrollView();
        }
    }//end onAction

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back the web history; the superclass sees it only when there is
        // none.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused and resumed together with the page.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onScanCodeSuccess() {
        // Resolution succeeded, so the pending URL now opens in a new web page.
        hideLoading();
        openPendingPage();
    }

    @Override
    public void z0(Object paramObject) {
        super.z0(paramObject);
        // The main container is on top again (the page above it was popped): the web page
        // reloads; the popped page's result is not read here.
        webView.reloadWebPage();
    }
}
