/*
 * Stand-in for com.networkbench.agent.impl.util.TraceDump of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Writes a completed trace unit to the Android log under the tag "NBSAgent".
 */
package com.networkbench.agent.impl.util;

import android.util.Log;

public class TraceDump {

    public static void dump(String trace) {
        Log.v("NBSAgent", "trace: " + trace);
    }
}
