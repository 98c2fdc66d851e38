/*
 * Pages through pop-up ads, one page per ad, each showing a remotely loaded image. bindView sizes
 * each page's margins, loads the image through Hover and records a show event when loading
 * completes. It also wires a click that either retries a failed load or opens the ad's link in a
 * web page. dismissFirstAd shrinks the first page with a scale animation, then drops the first
 * item and refreshes the pager. firstView and animating are shared between binding and that
 * dismissal.
 */
package com.ym.ecpark.xmall.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.context.AppContextHolder;
import com.ym.ecpark.common.adapter.BasePagerAdapter;
import com.ym.ecpark.common.stat.bean.YmStatMessageExtendsValue;
import com.ym.ecpark.common.utils.AnimationUtils;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.ad.bean.AdInfo;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;
import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;
import com.yyz.hover.load.IoUtils;

import app.stat.config.StatManager;
import com.ym.ecpark.logic.base.AppContext;

import java.util.Map;

public class AdsAdapter extends BasePagerAdapter<AdInfo.AdBean> {

    /**
     * The page most recently bound at position 0; dismissFirstAd animates this view, and it is
     * reassigned only when a page is bound at position 0 again.
     */
    private View firstView = null;
    /**
     * Set to true once the dismiss animation starts and back to false after the item is removed,
     * so a dismiss request during a running animation is ignored.
     */
    private boolean animating = false;
    private AdClickListener listener = null;
    /**
     * Read once at construction; every margin computed in bindView derives from it.
     */
    private int screenWidth = DisplayUtils.getScreenWidth(AppContextHolder.getAppContext());
    @Override
    protected View createView(ViewGroup container, AdInfo.AdBean item, int position) {
        return View.inflate(container.getContext(), R.layout.popup_ad_item, null);
    }

    @Override
    protected void bindView(View view, AdInfo.AdBean item, int position) {
        View close = view.findViewById(R.id.close);

        ImageView adImg = view.findViewById(R.id.ad_img);
        FrameLayout.LayoutParams adImgParams = (FrameLayout.LayoutParams) adImg.getLayoutParams();

        // Example with screenWidth 1080 and an image 800 wide: adMargin is 140 and pagerMargin is
        // 108. A single ad gets 140 on both sides, so it is centred. With several ads the first
        // page gets 140 on the left only, and every later page gets 54 on the left.
        int pagerMargin = screenWidth / 10;
        int adMargin = (screenWidth - adImgParams.width) / 2;
        if (getCount() == 1) {
            adImgParams.setMargins(adMargin, 0, adMargin, 0);
        } else {
            if (position == 0) {
                adImgParams.setMargins(adMargin, 0, 0, 0);
            } else {
                adImgParams.setMargins(pagerMargin / 2, 0, 0, 0);
            }
        }

        // Remembers the first page so dismissFirstAd can animate it out.
        if (position == 0) {
            firstView = view;
        }

        IoUtils ioUtils = IoUtils.fromUrl(item.getPopImg());
        if (ioUtils != null) {
            ioUtils.imageView = adImg;
            ioUtils.loadPolicy = HoverLoadPolicy.CACHE_OR_NET;
            ioUtils.placeholderResId = R.drawable.popup_ad_default;
            // Runs when loading completes. A null bitmap marks the ad as failed, which the click
            // handler checks, and the show event is recorded whether or not the bitmap arrived.
            ioUtils.callback = (imageUrl, imageView, state, bitmap) -> {

                item.setLoadError(bitmap == null);

                YmStatMessageExtendsValue extendsValue = new YmStatMessageExtendsValue();
                extendsValue.setCurUrl(item.getDeeplinkUrl());
                extendsValue.setSource("activity");
                extendsValue.setBusinessId(item.getId());
                Map<String, String> options = JsonUtils.objectToStringMap(extendsValue, YmStatMessageExtendsValue.class);
                StatManager.getInstance().recordEvent(
                        "400120003",
                        "message",
                        "PushShow",
                        options
                );

                // Hidden on every completion, failed or not.
                ViewUtils.setVisibilityIfChanged(close, View.GONE);

            };
            Hover.getInstance().submitTask(ioUtils);
            // Keeps the load task on the page so a click can resubmit the same task after a
            // failure.
            view.setTag(ioUtils);
        }

        // A failed ad only retries its image; the link is not opened until a load succeeds. An ad
        // with an empty deep link does nothing on click.
        view.setOnClickListener(v -> {
            if (item.isLoadError()) {
                // retry the failed image load
                IoUtils oldTask = (IoUtils) v.getTag();
                if (oldTask != null) {
                    Hover.getInstance().submitTask(oldTask);
                }
            } else {
                if (!TextUtils.isEmpty(item.getDeeplinkUrl())) {
                    Bundle bundle = new Bundle();
                    WebViewBean webViewBean = new WebViewBean();
                    // The formatted URL is what the web page opens, and it is also what the
                    // isVipPack check below looks at.
                    String url = UrlUtils.formatUrl(item.getDeeplinkUrl());
                    webViewBean.setUrl(url);
                    webViewBean.setTitle(item.getAdsName());
                    bundle.putSerializable("webview_bean", webViewBean);
                    AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle);

                    // The listener is told only after the web page has been requested, and only
                    // for ads that have a link.
                    if (listener != null) {
                        listener.onAdClick();
                    }

                    YmStatMessageExtendsValue extendsValue = new YmStatMessageExtendsValue();
                    extendsValue.setCurUrl(item.getDeeplinkUrl());
                    extendsValue.setSource("activity");
                    extendsValue.setBusinessId(item.getId());
                    Map<String, String> options = JsonUtils.objectToStringMap(extendsValue, YmStatMessageExtendsValue.class);
                    StatManager.getInstance().recordEvent(
                            "400120002",
                            "message",
                            "PushClick",
                            options
                    );

                    if (url.contains("isVipPack")) {
                        AppContext.getInstance().getStatManager().trackEvent("popAd_to_inviteVip");
                    }
                }
            }
        });
    }

    public void dismissFirstAd() {
        if (firstView != null) {
            animateOutAndRemove(firstView);
        }
    }

    /**
     * The animation runs on the ad image inside the page for 300 ms; the removal happens in
     * onAnimationEnd.
     */
    private void animateOutAndRemove(View adView) {
        if (animating) {
            return;
        }

        AnimationUtils.startScaleAnimation((ImageView) adView.findViewById(R.id.ad_img), 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Always drops the first item, matching firstView. When one item remains, the
                // inherited pageWidth is set to 1 before the pager is refreshed.
                items.remove(0);
                if (items.size() == 1) {
                    pageWidth = 1.f;
                }

                notifyDataSetChanged();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setListener(AdClickListener listener) {
        this.listener = listener;
    }

    /**
     * Notified once per successful link open from any ad page.
     */
    public interface AdClickListener {

        void onAdClick();

    }
}
