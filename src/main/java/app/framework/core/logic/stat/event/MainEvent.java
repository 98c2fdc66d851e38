package app.framework.core.logic.stat.event;

import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hands the hub's stat events to Baidu statistics. A null context or event id is dropped.
 */
public class MainEvent {

    private static final MainEvent instance = new MainEvent();

    private MainEvent() {
    }

    public static MainEvent getInstance() {
        return instance;
    }

    /**
     * One occurrence of the event; the event id is also its label.
     */
    public void onEvent(Context context, String eventId) {
        if (context == null || eventId == null) {
            return;
        }
        StatService.onEvent(context, eventId, eventId);
    }

    /**
     * The event with its value as the label.
     */
    public void onEventValue(Context context, String eventId, int value) {
        if (context == null || eventId == null) {
            return;
        }
        StatService.onEvent(context, eventId, String.valueOf(value));
    }

    /**
     * The event with its key/values, as JSON text, as the label.
     */
    public void onEventWithParams(Context context, String eventId, Map<String, String> params) {
        if (context == null || eventId == null) {
            return;
        }
        StatService.onEvent(context, eventId, params == null ? eventId : new JSONObject(params).toString());
    }
}
