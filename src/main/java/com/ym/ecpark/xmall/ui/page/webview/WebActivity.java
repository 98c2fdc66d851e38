/*
 * Shows one web page in its own activity. onCreate applies a translucent status bar, inflates the
 * layout and wires the back button, pull-to-refresh and progress bar. The first onResume reads a
 * WebViewBean from the intent extra "webview_bean", shows its title, registers the web view with
 * the app's JavaScript manager, passes it the returned bridge tag and loads the URL. onDestroy
 * unregisters the same web view.
 */
package com.ym.ecpark.xmall.ui.page.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ym.ecpark.common.utils.StatusBarUtils;
import com.ym.ecpark.common.view.SwipeNoConflictView;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import com.ym.ecpark.logic.base.AppContext;

import java.io.Serializable;

import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(parent = R.id.layout_content, value = R.layout.web_activity_content)
public class WebActivity extends AppCompatActivity {

    @InjectView(R.id.iv_page_progress)
    private ProgressBar progressBar;

    @InjectView(R.id.swipe_layout)
    private SwipeNoConflictView swipeLayout;
    private WebViewBean webViewBean;
    private CustomX5WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatusBar(this);
        setContentView(R.layout.activity_web);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the bean only on the first resume, so the title and URL from the intent are
        // applied and registerWebView is called once.
        if (webViewBean == null) {
            loadWebViewBean();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().getJavascriptManager().unregisterWebView(webView);
    }

    /**
     * If the intent, the extra or its type is missing, webViewBean stays null, so the next
     * onResume tries again; an empty URL still keeps the bean and title but skips registration and
     * loading.
     */
    private void loadWebViewBean() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        Serializable serializable = intent.getSerializableExtra("webview_bean");
        if (serializable == null) {
            return;
        }
        if (serializable instanceof WebViewBean) {
            webViewBean = (WebViewBean) serializable;

            TextView tvTitle = findViewById(R.id.tv_web_title);
            tvTitle.setText(webViewBean.getTitle());

            if (TextUtils.isEmpty(webViewBean.getUrl())) {
                return;
            }

            // The bridge tag is set on the web view before loadUrl, so it is in place when the
            // page starts loading.
            int tag = AppContext.getInstance().getJavascriptManager().registerWebView(webView);
            webView.setJavascriptBridgeTag(tag);
            webView.loadUrl(webViewBean.getUrl());
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        // The injected fields are assigned explicitly here from the inflated activity layout.
        progressBar = findViewById(R.id.iv_page_progress);
        swipeLayout = findViewById(R.id.swipe_layout);
        webView = findViewById(R.id.webv_producer_task_list);
        webView.setSwipeRefresh(swipeLayout);
        // The spinner is cleared at once rather than when the reload ends; load progress is shown
        // by the progress bar instead.
        swipeLayout.setOnRefreshListener(() -> {
            webView.reload();
            swipeLayout.setRefreshing(false);
        });

        webView.setProgressbar(progressBar);
        // A page title replaces the header only after the bean is loaded, only when it is
        // non-empty, and only when the bean gave no title, so an intent title always wins.
        webView.setOnTitleListener((x5WebView, title) -> {
            if (webViewBean == null) {
                return;
            }
            if (TextUtils.isEmpty(title)) {
                return;
            }
            if (!TextUtils.isEmpty(webViewBean.getTitle())) {
                return;
            }
            ((TextView) findViewById(R.id.tv_web_title)).setText(title);
        });
    }
}
