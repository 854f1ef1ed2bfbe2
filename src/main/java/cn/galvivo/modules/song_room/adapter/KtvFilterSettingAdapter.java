/*
 * Shows filter choices as icon-and-name rows and highlights one selected row. Tapping a row
 * records its position as the selection, posts a BeautySettingEvent carrying the filter's path
 * through the default EventBus, and rebinds the whole list so the old highlight is cleared and the
 * new one drawn. The selection lives only in this adapter and starts at -1, so no row is
 * highlighted until the first tap.
 */
package cn.galvivo.modules.song_room.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.modules.song_room.model.event.BeautySettingEvent;
import cn.galvivo.modules.song_room.ui.fragment.KtvFilterFragment;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 滤镜列表适配器
 */
public class KtvFilterSettingAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<KtvFilterFragment.FilterModel> filters;
    private int selectedPosition = -1;

    public KtvFilterSettingAdapter(Context context, List<KtvFilterFragment.FilterModel> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    /**
     * Lint's warning about using the bind-time position inside a listener is suppressed; the click
     * handler stores that captured position as the selection.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof KtvFilterVh) {
            final KtvFilterFragment.FilterModel filter = filters.get(position);
            // A null entry returns before any view is touched, so that row keeps whatever the
            // recycled holder last showed, including its old click listener.
            if (filter == null)
                return;

            KtvFilterVh vh = (KtvFilterVh) holder;
            vh.iconView.setImageDrawable(context.getDrawable(filter.ivDrawable));
            vh.nameView.setText(filter.name);

            // The selected row gets a near-opaque black background, and every other row is reset
            // to transparent; the reset is needed because holders are reused.
            if (selectedPosition == position) {
                vh.container.setBackgroundColor(Color.parseColor("#EE000000"));
            } else {
                vh.container.setBackgroundColor(Color.TRANSPARENT);
            }

            vh.container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    selectedPosition = position;

                    // TextUtils.isEmpty is true for null as well as for empty, so a filter without
                    // a path sends an empty string, not null, in the event. The other two event
                    // arguments are the same fixed values in both branches.
                    if (TextUtils.isEmpty(filter.path)) {
                        EventBus.getDefault().post(new BeautySettingEvent("", 1, 0));
                    } else {
                        EventBus.getDefault().post(new BeautySettingEvent(filter.path, 1, 0));
                    }

                    // The whole list is rebound because the previously selected position is
                    // overwritten above, so that row cannot be refreshed on its own.
                    notifyDataSetChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new KtvFilterVh(inflater.inflate(2131560049, parent, false));
    }

    public class KtvFilterVh extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private ImageView iconView;
        private TextView nameView;

        public KtvFilterVh(View itemView) {
            super(itemView);
            container = itemView.findViewById(2131365873);
            iconView = itemView.findViewById(2131363631);
            nameView = itemView.findViewById(2131369474);
        }
    }
}
