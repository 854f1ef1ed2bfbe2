package cn.galvivo.ui.view.v4;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.view.HeadIconView;

/**
 * A list of works (the video search page, SearchResultVideoFragment): each row shows the work's
 * cover and name, and, when isInfoEnabled, its play count, its time text and the author's avatar
 * (bindHeadIcon: false when the row shows none). The subclass makes the row holder (newViewHolder).
 */
public abstract class CommonGridAdapter<T, VH extends XBaseViewHolder> extends BaseItemAdapter<T, VH> {

    public abstract ViewHolder newViewHolder(View itemView, boolean isItem);

    /** Shows the item's author in the icon view; false when the row shows none. */
    public boolean bindHeadIcon(HeadIconView view, T item) {
        return false;
    }

    /** Whether the rows show the play count, time and author. */
    public boolean isInfoEnabled() {
        return false;
    }

    public int getPlayCount(T item) {
        return 0;
    }

    public String getTimeText(T item) {
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_search_resource;
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH createHolder(View itemView, boolean isItem) {
        return (VH) newViewHolder(itemView, isItem);
    }

    @Override
    public void bindItem(VH holder, int position, T item, int type) {
        ViewHolder row = (ViewHolder) holder;
        Slide slide = (Slide) item;
        ImageLoader.displayImage(row.coverView, slide.getLogoPath(), slide.getLogoEtag(), null, false);
        row.nameView.setText(slide.getName());
        if (isInfoEnabled()) {
            row.countView.setVisibility(View.VISIBLE);
            row.countView.setText(String.valueOf(getPlayCount(item)));
            row.timeView.setVisibility(View.VISIBLE);
            row.timeView.setText(getTimeText(item));
            row.headIconView.setVisibility(bindHeadIcon(row.headIconView, item) ? View.VISIBLE : View.GONE);
        } else {
            row.countView.setVisibility(View.GONE);
            row.timeView.setVisibility(View.GONE);
            row.headIconView.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends XBaseViewHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView timeView;
        public TextView countView;
        public HeadIconView headIconView;

        public ViewHolder(View itemView, boolean isItem) {
            super(itemView, isItem);
            if (isItem) {
                coverView = itemView.findViewById(R.id.resource_logo);
                nameView = itemView.findViewById(R.id.resource_name);
                timeView = itemView.findViewById(R.id.resource_time);
                countView = itemView.findViewById(R.id.resource_count);
                headIconView = itemView.findViewById(R.id.resource_user_icon);
            }
        }
    }
}
