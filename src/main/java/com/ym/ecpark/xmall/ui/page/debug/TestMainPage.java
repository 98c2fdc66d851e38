/*
 * Debug page that shows the original URLs of three web views held by the app's JavascriptManager,
 * at indices 0, 1 and 2, and lets the user copy any of them to the clipboard. The constructor
 * wires the three copy buttons to this page and fills the labels once. Each click reads the URL
 * again through the same getter, so the copied text can differ from the label if the web view has
 * since loaded another page. A missing web view yields null, which Java string concatenation shows
 * as "null" in the label.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ym.ecpark.common.utils.ClipboardUtils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

/**
 * 查看首页、分享页、个人中心的地址
 */
@InsertPageLayout(value = R.layout.page_test_main, parent = R.id.llBaseContent)
@NBSInstrumented
public class TestMainPage extends BaseYmPage implements View.OnClickListener {
    @InjectView(R.id.tvMainUrl)
    private TextView mainUrlView;
    @InjectView(R.id.btnCopyMainUrl)
    private Button copyMainUrlButton;

    @InjectView(R.id.tvShareUrl)
    private TextView shareUrlView;
    @InjectView(R.id.btnCopyShareUrl)
    private Button copyShareUrlButton;

    @InjectView(R.id.tvMemberUrl)
    private TextView memberUrlView;
    @InjectView(R.id.btnCopyMemberUrl)
    private Button copyMemberUrlButton;

    public TestMainPage(PageActivity activity, final int pageCode) {
        super(activity, pageCode);
        // This runs in the constructor, so the injected views must already be set once super
        // returns; otherwise the listener calls here would throw.
        setupTitle();
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitle("首页信息");
    }

    private void setupTitle() {
        copyMainUrlButton.setOnClickListener(this);
        copyMemberUrlButton.setOnClickListener(this);
        copyShareUrlButton.setOnClickListener(this);

        mainUrlView.setText("首页地址：\n" + getMainUrl());
        memberUrlView.setText("个人中心页地址：\n" + getMemberUrl());
        shareUrlView.setText("分享页地址：\n" + getShareUrl());
    }

    /**
     * Index 0 holds the home page. Returns null when no web view is registered at that slot.
     */
    private String getMainUrl() {
        CustomX5WebView customX5WebView = AppContext.getInstance().getJavascriptManager().getWebView(0);
        if (customX5WebView == null) {
            return null;
        }

        return customX5WebView.getOriginalUrl();
    }

    /**
     * Same lookup as getMainUrl, but at index 1.
     */
    private String getShareUrl() {
        CustomX5WebView customX5WebView = AppContext.getInstance().getJavascriptManager().getWebView(1);
        if (customX5WebView == null) {
            return null;
        }

        return customX5WebView.getOriginalUrl();
    }

    /**
     * Same lookup, at index 2.
     */
    private String getMemberUrl() {
        CustomX5WebView customX5WebView = AppContext.getInstance().getJavascriptManager().getWebView(2);
        if (customX5WebView == null) {
            return null;
        }

        return customX5WebView.getOriginalUrl();
    }


    @Override
    public void onClick(View v) {
        // The trace enter and exit calls bracket the whole switch so that each click is recorded
        // as one event. Exit must run after whichever branch is taken.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnCopyMainUrl:
                ClipboardUtils.copyToClipboard(activity, getMainUrl());
                ToastUtils.show(activity, "复制成功");
                break;
            case R.id.btnCopyMemberUrl:
                ClipboardUtils.copyToClipboard(activity, getMemberUrl());
                ToastUtils.show(activity, "复制成功");
                break;
            case R.id.btnCopyShareUrl:
                ClipboardUtils.copyToClipboard(activity, getShareUrl());
                ToastUtils.show(activity, "复制成功");
                break;
            // Clicks from any other view do nothing here but are still traced.
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
