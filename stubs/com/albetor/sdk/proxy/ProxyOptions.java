/*
 * Stand-in for com.albetor.sdk.proxy.ProxyOptions of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * The options Proxy.start is given.
 */
package com.albetor.sdk.proxy;

import java.util.ArrayList;
import java.util.List;

public class ProxyOptions {

    public String userId = "";
    public List<String> excludedProcesses = new ArrayList<>();
}
