/*
 * Listener told of failure, by error code and message, or of completion.
 */
package com.ym.ecpark.logic.passwd.manager;

/**
 * Status listener.
 *
 */
public interface StatusListener {

    void onError(int errorCode, String errorMessage);

    void onFinish();

}
