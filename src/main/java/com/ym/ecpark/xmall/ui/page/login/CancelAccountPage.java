/*
 * Lets the user close the account for the stored mobile number in two steps. First, the page's
 * confirm button counts down from 15 seconds through countdownTask, which onResume starts, and is
 * then enabled. Pressing it while the agreement box is unchecked shows a toast; otherwise it opens
 * a verification dialog. In the dialog, the code button requests an SMS captcha, and on success
 * resendTask locks that button for 60 seconds. The dialog's confirm button sends the typed code
 * and number to the login manager, whose callback closes the dialog. Both countdowns run on the
 * page's own post queue and share running flags with onResume and showVerifyDialog.
 */
package com.ym.ecpark.xmall.ui.page.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.logic.login.manager.CancelAccountCallback;
import com.ym.ecpark.logic.login.manager.SendCaptchaCallback;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

// 注销账号
@InsertPageLayout(
        value = R.layout.page_cancel_account,
        parent = R.id.layout_container
)
public class CancelAccountPage extends BaseYmPage implements View.OnClickListener, SendCaptchaCallback,
        CancelAccountCallback {

    @InjectView(R.id.id_confirm_btn)
    private TextView confirmButton;
    @InjectView(R.id.id_look_over)
    private TextView agreementText;
    @InjectView(R.id.id_select_cb)
    private CheckBox agreeCheckBox;

    private TextView codeButton;
    private Dialog verifyDialog;
    /**
     * Seconds left before the confirm button is enabled. Each tick shows the current value and
     * then decrements it, so the label reads 15 down to 1 and the button is enabled on the tick
     * that finds 0, about 15 seconds after the first post.
     */
    private int countdownSeconds = 15;
    /**
     * Resend lock in seconds. It counts 60 down to 1 the same way and is reset to 60 when the lock
     * ends, so the next successful send starts a full minute again.
     */
    private int resendSeconds = 60;
    /** True while countdownTask is scheduled, so a resume does not start a second loop. */
    private boolean countdownRunning = false;
    /** True while resendTask is scheduled, so a reopened dialog keeps its captcha button disabled. */
    private boolean resendRunning = false;

    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            if (countdownSeconds > 0) {
                confirmButton.setText("确认注销（" + countdownSeconds + "秒后可点击）");

                countdownSeconds--;
                postDelayed(countdownTask, 1000L);
            } else {
                // countdownSeconds stays at 0 from here on, so onResume no longer relabels or
                // restarts anything.
                countdownRunning = false;
                confirmButton.setEnabled(true);
                confirmButton.setText("确认注销");
                confirmButton.setBackgroundResource(R.drawable.bg_cancel_account_confirm);
            }
        }
    };
    private Runnable resendTask = new Runnable() {

        @Override
        public void run() {
            if (resendSeconds > 0) {
                // codeButton always points at the button of the most recently built dialog, so a
                // dialog reopened during the lock still shows the remaining seconds.
                codeButton.setText(resendSeconds + "s后重试");

                resendSeconds--;
                postDelayed(resendTask, 1000L);
            } else {
                resendSeconds = 60;
                resendRunning = false;
                codeButton.setText(R.string.send_sms_code);
                codeButton.setEnabled(true);
            }
        }

    };

    public CancelAccountPage(PageActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    /**
     * Uses the window token of the given view; onClick passes the dialog's own buttons, so the
     * dialog window's keyboard is the one closed.
     */
    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showVerifyDialog() {
        // A new dialog is built on every open, so codeButton is rebound here and a running resend
        // lock has to be reapplied through resendRunning.
        verifyDialog = new Dialog(getContext(), R.style.CommonDialog);
        verifyDialog.setContentView(R.layout.dialog_cancel_account_verify);
        Window window = verifyDialog.getWindow();
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
        window.setLayout(-1, -1);

        codeButton = verifyDialog.findViewById(R.id.id_code_btn);
        codeButton.setOnClickListener(this);
        if (resendRunning) {
            codeButton.setEnabled(false);
        }

        TextView phoneView = verifyDialog.findViewById(R.id.id_account_txt);
        phoneView.setText(AppContext.getInstance().getUserManager().getMobile());

        verifyDialog.findViewById(R.id.id_confirm_btn1).setOnClickListener(this);
        verifyDialog.findViewById(R.id.id_cancel_btn).setOnClickListener(this);

        // Back presses and outside taps do not close it; only the cancel button or a successful
        // cancellation dismisses it.
        verifyDialog.setCancelable(false);
        verifyDialog.show();
    }

    @Override
    public void onSendCaptchaFailed(int code, String desc) {
        ToastUtils.show(getContext(), desc);
        // Re-enables the button that onClick disabled before the request, so the user can retry at
        // once.
        codeButton.setEnabled(true);
    }

    @Override
    public void onCancelAccount() {
        // Only the dialog is closed here; the page itself stays.
        verifyDialog.dismiss();
        Toast.makeText(getContext(), "当前账号已注销", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void setupViews() {
        this.titleHelper.setTitleRes(R.string.cancel_account);
        this.confirmButton.setOnClickListener(this);
        this.agreementText.setOnClickListener(this);
    }

    @Override
    public void onSendCaptchaSuccess() {
        // Set before posting, so a dialog opened while the lock runs starts with its button
        // disabled.
        resendRunning = true;
        this.post(resendTask);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_cancel_btn: {
                hideSoftInput(view);
                verifyDialog.dismiss();
                break;
            }
            case R.id.id_code_btn: {
                // Disabled before the request so repeated taps do not send several captchas;
                // success keeps it locked through resendTask, failure re-enables it.
                codeButton.setEnabled(false);
                String phone = AppContext.getInstance().getUserManager().getMobile();
                AppContext.getInstance().getLoginManager().sendCaptcha(phone, 7, this);
                break;
            }
            case R.id.id_confirm_btn: {
                if (agreeCheckBox.isChecked()) {
                    showVerifyDialog();
                } else {
                    ToastUtils.show(getContext(), "请阅读并接受以上注销说明内容");
                }
                break;
            }
            case R.id.id_confirm_btn1: {
                String phone = AppContext.getInstance().getUserManager().getMobile();
                EditText codeEdit = verifyDialog.findViewById(R.id.id_verify_code_et);
                String code = codeEdit.getText().toString();

                // An empty code stops here with a toast and the keyboard stays open; any non-empty
                // text is sent as typed.
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.show(getContext(), "请输入验证码");
                    return;
                }
                AppContext.getInstance().getLoginManager().cancelAccount(code, phone, this);

                hideSoftInput(view);
                break;
            }
            case R.id.id_look_over: {
                // Tapping the agreement text toggles the same checkbox as tapping the box itself.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());

                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the label at once so a resumed page never shows stale text for up to a second.
        // It starts the loop only if none is scheduled, since two loops would each decrement and
        // end the wait twice as fast.
        if (countdownSeconds > 0) {
            confirmButton.setText("确认注销（" + countdownSeconds + "秒后可点击）");
            if (!countdownRunning) {
                countdownRunning = true;
                this.post(countdownTask);
            }
        }
    }
}
