/*
 * Shows pop-up ads as pages in a ViewPager. setAds copies the ad list, and each page inflates a
 * layout whose image is loaded, blurred and logged as a "PushShow" event. Tapping a page that has
 * a deeplink opens it in a web page, tells the optional listener and records "PushClick".
 * dismissCurrent runs a scale animation on the first page's image, then drops the first ad. It
 * resets the page width when one ad remains and forces every page to be rebuilt. The animating
 * flag and currentView tie the dismissal to the view that instantiateItem created for position 0.
 */
package com.ym.ecpark.xmall.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.context.AppContextHolder;
import com.ym.ecpark.common.stat.bean.YmStatExtendsValue;
import app.stat.config.StatManager;
import com.ym.ecpark.common.utils.AnimationUtils;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.logic.ad.bean.AdInfo;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;
import com.ym.ecpark.xmall.R;
import com.yyz.hover.BlurUtils;
import com.yyz.hover.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 弹框型广告适配器
 */
public class AdPagerAdapter extends PagerAdapter {

    /**
     * Owned by the adapter. Index 0 is the ad that dismissCurrent animates and removes.
     */
    private List<AdInfo.AdBean> ads = new ArrayList<>();

    /**
     * Fraction of the pager width used by every page. It is set back to 1 once a dismissal leaves
     * a single ad.
     */
    private float pageWidth = 1f;

    private int blurRadius = 10;

    /**
     * The page built for position 0. instantiateItem reassigns it after every rebuild.
     */
    private View currentView = null;

    /**
     * True from animation start to end, so a second dismissal during the animation is ignored.
     */
    private boolean animating = false;

    private int screenWidth = 0;

    private AdClickListener clickListener = null;

    public AdPagerAdapter() {
        screenWidth = DisplayUtils.getScreenWidth(AppContextHolder.getAppContext());
    }


    /**
     * Does nothing until instantiateItem has created a page for position 0.
     */
    public void dismissCurrent() {
        if (currentView != null) {
            animateDismiss(currentView);
        }
    }

    private void animateDismiss(View view) {
        if(animating) {
            return;
        }
        AnimationUtils.startScaleAnimation((ImageView) view.findViewById(R.id.ivAdImage), 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing index 0 drops the ad whose view was animated. notifyDataSetChanged then
                // rebuilds the pages, so the next ad becomes position 0.
                ads.remove(0);
                if(ads.size() == 1) {
                    pageWidth = 1;
                }
                notifyDataSetChanged();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    public void setAds(List<AdInfo.AdBean> ads) {
        this.ads.clear();
        // Elements are copied into the adapter's own list, so the caller's list can change later
        // without affecting the pager.
        this.ads.addAll(ads);
        notifyDataSetChanged();
    }

    public List<AdInfo.AdBean> getAds() {
        return ads;
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AdInfo.AdBean adBean = ads.get(position);
        final View view = View.inflate(container.getContext(), R.layout.adapter_ads, null);
        final ImageView adImage = view.findViewById(R.id.ivAdImage);
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adImage.getLayoutParams();
        // For example, with screenWidth 1080 and image width 800: space = 108 and margin = 140. A
        // single ad is centred with 140 on each side. The first of several gets a 140 left margin,
        // and later pages get 54.
        final int space = screenWidth / 10;
        final int margin = (screenWidth - layoutParams.width) / 2;
        if(getCount() == 1) {
            layoutParams.setMargins(margin, 0, margin, 0);
        } else if(position == 0) {
            layoutParams.setMargins(margin, 0, 0, 0);
        } else {
            layoutParams.setMargins(space / 2, 0, 0, 0);
        }
        if(position == 0) {
            currentView = view;
        }
        // blurBitmap is passed as the transform, so the downloaded image is blurred with radius
        // blurRadius before display.
        ImageLoader.getInstance().loadTransformed(adBean.getPopImg(), R.mipmap.icon_progress, adImage, this::blurBitmap, null);
        String pushNo = String.valueOf(adBean.getId());
        YmStatExtendsValue values = new YmStatExtendsValue();
        values.setCurElement("message");
        values.setCurUrl(adBean.getDeeplinkUrl());
        Map<String, String> map = JsonUtils.objectToStringMap(values, YmStatExtendsValue.class);
        // getItemPosition returns POSITION_NONE, so this show event is recorded again for every
        // page each time the data set changes.
        StatManager.getInstance().recordEvent(pushNo, "message", "PushShow", map);
        view.setOnClickListener(tab -> handleAdClick(adBean, tab));
        container.addView(view);
        return view;
    }

    private Bitmap blurBitmap(ImageView imageView, Bitmap bitmap) {
        return BlurUtils.blur(bitmap, blurRadius);
    }

    private void handleAdClick(AdInfo.AdBean adBean, View view) {
        // An ad with an empty deeplink ignores the tap: no page opens, the listener is not called
        // and nothing is recorded.
        if(!TextUtils.isEmpty(adBean.getDeeplinkUrl())) {
            final Bundle bundle = new Bundle();
            WebViewBean webViewBean = new WebViewBean();
            webViewBean.setUrl(adBean.getDeeplinkUrl());
            webViewBean.setTitle(adBean.getAdsName());
            bundle.putSerializable("webview_bean", webViewBean);
            AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle);
            if(clickListener != null) {
                clickListener.onClick();
            }
            String pushNo = String.valueOf(adBean.getId());
            YmStatExtendsValue values = new YmStatExtendsValue();
            values.setCurElement("message");
            values.setCurUrl(adBean.getDeeplinkUrl());
            Map<String, String> map = JsonUtils.objectToStringMap(values, YmStatExtendsValue.class);
            StatManager.getInstance().recordEvent(pushNo, "message", "PushClick",map);

        }
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so notifyDataSetChanged destroys and re-instantiates all
        // pages instead of reusing them.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setAdClickListener(AdClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public interface AdClickListener {
        void onClick();
    }
}
