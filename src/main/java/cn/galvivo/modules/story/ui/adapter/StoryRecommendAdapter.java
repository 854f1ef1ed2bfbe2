/*
 * Shows recommended Video items as cards with a title, a like count and a cover image, and
 * supports paged loading through the load-more module built by LoadMoreModuleKt.
 */
package cn.galvivo.modules.story.ui.adapter;

import android.widget.ImageView;

import cn.galvivo.R;
import cn.galvivo.modules.story.model.bean.Video;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.util2.ImageLoader;

import modules.LoadMoreModuleKt;

public class StoryRecommendAdapter extends BaseQuickAdapter<Video, BaseViewHolder> implements LoadMoreModule {

    public StoryRecommendAdapter(List<Video> data) {
        super(R.layout.item_recommend_video, data);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        return LoadMoreModuleKt.createLoadMoreModule(this, adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, Video item) {
        holder.setText(R.id.tv_title, item.getTitle());
        // Appending an empty string turns the numeric like count into text, so setText is given a
        // string rather than an int that its overload would treat as a resource id.
        holder.setText(R.id.tv_fabulous_count, item.getLike_count() + "");
        ImageView ivCover = holder.getView(R.id.iv_cover);
        ImageLoader.loadImageWithCrossFade(getContext(), item.getLogo_url(), 0, ivCover);
    }
}
