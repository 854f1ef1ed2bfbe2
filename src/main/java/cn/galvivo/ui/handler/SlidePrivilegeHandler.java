package cn.galvivo.ui.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * The current user's video privileges (length limits), which ServerHandler stores in DataStoreDao
 * per user; resetCache drops what was read so the next read sees the newly stored limits.
 */
public enum SlidePrivilegeHandler {
    INS;

    private final Map<String, String> cache = new HashMap<String, String>();

    public void resetCache() {
        cache.clear();
    }
}
