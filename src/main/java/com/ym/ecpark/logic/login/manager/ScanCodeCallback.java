/*
 * Reports the resolveScanCode result: success on a non-empty reply, otherwise the network error.
 */
package com.ym.ecpark.logic.login.manager;

public interface ScanCodeCallback {
    void onScanCodeSuccess();

    void onScanCodeFailed(int errorCode, String errorMessage);
}
