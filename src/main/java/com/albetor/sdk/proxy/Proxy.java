/*
 * Static entry point of the SDK. start checks the current process, records startup through
 * StartupMonitor, and starts ProxyClient once, keeping a started flag and the chosen ProxyOptions.
 * Several other methods depend on that flag and return null or false, leave the URL unchanged, or
 * skip work until start succeeds; getAddress, supportWebview and setViaProxy reach the running
 * proxy through ProxyHolder. It also rewrites URLs to go through the proxy address, installs
 * MAAWebViewClient instances, and starts network diagnosis either inline on a WebView or in
 * MaaDiagnoseActivity.
 */
package com.albetor.sdk.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.albetor.sdk.diagnose.webview.NetworkDiagnoser;
import com.albetor.sdk.monitor.startup.StartupMonitor;
import com.albetor.sdk.util.AppUtils;
import com.albetor.sdk.util.CertificateChecker;
import com.albetor.sdk.util.LogSharer;

import java.security.cert.X509Certificate;
import java.util.Locale;

public class Proxy {

    /**
     * Set only after ProxyClient.startProxy returns without throwing, so a failed start leaves it
     * false and start can be called again.
     */
    private static boolean started = false;
    /**
     * Options from the last start call that got past the process check; they are kept even when
     * startProxy then fails, and networkDiagnosis reads their userId.
     */
    private static ProxyOptions options;
    /**
     * Latest inline diagnoser; a new diagnosis first stops the previous one.
     */
    private static NetworkDiagnoser diagnosis;

    /**
     * Start the proxy with default options
     * @param context context
     */
    public static int start(Context context) {
        return start(context, new ProxyOptions());
    }

    /**
     * Returns 0 when the proxy is already running, when this process is excluded, and on success.
     * A ProxyException returns its own code, and any other throwable returns -6. Synchronized so
     * concurrent calls cannot both start the proxy.
     */
    public static synchronized int start(Context context, ProxyOptions options) {
        try {
            if (started) {
                Log.i("MAA", "Proxy is already running.");
                return 0;
            }

            // 判断当前进程是否需要开启代理
            if (isExcludedProcess(context, options)) {
                return 0;
            }

            Log.i("MAA", String.format(Locale.US, "Proxy isSimplify: %b", isSimplify()));
            Log.i("MAA", String.format(Locale.US, "Proxy version: %s", Version.sdkVersion()));
            Log.i("MAA",
                    String.format(Locale.US, "targetSdkVersion: %d", context.getApplicationInfo().targetSdkVersion));
            Log.i("MAA", String.format(Locale.US, "SDK_INT: %d", Build.VERSION.SDK_INT));

            if (options == null) {
                options = new ProxyOptions();
            }
            // The monitor gets the user id before the start attempt and is released in the finally
            // block whatever the outcome.
            StartupMonitor monitor = StartupMonitor.getInstance();
            monitor.init(context, options.userId);
            try {
                if (options == null) {
                    options = new ProxyOptions();
                }
                Proxy.options = options;
                ProxyClient.startProxy(context, options);
                started = true;
            } catch (ProxyException proxyException) {
                Log.e("MAA", "Failed to initialize the proxy: " + proxyException.getMessage());
                monitor.recordError(proxyException);
                return proxyException.getCode();
            } catch (Throwable t) {
                Log.e("MAA", "Error occurred while proxy start", t);
                monitor.recordError(t);
                return -6;
            } finally {
                monitor.release();
            }
            return 0;
        } catch (Throwable t) {
            Log.e("MAA", "Error occurred while call proxy start", t);
            return -6;
        }
    }

    public static boolean isStarted() {
        return started;
    }

    /**
     * Null before a successful start; afterwards, whatever the running proxy reports. The WebView
     * clients use this to choose between adding and removing the user agent marker.
     */
    public static Address getAddress() {
        if (started == false) {
            return null;
        }
        return ProxyHolder.getProxy().getAddress();
    }

    public static synchronized void stop() {
        // Do nothing;
    }

    /**
     * Ignored before start, so this call does not enable proxy support for clients installed
     * earlier.
     */
    public static void supportWebview() {
        if (started) ProxyHolder.getProxy().setWebviewProxy(true);
    }

    public static String getVersion() {
        return Version.sdkVersion();
    }

    public static boolean isSimplify() {
        return true;
    }

    /**
     * Checks that the server certificate is trusted
     * @param sslCertificate The SSL certificate to be checked
     * @return Whether the certificate is trustworthy
     */
    public static boolean checkSslCertificate(SslCertificate sslCertificate) {
        return CertificateChecker.isTrustedCertificate(sslCertificate);
    }

    /**
     * 根据当前的Proxy设置生成代理后的URL
     *
     * @param url The original URL to be proxied
     * @return The proxied URL
     */
    public static String getProxifiedUrl(String url) {
        try {
            Address address = getAddress();
            // Returns the input unchanged for an empty URL and a missing address, and also for
            // URLs without "://", for file URLs and on any exception.
            if (TextUtils.isEmpty(url) || address == null) {
                return url;
            }
            int indexOfSchemeSeparator = url.indexOf("://");
            if (indexOfSchemeSeparator != -1) {
                String scheme = url.substring(0, indexOfSchemeSeparator);
                if ("file".equalsIgnoreCase(scheme)) {
                    // Don't proxy file: URLs
                    return url;
                }
                String proxyAuthority = String.format(Locale.US,
                        "%s:%d",
                        address.getHost(),
                        address.getPort());
                String restOfUrl = url.substring(indexOfSchemeSeparator + 3);
                if (restOfUrl.startsWith(proxyAuthority)) {
                    // Already proxified
                    return url;
                }
                return String.format(Locale.US,
                        "%s://%s/%s",
                        scheme,
                        proxyAuthority,
                        restOfUrl);
            } else {
                return url;
            }
        } catch (Throwable t) {
            return url;
        }
    }

    /**
     * Returns true for a process listed in options.excludedProcesses, for an empty package name,
     * and for the process named after the package plus ":maa_remote", as "com.x.app:maa_remote"
     * for package "com.x.app".
     */
    private static boolean isExcludedProcess(Context context, ProxyOptions options){
        String processName = AppUtils.getProcessName(context);
        if (options != null && options.excludedProcesses.contains(processName)) {
            Log.w("MAA", "process: " + processName + " not start MAA");
            return true;
        }

        String pkgName = AppUtils.getPackageName(context);
        if (TextUtils.isEmpty(pkgName)) {
            Log.e("MAA", "packageName is empty not start MAA");
            return true;
        }

        if ((pkgName + ":maa_remote").equals(processName)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the proxy's isServiceReady result for the value; returns false before start, or if
     * that call throws, in which case the throwable is discarded.
     */
    public static boolean setViaProxy(boolean value) {
        try {
            if (started) {
                boolean success = ProxyHolder.getProxy().isServiceReady(value);
                Log.i("MAA", String.format(Locale.US,
                        "setViaProxy %s, value=%b",
                        success ? "success" : "fail",
                        value));
                return success;
            } else {
                Log.w("MAA", "setViaProxy fail, should call Proxy.start");
            }
        } catch (Throwable t) {
            // catch any throwable
        }

        return false;
    }

    public static void setupWebview(WebView webView, MAAWebViewClient MAAWebViewClient) {
        setupWebview(webView, MAAWebViewClient, null);
    }

    /**
     * Null arguments throw IllegalArgumentException. The user agent and client are applied even
     * before start, but proxy support is enabled only after a successful start.
     */
    public static void setupWebview(WebView webView, MAAWebViewClient MAAWebViewClient, String userAgent) {
        if (webView == null || MAAWebViewClient == null) {
            throw new IllegalArgumentException("webview and webviewClient must not be null");
        }

        if (userAgent != null) {
            webView.getSettings().setUserAgentString(userAgent);
        }
        webView.setWebViewClient(MAAWebViewClient);

        if (started == false) {
            Log.e("MAA", "Please call Proxy.start first");
            return;
        }
        Proxy.supportWebview();
    }

    public interface NetDiagnosisListener {
        void onCompleted(String params);
    }

    public interface AccesslogListener {
        void onAccesslog(String log);
    }

    public interface CheckServerTrustedListener {
        /**
         * @param host  server 提交的 host
         * @param chain 远端证书链
         * @return Returns true if the server certificates can be trusted
         */
        boolean onCheckServerTrusted(String host, X509Certificate[] chain);
    }

    public static void shareLog(Activity activity) {
        new LogSharer(activity).share();
    }

    /**
     * Both arguments are checked first. Later failures are logged, not thrown. The diagnoser gets
     * the application context and the user id from the stored options, or an empty string.
     */
    public static synchronized void networkDiagnosis(Context context, WebView webView) {
        if (webView == null) {
            throw new IllegalArgumentException("webview can not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        try {
            if (diagnosis != null) {
                NetworkDiagnoser.stop(true);
            }
            String userId = "";
            if (options != null) {
                userId = options.userId;
            }
            diagnosis = new NetworkDiagnoser(context.getApplicationContext(), webView, userId);
            diagnosis.start(true);
        } catch (Throwable t) {
            Log.e("MAA", "start diagnosis error", t);
        }
    }

    /**
     * Opens MaaDiagnoseActivity with the user id as the "userid" extra; it is empty when no start
     * call has stored options.
     */
    public static synchronized void networkDiagnosis(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null");
        }
        String userId = "";
        if (options != null) {
            userId = options.userId;
        }
        Intent intent = new Intent(activity, MaaDiagnoseActivity.class);
        intent.putExtra("userid", userId);
        activity.startActivity(intent);
    }

}
