/*
 * Reports a login or registration result: the login type and stored UserInfo, or an error.
 */
package com.ym.ecpark.logic.login.manager;

import com.ym.ecpark.logic.user.bean.UserInfo;

public interface LoginCallback {
    void onLoginSuccess(int loginType, UserInfo userInfo);

    void onLoginFailed(int errorCode, String errorMessage);
}
