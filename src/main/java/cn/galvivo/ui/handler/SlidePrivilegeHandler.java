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

    /** How many photos and videos the album chooser takes; unset (0) falls back to Settings' default. */
    public int getNewAlbumAssetsLimit() {
        int count = getInt("album_new_assets_limit");
        if (count <= 0) {
            count = new Settings.UserConfig().albumNewPhotoLimit;
        }
        return count;
    }

    /** The longest video (s) the album chooser takes; unset (0) falls back to Settings' default. */
    public int getNewAlbumVideoMax() {
        int count = getInt("album_new_video_max_limit");
        if (count <= 0) {
            count = new Settings.UserConfig().albumNewVideoMax;
        }
        return count;
    }

    /** The longest work (s) the user may make; unset (0) falls back to Settings' default. */
    public int getCreateTime() {
        int count = getInt("create_video_second_limit");
        if (count <= 0) {
            count = new Settings.UserConfig().createMaxLimit;
        }
        return count;
    }

    /** The longest work (s) the user may share; unset (0) falls back to Settings' longest video. */
    public int getVideoShareTimeLimit() {
        int count = getInt("share_video_second_limit");
        if (count <= 0) {
            count = new Settings.UserConfig().videoLengthMax;
        }
        return count;
    }

    /** The longest work (s) an SSVIP user may share; unset (0) falls back to Settings' default. */
    public int getSSVipVideoShareTimeLimit() {
        int count = getInt("ssvip_share_video_second_limit");
        if (count <= 0) {
            count = new Settings.UserConfig().ssvip_share_video_limit;
        }
        return count;
    }

    /** The longest video (s) the split-body cropper takes (ServerHandler stores 60 when unset). */
    public int getMattingNormalVideoMax() {
        return getInt("matting_video_cut_limit");
    }

    /** The same for an SSVIP user (ServerHandler stores 300 when unset). */
    public int getMattingVipVideoMax() {
        return getInt("ssvip_matting_video_cut_limit");
    }
}
