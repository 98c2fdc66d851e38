/*
 * Stand-in for com.networkbench.agent.impl.event.trace.EventTrace of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The units of one traced user event, rooted at the unit it starts with.
 */
package com.networkbench.agent.impl.event.trace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventTrace {

    public final TraceUnit rootTrace;
    public long timestamp;
    public long lastTimestamp;

    private final List<TraceUnit> traces = new ArrayList<>();
    private final List<TraceUnit> completedTraces = new ArrayList<>();

    public EventTrace(TraceUnit rootTrace) {
        this.rootTrace = rootTrace;
        this.timestamp = rootTrace.entryTimestamp;
        this.lastTimestamp = rootTrace.entryTimestamp;
    }

    public void addTrace(TraceUnit trace) {
        traces.add(trace);
    }

    public void storeTrace(TraceUnit trace) {
        completedTraces.add(trace);
        lastTimestamp = Math.max(lastTimestamp, trace.exitTimestamp);
    }

    /** The event ends now: the root unit gets its exit time. */
    public void finish() {
        if (rootTrace.exitTimestamp == 0) {
            rootTrace.exitTimestamp = System.currentTimeMillis();
        }
        lastTimestamp = Math.max(lastTimestamp, rootTrace.exitTimestamp);
    }

    /** The root and the completed units, each with its name and times; null if one cannot be written. */
    public JSONArray asJsonArray() {
        JSONArray array = new JSONArray();
        try {
            array.put(toJson(rootTrace));
            for (TraceUnit trace : completedTraces) {
                array.put(toJson(trace));
            }
        } catch (JSONException e) {
            return null;
        }
        return array;
    }

    private static JSONObject toJson(TraceUnit trace) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", trace.name);
        object.put("metricName", trace.metricName);
        object.put("entryTimestamp", trace.entryTimestamp);
        object.put("exitTimestamp", trace.exitTimestamp);
        return object;
    }
}
