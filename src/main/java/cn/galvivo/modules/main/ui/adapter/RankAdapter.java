/*
 * Binds ranked users into rows whose layout depends on the isSpouse flag, each showing a rank, the
 * name and an avatar with its pendant; taps on the avatar are reported as child clicks.
 */
package cn.galvivo.modules.main.ui.adapter;

import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.VipPendantHeaderView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class RankAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    public RankAdapter(@Nullable List<User> data,boolean isSpouse) {
        super(isSpouse? R.layout.work_rank_spouse_item_layout : R.layout.work_rank_item_layout, data);
        addChildClickViewIds(R.id.vpv_avatar);
    }

    @Override
    public void convert(BaseViewHolder helper, User item) {
        // The rank is the item's position in the data plus one, so the first user shows 1 and the
        // fifth shows 5.
        helper.setText(R.id.tv_rank, (getItemPosition(item) + 1) + "");
        helper.setText(R.id.tv_rank_name, item.getName());
        VipPendantHeaderView avatar = helper.getView(R.id.vpv_avatar);
        avatar.refreshUserUrl(item.getIconUrl(),item.pendant_url);
    }


}
