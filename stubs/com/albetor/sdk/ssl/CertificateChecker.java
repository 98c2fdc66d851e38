/*
 * Stand-in for com.albetor.sdk.ssl.CertificateChecker of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The TLS setup for connections through the SDK's local proxy. No proxy runs here, so it gives the platform defaults: nothing beyond the system's trusted certificates is trusted.
 */
package com.albetor.sdk.ssl;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class CertificateChecker {

    public static SSLContext getSslContext() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static SSLSocketFactory getSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /** The given verifier, or the platform's when none is given. */
    public static HostnameVerifier getHostnameVerifier(HostnameVerifier verifier) {
        return verifier != null ? verifier : HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
