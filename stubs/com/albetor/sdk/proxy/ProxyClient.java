/*
 * Stand-in for com.albetor.sdk.proxy.ProxyClient of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The SDK's proxy engine is not part of this build, so a start always fails with a ProxyException and the app's traffic goes direct.
 */
package com.albetor.sdk.proxy;

import android.content.Context;

public class ProxyClient {

    private static final int ERROR_ENGINE_UNAVAILABLE = -1;

    public static void startProxy(Context context, ProxyOptions options) throws ProxyException {
        throw new ProxyException(ERROR_ENGINE_UNAVAILABLE, "MAA proxy engine is not available");
    }
}
