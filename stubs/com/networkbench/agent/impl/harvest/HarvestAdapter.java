/*
 * Stand-in for com.networkbench.agent.impl.harvest.HarvestAdapter of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The listener of the agent's upload cycle, which never runs here.
 */
package com.networkbench.agent.impl.harvest;

public class HarvestAdapter {

    public void onHarvestBefore() {
    }

    public void onHarvestSendFailed() {
    }
}
