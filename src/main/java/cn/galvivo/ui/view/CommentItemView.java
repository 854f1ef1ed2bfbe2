/*
 * Shows one comment of a post bar's discussion list and its replies as plain text rows, built in
 * code rather than inflated. The constructor lays out the header, the content and a box for
 * replies, and bind fills them from a list item whose feed is a Comment. Taps are passed to a
 * CommentActionListener: a tap anywhere on the row asks to reply to the bound comment. A long
 * press on a reply deletes it, but only if that reply was written by the signed-in user.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.galvivo.bean.PostItem;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.util.AppUtil;

/**
 * One row of a post bar's discussion tab: a comment (marked 热门 when it is among the hot ones) with
 * its writer, time and replies. A tap on the comment replies to it; a long press on one's own
 * reply deletes it.
 */
public class CommentItemView extends LinearLayout {

    /**
     * Callbacks to the list that owns the row: deleting a reply, marking the comment being acted
     * on, and starting a reply.
     */
    public interface CommentActionListener {
        void onReplyDeleted(Comment comment, Integer replyId);

        void setSelectedComment(Comment comment);

        void replyToComment(Comment comment);
    }

    private final CommentActionListener listener;
    private final TextView headView;
    private final TextView contentView;
    private final LinearLayout repliesBox;
    /**
     * The comment from the last bind; the row's click listener reads it, so a tap before any bind
     * passes null.
     */
    private Comment comment;

    public CommentItemView(Context context, PostBar post, BaseAdapter adapter, CommentActionListener listener,
                           int position, List<Comment> hotComments) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        int pad = AppUtil.dp2px(12.0F);
        setPadding(pad, pad, pad, pad);
        headView = new TextView(context);
        headView.setTextColor(Color.GRAY);
        contentView = new TextView(context);
        contentView.setTextColor(Color.BLACK);
        contentView.setTextSize(15);
        repliesBox = new LinearLayout(context);
        repliesBox.setOrientation(VERTICAL);
        addView(headView);
        addView(contentView);
        addView(repliesBox);
        // The listener reads the field rather than capturing a value, so a reused row always
        // replies to the comment it shows now.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentItemView.this.listener.replyToComment(comment);
            }
        });
    }

    public void bind(List<PostItem> items, PostItem item, int position, List<Comment> hotComments) {
        // Expects the item's feed to be a Comment; any other type fails this cast.
        comment = (Comment) item.getPostFeed();
        // The hot badge relies on the list's contains, which matches by the Comment's equals.
        boolean hot = hotComments != null && hotComments.contains(comment);
        headView.setText((hot ? "热门 · " : "") + comment.getUserName() + "  " + (comment.getCreatedAt() == null ? "" : comment.getCreatedAt()));
        contentView.setText(comment.getContent());
        // Rows are recycled, so the previous comment's reply rows are cleared before the new ones
        // are added.
        repliesBox.removeAllViews();
        if (comment.getReplies() != null) {
            for (final Comment reply : comment.getReplies()) {
                TextView row = new TextView(getContext());
                row.setText(reply.getUserName() + ": " + reply.getContent());
                // The left indent is 12 dp, but the 4 above and below are raw pixels.
                row.setPadding(AppUtil.dp2px(12.0F), 4, 0, 4);
                row.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // For a reply by someone else, or when no one is signed in, this returns
                        // false so the long press is not consumed.
                        if (LoginChecker.isLoggedIn() && LoginChecker.getUserId().equals(reply.getUserId())) {
                            // The comment is marked first, so the list knows which comment the
                            // reply it removes belongs to.
                            listener.setSelectedComment(comment);
                            listener.onReplyDeleted(comment, reply.getIdInServer());
                            return true;
                        }
                        return false;
                    }
                });
                repliesBox.addView(row);
            }
        }
    }
}
