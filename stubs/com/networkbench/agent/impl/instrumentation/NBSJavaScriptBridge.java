/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSJavaScriptBridge of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The object NBSWebLoadInstrument adds to a web view as "nbsJsBridge"; the agent's page timing it reports to is not part of this app, so it offers the page nothing.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSJavaScriptBridge {
}
