package cn.galvivo.evvivo.ui.playerview;

import java.util.HashMap;
import java.util.Map;

/**
 * The last playback error of each media url, as the players' engine (JZMediaExo) recorded it.
 */
public class JZMediaUtil {
    private static final Map<String, String> errors = new HashMap<>();

    public static synchronized void putErrorMsg(String url, String msg) {
        errors.put(url, msg);
    }

    /** The last error recorded for the url, or "" when it has none. */
    public static synchronized String getErrorMsg(String url) {
        String msg = errors.get(url);
        return msg == null ? "" : msg;
    }
}
