/*
 * Groups a host Activity with nullable listener lambdas for live-room events and loaded data. Four
 * of the listeners take a success flag alongside a nullable bean or list, so a receiver can tell a
 * failed request apart from a result that is absent.
 */
package cn.galvivo.modules.live_trtc.presenter

import android.app.Activity

import cn.galvivo.modules.live_common.bean.LiveRoomPendantInfo
import cn.galvivo.modules.live_trtc.bean.LiveFirstRechargeBean
import cn.galvivo.modules.live_trtc.bean.LiveLevelUpdateBean
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.bean.LiveUserTaskBean
import cn.galvivo.modules.live_trtc.bean.RoomInfoBean

/**
 * Every property defaults to null and can be reassigned, so callers invoke listeners with safe
 * calls. onLiveStateChanged takes a nullable Boolean, so its receiver must handle null as well as
 * true and false.
 */
class LiveRoomCallbacks
(
        /** 宿主Activity */
        var activity: Activity? = null,

        /** 退出监听 */
        var onExit: (() -> Unit)? = null,

        /** 重连监听 */
        var onReconnect: (() -> Unit)? = null,

        /** 获取房间信息监听 */
        var onRoomInfo: ((success: Boolean, info: RoomInfoBean?) -> Unit)? = null,

        /** 获取房间是否有首充礼物监听 */
        var onFirstRecharge: ((success: Boolean, firstRecharge: LiveFirstRechargeBean?) -> Unit)? = null,

        /** 获取房间挂件列表监听 */
        var onPendants: ((success: Boolean, pendants: List<LiveRoomPendantInfo>?) -> Unit)? = null,

        /** 更新房间等级监听 */
        var onLevelUpdate: ((LiveLevelUpdateBean?) -> Unit)? = null,

        /** 更新房间参数监听 */
        var onParamUpdate: ((param: LiveParamBean?, liveViewNum: Int, liveId: String) -> Unit)? = null,

        /** 更新用户任务监听 */
        var onUserTask: ((success: Boolean, userTask: LiveUserTaskBean?) -> Unit)? = null,

        /** 直播间状态变更监听 */
        var onLiveStateChanged: ((isOn: Boolean?) -> Unit)? = null
)
