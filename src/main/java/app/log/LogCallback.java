/*
 * Receives the outcome of FileLogger.clearExpiredLogs, delivered on the main thread.
 */
package app.log;

/**
 * 日志回调
 *
 */

public interface LogCallback {

    void onSuccess();

    void onError(int code, String msg);

}
