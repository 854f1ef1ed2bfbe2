/*
 * Holds one comment as a serializable tree. Each node carries its author, the user it answers and
 * a nested list of child comments of the same type. Equality and hashing use the same set of
 * fields, so equal comments always hash alike.
 */
package cn.galvivo.modules.topic.bean

import java.io.Serializable

class ReplyComment(var id:String? = null, var union_id: String? = null,
                        var title:String? = "",
                        var content: String? = null, var created_at: String? = null, var replies:List<ReplyComment>?=null,
                        var liked: Int = 0, var like_count: Int = 0, var reply_count: Int = 0, var user: ReplyUser? = null, var reply_user: ReplyUser? = null,
                        var seq: Long = 0, var target_id: Int = 0) : Serializable{

    /**
     * Compares every constructor field except title and target_id, so two comments that differ
     * only in those are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as ReplyComment

        if (id != other.id) return false
        if (union_id != other.union_id) return false
        if (content != other.content) return false
        if (created_at != other.created_at) return false
        // List equality calls this method on each child in turn, so nested reply trees are
        // compared all the way down.
        if (replies != other.replies) return false
        if (liked != other.liked) return false
        if (like_count != other.like_count) return false
        if (reply_count != other.reply_count) return false
        if (user != other.user) return false
        if (reply_user != other.reply_user) return false
        if (seq != other.seq) return false

        return true
    }

    /**
     * Mixes the same fields that equals checks, starting from content and multiplying by 31 at
     * each step. All fields are vars, so changing one after the object is stored as a hash key
     * moves it to another bucket.
     */
    override fun hashCode(): Int {
        var result = content?.hashCode() ?: 0
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (union_id?.hashCode() ?: 0)
        result = 31 * result + (created_at?.hashCode() ?: 0)
        result = 31 * result + (replies?.hashCode() ?: 0)
        result = 31 * result + liked
        result = 31 * result + like_count
        result = 31 * result + reply_count
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (reply_user?.hashCode() ?: 0)
        result = 31 * result + seq.hashCode()
        return result
    }

    override fun toString(): String {
        return "Reply(id=$id, union_id=$union_id, title=$title, content=$content, created_at=$created_at, replies=$replies, liked=$liked, like_count=$like_count, reply_count=$reply_count, user=$user, reply_user=$reply_user, seq=$seq, target_id=$target_id)"
    }


}
