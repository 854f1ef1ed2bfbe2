package cn.galvivo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName as c_2

/**
 * Profile video summary. playCount and videoCount default to 0 when absent, and videos defaults to
 * an empty list.
 */
data class UserDetailVideoEntity(
    @c_2("video_play_count")
    var playCount: Int = 0,
    @c_2("video_count")
    var videoCount: Int = 0,
    @c_2("videos")
    var videos: List<Video> = listOf()
) {
    /**
     * One group of entries. Each group carries its own day string and seq number.
     */
    data class Video(
        @c_2("data")
        var data: List<Data> = listOf(),
        @c_2("day")
        var day: String = "",
        @c_2("seq")
        var seq: Int = 0
    ) {
        /**
         * Every property has a default, so a missing key leaves 0, an empty string, an empty list
         * or an empty nested object rather than null. Callers do not need null checks on these
         * fields.
         */
        data class Data(
            @c_2("comments")
            var comments: List<Any> = listOf(),
            @c_2("comments_count")
            var commentsCount: Int = 0,
            @c_2("diamond_count")
            var diamondCount: Int = 0,
            @c_2("dm_item_id")
            var dmItemId: String = "",
            @c_2("food_coupon_count")
            var foodCouponCount: Int = 0,
            @c_2("food_coupon_history")
            var foodCouponHistory: String = "",
            @c_2("food_coupon_sender")
            var foodCouponSender: List<Any> = listOf(),
            @c_2("info")
            var info: String = "",
            @c_2("like_count")
            var likeCount: Int = 0,
            @c_2("liked")
            var liked: Int = 0,
            @c_2("option")
            var option: String = "",
            @c_2("quan_id")
            var quanId: Int = 0,
            @c_2("sent_coupon")
            var sentCoupon: Int = 0,
            @c_2("seq")
            var seq: Int = 0,
            @c_2("share_count")
            var shareCount: Int = 0,
            @c_2("target")
            var target: Target = Target(),
            @c_2("target_type")
            var targetType: String = "",
            @c_2("time")
            var time: String = "",
            @c_2("user")
            var user: User = User()
        ) : AutoPlayEntity(), MultiItemEntity {

            /**
             * Always 0, so every entry reports the same view type to a multi-item adapter. Adding
             * another layout means returning a different value here and registering it with the
             * adapter.
             */
            override val itemType: Int
                get() = 0

            /**
             * mp4Width and mp4Height default to 4 and 3, not 0. A width-to-height ratio taken
             * before real sizes arrive is then 4/3 (about 1.33) and never divides by zero.
             */
            data class Target(
                @c_2("comments_count")
                var commentsCount: Int = 0,
                @c_2("digested")
                var digested: Int = 0,
                @c_2("expired")
                var expired: Int = 0,
                @c_2("hls")
                var hls: Int = 0,
                @c_2("hot_url")
                var hotUrl: String = "",
                @c_2("iqiyi_cdn")
                var iqiyiCdn: Int = 0,
                @c_2("mp4_height")
                var mp4Height: Int = 3,
                @c_2("mp4_width")
                var mp4Width: Int = 4,
                @c_2("name")
                var name: String = "",
                @c_2("play_count")
                var playCount: Int = 0,
                @c_2("published")
                var published: Int = 0,
                @c_2("race")
                var race: String = "",
                @c_2("renderer")
                var renderer: Int = 0,
                @c_2("share_count")
                var shareCount: Int = 0,
                @c_2("shared")
                var shared: Int = 0,
                @c_2("video_censor")
                var video_censor: Int = 0,
                @c_2("user")
                var user: User = User(),
                @c_2("video_route")
                var videoRoute: Map<*, *> = HashMap<Any, Any>()
            ) : BaseTarget() {
                /**
                 * The author of the target. It has no follow_state or pendant_path and is distinct
                 * from Data.User.
                 */
                data class User(
                    @c_2("icon")
                    var icon: String = "",
                    @c_2("id")
                    var id: Int = 0,
                    @c_2("name")
                    var name: String = "",
                    @c_2("vip")
                    var vip: Int = 0,
                    @c_2("stamp_url")
                    var stampUrl: String = ""
                )
            }

            /**
             * The poster of the entry, with follow state and pendant fields. It is a separate type
             * from Target.User, so the two cannot be assigned to each other even where their
             * fields overlap.
             */
            data class User(
                @c_2("follow_state")
                var followState: Int = 0,
                @c_2("icon")
                var icon: String = "",
                @c_2("id")
                var id: Int = 0,
                @c_2("name")
                var name: String = "",
                @c_2("pendant_path")
                var pendantPath: String = "",
                @c_2("stamp_url")
                var stampUrl: String = "",
                @c_2("vip")
                var vip: Int = 0
            )
        }
    }
}
