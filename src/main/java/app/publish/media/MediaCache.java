/*
 * Keeps one media-selection state per string key in a static registry, creating it on first lookup
 * and reusing it until removed. Each instance holds the chosen media, a deep-copied working list,
 * limits and a mode, while static fields hold data shared by all instances.
 */
package app.publish.media;

import cn.galvivo.module_publish.model.bean.MediaInfo;

import app.util2.LogUtils2;
import app.util2.StringUtil;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaCache {
    public static Map<String, MediaCache> instances = new HashMap<>();
    public static String topicPublishKey = "key_topic_publish";
    public static String jiraReportKey = "key_jira_report";
    public static String assetsUploadKey = "key_assets_upload";
    public static String defaultKey = "key_default";

    public Map<String, List<MediaInfo>> mediaMap = new HashMap<>();
    public List<MediaInfo> selected = new ArrayList<>();
    public List<MediaInfo> cropped = new ArrayList<>();
    public int minCount = 0;
    public int maxCount = 9;
    public int minDuration = 3;
    public int maxDuration = 180;
    public String tag;
    public String mode;

    /**
     * Static, so shared across keys: reset on any instance nulls both for every instance.
     */
    public static Map<String, List<MediaInfo>> selectedMediaMap;
    public static List<MediaInfo> selectedMedia;
    /** The device's media as the photo picker (PhotoSelectActivity) loaded them, all and by album. */
    public static List<MediaInfo> allMediaList;
    public static Map<String, List<MediaInfo>> albumMediaMap;

    /**
     * Empty keys map to defaultKey, so both lookups return one instance; an unknown key gets a new
     * instance that is stored before it is returned, so later calls with that key share its state.
     */
    public static MediaCache getInstance(String key) {
        if (StringUtil.isEmpty(key)) key = defaultKey;
        if (!instances.containsKey(key)) {
            MediaCache instance = new MediaCache();
            instances.put(key, instance);
        }
        return instances.get(key);
    }

    public static MediaCache getJiraReportInstance() {
        return getInstance(jiraReportKey);
    }

    public static MediaCache getTopicPublishInstance() {
        return getInstance(topicPublishKey);
    }

    /**
     * Unlike getInstance, an empty key is not mapped to defaultKey here.
     */
    public static void removeInstance(String key) {
        instances.remove(key);
    }

    public void resetAll() {
        reset(true, true);
    }

    /**
     * mediaMap and tag are always cleared, mode and both lists only when resetList is true; the
     * count and duration limits keep their values.
     */
    public void reset(boolean resetList, boolean force) {
        selectedMediaMap = null;
        selectedMedia = null;

        mediaMap = new HashMap<>();
        tag = "";
        if (resetList) {
            mode = "";
            selected = new ArrayList<>();
            cropped = new ArrayList<>();
        }
    }

    // Deep copy through a JSON round trip
    public static void copyMediaList(List<MediaInfo> from, List<MediaInfo> to) {
        // If either list is null, this returns and leaves to untouched. Otherwise to is cleared
        // first, so passing one list as both arguments empties it. Items that round-trip to null
        // are dropped, and an exception leaves to partly filled.
        if (from == null || to == null) return;
        try {
            to.clear();
            for (int i = 0; i < from.size(); i++) {
                MediaInfo temp = JsonUtil.fromJson(JsonUtil.toJson(from.get(i)), MediaInfo.class);
                if (temp != null) {
                    to.add(temp);
                }
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
    }

    public static boolean mediaListEquals(List<MediaInfo> list1, List<MediaInfo> list2) {
        // Order matters and elements are compared with MediaInfo.equals: [a, b] against [b, a]
        // gives false.
        if (list1 == list2) return true;
        if (list1 == null || list2 == null) return false;
        if (list1.size() != list2.size()) return false;
        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).equals(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * cropped is overwritten with deep copies of selected, losing whatever it held before.
     */
    public void ensureLists() {
        if (selected == null) {
            selected = new ArrayList<>();
        }
        if (cropped == null) {
            cropped = new ArrayList<>();
        }
        copyMediaList(selected, cropped);
    }

}
