/*
 * Stand-in for com.networkbench.agent.impl.NBSAgent of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The agent is never started in this app, so there is no running agent and no carrier is known.
 */
package com.networkbench.agent.impl;

import com.networkbench.agent.impl.util.AgentImpl;

public class NBSAgent {

    private static final int STACK_TRACE_LIMIT = 50;

    public static AgentImpl getImpl() {
        return null;
    }

    public static String getActiveNetworkCarrier() {
        return "";
    }

    public static int getStackTraceLimit() {
        return STACK_TRACE_LIMIT;
    }
}
