/*
 * Binds each ShareBean platform into a share grid cell, reading the icon URL and title through
 * getters. Each cell's content is set to a quarter of the screen width less 16dp.
 */
package cn.galvivo.module_share;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galvivo.module_share.bean.ShareBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.util2.DisplayUtils;
import app.util2.ImageLoader;

public class CommonShareAdapter extends BaseQuickAdapter<ShareBean, BaseViewHolder> {

    public CommonShareAdapter() {
        super(R.layout.item_share_common);
    }

    @Override
    public void convert(BaseViewHolder helper, ShareBean item) {
        ImageView iv = helper.getView(R.id.share_logo);
        LinearLayout ll = helper.getView(R.id.ll_content);
        ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
        // At 720px wide and density 2, 16dp is 32px, so each cell gets (720-32)/4 = 172px.
        layoutParams.width = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(16F)) / 4;
        ll.setLayoutParams(layoutParams);
        ImageLoader.loadImageWithDefaults(getContext(), item.getIcon_url(), 0, iv);
        helper.setText(R.id.share_name, item.getTitle());
    }
}
