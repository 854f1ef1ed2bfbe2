package cn.galvivo.ui.activity.handler.listitem;

import android.app.Activity;

import app.social.MentionSpan;

/**
 * A user's name in a list's text, in the given colour; a tap opens the user's page. It is
 * app.social.MentionSpan, which takes the same arguments.
 */
public class UserClickSpan extends MentionSpan {

    public UserClickSpan(Activity activity, Integer userId, String color) {
        super(activity, userId, color);
    }
}
