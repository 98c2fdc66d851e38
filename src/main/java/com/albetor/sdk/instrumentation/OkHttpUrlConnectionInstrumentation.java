/*
 * Opens an HttpURLConnection from an OkUrlFactory through NBSOkHttp2Instrumentation. When the
 * factory's client already goes through the HTTP proxy from InstrumentationUtils, HTTPS
 * connections are wrapped in HttpsURLConnectionExtension.
 */
package com.albetor.sdk.instrumentation;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

@NBSInstrumented
public class OkHttpUrlConnectionInstrumentation {

    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
        HttpURLConnection conn;
        boolean hasExistedProxy = false;
        if (okUrlFactory != null) {
            // The proxy check reads the client's configuration before the connection is opened,
            // and that result alone decides the wrapping below.
            hasExistedProxy = OkHttpInstrumentation.isProxied(okUrlFactory.client(), InstrumentationUtils.getHttpProxy());
        }
        if (!(okUrlFactory instanceof OkUrlFactory)) {
            conn = okUrlFactory.open(url);
        } else {
            conn = NBSOkHttp2Instrumentation.open((OkUrlFactory) okUrlFactory, url);
        }
        // Only HTTPS connections from an already proxied client are wrapped; plain HTTP
        // connections and those from unproxied clients are returned as opened.
        if (hasExistedProxy && conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
            return new HttpsURLConnectionExtension(httpsConnection);
        } else {
            return conn;
        }
    }
}
