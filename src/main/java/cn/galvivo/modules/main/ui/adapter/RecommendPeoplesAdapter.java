/*
 * Binds recommended people into rows that show an avatar with VIP mark, a gender icon, the name
 * and a description; taps on the follow area and on the avatar are forwarded as child clicks.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.HeadIconView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class RecommendPeoplesAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    public RecommendPeoplesAdapter(@Nullable List<User> data) {
        super(R.layout.quan_detail_recommend_item_layout, data);
        addChildClickViewIds(R.id.fl_follow);
        addChildClickViewIds(R.id.hpv_avatar);
    }

    @Override
    public void convert(BaseViewHolder helper, User item) {
        HeadIconView avatar = helper.getView(R.id.hpv_avatar);
        avatar.bindUser(item.getIdInServer(),item.getIconUrl(),item.getVip());

        String gender = item.getGender();
        // Only "male" and "female" set an icon. Any other or empty value leaves the gender image
        // empty.
        helper.setImageDrawable(R.id.iv_gender, null);
        if (!TextUtils.isEmpty(gender)) {
            switch (gender) {
                case "male":
                    helper.setImageResource(R.id.iv_gender, R.mipmap.ic_man_black);
                    break;
                case "female":
                    helper.setImageResource(R.id.iv_gender, R.mipmap.ic_woman_black);
                    break;
            }
        }
        // Name and description are set in one chain because setText returns the holder.
        helper.setText(R.id.tv_name, item.getName()).setText(R.id.tv_desc, item.desc_text);
    }
}
