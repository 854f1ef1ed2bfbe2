/*
 * Binds each HonorList entry into an item_dialog_honor row, loading its image URL into the icon
 * and putting its description text under it.
 */
package cn.galvivo.modules.topic.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.HonorList;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.util2.ImageLoader;

public class HonorDialogAdapter extends BaseQuickAdapter<HonorList, BaseViewHolder> {


    public HonorDialogAdapter() {
        super(R.layout.item_dialog_honor);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, HonorList item) {
        ImageView imageView = helper.findView(R.id.icon);
        TextView desc = helper.findView(R.id.desc);

        // The loader is passed the adapter's context, the image URL, 0 and the target view.
        ImageLoader.loadImageWithDefaults(getContext(), item.getImage_url(), 0, imageView);
        desc.setText(item.getDesc());
    }
}
