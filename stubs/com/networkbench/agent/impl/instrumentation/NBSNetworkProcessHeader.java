/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSNetworkProcessHeader of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Reads one request header for NBSTransactionStateUtil.
 */
package com.networkbench.agent.impl.instrumentation;

public interface NBSNetworkProcessHeader {

    String getFilterHeader(String key);
}
