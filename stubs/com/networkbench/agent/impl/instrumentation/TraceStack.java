/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.TraceStack of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The per-thread stack of open trace units that NBSEventTraceEngine keeps.
 */
package com.networkbench.agent.impl.instrumentation;

import java.util.Stack;

public class TraceStack<T> extends Stack<T> {
}
