/*
 * Hooks Commons HttpClient.executeMethod so that a request uses the proxy address from ProxyHolder
 * when its host configuration has no proxy. For https methods with TLS enabled, the process-wide
 * "https" Protocol is also re-registered with a socket factory built from CertificateChecker's
 * SSLContext. That factory is created lazily and cached in a static field. The Protocol
 * registration is global, so it affects every Commons client in the process, not just the one
 * passed in. The client's user-agent parameter then gets or loses a marker to match whether the
 * TLS route was set up. CustomizedSecureProtocolSocketFactory adapts a JSSE SSLSocketFactory to
 * the Commons socket-factory interface.
 */
package com.albetor.sdk.instrumentation;

import android.text.TextUtils;
import android.util.Log;

import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.proxy.ProxyHolder;
import com.albetor.sdk.ssl.CertificateChecker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ControllerThreadSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.http.params.CoreProtocolPNames;

public class CommonsHttpClientInstrumentation {

    private static final String TAG = "MAA.CommonsHttpClientInstrumentation";

    /**
     * Used only as the reference in an equals test that tells the library's default factory apart
     * from one the app installed.
     */
    private static final SSLProtocolSocketFactory SSL_SOCKET_FACTORY = new SSLProtocolSocketFactory();

    /**
     * Null until getCustomSocketFactory builds it successfully; after that it is shared by every
     * call.
     */
    private static ProtocolSocketFactory customSocketFactory = null;

    /**
     * Synchronized so that concurrent first calls build only one factory. If the SSLContext or its
     * factory is null, nothing is cached and the next call tries again.
     */
    private static synchronized ProtocolSocketFactory getCustomSocketFactory() {

        if (customSocketFactory == null) {

            SSLContext sslContext = CertificateChecker.getSslContext();
            if (sslContext != null) {
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                if (sslSocketFactory != null) {
                    customSocketFactory = new CustomizedSecureProtocolSocketFactory(sslSocketFactory);
                }
            }
        }
        return customSocketFactory;
    }

    public static int executeMethod(HttpClient client, HostConfiguration hostconfig,
            HttpMethod method, HttpState state) throws IOException, HttpException {

        // Null methods, legacy-https schemes and methods whose URI cannot be read all run
        // unchanged, with no proxy or marker handling.
        if (shouldBypassMethod(method)) {
            return client.executeMethod(hostconfig, method, state);
        }

        boolean isProxied;
        // An explicit host configuration takes precedence over the client's own; applyProxy
        // changes whichever one is chosen, in place.
        if (hostconfig != null) {
            isProxied = applyProxy(hostconfig);
        } else if (client != null) {
            isProxied = applyProxy(client.getHostConfiguration());
        } else {
            isProxied = false;
        }

        if (isProxied) {
            boolean useSafeUserAgent = false;

            // isHttpsMethod is safe here because the bypass check already rejected a null method.
            if (isHttpsMethod(method) && ProxyHolder.getProxy().isTlsEnabled()) {
                ProtocolSocketFactory customSocketFactory = getCustomSocketFactory();
                if (customSocketFactory != null) {
                    // Reset default Protocol instance so that it will use the custom socket factory.
                    Protocol p = Protocol.getProtocol("https");
                    // There is no usable https protocol yet, so ours is registered on port 443.
                    if (p == null || p.getSocketFactory() == null) {
                        Protocol.registerProtocol("https",
                                new Protocol("https", customSocketFactory, 443));
                    } else {
                        // The references are compared, so once our factory is registered, later
                        // calls skip re-registration.
                        if (p.getSocketFactory() != customSocketFactory) {
                            if (!p.getSocketFactory().equals(SSL_SOCKET_FACTORY)) {
                                Log.w("MAA", "CommonsHttpClient \uff1aFound user self verify certificate");
                            }
                            Protocol.registerProtocol("https", new Protocol(
                                    "https", customSocketFactory, 443));
                        }
                    }

                    // Set whether the factory was just registered or already present; it is false
                    // only when no custom factory could be built.
                    useSafeUserAgent = true;
                }
            }

            if (useSafeUserAgent) {
                // Same marker rule as addUserAgentMarker: null becomes the combined default, and
                // otherwise the suffix is appended at most once.
                String userAgent = (String) client.getParams().getParameter(
                        CoreProtocolPNames.USER_AGENT);

                if (userAgent == null) {
                    userAgent = "Maa-Proxyx-via-maa-tls";
                } else if (!userAgent.contains("x-via-maa-tls")) {
                    userAgent = userAgent + "x-via-maa-tls";
                }

                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
            } else {
                stripUserAgentMarker(client);
            }
        } else {
            stripUserAgentMarker(client);
        }

        // Runs with whatever proxy and protocol changes were applied above, using the original
        // hostconfig argument, which may be null.
        return client.executeMethod(hostconfig, method, state);
    }

    /**
     * Chooses the host configuration the same way executeMethod does, and applies the proxy to it.
     */
    private static boolean isProxied(HttpClient client, HostConfiguration hostconfig) {
        if (hostconfig != null) {
            return applyProxy(hostconfig);
        } else if (client != null) {
            return applyProxy(client.getHostConfiguration());
        } else {
            return false;
        }
    }

    /**
     * Fills in the proxy only when none is configured, that is, when the host is null or the port
     * is -1. An app-configured proxy with a port is kept and yields false, which later strips the
     * marker. It also returns false when ProxyHolder has no address.
     */
    private static boolean applyProxy(HostConfiguration hostconfig) {

        if (hostconfig == null) {
            return false;
        }

        if (hostconfig.getProxyHost() == null || hostconfig.getProxyPort() == -1) {
            Address address = ProxyHolder.getProxy().getProxyAddress();
            if (address != null) {
                hostconfig.setProxy(address.getHost(), address.getPort());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true both for a null method and when reading the URI or scheme throws, so bad input
     * falls back to the plain call.
     */
    private static boolean shouldBypassMethod(HttpMethod m) {

        if (m != null) {
            try {
                return InstrumentationUtils.isLegacyHttpsScheme(m.getURI().getScheme());
            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
     * Expects a non-null method; a URIException counts as not https.
     */
    private static boolean isHttpsMethod(HttpMethod m) {

        try {
            return InstrumentationUtils.isHttpsScheme(m.getURI().getScheme());
        } catch (URIException e) {
            return false;
        }
    }

    /**
     * The same registration logic as the inline block in executeMethod, returned as a flag: true
     * whenever the global https protocol now uses the custom factory.
     */
    private static boolean registerHttpsFactory(HttpMethod method) {
        if (!isHttpsMethod(method)) {
            return false;
        }

        if (!ProxyHolder.getProxy().isTlsEnabled()) {
            return false;
        }

        ProtocolSocketFactory customSocketFactory = getCustomSocketFactory();
        if (customSocketFactory == null) {
            return false;
        }

        boolean success = false;
        Protocol p = Protocol.getProtocol("https");
        if (p == null || p.getSocketFactory() == null) {
            Protocol newProtocol = new Protocol("https", customSocketFactory,
                    443);
            Protocol.registerProtocol("https", newProtocol);
            success = true;
        } else {
            if (p.getSocketFactory() == customSocketFactory) {
                success = true;
            } else {
                if (!p.getSocketFactory().equals(SSL_SOCKET_FACTORY)) {
                    Log.w("MAA", "CommonsHttpClient \uff1aFound user self verify certificate");
                }

                Protocol newProtocol = new Protocol("https", customSocketFactory, 443);
                Protocol.registerProtocol("https", newProtocol);
                success = true;
            }
        }
        return success;
    }

    /**
     * Same rule as the Apache version, but without a null check; the client's params must be
     * reachable.
     */
    private static void stripUserAgentMarker(HttpClient client) {
        String userAgent = (String) client.getParams().getParameter(CoreProtocolPNames.USER_AGENT);
        if (!TextUtils.isEmpty(userAgent)) {
            if (userAgent.contains("Maa-Proxy")) {
                userAgent = null;
            } else if (userAgent.contains("x-via-maa-tls")) {
                userAgent = userAgent.replace("x-via-maa-tls", "");
            }
        }
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }

    private static void addUserAgentMarker(HttpClient client) {
        String userAgent = (String) client.getParams().getParameter(CoreProtocolPNames.USER_AGENT);

        if (userAgent == null) {
            userAgent = "Maa-Proxyx-via-maa-tls";
        } else if (!userAgent.contains("x-via-maa-tls")) {
            userAgent = userAgent + "x-via-maa-tls";
        }

        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }

    /**
     * Sends every socket request to the wrapped JSSE factory, so TLS behaviour comes entirely from
     * the SSLContext it was built from.
     */
    public static class CustomizedSecureProtocolSocketFactory implements SecureProtocolSocketFactory {

        private final SSLSocketFactory socketFactory;

        public CustomizedSecureProtocolSocketFactory(SSLSocketFactory socketFactory) {
            this.socketFactory = socketFactory;
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            return socketFactory.createSocket(s, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
                throws IOException, UnknownHostException {
            return socketFactory.createSocket(host, port, localAddress, localPort);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
                HttpConnectionParams params) throws IOException, UnknownHostException,
                ConnectTimeoutException {
            // Matches the Commons contract for this overload, which rejects null parameters
            // instead of assuming defaults.
            if (params == null) {
                throw new IllegalArgumentException("Parameters may not be null");
            }
            int timeout = params.getConnectionTimeout();
            // A timeout of 0 means no connect timeout, so the plain overload is used. Otherwise
            // ControllerThreadSocketFactory connects on a helper thread and throws
            // ConnectTimeoutException once the timeout in milliseconds runs out.
            if (timeout == 0) {
                return createSocket(host, port, localAddress, localPort);
            } else {
                return ControllerThreadSocketFactory.createSocket(this, host, port, localAddress,
                        localPort, timeout);
            }
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return socketFactory.createSocket(host, port);
        }

    }
}
