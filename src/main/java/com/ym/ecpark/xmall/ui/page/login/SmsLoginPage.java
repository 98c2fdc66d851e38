/*
 * A page that logs in with a mobile number and an SMS captcha. Watchers on the two inputs enable
 * the send-code and login buttons, and onClick routes taps to requestCode or submitLogin. The
 * LoginManager answers through the SendCaptchaCallback and LoginCallback methods here. Requesting
 * a code starts a 60 second countdown on the send-code button, run on the page's handler, and
 * locks the mobile input until resetSendCode. A login success that carries user info shows page
 * 1002 exclusively.
 */
package com.ym.ecpark.xmall.ui.page.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.LogUtils;
import com.ym.ecpark.logic.login.manager.LoginCallback;
import com.ym.ecpark.logic.login.manager.SendCaptchaCallback;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import com.ym.ecpark.logic.base.AppContext;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(parent = R.id.pagenizeContentFrame, value = R.layout.page_sms_login)
public class SmsLoginPage extends BaseYmPage implements View.OnClickListener, SendCaptchaCallback,
        LoginCallback {

    @InjectView(R.id.mobile_edit)
    EditText mobileEdit;

    @InjectView(R.id.captcha_edit)
    EditText captchaEdit;

    @InjectView(R.id.login_button)
    Button loginButton;

    @InjectView(R.id.sms_captcha)
    TextView sendCodeView;

    /**
     * Seconds left on the countdown; startCountdown sets it to 60 and countdownTask lowers it.
     */
    private int countdown = 0;
    /**
     * Decrements before checking, so from 60 it shows 59 down to 1, one second apart. On the tick
     * that reaches 0 it calls resetSendCode and stops.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown < 1) {
                resetSendCode();
                return;
            }
            String text = String.format(getString(R.string.mobile_wait_format),
                    String.valueOf(countdown));
            sendCodeView.setText(text);
            handler.postDelayed(countdownTask, 1000);
        }
    };


    public SmsLoginPage(PageActivity activity, int pageId) {
        super(activity, pageId);
        initViews();
    }

    private void requestCode() {
        String mobile = this.mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            DialogUtils2.showMessageRes(this.activity, R.string.mobile_empty);
            return;
        }

        // Only digits are checked here, because the watcher already keeps send-code disabled
        // unless the mobile has exactly 11 characters.
        if (!TextUtils.isDigitsOnly(mobile)) {
            DialogUtils2.showMessageRes(this.activity, R.string.mobile_invalid);
            return;
        }
        // Starting the countdown first disables the button, so a second tap cannot send again; a
        // failed send undoes it in onSendCaptchaFailed.
        startCountdown();
        AppContext.getInstance().getLoginManager().sendCaptcha(mobile, 3, this);
    }

    /**
     * Reached only from onLoginSuccess with non-null user info.
     */
    private void openMainAfterLogin() {
        AppContext.getInstance().getPageLogicManager().showPageExclusively(1002);
    }

    private void initViews() {
        this.sendCodeView.setOnClickListener(this);
        // Both buttons start disabled, and the watchers enable them once the inputs fit.
        this.sendCodeView.setEnabled(false);

        this.loginButton.setOnClickListener(this);
        this.loginButton.setEnabled(false);

        this.mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }
                // Enabled only at exactly 11 characters; any other length disables it.
                if (s.length() == 11) {
                    sendCodeView.setEnabled(true);
                } else {
                    sendCodeView.setEnabled(false);
                }
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * All checks run before showLoading, so an early return never leaves loading shown.
     * loginBySms answers through onLoginSuccess or onLoginFailed, and both hide it.
     */
    private void submitLogin() {
        // A null Editable returns silently, before any dialog or loading.
        if (this.mobileEdit.getText() == null || this.captchaEdit.getText() == null) {
            return;
        }
        String mobile = this.mobileEdit.getText().toString();
        String captcha = this.captchaEdit.getText().toString();
        // The mobile is written to the info log before it is validated.
        LogUtils.info("LOGIN", "SmsLoginPage bindMobile mobile = " + mobile);

        if (TextUtils.isEmpty(mobile)) {
            DialogUtils2.showMessageRes(this.activity, R.string.mobile_empty);
            return;
        }

        if (!TextUtils.isDigitsOnly(mobile)) {
            DialogUtils2.showMessageRes(this.activity, R.string.mobile_invalid);
            return;
        }

        if (TextUtils.isEmpty(captcha)) {
            DialogUtils2.showMessageRes(this.activity, R.string.captcha_empty);
            return;
        }
        showLoading();
        AppContext.getInstance().getLoginManager().loginBySms(mobile, captcha, this);

    }

    /**
     * Login is enabled only with a mobile of exactly 11 characters and a captcha of at least one
     * character. For example, lengths 11 and 0 keep it disabled, while 11 and 6 enable it.
     */
    private void updateLoginButton() {
        if (this.mobileEdit.getText() == null
                || this.captchaEdit.getText() == null) {
            return;
        }

        int mLen = this.mobileEdit.getText().length();
        int cLen = this.captchaEdit.getText().length();
        if (mLen == 11
                && cLen >= 1) {
            this.loginButton.setEnabled(true);
        } else {
            this.loginButton.setEnabled(false);
        }
    }
    private void startCountdown() {
        countdown = 60;
        String text = String.format(getString(R.string.mobile_wait_format),
                String.valueOf(countdown));
        sendCodeView.setText(text);
        sendCodeView.setEnabled(false);
        // Removing any pending tick first keeps a single chain of ticks when a countdown restarts.
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
        // Locking the mobile input keeps its watcher from re-enabling send-code during the
        // countdown.
        this.mobileEdit.setEnabled(false);
    }

    /**
     * Nothing to do here, because requestCode has already started the countdown.
     */
    @Override
    public void onSendCaptchaSuccess() {
    }

    @Override
    public void onSendCaptchaFailed(int ret, String errMessage) {
        DialogUtils2.showMessage(this.activity, errMessage);
        // A failed send cancels the countdown so that the user can ask again at once.
        resetSendCode();
    }

    @Override
    public void onLoginFailed(int ret, String errMessage) {
        hideLoading();
        DialogUtils2.showMessage(this.activity, errMessage);
    }


    @Override
    public void onLoginSuccess(int code, UserInfo userInfo) {
        hideLoading();
        // Null user info hides loading but stays on the page with no message.
        if (null == userInfo){
            return;
        }
        openMainAfterLogin();
    }

    @Override
    protected void setupViews() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_captcha:
                requestCode();
                break;
            case R.id.login_button:
                submitLogin();
                break;
        }
    }

    /**
     * Called on a send failure and when a tick reaches 0. It enables sendCodeView whatever the
     * mobile's length, unlocks the input and cancels pending ticks.
     */
    public void resetSendCode() {
        sendCodeView.setText(R.string.mobile_get_captcha);
        sendCodeView.setEnabled(true);
        this.mobileEdit.setEnabled(true);
        handler.removeCallbacks(countdownTask);
    }

}
