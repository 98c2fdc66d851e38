package app.stat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.stat.config.StatConfig;
import app.stat.config.StatManager;

/**
 * The current network type for the stat events: "wifi", "mobile", "ethernet", "other" or "none".
 * start() takes the context of the stat config; each getNetworkType() reads the active network.
 */
public class NetworkMonitor {

    private static final NetworkMonitor instance = new NetworkMonitor();

    private volatile Context context;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void start() {
        StatConfig config = StatManager.getInstance().getConfig();
        if (config == null || config.getContext() == null) {
            return;
        }
        context = config.getContext();
    }

    /**
     * "none" before start() and while no network is connected.
     */
    public String getNetworkType() {
        Context context = this.context;
        if (context == null) {
            return "none";
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                default:
                    return "other";
            }
        } catch (Exception e) {
            return "none";
        }
    }
}
