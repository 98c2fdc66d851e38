/*
 * Installs a WebViewClient on a WebView. On KitKat (API 19) and newer it first enables JavaScript
 * and registers an NBSJavaScriptBridge under "nbsJsBridge" so page scripts can reach it. It can
 * also build the cross-process header value from AgentConfig.
 */
package com.networkbench.agent.impl.instrumentation;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.networkbench.agent.impl.util.AgentConfig;

public class NBSWebLoadInstrument {

    public static void setWebViewClient(WebView webView , WebViewClient webViewClient) {
        try{
            // Below KitKat the client is set without the bridge. If configuring settings or the
            // bridge throws, the error is logged and the client is still set after the try.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                webView.setWebViewClient(webViewClient);
                return;
            }else{
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new NBSJavaScriptBridge(), "nbsJsBridge");
            }
        }catch (Exception e){
            AgentConfig.log.logError("set user agent failed:",e);
        }
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Returns "" when cross-process is disabled or the built header value is empty.
     */
    private static String crocessHeaderStr(){
        if(AgentConfig.getInstance().isCrossProcessEnabled()){
            String crossProcessHeader = AgentConfig.getInstance().getCrossProcessHeader();
            String crossProcessHeaderValue = AgentConfig.buildCrossProcessHeader(crossProcessHeader,AgentConfig.getCrossProcessKey());
            if(!TextUtils.isEmpty(crossProcessHeaderValue)){
                return crossProcessHeaderValue;
            }
        }

        return "";
    }

}
