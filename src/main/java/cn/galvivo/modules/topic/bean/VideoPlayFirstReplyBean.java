/*
 * A top-level reply on a video with its user, counts and second-level replies, plus a conversion
 * into the app's Comment model.
 */
package cn.galvivo.modules.topic.bean;

import cn.galvivo.modules.im.model.bean.SimpleUser;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayFirstReplyBean {
    public String id;
    public String union_id;
    public String created_at;
    public String content;
    public Long seq;
    public SimpleUser user;
    public int like_count;
    public int liked;
    public int reply_count;
    public List<VideoPlaySecondReplyBean> replies;

    /**
     * Copies this reply into a new Comment, building a User from the SimpleUser, then turns each
     * second-level reply into a child Comment with its author and, when present, the user it
     * answers. user must be non-null, and every user id must be a decimal integer string, because
     * Integer.parseInt throws NumberFormatException otherwise; for example, "1024" becomes 1024.
     */
    public Comment transToComment() {
        Comment comment = new Comment();
        comment.setId(id);
        comment.setUnionId(union_id);
        comment.setContent(content);
        comment.setCreatedAt(created_at);
        comment.setSeq(seq);
        User u = new User();
        u.setUserId(Integer.parseInt(user.id));
        u.setIcon(user.icon);
        u.setName(user.name);
        u.setVip(user.vip);
        u.setIconUrl(user.icon_url);
        comment.setUser(u);
        comment.setLikeCount(like_count);
        // Only exactly 1 counts as liked; 0, 2 and -1 all give false.
        comment.setLiked(liked == 1 ? true : false);
        comment.setReplyCount(reply_count);
        // Replies are set only when the list is non-empty; for a null or empty list, setReplies is
        // never called.
        if (ValidationUtils.isCollectionNotEmpty(replies)) {
            List<Comment> secondComment = new ArrayList<>();
            for (int i = 0; i < replies.size(); i++) {
                VideoPlaySecondReplyBean secondReplyBean = replies.get(i);
                Comment secondReply = new Comment();
                secondReply.setId(secondReplyBean.id);
                secondReply.setUnionId(secondReplyBean.union_id);
                secondReply.setContent(secondReplyBean.content);
                secondReply.setCreatedAt(secondReplyBean.created_at);
                // For children, only id, icon, name and vip are copied; no icon URL or seq is set
                // on them.
                User user = new User();
                user.setUserId(Integer.parseInt(secondReplyBean.user.id));
                user.setIcon(secondReplyBean.user.icon);
                user.setName(secondReplyBean.user.name);
                user.setVip(secondReplyBean.user.vip);
                secondReply.setUser(user);
                // reply_user is optional and, when present, is converted the same way.
                if (secondReplyBean.reply_user != null) {
                    User replyUser = new User();
                    replyUser.setUserId(Integer.parseInt(secondReplyBean.reply_user.id));
                    replyUser.setIcon(secondReplyBean.reply_user.icon);
                    replyUser.setName(secondReplyBean.reply_user.name);
                    replyUser.setVip(secondReplyBean.reply_user.vip);
                    secondReply.setReplyUser(replyUser);
                }
                secondComment.add(secondReply);
            }
            comment.setReplies(secondComment);
        }
        return comment;
    }
}
