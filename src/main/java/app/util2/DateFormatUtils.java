/*
 * Formats dates as text with SimpleDateFormat, creating a fresh formatter per call or offering
 * three shared static ones.
 */
package app.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化工具类
 *
 */
public class DateFormatUtils {


    public static String formatDate(Date date, String strDate) {
        if (date == null) return "";
        // A null, empty or whitespace-only pattern falls back to yyyy-MM-dd.
        if (StringUtils.isStringBlank(strDate)) {
            strDate = "yyyy-MM-dd";
        }
        SimpleDateFormat sim = new SimpleDateFormat(strDate);
        return sim.format(date);
    }

    public static SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat ymdHmsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Digits are not pattern letters, so "00:00:00" prints as written, giving the day at midnight.
     */
    public static SimpleDateFormat ymdZeroFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");

    public static Date longToDate(long date) {
        // The input is in seconds: 0 gives null, and 1700 becomes 1,700,000 ms after the epoch,
        // unlike formatMillis below, which takes milliseconds.
        if (date == 0l) return null;
        Calendar cld = Calendar.getInstance();
        cld.setTimeInMillis(date * 1000L);
        return cld.getTime();
    }

    public static String formatMillis(long millis, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(millis);
        return dateFormat.format(date);
    }
}
