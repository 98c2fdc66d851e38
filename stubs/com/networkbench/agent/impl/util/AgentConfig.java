/*
 * Stand-in for com.networkbench.agent.impl.util.AgentConfig of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The agent's settings. The agent is never configured in this app: no context, no cross-process header, and no event-trace threshold.
 */
package com.networkbench.agent.impl.util;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.LoggerFactory;

public class AgentConfig {

    public static final AgentLogger log = LoggerFactory.getLogger();

    private static final AgentConfig INSTANCE = new AgentConfig();

    public static AgentConfig getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return null;
    }

    public boolean isCrossProcessEnabled() {
        return false;
    }

    public String getCrossProcessHeader() {
        return "";
    }

    public static String getCrossProcessKey() {
        return "";
    }

    /** The header value: the configured header, then the key after a semicolon when there is one. */
    public static String buildCrossProcessHeader(String header, String key) {
        if (TextUtils.isEmpty(header)) {
            return "";
        }
        return TextUtils.isEmpty(key) ? header : header + ";" + key;
    }

    public long getEventTraceThreshold() {
        return 0;
    }
}
