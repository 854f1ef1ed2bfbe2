package app.im.chat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the chat pages show them: today as 今天 HH:mm, yesterday as 昨天 HH:mm, a day of this year
 * as M月d日, an older one as yyyy年M月d日.
 */
public class MessageTimeFormatter {

    /** seconds: a time in seconds since the epoch. */
    public static String formatChatDate(long seconds) {
        Date date = new Date(seconds * 1000L);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, now)) {
            return "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (sameDay(then, yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(date);
    }

    /**
     * The time row over a chat message (the newer chat's Message): today as HH:mm, yesterday as
     * 昨天 HH:mm, a day of this year as M月d日 HH:mm, an older one as yyyy年M月d日 HH:mm.
     */
    public static String formatDateTime(long seconds) {
        Date date = new Date(seconds * 1000L);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (sameDay(then, now)) {
            return time;
        }
        if (sameDay(then, yesterday)) {
            return "昨天 " + time;
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("M月d日", Locale.CHINA).format(date) + " " + time;
        }
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(date) + " " + time;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
