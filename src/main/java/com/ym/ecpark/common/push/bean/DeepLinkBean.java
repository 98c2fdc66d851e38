/*
 * Holds the pieces of a deep link: the parsed Uri, its scheme, host and parameter string, and a
 * title. The fields are set and read only through plain accessors, and nothing here keeps the
 * parts in step with the Uri, so a caller that changes one must set the others itself.
 */
package com.ym.ecpark.common.push.bean;

import android.net.Uri;

import com.ym.ecpark.logic.base.bean.BaseBean;

public class DeepLinkBean extends BaseBean {
    private Uri uri;
    private String scheme;
    private String host;
    private String param;
    private String title;

    public String getHost() {
        return host;
    }

    public String getParam() {
        return param;
    }

    public String getScheme() {
        return scheme;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Builds a debug string with every field; string fields are wrapped in quotes, so a null
        // string prints as 'null' inside quotes.
        return "DeepLinkBean{" +
                "uri=" + uri +
                ", scheme='" + scheme + '\'' +
                ", host='" + host + '\'' +
                ", param='" + param + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
