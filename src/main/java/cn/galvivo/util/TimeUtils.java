package cn.galvivo.util;

/**
 * Reads the durations the short-film scenarios keep as text, as TimeFormatUtils.formatDuration
 * writes them ("mm:ss", minutes not capped at 59).
 */
public class TimeUtils {

    /** Seconds in "mm:ss" (or plain seconds); 0 when the text is empty or not a duration. */
    public static double parseSeconds(String duration) {
        if (duration == null || duration.trim().isEmpty()) {
            return 0;
        }
        try {
            String[] parts = duration.trim().split(":");
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return seconds;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Seconds as "HH:mm:ss" (the group settings' countdown to the next member clearing); 00:00:00 below zero. */
    public static String formatHms(long seconds) {
        if (seconds < 0) seconds = 0;
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
