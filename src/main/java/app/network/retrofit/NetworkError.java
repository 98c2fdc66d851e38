/*
 * Carries an error code, a message and an optional cause for a network failure, with code 1001 and
 * a fixed message as defaults.
 */
package app.network.retrofit;

import android.text.TextUtils;

public class NetworkError {
    private int errorCode = 1001;
    private String errorMessage = "网络不给力，请稍后再试";
    private Throwable throwable;

    public NetworkError() {
    }

    /**
     * Keeps the default code and message and only records the cause.
     */
    public NetworkError(Throwable throwable) {
        this.throwable = throwable;
    }

    public NetworkError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * An empty message is replaced with the default and stored back, so later toString calls show
     * it too.
     */
    public String getErrorMessage() {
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
