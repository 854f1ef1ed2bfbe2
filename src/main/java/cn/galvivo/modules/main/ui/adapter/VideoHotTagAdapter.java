/*
 * Binds tag entries to titled items in a BaseVideoHotAdapter. Each title shows the tag text,
 * reflects its select flag, and forwards clicks to a TagItemListener with the bound position and
 * tag.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.View;

import cn.galvivo.modules.main.model.bean.VideoHotTag;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class VideoHotTagAdapter extends BaseVideoHotAdapter<VideoHotTag.Tag> {

    /**
     * Set only through the constructor; the click handlers read it at click time.
     */
    private TagItemListener listener;

    public VideoHotTagAdapter(List items, Context mContext, TagItemListener listener) {
        super(items, mContext);
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position comes from getAdapterPosition() and is captured at bind time, so later
        // moves are not reflected until a rebind.
        int currentPosition = holder.getAdapterPosition();
        VideoHotTag.Tag tag = items.get(currentPosition);
        holder.titleView.setText(tag.tag_title);
        holder.titleView.setSelected(tag.select);

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // A null listener is allowed; the tracking call below still runs.
                if (listener != null) {
                    listener.onItemClick(currentPosition, tag);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Implemented by the owner; this adapter never updates tag select flags itself.
     */
    public interface TagItemListener {
        void onItemClick(int position, VideoHotTag.Tag tag);
    }
}
