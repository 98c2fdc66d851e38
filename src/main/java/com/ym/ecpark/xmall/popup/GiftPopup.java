/*
 * Shows a new-people gift dialog at level 1 over the main container page. registerListener asks
 * the gateway to load the gift with the one shared listener. Its onGiftInfo builds the dialog with
 * the coupon list, binds a get-all button and a cancel image, shows the dialog and records a popup
 * stat. The package-visible dialog, openGiftPage and reportClick are shared with the gift click
 * listeners. They read the dialog when clicked, so they act on the dialog built last.
 */
package com.ym.ecpark.xmall.popup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ym.ecpark.common.adapter.SupperRecyclerAdapter;
import com.ym.ecpark.common.dialog.LevelDialog;
import com.ym.ecpark.common.dialog.LevelDialogManager;
import com.ym.ecpark.common.stat.bean.YmStatMessageExtendsValue;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.UrlUtils;
import com.ym.ecpark.logic.xmall.bean.GiftInfo;
import com.ym.ecpark.logic.xmall.listener.GiftInfoListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.adapter.GiftAdapter;
import com.ym.ecpark.xmall.ui.page.main.MainContainerPage;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import app.context.AppContextHolder;
import com.ym.ecpark.logic.base.AppContext;
import app.stat.config.StatManager;

import java.util.HashMap;
import java.util.Map;

public class GiftPopup {

    private static volatile GiftPopup instance = null;

    /**
     * Set in onGiftInfo and replaced on each call; null before the first gift arrives.
     */
    LevelDialog dialog;

    private GiftPopup() {
    }

    public static GiftPopup getInstance() {
        if (instance == null) {
            synchronized (GiftPopup.class) {
                if (instance == null) {
                    instance = new GiftPopup();
                }
            }
        }
        return instance;
    }

    /**
     * Wraps the gift's jump URL, after formatUrl, in a WebViewBean under the "webview_bean" key,
     * and opens page type 1015 with that bundle.
     */
    final void openGiftPage(GiftInfo giftinfo) {
        Bundle bundle = new Bundle();
        WebViewBean webViewBean = new WebViewBean();
        webViewBean.setUrl(UrlUtils.formatUrl(giftinfo.getJump_url()));
        bundle.putSerializable("webview_bean", webViewBean);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, bundle);
    }

    /**
     * isClose is checked first, so (true, true) reports the close event. (false, false) is
     * get-all, (true, false) is go, and (false, true) is close. Each pair maps to its own event id
     * and button label, stored as the value's entry biz id.
     */
    final void reportClick(boolean isDetail, boolean isClose) {
        String eventId;
        String btnName;
        YmStatMessageExtendsValue value = new YmStatMessageExtendsValue();
        if (isClose) {
            btnName = "关闭弹窗";
            eventId = "300200003";
        } else if (isDetail) {
            btnName = "立即去看看";
            eventId = "300200002";
        } else {
            btnName = "一键领取";
            eventId = "300200001";
        }
        value.setCurEntryBizId(btnName);

        Map<String, String> dataMap = JsonUtils.objectToStringMap(value, YmStatMessageExtendsValue.class);
        StatManager.getInstance().recordEvent(eventId, "button", "Clicked", dataMap);
    }

    class GiftPopupListener implements GiftInfoListener {

        // 外部弹窗实例，供点击监听使用
        final GiftPopup popup = GiftPopup.this;

        @Override
        public void onGiftInfo(GiftInfo info) {
            MainContainerPage mainContainer = AppContext.getInstance().getPageLogicManager().getMainContainerPage();
            ViewGroup viewGroup = null;
            if (mainContainer != null) {
                viewGroup = mainContainer.getContentContainer();
            }

            // Without a container, the gift is not shown and no popup stat is recorded.
            if (viewGroup == null) return;

            dialog = new LevelDialog(viewGroup, R.layout.dialog_gift);

            SupperRecyclerAdapter adapter = new GiftAdapter();
            // The coupon list from the gift fills the adapter before the adapter is attached.
            adapter.replaceItems(info.getCoupon_list());

            RecyclerView recyclerView = dialog.findViewById(R.id.recycler_popup);
            // The layout manager uses the application context, not the page's.
            recyclerView.setLayoutManager(new LinearLayoutManager(AppContextHolder.getAppContext()));
            recyclerView.setAdapter(adapter);

            // Get-all marks the gift read and closes in one click, unlike cancel, which keeps the
            // dialog and may switch its layout.
            dialog.findViewById(R.id.btn_get_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGiftPage(info);
                    reportClick(false, false);
                    AppContext.getInstance().getGatewayRequest().markNewPeopleGiftRead();
                    LevelDialogManager.getInstance().dismiss(dialog);
                }
            });
            // Cancel does not dismiss here; GiftImageClickListener decides between closing and
            // showing the gift image.
            dialog.findViewById(R.id.image_cancel).setOnClickListener(new GiftImageClickListener(this, info));

            LevelDialogManager.getInstance().show(1, dialog);

            // Recorded only after the dialog is shown, with a fixed JSON theme string in freeArgs
            // and a null type.
            Map<String, String> pvDataMap = new HashMap<>();
            pvDataMap.put("freeArgs", "{\"theme\":\"新人专享\"}");
            StatManager.getInstance().recordEvent("600200001", null, "PopUp", pvDataMap);
        }
    }

    /**
     * The same listener is passed to every loadNewPeopleGift call.
     */
    private GiftPopupListener listener = new GiftPopupListener();


    public void registerListener() {
        AppContext.getInstance().getGatewayRequest().loadNewPeopleGift(listener);
    }

    public void dismiss() {
        LevelDialogManager.getInstance().dismiss(dialog);
    }
}
