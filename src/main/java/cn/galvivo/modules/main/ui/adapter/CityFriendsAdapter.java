/*
 * Binds nearby-city users to rows showing name, summary and avatar, plus a follow button whose
 * text and enabled state depend on follow state.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.User;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.util2.ImageLoader;

/**
 * 同城好友的adapter
 */
public class CityFriendsAdapter extends BaseQuickAdapter<User,BaseViewHolder> {


    @Override
    public void convert(BaseViewHolder helper, User item) {
        helper.setText(R.id.user_name, item.getName())
                .setText(R.id.position, item.summary);

        ImageView imageView = helper.getView(R.id.icon);
        ImageLoader.loadImageLegacyNoTransform(getContext(),item.getIconUrl(), 2131689559, imageView);

        TextView btnFans = helper.getView(R.id.home_btn_email);
        // A follow state of 0 shows an enabled follow button. Any other value shows the followed
        // label and disables the button.
        if (item.getFollowState() == 0) {
            btnFans.setText("关注");
            btnFans.setEnabled(true);
        } else {
            btnFans.setText("已关注");
            btnFans.setEnabled(false);
        }
    }

    protected CityFriendsAdapter() {
        super(0);
    }

}
