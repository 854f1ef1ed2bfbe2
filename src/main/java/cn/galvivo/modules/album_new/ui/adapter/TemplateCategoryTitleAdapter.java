/*
 * Shows category title tabs through refreshview's BaseRecyclerAdapter, with one CategoryTitleItem
 * per tab holding its text and a selected flag. selectItem sets the selected flag on one tab only
 * and redraws them all. Binding shows the indicator and white text for the selected tab and
 * another color for the rest. Clicks go to the registered listener together with the bound
 * position and are then reported to Sensors Data autotrack.
 */
package cn.galvivo.modules.album_new.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class TemplateCategoryTitleAdapter extends BaseRecyclerAdapter<TemplateCategoryTitleAdapter.TitleViewHolder> {
    public Context context;
    public List<CategoryTitleItem> items;
    public OnItemClickListener2 listener;

    public TemplateCategoryTitleAdapter(Context mContext, List<CategoryTitleItem> data) {
        super();
        this.context = mContext;
        this.items = data;
    }

    @Override
    public TitleViewHolder getViewHolder(View view) {
        return new TitleViewHolder(view, false);
    }

    /**
     * Worked example: position 2 on a list of 5 sets only item 2 to selected. A position outside
     * the list clears every flag, and an empty or null list causes no redraw.
     */
    public void selectItem(int position) {
        if (items != null && items.size() > 0) {
            for (int i = 0, size = items.size(); i < size; i++) {
                if (position == i) {
                    items.get(i).selected = true;
                } else {
                    items.get(i).selected = false;
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, @SuppressLint("RecyclerView") int position, boolean handleLoadMore) {
        CategoryTitleItem item = items.get(position);
        if (item != null) {
            // Empty text leaves the view unchanged, so a recycled holder keeps showing its
            // previous tab's title.
            if (!TextUtils.isEmpty(item.text)) {
                holder.titleView.setText(item.text);
            }
            if (item.selected) {
                holder.indicatorView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.indicatorView.setVisibility(View.INVISIBLE);
                holder.titleView.setTextColor(ContextCompat.getColor(context, 2131099800));
            }
        }
        // The click handler is attached only if a listener was set before this bind. Rows bound
        // earlier get one only when they are bound again.
        if (null != listener) {
            holder.container.setOnClickListener(v -> {
                // The lambda captures the bind-time position, which is the index the listener
                // receives.
                onItemClick(position, v);
            });
        }
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean handleLoadMore) {
        View contentView = LayoutInflater.from(context).inflate(2131560653, parent,
                false);
        // handleLoadMore is passed on as handleImgView, so the holder looks up its views only when
        // it is true.
        return new TitleViewHolder(contentView, handleLoadMore);
    }

    @SensorsDataInstrumented
    private void onItemClick(int position, View v) {
        listener.onItemClick(v, position);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public int getAdapterItemCount() {
        // The list must not be null here, unlike the null checks done in selectItem.
        return items.size();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public View indicatorView;
        public LinearLayout container;

        /**
         * The views are looked up only when handleImgView is true. The holder made through getViewHolder
         * passes false, so all its fields stay null and binding it would throw.
         */
        public TitleViewHolder(View view, boolean handleImgView){
            super(view);
            if (handleImgView) {
                container = view.findViewById(2131365873);
                titleView = view.findViewById(cn.galvivo.R.id.tv_title);
                indicatorView = view.findViewById(cn.galvivo.R.id.title_indicator);
            }
        }
    }

    /**
     * One tab's text and whether it is the selected tab. selectItem and onBindViewHolder read and
     * write the flag in place.
     */
    public static class CategoryTitleItem{
        public String text;
        public boolean selected;

        public CategoryTitleItem(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }
    }

    public interface OnItemClickListener2 {
        void onItemClick(View view, int index);
    }
}
