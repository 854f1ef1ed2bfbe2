package cn.galvivo.ui.handler;

import cn.galvivo.consts.Settings;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.DataStoreDao;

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

    private int getInt(String key) {
        String key2 = key + ServerHandler.getCurrentUserId();
        if (!cache.containsKey(key2)) {
            cache.put(key2, DataStoreDao.getInstance().findByKey(key2));
        }
        try {
            return Integer.parseInt(cache.get(key2));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The shortest video (s) the album picker takes; unset (0) falls back to Settings' default. */
    public int getNewAlbumVideoMin() {
        int count = getInt("album_new_video_min_limit");
        if (count <= 0) {
            count = new Settings.UserConfig().albumNewVideoMin;
        }
        return count;
    }
}
