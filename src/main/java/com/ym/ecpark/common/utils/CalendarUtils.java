/*
 * addCalendarEvent is the only public entry point. It finds or creates the calendar, rejects a
 * duplicate, inserts the event, and then inserts the reminder, mapping the first step that fails
 * to one Status for the listener. The order is fixed because the event needs the calendar's id and
 * the reminder needs the event's id. All work runs synchronously on the calling thread through the
 * ContentResolver. Without calendar permission the provider throws, and that ends as EVENT_ERROR.
 */
package com.ym.ecpark.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Reminder events in the phone's calendar, written through the calendar provider into the app's
 * own local calendar (made on first use).
 */
public class CalendarUtils {

    /**
     * This single value is used both to look up the calendar and as the account it is created
     * under. The lookup matches on the account name only.
     */
    private static final String ACCOUNT_NAME = "xmall";
    private static final String CALENDAR_NAME = "xmall";

    /**
     * Each call gives at most one outcome: either onSuccess or onError with a single Status, and
     * neither when the listener is null.
     */
    public interface onCalendarRemindListener {

        enum Status {
            CALENDAR_ERROR,
            EVENT_ERROR,
            REMIND_ERROR,
            /**
             * This is not a provider failure. The duplicate check found a match, and nothing was
             * written.
             */
            EXISTS_ERROR
        }

        void onError(Status status);

        void onSuccess();
    }

    /**
     * Adds an event from startDate to endDate (ms) with a reminder alarmMinutes before it. An
     * event with the same title and start already there is reported as EXISTS_ERROR.
     */
    public static void addCalendarEvent(Context context, String title, String description, long startDate,
                                        long endDate, int alarmMinutes, onCalendarRemindListener listener) {
        // A null value at the end means every step succeeded. The first failing branch sets it,
        // and the later steps are skipped.
        onCalendarRemindListener.Status error = null;
        try {
            long calendarId = checkCalendarAccount(context);
            // A negative id means the calendar could not be found or created, so the event is not
            // attempted.
            if (calendarId < 0) {
                error = onCalendarRemindListener.Status.CALENDAR_ERROR;
            } else if (isEventExists(context, title, startDate)) {
                error = onCalendarRemindListener.Status.EXISTS_ERROR;
            } else {
                ContentValues event = new ContentValues();
                event.put(CalendarContract.Events.TITLE, title);
                event.put(CalendarContract.Events.DESCRIPTION, description);
                event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                event.put(CalendarContract.Events.DTSTART, startDate);
                event.put(CalendarContract.Events.DTEND, endDate);
                // The alarm flag is set before the reminder row exists. If the reminder insert
                // then fails, the event stays in the calendar and only REMIND_ERROR is reported.
                event.put(CalendarContract.Events.HAS_ALARM, 1);
                // The calendar provider requires a time zone for timed events, so the device
                // default is used.
                event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
                if (eventUri == null) {
                    error = onCalendarRemindListener.Status.EVENT_ERROR;
                } else {
                    ContentValues reminder = new ContentValues();
                    // The new event's id is the last path segment of the returned URI; for
                    // example, a URI ending in /events/42 gives 42. The reminder row is linked to
                    // the event through this id.
                    reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
                    // The value counts minutes before DTSTART; for example, 30 raises the alert
                    // half an hour before the start.
                    reminder.put(CalendarContract.Reminders.MINUTES, alarmMinutes);
                    reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    if (context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
                        error = onCalendarRemindListener.Status.REMIND_ERROR;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, from the calendar lookup, the inserts or the id parsing, is reported
            // as EVENT_ERROR, which replaces whatever status had been set.
            e.printStackTrace();
            error = onCalendarRemindListener.Status.EVENT_ERROR;
        }
        // The listener is checked only after the work, so a null listener still adds the event.
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.onSuccess();
        } else {
            listener.onError(error);
        }
    }

    /**
     * The id of the app's calendar, made when missing; -1 when the provider refuses.
     */
    private static long checkCalendarAccount(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Takes the first calendar whose account name matches. Try-with-resources closes the
        // cursor before the insert below runs.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=?", new String[]{ACCOUNT_NAME}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        // Reached only when no calendar exists for the account, so the calendar is created once
        // and found by the query on later calls.
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Inserting a calendar needs sync-adapter rights. That is why the URI carries the
        // caller-is-sync-adapter flag and repeats the account name and the local type.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = resolver.insert(uri, values);
        return result == null ? -1 : Long.parseLong(result.getLastPathSegment());
    }

    /**
     * Searches events in every calendar, not only the app's own, because the query has no calendar
     * id condition.
     */
    private static boolean isEventExists(Context context, String title, long startDate) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DTSTART + "=?",
                new String[]{title, String.valueOf(startDate)}, null)) {
            // A null cursor counts as no duplicate, and the event is then inserted.
            return cursor != null && cursor.getCount() > 0;
        }
    }
}
