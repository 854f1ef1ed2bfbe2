package cn.galvivo.ormlite;

import cn.galvivo.util.DateUtils;

/** The older screens' time label (today HH:mm, yesterday, else the date), as OrmliteUtils makes it. */
public class TimeFormatter extends OrmliteUtils {

    /** The label of a time the server sends as text; empty when it is not one. */
    public static String getMySringTime(String time) {
        return time == null || time.isEmpty() ? "" : getMySringTime(DateUtils.parseDateTime(time));
    }
}
