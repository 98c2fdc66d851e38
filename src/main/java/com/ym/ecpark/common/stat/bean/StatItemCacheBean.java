/*
 * A plain mutable holder with no logic: it can be filled through the no-argument constructor and
 * setters or through the all-field constructor. Nothing checks or normalises the values, so null
 * strings and zero numbers pass through exactly as given. Every field has both a getter and a
 * setter, so a row read back can be edited and written again.
 */
package com.ym.ecpark.common.stat.bean;

import java.io.Serializable;

/**
 * One cached stat event, a row of STAT_ITEM_CACHE_BEAN. The fields and the all-field constructor
 * follow the column order of StatItemCacheBeanDao; alterable params and extra are stored as JSON
 * text, and uploaded is 0 until the row has been sent, then 1.
 */
public class StatItemCacheBean implements Serializable {

    private String id;
    private String targetId;
    private String targetType;
    private String action;
    private String targetAlterableParams;
    private String extra;
    /**
     * The type is int rather than boolean, and the setter accepts any int, so keeping the value to
     * 0 or 1 is up to the callers.
     */
    private int uploaded;
    /**
     * Both times are raw longs with no unit fixed here, and nothing in this class sets or compares
     * them; updateTime does not change by itself when a setter is called.
     */
    private long createTime;
    private long updateTime;

    public StatItemCacheBean() {
    }

    /**
     * Seven of the nine parameters are Strings, so swapping two of them still compiles but puts
     * values into the wrong fields. The argument order has to follow the field order above.
     */
    public StatItemCacheBean(String id, String targetId, String targetType, String action, String targetAlterableParams, String extra, int uploaded, long createTime, long updateTime) {
        this.id = id;
        this.targetId = targetId;
        this.targetType = targetType;
        this.action = action;
        this.targetAlterableParams = targetAlterableParams;
        this.extra = extra;
        this.uploaded = uploaded;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTargetAlterableParams() {
        return targetAlterableParams;
    }

    public void setTargetAlterableParams(String targetAlterableParams) {
        this.targetAlterableParams = targetAlterableParams;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getUploaded() {
        return uploaded;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Prints every field, so the JSON text fields appear verbatim between single quotes. A
        // missing string prints as 'null', for example targetId='null'.
        return "StatItemCacheBean{id='" + id + '\'' +
                ", targetId='" + targetId + '\'' +
                ", targetType='" + targetType + '\'' +
                ", action='" + action + '\'' +
                ", targetAlterableParams='" + targetAlterableParams + '\'' +
                ", extra='" + extra + '\'' +
                ", uploaded=" + uploaded +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
