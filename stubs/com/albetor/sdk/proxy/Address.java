/*
 * Stand-in for com.albetor.sdk.proxy.Address of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The host and port of the SDK's local proxy.
 */
package com.albetor.sdk.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class Address {

    private final String host;
    private final int port;

    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Proxy getHttpProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    public Proxy getUnresolvedHttpProxy() {
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
