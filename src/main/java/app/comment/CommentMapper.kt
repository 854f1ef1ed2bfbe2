/*
 * Converts a network ReplyComment into the ormlite Comment model. It copies the scalar fields,
 * builds User objects for the author and the replied-to user, and maps one level of nested replies
 * the same way. The integer liked flag becomes true only when it equals 1. A missing user or
 * reply_user still produces a non-null User whose fields are null and whose vip is 0.
 */
package app.comment

import cn.galvivo.modules.topic.bean.ReplyComment
import cn.galvivo.ormlite.model.Comment
import cn.galvivo.ormlite.model.User
import cn.galvivo.util.ValidationUtils

object CommentMapper {
    fun toComment(replyComment: ReplyComment): Comment = Comment().apply {
        id = replyComment.id
        unionId = replyComment.union_id
        content = replyComment.content
        createdAt = replyComment.created_at
        seq = replyComment.seq
        // Any value other than 1, such as 0 or 2, maps to false.
        liked = replyComment.liked ==1
        likeCount = replyComment.like_count
        replyCount = replyComment.reply_count
        user = User().apply {
            idInServer = replyComment.user?.id
            icon = replyComment.user?.icon
            // iconUrl is copied only for the top-level author. The reply_user and nested-reply
            // users leave it unset.
            iconUrl= replyComment.user?.icon_url
            name = replyComment.user?.name
            // vip falls back to 0 when either the user or its vip is null.
            vip = replyComment.user?.vip?:0
            gender = replyComment.user?.gender
        }
        replyComment.reply_user
        // replyUser is always assigned an object, even for a comment that replies to no one.
        replyUser = User().apply {
            idInServer = replyComment.reply_user?.id
            icon = replyComment.reply_user?.icon
            name = replyComment.reply_user?.name
            vip = replyComment.reply_user?.vip?:0
            gender = replyComment.reply_user?.gender
        }

        // For a null or empty list, replies keeps whatever default Comment gives it.
        if (ValidationUtils.isCollectionNotEmpty(replyComment.replies)) {
            val list = mutableListOf<Comment>()
            // Nested replies are copied in their original order, but their own replies are not
            // copied, so the tree is cut at two levels.
            for (i in replyComment.replies!!.indices){
                val reply = replyComment.replies!![i]
                list.add(Comment().apply {
                    id = reply.id
                    unionId = reply.union_id
                    content = reply.content
                    createdAt = reply.created_at
                    seq = reply.seq
                    likeCount = reply.like_count
                    liked = reply.liked ==1
                    replyCount = reply.reply_count
                    user = User().apply {
                        idInServer = reply.user?.id
                        icon = reply.user?.icon
                        name = reply.user?.name
                        vip = reply.user?.vip?:0
                        gender = reply.user?.gender
                    }
                    reply.reply_user
                    replyUser = User().apply {
                        idInServer = reply.reply_user?.id
                        icon = reply.reply_user?.icon
                        name = reply.reply_user?.name
                        vip = reply.reply_user?.vip?:0
                        gender = reply.reply_user?.gender
                    }
                })
            }
            replies = list
        }
    }
}
