/*
 * Extends YmStatCityInfo, so the name and code fields and their getters come with it. Its own
 * fields have setters only, so they can be read back only through toString or reflection. Each
 * value is stored as given, and no field is derived from another.
 */
package com.ym.ecpark.common.stat.bean;

/**
 * Values that change from event to event: times, position ("" when unknown), network type,
 * who triggered it, and (from YmStatCityInfo) the city and province with their region codes when
 * known.
 */
public class YmTargetAlterableParams extends YmStatCityInfo {

    /**
     * startTime, createTime and elapsedTime are independent. elapsedTime is not computed here from
     * the other two, so the caller has to keep them consistent.
     */
    private long startTime;
    private long createTime;
    /**
     * Because the coordinates are strings, an empty string can mark an unknown position without
     * being confused with the valid coordinate 0.
     */
    private String latitude;
    private String longitude;
    private String networkType;
    private long elapsedTime;
    private String actionType;
    private String subTargetType;
    private String initiatorId;
    /**
     * Unlike the String fields, which default to null, this int defaults to 0 when it is not set.
     */
    private int initiatorType;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setSubTargetType(String subTargetType) {
        this.subTargetType = subTargetType;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public void setInitiatorType(int initiatorType) {
        this.initiatorType = initiatorType;
    }

    @Override
    public String toString() {
        // Prints the own fields first and then the inherited place fields through
        // super.toString(). The result contains one YmStatCityInfo{...} block nested before the
        // closing brace.
        return "YmTargetAlterableParams{startTime=" + startTime +
                ", createTime=" + createTime +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", networkType='" + networkType + '\'' +
                ", elapsedTime=" + elapsedTime +
                ", actionType='" + actionType + '\'' +
                ", subTargetType='" + subTargetType + '\'' +
                ", initiatorId='" + initiatorId + '\'' +
                ", initiatorType=" + initiatorType +
                ", " + super.toString() +
                '}';
    }
}
