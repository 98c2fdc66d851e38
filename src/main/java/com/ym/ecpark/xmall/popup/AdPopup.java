/*
 * Shows a pager of ads as a level-2 dialog over the main container page. showAd asks the ad
 * manager for ads for a province and city, and passes in the one shared listener. The listener's
 * onAdInfoReceived builds a new dialog, pager and adapter each time a non-empty list arrives and a
 * content container exists. Deleting an ad, from the delete image or the adapter's callback,
 * removes the current page from a copy of the list, or dismisses the dialog when it was the last
 * ad. It then asks the ad manager to close that ad and records a stat event. dismiss acts on
 * whichever dialog was built last.
 */
package com.ym.ecpark.xmall.popup;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ym.ecpark.common.dialog.LevelDialog;
import com.ym.ecpark.common.dialog.LevelDialogManager;
import com.ym.ecpark.common.stat.bean.YmStatMessageExtendsValue;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.logic.ad.bean.AdInfo;
import com.ym.ecpark.logic.ad.protocol.AdInfoListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.adapter.AdsAdapter;
import com.ym.ecpark.xmall.ui.page.main.MainContainerPage;

import com.ym.ecpark.logic.base.AppContext;
import app.stat.config.StatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdPopup {

    /**
     * Read under double-checked locking in getInstance; volatile lets other threads that skip the
     * lock see the fully built instance.
     */
    private static volatile AdPopup instance = null;

    public static AdPopup getInstance() {
        if (instance == null) {
            synchronized (AdPopup.class) {
                if (instance == null) {
                    instance = new AdPopup();
                }
            }
        }
        return instance;
    }

    /**
     * Set by showDialog and replaced on every shown list; null until the first non-empty list
     * arrives.
     */
    private LevelDialog dialog;
    /**
     * One listener is reused for every requestAd call, so its adapter and pager fields always
     * belong to the dialog built last.
     */
    private AdPopupListener listener = new AdPopupListener();

    public void showAd(String provinceName, String cityName) {
        AppContext.getInstance().getAdManager().requestAd(provinceName, cityName, listener);
    }

    public void dismiss() {
        LevelDialogManager.getInstance().dismiss(dialog);
    }


    private AdPopup() {
    }

    private class AdPopupListener implements AdInfoListener {

        private AdsAdapter adapter;

        /**
         * Width 0.9 for two or more ads and 1.0 for one; for example, a list of 3 gets 0.9 and a
         * list of 1 gets 1.0.
         */
        private void updateAdList(List<AdInfo.AdBean> adList) {
            if (adList.size() > 1) {
                adapter.setPageWidth(0.9f);
            } else {
                adapter.setPageWidth(1.0f);
            }
            adapter.setItems(adList);
        }

        private void deleteCurrentAd() {
            // The ad to delete is the pager's current item, read before the list is replaced.
            int currentIndex = viewPager.getCurrentItem();
            List<AdInfo.AdBean> msgList = adapter.getItems();
            AdInfo.AdBean adBean = msgList.get(currentIndex);

            // 可滑动时不关闭弹窗
            if (msgList.size() > 1) {
                // The copy leaves the adapter's list unchanged until setItems. With 2 ads and
                // index 0, the copy keeps ad 1, and updateAdList switches the width to 1.0.
                List<AdInfo.AdBean> remaining = new ArrayList<>(msgList);
                remaining.remove(currentIndex);
                updateAdList(remaining);
            } else {
                // The last ad closes the whole dialog instead of leaving an empty pager; the ad is
                // still closed and reported below.
                LevelDialogManager.getInstance().dismiss(dialog);
            }

            // 删除弹窗
            AppContext.getInstance().getAdManager().closeAd(adBean.getId());

            // The stat event carries the deleted ad's deeplink and id with source "activity". The
            // bean is flattened to a string map for recordEvent.
            YmStatMessageExtendsValue value = new YmStatMessageExtendsValue();
            value.setCurUrl(adBean.getDeeplinkUrl());
            value.setSource("activity");
            value.setBusinessId(adBean.getId());
            Map<String, String> dataMap = JsonUtils.objectToStringMap(value, YmStatMessageExtendsValue.class);
            StatManager.getInstance().recordEvent("400120004", "message", "PushDelete", dataMap);
        }

        /**
         * Pager of the dialog built last; deleteCurrentAd reads its current item.
         */
        private ViewPager viewPager;

        private void showDialog(AdInfo adInfo) {
            MainContainerPage mainContainerPage = AppContext.getInstance().getPageLogicManager().getMainContainerPage();
            ViewGroup viewGroup = null;
            if (mainContainerPage != null) {
                viewGroup = mainContainerPage.getContentContainer();
            }
            // Without a main container page or its content container, no dialog is built and the
            // received ads are dropped.
            if (viewGroup == null) return;

            dialog = new LevelDialog(viewGroup, R.layout.dialog_ad);

            viewPager = dialog.findViewById(R.id.pager_ad);
            adapter = new AdsAdapter();
            // The adapter's callback and the delete image both lead to deleteCurrentAd.
            adapter.setListener(this::deleteCurrentAd);
            // Items and width are set on the adapter before it is attached to the pager.
            updateAdList(adInfo.getMsgList());
            viewPager.setAdapter(adapter);

            dialog.findViewById(R.id.image_delete).setOnClickListener(v -> deleteCurrentAd());

            // Shown at level 2 through the dialog manager; GiftPopup shows its dialog at level 1.
            LevelDialogManager.getInstance().show(2, dialog);
        }

        @Override
        public void onAdInfoReceived(AdInfo adInfo) {
            // A null or empty message list shows nothing.
            if (adInfo.getMsgList() == null || adInfo.getMsgList().size() <= 0) return;
            showDialog(adInfo);
        }
    }
}
