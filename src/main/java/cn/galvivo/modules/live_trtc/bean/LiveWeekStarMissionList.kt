package cn.galvivo.modules.live_trtc.bean

/**
 * A week star snapshot pushed by IM 2104: the host's missions, stamped with ts so an older push
 * can be told from a newer one.
 */
data class LiveWeekStarMissionList(
    var ts: Long = 0,
    var star_weekly_mission_list: List<LiveWeekStarMissionBean>? = null//周星主播任务列表
)
