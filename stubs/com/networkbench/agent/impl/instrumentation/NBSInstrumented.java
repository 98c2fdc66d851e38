/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSInstrumented of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * A marker the agent's build step puts on classes it has instrumented; nothing reads it here.
 */
package com.networkbench.agent.impl.instrumentation;

public @interface NBSInstrumented {
}
