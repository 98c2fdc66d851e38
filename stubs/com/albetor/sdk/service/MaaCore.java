/*
 * Stand-in for com.albetor.sdk.service.MaaCore of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The SDK's proxy engine, which is not part of this build: a start fails with the code ProxyClient gives, there is never an address, and the proxy cannot be switched on. Settings and listeners are only kept.
 */
package com.albetor.sdk.service;

import android.content.Context;

import com.albetor.sdk.aidl.MaaEventListener;
import com.albetor.sdk.aidl.MaaStartConfig;
import com.albetor.sdk.proxy.Address;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaaCore {

    private static final int ERROR_ENGINE_UNAVAILABLE = -1;

    private final List<MaaEventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean globalActivated;
    private boolean transparent;
    private boolean debug;
    private int logLevel;

    public MaaCore(Context context, boolean inProcess) {
    }

    public int start(MaaStartConfig config) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public void stop(int reason) {
    }

    public void release() {
        listeners.clear();
    }

    public Address getAddress() {
        return null;
    }

    public boolean setViaProxy(boolean enable) {
        return false;
    }

    public void configure(boolean globalActivated, boolean transparent) {
        this.globalActivated = globalActivated;
        this.transparent = transparent;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void addListener(MaaEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MaaEventListener listener) {
        listeners.remove(listener);
    }
}
