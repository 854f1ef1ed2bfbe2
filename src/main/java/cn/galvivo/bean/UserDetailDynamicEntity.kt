/*
 * Gson-mapped model of a user's dynamic feed response, made of a scene id, a trace id and the feed
 * items in obs. Each Ob item holds counters, its publisher in User and its post body in Target,
 * which holds a Location and a list of Photo entries. The route fields stay untyped maps. Every
 * constructor parameter has a default, so each class gets a no-arg constructor, and Gson then
 * leaves any key missing from the JSON at its default value. Ob implements MultiItemEntity, so a
 * multi-type adapter reads its itemType, derived from target_type and the photo count, to pick a
 * layout.
 */
package cn.galvivo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * When the response has no obs key, obs stays an empty list, so callers get zero items instead of
 * null.
 */
data class UserDetailDynamicEntity(

        var dm_scene_id: String = "",

        var dm_trace_id: String = "",

        var obs: List<Ob> = emptyList()
) {

    /**
     * One feed entry. Its fields are vars, so counters such as like_count and liked can be changed
     * on the same instance the list holds. user and target default to fresh empty objects, so
     * target.photos can be read even when the JSON has no target.
     */
    class Ob(

            var is_pressed: Boolean = true,

            var tag_icon_url: String = "",

            var comments: List<Any> = emptyList(),

            var comments_count: Int = 0,

            var diamond_count: Int = 0,

            var dm_item_id: String = "",

            var food_coupon_count: Int = 0,

            var bean_count: Int = 0,

            var food_coupon_history: String = "",

            var food_coupon_sender: List<Any> = emptyList(),

            var info: String = "",

            var like_count: Int = 0,

            var liked: Int = 0,

            var option: String = "",

            var quan_id: Int = 0,

            var sent_coupon: Int = 0,

            var seq: Int = 0,

            var share_count: Int = 0,

            var target: Target = Target(),

            var target_type: String = "",

            var time: String = "",

            var topic: String = "",

            var topic_route: Map<*, *> = HashMap<Any, Any>(),

            var user: User = User(),

            var topic_id: Int = 0,

            var relationship: Int = 0,

            var restrict_share: Int = 0,

            var restrict_gift: Int = 0,

            var feed_top: Boolean = false
    ) : AutoPlayEntity(), MultiItemEntity {

        // live -> 1, content -> 2..8 by photo count, everything else -> 0
        override val itemType: Int get() {
            // target_type must match exactly, including case. The short, video, album and
            // new_album branches return the same 0 as the fallback. There is no backing field, so
            // the type is recomputed on every read and changes as soon as target_type or
            // target.photos changes.
            return when (target_type) {
                "short", "video" -> 0
                "album" -> 0
                "new_album" -> 0
                "content" -> {
                    // A photo count n from 0 to 5 gives n + 2, so three photos give 5. Six or more
                    // photos all give 8 and share one layout.
                    when (target.photos.size) {
                        0 -> 2
                        1 -> 3
                        2 -> 4
                        3 -> 5
                        4 -> 6
                        5 -> 7
                        else -> 8
                    }
                }
                "live" -> 1
                else ->{
                    // An empty target_type, which is the default when the key is absent, also ends
                    // up here and yields 0.
                    0
                }
            }
        }

        /**
         * SerializedName binds snake_case keys such as full_name and poi_id to camelCase
         * properties. A property can be renamed without touching the JSON, but each annotation
         * value must keep matching its server key.
         */
        data class Location(

                @SerializedName(value = "adcode")
                var adcode: String = "",

                @SerializedName(value = "content_id")
                var contentId: Int = 0,

                @SerializedName(value = "full_name")
                var fullName: String = "",

                @SerializedName(value = "id")
                var id: Int = 0,

                @SerializedName(value = "latitude")
                var latitude: Double = 0.0,

                @SerializedName(value = "longitude")
                var longitude: Double = 0.0,

                @SerializedName(value = "name")
                var name: String = "",

                @SerializedName(value = "poi_id")
                var poiId: String = ""
        )

        /**
         * 动态的发布者信息
         */
        data class User(

                var follow_state: Int = 0,

                var icon: String = "",

                var id: Int = 0,

                var name: String = "",

                var pendant_path: String = "",

                var stamp_url: String = "",

                var vip: Int = 0,

                var icon_url: String = "",

                var pendant_url: String = ""
        )

        /**
         * 动态详情
         */
        data class Target(

                var location: Location = Location(),

                /**
                 * 评论数
                 */
                var comments_count: Int = 0,

                var digested: Int = 0,

                var room_id: Int = 0,

                /**
                 * 视频宽
                 */
                var mp4_width: Int = 4,

                /**
                 * 视频高
                 */
                var mp4_height: Int = 3,

                var expired: Int = 0,

                var hls: Int = 0,

                var hot_url: String = "",

                var iqiyi_cdn: Int = 0,

                var privacy_type: Int = 0,

                /**
                 * 分享的文本
                 */
                var privacy_share_text: String? = null,

                /**
                 * 名称
                 */
                var name: String = "",

                /**
                 * 播放数量
                 */
                var play_count: Int = 0,

                /**
                 * 浏览量
                 */
                @SerializedName(value = "view_count")
                var browse_count: Int = 0,

                /**
                 * 直播中的人数
                 */
                var audience_count: Int = 0,

                var desc_text: Int = -1,

                /**
                 * 小组中的成员数
                 */
                var member_count: Int = 0,

                var published: Int = 0,

                var race: String = "",

                var renderer: Int = 0,

                /**
                 * 当前视频的分享数
                 */
                var share_count: Int = 0,

                /**
                 * 是否已分享
                 */
                var shared: Int = 0,

                var stamp_url: String = "",

                var content: String = "",

                var photos: List<Photo> = emptyList(),

                var pic_height: String = "",

                var pic_width: Int = 0,

                /**
                 * 动态详情路由对象
                 */
                var route: Map<*, *> = HashMap<Any, Any>(),

                /**
                 * 话题路由
                 */
                var topic_route: Map<*, *> = HashMap<Any, Any>(),

                /**
                 * 评论跳转路由
                 */
                var comment_route: Map<*, *> = HashMap<Any, Any>(),

                var title: String = "",

                var video_route: Map<*, *> = HashMap<Any, Any>(),

                var old_page: Int = 0
        ) : BaseTarget() {

            // Only the size of Target.photos affects itemType. The two path strings default to
            // empty when their keys are missing.
            data class Photo(

                    var logo_path: String = "",

                    var photo_path: String = ""
            )
        }
    }
}
