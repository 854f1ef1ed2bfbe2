/*
 * Holds the media browsing and selection state shared by short-film screens in a process-wide enum
 * singleton. It keeps bucket-grouped and date-sorted media lists, the current selection as both a
 * list and a map, a list of added material, and a flag about opening the photo and video
 * directory. clearCache drops the two browse lists and empties the three selection collections.
 */
package cn.galvivo.modules.short_film.manager;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ShortFilmSelectorManager {
    INSTANCE;

    /**
     * Both browse lists start as null and go back to null in clearCache, so readers must handle
     * null.
     */
    public Map<String, List<MediaInfo>> mediaInfoMapByBucket;
    public List<MediaInfo> mediaListByDateDesc;

    public List<MediaInfo> selectMediaList = new ArrayList<>();
    public Map<String, List<MediaInfo>> selectedMediaMap = new HashMap<>();
    public boolean needOpenDirectoryOfPhotoAndVideo = true;

    public List<MediaInfo> addMaterialMediaList = new ArrayList<>();

    /**
     * 清除所有数据
     * */
    public void clearCache() {
        mediaInfoMapByBucket = null;
        mediaListByDateDesc = null;

        // Existing collections are cleared in place rather than replaced, so code still holding a
        // reference sees them empty. A null field is recreated, so later adds need no null check.
        if (selectedMediaMap == null) {
            selectedMediaMap = new HashMap<>();
        } else {
            selectedMediaMap.clear();
        }

        if (selectMediaList == null) {
            selectMediaList = new ArrayList<>();
        } else {
            selectMediaList.clear();
        }

        if (addMaterialMediaList == null) {
            addMaterialMediaList = new ArrayList<>();
        } else {
            // needOpenDirectoryOfPhotoAndVideo is not reset here and keeps its current value.
            addMaterialMediaList.clear();
        }
    }
}
