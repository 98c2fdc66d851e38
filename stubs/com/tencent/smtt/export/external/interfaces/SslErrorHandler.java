/*
 * Stand-in for com.tencent.smtt.export.external.interfaces.SslErrorHandler of the Tencent X5 browser SDK (TBS),
 * which no registry serves. com.tencent.smtt.sdk.WebView hands the calls on to the platform handler.
 */
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

    void proceed();

    void cancel();
}
