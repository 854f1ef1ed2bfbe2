/*
 * Represents a gift event in a live room and fills itself from JSON in parse. Plain values come
 * through OrmliteUtils getters or org.json opt calls. Lists and nested objects are read as raw
 * JSON text with optString and handed to JsonUtil.parseList or parseObject. compareTo orders
 * events by ts, so collections of gift messages can be sorted by time.
 */
package cn.galvivo.modules.live_trtc.bean;

import androidx.annotation.NonNull;

import cn.galvivo.ormlite.OrmliteUtils;

import json.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * tu {
 * id
 * icon
 * name
 * is_follow
 * user_id
 * v_type
 * v_comment_ex
 * }
 * u {
 * id
 * icon
 * name
 * is_follow
 * total_cm
 * room_cm
 * user_id
 * v_type
 * v_comment_ex
 * }
 * c Integer 数量
 * kind String    图片
 * name String    礼物名称
 * svga_url
 * is_result
 * show_normal_screen
 */
public class IMGiftMsg implements Comparable<IMGiftMsg>, FlyBean, Serializable {

    public String id;
    public String icon;
    public String name;
    public int c;
    public int i;
    public long ts;
    public String total_cm;
    public String room_cm;
    public String kind; //礼物图标url
    public int type;
    public String svga_url;
    public String batch_svga_url;
    public String pendant;
    public String text_bg_url;//文字背景
    public String room_id;       //直播间id
    public int gift_count;
    public String box_id;           //宝箱id
    public String box_icon;           //宝箱图标url
    public long box_ts;
    public String app_ver;
    public String total_diamonds_receive;//累计收到钻石
    public String room_diamonds;
    public List<LiveRankDataBean> rankings_list;    //热门主播爱心值排行榜
    public List<LiveRankDataBean> contribution_rank_list;//贡献值排行榜
    public List<LiveHourBox> box_list;
    public int guardian;
    public String guardian_numbers;//守护者数量
    public boolean floating; //飘屏
    public boolean jump;

    public LiveUserInfo u;
    public LiveUserInfo tu;
    public LiveUserInfo user;
    public LiveIMTextInfo text_info;
    public boolean show_anchor_task;
    public boolean anchor_task_completed;

    public List<LiveTaskBean> task_list;

    public int is_result;
    public int show_normal_screen;

    /**
     * The initial 1 holds only until parse runs, because parse always reassigns rp_kind from the
     * JSON.
     */
    public int rp_kind = 1;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * Orders by ts alone, ascending: ts 100 against 200 gives -1, and equal ts gives 0 even when
     * the gifts differ. Sorting therefore puts the oldest event first.
     */
    @Override
    public int compareTo(@NonNull IMGiftMsg another) {
        if (ts > another.ts) {
            return 1;
        } else if (ts == another.ts) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * A null object returns at once and leaves the instance untouched. Otherwise every field
     * except user is overwritten, so no value from an earlier parse survives. user is the one
     * object field that parse never sets.
     */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        id = OrmliteUtils.getString(json, "id");
        icon = OrmliteUtils.getString(json, "icon");
        name = OrmliteUtils.getString(json, "name");
        c = OrmliteUtils.getInteger(json, "c");
        ts = OrmliteUtils.getLong(json, "ts");
        i = OrmliteUtils.getInteger(json, "i");
        total_cm = OrmliteUtils.getString(json, "total_cm");
        room_cm = OrmliteUtils.getString(json, "room_cm");
        type = OrmliteUtils.getInteger(json, "type");
        svga_url = OrmliteUtils.getString(json, "svga_url");
        // room_id, box_id, box_icon, box_ts and app_ver use org.json opt calls directly. A missing
        // key therefore gives an empty string or 0 here, independent of what the OrmliteUtils
        // getters return.
        room_id = json.optString("room_id");
        gift_count = OrmliteUtils.getInteger(json, "gift_count");
        box_id = json.optString("box_id");
        box_icon = json.optString("box_icon");
        box_ts = json.optLong("box_ts");
        app_ver = json.optString("app_ver");
        total_diamonds_receive = OrmliteUtils.getString(json, "total_diamonds_receive");
        room_diamonds = OrmliteUtils.getString(json, "room_diamonds");
        //热门主播爱心值排行榜
        String rankings_arrary = json.optString("rankings_list");
        rankings_list = JsonUtil.parseList(rankings_arrary, LiveRankDataBean.class);
        //贡献值排行榜
        String rankings_arrary2 = json.optString("contribution_rank_list");
        contribution_rank_list = JsonUtil.parseList(rankings_arrary2, LiveRankDataBean.class);
        String box_array = json.optString("box_list");
        box_list = JsonUtil.parseList(box_array, LiveHourBox.class);
        //u
        String u_obj = json.optString("u");
        u = JsonUtil.parseObject(u_obj, LiveUserInfo.class);
        //tu
        String tu_obj = json.optString("tu");
        tu = JsonUtil.parseObject(tu_obj, LiveUserInfo.class);
        //rp_kind
        rp_kind = OrmliteUtils.getInteger(json, "rp_kind");
        this.kind = OrmliteUtils.getString(json, "kind");
        this.floating = json.optBoolean("floating");
        // jump defaults to true when absent. By contrast, floating, show_anchor_task and
        // anchor_task_completed default to false.
        this.jump = json.optBoolean("jump", true);
        this.guardian = OrmliteUtils.getInteger(json, "guardian");
        this.guardian_numbers = OrmliteUtils.getString(json, "guardian_numbers");
        //text_bg_url
        this.text_bg_url = OrmliteUtils.getString(json, "text_bg_url");
        this.pendant = OrmliteUtils.getString(json, "pendant");
        this.batch_svga_url = OrmliteUtils.getString(json, "batch_svga_url");
        String textInfoStr = json.optString("text_info");
        text_info = JsonUtil.parseObject(textInfoStr, LiveIMTextInfo.class);
        show_anchor_task = json.optBoolean("show_anchor_task");
        anchor_task_completed = json.optBoolean("anchor_task_completed");
        String task_listStr = json.optString("task_list");
        task_list = JsonUtil.parseList(task_listStr, LiveTaskBean.class);

        is_result = OrmliteUtils.getInteger(json, "is_result");
        show_normal_screen = OrmliteUtils.getInteger(json, "show_normal_screen");
    }
}
