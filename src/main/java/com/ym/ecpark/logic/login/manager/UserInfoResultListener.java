/*
 * Callback pair for an error, or user info paired with its own result code.
 */
package com.ym.ecpark.logic.login.manager;

import com.ym.ecpark.logic.user.bean.UserInfo;

public interface UserInfoResultListener {
    void onError(int code, String message);

    /**
     * The code here is separate from the one passed to onError.
     */
    void onUserInfoResult(int code, UserInfo userInfo);
}
