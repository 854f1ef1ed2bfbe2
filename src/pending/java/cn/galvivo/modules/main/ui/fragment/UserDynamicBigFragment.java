/*
 * Shows a user's dynamics as a vertical list with a thin gray footer, loading pages by cursor. The
 * first page is requested in onViewCreated, and onRefresh requests it again. More pages are
 * requested when the adapter reports that it needs more, using the last cached item's seq.
 * requestDynamics either replaces the cached UserDynamics and the adapter contents, or appends to
 * both, depending on whether a cursor was sent. VIP purchase and topic deletion events reload the
 * first page, and gift events go to the adapter.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import api.ApiClient;

import cn.galvivo.bean.QuanData;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.UserDynamics;
import cn.galvivo.modules.topic.event.TopicContentDeleteEvent;
import cn.galvivo.ui.adapter.UserDynamicAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.meishu.sdk.R;

import state.FragmentState;

import java.util.List;

import kl.c_2;
import kl.i_2;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户动态页
 */
public class UserDynamicBigFragment extends BaseFragment
        implements UserDynamicAdapter.LoadMoreListener {
    public RecyclerView recyclerView;
    public UserDynamicAdapter adapter;
    /**
     * Read in onCreate from the "user_id" argument; getArguments() is used without a null check,
     * so the fragment must be created with arguments.
     */
    public Integer userId;
    /**
     * Cache of everything loaded so far. Its videos list grows with each appended page and
     * supplies the load-more cursor.
     */
    public UserDynamics dynamics;

    public interface DynamicCallback {
    }


    /**
     * Always a plain, non-refresh load: refresh false, refreshType 0.
     */
    public void loadDynamics(String tab, String seq) {
        requestDynamics(tab, seq, false, 0);
    }

    /**
     * Only userId and seq are sent to the server; tab and refreshType only decide whether the
     * response is applied.
     */
    public void requestDynamics(String tab, String seq, final boolean refresh, final int refreshType) {
        ApiClient.getInstance().getApi()
                .getUserDynamics(userId, seq)
                .enqueue(new Callback<UserDynamics>() {
                    @Override
                    public void onResponse(Call<UserDynamics> apiCall, Response<UserDynamics> response) {
                        // An empty body leaves both the cache and the adapter unchanged.
                        if (response.body() == null) {
                            return;
                        }
                        UserDynamics data = response.body();
                        // Responses are applied only for refreshType 0 with a null tab, which is
                        // what every call in this class passes.
                        if (refreshType == 0 && tab == null) {
                            // A cursor means a next page: it is appended to both the cache and the
                            // adapter. A null cursor means the first page: it replaces the cache
                            // and the adapter data.
                            if (seq != null) {
                                // dynamics is already set here, because onLoadMore sends a cursor
                                // only after a first page has been cached.
                                dynamics.videos.addAll(data.videos);
                                adapter.appendData(data.videos);
                            } else {
                                dynamics = data;
                                adapter.setData(dynamics.videos);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserDynamics> apiCall, Throwable t) {

                    }
                });

    }

    /**
     * Example: with 10 cached videos, the seq of the item at index 9 becomes the cursor for the
     * next page.
     */
    @Override
    public void onLoadMore() {
        // No request is made before the first page arrives, or when the cached list is empty.
        boolean hasMore = dynamics != null;
        hasMore = hasMore && ValidationUtils.isCollectionNotEmpty(dynamics.videos);
        if (hasMore) {
            List<QuanData> videos = dynamics.videos;
            loadDynamics(null, videos.get(videos.size() - 1).getSeq());
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getInt("user_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(cn.galvivo.R.layout.fragment_user_dynamic_big, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter is built with the big dynamic item layout and reports load-more requests
        // back to this fragment.
        adapter = new UserDynamicAdapter(getContext(), cn.galvivo.R.layout.adapter_user_big_dynamic);
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreListener(this);
        // The footer is a 10dp light-gray strip added below the items.
        View footerView = new View(getContext());
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(10)));
        footerView.setBackgroundColor(Color.parseColor("#e3e3e3"));
        adapter.addFooterView(footerView, recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                getDynamicCallback(UserDynamicBigFragment.this);
            }
        });

        return view;
    }

    public static DynamicCallback getDynamicCallback(UserDynamicBigFragment fragment) {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        c_2.c().q(this);
    }

    @i_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        // A VIP purchase reloads the first page, replacing the current list.
        onRefresh(null, false, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only after the view and adapter exist, since the response
        // writes to the adapter.
        loadDynamics(null, null);
    }

    /**
     * Ignores all three arguments and reloads the first page.
     */
    @Override
    public void onRefresh(FragmentState state, boolean firstSet, boolean savedInstance) {
        loadDynamics(null, null);
    }

    @i_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent event) {
        // The gift event is handed to the adapter, which updates the affected item.
        adapter.onVideoSendGift(event);
    }

    @i_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TopicContentDeleteEvent event) {
        // After topic content is deleted, the whole first page is reloaded rather than removing a
        // single row.
        onRefresh(null, false, false);
    }
}
