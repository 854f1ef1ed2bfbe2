/*
 * Holds the room drawer data: a list of activities, each with a logo, route map and id, plus a
 * host task. The host task has an icon, title, integer status, float completion percent, long
 * expiry, and current and total progress held as strings.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * 直播间抽屉信息响应
 */
public class LiveDrawerInfoResponse {

    public List<LiveActivityInfo> activities;

    public HostTask host_task;

    public static class LiveActivityInfo {
        public String logo_url;
        public Map<?, ?> route;
        public String activity_id;
    }

    public static class HostTask {
        public String icon; // 图标
        public String title_text; // 标题
        public int status;//任务完成状态
        /**
         * 任务完成度
         */
        public float percent;
        public long expire;
        /**
         * 当前进度
         */
        public String current;
        /**
         * 完整任务
         */
        public String total;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
