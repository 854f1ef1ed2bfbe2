/*
 * Holds live-room state in one process-wide Kotlin object: room parameters, room info, mode, mic
 * flag, camera and seat data, and a PK start animation address. The accessors instance, INSTANCE,
 * getInstance and the nested LiveParamHolder all resolve to this same object or its fields, so
 * every caller reads and writes one shared copy.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.bean.RoomInfoBean
import cn.galvivo.modules.live_trtc.ui.views.LiveRoomVideoAudioItemView

/**
 * 代表直播结束登出的时候才会清理的缓存
 */
object LiveUserInfoCache {
    val TAG="LiveUserInfoCache"

    @JvmField
    val instance = this
    val INSTANCE get() = this
    fun getInstance() = this
    /**
     * 供swipe列表使用的数据
     */
    @JvmField
    var liveParam: LiveParamBean?=null
    /**
     * 供轻社区下专场使用的数据
     */
    @JvmField
    var roomInfo: RoomInfoBean?=null

    /**
     * 是否为个人直播模式
     */
    @JvmField
    var liveMode : Int = 0

    var firstTimeMillis = 0L
    var lastTimeMillis = 0L

    /**
     * 播放音乐的摄像头属性
     */
    var isStarted = false

    /**
     * 主题直播,一键上下麦,麦克风禁用标志:true->开;false->关
     */
    var micEnabled = true
    /**
     * A read-only view of micEnabled; writes still go through micEnabled itself.
     */
    val isMicEnabled get() = micEnabled

    /**
     * 房间的id
     */
    var roomId : Int = 0
    @JvmField
    var userId : String = ""//摄像头属性用

    /**
     * Null until assigned; getVideoAudioItemViews returns this same reference.
     */
    var videoItems : ArrayList<LiveRoomVideoAudioItemView>?=null//摄像头的item
    var seatIndex : Int = 0//摄像头

    /**
     * pk开始的svga地址
     */
    var livePkStart : String = ""

    fun getLiveParam() = liveParam
    fun getParamBean() = liveParam
    fun getRoomInfo() = roomInfo
    fun getLiveMode() = liveMode
    fun setLiveMode(mode: Int) {
        liveMode = mode
    }
    fun setUserId(id: String) {
        userId = id
    }
    fun getPkStartSvgaUrl() = livePkStart
    fun getVideoAudioItemViews() = videoItems

    /**
     * Reads the outer object's fields on each call, so it always reflects their current values.
     */
    object LiveParamHolder {
        fun getLiveParamBean() = liveParam
        fun getLiveParam() = liveParam
        fun getRoomInfo() = roomInfo
    }

}
