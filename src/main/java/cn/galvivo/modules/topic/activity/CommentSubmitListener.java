/*
 * Receives the text sent from the emoji input view and posts it as a comment on the current
 * content, either top level or as a reply to the stored comment; the result goes to a
 * CommentSubmitObserver that updates the activity.
 */
package cn.galvivo.modules.topic.activity;

import app.comment.CommentApi;

import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.modules.topic.bean.ReplyComment;
import cn.galvivo.net.ServerHandler;

/**
 * 评论提交监听器
 */
public class CommentSubmitListener implements TextAndEmojiInputView.TextAndEmojiInputCallback {

    public final TopicDetailActivity activity;
    public final ReplyComment comment;
    public final int position;

    public CommentSubmitListener(TopicDetailActivity activity, ReplyComment comment, int position) {
        this.activity = activity;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public void onSent(final String content) {
        // 主评论ID
        String commentId = null;
        // A null comment means a top-level post, so commentId stays null.
        if (comment != null) {
            commentId = "" + comment.getId();
        }

        CommentApi.INSTANCE.postComment("" + activity.contentId, content, "" + ServerHandler.getCurrentUserId(), commentId, activity.place)
                .subscribe(new CommentSubmitObserver(this, content));
    }




}
