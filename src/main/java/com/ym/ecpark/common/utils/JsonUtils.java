/*
 * Converts between JSON text and objects with Gson, and reads single fields with org.json. Each
 * reader maps empty input and parse failures to a fixed fallback, null for objects and maps, 0 for
 * numbers and "" for strings, printing the stack trace instead of throwing. objectToStringMap
 * chains toJson and toStringMap to flatten an object into string pairs.
 */
package com.ym.ecpark.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public JsonUtils() {
    }

    /**
     * A new Gson is built on every call; malformed JSON or a type mismatch is printed and turned
     * into null, so null can mean empty input, bad input or a JSON null.
     */
    public static <T> T fromJson(String jsonStr, Class<T> classOfT) {
        if (!TextUtils.isEmpty(jsonStr) && classOfT != null) {
            try {
                T t = new Gson().fromJson(jsonStr, classOfT);
                return t;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Takes a Type so generic targets can be read, such as one built with a TypeToken as
     * toStringMap does; the result is cast to T without a check.
     */
    public static <T> T fromJsonType(String jsonStr, Type type) {
        if (!TextUtils.isEmpty(jsonStr) && type != null) {
            try {
                T t = new Gson().fromJson(jsonStr, type);
                return t;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * optInt gives 0 when the key is missing or not numeric, so that case cannot be told apart
     * from a stored 0; a stored 2.9 is truncated to 2.
     */
    public static int getInt(String jsonStr, String key) {
        if (!TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(key)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonStr);
                return jsonObject.optInt(key);
            } catch (JSONException e) {
                e.printStackTrace();

                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Same fallbacks as getInt, read with optLong so values past the int range survive.
     */
    public static long getLong(String jsonStr, String key) {
        if (!TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(key)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonStr);
                return jsonObject.optLong(key);
            } catch (JSONException e) {
                e.printStackTrace();

                return 0;
            }
        } else {
            return 0;
        }
    }


    /**
     * optString returns "" for a missing key and turns a non-string value into its text, so
     * {"a":5} with key "a" gives "5".
     */
    public static String getString(String jsonStr, String key) {
        if (!TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(key)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonStr);
                return jsonObject.optString(key);
            } catch (JSONException e) {
                e.printStackTrace();

                return "";
            }
        } else {
            return "";
        }
    }


    /**
     * Values must be readable as strings: {"id":7,"name":"x"} gives id to "7" and name to "x",
     * while a nested object or array makes Gson throw and the result is null.
     */
    public static Map<String, String> toStringMap(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            try {
                Map<String, String> map = new Gson().fromJson(jsonStr, new TypeToken<HashMap<String, String>>() {
                }.getType());

                return map;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Returns null for a null object, an empty serialisation or a failed parse; clazz is the
     * declared type handed to Gson when serialising.
     */
    public static Map<String, String> objectToStringMap(Object object, Class clazz) {
        Map<String, String> map = null;

        if (object == null) {
            return map;
        }

        try {
            String json = JsonUtils.toJson(object, clazz);

            if (TextUtils.isEmpty(json)) {
                return map;
            }

            map = JsonUtils.toStringMap(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }


    /**
     * Any Gson failure is swallowed without a trace and the result stays "", the same as for null
     * input.
     */
    public static String toJson(Object src, Type typeOfSrc) {
        String json = "";

        if (src == null || typeOfSrc == null) {
            return json;
        }

        try {
            json = new Gson().toJson(src, typeOfSrc);
        } catch (Exception e) {
        }

        return json;
    }
}
