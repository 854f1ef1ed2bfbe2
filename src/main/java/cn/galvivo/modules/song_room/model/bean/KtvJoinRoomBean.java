/*
 * Response to joining a KTV room. The top level holds a message, a state and a data block. The
 * data block gathers everything the room needs at entry: RTC push parameters, creator, anchor,
 * inviter and on-mic users, room settings and timing, mute and playing flags, hidden-profile
 * fields, gift boxes, the caller's wealth level, video course parameters and recent barrages.
 * Playing describes the song currently playing with its lyric timing. LiveParam carries video and
 * audio encoding settings for pushing the stream.
 */
package cn.galvivo.modules.song_room.model.bean;

import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveAnimalListItemBean;
import cn.galvivo.modules.live_trtc.bean.LiveColorBarrage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class KtvJoinRoomBean {
    public String msg;
    public int state;
    /**
     * The message and state are declared here directly rather than inherited from
     * KtvCommonResponse; the room payload sits under data.
     */
    public KtvJoinRoomData data;

    public static class KtvJoinRoomData {

        /**
         * Stream push parameters, described field by field in LiveParam below.
         */
        public LiveParam live_param;

        public User creator;//:creator 的id [logo_path,logo_etag,user_name,location]

        public String room_kind;// :房间类别 分别为public，private，end //public 为公开房间，private为私有房间，end为结束房间 //[end为预留，用于未来加入其它类别房间]

        public String room_password;// :,私有房间加密密码

        public int room_id;//:房间id(优先redis中的值)

        public int authority;       //房间观看权限模式(0:完全公开，1：粉丝可见，2：私密的)

        public int room_minutes;   //房间持续时间，单位（分钟）

        public String room_name;          //:房间名称(cache)[只有在完全创建好房间后，才能读取到数据]

        public String room_announcement;  //:房间公告

        public int room_mode;           //:房间模式（0：纯KTV，1：随机看随机唱, 2: 新版ktv，多了点评）

        public int member_count;//:房间人员数量
        public int living;//:是否在线直播，[1：直播，0否]

        public int expire;//:房间到期还有多久时间，单位（秒）

        public long server_time;

        public int is_mute;//:是否被禁言

        public int is_playing;//:是否在播放歌曲

        public Playing playing;//:当前正在播放的歌曲信息

        public String logo_path;
        public String logo_etag;
        public int is_hide;// (0/1, 1:代表用户头像信息对无权限用户隐藏)

        public String hide_icon;
        public String hide_name;
        public String hide_location;

        public String barrage_placeholder;//: 关闭评论的提示文字
        public String error_msg;
        public List<LiveAnimalListItemBean> live_animal_list;

        public Map rank_route; //: 排行榜的跳转路由,可能是空数组(用于处理cache data=[]时强转错误)

        public User anchor;         //: 房间主播的信息 //[user_id,user_icon,user_name,wealth_level,gender,vip(0/1),location]

        public User inviter;        //: 房间内插唱气泡对应的人的信息 //[user_id,user_icon,user_name,wealth_level,gender,vip(0/1),location,wait_index(不为0，表示排麦，显示麦序气泡，否则显示插唱气泡)]

        public String user_name_color;

        public List<User> uppers;//:房间内在麦上的人们//联结麦上的主播 和 正在插唱的人

        public int role;

        public List<IMGiftMsg> boxes;// :给抽奖宝箱的启动参数
        public int wealth_level;//:当前用户的壕气等级

        public KtvCourseBean.CourseInfo video;//:视频直播间参数

        public int course_style;//:0竖版  1： 横版

        public List<LiveColorBarrage> barrage_list;//:最近的礼物的信息,
        public List<String> user_tags;
    }

    /**
     * Unlike the other nested types here, Playing is Serializable, so it can be written with
     * standard Java serialization.
     */
    public static class Playing implements Serializable{
        public int chorus_expire;

        public int room_id;//:房间id

        public int chorus_user_id;//:正在插唱的用户id

        public String chorus_user_name;//:正在插唱的用户名

        public String song_id;//:歌曲id

        public String name;//:歌曲名

        public String artist;//:歌手名

        public int duration;//:歌曲时长

        public int size;

        public String lyric_url; //:歌词下载链接

        public String lyric_md5; //:歌词md5

        public int lyric_pause;

        public int lyric_offset;//:毫秒单位

        public String lyric_role; //A：男，B：女，AB：合唱

        public long play_time;//:开始播放的点，毫秒（1/1000秒）
    }

    //ktv 中RTC视频推流参数
    public static class LiveParam {
        public String roomToken;

        public String userSig;

        public String privateMapKey;

        public String livePublishUrl;

        /**
         * Video size, frame rate, GOP, bit rates with their minimum and maximum bounds, and the
         * audio settings are plain integers; this class fixes no units for them.
         */
        public int videoWidth;

        public int videoHeight;

        public int fps;

        public int audioSampleRate;

        public int audioChannels;

        public int audioBitRate;

        public int videoGOP;

        public int videoBitRate;

        public int minBitRate;

        public int maxBitRate;

        public boolean HWCodecEnable;

        public boolean isTrtc;
    }
}
