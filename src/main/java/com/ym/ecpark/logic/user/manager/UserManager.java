/*
 * Keeps the signed-in user's state in memory, loaded from UserStorage when the instance is
 * created, and writes changes through the store so both copies match. Most getters read the held
 * UserInfo and return a neutral value (0, "", null, false, -1 or "0") when none is held. Ticket
 * refresh runs on the main looper: scheduleTicketRefresh posts refreshTask after the ticket's
 * expiry delay, and the task asks the login manager to refresh by login type. logout clears the
 * JavaScript cache, the store and web cookies, databases and storage, cancels pending refreshes,
 * resets memory state and stops chat and push.
 */
package com.ym.ecpark.logic.user.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ym.ecpark.common.chat.ChatHelper;
import com.ym.ecpark.common.push.manager.PushManager;
import com.ym.ecpark.common.utils.WebCleaner;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.logic.xmall.bean.ConfigUrl;
import com.ym.ecpark.logic.xmall.bean.IconBean;

import app.context.AppContextHolder;
import app.net.ApiLogic;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.user.storage.UserStorage;

import com.ym.ecpark.common.utils.StringUtils;

public class UserManager extends ApiLogic {

    private String fallbackMobile = null;
    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Reads the login type through AppContext's user manager when it runs, not at posting time; -1
     * means no user info is held, so no refresh is requested.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            int loginType = AppContext.getInstance().getUserManager().getLoginType();
            if (loginType != -1) {
                AppContext.getInstance().getLoginManager().refreshUserTicket(loginType);
            }
        }
    };

    /**
     * Field initializers run in declaration order, so userStore must come first; each cached field
     * below is read from it once, when the manager is built.
     */
    private UserStorage userStore = new UserStorage();
    private String clientId = userStore.getClientId();
    private UserInfo userInfo = userStore.getUserInfo();
    private IconBean icon = userStore.getIcon();
    private ConfigUrl configUrl = userStore.getConfigUrl();
    private int pushSwitch = userStore.getPushSwitch();
    private long tokenExpireTime = userStore.getTokenExpireTime();

    public long getUserId() {
        if (userInfo == null) {
            return 0;
        }
        return userInfo.getId();
    }

    /**
     * Gives an empty string rather than "0" when no user is held, unlike getUserId.
     */
    public String getUserIdString() {
        if (userInfo == null) {
            return "";
        }
        return String.valueOf(getUserId());
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getUserTicket() {
        if (userInfo == null) {
            return null;
        }
        return userInfo.getUserTicket();
    }

    public boolean hasMobile() {
        if (userInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(userInfo.getMobile());
    }

    /**
     * A held UserInfo whose id is 0 or negative counts as logged out.
     */
    public boolean isLogin() {
        if (userInfo == null) {
            return false;
        }
        return userInfo.getId() > 0;
    }

    public int getPushSwitch() {
        return pushSwitch;
    }

    /**
     * Cancels any pending refresh, then reposts it after the ticket expiry string parsed as
     * milliseconds. For example, "600000" refreshes in ten minutes. Zero or a negative value
     * becomes one second, and a null or unparsable string also falls back to one second.
     */
    public void scheduleTicketRefresh() {
        if (userInfo == null) {
            return;
        }
        refreshHandler.removeCallbacks(refreshTask);
        try {
            long delay = Long.parseLong(userInfo.getUserTicketExpiresTime());
            if (delay <= 0) {
                delay = 1 * 1000L;
            }
            refreshHandler.postDelayed(refreshTask, delay);
        } catch (Exception e) {
            refreshHandler.postDelayed(refreshTask, 1 * 1000L);
            e.printStackTrace();
        }
    }

    /**
     * Drops any scheduled run and posts the task to run as soon as the main looper reaches it.
     */
    public void refreshTicketNow() {
        refreshHandler.removeCallbacks(refreshTask);
        refreshHandler.post(refreshTask);
    }

    public void setPushToken(String token) {
        userStore.savePushToken(token);
    }

    public void setConfigUrl(ConfigUrl config) {
        configUrl = config;
        userStore.saveConfigUrl(config);
    }

    public void setPushSwitch(boolean open) {
        // Kept in memory as 1 for on and 0 for off, matching what getPushSwitch reports.
        pushSwitch = open ? 1 : 0;
        userStore.savePushSwitch(open);
    }

    public void setClientId(String id) {
        clientId = id;
        userStore.saveClientId(id);
    }

    public void setTokenExpireTime(long t) {
        tokenExpireTime = t;
        userStore.saveTokenExpireTime(t);
    }

    public void setIcon(IconBean i) {
        icon = i;
        userStore.saveIcon(i);
    }

    /**
     * Replaces both the in-memory user and the stored copy; a null info puts every user getter
     * into its no-user result.
     */
    public void setUserInfo(UserInfo info) {
        userInfo = info;
        userStore.saveUserInfo(info);
    }

    public void setFallbackMobile(String mobile) {
        fallbackMobile = mobile;
        userStore.savePhoneNumber(mobile);
    }

    /**
     * Writes the held user info back to the store, after a field of it was changed in place.
     */
    public void save() {
        userStore.saveUserInfo(userInfo);
    }

    /**
     * Does nothing without a held user; otherwise it changes the token in place and persists the
     * whole user through save.
     */
    public void setToken(String token) {
        if (userInfo == null) {
            return;
        }
        userInfo.setToken(token);
        save();
    }

    public String getNickname() {
        if (userInfo == null) {
            return null;
        }
        return userInfo.getNickname();
    }

    /**
     * The login mark the H5 pages set; kept in the store only, so clearState drops it.
     */
    public String getSessionId() {
        return userStore.getSessionId();
    }

    public void setSessionId(String sessionId) {
        userStore.saveSessionId(sessionId);
    }

    /**
     * When the notification prompt was last shown, in milliseconds; 0 when never.
     */
    public long getLastPromptTime() {
        return userStore.getLastPromptTime();
    }

    public void setLastPromptTime(long time) {
        userStore.saveLastPromptTime(time);
    }

    public void logout() {
        AppContext.getInstance().getJavascriptManager().clearCache();
        userStore.clear();
        WebCleaner.clearCookies(AppContextHolder.getAppContext());
        WebCleaner.clearWebDatabases(AppContextHolder.getAppContext());
        WebCleaner.clearWebStorage();
        // Cancelling here stops a queued refresh from asking for a ticket after sign-out.
        refreshHandler.removeCallbacks(refreshTask);
        clearState();
        ChatHelper.logout(null);
        PushManager.getInstance().stopPush();
    }

    /**
     * Resets the store and the user, client id, expiry and config fields only. icon, pushSwitch
     * and fallbackMobile keep their in-memory values, and a scheduled refresh is not cancelled
     * here.
     */
    public void clearState() {
        userStore.clear();
        userInfo = null;
        clientId = null;
        tokenExpireTime = 0;
        configUrl = null;
    }

    /**
     * Returns the string "0" when no user or no non-empty city id is held.
     */
    public String getCityId() {
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getCityId())) {
            return userInfo.getCityId();
        }
        return "0";
    }

    public ConfigUrl getConfigUrl() {
        return configUrl;
    }

    public String getStoredPushToken() {
        return userStore.getPushToken();
    }

    public int getLoginType() {
        if (userInfo == null) {
            return -1;
        }
        return userInfo.getLoginType();
    }

    public String getMobile() {
        if (userInfo == null) {
            // With no user info held: fallbackMobile, or else the number the user store saved.
            return fallbackMobile != null ? fallbackMobile : userStore.getPhoneNumber();
        }
        return userInfo.getMobile();
    }

    public String getClientId() {
        return clientId;
    }

    public long getTokenExpireTime() {
        return tokenExpireTime;
    }

    public String getToken() {
        if (userInfo == null) {
            return null;
        }
        return userInfo.getToken();
    }

    public IconBean getIcon() {
        return icon;
    }
}
