/*
 * Shows one switch for the push notice setting and keeps it in step with the notice manager. On
 * setup the switch takes the locally stored value, or the page fetches the setting when that value
 * is -1. User toggles send an update, and pull-to-refresh fetches again. The
 * settingProgrammatically flag marks changes made by the code so the check listener does not send
 * them as updates.
 */
package com.ym.ecpark.xmall.ui.page.notice;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ym.ecpark.common.view.IOSSwitchButton;
import com.ym.ecpark.common.view.SwipeNoConflictView;
import com.ym.ecpark.logic.notice.protocol.MsgSwitchListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import com.ym.ecpark.logic.base.AppContext;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(parent = R.id.linearlayout_1, value = R.layout.page_notice_setting)
public class NoticeSettingPage extends BaseYmPage implements MsgSwitchListener, SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.swipe_layout)
    private SwipeNoConflictView refreshLayout;

    @InjectView(R.id.switch_button)
    private IOSSwitchButton switchButton;

    /**
     * True only while the code itself sets the switch, so the check listener skips sending an
     * update.
     */
    private boolean settingProgrammatically;

    public NoticeSettingPage(PageActivity paramPageActivity, int paramInt) {
        super(paramPageActivity, paramInt);
    }

    @Override
    public void onEnabledChanged(boolean enabledChanged) {
        refreshLayout.setRefreshing(false);
        if (!enabledChanged) {
            boolean checked = switchButton.isChecked();
            settingProgrammatically = true;
            switchButton.setChecked(!checked);
            settingProgrammatically = false;
        }//end if
    }

    @Override
    public void onVisibleChanged(boolean paramBoolean) {
        refreshLayout.setRefreshing(false);
        settingProgrammatically = true;
        switchButton.setChecked(paramBoolean);
        settingProgrammatically = false;
        AppContext.getInstance().getUserManager().setPushSwitch(switchButton.isChecked());
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitleRes(R.string.title_notice);

        int localSwitch = AppContext.getInstance().getUserManager().getPushSwitch();
        // -1 makes the page fetch the setting; any other value sets the switch, checked only for
        // 1.
        if (localSwitch == -1) {
            refreshLayout.setRefreshing(true);
            AppContext.getInstance().getNoticeManager().fetchNoticeControl(this);
        } else {
            switchButton.setChecked(localSwitch == 1);
        }//end if

        // User toggles show the spinner and send the new state; onEnabledChanged stops the spinner
        // when the answer arrives.
        switchButton.setOnCheckedChangeListener((button, isChecked) -> {
            if (settingProgrammatically) {
                return;
            }
            refreshLayout.setRefreshing(true);
            AppContext.getInstance().getNoticeManager().updateNoticeControl(isChecked, NoticeSettingPage.this);
        });

        refreshLayout.setOnRefreshListener(this);
    }//end setupViews

    @Override
    public void onRefresh() {
        AppContext.getInstance().getNoticeManager().fetchNoticeControl(this);
    }

}
