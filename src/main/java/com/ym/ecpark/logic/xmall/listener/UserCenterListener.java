/*
 * Receives user-center info on success, or an error code with a message.
 */
package com.ym.ecpark.logic.xmall.listener;

import com.ym.ecpark.logic.xmall.bean.VipUserInfo;

public interface UserCenterListener {
    /**
     * 获取成功
     */
    void onUserInfo(VipUserInfo result);

    /**
     * 获取失败
     */
    void onUserInfoError(int code, String msg);
}
