/*
 * Stand-in for com.albetor.sdk.proxy.ProxyHolder of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The state of the SDK's local proxy. No proxy engine runs here: there is no address, TLS handling is off and the service is never ready.
 */
package com.albetor.sdk.proxy;

public class ProxyHolder {

    private static final ProxyHolder PROXY = new ProxyHolder();

    private boolean webviewProxy;

    public static ProxyHolder getProxy() {
        return PROXY;
    }

    public Address getAddress() {
        return null;
    }

    public Address getProxyAddress() {
        return getAddress();
    }

    public boolean isTlsEnabled() {
        return false;
    }

    public boolean isServiceReady(boolean viaProxy) {
        return false;
    }

    public void setWebviewProxy(boolean webviewProxy) {
        this.webviewProxy = webviewProxy;
    }
}
