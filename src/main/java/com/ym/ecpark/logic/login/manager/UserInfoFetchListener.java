/*
 * Callback pair delivering loaded user info, or an error code with message.
 */
package com.ym.ecpark.logic.login.manager;

import com.ym.ecpark.logic.user.bean.UserInfo;

public interface UserInfoFetchListener {
    void onError(int code, String message);

    void onUserInfoLoaded(UserInfo userInfo);
}
