/*
 * Guards the back button of a WebViewPage so that leaving can first prompt the user to turn
 * notifications on. The prompt appears only when the in-app push switch or the system notification
 * permission is off. It is also throttled: at least 5 seconds must have passed since the guard was
 * built and 30 seconds since the last stored prompt. Every path through the back handler ends in
 * page.handleBack unless release has cleared the page. The guard also installs a title-bar button
 * that opens page 1027.
 */
package com.ym.ecpark.logic.notice;

import android.view.View;

import com.ym.ecpark.common.helper.ImmersiveHelper;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;

import com.ym.ecpark.logic.base.AppContext;
import app.context.AppContextHolder;

/**
 * Implements OnClickListener for the title-bar button only; the back button uses the separate
 * clickListener field.
 */
public class NoticeEnableGuard implements View.OnClickListener {

    private WebViewPage page;

    /**
     * Assigned only in the constructor, so the 5-second window counts from creation. For example,
     * pressing back 3 seconds after opening just leaves the page.
     */
    private long lastClickTime;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            long lastTime = AppContext.getInstance().getUserManager().getLastPromptTime();
            // Prompt only if both gaps are exceeded. For instance, with the last prompt 20 seconds
            // ago, back goes straight to handleBack.
            if (now - lastClickTime > 5000 && now - lastTime > 30000) {
                // Any non-zero switch value counts as on here, while the dialog handler below
                // treats only exactly 1 as on.
                boolean userRecordOn = AppContext.getInstance().getUserManager().getPushSwitch() != 0;
                //如果用户已设置通知开启
                if (userRecordOn && SystemUtil.isNotificationEnabled(v.getContext())) {//用户设置与系统设置均开启
                    if (page != null) {
                        page.handleBack();
                    }
                } else {
                    DialogBuilder builder = new DialogBuilder(AppContextHolder.getActivity());
                    builder.setMessage("开启消息通知，可以第一时间收到 收益、三度、区域三度的到账信息！");
                    builder.setTitle("温馨提示");
                    builder.setNegativeText("去开启");
                    builder.setCancelable(false);
                    builder.setNegativeListener(view -> {
                        boolean userOn = AppContext.getInstance().getUserManager().getPushSwitch() == 1;
                        boolean systemSettingOn = SystemUtil.isNotificationEnabled(view.getContext());
                        // With both settings off, it turns the server-side switch on first and
                        // then sends the user to the system settings.
                        if (!userOn && !systemSettingOn) {//用户设置与系统设置均未开启
                            //更新用户通知设置
                            AppContext.getInstance().getNoticeManager().updateNoticeControl(true, null);
                            SystemUtil.openNotificationSettings(AppContextHolder.getActivity());
                        } else if (!userOn) {//系统开启，用户设置没开启
                            // The system permission is on but the in-app switch is off, so it
                            // opens the in-app page 1027 instead of system settings.
                            AppContext.getInstance().getPageLogicManager().openPage(1027);
                        } else {//用户设置开启
                            SystemUtil.openNotificationSettings(AppContextHolder.getActivity());
                        }
                        if (builder != null) {
                            // The dialog is dismissed before leaving the page so it does not
                            // outlive the page behind it.
                            builder.getDialog().dismiss();
                        }
                        if (page != null) {
                            page.handleBack();
                        }
                    });
                    // The other button only closes the dialog and leaves, without changing any
                    // setting.
                    builder.setPositiveListener(view -> {
                        builder.getDialog().dismiss();
                        if (page != null) {
                            page.handleBack();
                        }
                    });
                    // The prompt time is stored right after showing, whichever button is later
                    // pressed, which starts the 30-second cooldown.
                    DialogUtils2.showDialog(v.getContext(), builder);
                    //记录时间戳
                    AppContext.getInstance().getUserManager().setLastPromptTime(now);
                }
            } else {
                if (page != null) {
                    page.handleBack();
                }
            }
        }
    };

    /**
     * The page must be non-null, since its title helper is used at once.
     */
    public NoticeEnableGuard(WebViewPage page) {
        this.page = page;
        ImmersiveHelper helper = page.getTitleHelper();
        helper.setRightLayout(R.layout.item_notice_title_bar_btn);
        helper.setRightClickListener(this);
        // This replaces the page's back behaviour, so leaving now always goes through
        // clickListener.
        page.setBackClickListener(clickListener);
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * After release, the handlers still run but skip handleBack because page is null.
     */
    public void release() {
        this.page = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the view with id imageView from the inflated right layout reacts; other ids are
        // ignored.
        if (id == R.id.imageView) {
            AppContext.getInstance().getPageLogicManager().openPage(1027);
        }
    }
}
