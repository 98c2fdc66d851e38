/*
 * Keeps the signed-in user's data in a preferences store named "user": profile, phone number,
 * client and session ids, push settings, token expiry, icon, config url and a last prompt time.
 * Each getter reads one key with a fallback default, and each setter overwrites that key. Beans go
 * through the store's object put and get. clear resets the login-bound subset on logout.
 */
package com.ym.ecpark.logic.user.storage;

import android.content.Context;

import app.context.AppContextHolder;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.logic.base.misc.BaseStub;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.logic.xmall.bean.ConfigUrl;
import com.ym.ecpark.logic.xmall.bean.IconBean;

/**
 * 用户相关的数据存储
 */

public class UserStorage extends BaseStub {

    /**
     * Preferences store shared by every getter and setter, built once in the constructor.
     */
    private PrefsHelper store;

    public UserStorage() {
        // The store is opened on the application context at construction.
        Context context = AppContextHolder.getAppContext();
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
        // Overwrites the key with an empty string instead of a UserInfo object, and clear calls
        // this first.
        store.putObject("user_info", "");
    }

    public void savePhoneNumber(String phoneNumber) {
        store.putString("phone_number", phoneNumber);
    }

    public String getPhoneNumber() {
        return store.getString("phone_number", "");
    }

    public String getClientId() {
        // Returns the empty string when nothing was saved, which is also what clear writes, so
        // callers cannot tell the two cases apart.
        return store.getString("client_id", "");
    }

    public void saveClientId(String clientId) {
        store.putString("client_id", clientId);
    }

    public IconBean getIcon() {
        return store.getObject("icon", IconBean.class);
    }

    public void saveIcon(IconBean icon) {
        store.putObject("icon", icon);
    }

    public ConfigUrl getConfigUrl() {
        return store.getObject("config_url", ConfigUrl.class);
    }

    public void saveConfigUrl(ConfigUrl configUrl) {
        store.putObject("config_url", configUrl);
    }

    /**
     * 1 on, 0 off, -1 never saved.
     */
    public int getPushSwitch() {
        return store.getInt("push_switch", -1);
    }

    public void savePushSwitch(boolean open) {
        // Only 1 or 0 is ever written, so -1 from getPushSwitch means the switch was never saved.
        store.putInt("push_switch", open ? 1 : 0);
    }

    public long getTokenExpireTime() {
        // Reads 0 both before any save and after clear.
        return store.getLong("token_expire_time", 0L);
    }

    public void saveTokenExpireTime(long time) {
        store.putLong("token_expire_time", time);
    }

    public String getPushToken() {
        return store.getString("push_token", "");
    }

    public void savePushToken(String token) {
        store.putString("push_token", token);
    }

    public String getSessionId() {
        return store.getString("session_id", "");
    }

    public void saveSessionId(String sessionId) {
        store.putString("session_id", sessionId);
    }

    public long getLastPromptTime() {
        // Reads 0 until a prompt time is saved, and clear leaves it untouched.
        return store.getLong("last_prompt_time", 0L);
    }

    public void saveLastPromptTime(long time) {
        store.putLong("last_prompt_time", time);
    }

    /**
     * Clears, on logout: the user info, client id, token expiry, config url and session id. The icon,
     * push switch, push token and the last phone number stay.
     */
    public void clear() {
        clearUserInfo();
        // These keys are written directly rather than through the savers, each reset to its empty
        // default.
        store.putString("client_id", "");
        store.putLong("token_expire_time", 0L);
        store.putString("config_url", "");
        store.putString("session_id", "");
    }


}
