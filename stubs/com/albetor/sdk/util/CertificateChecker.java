/*
 * Stand-in for com.albetor.sdk.util.CertificateChecker of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * Trusts only certificates the SDK's local proxy issued; no proxy runs here, so none is trusted. The user-agent marker is added and removed as X5WebViewInstrumentation does for X5 web views.
 */
package com.albetor.sdk.util;

import android.net.http.SslCertificate;
import android.text.TextUtils;
import android.webkit.WebView;

public class CertificateChecker {

    private static final String MARKER = "x-via-maa-tls";

    public static boolean isTrustedCertificate(SslCertificate certificate) {
        return false;
    }

    public static void setupUserAgent(WebView webView) {
        String old = webView.getSettings().getUserAgentString();
        if (TextUtils.isEmpty(old)) {
            webView.getSettings().setUserAgentString("Maa-Proxy" + MARKER);
        } else if (!old.endsWith(MARKER)) {
            webView.getSettings().setUserAgentString(old + MARKER);
        }
    }

    public static void resetUserAgent(WebView webView) {
        String old = webView.getSettings().getUserAgentString();
        if (old != null && old.contains(MARKER)) {
            old = old.replace(MARKER, "");
            if (old.equalsIgnoreCase("Maa-Proxy")) {
                old = "";
            }
            webView.getSettings().setUserAgentString(old);
        }
    }
}
