/*
 * Holds the fields of one video record as a plain Kotlin data class with no behaviour of its own;
 * other code reads and writes its mutable properties directly.
 */
package cn.galvivo.bean

/**
 * Every property is a constructor parameter, so the generated equals, hashCode, toString and copy
 * use all of them; since each is var, changing one after the object is stored as a hash key
 * changes its hash.
 */
data class VideoInfoBean(
        var id: Int,// 视频id
        var name: String,// 视频名
        var desc: String,
        var info: String,
        var code: String,
        var logo_path: String,
        var logo_url: String,
        var logo_etag: String,
        var mp4_path: String,
        var mp4_url: String,
        var mp4_etag: String,
        var set_privacy_text: String,
        var privacy_share_text: String,
        var privacy_type: Int,
        var restrict_share: Int,
        var restrict_gift: Int,
        var expired: Int,
        var published: Int,
        var liked: Int,
        var faved: Int,
        var shared: Int,
        var could_set_privacy: Int,
        var play_check: Int,
        var follow_state: Int,
        var like_count: Int,
        var play_count: Int,
        var comments_count: Int,
        var share_count: Int,
        var reference_count: Int,
        var votes_count: Int,
        var fav_count: Int,
        var diamond_count: Int,
        var mp4_width: Int,
        var mp4_height: Int,
        var duration: Float,
        var seek_to: Float,
        var wifi_auto_play:Int,
        var mobile_auto_play:Int)
