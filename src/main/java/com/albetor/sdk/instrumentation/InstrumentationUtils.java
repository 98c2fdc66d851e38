/*
 * Keeps a process-wide list of proxy addresses and answers whether a host and port, or a Proxy,
 * matches one of them. onAddressChange adds addresses and skips any whose host and port are
 * already listed; containsAddress and matchesProxy then scan that list. Other helpers flag https
 * on API levels below 17, fetch the current proxy from ProxyHolder, and insert a marker into https
 * URLs.
 */
package com.albetor.sdk.instrumentation;

import android.os.Build;
import android.util.Log;

import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.proxy.ProxyHolder;

import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class InstrumentationUtils {
    private static final String TAG = "MAA";
    /**
     * Copy-on-write, so each scan iterates a snapshot and never sees a
     * ConcurrentModificationException while another thread adds an address.
     */
    private static CopyOnWriteArrayList<Address> addresses = new CopyOnWriteArrayList();
    private static boolean webViewProxySet = false;

    static boolean containsAddress(String host, int port) {
        Iterator i$ = addresses.iterator();

        Address addr;
        do {
            if(!i$.hasNext()) {
                return false;
            }

            addr = (Address)i$.next();
        } while(!addr.getHost().equals(host) || addr.getPort() != port);

        return true;
    }

    /**
     * checkOnly picks the unresolved form of each address's proxy, otherwise the resolved form;
     * the first equal entry returns true, and an empty list returns false.
     */
    static boolean matchesProxy(Proxy proxy, boolean checkOnly) {
        Iterator i$ = addresses.iterator();

        Address addr;
        do {
            if(!i$.hasNext()) {
                return false;
            }

            addr = (Address)i$.next();
        } while(!proxy.equals(checkOnly?addr.getUnresolvedHttpProxy():addr.getHttpProxy()));

        return true;
    }

    public static void onAddressChange(Address address) {
        // A null address is ignored. For a duplicate host and port the stored entry is kept, so
        // the first Address for that pair wins.
        if(address != null) {
            boolean exists = false;
            Iterator i$ = addresses.iterator();

            while(i$.hasNext()) {
                Address addr = (Address)i$.next();
                if(addr.getHost().equals(address.getHost()) && addr.getPort() == address.getPort()) {
                    exists = true;
                    break;
                }
            }

            if(!exists) {
                addresses.add(address);
            }

        }
    }

    static void setWebViewProxy() {
        if(!webViewProxySet) {
            webViewProxySet = true;
            Log.d("MAA", "proxyutil set webview proxy");
        }
    }


    /**
     * A null URL counts as legacy, as does an https URL below API 17; http never does, on any API
     * level.
     */
    static boolean isLegacyHttpsUrl(URL url) {
        return url == null || isLegacyHttpsScheme(url.getProtocol());
    }

    static boolean isLegacyHttpsUri(URI uri) {
        return uri == null || isLegacyHttpsScheme(uri.getScheme());
    }

    private static boolean isLegacyApi() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    static boolean isHttpsScheme(String scheme) {
        return "https".equalsIgnoreCase(scheme);
    }

    public static Proxy getHttpProxy() {
        Address addr = ProxyHolder.getProxy().getAddress();
        return addr == null?null:addr.getHttpProxy();
    }

    static boolean isLegacyHttpsScheme(String scheme) {
        return isHttpsScheme(scheme) && isLegacyApi();
    }

    // Inserts the marker right after the "https://" prefix.
    public static String rebuildUrlForHandshake(String url) {
        StringBuilder sb = new StringBuilder(url);
        sb.insert(8, "x-via-maa-tls");
        return sb.toString();
    }
}
