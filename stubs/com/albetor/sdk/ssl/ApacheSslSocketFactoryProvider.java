/*
 * Stand-in for com.albetor.sdk.ssl.ApacheSslSocketFactoryProvider of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The Apache HttpClient TLS socket factory for the SDK's local proxy. No proxy runs here, so it gives HttpClient's default factory.
 */
package com.albetor.sdk.ssl;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ApacheSslSocketFactoryProvider {

    public static SSLSocketFactory getSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }
}
