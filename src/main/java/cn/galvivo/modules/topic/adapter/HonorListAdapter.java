/*
 * Binds each HonorList entry into an item_honor row, loading its image URL into the honor icon; it
 * shows no text.
 */
package cn.galvivo.modules.topic.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.HonorList;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.util2.ImageLoader;

public class HonorListAdapter extends BaseQuickAdapter<HonorList, BaseViewHolder> {


    public HonorListAdapter() {
        super(R.layout.item_honor);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, HonorList item) {
        String url = item.getImage_url();
        ImageView imageView = helper.findView(R.id.honor_icon);
        // The same loader call as the dialog adapter, with 0 as the third argument.
        ImageLoader.loadImageWithDefaults(getContext(), url, 0, imageView);
    }
}
