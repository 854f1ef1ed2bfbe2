/*
 * Holds one reply in a topic thread; its replies field nests child replies of the same type, so a
 * reply tree is built from this one class. equals and hashCode are written by hand and replace the
 * versions a data class would generate. copy, toString and componentN still cover every
 * constructor property, including the ones equality skips.
 */
package cn.galvivo.modules.topic.bean

import cn.galvivo.bean.BaseBean
import java.io.Serializable

data class Reply(
        var title: String? = "",
        var content: String? = null,
        var created_at: String? = null,
        var replies:List<Reply>? =null,
        var union_id: String? = null,
        var id: Int = 0,
        var like_count: Int = 0,
        var liked: Int = 0,
        var reply_count:Int =0,
        var user: ReplyUser? = null,
        var reply_user: ReplyUser? = null,
        var seq: Int = 0,
        var target_id: Int = 0
) : BaseBean, Serializable {

    // title and target_id are deliberately left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rejects null, since null's javaClass is null, and rejects any
        // other type.
        if (javaClass != other?.javaClass) return false

        // Cannot fail here, because the class check above already passed.
        other as Reply

        if (content != other.content) return false
        if (created_at != other.created_at) return false
        // List equality compares elements in order through Reply.equals, so the comparison walks
        // the whole child tree.
        if (replies != other.replies) return false
        if (union_id != other.union_id) return false
        if (id != other.id) return false
        if (like_count != other.like_count) return false
        if (liked != other.liked) return false
        if (reply_count != other.reply_count) return false
        if (user != other.user) return false
        if (reply_user != other.reply_user) return false
        if (seq != other.seq) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses exactly the fields that equals compares, in the same order, with null counted as 0,
        // so equal replies always hash equally. Any field added to one method must be added to the
        // other.
        var result = content?.hashCode() ?: 0
        result = 31 * result + (created_at?.hashCode() ?: 0)
        result = 31 * result + (replies?.hashCode() ?: 0)
        result = 31 * result + (union_id?.hashCode() ?: 0)
        result = 31 * result + id
        result = 31 * result + like_count
        result = 31 * result + liked
        result = 31 * result + reply_count
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (reply_user?.hashCode() ?: 0)
        result = 31 * result + seq
        return result
    }

}
