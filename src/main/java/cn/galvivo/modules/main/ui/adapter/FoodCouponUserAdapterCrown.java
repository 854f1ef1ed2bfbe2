/*
 * Binds users as small avatars with a crown icon chosen by the user's crown value, for use through
 * the BaseRecyclerView callback. The crown size and margin are read when each holder is created,
 * not when it is bound. So setCrownSize and setCrownMargin only affect holders created after they
 * are called.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.v4.BaseRecyclerView;

import app.util2.ImageLoader;

public class FoodCouponUserAdapterCrown implements BaseRecyclerView.AdapterCallback<User,
        FoodCouponUserAdapterCrown.FoodCouponUserCrownViewHolder> {

    public Context context;
    public int crownSize;

    public void setCrownMargin(int crownMargin) {
        this.crownMargin = crownMargin;
    }

    public int crownMargin;

    public FoodCouponUserAdapterCrown(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chihuoquan_user_crown;
    }

    @Override
    public FoodCouponUserCrownViewHolder createViewHolder(View view) {
        return new FoodCouponUserCrownViewHolder(view);
    }

    @Override
    public void bindItem(FoodCouponUserCrownViewHolder holder, int position, User data, int itemPosition) {
        ImageLoader.loadImageLegacyNoTransform(context, data.getIconUrl(), R.drawable.default_head_nol, holder
                .avatar);
        // Any crown value above 0 shows the icon. Values 3, 2 and 1 each pick an image below; for
        // any other positive value the view keeps the image it already had.
        if (data.crown > 0) {
            holder.crownIcon.setVisibility(View.VISIBLE);
        } else {
            // The hidden icon still takes up its space.
            holder.crownIcon.setVisibility(View.INVISIBLE);
        }
        if (data.crown == 3) {
            holder.crownIcon.setImageResource(R.drawable.g4);
        } else if (data.crown == 2) {
            holder.crownIcon.setImageResource(R.drawable.g5);
        } else if (data.crown == 1) {
            holder.crownIcon.setImageResource(R.drawable.g6);
        }
    }

    @Override
    public void onItemClick(View view, User data) {
    }

    public class FoodCouponUserCrownViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public ImageView crownIcon;

        public FoodCouponUserCrownViewHolder(@NonNull View view) {
            super(view);
            avatar = view.findViewById(R.id.small_avatar);
            crownIcon = view.findViewById(R.id.crown);
            if (crownSize > 0) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The item is enlarged so the crown fills 70% of its side, and the right margin
                // gives back the added length. For example, crownSize 70 gives length 100, and
                // crownMargin 40 becomes 40 - (100 - 70) = 10.
                int length = (int) (crownSize / 0.70f);
                layoutParams.width = length;
                layoutParams.height = length;
                // The item's params must be RecyclerView layout params here, or this cast throws.
                ViewGroup.MarginLayoutParams lParams = (RecyclerView.LayoutParams) layoutParams;
                if (crownMargin > 0) {
                    lParams.rightMargin = crownMargin - (length - crownSize);
                }
                view.setLayoutParams(layoutParams);
            }
        }
    }

    public void setCrownSize(int crownSize) {
        this.crownSize = crownSize;
    }
}
