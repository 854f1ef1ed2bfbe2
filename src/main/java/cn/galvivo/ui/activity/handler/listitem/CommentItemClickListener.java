package cn.galvivo.ui.activity.handler.listitem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ui.activity.Comment2Activity;
import cn.galvivo.ui.activity.NewUserDetailActivity;

/**
 * A tap on a row of CommentListActivity: on the writer's avatar it opens the writer's page, else
 * the reply box (Comment2Activity) answering the comment, with request 1005, after which the list
 * reloads its first page; signed out, the tap goes to sign-in first.
 */
public class CommentItemClickListener implements View.OnClickListener {
    private final Activity activity;
    private final Comment comment;
    private final String prefix;
    private final Integer targetId;
    private final String suffix;

    public CommentItemClickListener(Activity activity, Comment comment, String prefix, Integer targetId, String suffix) {
        this.activity = activity;
        this.comment = comment;
        this.prefix = prefix;
        this.targetId = targetId;
        this.suffix = suffix;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_user_avatar) {
            Intent intent = new Intent(activity, NewUserDetailActivity.class);
            intent.putExtra("user_id", comment.getUserId());
            activity.startActivity(intent);
            return;
        }
        reply(activity, comment, prefix, targetId, suffix, 1005);
    }

    /** Opens the reply box answering comment on {prefix} targetId, as the comment screens open it. */
    static void reply(Activity activity, Comment comment, String prefix, Integer targetId, String suffix, int requestCode) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        Intent intent = new Intent(activity, Comment2Activity.class);
        intent.putExtra("id", targetId);
        intent.putExtra("prefix", prefix);
        intent.putExtra("suffix", suffix);
        intent.putExtra("reply_comment_id", comment.getId());
        intent.putExtra("reply_name", comment.getUserName());
        activity.startActivityForResult(intent, requestCode);
    }
}
