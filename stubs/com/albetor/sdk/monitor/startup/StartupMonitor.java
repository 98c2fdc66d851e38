/*
 * Stand-in for com.albetor.sdk.monitor.startup.StartupMonitor of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The SDK's start-up report; nothing is reported here.
 */
package com.albetor.sdk.monitor.startup;

import android.content.Context;

public class StartupMonitor {

    private static final StartupMonitor INSTANCE = new StartupMonitor();

    public static StartupMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String userId) {
    }

    public void recordError(Throwable error) {
    }

    public void release() {
    }
}
