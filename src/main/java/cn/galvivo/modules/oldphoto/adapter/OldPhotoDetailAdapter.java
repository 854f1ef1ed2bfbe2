/*
 * Shows face-comparison results as a grid of thumbnails and keeps track of one selected item.
 * selectedPosition holds that item's index, and each item's isSelected flag decides whether the
 * check, the mark and a bold title are shown. Tapping an unselected thumbnail moves both the flag
 * and the index, tells SelectListener and redraws every item. setData and resetSelection move the
 * selection back to the first item.
 */
package cn.galvivo.modules.oldphoto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.richtext.DisplayUtils;
import app.util2.ImageLoader;

import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskDetailResBean;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class OldPhotoDetailAdapter extends RecyclerView.Adapter {

    public int selectedPosition;

    public List<PhotoTaskDetailResBean.PhotoCompareFaceBean> items;
    public Context context;
    public int itemSize;
    public SelectListener listener;

    public OldPhotoDetailAdapter(Context context, List<PhotoTaskDetailResBean.PhotoCompareFaceBean> items, SelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Four cells share the screen width minus 56dp. For example, a 1080px screen at density 3
        // gives (1080 - 168) / 4 = 228px.
        itemSize = (DisplayUtils.getScreenWidth(this.context.getApplicationContext()) - DisplayUtils.dp2px(this.context.getApplicationContext(), 56.0F)) / 4;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        ThumbHolder viewHolder = (ThumbHolder) holder;
        PhotoTaskDetailResBean.PhotoCompareFaceBean photo = items.get(position);
        viewHolder.titleText.setText(photo.title);
        ImageLoader.loadImageNoPlaceholder(context, photo.after_face_url, 2131232364, viewHolder.thumbImage);

        viewHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {

                // A tap on the item that is already selected is only tracked.
                if (photo.isSelected) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                StatUtil.onEvent(64013004);

                // Clears the flag at the old selectedPosition before marking this item, so
                // selectedPosition must be a valid index into items when the tap happens.
                items.get(selectedPosition).isSelected = false;
                photo.isSelected = true;
                selectedPosition = position;
                if (listener != null) {
                    listener.onSelected(position);
                }
                notifyDataSetChanged();

                StatUtil.onEvent(63010004);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // An unselected item hides the check with GONE but keeps the mark's space with INVISIBLE.
        if (photo.isSelected) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.markIcon.setVisibility(View.VISIBLE);
            viewHolder.titleText.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
            viewHolder.markIcon.setVisibility(View.INVISIBLE);
            viewHolder.titleText.setTypeface(null, Typeface.NORMAL);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ThumbHolder(LayoutInflater.from(context).inflate(2131559648, null));
    }

    /**
     * Null or empty input is ignored. Otherwise items is refilled in place, every flag is cleared
     * and the first item is selected without calling the listener.
     */
    public void setData(List<PhotoTaskDetailResBean.PhotoCompareFaceBean> data) {
        if (data != null && data.size() > 0) {
            items.clear();
            items.addAll(data);
            for (PhotoTaskDetailResBean.PhotoCompareFaceBean photo : items) {
                photo.isSelected = false;
            }
            items.get(0).isSelected = true;
            selectedPosition = 0;
            notifyDataSetChanged();
        }
    }

    public void resetSelection(){
        // Acts only when selectedPosition is within items. It then moves the selection to index 0
        // and does not call the listener.
        if (items!=null && items.size()>= selectedPosition +1){
            for (PhotoTaskDetailResBean.PhotoCompareFaceBean photo : items) {
                photo.isSelected = false;
            }
            items.get(0).isSelected = true;
            selectedPosition = 0;
            notifyDataSetChanged();
        }
    }

    public class ThumbHolder extends RecyclerView.ViewHolder {

        public ImageView checkIcon;
        public ImageView thumbImage;
        public ImageView markIcon;
        public TextView titleText;

        public ThumbHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.iv_thumb);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            markIcon = (ImageView) itemView.findViewById(R.id.iv_pay_mark);
            titleText = (TextView) itemView.findViewById(2131369949);
            // The check overlay takes the thumbnail's size
            ViewGroup.LayoutParams oldParams = thumbImage.getLayoutParams();
            oldParams.width = itemSize;
            oldParams.height = itemSize;
            // The params object still belongs to thumbImage, so both views now share one instance,
            // and a later size change to either view affects both.
            checkIcon.setLayoutParams(oldParams);
        }
    }

    /**
     * Gets the tapped index after the flags and selectedPosition are updated and before the
     * redraw.
     */
    public interface SelectListener {
        void onSelected(int position);
    }
}
