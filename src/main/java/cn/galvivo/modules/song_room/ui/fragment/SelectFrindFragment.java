/*
 * Shows a paged, pull-to-refresh list of friends for a room so one can be picked. Pages come from
 * KtvApi.getRelationshipList on AsyncTask background threads and are applied on the main thread.
 * newInstance stores the select type, kind and room id as arguments, which onCreate reads back
 * before onCreateView builds the adapter and starts the first load. A refresh reloads from offset
 * 0 and replaces the list, while reaching the last row with the list idle appends the next page,
 * one request at a time.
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
import cn.galvivo.modules.song_room.adapter.SelectFriendAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvInviteFriend;
import cn.galvivo.util.ToastUtils2;

import app.ktv.KtvApi;

public class SelectFrindFragment extends BaseFragment {
    private int roomId;
    private String selectType;
    private String kind;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout loadingView;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private SelectFriendAdapter adapter;

    /**
     * True from the moment the scroll listener starts a next-page request until that request's
     * onPostExecute runs, success or not; while true, further idle scrolls to the bottom are
     * ignored, though pull-to-refresh does not check it.
     */
    private boolean loadingMore;
    protected int pageSize = 20;


    /**
     * Packs the three values into the argument Bundle rather than into fields, so they survive the
     * fragment being recreated through the empty constructor and are read again in onCreate.
     */
    public static SelectFrindFragment newInstance(String selectType, String kind, int roomId) {
        SelectFrindFragment fragment = new SelectFrindFragment();
        Bundle args = new Bundle();
        args.putString("selectType", selectType);
        args.putString("kind", kind);
        args.putInt("roomId", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    public SelectFrindFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments selectType and kind stay null and roomId stays 0, and those values
        // then go to the adapter and to every request.
        if (getArguments() != null) {
            selectType = getArguments().getString("selectType");
            kind = getArguments().getString("kind");
            roomId = getArguments().getInt("roomId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle) {

        View view = inflater.inflate(R.layout.fragment_select_friend, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_top);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_relationships);

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        // A pull gives a full reload from offset 0; loadFriends stops the spinner when its result
        // arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                loadFriends();
            }
        });
        emptyView = (RelativeLayout) view.findViewById(R.id.empty);

        adapter = new SelectFriendAdapter(getActivity(), kind, roomId);

        recyclerView = (RecyclerView) view.findViewById(R.id.lv_relationships);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrollStateChanged(RecyclerView paramRecyclerView, int state) {
                                                 // Skips the check while a next-page request is
                                                 // pending or before any list has been handed to the
                                                 // adapter.
                                                 if ((adapter == null) || (adapter.getFriends() == null)
                                                         || loadingMore) {
                                                     return;
                                                 }
                                                 // 判断滚动的状态变化
                                                 if (state == RecyclerView.SCROLL_STATE_IDLE) {
                                                     // Stays -1 unless the layout manager is a
                                                     // LinearLayoutManager, which it is once the
                                                     // setLayoutManager call below has run.
                                                     int lastVisibleItem = -1;
                                                     RecyclerView.LayoutManager layoutManager = paramRecyclerView.getLayoutManager();
                                                     if (layoutManager instanceof LinearLayoutManager) {
                                                         lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                                                     }
                                                     int totalItemCount = paramRecyclerView.getLayoutManager().getItemCount();
                                                     // Fires only when the final row is on screen: with
                                                     // 20 rows at positions 0 to 19 it needs
                                                     // lastVisibleItem 19. On an empty list
                                                     // findLastVisibleItemPosition returns -1, which
                                                     // equals 0 - 1, so an idle scroll there also asks
                                                     // for more.
                                                     if (lastVisibleItem == (totalItemCount - 1)) {
                                                         loadingMore = true;
                                                         loadMoreFriends();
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
        // The first page loads as soon as the view exists; the loading overlay stays up until that
        // result comes back.
        loadFriends();
        return view;
    }

    private void loadFriends() {
        new AsyncTask<String, Integer, KtvInviteFriend>() {
            @Override
            protected KtvInviteFriend doInBackground(String... params) {
                // Runs off the main thread; the room id is sent as a string and the offset is
                // always 0, so a refresh replaces the list rather than extending it.
                return KtvApi.getRelationshipList(roomId + "", selectType, 0, pageSize);
            }

            @Override
            protected void onPostExecute(KtvInviteFriend result) {
                // The loading overlay is hidden whatever the outcome, a null result included.
                loadingView.setVisibility(View.GONE);
                if (adapter == null) {
                    return;
                }

                // A null result, a null list or an empty list all count as nothing found: the
                // spinner stops and the empty view is shown, while rows already in the adapter are
                // left as they were.
                if (result != null && result.list != null && result.list.size() != 0) {
                    refreshLayout.setRefreshing(false);
                    adapter.setFriends(result.list);
                    recyclerView.smoothScrollToPosition(0);
                    emptyView.setVisibility(View.GONE);

                } else {
                    refreshLayout.setRefreshing(false);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    public void loadMoreFriends(){
        new AsyncTask<String, Integer, KtvInviteFriend>() {
            @Override
            protected KtvInviteFriend doInBackground(String... params) {
                // The offset is the adapter's current item count, so with 20 rows shown the
                // request asks for rows from 20 on, 20 at most.
                return KtvApi.getRelationshipList(roomId + "", selectType, adapter.getItemCount(), pageSize);
            }

            @Override
            protected void onPostExecute(KtvInviteFriend result) {
                // Both branches clear loadingMore so scrolling can ask again; an empty or failed
                // page only shows the no-more-data toast and leaves the list untouched.
                if (result != null && result.list != null && result.list.size() != 0) {
                    adapter.addFriends(result.list);
                    loadingMore = false;
                } else {
                    loadingMore = false;
                    ToastUtils2.showShortToast(SelectFrindFragment.this.getActivity(),"已经没有更多数据啦~");
                }
            }
        }.execute();
    }

    // 仅记录可见状态，不调用父类实现
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }
}
