/*
 * Delivers the UserInfo parsed by fetchUserInfo, or the network error's code and message.
 */
package com.ym.ecpark.logic.login.manager;

import com.ym.ecpark.logic.user.bean.UserInfo;

public interface UserInfoCallback {
    void onUserInfoLoaded(UserInfo userInfo);

    void onUserInfoFailed(int errorCode, String errorMessage);
}
