package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay payment SDK, a billing service no registry serves. A web page's link to
 * Alipay's cashier (a host under alipay.com) is taken over as the SDK would, but no payment is
 * made: the answer is always unpaid, result code "6001" (cancelled by the user) with no page to
 * return to. Other links are left to the web view.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        if (callback != null) {
            callback.onPayResult(new H5PayResultModel("6001", ""));
        }
        return true;
    }
}
