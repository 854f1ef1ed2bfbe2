package cn.galvivo.modules.live_trtc.bean

/**
 * 主播任务
 */
data class LiveAnchorTaskBean (
        /**
         * 是否提示该主播本场任务已经完成。
         */
        var completed: Boolean = false,
        /**
         * 说明文字，描述主播直播时奖励工豆的统计周期
         */
        var explanation_text: String = "",
        /**
         * 任务状态完成时，显示的工豆
         */
        var max_coins_get: Int = 0,
        /**
         * 主播任务列表
         */
        var task_list: MutableList<LiveTaskBean> = mutableListOf()
)
