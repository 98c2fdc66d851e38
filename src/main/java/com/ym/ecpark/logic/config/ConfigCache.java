/*
 * Wraps a single PrefsHelper opened in the constructor and exposes get/set pairs, each bound to a
 * fixed string key. Most getters pass an explicit default (empty string, 0, 0L or false), so an
 * unwritten key reads as that value. getSelfUdid and getUpdateAlertTimes instead use the overloads
 * with no default. A setter and its getter share only the key string, so both spellings must stay
 * identical.
 */
package com.ym.ecpark.logic.config;

import app.context.AppContextHolder;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.common.utils.CharsetUtils;
import com.ym.ecpark.logic.base.misc.BaseStub;

/**
 * Persists config values in the DataStore named "config": the saved hosts and API version, the
 * user agent, switches from the server, update alert counters and the session values.
 */
public class ConfigCache extends BaseStub {

    /**
     * Created once in the constructor, reused by every accessor and never reassigned.
     */
    private PrefsHelper prefs;

    /**
     * AppContextHolder must already hold a context when this is constructed, because the store is
     * opened here.
     */
    public ConfigCache() {
        prefs = new PrefsHelper(AppContextHolder.getAppContext(), "config", 1);
    }

    public long getLastCheckUpdateTime() {
        // Returns 0L when no check time has been written, the same default that getLastLoginTime
        // uses.
        return prefs.getLong("last_check_update_time", 0L);
    }

    public void setLastCheckUpdateTime(long lastCheckTime) {
        prefs.put("last_check_update_time", lastCheckTime);
    }

    public void setCacheBaseUrl(String baseUrl) {
        // Each host setter has a matching getter further down that reads the same key.
        prefs.put("cache_base_url", baseUrl);
    }

    public void setCacheBaseMallUrl(String baseMallUrl) {
        prefs.put("cache_base_mall_url", baseMallUrl);
    }

    public void setCacheBaseFileUrl(String baseFileUrl) {
        prefs.put("cache_base_file_url", baseFileUrl);
    }

    public void setCacheUa(String ua) {
        prefs.put("cache_ua", ua);
    }

    public String getCacheUa() {
        return prefs.getString("cache_ua", "");
    }

    public void setSelfUdid(String udid) {
        prefs.put("self_udid", udid);
    }

    public String getSelfUdid() {
        // Unlike most string getters here, this has no default. RequestParams treats an empty
        // result as absent, then generates a UUID and stores it through setSelfUdid.
        return prefs.getString("self_udid");
    }

    public void setMaaState(int state) {
        prefs.put("maa_state", state);
    }

    public int getMaaState() {
        return prefs.getInt("maa_state", 0);
    }

    public void setLogFlag(int logFlag) {
        prefs.put("logFlag", logFlag);
    }

    public int getLogFlag() {
        return prefs.getInt("logFlag", 0);
    }

    public void setCacheApiVersion(String apiVersion) {
        prefs.put("cache_api_version", apiVersion);
    }

    public void setUpdateAlertTimes(int updateTimes) {
        prefs.put("update_alert_times", updateTimes);
    }

    public int getUpdateAlertTimes() {
        // Read without an explicit default, so an unset counter yields whatever PrefsHelper's
        // single-argument int overload returns.
        return prefs.getInt("update_alert_times");
    }

    public void setCacheUpdateVersion(String cacheUpdateVersion) {
        prefs.put("cache_update_version", cacheUpdateVersion);
    }

    public String getCacheUpdateVersion() {
        return prefs.getString("cache_update_version", "");
    }

    /**
     * The host getters return an empty string before the first save, not null, so callers must
     * check for emptiness.
     */
    public String getCacheBaseUrl() {
        return prefs.getString("cache_base_url", "");
    }

    public String getCacheBaseMallUrl() {
        return prefs.getString("cache_base_mall_url", "");
    }

    public String getCacheBaseFileUrl() {
        return prefs.getString("cache_base_file_url", "");
    }

    public void setCacheGatewayUrl(String gatewayUrl) {
        prefs.put("cache_gateway_url", gatewayUrl);
    }

    public String getCacheGatewayUrl() {
        return prefs.getString("cache_gateway_url", "");
    }

    public String getCacheApiVersion() {
        return prefs.getString("cache_api_version", "");
    }

    /**
     * 0 system web view on newer Android, 1 X5, 2 always the system web view; 0 when never
     * written.
     */
    public void setX5Switch(int mode) {
        prefs.put("x5_switch", mode);
    }

    public int getX5Switch() {
        return prefs.getInt("x5_switch", 0);
    }

    public void setChannelMark(int mark) {
        prefs.put("channel_mark", mark);
    }

    public int getChannelMark() {
        return prefs.getInt("channel_mark", 0);
    }

    public boolean isDebugMode() {
        // This class has no setter for debug_mode, so the flag reads false unless something else
        // writes that key to the same store.
        return prefs.getBoolean("debug_mode", false);
    }

    public void setDeviceId(String deviceId) {
        prefs.put("device_id", deviceId);
    }

    public String getDeviceId() {
        return prefs.getString("device_id", "");
    }

    public void setChannel(String channel) {
        prefs.put("channel", channel);
    }

    public String getChannel() {
        return prefs.getString("channel", "");
    }

    public void setNetworkType(String networkType) {
        prefs.put("network_type", networkType);
    }

    public String getNetworkType() {
        return prefs.getString("network_type", "");
    }

    public void setOsCountry(String osCountry) {
        prefs.put("os_country", osCountry);
    }

    public String getOsCountry() {
        return prefs.getString("os_country", "");
    }

    public void setOsLanguage(String osLanguage) {
        prefs.put("os_language", osLanguage);
    }

    public String getOsLanguage() {
        return prefs.getString("os_language", "");
    }

    public void setUserToken(String token) {
        prefs.put("user_token", token);
    }

    public String getUserToken() {
        // RequestParams takes the token from the current UserInfo rather than from this key.
        return prefs.getString("user_token", "");
    }

    public void setLastLoginTime(long lastLoginTime) {
        prefs.put("last_login_time", lastLoginTime);
    }

    public long getLastLoginTime() {
        return prefs.getLong("last_login_time", 0L);
    }

    public void setFirstLaunch(boolean isFirst) {
        // This class has no getter for first_launch; the value can only be written here.
        prefs.put("first_launch", isFirst);
    }

    public void setRoute(int route) {
        prefs.put("route", route);
    }

    public int getRoute() {
        // Returns 0 when never written; buildHighParams sends a fixed route value instead of
        // reading this one.
        return prefs.getInt("route", 0);
    }

    public void setAppSecret(String secret) {
        // Write-only through this class, because no getter reads app_secret back.
        prefs.put("app_secret", secret);
    }

    /**
     * Not stored: a new id for each request.
     */
    public String getRequestId() {
        return CharsetUtils.generateUuid();
    }
}
