/*
 * Binds a strip of template thumbnails. Each shows its logo, an optional left tag, and a selected
 * mark and a local tag driven by the item's isSelect and isLocal flags. selectPosition rewrites
 * isSelect across the whole list and rebinds every row. Clicks go to the listener and are also
 * passed to a click tracker.
 */
package cn.galvivo.modules.split_body.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.modules.album_new.ui.adapter.TemplateListAdapter;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.bean.SplitBodyTemplateCategoryBean;
import cn.galvivo.util.ValidationUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * Bottom strip of template thumbnails, adapted through the BaseRecyclerAdapter hooks.
 */
public class SplitBodyTemplateListAdapter extends BaseRecyclerAdapter<SplitBodyTemplateListAdapter.TemplateItemViewHolder> {

    /**
     * Declared as Template, but each item is read through its SplitBodyBackgroundBean base type
     * when bound.
     */
    public List<SplitBodyTemplateCategoryBean.Template> templates;
    /**
     * Set this before rows are bound; rows bound while it is null get no click handler until they
     * are rebound.
     */
    public TemplateListAdapter.OnItemClickListener2 listener;
    public Context context;

    public SplitBodyTemplateListAdapter(Context context, List<SplitBodyTemplateCategoryBean.Template> templates) {
        this.context = context;
        this.templates = templates;
    }

    /**
     * Wraps an already inflated item view for the base adapter.
     */
    @Override
    public SplitBodyTemplateListAdapter.TemplateItemViewHolder getViewHolder(View itemView) {
        return new SplitBodyTemplateListAdapter.TemplateItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SplitBodyTemplateListAdapter.TemplateItemViewHolder holder, final int position, boolean isItem) {
        // Indexes by the bound position, the same one the click handler reports.
        int index = position;
        SplitBodyBackgroundBean item = templates.get(index);

        ImageLoader.loadImage(context, item.logo_url, R.mipmap.edit_template_default, holder.logoImage);

        // The tag is shown only for a non-empty left_tag_url; otherwise it is GONE, so it takes no
        // space.
        if (ValidationUtils.isStringNotEmpty(item.left_tag_url)) {
            holder.leftTagImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, item.left_tag_url, 0, holder.leftTagImage);
        } else {
            holder.leftTagImage.setVisibility(View.GONE);
        }

        if (item.isSelect) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        if (item.isLocal) {
            holder.localTag.setVisibility(View.VISIBLE);
        } else {
            holder.localTag.setVisibility(View.GONE);
        }

        //为子级item添加点击事件
        if (listener != null) {
            // The item is stored as the view's tag, so the clicked view carries its bean.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(view -> handleItemClick(position, view));
        }
        // Fires on every bind, including each full rebind that selectPosition triggers.
        StatUtil.onEvent(53821005);
    }

    @Override
    public SplitBodyTemplateListAdapter.TemplateItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean header) {
        return new SplitBodyTemplateListAdapter.TemplateItemViewHolder(LayoutInflater.from(context).inflate(R.layout.rc_split_body_template_item, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
        return templates == null ? 0 : templates.size();
    }

    /**
     * Marks only the given index and clears the rest, so an index outside the list clears every
     * mark. A null or empty list is left untouched and nothing is refreshed.
     */
    public void selectPosition(int position) {
        if (templates != null && templates.size() > 0) {
            int len = templates.size();
            for (int i = 0; i < len; i++) {
                if (i == position) {
                    templates.get(i).isSelect = true;
                } else {
                    templates.get(i).isSelect = false;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setListener(TemplateListAdapter.OnItemClickListener2 listener) {
        this.listener = listener;
    }

    public static class TemplateItemViewHolder extends RecyclerView.ViewHolder {
        public View rootFrame;
        public View selectedMark;
        public ImageView logoImage;
        public ImageView leftTagImage;
        public TextView localTag;

        public TemplateItemViewHolder(View itemView) {
            super(itemView);
            rootFrame = itemView.findViewById(R.id.item_root);
            selectedMark = itemView.findViewById(R.id.iv_mark_position);
            logoImage = itemView.findViewById(R.id.iv_logo);
            leftTagImage = itemView.findViewById(R.id.iv_tag_left);
            localTag = itemView.findViewById(R.id.tv_tag_local);
        }
    }

    @SensorsDataInstrumented
    private void handleItemClick(int position, View view) {
        listener.onItemClick(view, position);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
