package cn.galvivo.modules.topic.bean

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName value names the wire key, so renaming a property is safe but changing a
 * SerializedName string is not. Keys and names differ on purpose in places: "desc" fills
 * pk_content and "name" fills pk_title. Every parameter has a default, so Kotlin also generates a
 * no-argument constructor and absent keys leave these defaults in place. detail_url carries no
 * SerializedName key, unlike its neighbours.
 * voteResult starts at -1 rather than 0, so 0 stays a distinct value apart from "not set".
 */
data class PKTopicTitleEntity(
    @field:SerializedName("user_list_route")
    var route: Map<*, *> = HashMap<Any, Any>(),
    @field:SerializedName("begin_time")
    var beginTime: String = "",
    @field:SerializedName("bg_image")
    var bgImage: String = "",
    @field:SerializedName("created_at")
    var createdAt: String = "",
    @field:SerializedName("delete_flg")
    var deleteFlg: Int = 0,
    @field:SerializedName("desc")
    var pk_content: String = "",
    @field:SerializedName("description")
    var description: String = "",
    @field:SerializedName("detail")
    var detail: String = "",
    var detail_url: String = "",
    @field:SerializedName("end_time")
    var endTime: String = "",
    @field:SerializedName("icon")
    var icon: String = "",
    @field:SerializedName("id")
    var id: Int = 0,
    @field:SerializedName("name")
    var pk_title: String = "",
    @field:SerializedName("need_audit")
    var needAudit: Int = 0,
    @field:SerializedName("participant_count")
    var participantCount : Int = 0,
    @field:SerializedName("point")
    var point: Any = Any(),
    @field:SerializedName("promotion_config")
    var promotionConfig: Any = Any(),
    @field:SerializedName("properties")
    var properties: String = "",
    @field:SerializedName("publish_flg")
    var publishFlg: Int = 0,
    @field:SerializedName("rank")
    var rank: Int = 0,
    @field:SerializedName("reward_flg")
    var rewardFlg: Int = 0,
    @field:SerializedName("seq")
    var seq: Long = 0,
    @field:SerializedName("show_tab_fine")
    var showTabFine: Int = 0,
    @field:SerializedName("sponsor")
    var sponsor: Sponsor = Sponsor(),
    @field:SerializedName("support_content_type")
    var supportContentType: Int = 0,
    @field:SerializedName("support_content_type_names")
    var supportContentTypeNames: List<String> = emptyList(),
    @field:SerializedName("support_content_types")
    var supportContentTypes: List<String> = emptyList(),
    @field:SerializedName("topic_status")
    var topicStatus: Int = 0,
    @field:SerializedName("topic_status_text")
    var topicStatusText: String = "",
    @field:SerializedName("topic_type")
    var topicType: Int = 0,
    @field:SerializedName("updated_at")
    var updatedAt: String = "",
    @field:SerializedName("user_list")
    var userList: List<UserEntity> = emptyList(),
    @field:SerializedName("vote_config")
    var voteConfig: VoteConfig = VoteConfig(),
    @field:SerializedName("vote_flg")
    var voteFlg: Int = 0,
    @field:SerializedName("vote_result")
    var voteResult: Int = -1
) {
    // Same fields as UserEntity but a separate type, so a change to one does not carry over to the
    // other.
    data class Sponsor(
        @field:SerializedName("icon")
        var icon: String = "",
        @field:SerializedName("id")
        var id: Int = 0,
        @field:SerializedName("name")
        var name: String = "",
        @field:SerializedName("vip")
        var vip: Int = 0
    )

    // Element type of userList. An empty list is the default when the key is absent.
    data class UserEntity(
        @field:SerializedName("icon")
        var icon: String = "",
        @field:SerializedName("id")
        var id: Int = 0,
        @field:SerializedName("name")
        var name: String = "",
        @field:SerializedName("vip")
        var vip: Int = 0
    )

    // againstColor maps to "against_color" and also accepts "againstColor", while its counterpart
    // supportColor maps to "support_color".
    // Check how each is filled before treating the two sides alike.
    data class VoteConfig(
        @field:SerializedName("pk_left_user_name")
        var pk_left_user_name: String = "",
        @field:SerializedName("pk_right_user_name")
        var pk_right_user_name: String = "",
        @field:SerializedName(value = "against_color", alternate = ["againstColor"])
        var againstColor: String = "",
        @field:SerializedName("against_num")
        var againstNum: Int = 0,
        @field:SerializedName("against_title")
        var againstTitle: String = "",
        @field:SerializedName("against_desc")
        var againstDesc: String = "",
        @field:SerializedName("against_opinion")
        var againstOpinion: String = "",
        @field:SerializedName("created_at")
        var createdAt: String = "",
        @field:SerializedName("id")
        var id: Int = 0,
        @field:SerializedName("support_color")
        var supportColor: String = "",
        @field:SerializedName("support_num")
        var supportNum: Int = 0,
        @field:SerializedName("support_title")
        var supportTitle: String = "",
        @field:SerializedName("support_desc")
        var supportDesc: String = "",
        @field:SerializedName("support_opinion")
        var supportOpinion: String = "",
        @field:SerializedName("topic_id")
        var topicId: Int = 0,
        @field:SerializedName("updated_at")
        var updatedAt: String = ""
    )
}
