/*
 * Runs the password-reset steps against the server and reports each outcome through a callback.
 * checkCode verifies a code, sendVerifyCode asks the login manager to send a captcha, and
 * resetPassword submits the new password. The two request methods build a JSON body from key lists
 * in IPassWdRequest and enqueue the call, so the key order fixes the order of the values passed
 * in. Each callback may be null.
 */
package com.ym.ecpark.logic.passwd.manager;

import android.text.TextUtils;

import com.ym.ecpark.logic.base.AppContext;
import app.net.ApiLogic;
import app.network.retrofit.NetworkError;
import app.network.retrofit.NetworkListener;
import com.ym.ecpark.logic.login.manager.SendCaptchaCallback;
import com.ym.ecpark.logic.passwd.protocol.IPassWdRequest;

public class PassWdManager extends ApiLogic {

    /**
     * The values are passed in the order phone, deviceId, captcha. On success the callback gets a
     * null message. On failure it gets the error message.
     */
    public void checkCode(String phone, String deviceId, String captcha, final CheckCodeCallback callback) {
        String params = buildJsonBody(IPassWdRequest.CHECK_CODE_KEYS, phone, deviceId, captcha);
        enqueue(createDefaultService(IPassWdRequest.class).checkCode(params),
                new NetworkListener() {
                    @Override
                    public void onMessage(String message) {
                        if (callback != null) {
                            callback.onCheckCodeResult(true, null);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onCheckCodeResult(false, error.getErrorMessage());
                        }
                    }
                });

    }

    public void sendVerifyCode(final String phone,  final SendCodeCallback callback) {
        // Delegates with type 1. It passes failure on as (false, hint) and success as (true,
        // null); the numeric failure code is not passed on.
        AppContext.getInstance().getLoginManager().sendCaptcha(phone, 1, new SendCaptchaCallback() {
            @Override
            public void onSendCaptchaFailed(int code, String hint) {
                if (callback != null)
                    callback.onResult(false, hint);
            }

            @Override
            public void onSendCaptchaSuccess() {
                if (callback != null)
                    callback.onResult(true, null);
            }
        });
    }

    /**
     * 重置密码
     * @param phone
     * @param captcha
     * @param newPassWord
     * @param callback
     */
    public void resetPassword(final String phone, final String captcha, final String newPassWord, final ResetPwdCallback callback){
        // If any argument is empty, it returns at once without calling the callback, so a caller
        // waiting for a result never receives one.
        if( TextUtils.isEmpty(phone) || TextUtils.isEmpty(captcha) || TextUtils.isEmpty(newPassWord)) return;
        // Values follow RESET_PWD_KEYS in the order phone, captcha, newPassWord.
        String params = buildJsonBody(IPassWdRequest.RESET_PWD_KEYS, phone, captcha, newPassWord);
        enqueue(createDefaultService(IPassWdRequest.class).resetPwd(params),
                new NetworkListener() {
                    @Override
                    public void onMessage(String message) {
                        if (callback != null)
                            callback.onResetPasswordResult(true, message);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // Failure passes on the error message from NetworkError.
                        if (callback != null)
                            callback.onResetPasswordResult(false, error.getErrorMessage());
                    }
                });
    }

}
