/*
 * Reports the bindMobile result: the user and agent ids, or an error code and message.
 */
package com.ym.ecpark.logic.login.manager;

public interface BindMobileCallback {
    void onBindSuccess(long userId, long agentId);

    void onBindFailed(int errorCode, String errorMessage);
}
