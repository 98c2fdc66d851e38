/*
 * Forwards analytics events to MainEvent, using the application context taken once at
 * construction. Each of the three methods drops a null or empty event id before forwarding. They
 * differ only in carrying nothing, an int value or a string map.
 */
package com.ym.ecpark.logic.stat.manager;

import android.content.Context;
import android.text.TextUtils;

import app.context.AppContextHolder;
import app.net.ApiLogic;
import app.framework.core.logic.stat.event.MainEvent;

import java.util.Map;

public class StatManager extends ApiLogic {

    private Context context;

    public StatManager() {
        context = AppContextHolder.getAppContext();
    }

    public void trackEvent(String eventId) {
        if (TextUtils.isEmpty(eventId))
            return;
        MainEvent.getInstance().onEvent(context, eventId);
    }

    public void trackEventWithValue(String eventId,  int value) {
        if (TextUtils.isEmpty(eventId))
            return;
        MainEvent.getInstance().onEventValue(context, eventId, value);
    }

    public void trackEventWithParams(String eventId, Map<String, String> kv) {
        if (TextUtils.isEmpty(eventId))
            return;
        MainEvent.getInstance().onEventWithParams(context, eventId, kv);
    }
}
