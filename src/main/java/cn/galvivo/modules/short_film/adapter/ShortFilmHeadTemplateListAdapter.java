/*
 * Shows templates as cards with a cover, optional corner tags, a name, a selected mask and an icon
 * for templates that are not local, and passes taps to a listener. setSelectedPosition marks one
 * template as selected inside the shared template objects and rebinds everything, which is how the
 * mask follows the choice. Clicks are wired at bind time only when a listener is already set. Each
 * bind also sends a statistics event.
 */
package cn.galvivo.modules.short_film.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.album_new.ui.adapter.TemplateListAdapter;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateCategoryBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.util.ValidationUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 短片模版列表适配器
 */
public class ShortFilmHeadTemplateListAdapter extends BaseRecyclerAdapter<ShortFilmHeadTemplateListAdapter.TemplateItemViewHolder> {

    public final Context context;
    /**
     * Held by reference; the isSelect flags are written directly into these objects.
     */
    public List<ShortFilmTemplateCategoryBean.Template> templates;
    public TemplateListAdapter.OnItemClickListener2 itemClickListener;

    public ShortFilmHeadTemplateListAdapter(Context context, List<ShortFilmTemplateCategoryBean.Template> templates) {
        this.context = context;
        this.templates = templates;
    }

    @Override
    public int getAdapterItemCount() {
        // A null list gives zero items instead of failing.
        return templates == null ? 0 : templates.size();
    }

    @Override
    public TemplateItemViewHolder getViewHolder(View parent) {
        // Wraps a view that already exists and inflates nothing.
        return new TemplateItemViewHolder(parent);
    }

    @Override
    public TemplateItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_short_film_template_list_head, parent, false);
        return new TemplateItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TemplateItemViewHolder vh, final int ignoredPosition, boolean isItem) {
        // The data is read at the adapter position; the click callback reports the bound position.
        final int position = vh.getAdapterPosition();

        final ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean = templates.get(position);
        ImageLoader.loadImageNoPlaceholder(context, bean.logo_url, R.drawable.ic_avatar_default, vh.coverImage);

        // Each corner tag is shown only when its URL is non-empty and is hidden otherwise, so a
        // recycled holder does not keep an old tag.
        if (ValidationUtils.isStringNotEmpty(bean.left_tag_url)) {
            vh.leftTagImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithDefaults(context, bean.left_tag_url, 0, vh.leftTagImage);
        } else {
            vh.leftTagImage.setVisibility(View.GONE);
        }
        if (ValidationUtils.isStringNotEmpty(bean.right_tag_url)) {
            vh.rightTagImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithDefaults(context, bean.right_tag_url, 0, vh.rightTagImage);
        } else {
            vh.rightTagImage.setVisibility(View.GONE);
        }
        if (bean.isSelect) {
            vh.selectedMask.setVisibility(View.VISIBLE);
        } else {
            vh.selectedMask.setVisibility(View.GONE);
        }
        // Inverted: the icon is visible for templates that are not local.
        if (bean.isLocal) {
            vh.localIcon.setVisibility(View.GONE);
        } else {
            vh.localIcon.setVisibility(View.VISIBLE);
        }

        // Wired only if the listener was set before this bind; a listener set later takes effect
        // on the next bind. The bean is also stored as the view's tag.
        if (null != itemClickListener) {
            vh.itemView.setTag(bean);
            vh.itemView.setOnClickListener(view -> {
                onItemClicked(ignoredPosition, view);
            });
        }
        vh.nameText.setText(bean.name);
        // Fires on every bind, including rebinds from notifyDataSetChanged and from scrolling.
        StatUtil.onEvent(53821005);
    }

    /**
     * Sets only selectedPosition and clears every other flag, so a negative or out-of-range value
     * clears them all. Example: 4 templates and position 2 give false,false,true,false. A null or
     * empty list returns without a refresh.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (null == templates || templates.size() <= 0) return;
        for (int i = 0, n = templates.size(); i < n; i++) {
            if (i == selectedPosition) {
                templates.get(i).isSelect = true;
                continue;
            }
            templates.get(i).isSelect = false;
        }
        notifyDataSetChanged();
    }

    @SensorsDataInstrumented
    private void onItemClicked(int position, View view) {
        itemClickListener.onItemClick(view, position);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    public static class TemplateItemViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView coverImage;
        public RoundRectImageView leftTagImage;
        public TextView nameText;
        public ImageView localIcon;
        public ImageView rightTagImage;
        public RelativeLayout selectedMask;

        public TemplateItemViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.template_cover_image);
            leftTagImage = itemView.findViewById(R.id.template_left_tag_image);
            localIcon = itemView.findViewById(R.id.local_icon);
            rightTagImage = itemView.findViewById(R.id.template_right_tag_image);
            nameText = itemView.findViewById(R.id.template_name);
            selectedMask = itemView.findViewById(R.id.selected_mask);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Replaces any earlier listener; rows already bound keep their old click handlers until they
     * are bound again.
     */
    public void setOnItemClickListener(TemplateListAdapter.OnItemClickListener2 itemClickListener2) {
        this.itemClickListener = itemClickListener2;
    }
}
