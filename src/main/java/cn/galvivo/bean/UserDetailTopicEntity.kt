/*
 * Gson model of a user's topic feed: the JSON "contents" array becomes a list of Ob items, and
 * each item's nested objects fill Target, Location, User and Photo. Each Ob is a MultiItemEntity,
 * so a multi-type adapter reads itemType to pick a row layout. itemType is worked out from
 * target_type and, for "content" posts, from how many photos the target has. Every constructor
 * parameter has a default, so Kotlin can build these classes with no arguments, and a field
 * missing from the JSON keeps its default.
 */
package cn.galvivo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * Holds the list under the "contents" key; a response without that key leaves an empty list.
 */
data class UserDetailTopicEntity(
    @SerializedName("contents")
    var obs: List<Ob> = listOf()
) {
    /**
     * A single feed entry. It extends AutoPlayEntity, and its nested target carries the media
     * sizes, routes and photos.
     */
    class Ob(
        var is_pressed: Boolean = true,
        var tag_icon_url: String = "",
        var comments: List<Any> = listOf(),
        var comments_count: Int = 0,
        var diamond_count: Int = 0,
        var dm_item_id: String = "",
        var food_coupon_count: Int = 0,
        var bean_count: Int = 0,
        var food_coupon_history: String = "",
        var food_coupon_sender: List<Any> = listOf(),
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
        var topic_route: Map<*, *> = hashMapOf<Any, Any>(),
        var user: User = User()
    ) : AutoPlayEntity(), MultiItemEntity {

        /**
         * This is a computed getter, so it is worked out again on each read. Changing target_type
         * or target.photos after parsing changes which layout is used.
         */
        override val itemType: Int get() {
            // "video", "short", "album", "new_album" and any unknown type all give 0, so they
            // share one layout; "live" alone gives 1.
            return when (target_type) {
                "video" , "short" -> 0
                "live" -> 1
                "content" -> {
                    // item type grows with the number of photos, capped at 8
                    when (target.photos.size) {
                        // The code starts at 2 for no photos, then adds one per photo; for
                        // example, 3 photos gives 5, and 7 photos falls to else and gives 8.
                        0 -> 2
                        1 -> 3
                        2 -> 4
                        3 -> 5
                        4 -> 6
                        5 -> 7
                        else -> 8
                    }
                }
                "album", "new_album" -> 0
                else -> 0
            }
        }

        data class Location(
            @SerializedName("adcode")
            var adcode: String = "",
            @SerializedName("content_id")
            var contentId: Int = 0,
            @SerializedName("full_name")
            var fullName: String = "",
            @SerializedName("id")
            var id: Int = 0,
            @SerializedName("latitude")
            var latitude: Double = 0.0,
            @SerializedName("longitude")
            var longitude: Double = 0.0,
            @SerializedName("name")
            var name: String = "",
            @SerializedName("poi_id")
            var poiId: String = ""
        )

        data class User(
            var follow_state: Int = 0,
            var icon: String = "",
            var id: Int = 0,
            var name: String = "",
            var pendant_path: String = "",
            var stamp_url: String = "",
            var vip: Int = 0
        )

        /**
         * If the JSON omits the video size, mp4_width and mp4_height default to a 4:3 shape.
         * browse_count is read from the "view_count" key.
         */
        data class Target(
            var location: Location = Location(),
            var comments_count: Int = 0,
            var digested: Int = 0,
            var room_id: Int = 0,
            var mp4_width: Int = 4,
            var mp4_height: Int = 3,
            var expired: Int = 0,
            var hls: Int = 0,
            var hot_url: String = "",
            var iqiyi_cdn: Int = 0,
            var name: String = "",
            var play_count: Int = 0,
            @SerializedName("view_count")
            var browse_count: Int = 0,
            var audience_count: Int = 0,
            var desc_text: Int = -1,
            var member_count: Int = 0,
            var published: Int = 0,
            var race: String = "",
            var renderer: Int = 0,
            var share_count: Int = 0,
            var shared: Int = 0,
            var stamp_url: String = "",
            var content: String = "",
            var photos: List<Photo> = listOf(),
            var pic_height: String = "",
            var pic_width: Int = 0,
            var route: Map<*, *> = hashMapOf<Any, Any>(),
            var topic_route: Map<*, *> = hashMapOf<Any, Any>(),
            var comment_route: Map<*, *> = hashMapOf<Any, Any>(),
            var title: String = ""
        ) : BaseTarget() {

            // A single image of a post; the number of these sets the "content" layout in itemType.
            data class Photo(
                var logo_path: String = "",
                var photo_path: String = ""
            )
        }
    }

}
