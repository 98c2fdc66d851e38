/*
 * Holds a place as two name/code pairs, all plain strings with no checks. YmTargetAlterableParams
 * extends this class, so every event's parameters carry these four values and their getters.
 */
package com.ym.ecpark.common.stat.bean;

import java.io.Serializable;

/**
 * City and province names, sent to /region/codes, and the codes it answers with.
 */
public class YmStatCityInfo implements Serializable {

    private String cityName;
    private String provinceName;
    /**
     * The codes stay null until something sets them. A fresh instance therefore prints
     * cityCode='null' in toString.
     */
    private String cityCode;
    private String provinceCode;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    @Override
    public String toString() {
        // YmTargetAlterableParams.toString appends this text through super.toString(), so there it
        // appears after the event fields.
        return "YmStatCityInfo{cityName='" + cityName + '\'' +
                ", provinceName='" + provinceName + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", provinceCode='" + provinceCode + '\'' +
                '}';
    }
}
