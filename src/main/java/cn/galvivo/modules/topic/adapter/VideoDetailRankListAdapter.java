/*
 * Binds a list of rank and honor entries for a video detail screen to RecyclerView rows. setItems
 * replaces the adapter's own list, and getItemViewType passes each entry's type to
 * onCreateViewHolder to pick the row layout. onBindViewHolder paints a left-to-right gradient from
 * the entry's two colors, fills in text and images, and sets a click that logs a stat event and
 * opens the entry's route. The video id from setVideoId is shared by all rows and is read when a
 * row is clicked, not when it is bound.
 */
package cn.galvivo.modules.topic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.modules.main.ui.adapter.DefaultViewHolder;
import cn.galvivo.modules.topic.bean.VideoDetailRankInfo;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

import app.richtext.RichTextHelper;

import analytics2.StatUtil;

public class VideoDetailRankListAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * The adapter owns this list and never replaces it: setItems clears and refills it, so it
     * copies the caller's entries instead of keeping the caller's list.
     */
    public List<VideoDetailRankInfo> items;

    /**
     * These are the values of VideoDetailRankInfo.type; because they are final and set to
     * constants, they can serve as switch labels in onCreateViewHolder.
     */
    public final int viewTypeHonor = 1;
    public final int viewTypeRank = 0;
    /**
     * Sent as video_id in click events and read at click time, so a later setVideoId also changes
     * what rows already bound report.
     */
    public int videoId;

    public VideoDetailRankListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type 1 gets an honor row and 0 a rank row; any other value falls through to the default
     * holder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * A null list empties the adapter, so setItems(null) leaves getItemCount at 0; either way the
     * whole list is then redrawn.
     */
    public void setItems(List<VideoDetailRankInfo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's current adapter position rather than the position argument.
        final VideoDetailRankInfo info = items.get(holder.getAdapterPosition());
        if (info == null) return;
        // colors may arrive without the leading '#'
        if (!info.background_start.startsWith("#")) {
            // The '#' is written back into the item, so rebinding the same row finds it already
            // prefixed; for example, "FF8800" becomes "#FF8800" only once.
            info.background_start = "#" + info.background_start;
        }
        if (!info.background_end.startsWith("#")) {
            info.background_end = "#" + info.background_end;
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so both
        // colors must be valid after prefixing, such as "#RRGGBB".
        int[] colors = new int[]{
                Color.parseColor(info.background_start),
                Color.parseColor(info.background_end)
        };
        if (holder instanceof HonorViewHolder) {
            ImageLoader.loadImageSimple(context, info.icon_url, ((HonorViewHolder) holder).iconView);
            ((HonorViewHolder) holder).nameView.setText(info.name);
            RichTextHelper.setGradientBackground(colors, ((HonorViewHolder) holder).rootLayout, GradientDrawable.Orientation.LEFT_RIGHT);
            ((HonorViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both row kinds log this same event name with the video id and the entry's
                    // honor_type, then open the entry's route.
                    StatUtil.trackKeyValueEvent("video_honor_list_click",
                            new KeyValueEvent("video_id", videoId),
                            new KeyValueEvent("honor_code", info.honor_type)
                    );
                    UnifyJumpHandler.INS.jump(context, info.route, false);
                }
            });
        }
        // Rank rows also load a trailing image from more_url and color the name and description,
        // adding '#' inline without saving it back to the item.
        if (holder instanceof RankViewHolder) {
            ImageLoader.loadImageSimple(context, info.icon_url, ((RankViewHolder) holder).iconView);
            ImageLoader.loadImageSimple(context, info.more_url, ((RankViewHolder) holder).moreView);
            ((RankViewHolder) holder).nameView.setText(info.name);
            ((RankViewHolder) holder).nameView.setTextColor(Color.parseColor(info.name_color.startsWith("#") ? info.name_color : "#" + info.name_color));
            ((RankViewHolder) holder).descView.setText(info.desc);
            ((RankViewHolder) holder).descView.setTextColor(Color.parseColor(info.desc_color.startsWith("#") ? info.desc_color : "#" + info.desc_color));
            RichTextHelper.setGradientBackground(colors, ((RankViewHolder) holder).rootLayout, GradientDrawable.Orientation.LEFT_RIGHT);
            ((RankViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtil.trackKeyValueEvent("video_honor_list_click",
                            new KeyValueEvent("video_id", videoId),
                            new KeyValueEvent("honor_code", info.honor_type)

                    );
                    UnifyJumpHandler.INS.jump(context, info.route, false);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Starts from a DefaultViewHolder so an unknown view type still gets a holder;
        // onBindViewHolder then only parses the colors for it and sets nothing.
        RecyclerView.ViewHolder holder = new DefaultViewHolder(context);
        switch (viewType) {
            case viewTypeHonor:
                holder = new HonorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_honor_list, parent, false));
                break;
            case viewTypeRank:
                holder = new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rank_list, parent, false));
                break;
        }
        return holder;
    }


    /**
     * Honor rows hold an icon and a name inside a LinearLayout root that takes the gradient and
     * the click.
     */
    public static class HonorViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public ImageView iconView;
        public TextView nameView;

        public HonorViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_view);
            iconView = itemView.findViewById(R.id.iv_honor);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Rank rows add a second image and a description under a ConstraintLayout root.
     */
    public static class RankViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout rootLayout;
        public ImageView iconView;
        public ImageView moreView;
        public TextView nameView;
        public TextView descView;


        public RankViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_view);
            iconView = itemView.findViewById(R.id.iv_rank);
            moreView = itemView.findViewById(R.id.iv_more);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);

        }
    }

}
