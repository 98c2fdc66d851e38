/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * It builds the real OkHttp client builder it replaces.
 */
package com.networkbench.agent.impl.instrumentation;

import okhttp3.OkHttpClient;

public class NBSOkHttp3Instrumentation {

    public static OkHttpClient.Builder builderInit() {
        return new OkHttpClient.Builder();
    }
}
