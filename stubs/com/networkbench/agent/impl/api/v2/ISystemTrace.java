/*
 * Stand-in for com.networkbench.agent.impl.api.v2.ISystemTrace of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * What NBSEventTraceEngine asks about the current thread; nothing sets one in this app.
 */
package com.networkbench.agent.impl.api.v2;

public interface ISystemTrace {

    boolean isUIThread();

    long getCurrentThreadId();

    String getCurrentThreadName();
}
