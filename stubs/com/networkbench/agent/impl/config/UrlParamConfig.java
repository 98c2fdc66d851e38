/*
 * Stand-in for com.networkbench.agent.impl.config.UrlParamConfig of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The rules naming which URL parameters and headers the agent keeps for a URL.
 */
package com.networkbench.agent.impl.config;

public class UrlParamConfig {

    public static class UrlParamRule {
        public String[] valuesRequiredKeys;
        public String[] headerRequiredKeys;
    }
}
