/*
 * Binds recommended users into rows that show an avatar with VIP mark, a follow-state icon, the
 * name and the recommendation text; taps on the avatar and on the follow icon are forwarded as
 * child clicks for the host to handle.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.social.StateImageBinder;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.HeadIconView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class RecommendFriendsAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    public RecommendFriendsAdapter(@Nullable List<User> data) {
        super(R.layout.recommend_friend_item_layout, data);
        addChildClickViewIds(R.id.hpv_avatar);
        addChildClickViewIds(R.id.iv_follow);
    }

    @Override
    public void convert(BaseViewHolder helper, User item) {
        HeadIconView avatar = helper.getView(R.id.hpv_avatar);
        avatar.bindUser(item.getIdInServer(),item.getIconUrl(),item.getVip());
        //关注状态
        ImageView follow = helper.getView(R.id.iv_follow);
        // StateImageBinder picks the icon from the user's follow state and is also given the
        // user's server id.
        StateImageBinder.bindFollowImage(item.getFollowState(),follow,item.getIdInServer());

        //姓名
        helper.setText(R.id.tv_name, item.getName());
        //描述
        helper.setText(R.id.tv_desc,item.getRecommendation());
    }
}
