/*
 * Describes a counter change: which counter, whether it subtracts (0) or adds (1), and the target
 * id.
 */
package cn.galvivo.modules.main.model.bean

class SynchronizationEvent(
    /**
     * 点赞，播放，评论，关注
     */
    var type: EventType = EventType.LikeCount,

    /**
     * 0-减，1-加
     */
    var operation: Int = 1,

    /**
     * material id 或者 topic id
     */
    var id: Int = 0
) {
    /**
     * Not a data class, so two events compare by identity.
     */
    enum class EventType {
        LikeCount,
        PlayCount,
        CommentCount,
        FollowCount,
        ShareCount
    }
}
