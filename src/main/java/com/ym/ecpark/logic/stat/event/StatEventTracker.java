/*
 * Sends custom events to the StatService statistics SDK through one lazily built, shared instance.
 * Building that instance switches the SDK's debug mode off. Events recorded without a label take
 * one from the API description lookup.
 */
package com.ym.ecpark.logic.stat.event;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.ym.ecpark.logic.base.bean.ApiDescriptions;

/**
 * 百度统计
 *
 */
public class StatEventTracker {

    /**
     * Volatile so that the double-checked lock in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile StatEventTracker instance;

    private StatEventTracker() {
        disableStatDebug();
    }

    public static StatEventTracker getInstance() {
        if (instance == null) {
            synchronized (StatEventTracker.class) {
                // This second check, inside the lock, stops two threads that both saw null from
                // each building an instance.
                if (instance == null) {
                    instance = new StatEventTracker();
                }
            }
        }

        return instance;
    }

    /**
     * 取消调试模式
     */
    private void disableStatDebug() {
        StatService.setDebugOn(false);
    }

    /**
     * 记录事件
     */
    public void recordEvent(Context context, String event) {
        // If the lookup yields null or an empty string, recordEventLabeled drops the event, so
        // only events with a description are sent.
        recordEventLabeled(context, event, ApiDescriptions.getDescription(event));
    }

    /**
     * 记录事件，加上标签
     */
    public void recordEventLabeled(Context context, String event, String label) {
        // A null context, an empty event name or an empty label each returns without sending
        // anything.
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (TextUtils.isEmpty(label)) {
            return;
        }

        StatService.onEvent(context, event, label);
    }

}
