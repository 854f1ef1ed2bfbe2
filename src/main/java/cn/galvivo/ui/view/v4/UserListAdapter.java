/*
 * Fills the rows of a user list: DataLoader asks getItemLayoutId for the row layout and passes
 * each UserViewHolder and User to bindItem, which sets the avatar, name and info.
 */
package cn.galvivo.ui.view.v4;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.HeadIconView;

/**
 * A list of users: each row shows the user's avatar, name and info.
 */
public abstract class UserListAdapter extends DataLoader<User, UserListAdapter.UserViewHolder> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_search_user;
    }

    @Override
    protected void bindItem(UserViewHolder holder, User user) {
        // getVip returns an Integer that can be null; it is passed as 0 then, which avoids a
        // NullPointerException from unboxing.
        Integer vip = user.getVip();
        holder.iconView.setUserIcon(user.getIdInServer(), user.getIcon(), vip == null ? 0 : vip);
        holder.nameView.setText(user.getName());
        holder.infoView.setText(user.getInfo());
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public final HeadIconView iconView;
        public final TextView nameView;
        public final TextView infoView;

        public UserViewHolder(View view, boolean justNow) {
            super(view);
            // The inflated row must contain user_icon, user_name and user_info, or these fields
            // stay null and bindItem throws.
            iconView = view.findViewById(R.id.user_icon);
            nameView = view.findViewById(R.id.user_name);
            infoView = view.findViewById(R.id.user_info);
        }
    }
}
