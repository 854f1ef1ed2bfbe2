/*
 * Shows a row of viewer avatars, puts a crown image on the first position, and calls
 * SeatListener.onSeatOccupied with a viewer's id when that row is tapped. setViewers swaps in the
 * whole list and redraws it, and getItemCount treats a null list as empty.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.User;

import cn.galvivo.R;

import live.ktv.listener.SeatListener;

import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KtvViewerAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty ArrayList; setViewers may replace it with any list including null.
     */
    public List<User> viewers;

    public Context context;
    public SeatListener listener;

    public KtvViewerAdapter(Context context, SeatListener listener) {
        this.context = context;
        this.listener = listener;

        viewers = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return viewers == null ? 0 : viewers.size();
    }

    public void setViewers(List<User> viewers) {
        this.viewers = viewers;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof KtvViewerVh)) return;

        KtvViewerVh vh = (KtvViewerVh) holder;

        //载入对象
        final User userInfo = viewers.get(position);

        // A null entry returns before the avatar, crown or click listener is set, leaving the
        // recycled holder's previous state.
        if (userInfo == null) return;

        //图标
        ImageLoader.loadImageSimple(context, userInfo.icon_url, vh.avatarView);

        //皇冠
        if (position == 0) {
            // Only position 0 gets the crown, and clearing the drawable elsewhere removes it from
            // a holder last bound at position 0.
            vh.crownView.setImageResource(2131233085);
        } else {
            vh.crownView.setImageDrawable(null);
        }

        //列表项点击
        vh.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userInfo is captured per bind, so the listener receives the viewer currently
                // shown in this row.
                listener.onSeatOccupied(userInfo.id);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same layout as KtvViewerCommentAdapter; only this adapter looks up the root
        // view to attach the click.
        View view = LayoutInflater.from(context).inflate(2131560058, parent, false);

        return new KtvViewerVh(view);
    }

    public class KtvViewerVh extends RecyclerView.ViewHolder {

        public RelativeLayout rootLayout;
        public CircleImageView avatarView;
        public ImageView crownView;

        public KtvViewerVh(View view) {
            super(view);

            rootLayout = view.findViewById(R.id.root);
            avatarView = view.findViewById(2131362567);
            crownView = view.findViewById(2131363618);
        }
    }
}
