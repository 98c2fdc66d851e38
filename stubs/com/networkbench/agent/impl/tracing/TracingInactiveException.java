/*
 * Stand-in for com.networkbench.agent.impl.tracing.TracingInactiveException of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Thrown when a trace can no longer be recorded.
 */
package com.networkbench.agent.impl.tracing;

public class TracingInactiveException extends Exception {
}
