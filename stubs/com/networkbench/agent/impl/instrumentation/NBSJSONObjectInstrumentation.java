/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Each call is handed on to the org.json call it replaces.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
