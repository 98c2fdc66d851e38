package com.ym.ecpark.logic.passwd.manager;

/**
 * Success carries no data. An error carries a code and a message.
 */
public interface OperationListener {
    void onSuccess();

    void onError(int errorCode, String errorMsg);

    /**
     * Asks for a new picture captcha.
     */
    void onCaptchaRefresh();
}
