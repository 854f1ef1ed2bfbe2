/*
 * Formats second counts as mm:ss strings.
 */
package app.richtext;

public class TimeFormatUtils {

    /**
     * 格式化时长
     * @param duration  时长，单位：秒
     * @return          时间格式 mm:ss
     */
    public static String formatDuration(long duration) {
        if (duration <= 0) {
            return "00:00";
        }
        // Minutes are not wrapped into hours: 125 gives 02:05, 3725 gives 62:05.
        int minute = (int) (duration / 60);
        int second = (int) (duration % 60);
        return padTwoDigits(minute)+":"+padTwoDigits(second);
    }

    /**
     * Pads by string length instead of padTwoDigits and has no zero guard, so 0 reaches 00:00
     * through the arithmetic.
     */
    public static String formatDurationFromSeconds(int duration) {
        String sMinute = duration / 60 + "";
        if (sMinute.length() == 1) {
            sMinute = "0" + sMinute;
        }
        String sSecond = duration % 60 + "";
        if (sSecond.length() == 1) {
            sSecond = "0" + sSecond;
        }
        return sMinute + ":" + sSecond;
    }

    public static String padTwoDigits(int number) {
        // Only 0..9 get a leading zero; negatives and larger values are returned as they are.
        return (number < 0 || number >= 10) ? "" + number : "0" + Integer.toString(number);
    }
}
