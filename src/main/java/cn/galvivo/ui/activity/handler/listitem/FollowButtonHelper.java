package cn.galvivo.ui.activity.handler.listitem;

import android.widget.ImageView;

import cn.galvivo.handler.LoginChecker;

/**
 * Decides whether a list row or a detail screen offers to follow a user.
 */
public class FollowButtonHelper {

    /**
     * True when the user is someone else whom the signed-in user does not follow yet (follow state
     * 0 or unknown): then the caller shows the follow button. Otherwise the button is hidden here.
     */
    public static boolean needsFollowButton(Integer followState, ImageView button, Integer userId) {
        boolean self = userId != null && userId.equals(LoginChecker.getUserId());
        boolean following = followState != null && followState > 0;
        if (self || following) {
            button.setVisibility(android.view.View.GONE);
            return false;
        }
        return true;
    }

    /** PostMemberFragment's name for needsFollowButton. */
    public static boolean setupFollowButton(Integer followState, ImageView button, Integer userId) {
        return needsFollowButton(followState, button, userId);
    }
}
