/*
 * Runs a sign-up form with mobile, password and captcha fields: text watchers enable the captcha
 * and confirm buttons by field lengths, and clicks validate the input before handing it to the
 * login manager with this page as listener. Asking for a captcha starts a 60-second countdown on a
 * main-thread Handler, which disables the button and the mobile field until it ends. setupTitle
 * undoes that state and is called when the countdown ends, from the 409 dialog, and on destroy.
 * Callbacks hide the loading indicator, report errors, or open page 1004 once user info arrives.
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

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogHelper;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.login.manager.LoginFinishListener;
import com.ym.ecpark.logic.login.manager.UserInfoFetchListener;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(
        value = R.layout.page_register,
        parent = R.id.llBaseContent
)
@NBSInstrumented
public class RegisterPage extends BaseYmPage implements View.OnClickListener, UserInfoFetchListener, LoginFinishListener {

    @InjectView(
            R.id.etMobile
    )
    private EditText mobileInput;

    @InjectView(
            R.id.etPassword
    )
    private EditText passwordInput;

    @InjectView(
            R.id.etCaptcha
    )
    private EditText captchaInput;

    @InjectView(
            R.id.tvConfirm
    )
    private TextView confirmButton;

    @InjectView(
            R.id.tvLoginLater
    )
    private TextView loginLaterText;

    @InjectView(
            R.id.tvGetCaptcha
    )
    private TextView captchaButton;

    /**
     * Bound to the main looper, so every countdown tick updates views on the UI thread.
     */
    private Handler handler3 = new Handler(Looper.getMainLooper());
    /**
     * Seconds left in the current captcha countdown. It is set to 60 by startCountDown and only
     * lowered by the runnable.
     */
    private int countDown = 0;
    /**
     * Each tick lowers the count by one and either shows the new value and schedules the next tick
     * a second later, or resets through setupTitle once the count drops below 1. From 60, the
     * first tick shows 59, and the 60th tick, about a minute in, reaches 0 and restores the
     * button.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDown--;
            if (countDown < 1) {
                setupTitle();
            } else {
                String text = String.format(getString(R.string.get_captcha_count_down),
                        String.valueOf(countDown));
                captchaButton.setText(text);
                handler3.postDelayed(countDownRunnable, 1000);
            }

        }
    };

    /**
     * initViews calls methods on the injected views, so they must already be injected by the time
     * super returns.
     */
    public RegisterPage(PageActivity activity, int pageType) {
        super(activity, pageType);
        initViews();
    }

    @Override
    protected void setupViews() {
        titleHelper.setBackVisibility(View.GONE);
        titleHelper.setTitleRes(R.string.login);
        // The right title action only registers this page as the page-logic callback. It opens
        // nothing itself.
        titleHelper.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                AppContext.getInstance().getPageLogicManager().setCallback(RegisterPage.this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void initViews() {
        captchaButton.setOnClickListener(this);
        // Both buttons start disabled, and the text watchers below are the only place in this
        // class that turns them on.
        captchaButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        loginLaterText.setOnClickListener(this);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence == null) {
                    return;
                }
                int mobileCount = charSequence.length();
                // Exactly 11 characters enables the captcha button. Any other length, shorter or
                // longer, disables it.
                if (mobileCount == 11) {
                    captchaButton.setEnabled(true);
                } else {
                    captchaButton.setEnabled(false);
                }
                updateConfirmEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateConfirmEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateConfirmEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The keyboard is requested for the password field, not the mobile field.
        ViewUtils.showSoftInput(passwordInput);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tvGetCaptcha:
                requestCaptcha();
                break;
            case R.id.tvConfirm:
                submitRegister();
                break;
            case R.id.tvLoginLater:
                // There is no break here, so control falls into default, which only breaks.
                AppContext.getInstance().getPageLogicManager().openPage(1002);
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Only emptiness and digits-only are checked here. The 11-character rule holds because the
     * button is enabled only at that length.
     */
    private void requestCaptcha() {
        String mobile = mobileInput.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            DialogHelper.showMessageRes(activity, R.string.input_mobile);
            return;
        }
        if (!TextUtils.isDigitsOnly(mobile)) {
            DialogHelper.showMessageRes(activity, R.string.mobile_number_form_error);
            return;
        }
        // The countdown starts before the request is sent, so the button stays locked for the full
        // minute even if sending then fails.
        startCountDown();
        AppContext.getInstance().getLoginManager().sendCaptcha(mobile, 2, this);
    }

    /**
     * Checks run in order: mobile present, mobile digits-only, password present, captcha present.
     * The first failure shows its message and stops. The length rules come only from
     * updateConfirmEnabled gating the button.
     */
    private void submitRegister() {
        String mobile = mobileInput.getText().toString();
        String captcha = captchaInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            DialogHelper.showMessageRes(activity, R.string.input_mobile);
            return;
        }
        if (!TextUtils.isDigitsOnly(mobile)) {
            DialogHelper.showMessageRes(activity, R.string.mobile_number_form_error);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            DialogHelper.showMessageRes(activity, R.string.input_password);
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            DialogHelper.showMessageRes(activity, R.string.input_captcha);
            return;
        }
        // The indicator shown here is hidden again in onUserInfoLoaded and onError3.
        showLoading();
        AppContext.getInstance().getLoginManager().register(captcha, mobile, password, this);
    }

    private void startCountDown() {
        countDown = 60;
        String text = String.format(getString(R.string.get_captcha_count_down),
                String.valueOf(countDown));
        captchaButton.setText(text);
        captchaButton.setEnabled(false);
        // Removing any pending tick first keeps a restart from leaving two runnables in the queue,
        // which would count down twice a second.
        handler3.removeCallbacks(countDownRunnable);
        handler3.postDelayed(countDownRunnable, 1000);
        mobileInput.setEnabled(false);
    }

    /**
     * Restores the idle state. It re-enables the captcha button whatever the current mobile length
     * is, and cancels any queued tick.
     */
    public void setupTitle() {
        captchaButton.setText(R.string.get_captcha);
        captchaButton.setEnabled(true);
        mobileInput.setEnabled(true);
        handler3.removeCallbacks(countDownRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a queued tick so the countdown stops posting once the page is destroyed.
        setupTitle();
    }

    private void updateConfirmEnabled() {
        // A missing Editable on any field leaves the button in its current state instead of
        // changing it.
        if (mobileInput.getText() == null || passwordInput.getText() == null || captchaInput.getText() == null) {
            return;
        }
        int mobileCount = mobileInput.getText().length();
        int pwdCount = passwordInput.getText().length();
        int captchaCount = captchaInput.getText().length();
        // Confirm needs all three: mobile exactly 11, password at least 6, captcha at least 1. For
        // example 11/5/4 stays disabled, and 11/6/1 enables it.
        if (mobileCount == 11
                && pwdCount >= 6
                && captchaCount >= 1) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onError(int requestCode, String desc) {
        // Only request code 409 produces a dialog, showing desc as its text. Every other code is
        // ignored by this handler.
        if (requestCode == 409) {
            final DialogBuilder builder = new DialogBuilder(activity);
            builder.setCancelText(getString(R.string.cancel))
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            // Both buttons dismiss the dialog and reset the captcha button so a
                            // new code can be requested. This go-to-login button also sets this
                            // page as the page-manager callback.
                            builder.getDialog().dismiss();
                            setupTitle();
                            AppContext.getInstance().getPageLogicManager().setCallback(RegisterPage.this);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }).setConfirmText(getString(R.string.goto_login))
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            builder.getDialog().dismiss();
                            setupTitle();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }).setContent(desc);
            DialogHelper.createCommonDialog(activity, builder);
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        hideLoading();
        // With null info the loading indicator is hidden, but no page opens and no message
        // appears.
        if (userInfo == null) {
            return;
        }
        // The page is registered as the callback before page 1004 is opened.
        AppContext.getInstance().getPageLogicManager().setCallback(this);
        AppContext.getInstance().getPageLogicManager().openPage(1004);
    }

    @Override
    public void onError3(int requestCode, String desc) {
        // Clears the loading state set by submitRegister and shows the error text as given.
        hideLoading();
        DialogHelper.showMessage(activity, desc);
    }

    @Override
    public void onFinish() {

    }
}
