/*
 * Stand-in for com.networkbench.agent.impl.util.AgentImpl of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The running agent; NBSAgent.getImpl() gives none here.
 */
package com.networkbench.agent.impl.util;

import com.networkbench.agent.impl.harvest.HarvestConfiguration;

public interface AgentImpl {

    HarvestConfiguration getHarvestConfiguration();
}
