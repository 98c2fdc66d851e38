/*
 * Callback pair delivering a message with an error code string, or an error.
 */
package com.ym.ecpark.logic.login.manager;

public interface MessageResultListener {
    void onError(int code, String message);

    void onResult(String message, String errorCode);
}
