package com.ym.ecpark.logic.passwd.manager;

/**
 * Receives PassWdManager.sendVerifyCode's outcome, with a null message on success.
 */
public interface SendCodeCallback {
    void onResult(boolean success, String message);
}
