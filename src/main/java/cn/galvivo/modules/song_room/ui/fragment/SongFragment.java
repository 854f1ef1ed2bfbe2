/*
 * Shows a paged, pull-to-refresh list of songs to order for a room, fetched with
 * KtvApi.getOrderSongList on AsyncTask background threads and applied to an OrderSongAdapter on
 * the main thread. The first page loads as the view is built and again on each pull, replacing the
 * list from offset 0. Scrolling idle onto the last row appends the next page, guarded by
 * loadingMore. From onCreateView until onDestroy the fragment also listens on the default EventBus
 * for DownloadSongEvent and redraws the one row each event names.
 */
package cn.galvivo.modules.song_room.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.galvivo.R;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.song_room.adapter.OrderSongAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.event.DownloadSongEvent;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import state.FragmentState;

import app.ktv.KtvApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page title that the Sensors Data analytics SDK reports for this fragment.
 */
@SensorsDataFragmentTitle(title = "列表音乐")

public class SongFragment extends BaseFragment {
    private int roomId;
    private String kind;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout loadingView;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private OrderSongAdapter adapter;

    /**
     * Raised when a next-page request starts and cleared in its onPostExecute whatever the result;
     * while raised, idle scrolls to the end start nothing.
     */
    private boolean loadingMore;
    private boolean fetching;
    protected int pageSize = 20;
    protected long createTime = System.currentTimeMillis();

    /**
     * Sets kind and roomId straight on the instance, not in arguments, so a fragment the system
     * recreates through the default constructor has kind null and roomId 0.
     */
    public static SongFragment newInstance(String kind, int roomId) {
        SongFragment fragment = new SongFragment();
        fragment.kind = kind;
        fragment.roomId = roomId;
        return fragment;
    }

    /**
     * BaseFragment's lazy-load hook is left empty; songs are fetched from onCreateView instead.
     */
    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle) {
        // Registers with EventBus when the view is first built; the matching unregister is in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_song_list,container,false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_top);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_relationships);

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                loadSongs();
            }
        });
        emptyView = (RelativeLayout) view.findViewById(R.id.empty);

        // kind must already be set by newInstance, since the adapter takes it once here.
        adapter = new OrderSongAdapter(getActivity(), kind);

        recyclerView = (RecyclerView) view.findViewById(R.id.lv_relationships);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView paramRecyclerView, int state) {
                // Ignores scroll changes while a page request is pending or before the adapter
                // holds any song list.
                if ((adapter == null) || (adapter.getSongs() == null)
                        || loadingMore) {
                    return;
                }
                // 判断滚动的状态变化
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = -1;
                    RecyclerView.LayoutManager layoutManager = paramRecyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    int totalItemCount = paramRecyclerView.getLayoutManager().getItemCount();
                    // Only the last row being visible counts: with 20 rows lastVisibleItem must be
                    // 19. With no rows, the -1 from findLastVisibleItemPosition equals 0 - 1, so a
                    // request is started then too.
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        loadingMore = true;
                        loadMoreSongs();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView paramRecyclerView, int dx, int dy) {
                super.onScrolled(paramRecyclerView, dx, dy);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//取消动画
        loadSongs();
        return view;
    }

    private void loadSongs() {
        new AsyncTask<String, Integer, KtvSongListInfo>() {
            @Override
            protected KtvSongListInfo doInBackground(String... params) {
                // Offset 0 with pageSize 20 asks for the first 20 songs; the call runs on the
                // background thread.
                KtvSongListInfo result = KtvApi.getOrderSongList(kind, roomId, 0, pageSize);
                fetching = false;
                return result;
            }

            @Override
            protected void onPostExecute(KtvSongListInfo result) {
                loadingView.setVisibility(View.GONE);
                if (adapter == null) {
                    return;
                }

                // A null result or a null or empty songs list shows the empty view and leaves the
                // current rows in place; either way the refresh spinner is stopped.
                if (result != null && result.songs != null && result.songs.size() != 0) {
                    refreshLayout.setRefreshing(false);
                    adapter.setSongs(result.songs);
                    recyclerView.smoothScrollToPosition(0);
                    emptyView.setVisibility(View.GONE);

                } else {
                    refreshLayout.setRefreshing(false);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    public void loadMoreSongs(){
        new AsyncTask<String, Integer, KtvSongListInfo>() {
            @Override
            protected KtvSongListInfo doInBackground(String... params) {
                // Uses the adapter's item count as the offset, so after 20 rows the next request
                // starts at row 20.
                return KtvApi.getOrderSongList(kind, roomId, adapter.getItemCount(), pageSize);
            }

            @Override
            protected void onPostExecute(KtvSongListInfo result) {
                // Both branches clear loadingMore; a null or empty page only raises the
                // no-more-data toast.
                if (result != null && result.songs != null && result.songs.size() != 0) {
                    adapter.appendSongs(result.songs);
                    loadingMore = false;
                } else {
                    loadingMore = false;
                    ToastUtils2.showShortToast(SongFragment.this.getActivity(),"已经没有更多数据啦~");
                }
            }
        }.execute();
    }

    /**
     * 响应歌曲下载事件，刷新对应条目
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadSongEvent event) {
        // ThreadMode.MAIN delivers the event on the main thread, so the adapter can be touched
        // directly; a null event is dropped, and otherwise the position is handed to refreshItem
        // unchanged.
        if (event == null) {
            return;
        }
        adapter.refreshItem(event.position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onDestroyView keeps the fragment subscribed while its
        // view is gone but the fragment lives; the isRegistered check in onCreateView stops a
        // second registration when the view is rebuilt.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 仅记录可见状态，不调用父类实现
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * Visibility-change hook from BaseFragment, left empty so a change in visibility triggers
     * nothing here.
     */
    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean first, boolean second) {
    }

}
