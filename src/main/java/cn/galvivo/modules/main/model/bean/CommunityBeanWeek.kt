package cn.galvivo.modules.main.model.bean

/** The week's talent ranking (GET /v1/group/talent/show/week), best first, and the days it covers. */
data class CommunityBeanWeek(
    var begin_date: String? = null,
    var end_date: String? = null,
    var week_info: List<TalentBean> = emptyList()
)
