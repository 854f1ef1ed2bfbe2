/*
 * Binds share action entries into a recycler list, showing each entry's icon and title in the
 * shared share card item layout.
 */
package cn.galvivo.ui.adapter;

import android.widget.ImageView;

import cn.galvivo.R;
import cn.galvivo.module_share.CommonShareResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.util2.ImageLoader;

public class CommonShareActionAdapter extends BaseQuickAdapter<CommonShareResponse.CommonShareAction, BaseViewHolder> {
    public CommonShareActionAdapter() {
        super(R.layout.layout_common_share_card_item);
    }

    @Override
    public void convert(BaseViewHolder helper, CommonShareResponse.CommonShareAction item) {
        ImageView ivImage = (ImageView) helper.getView(R.id.iv_image);
        // The icon from icon_url goes into this holder's image view, so each bind replaces
        // whatever an earlier row showed there.
        ImageLoader.loadImage(getContext(), item.icon_url, 0, ivImage);
        helper.setText(R.id.tv_title, item.title);
    }
}
