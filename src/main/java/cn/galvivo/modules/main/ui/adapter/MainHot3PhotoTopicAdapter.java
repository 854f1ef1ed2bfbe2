/*
 * Lays out topic cards in a RecyclerView, each set to one width that the constructor computes from
 * the screen width. onBindViewHolder sizes the card and its cover image, with the cover height
 * scaled to 104/106 of the width. It then loads the icon, sets the name and participant count, and
 * logs an exposure event keyed by task_id. A tap logs a click event with the same map and jumps to
 * the topic's route.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

public class MainHot3PhotoTopicAdapter extends RecyclerView.Adapter {

    /**
     * The usable width, the screen minus 40dp, is divided by this value to get each card's width.
     */
    public double widthRatio = 3.1d;
    public List<MainHot3Bean.ItemsBean.TargetBean.TopicData> topics;
    public Context context;
    /**
     * Computed once in the constructor and applied to every card at bind time.
     */
    public int itemWidth;

    public MainHot3PhotoTopicAdapter(Context context, List<MainHot3Bean.ItemsBean.TargetBean.TopicData> topics) {
        this.context = context;
        this.topics = topics;
        // Example: a 1080px screen at density 3 gives (1080 - 120) / 3.1 = 309.67, which is
        // truncated to 309px.
        itemWidth = (int) ((AppUtil.getScreenWidth(context) - AppUtil.dp2px(40.0F)) / widthRatio);
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards the empty list before the position is used as an index.
        if (topics.size() == 0) {
            return;
        }
        final MainHot3Bean.ItemsBean.TargetBean.TopicData topic = topics.get(position);
        final TopicViewHolder topicHolder = (TopicViewHolder) holder;

        ViewGroup.LayoutParams layoutParams = topicHolder.getContainer().getLayoutParams();
        // Forcing the container width makes every card the same width, whatever its content.
        layoutParams.width = itemWidth;
        topicHolder.getContainer().setLayoutParams(layoutParams);

        ViewGroup.LayoutParams imageLayoutParams = topicHolder.getImage().getLayoutParams();
        imageLayoutParams.width = itemWidth;
        // Integer math truncates: a width of 309 gives 309 * 104 / 106 = 303px.
        imageLayoutParams.height = imageLayoutParams.width * 104 / 106;
        topicHolder.getImage().setLayoutParams(imageLayoutParams);

        ImageLoader.loadImageNoPlaceholder(context, topic.getIcon(), 0, topicHolder.getImage());
        topicHolder.getTitle().setText(topic.getName());
        // The count is shown followed by a fixed text suffix.
        topicHolder.getParticipantCount().setText(topic.getParticipant_count() + "人参与");

        final Map<String, String> params = new HashMap<>();
        params.put("task_id", topic.getId() + "");
        // Fires on every bind, so a card that scrolls back into view is logged again.
        StatUtil.onEvent(64012003, params);

        topicHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // Reuses the exposure map, so the click event carries the same task_id.
                StatUtil.onEvent(64012004, params);
                UnifyJumpHandler.INS.jump(context, topic.getRoute(), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new TopicViewHolder(inflater.inflate(R.layout.item_main_hot_3_photo_topic, parent, false));
    }

    /**
     * Caches the four views that onBindViewHolder sizes and fills.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {

        public RoundRectImageView image;
        public TextView title;
        public TextView participantCount;
        public ConstraintLayout container;

        public TopicViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_topic_cover);
            title = itemView.findViewById(R.id.tv_title);
            participantCount = itemView.findViewById(R.id.tv_people_count);
            container = itemView.findViewById(R.id.cl_photo_topic);
        }

        public ConstraintLayout getContainer() {
            return container;
        }

        public RoundRectImageView getImage() {
            return image;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getParticipantCount() {
            return participantCount;
        }
    }
}
