/*
 * Lets the user start a WeChat bind or skip it. The constructor makes this page the click handler
 * for the bind button. Skipping removes this page through the page logic manager and then opens
 * page 1002. Binding shows a loading indicator and passes a listener to the login manager's
 * requestWechatBind; both callbacks hide the indicator, and errors appear in a dialog.
 */
package com.ym.ecpark.xmall.ui.page.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ym.ecpark.common.utils.DialogHelper;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.login.manager.MessageResultListener;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

/**
 * The page's layout is inserted into the base page's llBaseContent container.
 */
@InsertPageLayout(value = R.layout.page_wechat_bind, parent = R.id.llBaseContent)
public class WechatBindPage extends BaseYmPage implements View.OnClickListener {

    @InjectView(R.id.tvBind)
    private TextView tvBind;

    public WechatBindPage(PageActivity activity, int requestCode) {
        super(activity, requestCode);
        // Despite its name, setupTitle only registers this page as the bind button's click
        // listener.
        setupTitle();
    }

    @Override
    protected void setupViews() {
        //跳过
        titleHelper.setRightTextRes(R.string.skip);
        titleHelper.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳过微信绑定，直接进入下一个页面
                AppContext.getInstance().getPageLogicManager().removePage(WechatBindPage.this);
                AppContext.getInstance().getPageLogicManager().openPage(1002);
            }
        });
    }

    private void setupTitle() {
        tvBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tvBind is handled; clicks from any other id do nothing.
        switch (v.getId()) {
            case R.id.tvBind:
                bindWechat();
                break;
        }
    }

    //绑定微信
    private void bindWechat() {
        MessageResultListener listener = new MessageResultListener() {
            @Override
            public void onResult(String token, String bindState) {
                hideLoading();
                // Whether or not token and bindState are both non-empty, the callback ends after
                // hiding the loading indicator.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(bindState)) {
                    return;
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                // The message text passed to onError is shown in a dialog on the host activity.
                DialogHelper.showMessage(activity, msg);
            }
        };

        // Loading is shown before the request and hidden on either answer; errors are shown
        // through the listener's onError.
        showLoading();
        AppContext.getInstance().getLoginManager().requestWechatBind(listener);
    }
}
