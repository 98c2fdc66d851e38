/*
 * Callback pair: a countdown time value, or an error code with message.
 */
package com.ym.ecpark.logic.login.manager;

public interface CountdownListener {
    void onError(int code, String message);

    void onCountdown(long time);
}
