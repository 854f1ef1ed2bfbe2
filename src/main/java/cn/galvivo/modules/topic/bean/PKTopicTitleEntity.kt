package cn.galvivo.modules.topic.bean

import com.google.gson.annotations.SerializedName as c_2

/**
 * Each c_2 value names the wire key, so renaming a property is safe but changing a c_2 string is
 * not. Keys and names differ on purpose in places: "desc" fills pk_content and "name" fills
 * pk_title. Every parameter has a default, so Kotlin also generates a no-argument constructor and
 * absent keys leave these defaults in place. detail_url carries no c_2 key, unlike its neighbours.
 * voteResult starts at -1 rather than 0, so 0 stays a distinct value apart from "not set".
 */
data class PKTopicTitleEntity(
    @field:c_2("user_list_route")
    var route: Map<*, *> = HashMap<Any, Any>(),
    @field:c_2("begin_time")
    var beginTime: String = "",
    @field:c_2("bg_image")
    var bgImage: String = "",
    @field:c_2("created_at")
    var createdAt: String = "",
    @field:c_2("delete_flg")
    var deleteFlg: Int = 0,
    @field:c_2("desc")
    var pk_content: String = "",
    @field:c_2("description")
    var description: String = "",
    @field:c_2("detail")
    var detail: String = "",
    var detail_url: String = "",
    @field:c_2("end_time")
    var endTime: String = "",
    @field:c_2("icon")
    var icon: String = "",
    @field:c_2("id")
    var id: Int = 0,
    @field:c_2("name")
    var pk_title: String = "",
    @field:c_2("need_audit")
    var needAudit: Int = 0,
    @field:c_2("participant_count")
    var participantCount : Int = 0,
    @field:c_2("point")
    var point: Any = Any(),
    @field:c_2("promotion_config")
    var promotionConfig: Any = Any(),
    @field:c_2("properties")
    var properties: String = "",
    @field:c_2("publish_flg")
    var publishFlg: Int = 0,
    @field:c_2("rank")
    var rank: Int = 0,
    @field:c_2("reward_flg")
    var rewardFlg: Int = 0,
    @field:c_2("seq")
    var seq: Long = 0,
    @field:c_2("show_tab_fine")
    var showTabFine: Int = 0,
    @field:c_2("sponsor")
    var sponsor: Sponsor = Sponsor(),
    @field:c_2("support_content_type")
    var supportContentType: Int = 0,
    @field:c_2("support_content_type_names")
    var supportContentTypeNames: List<String> = emptyList(),
    @field:c_2("support_content_types")
    var supportContentTypes: List<String> = emptyList(),
    @field:c_2("topic_status")
    var topicStatus: Int = 0,
    @field:c_2("topic_status_text")
    var topicStatusText: String = "",
    @field:c_2("topic_type")
    var topicType: Int = 0,
    @field:c_2("updated_at")
    var updatedAt: String = "",
    @field:c_2("user_list")
    var userList: List<UserEntity> = emptyList(),
    @field:c_2("vote_config")
    var voteConfig: VoteConfig = VoteConfig(),
    @field:c_2("vote_flg")
    var voteFlg: Int = 0,
    @field:c_2("vote_result")
    var voteResult: Int = -1
) {
    // Same fields as UserEntity but a separate type, so a change to one does not carry over to the
    // other.
    data class Sponsor(
        @field:c_2("icon")
        var icon: String = "",
        @field:c_2("id")
        var id: Int = 0,
        @field:c_2("name")
        var name: String = "",
        @field:c_2("vip")
        var vip: Int = 0
    )

    // Element type of userList. An empty list is the default when the key is absent.
    data class UserEntity(
        @field:c_2("icon")
        var icon: String = "",
        @field:c_2("id")
        var id: Int = 0,
        @field:c_2("name")
        var name: String = "",
        @field:c_2("vip")
        var vip: Int = 0
    )

    // againstColor maps to "against_color" and also accepts "againstColor", while its counterpart
    // supportColor maps to "support_color".
    // Check how each is filled before treating the two sides alike.
    data class VoteConfig(
        @field:c_2("pk_left_user_name")
        var pk_left_user_name: String = "",
        @field:c_2("pk_right_user_name")
        var pk_right_user_name: String = "",
        @field:c_2(value = "against_color", alternate = ["againstColor"])
        var againstColor: String = "",
        @field:c_2("against_num")
        var againstNum: Int = 0,
        @field:c_2("against_title")
        var againstTitle: String = "",
        @field:c_2("against_desc")
        var againstDesc: String = "",
        @field:c_2("against_opinion")
        var againstOpinion: String = "",
        @field:c_2("created_at")
        var createdAt: String = "",
        @field:c_2("id")
        var id: Int = 0,
        @field:c_2("support_color")
        var supportColor: String = "",
        @field:c_2("support_num")
        var supportNum: Int = 0,
        @field:c_2("support_title")
        var supportTitle: String = "",
        @field:c_2("support_desc")
        var supportDesc: String = "",
        @field:c_2("support_opinion")
        var supportOpinion: String = "",
        @field:c_2("topic_id")
        var topicId: Int = 0,
        @field:c_2("updated_at")
        var updatedAt: String = ""
    )
}
