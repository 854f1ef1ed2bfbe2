package analytics2;

import cn.galvivo.util.LogUtil;

/**
 * Minimal copy (login part) of the start part's StatUtil with the one member the login screens
 * call: a numbered usage event, written to the log. The start part's StatUtil replaces it.
 */
public class StatUtil {

    public static void onEvent(int eventId) {
        LogUtil.d("StatUtil", "event " + eventId);
    }
}
