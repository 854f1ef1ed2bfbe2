/*
 * Shows recommended story videos in a two-column grid and fetches them in pages of 20 through the
 * Retrofit API service. A pull-down refresh asks for offset 0, and that page replaces the adapter
 * contents. The adapter's load-more module asks for later pages, using the number of items already
 * shown as the offset, and appends them. initView must run before loadData, because it creates the
 * views and the adapter that both request paths and their callbacks use. Each response or failure
 * settles the load-more state, and it stops the refresh header only when the request was for
 * offset 0.
 */
package cn.galvivo.modules.story.ui.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.modules.main.ui.fragment.BaseNewFragment;
import cn.galvivo.modules.story.model.bean.StoryRecommend;
import cn.galvivo.modules.story.model.bean.Video;
import cn.galvivo.modules.story.ui.adapter.StoryRecommendAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.RefreshHeaderView;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;

import com.andview.refreshview.XRefreshView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

/**
 * 故事推荐fragment
 */
public class StoryRecommendFragment extends BaseNewFragment {
    /**
     * Bound in initView; its listener is the only path that requests the first page.
     */
    public XRefreshView refreshView;
    public StoryRecommendAdapter adapter;
    public RecyclerView recyclerView;

    public static StoryRecommendFragment newInstance() {
        StoryRecommendFragment fragment = new StoryRecommendFragment();
        return fragment;
    }


    /**
     * Needs refreshView to be bound already, and runs after initRecyclerView so the adapter exists
     * before any refresh callback can touch it.
     */
    public final void initRefresh() {
        RefreshHeaderView header = new RefreshHeaderView(context);
        refreshView.setCustomHeaderView(header);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down always starts again from offset 0, so the result replaces the list
                // instead of being appended.
                requestStories(0);
            }
        });
    }

    /**
     * seq is the offset sent with a fixed page size of 20, and seq 0 marks a refresh. Every
     * outcome calls loadMoreFail, loadMoreEnd or loadMoreComplete, so the load-more module never
     * stays in its loading state. Only the refresh path stopped by seq 0 started the header
     * spinner, so only that path stops it.
     */
    public final void requestStories(final int seq) {
        ApiClient.getInstance().getApiService().getStoryRecommend(seq, 20).enqueue(new Callback<BaseResponse<StoryRecommend>>() {
            @Override
            public void onFailure(Call<BaseResponse<StoryRecommend>> call, Throwable throwable) {
                if (seq == 0) {
                    refreshView.stopRefresh();
                }
                adapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void onResponse(Call<BaseResponse<StoryRecommend>> call, Response<BaseResponse<StoryRecommend>> response) {
                // A missing body or any state other than 200 counts as failure; the server message
                // is toasted only when it is non-empty.
                if (response.body() == null || response.body().state != 200) {
                    if (response.body() != null && ValidationUtils.isStringNotEmpty(response.body().msg)) {
                        ToastUtil.showShortToast(context, response.body().msg);
                    }
                    if (seq == 0) {
                        refreshView.stopRefresh();
                    }
                    adapter.getLoadMoreModule().loadMoreFail();
                    return;
                }
                List<Video> videos = response.body().data.getVideos();
                // An empty page marks the list as having no more pages.
                if (videos.size() == 0) {
                    if (seq == 0) {
                        refreshView.stopRefresh();
                    }
                    adapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    // On refresh the page replaces existing items; a later page (seq > 0) is
                    // appended after them.
                    if (seq == 0) {
                        refreshView.stopRefresh();
                        adapter.setNewData(videos);
                    } else {
                        adapter.addData(videos);
                    }
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshView = view.findViewById(R.id.xrv);

        initRecyclerView();
        initRefresh();
    }

    @Override
    public void loadData() {
        // Does not call requestStories itself; it relies on the refresh listener set in
        // initRefresh to issue the offset-0 request.
        refreshView.startRefresh();
    }

    public final void initRecyclerView() {
        GridLayoutManager layoutMgr = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutMgr);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // A 2 px gap above and below each tile, plus 2 px on the inner side of each
                // column, gives a 4 px gutter between columns. For example, position 4 (left
                // column) gets right = 2 and position 5 (right column) gets left = 2.
                int px2 = 2;
                outRect.top = px2;
                outRect.bottom = px2;

                int pos = parent.getChildAdapterPosition(view);
                if (pos % 2 == 0) {
                    outRect.right = px2;//左侧
                } else {
                    outRect.left = px2;//右侧
                }
            }
        });
        adapter = new StoryRecommendAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Video video = StoryRecommendFragment.this.adapter.getItem(position);
                UnifyJumpHandler.INS.jump(context, video.getRoute(), false);
            }
        });
        // Load-more triggers before the real end of the list, when a bound item is within 10 of
        // it; it does not trigger at all if the first page does not fill the screen.
        adapter.getLoadMoreModule().setPreLoadNumber(10);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next offset is the count of items already loaded: after one full page of 20
                // this calls requestStories(20).
                int seq = adapter.getData().size();
                requestStories(seq);
            }
        });
    }

}
