/*
 * Shows the gifts in the user's bag as fixed-width cells and keeps at most one of them selected.
 * The selection is held in two places: the adapter's selectedGift and selectedPosition, and the
 * isSelected flag on the gift itself, which bindGift reads to pick the cell background. A tap
 * moves the flag to the tapped gift, reports it to the listener, then refreshes the whole list
 * shortly after. setGifts carries the selection over to a new list by matching with equals, or
 * drops it when nothing matches.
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
import cn.galvivo.modules.main.model.bean.GiftAndBagBean;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import java.util.List;

/**
 * @Description : 背包礼物列表的适配器
 */
public class BagGiftAdapter extends RecyclerView.Adapter<BagGiftAdapter.GiftViewHolder2> {
    /**
     * Four cells share the screen width minus 43dp, rounded down by integer division; for example,
     * a 1080px screen at density 3 gives (1080 - 129) / 4 = 237px per cell.
     */
    public int itemWidth = (AppUtil.getScreenWidth(MyApplication.getAppContext()) - AppUtil.dp2px(43.0F)) / 4;
    public List<GiftAndBagBean.BagGift> gifts = null;
    public OnGiftSelectListener listener;
    public Animation clickAnimation = AnimationUtils.loadAnimation(MyApplication.getAppContext(), 2130772103);
    /**
     * -1 means no gift is selected; clearSelection and setGifts both reset to it.
     */
    public int selectedPosition = -1;
    public GiftAndBagBean.BagGift selectedGift;


    @Override
    public GiftViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(MyApplication.sInstance).inflate(2131559482, parent, false);
        return new GiftViewHolder2(v);
    }

    @Override
    public void onBindViewHolder(GiftViewHolder2 holder, final int position) {
        // gifts is never read when it is null, because getItemCount then returns 0.
        holder.bindGift(gifts.get(position), position);
    }

    @Override
    public int getItemCount() {
        if (gifts == null) {
            return 0;
        }
        return gifts.size();
    }

    /**
     * 清除选中状态
     */
    public void clearSelection() {
        // This does not redraw the list; clearSelectionAndNotify adds the refresh, so callers
        // using this alone must refresh the list themselves.
        selectedPosition = -1;
        if (selectedGift != null) {
            selectedGift.isSelected = false;
            selectedGift = null;
        }
    }

    public void clearSelectionAndNotify(){
        clearSelection();
        this.notifyDataSetChanged();
    }

    public GiftAndBagBean.BagGift getCurrentGift(){
        return selectedGift;
    }


    /**
     * 设置礼物显示
     */
    public void setGifts(List<GiftAndBagBean.BagGift> gifts) {
        this.gifts = gifts;

        // A gift must be selected and gifts must be non-null to enter this loop. The loop does not
        // break, so if several gifts equal the selected one, the last match becomes the selection
        // and its index is kept.
        if (selectedGift != null) {
            boolean isfound = false;
            int i = 0;
            for (GiftAndBagBean.BagGift gift : gifts) {
                if (selectedGift.equals(gift)) {
                    selectedGift = gift;
                    isfound = true;
                    selectedGift.isSelected = true;
                    selectedPosition = i;
                }
                i++;
            }
            if (!isfound) {
                selectedGift = null;
                selectedPosition = -1;
            }
        }
        notifyDataSetChanged();
    }

    public void setOnGiftSelectListener(OnGiftSelectListener listener) {
        this.listener = listener;
    }

    public class GiftViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView countView;
        public ImageView iconView;

        public GiftAndBagBean.BagGift gift;
        public int position;
        public View itemView;

        public GiftViewHolder2(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Forces every inflated cell to the width computed in itemWidth, whatever the layout
            // file declares.
            lp.width = itemWidth;
            this.itemView.setLayoutParams(lp);

            iconView = (ImageView) itemView.findViewById(R.id.puerto_rico);
            nameView = (TextView) itemView.findViewById(R.id.name);
            countView = (TextView) itemView.findViewById(R.id.count);
        }

        public final void bindGift(GiftAndBagBean.BagGift gift, int pos) {
            this.gift = gift;
            this.position = pos;
            ImageLoader.loadImageWithPlaceholder(MyApplication.sInstance, gift.icon_url, 2131231840, 2131231840, iconView);
            nameView.setText(gift.name);
            countView.setText(gift.count);

            // The highlight comes from the gift's own flag, not from selectedPosition, so the two
            // must be kept in step.
            if (gift.isSelected) {
                itemView.setBackgroundResource(2131234591);
            } else {
                itemView.setBackgroundColor(Color.WHITE);
            }
            // The holder itself handles the click, using the gift and position stored by the
            // latest bind.
            itemView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.rv) {
                iconView.startAnimation(clickAnimation);
                // Tapping the gift that is already selected only plays the animation; no callback
                // fires and nothing is redrawn.
                if(selectedPosition == position) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return ;
                }
                // Clearing the old flag first keeps only one gift highlighted.
                if(selectedGift !=null){
                    selectedGift.isSelected = false;
                }
                selectedGift = gift;
                selectedPosition = position;
                selectedGift.isSelected = true;
                if (listener != null) {
                    listener.onGiftSelected(selectedPosition, selectedGift);
                }
                // The full refresh is posted to the UI handler to run 40 ms later instead of
                // inside the click callback.
                MyApplication.getUiHandler().postDelayed(BagGiftAdapter.this::notifyDataSetChanged, 40);
            }
            // Both exit paths call the tracking helper; the early return above calls it itself.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface OnGiftSelectListener {
        void onGiftSelected(int position, GiftAndBagBean.BagGift gift);
    }

}
