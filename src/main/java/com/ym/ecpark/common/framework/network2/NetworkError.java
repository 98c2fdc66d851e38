/*
 * Carries a failure code and message to ResultCallback2 callers, defaulting to code 1001 and a
 * fixed fallback message.
 */
package com.ym.ecpark.common.framework.network2;

import android.text.TextUtils;

/**
 *网络请求失败， 封装错误信息
 */
public class NetworkError {

    private int errorCode = 1001;
    private String errorMessage = "网络不给力，请稍后再试";
    private Throwable throwable;

    public NetworkError() {
    }

    public NetworkError(int code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }

    /**
     * Keeps the default code and message; the throwable appears only in toString.
     */
    public NetworkError(Throwable throwable) {
        this.throwable = throwable;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        // A null or empty message, for example one passed to the two-argument constructor, is
        // replaced with the fallback and stored.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "网络不给力，请稍后再试";
        }
        return errorMessage;
    }

    @Override
    public String toString() {
        return "NetworkError{" +
                "mErrorCode=" + errorCode +
                ", mErrorMessage='" + errorMessage + '\'' +
                ", mThrowable=" + throwable +
                '}';
    }
}
