package com.ym.ecpark.logic.passwd.manager;

/**
 * Receives the outcome and message of PassWdManager.resetPassword.
 */
public interface ResetPwdCallback {
    void onResetPasswordResult(boolean success, String message);
}
