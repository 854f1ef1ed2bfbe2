/*
 * Serializable response for joining a course room. It gathers the host, the role, the start, live
 * and mute flags, anonymity details, the logo source, tag, animal and gift-box lists, the cart
 * state, the wealth level and a nested LiveParam of stream settings. Every member is public and is
 * filled from outside without checks, so a missing int reads as 0 and a missing object reads as
 * null. LiveParam and CourseUpdateYellowCart also implement Serializable.
 */
package cn.galvivo.modules.course_room.model.response;

import androidx.annotation.NonNull;

import cn.galvivo.modules.course_room.model.im_bean.CourseUpdateYellowCart;
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveAnimalListItemBean;
import cn.galvivo.modules.song_room.model.bean.User;

import json.JsonUtil;

import java.io.Serializable;
import java.util.List;

public class CourseJoinResponse implements Serializable {
    public User creator; //主持
    public int need_book;   //1-选课，0-不选
    public int book_prompt_time;  //经过多少时间提示(分钟)
    public int role; //1-讲师，2-助教
    public int living; //0-未开课，1-开课
    public int is_start; // 0-未开始，1-开始

    public String room_name; //名称
    /**
     * start_time and server_time are both in milliseconds, so their difference gives time to the
     * start directly, e.g. 600000 means 10 minutes.
     */
    public long start_time; //开课时间(毫秒)

    public int is_mute;  //是否全员禁言(1-禁言，0-可以聊天)

    public int is_hide; //是否是匿名(1-匿名，0-非匿名)
    public String hide_name;
    public String hide_location;
    public String hide_icon;

    public int member_count;

    public String logo_path;  //不未空，直接使用
    public String logo_etag;  //当 logo_path 没有的时候，使用 七牛的获取文件信息

    public List<String> user_tags;


    public List<LiveAnimalListItemBean> live_animal_list;
    public int skd_id; //开启福利 id, 0是关掉
    public List<IMGiftMsg> boxes;

    public long server_time; //服务器当前时间，(是毫秒)

    public int crs_goods_id; //0-没有小黄车
    public CourseUpdateYellowCart shopping_cart;

    public int wealth_level; //等级
    public String user_name_color; //名称颜色
    public int exit_prompt_style;

    public LiveParam live_param;

    public int expire;  ///过期时间提示, 为 0 不提示，还有多少分钟，后提示

    /**
     * Streaming and room settings: the publish URL, video and audio encoder values, a
     * hardware-codec switch, the userSig, privateMapKey and roomToken credentials, and an isTrtc
     * flag.
     */
    public static class LiveParam implements Serializable {
        public String livePublishUrl;       /*推流地址*/
        public int fps;                     /*帧率*/
        public int videoBitRate;
        public int maxBitRate;
        public int minBitRate;
        public int videoWidth;              /*宽*/
        public int videoHeight;             /*高*/
        public int videoResolution;
        public int videoGOP;                /*视频关键帧间隔，单位秒*/
        public int audioChannels;           /*音频声道数目*/
        public int audioSampleRate;         /*音频采样率*/
        public int audioBitRate;            /*音频码率*/
        public boolean HWCodecEnable;       /**是否使用硬编码**/
        public String userSig;
        public String privateMapKey;
        public String roomToken;
        public boolean isTrtc;

    }


    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
