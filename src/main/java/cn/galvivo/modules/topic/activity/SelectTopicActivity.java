/*
 * Shows a pageable list of topics fetched from the API and lets the user tap one. onCreate reads
 * the "type" extra and wires the adapter, the tap handler and the load-more listener. It then
 * calls loadData for the first page, and later pages are requested when the list reaches its end.
 * offset and pageSize are paging state shared by every request, and each non-empty response
 * advances offset. When type is "all" a tap jumps to the topic's route; otherwise the topic is
 * returned to the caller as JSON and the activity finishes.
 */
package cn.galvivo.modules.topic.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.topic.bean.TopicListBaseBean;
import cn.galvivo.modules.topic.bean.TopicListBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import json.JsonUtil;

import java.util.List;

import app.util2.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

import modules.LoadMoreModuleKt;

import app.richtext.RichTextHelper;

/**
 * 选择话题页面
 */
public class SelectTopicActivity extends BaseActivity {
    /**
     * Value of the "type" extra, or null when the intent lacks it; it is sent with every request
     * and decides the title and what a tap does.
     */
    public String type;

    public TopBar topBar;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_topic);
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
        }
        topBar = findViewById(R.id.top_bar);
        recyclerView = findViewById(R.id.recycler_view);

        // Only "all" replaces the title; any other type keeps whatever title the layout defines.
        if ("all".equals(type)) {
            topBar.setTitle("全部话题");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Adds 10dp of space below every item, including the last one.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = AppUtil.dp2px(10.0F);
            }
        });
        // The adapter field is declared further down the class but must be assigned here, before
        // the listeners and the load-more module are configured on it.
        adapter = new TopicAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                TopicListBaseBean topicListBaseBean = (TopicListBaseBean) adapter.getItem(position);
                RichTextHelper.disableViewTemporarily(view);
                // For "all" the list is a browser and the tap navigates without closing this
                // screen; for any other type the screen acts as a picker.
                if ("all".equals(type)) { //跳转至话题详情页面
                    UnifyJumpHandler.INS.jump(SelectTopicActivity.this, topicListBaseBean.route, false);
                } else { //返回所选话题
                    Intent data = new Intent();
                    // The topic travels as a JSON string under "topic", so the caller has to parse
                    // it back into a TopicListBaseBean.
                    data.putExtra("topic", JsonUtil.toJson(topicListBaseBean));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        BlankView emptyView = new BlankView(this);
        emptyView.setInfo("暂无可选话题");
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Shown whenever the adapter holds no items, for example on an empty first page or after a
        // failed request clears the list.
        adapter.setEmptyView(emptyView);
        recyclerView.setLayoutManager(layoutManager);
        // Each load-more request reuses the current type and the offset reached so far.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(type);
            }
        });
        // First request, sent with offset 0.
        loadData(type);
    }

    public TopicAdapter adapter;
    // Paging params
    public int offset = 0;
    public int pageSize = 20;

    /**
     * Sends an asynchronous request for pageSize topics from offset and returns at once. Retrofit
     * calls back on Android's main thread by default, so the callbacks can touch the adapter
     * directly.
     */
    public final void loadData(String type) {
        ApiClient.getInstance().getApiService().getTopicBaseInfoList(type, offset, pageSize).enqueue(new Callback<BaseResponse<TopicListBean>>() {
            @Override
            public void onFailure(@NonNull Call<BaseResponse<TopicListBean>> call, @NonNull Throwable throwable) {
                // On failure the list is emptied and offset goes back to 0, so the next load-more
                // starts again from the first page. loadMoreFail lets the user retry.
                adapter.setNewData(null);
                offset = 0;
                adapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void onResponse(@NonNull Call<BaseResponse<TopicListBean>> call, @NonNull Response<BaseResponse<TopicListBean>> response) {
                // A response with no body, a state other than 200 or no data changes nothing: the
                // list, offset and load-more state all stay as they were.
                if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                    List<TopicListBaseBean> topics = response.body().data.topics;
                    if (ValidationUtils.isCollectionNotEmpty(topics)) {
                        // addData appends rather than replaces, so pages build up in the order
                        // they arrive.
                        adapter.addData(topics);
                        offset += topics.size();
                        // Fewer than pageSize items means the server has no more. For example 13
                        // of 20 ends paging; exactly 20 allows another request, which may come
                        // back empty and then ends paging.
                        if (topics.size() < pageSize) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    } else {
                        // A null or empty topic list also ends paging.
                        adapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
            }
        });
    }

    /**
     * Implements LoadMoreModule so that getLoadMoreModule has a module to return;
     * addLoadMoreModule supplies it.
     */
    public class TopicAdapter extends BaseQuickAdapter<TopicListBaseBean, BaseViewHolder> implements LoadMoreModule {

        public TopicAdapter() {
            super(R.layout.item_select_topic);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter baseQuickAdapter) {
            return LoadMoreModuleKt.createLoadMoreModule(this, baseQuickAdapter);
        }

        @Override
        public void convert(BaseViewHolder holder, TopicListBaseBean topicListBaseBean) {
            holder.setText(R.id.txt_title, topicListBaseBean.name);
            holder.setText(R.id.txt_description, topicListBaseBean.description);
            View voteLayout = holder.getView(R.id.vote_layout);
            // vote_flg 0 hides the vote badge and any other value shows it. Both branches set
            // visibility because recycled rows keep their previous state.
            if (topicListBaseBean.vote_flg == 0) { //非投票
                voteLayout.setVisibility(View.GONE);
            } else {
                voteLayout.setVisibility(View.VISIBLE);
            }
            ImageLoader.loadImage(getContext(), topicListBaseBean.icon_url, 0, holder.getView(R.id.img_icon));
            // The participant count is shown as the number followed by "人参与".
            holder.setText(R.id.txt_participant_count, topicListBaseBean.participant_count + "人参与");

            ImageView tagIcon = holder.getView(R.id.tag_icon);
            // Only the first tag's image is shown. With null or empty tags the icon is hidden so a
            // recycled row does not keep an older image.
            if (ValidationUtils.isCollectionNotEmpty(topicListBaseBean.tags)) {
                tagIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(getContext(), topicListBaseBean.tags.get(0), 0, tagIcon);
            } else {
                tagIcon.setVisibility(View.GONE);
            }
        }
    }

}
