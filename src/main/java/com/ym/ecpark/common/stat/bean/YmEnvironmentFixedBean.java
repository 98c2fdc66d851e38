/*
 * A write-only holder: it has setters but no getters. Because the fields are private, its values
 * can leave the object only through toString or through reflection. Each field is independent, and
 * nothing checks that all of them were set.
 */
package com.ym.ecpark.common.stat.bean;

import java.io.Serializable;

/**
 * Device and app values that stay the same for the whole run (the "A2" part of YmStatBean);
 * built once when the stat engine starts.
 */
public class YmEnvironmentFixedBean implements Serializable {

    /**
     * An int field that is never set stays 0, and a String field that is never set stays null. In
     * toString a missing string prints as 'null' inside the quotes, for example imei='null'.
     */
    private int appId;
    private String version;
    private String channel;
    private String brand;
    private String deviceId;
    private String imei;
    private String mac;
    private String model;
    /**
     * Width and height have separate setters, and nothing links them, so setting only one leaves
     * the other at 0.
     */
    private int screenWidth;
    private int screenHeight;
    private String isp;
    /**
     * The platform is a bare int with no named constants here, so its meaning rests on the values
     * the callers pass.
     */
    private int platform;
    private String country;
    private String language;
    private String osVersion;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    @Override
    public String toString() {
        // The output contains deviceId, imei and mac in full, so any log of this string carries
        // those identifiers.
        return "YmEnvironmentFixedBean{appId=" + appId +
                ", version='" + version + '\'' +
                ", channel='" + channel + '\'' +
                ", brand='" + brand + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", imei='" + imei + '\'' +
                ", mac='" + mac + '\'' +
                ", model='" + model + '\'' +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", isp='" + isp + '\'' +
                ", platform=" + platform +
                ", country='" + country + '\'' +
                ", language='" + language + '\'' +
                ", osVersion='" + osVersion + '\'' +
                '}';
    }
}
