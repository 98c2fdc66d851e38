package app.log.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for log folder names and line timestamps.
 */
public class DateUtils {

    /**
     * Formats the date with the pattern, or returns "" for a null date or a bad pattern.
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null || pattern == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses the text with the pattern into epoch milliseconds, or returns 0 when it does not
     * parse, so a folder with a name that is no date counts as very old.
     */
    public static long parseDate(String text, String pattern) {
        if (text == null || pattern == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            Date date = format.parse(text);
            return date == null ? 0 : date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
