/*
 * Wraps each Apache HttpClient execute overload so that, before the request runs, the client's
 * default proxy route points at the address from ProxyHolder and, for https targets with TLS
 * enabled, the client's "https" scheme uses the factory from ApacheSslSocketFactoryProvider. Every
 * overload follows the same order: the bypass check on the target scheme, then ensureDefaultProxy,
 * then ensureHttpsScheme only once the proxy is in place, then the user-agent marker is added or
 * stripped to match, and finally the call goes to NBSInstrumentation. All state lives on the
 * client itself, in its HttpParams and its connection manager's scheme registry. Those settings
 * therefore persist across calls on the same client, and each call brings them back in line with
 * the current proxy.
 */
package com.albetor.sdk.instrumentation;

import android.text.TextUtils;
import android.util.Log;

import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.proxy.ProxyHolder;
import com.albetor.sdk.ssl.ApacheSslSocketFactoryProvider;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Static-only helper; each public method mirrors one HttpClient.execute overload, with the client
 * moved to the first parameter.
 */
@NBSInstrumented
public class ApacheHttpClientInstrumentation {

    private static final String TAG = "MAA.ApacheHttpClientInstrumentation";

    /**
     * Overload for a target host, a request and a context; returns the response from the wrapped
     * execute call.
     */
    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request, HttpContext context) throws IOException {

        // A null target, or a scheme that InstrumentationUtils classifies as legacy https, skips
        // all proxy and TLS changes and runs the request as is.
        if (shouldBypassHost(target)) {
            return !(client instanceof HttpClient) ? client.execute(target, request, context)
                    : NBSInstrumentation.execute((HttpClient) client, target, request, context);
        }

        // Apply proxy configuration and SSL socket factory if needed.
        if (ensureDefaultProxy(client)) {
            // The && short-circuits, so plain http targets never touch the scheme registry. If the
            // TLS setup fails, the request still goes through the proxy.
            if (isHttpsHost(target) && ensureHttpsScheme(client)) {
                // The marker is added only when both the proxy route and the custom https scheme
                // are in place.
                addUserAgentMarker(client);
            } else {
                // A proxied http request, or one whose TLS setup failed, must not carry a TLS
                // marker left over from an earlier call on the same client.
                stripUserAgentMarker(client);
            }
        } else {
            // No proxy of ours applies, so any marker left from an earlier proxied call is
            // removed, because the params persist on the client.
            stripUserAgentMarker(client);
        }

        // Both the bypass path and the proxied path end in the same call, so NBSInstrumentation
        // sees every request.
        return !(client instanceof HttpClient) ? client.execute(target, request, context)
                : NBSInstrumentation.execute((HttpClient) client, target, request, context);
    }

    /**
     * Same flow as the host overload above, but the response handler's result is returned instead
     * of the raw response.
     */
    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
                         ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException,
            ClientProtocolException {

        if (shouldBypassHost(target)) {
            return !(client instanceof HttpClient) ? (T) client.execute(target, request, responseHandler, context)
                    : NBSInstrumentation.execute((HttpClient) client, target, request, responseHandler, context);
        }

        // Apply proxy configuration and SSL socket factory if needed.
        if (ensureDefaultProxy(client)) {
            if (isHttpsHost(target) && ensureHttpsScheme(client)) {
                addUserAgentMarker(client);
            } else {
                stripUserAgentMarker(client);
            }
        } else {
            stripUserAgentMarker(client);
        }

        return !(client instanceof HttpClient) ? (T) client.execute(target, request, responseHandler, context)
                : NBSInstrumentation.execute((HttpClient) client, target, request, responseHandler, context);
    }

    /**
     * Host overload with a response handler and no context; the steps are the same as in the other
     * overloads.
     */
    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
                         ResponseHandler<? extends T> responseHandler) throws IOException,
            ClientProtocolException {
        if (shouldBypassHost(target)) {
            return !(client instanceof HttpClient) ? (T) client.execute(target, request, responseHandler)
                    : NBSInstrumentation.execute((HttpClient) client, target, request, responseHandler);
        }

        // Apply proxy configuration and SSL socket factory if needed.
        if (ensureDefaultProxy(client)) {
            if (isHttpsHost(target) && ensureHttpsScheme(client)) {
                addUserAgentMarker(client);
            } else {
                stripUserAgentMarker(client);
            }
        } else {
            stripUserAgentMarker(client);
        }

        return !(client instanceof HttpClient) ? (T) client.execute(target, request, responseHandler)
                : NBSInstrumentation.execute((HttpClient) client, target, request, responseHandler);
    }

    /**
     * Host overload with no handler and no context; the steps are the same as in the other
     * overloads.
     */
    public static HttpResponse execute(HttpClient client, HttpHost httpHost, HttpRequest request) throws IOException {
        if (shouldBypassHost(httpHost)) {
            return !(client instanceof HttpClient) ? client.execute(httpHost, request)
                    : NBSInstrumentation.execute((HttpClient) client, httpHost, request);
        }

        // Apply proxy configuration and SSL socket factory if needed.
        if (ensureDefaultProxy(client)) {
            if (isHttpsHost(httpHost) && ensureHttpsScheme(client)) {
                addUserAgentMarker(client);
            } else {
                stripUserAgentMarker(client);
            }
        } else {
            stripUserAgentMarker(client);
        }

        return !(client instanceof HttpClient) ? client.execute(httpHost, request)
                : NBSInstrumentation.execute((HttpClient) client, httpHost, request);
    }

    /**
     * Request overloads take the scheme from the request's URI instead of a separate HttpHost;
     * otherwise the flow matches the host overloads.
     */
    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext httpContext) throws IOException {
        if (shouldBypassRequest(request)) {
            return !(client instanceof HttpClient) ? client.execute(request, httpContext)
                    : NBSInstrumentation.execute((HttpClient) client, request, httpContext);
        }

        // Apply proxy configuration and SSL socket factory if needed.
        if (ensureDefaultProxy(client)) {
            if (isHttpsRequest(request) && ensureHttpsScheme(client)) {
                addUserAgentMarker(client);
            } else {
                stripUserAgentMarker(client);
            }
        } else {
            stripUserAgentMarker(client);
        }

        return !(client instanceof HttpClient) ? client.execute(request, httpContext)
                : NBSInstrumentation.execute((HttpClient) client, request, httpContext);
    }

    /**
     * URI-request overload with a response handler and a context.
     */
    public static <T> T execute(HttpClient client, HttpUriRequest request,
                         ResponseHandler<? extends T> responseHandler, HttpContext httpContext) throws IOException,
            ClientProtocolException {
        if (shouldBypassRequest(request)) {
            return !(client instanceof HttpClient) ? (T) client.execute(request, responseHandler, httpContext)
                    : NBSInstrumentation.execute((HttpClient) client, request, responseHandler, httpContext);
        }

        // Apply proxy configuration and SSL socket factory if needed.
        if (ensureDefaultProxy(client)) {
            if (isHttpsRequest(request) && ensureHttpsScheme(client)) {
                addUserAgentMarker(client);
            } else {
                stripUserAgentMarker(client);
            }
        } else {
            stripUserAgentMarker(client);
        }

        return !(client instanceof HttpClient) ? (T) client.execute(request, responseHandler, httpContext)
                : NBSInstrumentation.execute((HttpClient) client, request, responseHandler, httpContext);
    }

    /**
     * URI-request overload with a response handler and no context.
     */
    public static <T> T execute(HttpClient client, HttpUriRequest request,
                         ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        if (shouldBypassRequest(request)) {
            return !(client instanceof HttpClient) ? (T) client.execute(request, responseHandler)
                    : NBSInstrumentation.execute((HttpClient) client, request, responseHandler);
        }

        // Apply proxy configuration and SSL socket factory if needed.
        if (ensureDefaultProxy(client)) {
            if (isHttpsRequest(request) && ensureHttpsScheme(client)) {
                addUserAgentMarker(client);
            } else {
                stripUserAgentMarker(client);
            }
        } else {
            stripUserAgentMarker(client);
        }

        return !(client instanceof HttpClient) ? (T) client.execute(request, responseHandler)
                : NBSInstrumentation.execute((HttpClient) client, request, responseHandler);
    }

    /**
     * Simplest overload, with the request only; the same proxy, scheme and marker steps run before
     * it.
     */
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        if (shouldBypassRequest(request)) {
            return !(client instanceof HttpClient) ? client.execute(request)
                    : NBSInstrumentation.execute((HttpClient) client, request);
        }

        // Apply proxy configuration and SSL socket factory if needed.
        if (ensureDefaultProxy(client)) {
            if (isHttpsRequest(request) && ensureHttpsScheme(client)) {
                addUserAgentMarker(client);
            } else {
                stripUserAgentMarker(client);
            }
        } else {
            stripUserAgentMarker(client);
        }

        return !(client instanceof HttpClient) ? client.execute(request)
                : NBSInstrumentation.execute((HttpClient) client, request);
    }

    /**
     * A null request is passed straight to the client with no setup, as is a URI that
     * InstrumentationUtils classifies as legacy https.
     */
    private static boolean shouldBypassRequest(HttpUriRequest request) {
        return request == null || InstrumentationUtils.isLegacyHttpsUri(request.getURI());
    }

    /**
     * The HttpHost counterpart of shouldBypassRequest; it tests the host's scheme name.
     */
    private static boolean shouldBypassHost(HttpHost httpHost) {
        return httpHost == null || InstrumentationUtils.isLegacyHttpsScheme(httpHost.getSchemeName());
    }

    /**
     * Returns false for a null request or a null URI, so those requests never get the custom https
     * scheme.
     */
    private static boolean isHttpsRequest(HttpUriRequest request) {
        if (request == null) {
            return false;
        }
        URI uri = request.getURI();
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        return InstrumentationUtils.isHttpsScheme(scheme);
    }

    private static boolean isHttpsHost(HttpHost httpHost) {
        if (httpHost == null) {
            return false;
        }
        String scheme = httpHost.getSchemeName();
        return InstrumentationUtils.isHttpsScheme(scheme);
    }

    /**
     * Returns true only when the client's DEFAULT_PROXY refers to our proxy and a current proxy
     * address exists. A default proxy that containsAddress does not recognise is left untouched
     * and yields false. A recognised one with no current address is cleared. Example: there is no
     * default proxy and ProxyHolder gives host H and port 8080, so the parameter becomes
     * HttpHost(H, 8080) and the method returns true.
     */
    private static boolean ensureDefaultProxy(HttpClient client) {
        if (client == null) {
            return false;
        }

        // Read once up front; a null address means no proxy is currently available.
        Address proxyAddress = ProxyHolder.getProxy().getProxyAddress();

        HttpParams params = client.getParams();
        HttpHost defaultProxyHost = (HttpHost) params
                .getParameter(ConnRoutePNames.DEFAULT_PROXY);

        if (defaultProxyHost != null) {
            if (InstrumentationUtils.containsAddress(defaultProxyHost.getHostName(), defaultProxyHost.getPort())) {
                if (proxyAddress != null) {
                    return true;
                }
                // Our proxy is set but no longer available: clear it.
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
            }
        } else if (proxyAddress != null) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(
                    proxyAddress.getHost(), proxyAddress.getPort()));
            return true;
        }
        return false;
    }

    /**
     * Returns true when the registry's "https" scheme ends up using the custom factory. It returns
     * false without changes when TLS is disabled, no custom factory exists, or there is no
     * registry. A missing scheme, or one with any other factory, is replaced by a new scheme on
     * port 443. Registering under the same name overwrites the previous entry.
     */
    private static boolean ensureHttpsScheme(HttpClient client) {

        if (!ProxyHolder.getProxy().isTlsEnabled()) {
            return false;
        }

        SSLSocketFactory customSocketFactory = ApacheSslSocketFactoryProvider.getSocketFactory();
        if (customSocketFactory == null) {
            return false;
        }

        SchemeRegistry schemeRegistry = client.getConnectionManager().getSchemeRegistry();
        if (schemeRegistry == null) {
            return false;
        }

        Scheme httpsScheme = schemeRegistry.getScheme("https");
        if (httpsScheme != null) {

            SocketFactory currentSocketFactory = httpsScheme.getSocketFactory();
            // The references are compared, so a repeat call on the same client leaves the registry
            // alone.
            if (currentSocketFactory == customSocketFactory) {
                return true;
            } else if (currentSocketFactory != SSLSocketFactory.getSocketFactory()) {
                Log.w("MAA", "ApcheHttpClient \uff1aFound user self verify certificate");
            }
        }

        Scheme newHttpsScheme = new Scheme("https", customSocketFactory, 443);
        schemeRegistry.register(newHttpsScheme);
        return true;
    }

    /**
     * Undoes addUserAgentMarker. A value containing "Maa-Proxy" was created wholesale by this
     * class, so it is reset to null. Otherwise only the appended suffix is removed, for example
     * "MyApp/1.0x-via-maa-tls" becomes "MyApp/1.0". Null and empty values are written back
     * unchanged.
     */
    private static void stripUserAgentMarker(HttpClient client) {
        if (client == null) {
            return;
        }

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

    /**
     * Needs a non-null client. Callers reach it only after ensureDefaultProxy returned true, which
     * requires a client. A null user agent becomes the combined default string. Otherwise the
     * suffix is appended once, and the contains check keeps repeated calls from stacking it.
     */
    private static void addUserAgentMarker(HttpClient client) {
        String userAgent = (String) client.getParams().getParameter(CoreProtocolPNames.USER_AGENT);
        if (userAgent == null) {
            userAgent = "Maa-Proxyx-via-maa-tls";
        } else if (!userAgent.contains("x-via-maa-tls")) {
            userAgent = userAgent + "x-via-maa-tls";
        }

        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }
}
