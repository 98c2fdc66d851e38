/*
 * Shows a full-screen web page for a forced-read notice, with a close control that unlocks only
 * after a countdown ends. When shown, the page either takes the notice from a Bundle page
 * argument, or otherwise reads the first cached notice and also starts a one-shot location request
 * that updates the user's location and reloads notices for that area. A cached notice is displayed
 * only inside its time window and if its id is not the stored read id. Closing it records that id,
 * then either finishes the page (argument path) or hands over to the main container page.
 */
package com.ym.ecpark.xmall.ui.page.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ym.ecpark.common.helper.MainPageHolder;
import com.ym.ecpark.common.utils.LocationHelper;
import com.ym.ecpark.logic.notice.bean.ForceReadInfo;
import com.ym.ecpark.logic.notice.cache.NoticeCache;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.popup.GiftPopup;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;

import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import java.util.List;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(parent = R.id.main_page_container, value = R.layout.flicker_page_layout)
public class FlickerPage extends BaseYmPage {
    @InjectView(R.id.web_view)
    private CustomX5WebView webView;
    @InjectView(R.id.progress_bar)
    private ProgressBar progressBar;
    @InjectView(R.id.countdown_text)
    private TextView countDownText;

    /**
     * Default countdown in seconds; each shown notice overwrites it with its own value.
     */
    private int closeCountDown = 3;
    /**
     * Delay in milliseconds between countdown steps, passed to postDelayed.
     */
    private int countDownInterval = 1000;
    /**
     * Stays 0 unless a cached notice was shown, so notices passed in as an argument are never
     * marked read on close.
     */
    private long forceReadId = 0L;

    // Counts down once per interval; when it reaches zero the text turns into the close action.
    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // At zero the task does not repost itself, so the loop ends and the text becomes the
            // close action.
            // The countdown is decremented before the display, so each run shows the value after
            // its own decrement.
            closeCountDown--;
            if (closeCountDown <= 0) {
                countDownText.setText(R.string.str_cancel);
            } else {
                countDownText.setText(closeCountDown + getString(R.string.str_second));
                countDownText.postDelayed(countDownTask, countDownInterval);
            }
        }
    };

    public FlickerPage(PageActivity activity, int contentViewId) {
        super(activity, contentViewId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().getJavascriptManager().unregisterWebView(webView);
    }

    @Override
    protected void setupViews() {
        titleHelper.hideBar();
        webView.setProgressbar(progressBar);
        // Taps are ignored while the countdown is still above zero.
        countDownText.setOnClickListener(view -> {
            if (closeCountDown <= 0) {
                closeForceRead();
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        Object argument = getPageArgument();
        ForceReadInfo.ForceReadBean forceReadBean = null;
        if (argument != null) {
            // Assumes any page argument is a Bundle and reads the notice stored under this key.
            forceReadBean = (ForceReadInfo.ForceReadBean) ((Bundle) argument).getSerializable("Bundle_ForceReadInfo");
        }
        if (forceReadBean != null) {
            titleHelper.setTitle(forceReadBean.getAdsName());
            closeCountDown = forceReadBean.getCloseCountDown();
            // The returned tag links this web view to the JavaScript manager; onDestroy
            // unregisters the view again.
            int tag = AppContext.getInstance().getJavascriptManager().registerWebView(webView);
            webView.setJavascriptBridgeTag(tag);
            webView.loadUrl(forceReadBean.getDeeplinkUrl());
            startCountDown();
        } else {
            // The location request runs alongside the cached lookup and does not update this page
            // itself; it only refreshes stored user location and notice data.
            requestLocation();
            loadForceReadInfo();
        }
    }

    // Shows the first cached message only if it is within its time window and not yet read.
    private void loadForceReadInfo() {
        NoticeCache noticeCache = AppContext.getInstance().getNoticeManager().getForceReadStore();
        ForceReadInfo forceReadInfo = noticeCache.getForceReadInfo();
        if (forceReadInfo == null) {
            showMainContainer();
            return;
        }
        List<ForceReadInfo.ForceReadBean> list = forceReadInfo.getMsgList();
        if (list == null || list.size() == 0) {
            showMainContainer();
            return;
        }
        boolean forceReadHandled = false;
        // Converts to seconds to match the notice times, and both bounds are strict: with a start
        // of 100 and an end of 200, a notice is shown only at 101 through 199.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        int listSize = list.size();
        if (listSize > 0) {
            ForceReadInfo.ForceReadBean forceReadBean = list.get(0);
            if (forceReadBean != null && currentTimestamp > forceReadBean.getStartTime()
                    && currentTimestamp < forceReadBean.getEndTime()
                    && forceReadBean.getId() != noticeCache.getIsRead()) {
                titleHelper.setTitle(forceReadBean.getAdsName());
                closeCountDown = forceReadBean.getCloseCountDown();
                webView.loadUrl(forceReadBean.getDeeplinkUrl());
                startCountDown();
                forceReadId = forceReadBean.getId();
                forceReadHandled = true;
            }
        }
        if (!forceReadHandled) {
            showMainContainer();
        }
    }

    private void requestLocation() {
        LocationHelper.getInstance().startLocationListening(new AMapLocationListener(){
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Stops listening on the first fix, making this a one-shot request.
                LocationHelper.getInstance().stopLocationListening(this);
                // Province and city must both be non-empty; the district is passed through
                // unchecked.
                if (StringUtils.isNotEmpty(aMapLocation.getProvince()) && StringUtils.isNotEmpty(aMapLocation.getCity())) {
                    AppContext.getInstance().getLoginManager().updateUserLocation(8, aMapLocation.getCity(), aMapLocation.getProvince(), aMapLocation.getDistrict());
                    AppContext.getInstance().getNoticeManager().loadForceReadNotice(aMapLocation.getProvince(), aMapLocation.getCity());
                }
            }
        });
    }

    private void closeForceRead() {
        AppContext.getInstance().getStatManager().trackEvent("close_force_notice");
        // Only a positive id is stored, so the argument path, which leaves forceReadId at 0,
        // writes nothing.
        if (forceReadId > 0) {
            AppContext.getInstance().getNoticeManager().getForceReadStore().setIsRead(forceReadId);
        }
        // A page argument means the page was opened for a specific notice, so it is finished;
        // otherwise it hands over to the main container.
        if (getPageArgument() != null) {
            finish();
        } else {
            showMainContainer();
        }
    }

    /**
     * With a countdown of 3, the text shows 3, then 2 and 1 at one-second steps, and the cancel
     * text at the third step; a starting value of 0 still shows 0 for one interval.
     */
    private void startCountDown() {
        countDownText.setText(closeCountDown + getString(R.string.str_second));
        countDownText.setVisibility(View.VISIBLE);
        // Removing any pending task first keeps a repeated onShow from running two loops that
        // would each decrement the shared counter.
        countDownText.removeCallbacks(countDownTask);
        countDownText.postDelayed(countDownTask, countDownInterval);
    }

    private void showMainContainer() {
        // The page switch runs in a posted task, and it does nothing if the holder has no main
        // container page.
        post(() -> {
            MainContainerPage mainContainerPage = MainPageHolder.getInstance().getPage();
            if (mainContainerPage != null) {
                AppContext.getInstance().getPageLogicManager().showPageExclusively(mainContainerPage);
                mainContainerPage.initTabPage(mainContainerPage.getCurrentTab());
                mainContainerPage.handleDeepLink();
                GiftPopup.getInstance().registerListener();
            }
        });
    }

    @Override
    public boolean h0() {
        return true;
    }
}
