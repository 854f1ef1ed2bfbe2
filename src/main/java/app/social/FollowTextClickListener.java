/*
 * Runs the same follow and unfollow flow as the image listener but draws into a TextView. A
 * logged-in user's tap shows a wait dialog and calls followUser when the state is 0, or
 * unfollowUser when it is 1 or 2. On success the server's new state is stored in followState and
 * the FollowAble, and StateTextBinder redraws the label. A logged-out user is sent to the login
 * screen instead, and no click event is posted either way.
 */
package app.social;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.FollowAble;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import f7.FragmentState;

public class FollowTextClickListener implements View.OnClickListener {
    private FollowAble target;
    private Activity activity;
    private TextView textView;
    private String groupId;
    /**
     * Seeded once from the FollowAble. Later taps read this field, not the FollowAble, to choose
     * the request.
     */
    private Integer followState;
    private Dialog progressDialog;
    private FragmentState callback;

    public FollowTextClickListener(Activity activity, FollowAble followAble, TextView textView, String groupId){
        this.target = followAble;
        this.textView = textView;
        this.activity =activity;
        this.groupId = groupId;
        this.followState = followAble.getFollowState();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if(ServerHandler.getCurrentUserId() != null && ServerHandler.isLoggedIn()) {
            progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.intro_please_wait));
            new AsyncTask<String, Integer, Integer>(){
                @Override
                protected Integer doInBackground(String... strings) {
                    // Saved because the server reply overwrites followState before it is checked,
                    // so a -1 reply is undone from this copy.
                    final Integer previousState = followState;
                    if(followState == 0){
                        followState = ServerApi.followUser(target.getUserId().toString(), groupId, "");
                    }else if(1 == followState || 2 == followState){
                        followState = ServerApi.unfollowUser(target.getUserId().toString(), groupId, "");
                    }else {
                        // States other than 0, 1 and 2 send nothing and leave followState as it
                        // is.
                        return -1;
                    }

                    // On failure followState is restored, so the next click sends the same request
                    // again.
                    if(followState == -1){
                        followState = previousState;
                        return -1;
                    }
                    target.setFollowState(followState);
                    return 1;
                }

                @Override
                protected void onPostExecute(Integer s) {
                    AppUtil.safeDismiss(progressDialog);
                    if(s == 1) {
                        // The label is redrawn from the state the server returned. After a failure
                        // it keeps its old look.
                        StateTextBinder.bindFollowState(followState, textView, target.getUserId());
                        if(callback != null){
                            callback.call(target.getUserId(), followState);
                        }
                    }
                }
            }.execute();
        }else {
            RegisterAndLoginActivity.showActivity(activity,false,false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
