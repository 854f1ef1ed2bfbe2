package cn.galvivo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ui.activity.Comment2Activity;

/**
 * A work's comments, newest first: writer (marked when it is the work's owner), text and replies.
 * Showing the last row while the work has more comments than are loaded asks the callback for
 * ("load_more", id of the last comment) once per cursor. Tapping a row, when signed in, opens the
 * reply box (request 3012); the activity hands the reply back through addReply.
 */
public class CommentAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Comment> comments = new ArrayList<>();
    private ActionCallback callback;
    private Integer objectId;
    private String param;
    private Integer commentCount = 0;
    private String requestedCursor;

    public CommentAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /** Id of the work the comments belong to. */
    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    /** The work owner's user id, whose comments are marked as the author's. */
    public void setParam(Object param) {
        this.param = param == null ? null : String.valueOf(param);
        notifyDataSetChanged();
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount == null ? 0 : commentCount;
    }

    public void clear() {
        comments.clear();
        requestedCursor = null;
        notifyDataSetChanged();
    }

    public void setComments(List<Comment> list) {
        comments.clear();
        comments.addAll(list);
        notifyDataSetChanged();
    }

    public void addComments(List<Comment> list) {
        comments.addAll(list);
        notifyDataSetChanged();
    }

    /** A comment just posted goes on top. */
    public void addComment(Comment comment) {
        if (comment != null) {
            comments.add(0, comment);
            notifyDataSetChanged();
        }
    }

    /** A reply just posted goes under the comment it answers (replyId). */
    public void addReply(Comment reply) {
        if (reply == null) {
            return;
        }
        for (Comment c : comments) {
            if (c.getId() != null && c.getId().equals(String.valueOf(reply.getReplyId()))) {
                if (c.getReplies() == null) {
                    c.setReplies(new ArrayList<Comment>());
                }
                c.getReplies().add(reply);
                c.setReplyCount(c.getReplies().size());
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_video_comment, parent, false);
        }
        final Comment comment = comments.get(position);
        String name = comment.getUserName() != null ? comment.getUserName() : "";
        if (param != null && param.equals(String.valueOf(comment.getUserId()))) {
            name = name + " " + activity.getString(R.string.comment_author);
        }
        ((TextView) view.findViewById(R.id.comment_user)).setText(name);
        ((TextView) view.findViewById(R.id.comment_content)).setText(comment.getContent());
        TextView replies = (TextView) view.findViewById(R.id.comment_replies);
        StringBuilder sb = new StringBuilder();
        if (comment.getReplies() != null) {
            for (Comment r : comment.getReplies()) {
                sb.append(sb.length() > 0 ? "\n" : "").append(r.getUserName() != null ? r.getUserName() + ": " : "").append(r.getContent());
            }
        }
        replies.setText(sb);
        replies.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> reply(comment));

        if (position == comments.size() - 1 && comments.size() < commentCount && callback != null
                && !comment.getId().equals(requestedCursor)) {
            requestedCursor = comment.getId();
            callback.onAction("load_more", requestedCursor);
        }
        return view;
    }

    private void reply(Comment comment) {
        if (!ApiHandler.isLogin()) {
            return;
        }
        Intent intent = new Intent(activity, Comment2Activity.class);
        intent.putExtra("id", objectId);
        intent.putExtra("prefix", "video");
        intent.putExtra("reply_comment_id", comment.getId());
        intent.putExtra("reply_name", comment.getUserName());
        activity.startActivityForResult(intent, 3012);
    }
}
