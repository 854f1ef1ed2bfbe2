/*
 * Displays viewer avatars with a crown on the first entry and no click handling. There is no
 * constructor or setter, so callers assign the public viewers and context fields directly. Callers
 * also have to notify the adapter themselves after changing the list.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.User;

import app.util2.ImageLoader;

import java.util.List;

public class KtvViewerCommentAdapter extends RecyclerView.Adapter {

    /**
     * Null until assigned by the caller; getItemCount then reports zero items.
     */
    public List<User> viewers;

    public Context context;

    @Override
    public int getItemCount() {
        return viewers == null ? 0 : viewers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof KtvViewerVh)) return;

        KtvViewerVh vh = (KtvViewerVh) holder;

        User user = viewers.get(position);
        ImageLoader.loadImageSimple(context, user.icon_url, vh.avatarView);

        // The crown is cleared for other positions, so a recycled holder does not keep it.
        if (position == 0) {
            vh.crownView.setImageResource(2131233085);
        } else {
            vh.crownView.setImageDrawable(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context must be assigned before the first holder is created, because LayoutInflater.from
        // reads it here.
        View view = LayoutInflater.from(context).inflate(2131560058, parent, false);

        return new KtvViewerVh(view);
    }

    public class KtvViewerVh extends RecyclerView.ViewHolder {

        public CircleImageView avatarView;
        public ImageView crownView;

        public KtvViewerVh(View view) {
            super(view);

            avatarView = view.findViewById(2131362567);
            crownView = view.findViewById(2131363618);
        }
    }
}
