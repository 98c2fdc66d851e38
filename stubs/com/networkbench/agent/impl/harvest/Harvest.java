/*
 * Stand-in for com.networkbench.agent.impl.harvest.Harvest of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The agent's collection and upload. The agent is never started in this app: collection is disabled and what the tracing hands in is dropped.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.event.trace.EventTrace;

public class Harvest {

    public static String currentActivityName = "";

    public static boolean isDisabled() {
        return true;
    }

    public static boolean isHttp_network_enabled() {
        return false;
    }

    public static boolean isCdn_enabled() {
        return false;
    }

    public static void addEventTraceV2(EventTrace eventTrace) {
    }

    public static void addActionAndInteraction(String action, String viewDescription, String information) {
    }
}
