/*
 * Reads the active network's capabilities from ConnectivityManager to tell whether it offers
 * internet, whether it runs over Wi-Fi, and which transport it uses. Every query goes through
 * capabilities(). That returns null when the context, the service or the active network is
 * missing, so each answer falls back to false or "none".
 */
package com.ym.ecpark.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * The state of the device's network connection.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    public static boolean isConnected(Context context) {
        NetworkCapabilities caps = capabilities(context);
        // The internet capability means the network claims internet access, not that the access
        // has been validated.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * "wifi", "mobile", "ethernet", "other", or "none" without a connection.
     */
    public static String getNetworkType(Context context) {
        NetworkCapabilities caps = capabilities(context);
        if (caps == null) {
            return "none";
        }
        // Transports are checked in this order, so a network reporting both Wi-Fi and cellular
        // gives "wifi".
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }
}
