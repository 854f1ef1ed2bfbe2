/*
 * Shows one story's videos in a two-column grid, sorted by the tab the fragment was created for.
 * newInstance puts storyId and tab into the arguments. onCreate reads them back and maps the tab
 * "人气" to order "hottest" and any other tab to "newest". loadData requests the first page, and the
 * load-more module then asks for more using the seq value of the last loaded video as a cursor.
 * Every non-empty page is appended, because there is no refresh path that replaces data.
 * getFirstVideo lets callers read the head of the loaded list.
 */
package cn.galvivo.modules.story.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.modules.main.ui.fragment.BaseNewFragment;
import cn.galvivo.modules.story.model.bean.Video;
import cn.galvivo.modules.story.ui.activity.CategoryActivity;
import cn.galvivo.modules.story.ui.adapter.StoryVideoAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.ToastUtil;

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
 * 类目中的视频列表
 */
public class VideoListFragment extends BaseNewFragment {
    public RecyclerView recyclerView;
    public StoryVideoAdapter adapter;
    /**
     * tab, storyId and order are filled only in onCreate from the arguments, and are fixed for
     * each request afterwards.
     */
    public String tab;
    public int storyId;
    public String order;

    public static VideoListFragment newInstance(int storyId, String tab) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt("storyId", storyId);
        args.putString("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tab = getArguments().getString("tab");
            storyId = getArguments().getInt("storyId");
            // Only the exact tab text "人气" sorts by popularity; every other tab value falls back
            // to newest first.
            if (tab.equals("人气")) {
                order = "hottest";
            } else {
                order = "newest";
            }
        }
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        initRecyclerView();
    }

    @Override
    public void loadData() {
        // Asks for the first page with cursor 0; the result is appended to the empty adapter.
        requestVideos(0);
    }

    /**
     * Returns null until a non-empty page has arrived; it needs initView to have created the
     * adapter.
     */
    public Video getFirstVideo() {
        if (adapter.getData().size() > 0) {
            return adapter.getData().get(0);
        } else {
            return null;
        }
    }

    public final void initRecyclerView() {
        GridLayoutManager layoutMgr = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutMgr);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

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
        adapter = new StoryVideoAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Video video = VideoListFragment.this.adapter.getItem(position);
                UnifyJumpHandler.INS.jump(getActivity(), video.getRoute(), false);
            }
        });
        // Keeps any header visible together with the empty view when the list has no items.
        adapter.setHeaderWithEmptyEnable(true);
        // Load-more triggers when a bound item is within 10 of the end, and not at all if the
        // first page does not fill the screen.
        adapter.getLoadMoreModule().setPreLoadNumber(10);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                List<Video> vs = adapter.getData();
                // The cursor is the seq field of the last shown video, not the item count. For
                // example, if the last item has seq 57, the next request passes 57.
                int seq = vs.get(vs.size() - 1).getSeq();
                requestVideos(seq);
            }
        });
    }

    /**
     * Pages are 20 items for the fixed storyId and order; seq is the server cursor taken from the
     * last item, or 0 for the first page.
     */
    public final void requestVideos(int seq) {
        api.ApiClient.getInstance().getApiService().getStoryVideoList(storyId, seq, 20, order).enqueue(new Callback<BaseResponse<CategoryActivity.VideoListResp>>() {
            @Override
            public void onFailure(Call<BaseResponse<CategoryActivity.VideoListResp>> call, Throwable throwable) {
                adapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void onResponse(Call<BaseResponse<CategoryActivity.VideoListResp>> call, Response<BaseResponse<CategoryActivity.VideoListResp>> response) {
                // A missing body or a state other than 200 marks the load as failed; when a body
                // exists, its message is toasted.
                if (response.body() == null || response.body().state != 200) {
                    if (response.body() != null) {
                        ToastUtil.showShortToast(getActivity(), response.body().msg);
                    }
                    adapter.getLoadMoreModule().loadMoreFail();
                    return;
                }
                List<Video> videos = response.body().data.getVideo_list();

                // An empty page ends paging; otherwise the page is appended and load-more is
                // re-armed.
                if (videos.size() == 0) {
                    adapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    adapter.addData(videos);
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
    }
}
