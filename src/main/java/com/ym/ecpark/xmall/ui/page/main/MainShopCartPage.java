/*
 * Shows the shopping cart as a web page with a native title bar that includes an edit/done toggle.
 * loadCartPage builds the cart URL through buildCartUrl, adds the login token and, for bridge tag
 * 3, an entry flag, or loads a blank page when logged out. The web page talks back through
 * onAction, which can open settlement, toggle the action button by item count, set the title or
 * close the skeleton. editState is shared between the title button and n0, and is sent to the web
 * page on each toggle. Resume, pause and refresh reload the web view, so the cart is refetched
 * often.
 */
package com.ym.ecpark.xmall.ui.page.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.view.SwipeNoConflictView;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.javascript.manager.JsActionListener;
import com.ym.ecpark.logic.xmall.bean.ConfigUrl;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseContentPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

import org.json.JSONException;
import org.json.JSONObject;

@InsertPageLayout(value = R.layout.fragment_xmall, parent = R.id.content_frame)
public class MainShopCartPage extends BaseContentPage implements SwipeRefreshLayout.OnRefreshListener, JsActionListener, CustomX5WebView.RequestStateListener {
    private CustomX5WebView webView;
    private SwipeNoConflictView refreshLayout;
    /**
     * Holds only 1 or 2; the right button flips it, and the new value is sent to the web page as
     * {"state": n}.
     */
    private int editState = 1;

    public MainShopCartPage(PageActivity activity, ViewWrapper parent) {
        super(activity, parent);
    }

    @Override
    public void onError(int code) {
        // Codes from 201 to 499 leave the page unchanged; any other code hides the skeleton and
        // shows the footer error view, whose click retries through loadCartPage.
        if (code > 200 && code < 500) {
        } else {
            hideScrollView();
            ViewUtils.setVisibilityIfChanged(footerView, View.VISIBLE);
        }
    }

    @Override
    protected void onViewInflated(View view) {
        webView = view.findViewById(R.id.webview);
        refreshLayout = view.findViewById(R.id.refresh);
    }

    @Override
    protected void initData() {
        showScrollView();
        setWebView(webView);

        titleHelper.setTitleRes(R.string.title_shop_cart);
        emptyImageView.setImageResource(R.mipmap.ic_back);
        webView.setJavascriptObserver(this);
        webView.setProgressbar(progressBar);
        webView.setJavascriptBridgeTag(3);
        webView.setOnRequestStateListener(this);
        emptyView.setOnClickListener(v -> {
            ViewUtils.setVisibilityIfChanged(footerView, View.GONE);
            loadCartPage();
        });
        titleHelper.setBackVisibility(View.GONE);
        titleHelper.setRightTextRes(R.string.command_edit);
        titleHelper.setRightClickListener(v -> {
            // From 1, the increment gives 2 and the button reads "done"; from 2 it goes back to 1
            // and "edit". The JSON is built before the script call, so the web page always
            // receives the new state.
            if (editState == 2) {
                editState = 1;
                titleHelper.setRightTextRes(R.string.command_edit);
            } else {
                editState++;
                titleHelper.setRightTextRes(R.string.command_done);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("state", editState);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String callback = AppContext.getInstance().getJavascriptManager().buildActionMessageWithData("editShoppingCart", json);
            webView.callJsFunction(callback);
        });

        webView.setSwipeRefresh(refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        loadCartPage();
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


    /**
     * 业务逻辑
     */
    public void loadCartPage() {
        if (webView == null) {
            return;
        }
        boolean isLogin = AppContext.getInstance().getUserManager().isLogin();
        // History is cleared on every load, so back navigation cannot return from the cart to an
        // earlier session's pages, such as a previous user's cart.
        webView.setNeedClearHistory(true);
        if (isLogin) {
            String url = buildCartUrl();
            // The entry flag is added only for bridge tag 3, the tag that initData sets;
            // OtherYmContainerPage changes its copy to tag 5. For example, "/cart" becomes
            // "/cart?fromEntryBizId=1" and "/cart?a=1" becomes "/cart?a=1&fromEntryBizId=1".
            if (webView.getJavascriptBridgeTag() == 3) {
                if (url.contains("?")) {
                    url = url + "&fromEntryBizId=1";
                } else {
                    url = url + "?fromEntryBizId=1";
                }
            }
            // the token is masked so that it does not end up in the log
            Logger.getInstance().log("xmall_main_page", "MainPage switchSubPage url1 = " + url.replaceAll("gw_token=[^&]*", "gw_token=***"));
            webView.loadUrl(url);
        } else {
            // Logged-out users get a blank page instead of the cart.
            webView.loadUrl("about:blank");
        }
    }

    public void reloadWebView() {
        if (webView != null) {
            webView.reloadWebPage();
        }
    }

    protected void setLoading(boolean loading) {
        if (loading) {
            // Loading hides both the error footer and the header and reloads; when not loading,
            // only the header is restored.
            ViewUtils.setVisibilityIfChanged(footerView, View.GONE);
            ViewUtils.setVisibilityIfChanged(headerView, View.GONE);
            reloadWebView();
        } else {
            ViewUtils.setVisibilityIfChanged(headerView, View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onAction(int bridgeTag, String action, String agreementId, JSONObject data, String params) {
        // Opens the URL from data in a new page, passing a WebViewBean under "webview_bean",
        // then reloads the cart behind it. A missing url arrives as "".
        if ("settlement".equals(action)) {
            Bundle args = new Bundle();
            WebViewBean model = new WebViewBean();
            model.setUrl(UrlUtils.formatUrl(data.optString("url")));
            args.putSerializable("webview_bean", model);
            AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, args);
            loadCartPage();
        } else if ("getShoppingCartNum".equals(action)) {
            if (data == null) {
                return;
            }
            try {
                String goodsNum = data.getString("goodsNum");
                // "99+" returns early and leaves the action button as it is. Text that does not
                // parse, such as "abc", counts as 0 and hides the button. A missing goodsNum key
                // throws JSONException, which is caught, and the button is left unchanged.
                if ("99+".equals(goodsNum)) {
                    return;
                }
                int num = 0;
                try {
                    num = Integer.parseInt(goodsNum);
                } catch (Exception e) {
                }
                if (num <= 0) titleHelper.hideActionButton(); else titleHelper.showActionButton();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("setTitle".equals(action)) {
            String title = data.optString("title");
            titleHelper.setTitle(title);
        } else if ("closeSkeleton".equals(action)) {
            hideScrollView();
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
    public void onRefresh() {
        reloadWebView();
        // The spinner stops at once and does not wait for the reload to finish.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both resume and pause reload the web view, so the cart content is refetched at each
        // lifecycle change.
        reloadWebView();
    }

    @Override
    public void n0() {
        // Resets the toggle to its initial state without notifying the web page.
        editState = 1;
        titleHelper.setRightTextRes(R.string.command_edit);
    }

    @Override
    public void onPause() {
        super.onPause();
        reloadWebView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_container;
    }

    public String getPageTag() {
        return "cart";
    }

    @Override
    public void onPageStart() {

    }

    @Override
    public void onPageFinish() {

    }

    @Override
    public void z0(Object done) {
        super.z0(done);
        reloadWebView();
    }

    private String buildCartUrl() {
        String cartUrl = null;
        // Uses the configured cart URL, falls back to UrlConfig.cartUrl when the config or its
        // value is empty, then appends the cached gw_token unless the URL already has one. For
        // example, "/cart" with token t becomes "/cart?gw_token=t"; with no cached token the URL
        // is returned unchanged.
        ConfigUrl configUrl = AppContext.getInstance().getUserManager().getConfigUrl();
        if (configUrl != null) {
            cartUrl = configUrl.getCartUrl();
        }
        if (StringUtils.isEmpty(cartUrl)) {
            cartUrl = UrlConfig.cartUrl;
        }
        if (!cartUrl.contains("gw_token=")) {
            String token = AppContext.getInstance().getJavascriptManager().getWebCache("gw_token");
            if (StringUtils.isNotEmpty(token)) {
                StringBuilder sb = new StringBuilder(cartUrl);
                if (sb.indexOf("?") < 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                cartUrl = sb.append("gw_token=").append(token).toString();
            }
        }
        return cartUrl;
    }

    private boolean handleBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                // The web view is told that this navigation comes from a back click before it goes
                // back.
                webView.setBackClick(true);
                webView.goBack();
                return true;
            }
        }
        return false;
    }

}
