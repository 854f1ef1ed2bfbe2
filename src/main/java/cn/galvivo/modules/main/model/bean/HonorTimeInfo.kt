/*
 * Tracks the opening and closing time ranges of one piece, along with completion, reset and
 * video-ended flags.
 */
package cn.galvivo.modules.main.model.bean

import cn.galvivo.ui.activity.bean.HonorPieceInfo

data class HonorTimeInfo(
    /**
     * 片头开始时间
     */
    var headTimeStart: Long = 0,
    /**
     * 片头结束时间
     */
    var headTimeEnd: Long = 0,
    /**
     * 片尾开始时间
     */
    var tailTimeStart: Long = 0,
    /**
     * 片尾结束时间
     */
    var tailTimeEnd: Long = 0,
    /**
     * 单个片段信息
     */
    var info: HonorPieceInfo? = null,
    /**
     * 是否已完成
     */
    var isComplete: Boolean = false,
    /**
     * 时间是否未被重置
     */
    var isNotReset: Boolean = true,
    /**
     * 视频是否已经结束
     */
    var isVideoComplete: Boolean = false
) {
    /**
     * Zeroes only the four time fields; info, isComplete, isNotReset and isVideoComplete keep
     * their values, so any flag change after a reset is left to the caller.
     */
    fun reset() {
        headTimeStart = 0
        headTimeEnd = 0
        tailTimeStart = 0
        tailTimeEnd = 0
    }

    override fun toString(): String {
        return "HonorTimeInfo(headTimeStart=$headTimeStart, headTimeEnd=$headTimeEnd, tailTimeStart=$tailTimeStart, tailTimeEnd=$tailTimeEnd, info=$info, isComplete=$isComplete, isNotReset=$isNotReset, isVideoComplete=$isVideoComplete)"
    }


}
