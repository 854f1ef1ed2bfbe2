/*
 * Gson maps a topic list response onto these classes: PKTopicListEntity holds the Content items
 * and two string identifiers, and each Content nests a Publisher and a TopicEntity. Every
 * constructor parameter has a default, so Kotlin emits a no-argument constructor and keys absent
 * from the JSON keep their defaults; an explicit JSON null can still be written into a non-null
 * field.
 */
package cn.galvivo.modules.topic.bean

import com.google.gson.annotations.SerializedName

/**
 * Every field is a var, so parsed objects can be changed in place after deserialization; contents
 * stays an empty list when the key is missing.
 */
data class PKTopicListEntity(
    @SerializedName("contents")
    var contents: List<Content> = listOf(),
    @SerializedName("dm_sence_id")
    var dmSenceId: String = "",
    @SerializedName("dm_trace_id")
    var dmTraceId: String = ""
) {
    /**
     * route, commentRoute and version are loosely typed (Map<*,*>, Any), so Gson fills them with
     * generic maps, lists or primitives and readers must cast what they take out. The generated
     * equals and hashCode include isPressed, so two items differing only in that flag compare
     * unequal.
     */
    data class Content(
        //本地状态属性，不参与接口解析，默认是true
        var isPressed: Boolean = true,
        @SerializedName("route")
        var route: Map<*,*> = HashMap<Any, Any>(),
        @SerializedName("comment_route")
        var commentRoute: Map<*,*> = HashMap<Any, Any>(),
        @SerializedName("audit_status")
        var auditStatus: Int = 0,
        @SerializedName("comment_count")
        var commentCount: Int = 0,
        @SerializedName("content_type")
        var contentType: Int = 0,
        @SerializedName("created_at")
        var createdAt: String = "",
        @SerializedName("delete_flg")
        var deleteFlg: Int = 0,
        @SerializedName("detail")
        var detail: String = "",
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("is_like")
        var isLike: Int = 0,
        @SerializedName("like_count")
        var likeCount: Int = 0,
        @SerializedName("photos")
        var photos: List<Any> = listOf(),
        @SerializedName("point")
        var point: Double = 0.0,
        @SerializedName("publisher")
        var publisher: Publisher = Publisher(),
        @SerializedName("seq")
        var seq: Long = 0,
        @SerializedName("share_count")
        var shareCount: Int = 0,
        @SerializedName("text")
        var text: String = "",
        @SerializedName("title")
        var title: String = "",
        @SerializedName("topic")
        var topic: TopicEntity = TopicEntity(),
        @SerializedName("topic_id")
        var topicId: Int = 0,
        @SerializedName("updated_at")
        var updatedAt: String = "",
        @SerializedName("user_id")
        var userId: Int = 0,
        @SerializedName("version")
        var version: Any = Any(),
        @SerializedName("view_count")
        var viewCount: Int = 0,
        @SerializedName("vote_result")
        var voteResult: Int = 0,
        @SerializedName("vote_result_desc")
        var voteResultDesc: String = ""
    ) {

        // Author data for a content item; a missing publisher key leaves an empty Publisher rather
        // than null.
        data class Publisher(
            @SerializedName("icon")
            var icon: String = "",
            @SerializedName("id")
            var id: Int = 0,
            @SerializedName("name")
            var name: String = "",
            @SerializedName("vip")
            var vip: Int = 0
        )

        // Topic summary for a content item; its route map is as loosely typed as the one on
        // Content.
        data class TopicEntity(
            @SerializedName("id")
            var id: Int = 0,
            @SerializedName("name")
            var name: String = "",
            @SerializedName("participant_count")
            var participantCount: Int = 0,
            @SerializedName("route")
            var route: Map<*,*> = HashMap<Any, Any>()
        )
    }
}
