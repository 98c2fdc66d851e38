/*
 * Drives the login page on behalf of LoginPage. Its flows are a captcha request with a countdown
 * on loginButton, password login, SMS login, a captcha check before a password is set, submitting
 * that password, and WeChat quick login. Each request goes to the LoginManager from AppContext
 * with this presenter as the callback, so every answer returns through the callback methods here.
 * Four fields carry state between calls. requesting blocks repeat captcha requests,
 * countdownSeconds drives the countdown, registerFlow makes register() check the captcha instead
 * of logging in, and resetFlow marks that the next login success came from submitNewPassword.
 */
package com.ym.ecpark.xmall.ui.page.login;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ym.ecpark.common.utils.StringUtils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.logic.login.manager.CheckCaptchaCallback;
import com.ym.ecpark.logic.login.manager.LoginCallback;
import com.ym.ecpark.logic.login.manager.LoginManager;
import com.ym.ecpark.logic.login.manager.SendCaptchaCallback;
import com.ym.ecpark.logic.login.manager.WechatAuthCallback;
import com.ym.ecpark.logic.passwd.manager.SendCodeCallback;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.logic.xmall.listener.UserCenterListener;
import com.ym.ecpark.logic.xmall.bean.VipUserInfo;
import com.ym.ecpark.xmall.R;

import app.network.event.BaseMessageEvent;
import com.ym.ecpark.common.framework.paginize.event.EventBusManager;

import com.ym.ecpark.logic.base.AppContext;

public class LoginPresenter
        implements LoginCallback, SendCodeCallback, SendCaptchaCallback,
        CheckCaptchaCallback, UserCenterListener {

    private LoginPage loginPage;
    /**
     * Created on the first showLoading and reused after that; hideLoading does nothing while it is
     * still null.
     */
    private Dialog loadingDialog = null;
    /**
     * Set by requestCode and cleared only by a send failure other than 404 or by the countdown's
     * end, so only one captcha request or countdown is active at a time.
     */
    private boolean requesting = false;
    /**
     * Seconds left on the captcha countdown, starting at 60. Setting it to 0 makes the next tick
     * stop the countdown and put it back to 60.
     */
    private int countdownSeconds = 60;
    /**
     * Set only when a captcha send answers 404, and cleared once the captcha check succeeds.
     */
    private boolean registerFlow = false;
    private boolean resetFlow = false;

    public LoginPresenter(LoginPage loginPage) {
        this.loginPage = loginPage;
    }

    private void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = DialogUtils2.createMessageDialogById(loginPage.getContext(), R.string.login_loading);
        }
        DialogUtils2.showSafely(this.loadingDialog);
    }

    @Override
    public void onSendCaptchaFailed(int code, final String errMessage) {
        // A 404 answer resends the captcha with type 2 instead of 3 and shows no toast. It also
        // turns on registerFlow, so the next register() call checks the captcha rather than
        // logging in.
        if (code == 404) {
            // 未注册
            String mobile = loginPage.phoneInput.getText().toString();
            AppContext.getInstance().getLoginManager().sendCaptcha(mobile, 2, this);
            registerFlow = true;
        } else {
            ToastUtils.show(loginPage.getContext(), errMessage);
            // Cleared on a failure that ends the request, so requestCode can run again. The 404
            // resend keeps it set until its own answer.
            requesting = false;
        }
    }

    @Override
    public void onLoginFailed(int code, String errMessage) {
        hideLoading();
        DialogUtils2.showMessage(loginPage.getContext(), errMessage);
    }


    /**
     * Answer to a SendCodeCallback request: it only toasts and leaves requesting and the countdown
     * untouched.
     */
    @Override
    public void onResult(boolean success, String errMsg) {
        if (success) {
            ToastUtils.show(loginPage.getContext(), R.string.send_code);
        } else {
            ToastUtils.show(loginPage.getContext(), errMsg);
        }
    }

    @Override
    public void onLoginSuccess(int code, UserInfo userInfo) {
        hideLoading();
        if (null != userInfo) {
            // Zeroing the counter ends a running countdown on its next tick. countdownTask sees 0,
            // which is not above 1, so it restores the button text, sets the counter back to 60
            // and clears requesting.
            countdownSeconds = 0;
            AppContext.getInstance().getUserManager().setFallbackMobile(userInfo.getMobile());
            // After submitNewPassword the page closes and a type 5 event is posted instead of
            // loading user center info. resetFlow is then cleared so that later logins take the
            // normal branch.
            if (resetFlow) {
                this.loginPage.finish();
                BaseMessageEvent messageEvent = new BaseMessageEvent();
                messageEvent.setEventType(5);
                EventBusManager.getInstance().post(messageEvent);
                resetFlow = false;
            } else {
                // Passing this as the listener means that onUserInfo or onUserInfoError closes the
                // page once the info call answers.
                AppContext.getInstance().getGatewayRequest().loadUserCenterInfo(true, this);

                AppContext.getInstance().getGatewayRequest().loadCityId();
            }
            // A login that answers code 2 for a user without a mobile also opens page 1007.
            if (code == 2 && !AppContext.getInstance().getUserManager().hasMobile()) {
                AppContext.getInstance().getPageLogicManager()
                        .openPage(1007);
            }
        }
    }


    /**
     * Either answer from loadUserCenterInfo, this one or onUserInfo, closes the page.
     */
    @Override
    public void onUserInfoError(int code, String message) {
        this.loginPage.finish();
    }


    @Override
    public void onSendCaptchaSuccess() {
        // Posted with no delay, so the first tick runs at once and the button shows 59 rather than
        // 60.
        handler.post(countdownTask);
        ToastUtils.show(loginPage.getContext(), R.string.send_code);
    }

    protected void hideLoading() {
        if (this.loadingDialog != null) {
            DialogUtils2.dismissSafely(this.loadingDialog);
        }
    }

    /**
     * Guarded by requesting, so taps during a pending request or a running countdown do nothing.
     * An empty or invalid mobile is rejected with a dialog before the flag is set, which leaves it
     * false.
     */
    public void requestCode() {
        if (requesting) {
            return;
        }
        String mobile = loginPage.phoneInput.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            DialogUtils2.showMessageRes(loginPage.getContext(), R.string.mobile_empty);
            return;
        }

        if (!StringUtils.isValidPhone(mobile)) {
            DialogUtils2.showMessageRes(loginPage.getContext(), R.string.mobile_invalid);
            return;
        }
        requesting = true;
        AppContext.getInstance().getLoginManager().sendCaptcha(mobile, 3, this);
    }

    @Override
    public void onCheckCaptchaFailed(int ret, String errMessage) {
        ToastUtils.show(loginPage.getContext(), errMessage);
    }

    /**
     * Only the mobile is checked; the password from secondInput is sent as typed. The loading
     * dialog stays up until onLoginSuccess or onLoginFailed hides it.
     */
    public void loginWithPassword() {
        String mobile = loginPage.phoneInput.getText().toString();
        if (!StringUtils.isValidPhone(mobile)) {
            DialogUtils2.showMessageRes(loginPage.getContext(), R.string.mobile_invalid);
            return;
        }
        showLoading();
        String password = loginPage.secondInput.getText().toString();
        LoginManager loginManager = AppContext.getInstance().getLoginManager();
        loginManager.loginByMobile(mobile, password, this);
    }

    // 通过验证码登陆并设置密码。
    public void register() {
        String mobile = loginPage.phoneInput.getText().toString();
        if (!StringUtils.isValidPhone(mobile)) {
            DialogUtils2.showMessageRes(loginPage.getContext(), R.string.mobile_invalid);
            return;
        }

        String captcha = loginPage.secondInput.getText().toString();
        // With registerFlow on, the mobile and captcha are stored on the page for
        // submitNewPassword and checked with type 2; no loading is shown and only
        // onCheckCaptchaSuccess or onCheckCaptchaFailed answer. Otherwise the pair goes to
        // loginBySms as a plain SMS login.
        if (registerFlow) {
            loginPage.savedPhone = mobile;
            loginPage.savedCode = captcha;
            LoginManager loginManager = AppContext.getInstance().getLoginManager();
            loginManager.checkCaptcha(mobile, 2, captcha, this);
        } else {
            showLoading();
            AppContext.getInstance().getLoginManager().loginBySms(mobile, captcha, this);
        }
    }

    @Override
    public void onCheckCaptchaSuccess() {
        // Switches the page to mode 3 and clears registerFlow, so a later register() call logs in
        // by SMS again.
        loginPage.switchLoginMode(3);
        registerFlow = false;
    }

    public void startQuickLogin() {

        showLoading();
        // Loading stays up until WeChat auth answers. An empty wechatAppId or wechatCode only hides
        // it, with no message.
        WechatAuthCallback wechatAuthCallback = new WechatAuthCallback() {
            @Override
            public void onWechatAuthSuccess(String wechatAppId, String wechatCode) {
                if (TextUtils.isEmpty(wechatAppId) || TextUtils.isEmpty(wechatCode)) {
                    hideLoading();
                } else {
                    LoginManager loginManager = AppContext.getInstance().getLoginManager();
                    loginManager.loginByWechat(wechatAppId, wechatCode, LoginPresenter.this);
                }
            }

            @Override
            public void onWechatAuthFailed(int errCode, String errMsg) {
                hideLoading();
                DialogUtils2.showMessage(loginPage.getContext(), errMsg);
            }
        };
        // A successful auth goes on to loginByWechat, whose answer arrives through onLoginSuccess
        // or onLoginFailed, and both of those hide the loading dialog.
        AppContext.getInstance().getLoginManager().registerWechatCallback(wechatAuthCallback);
    }

    /**
     * Reads the new password from phoneInput and its confirmation from secondInput, and the two
     * must be equal; two empty inputs count as a match.
     */
    public void submitNewPassword() {
        String newPassword = loginPage.phoneInput.getText().toString();
        String confirmPassword = loginPage.secondInput.getText().toString();
        if (!newPassword.equals(confirmPassword)) {
            DialogUtils2.showMessageRes(loginPage.getContext(), R.string.password_diff);
            return;
        }
        showLoading();
        LoginManager loginManager = AppContext.getInstance().getLoginManager();
        // savedCode carries the captcha stored by register(), and savedPhone carries the
        // mobile.
        loginManager.register(loginPage.savedCode, loginPage.savedPhone,
                confirmPassword, this);
        // Marks the next onLoginSuccess as the end of this flow, so that call closes the page and
        // posts the type 5 event.
        resetFlow = true;
    }

    /**
     * Bound to the main looper because countdownTask changes loginButton.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ticks once a second while countdownSeconds is above 1. Starting at 60 with an immediate
     * first post, it shows 59 down to 1. On the tick after 1, about 59 seconds in, it restores the
     * button text, resets the counter to 60 and clears requesting.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 1) {
                countdownSeconds--;
                loginPage.loginButton
                        .setText(countdownSeconds + "(s)后重新获取");
                handler.postDelayed(countdownTask, 1000);
            } else {
                loginPage.loginButton.setText(R.string.mobile_get_captcha);
                countdownSeconds = 60;
                requesting = false;
            }
        }
    };

    @Override
    public void onUserInfo(VipUserInfo vipUserInfo) {

        this.loginPage.finish();
    }
}
