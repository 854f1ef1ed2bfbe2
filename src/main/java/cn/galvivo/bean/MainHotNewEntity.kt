/*
 * Describes a hot-feed JSON response as Kotlin classes that Gson fills, reading each key from
 * @SerializedName or, where that is absent, from the property name. The outer entity carries scene
 * and trace ids, an activity, a banner list and the list of Ob rows. Each Ob holds a Target and a
 * User, and the Target holds the photos, location, nested lists and vote settings. Ob implements
 * MultiItemEntity, so a multi-type adapter reads its itemType, computed from target_type and the
 * Target's photo count, to pick a layout. Most classes override toString by hand, so a new field
 * only appears in that string once it is added there.
 */
package cn.galvivo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import io.reactivex.disposables.Disposable
import com.google.gson.annotations.SerializedName

/**
 * Outer record of the response: the "hot_items" array fills obs and "banner" fills banner_list.
 * Every parameter of each nested class has a default, so Kotlin gives those classes a no-arg
 * constructor. activity has no default, so this class gets no no-arg constructor, and any direct
 * construction must pass an activity.
 */
data class MainHotNewEntity constructor(
        var dm_scene_id: String = "",
        var dm_trace_id: String = "",
        var activity: MainHotActivityEntity,
        @SerializedName("banner") var banner_list: List<BannerEntity> = emptyList(),
        @SerializedName("hot_items") var obs: ArrayList<Ob> = ArrayList()
) {

    override fun toString(): String {
        // The string shows both ids, the banners and the rows, but leaves activity out.
        return "MainHotNewEntity(dm_scene_id='$dm_scene_id', dm_trace_id='$dm_trace_id', banner_list=$banner_list, obs=$obs)"
    }

    /**
     * One banner entry. route is a star-projected map, so readers must cast its keys and values,
     * and it defaults to an empty HashMap.
     */
    data class BannerEntity constructor(
            @SerializedName("id") var id: String = "",
            @SerializedName("logo_url") var icon: String = "",
            @SerializedName("route") var route: Map<*, *> = HashMap<Any, Any>()
    ) {
        override fun toString(): String {
            return "BannerEntity(id='$id', icon='$icon', route=$route)"
        }
    }

    /**
     * One anchor entry. The id, user and audience counts are Ints that default to 0, and the two
     * icon fields come from separate keys, "icon" and "user_icon".
     */
    data class AnchorEntity constructor(
            @SerializedName("id") var id: Int = 0,
            @SerializedName("user_id") var userId: Int = 0,
            @SerializedName("audience_count") var audienceCount: Int = 0,
            @SerializedName("icon") var icon: String = "",
            @SerializedName("user_icon") var userIcon: String = "",
            @SerializedName("name") var name: String = "",
            @SerializedName("tag_icon_url") var tag_icon_url: String = "",
            @SerializedName("route") var route: Map<*, *> = HashMap<Any, Any>()
    ) {
        override fun toString(): String {
            return "AnchorEntity(id=$id, userId=$userId, audienceCount=$audienceCount, icon='$icon', userIcon='$userIcon', name='$name', tag_icon_url='$tag_icon_url', route=$route)"
        }
    }

    /**
     * Uses the same "logo_url", "route" and "id" keys as BannerEntity, except that id is an Int
     * here, so Gson must find a number under "id" for this type.
     */
    data class BannerLargeEntity constructor(
            @SerializedName("logo_url") var icon: String = "",
            @SerializedName("route") var route: Map<*, *> = HashMap<Any, Any>(),
            @SerializedName("id") var id: Int = 0
    ) {
        override fun toString(): String {
            return "BannerLargeEntity(icon='$icon', route=$route, id=$id)"
        }
    }

    /**
     * Small banner entry, with a count and a description next to the usual id, icon and route.
     */
    data class BannerSmallEntity constructor(
            @SerializedName("count") var count: Int = 0,
            @SerializedName("id") var id: Int = 0,
            @SerializedName("desc") var desc: String = "",
            @SerializedName("icon") var icon: String = "",
            @SerializedName("route") var route: Map<*, *> = HashMap<Any, Any>()
    ) {
        override fun toString(): String {
            return "BannerSmallEntity(count=$count, id=$id, desc='$desc', icon='$icon', route=$route)"
        }
    }

    /**
     * Has no toString override, so it keeps the one the data class generates, which lists
     * contentList and icon.
     */
    data class DiscussionEntity constructor(
            @SerializedName("content_list") var contentList: List<Content> = emptyList(),
            @SerializedName("icon") var icon: String = ""
    ) {
        /**
         * One discussion item. The "vote_flg" key lands in is_vote as an Int, not a Boolean, and
         * id has no annotation, so its key is just "id".
         */
        data class Content constructor(
                @SerializedName("vote_flg") var is_vote: Int = 0,
                var id: Int = 0,
                @SerializedName("desc_text") var descText: String = "",
                @SerializedName("route") var route: Map<*, *> = HashMap<Any, Any>(),
                @SerializedName("title") var title: String = ""
        ) {
            override fun toString(): String {
                return "Content(is_vote=$is_vote, id=$id, descText='$descText', route=$route, title='$title')"
            }
        }
    }

    /**
     * latitude and longitude default to 0.0, so a missing position reads as the point 0,0. From
     * these fields alone, callers cannot tell that apart from a real position at 0,0.
     */
    data class Location constructor(
            @SerializedName("adcode") var adcode: String = "",
            @SerializedName("content_id") var contentId: Int = 0,
            @SerializedName("full_name") var fullName: String = "",
            @SerializedName("id") var id: Int = 0,
            @SerializedName("latitude") var latitude: Double = 0.toDouble(),
            @SerializedName("longitude") var longitude: Double = 0.toDouble(),
            @SerializedName("name") var name: String = "",
            @SerializedName("poi_id") var poiId: String = ""
    ) {
        override fun toString(): String {
            return "Location(adcode='$adcode', contentId=$contentId, fullName='$fullName', id=$id, latitude=$latitude, longitude=$longitude, name='$name', poiId='$poiId')"
        }
    }

    /**
     * Feed row. It is a plain class rather than a data class, so it has no copy or componentN.
     * Next to the response fields it holds mutable fields such as disposable, an RxJava handle
     * that starts as null, and item_height. These keep their defaults unless the JSON or a caller
     * sets them. is_pressed starts true, and the "is_follow" key lands in is_attention.
     */
    class Ob constructor(
            var is_pressed: Boolean = true,
            @SerializedName("is_follow") var is_attention: Int = 0,
            var visible_time: Long = 0,
            var invisible_time: Long = 0,
            var disposable: Disposable? = null,
            var item_height: Int = 0,
            @SerializedName("traceid") var traceId: String = "demoapp",
            @SerializedName("traceinfo") var traceInfo: String = "",
            var title: String = "",
            var topic_id: Int = 0,
            var browse_count: Int = 0,
            var not_interest_flag: Int = 0,
            var tag_icon_url: String = "",
            var logo_url: String = "",
            var current_time_millis: Long = 0,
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
            var item_id: Long = 0,
            var scene_id: String = "",
            var flag_id: Int = 0,
            var sent_coupon: Int = 0,
            var seq: Int = 0,
            var page: Int = 0,
            var share_count: Int = 0,
            var target: Target = Target(),
            var target_type: String = "",
            var photo_count: Int = 0,
            var quick_cover: Boolean = false,
            var time: String = "",
            var topic: String = "",
            var topic_route: Map<*, *> = HashMap<Any, Any>(),
            var route: Map<*, *> = HashMap<Any, Any>(),
            var hot_route: Map<*, *> = HashMap<Any, Any>(),
            var user: User = User()
    ) : AutoPlayEntity(), MultiItemEntity {

        // Computed again on every read, so a later change to target_type or to target.photos
        // changes the layout code the adapter gets for this row. "live" gives 1, "content" gives 2
        // to 8, the other named kinds give 9 to 16, and any other string gives 0.
        override val itemType: Int get() {
            // Worked cases: "content" with three photos gives 5, "content" with six photos gives
            // 8, "live" gives 1 whatever the photos, and an empty target_type gives 0. "topic" and
            // "topic_list" get different codes, 15 and 16.
            return when (target_type) {
                "live" -> 1
                "content" -> when (target.photos.size) {
                    // For content rows the code is the photo count plus two, up to five photos.
                    // Six or more photos all share 8, and 2 marks a content row with no photos.
                    0 -> 2
                    1 -> 3
                    2 -> 4
                    3 -> 5
                    4 -> 6
                    5 -> 7
                    else -> 8
                }
                "banner_lg" -> 9 // 横幅banner
                "banner_sm" -> 10 // 横向排列小条目
                "anchors" -> 11 // 厅
                "discussion" -> 12 // 讨论版
                "template" -> 13 // 投票模板
                "template_create" -> 14 // 创建模板引导
                "topic" -> 15 // 话题
                "topic_list" -> 16 // 话题
                else -> 0
            }
        }

        // The string covers every constructor field except quick_cover. Fields inherited from
        // AutoPlayEntity are not listed.
        override fun toString(): String {
            return "Ob(is_pressed=$is_pressed, is_attention=$is_attention, visible_time=$visible_time, invisible_time=$invisible_time, disposable=$disposable, item_height=$item_height, traceId='$traceId', traceInfo='$traceInfo', title='$title', topic_id=$topic_id, browse_count=$browse_count, not_interest_flag=$not_interest_flag, tag_icon_url='$tag_icon_url', logo_url='$logo_url', current_time_millis=$current_time_millis, comments=$comments, comments_count=$comments_count, diamond_count=$diamond_count, dm_item_id='$dm_item_id', food_coupon_count=$food_coupon_count, bean_count=$bean_count, food_coupon_history='$food_coupon_history', food_coupon_sender=$food_coupon_sender, info='$info', like_count=$like_count, liked=$liked, option='$option', quan_id=$quan_id, item_id=$item_id, scene_id='$scene_id', flag_id=$flag_id, sent_coupon=$sent_coupon, seq=$seq, page=$page, share_count=$share_count, target=$target, target_type='$target_type', photo_count=$photo_count, time='$time', topic='$topic', topic_route=$topic_route, route=$route, hot_route=$hot_route, user=$user)"
        }
    }

    /**
     * Topic card. "vote_flg" lands in voteFlg, and participantCount comes from
     * "participant_count".
     */
    data class TopicEntity constructor(
            @SerializedName("bg_image") var bgImage: String = "",
            @SerializedName("desc_text") var descText: String = "",
            @SerializedName("id") var id: Int = 0,
            @SerializedName("participant_count") var participantCount: Int = 0,
            @SerializedName("route") var route: Map<*, *> = HashMap<Any, Any>(),
            @SerializedName("title") var title: String = "",
            @SerializedName("vote_flg") var voteFlg: Int = 0
    ) {
        override fun toString(): String {
            return "TopicEntity(bgImage='$bgImage', descText='$descText', id=$id, participantCount=$participantCount, route=$route, title='$title', voteFlg=$voteFlg)"
        }
    }

    /**
     * One class carries the fields of every row kind at once: media sizes, counts, photos,
     * location, the discussion, anchor, banner and topic lists, and the pk vote fields. mp4_width
     * and mp4_height default to 4 and 3, so a size ratio taken from the defaults is 4:3 and never
     * divides by zero. pk_support_status comes from "vote_result" and defaults to -1.
     * pk_total_count comes from "participant_count", pk_content from "description" and pk_img_url
     * from "detail". The size of photos drives Ob.itemType.
     */
    data class Target constructor(
            var hot_route: Map<*, *> = HashMap<Any, Any>(),
            var hostIcon1: String = "",
            var hostIcon2: String = "",
            var hostBg1: String = "",
            var hostBg2: String = "",
            var hostName1: String = "",
            var hostName2: String = "",
            @SerializedName("seek_to") var seekTo: Long = 0,
            var like_count: Int = 0,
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
            var browse_count: Int = 0,
            var audience_count: Int = 0,
            var published: Int = 0,
            var race: String = "",
            var renderer: Int = 0,
            var share_count: Int = 0,
            var shared: Int = 0,
            var stamp_url: String = "",
            var content: String = "",
            var topic_id: Int = 0,
            var photos: ArrayList<Photo> = ArrayList(),
            var pic_height: Int = 0,
            var pic_width: Int = 0,
            var route: Map<*, *> = HashMap<Any, Any>(),
            var comment_route: Map<*, *> = HashMap<Any, Any>(),
            var title: String = "",
            var location: Location = Location(),
            @SerializedName("traceid") var traceId: String = "demoapp",
            @SerializedName("traceinfo") var traceInfo: String = "",
            var desc_text: Int = 0,
            var desc_image_url: String = "",
            var discussion_list: List<DiscussionEntity> = ArrayList(),
            var anchors_list: List<AnchorEntity> = ArrayList(),
            var banner_lg_list: List<BannerLargeEntity> = ArrayList(),
            var current_banner_lg_page_position: Int = 0,
            var banner_sm_list: List<BannerSmallEntity> = ArrayList(),
            var topic_list: List<TopicEntity> = ArrayList(),
            var pk_title: String = "",
            var pk_left_title: String = "",
            var pk_right_title: String = "",
            var pk_left_user_name: String = "",
            var pk_right_user_name: String = "",
            @SerializedName("participant_count") var pk_total_count: Int = 0,//总投票数
            var pk_left_count: Int = 0,
            var pk_right_count: Int = 0,
            @SerializedName("vote_result") var pk_support_status: Int = -1,
            @SerializedName("description") var pk_content: String = "",
            @SerializedName("detail") var pk_img_url: String = "",
            var vote_config: VoteConfigEntity = VoteConfigEntity(),
            var old_page: Int = 0,
            var cover_play: Int = 0
    ) : BaseTarget() {

        // Lists every constructor field of this class. Nothing declared in BaseTarget appears.
        override fun toString(): String {
            return "Target(hot_route=$hot_route, hostIcon1='$hostIcon1', hostIcon2='$hostIcon2', hostBg1='$hostBg1', hostBg2='$hostBg2', hostName1='$hostName1', hostName2='$hostName2', seekTo=$seekTo, like_count=$like_count, comments_count=$comments_count, digested=$digested, room_id=$room_id, mp4_width=$mp4_width, mp4_height=$mp4_height, expired=$expired, hls=$hls, hot_url='$hot_url', iqiyi_cdn=$iqiyi_cdn, name='$name', play_count=$play_count, browse_count=$browse_count, audience_count=$audience_count, published=$published, race='$race', renderer=$renderer, share_count=$share_count, shared=$shared, stamp_url='$stamp_url', content='$content', topic_id=$topic_id, photos=$photos, pic_height=$pic_height, pic_width=$pic_width, route=$route, comment_route=$comment_route, title='$title', location=$location, traceId='$traceId', traceInfo='$traceInfo', desc_text=$desc_text, desc_image_url='$desc_image_url', discussion_list=$discussion_list, anchors_list=$anchors_list, banner_lg_list=$banner_lg_list, current_banner_lg_page_position=$current_banner_lg_page_position, banner_sm_list=$banner_sm_list, topic_list=$topic_list, pk_title='$pk_title', pk_left_title='$pk_left_title', pk_right_title='$pk_right_title', pk_left_user_name='$pk_left_user_name', pk_right_user_name='$pk_right_user_name', pk_total_count=$pk_total_count, pk_left_count=$pk_left_count, pk_right_count=$pk_right_count, pk_support_status=$pk_support_status, pk_content='$pk_content', pk_img_url='$pk_img_url', vote_config=$vote_config, old_page=$old_page, cover_play=$cover_play)"
        }

        // Ob.itemType counts the entries in Target.photos, not their paths, so an entry with two
        // empty paths still moves a content row to the next layout code.
        data class Photo constructor(
                var logo_path: String = "",
                var photo_path: String = ""
        ) {
            override fun toString(): String {
                return "Photo(logo_path='$logo_path', photo_path='$photo_path')"
            }
        }

        /**
         * 投票模板可以添加的属性
         */
        data class VoteConfigEntity(
                var support_title: String = "",
                var against_title: String = "",
                var support_color: String = "",
                var against_color: String = "",
                @SerializedName("support_num") var support_num: Int = 0,
                var against_num: Int = 0
        ) {
            override fun toString(): String {
                return "VoteConfigEntity(support_title='$support_title', against_title='$against_title', support_color='$support_color', against_color='$against_color', support_num=$support_num, against_num=$against_num)"
            }
        }

    }

    /**
     * Author of a row. follow_state and vip are Ints that default to 0, and icon and icon_url are
     * read from separate keys.
     */
    data class User constructor(
            var follow_state: Int = 0,
            var icon: String = "",
            var icon_url: String = "",
            var id: Int = 0,
            var name: String = "",
            @SerializedName("info") var info: String = "",
            var pendant_path: String = "", // 头像框
            var stamp_url: String = "", // 大v标识图片
            var vip: Int = 0
    ) {
        /**
         * The string shows every field except icon_url.
         */
        override fun toString(): String {
            return "User(follow_state=$follow_state, icon='$icon', id=$id, name='$name', info='$info', pendant_path='$pendant_path', stamp_url='$stamp_url', vip=$vip)"
        }
    }
}
