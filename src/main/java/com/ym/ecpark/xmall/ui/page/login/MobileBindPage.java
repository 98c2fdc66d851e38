/*
 * A page that binds a mobile number, using a password and an SMS captcha. Text watchers on the
 * three inputs enable the send-code and submit buttons only when the lengths fit. onClick routes
 * taps to requestCode, submitBind or the skip action, and the LoginManager answers through the
 * SendCaptchaCallback and BindMobileCallback methods here. Requesting a code starts a 60 second
 * countdown on the send-code button and locks the mobile input. resetSendCode ends the countdown;
 * it runs on a send failure, at the countdown's end and on every onResume.
 */
package com.ym.ecpark.xmall.ui.page.login;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.logic.login.manager.BindMobileCallback;
import com.ym.ecpark.logic.login.manager.SendCaptchaCallback;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import com.ym.ecpark.logic.base.AppContext;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(parent = R.id.pagenizeContentFrame, value = R.layout.page_mobile_bind)
public class MobileBindPage extends BaseYmPage implements View.OnClickListener, SendCaptchaCallback,
        BindMobileCallback {

    @InjectView(R.id.mobile_edit)
    private EditText mobileEdit;

    @InjectView(R.id.password_edit)
    private EditText passwordEdit;

    @InjectView(R.id.captcha_edit)
    private EditText captchaEdit;

    @InjectView(R.id.send_code)
    private TextView sendCodeView;

    @InjectView(R.id.submit_button)
    private TextView submitView;

    @InjectView(R.id.bind_skip)
    private TextView skipView;

    /**
     * Bound to the main looper because each countdown tick updates sendCodeView.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on the countdown; startCountdown sets it to 60 and countdownTask lowers it.
     */
    private int countdown = 0;
    /**
     * Decrements before checking, so from 60 it shows 59 down to 1, one second apart. On the tick
     * that reaches 0 it calls resetSendCode instead of posting again.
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
            countdownHandler.postDelayed(countdownTask, 1000);
        }
    };


    public MobileBindPage(PageActivity activity, int pageId) {
        super(activity, pageId);
        // initViews uses the injected views, so it runs after super.
        initViews();
    }

    /**
     * Validation runs before showLoading, so no early return leaves loading up. bindMobile
     * answers through onBindSuccess or onBindFailed, and both hide it.
     */
    private void submitBind() {
        String text = this.mobileEdit.getText().toString();
        String pwd = this.passwordEdit.getText().toString();
        String captcha = this.captchaEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            DialogUtils2.showMessageRes(this.activity, R.string.mobile_empty);
            return;
        }
        // Only digits are checked here. The 11-character rule lives in updateSubmitState, which
        // keeps submit disabled until the rule holds.
        if (!TextUtils.isDigitsOnly(text)) {
            DialogUtils2.showMessageRes(this.activity, R.string.mobile_invalid);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            DialogUtils2.showMessageRes(this.activity, R.string.password_empty);
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            DialogUtils2.showMessageRes(this.activity, R.string.captcha_empty);
            return;
        }
        showLoading();

        AppContext.getInstance().getLoginManager().bindMobile(text, pwd, captcha, this);
    }

    private void requestCode() {
        String text = this.mobileEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            DialogUtils2.showMessageRes(this.activity, R.string.mobile_empty);
            return;
        }

        if (!TextUtils.isDigitsOnly(text)) {
            DialogUtils2.showMessageRes(this.activity, R.string.mobile_invalid);
            return;
        }
        // The countdown starts before the send and disables the button, so a second tap cannot
        // send again. onSendCaptchaFailed undoes it through resetSendCode.
        startCountdown();
        AppContext.getInstance().getLoginManager().sendCaptcha(text, 4, this);
    }

    private void initViews() {
        this.sendCodeView.setOnClickListener(this);
        // Both buttons start disabled, and the text watchers enable them once the inputs fit.
        this.sendCodeView.setEnabled(false);

        this.skipView.setText(R.string.mobile_bind_skip);
        this.skipView.setOnClickListener(this);

        this.submitView.setOnClickListener(this);
        this.submitView.setText(R.string.login_submit);
        this.submitView.setEnabled(false);

        this.mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }
                // Enabled only at exactly 11 characters; 10 or 12 characters disable it again.
                if (s.length() == 11) {
                    sendCodeView.setEnabled(true);
                } else {
                    sendCodeView.setEnabled(false);
                }
                updateSubmitState();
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
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ViewUtils.setAlphanumericFilter(this.passwordEdit);
    }

    /**
     * Each watcher calls this after an edit. Submit is enabled only with a mobile of exactly 11
     * characters, a password of at least 6 and a captcha that is not empty. For example, lengths
     * 11, 6 and 4 enable it, while 11, 5 and 4 do not.
     */
    private void updateSubmitState() {
        if (this.mobileEdit.getText() == null
                || this.passwordEdit.getText() == null
                || this.captchaEdit.getText() == null) {
            return;
        }
        int mLen = this.mobileEdit.getText().length();
        int pLen = this.passwordEdit.getText().length();
        int cLen = this.captchaEdit.getText().length();

        if (mLen == 11
                && pLen >= 6
                && cLen >= 1) {
            this.submitView.setEnabled(true);
        } else {
            this.submitView.setEnabled(false);
        }
    }

    private void startCountdown() {
        countdown = 60;
        String text = String.format(getString(R.string.mobile_wait_format),
                String.valueOf(countdown));
        sendCodeView.setText(text);
        sendCodeView.setEnabled(false);
        // Removing any pending tick first keeps a single chain of ticks when a countdown restarts.
        countdownHandler.removeCallbacks(countdownTask);
        countdownHandler.postDelayed(countdownTask, 1000);
        // Locking the mobile input keeps its watcher from re-enabling send-code during the
        // countdown; resetSendCode unlocks it.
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
    public void onBindSuccess(long vid, long userId) {
        hideLoading();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back to the page cancels any running countdown and enables send-code.
        resetSendCode();
    }

    @Override
    public void onBindFailed(int ret, String errMessage) {
        hideLoading();
        DialogUtils2.showMessage(this.activity, errMessage);
    }

    @Override
    protected void setupViews() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:
                requestCode();
                break;
            case R.id.submit_button:
                submitBind();
                break;
            case R.id.bind_skip:
                // Skipping closes the bind page, then opens the main page.
                AppContext.getInstance().getPageLogicManager().removePage(this);
                AppContext.getInstance().getPageLogicManager().openPage(1002);
                break;
        }
    }

    /**
     * Restores the button text, cancels pending ticks and unlocks the mobile input. It enables
     * sendCodeView whatever the mobile's current length.
     */
    public void resetSendCode() {
        sendCodeView.setText(R.string.mobile_get_captcha);
        sendCodeView.setEnabled(true);
        countdownHandler.removeCallbacks(countdownTask);
        this.mobileEdit.setEnabled(true);
    }

}
