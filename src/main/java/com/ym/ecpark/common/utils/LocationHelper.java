/*
 * Wraps one AMap location client in a lazily created singleton that locates continuously and
 * passes each result on to registered listeners. init builds the client with createOption and
 * attaches the internal listener, which caches the last good fix and its time before forwarding
 * every result, failed ones included. getLatitude and getLongitude read that cache and fall back
 * to 360 once it is older than the ten-minute timeout. Callers get the instance, call init, then
 * start and stop locating; destroy tears down the client and clears the singleton.
 */
package com.ym.ecpark.common.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationHelper {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile LocationHelper instance;
    private AMapLocationClient locationClient = null;
    private AMapLocation lastLocation = null;
    /**
     * Set when a fix arrives, so expiry counts from the last good fix.
     */
    private long lastLocationTime = 0;
    // 10分钟
    private long locationCacheTimeout = 10 * 60 * 1000;
    /**
     * Wrapped in a synchronized list so add and remove take its lock; the callback copies it
     * before iterating.
     */
    private List<AMapLocationListener> listeners;
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Only a good fix replaces lastLocation; a failed one keeps the last good fix.
            if (location != null && location.getErrorCode() == 0) {
                lastLocation = location;
                lastLocationTime = System.currentTimeMillis();
            }

            // The copy is taken under the list's lock and then iterated freely, so a listener that
            // removes itself during the callback causes no ConcurrentModificationException.
            for (AMapLocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(location);
            }
        }
    };

    private LocationHelper() {
        listeners = Collections.synchronizedList(new ArrayList<AMapLocationListener>());
    }

    /**
     * 创建定位参数
     */
    private AMapLocationClientOption createOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        //持续定位
        option.setOnceLocation(false);
        //定位间隔，单位ms
        option.setInterval(2000);
        //超时时间，单位：毫秒
        option.setHttpTimeOut(30000);
        //不优先使用GPS定位
        option.setGpsFirst(false);
        //返回地址信息
        option.setNeedAddress(true);
        option.setOnceLocationLatest(false);
        /**
         * 高精度定位模式
         */
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        /**
         * 使用HTTP协议请求定位
         */
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        /**
         * 不使用设备传感器
         */
        option.setSensorEnable(false);
        /**
         * 允许WIFI扫描
         */
        option.setWifiScan(true);
        /**
         * true表示开启缓存，false表示关闭
         */
        option.setLocationCacheEnable(true);
        /**
         * 地址信息语言使用默认值
         */
        option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return option;
    }

    /**
     * 单例
     */
    public static LocationHelper getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside
        // stops two threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 添加监听
     */
    public void addListener(AMapLocationListener listener) {
        // A helper reference kept past destroy has a null list, so adding then does nothing
        // instead of throwing.
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * 销毁定位
     */
    public void destroy() {
        // The client and listeners are released only when init has run; instance is cleared in
        // every case, so the next getInstance builds a fresh helper that needs init again.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;

            listeners.clear();
            listeners = null;
        }

        instance = null;
    }

    /**
     * 返回最后一次定位的地址位置
     */
    public AMapLocation getLastLocation() {
        // Returns the last good fix whatever its age, unlike getLatitude and getLongitude, which
        // apply the expiry check; null before any good fix.
        return this.lastLocation;
    }

    /**
     * 返回纬度
     */
    public double getLatitude() {
        // 360 lies outside the valid ranges of latitude (±90) and longitude (±180), so callers can
        // spot a missing or stale fix.
        if (lastLocation != null && !isLocationExpired()) {
            return lastLocation.getLatitude();
        }

        return 360d;
    }

    /**
     * 返回经度
     */
    public double getLongitude() {
        if (lastLocation != null && !isLocationExpired()) {
            return lastLocation.getLongitude();
        }

        return 360d;
    }

    /**
     * Must run before startLocation, which otherwise does nothing; it returns the singleton field,
     * which is this helper when reached through getInstance.
     */
    public LocationHelper init(Context context) {
        locationClient = new AMapLocationClient(context);

        AMapLocationClientOption option = createOption();
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(locationListener);

        return instance;
    }

    /**
     * 缓存的定位是否过期
     */
    public boolean isLocationExpired() {
        // Expired if no good fix came yet or the last one is more than 600000 ms old. For
        // example, a read at fix + 600001 ms gives 360.
        return lastLocationTime == 0 || (System.currentTimeMillis() - lastLocationTime) > locationCacheTimeout;
    }

    /**
     * 移除监听
     */
    public void removeListener(AMapLocationListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    /**
     * 开始定位监听
     */
    public void startLocationListening(AMapLocationListener listener) {
        // The list keeps duplicates, so a listener added twice gets each result twice and needs
        // two removals.
        startLocation();
        addListener(listener);
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * 停止定位监听
     */
    public void stopLocationListening(AMapLocationListener listener) {
        // Stops the whole client, not just this listener's updates, so every other registered
        // listener stops receiving results too.
        stopLocation();
        removeListener(listener);
    }
}
