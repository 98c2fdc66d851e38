/*
 * Completes a parked WeChat auth with the app id and code, or fails it with code 412 and a
 * message.
 */
package com.ym.ecpark.logic.login.manager;

public interface WechatAuthCallback {
    void onWechatAuthSuccess(String wechatAppId, String wechatCode);

    void onWechatAuthFailed(int errorCode, String errorMessage);
}
