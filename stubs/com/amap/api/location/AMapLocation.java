package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap (Gaode) location SDK's position: an android.location.Location plus the
 * address parts the app reads (province, city, district), filled from android.location.Geocoder
 * when the client option asks for an address. A failed fix has a non-zero error code and no
 * position.
 */
public class AMapLocation extends Location {
    private String province;
    private String city;
    private String district;
    int errorCode;

    AMapLocation(Location location) {
        super(location);
    }

    void setAddress(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
