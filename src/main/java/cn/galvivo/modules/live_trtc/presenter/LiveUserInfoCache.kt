package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.bean.RoomInfoBean
import cn.galvivo.modules.live_trtc.ui.views.LiveRoomVideoAudioItemView

/**
 * 代表直播结束登出的时候才会清理的缓存
 */
object LiveUserInfoCache {
    val TAG="LiveUserInfoCache"
    /**
     * 供swipe列表使用的数据
     */
    var liveParam: LiveParamBean?=null
    /**
     * 供轻社区下专场使用的数据
     */
    var roomInfo: RoomInfoBean?=null

    /**
     * 是否为个人直播模式
     */
    var liveMode : Int = 0

    /**
     * Both start at zero; nothing here sets them, so a zero means no time was ever written.
     */
    var firstTimeMillis = 0L
    var lastTimeMillis = 0L

    /**
     * 播放音乐的摄像头属性
     */
    var started = false

    /**
     * 主题直播,一键上下麦,麦克风禁用标志:true->开;false->关
     */
    var micEnabled = true

    /**
     * 房间的id
     */
    var roomId : String = ""
    var userId : String = ""//摄像头属性用

    /**
     * Holds view objects in a process-wide object, so they outlive the screen until this field is
     * set back to null.
     */
    var videoItems : ArrayList<LiveRoomVideoAudioItemView>?=null//摄像头的item
    var seatIndex : Int = 0//摄像头

}
