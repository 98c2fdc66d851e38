/*
 * Stand-in for com.albetor.sdk.proxy.ProxyException of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * A failed proxy start, with its code.
 */
package com.albetor.sdk.proxy;

public class ProxyException extends Exception {

    private final int code;

    public ProxyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
