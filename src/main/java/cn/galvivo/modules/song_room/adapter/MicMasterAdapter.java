/*
 * Shows a row of user avatars in a RecyclerView and marks the first three positions with distinct
 * rank badge backgrounds. setUsers stores the caller's list and redraws all rows; each bind loads
 * the avatar and picks the badge from the position alone.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.User;

import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MicMasterAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty; after setUsers(null) getItemCount reports zero, so no bind reads the null
     * list.
     */
    public List<User> users;
    public Context context;

    public MicMasterAdapter(Context context) {
        this.context = context;
        this.users = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return null == users ? 0 : users.size();
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it appear only after
     * another notify.
     */
    public void setUsers(List<User> users) {
        this.users = users;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KtvMicMasterUserVh) {
            KtvMicMasterUserVh vh = (KtvMicMasterUserVh) holder;

            // Entries are used without a null check; the badge depends only on the position, never
            // on a user field.
            User user = users.get(position);

            ImageLoader.loadImageSimple(context, user.icon_url, vh.getAvatar());

            // Positions from 3 onward clear the badge background, so a recycled holder does not keep
            // the one it last had.
            switch (position) {
                case 0:
                    vh.getRankBadge().setBackgroundResource(R.drawable.shape_ktv_grab_mic_bg_rank0);
                    break;

                case 1:
                    vh.getRankBadge().setBackgroundResource(R.drawable.shape_ktv_grab_mic_bg_rank1);
                    break;

                case 2:
                    vh.getRankBadge().setBackgroundResource(R.drawable.shape_ktv_grab_mic_bg_rank2);
                    break;

                default:
                    vh.getRankBadge().setBackgroundResource(0);
                    break;
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Always builds the same holder type from ktv_release_mic_item, so the instanceof check in
        // onBindViewHolder always passes.
        return new KtvMicMasterUserVh(LayoutInflater.from(context).inflate(R.layout.ktv_release_mic_item, parent, false));
    }

    public class KtvMicMasterUserVh extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        public ImageView rankBadge;

        public KtvMicMasterUserVh(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.civ_ktv_avatar);
            rankBadge = itemView.findViewById(R.id.iv_ktv_rank_badge);
        }

        public CircleImageView getAvatar() {
            return avatar;
        }

        public ImageView getRankBadge() {
            return rankBadge;
        }
    }
}
