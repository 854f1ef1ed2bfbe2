/*
 * Binds share items into a recycler list, showing each item's icon and title in the same card
 * layout that the share action list uses.
 */
package cn.galvivo.ui.adapter;

import android.widget.ImageView;

import cn.galvivo.R;
import cn.galvivo.module_share.CommonShareResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.util2.ImageLoader;

public class CommonShareAdapter extends BaseQuickAdapter<CommonShareResponse.CommonShareItem, BaseViewHolder> {
    public CommonShareAdapter() {
        super(R.layout.layout_common_share_card_item);
    }

    @Override
    public void convert(BaseViewHolder helper, CommonShareResponse.CommonShareItem item) {
        ImageView ivImage = (ImageView) helper.getView(R.id.iv_image);
        // Each bind loads icon_url into the holder's image view, replacing any image left from an
        // earlier row.
        ImageLoader.loadImage(getContext(), item.icon_url, 0, ivImage);
        helper.setText(R.id.tv_title, item.title);
    }
}
