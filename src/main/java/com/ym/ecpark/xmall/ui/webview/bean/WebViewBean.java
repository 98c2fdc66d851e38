/*
 * Holds a page title, URL and arbitrary data for opening a web page, and derives two display flags
 * whenever the URL is set. isImmerse comes from the immerse parameter and isDarkMode from
 * darkMode, each true only when the value read is "1".
 */
package com.ym.ecpark.xmall.ui.webview.bean;

import android.net.Uri;

import com.ym.ecpark.logic.base.bean.BaseBean;

import com.ym.ecpark.common.utils.StringUtils;

public class WebViewBean extends BaseBean {

    private String title;
    private String url;
    private Object data;

    private final String par_dark = "darkMode";

    private final String par_immerse = "immerse";

    private boolean isImmerse;

    private boolean isDarkMode;

    public Object getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDarkMode() {
        return isDarkMode;
    }

    public boolean isImmerse() {
        return isImmerse;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        // An empty URL is ignored, keeping the previous url and both flags.
        if (StringUtils.isNotEmpty(url)) {
            this.url = url;
            // getQueryParameter throws UnsupportedOperationException for opaque URIs such as
            // "mailto:x".
            Uri uri = Uri.parse(url);
            String param = uri.getQueryParameter(par_immerse);

            if (StringUtils.isEmpty(param)) {
                int immerseIndex = url.indexOf(par_immerse + "=");
                if (immerseIndex > 1) {
                    // Reads exactly one character after '=', or "" when the URL ends right after
                    // it, which makes the flag false.
                    param = url.substring(immerseIndex + par_immerse.length()+1, Math.min(immerseIndex + par_immerse.length()+2, url.length()));
                }
            }

            // Through the query path, "true" or "10" give false; only "1" sets the flag.
            isImmerse = "1".equals(param);

            param = uri.getQueryParameter(par_dark);
            if (StringUtils.isEmpty(param)) {
                int index = url.indexOf(par_dark + "=");
                if (index > 1) {
                    param = url.substring(index + par_dark.length()+1, Math.min(index + par_dark.length()+2, url.length()));
                }
            }

            // Same rule as immerse: true only when the read value is "1".
            isDarkMode = "1".equals(param);
        }
    }

    @Override
    public String toString() {
        return "WebViewBean{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", data=" + data +
                '}';
    }
}
