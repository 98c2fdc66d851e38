/*
 * WebViewClient base class that, before intercepted requests, posts a main-thread task that adds
 * or removes the proxy marker on the user agent. It also lets pages proceed past SSL errors when
 * CertificateChecker trusts the certificate. Subclasses override the maa-prefixed hooks instead of
 * the platform callbacks, so these steps still run. Two flags let the user agent update come
 * either from an explicit initInterceptor call or from request interception, whichever happens
 * first.
 */
package com.albetor.sdk.proxy;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetor.sdk.util.CertificateChecker;

public class MAAWebViewClient extends WebViewClient{

    private boolean initializedBySuper = false;
    private boolean initializedByUser = false;

    /**
     * Returns early once request interception has run. After this method sets its flag, request
     * interception no longer updates the agent.
     */
    protected void initInterceptor(WebView webView) {
        if (this.initializedBySuper) {
            Log.d("MAA","Interceptor is already init in super method.");
            return;
        }
        if (webView == null) {
            Log.w("MAA","initInterceptor webview is null");
            return;
        }

        initializedByUser = true;
        updateUserAgent(webView);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Trusted certificates proceed without calling the hook. Others go to
        // maaOnReceivedSslError, whose default is the platform handling of the error.
        if (CertificateChecker.isTrustedCertificate(error.getCertificate())) {
            handler.proceed();
        } else {
            maaOnReceivedSslError(view, handler, error);
        }
    }

    public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        initInterceptorOnRequest(view);
        return maaShouldInterceptRequest(view, url);
    }

    /**
     * Default hooks return the superclass result; subclasses override them so the user agent
     * update in the callbacks above still happens.
     */
    public WebResourceResponse maaShouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        initInterceptorOnRequest(view);
        return maaShouldInterceptRequest(view, request);
    }

    public WebResourceResponse maaShouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Until initInterceptor has been called, every intercepted request sets the flag and posts
     * another agent update. Each update reads the proxy address current at that request.
     */
    private void initInterceptorOnRequest(WebView view) {
        if (initializedByUser){
            Log.d("MAA", "Init interceptor is already call by user.");
            return;
        }
        initializedBySuper = true;
        updateUserAgent(view);
    }

    static final class UserAgentTask implements Runnable {

        private boolean proxyEnabled;
        private WebView webView;

        UserAgentTask(WebView webView, boolean proxyEnabled) {
            this.proxyEnabled =  proxyEnabled;
            this.webView = webView;
        }

        @Override
        public final void run() {
            // user agent is read before and after the update; the values are not used
            webView.getSettings().getUserAgentString();
            if (this.proxyEnabled) {
                CertificateChecker.setupUserAgent(webView);
            } else {
                CertificateChecker.resetUserAgent(webView);
            }
            webView.getSettings().getUserAgentString();
        }
    }

    /**
     * A null address, as before Proxy.start succeeds, posts a reset; any address posts a setup.
     */
    private static void updateUserAgent(WebView webView) {
        if (Proxy.getAddress() == null) {
            ProxyUtils.runOnMainThread(new UserAgentTask(webView, false));
        } else {
            ProxyUtils.runOnMainThread(new UserAgentTask(webView, true));
        }
    }
}
