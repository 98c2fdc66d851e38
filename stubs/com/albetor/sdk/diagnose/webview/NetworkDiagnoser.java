/*
 * Stand-in for com.albetor.sdk.diagnose.webview.NetworkDiagnoser of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The SDK's web view network diagnosis; the diagnosis engine is not part of this build, so it runs nothing.
 */
package com.albetor.sdk.diagnose.webview;

import android.content.Context;
import android.webkit.WebView;

public class NetworkDiagnoser {

    public NetworkDiagnoser(Context context, WebView webView, String userId) {
    }

    public void start(boolean showResult) {
    }

    public static void stop(boolean force) {
    }
}
