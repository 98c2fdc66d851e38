/*
 * Reports the sendCaptcha result: success on any reply, or the network error's code and message.
 */
package com.ym.ecpark.logic.login.manager;

public interface SendCaptchaCallback {
    void onSendCaptchaSuccess();

    void onSendCaptchaFailed(int errorCode, String errorMessage);
}
