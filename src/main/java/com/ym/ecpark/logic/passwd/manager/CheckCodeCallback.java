package com.ym.ecpark.logic.passwd.manager;

/**
 * From checkCode: null message on success, error message on failure.
 */
public interface CheckCodeCallback {
    void onCheckCodeResult(boolean success, String message);
}
