package com.ym.ecpark.logic.config;

import com.ym.ecpark.common.framework.app.ActivityStack;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.logic.base.misc.BaseStub;

/**
 * Persists config values in the DataStore named "config". Some values are write-only here: the
 * base URLs and the API version have no getter.
 */
public class ConfigCache extends BaseStub {

    private PrefsHelper prefs;

    /**
     * ActivityStack must already hold a context when this is constructed, because the store is
     * opened here.
     */
    public ConfigCache() {
        prefs = new PrefsHelper(ActivityStack.getContext(), "config", 1);
    }

    /**
     * 0 when never written, meaning no automatic prompt has been recorded yet.
     */
    public long getLastCheckUpdateTime() {
        return prefs.getLong("last_check_update_time", 0L);
    }

    public void setLastCheckUpdateTime(long lastCheckTime) {
        prefs.put("last_check_update_time", lastCheckTime);
    }

    public void setCacheBaseUrl(String baseUrl) {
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

    /**
     * Uses the overload without a default, so the value before the first write comes from
     * DataStore.
     */
    public String getSelfUdid() {
        return prefs.getString("self_udid");
    }

    public void setMaaState(int state) {
        prefs.put("maa_state", state);
    }

    /**
     * Reads 0 when never written, which isMaaEnabled treats the same as 1.
     */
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

    /**
     * No explicit default, unlike the other int getters; DataStore decides the value before the
     * first write.
     */
    public int getUpdateAlertTimes() {
        return prefs.getInt("update_alert_times");
    }

    public void setCacheUpdateVersion(String cacheUpdateVersion) {
        prefs.put("cache_update_version", cacheUpdateVersion);
    }

    public String getCacheUpdateVersion() {
        return prefs.getString("cache_update_version", "");
    }
}
