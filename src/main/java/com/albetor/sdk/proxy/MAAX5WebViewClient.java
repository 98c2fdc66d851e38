/*
 * X5 WebViewClient base class. On each of its three request interception overloads, it posts a
 * main-thread task that sets or clears the user agent marker, then delegates to an overridable
 * maa-prefixed hook. SSL errors go through handleReceivedSslError, which proceeds for certificates
 * CertificateChecker trusts and otherwise calls maaOnReceivedSslError. Unlike MAAWebViewClient it
 * has no one-time flags, so the update is posted on every intercepted request.
 */
package com.albetor.sdk.proxy;

import android.os.Bundle;

import com.albetor.sdk.instrumentation.X5WebViewInstrumentation;
import com.albetor.sdk.util.CertificateChecker;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MAAX5WebViewClient extends WebViewClient {
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        applyUserAgent(view);

        return maaShouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        applyUserAgent(webView);

        return maaShouldInterceptRequest(webView, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request, Bundle bundle) {
        applyUserAgent(webView);

        return maaShouldInterceptRequest(webView, request, bundle);
    }

    /**
     * Subclasses override these hooks instead of shouldInterceptRequest so the agent update keeps
     * running; the defaults return the superclass result.
     */
    public WebResourceResponse maaShouldInterceptRequest(WebView webView, String url) {
        return super.shouldInterceptRequest(webView, url);
    }

    public WebResourceResponse maaShouldInterceptRequest(WebView webView, WebResourceRequest request) {
        return super.shouldInterceptRequest(webView, request);
    }

    public WebResourceResponse maaShouldInterceptRequest(WebView webView, WebResourceRequest request, Bundle bundle) {
        return super.shouldInterceptRequest(webView, request, bundle);
    }

    /**
     * The address is read at request time: null, as before Proxy.start succeeds, removes the
     * marker, while any address adds it.
     */
    private static void applyUserAgent(WebView webView) {
        if (Proxy.getAddress() == null) {
            ProxyUtils.runOnMainThread(new UserAgentTask(webView, false));
        } else {
            ProxyUtils.runOnMainThread(new UserAgentTask(webView, true));
        }
    }

    static final class UserAgentTask implements Runnable {

        private boolean proxyEnabled;
        private WebView webView;

        UserAgentTask(WebView webView, boolean proxyEnabled) {
            this.proxyEnabled = proxyEnabled;
            this.webView = webView;
        }

        @Override
        public final void run() {
            // Runs on the main thread through ProxyUtils.runOnMainThread. Both helpers leave the
            // agent unchanged when it is already in the wanted state.
            if (this.proxyEnabled) {
                X5WebViewInstrumentation.setupX5WebViewUserAgent(webView);
            } else {
                X5WebViewInstrumentation.resetX5WebViewUserAgent(webView);
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handleReceivedSslError(view, handler, error);
    }

    /**
     * Default for untrusted certificates: the superclass handling of the error.
     */
    public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Overriding this instead of onReceivedSslError replaces the trust check; overriding
     * maaOnReceivedSslError keeps the check and handles only untrusted certificates.
     */
    public void handleReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (CertificateChecker.isTrustedCertificate(error.getCertificate())) {
            handler.proceed();
        } else {
            maaOnReceivedSslError(view, handler, error);
        }
    }
}
