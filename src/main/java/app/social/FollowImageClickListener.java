/*
 * Handles a tap on a follow icon. A logged-in user's tap posts a click event, shows a wait dialog
 * and sends a follow or unfollow request on a background thread; a logged-out user is sent to the
 * login screen instead. followState is copied from the FollowAble at construction and replaced by
 * the server's reply on success, so each successful tap flips the direction of the next request.
 * On success StateImageBinder redraws the icon and the optional ActionCallback receives the user
 * id and new state.
 */
package app.social;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.FollowAble;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.bean.ClickFollowEvent;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import cn.galvivo.callback.ActionCallback;
import org.greenrobot.eventbus.EventBus;

public class FollowImageClickListener implements View.OnClickListener {
    private FollowAble target;
    private Activity activity;
    private ImageView imageView;
    private String groupId;
    /**
     * Holds the current follow state. 0 sends a follow request next, 1 or 2 sends an unfollow
     * request, and any other value sends no request.
     */
    private Integer followState;
    private Dialog progressDialog;
    private ActionCallback callback;

    public FollowImageClickListener(Activity activity, FollowAble followAble, ImageView imageView, String groupId){
        this.target = followAble;
        this.imageView = imageView;
        this.activity =activity;
        this.groupId = groupId;
        this.followState = followAble.getFollowState();
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if(ServerHandler.getCurrentUserId() != null && ServerHandler.isLoggedIn()) {
            // The event is posted before the request starts, so it fires even if the request later
            // fails.
            EventBus.getDefault().post(new ClickFollowEvent("followsActivity", target.getUserId().toString()));

            progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.intro_please_wait));
            new AsyncTask<String, Integer, Integer>(){
                @Override
                protected Integer doInBackground(String... strings) {
                    Integer result;
                    // Example: state 0 calls followUser; if that returns 1, followState and the
                    // FollowAble both become 1, and the next tap calls unfollowUser.
                    if(followState == 0){
                        result = ServerApi.followUser(target.getUserId().toString(), groupId, "");
                    }else if(1 == followState || 2 == followState){
                        result = ServerApi.unfollowUser(target.getUserId().toString(), groupId, "");
                    }else {
                        return -1;
                    }

                    // A -1 result leaves followState at its earlier value, so a later click
                    // retries the same request.
                    if(result == -1)
                        return -1;
                    followState = result;
                    target.setFollowState(followState);
                    return 1;
                }

                @Override
                protected void onPostExecute(Integer s) {
                    // The dialog closes whatever the result. The icon and the callback are only
                    // updated when the background step returned 1.
                    AppUtil.safeDismiss(progressDialog);
                    if(s == 1) {
                        StateImageBinder.bindFollowImage(followState, imageView, target.getUserId());
                        if (callback !=null)
                            callback.call(target.getUserId(), followState);
                    }
                }
            }.execute();
        }else {
            RegisterAndLoginActivity.showActivity(activity,false,false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
