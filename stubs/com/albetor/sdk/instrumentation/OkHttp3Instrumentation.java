/*
 * Stand-in for com.albetor.sdk.instrumentation.OkHttp3Instrumentation of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * Builds the real OkHttp client builder and calls it replaces; a client is routed through the SDK's local proxy when there is one (there is none here, so clients go direct).
 */
package com.albetor.sdk.instrumentation;

import java.net.Proxy;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttp3Instrumentation {

    public final OkHttpClient client;

    private OkHttp3Instrumentation(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpClient.Builder newOkHttpClientBuilder() {
        return new OkHttpClient.Builder();
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return client.newCall(request);
    }

    /** The client, set to use the given proxy, else the SDK's proxy; unchanged when there is neither. */
    public static OkHttp3Instrumentation createProxyClient(OkHttpClient client, Proxy proxy) {
        if (proxy == null) {
            proxy = InstrumentationUtils.getHttpProxy();
        }
        return new OkHttp3Instrumentation(proxy == null ? client : client.newBuilder().proxy(proxy).build());
    }
}
