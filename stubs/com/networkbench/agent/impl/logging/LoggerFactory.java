/*
 * Stand-in for com.networkbench.agent.impl.logging.LoggerFactory of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Gives the agent's one logger.
 */
package com.networkbench.agent.impl.logging;

public class LoggerFactory {

    private static final AgentLogger LOGGER = new AgentLogger();

    public static AgentLogger getLogger() {
        return LOGGER;
    }
}
