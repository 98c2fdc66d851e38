/*
 * Hosts the four bottom-navigation tab pages (mall home, promotion, share and cart) in one
 * container, creating each child page on first selection and swapping them in with showPage. Every
 * tab change goes through switchTab, which requires login for three tabs, redraws the navigation
 * bar and refreshes notices. The navigation bar uses server icons from a cached IconBean when it
 * has exactly TAB_MAX entries, and Lottie animations otherwise. Clicks, event-bus messages,
 * JavaScript bridge actions, connectivity broadcasts and location callbacks are passed on to
 * whichever child pages exist. initData registers the listeners and the receiver that onDestroy
 * removes.
 */
package com.ym.ecpark.xmall.ui.page.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ym.ecpark.common.helper.ImmersiveHelper;
import com.ym.ecpark.common.push.bean.DeepLinkBean;
import com.ym.ecpark.common.push.manager.PushManager;
import com.ym.ecpark.common.utils.LocationHelper;
import com.ym.ecpark.common.utils.NetworkUtil;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.javascript.manager.JsActionListener;
import com.ym.ecpark.logic.notice.protocol.NoticeControlListener;
import com.ym.ecpark.logic.xmall.bean.IconBean;
import com.ym.ecpark.logic.xmall.listener.PageTypeUrlListener;
import com.ym.ecpark.logic.xmall.protocol.IconListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.popup.AdPopup;
import com.ym.ecpark.xmall.popup.GiftPopup;
import com.ym.ecpark.xmall.ui.page.base.BaseContentPage;
import com.ym.ecpark.xmall.ui.page.base.BaseYmContainerPage;
import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;
import com.yyz.hover.io.IoUtils;

import app.camera.CameraManager;
import app.camera.CaptureParams;
import com.ym.ecpark.common.crash.CrashReporter;
import com.ym.ecpark.common.log.core.LogConfig;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.base.AppContext;
import app.network.event.BaseMessageEvent;
import com.ym.ecpark.common.framework.paginize.event.EventBusManager;
import app.stat.config.StatConfig;
import app.stat.config.StatManager;

import com.ym.ecpark.common.utils.StringUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InnerPageContainerLayoutResId;
import net.neevek.android.lib.paginize.annotation.PageLayout;

import org.json.JSONObject;

@InnerPageContainerLayoutResId(R.id.main_page_container)
@PageLayout(R.layout.main_activity)
public class MainContainerPage extends BaseYmContainerPage implements View.OnClickListener, JsActionListener, NoticeControlListener, IconListener, PageTypeUrlListener {

    @InjectView(R.id.home_title)
    private TextView homeTitle;
    @InjectView(R.id.share_title)
    private TextView shareTitle;
    @InjectView(R.id.cart_title)
    private TextView cartTitle;
    @InjectView(R.id.my_title)
    private TextView myTitle;

    @InjectView(R.id.home_icon)
    private LottieAnimationView homeIcon;
    @InjectView(R.id.share_icon)
    private LottieAnimationView shareIcon;
    @InjectView(R.id.cart_icon)
    private LottieAnimationView cartIcon;
    @InjectView(R.id.my_icon)
    private LottieAnimationView myIcon;
    /**
     * In default-icon mode this view is handed to homePage with homeIcon. It is hidden when
     * leaving the home tab and shown again on return if its frame has moved past 0.
     */
    @InjectView(R.id.top_icon)
    private LottieAnimationView topIcon;

    /**
     * Toggled only through setTopIconVisible, which onControlChanged and resetTabState drive.
     */
    @InjectView(R.id.guide_image)
    private ImageView guideImage;

    @InjectView(R.id.content_container)
    private ViewGroup contentContainer;

    /**
     * Written both by updateCartBadge and by the getShoppingCartNum bridge action, which use the
     * same 9 and 99 thresholds.
     */
    @InjectView(R.id.cart_badge)
    private TextView cartBadge;

    /**
     * Child pages stay null until first needed; homePage alone is created eagerly in initData, so
     * every caller null-checks the other three.
     */
    private MainMallPage homePage;
    private MainPage sharePage;
    private MainPromotionInnerPage promotionPage;
    private MainShopCartPage cartPage;
    /**
     * Zero means no earlier call is recorded; h0 compares the current time against it with a 2000
     * ms window.
     */
    private long lastBackPressTime;
    /**
     * Holds a TAB_* constant, not a navigation-list position. It starts at TAB_HOME to match
     * initViews, which selects and animates the home item.
     */
    private int currentTab = TAB_HOME;
    /**
     * Read once from the user manager in initData; onIconLoaded never replaces it, so custom-icon
     * rendering always uses this startup copy.
     */
    private IconBean iconConfig = null;
    /**
     * Last connectivity state seen by networkReceiver. It starts true, so a first broadcast that
     * reports "connected" changes nothing.
     */
    private boolean networkConnected = true;

    /**
     * Fixed in initData. When true, iconConfig is non-null with exactly TAB_MAX navigation
     * entries, which the index lookups in initTabPage and updateTabSelection rely on.
     */
    private boolean useCustomIcon = false;

    /**
     * Non-null only while a one-shot location request is pending; requestLocation checks it to
     * avoid registering a second listener.
     */
    private AMapLocationListener locationListener;

    public MainContainerPage(PageActivity activity, int type) {
        super(activity, type);
        // initViews runs first, so the Lottie assets are in place before initData either binds
        // custom icons over them or hands homeIcon and topIcon to homePage.
        initViews();
        initData();
        requestLocation();
    }

    public MainPromotionInnerPage getPromotionPage() {
        return promotionPage;
    }

    /**
     * navigation图片加载回调
     */
    @Override
    public void onIconLoaded(IconBean bean) {
        // Only an enabled config with exactly TAB_MAX entries has its checked and unchecked icons
        // preloaded into the cache, so a later tab switch can usually show them without a network
        // round trip.
        if (bean != null && bean.isUseIcon() && bean.getNavigation() != null && bean.getNavigation().size() == TAB_MAX) {
            for (IconBean.NavigationBean navigationBean : bean.getNavigation()) {
                Hover.getInstance().preload(navigationBean.getCheckedIcon(), (url, view, data, bitmap) -> {
                    // When a preload delivers no data, the startup iconConfig, not the incoming
                    // bean, is written back to the user manager.
                    if (data == null) {
                        AppContext.getInstance().getUserManager().setIcon(iconConfig);
                    }
                }, HoverLoadPolicy.ALL);
                Hover.getInstance().preload(navigationBean.getUnCheckedIcon(), (url, view, data, bitmap) -> {
                    if (data == null) {
                        AppContext.getInstance().getUserManager().setIcon(iconConfig);
                    }
                }, HoverLoadPolicy.ALL);
            }
        }

        // homePage receives the bean whether or not it passed the check above, including null.
        if (null != homePage) {
            homePage.onIconLoaded(bean);
        }
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    /**
     * 导航显示回调
     */
    @Override
    public void onControlChanged(boolean show) {
        // One flag drives four things: the guide image, the home and promotion pages' controls,
        // and the share page's unread-message state.
        setTopIconVisible(show);
        if (homePage != null) {
            homePage.onControlChanged(show);
        }
        if (promotionPage != null) {
            promotionPage.onControlChanged(show);
        }
        if (sharePage != null) {
            sharePage.setUnreadMsgState(show);
        }
    }

    public MainShopCartPage getCartPage() {
        return cartPage;
    }

    public void updateCartBadge(int num) {
        // Four tiers: above 99 shows "99+" on the wide background; 0 or less hides the badge; 10
        // to 99 uses the wide background with 2dp/1dp padding; 1 to 9 uses the count background
        // with 4dp side padding. For example, 150 shows "99+", 42 is wide and 7 is round.
        if (num > 99) {
            cartBadge.setBackgroundResource(R.drawable.bg_in_cart);
            cartBadge.setText("99+");
            ViewUtils.setVisibilityIfChanged(cartBadge, View.VISIBLE);
            return;
        }

        if (num <= 0) {
            ViewUtils.setVisibilityIfChanged(cartBadge, View.GONE);
            return;
        }

        if (num > 9) {
            cartBadge.setBackgroundResource(R.drawable.bg_in_cart);
            cartBadge.setPadding(dp2px(2), dp2px(1), dp2px(2), dp2px(1));
        } else {
            cartBadge.setBackgroundResource(R.drawable.bg_in_cart_count);
            cartBadge.setPadding(dp2px(4), 0, dp2px(4), 0);
        }

        cartBadge.setText(String.valueOf(num));
        ViewUtils.setVisibilityIfChanged(cartBadge, View.VISIBLE);
    }

    public void initTabPage(int index) {
        IconBean.NavigationBean navigationBean = null;
        // The navigation list order differs from the TAB_* numbering, hence mapTabIndex. For
        // example, TAB_SHARE (2) reads entry 3. In default-icon mode navigationBean stays null.
        if (useCustomIcon) {
            if (iconConfig.getNavigation() != null && iconConfig.getNavigation().size() == TAB_MAX) {
                navigationBean = iconConfig.getNavigation().get(mapTabIndex(index));
            }
        }
        // Each case builds its page once and reuses it. setTabTitle returns at once for a null
        // navigationBean, so page titles are only overridden in custom-icon mode. Unknown indexes
        // do nothing.
        switch (index) {
            case TAB_HOME:
                if (homePage == null) {
                    homePage = new MainMallPage(activity, this);
                }
                showPage(homePage);
                setTabTitle(navigationBean, homePage, R.string.main_item_home);
                break;
            case TAB_PROMOTION:
                if (promotionPage == null) {
                    promotionPage = new MainPromotionInnerPage(activity, this);
                }
                showPage(promotionPage);
                setTabTitle(navigationBean, promotionPage, R.string.main_item_promotion);
                break;
            case TAB_SHARE:
                if (sharePage == null) {
                    sharePage = new MainPage(activity, this);
                }
                showPage(sharePage);
                setTabTitle(navigationBean, sharePage, R.string.main_item_share);
                break;
            case TAB_CART:
                if (cartPage == null) {
                    cartPage = new MainShopCartPage(activity, this);
                }
                showPage(cartPage);
                setTabTitle(navigationBean, cartPage, R.string.ymall_x_cart);
                break;

            default:
                break;
        }
    }

    /**
     * 刷新所有页面
     */
    public void refreshAllPages() {
        // Each page is refreshed with its own full-load method; pages not yet created are skipped
        // rather than built.
        if (homePage != null) {
            homePage.reloadWebView();
        }
        if (null != promotionPage) {
            promotionPage.reloadUserInfo();
        }
        if (null != sharePage) {
            sharePage.loadHomePage();
        }
        if (null != cartPage) {
            cartPage.loadCartPage();
        }
    }

    @Override
    public void onUrl(String type) {
        // The type argument is ignored; any page-type URL result makes the home page reload its
        // mall URL.
        if (homePage != null) {
            homePage.loadMallUrl();
        }
    }

    @Override
    public String getPageTag() {
        // The base tag is computed and discarded. The tag comes from the current tab's page, and
        // is null when that page has not been created.
        super.getPageTag();

        switch (currentTab) {
            case TAB_HOME:
                if (null != homePage) {
                    return homePage.getPageTag();
                }
                break;
            case TAB_CART:
                if (null != cartPage) {
                    return cartPage.getPageTag();
                }
                break;
            case TAB_PROMOTION:
                if (null != promotionPage) {
                    return promotionPage.getPageTag();
                }
                break;
            case TAB_SHARE:
                if (null != sharePage) {
                    return sharePage.getPageTag();
                }
                break;
        }

        return null;
    }

    @Override
    public String getPageTitle() {
        // Same delegation as getPageTag: the current tab's page supplies the title, and a missing
        // page yields null.
        switch (currentTab) {
            case TAB_HOME:
                if (null != homePage) {
                    return homePage.getPageTitle();
                }
                break;
            case TAB_CART:
                if (null != cartPage) {
                    return cartPage.getPageTitle();
                }
                break;
            case TAB_PROMOTION:
                if (null != promotionPage) {
                    return promotionPage.getPageTitle();
                }
                break;
            case TAB_SHARE:
                if (null != sharePage) {
                    return sharePage.getPageTitle();
                }
                break;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 1002 with resultCode 161 and non-null data is handled; every other
        // result stops after the base class has seen it.
        if (requestCode != 1002 || resultCode != 161 || data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (null == bundle) {
            return;
        }
        String result = bundle.getString("qr_scan_result");
        // The scan result is attached to the pending capture params taken from CameraManager. With
        // none pending, the result is logged nowhere and dropped.
        CaptureParams params = CameraManager.getInstance().takePendingParams();
        if (params != null) {
            params.setAction(result);
            Logger.getInstance().log("xmall_main_page", "MainContainerPage scanResult = " + result);
            BaseMessageEvent messageEvent = new BaseMessageEvent();
            // The params, now carrying the scan text as their action, are sent out on the event
            // bus as event type 7.
            messageEvent.setEventType(7);
            messageEvent.setObj(params);
            EventBusManager.getInstance().post(messageEvent);
        }
    }

    @Override
    public boolean h0() {
        // Any tab other than home first returns to home and consumes the call. Moving to home
        // needs no login, so this switch always succeeds.
        if (currentTab != TAB_HOME) {
            switchTab(TAB_HOME);
            return true;
        } else {
            long t = System.currentTimeMillis();
            // On the home tab a second call within 2000 ms goes to super. For example, a first
            // call at t=10000 shows the toast and records 10000. A call at 11500 (gap 1500) goes
            // to super. A call at 13000 instead (gap 3000) shows the toast again and resets the
            // record.
            if (lastBackPressTime == 0 || (t - lastBackPressTime > 2000)) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(getContext(), "\u518d\u6b21\u8fd4\u56de\u5219\u9000\u51fa\u5e94\u7528");
                return true;
            } else {
                return super.h0();
            }
        }
    }

    @Override
    public void handleMainEvent(BaseMessageEvent event) {
        if (null == event) {
            return;
        }
        // Type 2 switches to the tab in arg1, still subject to switchTab's login rule. Type 5
        // resets session, tabs, shop data, notices, location, tracking ids and every page, then
        // falls through into the type 4 work, so both end with refreshMainData.
        switch (event.getEventType()) {
            case 2:
                int tab = event.getArg1();
                switchTab(tab);
                break;
            case 5:
                refreshUserSession();
                resetTabState();
                refreshShopData();
                refreshNoticeCount();
                requestLocation();
                updateTrackingInfo();
                refreshAllPages();
                // 继续执行下面的刷新
            case 4:
                refreshMainData();
                break;

            default:
                break;
        }
    }

    /**
     * Undoes the receiver and the two listeners registered in initData, and a pending location
     * listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterNetworkReceiver swallows IllegalArgumentException, so this teardown does not
        // throw if the receiver is not registered.
        unregisterNetworkReceiver();
        AppContext.getInstance().getNoticeManager().removeMessageListener(this);
        AppContext.getInstance().getJavascriptManager().removeListener(this);
        if (locationListener != null) {
            LocationHelper.getInstance().stopLocationListening(locationListener);
            locationListener = null;
        }
    }

    @Override
    public void onAction(int bridgeTag, String action, String agreementId, JSONObject data, String params) {
        // bridgeTag, agreementId and params are not used; only the action name and the JSON data
        // steer the handling.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("refresh".equals(action)) {
            //refresh  接口
            refreshMainData();
        } else if ("getShoppingCartNum".equals(action)) {
            // APP 接收 h5 发送的购物车数量
            if (data == null) {
                return;
            }
            // optString gives an empty string for a missing key, which falls to the else branch
            // and hides the badge.
            String goodsNum = data.optString("goodsNum");
            if (StringUtils.isNotEmpty(goodsNum)) {
                // The exact text "99+" is shown as sent. Any other text is parsed as a number, so
                // "150" displays as "150" on the wide background rather than being capped.
                if ("99+".equals(goodsNum)) {
                    cartBadge.setBackgroundResource(R.drawable.bg_in_cart);
                    cartBadge.setText(goodsNum);
                    ViewUtils.setVisibilityIfChanged(cartBadge, View.VISIBLE);
                } else {
                    // Text that fails to parse leaves num at 0 and hides the badge. For example,
                    // "abc" hides it, "12" shows wide and "3" shows round.
                    int num = 0;
                    try {
                        num = Integer.parseInt(goodsNum);
                    } catch (Exception e) {
                    }
                    if (num <= 0) {
                        ViewUtils.setVisibilityIfChanged(cartBadge, View.GONE);
                    } else {
                        if (num > 9) {
                            cartBadge.setBackgroundResource(R.drawable.bg_in_cart);
                            cartBadge.setPadding(dp2px(2), dp2px(1), dp2px(2), dp2px(1));
                        } else {
                            cartBadge.setBackgroundResource(R.drawable.bg_in_cart_count);
                            cartBadge.setPadding(dp2px(4), 0, dp2px(4), 0);
                        }
                        cartBadge.setText(String.valueOf(num));
                        ViewUtils.setVisibilityIfChanged(cartBadge, View.VISIBLE);
                    }
                }
            } else {
                ViewUtils.setVisibilityIfChanged(cartBadge, View.GONE);
            }
        } else if ("switchHomePage".equals(action)) {
            // APP 接收 h5 通知将首页切换至某一个tab,可以自定义刷新某tab
            if (data == null) {
                return;
            }

            // optInt returns 0 for a missing key, so a switch happens unless delay is exactly 1,
            // in which case the action is dropped here.
            boolean delay = data.optInt("delay") == 1;   //1-延迟切换至tab
            if (delay) {
                return;
            }

            // A missing index reads as 0, which is TAB_HOME; values outside the four tab constants
            // fall through the switch untouched.
            int tab = data.optInt("index");
            switch (tab) {
                case TAB_HOME:
                case TAB_PROMOTION:
                case TAB_SHARE:
                case TAB_CART:
                    // goBack runs before the switch. reloadTabPage runs even when switchTab
                    // returned early because the tab was already current or login was required.
                    AppContext.getInstance().getPageLogicManager().goBack();
                    switchTab(tab);
                    reloadTabPage(tab);
                    break;
            }
        } else if ("reloadHomePage".equals(action)) {
            // APP 接收 h5 某一个tab的刷新预留
            if (data == null) {
                return;
            }
            int tab = data.optInt("index");
            // Reloads the given tab's page in place without switching to it; an unknown index or
            // an uncreated page does nothing.
            reloadTabPage(tab);
        } else if ("pushToShoppingCart".equals(action)) {
            AppContext.getInstance().getPageLogicManager().openPage(1023);
        }
    }

    public void handleDeepLink() {
        // The check waits one second after the call. A stored deep link is handled once and then
        // cleared, so a later call does not replay it; with none stored nothing happens.
        postDelayed(() -> {
            // 处理 deepLink
            DeepLinkBean deepLinkBean = AppContext.getInstance().getPushLogicManager().getDeepLink();
            if (null == deepLinkBean) {
                return;
            }
            AppContext.getInstance().getPushLogicManager().handleDeepLink(deepLinkBean);

            //执行完成之后马上清空 deepLink 数据
            AppContext.getInstance().getPushLogicManager().clearDeepLink();
        }, TimeUnit.SECONDS.toMillis(1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notice counts are refreshed on every resume, in addition to tab switches and the delayed
        // task from initData.
        refreshNoticeCount();
    }

    private void reloadTabPage(int tab) {
        // Share and cart use lighter reload methods here (refreshWebView, reloadWebView) than
        // refreshAllPages does (loadHomePage, loadCartPage). Uncreated pages are skipped.
        if (tab == TAB_HOME) {
            if (null == homePage) {
                return;
            }
            homePage.reloadWebView();
        } else if (tab == TAB_PROMOTION) {
            if (null == promotionPage) {
                return;
            }
            promotionPage.reloadUserInfo();
        } else if (tab == TAB_SHARE) {
            if (null == sharePage) {
                return;
            }
            sharePage.refreshWebView();
        } else if (tab == TAB_CART) {
            if (null == cartPage) {
                return;
            }
            cartPage.reloadWebView();
        }
    }

    /**
     * These values index pages, not views or navigation entries: shareTitle and shareIcon serve
     * TAB_PROMOTION, myTitle and myIcon serve TAB_SHARE, and mapTabIndex gives the navigation-list
     * position.
     */
    private static final int TAB_PROMOTION = 1;
    private static final int TAB_SHARE = 2;
    private static final int TAB_CART = 3;   //购物车
    private static final int TAB_HOME = 0;  //首页
    private static final int TAB_MAX = 4;   //导航菜单项的个数

    @Override
    public void onShow() {
        super.onShow();
        // Each time the page is shown, its argument may ask for the camera permission flow.
        openScanIfRequested();
    }

    private void initData() {
        // Both listeners are removed in onDestroy; adding them here, in the constructor path,
        // keeps each registered for the page's whole life.
        AppContext.getInstance().getJavascriptManager().addListener(this);
        AppContext.getInstance().getNoticeManager().addMessageListener(this);

        // Built with getContext() before any tab switch, so onIconLoaded, onUrl and the
        // default-mode animation binding below can reach it.
        homePage = new MainMallPage(getContext(), this);
        iconConfig = AppContext.getInstance().getUserManager().getIcon();
        // 只要有一个条件不符合，则显示默认icon.
        useCustomIcon = iconConfig != null && iconConfig.isUseIcon() && iconConfig.getNavigation() != null && iconConfig.getNavigation().size() == TAB_MAX;
        if (useCustomIcon) {
            List<IconBean.NavigationBean> navigations = iconConfig.getNavigation();
            // The selected flag is true only for the entry whose mapped index equals currentTab's.
            // At construction that is TAB_HOME, so entry 0 gets its checked icon and the rest get
            // unchecked icons.
            bindNavigationItem(navigations.get(0), homeTitle, homeIcon, mapTabIndex(currentTab) == 0);
            bindNavigationItem(navigations.get(1), shareTitle, shareIcon, mapTabIndex(currentTab) == 1);
            bindNavigationItem(navigations.get(2), cartTitle, cartIcon, mapTabIndex(currentTab) == 2);
            bindNavigationItem(navigations.get(3), myTitle, myIcon, mapTabIndex(currentTab) == 3);
        } else {
            // Without custom icons, the top and home animation views are handed to homePage.
            homePage.bindAnimations(topIcon, homeIcon);
        }
        // Startup order: icon and URL requests, push resume, tracking ids, the connectivity
        // receiver, then the update check and notice refresh delayed by 2 and 3 seconds.
        refreshMainData();
        refreshUserSession();
        updateTrackingInfo();
        registerNetworkReceiver();
        scheduleDelayedTasks();
    }


    private void requestLocation() {
        // A cached last location is used at once. Otherwise a listener is registered that stops
        // itself and clears the field on its first callback, so a later call can start a fresh
        // request.
        AMapLocation l = LocationHelper.getInstance().getLastLocation();
        if (l == null) {
            // A request is already pending, for example when a type 5 event arrives before the
            // first fix; registering another would duplicate the callback.
            if (locationListener != null) {
                return;
            }
            locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    LocationHelper.getInstance().stopLocationListening(this);
                    locationListener = null;
                    uploadLocation(location);
                }
            };
            LocationHelper.getInstance().startLocationListening(locationListener);
        } else {
            uploadLocation(l);
        }
    }

    private void initViews() {
        // Only the titles take clicks; the icons change only when updateTabSelection or
        // bindNavigationItem redraws them.
        homeTitle.setOnClickListener(this);
        shareTitle.setOnClickListener(this);
        cartTitle.setOnClickListener(this);
        myTitle.setOnClickListener(this);
        homeIcon.setAnimation("json_animation/ic_main.json");
        shareIcon.setAnimation("json_animation/ic_share.json");
        cartIcon.setAnimation("json_animation/ic_cart.json");
        myIcon.setAnimation("json_animation/ic_my.json");
        topIcon.setAnimation("json_animation/ic_top.json");

        homeIcon.playAnimation();
        homeTitle.setSelected(true);
    }

    private void switchTab(int tab) {
        // Reselecting the current tab is a no-op, so no reload or notice refresh happens.
        if (tab == currentTab) {
            return;
        }
        // Promotion, share and cart require login. Without it, page 1001 is opened and currentTab
        // stays unchanged.
        if (tab == TAB_PROMOTION || tab == TAB_SHARE || tab == TAB_CART) {
            if (!AppContext.getInstance().getUserManager().isLogin()) {
                AppContext.getInstance().getPageLogicManager().openPage(1001);
                return;
            }
        }
        // The page is shown first, then the bar is redrawn while currentTab still holds the old
        // tab as preTab; only then is currentTab updated.
        initTabPage(tab);
        updateTabSelection(tab, currentTab);
        currentTab = tab;

        // 首页和分享页面需要拉去消息数量
        if (currentTab == TAB_SHARE || currentTab == TAB_HOME) {
            refreshNoticeCount();
        }

        // Switching to any tab other than share dismisses both popups.
        if (currentTab != TAB_SHARE) {
            AdPopup.getInstance().dismiss();
            GiftPopup.getInstance().dismiss();
        }
    }

    /**
     * 为tab不同的菜单对应index
     *
     * @param tab
     * @return
     */
    private int mapTabIndex(int tab) {
        // Swaps cart and share: TAB_CART 3 becomes 2 and TAB_SHARE 2 becomes 3, while home 0 and
        // promotion 1 map to themselves, giving the position in the navigation list.
        if (tab == TAB_CART) {
            return 2;
        } else if (tab == TAB_SHARE) {
            return 3;
        }
        return tab;
    }

    @Override
    public void onClick(View v) {
        // The view names do not match the tabs: share_title opens TAB_PROMOTION and my_title opens
        // TAB_SHARE, matching getTabTitle.
        switch (v.getId()) {
            case R.id.home_title:
                switchTab(TAB_HOME);
                break;
            case R.id.share_title:
                switchTab(TAB_PROMOTION);
                break;
            case R.id.cart_title:
                switchTab(TAB_CART);
                break;
            case R.id.my_title:
                switchTab(TAB_SHARE);
                break;
        }
    }

    private void refreshMainData() {
        // The cached config is replayed at once so homePage gets icons without waiting. Then fresh
        // icons and the page-type URL are requested, with results returning through onIconLoaded
        // and onUrl.
        onIconLoaded(iconConfig);
        AppContext.getInstance().getGatewayRequest().loadIcons(this);
        AppContext.getInstance().getGatewayRequest().loadPageTypeUrl(this);
    }

    private void uploadLocation(AMapLocation location) {
        // A location without province or city is ignored. Otherwise the ad popup is shown for that
        // province and city, but only to a logged-in user.
        if (location != null && location.getProvince() != null && location.getCity() != null) {
            if (AppContext.getInstance().getUserManager().isLogin()) {
                AdPopup.getInstance().showAd(location.getProvince(), location.getCity());
            }
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the hosting activity, which is also where unregisterNetworkReceiver
        // removes it.
        activity.registerReceiver(networkReceiver, filter);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null)
                return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean connected = NetworkUtil.isConnected(activity);
                // Only state changes are acted on. Starting from true, a "connected" broadcast is
                // ignored; a disconnect notifies false and stores it; a later reconnect refreshes
                // main data, then notifies true.
                if (connected == networkConnected) {
                    return;
                }
                if (connected) {
                    refreshMainData();
                }
                // notifyNetworkChanged reaches the home, promotion and cart pages but not the
                // share page.
                notifyNetworkChanged(connected);
                networkConnected = connected;
            }
        }
    };

    private void unregisterNetworkReceiver() {
        // The exception is swallowed so that a receiver that is not registered does not break
        // teardown.
        try {
            activity.unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private void notifyNetworkChanged(boolean connected) {
        if (homePage != null) {
            homePage.onNetworkChanged(connected);
        }
        if (promotionPage != null) {
            promotionPage.onNetworkChanged(connected);
        }
        if (cartPage != null) {
            cartPage.onNetworkChanged(connected);
        }
    }

    private void scheduleDelayedTasks() {
        // Both tasks run relative to initData: the update check after 2 seconds, the notice
        // refresh after 3.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                AppContext.getInstance().getUpdateManager().requestUpdate(false, false);
            }
        }, TimeUnit.SECONDS.toMillis(2));

        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshNoticeCount();
            }
        }, TimeUnit.SECONDS.toMillis(3));
    }

    private void refreshShopData() {
        GiftPopup.getInstance().registerListener();
    }

    private void refreshNoticeCount() {
        AppContext.getInstance().getNoticeManager().refreshMessages();
    }

    private void refreshUserSession() {
        // Push is resumed only for a logged-in user; the push logic manager is fetched and its
        // result is not used.
        if (AppContext.getInstance().getUserManager().isLogin()) {
            AppContext.getInstance().getPushLogicManager();
            PushManager.getInstance().resumePush();
        }
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel. At density 2.75, 4dp gives 11 + 0.5 = 11.5, truncated to
        // 11, and 1dp gives 2.75 + 0.5 = 3.25, truncated to 3.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void updateTrackingInfo() {
        // The same user id string goes to the crash reporter, the logger (config rebuilt from the
        // current one) and the stat manager (re-initialised from a copy). Either of the last two
        // is skipped when it has no config yet.
        String tkUserID = AppContext.getInstance().getUserManager().getUserIdString();

        /* Crash 埋点 */
        CrashReporter.getInstance().setUserId(tkUserID);

        /* Log 埋点 */
        LogConfig logConfig = Logger.getInstance().getConfig();
        if (null != logConfig) {
            LogConfig.Builder builder = new LogConfig.Builder(logConfig);
            builder.setUserId(tkUserID);
            Logger.getInstance().setConfig(builder.build());
        }

        StatConfig statConfig = StatManager.getInstance().getConfig();
        if (null != statConfig) {
            StatManager manager = StatManager.getInstance();
            StatConfig.StatConfigBuilder builder = new StatConfig.StatConfigBuilder(statConfig);
            builder.setUserId(tkUserID);
            manager.init(builder.build());
        }
    }

    private void openScanIfRequested() {
        // The argument must be a Bundle with open_scan true. Since this runs on every onShow, the
        // permission flow repeats on each show while that argument stays set.
        Object param = getPageArgument();
        if (param != null && param instanceof Bundle) {
            Bundle bundle = (Bundle) param;
            if (bundle.getBoolean("open_scan", false)) {
                CameraManager.getInstance().requestCameraPermission(getContext(), null, null);
            }
        }
    }

    private TextView getTabTitle(int i) {
        // Returns the title view for a tab constant, with the same crossed naming as onClick;
        // unknown values give null.
        switch (i) {
            case TAB_HOME:
                return homeTitle;
            case TAB_PROMOTION:
                return shareTitle;
            case TAB_SHARE:
                return myTitle;
            case TAB_CART:
                return cartTitle;
            default:
                return null;
        }
    }


    private ImageView getTabIcon(int i) {
        // Returns the icon view for a tab constant, matching getTabTitle; unknown values give
        // null.
        switch (i) {
            case TAB_HOME:
                return homeIcon;
            case TAB_PROMOTION:
                return shareIcon;
            case TAB_SHARE:
                return myIcon;
            case TAB_CART:
                return cartIcon;
            default:
                return null;
        }
    }

    private void bindNavigationItem(IconBean.NavigationBean navigationBean, TextView navigationTitle, ImageView navigationIcon, boolean isHome) {
        navigationTitle.setText(navigationBean.getTitle());
        navigationTitle.setSelected(isHome);
        // isHome actually means selected: true picks the checked icon, false the unchecked one.
        String iconUrl = isHome ? navigationBean.getCheckedIcon() : navigationBean.getUnCheckedIcon();
        if (navigationTitle != null && !TextUtils.isEmpty(iconUrl)) {
            // A cached bitmap that is not recycled is set at once; otherwise an asynchronous load
            // from cache or network targets the icon view. An empty URL leaves the icon as it was.
            Bitmap bitmap = Hover.getInstance().getCachedBitmap(iconUrl);
            if (bitmap != null && !bitmap.isRecycled()) {
                navigationIcon.setImageBitmap(bitmap);
            } else {
                IoUtils options = IoUtils.from(iconUrl);
                options.policy = HoverLoadPolicy.CACHE_OR_NET;
                options.target = navigationIcon;
                Hover.getInstance().load(options);
            }
        }
    }

    private void updateTabSelection(int tab, int preTab) {

        // In custom-icon mode the new tab's entry is redrawn checked and the previous tab's entry
        // unchecked.
        if (useCustomIcon) {
            List<IconBean.NavigationBean> navigations = iconConfig.getNavigation();
            bindNavigationItem(navigations.get(mapTabIndex(tab)), getTabTitle(tab), getTabIcon(tab), true);
            bindNavigationItem(navigations.get(mapTabIndex(preTab)), getTabTitle(preTab), getTabIcon(preTab), false);
        } else {
            switch (preTab) {
                case TAB_HOME:
                    // Leaving home hides topIcon. Each deselected Lottie icon is cancelled and
                    // rewound to frame 0, so it replays from the start when selected again.
                    if (topIcon.getVisibility() == View.VISIBLE) {
                        ViewUtils.setVisibilityIfChanged(topIcon, View.GONE);
                    }
                    homeIcon.cancelAnimation();
                    homeIcon.setFrame(0);
                    homeTitle.setSelected(false);
                    break;
                case TAB_PROMOTION:
                    shareIcon.cancelAnimation();
                    shareIcon.setFrame(0);
                    shareTitle.setSelected(false);
                    break;
                case TAB_SHARE:
                    myIcon.cancelAnimation();
                    myIcon.setFrame(0);
                    myTitle.setSelected(false);
                    break;
                case TAB_CART:
                    cartIcon.cancelAnimation();
                    cartIcon.setFrame(0);
                    cartTitle.setSelected(false);
                    break;
                default:
                    break;
            }


            switch (tab) {
                case TAB_HOME:
                    // Returning to home shows topIcon again if its frame has advanced, instead of
                    // replaying the home animation and resetting the title text.
                    if (topIcon.getFrame() > 0) {
                        ViewUtils.setVisibilityIfChanged(topIcon, View.VISIBLE);
                    } else {
                        homeIcon.playAnimation();
                        homeTitle.setText(R.string.main_item_home);
                    }
                    homeTitle.setSelected(true);
                    break;
                case TAB_PROMOTION:
                    shareIcon.playAnimation();
                    shareTitle.setText(R.string.main_item_promotion);
                    shareTitle.setSelected(true);
                    break;
                case TAB_SHARE:
                    myIcon.playAnimation();
                    myTitle.setText(R.string.main_item_share);
                    myTitle.setSelected(true);
                    break;
                case TAB_CART:
                    cartIcon.playAnimation();
                    cartTitle.setText(R.string.ymall_x_cart);
                    cartTitle.setSelected(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void setTabTitle(IconBean.NavigationBean navigationBean, BaseContentPage page, int resId) {
        // Applies only in custom-icon mode. It sets the child page's title bar to the navigation
        // title, or to the resId string when that title is empty.
        if (navigationBean == null) {
            return;
        }
        String title = navigationBean.getTitle();
        ImmersiveHelper helper = page.getTitleHelper();
        if (TextUtils.isEmpty(title)) {
            helper.setTitle(getString(resId));
        } else {
            helper.setTitle(title);
        }

    }

    private void setTopIconVisible(boolean isVisible) {
        // Toggles guideImage, not topIcon.
        ViewUtils.setVisibilityIfChanged(guideImage, isVisible ? View.VISIBLE : View.GONE);
    }

    private void resetTabState() {
        // Hides the guide image, and passes 0 so updateCartBadge takes its "0 or less" branch and
        // hides the badge.
        setTopIconVisible(false);
        updateCartBadge(0);
    }

    /**
     * Returns a TAB_* constant, not a navigation-list position.
     */
    public int getCurrentTab() {
        return currentTab;
    }

    public MainMallPage getHomePage() {
        return homePage;
    }

    public MainPage getSharePage() {
        return sharePage;
    }
}
