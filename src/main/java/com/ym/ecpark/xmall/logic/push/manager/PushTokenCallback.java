/*
 * Reports the result of a push token upload: success, or an error code with a message.
 */
package com.ym.ecpark.xmall.logic.push.manager;

public interface PushTokenCallback {
    //成功
    void onSuccess();
    //失败
    void onError(int code, String msg);
}
