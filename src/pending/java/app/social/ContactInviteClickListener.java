/*
 * Sends an invite notice for a contact whose invite state is 1 or 2, on a background thread. On
 * success it marks the user with the local state 101 and redraws the invite icon through
 * StateImageBinder. For any other state, a tap only records the analytics click.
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

public class ContactInviteClickListener implements View.OnClickListener {
    private User user;
    /**
     * Passed to sendLocationNotice exactly as given at construction. The tap condition reads the
     * User's state instead.
     */
    private Integer inviteState;
    private String inviteCode;
    private ImageView imageView;

    public ContactInviteClickListener(Activity activity, User user, ImageView imageView,String inviteCode,  Integer inviteState){
        this.user = user;
        this.inviteState = inviteState;
        this.inviteCode = inviteCode;
        this.imageView = imageView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // After a success the state is 101, so further taps send nothing.
        if(user.getInviteState().intValue() == 1 || user.getInviteState().intValue() == 2){
            new AsyncTask<String, Integer, Integer>(){
                @Override
                protected Integer doInBackground(String... strings) {
                    if(ServerApi.sendLocationNotice(user.getUserId(), null, inviteState, inviteCode))
                        user.setInviteState(101);
                    else
                        return -1;
                    return 1;
                }

                @Override
                protected void onPostExecute(Integer s) {
                    // On failure the user's state is left unchanged, so the icon keeps its look
                    // and a later tap sends the notice again.
                    if(s == 1)
                        StateImageBinder.bindInviteImage(user.getInviteState(), imageView, user.getUserId());
                }
            }.execute();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
