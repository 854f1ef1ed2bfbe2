/*
 * Holds the data shown in a user's detail header as one mutable data class: counters, integer
 * flags, text and image fields, route maps, a nested level object and lists of photos, tags and
 * certificate infos. Every property has a default, so an instance can be built with no arguments
 * and then filled field by field.
 */
package cn.galvivo.bean

import java.util.HashMap

/**
 * Default values are evaluated on each construction, so each instance gets its own empty HashMap
 * for every route map. Only cert_icon_url, age_label and remark accept null, although they also
 * start as empty strings. Because this is a data class, equals, hashCode and copy compare or
 * duplicate every property listed here.
 */
data class UserDetailHeadEntity(
    var age_zone: Int = 0,
    var beans_count: Int = 0,
    var diamonds_count: Long = 0,
    var default_photo_url: String = "",
    var beans_route: Map<*, *> = HashMap<Any, Any>(),
    var followings_route: Map<*, *> = HashMap<Any, Any>(),
    var followers_route: Map<*, *> = HashMap<Any, Any>(),
    var chat_route: Map<*, *> = HashMap<Any, Any>(),
    var follow_state: Int = 0,
    var followers: Int = 0,
    var followers_count: Long = 0,
    var followings: Int = 0,
    var followings_count: Long = 0,
    var follow_popup_flag: Int = 0,
    var new_user_guide_flag: Int = 0,
    var food_coupon_count: Long = 0,
    var food_coupon_history: String = "",
    var food_coupon_route: Map<*, *> = HashMap<Any, Any>(),
    var gender: String = "",
    var icon: String = "",
    var icon_url: String = "",
    var id: Int = 0,
    var is_default_signature: Int = 0,
    var is_live: Int = 0,//是否开启了直播
    var level: UserDetailHeadLevelEntity = UserDetailHeadLevelEntity(),
    var like_count: Long = 0,
    var like_videos: Int = 0,//点赞数
    var live_manager: Int = 0,//是否荣誉车室管理员
    var in_black_list: Int = 0,//是否被拉黑
    var live_route: Map<*, *> = HashMap<Any, Any>(),
    var location: String = "",
    var logo_etag: String = "",
    var logo_path: String = "",
    var name: String = "",
    var pendant_path: String = "",
    var pendant_url: String = "",
    var photos: List<UserDetailHeadPhotoEntity> = emptyList<UserDetailHeadPhotoEntity>(),
    var play_count: Int = 0,
    var scenes_count: Int = 0,
    var live_count: Int = 0,
    var video_count: Int = 0,
    var content_count: Int = 0,
    var signature: String = "",
    var vip: Int = 0,
    var vip_remaining: Int = 0,//vip到期时间
    var wealth_level_icon: String = "",
    var wealth_level_icon_url: String = "",
    var cert_icon_url: String? = "",
    var age_label: String? = "",
    var remark: String? = "", //用户备注
    var tags: List<Tag> = emptyList<Tag>(),
    var cert_icon_infos: List<UserCertInfosEntity> = emptyList<UserCertInfosEntity>(),
    var is_pgc_account: Boolean = false,
    var show_honour: Boolean = false,   //true: callcenter 页面显示
    var rank_switch_status: Int = 0,  //用户荣誉总开关,0:关闭；1：开启
    var publish_route: Map<*, *> = HashMap<Any, Any>()
)
