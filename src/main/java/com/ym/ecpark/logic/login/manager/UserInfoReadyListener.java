/*
 * Callback pair delivering user info once ready, or an error code and message.
 */
package com.ym.ecpark.logic.login.manager;

import com.ym.ecpark.logic.user.bean.UserInfo;

public interface UserInfoReadyListener {
    void onError(int code, String message);

    void onUserInfoReady(UserInfo userInfo);
}
