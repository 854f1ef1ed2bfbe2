/*
 * Holds one PK match between two hosts and derives two phase checks from pk_type, result and
 * result_time, with toString serializing everything through JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LivePkInfoV2(
    var pk_id: Int = -1,
    var result: Boolean = true,
    var pk_type: Int = 1, // 1.普通炫耀PK，2.惩罚模式
    var pk_host_left: LivePkHostUser? = null,
    var pk_host_right: LivePkHostUser? = null,
    var ts: Long = 0,
    var room_id: Int = 0,
    var right_room_id: Int = 0,
    var ratio: Float = 0f, // PK双方得分比例
    var result_time: Long = 0, // 结果倒计时
    var url: String? = null,
    var route: Map<*, *>? = null,
    var h5_route: Map<*, *>? = null, // h5直接跳转路由

    // jokePK
    var finish_time: Int = 0, // PK是否结束,0.未结束，1.意外结束，2.正常结束
    var pk_result: LivePkInfoResult? = null,
    var screen_pk_status : Int?=null

) {

    /**
     * @return
     * 是否PK结果是否包含惩罚任务：
     * result_time = 0表示是可播放惩罚任务
     * result_time = xx表示是展示PK结果状态，稍后播放惩罚任务
     */
    fun hasPunishment(): Boolean {
        // True only in punishment mode with result set and a nonzero countdown: result_time 5
        // gives true, 0 gives false.
        return pk_type == 2 && result && result_time != 0L
    }

    /**
     * 是否可以展示PK结果，包括惩罚模式是否播放完惩罚任务
     */
    fun isPkFinish(): Boolean {
        // Needs result true and zero result_time, so it and hasPunishment never both hold.
        return result && result_time == 0L
    }

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
