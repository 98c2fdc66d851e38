package com.ym.ecpark.logic.passwd.manager;

/**
 * Callback carrying a success flag and a hint text.
 */
public interface PassWdResultCallback {
    void onResult(boolean success, String hint);
}
