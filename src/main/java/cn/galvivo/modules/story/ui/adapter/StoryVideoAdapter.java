/*
 * Shows Video items with the author's name and avatar, a count and a cover image, and supports
 * paged loading through the load-more module. Every item must carry a user, because the name and
 * icon URL are read from it with no null check.
 */
package cn.galvivo.modules.story.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.modules.story.model.bean.Video;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.util2.ImageLoader;

import modules.LoadMoreModuleKt;

public class StoryVideoAdapter extends BaseQuickAdapter<Video, BaseViewHolder> implements LoadMoreModule {

    public StoryVideoAdapter(@Nullable List<Video> data) {
        super(R.layout.adapter_story_video, data);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        return LoadMoreModuleKt.createLoadMoreModule(this, adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, Video item) {
        holder.setText(R.id.tv_username, item.getUser().getName());
        // The empty-string append makes the count a string, as in the other adapters.
        holder.setText(R.id.tv_progress, item.getCount() + "");
        ImageView imageView = holder.getView(R.id.avatar);
        // The avatar loads without a transform and passes a raw drawable id in the slot where the
        // cover call passes 0. The cover loads with a cross-fade.
        ImageLoader.loadImageLegacyNoTransform(getContext(), item.getUser().getIconUrl(), 2131689559, imageView);
        ImageLoader.loadImageWithCrossFade(getContext(), item.getLogo_url(), 0, (ImageView) holder.getView(R.id.iv_cover));
    }
}
