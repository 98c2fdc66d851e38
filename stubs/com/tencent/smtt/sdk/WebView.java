/*
 * Stand-in for com.tencent.smtt.sdk.WebView of the Tencent X5 browser SDK (TBS), which no
 * registry serves. It is a FrameLayout holding a platform android.webkit.WebView and hands every
 * call on to it; the platform client callbacks are handed on to the X5 WebViewClient and
 * WebChromeClient set here, with this view as their WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

/**
 * Always renders with the platform WebView, unlike the X5 SDK's view, which uses the X5 core when
 * one is loaded and the system view only otherwise. Its settings, history list and client
 * callbacks reach callers through this package's wrapper types around platform objects.
 */
public class WebView extends FrameLayout {

    private final android.webkit.WebView systemWebView;
    private WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        systemWebView = new android.webkit.WebView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                WebView.this.onScrollChanged(l, t, oldl, oldt);
            }
        };
        super.addView(systemWebView, -1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Views added by the caller go into the web view itself, which lays them out absolutely. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (systemWebView == null) {
            super.addView(child, index, params);
        } else {
            systemWebView.addView(child, index, params);
        }
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(systemWebView.getSettings());
        }
        return settings;
    }

    public void loadUrl(String url) {
        systemWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        systemWebView.loadUrl(url, additionalHttpHeaders);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> resultCallback) {
        systemWebView.evaluateJavascript(script, resultCallback == null ? null
                : new android.webkit.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        resultCallback.onReceiveValue(value);
                    }
                });
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        systemWebView.removeJavascriptInterface(name);
    }

    public void reload() {
        systemWebView.reload();
    }

    public void stopLoading() {
        systemWebView.stopLoading();
    }

    public boolean canGoBack() {
        return systemWebView.canGoBack();
    }

    public void goBack() {
        systemWebView.goBack();
    }

    public boolean canGoBackOrForward(int steps) {
        return systemWebView.canGoBackOrForward(steps);
    }

    public void goBackOrForward(int steps) {
        systemWebView.goBackOrForward(steps);
    }

    public void clearHistory() {
        systemWebView.clearHistory();
    }

    public void clearView() {
        systemWebView.clearView();
    }

    public WebBackForwardList copyBackForwardList() {
        android.webkit.WebBackForwardList list = systemWebView.copyBackForwardList();
        return list == null ? null : new WebBackForwardList(list);
    }

    public String getUrl() {
        return systemWebView.getUrl();
    }

    public String getOriginalUrl() {
        return systemWebView.getOriginalUrl();
    }

    public String getTitle() {
        return systemWebView.getTitle();
    }

    public Picture capturePicture() {
        return systemWebView.capturePicture();
    }

    public int getWebScrollY() {
        return systemWebView.getScrollY();
    }

    public void onPause() {
        systemWebView.onPause();
    }

    public void onResume() {
        systemWebView.onResume();
    }

    public void destroy() {
        systemWebView.destroy();
    }

    public void setWebViewClient(final WebViewClient client) {
        if (client == null) {
            systemWebView.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        // Only the platform callbacks overridden below reach the X5 client. Any other event takes
        // the platform default, whereas the SDK's view reports more events to its WebViewClient.
        // Both shouldOverrideUrlLoading forms arrive at the client as the URL string.
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
                                                    android.webkit.WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(WebView.this, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
                client.doUpdateVisitedHistory(WebView.this, url, isReload);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                                        String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceError error) {
                client.onReceivedError(WebView.this, wrap(request), wrap(error));
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                            android.webkit.WebResourceResponse errorResponse) {
                client.onReceivedHttpError(WebView.this, wrap(request), wrap(errorResponse));
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler,
                                           android.net.http.SslError error) {
                client.onReceivedSslError(WebView.this, wrap(handler), wrap(error));
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                            String url) {
                return unwrap(client.shouldInterceptRequest(WebView.this, url));
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                            android.webkit.WebResourceRequest request) {
                return unwrap(client.shouldInterceptRequest(WebView.this, wrap(request)));
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        if (client == null) {
            systemWebView.setWebChromeClient(null);
            return;
        }
        // Only progress, title and onShowFileChooser reach the X5 client, so its openFileChooser
        // is never called here. Other chrome events, such as JavaScript dialogs, take the platform
        // default instead of reaching the WebChromeClient as in the SDK's view.
        systemWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view,
                                             final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                             final android.webkit.WebChromeClient.FileChooserParams params) {
                ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        filePathCallback.onReceiveValue(value);
                    }
                };
                WebChromeClient.FileChooserParams x5Params = params == null ? null
                        : new WebChromeClient.FileChooserParams() {
                            @Override
                            public String[] getAcceptTypes() {
                                return params.getAcceptTypes();
                            }
                        };
                return client.onShowFileChooser(WebView.this, callback, x5Params);
            }
        });
    }

    private static WebResourceRequest wrap(final android.webkit.WebResourceRequest request) {
        if (request == null) {
            return null;
        }
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }
        };
    }

    private static WebResourceError wrap(final android.webkit.WebResourceError error) {
        if (error == null) {
            return null;
        }
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return error.getErrorCode();
            }

            @Override
            public CharSequence getDescription() {
                return error.getDescription();
            }
        };
    }

    private static WebResourceResponse wrap(android.webkit.WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
    }

    private static android.webkit.WebResourceResponse unwrap(WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        android.webkit.WebResourceResponse result = new android.webkit.WebResourceResponse(
                response.getMimeType(), response.getEncoding(), response.getData());
        if (response.getStatusCode() > 0) {
            result.setStatusCodeAndReasonPhrase(response.getStatusCode(), response.getReasonPhrase());
        }
        if (response.getResponseHeaders() != null) {
            result.setResponseHeaders(response.getResponseHeaders());
        }
        return result;
    }

    private static SslErrorHandler wrap(final android.webkit.SslErrorHandler handler) {
        return new SslErrorHandler() {
            @Override
            public void proceed() {
                handler.proceed();
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        };
    }

    /**
     * The wrapper gives only the certificate. The SDK's own SslError also reports the primary
     * error and the failing URL.
     */
    private static SslError wrap(final android.net.http.SslError error) {
        return new SslError() {
            @Override
            public SslCertificate getCertificate() {
                return error.getCertificate();
            }

        };
    }
}
