/*
 * Shows a list of users, each with an avatar, a name and one action button. The button's label
 * depends on the adapter-wide type string. Pressing it sends the user's id, that same type and
 * false to the StatusCallback. setUserInfos replaces the whole list and redraws every row, and
 * getItemCount treats a null list as empty, so the adapter can be attached before any data
 * arrives.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.KtvInviteFriend;
import cn.galvivo.util.AppUtil;

import live.ktv.listener.StatusCallback;

import app.util2.ImageLoader;

import java.util.List;

public class KtvRelationshipListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, and null until setUserInfos is first called.
     */
    public List<KtvInviteFriend.UserInfo> userInfos;

    public Context context;
    public StatusCallback listener;

    /**
     * Compared with "controller", "mute" and "blacklist" in onBindViewHolder; any other value
     * leaves the action label and width as inflated.
     */
    public String type;

    public KtvRelationshipListAdapter(Context context, String type, StatusCallback listener) {
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return userInfos == null ? 0 : userInfos.size();
    }

    public void setUserInfos(List<KtvInviteFriend.UserInfo> userInfos) {
        this.userInfos = userInfos;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder always returns a KtvManagerVh, so this check passes for every holder
        // this adapter creates.
        if (!(holder instanceof KtvManagerVh)) return;

        KtvManagerVh vh = (KtvManagerVh) holder;

        //载入数据
        KtvInviteFriend.UserInfo userInfo = userInfos.get(position);

        // Only controller and mute force an 88dp width, while blacklist keeps the layout's width.
        // Since type is set once in the constructor, every row takes the same branch unless the
        // public field is changed.
        if (TextUtils.equals("controller", type)) {
            vh.actionView.setWidth(AppUtil.dp2px(88.0F));
            vh.actionView.setText("解除场控");
        } else if (TextUtils.equals("mute", type)) {
            vh.actionView.setWidth(AppUtil.dp2px(88.0F));
            vh.actionView.setText("解除禁言");
        } else if (TextUtils.equals("blacklist", type)) {
            vh.actionView.setText("解除黑名单");
        }

        //昵称
        vh.nameView.setText(userInfo.name);

        //操作
        vh.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // userInfo is captured at bind time, so a recycled holder reports the user of
                    // the position it was last bound to; the third argument is false for every
                    // type.
                    listener.onStatus(userInfo.id, type, false);
                }
            }
        });

        ImageLoader.loadImageNoPlaceholder(context, userInfo.icon, 0, vh.avatarView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131560052, parent, false);

        return new KtvManagerVh(view);
    }

    public class KtvManagerVh extends RecyclerView.ViewHolder {

        public TextView actionView;
        public TextView nameView;
        public CircleImageView avatarView;

        public KtvManagerVh(View view) {
            super(view);

            actionView = view.findViewById(2131370058);
            nameView = view.findViewById(2131369832);
            avatarView = view.findViewById(2131363657);
        }
    }
}
