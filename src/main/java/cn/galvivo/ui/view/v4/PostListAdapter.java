/*
 * Fills the rows of a post-bar list: DataLoader asks getItemLayoutId for the row layout and passes
 * each holder and PostBar to bindItem, which copies the bar's name, info and icon into the row.
 */
package cn.galvivo.ui.view.v4;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.model.PostBar;

/**
 * A list of post bars: each row shows the bar's icon, name and info.
 */
public abstract class PostListAdapter<VH extends RecyclerView.ViewHolder> extends DataLoader<PostBar, VH> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_search_post;
    }

    @Override
    protected void bindItem(VH holder, PostBar post) {
        // The cast only holds when the holder built for this layout is a PostViewHolder; any other
        // holder type throws ClassCastException here.
        PostViewHolder row = (PostViewHolder) holder;
        row.nameView.setText(post.getName());
        row.infoView.setText(post.getInfo());
        ImageLoader.displayImage(row.iconView, post.getIconPath(), post.getIconEtag(), null, false);
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView infoView;

        public PostViewHolder(View view, boolean justNow) {
            super(view);
            // The inflated row must contain post_icon, post_name and post_info, or these fields
            // stay null and bindItem fails.
            iconView = view.findViewById(R.id.post_icon);
            nameView = view.findViewById(R.id.post_name);
            infoView = view.findViewById(R.id.post_info);
        }
    }
}
