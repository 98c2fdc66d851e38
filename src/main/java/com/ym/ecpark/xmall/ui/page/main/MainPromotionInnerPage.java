/*
 * Drives the promotion tab. Each time the page becomes visible it requests user-center info and
 * records a page-view event, and the reply in onUserInfo picks one of two presentations from the
 * user's agent flag. For flag 1 it shows the native scroll view and requests promotion data;
 * showPromote then builds the privilege carousel once, draws the share QR code, and fills the
 * banner, the floating entry image and the product list. For any other flag it hides the native
 * content and loads an H5 poster page into the web view. The agentState field caches the last
 * applied flag, so a reply with the same flag changes nothing, and refresh, retry and
 * reloadUserInfo reset it to -1 to force the next reply through. Hiding the page stops both
 * auto-scrolling loopers.
 */
package com.ym.ecpark.xmall.ui.page.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ym.ecpark.common.adapter.LoopPagerAdapter;
import com.ym.ecpark.common.helper.LooperPagerHelper;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.common.stat.bean.YmStatExtendsValue;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.QrCodeUtils;
import com.ym.ecpark.common.view.IndicatorView;
import com.ym.ecpark.common.view.ObservableScrollView;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.share.manager.PosterShareDialog;
import com.ym.ecpark.logic.xmall.listener.PromoteListener;
import com.ym.ecpark.logic.xmall.listener.UserCenterListener;
import com.ym.ecpark.logic.xmall.bean.ConfigUrl;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo;
import com.ym.ecpark.logic.xmall.bean.PromoteVipPrivilegeInfo;
import com.ym.ecpark.logic.xmall.bean.VipUserInfo;
import com.ym.ecpark.xmall.adapter.ProductPendantAdapter;
import com.ym.ecpark.xmall.adapter.PromoteAdAdapter;
import com.ym.ecpark.xmall.adapter.VipPrivilegeAdapter;
import com.ym.ecpark.xmall.ui.page.base.BaseContentPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import app.image.picasso.ImageLoader;
import app.stat.config.StatManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;
import com.ym.ecpark.xmall.R;

/**
 * Function: 内页-推广
 */
@InsertPageLayout(parent = R.id.layout_container, value = R.layout.page_main_promotion)
public class MainPromotionInnerPage extends BaseContentPage implements UserCenterListener, CustomX5WebView.RequestStateListener, PromoteListener,
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

  private ObservableScrollView promotionScrollView;
  private CustomX5WebView webView;
  private SwipeRefreshLayout refreshLayout;
  private TextView titleText;

  private View shareBtn;
  private ViewPager bannerPager, privilegePager;
  private IndicatorView bannerIndicator, privilegeIndicator;
  /**
   * Both loopers are created lazily: the privilege one by initPrivilegePages and the banner one by
   * showSlideBanner. That is why setPageVisible(false) null-checks them before stopping.
   */
  private LooperPagerHelper privilegeLooper = null, bannerLooper = null;
  private PromoteAdAdapter bannerAdapter = null;
  private RecyclerView pendantList;
  private ImageView qrCodeImage, shareQrImage, suspensionImage;
  /**
   * Guards initPrivilegePages so the privilege adapter, indicators and looper are built only on
   * the first refreshData call and merely restarted afterwards.
   */
  private boolean firstLoad = true;
  private View bannerContainer, coverLayer, ruleLayout, closeBtn, enterBtn, tipLayout, vipLayout, vipTipLayout, vipHintLayout;
  private TextView tipText;

  /**
   * Last agent flag applied by onUserInfo. -1 marks it as unknown, so the next reply passes the
   * equality check in onUserInfo unless that reply also carries -1.
   */
  private int agentState = -1;
  /**
   * Nickname from the latest onUserInfo reply. It is kept even when the flag is unchanged, and
   * showShareQrCode prefers it over the user manager's copy.
   */
  private String nickname = null;


  public MainPromotionInnerPage(PageActivity context, ViewWrapper parent) {
    super(context, parent);
  }

  /**
   * A null or empty list hides the whole banner block. Otherwise the adapter and looper are
   * created on the first call and reused, and later calls only replace the items. With a single
   * item no indicators are set up and the loop is not started. With N > 1 items it sets up N
   * indicators, jumps to pager position 1 without animation, then starts looping.
   */
  private void showSlideBanner(List<PromoteBannerInfo.InsideBean> list) {
    if (list == null || list.isEmpty()) {
      ViewUtils.setVisibilityIfChanged(bannerContainer, View.GONE);
      return;
    }
    ViewUtils.setVisibilityIfChanged(bannerContainer, View.VISIBLE);
    if (bannerAdapter == null) {
      bannerAdapter = new PromoteAdAdapter();
      bannerPager.setAdapter(bannerAdapter);
    }
    if (bannerLooper == null) {
      bannerLooper = new LooperPagerHelper(bannerPager, bannerAdapter, bannerIndicator);
      bannerLooper.attach();
      bannerLooper.setScrollDuration(1000, bannerPager.getClass());
    }
    bannerAdapter.setItems(list);
    if (list.size() > 1) {
      bannerIndicator.setupIndicators(list.size(), R.mipmap.ic_vp_ad_active, R.mipmap.ic_vp_ad_no_active);
      bannerPager.setCurrentItem(1, false);
      bannerLooper.startLoop();
    }
  }

  /**
   * This page is passed as the listener, so the reply arrives in onUserInfo or onUserInfoError.
   */
  private void loadUserInfo() {
    AppContext.getInstance().getGatewayRequest().loadUserCenterInfo(false, this);
  }

  /**
   * Builds the share link from the configured QR share URL, or the fixed fallback when none is
   * configured, and appends the user id and the URL-encoded nickname. For example, the nickname 张三
   * becomes %E5%BC%A0%E4%B8%89. One 180dp square bitmap is rendered and shown in both the page's
   * QR image and the share QR image. Only the page's QR image gets a click listener, which opens
   * the poster dialog.
   */
  private void showShareQrCode() {
    String mid = AppContext.getInstance().getUserManager().getUserIdString();
    // The nickname kept from onUserInfo, or else the account-manager fallback, is URL-encoded here.
    String name = nickname;
    if (!StringUtils.isNotEmpty(name)) {
      name = AppContext.getInstance().getUserManager().getNickname();
    }
    // If encoding throws, the exception is printed and the name goes into the URL unencoded.
    try {
      name = URLEncoder.encode(name, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    String url = null;
    ConfigUrl configUrl = AppContext.getInstance().getUserManager().getConfigUrl();
    if (configUrl != null) {
      url = configUrl.getQRCodeShareUrl();
    }
    if (StringUtils.isEmpty(url)) {
      url = "https://mall-test.example/frontpage/shareCenter/buyVipList.html";
    }
    // The query string is appended directly after the base URL with a leading '?'. mid and
    // nickname identify the sharer.
    url += "?goods_type=obd&source=xmall&is_share=1&mid=" + mid + "&nickname=" + name;
    // The QR edge is converted from dp, so the bitmap's pixel size depends on the screen density.
    int qrCodeSize = DisplayUtils.dp2px(getContext(), 180.0F);
    Bitmap qr = QrCodeUtils.createQrCode(url, qrCodeSize, qrCodeSize);
    qrCodeImage.setImageBitmap(qr);
    qrCodeImage.setOnClickListener(this);
    shareQrImage.setImageBitmap(qr);
  }

  /**
   * Builds three fixed privilege pages: promotion with four items, shopping with three, and car
   * owner with three. Each item stores an icon resource as its code plus a description. It then
   * wires up the pager, indicators and looper, and keeps the title text in step with the visible
   * page. The share button's click listener is registered only here, so it takes effect after the
   * first promotion data arrives through showPromote and refreshData.
   */
  private void initPrivilegePages() {
    titleText.setText("推广福利");
    VipPrivilegeAdapter adapter = new VipPrivilegeAdapter();
    List<PromoteVipPrivilegeInfo> items = new ArrayList<>();
    // 推广福利
    PromoteVipPrivilegeInfo share = new PromoteVipPrivilegeInfo();
    share.setTitle("推广福利");
    List<PromoteVipPrivilegeInfo.PrivilegeItem> shareList = new ArrayList<>();
    PromoteVipPrivilegeInfo.PrivilegeItem shareItem1 = new PromoteVipPrivilegeInfo.PrivilegeItem();
    shareItem1.setCode(R.mipmap.ic_tuiguang_normal);
    shareItem1.setDescription("推广尊享收益");
    shareList.add(shareItem1);
    PromoteVipPrivilegeInfo.PrivilegeItem shareItem2 = new PromoteVipPrivilegeInfo.PrivilegeItem();
    shareItem2.setCode(R.mipmap.ic_gongxiandu_normal);
    shareItem2.setDescription("推广尊享贡献度");
    shareList.add(shareItem2);
    PromoteVipPrivilegeInfo.PrivilegeItem shareItem3 = new PromoteVipPrivilegeInfo.PrivilegeItem();
    shareItem3.setCode(R.mipmap.ic_zhihuizhi_normal);
    shareItem3.setDescription("推广尊享智慧度");
    shareList.add(shareItem3);
    PromoteVipPrivilegeInfo.PrivilegeItem shareItem4 = new PromoteVipPrivilegeInfo.PrivilegeItem();
    shareItem4.setCode(R.mipmap.ic_huoyuedu_normal);
    shareItem4.setDescription("推广尊享活跃度");
    shareList.add(shareItem4);
    share.setPrivilegeList(shareList);
    items.add(share);
    // 购物福利
    PromoteVipPrivilegeInfo shopping = new PromoteVipPrivilegeInfo();
    shopping.setTitle("购物福利");
    List<PromoteVipPrivilegeInfo.PrivilegeItem> shoppingList = new ArrayList<>();
    PromoteVipPrivilegeInfo.PrivilegeItem shoppingItem1 = new PromoteVipPrivilegeInfo.PrivilegeItem();
    shoppingItem1.setCode(R.mipmap.ic_shangpin_normal);
    shoppingItem1.setDescription("百万VIP优惠商品");
    shoppingList.add(shoppingItem1);
    PromoteVipPrivilegeInfo.PrivilegeItem shoppingItem2 = new PromoteVipPrivilegeInfo.PrivilegeItem();
    shoppingItem2.setCode(R.mipmap.ic_gouwujie_normal);
    shoppingItem2.setDescription("VIP专属 购物节");
    shoppingList.add(shoppingItem2);
    PromoteVipPrivilegeInfo.PrivilegeItem shoppingItem3 = new PromoteVipPrivilegeInfo.PrivilegeItem();
    shoppingItem3.setCode(R.mipmap.ic_zhuanshukefu_normal);
    shoppingItem3.setDescription("VIP专属 客服");
    shoppingList.add(shoppingItem3);
    shopping.setPrivilegeList(shoppingList);
    items.add(shopping);
    // 车主福利
    PromoteVipPrivilegeInfo vip = new PromoteVipPrivilegeInfo();
    vip.setTitle("车主福利");
    List<PromoteVipPrivilegeInfo.PrivilegeItem> vipList = new ArrayList<>();
    PromoteVipPrivilegeInfo.PrivilegeItem vipItem1 = new PromoteVipPrivilegeInfo.PrivilegeItem();
    vipItem1.setCode(R.mipmap.ic_zhinenghe_normal);
    vipItem1.setDescription("送智能盒或智梦行车镜");
    vipList.add(vipItem1);
    PromoteVipPrivilegeInfo.PrivilegeItem vipItem2 = new PromoteVipPrivilegeInfo.PrivilegeItem();
    vipItem2.setCode(R.mipmap.ic_weizhang_normal);
    vipItem2.setDescription("违章查询");
    vipList.add(vipItem2);
    PromoteVipPrivilegeInfo.PrivilegeItem vipItem3 = new PromoteVipPrivilegeInfo.PrivilegeItem();
    vipItem3.setCode(R.mipmap.ic_jiuyuan_normal);
    vipItem3.setDescription("紧急救援");
    vipList.add(vipItem3);
    vip.setPrivilegeList(vipList);
    items.add(vip);
    adapter.setItems(items);
    privilegePager.setAdapter(adapter);
    // The pager starts at position 1, and the indicator count of 3 matches the three pages added
    // above.
    privilegePager.setCurrentItem(1, false);
    privilegeIndicator.setupIndicators(3, R.mipmap.ic_vp_vip_active, R.mipmap.ic_vp_vip_no_active);
    privilegeLooper = new LooperPagerHelper(privilegePager, adapter, privilegeIndicator);
    privilegeLooper.attach();
    privilegeLooper.setScrollDuration(1000, bannerPager.getClass());
    privilegePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int arg0) {

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Pager positions are mapped back to an index in the three-item list with getRealPosition,
        // so the title always matches the page actually shown.
        LoopPagerAdapter adapter = (LoopPagerAdapter) privilegePager.getAdapter();
        int index = adapter.getRealPosition(position);
        PromoteVipPrivilegeInfo info = (PromoteVipPrivilegeInfo) adapter.getItems().get(index);
        titleText.setText(info.getTitle());
      }
    });
    shareBtn.setOnClickListener(this);
  }

  /**
   * Called at the start of every showPromote. It builds the privilege pages only the first time,
   * redraws the QR code every time, and restarts the privilege loop that setPageVisible(false) may
   * have stopped.
   */
  private void refreshData() {
    if (firstLoad) {
      initPrivilegePages();
      firstLoad = false;
    }
    showShareQrCode();
    // This is safe to dereference because the first-load branch above has always created the
    // looper by this point.
    privilegeLooper.startLoop();
  }

  /**
   * Wraps the URL in a WebViewBean under the key "webview_bean" and asks the page manager to open
   * page 1015 with those extras.
   */
  private void openWebViewPage(String url) {
    Bundle extras = new Bundle();
    {
      WebViewBean info = new WebViewBean();
      info.setUrl(url);
      extras.putSerializable("webview_bean", info);
    }
    AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, extras);
  }

  /**
   * Preferences file "boot". It holds the "is_need_cover_layer" flag, which onUserInfo reads
   * (defaulting to true) and the enter button sets to false.
   */
  private PrefsHelper statHelper = new PrefsHelper(getContext(), "boot");

  /**
   * Records a "PageView" event of type "page". The extension map's current model is "share", which
   * matches getStatPage, and a freeArgs JSON entry carries the theme.
   */
  private void reportPageView() {
    YmStatExtendsValue extendsValue = new YmStatExtendsValue();
    extendsValue.setCurModel("share");
    Map<String, String> map = JsonUtils.objectToStringMap(extendsValue, YmStatExtendsValue.class);
    String freeArgs = "{\"theme\":\"邀新团\"}";
    map.put("freeArgs", freeArgs);
    StatManager.getInstance().recordEvent("102020001004", "page", "PageView", map);
  }

  /**
   * The failure code is not inspected; any error just reveals the footer view.
   */
  @Override
  public void onError(int code) {
    ViewUtils.setVisibilityIfChanged(footerView, View.VISIBLE);
  }

  /**
   * Only binds views to fields. Listeners are attached in initData and in the data callbacks,
   * which all rely on these fields being set first.
   */
  @Override
  protected void onViewInflated(View view) {
    webView = view.findViewById(R.id.promotion_web_view);
    suspensionImage = (ImageView) view.findViewById(R.id.suspension_image);
    refreshLayout = view.findViewById(R.id.promotion_refresh_layout);
    promotionScrollView = view.findViewById(R.id.promotion_scroll_view);
    shareBtn = view.findViewById(R.id.share_button);
    privilegePager = (ViewPager) view.findViewById(R.id.vip_privilege_pager);
    privilegeIndicator = (IndicatorView) view.findViewById(R.id.vip_privilege_indicator);
    titleText = view.findViewById(R.id.privilege_title_text);
    bannerPager = (ViewPager) view.findViewById(R.id.banner_pager);
    bannerContainer = view.findViewById(R.id.banner_container);
    bannerIndicator = (IndicatorView) view.findViewById(R.id.banner_indicator);
    qrCodeImage = (ImageView) view.findViewById(R.id.qr_code_image);
    pendantList = view.findViewById(R.id.pendant_list);
    coverLayer = view.findViewById(R.id.cover_layer);
    ruleLayout = view.findViewById(R.id.rule_layout);
    shareQrImage = (ImageView) view.findViewById(R.id.share_qr_image);
    closeBtn = view.findViewById(R.id.close_button);
    tipLayout = view.findViewById(R.id.promotion_tip_layout);
    tipText = view.findViewById(R.id.promotion_tip_text);
    vipLayout = view.findViewById(R.id.vip_layout);
    enterBtn = view.findViewById(R.id.enter_button);
    vipTipLayout = view.findViewById(R.id.vip_tip_layout);
    vipHintLayout = view.findViewById(R.id.vip_hint_layout);
  }

  /**
   * Configures the title bar with no back button and a right icon, the pull-to-refresh colours,
   * and the background image. Click targets registered here are dispatched by view id in onClick.
   */
  @Override
  protected void initData() {
    titleHelper.setTitleRes(R.string.spread);
    titleHelper.setBackVisibility(View.GONE);
    titleHelper.setRightIcon(R.mipmap.ic_navbar_news);
    titleHelper.setRightClickListener(this);
    emptyView.setOnClickListener(this);
    titleHelper.setRightVisibility(View.VISIBLE);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeResources(R.color.main_blue);
    // Hands the refresh layout to the scroll view so the two can coordinate the pull gesture.
    promotionScrollView.setRefreshLayout(refreshLayout);
    imageView.setImageResource(R.mipmap.ic_promote_bg);
    closeBtn.setOnClickListener(this);
    enterBtn.setOnClickListener(this);
  }

  /**
   * Every time the page becomes visible it reloads user info and logs a page view. Because
   * agentState is not reset here, a reply with an unchanged flag leaves the current content as it
   * is. Hiding the page stops whichever loopers exist.
   */
  @Override
  public void setPageVisible(boolean visible) {
    super.setPageVisible(visible);
    if (visible) {
      loadUserInfo();
      reportPageView();
    } else {
      if(null != privilegeLooper) {
          privilegeLooper.stopLoop();
      }
      if(null != bannerLooper) {
          bannerLooper.stopLoop();
      }
    }
  }

  /**
   * refreshData runs first so the privilege carousel and QR code exist before the rest is filled
   * in. The banner section is skipped entirely when getBanner() is null, leaving the previous
   * banner and floating image untouched.
   */
  @Override
  public void showPromote(PromoteBannerInfo info) {
    refreshData();
    PromoteBannerInfo.BannerBean bannerInfo = info.getBanner();
    if (bannerInfo != null) {
      List<PromoteBannerInfo.InsideBean> slide = bannerInfo.getSlide();
      showSlideBanner(slide);
      List<PromoteBannerInfo.InsideBean> suspension = bannerInfo.getSuspension();
      if (suspension != null && !suspension.isEmpty()) {
        ViewUtils.setVisibilityIfChanged(suspensionImage, View.VISIBLE);
        // Only the first floating entry is shown. Its target URL is stored as the view tag, and
        // onClick's suspension_image case reads it back.
        PromoteBannerInfo.InsideBean item = suspension.get(0);
        ImageLoader.getInstance().load(item.getImage(), suspensionImage);
        suspensionImage.setTag(item.getUrl());
        suspensionImage.setOnClickListener(this);
      } else {
        ViewUtils.setVisibilityIfChanged(suspensionImage, View.GONE);
      }
    }
    List<PromoteBannerInfo.LayoutItemBean> list = info.getLayoutItem();
    if (list != null && !list.isEmpty()) {
      // Vertical scrolling is disabled so the list does not scroll on its own inside the outer
      // scroll view. A new manager and adapter are created on each call, and the adapter is given
      // the user-friend data alongside the items.
      LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
        @Override
        public boolean canScrollVertically() {
          return false;
        }
      };
      pendantList.setLayoutManager(manager);
      ProductPendantAdapter adapter = new ProductPendantAdapter();
      adapter.setUserFriends(info.getUserFriend());
      adapter.replaceItems(list);
      pendantList.setAdapter(adapter);
    }
    hideScrollView();
  }

  /**
   * Returns null when the web view has not been bound yet.
   */
  public String getWebViewUrl() {
    if (webView != null) {
      return webView.getUrl();
    }
    return null;
  }

  public CustomX5WebView getWebView() {
    return webView;
  }

  @Override
  public void onUserInfoError(int code, String msg) {
    ViewUtils.setVisibilityIfChanged(footerView, View.VISIBLE);
  }

  public void setLoading(boolean loading) {
    if (loading) {
      showLoading();
    } else {
      hideLoading();
    }
  }

  /**
   * Resets the cached flag so the next reply is applied again even if the agent flag has not
   * changed.
   */
  public void reloadUserInfo() {
    agentState = -1;
    loadUserInfo();
  }

  /**
   * Works in reverse: passing true hides headerView, and passing false shows it.
   */
  protected void setPlaceholderVisible(boolean visible) {
    if (visible) {
        ViewUtils.setVisibilityIfChanged(headerView, View.GONE);
    } else {
        ViewUtils.setVisibilityIfChanged(headerView, View.VISIBLE);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    webView.destroy();
  }

  /**
   * Dispatches clicks by view id. The enter, share and QR cases fall through into one another. For
   * example, tapping enter saves the cover flag as false, logs "promotion_shareBtn_click", then
   * opens the poster dialog and hides the cover layer.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.empty_frame:
        agentState = -1;
        loadUserInfo();
        break;
      case R.id.enter_button:
        // With this stored as false, the next time onUserInfo switches to agent mode it keeps the
        // cover layer hidden.
        statHelper.putBoolean("is_need_cover_layer", false);
        // falls through to the share button handling
      case R.id.share_button:
        AppContext.getInstance().getStatManager().trackEvent("promotion_shareBtn_click");
        // falls through to the poster share handling
      case R.id.qr_code_image: {
        // With no config URL object the dialog is created with a null poster URL.
        ConfigUrl configUrl = AppContext.getInstance().getUserManager().getConfigUrl();
        String url = null;
        if (configUrl != null) {
          url = configUrl.getPosterUrl();
        }
        PosterShareDialog dialog = new PosterShareDialog(getContext(), url);
        dialog.setShareCallback(new PosterShareDialog.ShareCallback() {
          @Override
          public void onShared() {
            AppContext.getInstance().getStatManager().trackEvent("promotion_poster_share");
          }

          @Override
          public void onSaved() {
            AppContext.getInstance().getStatManager().trackEvent("promotion_poster_save");
          }
        });
        dialog.show();
        ViewUtils.setVisibilityIfChanged(coverLayer, View.GONE);
        // The enter and share taps also reach this point, so this check limits the extra QR event
        // to taps on the QR image itself.
        if (v == qrCodeImage) {
          AppContext.getInstance().getStatManager().trackEvent("promotion_qrcode_click");
        }
        break;
      }
      // The tag is the floating entry URL set in showPromote.
      case R.id.suspension_image:
        openWebViewPage((String) v.getTag());
        AppContext.getInstance().getStatManager().trackEvent("promotion_activity_entrance");
        break;
      // Swaps the rule and tip views for the VIP views and hides the close button itself.
      case R.id.close_button:
        ViewUtils.setVisibilityIfChanged(v, View.GONE);
        ViewUtils.setVisibilityIfChanged(ruleLayout, View.GONE);
        ViewUtils.setVisibilityIfChanged(tipText, View.GONE);
        ViewUtils.setVisibilityIfChanged(tipLayout, View.GONE);
        ViewUtils.setVisibilityIfChanged(vipLayout, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(vipTipLayout, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(vipHintLayout, View.VISIBLE);
        break;
      case R.id.right_button:
        AppContext.getInstance().getPageLogicManager().openPage(1012);
        AppContext.getInstance().getStatManager().trackEvent("promotion_message_click");
        break;
      default:
        break;
    }
  }

  /**
   * Forces a fresh apply of user info. The spinner is stopped immediately rather than when the
   * reply arrives.
   */
  @Override
  public void onRefresh() {
    agentState = -1;
    loadUserInfo();
    refreshLayout.setRefreshing(false);
  }

  @Override
  public void onPageStart() {
  }

  /**
   * The web view is paused and resumed together with the page.
   */
  @Override
  public void onPause() {
    super.onPause();
    webView.onPause();
  }

  @Override
  public void onPageFinish() {
  }

  /**
   * When there is no promotion data, the footer view is shown, just as on an error.
   */
  @Override
  public void onNoPromote() {
    ViewUtils.setVisibilityIfChanged(footerView, View.VISIBLE);
  }

  @Override
  public void onResume() {
    super.onResume();
    webView.onResume();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_promotion_container;
  }

  public String getStatPage() {
    return "share";
  }

  /**
   * The nickname is stored before the early return so the QR link always uses the latest name. A
   * new flag hides the footer and is cached. Flag 1 shows the native view, shows the cover layer
   * according to the saved preference, and requests promotion data, whose reply arrives in
   * showPromote, onNoPromote or onError. Any other flag configures the web view and loads a poster
   * page.
   */
  @Override
  public void onUserInfo(VipUserInfo userInfo) {
    nickname = userInfo.getNickname();
    if (agentState == userInfo.getIsAgent()) {
      return;
    }
      ViewUtils.setVisibilityIfChanged(footerView, View.GONE);
    agentState = userInfo.getIsAgent();
    if (1 == agentState) {
        ViewUtils.setVisibilityIfChanged(webView, View.GONE);
        ViewUtils.setVisibilityIfChanged(promotionScrollView, View.VISIBLE);
      boolean coverLayerStat = statHelper.getBoolean("is_need_cover_layer", true);
        ViewUtils.setVisibilityIfChanged(coverLayer, coverLayerStat ? View.VISIBLE : View.GONE);
        AppContext.getInstance().getGatewayRequest().loadPromote(this);
    } else {
      hideScrollView();
        ViewUtils.setVisibilityIfChanged(promotionScrollView, View.GONE);
        ViewUtils.setVisibilityIfChanged(webView, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(suspensionImage, View.GONE);
      // The web view is set up again each time a non-1 flag is applied. This wires the progress
      // bar and the refresh layout, and registers this page as its request-state listener.
      webView.setJavascriptBridgeTag(1);
      webView.setProgressbar(progressBar);
      webView.setSwipeRefresh(refreshLayout);
      webView.setJumpSecondPage(false);
      webView.setOnRequestStateListener(this);
      // The URL embeds the flag, so flag 0 gives h5Host + "/frontpage/shareCenter/poster-0.html".
      // A non-empty spread URL from the config replaces it entirely.
      String url = UrlConfig.h5Host + "/frontpage/shareCenter/poster-" + agentState + ".html";
      String spreadUrl = null;
      ConfigUrl configUrl = AppContext.getInstance().getUserManager().getConfigUrl();
      if (configUrl != null) {
        spreadUrl = configUrl.getSpreadUrl();
      }
      if (!StringUtils.isEmpty(spreadUrl)) {
        url = spreadUrl;
      }
      webView.loadUrl(url);
    }
  }

}
