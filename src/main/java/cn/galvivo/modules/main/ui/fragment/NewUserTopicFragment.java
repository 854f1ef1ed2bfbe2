/*
 * Shows the posts one user published as a vertical list, loaded ten at a time with a seq cursor.
 * loadTopics asks with "-1" and replaces the list; loadMore asks after the last shown topic's seq
 * and appends, started when the list settles on its last row. loadingMore keeps that scroll path
 * from starting a second loadMore before the first answers. The first page is reloaded on becoming
 * visible after more than five seconds hidden, and on a LoginEvent from EventBus, which the
 * fragment joins in onCreate and leaves in onDestroy.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.R;
import cn.galvivo.bean.UserTopicData;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.adapter.NewUserTopicAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user page's 帖子 tab: the posts ("contents") a user published, a page at a time, through
 * NewUserTopicAdapter.
 */
@SensorsDataFragmentTitle(title = "帖子")
public class NewUserTopicFragment extends BaseFragment {
    private int userId;
    private RecyclerView recyclerView;
    private NewUserTopicAdapter adapter;
    private RelativeLayout loadingView;
    private ConstraintLayout emptyView;
    private boolean loadingMore;
    /**
     * The length sent with every request, first page and later pages alike.
     */
    private int pageSize = 10;
    private boolean firstLoad = true;
    /**
     * Starts at creation time, so the five-second check in setUserVisibleHint has a value before
     * the tab was ever hidden.
     */
    private long lastHiddenTime = System.currentTimeMillis();

    /**
     * The id goes in under "userid", the key onCreate reads back.
     */
    public static NewUserTopicFragment newInstance(int userId) {
        Bundle args = new Bundle();
        args.putInt("userid", userId);
        NewUserTopicFragment fragment = new NewUserTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Without arguments userId stays 0, and that 0 is what the requests send.
        if (getArguments() != null) {
            userId = getArguments().getInt("userid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_user_topic, container, false);
        loadingView = view.findViewById(R.id.loading_layout);
        emptyView = view.findViewById(R.id.empty_none_mine_layout);
        emptyView.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.user_content_list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Skipped while a loadMore is outstanding; loadMore's answer clears the flag, even
                // when it failed.
                if (adapter == null || adapter.getTopics() == null || loadingMore) return;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    // Any manager that is not a LinearLayoutManager gives -1, which matches only a
                    // list whose count is 0.
                    int lastVisible = manager instanceof LinearLayoutManager
                            ? ((LinearLayoutManager) manager).findLastVisibleItemPosition() : -1;
                    if (lastVisible == manager.getItemCount() - 1) {
                        loadingMore = true;
                        List<UserTopicData> topics = adapter.getTopics();
                        // The last topic's seq is the cursor for the next page; with no topics
                        // "-1" is sent, the same cursor as the first page.
                        loadMore(topics.size() == 0 ? "-1" : topics.get(topics.size() - 1).getSeq());
                    }
                }
            }
        });
        adapter = new NewUserTopicAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Only on the user's own page does the last row get 96dp of space below it.
        if (getActivity() instanceof UserDetailActivity && ((UserDetailActivity) getActivity()).getMIsMine()) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                private int bottomSpace = AppUtil.dp2px(96);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = bottomSpace;
                    }
                }
            });
        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The first page is asked for here, as soon as the views exist, not when the tab is first
        // shown.
        loadTopics();
        firstLoad = false;
        return view;
    }

    /** Replaces the list with the first page; none shows the empty view. */
    public void loadTopics() {
        new AsyncTask<String, Integer, List<UserTopicData>>() {
            @Override
            protected List<UserTopicData> doInBackground(String... params) {
                return ServerApi.getUserTopicList("-1", pageSize, userId);
            }

            @Override
            protected void onPostExecute(List<UserTopicData> topics) {
                // The loading view goes away whatever the answer, including a failure.
                loadingView.setVisibility(View.GONE);
                if (adapter == null) return;
                // A failed request (null) and an empty page both show the empty view; setTopics
                // runs only for a non-empty page.
                if (topics != null && topics.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    adapter.setTopics(topics);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /** Appends the page after seq; an empty page says there is no more. */
    public void loadMore(final String seq) {
        new AsyncTask<String, Integer, List<UserTopicData>>() {
            @Override
            protected List<UserTopicData> doInBackground(String... params) {
                return ServerApi.getUserTopicList(seq, pageSize, userId);
            }

            @Override
            protected void onPostExecute(List<UserTopicData> topics) {
                loadingMore = false;
                // A null answer from a failed request gets the same no-more toast as an empty
                // page.
                if (topics == null || topics.size() == 0) {
                    ToastUtils2.showShortToast(getActivity(), "已经没有更多数据啦~");
                } else if (ValidationUtils.isCollectionNotEmpty(topics)) {
                    adapter.appendTopics(topics);
                }
            }
        }.execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // With no adapter yet there is nothing to fill; the page comes from onCreateView.
            if (adapter == null) {
                // the view is not made yet; onCreateView loads the first page
            } else if (firstLoad) {
                firstLoad = false;
                loadTopics();
            } else if (Math.abs(lastHiddenTime - System.currentTimeMillis()) > 5000) {
                loadTopics();
            }
        } else {
            // Each hide resets the clock that the next showing compares against.
            lastHiddenTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // the post opened from a card comes back with its counts now
            adapter.refreshPendingTopic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Delivered on the main thread; a login brings the list back to its first page.
        loadTopics();
    }
}
