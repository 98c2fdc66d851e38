/*
 * Stand-in for com.networkbench.agent.impl.harvest.HarvestConfiguration of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The agent's server-sent configuration. No server configures it here, so it holds no rules.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.config.UrlParamConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HarvestConfiguration {

    private static final HarvestConfiguration DEFAULT = new HarvestConfiguration();

    private final Map<String, UrlParamConfig.UrlParamRule> urlParamArray = new HashMap<>();
    private final List<String> urlRules = new ArrayList<>();
    private final List<String> ignoreErrRules = new ArrayList<>();
    private String cdnHeaderName = "";
    private int urlFilterMode;

    public static HarvestConfiguration getDefaultHarvestConfiguration() {
        return DEFAULT;
    }

    public Map<String, UrlParamConfig.UrlParamRule> getUrlParamArray() {
        return urlParamArray;
    }

    public String getCdnHeaderName() {
        return cdnHeaderName;
    }

    public int getUrlFilterMode() {
        return urlFilterMode;
    }

    public List<String> getUrlRules() {
        return urlRules;
    }

    public List<String> getIgnoreErrRules() {
        return ignoreErrRules;
    }
}
