/*
 * Formats a duration in seconds as mm:ss, dropping whole hours.
 */
package cn.galvivo.util;

public class TimeFormatUtil {
    /**
     * 格式化媒体文件时长
     * <p>
     *     格式：
     *     mm:ss (分钟:秒，如00:30、10:00)；
     *     满60分钟时，显示去掉整小时后的 mm:ss；
     *     满100小时时，显示59:59
     *
     * @param duration 时长（单位秒）
     * @return 媒体文件时长字符串
     */
    public static String formatDuration(long duration){
        String durationStr = "00:00";
        if(duration <= 0){
            return durationStr;
        }
        int second = 0; //秒
        int minute = 0; //分
        int hour = 0; //时
        // Values under 60 are seconds only; 45, for example, gives "00:45".
        if(duration >= 60){
            minute = ((int) duration)/60;
            second = ((int) duration)%60;
        }else{
            second = (int) duration;
        }
        if(minute < 60){
            durationStr = padTwoDigits(minute) + ":" + padTwoDigits(second);
        }else{
            hour = minute/60;
            // An hour count over 99, which means 360000 s or more, shows "59:59".
            if(hour > 99){
                durationStr = "59:59";
                return durationStr;
            }
            minute = minute%60;
            // Example: 3725 s gives minute 62, then hour 1, minute 2 and second 5, so "02:05".
            second = (int) (duration - hour*60*60 - minute*60);
            durationStr = padTwoDigits(minute) + ":" + padTwoDigits(second);
        }
        return durationStr;
    }

    /**
     * Pads 0 to 9 with a leading zero; negatives and larger values print as they are, e.g. 123
     * stays "123".
     */
    public static String padTwoDigits(int number) {
        if (number>=0 && number < 10) {
            return "0" + Integer.toString(number);
        }else{
            return "" + number;
        }
    }
}
