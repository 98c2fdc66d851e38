/*
 * Groups one event's identity (target id, target type and action) with a nested
 * YmTargetAlterableParams and a map of strings. The setters store the given references, so
 * changing that params object or map afterwards also changes what this item holds.
 */
package com.ym.ecpark.common.stat.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * One event of the upload (the "A1" list of YmStatBean): what was acted on, how, the
 * per-event parameters and free extra key/values.
 */
public class YmStatItem implements Serializable {

    private String targetId;
    private String targetType;
    private String action;
    /**
     * When this is left null, the item has no times, position or place; toString then prints
     * alterableParams=null.
     */
    private YmTargetAlterableParams alterableParams;
    /**
     * This is null until it is set, not an empty map, so code that reads it has to handle null.
     */
    private Map<String, String> extra;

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

    public YmTargetAlterableParams getAlterableParams() {
        return alterableParams;
    }

    public void setAlterableParams(YmTargetAlterableParams alterableParams) {
        this.alterableParams = alterableParams;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // The nested params and the map are printed through their own toString methods, so the
        // place fields show up inside the params part.
        return "YmStatItem{targetId='" + targetId + '\'' +
                ", targetType='" + targetType + '\'' +
                ", action='" + action + '\'' +
                ", alterableParams=" + alterableParams +
                ", extra=" + extra +
                '}';
    }
}
