/*
 * Wraps one named, private SharedPreferences file in typed getters and setters. All of them go
 * through readValue and writeValue, which choose the storage call from the runtime type of the
 * default or the value. The two shorter constructors use mode 2 and a DefaultStringCipher, so
 * strings, including Gson JSON for objects, pass through the cipher by default. A single Editor is
 * kept for the object's life, and each put or clearAll commits on its own.
 */
package com.ym.ecpark.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.ym.ecpark.common.codec.DefaultStringCipher;
import com.ym.ecpark.common.codec.StringCipher;

/**
 * 本地数据存储辅助类
 */
public class PrefsHelper {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Read by readValue and writeValue on each access; the shorter constructors set it to 2.
     */
    private int mode;
    private StringCipher cipher;

    public PrefsHelper(Context context, String name) {
        this(context, name, 2);
    }

    public PrefsHelper(Context context, String name, int mode) {
        this(context, name, mode, new DefaultStringCipher());
    }

    public PrefsHelper(Context context, String name, int mode, StringCipher cipher) {
        this.mode = mode;
        this.cipher = cipher;
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    private void apply() {
        editor.commit();// commit 同步写入,返回操作结果
    }

    private Object readValue(String key, Object defaultValue) {
        int operationMode = mode;
        if (defaultValue instanceof String) {
            String result = prefs.getString(key, (String) defaultValue);
            // mode 为 1 时明文存储，其余加密
            if (operationMode != 1 && !TextUtils.isEmpty(result) && cipher != null) {
                result = cipher.decrypt(result);
            }
            // An empty stored string, or empty decrypted text, falls back to the default.
            return TextUtils.isEmpty(result) ? defaultValue : result;
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else {
            return prefs.getString(key, null);
        }
    }

    private void writeValue(String key, Object value) {
        int operationMode = mode;
        if (value instanceof String) {
            String result = (String) value;
            // Empty strings skip the cipher and are stored as they are, so reading one back
            // returns the caller's default.
            if (operationMode == 1 || TextUtils.isEmpty(result)) {
                result = value == null ? "" : result;
            } else {
                result = cipher != null ? cipher.encrypt((String) value) : (String) value;
            }
            editor.putString(key, result);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.putString(key, "");
        } else {
            editor.putString(key, value.toString());
        }
        apply();
    }

    public void clearAll() {
        editor.clear();
        apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return (Boolean) readValue(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return (Integer) readValue(key, defaultValue);
    }

    public <T> T getObject(String key, Class<T> cls) {
        // Goes through getString, so the stored JSON is decrypted before parsing. An empty value,
        // or text Gson cannot parse, gives null.
        String v = getString(key);
        if (TextUtils.isEmpty(v)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(v, cls);
        } catch (Exception ex) {
            return null;
        }
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return (Long) readValue(key, defaultValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return (String) readValue(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        writeValue(key, value);
    }

    public void putInt(String key, int value) {
        writeValue(key, value);
    }

    public void putObject(String key, Object value) {
        if (value == null) {
            writeValue(key, "");
        } else {
            Gson gson = new Gson();
            String v = gson.toJson(value);
            // If Gson yields no text, nothing is written and any earlier value for the key stays.
            if (TextUtils.isEmpty(v)) {
                return;
            }
            writeValue(key, v);
        }
    }

    public void putLong(String key, long value) {
        writeValue(key, value);
    }

    public void putString(String key, String value) {
        writeValue(key, value);
    }

    /**
     * Strings, ints, longs and booleans are stored as they are; any other object as its JSON.
     */
    public void put(String key, Object value) {
        // A Float is not in this list, so it is stored as JSON text through putObject.
        if (value instanceof String || value instanceof Integer || value instanceof Long || value instanceof Boolean) {
            writeValue(key, value);
        } else {
            putObject(key, value);
        }
    }

    /**
     * Same as getObject, so only values saved as JSON strings can be read back this way.
     */
    public <T> T get(String key, Class<T> cls) {
        return getObject(key, cls);
    }
}
