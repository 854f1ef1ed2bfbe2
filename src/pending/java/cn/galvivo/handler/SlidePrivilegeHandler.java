/*
 * Gives per-user limits such as video seconds, live room size and album photo count. Each key is a
 * constant prefix joined with the current user id; its value is read through PrivilegeDao as a
 * string, parsed to an int and kept in an in-memory map. A result of zero or less falls back to
 * the matching value in Settings' default limits, and the rects and a few other values come
 * straight from those defaults.
 */
package cn.galvivo.handler;

import android.graphics.Rect;

import cn.galvivo.consts.Settings;
import cn.galvivo.ormlite.dao.PrivilegeDao;
import cn.galvivo.util.CollectionUtil;

import java.util.HashMap;
import java.util.Map;

public enum SlidePrivilegeHandler {
    INS;

    private Map<String, Integer> cache = new HashMap<String, Integer>();
    public static final String SHARE_VIDEO_LIMIT = "share_video_second_limit";
    public static final String CREATE_VIDEO_LIMIT = "create_video_second_limit";
    public static final String LIVE_ROOM_SIZE_LIMIT = "live_room_size_limit";
    public static final String ALBUM_PHOTOS_LIMIT = "album_photos_limit";
    public static final String POST_CREATE_LIMIT = "post_create_limit";

    /**
     * Returns 0 when CollectionUtil.isNotEmpty rejects the stored string or it does not parse as
     * an int; such keys are not cached, so the next call asks PrivilegeDao again.
     */
    private int getInt(String key) {
        int tmp = 0;
        if (cache.containsKey(key)) {
            tmp = cache.get(key);
        } else {
            String privilegeSet = PrivilegeDao.getInstance()
                    .findByKey(key);
            if (CollectionUtil.isNotEmpty(privilegeSet)) {
                try {
                    tmp = Integer.valueOf(privilegeSet);
                    cache.put(key, tmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return tmp;
    }

    /// 用户可以分享的视频长度
    public int getVideoShareTimeLimit() {
        // The key is "share_video_second_limit" followed by the user id, so each user's limit is
        // cached separately.
        int count = getInt(SHARE_VIDEO_LIMIT + TokenProvider.getUserId());
        if (count <= 0) {
            count = Settings.getInstance().getDefaultLimits().shareVideoSeconds;
        }
        return count;
    }

    /// 用户制作的最大时间
    public int getCreateTime() {
        int count = getInt(CREATE_VIDEO_LIMIT + TokenProvider.getUserId());
        if (count <= 0) {
            count = Settings.getInstance().getDefaultLimits().createVideoSeconds;
        }
        return count;
    }

    public int getLiveRoomSizeLimit() {
        int count = getInt(LIVE_ROOM_SIZE_LIMIT + TokenProvider.getUserId());
        if (count <= 0) {
            count = Settings.getInstance().getDefaultLimits().liveRoomSize;
        }
        return count;
    }

    public int getAlbumPhotoCount() {
        int count = getInt(ALBUM_PHOTOS_LIMIT + TokenProvider.getUserId());
        if (count <= 0) {
            count = Settings.getInstance().getDefaultLimits().albumPhotoCount;
        }
        return count;
    }

    public int getVideoPhotoCount() {
        int count = Settings.getInstance().getDefaultLimits().videoPhotoCount;
        return count;
    }

    public Rect getVideoRect() {
        int width = Settings.getInstance().getDefaultLimits().videoWidth;
        // 16:9 height with integer division: a width of 1280 gives 720, and a width of 100 gives
        // 56.
        int height = width * 9 / 16;
        return new Rect(0, 0, width, height);
    }

    public Rect getAlbumRect() {
        int screenOriginWidth = Settings.getInstance().getDefaultLimits().albumWidth;
        // Square, with the side taken from albumWidth.
        return new Rect(0, 0, screenOriginWidth, screenOriginWidth);
    }


    // 取得fRf的常量大小
    public float getFRfConstant() {
        float fRfConstant = Settings.getInstance().getDefaultLimits().fRfConstant;
        return fRfConstant;
    }

    /**
     * Empties the map and loads all five limits again for the current user, so later getters are
     * served from the fresh values.
     */
    public void resetCache() {
        cache.clear();
        getInt(SHARE_VIDEO_LIMIT + TokenProvider.getUserId());
        getInt(CREATE_VIDEO_LIMIT + TokenProvider.getUserId());
        getInt(LIVE_ROOM_SIZE_LIMIT + TokenProvider.getUserId());
        getInt(ALBUM_PHOTOS_LIMIT + TokenProvider.getUserId());
        getInt(POST_CREATE_LIMIT + TokenProvider.getUserId());
    }

    public int getPostCreateMax() {
        int count = getInt(POST_CREATE_LIMIT + TokenProvider.getUserId());
        if (count <= 0) {
            count = Settings.getInstance().getDefaultLimits().postCreateMax;
        }
        return count;
    }
}
