package app.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.galvivo.ui.activity.NewUserDetailActivity;

/**
 * A user's name in a reply text, drawn in the given colour without underline; a tap opens that
 * user's page. A null user id makes the name plain coloured text.
 */
public class MentionSpan extends ClickableSpan {
    private final Activity activity;
    private final Integer userId;
    private final int color;

    /** In the link colour the comment pages use. */
    public MentionSpan(Activity activity, Integer userId) {
        this(activity, userId, "#4A90E2");
    }

    public MentionSpan(Activity activity, Integer userId, String color) {
        this.activity = activity;
        this.userId = userId;
        this.color = Color.parseColor(color);
    }

    @Override
    public void onClick(View widget) {
        if (userId == null) return;
        Intent intent = new Intent(activity, NewUserDetailActivity.class);
        intent.putExtra("user_id", userId);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
