/*
 * Stand-in for com.tencent.smtt.export.external.interfaces.WebResourceError of the Tencent X5 browser SDK (TBS),
 * which no registry serves. com.tencent.smtt.sdk.WebView hands the platform error on through it.
 */
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {

    int getErrorCode();

    CharSequence getDescription();
}
