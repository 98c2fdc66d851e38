/*
 * Keeps the detected ROM code under the key system_code in a PrefsHelper store named "push", so
 * PushManager.init can reuse it on later launches instead of detecting again.
 */
package com.ym.ecpark.common.push.manager;

import android.content.Context;

import com.ym.ecpark.common.helper.PrefsHelper;

import app.context.AppContextHolder;
import com.ym.ecpark.logic.base.misc.BaseStub;

/**
 * 消息推送的数据存储管理类
 */
public class PushSettings extends BaseStub {
    private PrefsHelper store;

    PushSettings() {
        Context context = AppContextHolder.getAppContext();
        this.store = new PrefsHelper(context, "push", 2);
    }

    public int getSystemCode() {
        return store.getInt("system_code");
    }

    public void setSystemCode(int systemCode) {
        store.putInt("system_code", systemCode);
    }

}
