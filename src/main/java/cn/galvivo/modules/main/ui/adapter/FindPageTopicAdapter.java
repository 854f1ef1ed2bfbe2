/*
 * Shows a horizontal strip of topic content cards, each sized so about 2.1 cards span the screen,
 * with an image fixed at a 161:85 ratio. A stat event is sent when a card is bound and another
 * when it is clicked, and a click also jumps to the card's route. The inner scroll listener reads
 * the same contents and summary as the adapter. When a forward swipe settles with the tenth card
 * or a later one fully visible, it opens the topic summary's route.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.bean.FindTopicBeanV3;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

public class FindPageTopicAdapter extends BaseRecyclerAdapter<FindPageTopicAdapter.ViewHolder> {

    /**
     * Read only in the constructor, so changing it after construction does not change itemWidth.
     */
    public double scaleRatio = 2.1;
    public List<FindTopicBeanV3.TopicData.TopicContent> contents;
    public FindTopicBeanV3.TopicData.TopicSummary summary;
    public Context context;
    /**
     * Card and image width in pixels, fixed at construction and reapplied on every bind.
     */
    public int itemWidth;

    public FindPageTopicAdapter(Context context, FindTopicBeanV3.TopicData data) {
        this.context = context;
        // data must be non-null, and its contents list is kept as is; getAdapterItemCount calls
        // size() on it with no null check.
        this.contents = data.getContents();
        this.summary = data.topicSummary;
        int screenSizeWidth = AppUtil.getScreenWidth(context);
        // Subtracts 38dp of horizontal space, then divides by scaleRatio: on a 1080px screen at
        // density 3, 38dp is 114px, so (1080 - 114) / 2.1 gives 460.
        itemWidth =(int)( (screenSizeWidth - AppUtil.dp2px(34+4))/scaleRatio);
    }


    @Override
    public ViewHolder getViewHolder(View itemView) {
        // Holders built here pass false, so their layout, image and title stay null; only holders
        // from onCreateViewHolder have their views looked up.
        return new ViewHolder(itemView, false);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") int position, boolean isItem) {
        final FindTopicBeanV3.TopicData.TopicContent content = contents.get(position);
        // The bind-time event and the click listener share this one map; videoId is added only
        // when the content type is "video".
        final Map<String, String> params = new HashMap<>();
        params.put("topicId", summary.id);
        params.put("contentId", content.content_id + "");
        if ("video".equals(content.type)) {
            params.put("videoId", content.video_id + "");
        }

        ViewGroup.LayoutParams layoutParams = holder.layout.getLayoutParams();
        ViewGroup.LayoutParams layoutParams1 = holder.image.getLayoutParams();
        layoutParams.width=itemWidth;
        layoutParams1.width = itemWidth;
        //高度有固定的分辨率161*85
        layoutParams1.height = (itemWidth * 85/161);
        // The params are written back so the new sizes take effect; with itemWidth 460 the image
        // becomes 460 by 242 (460*85/161, truncated).
        holder.layout.setLayoutParams(layoutParams);
        holder.image.setLayoutParams(layoutParams1);

        // This fires on every bind, so a card that scrolls back into view is logged again.
        StatUtil.onEvent(53301016, params);
        holder.title.setText(content.title);
        ImageLoader.loadRoundedImageLegacy(context, content.logoUrl, 2131232364, 4, holder.image);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Jumps to the content's own route first, then logs the click with the same topic
                // and content ids as the bind event.
                UnifyJumpHandler.INS.jump(context, content.route, false);
                StatUtil.onEvent(53301018, params);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return new ViewHolder(LayoutInflater.from(context).inflate(2131559184, parent, false),isItem);
    }

    @Override
    public int getAdapterItemCount() {
        return contents.size();
    }


    /**
     * Views are looked up only when isItem is true; otherwise every field stays null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public ImageView image;
        public TextView title;

        public ViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                layout = view.findViewById(R.id.topic_content_layout);
                image = view.findViewById(2131363525);
                title = view.findViewById(R.id.topic_content_title);
            }
        }
    }

    /**
     * The listener is an inner class, so it reads the enclosing adapter's contents, summary and
     * context; it needs the layout manager of the RecyclerView it is attached to.
     */
    public class TopicRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        public LinearLayoutManager layoutManager;
        /**
         * Holds the direction of the latest onScrolled call; onScrollStateChanged reads it once
         * scrolling stops.
         */
        public boolean isScrollingDown = false;

        public TopicRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (contents == null || contents.size() == 0) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (isScrollingDown) {
                    // LinearLayoutManager returns -1 when no item is fully visible, which falls
                    // below 9 and logs type 0.
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    Map<String, String> params = new HashMap<>();
                    // 滑到第10项及以后时跳转到话题页
                    if (lastVisibleItemPosition >= 9) {
                        UnifyJumpHandler.INS.jump(context, summary.route, false);
                        // Type 1 marks a settle that triggered the jump to the topic page; type 0
                        // marks a forward settle that did not.
                        params.put("type", "1");
                    } else {
                        params.put("type", "0");
                    }
                    StatUtil.onEvent(53301017, params);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only a positive dx counts as forward; a zero or negative delta clears the flag, so
            // the last scroll frame before settling decides.
            if (dx > 0) {
                //横向向后滑动
                isScrollingDown = true;
            } else {
                //未向后滑动
                isScrollingDown = false;
            }
        }


    }
}
