package com.ym.ecpark.logic.user.storage;

import android.content.Context;

import com.ym.ecpark.common.framework.app.ActivityStack;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.logic.base.misc.BaseStub;
import com.ym.ecpark.logic.user.bean.UserInfo;

/**
 * 用户相关的数据存储
 */

public class UserStorage extends BaseStub {

    private PrefsHelper store;

    public UserStorage() {
        // The store is opened on the top activity at construction.
        Context context = ActivityStack.getTopActivity();
        store = new PrefsHelper(context, "user", 2);
    }

    public UserInfo getUserInfo() {
        return store.getObject("user_info", UserInfo.class);
    }

    public void saveUserInfo(UserInfo userInfo) {
        store.putObject("user_info", userInfo);
    }

    /**
     * 退出账号时清除用户信息
     */
    public void clearUserInfo() {
        // Overwrites the entry with an empty string instead of removing the key.
        store.putObject("user_info", "");
    }

    public void savePhoneNumber(String phoneNumber) {
        store.putString("phone_number", phoneNumber);
    }

    public String getPhoneNumber() {
        // Returns an empty string when no number was ever saved.
        return store.getString("phone_number", "");
    }


}
