/*
 * Binds category entries to titled items in a BaseVideoHotAdapter. Each title shows the category
 * text, reflects its select flag, and forwards clicks to a CategoryItemListener with the bound
 * position and entry.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.View;

import cn.galvivo.modules.main.model.bean.VideoHotCateGory;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class VideoHotCateGoryAdapter extends BaseVideoHotAdapter<VideoHotCateGory.CateGory> {

    /**
     * Public and non-final, so it can be replaced after construction; the click handlers read this
     * field at click time.
     */
    public CategoryItemListener listener;

    public VideoHotCateGoryAdapter(List items, Context mContext, CategoryItemListener listener) {
        super(items, mContext);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is read from getAdapterPosition() rather than the argument and captured
        // once, so a click reports the position from bind time.
        int currentPosition = holder.getAdapterPosition();
        VideoHotCateGory.CateGory cateGory = items.get(currentPosition);
        holder.titleView.setText(cateGory.category_title);
        holder.titleView.setSelected(cateGory.select);

        holder.titleView.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // A null listener is allowed; the click is still tracked below.
                if (listener != null) {
                    listener.onItemClick(currentPosition, cateGory);
                }
                // Click tracking runs after the listener, on every click.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Implemented by the owner to react to a selection; this adapter never changes select flags
     * itself.
     */
    public interface CategoryItemListener {
        void onItemClick(int position, VideoHotCateGory.CateGory cateGory);
    }
}
