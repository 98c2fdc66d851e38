/*
 * Opens the shopping cart as a separate layer-2 page by embedding a MainShopCartPage, changing its
 * bridge tag to 5 and showing it. The back button first walks the cart web view's history and
 * removes this page only when no history is left. Destroy, pause and resume are passed on to the
 * inner cart's web view.
 */
package com.ym.ecpark.xmall.ui.page.main;

import android.view.View;

import com.ym.ecpark.common.helper.ImmersiveHelper;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmContainerPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;

import com.ym.ecpark.logic.base.AppContext;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InnerPageContainerLayoutResId;
import net.neevek.android.lib.paginize.annotation.PageLayout;

@InnerPageContainerLayoutResId(R.id.root_container)
@PageLayout(R.layout.page_other_ym_container)
public class OtherYmContainerPage extends BaseYmContainerPage {

    private MainShopCartPage cartPage;

    public OtherYmContainerPage(PageActivity activity, int layoutId) {
        super(activity, layoutId);
        setLayer(2);

        cartPage = new MainShopCartPage(activity, this);
        // Tag 5 replaces the tag 3 that the cart page sets, so cart loads on this page skip the
        // fromEntryBizId parameter.
        cartPage.getWebView().setJavascriptBridgeTag(5);
        showPage(cartPage);

        ImmersiveHelper titleHelper = cartPage.getTitleHelper();
        titleHelper.setBackVisibility(View.VISIBLE);
        titleHelper.setBackClickListener(v -> {
            if (cartPage.getWebView().canGoBack()) {
                cartPage.getWebView().goBack();
            } else {
                AppContext.getInstance().getPageLogicManager().removePage(OtherYmContainerPage.this);
            }
        });

    }

    public CustomX5WebView getContentWebView() {
        return cartPage.getWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cartPage.getWebView().destroy();
        hidePage();
    }


    @Override
    public void onPause() {
        super.onPause();
        cartPage.getWebView().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cartPage.getWebView().onResume();
    }
}
