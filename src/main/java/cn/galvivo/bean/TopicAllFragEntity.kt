/*
 * Describes the parsed square feed: TopicAllFragEntity wraps a list of Ob items, and each Ob holds
 * the counters and flags for one post. Each Ob also carries a nested Target for the content shown
 * and a User for its author, and the Target in turn holds a Location and a Photo list. Ob also
 * acts as a MultiItemEntity, so a multi-type list adapter can ask each item for an itemType,
 * derived from target_type, to choose its layout. Every constructor parameter has a default, so
 * Kotlin also generates a no-argument constructor for each class.
 */
package cn.galvivo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * contents defaults to an empty list, so an object built without that key still gives a list that
 * can be looped over with no null check.
 */
data class TopicAllFragEntity(
    var contents: List<Ob> = emptyList() // 广场内容集合
){
    // Topic解析类
    class Ob(
        var is_pressed: Boolean = true,//是否第一次触摸
        //增加icon角标
        var tag_icon_url: String = "",//角标
        var comments: List<Any> = emptyList(),
        // 评论数量
        var comments_count: Int = 0,
        // 钻石数量
        var diamond_count: Int = 0,
        var dm_item_id: String = "",
        // 舞券数量
        var food_coupon_count: Int = 0,
        // 舞豆数量
        var bean_count: Int = 0,
        var food_coupon_history: String = "",
        var food_coupon_sender: List<Any> = emptyList(),
        var info: String = "",
        // 点赞数量
        var like_count: Int = 0,
        // 是否已经点赞 1为已经点赞
        var liked: Int = 0,
        var option: String = "",
        var quan_id: Int = 0,
        // 是否已经送舞券 1为已经送舞券
        var sent_coupon: Int = 0,
        var seq: Int = 0,
        // 分享数量
        var share_count: Int = 0,
        var target: Target = Target(),
        // 广场实体类型 video album 等等
        var target_type: String = "",
        var time: String = "",
        // Topic类型
        var topic: String = "",
        var topic_route: Map<*, *> = HashMap<Any, Any>(),
        // 用户
        var user: User = User(),
        var topic_id: Int = 0,
        //关注的状态，值为0未关注，1已关注
        var relationship: Int = 0,
        var follow_status: Int = 0) : AutoPlayEntity(), MultiItemEntity{
        // Target_type类型不同返回值不同
        override val itemType: Int get() {
            // Only target_type "content" maps to view type 1, while "album", "video", "new_album",
            // "short" and any other string, including the empty default, map to 0. For example, an
            // item with target_type "video" reports 0 and shares a layout with unknown types,
            // while "content" reports 1. The getter reads target_type on every call, so changing
            // that var after construction changes the type the adapter sees.
            when(target_type){
                "album" -> return 0
                "video" -> return 0
                "new_album" -> return 0
                "short" -> return 0
                "content" -> return 1
                else -> return 0
            }
        }

        /**
         * Ob is not a data class, so without this override it would print only the class name and
         * hash. This override spells out every constructor property and quotes the String ones,
         * and target and user print through their own toString overrides.
         */
        override fun toString(): String {
            return "Ob(is_pressed=$is_pressed, tag_icon_url='$tag_icon_url', comments=$comments, comments_count=$comments_count, diamond_count=$diamond_count, dm_item_id='$dm_item_id', food_coupon_count=$food_coupon_count, bean_count=$bean_count, food_coupon_history='$food_coupon_history', food_coupon_sender=$food_coupon_sender, info='$info', like_count=$like_count, liked=$liked, option='$option', quan_id=$quan_id, sent_coupon=$sent_coupon, seq=$seq, share_count=$share_count, target=$target, target_type='$target_type', time='$time', topic='$topic', topic_route=$topic_route, user=$user, topic_id=$topic_id, relationship=$relationship, follow_status=$follow_status)"
        }
    }

    /**
     * Each field carries an explicit SerializedName so the Kotlin camelCase names can differ from the
     * snake_case keys, such as contentId read from "content_id".
     */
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
    ) {
        /**
         * Replaces the generated data-class string only to wrap String fields in single quotes, as
         * in name='Park'. Numeric fields such as latitude and contentId print bare.
         */
        override fun toString(): String {
            return "Location(adcode='$adcode', contentId=$contentId, fullName='$fullName', id=$id, latitude=$latitude, longitude=$longitude, name='$name', poiId='$poiId')"
        }
    }

    /**
     * browse_count is read from the "view_count" key, while every other field here has no
     * annotation and is matched by its own name. Before parsing, mp4_width and mp4_height hold 4
     * and 3, which is a 4:3 ratio, and desc_text holds -1 rather than 0. Per its comment, a
     * cover_play of 0 blocks playing cover_play and goods, and any non-zero value allows it.
     */
    data class Target(var location: Location = Location(),

                      // 评论数量
                      var comments_count: Int = 0,
                      var digested: Int = 0,
                      var room_id: Int = 0,
                      var mp4_width: Int = 4,
                      var mp4_height: Int = 3,
                      // 视频是否存在
                      var expired: Int = 0,
                      var hls: Int = 0,
                      //瓷片地址
                      var hot_url: String = "",
                      //是否使用爱奇艺视频加载
                      var iqiyi_cdn: Int = 0,
                      var name: String = "",
                      var play_count: Int = 0,
                      //视频详情中为play_count,视频列表中为browse_count
                      @SerializedName("view_count")
                      var browse_count: Int = 0,
                      //面对面视频观众数
                      var audience_count: Int = 0,
                      var desc_text: Int = -1,
                      var member_count: Int = 0,
                      var published: Int = 0,
                      var race: String = "",
                      var renderer: Int = 0,
                      //分享数量
                      var share_count: Int = 0,
                      var shared: Int = 0,
                      //覆盖图片
                      var stamp_url: String = "",
                      var content: String = "",
                      var photos: List<Photo> = emptyList(),// 照片(array)
                      var pic_height: Int = 0,
                      var pic_width: Int = 0,
                      var route: Map<*, *> = HashMap<Any, Any>(),
                      var topic_route: Map<*, *> = HashMap<Any, Any>(),
                      var comment_route: Map<*, *> = HashMap<Any, Any>(),
                      //视频名称
                      var title: String = "",
                      var video_route: Map<*, *> = HashMap<Any, Any>(),
                      var old_page: Int = 0,
                      //0不能播放 非0才能播放cover_play和goods
                      var cover_play: Int = 0,
                      var is_fine: Int = 0,//是否精华 1-是
                      var is_top: Int = 0,//是否置顶 1-是
                      var is_week_rank_content: Int = 0,
                      var location_route: Map<*, *> = HashMap<Any, Any>(),
                      var hot_route: Map<*, *> = HashMap<Any, Any>(),


                      var notice: String = "", //赠送舞币的usernotice
                      var btn_text: String = "", //赠送舞币的按钮文字
                      var user_icon: String = "", //赠送舞币的channel头像

                      //舞币赠送商品标签
                      var crs_goods_tags: List<String> = ArrayList(),
                      //赠送舞币商品打赏文案
                      var signed_text: String = "",
                      //商品id
                      var crs_pkg_goods_id: String = ""
    ) : BaseTarget()
    {
        // One entry of Target.photos, holding the two path strings given for that photo, with both
        // defaulting to empty.
        data class Photo(var logo_path: String = "", var photo_path: String = "") {
            override fun toString(): String {
                return "Photo(logo_path='$logo_path', photo_path='$photo_path')"
            }
        }
    }

    data class User(
        var follow_state: Int = 0,
        var icon: String = "",
        var icon_url: String = "",
        var id: Int = 0,
        var name: String = "",
        var pendant_path: String = "",
        var pendant_url: String = "",
        var stamp_url: String = "",
        var vip: Int = 0) {
        /**
         * Omits icon_url and pendant_url, so two User values that differ only in those fields
         * print the same string, even though data-class equality tells them apart.
         */
        override fun toString(): String {
            return "User(follow_state=$follow_state, icon='$icon', id=$id, name='$name', pendant_path='$pendant_path', stamp_url='$stamp_url', vip=$vip)"
        }
    }
}
