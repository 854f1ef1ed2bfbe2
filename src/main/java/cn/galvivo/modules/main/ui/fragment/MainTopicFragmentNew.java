/*
 * Shows a vertical list of topics and loads it through background tasks: loadTopics runs a
 * TopicListTask only while userVisible, and loadTopicPage runs a TopicPageTask for a given page
 * tag and size. Loads come from pull refresh on the swipe layout or the blank view, the first time
 * the page becomes visible, lazy load when RefreshPolicy allows, and EventBus events for tab
 * refresh, login and VIP purchase. lastRefreshTime, stamped on leaving the page or after a stale
 * reload, limits later visibility reloads and RefreshMainTabEventEntity reloads to one per 60 s.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.bean.NewTopicData;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.CommentEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.LikeEvent;
import cn.galvivo.utils.event.LoginEvent;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RefreshMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.event.RefreshMainTabEvent;
import cn.galvivo.modules.main.ui.adapter.TopicListAdapter;
import cn.galvivo.modules.topic.event.TopicContentDeleteEvent;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.util.RefreshPolicy;
import state.FragmentState;

import com.andview.refreshview.XRefreshView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTopicFragmentNew extends BaseFragment {
    /**
     * Copied from setUserVisibleHint; loadTopics does nothing while it is false.
     */
    private boolean userVisible;
    RelativeLayout contentLayout;
    private View loginPromptView;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView topicList;
    BlankView blankView;

    TopicListAdapter topicAdapter;
    boolean loadingMore;
    boolean hasMore;
    int pageSize = 20;
    /**
     * True until the first load; whichever of onCreateView and setUserVisibleHint sees the page
     * visible first does that load.
     */
    private boolean firstLoad = true;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (topicList!=null&&!(getActivity()==null||getActivity().isFinishing())) {
                switch (msg.what){
                    case 1:

                        break;
                }
            }
        }

    };
    private LinearLayoutManager linearLayoutManager;

    /**
     * Plain holder pairing a title and subtitle with a list of topics.
     */
    public static class TopicHolder {
        public String title;
        public String subtitle;
        public List<NewTopicData> topics;
    }

    /**
     * Stamped when the page is hidden and after each stale reload.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    private void refreshIfStale() {
        long time = lastRefreshTime;
        long nowTime = System.currentTimeMillis();
        // More than 60 000 ms either way reloads; e.g. hidden for 90 s then shown reloads, hidden
        // for 30 s does not.
        if (Math.abs(time - nowTime) > 60 * 1000L) {
            loadTopics();
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events also arrive while no
        // view exists and adapter users must check for null.
        EventBus.getDefault().register(this);
    }

    final void openLogin() {
        RegisterAndLoginActivity.showActivity(getContext(), true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_news, container, false);
        contentLayout = (RelativeLayout) view.findViewById(R.id.my_stub);
        loginPromptView = view.findViewById(R.id.login_prompt);
        loginPromptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
        blankView = (BlankView) view.findViewById(R.id.blankView);
        blankView.setPullRefreshEnable(true);
        // A pull on the blank view reloads the same list as the swipe layout.
        blankView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                loadTopics();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopics();
            }
        });
        topicList = (RecyclerView) view.findViewById(R.id.list);
        topicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
        topicAdapter = new TopicListAdapter(getActivity());
        topicList.setAdapter(topicAdapter);
        linearLayoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Change animations are then turned off, so item updates redraw in place without the
        // cross-fade.
        topicList.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) topicList.getItemAnimator()).setSupportsChangeAnimations(false);
        // If the page was made visible before its view existed, it loads now and
        // setUserVisibleHint will not repeat the first load.
        if (userVisible) {
            loadTopics();
            firstLoad = false;
        }
        return view;
    }

    @Override
    public void loadData(FragmentState options, boolean refresh, boolean showDialog) {

    }

    final void loadTopics() {
        // Nothing is queued while hidden, so a login or VIP event received then does not reload
        // later.
        if (!userVisible)
            return;
        new TopicListTask(this).execute(new String[0]);
    }

    /**
     * Lazy load fetches only when RefreshPolicy allows an automatic refresh.
     */
    @Override
    public void onLazyLoad() {
        if (RefreshPolicy.canAutoRefresh())
            loadTopics();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter is told it is shown only when the page is visible.
        if (getUserVisibleHint() && topicAdapter != null)
            topicAdapter.onShow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(RefreshMainTabEventEntity entity) {
        // Index 3 of this event is this page; it reloads only if the data is more than 60 s old.
        if (entity.getIndex() == 3) {
            refreshIfStale();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // When the page becomes visible while already resumed, the base class onResume runs again.
        if (isVisibleToUser && isResumed()) {
            super.onResume();
        }
        if (isVisibleToUser) {
            // The first visible moment loads unconditionally; later ones reload only if stale.
            if (firstLoad) {
                loadTopics();
                firstLoad = false;
            }else {
                refreshIfStale();
            }
        } else {
            // Leaving the page starts the 60 s staleness window.
            lastRefreshTime = System.currentTimeMillis();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefreshMainTabEvent(RefreshMainTabEvent entity) {
        // This event reloads without the 60 s check, unlike RefreshMainTabEventEntity.
        if (entity.getIndex() == 3) {
            loadTopics();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LikeEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteVideoEvent event) {
        // topicAdapter is null until onCreateView has run, so the event is ignored before then.
        if (topicAdapter != null)
            topicAdapter.onContentDeleted();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TopicContentDeleteEvent event) {
        if (topicAdapter != null)
            topicAdapter.onContentDeleted();
    }

    /**
     * Starts a TopicPageTask for one page identified by pageTag, with the given page size.
     */
    public void loadTopicPage(String pageTag, int pageSize) {
        new TopicPageTask(this, pageTag, pageSize).execute(new String[0]);
    }

    /**
     * Login and VIP purchase reload the list, still only while the page is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        loadTopics();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        loadTopics();
    }

}
