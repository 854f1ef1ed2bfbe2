/*
 * Shows a vertically scrolling feed fetched from the server in pages of pageSize, and reloads it
 * on swipe, on pull in the blank view, on several EventBus events, and when the tab is shown again
 * after a minute. The first page replaces the adapter's items, while later pages are appended when
 * the list settles with its last row visible. The adapter's load callbacks and fetchHeaderInfo
 * record a video id, a duration and a start time, and reportViewAction sends them once when the
 * feed is hidden. The fragment is subscribed to EventBus from onCreate to onDestroy, and sticky
 * upload events drive an upload progress panel.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.galvivo.basics.bean.AddBlackListEvent;
import cn.galvivo.bean.QuanDataV5;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.CommentEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.RecUserFollowEvent;
import cn.galvivo.bean.eventbus.RecommendSettingEvent;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.SelectMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.VideoActionInfo;
import cn.galvivo.modules.main.model.bean.RefreshMainTabEventEntity;
import cn.galvivo.modules.main.ui.adapter.QuanAdapterV5;
import cn.galvivo.modules.main.ui.event.QuanCurTabEvent;
import cn.galvivo.modules.main.ui.event.QuanOuterTabSelectEvent;
import cn.galvivo.modules.short_video_record.model.SVUploadDeleteEvent;
import cn.galvivo.modules.short_video_record.model.SVUploadEvent;
import cn.galvivo.modules.short_video_record.service.ShortVideoRecordUpLoadService;
import cn.galvivo.modules.short_video_record.view.SVUploadPanel;
import cn.galvivo.modules.topic.event.TopicContentDeleteEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.utils.event.CommonShareDeleteEvent;
import cn.galvivo.bean.eventbus.LikeEvent;
import cn.galvivo.utils.event.LoginEvent;

import com.andview.refreshview.XRefreshView;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import json.JsonUtil;

import analytics2.StatUtil;

import state.FragmentState;

import feed.callback.HonorPieceCallback;
import feed.callback.QuanDataCallback;

import api.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import lifecycle.LifecycleBinder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

@SensorsDataFragmentTitle(title = "关注")
public class Quan5Fragment extends BaseFragment {

    /**
     * Created in onCreateView; several event handlers below call it without a null check, so they
     * rely on the view having been built.
     */
    public QuanAdapterV5 adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Used as the page size for both the first-page request and each appended page.
     */
    public int pageSize = 20;

    /**
     * Set by fetchHeaderInfo and sent as the duration by reportViewAction.
     */
    public long totalDuration;
    /**
     * Holds the id passed to fetchHeaderInfo; reportViewAction sends it as the video id.
     */
    public int position = 0;
    /**
     * Set when the adapter reports onLoadEnd; the viewing time sent later is measured from here.
     */
    public long viewStartTime;
    /**
     * The outer and current tab flags are each set by their own event, and the feed counts as
     * visible only while both are true.
     */
    public boolean outerTabVisible = true;
    public boolean curTabVisible = true;
    /**
     * True from onLoadEnd until a report is sent, a new load starts, or a scroll settles, so each
     * viewing is reported at most once.
     */
    public boolean pendingReport = false;

    public RecyclerView recyclerView;
    public View loginButton;
    public BlankView blankView;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Mirrors setUserVisibleHint; loadFeed returns at once while this is false.
     */
    public boolean userVisible;
    /**
     * When true, the next loadFeed passes true to the request even off Wi-Fi, and the background
     * thread clears it after that one request.
     */
    public boolean forceRefresh;
    public boolean skipInitialLoad = false;
    public boolean firstLoad = true;
    public boolean loadingMore = false;
    public RelativeLayout loadingLayout;
    /**
     * Starts at construction time, so refreshIfStale does not reload during the first minute.
     */
    public long lastRefreshTime = System.currentTimeMillis();
    /**
     * 60,000 ms, the gap after which refreshIfStale reloads.
     */
    private static final long REFRESH_INTERVAL = 60 * 1000L;
    public SVUploadPanel uploadPanel;

    @Override
    public void onLazyLoad() {
        // The lazy load happens only on Wi-Fi; on other networks the first load waits for
        // setUserVisibleHint or a refresh.
        if (NetworkUtil.isWifiNetwork()) {
            loadFeed();
        }
    }

    public final boolean isFeedVisible() {
        // For example, with the outer tab shown but the current sub-tab hidden, this returns false
        // and the adapter is told the feed is hidden.
        return curTabVisible && outerTabVisible;
    }

    @SuppressLint("AutoDispose")
    public final void fetchHeaderInfo(final int position, @NonNull final List<QuanDataV5> items, final int index, final HonorPieceCallback callback) {
        // Binding to ON_DESTROY stops the callbacks from reaching a destroyed fragment; the
        // request and its parsing run on the io scheduler and the results are handled on the main
        // thread.
        ApiClient.getInstance().getContentApi().getSingleHonorVideoDetailRx(position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<HonorPieceInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(BaseResponse<HonorPieceInfo> response) {
                        // The callback receives the data before the null check, so the adapter is
                        // told even when the response carries no data.
                        callback.onPieceSelected(response.data);
                        if (response.data != null) {
                            // The index is checked against the current list, because the list may
                            // have been replaced since the adapter asked.
                            if (items.size() > index) {
                                QuanDataV5.Video video = JsonUtil.fromJson(items.get(index).getTarget(), QuanDataV5.Video.class);
                                Quan5Fragment.this.position = position;
                                Quan5Fragment.this.totalDuration = video.duration;
                                if (response.data.getHeader() != null && response.data.getHeader().getBackground() != null
                                        && response.data.getHeader().getBackground().getJson_conf() != null
                                        && response.data.getHeader().getBackground().getJson_conf().getParam() != null) {
                                    // Integer division drops the fraction: a frame_count of 250
                                    // adds 12 to the duration, not 12.5.
                                    Quan5Fragment.this.totalDuration += response.data.getHeader().getBackground().getJson_conf().getParam().getFrame_count() / 20;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the callback still runs with null, and the stored position
                        // and duration keep their previous values.
                        callback.onPieceSelected(null);
                    }
                });
    }

    public final void refreshIfStale() {
        // The absolute value also triggers a reload if the clock moved backwards. For example,
        // 61,000 ms since the last refresh is more than 60,000, so the feed reloads.
        if(Math.abs(lastRefreshTime - System.currentTimeMillis()) > REFRESH_INTERVAL){
            loadFeed();
            // The timestamp is taken when the load starts, not when it finishes or succeeds.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * seq is the paging cursor: the seq of the last item shown, or "-1" when the list is empty.
     */
    public void loadMore(final String seq) {
        AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {

            private List<QuanDataV5> resultList;

            @Override
            protected Integer doInBackground(String... params) {
                resultList = ServerApi.getQuanList(seq, pageSize, false);
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // An empty page shows a toast and clears loadingMore, so the next time the list
                // settles at the bottom it asks again.
                if (resultList == null || resultList.size() == 0) {
                    loadingMore = false;
                    ToastUtils2.showShortToast(getActivity(), "已经没有更多数据啦~");
                    return;
                }
                // doInBackground always returns 1, so only the list check decides whether items
                // are appended.
                if (result == 1) {
                    if (ValidationUtils.isCollectionNotEmpty(resultList)) {
                        adapter.addItems(resultList);
                    }
                }
                // Clearing this lets the scroll listener start another page request.
                loadingMore = false;
            }
        };

        task.execute();
    }

    public final void showLoginPage(){
        RegisterAndLoginActivity.showActivity(getContext(), true, false);
    }

    /**
     * Carries one first-page response from the server; loadFeed reads only quanList from it.
     */
    public static class FeedResult {
        public String errorMessage;
        public String title;
        public String subtitle;
        public List<QuanDataV5> quanList;
        public List<User> users;
    }

    public final void loadFeed() {

        // No request is made while the fragment is not visible to the user.
        if(!userVisible){
            return;
        }

        AsyncTask<String, Integer, FeedResult> task = new AsyncTask<String, Integer, FeedResult>() {

            List<QuanDataV5> resultList;

            @Override
            protected FeedResult doInBackground(String... params) {
                // The second argument is true when a refresh was forced or the device is on Wi-Fi.
                FeedResult result = ServerApi.getStationQuan(pageSize, forceRefresh || NetworkUtil.isWifiNetwork(), false);
                resultList = result.quanList;
                // Cleared on the background thread after the request has been built.
                forceRefresh = false;
                return result;
            }

            @Override
            protected void onPostExecute(FeedResult result) {
                // The loading layout is hidden before the adapter check, so it goes away even if
                // nothing else is updated.
                loadingLayout.setVisibility(View.GONE);
                if(adapter == null){
                    return;
                }

                // An empty or missing result leaves the current items in place and only stops the
                // refresh spinner.
                if (resultList == null || resultList.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                adapter.setRecUsersFull(false);
                // The whole list is replaced, dropping any pages appended by loadMore.
                adapter.setItems(resultList);
                if (ValidationUtils.isCollectionNotEmpty(resultList)) {
                    recyclerView.scrollTo(0, 0);
                }

                if (ValidationUtils.isCollectionEmpty(resultList) && ServerHandler.isLoggedIn()) {
                    blankView.setVisibility(View.VISIBLE);
                    blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.quan_data_none));
                } else {
                    // A non-empty result hides any blank view left from an earlier load.
                    blankView.setVisibility(View.GONE);
                }
            }
        };

        task.execute();

    }

    @SuppressLint("AutoDispose")
    public final void reportViewAction() {
        // Runs only after onLoadEnd has armed a report and nothing has cleared it since.
        if (!pendingReport) {
            return;
        }
        // Negative values mean there is no valid video to report, so nothing is sent.
        if (position < 0 || totalDuration < 0) {
            return;
        }
        // Cleared before the request, so the next visibility event does not send the same view
        // again.
        pendingReport = false;

        // Milliseconds converted to seconds: a view that began 12,500 ms ago gives 12.5.
        float viewTime = (System.currentTimeMillis() - viewStartTime) / 1000.f;

        VideoActionInfo info = new VideoActionInfo();
        info.setAction(0);
        info.setVideo_id(position);
        info.setPlay_time(0.f);
        info.setPage(Quan5Fragment.class.getName());
        info.setDuration(totalDuration);
        info.setHeader_time(viewTime);
        info.setTail_time(0.f);
        info.setPlace(ColorvPlace.quan.name());

        // The request is not bound to the fragment's lifecycle, so it runs to completion even
        // after the fragment goes away.
        ApiClient.getInstance().getStatApi().reportVideoAction(info)
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<EmptyResponse> response) {
                        if (adapter != null) {
                            // After a report is accepted, autoplay is turned off in the adapter.
                            adapter.setAutoPlayEnabled(false);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is matched by the unregister in onDestroy, so events are received even
        // while the view is absent.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quan_5, container, false);
        // Top padding is the status bar height plus 44 dp, so the content starts below both.
        view.setPadding(0, StatusBarUtil.getStatusBarHeight() + AppUtil.dp2px(44.0F), 0, 0);

        loadingLayout = view.findViewById(R.id.loading_container);

        this.loginButton = view.findViewById(R.id.tv_login_button);
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginPage();
            }
        });

        blankView = view.findViewById(R.id.blankView);
        blankView.setPullRefreshEnable(true);
        blankView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The blank view's pull and the swipe layout both reload the first page.
                loadFeed();
            }
        });

        this.swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeed();
            }
        });

        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Paging waits until the adapter holds a list, and no second page is requested
                // while one is already loading.
                if (adapter == null || adapter.getItems() == null) {
                    return;
                }
                if (loadingMore == true) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Any scroll that comes to rest cancels a pending view report.
                    pendingReport = false;
                    int lastVisibleItem = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // The last row is visible when its position is count minus one; with 20 items,
                    // position 19 starts the next page.
                    if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1) {
                        loadingMore = true;
                        if (adapter.getItems().size() == 0) {
                            loadMore("-1");
                        } else {
                            loadMore(adapter.getItems().get(adapter.getItems().size() - 1).getSeq());
                        }
                    }
                }
            }
        });
        this.adapter = new QuanAdapterV5(getActivity());
        adapter.setListener(new QuanDataCallback() {
            @Override
            public void onDataLoaded(int position, List<QuanDataV5> items, int index, HonorPieceCallback callback) {
                fetchHeaderInfo(position, items, index, callback);
            }

            @Override
            public void onLoadStart() {
                pendingReport = false;
            }

            @Override
            public void onLoadEnd() {
                // The view timer starts when the adapter reports that its load ended, and a report
                // is armed.
                viewStartTime = System.currentTimeMillis();
                pendingReport = true;
            }
        });
        recyclerView.setAdapter(adapter);
        layoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        uploadPanel = (SVUploadPanel) view.findViewById(R.id.upload_panel);
        // onCancel starts the upload service, while onRetry posts an SVUploadDeleteEvent and hides
        // the panel.
        uploadPanel.setLinstener(new SVUploadPanel.UploadListener() {
            @Override
            public void onCancel() {
                Intent intent = new Intent(getActivity(), ShortVideoRecordUpLoadService.class);
                getActivity().startService(intent);
            }

            @Override
            public void onRetry() {
                EventBus.getDefault().post(new SVUploadDeleteEvent());
                uploadPanel.setVisibility(View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            // Pending history requests in the adapter are cancelled together with unregistering.
            adapter.cancelHistoryRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * These handlers are empty; they take these events and do nothing with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LikeEvent likeEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent commentEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent videoSendGiftEvent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug("MainHome---", "Quan5Fragment onResume");
        // Only the current item is refreshed, and only while the visible hint is true.
        if (getUserVisibleHint() && adapter != null) {
            adapter.refreshCurrentItem();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug("MainHome---", "Quan5Fragment onPause");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefreshMainTabEvent(RefreshMainTabEventEntity event){
        // Only index 0 reloads this feed; other indexes are ignored.
        if(event.getIndex() == 0){
            loadFeed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SelectMainTabEventEntity event){
        // Selecting the "follow" tab reloads only if the last refresh is older than a minute.
        if("follow".equals(event.getTabName())){
            refreshIfStale();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecommendSettingEvent event){
        loadFeed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteVideoEvent event){
        // Removes the adapter's current item without a new request.
        adapter.removeCurrent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(QuanOuterTabSelectEvent event) {
        outerTabVisible = event.getVisible();
        if (adapter != null) {
            adapter.setFeedVisible(isFeedVisible());
        }
        // Called on both show and hide; reportViewAction sends nothing unless a report is pending.
        reportViewAction();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TopicContentDeleteEvent event) {

        adapter.removeCurrent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event){
        loadFeed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event){
        loadFeed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecUserFollowEvent event){
        if (adapter == null && event != null) {
            return;
        }
        adapter.updateFollowState(event.action);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(QuanCurTabEvent event) {
        curTabVisible = event.getVisible();
        if (adapter != null) {
            adapter.setFeedVisible(isFeedVisible());
        }
        reportViewAction();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(CommonShareDeleteEvent event) {
        if (!TextUtils.isEmpty(event.id)) {
            // The id is parsed as an int, so a non-numeric id throws NumberFormatException.
            adapter.removeItemById(Integer.parseInt(event.id));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddBlackListEvent event) {
        // The item is removed only while this fragment is visible to the user.
        if(!getUserVisibleHint()) return;
        adapter.removeItemById(event.id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before anything else, so the loadFeed call below passes its visibility check.
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (userVisible && this.isResumed()) {
            LogUtil.debug("MainHome---", "Quan5Fragment super onResume");
            // Calls the base onResume directly, so this class's onResume, and its
            // refreshCurrentItem, does not run on this path.
            super.onResume();
        }

        if(isVisibleToUser){
            StatUtil.trackKeyValueEvent("tab_exp", new KeyValueEvent("tab_name", "home"), new KeyValueEvent("sub_tab_name", "follow"));

            // The first time the fragment becomes visible it loads, unless skipInitialLoad is set;
            // after that it reloads only when the last refresh is stale.
            if (firstLoad && !skipInitialLoad) {
                loadFeed();
                firstLoad = false;
            } else {
                refreshIfStale();
            }
        } else {
            // Hiding restarts the staleness timer: shown again after 30 s there is no reload,
            // after 90 s there is.
            lastRefreshTime = System.currentTimeMillis();
            reportViewAction();

        }
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean active, boolean immediate) {
    }

    /**
     * Sticky delivery passes the latest upload event on registration as well as later ones.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUploadMessageEvent(SVUploadEvent event) {
        // Type 0 shows the panel at zero progress with a thumbnail, 1 updates progress, 2 shows
        // failure, 3 shows success and hides the panel; other types are ignored.
        switch (event.type) {
            case 0:
                uploadPanel.setVisibility(View.VISIBLE);
                uploadPanel.showUploading();
                uploadPanel.setProgress(0);
                uploadPanel.setThumb(event.thumbPath);
                LogUtil.debug("Quan5Fragment", "svupload start thumbPath = " + event.thumbPath);
                break;
            case 1:
                uploadPanel.setProgress(event.progress);
                LogUtil.debug("Quan5Fragment", "svupload progress = " + event.progress);
                break;
            case 2:
                uploadPanel.showUploadFailed();
                LogUtil.debug("Quan5Fragment", "svupload fail");
                break;
            case 3:
                uploadPanel.setProgress(100);
                uploadPanel.showUploadSuccess();
                uploadPanel.setVisibility(View.GONE);
                LogUtil.debug("Quan5Fragment", "svupload success");
                break;
            default:
                break;

        }
    }
}
