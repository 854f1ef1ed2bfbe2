/*
 * Shows one user's courses in a RecyclerView, with two count labels above the list, and loads them
 * a page at a time from the server. refreshData fetches the first page together with both counts
 * on an AsyncTask and replaces the adapter's items. loadMore appends the next page, using the last
 * item's seq as the cursor. The scroll listener starts loadMore when scrolling stops on the last
 * row, and the shared loadingMore flag keeps a second page request from starting while one is
 * running. A refresh also runs on first creation, on Wi‑Fi lazy load, on returning to the page
 * after more than five seconds hidden, and on login or VIP purchase events. The EventBus
 * registration made in onCreate is removed in onDestroy.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.R;
import cn.galvivo.bean.UserCourseData;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.CommentEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.adapter.UserCourseAdapter;
import cn.galvivo.modules.topic.event.TopicContentDeleteEvent;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.bean.eventbus.LikeEvent;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import state.FragmentState;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Supplies the page title that the Sensors Data analytics SDK records for this fragment.
 */
@SensorsDataFragmentTitle(title = "\u6559\u7a0b")
public class UserCourseFragment extends BaseFragment {

    /**
     * Created in onCreateView and null before then, which is why the scroll listener, onPause and
     * onResume check it first.
     */
    public UserCourseAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    public ConstraintLayout emptyLayout;     // 空数据时显示

    public boolean requesting;               //是否正在请求网络
    /**
     * The scroll listener sets this before calling loadMore, and loadMore's onPostExecute clears
     * it; while it is true, further scroll-to-bottom events are ignored.
     */
    public boolean loadingMore;              //是否在加载更多
    /**
     * Page size sent with both the first-page request and every load-more request.
     */
    public int pageSize = 20;
    /**
     * Left at 0 when no arguments were supplied; setUserVisibleHint skips its first-load branch in
     * that case.
     */
    public int userId;                       // 用户id

    /**
     * Makes the first refresh run once: whichever of onCreateView or the first visible
     * setUserVisibleHint gets there first clears it.
     */
    public boolean firstLoad = true;

    public RelativeLayout loadingLayout;

    public TextView totalCountView;
    public TextView pageCountView;

    /**
     * Set at construction and whenever the page is hidden; setUserVisibleHint compares it with the
     * current time to decide whether returning to the page should refresh.
     */
    public long lastRefreshTime;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public UserCourseFragment() {
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * The id is stored under "userid", the key onCreate reads back, so it is restored when the
     * framework recreates the fragment through the no-arg constructor.
     */
    public static UserCourseFragment newInstance(int userId) {
        Bundle args = new Bundle();
        args.putInt("userid", userId);
        UserCourseFragment fragment = new UserCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Refreshes here only on Wi‑Fi; on other networks the list is filled by the onCreateView and
     * visibility paths instead.
     */
    @Override
    public void onLazyLoad() {
        if (NetworkUtil.isWifiNetwork()) {
            refreshData();
        }
    }

    /**
     * seq is the paging cursor: the last loaded item's seq, or "-1" when the adapter holds no
     * items.
     */
    public void loadMore(String seq) {
        new AsyncTask<String, Integer, Integer>() {
            public List<UserCourseData> courses;

            @Override
            public Integer doInBackground(String... params) {
                // Runs off the main thread. The task result is always 1, so the list itself is
                // what tells onPostExecute whether anything arrived.
                courses = ServerApi.getUserCourseList(seq, pageSize, userId);
                return 1;
            }

            @Override
            public void onPostExecute(Integer success) {
                // A null or empty page clears loadingMore and shows a toast without touching the
                // adapter, so the next scroll to the bottom asks again with the same cursor.
                if (courses == null || courses.size() == 0) {
                    loadingMore = false;
                    ToastUtils2.showShortToast(getActivity(), "\u5df2\u7ecf\u6ca1\u6709\u66f4\u591a\u6570\u636e\u5566~");
                    return;
                }
                // The early return above guarantees a non-empty list here, so the new page is
                // appended after the existing items.
                if (success == 1 && ValidationUtils.isCollectionNotEmpty(courses)) {
                    adapter.addItems(courses);
                }
                // Cleared only after the items are added, so a new bottom-of-list check sees the
                // longer list.
                loadingMore = false;
            }
        }.execute();
    }

    /**
     * Loads the first page plus both counts and replaces whatever the adapter showed; callers
     * include onCreateView, onLazyLoad, setUserVisibleHint and the login and VIP events.
     */
    public final void refreshData() {
        new AsyncTask<String, Integer, CourseResult>() {

            public List<UserCourseData> courses;

            @Override
            public CourseResult doInBackground(String... params) {
                // Runs on the background thread; the list is kept in the task field so
                // onPostExecute can read it on the main thread.
                CourseResult result = ServerApi.getUserCourses(pageSize, userId);
                courses = result.courses;
                requesting = false;
                return result;
            }

            @Override
            public void onPostExecute(CourseResult result) {
                // Both overlay views are hidden first, and at most one of them is shown again
                // below.
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                if (adapter == null) {
                    return;
                }
                LogUtil.log("UserVideoFragment---", "onPostExecute\uff0c remoteData = " + courses);
                // With no courses, only the empty layout is shown; the count labels and any items
                // already in the adapter stay as they were.
                if (courses == null || courses.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    return;
                }

                // firstCount goes into totalCountView and secondCount into pageCountView, each
                // passed through NumberFormatUtil.format.
                totalCountView.setText(NumberFormatUtil.format(result.firstCount));
                pageCountView.setText(NumberFormatUtil.format(result.secondCount));

                // setItems replaces the list, unlike addItems in loadMore, which appends.
                adapter.setItems(courses);
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the subscriber methods below receive events for
        // the whole fragment lifetime, not just while the view exists.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            userId = getArguments().getInt("userid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_course, container, false);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);

        emptyLayout = (ConstraintLayout) view.findViewById(R.id.empty_layout);
        // Stays hidden until refreshData finds no courses.
        emptyLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_course);

        totalCountView = view.findViewById(R.id.tv_total_course_count);
        pageCountView = view.findViewById(R.id.tv_total_like_count);
        // Implements load-more: when scrolling stops and the last adapter row is visible, the next
        // page is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Before the adapter exists, or while it has no item list, there is nothing to
                // page from.
                if (null == adapter || null == adapter.getItems()) {
                    return;
                }

                if (loadingMore) {
                    return;
                }

                //判断是否滑动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The check runs only when scrolling comes to rest, so one fling produces at
                    // most one request.
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    // A layout manager that is not linear yields -1. The one set below is a
                    // LinearLayoutManager subclass, so the real position is used.
                    int lastVisibleItemPosition = manager instanceof LinearLayoutManager
                            ? ((LinearLayoutManager) manager).findLastVisibleItemPosition() : -1;
                    // Example: with 20 rows, a last visible position of 19 equals 20 - 1 and
                    // triggers loading. With 0 rows, the -1 from an empty list also equals 0 - 1.
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        //触发加载更多
                        loadingMore = true;
                        // An empty adapter has no last item to take a seq from, so "-1" is sent as
                        // the cursor.
                        if (adapter.getItems().size() == 0) {
                            loadMore("-1");
                        } else {
                            loadMore(adapter.getItems().get(adapter.getItems().size() - 1).getSeq());
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter is attached before the refreshData call below, so that call's onPostExecute
        // finds it non-null.
        adapter = new UserCourseAdapter(getActivity(), userId);
        recyclerView.setAdapter(adapter);
        layoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Only when the host is a UserDetailActivity whose getMIsMine returns true does the last
        // row get 96dp of extra space below it.
        if (getActivity() instanceof UserDetailActivity && ((UserDetailActivity) getActivity()).getMIsMine()) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                public int bottomSpace = AppUtil.dp2px(96);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only the item at the last adapter position gets the bottom offset; all other
                    // rows keep their default offsets.
                    if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = bottomSpace;
                    }
                }
            });
        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The first view creation loads data directly, and clearing firstLoad stops
        // setUserVisibleHint from loading the first page again.
        if (firstLoad) {
            refreshData();
            firstLoad = false;
        }

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean firstSet, boolean savedInstance) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent event) {
    }

    @Override
    public void onPause() {
        // The adapter is paused before the base class pauses the fragment.
        if (adapter != null) {
            adapter.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume can happen while the page is not the one shown, so the adapter reloads its
        // current data only when the visible hint is set.
        if (getUserVisibleHint()) {
            if (adapter != null) {
                adapter.loadCurrentData();
            }

        }
    }

    // viewpager中切换到这个fragment的回调方法
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This calls the base class onResume, not the override above, so adapter.loadCurrentData
        // does not run on this path.
        if (isVisibleToUser && isResumed())
            super.onResume();

        if (isVisibleToUser) {
            // 第一次进入
            if (firstLoad && userId != 0) {
                // firstLoad is cleared before the request. With userId 0 this branch is skipped
                // and only the time check below applies.
                firstLoad = false;
                refreshData();
            } else if (Math.abs(lastRefreshTime - System.currentTimeMillis()) > 1000 * 5) {
                refreshData();
            }
        } else {
            if (adapter != null) {
                // Leaving the page pauses the adapter and records the hide time that the
                // five-second check uses.
                adapter.pause();
            }
            lastRefreshTime = System.currentTimeMillis();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LikeEvent event) {
    }

    //删除视频事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteVideoEvent event) {
        // Removal of the affected row is left to the adapter's removeCurrent; the event's contents
        // are not read.
        adapter.removeCurrent();
    }

    //话题内容删除事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TopicContentDeleteEvent event) {
        adapter.removeCurrent();
    }

    /**
     * 重新获取数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        refreshData();
    }

    /**
     * 重新获取数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        refreshData();
    }

    /**
     * Result of ServerApi.getUserCourses: the first page of courses plus the two numbers shown in
     * the count labels.
     */
    public static class CourseResult {
        public List<UserCourseData> courses;
        public int firstCount;
        public int secondCount;
    }

}
