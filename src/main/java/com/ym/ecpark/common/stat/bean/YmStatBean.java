/*
 * Carries one batch of statistics as a single object: a list of event items plus one fixed
 * environment record. Gson reads and writes the two fields under the keys "A1" and "A2", so the
 * JSON shape depends on those annotation values, not on the Java field names.
 */
package com.ym.ecpark.common.stat.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class YmStatBean implements Serializable {
    @SerializedName("A1")
    private List<YmStatItem> eventList;
    @SerializedName("A2")
    private YmEnvironmentFixedBean environmentFixedBean;

    public YmEnvironmentFixedBean getEnvironmentFixedBean() {
        return environmentFixedBean;
    }

    public List<YmStatItem> getEventList() {
        return eventList;
    }

    public void setEnvironmentFixedBean(YmEnvironmentFixedBean environmentFixedBean) {
        this.environmentFixedBean = environmentFixedBean;
    }

    public void setEventList(List<YmStatItem> eventList) {
        this.eventList = eventList;
    }

    @Override
    public String toString() {
        return "YmStatBean{" +
                "eventList=" + eventList +
                ", environmentFixedBean=" + environmentFixedBean +
                '}';
    }
}
