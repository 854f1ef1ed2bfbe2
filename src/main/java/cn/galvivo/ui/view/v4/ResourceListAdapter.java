package cn.galvivo.ui.view.v4;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ui.view.HeadIconView;

/**
 * A list of resources (materials or works, ResourceItem): each row shows the cover at the list's
 * ratio (width over height), the name, the time text and, for a video list, the view count and
 * the author's avatar.
 */
public abstract class ResourceListAdapter<T, VH extends RecyclerView.ViewHolder> extends DataLoader<T, VH> {

    /** What a row of this list shows of an item. */
    public interface ResourceItem {
        String getName();

        String getLogoPath();

        String getLogoEtag();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_search_resource;
    }

    /** The cover's width over its height. */
    protected float getItemRatio() {
        return 1.0F;
    }

    protected boolean isVideoList() {
        return false;
    }

    protected int getViewCount(ResourceItem item) {
        return 0;
    }

    protected String getTimeText(ResourceItem item) {
        return "";
    }

    /** Shows the item's author in the icon view; false when the row shows none. */
    protected boolean setHeadIcon(HeadIconView iconView, ResourceItem item) {
        return false;
    }

    @Override
    protected void bindItem(VH holder, T item) {
        ResourceViewHolder row = (ResourceViewHolder) holder;
        ResourceItem resource = (ResourceItem) item;
        ViewGroup.LayoutParams params = row.logoView.getLayoutParams();
        params.height = (int) (params.width / getItemRatio());
        row.logoView.setLayoutParams(params);
        ImageLoader.displayImage(row.logoView, resource.getLogoPath(), resource.getLogoEtag(), null, false);
        row.nameView.setText(resource.getName());
        row.timeView.setText(getTimeText(resource));
        if (isVideoList()) {
            row.countView.setVisibility(View.VISIBLE);
            row.countView.setText(String.valueOf(getViewCount(resource)));
        } else {
            row.countView.setVisibility(View.GONE);
        }
        row.headIconView.setVisibility(setHeadIcon(row.headIconView, resource) ? View.VISIBLE : View.GONE);
    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        public final ImageView logoView;
        public final TextView nameView;
        public final TextView timeView;
        public final TextView countView;
        public final HeadIconView headIconView;

        public ResourceViewHolder(View view, boolean justNow) {
            super(view);
            logoView = view.findViewById(R.id.resource_logo);
            nameView = view.findViewById(R.id.resource_name);
            timeView = view.findViewById(R.id.resource_time);
            countView = view.findViewById(R.id.resource_count);
            headIconView = view.findViewById(R.id.resource_user_icon);
        }
    }
}
