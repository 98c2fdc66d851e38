/*
 * Holds device traits: device id, screen width and height, model, platform, system version and
 * brand. Gson maps these fields to keys D1 to D7. Only setters and toString are public, so the
 * values can be read back only through serialization or the string form.
 */
package com.ym.ecpark.logic.config.bean;

import com.google.gson.annotations.SerializedName;

public class LowParamsBean {

    /**
     * Uses key D1, the same key HighParamsBean uses for its openUuid.
     */
    @SerializedName("D1")
    private String openUuid;
    /**
     * The int fields start at 0, so a bean whose screen size was never set serializes it as 0 by
     * 0.
     */
    @SerializedName("D2")
    private int screenWidth;
    @SerializedName("D3")
    private int screenHeight;
    @SerializedName("D4")
    private String deviceModel;
    @SerializedName("D5")
    private int platform;
    @SerializedName("D6")
    private String systemVersion;
    @SerializedName("D7")
    private String brand;

    public LowParamsBean() {
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOpenUuid(String openUuid) {
        this.openUuid = openUuid;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    /**
     * Uses the same layout as HighParamsBean.toString: Strings in single quotes, ints unquoted,
     * and null Strings printed as 'null'.
     */
    @Override
    public String toString() {
        return "LowParamsBean{" +
                "openUuid='" + openUuid + '\'' +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", deviceModel='" + deviceModel + '\'' +
                ", platform=" + platform +
                ", systemVersion='" + systemVersion + '\'' +
                ", brand='" + brand + '\'' +
                '}';
    }

    // Accepted but not stored.
    public void setReserved(int i) {
    }
}
