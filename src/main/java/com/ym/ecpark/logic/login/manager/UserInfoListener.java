/*
 * Callback pair delivering received user info, or an error code with message.
 */
package com.ym.ecpark.logic.login.manager;

import com.ym.ecpark.logic.user.bean.UserInfo;

public interface UserInfoListener {
    void onError(int code, String message);

    void onUserInfoReceived(UserInfo userInfo);
}
