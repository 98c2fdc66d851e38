/*
 * Stand-in for com.networkbench.agent.impl.util.UrlFilterUtil of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Applies the URL rules of HarvestConfiguration; a rule is a substring of the URL.
 */
package com.networkbench.agent.impl.util;

import java.util.List;

public class UrlFilterUtil {

    /** With no rules every URL is collected; otherwise only URLs matching one. */
    public static boolean shouldCollect(String url, int filterMode, List<String> rules) {
        return rules == null || rules.isEmpty() || matches(url, rules);
    }

    public static boolean isErrorIgnored(String url, int responseCode, List<String> ignoreRules) {
        return ignoreRules != null && matches(url, ignoreRules);
    }

    private static boolean matches(String url, List<String> rules) {
        if (url == null) {
            return false;
        }
        for (String rule : rules) {
            if (rule != null && url.contains(rule)) {
                return true;
            }
        }
        return false;
    }
}
