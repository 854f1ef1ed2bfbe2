package cn.galvivo.ui.activity.handler.listitem;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.galvivo.callback.Callback;
import cn.galvivo.ormlite.model.Comment;

/**
 * A reply's text in CommentListActivity, in the given colour: a tap tells the list which comment is
 * answered (callback.call()) and opens the reply box for it, as CommentItemClickListener does, with
 * request 1061, after which the list reloads that comment's replies.
 */
public class CommentClickSpan extends ClickableSpan {
    private final Activity activity;
    private final Comment comment;
    private final Integer targetId;
    private final String prefix;
    private final String suffix;
    private final int color;
    private final Callback callback;

    public CommentClickSpan(Activity activity, Comment comment, Integer targetId, String prefix, String suffix,
                            String color, Callback callback) {
        this.activity = activity;
        this.comment = comment;
        this.targetId = targetId;
        this.prefix = prefix;
        this.suffix = suffix;
        this.color = Color.parseColor(color);
        this.callback = callback;
    }

    @Override
    public void onClick(View widget) {
        if (callback != null) {
            callback.call(comment);
        }
        CommentItemClickListener.reply(activity, comment, prefix, targetId, suffix, 1061);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
