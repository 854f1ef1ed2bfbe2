package cn.galvivo.util;

/**
 * Reads the durations the short-film scenarios keep as text. No file holds this class: written
 * from ShortFilmRecordActivity's call; the text is what TimeFormatUtils.formatDuration writes
 * ("mm:ss", minutes not capped at 59).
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
}
