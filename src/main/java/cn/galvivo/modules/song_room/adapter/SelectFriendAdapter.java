/*
 * Lists users in a RecyclerView and, depending on the role string given at construction, lets the
 * viewer invite each one or set or remove their manager or controller status in a room. Each bind
 * reads the friends list and the set of invited ids. An invite tap adds the id to that set and
 * posts an InviteFriendEvent on the default EventBus. A manager or controller tap calls
 * updateRoleRemote, which runs KtvApi.setUserRelationship on a background AsyncTask; on success it
 * writes the new action into matching list entries and restyles the tapped button. Call setFriends
 * before addFriends, because addFriends reads the current list's size.
 */
package cn.galvivo.modules.song_room.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.KtvInviteFriend;
import cn.galvivo.modules.song_room.model.bean.KtvInvitedFriend;
import cn.galvivo.modules.song_room.model.event.InviteFriendEvent;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ktv.KtvApi;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import app.util2.ImageLoader;

public class SelectFriendAdapter extends RecyclerView.Adapter {
    /**
     * Null until setFriends is called, and getItemCount treats null as an empty list; addFriends
     * and role results change this same list object, so it must be mutable.
     */
    public List<KtvInviteFriend.UserInfo> friends;
    public Context context;
    /**
     * Fixed for the adapter's life, so every row shows the same kind of button; a value other than
     * the three listed makes none of the three visible here.
     */
    public String role;//friend,manager,controller
    public int roomId;
    /**
     * Ids invited through this adapter; setFriends does not clear it, so a user invited before a
     * list reload still shows as invited.
     */
    private final Set<Integer> invitedIds = new HashSet<>();

    public SelectFriendAdapter(Context context, String role, int roomId) {
        this.context = context;
        this.role = role;
        this.roomId = roomId;
    }

    @Override
    public int getItemCount() {
        return friends == null ? 0 : friends.size();
    }

    /**
     * Precondition: friends is non-null. With 10 rows present and 5 added, the inserted range is
     * positions 10 to 14, so only those rows are bound.
     */
    public void addFriends(List<KtvInviteFriend.UserInfo> list){
        int preCount = friends.size();
        friends.addAll(list);
        notifyItemRangeInserted(preCount, list.size());
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof KtvSelectFriendVh){
            final KtvSelectFriendVh vh = (KtvSelectFriendVh)holder;
            final KtvInviteFriend.UserInfo user = friends.get(position);
            vh.nameText.setText(user.name);
            vh.locationText.setText(user.location);


            if(TextUtils.equals("friend",role)){
                vh.inviteButton.setVisibility(View.VISIBLE);
            } else if(TextUtils.equals("manager",role)){
                vh.managerButton.setVisibility(View.VISIBLE);
                // An action of 1 means the user already holds the role; the button's selected
                // state copies it, and the click handler reads that state to pick the next action.
                if(user.action == 1){
                    vh.managerButton.setText("解除管理员");
                    vh.managerButton.setSelected(true);
                    // The width is written into the existing LayoutParams, 102dp for the longer
                    // remove label and 60dp for the set label, so a recycled row resized for one
                    // label is reset on the next bind.
                    vh.managerButton.getLayoutParams().width = AppUtil.dp2px(102f);
                    vh.managerButton.setTextColor(Color.parseColor("#FF999999"));
                    vh.managerButton.setBackground(context.getResources().getDrawable(R.drawable.bg_select_friend_btn_selected));
                } else {
                    vh.managerButton.setText("设置");
                    vh.managerButton.setSelected(false);
                    vh.managerButton.getLayoutParams().width = AppUtil.dp2px(60f);
                    vh.managerButton.setTextColor(Color.parseColor("#FFFA3C48"));
                    vh.managerButton.setBackground(context.getResources().getDrawable(R.drawable.bg_select_friend_btn_normal));
                }
            } else if(TextUtils.equals("controller",role)){
                vh.controllerButton.setVisibility(View.VISIBLE);
                if(user.action == 1){
                    vh.controllerButton.setText("解除场控");
                    vh.controllerButton.setSelected(true);
                    // The controller remove label gets 88dp; the set label uses the same 60dp as
                    // the manager button.
                    vh.controllerButton.getLayoutParams().width = AppUtil.dp2px(88f);
                    vh.controllerButton.setTextColor(Color.parseColor("#FF999999"));
                    vh.controllerButton.setBackground(context.getResources().getDrawable(R.drawable.bg_select_friend_btn_selected));
                } else {
                    vh.controllerButton.setText("设置");
                    vh.controllerButton.setSelected(false);
                    vh.controllerButton.getLayoutParams().width = AppUtil.dp2px(60f);
                    vh.controllerButton.setTextColor(Color.parseColor("#FFFA3C48"));
                    vh.controllerButton.setBackground(context.getResources().getDrawable(R.drawable.bg_select_friend_btn_normal));
                }
            }

            // Invite state is rebuilt from invitedIds on every bind, so a recycled holder that
            // last showed an invited user is restored to the layout's original text, colors and
            // background captured in its constructor.
            if(invitedIds.contains(user.id)) {
                vh.inviteButton.setText("已邀请");
                vh.inviteButton.setTextColor(Color.parseColor("#FF999999"));
                vh.inviteButton.setBackground(context.getResources().getDrawable(R.drawable.bg_select_friend_btn_selected));
            } else {
                vh.inviteButton.setText(vh.inviteText);
                vh.inviteButton.setTextColor(vh.inviteColors);
                vh.inviteButton.setBackground(vh.inviteBackground);
            }
            // The tag records which user the row currently shows; updateRoleRemote compares it
            // with the target id before touching the button.
            vh.managerButton.setTag(user.id);
            vh.controllerButton.setTag(user.id);

            vh.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // The invited set holds the invited state. A second tap only records the
                    // click and sends no second event.
                    if(invitedIds.contains(user.id)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // The invited state is kept per user id and restored when the row is rebound.
                    invitedIds.add(user.id);
                    vh.inviteButton.setText("已邀请");
                    vh.inviteButton.setTextColor(Color.parseColor("#FF999999"));
                    vh.inviteButton.setBackground(context.getResources().getDrawable(R.drawable.bg_select_friend_btn_selected));

                    postInviteEvent(user.id, user.icon, user.route);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            vh.managerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Selected means the user holds the role, so 0 removes it and 1 sets it; a
                    // user bound with action 1 is selected and a tap sends 0.
                    int action = vh.managerButton.isSelected() ? 0 : 1;
                    updateRoleRemote(user.id, "manager", action, vh.managerButton);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            vh.controllerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    int action = vh.controllerButton.isSelected() ? 0 : 1;
                    updateRoleRemote(user.id, "controller", action, vh.controllerButton);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            // Each row also gets the same fixed badge drawable on the pendant view.
            ImageLoader.loadImageNoPlaceholder(context, user.icon, 0, vh.avatarView);
            vh.pendantView.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_profile_badge));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated against the parent without attaching it, which RecyclerView requires
        // since it attaches the view itself.
        return new KtvSelectFriendVh(LayoutInflater.from(context).inflate(R.layout.ktv_item_select_friend,viewGroup,false));
    }

    /**
     * The button is restyled only after the server answers, so repeated taps before then send the
     * same action again because the selected state has not changed yet.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateRoleRemote(final int targetId, final String roleName, final int action, final TextView textView) {
        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... strings) {
                // The blocking request runs on the worker thread; its string result, or null, is
                // handed to onPostExecute on the main thread.
                return KtvApi.setUserRelationship(roomId, targetId, action, roleName);
            }

            @Override
            public void onPostExecute(String resultString) {
                // A null result shows a generic error toast and leaves the list and the button
                // unchanged.
                if(resultString == null){
                    ToastUtil.showShortToast(context, "请求异常");
                    return;
                }
                ToastUtil.showShortToast(context, resultString);
                // Success is detected only by the returned text containing the success word; any
                // other text is shown as a toast and nothing changes.
                if(!resultString.contains("成功"))
                    return;
                // Every list entry with the target id is updated, so a row scrolled away and
                // rebound later shows the new state.
                for(KtvInviteFriend.UserInfo u : friends) {
                    if(u.id == targetId) u.action = action;
                }
                // If the holder was recycled to another user while the request ran, its tag holds
                // a different id and the button is left alone; the next bind of the target reads
                // the updated action.
                if(!Integer.valueOf(targetId).equals(textView.getTag()))
                    return;
                // Same styling as in onBindViewHolder: action 0 gives the set label at 60dp,
                // action 1 gives the remove label at 102dp for manager or 88dp for controller.
                if(TextUtils.equals("manager",roleName)){
                    if(action == 0){//取消管理员
                        textView.setText("设置");
                        textView.setSelected(false);
                        textView.getLayoutParams().width = AppUtil.dp2px(60f);
                        textView.setTextColor(Color.parseColor("#FFFA3C48"));
                        textView.setBackground(context.getResources().getDrawable(R.drawable.bg_select_friend_btn_normal));
                    } else {//设置管理员
                        textView.setText("解除管理员");
                        textView.setSelected(true);
                        textView.getLayoutParams().width = AppUtil.dp2px(102f);
                        textView.setTextColor(Color.parseColor("#FF999999"));
                        textView.setBackground(context.getResources().getDrawable(R.drawable.bg_select_friend_btn_selected));
                    }
                } else if(TextUtils.equals("controller",roleName)){
                    if(action == 0){//取消场控
                        textView.setText("设置");
                        textView.setSelected(false);
                        textView.getLayoutParams().width = AppUtil.dp2px(60f);
                        textView.setTextColor(Color.parseColor("#FFFA3C48"));
                        textView.setBackground(context.getResources().getDrawable(R.drawable.bg_select_friend_btn_normal));
                    } else {//设置场控
                        textView.setText("解除场控");
                        textView.setSelected(true);
                        textView.getLayoutParams().width = AppUtil.dp2px(88f);
                        textView.setTextColor(Color.parseColor("#FF999999"));
                        textView.setBackground(context.getResources().getDrawable(R.drawable.bg_select_friend_btn_selected));
                    }
                }
            }
        }.execute();
    }

    public List<KtvInviteFriend.UserInfo> getFriends() {
        return friends;
    }

    /**
     * The given list is kept by reference, not copied, and every row is redrawn.
     */
    public void setFriends(List<KtvInviteFriend.UserInfo> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    /**
     * Apart from finding the child views, the holder saves the invite button's text, colors and
     * background from the inflated layout before any bind changes them, so onBindViewHolder can
     * restore a row that earlier showed an invited user.
     */
    public class KtvSelectFriendVh extends RecyclerView.ViewHolder{
        public TextView nameText;
        public TextView locationText;
        public TextView inviteButton;
        public TextView managerButton;
        public TextView controllerButton;
        public CircleImageView avatarView;
        public ImageView pendantView;
        private CharSequence inviteText;
        private ColorStateList inviteColors;
        private Drawable inviteBackground;

        public KtvSelectFriendVh(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_text);
            locationText = itemView.findViewById(R.id.location_text);
            inviteButton = itemView.findViewById(R.id.invite_button);
            managerButton = itemView.findViewById(R.id.manager_button);
            controllerButton = itemView.findViewById(R.id.controller_button);
            avatarView = itemView.findViewById(R.id.avatar_image);
            pendantView = itemView.findViewById(R.id.pendant_image);
            inviteText = inviteButton.getText();
            inviteColors = inviteButton.getTextColors();
            inviteBackground = inviteButton.getBackground();
        }
    }

    /**
     * Wraps the id, icon and route in a KtvInvitedFriend and posts it with an empty string and
     * true; any subscriber registered on the default EventBus receives it.
     */
    public final void postInviteEvent(int id, String icon, Map route){
        KtvInvitedFriend friend = new KtvInvitedFriend();
        friend.id = id;
        friend.icon = icon;
        friend.route = route;
        EventBus.getDefault().post(new InviteFriendEvent("",friend, true));
    }
}
