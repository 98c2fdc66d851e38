/*
 * Stand-in for com.networkbench.agent.impl.logging.AgentLogger of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Writes the agent's messages to the Android log under the tag "NBSAgent".
 */
package com.networkbench.agent.impl.logging;

import android.util.Log;

public class AgentLogger {

    private static final String TAG = "NBSAgent";

    public void verbose(String message) {
        Log.v(TAG, message);
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void warning(String message) {
        Log.w(TAG, message);
    }

    public void error(String message) {
        Log.e(TAG, message);
    }

    public void error(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }

    public void logError(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }
}
