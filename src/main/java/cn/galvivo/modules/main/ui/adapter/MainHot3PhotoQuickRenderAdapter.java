/*
 * Shows one thumbnail per photo entry in a RecyclerView with a single view type.
 * onCreateViewHolder always builds a PhotoViewHolder, and onBindViewHolder loads the entry's logo
 * into it. Tapping a thumbnail opens OldPhotoQuickRenderVideoActivity with the whole list and the
 * tapped position, then logs an event.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.ui.activity.OldPhotoQuickRenderVideoActivity;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import app.util2.ImageLoader;

public class MainHot3PhotoQuickRenderAdapter extends RecyclerView.Adapter {

    /**
     * The full list, not just one entry, is handed to the activity when a thumbnail is tapped.
     */
    public ArrayList<MainHot3Bean.ItemsBean.TargetBean.PhotoQuickRenderData> photoData;
    public Context context;

    public MainHot3PhotoQuickRenderAdapter(Context context, ArrayList<MainHot3Bean.ItemsBean.TargetBean.PhotoQuickRenderData> photoData) {
        this.context = context;
        this.photoData = photoData;
    }

    @Override
    public int getItemCount() {
        return photoData == null ? 0 : photoData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards the empty list; the position is otherwise used directly as a list index.
        if (photoData.size() == 0) {
            return;
        }
        MainHot3Bean.ItemsBean.TargetBean.PhotoQuickRenderData data = photoData.get(position);
        // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder.
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

        // Resource 0 is passed, so the image stays empty until the URL loads.
        ImageLoader.loadImageNoPlaceholder(context, data.getLogo_url(), 0, photoHolder.getImage());
        photoHolder.getImage().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // The position is captured at bind time, and the activity receives it together
                // with the complete list.
                OldPhotoQuickRenderVideoActivity.showActivity(context, photoData, position);
                StatUtil.onEvent(65019009);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context, while the parent is used only for layout
        // params.
        LayoutInflater inflater = LayoutInflater.from(context);
        return new PhotoViewHolder(inflater.inflate(R.layout.item_main_hot_3_photo_quick_render, parent, false));
    }

    /**
     * Holds the single image view that onBindViewHolder loads and makes clickable.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        public RoundRectImageView image;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_photo);
        }

        public RoundRectImageView getImage() {
            return image;
        }
    }
}
