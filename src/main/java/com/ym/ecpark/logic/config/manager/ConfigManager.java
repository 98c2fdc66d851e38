/*
 * Fronts the app's cached configuration. Nearly every getter and setter forwards directly to a
 * ConfigCache created in the constructor, so the values live there, not in this class. Three
 * network calls refresh parts of the configuration. fetchClientConfig stores the server's log
 * flag. syncTbsConfig stores the web kernel switch through the manager held by AppContext.
 * checkForUpdate passes parsed version info to a callback and does not store it. syncConfig starts
 * the first two calls one after the other.
 */
package com.ym.ecpark.logic.config.manager;

import android.text.TextUtils;

import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.logic.config.bean.UpdateVersionInfo;
import com.ym.ecpark.logic.config.protocol.ICheckUpdateRequest;

import com.ym.ecpark.logic.config.ConfigCache;
import com.ym.ecpark.logic.config.FeatureSwitch;
import com.ym.ecpark.logic.base.AppContext;
import app.network.retrofit.NetworkError;
import app.network.retrofit.NetworkListener;
import app.net.ApiLogic;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager extends ApiLogic {
    /**
     * Backing store for the forwarding methods below; it is assigned only in the constructor, so
     * it is set for the whole life of the manager.
     */
    private ConfigCache configStore;

    public ConfigManager() {
        configStore = new ConfigCache();
    }

    public int getChannelMark() {
        return configStore.getChannelMark();
    }

    public boolean isDebugMode() {
        return configStore.isDebugMode();
    }

    /**
     * Returns true only when the stored flag is exactly 1; 0 and every other value give false.
     */
    public boolean isLogEnabled() {
        return configStore.getLogFlag() == 1;
    }

    public void fetchClientConfig() {
        // When the feature switch is off, no request is sent and the stored log flag keeps its
        // previous value.
        if (FeatureSwitch.isEnabled()) {
            String body = buildJsonBody(null);
            IConfigRequest request = createDefaultService(IConfigRequest.class);
            enqueue(request.getClientConfig(body), new NetworkListener() {
                @Override
                public void onMessage(String s) {
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    // Reads the top-level logFlag integer from the raw response and stores it
                    // through setLogFlag, so isLogEnabled and getLogFlag reflect it from then on.
                    int logFlag = JsonUtils.getInt(s, "logFlag");
                    setLogFlag(logFlag);
                }

                // Errors are ignored, so the earlier log flag stays in place.
                @Override
                public void onError(NetworkError networkError) {

                }
            });
        }
    }

    public void setDeviceId(String deviceId) {
        configStore.setDeviceId(deviceId);
    }

    public void setChannel(String channel) {
        configStore.setChannel(channel);
    }

    public void setNetworkType(String networkType) {
        configStore.setNetworkType(networkType);
    }

    public void setOsCountry(String osCountry) {
        configStore.setOsCountry(osCountry);
    }

    public void setOsLanguage(String osLanguage) {
        configStore.setOsLanguage(osLanguage);
    }

    public void setUserToken(String token) {
        configStore.setUserToken(token);
    }

    public void setLastLoginTime(long lastLoginTime) {
        configStore.setLastLoginTime(lastLoginTime);
    }

    public void setFirstLaunch(boolean isFirst) {
        configStore.setFirstLaunch(isFirst);
    }

    public void setLogFlag(int logFlag) {
        configStore.setLogFlag(logFlag);
    }

    public void setRoute(int route) {
        configStore.setRoute(route);
    }

    public void clearOldConfig(String config) {

    }

    public void clearCachedUpdate(String update) {

    }

    public void setAppSecret(String secret) {
        configStore.setAppSecret(secret);
    }

    public void setX5Switch(int mode) {
        configStore.setX5Switch(mode);
    }

    public void setChannelMark(int mark) {
        configStore.setChannelMark(mark);
    }

    /**
     * The result is never written to configStore; only the callback receives it.
     */
    public void checkForUpdate(final UpdateCallback callback) {
        clearCachedUpdate("android_latest_version");
        String body = buildJsonBody(null);
        ICheckUpdateRequest request = createDefaultService(ICheckUpdateRequest.class);
        enqueue(request.checkUpdate(body), new NetworkListener() {
            @Override
            public void onMessage(String s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                UpdateVersionInfo versionInfo = JsonUtils.fromJson(s, UpdateVersionInfo.class);
                // A response that parses to null ends the call without notifying the callback.
                // onSuccess therefore always gets a non-null versionInfo, unlike the chat login
                // call, which passes its parse result on unchecked.
                if (null == versionInfo) {
                    return;
                }
                if (null != callback) {
                    callback.onSuccess(versionInfo);
                }
            }

            @Override
            public void onError(NetworkError networkError) {
                if (null != callback) {
                    callback.onFailure(networkError.getErrorCode(), networkError.getErrorMessage());
                }
            }
        });
    }

    public String getDeviceId() {
        return configStore.getDeviceId();
    }

    public String getChannel() {
        return configStore.getChannel();
    }

    public String getNetworkType() {
        return configStore.getNetworkType();
    }

    public String getOsCountry() {
        return configStore.getOsCountry();
    }

    public String getOsLanguage() {
        return configStore.getOsLanguage();
    }

    public String getRequestId() {
        return configStore.getRequestId();
    }

    public long getLastLoginTime() {
        return configStore.getLastLoginTime();
    }

    public int getRoute() {
        return configStore.getRoute();
    }

    public String getUserToken() {
        return configStore.getUserToken();
    }

    public void syncTbsConfig() {
        String body = buildJsonBody(null);
        IConfigRequest request = createDefaultService(IConfigRequest.class);
        enqueue(request.getTbsConfig(body), new NetworkListener() {
            @Override
            public void onMessage(String s) {
                // If the body is not a JSON object, a JSONException is thrown, caught and printed
                // here, and the stored switch is left unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt returns 0 when X5_SWITCH is missing or not numeric, so a response
                    // without that key stores 0.
                    int isInTrial = jsonObject.optInt("X5_SWITCH");
                    // The value is stored through the ConfigManager held by AppContext, not
                    // through this instance, so it lands in that manager's cache whichever
                    // instance called syncTbsConfig.
                    AppContext.getInstance().getConfigManager().setX5Switch(isInTrial);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, so the stored switch keeps its previous value.
            @Override
            public void onError(NetworkError networkError) {

            }
        });
    }

    /**
     * Returns the raw stored flag; isLogEnabled is the boolean form, which counts only 1 as on.
     */
    public int getLogFlag() {
        return configStore.getLogFlag();
    }

    /**
     * Both config calls: the client config (log flag) and the web kernel switch.
     */
    public void syncConfig() {
        fetchClientConfig();
        syncTbsConfig();
    }

    /**
     * Returns whatever setX5Switch stored last, for example the X5_SWITCH value written by
     * syncTbsConfig.
     */
    public int getWebKernelMode() {
        return configStore.getX5Switch();
    }

    /**
     * A never written state (0) counts as on, like 1; any other stored value turns MAA off.
     */
    public boolean isMaaEnabled() {
        int state = configStore.getMaaState();
        return state == 0 || state == 1;
    }

    /**
     * The host methods use cache keys with different names: the API host uses CacheBaseUrl, the H5
     * host CacheBaseMallUrl, the file host CacheBaseFileUrl and the gateway host CacheGatewayUrl.
     */
    public void saveApiHost(String host) {
        configStore.setCacheBaseUrl(host);
    }

    public String getApiHost() {
        return configStore.getCacheBaseUrl();
    }

    public void saveH5Host(String host) {
        configStore.setCacheBaseMallUrl(host);
    }

    public String getH5Host() {
        return configStore.getCacheBaseMallUrl();
    }

    public void saveFileHost(String host) {
        configStore.setCacheBaseFileUrl(host);
    }

    public String getFileHost() {
        return configStore.getCacheBaseFileUrl();
    }

    public void saveGatewayHost(String host) {
        configStore.setCacheGatewayUrl(host);
    }

    public String getGatewayHost() {
        return configStore.getCacheGatewayUrl();
    }

    public void saveApiVersion(String version) {
        configStore.setCacheApiVersion(version);
    }

    public String getApiVersion() {
        return configStore.getCacheApiVersion();
    }

    /**
     * This class only writes the cached user agent; it has no getter that reads it back.
     */
    public void setUserAgent(String ua) {
        configStore.setCacheUa(ua);
    }

    public void setSelfUdid(String udid) {
        configStore.setSelfUdid(udid);
    }

    public String getSelfUdid() {
        return configStore.getSelfUdid();
    }

    /**
     * The update-alert values are stored under different cache names: the alert count as
     * UpdateAlertTimes, the version as CacheUpdateVersion and the time as LastCheckUpdateTime.
     */
    public void setAlertTimes(int times) {
        configStore.setUpdateAlertTimes(times);
    }

    public int getAlertTimes() {
        return configStore.getUpdateAlertTimes();
    }

    public void setLastAlertVersion(String version) {
        configStore.setCacheUpdateVersion(version);
    }

    public String getLastAlertVersion() {
        return configStore.getCacheUpdateVersion();
    }

    public void setLastAlertTime(long time) {
        configStore.setLastCheckUpdateTime(time);
    }

    public long getLastAlertTime() {
        return configStore.getLastCheckUpdateTime();
    }
}
