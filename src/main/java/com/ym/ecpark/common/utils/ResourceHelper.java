/*
 * Lazily created singleton that resolves string resources through the application context,
 * returning "" instead of throwing when the context is missing, the id is 0 or the resource does
 * not exist.
 */
package com.ym.ecpark.common.utils;

import android.content.Context;
import android.content.res.Resources;

import app.context.AppContextHolder;

public class ResourceHelper {
    private static volatile ResourceHelper instance;
    /**
     * Captured once when the singleton is built, so the app context must already be set by the
     * first getInstance call.
     */
    private Context context = AppContextHolder.getAppContext();

    private ResourceHelper() {
    }

    public static ResourceHelper getInstance() {
        if (instance == null) {
            synchronized (ResourceHelper.class) {
                if (instance == null) {
                    instance = new ResourceHelper();
                }
            }
        }

        return instance;
    }

    public String getString(int id) {
        if (context == null || id == 0) {
            return "";
        }

        try {
            return context.getString(id);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
