/*
 * Persists a single UploadStateInfo under one key in a preferences store named log_upload. save
 * with null falls back to clear, which overwrites the entry with an empty string. The store is
 * built from AppContextHolder's context at construction.
 */
package com.ym.ecpark.logic.log.manager;

import android.content.Context;

import app.context.AppContextHolder;

import com.ym.ecpark.common.helper.PrefsHelper;

public class UploadStateStore {
    private static final String KEY_UPLOADINFO = "upload_state_info";

    private PrefsHelper preferences;

    public UploadStateStore() {
        Context context = AppContextHolder.getAppContext();
        preferences = new PrefsHelper(context, "log_upload", 1);
    }

    public void clear() {
        preferences.putObject(KEY_UPLOADINFO , "");
    }

    public UploadStateInfo load() {
        UploadStateInfo info = preferences.getObject(KEY_UPLOADINFO, UploadStateInfo.class);
        return info;
    }

    public void save(UploadStateInfo info) {
        if (info == null) {
            clear();
            return;
        }
        preferences.putObject(KEY_UPLOADINFO , info);
    }

}
