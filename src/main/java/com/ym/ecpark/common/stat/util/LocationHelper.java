package com.ym.ecpark.common.stat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.stat.config.StatConfig;
import app.stat.config.StatManager;

/**
 * Process-wide cache of the last known coordinates. 360 for both means no fix yet; real values
 * stay within ±90 and ±180.
 */
public class LocationHelper {
    private Context context;
    private LocationManager locationManager;
    private double latitude = 360.0D;
    private double longitude = 360.0D;

    /**
     * Runs once, on the first getInstance. If the config is null at that moment, context and
     * locationManager stay null here, because the instance is never rebuilt; requestLocation
     * obtains the manager later once a config exists.
     */
    private LocationHelper() {
        StatConfig config = StatManager.getInstance().getConfig();
        if (config == null) return;

        this.context = config.getContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Holder idiom: the instance is created lazily on first access, and class initialization makes
     * that thread-safe.
     */
    private static class Holder {
        private static final LocationHelper INSTANCE = new LocationHelper();
    }

    public static LocationHelper getInstance() {
        return Holder.INSTANCE;
    }

    private boolean isLocationAvailable(Context context) {
        if (context == null) {
            return false;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Checks providers through the context of the current config, but registers on the manager
     * captured at construction, or obtained here if that was missing. The last-known fix is stored
     * at once, and later updates overwrite
     * it.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        StatConfig config = StatManager.getInstance().getConfig();
        if (config == null) return;

        Context context = config.getContext();
        if (context == null) return;

        if (!isLocationAvailable(context)) {
            return;
        }

        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        String provider = locationManager.getBestProvider(criteria, true);

        //If the provider is not available or not exist, return immediately.
        if (TextUtils.isEmpty(provider)) {
            return;
        }

        try {
            // Requests updates at most every 10 ms, and only after moving 100 m. The exception is
            // only printed, so the last-known read below still runs.
            locationManager.requestLocationUpdates(provider, 10, 100.0f, locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no cached fix, the coordinates keep their previous values, which may still be the
        // 360 sentinel.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location == null) return;

        latitude = location.getLatitude();
        longitude = location.getLongitude();

    }

    /**
     * Acts as a one-shot listener. It removes itself on the first update, on any status change and
     * when the provider is disabled, and registers again when a provider is enabled.
     */
    @SuppressLint("MissingPermission")
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Removal comes before the null check, so even a null update ends the subscription.
            locationManager.removeUpdates(this);

            if (location == null) return;

            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            locationManager.removeUpdates(this);
        }

        @Override
        public void onProviderEnabled(String provider) {
            try {
                locationManager.requestLocationUpdates(provider, 10, 100.0f, locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            locationManager.removeUpdates(this);
        }
    };

    /**
     * Stays 360 until a fix arrives.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
