/*
 * Binds a list of tag icons into a RecyclerView, one image per tag, sized from the dp width and
 * height that each tag carries. Each holder keeps the icon's layout params from inflation, so a
 * tag without a usable size falls back to them. The caller sets tagIcons and context directly, and
 * tagIcons must be non-null before the list asks for its count.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.NewLiveBean;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;

import java.util.List;

import app.util2.ImageLoader;

public class NewLiveItemTagsAdapter extends RecyclerView.Adapter {
    public List<NewLiveBean.HotItemsBean.TargetBean.TagIconsBean> tagIcons;

    public Context context;


    @Override
    public int getItemCount() {
        return tagIcons.size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        NewLiveBean.HotItemsBean.TargetBean.TagIconsBean item = tagIcons.get(position);


        LogUtil.debug("NewLiveItemTagsAdapter---", "onBindViewHolder "+item);
        TagViewHolder viewHolder = (TagViewHolder) holder;

        // Sizes are in dp and converted to pixels. When either is zero or negative the icon's
        // original layout params are restored, so a recycled holder drops the previous tag's size.
        int width = AppUtil.dp2px(item.getTag_icon_width()*1f);
        int height = AppUtil.dp2px(item.getTag_icon_height()*1f);

        if (width>0&&height>0){
            // Example: a tag of 20 by 12 dp gets an icon of that size in pixels, placed 6 dp from
            // the left and 4 dp from the top. A new params object is built on each bind, so
            // holders never share one.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.leftMargin = AppUtil.dp2px(6);
            layoutParams.topMargin = AppUtil.dp2px(4);
            viewHolder.iconView.setLayoutParams(layoutParams);
        } else {
            viewHolder.iconView.setLayoutParams(viewHolder.defaultLayoutParams);
        }

        // Loads the tag's icon URL with a cross-fade and shows pic_defalt until the image arrives.
        ImageLoader.loadImageWithCrossFade(context, item.getTag_icon(), R.drawable.pic_defalt, viewHolder.iconView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_new_live_tag, null);
        // The holder's type is the inner TagViewHolder, which onBindViewHolder relies on when it
        // casts.
        return new TagViewHolder(view);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder{

        public ImageView iconView;

        private ViewGroup.LayoutParams defaultLayoutParams;

        public TagViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(2131364550);
            // Captured once here, before any bind can replace them, so these are the inflated
            // layout's own settings for the icon.
            defaultLayoutParams = iconView.getLayoutParams();
        }


    }
}
