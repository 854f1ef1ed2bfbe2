package cn.galvivo.modules.song_room.model.bean;

import androidx.annotation.NonNull;

import json.JsonUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * 用户
 */
public class User implements Serializable {
    /**
     * Serializable, so it can be passed whole through an Intent or Bundle.
     */
    public int id;
    public String name;
    public String icon;
    public String icon_url;//用户图像
    public String role_icon_url;//用户图像(包裹在头像框中)
    public boolean isCreator;//是否为房主
    public int live_manager; // 是否为管理员 1是，0否
    public int live_mute; // 是否被禁麦 1是，0否
    /**
     * Unlike its neighbours, no value meaning is given for live_controller.
     */
    public int live_controller;
    public int live_black; // 是否直播间黑名单 1是，0否
    public boolean isOnMic;
    public String wealth_level_icon_url; // 用户财富等级图标
    public String wealth_level_icon_live; // 用户财富等级图标
    /**
     * Counts arrive as strings, so parse them before doing arithmetic.
     */
    public String user_receive_cm_count; //用户收到魅力值
    public String followers_count; //粉丝数
    public String followings_count; //关注数
    public int follow_state;//是否关注
    public String pendant_url;//挂件图片地址
    public String pendant_path;//挂件图片地址

    public int vip; // 会员 1是，0否
    public int diamonds; //砖石数
    public int minutes; //语音数
    public int in_black_list; // 是否在自己的黑名单列表中 0:不在 1:在
    /**
     * state is a separate code from live_mute; a value of 3 here is a mic ban in the queue.
     */
    public int state; // 用户在麦序中的状态，1-正常，2-闭麦，3-禁麦
    /**
     * Raw Map with no type parameters, so read values need casts.
     */
    public Map route;//用来订阅消息

    /**
     * Marked NonNull so callers can log it without a null check.
     */
    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
