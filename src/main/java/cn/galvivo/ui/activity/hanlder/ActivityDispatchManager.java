package cn.galvivo.ui.activity.hanlder;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds, under an activity's act code, the listener that receives what that activity hands back.
 * Only the members that built callers use are here.
 */
public enum ActivityDispatchManager {

    INS;

    private final Map<String, Object> listeners = new HashMap<>();

    /**
     * Drops the listener kept under the code; a null or unknown code changes nothing.
     */
    public void removeDispatchListener(String actCode) {
        if (actCode == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(actCode);
        }
    }
}
