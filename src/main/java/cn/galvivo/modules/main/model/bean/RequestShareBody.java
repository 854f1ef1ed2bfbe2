/*
 * Request body for a share action. It carries the shared item's id and kind, three trace and scene
 * ids, a channel, lists of target user, post, group and task ids, and picture details. toString
 * prints every field; channel is quoted even though it is an int, for example channel='2'.
 */
package cn.galvivo.modules.main.model.bean;

import java.util.List;

public class RequestShareBody {
    public String id;
    public String kind;
    public String dm_trace_id;
    public String dm_scene_id;
    public String dm_item_id;
    public int channel;
    /**
     * These lists can be null; toString prints null for a missing list rather than failing.
     */
    public List<String> user_ids;
    public List<String> post_ids;
    public List<String> group_ids;
    public String picture_url;
    public String place;

    /**
     * Stored next to picture_url, but nothing in this class derives one from the other.
     */
    public String sharePicPath;
    public List<String> task_ids;
    public String action;

    @Override
    public String toString() {
        return "RequestShareBody{" +
                "id=" + id +
                ", kind='" + kind + '\'' +
                ", dm_trace_id='" + dm_trace_id + '\'' +
                ", dm_scene_id='" + dm_scene_id + '\'' +
                ", dm_item_id='" + dm_item_id + '\'' +
                ", channel='" + channel + '\'' +
                ", user_ids=" + user_ids +
                ", post_ids=" + post_ids +
                ", group_ids=" + group_ids +
                ", picture_url='" + picture_url + '\'' +
                ", place='" + place + '\'' +
                ", sharePicPath='" + sharePicPath + '\'' +
                ", task_ids=" + task_ids +
                ", action='" + action + '\'' +
                '}';
    }
}
