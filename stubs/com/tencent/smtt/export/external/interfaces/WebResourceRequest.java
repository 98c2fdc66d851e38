/*
 * Stand-in for com.tencent.smtt.export.external.interfaces.WebResourceRequest of the Tencent X5 browser SDK (TBS),
 * which no registry serves. com.tencent.smtt.sdk.WebView hands the platform request on through it.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {

    Uri getUrl();

    boolean isForMainFrame();
}
