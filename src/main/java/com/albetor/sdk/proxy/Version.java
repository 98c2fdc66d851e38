/*
 * Supplies the SDK version string that Proxy logs at start and returns from getVersion.
 */
package com.albetor.sdk.proxy;

public class Version {

    public static String sdkVersion() {
        return "7.11.0.16.0";
    }
}
