/*
 * Binds icon entries into grid cells, each showing a name and a loaded image whose square size is
 * derived from the screen width.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.util.AppUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.util2.ImageLoader;

public class OldFriendFunctionAdapter extends BaseQuickAdapter<MainHot3Bean.ItemsBean.TargetBean.IconBean, BaseViewHolder> {
    public OldFriendFunctionAdapter(@NonNull List<MainHot3Bean.ItemsBean.TargetBean.IconBean> data) {
        super(R.layout.adapter_main_hot_old_friend_function_item, data);
        // Registers the view with this raw resource id with the base adapter, so taps on it are
        // delivered as child clicks.
        addChildClickViewIds(2131363524);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MainHot3Bean.ItemsBean.TargetBean.IconBean iconBean) {
        int screenWidth = AppUtil.getScreenWidth(getContext());
        // Four equal columns after 37dp of total spacing is removed. For example, if 37dp is 111px
        // on a 1080px-wide screen, w = (1080 - 111) / 4 = 242, with integer division dropping the
        // fraction.
        int w = (screenWidth - AppUtil.dp2px(37.0F)) / 4;
        holder.setText(R.id.tv_function_name, iconBean.getName());
        RoundRectImageView view = holder.getView(R.id.iv_function_icon);
        ImageLoader.loadImageSimple(getContext(), iconBean.getIcon(), view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The icon is forced to w by w, which replaces the size its layout gives it.
        layoutParams.width = w;
        layoutParams.height = w;
        view.setLayoutParams(layoutParams);
    }
}
