/*
 * Stand-in for com.albetor.sdk.proxy.ProxyUtils of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * Runs work on the main thread.
 */
package com.albetor.sdk.proxy;

import android.os.Handler;
import android.os.Looper;

public class ProxyUtils {

    /** Runs at once when already on the main thread, otherwise posts to it. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
