/*
 * Shows a web page under a title bar, taking the page address and title from a serialized bean in
 * the launching intent. onCreate builds the views and registers the activity with the shared
 * JavaScript manager. The first onResume then reads the bean and loads its URL. A title reported
 * by the page fills the center title only when the bean gives none. The registration lasts until
 * onDestroy removes it, and onJavascriptCall does nothing with incoming calls.
 */
package com.ym.ecpark.common.webview;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.ym.ecpark.common.util.StatusBarUtil;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.javascript.manager.JavascriptCallback;
import com.ym.ecpark.logic.webview.bean.WebViewBean;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.view.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.view.webview.SwipeWebView;

import java.io.Serializable;

import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

import org.json.JSONObject;

@InsertPageLayout(value = R.layout.page_webview, parent = R.id.llBaseContent)
@Instrumented
public class WebActivity extends AppCompatActivity implements JavascriptCallback {

    private WebViewBean webViewBean;
    @InjectView(R.id.swipeWebView)
    private SwipeWebView swipeWebView;
    private CustomX5WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white10));
        setContentView(R.layout.activity_webview);
        // initViews must run before any onResume, because loadWebViewBean uses the webView field
        // assigned there.
        initViews();
        registerListener();
    }

    private void initViews() {
        findViewById(R.id.ivTitleLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The view is looked up from the layout just set; webView is taken from it and kept for
        // later loading.
        swipeWebView = (SwipeWebView) findViewById(R.id.swipeWebView);
        webView = swipeWebView.getWebView();
        webView.setJavascriptBridgeTag(3);
        webView.setOnTitleListener(new CustomX5WebView.TitleListener() {
            @Override
            public void onTitleChanged(CustomX5WebView view, String title) {
                // Titles that arrive before the bean is loaded are dropped by this null check, and
                // a non-empty bean title always wins over the page title.
                if (webViewBean != null && !TextUtils.isEmpty(title)) {
                    if (TextUtils.isEmpty(webViewBean.getTitle())) {
                        ((TextView) findViewById(R.id.tvTitleCenter)).setText(title);
                    }
                }
            }
        });
    }

    private void registerListener() {
        AppContext.getInstance().getJavascriptManager().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the bean only on the first resume, so the title and URL from the intent are
        // applied once.
        if (webViewBean == null) {
            loadWebViewBean();
        }
    }

    private void loadWebViewBean() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Serializable serializable = intent.getSerializableExtra("webview_bean");
        // A missing or wrongly typed extra leaves webViewBean null, so the next onResume tries
        // again.
        if (serializable != null && serializable instanceof WebViewBean) {
            webViewBean = (WebViewBean) serializable;
            ((TextView)findViewById(R.id.tvTitleCenter)).setText(webViewBean.getTitle());
            if (!TextUtils.isEmpty(webViewBean.getUrl())) {
                String url = webViewBean.getUrl();
                // The cast goes through Object so the check compiles for any CustomX5WebView type;
                // a platform WebView is loaded through WebviewInstrumentation, anything else
                // through its own loadUrl.
                if (!((Object) webView instanceof WebView)) {
                    webView.loadUrl(url);
                } else {
                    WebviewInstrumentation.loadUrl((WebView) (Object) webView, url);
                }
            }
        }
    }

    @Override
    public void onJavascriptCall(int action, String methodName, JSONObject params, String callbackId) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removal pairs with the addCallback in registerListener, so the manager stops
        // holding this destroyed activity.
        AppContext.getInstance().getJavascriptManager().removeCallback(this);
    }
}
