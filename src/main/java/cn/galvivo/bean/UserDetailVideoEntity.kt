/*
 * Gson-mapped model of a user's video listing: two totals at the top, then videos grouped into
 * Video entries by a day string and seq, each holding a list of Data items. Data is the unit a
 * list shows. It extends AutoPlayEntity, implements MultiItemEntity, and carries a Target record
 * plus a User record. Every constructor parameter has a default, so Kotlin emits a no-argument
 * constructor that Gson can call, and any key missing from the JSON keeps its default. All
 * properties are var, so parsed instances can be changed later.
 */
package cn.galvivo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * playCount and videoCount are read as sent in the JSON. Nothing here derives them from the videos
 * list, so they can disagree with its size.
 */
data class UserDetailVideoEntity(
    @SerializedName("video_play_count")
    var playCount: Int = 0,
    @SerializedName("video_count")
    var videoCount: Int = 0,
    @SerializedName("videos")
    var videos: List<Video> = listOf()
) {
    /**
     * day is kept as the raw JSON string with no date parsing. This seq is separate from the seq
     * on each Data item.
     */
    data class Video(
        @SerializedName("data")
        var data: List<Data> = listOf(),
        @SerializedName("day")
        var day: String = "",
        @SerializedName("seq")
        var seq: Int = 0
    ) {
        /**
         * comments and foodCouponSender are typed List<Any>, so Gson fills them with generic maps,
         * lists, strings or doubles rather than typed objects. Callers must cast or inspect their
         * elements.
         */
        data class Data(
            @SerializedName("comments")
            var comments: List<Any> = listOf(),
            @SerializedName("comments_count")
            var commentsCount: Int = 0,
            @SerializedName("diamond_count")
            var diamondCount: Int = 0,
            @SerializedName("dm_item_id")
            var dmItemId: String = "",
            @SerializedName("food_coupon_count")
            var foodCouponCount: Int = 0,
            @SerializedName("food_coupon_history")
            var foodCouponHistory: String = "",
            @SerializedName("food_coupon_sender")
            var foodCouponSender: List<Any> = listOf(),
            @SerializedName("info")
            var info: String = "",
            @SerializedName("like_count")
            var likeCount: Int = 0,
            @SerializedName("liked")
            var liked: Int = 0,
            @SerializedName("option")
            var option: String = "",
            @SerializedName("quan_id")
            var quanId: Int = 0,
            @SerializedName("sent_coupon")
            var sentCoupon: Int = 0,
            @SerializedName("seq")
            var seq: Int = 0,
            @SerializedName("share_count")
            var shareCount: Int = 0,
            @SerializedName("target")
            var target: Target = Target(),
            @SerializedName("target_type")
            var targetType: String = "",
            @SerializedName("time")
            var time: String = "",
            @SerializedName("user")
            var user: User = User()
        ) : AutoPlayEntity(), MultiItemEntity {

            // The getter always returns 0, so a multi-type adapter treats every Data item as one
            // view type. A second layout would need a different value here.
            override val itemType: Int
                get() = 0

            // mp4Height and mp4Width default to 3 and 4, not 0, so a Target parsed without those
            // keys still has nonzero sizes. videoRoute stays an untyped map as Gson builds it.
            data class Target(
                @SerializedName("comments_count")
                var commentsCount: Int = 0,
                @SerializedName("digested")
                var digested: Int = 0,
                @SerializedName("expired")
                var expired: Int = 0,
                @SerializedName("hls")
                var hls: Int = 0,
                @SerializedName("hot_url")
                var hotUrl: String = "",
                @SerializedName("iqiyi_cdn")
                var iqiyiCdn: Int = 0,
                @SerializedName("mp4_height")
                var mp4Height: Int = 3,
                @SerializedName("mp4_width")
                var mp4Width: Int = 4,
                @SerializedName("name")
                var name: String = "",
                @SerializedName("play_count")
                var playCount: Int = 0,
                @SerializedName("published")
                var published: Int = 0,
                @SerializedName("race")
                var race: String = "",
                @SerializedName("renderer")
                var renderer: Int = 0,
                @SerializedName("share_count")
                var shareCount: Int = 0,
                @SerializedName("shared")
                var shared: Int = 0,
                @SerializedName("video_censor")
                var video_censor: Int = 0,
                @SerializedName("user")
                var user: User = User(),
                @SerializedName("video_route")
                var videoRoute: Map<*, *> = HashMap<Any, Any>()
            ) : BaseTarget() {
                // Inside Target the name User resolves to this nested class. As a result,
                // Target.user has no followState or pendantPath.
                data class User(
                    @SerializedName("icon")
                    var icon: String = "",
                    @SerializedName("id")
                    var id: Int = 0,
                    @SerializedName("name")
                    var name: String = "",
                    @SerializedName("vip")
                    var vip: Int = 0,
                    @SerializedName("stamp_url")
                    var stampUrl: String = ""
                )
            }

            // This class is distinct from Target.User despite the shared name. Data.user and
            // Data.target.user parse into different classes even when the JSON shapes match.
            data class User(
                @SerializedName("follow_state")
                var followState: Int = 0,
                @SerializedName("icon")
                var icon: String = "",
                @SerializedName("id")
                var id: Int = 0,
                @SerializedName("name")
                var name: String = "",
                @SerializedName("pendant_path")
                var pendantPath: String = "",
                @SerializedName("stamp_url")
                var stampUrl: String = "",
                @SerializedName("vip")
                var vip: Int = 0
            )
        }
    }
}
