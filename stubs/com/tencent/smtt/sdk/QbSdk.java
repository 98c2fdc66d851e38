/*
 * Stand-in for com.tencent.smtt.sdk.QbSdk of the Tencent X5 browser SDK (TBS), which no registry
 * serves. No X5 core is ever installed here: the web views of this stand-in always use the
 * platform WebView, so initialisation reports the X5 view as not loaded and the core version as 0.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean success);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    /** The platform WebView is always used, so there is nothing to switch. */
    public static void forceSysWebView() {
    }

    public static int getTbsVersion(Context context) {
        return 0;
    }
}
