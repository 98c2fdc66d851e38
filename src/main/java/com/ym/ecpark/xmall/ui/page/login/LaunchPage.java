/*
 * Runs at app start. It refreshes the session ticket for a logged-in user, records the status bar
 * height, asks MainPageHolder to create its page, and then shows a cached launch ad if one is
 * still valid. The ad's close countdown runs through countdownRunnable and, at zero, moves to the
 * main page through the posted goToMain. Tapping the countdown skips at once; tapping the ad opens
 * its link in a web view page. The paused flag defers navigation to onResume, and jumpedToDeeplink
 * lets z0 go to the main page after the ad link was opened.
 */
package com.ym.ecpark.xmall.ui.page.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.ym.ecpark.common.helper.MainPageHolder;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.logic.login.bean.BootPageBean;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import app.image.picasso.ImageLoader;
import com.ym.ecpark.logic.base.AppContext;

import java.util.List;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(value = R.layout.page_launch, parent = R.id.layout_container)
public class LaunchPage extends BaseYmPage {

    @InjectView(R.id.id_banner_iv)
    private ImageView bannerImage;
    @InjectView(R.id.id_ad_view)
    private View adView;
    @InjectView(R.id.id_countdown_txt)
    private TextView countdownText;
    @InjectView(R.id.id_splash_layout)
    private View splashView;

    /**
     * Stays 0 when no ad is shown, so onResume's check below 1 also moves on in that case.
     */
    private int countdownSeconds = 0;
    /**
     * The ad message on screen; it stays null when no ad is shown, which makes ad taps do nothing.
     */
    private BootPageBean.Meg bootMessage = null;
    /**
     * Set once the ad link is opened. The cancelled countdown leaves countdownSeconds above 0, so
     * onResume would not navigate, and z0 does it instead.
     */
    private boolean jumpedToDeeplink = false;
    /**
     * Set on pause and cleared on resume, so while paused the timer stops navigating and
     * onResume decides instead.
     */
    private boolean paused;

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // With closeCountDown 3, this shows 3, 2 and 1 a second apart. On the fourth run it
            // shows the skip text and navigates; the counter ends at -1 and no further run is
            // posted.
            if (countdownSeconds < 1) {
                countdownText.setText(getString(R.string.skip));

                // If paused here, the loop still ends, and onResume then sees the counter below 1
                // and navigates instead.
                if (!paused) {
                    goToMain();
                }
            } else {
                countdownText.setText(countdownSeconds + getString(R.string.second_skip));
                handler.postDelayed(countdownRunnable, 1000);
            }

            countdownSeconds--;
        }
    };

    public LaunchPage(PageActivity activity, int layoutId) {
        super(activity, layoutId);

        saveStatusBarHeight();

        initPushService();

        // 加载启动页
        loadBootPage();
    }

    private void loadBootPage() {
        // 获取启动广告页数据
        BootPageBean bootPage = AppContext.getInstance().getLoginManager().getBootPageCache().getBootPage();

        if (bootPage == null) {
            if (!paused) {
                goToMain();
            }
        } else {
            // 显示启动页图片，以及跳过按钮
            List<BootPageBean.Meg> messages = bootPage.getMsgList();

            if (messages == null || messages.size() == 0) {
                if (!paused) {
                    goToMain();
                }
                return;
            }

            // End times are compared in seconds since the epoch, so the millisecond clock is
            // divided by 1000.
            long currentTime = System.currentTimeMillis() / 1000L;
            // Only the first message is considered; the rest of the list is ignored.
            BootPageBean.Meg message = messages.get(0);

            if (message.getEndTime() > currentTime) {
                countdownText.setVisibility(View.VISIBLE);
                // The ad stays on screen for this many seconds before countdownRunnable moves on.
                countdownSeconds = message.getCloseCountDown();
                ImageLoader.getInstance().load(message.getImgUrl(), bannerImage);

                this.post(countdownRunnable);

                // Kept for openAdDeeplink, which reads the link from it.
                bootMessage = message;
            } else {
                if (!paused) {
                    goToMain();
                }
            }
        }
    }

    private void initPushService() {
        MainPageHolder.getInstance().createPage(getContext());
    }

    // 去首页
    // Posted, so that it replaces this page even when called from the constructor.
    private void goToMain() {
        post(() -> AppContext.getInstance().getPageLogicManager().showPageExclusively(999));
    }

    private void cancelCountdown() {
        countdownText.setText(R.string.skip);
        // Stops the loop without touching countdownSeconds, so a later onResume will not navigate.
        handler.removeCallbacks(countdownRunnable);
    }

    private void saveStatusBarHeight() {
        if (AppContext.getInstance().getUserManager().isLogin()) {
            AppContext.getInstance().getUserManager().refreshTicketNow();
        }

        int viewHeight = DisplayUtils.getStatusBarHeight(getContext());
        AppContext.getInstance().getLoginManager().setStatusBarHeight(viewHeight);
    }

    @Override
    protected void applyImmersiveBar() {
        super.applyImmersiveBar();

        ImmersionBar iBar = ImmersionBar.with(getContext());
        // Hides the status bar while this page shows; n0 and openAdDeeplink bring the bars back.
        iBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
        iBar.init();
    }

    @Override
    public void n0() {
        super.n0();

        ImmersionBar iBar = ImmersionBar.with(getContext());
        iBar.hideBar(BarHide.FLAG_SHOW_BAR);
        iBar.init();
    }

    // 触发广告点击
    private void openAdDeeplink() {
        if (bootMessage != null) {
            String dpLink = bootMessage.getDeeplinkUrl();
            // A message without a link leaves the countdown running, so the tap is ignored.
            if (TextUtils.isEmpty(dpLink)) {
                return;
            }

            // 取消倒计时
            cancelCountdown();

            Bundle bundle = new Bundle();
            WebViewBean webViewBean = new WebViewBean();
            webViewBean.setUrl(bootMessage.getDeeplinkUrl());
            // The ad link reaches the opened page as a WebViewBean under the key webview_bean.
            bundle.putSerializable("webview_bean", webViewBean);
            AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle);

            ImmersionBar iBar = ImmersionBar.with(getContext());
            iBar.hideBar(BarHide.FLAG_SHOW_BAR);
            iBar.init();
            jumpedToDeeplink = true;
        }
    }

    @Override
    protected void setupViews() {
        this.titleHelper.hideBar();

        splashView.setVisibility(View.GONE);

        // Removes the pending tick before navigating, so the loop cannot call goToMain a second
        // time.
        countdownText.setOnClickListener((view) -> {
            handler.removeCallbacks(countdownRunnable);
            goToMain();
        });

        adView.setOnClickListener((view -> {
            openAdDeeplink();
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // Covers two cases: no ad was shown, so the counter stayed 0, or the countdown reached
        // zero while paused.
        if (countdownSeconds < 1) {
            goToMain();
        }
    }

    @Override
    public void z0(Object data) {
        // Acts only after the ad link was opened; otherwise z0 does nothing.
        if (jumpedToDeeplink) {
            goToMain();
        }
    }
}
