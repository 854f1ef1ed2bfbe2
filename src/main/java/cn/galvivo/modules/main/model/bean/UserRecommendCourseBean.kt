package cn.galvivo.modules.main.model.bean

/**
 * A course maker's recommended courses (/v1/user/{id}/pgc_recommend_course), listed by the user
 * page's 学堂课程 tab.
 */
class UserRecommendCourseBean {
    var pgc_courses: List<PgcCourse>? = null

    class PgcCourse {
        @JvmField
        var user_icon_url: String? = null
        var title: String? = null
        var signed_count: Int = 0
        var crs_goods_tags: List<String>? = null
        var crs_goods_id: Int = 0
        var user_route: Map<*, *>? = null
        var route: Map<*, *>? = null
    }
}
