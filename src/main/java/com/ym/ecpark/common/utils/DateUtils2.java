/*
 * Formats millisecond times with SimpleDateFormat patterns and compares them with the current
 * moment by calendar fields in the default time zone and locale. Each check builds one Calendar
 * for the time and one for now, then matches the year and either the day of year or the month. The
 * week check first moves both calendars back to the start of their week.
 */
package com.ym.ecpark.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting times (in milliseconds) and comparing them with now, in the default time zone.
 */
public class DateUtils2 {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) is index 0 and Saturday (7) is
     * index 6.
     */
    private static final String[] WEEKDAYS = {"周日 ", "周一 ", "周二 ", "周三 ", "周四 ", "周五 ", "周六 "};

    private DateUtils2() {
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null || pattern == null) {
            return "";
        }
        // Each call builds a new formatter because SimpleDateFormat is not thread-safe; a bad
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatTime(long time, String pattern) {
        return formatDate(new Date(time), pattern);
    }

    /** "yyyy-MM-dd" */
    public static String formatDay(long time) {
        return formatTime(time, "yyyy-MM-dd");
    }

    /** "HH:mm" */
    public static String formatHourMinute(long time) {
        return formatTime(time, "HH:mm");
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String formatMinute(long time) {
        return formatTime(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * The weekday of the time, e.g. "周一 ", with a trailing space for the time that follows.
     */
    public static String getWeekdayName(long time) {
        Calendar calendar = calendar(time);
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static boolean isSameDay(long time) {
        Calendar then = calendar(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesterday(long time) {
        Calendar then = calendar(time);
        Calendar yesterday = Calendar.getInstance();
        // Going back a day rolls over the year, so on 1 January yesterday is 31 December of the
        // previous year, and the year comparison still matches.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameWeek(long time) {
        Calendar then = calendar(time);
        Calendar now = Calendar.getInstance();
        // Both calendars need the same first weekday, or they could step back to different week
        // starts.
        then.setFirstDayOfWeek(now.getFirstDayOfWeek());
        toWeekStart(then);
        toWeekStart(now);
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(long time) {
        Calendar then = calendar(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.MONTH) == now.get(Calendar.MONTH);
    }

    private static void toWeekStart(Calendar calendar) {
        // Days back to the first day of the week, kept in 0..6 by the +7 and %7. With Monday (2)
        // as the first day, Wednesday (4) gives (4-2+7)%7 = 2 and Sunday (1) gives 6.
        int back = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_YEAR, -back);
    }

    private static Calendar calendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
