/*
 * Shows template cover tiles in a refreshview BaseRecyclerAdapter, one per template. Each bind
 * loads the cover, shows an optional tag image, shows or hides the selection marker and the local
 * label from the item's flags, and wires the click. selectItem sets isSelect on one item, clears
 * it on the others and redraws. Clicks reach the listener with the bound position and are then
 * reported to Sensors Data autotrack, and every bind also logs a StatUtil event.
 */
package cn.galvivo.modules.album_new.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.bean.TemplateCategoryBean;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.util.ValidationUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.util2.ImageLoader;

public class TemplateListAdapter extends BaseRecyclerAdapter<TemplateListAdapter.TemplateItemViewHolder> {
    public Context context;
    public List<TemplateCategoryBean.Template> templates;
    public OnItemClickListener2 listener;

    public TemplateListAdapter(Context mContext, List<TemplateCategoryBean.Template> data) {
        super();
        this.context = mContext;
        this.templates = data;
    }

    @Override
    public TemplateItemViewHolder getViewHolder(View view) {
        return new TemplateItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TemplateItemViewHolder holder, int position, boolean handleLoadMore) {
        // The item is fetched by the holder's current adapter position, while the click handler
        // further down reports the position argument.
        final int finalPosition = holder.getAdapterPosition();
        TemplateListBody.TemplateItem item = templates.get(finalPosition);

        ImageLoader.loadImage(context, item.logo_url, 2131232364, holder
                .coverImage);

        // The tag image is shown only when its URL is non-empty. Otherwise it is set to GONE, so a
        // recycled tile doesn't keep the previous tile's tag.
        if (ValidationUtils.isStringNotEmpty(item.tag_url)) {
            holder.tagImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImageSimple(context, item.tag_url, holder.tagImage);
        } else {
            holder.tagImage.setVisibility(View.GONE);
        }
        // Both flags are applied in both directions on every bind, which keeps recycled tiles in
        // step with their items.
        if (item.isSelect) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        if (item.isLocal) {
            holder.localLabel.setVisibility(View.VISIBLE);
        } else {
            holder.localLabel.setVisibility(View.GONE);
        }
        if (null != listener) {
            // The item is stored on the view's tag so a listener can read it back from the clicked
            // view with getTag.
            holder.itemView.setTag(item);
            // The handler is only set when a listener exists at bind time. Tiles bound before
            // setOnItemClickListener get one only after they are bound again.
            holder.itemView.setOnClickListener(v -> onItemClick(position, v));
        }
        // The event fires on every bind, including rebinds caused by scrolling and by selectItem's
        // notifyDataSetChanged.
        StatUtil.onEvent(53821005);
    }

    @Override
    public TemplateItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean handleLoadMore) {
        View contentView = LayoutInflater.from(context).inflate(2131559419, parent, false);
        return new TemplateItemViewHolder(contentView);
    }

    @SensorsDataInstrumented
    private void onItemClick(int position, View v) {
        listener.onItemClick(v, position);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Worked example: selectItem(1) on three templates leaves only index 1 selected. An
     * out-of-range position clears them all, and a null or empty list changes nothing.
     */
    public void selectItem(int position) {
        if (templates != null && templates.size() > 0) {
            for (int i = 0, size = templates.size(); i < size; i++) {
                if (i == position) {
                    templates.get(i).isSelect = true;
                } else {
                    templates.get(i).isSelect = false;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as empty.
        return templates == null ? 0 : templates.size();
    }

    /**
     * Looks up the tile's views once per inflated layout, and onBindViewHolder fills them on each
     * bind.
     */
    public static class TemplateItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public ImageView tagImage;
        public View selectedView;
        public TextView localLabel;
        public View rootPanel;

        public TemplateItemViewHolder(View view) {
            super(view);
            rootPanel = view.findViewById(R.id.root_panel);
            selectedView = view.findViewById(R.id.selected_view);
            coverImage = view.findViewById(R.id.cover_img);
            tagImage = view.findViewById(2131364329);
            localLabel = view.findViewById(R.id.local_label);
        }
    }

    public interface OnItemClickListener2 {
        void onItemClick(View view, int index);
    }
}
