/*
 * Sends live room analytics events through StatUtil. The room id, platform and duration values
 * come from fields that callers must fill before calling the report methods.
 */
package cn.galvivo.modules.live_trtc.presenter

import analytics2.StatUtil
import cn.galvivo.util.LogUtil

object LiveStatsReporter {

    private val TAG = javaClass.simpleName

    var roomId: String = ""
    var platform: String = "tencent"

    /**
     * 时长
     * 埋点使用，准备时长
     */
    var prepareDuration: Long = 0

    /**
     * 时长
     * 埋点使用，就绪时长
     */
    var readyDuration: Long = 0

    /**
     * Each value is sent as text: durations left at 0 go out as "0", and an unset roomId goes out
     * as an empty string.
     */
    fun reportLiveReady() {
        val map = HashMap<String, String>()
        map["prepare"] = "" + prepareDuration
        map["room_id"] = "" + roomId
        map["ready"] = "" + readyDuration
        map["type"] = "" + platform
        StatUtil.onEvent(52101002, map)
    }


    public fun reportHostClose() {
        LogUtil.d(TAG, "buriedPointHostClose")
        StatUtil.onEvent(52003003)
    }

    /**
     * A null ownerId or r is sent as the text "null", because string concatenation converts null
     * that way.
     */
    public fun reportAudienceJoin(ownerId: String?, r: Int?) {
        LogUtil.d(TAG, "buriedPointOnAudienceJoin")
        val map = HashMap<String, String>()
        map["room_id"] = "" + roomId
        map["owner_id"] = "" + ownerId
        map["r"] = "" + r
        StatUtil.onEvent(127, map)
    }


}
