/*
 * Handles a tap on a follow button whose target is either a Slide, meaning its author, or a User.
 * The click checks sign-in, works out the user id and, for a Slide, the work's server id, then
 * calls ServerApi.followUser off the main thread. A non-negative answer is written back into the
 * target's follow state and hides the button.
 */
package cn.galvivo.ui.activity.handler.listitem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import cn.galvivo.R;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.util.ToastUtil;

/**
 * A follow button's tap: follows the user the row or screen shows (a work's author, or a user),
 * signed in only (else the sign-in opens); once followed the button goes and the target keeps the
 * new follow state.
 */
public class FollowClickListener implements View.OnClickListener {
    private final Activity activity;
    private final Object target;
    private final ImageView button;
    private final String place;

    public FollowClickListener(Activity activity, Object target, ImageView button, String place) {
        this.activity = activity;
        this.target = target;
        this.button = button;
        this.place = place;
    }

    @Override
    public void onClick(View v) {
        if (!LoginChecker.isLoggedIn()) {
            // No follow request is sent while signed out.
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), 1002);
            return;
        }
        // The target must be a Slide or a User; any other type fails this cast.
        final Integer userId = target instanceof Slide ? ((Slide) target).getUserId() : ((User) target).getIdInServer();
        // Only a Slide gives an object id; for a User it stays null.
        final String objId = target instanceof Slide ? String.valueOf(((Slide) target).getIdInServer()) : null;
        // THREAD_POOL_EXECUTOR runs the request alongside other AsyncTasks instead of queueing it
        // behind them.
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                return ServerApi.followUser(String.valueOf(userId), place, objId);
            }

            @Override
            protected void onPostExecute(Integer state) {
                // A null or negative state counts as failure; the target and button stay
                // unchanged, so the user can tap again.
                if (state == null || state < 0) {
                    ToastUtil.show(activity, activity.getString(R.string.request_fail));
                    return;
                }
                if (target instanceof Slide) {
                    ((Slide) target).setFollowState(state);
                } else {
                    ((User) target).setFollowState(state);
                }
                button.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
