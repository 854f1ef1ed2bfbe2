/*
 * Handles a tap for a user whose invite state is 1 or 2 by calling ServerApi.isGroupMember on a
 * background thread, passing the inviteState given at construction and the user id. A true answer
 * sets the user to the local state 101 and redraws the invite icon through StateImageBinder; a
 * false answer changes nothing.
 */
package app.social;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.model.User;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class InviteAcceptClickListener implements View.OnClickListener {
    private User user;
    private Integer inviteState;
    private String groupId;
    private ImageView imageView;


    public InviteAcceptClickListener(Activity activity, User user, ImageView imageView, String groupId, Integer inviteState){
        this.user = user;
        this.inviteState = inviteState;
        this.groupId = groupId;
        this.imageView = imageView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The condition reads the User's current state, so once it becomes 101, later taps send
        // nothing.
        if(user.getInviteState().intValue() == 1 || user.getInviteState().intValue() == 2){
            new AsyncTask<String, Integer, Integer>(){
                @Override
                protected Integer doInBackground(String... strings) {
                    if(ServerApi.isGroupMember(inviteState, user.getUserId()))
                        user.setInviteState(101);
                    else
                        return -1;
                    return 1;
                }

                @Override
                protected void onPostExecute(Integer s) {
                    if(s == 1)
                        StateImageBinder.bindInviteImage(user.getInviteState(), imageView, user.getUserId());
                }
            }.execute();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
