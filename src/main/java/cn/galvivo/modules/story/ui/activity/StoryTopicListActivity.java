/*
 * Lists story topics fetched from the API 20 at a time and returns the one the user taps to the
 * preview screen. onCreate asks for the first page with skip 0, and each load-more asks with skip
 * equal to the number of topics already held. A response replaces the list when skip is 0 and
 * appends to it otherwise, then the whole list goes to the view's adapter. Tapping a topic posts a
 * StoryTopicEvent on EventBus and closes the screen, and StoryPreviewActivity's subscriber applies
 * it.
 */
package cn.galvivo.modules.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.story.model.bean.StoryTopices;
import cn.galvivo.modules.story.model.event.StoryTopicEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import businessPresenter.ListItem;
import org.greenrobot.eventbus.EventBus;
import navigation.PushJumpHandler;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryTopicListActivity extends BaseActivity {
    public XBaseView<TopicBean, TopicViewHolder> topicListView;
    public TopicAdapter topicAdapter;
    /**
     * Holds every topic loaded so far. Its size is the skip offset for the next page.
     */
    public List<TopicBean> topics;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131558791);
        this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StoryTopicListActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        topicListView = (XBaseView) this.findViewById(R.id.topicListView);
        // Pull-to-refresh is off, so only the first request and load-more fill the list.
        topicListView.setPullRefreshEnable(false);
        topicListView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(this, 1, false));
        topicAdapter = new TopicAdapter();
        topicListView.setUnifyListener(this.topicAdapter);
        topics = new ArrayList<>();
        requestTopics(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static void showActivity(Context context, boolean newTask) {
        Intent intent = new Intent(context, StoryTopicListActivity.class);
        if (newTask) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }

    }

    /**
     * Static accessors let the anonymous callback and inner adapter reach the activity's fields.
     */
    public static List getTopics(StoryTopicListActivity storyTopicListActivity) {
        return storyTopicListActivity.topics;
    }

    public static XBaseView getTopicListView(StoryTopicListActivity storyTopicListActivity) {
        return storyTopicListActivity.topicListView;
    }

    public static void loadTopicPage(StoryTopicListActivity storyTopicListActivity, int size) {
        storyTopicListActivity.requestTopics(size);
    }

    /**
     * Retrofit's enqueue runs the request asynchronously and calls back with either a response or
     * a failure.
     */
    public final void requestTopics(final int skip) {
        Call<BaseResponse<StoryTopices>> call = ApiClient.getInstance().getApiService().getStoryTopics(skip, 20);
        call.enqueue(new Callback<BaseResponse<StoryTopices>>() {
            @Override
            public void onResponse(Call<BaseResponse<StoryTopices>> call, Response<BaseResponse<StoryTopices>> response) {
                // A null body, null data or null topics list leaves topics unchanged.
                // finishRefresh still runs on every outcome, including failure.
                if (response.body() != null && response.body().data != null) {
                    if (((StoryTopices)response.body().data).topics != null) {
                        // skip 0 marks the first page, so old entries are cleared first. Example:
                        // with 40 topics held, load-more asks for skip 40 and the page is
                        // appended.
                        if (skip == 0) {
                            getTopics(StoryTopicListActivity.this).clear();
                        }

                        getTopics(StoryTopicListActivity.this).addAll(((StoryTopices)response.body().data).topics);
                        // The adapter receives the whole accumulated list each time, not just the
                        // new page.
                        getTopicListView(StoryTopicListActivity.this).getItemAdapter().setItems(getTopics(StoryTopicListActivity.this));
                    }

                }
                getTopicListView(StoryTopicListActivity.this).finishRefresh();
            }

            @Override
            public void onFailure(Call<BaseResponse<StoryTopices>> call, Throwable t) {
                getTopicListView(StoryTopicListActivity.this).finishRefresh();
            }
        });
    }


    public static class TopicViewHolder extends XBaseViewHolder {
        public TextView titleView;
        public TextView countView;
        public TextView contentView;
        public View divider;

        /**
         * Subviews are looked up only for item rows. For other rows all four fields stay null.
         */
        public TopicViewHolder(View itemView, boolean isItem) {
            super(itemView, isItem);
            if (isItem) {
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                countView = (TextView) itemView.findViewById(R.id.tv_count);
                contentView = (TextView) itemView.findViewById(R.id.tv_content);
                divider = itemView.findViewById(R.id.divider);
            }

        }
    }

    public class TopicAdapter extends BaseItemAdapter<TopicBean, TopicViewHolder> {
        @Override
        public int getLayoutId() {
            return 2131559701;
        }

        @Override
        public Context getContext() {
            return StoryTopicListActivity.this;
        }

        @Override
        public void bindItem(TopicViewHolder holder, int position, TopicBean item, int layoutId) {
            holder.titleView.setText(item.title);
            // count is a String, so setText shows it as text. An int here would be read as a
            // resource ID.
            holder.countView.setText(item.count);
            holder.contentView.setText(item.content);
        }

        @Override
        public void onItemClick(View itemView, TopicBean item) {
            // The constructor argument is empty, and title and id are then set from the tapped
            // item. The preview's subscriber wraps the title in '#' and parses the id as an
            // integer.
            StoryTopicEvent event = new StoryTopicEvent("");
            event.title = item.title;
            event.id = item.story_id;
            EventBus.getDefault().post(event);
            StoryTopicListActivity.this.finish();
        }

        @Override
        public TopicViewHolder createHolder(View view, boolean isItem) {
            return new TopicViewHolder(view, isItem);
        }

        @Override
        public void onLoadMore(boolean noMoreData) {
            super.onLoadMore(noMoreData);
            loadTopicPage(StoryTopicListActivity.this, getTopics(StoryTopicListActivity.this).size());
        }
    }

    /**
     * All fields are strings. story_id must be a decimal integer, because the preview screen
     * parses it with Integer.parseInt.
     */
    public static class TopicBean implements ListItem {
        public String title;
        public String count;
        public String content;
        public String story_id;
    }
}
