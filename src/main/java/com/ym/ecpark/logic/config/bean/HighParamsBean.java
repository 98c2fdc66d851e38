/*
 * Holds client parameters: request id, device id, app version, locale, channel, network type,
 * location, token, user id, route, last login time and channel mark. Gson maps these fields to
 * short keys rather than to the field names. It extends BaseBean and has plain getters and setters
 * that do no checking. Every value is either what the last setter stored or its initial default.
 */
package com.ym.ecpark.logic.config.bean;

import com.google.gson.annotations.SerializedName;
import com.ym.ecpark.logic.base.bean.BaseBean;

public class HighParamsBean extends BaseBean {

    /**
     * Gson reads and writes each field under the key in its annotation, so the JSON uses A1 to A13
     * and D1, not the Java names. Renaming a field leaves the JSON unchanged, but editing a key
     * changes it.
     */
    @SerializedName("A1")
    private String requestId;
    /**
     * This field uses key D1, the same key LowParamsBean uses for its openUuid, while the fields
     * around it use keys starting with A.
     */
    @SerializedName("D1")
    private String openUuid;
    @SerializedName("A2")
    private String version;
    @SerializedName("A3")
    private String osCountry;
    @SerializedName("A4")
    private String osLanguage;
    @SerializedName("A5")
    private String channel;
    @SerializedName("A6")
    private String networkType;
    /**
     * Starts at 360, which lies outside the -90 to 90 latitude range, and stays 360 until
     * setLatitude is called. An unset bean therefore serializes 360, not 0.
     */
    @SerializedName("A7")
    private double latitude = 360;
    /**
     * Starts at 360, which lies outside the -180 to 180 longitude range, and stays 360 until
     * setLongitude is called.
     */
    @SerializedName("A8")
    private double longitude = 360;
    @SerializedName("A9")
    private String token;
    @SerializedName("A10")
    private String userId;
    /**
     * This field and the two numeric fields below are primitives, so a value that was never set is
     * serialized as 0. By default Gson leaves a null String field out of the output, but it never
     * omits a primitive.
     */
    @SerializedName("A11")
    private int route;
    @SerializedName("A12")
    private long lastLoginTime;
    @SerializedName("A13")
    private int channelMark;

    /**
     * No-argument constructor; every field starts at its declared default, with latitude and
     * longitude at 360 and the other numbers at 0.
     */
    public HighParamsBean() {
    }

    public String getChannel() {
        return channel;
    }

    public int getChannelMark() {
        return channelMark;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOpenUuid() {
        return openUuid;
    }

    public String getOsCountry() {
        return osCountry;
    }

    public String getOsLanguage() {
        return osLanguage;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getRoute() {
        return route;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannelMark(int channelMark) {
        this.channelMark = channelMark;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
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

    public void setOpenUuid(String openUuid) {
        this.openUuid = openUuid;
    }

    public void setOsCountry(String osCountry) {
        this.osCountry = osCountry;
    }

    public void setOsLanguage(String osLanguage) {
        this.osLanguage = osLanguage;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRoute(int route) {
        this.route = route;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Lists every field, with Strings in single quotes and numbers unquoted. A null String prints
     * inside the quotes, so an unset token shows as token='null'.
     */
    @Override
    public String toString() {
        return "HighParamsBean{" +
                "requestId='" + requestId + '\'' +
                ", openUuid='" + openUuid + '\'' +
                ", version='" + version + '\'' +
                ", osCountry='" + osCountry + '\'' +
                ", osLanguage='" + osLanguage + '\'' +
                ", channel='" + channel + '\'' +
                ", networkType='" + networkType + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", route=" + route +
                ", lastLoginTime=" + lastLoginTime +
                ", channelMark=" + channelMark +
                '}';
    }
}
