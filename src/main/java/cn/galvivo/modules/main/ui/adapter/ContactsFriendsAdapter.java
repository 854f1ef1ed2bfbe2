/*
 * Binds contact-book rows of three kinds, chosen by each item's type. Type 1 is a line of info
 * text. Type 2 is a contact linked to an app user, showing avatar, name with the contact's name,
 * visit time and a follow button. Type 3 is a contact shown by name only. Clicks on the follow and
 * send-SMS views are registered as child clicks, so the base adapter's child-click listener
 * receives them.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.ContactsFriendsItem;
import cn.galvivo.modules.main.ui.views.NameMedalView;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.HeadIconView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.social.StateImageBinder;

/**
 * 通讯录好友的adapter
 */
public class ContactsFriendsAdapter extends BaseMultiItemQuickAdapter<ContactsFriendsItem,BaseViewHolder> {

    public ContactsFriendsAdapter(List<ContactsFriendsItem> list){
        super(list);
        // Each type id maps to its own row layout; convert switches on the same three ids.
        addItemType(1, 2131559428);
        addItemType(2, 2131560750);
        addItemType(3, 2131559429);
        addChildClickViewIds(R.id.ivBtnFollow);
        addChildClickViewIds(R.id.btn_send_sms);
    }

    @Override
    public void convert(BaseViewHolder helper, ContactsFriendsItem item) {
        switch (item.getItemType()){
            case 1:
                helper.setText(R.id.tv_desc,item.getInfo());
                break;

            case 2:
                User user = item.getContactUser().getUser();
                // A contact with no linked user leaves the row unbound.
                if (user == null) {
                    return;
                }
                HeadIconView iv_head_icon = helper.getView( 2131366103);
                NameMedalView tv_name = helper.getView( 2131366533);
                ImageView ivBtnFollow = helper.getView( R.id.ivBtnFollow);
                TextView timeTextView = helper.getView( R.id.time);

                iv_head_icon.setHeadIcon(user.getUserId(), user.getIconUrl(), user.getVip());
                String contact_name = item.getContactUser().getContact_name();
                tv_name.bindUserWithExtra(user,"通讯录好友：" + contact_name);
                // Visibility is set in both branches so that a reused holder does not keep a
                // previous row's time.
                if (user.getVisitTime() != null) {
                    timeTextView.setVisibility(View.VISIBLE);
                    timeTextView.setText(user.getVisitTime());
                }else {
                    timeTextView.setVisibility(View.GONE);
                }
                // The follow icon's look comes from StateImageBinder, which receives the follow
                // state, the icon view and the user id.
                StateImageBinder.bindFollowImage(user.getFollowState(),ivBtnFollow,user.getUserId());
                break;

            case 3:
                helper.setText(R.id.tv_name, item.getContactUser().getContact_name());
                break;
        }
    }
}
