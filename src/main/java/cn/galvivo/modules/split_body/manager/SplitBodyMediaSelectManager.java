/*
 * Holds media-picker state in two independent enum instances, INSTANCE and BACKGROUND, each with
 * its own bucket map, date-ordered list, selection map and selection list. clearCache drops the
 * loaded lists, empties or creates the selection containers, and restarts numbering at 0 with
 * maxCount 1.
 */
package cn.galvivo.modules.split_body.manager;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SplitBodyMediaSelectManager {

    INSTANCE,
    BACKGROUND;

    public Map<String, List<MediaInfo>> mediaInfoMapByBucket;
    public List<MediaInfo> mediaListByDateDesc;

    /**
     * Null until clearCache first runs, whereas selectMediaList starts as an empty list.
     */
    public Map<String, List<MediaInfo>> selectedMediaMap;
    public int maxCount;
    public int numUID; // 用于编号

    public List<MediaInfo> selectMediaList = new ArrayList<>();

    public void clearCache() {
        this.mediaInfoMapByBucket = null;
        this.mediaListByDateDesc = null;
        if(selectedMediaMap != null) {
            selectedMediaMap.clear();
        } else {
            selectedMediaMap = new HashMap<>();
        }
        if (selectMediaList != null) {
            selectMediaList.clear();
        } else {
            selectMediaList = new ArrayList<>();
        }
        numUID = 0;
        maxCount = 1;
    }
}
