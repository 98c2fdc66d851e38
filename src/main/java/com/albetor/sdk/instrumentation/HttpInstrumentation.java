/*
 * Replaces URL.openConnection and the helpers built on it, so that connections go through the
 * proxy from InstrumentationUtils.getHttpProxy. Https URLs with TLS enabled also get
 * CertificateChecker's socket factory and hostname verifier, and are wrapped in
 * HttpsURLConnectionExtension. Every path returns through NBSInstrumentation.
 */
package com.albetor.sdk.instrumentation;

import android.util.Log;

import com.albetor.sdk.proxy.ProxyHolder;
import com.albetor.sdk.ssl.CertificateChecker;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

@NBSInstrumented
public final class HttpInstrumentation {

    /**
     * getContent and openStream both go through openConnection, so they get the same proxy and TLS
     * handling.
     */
    public static final Object getContent(URL url) throws IOException {
        return openConnection(url).getContent();
    }

    public static final Object getContent(URL url, Class<?>[] types)
            throws IOException {
        return openConnection(url).getContent(types);
    }

    public static final InputStream openStream(URL url) throws IOException {
        return openConnection(url).getInputStream();
    }

    public static URLConnection openConnection(URL url) throws IOException {
        Proxy proxy = InstrumentationUtils.getHttpProxy();
        // A legacy-https URL, or the absence of a proxy, gives an ordinary connection with no
        // proxy.
        if (shouldBypassUrl(url) || proxy == null) {
            return NBSInstrumentation.openConnection(url.openConnection());
        }

        try {
            if (InstrumentationUtils.isHttpsScheme(url.getProtocol()) && ProxyHolder.getProxy().isTlsEnabled()) {
                return openHttpsConnection(url, proxy);
            } else {
                URLConnection urlConnection = url.openConnection(proxy);
                return NBSInstrumentation.openConnectionWithProxy(urlConnection);
            }
        } catch (UnsupportedOperationException e) {
            return NBSInstrumentation.openConnection(url.openConnection());
        }
    }

    private static URLConnection openHttpsConnection(URL url, Proxy proxy) throws IOException {
        try {
            // The handshake uses a rebuilt URL string, and the connection is opened on that URL
            // rather than the original.
            String urlContainingHostName = InstrumentationUtils.rebuildUrlForHandshake(url.toString());
            URL urlForHandshake = new URL(urlContainingHostName);
            URLConnection urlConnection = urlForHandshake.openConnection(proxy);

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) NBSInstrumentation.openConnectionWithProxy(urlConnection);

            httpsURLConnection.setSSLSocketFactory(CertificateChecker.getSslSocketFactory());
            // Null is passed as the base verifier, so the returned verifier does not wrap any
            // existing one.
            httpsURLConnection.setHostnameVerifier(CertificateChecker.getHostnameVerifier((HostnameVerifier) null));

            return new HttpsURLConnectionExtension(httpsURLConnection);
        } catch (Exception ex) {
            Log.e("MAA", String.format(Locale.US, "%s transparent", url.toString()));
            return NBSInstrumentation.openConnectionWithProxy(url.openConnection(proxy));
        }
    }

    private static boolean shouldBypassUrl(URL url) {
        return InstrumentationUtils.isLegacyHttpsUrl(url);
    }
}
