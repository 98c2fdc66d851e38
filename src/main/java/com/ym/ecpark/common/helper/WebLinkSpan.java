/*
 * A clickable text span, drawn in a fixed color without underline, that opens WebActivity for its
 * url and title by passing them in a WebViewBean under the "webview_bean" extra.
 */
package com.ym.ecpark.common.helper;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ym.ecpark.xmall.ui.page.webview.WebActivity;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

public class WebLinkSpan extends ClickableSpan {

    private int color;

    private String url;
    private String title;

    private long lastClickTime = 0;
    public WebLinkSpan(int color, String title,String url) {
        this.color = color;
        this.url = url;
        this.title = title;
    }

    /**
     * Leaves title null.
     */
    public WebLinkSpan(int color,String url) {
        this.color = color;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        //跳转webview
        //默认2s内不让执行第二次
        long nowTime = System.currentTimeMillis();
        // lastClickTime is updated on every tap, even ignored ones, so the gap is measured from
        // the previous tap. After the first tap, taps spaced 1.5 s apart keep being ignored.
        if (nowTime - lastClickTime > 2 * 1000){
            WebViewBean bean = new WebViewBean();
            bean.setUrl(url);
            bean.setTitle(title);
            Intent intent = new Intent(widget.getContext(), WebActivity.class);
            intent.putExtra("webview_bean", bean);
            widget.getContext().startActivity(intent);
        }
        lastClickTime = nowTime;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
