package com.amap.api.location;

/**
 * Stand-in for the AMap (Gaode) location SDK's listener: told each position the client gets.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
