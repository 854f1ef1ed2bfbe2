package cn.galvivo.modules.main.model.bean

/** The month's talent ranking (GET /v1/group/talent/show/month), best first, and the days it covers. */
data class CommunityBeanMonth(
    var begin_date: String? = null,
    var end_date: String? = null,
    var month_info: List<TalentBean> = emptyList()
)
