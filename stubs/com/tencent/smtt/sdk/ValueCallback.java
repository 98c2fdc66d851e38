/*
 * Stand-in for com.tencent.smtt.sdk.ValueCallback of the Tencent X5 browser SDK (TBS), which no
 * registry serves.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
