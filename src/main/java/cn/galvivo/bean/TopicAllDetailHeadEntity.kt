/*
 * Holds the header data for a topic detail screen as one mutable record: times, images, flags,
 * counts, sponsor, users, tabs, group and goods info, and several untyped route maps. Every
 * property except participant_btn_text is non-null with a default, so the class can be built with
 * no arguments and Kotlin callers read fields without null checks.
 */
package cn.galvivo.bean

/**
 * As a data class, equals, hashCode, toString and copy cover every constructor property listed
 * here. kind and rule each default to a fresh Any(), which equals only itself, so two instances
 * built with no arguments are not equal unless kind and rule are set to equal values; copy() keeps
 * the same objects, so a copy does equal its source. The route fields are Map<*, *>, so keys and
 * values read from them need casts. Since every property is var, changing one alters hashCode,
 * which matters if an instance sits in a hash set or map.
 */
data class TopicAllDetailHeadEntity(var begin_time: String = "",
                                    var bg_image: String = "",
                                    var bg_image_url: String = "",
                                    var created_at: String = "",
                                    var delete_flg: Int = 0,
                                    var desc: String = "",
                                    var description: String = "",
                                    var detail: String = "",
                                    var end_time: String = "",
                                    var icon: String = "",
                                    var id: Int = 0,
                                    var kind: Any = Any(),
                                    var name: String = "",
                                    var need_audit: Int = 0,
                                    var participant_count: Int = 0,
                                    var participant_route: Map<*, *> = HashMap<Any?, Any?>(),
                                    var properties: String = "",
                                    var publish_flg: Int = 0,
                                    var rank: Int = 0,
                                    var reward_flg: Int = 0,
                                    var rule: Any = Any(),
                                    var seq: Long = 0,
                                    var show_tab_fine: Int = 0,
                                    var sponsor: Sponsor = Sponsor(),
                                    var support_content_type: Int = 0,
                                    var support_content_type_names: List<String> = listOf(),
                                    var support_content_types: List<String> = listOf(),
                                    var topic_list_route: Map<*,*> = HashMap<Any?, Any?>(),
                                    var topic_route: Map<*,*> = HashMap<Any?, Any?>(),
                                    var topic_route_old: Map<*, *> = HashMap<Any?, Any?>(),
                                    var topic_status: Int = 0,
                                    var topic_status_text: String = "",
                                    var topic_type: Int = 0,
                                    var updated_at: String = "",
                                    var user_list: List<User> = listOf(),
                                    var user_list_route: Map<*,*> = HashMap<Any?, Any?>(),
                                    var vote_flg: Int = 0,
                                    var vote_result: Int = 0,

                                    var group_info: GroupInfo = GroupInfo(),
                                    var group_id: Int = 0,

                                    var participant_btn_text: String? = null, //参与活动按钮的文案
                                    var immutable: Boolean = false,
                                    
                                    var tabs: List<Tab> = emptyList(),
                                    var is_follow: Int = 0, 
                                    var crs_pkg_goods_id: Int = 0,
                                    var crs_pkg_goods_name: String = ""
)
