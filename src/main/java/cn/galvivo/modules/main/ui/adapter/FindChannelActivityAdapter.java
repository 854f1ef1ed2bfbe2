/*
 * Supplies banner cards for a channel's activity list through BaseItemAdapter's hooks. getLayoutId
 * names the layout, createHolder builds the holder, bindItem fills it, onItemClick navigates, and
 * onRefresh forwards to the RefreshListener given at construction.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.ImageLoader;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.FindChannelInfo;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

import java.util.Map;

public class FindChannelActivityAdapter extends BaseItemAdapter<FindChannelInfo.ObItem, FindChannelActivityAdapter.ChannelActivityViewHoler> {
    public Context context;
    public RefreshListener refreshListener;

    public FindChannelActivityAdapter(Context context, RefreshListener refreshListener) {
        this.context = context;
        this.refreshListener = refreshListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_find_channel_activity_banner;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public void bindItem(ChannelActivityViewHoler holder, int position, FindChannelInfo.ObItem data, int dataType) {
        // Card height keeps a 2.27 width-to-height ratio over the screen width minus 20dp. For
        // example, 1080px minus 60px is 1020, and 1020 / 2.27 truncates to 449.
        int cardHeight = (int) ((MyApplication.getScreenSize().width() - AppUtil.dp2px(20.0F)) / 2.27);
        ViewGroup.LayoutParams lp = holder.cardLayout.getLayoutParams();
        lp.height = cardHeight;
        holder.cardLayout.setLayoutParams(lp);
        if (ValidationUtils.isStringNotEmpty(data.logo_url)) {
            ImageLoader.loadImageWithCrossFade(context, data.logo_url, R.drawable.bg_placeholder_4_3, holder.logoImage);
        }
        // The tag image is cleared when no URL is given, so a recycled holder does not show an
        // earlier item's tag.
        if (ValidationUtils.isStringNotEmpty(data.tag_url)) {
            ImageLoader.loadImageWithCrossFade(context, data.tag_url, R.drawable.img_placeholder_gif, holder.tagImage);
        } else {
            holder.tagImage.setImageDrawable(null);
        }
        holder.titleText.setText(data.title);
        holder.descText.setText(data.desc);
        holder.countText.setText(data.count);
    }

    @Override
    public void onItemClick(View view, FindChannelInfo.ObItem data) {
        // Items without a route ignore clicks; otherwise the route map is passed to the shared
        // jump handler.
        Map route = data.route;
        if (route != null) {
            UnifyJumpHandler.INS.jump(context, route, false);
        }
    }

    @Override
    public ChannelActivityViewHoler createHolder(View view, boolean bindViews) {
        return new ChannelActivityViewHoler(view, bindViews);
    }

    @Override
    public void onRefresh(boolean refresh) {
        if (refreshListener != null) {
            refreshListener.onRefreshRequested(refresh);
        }
    }

    public class ChannelActivityViewHoler extends XBaseViewHolder {
        public View container;
        public ImageView logoImage;
        public ImageView tagImage;
        public TextView titleText;
        public TextView descText;
        public TextView countText;
        public RelativeLayout cardLayout;

        public ChannelActivityViewHoler(View itemView, boolean bindViews) {
            super(itemView, bindViews);
            // Views are looked up only when bindViews is true. A holder built with false leaves
            // every field null, so bindItem needs holders created with true.
            if (bindViews) {
                container = itemView.findViewById(R.id.activity_container);
                logoImage = itemView.findViewById(R.id.activity_logo);
                tagImage = itemView.findViewById(R.id.activity_tag);
                titleText = itemView.findViewById(R.id.tv_title);
                descText = itemView.findViewById(R.id.tv_desc);
                countText = itemView.findViewById(R.id.tv_count);
                cardLayout = itemView.findViewById(R.id.layout_card);
            }
        }
    }

    public interface RefreshListener {
        /**
         * Receives the refresh flag that onRefresh gets from the base adapter.
         */
        void onRefreshRequested(boolean fromBtn);
    }
}
