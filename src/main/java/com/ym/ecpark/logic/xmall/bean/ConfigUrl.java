/*
 * Read-only holder for a set of page address strings; each getter returns one field exactly as
 * stored, with no default, so a value never set comes back null.
 */
package com.ym.ecpark.logic.xmall.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

public class ConfigUrl extends BaseBean {
    private String cart_url;
    private String member_url;
    private String obd_share_url;
    private String search_url;
    private String share_poster_url;
    private String share_spread_url;
    private String url;

    public String getCartUrl() {
        return cart_url;
    }

    public String getMemberUrl() {
        return member_url;
    }

    public String getPosterUrl() {
        return share_poster_url;
    }

    /**
     * Returns obd_share_url: the getter and field names differ, so trace this value by the field
     * name.
     */
    public String getQRCodeShareUrl() {
        return obd_share_url;
    }

    public String getSearchUrl() {
        return search_url;
    }

    public String getSpreadUrl() {
        return share_spread_url;
    }

    public String getXmallUrl() {
        return url;
    }
}
