/*
 * Hosts the shopping cart web page inside a pull-to-refresh layout and keeps the native title bar
 * in step with it. Showing the page loads the cart URL and resets the edit state. The
 * Edit/Complete button toggles cartState and pushes it to the page through the "editShoppingCart"
 * JavaScript call. The page reports back through onAction ("settlement", "getShoppingCartNum"),
 * which switches title-bar items or opens a separate page. onPageFinished2 records the last loaded
 * URL and finishes a pending pull-to-refresh. The JavaScript listener is registered in onResume
 * and z0, and removed in onPause and onDestroy.
 */
package com.ym.ecpark.xmall.ui.page.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.common.stat.bean.YmStatExtendsValue;
import app.stat.config.StatManager;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.LoginUtils;
import com.ym.ecpark.common.utils.PopupUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.base.bean.ApiConfig;
import com.ym.ecpark.logic.javascript.manager.JavascriptListener;
import com.ym.ecpark.logic.webview.bean.WebViewBean;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseTitlePage;
import com.ym.ecpark.xmall.ui.view.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.view.webview.SwipeWebView;
import com.ym.ecpark.xmall.ui.view.webview.SwipeWebViewPayLayout;

import java.util.Map;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app购物车页
 */
@InsertPageLayout(value = R.layout.page_main_sub_base, parent = R.id.llBaseContent)
public class ShoppingCartPage extends BaseTitlePage implements SwipeRefreshLayout.OnRefreshListener,
        JavascriptListener, CustomX5WebView.PageListener {

    // 没网络图层
    @InjectView(R.id.llNetworkStatus)
    private View networkStatusView;

    /**
     * Supplies the CustomX5WebView through getWebView in initViews, so the injected view must
     * exist before the constructor calls initViews.
     */
    @InjectView(R.id.swipeWebViewPayLayout)
    private SwipeWebViewPayLayout swipeWebViewPayLayout;

    /**
     * Drives the pull-to-refresh gesture (onRefresh) and back-key history navigation
     * (canGoBack/goBack).
     */
    @InjectView(R.id.swipeWebView)
    private SwipeWebView swipeWebView;

    /* 更多菜单 */
    private PopupWindow moreWindow;

    /**
     * Set once in initViews; loadCartPage, reloadCart and reloadWebView still check it for null
     * before use.
     */
    private CustomX5WebView webView;

    /**
     * Only 1 (normal) or 2 (editing) is ever stored; it is sent to the page as the "state" field.
     */
    private int cartState = 1;// state:2 编辑购物车

    /**
     * Set by onRefresh and cleared by the next onPageFinished2, which also stops the refresh
     * spinner and resets the edit state.
     */
    private boolean refreshPending = false;

    /**
     * Compared with endsWith against each finished URL, so any host or path prefix matches.
     */
    private String checkoutUrl = "cart-checkout.html";// 结算页的url后缀

    /**
     * initViews runs here rather than in initContent because it reads the injected
     * swipeWebViewPayLayout and wires all listeners up front.
     */
    public ShoppingCartPage(PageActivity activity, ViewWrapper viewWrapper) {
        super(activity, viewWrapper);
        initViews();
    }

    public CustomX5WebView getWebView() {
        return webView;
    }

    @Override
    protected void initContent() {
        setCenterTextRes(R.string.shop_cart);
    }

    /**
     * Network status is checked only once, at construction; nothing here updates the overlay
     * later.
     */
    private void initViews() {
        webView = swipeWebViewPayLayout.getWebView();
        webView.setJavascriptBridgeTag(4);
        webView.setPageListener(this);
        setNetworkStatusVisible(LoginUtils.isNetworkConnected(activity));
        setMoreVisibility(View.GONE);
        setRightTextRes(R.string.edit);

        setMoreClickListener(v -> {
            onMoreClick(v);
        });

        setTitleRightClickListener(v -> {
            onEditClick(v);
        });

        swipeWebView.setOnRefreshListener(this);
    }

    private void onMoreClick(View v) {
        showMoreMenu();
    }

    /**
     * Toggles between the two states, e.g. 1 becomes 1 + 1 = 2 with the title showing "complete",
     * and 2 goes back to 1 with "edit". The new state is then sent to the page so its edit mode
     * matches the button.
     */
    private void onEditClick(View v) {
        if (cartState == 2) {// state:1 完成购物车
            cartState = 1;
            setRightTextRes(R.string.edit);
        } else {// state:2 编辑购物车
            cartState = cartState + 1;
            setRightTextRes(R.string.complete);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", cartState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String javascript = AppContext.getInstance().getJavascriptManager().buildJsCall("editShoppingCart", jsonObject);
        webView.callJsFunc2(javascript);

    }

    /**
     * Forces both the native button and the page out of edit mode. It is called on show, after a
     * refresh completes, and when the page reports an empty cart.
     */
    private void resetCartState() {
        cartState = 1;
        setRightTextRes(R.string.edit);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", cartState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String javascript = AppContext.getInstance().getJavascriptManager().buildJsCall("editShoppingCart", jsonObject);
        webView.callJsFunc2(javascript);
    }

    @Override
    public void onPageStarted2(WebView mWebView, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished2(WebView mWebView, String url) {
        // Only the first load to finish after a pull-to-refresh ends it, whatever URL that load
        // was.
        if (refreshPending) {
            resetCartState();
            refreshPending = false;
            swipeWebView.setRefreshing(false);
        }
        currentUrl = url;
        // When a checkout URL finishes loading while isJumpSecondPage is true, this web view is
        // sent back to the cart URL instead of staying on checkout.
        if (url.endsWith(checkoutUrl) && webView.isJumpSecondPage()) {
            mWebView.loadUrl(buildCartUrl());
        }
    }

    /**
     * Stays null until the first page finishes loading; onRefresh falls back to buildCartUrl in
     * that case.
     */
    private String currentUrl = null;

    @Override
    public void onRefresh() {
        refreshPending = true;
        // This reloads the last finished URL, or the cart URL before any load finished;
        // completion is handled in onPageFinished2 through refreshPending.
        webView.loadUrl(currentUrl != null ? currentUrl : buildCartUrl());
    }

    /**
     * The no-network overlay is hidden when connected and shown when not; setVisibilityIfChanged
     * skips redundant updates.
     */
    private void setNetworkStatusVisible(boolean isNetStatus) {
        if (isNetStatus) {
            ViewUtils.setVisibilityIfChanged(networkStatusView, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(networkStatusView, View.VISIBLE);
        }
    }

    /**
     * The edit-state reset is sent right after the load starts, so both the native button and the
     * page script receive state 1.
     */
    @Override
    public void onShow() {
        loadCartPage();
        resetCartState();
    }

    /**
     * Does nothing when logged out or before the web view exists. It clears the web history before
     * loading, so back navigation does not return to pages loaded before the reload.
     */
    public void reloadCart() {
        if (AppContext.getInstance().getUserManager().isLogin()) {
            if (webView != null) {
                webView.setNeedClearHistory(true);
                loadCartPage();
            }
        }
    }

    private void loadCartPage() {
        if (webView == null)
            return;
        String url1 = buildCartUrl();
        Logger.getInstance().log("xmall_main_page", "MainPage switchSubPage url1 = " + url1);
        webView.loadUrl(url1);
    }

    private String buildCartUrl() {
        String cartUrl = ApiConfig.wapUrl;
        if (AppContext.getInstance().getUserManager().isLogin()) {
            cartUrl = cartUrl + "/cart.html";
        }
        return cartUrl;
    }

    /**
     * The page receives JavaScript actions only while resumed; onPause removes it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppContext.getInstance().getJavascriptManager().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppContext.getInstance().getJavascriptManager().removeListener(this);
    }

    /**
     * Removing here as well covers destruction without a preceding pause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().getJavascriptManager().removeListener(this);
    }

    /**
     * After the superclass handles the result, this re-registers for JavaScript actions and
     * reloads the current web page.
     */
    @Override
    public void z0(Object result) {
        super.z0(result);
        AppContext.getInstance().getJavascriptManager().addListener(this);
        webView.reload();
    }

    /**
     * 显示右上角的更多菜单浮窗.
     */
    private void showMoreMenu() {

        // The popup is inflated once and reused; its click and dismiss listeners are attached only
        // on creation.
        if (moreWindow == null) {
            final View menuLayout = LayoutInflater.from(activity).inflate(
                    R.layout.window_webview_more, null);
            moreWindow = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            moreWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            moreWindow.setOutsideTouchable(true);

            View contentView = moreWindow.getContentView();
            ((TextView) contentView.findViewById(R.id.tvWebViewMoreRefresh))
                    .setOnClickListener(this::onRefreshClick);
            ((TextView) contentView.findViewById(R.id.tvWebViewMoreLogout))
                    .setOnClickListener(this::onLogoutClick);
            moreWindow.setOnDismissListener(this::onMenuDismiss);
        }

        if (!moreWindow.isShowing()) {
            // Dims the activity window to 25% while the menu is open; onMenuDismiss restores full
            // opacity on every dismissal path.
            setWindowAlpha(activity, 0.25f);
            // The horizontal offset is 12 dp converted to pixels for the current screen density.
            moreWindow.showAsDropDown(moreIcon, DisplayUtils.dp2px(activity, 12.0f), 0);
        }
    }

    private void onRefreshClick(View v) {
        PopupUtils.dismiss(moreWindow);
        reloadWebView();
    }

    private void onLogoutClick(View v) {
        PopupUtils.dismiss(moreWindow);
        AppContext.getInstance().getPageLogicManager().logout();
    }

    private void onMenuDismiss() {
        setWindowAlpha(activity, 1f);
    }

    /**
     * 设置窗口透明
     */
    public void setWindowAlpha(Activity activity, float bgAlpha) {
        // Changes the alpha of the whole activity window, not just this page's views.
        if (activity == null)
            return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    private void reloadWebView() {
        if (webView == null)
            return;
        webView.loadUrl(currentUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key first walks the web view history and falls through to the superclass only
        // when there is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBackPressed()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean handleBackPressed() {
        if (swipeWebView != null) {
            if (swipeWebView.canGoBack()) {
                swipeWebView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAction(int jsid, String method, JSONObject json, String callback) {
        // When isJumpSecondPage is true, this opens page 1015 with a WebViewBean under
        // "webview_bean", holding the "url" from the JSON; if that key is absent, the bean's URL
        // stays unset. Otherwise, the Edit text is swapped for the more-menu icon.
        if (method.equals("settlement")) {
            if (webView.isJumpSecondPage()) {
                Bundle bundle = new Bundle();
                WebViewBean bean = new WebViewBean();
                try {
                    bean.setUrl(json.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putSerializable("webview_bean", bean);
                AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015,
                        bundle);
            } else {
                ViewUtils.setVisibilityIfChanged(rightText, View.GONE);
                ViewUtils.setVisibilityIfChanged(moreIcon, View.VISIBLE);
                ViewUtils.setVisibilityIfChanged(moreLayout, View.VISIBLE);
            }
        } else if (method.equals("getShoppingCartNum")) {
            // A count of "99+" leaves the title bar untouched. Any other value is parsed, and
            // non-numeric text counts as 0. For example, "0" or "abc" resets edit mode and hides
            // Edit, while "3" shows Edit only when isJumpSecondPage is true.
            if (json == null) {
                return;
            }
            try {
                String number = json.getString("goodsNum");
                if (!"99+".equals(number)) {
                    int goodsNum = 0;
                    try {
                        goodsNum = Integer.parseInt(number);
                    } catch (Exception e) {
                        goodsNum = 0;
                    }
                    if (goodsNum <= 0) {
                        resetCartState();
                        ViewUtils.setVisibilityIfChanged(rightText, View.GONE);
                    } else if (webView.isJumpSecondPage()) {
                        ViewUtils.setVisibilityIfChanged(rightText, View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageVisible(boolean visible) {
        super.onPageVisible(visible);
        // A page-view statistic is recorded each time the page becomes visible, never on hiding.
        if (visible) {
            // 统计
            YmStatExtendsValue ymStatExtendsValue = new YmStatExtendsValue();
            ymStatExtendsValue.setCurModel("shoppingCart");
            Map<String, String> stringStringMap = JsonUtils.toMap(ymStatExtendsValue,
                    YmStatExtendsValue.class);
            StatManager.getInstance().recordEvent("shoppingCart", "page", "PageView",
                    stringStringMap);
        }
    }
}
