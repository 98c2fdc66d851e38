/*
 * Reports the checkCaptcha result: success, or the network error's code and message.
 */
package com.ym.ecpark.logic.login.manager;

public interface CheckCaptchaCallback {
    void onCheckCaptchaSuccess();

    void onCheckCaptchaFailed(int errorCode, String errorMessage);
}
