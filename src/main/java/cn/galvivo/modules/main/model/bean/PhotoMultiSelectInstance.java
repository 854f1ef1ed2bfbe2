package cn.galvivo.modules.main.model.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;

/**
 * What the multi-photo picker (PhotoMultiSelectActivity) and the screens it serves (HelpPublishActivity
 * and its announcement form) share: the device's photos (newest first, and by bucket), the photos
 * picked in order and by bucket, and the storage they go up to.
 */
public class PhotoMultiSelectInstance {
    public static final PhotoMultiSelectInstance INSTANCE = new PhotoMultiSelectInstance();

    public List<MediaInfo> allPhotoListByDateDesc;
    public Map<String, List<MediaInfo>> allPhotoByBucket;
    public List<MediaInfo> selectMediaList = new ArrayList<>();
    public Map<String, List<MediaInfo>> selectedMediaMap = new HashMap<>();
    /** The storage the picked photos are uploaded to (CloudAdapter's "qcloud"). */
    public String storage = "qcloud";

    /** Forgets what was picked, so a new form starts with none. */
    public void clearCache() {
        selectMediaList.clear();
        selectedMediaMap.clear();
    }
}
