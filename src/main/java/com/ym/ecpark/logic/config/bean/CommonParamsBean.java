/*
 * Holds the parameters that requests share. Callers fill it through its setters, and nothing here
 * reads the values back, so the fields are its whole output. It has no validation and no derived
 * state: each setter stores its argument exactly as given.
 */
package com.ym.ecpark.logic.config.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

/**
 * The request parameters every call shares: app, device, locale, location and network. Only set
 * here; the values leave through serialization.
 */
public class CommonParamsBean extends BaseBean {

    /**
     * A field that is never set keeps its Java default: null for strings, 0 for the ints, 0.0 for
     * the doubles.
     */
    private String requestId;
    private int appId;
    private int platform;
    private String openUdid;
    private String version;
    private String systemVersion;
    private int screenWidth;
    private int screenHeight;
    private String deviceModel;
    private String osCountry;
    private String osLanguage;
    private String channel;
    /**
     * An unset location stays at 0.0, 0.0, which looks the same as a real fix at that point.
     */
    private double latitude;
    private double longitude;
    private String networkType;

    /**
     * The id is stored as given, with no check, so a null or repeated id goes out unchanged.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setOpenUdid(String openUdid) {
        this.openUdid = openUdid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsCountry(String osCountry) {
        this.osCountry = osCountry;
    }

    public void setOsLanguage(String osLanguage) {
        this.osLanguage = osLanguage;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
