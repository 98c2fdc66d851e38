/*
 * Offers null-tolerant helpers over org.json and Gson. They read single fields, convert between
 * JSON and objects, and convert between JSON and string maps. Each method checks its input first
 * and returns a default value instead of throwing. Every Gson helper builds a new Gson and goes
 * through the NBS instrumentation wrappers.
 */
package com.ym.ecpark.common.stat.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class JsonUtils {

    public static int getInt(String json, String key) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(key)) {
            return 0;
        }

        int result = 0;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            // optInt gives 0 for an absent or unconvertible value, the same as the empty-input
            // default. A stored 0 therefore looks like a missing key.
            result = jsonObject.optInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getString(String json, String key) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(key)) {
            return "";
        }

        String result = "";
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            // optString gives an empty string for an absent key and converts non-string values to
            // their text form.
            result = jsonObject.optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json) || cls == null) {
            return null;
        }

        T t = null;
        try {
            Gson gson = new Gson();
            // The instanceof test always holds, so the instrumented path runs. Any parse or
            // mapping error yields null.
            t = gson instanceof Gson ? NBSGsonInstrumentation.fromJson((Gson) gson, json, cls) : gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

    public static String toJson(Object object, Type type) {
        if (object == null || type == null) {
            return "";
        }

        String result = "";
        try {
            Gson gson = new Gson();
            // Errors are dropped without logging, so an empty result can mean either null input or
            // a failed conversion.
            result = gson instanceof Gson ? NBSGsonInstrumentation.toJson((Gson) gson, object, type) : gson.toJson(object, type);
        } catch (Exception ignore) {

        }
        return result;
    }

    public static Map<String, String> jsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the HashMap<String, String> generic type,
            // which a class literal would lose.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            return (Map) (gson instanceof Gson ? NBSGsonInstrumentation.fromJson((Gson) gson, json, type) : gson.fromJson(json, type));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String mapToJson(Map<String, String> map) {
        if (map == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(map);
        return jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject) : jsonObject.toString();
    }
}
