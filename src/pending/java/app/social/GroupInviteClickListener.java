/*
 * Invites a listed user into a group when that user's invite state is 1. On a background thread it
 * first logs two analytics events, then calls joinGroup, whose messages are shown as toasts.
 * Success sets the user to the local state 101 and redraws the text button through
 * StateTextBinder. For any other state, a tap only records the click.
 */
package app.social;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import analytics2.StatUtil;

import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInviteClickListener implements View.OnClickListener {
    private User user;
    private String label;
    private Integer groupId;
    /**
     * Chooses the invited_user_type in the analytics event: 0, 1 and 2 map to last, recommend and
     * friends, and other values add no type.
     */
    private int inviteType;
    private TextView textView;

    public GroupInviteClickListener(Activity activity, User user, TextView imageView, String label,
                                    Integer groupId,int inviteType){
        this.user = user;
        this.groupId = groupId;
        this.label = label;
        this.textView = imageView;
        this.inviteType = inviteType;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if(user.getInviteState().intValue() == 1){
            MessageCallback messageCallback = (String msg)->ToastUtils2.showShortToast(msg);
            new AsyncTask<String, Integer, Integer>(){
                @Override
                protected Integer doInBackground(String... strings) {
                    // Both events are logged before joinGroup runs, so they are counted whether or
                    // not the invite succeeds.
                    Map<String, String> _temp = new HashMap<>();
                    _temp.put("type",""+inviteType);
                    _temp.put("id",""+user.getUserId());
                    // The tag id is added only when the user has a tag; otherwise the map holds
                    // just type and id.
                    if(user.tag!=null){
                        _temp.put("tag",""+ user.tag.id);
                    }
                    StatUtil.onEvent(66005005,_temp);

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("group_id", groupId);
                        obj.put("invited_user_id", user.getUserId());

                        switch (inviteType){
                            case 0:
                                obj.put("invited_user_type", "last");
                                break;
                            case 1:
                                obj.put("invited_user_type", "recommend");
                                break;
                            case 2:
                                obj.put("invited_user_type", "friends");
                                break;
                        }
                    } catch (JSONException e) {
                        LogUtil.error("GroupInviteListenerAgain", "--- onClick, e = " + e);
                    }
                    StatUtil.onStringIdEvent("invited_user_click", obj);

                    // A false reply returns -1 and leaves the state at 1, so the button keeps its
                    // look and can be tapped again.
                    if(ServerApi.joinGroup(groupId, user.getUserId(), messageCallback))
                        user.setInviteState(101);
                    else
                        return -1;
                    return 1;
                }

                @Override
                protected void onPostExecute(Integer s) {
                    if(s == 1)
                        StateTextBinder.bindInviteState(user.getInviteState(), textView, user.getUserId());
                }
            }.execute();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
