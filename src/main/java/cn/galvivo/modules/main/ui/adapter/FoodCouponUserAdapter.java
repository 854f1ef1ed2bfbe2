/*
 * Supplies the row layout, view holder and binding that the BaseRecyclerView callback needs to
 * show users as head icons; taps on a row do nothing.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseRecyclerView;

public class FoodCouponUserAdapter implements BaseRecyclerView.AdapterCallback<User, FoodCouponUserAdapter
        .FoodCouponUserViewHolder> {

    @Override
    public int getLayoutId() {
        return R.layout.item_chihuoquan_user;
    }

    @Override
    public FoodCouponUserViewHolder createViewHolder(View view) {
        return new FoodCouponUserViewHolder(view);
    }

    @Override
    public void bindItem(FoodCouponUserViewHolder holder, int position, User data, int itemPosition) {
        // The VIP size is set to 13 on every bind, before bindUser, so each row gets that value.
        holder.headIcon.setVipSize(13);
        holder.headIcon.bindUser(data.getIdInServer(), data.getIconUrl(), data
                .getVip());
    }

    @Override
    public void onItemClick(View view, User data) {
    }

    public class FoodCouponUserViewHolder extends RecyclerView.ViewHolder {

        public HeadIconView headIcon;

        public FoodCouponUserViewHolder(@NonNull View itemView) {
            super(itemView);
            // The head icon is looked up once per holder and reused by every later bind.
            headIcon = itemView.findViewById(R.id.head_icon);
        }
    }
}
