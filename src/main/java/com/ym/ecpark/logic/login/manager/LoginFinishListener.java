/*
 * Callback pair signalling that login finished or failed with code and message.
 */
package com.ym.ecpark.logic.login.manager;

public interface LoginFinishListener {
    void onError(int code, String message);

    void onFinish();
}
