package cn.galvivo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text as the app and its server write it: "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd".
 */
public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /** A time in seconds since the epoch (an IM message's) as a date, as the message tab reads it. */
    public static Date toDate(long seconds) {
        return new Date(seconds * 1000L);
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatDateTime(Date date) {
        return formatDateWithPattern(date, DATE_TIME_PATTERN);
    }

    public static String formatDate(Date date) {
        return formatDateWithPattern(date, DATE_PATTERN);
    }

    /** The text read with the pattern; null when it does not match (or is null). */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Null when the text is not "yyyy-MM-dd HH:mm:ss". */
    public static Date parseDateTime(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** A length in seconds put into a text's {m} (minutes) and {s} (seconds), e.g. "超过{m}分{s}秒". */
    public static String formatDuration(int seconds, String template) {
        return template.replace("{m}", String.valueOf(seconds / 60)).replace("{s}", String.valueOf(seconds % 60));
    }
}
