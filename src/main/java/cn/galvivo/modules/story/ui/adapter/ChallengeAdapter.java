/*
 * Shows a list of Video items as cover images only, using the adapter_challenge layout.
 */
package cn.galvivo.modules.story.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.modules.story.model.bean.Video;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.util2.ImageLoader;

public class ChallengeAdapter extends BaseQuickAdapter<Video, BaseViewHolder> {

    public ChallengeAdapter(@Nullable List<Video> data) {
        super(R.layout.adapter_challenge, data);
    }

    @Override
    public void convert(BaseViewHolder holder, Video item) {
        // Loads the item's logo URL into the cover with a cross-fade. It passes 0 where other
        // callers pass a placeholder drawable.
        ImageLoader.loadImageWithCrossFade(getContext(), item.getLogo_url(), 0, (ImageView) holder.getView(R.id.iv_cover));
    }
}
