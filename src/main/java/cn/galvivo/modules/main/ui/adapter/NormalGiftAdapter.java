/*
 * Shows normal gifts in a RecyclerView, four cells per screen width, and keeps at most one gift
 * selected. The selection lives in three places that change together: selectedPosition,
 * selectedGift, and the isSelected flag on that gift, which the holder reads to draw a blue frame
 * or a white background. setGifts either selects the first gift or carries the old choice over by
 * equals. A tap changes the selection, tells the listener and redraws every row.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.GiftAndBagBean.NormalGift;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.util2.ImageLoader;

public class NormalGiftAdapter extends RecyclerView.Adapter<NormalGiftAdapter.GiftViewHolder2> {

    /**
     * -1 means nothing is selected; on a tap it is compared with the position the holder was bound
     * to.
     */
    public int selectedPosition = -1;
    public int itemWidth;
    public List<NormalGift> gifts = null;
    public Animation clickAnimation;
    public NormalGift selectedGift;
    public GiftSelectListener listener;

    public NormalGiftAdapter() {
        super();

        // Four cells share the screen width minus 43 dp. Example: on a 1080 px screen where 43 dp
        // is 129 px, (1080 - 129) / 4 = 237 after integer division.
        itemWidth = (AppUtil.getScreenWidth(MyApplication.getAppContext()) - AppUtil.dp2px(43)) / 4;
        clickAnimation = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.shake);
    }

    @Override
    public int getItemCount() {
        return gifts != null ? gifts.size() : 0;
    }

    /**
     * Clears the flag on the old gift so a later bind does not draw it as selected. It does not
     * redraw; resetSelection does.
     */
    public void clearSelection() {
        selectedPosition = -1;
        if (selectedGift != null) {
            selectedGift.isSelected = false;
            selectedGift = null;
        }
    }

    public void resetSelection() {
        clearSelection();
        notifyDataSetChanged();
    }

    //获取选取的礼物
    public NormalGift getSelectedGift() {
        return selectedGift;
    }

    @Override
    public void onBindViewHolder(GiftViewHolder2 holder, int position) {
        holder.bindItem(gifts.get(position), position);
    }

    @Override
    public GiftViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.sInstance).inflate(R.layout.item_normal_gift, parent, false);
        return new GiftViewHolder2(view);
    }

    /**
     * The new list always replaces the old one. With selectFirst, a null or empty list leaves the
     * previous selection fields untouched.
     */
    public void setGifts(List<NormalGift> gifts, boolean selectFirst) {
        this.gifts = gifts;
        int selectPosition = 0;
        if (selectFirst) {
            //选中第一个
            if (gifts != null && gifts.size() > 0) {
                clearSelection();
                selectedGift = this.gifts.get(0);
                selectedGift.isSelected = true;
                selectedPosition = selectPosition;
            }
        } else {
            //选中之前的选中项目
            if (selectedGift != null) {
                // The match is by equals, so a gift from a freshly loaded list can match the old
                // object. The new list's instance then becomes selectedGift and gets the flag. If
                // several gifts match, the last one wins. gifts must be non-null on this path.
                boolean isFindItem = false;
                for (NormalGift gift : gifts) {
                    if (selectedGift.equals(gift)) {
                        selectedGift = gift;
                        selectedGift.isSelected = true;
                        selectedPosition = selectPosition;
                        isFindItem = true;
                    }
                    selectPosition++;
                }

                if (!isFindItem) {
                    // No match means the old gift is not in the new list, so the selection is
                    // cleared.
                    selectedGift = null;
                    selectedPosition = -1;
                }
            }
        }

        notifyDataSetChanged();
    }


    public void setListener(GiftSelectListener listener) {
        this.listener = listener;
    }

    public class GiftViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View rootView;
        public ImageView iconView;
        public TextView nameView;
        public TextView descView;
        public NormalGift gift;
        public int position;

        public GiftViewHolder2(View itemView) {
            super(itemView);
            rootView = itemView;
            // Inflating with the parent and attachToRoot false gives the root layout params from
            // the parent, which is why the width can be set here.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = itemWidth;
            rootView.setLayoutParams(lp);

            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }

        public final void bindItem(NormalGift gift, int position) {
            this.gift = gift;
            this.position = position;

            ImageLoader.loadImageWithPlaceholder(MyApplication.sInstance, gift.icon_url, R.drawable.icon_gravity_fail_140, R.drawable.icon_gravity_fail_140, iconView);


            nameView.setText(gift.name);
            descView.setText(gift.desc);

            if (gift.isSelected) {
                rootView.setBackgroundResource(R.drawable.draw_rect_blue);
            } else {
                rootView.setBackgroundColor(Color.WHITE);
            }

            rootView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.root_view:
                    iconView.startAnimation(clickAnimation);
                    // Tapping the gift that is already selected only replays the shake; there is
                    // no listener call and no redraw.
                    if (selectedPosition == position) {
                        //同样不更新
                        break;
                    }

                    if (selectedGift != null) {
                        // The old flag is dropped first so exactly one gift is flagged when the
                        // rows are redrawn.
                        selectedGift.isSelected = false;
                    }

                    selectedGift = gift;
                    selectedPosition = position;
                    selectedGift.isSelected = true;

                    //更新其他点击
                    if (listener != null) {
                        listener.onGiftSelected(selectedPosition, selectedGift);
                    }

                    // A full redraw is needed because the previously selected row must lose its
                    // frame. The redraw is posted 40 ms later on the UI handler rather than run in
                    // place.
                    MyApplication.getUiHandler().postDelayed(() -> notifyDataSetChanged(), 40);
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * 选择礼物监听
     */
    public interface GiftSelectListener {
        void onGiftSelected(int position, NormalGift selectedGift);
    }


}
