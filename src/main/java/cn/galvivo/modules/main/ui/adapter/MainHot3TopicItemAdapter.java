/*
 * Shows topic banners in a recycler list. Each banner is either "content", which shows a title and
 * description and logs an exposure stat at bind time unless channelType is "hot", or "all", which
 * shows a single title. A click opens the banner's route and logs a click event chosen by type,
 * and channelType is always included in the params.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.util2.ImageLoader;

import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainHot3TopicItemAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> topicBanners;
    public String channelType;

    public MainHot3TopicItemAdapter(Context pContext, List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> pTopicBanners, String channelType) {
        context = pContext;
        topicBanners = pTopicBanners;
        this.channelType = channelType;
    }

    @Override
    public int getItemCount() {
        // Calls size() on the list directly, so the list must be non-null whenever the count is
        // requested.
        return topicBanners.size() ;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds TopicViewHolder instances.
        TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
        if (topicBanners == null || topicBanners.size() == 0) {
            return;
        }
        // The banner is final so the click listener below reads the same banner this row was bound
        // to.
        final MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean banner = topicBanners.get(position);
        ImageLoader.loadImageWithCrossFade(context, banner.getIcon_url(), 2131233922, topicViewHolder.iconView);

        final Map<String, String> params = new HashMap<>();
        // One map per bind is shared with the click listener; on the content path, topicId is put
        // at bind time and again on click with the same value.
        params.put("channelType", channelType);

        // Only "content" and "all" change visibility; a banner of any other type leaves the three
        // text views as they were last set.
        if ("content".equals(banner.getType())) {
            topicViewHolder.titleView.setVisibility(View.VISIBLE);
            topicViewHolder.descView.setVisibility(View.VISIBLE);
            topicViewHolder.allTitleView.setVisibility(View.GONE);
            topicViewHolder.titleView.setText(banner.getTitle());
            topicViewHolder.descView.setText(banner.getDesc());
            // The exposure event fires on every bind of a content banner, including rebinds after
            // scrolling, and never for the "hot" channel.
            if (!"hot".equals(channelType)) {
                params.put("topicId", banner.getId() + "");
                StatUtil.onEvent(52805011, params);
            }

        }
        if ("all".equals(banner.getType())) {
            topicViewHolder.allTitleView.setVisibility(View.VISIBLE);
            topicViewHolder.titleView.setVisibility(View.GONE);
            topicViewHolder.descView.setVisibility(View.GONE);
            topicViewHolder.allTitleView.setText(banner.getTitle());
        }
        topicViewHolder.clickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(context, banner.getRoute(), false);
                if ("content".equals(banner.getType())) {
                    params.put("topicId", banner.getId() + "");
                    StatUtil.onEvent(52805012, params);
                }
                // The "all" click event carries only channelType, because topicId is never added
                // for this type.
                if ("all".equals(banner.getType())) {
                    StatUtil.onEvent(52805013, params);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied.
        return new TopicViewHolder(LayoutInflater.from(context).inflate(2131559722, null));
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView descView;
        public TextView allTitleView;
        public LinearLayout clickContainer;

        public TopicViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(2131364569);
            titleView = itemView.findViewById(2131370316);
            descView = itemView.findViewById(2131370311);
            allTitleView = itemView.findViewById(2131369158);
            clickContainer = itemView.findViewById(2131366043);
        }
    }
}
