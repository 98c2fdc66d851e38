/*
 * Reports the outcome of uploadPushToken's network request to its caller.
 */
package com.ym.ecpark.logic.push;

public interface PushTokenCallback {

    void onSuccess();

    void onFailure(int errorCode, String errorMsg);
}
