/*
 * Stand-in for com.networkbench.agent.impl.event.trace.TraceUnit of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * One timed unit of an event trace, as NBSEventTraceEngine fills it in; complete() hands it to its engine.
 */
package com.networkbench.agent.impl.event.trace;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.tracing.TracingInactiveException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TraceUnit {

    public String name;
    public String metricName;
    public String originName;
    public String activityName;
    public String description;
    public String parentScope;
    public String backgroundScope;
    public int actionOrder;
    public long entryTimestamp;
    public long exitTimestamp;
    public long childrenDuration;
    public long threadId;
    public String threadName;
    public UUID myUUID = UUID.randomUUID();
    public UUID parentUUID;
    public NBSEventTraceEngine engine;

    private final List<String> attributes = new ArrayList<>();
    private final List<TraceUnit> children = new ArrayList<>();
    private final Map<String, Object> params = new HashMap<>();

    public TraceUnit() {
    }

    public TraceUnit(String name, UUID parentUUID, NBSEventTraceEngine engine) {
        this.name = name;
        this.parentUUID = parentUUID;
        this.engine = engine;
    }

    public long getDuration() {
        return exitTimestamp - entryTimestamp;
    }

    public void addAttributes(List<String> values) {
        if (values != null) {
            attributes.addAll(values);
        }
    }

    public void addChild(TraceUnit child) {
        children.add(child);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /** Without an engine there is nowhere to record the unit. */
    public void complete() throws TracingInactiveException {
        if (engine == null) {
            throw new TracingInactiveException();
        }
        if (exitTimestamp == 0) {
            exitTimestamp = System.currentTimeMillis();
        }
        engine.storeCompletedTrace(this);
    }

    @Override
    public String toString() {
        return name + " (" + getDuration() + " ms, " + children.size() + " children)";
    }
}
