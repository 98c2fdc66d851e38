/*
 * Stand-in for com.tencent.smtt.export.external.interfaces.SslError of the Tencent X5 browser SDK (TBS),
 * which no registry serves. com.tencent.smtt.sdk.WebView hands the platform SSL error on through it.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.http.SslCertificate;

public interface SslError {

    SslCertificate getCertificate();
}
