/*
 * Shows invited friends as avatars. Tapping an avatar opens the friend's route through
 * UnifyJumpHandler, and tapping the remove button drops the friend from the list and posts an
 * InviteFriendEvent with false on the default EventBus. The list starts empty in the constructor
 * and grows through addFriend, which skips friends already present.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.KtvInvitedFriend;
import cn.galvivo.modules.song_room.model.event.InviteFriendEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InvitedUserAdapter extends RecyclerView.Adapter{
    public Context context;
    public List<KtvInvitedFriend> friends;

    public InvitedUserAdapter(Context context) {
        this.context = context;
        this.friends = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return friends ==null?0: friends.size();
    }

    public void addFriend(KtvInvitedFriend friend) {
        if (friends != null) {
            // Duplicates are found with contains, so KtvInvitedFriend's equality decides; a
            // repeated friend adds no row.
            if (!friends.contains(friend)) {
                int start = friends.size();
                friends.add(friend);
                notifyItemRangeInserted(start, 1);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(viewHolder instanceof KtvInvitedFriendVH){
            KtvInvitedFriendVH holder = (KtvInvitedFriendVH) viewHolder;
            KtvInvitedFriend friend = friends.get(i);
            ImageLoader.loadImageNoPlaceholder(context, friend.icon, 0, holder.avatarView);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, friend.route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The position is read at click time rather than taken from the bound index i,
                    // because earlier removals shift rows. NO_POSITION means the row has no
                    // current place, so the click is only tracked.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    friends.remove(position);
                    // The event carries the friend captured at bind time, with an empty first
                    // argument and false.
                    EventBus.getDefault().post(new InviteFriendEvent("", friend, false));
                    // A full refresh rebinds every row, so each listener captures the friend now
                    // at its position.
                    notifyDataSetChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new KtvInvitedFriendVH(LayoutInflater.from(context).inflate(R.layout.ktv_invited_friend_item, viewGroup,false));
    }

    public class KtvInvitedFriendVH extends RecyclerView.ViewHolder {
        public CircleImageView avatarView;
        public ImageView removeButton;

        public KtvInvitedFriendVH(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar_view);
            removeButton = itemView.findViewById(R.id.remove_button);
        }
    }
}
