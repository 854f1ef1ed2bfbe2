/*
 * Shows provinces through BaseQuickAdapter, one item_location row per ProvinceBean.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.bean.ProvinceBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class LocationAdapter extends BaseQuickAdapter<ProvinceBean, BaseViewHolder> {
    public Context context;

    public LocationAdapter(Context context, @Nullable List<ProvinceBean> data) {
        super(R.layout.item_location, data);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder helper, ProvinceBean item) {
        // Each row shows only the province's proName, in its title.
        helper.setText(R.id.tv_title, item.proName);
    }

}
