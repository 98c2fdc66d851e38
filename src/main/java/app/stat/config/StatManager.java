/*
 * Single entry point for statistics. init stores the StatConfig and its context. Every tracking,
 * flush and upload call first checks isInitialized and then forwards to the one StatImpl created
 * in the constructor, so calls made before a successful init do nothing. trackEvent and
 * trackEventWithParams drop empty event types and pass null primary and secondary types.
 * recordEvent and recordImmediate pass all their arguments through unchecked.
 */
package app.stat.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class StatManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile StatManager instance;

    private StatConfig config;
    private StatImpl impl;
    private Context context;

    private StatManager() {
        impl = new StatImpl();
    }

    public static StatManager getInstance() {
        if (instance == null) {
            synchronized (StatManager.class) {
                if (instance == null) {
                    instance = new StatManager();
                }
            }
        }
        return instance;
    }

    public void trackEvent(String eventType) {
        if (!isInitialized()) {
            return;
        }
        if (TextUtils.isEmpty(eventType)) {
            return;
        }

        trackEventWithParams(eventType, null);
    }

    public void trackEventWithParams(String eventType, Map<String, String> params) {
        if (!isInitialized()) {
            return;
        }
        if (TextUtils.isEmpty(eventType)) {
            return;
        }

        impl.track(null, null, eventType, params);
    }

    public void recordEvent(String primaryType, String secondaryType, String eventType,
            Map<String, String> params) {
        if (!isInitialized()) {
            return;
        }
        impl.track(primaryType, secondaryType, eventType, params);
    }

    public void recordImmediate(String primaryType, String secondaryType, String eventType,
            Map<String, String> params) {
        if (!isInitialized()) {
            return;
        }
        impl.trackImmediately(primaryType, secondaryType, eventType, params);
    }

    /**
     * A null listener is ignored before it reaches StatImpl.
     */
    public void setListener(StatCallback callback) {
        if (callback == null) {
            return;
        }
        impl.addCallback(callback);
    }

    public StatConfig getConfig() {
        return config;
    }

    /**
     * Passing null clears the config, so isInitialized becomes false while the old context stays
     * stored. A config whose context is null also leaves the manager uninitialized.
     * requestCityCode runs on every non-null init.
     */
    public void init(StatConfig config) {
        this.config = config;
        if (this.config == null) {
            return;
        }
        this.context = config.getContext();
        impl.requestCityCode();
    }

    public boolean isInitialized() {
        return config != null && context != null;
    }

    public void flush() {
        if (!isInitialized()) {
            return;
        }
        impl.start();
    }

    public void upload() {
        uploadWithListener(null);
    }

    public void uploadWithListener(StatCallback callback) {
        if (!isInitialized()) {
            return;
        }
        impl.flushCache(callback);
    }
}
