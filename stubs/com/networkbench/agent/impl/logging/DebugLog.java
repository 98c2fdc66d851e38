/*
 * Stand-in for com.networkbench.agent.impl.logging.DebugLog of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Writes the agent's debug messages to the Android log under the tag "NBSAgent".
 */
package com.networkbench.agent.impl.logging;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "NBSAgent";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void print(String message) {
        Log.d(TAG, message);
    }
}
