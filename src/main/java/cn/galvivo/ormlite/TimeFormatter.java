package cn.galvivo.ormlite;

import cn.galvivo.util.DateUtils;

/**
 * The older screens' time label (today HH:mm, yesterday, else the date): no file holds this class;
 * it is OrmliteUtils.getMySringTime, here also for the server's "yyyy-MM-dd HH:mm:ss" text.
 */
public class TimeFormatter extends OrmliteUtils {

    /** The label of a time the server sends as text; empty when it is not one. */
    public static String getMySringTime(String time) {
        return time == null || time.isEmpty() ? "" : getMySringTime(DateUtils.parseDateTime(time));
    }
}
