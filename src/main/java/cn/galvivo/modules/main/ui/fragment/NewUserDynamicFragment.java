/*
 * Shows one user's feed of dynamics in a RecyclerView and reports how one video in it was watched.
 * The first page comes from ServerApi.getUserDynamics on an AsyncTask, and scrolling idle at the
 * last row appends the page after the last item's seq. The adapter reports play phases through
 * resetCallback and playback through progressListener, which fill shared fields: video id,
 * progress, total duration and header and tail times. loadHonorPiece adds header and tail lengths
 * to the total duration. reportVideoAction sends these fields once when the fragment is hidden or
 * destroyed, and EventBus events edit or reload the list.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.bean.UserDynamicData;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.CommentEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.PrivacyVideoEvent;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.VideoActionInfo;
import cn.galvivo.modules.main.ui.adapter.UserDynamicAdapter;
import cn.galvivo.modules.topic.event.TopicContentDeleteEvent;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.CommonShareDeleteEvent;
import cn.galvivo.bean.eventbus.LikeEvent;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import cn.galvivo.utilcode.util.CollectionUtils;

import json.JsonUtil;

import state.FragmentState;

import feed.callback.HonorPieceCallback;
import feed.callback.ProgressListener;
import feed.callback.UserDynamicCallback;

import lifecycle.LifecycleBinder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@SensorsDataFragmentTitle(title = "动态")
public class NewUserDynamicFragment extends BaseFragment {
    /**
     * Read from the "userid" argument in onCreate and sent with every page request.
     */
    private int userId;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private UserDynamicAdapter adapter;
    private RelativeLayout emptyView;
    private ConstraintLayout loadingView;

    /**
     * True from the moment the scroll listener starts a next-page load until that task's
     * onPostExecute; while true the listener returns early, so only one next-page request runs at
     * a time.
     */
    private boolean loadingMore;

    /**
     * Used as the page size for both the first-page and the next-page requests.
     */
    private int pageSize = 10;

    /**
     * Cleared once onCreateView has loaded, so setUserVisibleHint then takes its timed-reload
     * branch instead of loading again.
     */
    private boolean firstLoad = true;
    /**
     * Set each time the fragment is hidden; on showing again the list reloads only if more than
     * 5000 ms have passed.
     */
    private long lastHiddenTime = System.currentTimeMillis();

    /**
     * Wall-clock milliseconds set by resetCallback, with 0 meaning the mark is not set;
     * reportVideoAction turns each end minus start into seconds.
     */
    private long headerStartTime;
    private long headerEndTime;
    private long tailStartTime;
    private long tailEndTime;
    /**
     * Header and tail lengths from the honor piece, used by reportVideoAction as upper bounds;
     * they stay 0 when no piece was loaded, which caps both times at 0.
     */
    private long maxHeaderTime;
    private long maxTailTime;


    /**
     * Stores the id under "userid", the key onCreate reads back.
     */
    public static NewUserDynamicFragment newInstance(int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("userid", userId);
        NewUserDynamicFragment fragment = new NewUserDynamicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLazyLoad() {
        if (NetworkUtil.isWifiNetwork()) loadDynamics();
    }

    /**
     * isTracking gates reportVideoAction, and videoId 0 means no video to report.
     */
    private boolean isTracking;
    private float playProgress;
    private int videoId = 0;
    private long totalDuration;
    private HonorPieceInfo honorPiece;

    /**
     * Fetches the honor video detail, and when it is present sets totalDuration to the base video
     * duration plus header and tail lengths. Example: duration 30, header frame_count 60 and tail
     * frame_count 40 give 30 + 3 + 2 = 35, with maxHeaderTime 3 and maxTailTime 2. The request is
     * bound to ON_DESTROY, so it is disposed when the fragment is destroyed.
     */
    private void loadHonorPiece(final int pieceId, final List<UserDynamicData> list, final int index, final HonorPieceCallback callback) {
        ApiClient.getInstance().getApiService().getSingleHonorVideoDetailRx(pieceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<HonorPieceInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResponse<HonorPieceInfo> infoBaseResponse) {
                        // The callback gets the data before the null check, so it can receive
                        // null.
                        callback.onPieceSelected(infoBaseResponse.data);
                        honorPiece = infoBaseResponse.data;
                        if (infoBaseResponse.data != null) {
                            videoId = pieceId;
                            // When index is past the end of list the base duration is not read,
                            // and the lengths below are added to whatever totalDuration already
                            // held.
                            if (list.size() > index) {
                                UserDynamicData.Video video = JsonUtil.fromJson(list.get(index).getTarget(), UserDynamicData.Video.class);
                                totalDuration = video.duration;
                            }
                            // If any level of the chain is null the header adds nothing and
                            // maxHeaderTime keeps its earlier value.
                            if (infoBaseResponse.data.getHeader() != null && infoBaseResponse.data.getHeader().getBackground() != null && infoBaseResponse.data.getHeader().getBackground().getJson_conf() != null && infoBaseResponse.data.getHeader().getBackground().getJson_conf().getParam() != null) {
                                int time = infoBaseResponse.data.getHeader().getBackground().getJson_conf().getParam().getFrame_count();
                                // Integer division: frame_count 59 gives 2, not 2.95.
                                time /= 20;
                                maxHeaderTime = time;
                                totalDuration += time;
                            }
                            if (infoBaseResponse.data.getTail() != null && infoBaseResponse.data.getTail().getBackground() != null && infoBaseResponse.data.getTail().getBackground().getJson_conf() != null && infoBaseResponse.data.getTail().getBackground().getJson_conf().getParam() != null) {
                                int time = infoBaseResponse.data.getTail().getBackground().getJson_conf().getParam().getFrame_count();
                                time /= 20;
                                maxTailTime = time;
                                totalDuration += time;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Marks phase boundaries the adapter reports: load start closes the header interval, refresh
     * start and end bound the tail interval, and onDataLoaded starts the honor piece request.
     */
    private UserDynamicCallback resetCallback = new UserDynamicCallback() {
        @Override
        public void onLoadStart() {
            // Stops tracking and stamps the header end.
            isTracking = false;
            headerEndTime = System.currentTimeMillis();
        }

        @Override
        public void onLoadEnd() {
            // A load end starts a new header phase, clears the header end mark and the tail times
            // and turns tracking on.
            headerStartTime = System.currentTimeMillis();
            headerEndTime = 0;
            tailEndTime = 0;
            tailStartTime = 0;
            isTracking = true;
        }

        @Override
        public void onRefreshStart() {
            // Opens the tail interval that onRefreshEnd closes.
            tailStartTime = System.currentTimeMillis();
        }

        @Override
        public void onRefreshEnd() {
            tailEndTime = System.currentTimeMillis();
        }

        @Override
        public void onEmpty() {
            // Clearing videoId makes the videoId > 0 check in reportVideoAction skip any report.
            isTracking = false;
            headerEndTime = 0;
            videoId = 0;
            totalDuration = 0;
        }

        @Override
        public void onDataLoaded(int pieceId, List<UserDynamicData> list, int index, HonorPieceCallback callback) {
            loadHonorPiece(pieceId, list, index, callback);
        }
    };

    /**
     * Progress is always kept, but id and duration are not overwritten when the honor piece has
     * both a header and a tail, so the total built by loadHonorPiece survives.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(int id, long duration, float progress) {
            playProgress = progress;
            if (honorPiece != null && honorPiece.getHeader() != null && honorPiece.getTail() != null) return;
            videoId = id;
            totalDuration = duration;
        }
    };

    /**
     * Fetches the page after cursor in the background. The list is kept in a task field because
     * doInBackground always returns 1.
     */
    public void loadMore(final String cursor) {
        new AsyncTask<String, Integer, Integer>() {
            private List<UserDynamicData> items;

            @Override
            protected Integer doInBackground(String... params) {
                items = ServerApi.getUserDynamicList(cursor, pageSize, userId);

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A null or empty page shows the no-more-data toast, clears loadingMore and leaves
                // the list as it was.
                if (items == null || items.size() == 0) {
                    loadingMore = false;
                    ToastUtils2.show(getActivity(), "已经没有更多数据啦~");
                    return;
                }
                if (result == 1){
                    if (ValidationUtils.isNotEmpty(items))
                        adapter.appendData(items);
                }
                loadingMore = false;
            }
        }.execute();
    }

    /**
     * Result of a first-page request; only dataList is read in this class.
     */
    public static class DynamicPage {
        public List<UserDynamicData> dataList;
        public String cursor;
        public String token;
    }

    private boolean refreshing;

    /**
     * Fetches the first page and replaces the adapter's data with it through setData.
     */
    private void loadDynamics() {
        new AsyncTask<String, Integer, DynamicPage>() {
            private List<UserDynamicData> items;

            @Override
            protected DynamicPage doInBackground(String... params) {
                DynamicPage page = ServerApi.getUserDynamics(pageSize, userId);
                items = page.dataList;
                refreshing = false;
                return page;
            }

            @Override
            protected void onPostExecute(DynamicPage page) {
                // The empty view is hidden on every result, before the null-adapter check.
                if (emptyView != null) emptyView.setVisibility(View.GONE);
                // With no adapter the view is not built yet, so the result is dropped.
                if (adapter == null) return;
                // An empty page shows loadingView and keeps the old adapter data.
                if (items == null || items.size() == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    loadingView.setVisibility(View.GONE);
                }
                adapter.setData(items);
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; every subscriber here runs on the main thread.
        EventBus.getDefault().register(this);
        if (getArguments() != null)
            userId = getArguments().getInt("userid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_user_dynamic, container, false);

        emptyView = (RelativeLayout) view.findViewById(R.id.rl_empty_view);
        loadingView = view.findViewById(R.id.clNewDynamicLoading);
        // Starts hidden; only loadDynamics shows it, for an empty first page.
        loadingView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.rothson_list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
               // Skips the check while a next-page load runs or before the adapter has data.
               if (adapter == null || adapter.getDataList() == null || loadingMore) return;

               // Every idle state turns tracking off, before the load-more check.
               if (newState == RecyclerView.SCROLL_STATE_IDLE) isTracking = false;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int lastVisibleItemPosition = -1;
                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }

                // True when the last visible position is the last index, for example 9 of 10 rows.
                // With nothing shown, NO_POSITION (-1) equals 0 - 1, so an empty list also passes.
                boolean shouldLoadMore = lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1;

                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && shouldLoadMore) {
                    loadingMore = true;
                    if (adapter.getDataList().size() == 0) {
                        // An empty list asks with cursor "-1"; otherwise the last item's seq is
                        // the cursor.
                        loadMore("-1");
                    } else {
                        UserDynamicData data = adapter.getDataList().get(adapter.getDataList().size() - 1);
                        loadMore(data.getSeq());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Both callbacks are set before the adapter is attached, so its first reports reach the
        // fields.
        adapter = new UserDynamicAdapter(getActivity());
        adapter.setProgressCallback(progressListener);
        adapter.setResetCallback(resetCallback);
        recyclerView.setAdapter(adapter);
        layoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // bottom space decoration
        if (getActivity() instanceof UserDetailActivity && ((UserDetailActivity) getActivity()).getMIsMine()) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                private int bottomSpace = AppUtil.dp2px(96);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    // bottom space
                    if (position == parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = bottomSpace;
                    }
                }
            });
        }
        // disable item change animation
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged, as used for privacy updates, rebinds the
        // row in place instead of cross-fading it.
        itemAnimator.setSupportsChangeAnimations(false);
        // firstLoad is cleared right after, so a later visible hint does not load the page a
        // second time.
        loadDynamics();
        firstLoad = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forces tracking on so the last watched video is reported if videoId > 0, before the
        // subscriptions end and the adapter is released.
        isTracking = true;
        reportVideoAction();
        EventBus.getDefault().unregister(this);
        if (adapter != null) adapter.release();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(CommonShareDeleteEvent event) {
        if (adapter != null) {
            final List<UserDynamicData> dataList = adapter.getDataList();
            if (CollectionUtils.isNotEmpty(dataList)) {
                Iterator<UserDynamicData> iterator = dataList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getTarget().optString("id").equals(event.id)) {
                        iterator.remove();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean first, boolean nextFirst) {
    }

    @Override
    public void onPause() {
        // Progress is reported and the pending item refreshed before super.onPause.
        if (adapter != null) {
            adapter.reportPlayProgress();
            adapter.refreshPendingItem();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are refreshed only while the fragment is the visible page.
        if (getUserVisibleHint()) {
            if (adapter != null) {
                adapter.refreshCurrentData();
            }
        }
    }

    /**
     * Closes any still-open header or tail interval at the current time, converts both to seconds,
     * caps them, and sends one report. Example: headerStartTime 1000 with end 0 at now 5500 gives
     * 4.5 s, which a maxHeaderTime of 3 caps to 3.
     */
    private void reportVideoAction() {
        if (headerStartTime != 0 && headerEndTime == 0)
            headerEndTime = System.currentTimeMillis();
        float headerTime = (float) (headerEndTime - headerStartTime) / 1000.0f;

        if (tailStartTime != 0 && tailEndTime == 0)
            tailEndTime = System.currentTimeMillis();
        float tailTime = (float) (tailEndTime - tailStartTime) / 1000.0f;

        // With no honor piece the caps are 0, so both times become 0 for any non-negative
        // interval.
        headerTime = headerTime >= maxHeaderTime ? maxHeaderTime : headerTime;
        tailTime = tailTime >= maxTailTime ? maxTailTime : tailTime;

        if (isTracking && videoId > 0 && totalDuration >= 0) {
            // Tracking is switched off first, so a second call before the next onLoadEnd sends
            // nothing.
            isTracking = false;

            VideoActionInfo info = new VideoActionInfo();
            info.setAction(0);
            info.setVideo_id(videoId);
            info.setPlay_time(playProgress);
            info.setPage(NewUserDynamicFragment.class.getName());
            info.setDuration(totalDuration);
            info.setHeader_time(headerTime);
            info.setTail_time(tailTime);
            info.setPlace(ColorvPlace.user_detail.name());

            ApiClient.getInstance().getOrCreateApiService().reportVideoAction(info)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(LifecycleBinder.bindUntil(NewUserDynamicFragment.this, Lifecycle.Event.ON_DESTROY))
                    .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // onSubscribe runs when the request starts, before any response, so
                            // auto play comes back and the video state is cleared whether the
                            // report succeeds or fails.
                            if (adapter != null) adapter.setAutoPlayEnabled(true);
                            videoId = 0;
                            totalDuration = 0;
                        }

                        @Override
                        public void onSuccess(BaseResponse<EmptyResponse> emptyResponseBaseResponse) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This calls the base class onResume, not the override above, so refreshCurrentData does
        // not run here.
        if (isVisibleToUser && isResumed()) super.onResume();

        // Shown with no adapter: nothing, since onCreateView loads. Shown on first load: load.
        // Otherwise exposure is enabled and the list reloads after a long absence. Hidden:
        // exposure off, time stamped, play reported.
        if (isVisibleToUser) {
            if (adapter == null) {
                // the view is not made yet; onCreateView loads the first page
            } else if (firstLoad) {
                loadDynamics();
                firstLoad = false;
            } else {
                if (adapter != null) adapter.setExposureReady(true);
                // Example: hidden at 10 000 ms and shown at 16 000 ms gives 6000 > 5000, so the
                // page reloads; at 14 000 ms only exposure is enabled.
                if (Math.abs(lastHiddenTime - System.currentTimeMillis()) > 5000) loadDynamics();
            }
        } else {
            if (adapter != null) adapter.setExposureReady(false);
            lastHiddenTime = System.currentTimeMillis();

            // Hiding the page sends the report for the video watched so far.
            reportVideoAction();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LikeEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteVideoEvent event) {
        // Both delete events remove the adapter's current row.
        adapter.removeCurrentData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TopicContentDeleteEvent event) {
        adapter.removeCurrentData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Login and VIP purchase both reload the first page.
        loadDynamics();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        loadDynamics();
    }

    /**
     * 更新私拍权限
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PrivacyVideoEvent event) {
        //get current data
        if (adapter != null) {
            // Parses each row's target as a video and updates only the first row whose id matches
            // the event. It writes the privacy type and share text into the target JSON and
            // redraws that row. A failing put is swallowed.
            for (UserDynamicData userDynamicData : adapter.getDataList()) {
                UserDynamicData.Video video = JsonUtil.fromJson(userDynamicData.getTarget(), UserDynamicData.Video.class);
                if (video.id == event.getVideoId()) {
                    JSONObject json = userDynamicData.getTarget();
                    try {
                        json.put("privacy_type", event.getPrivacyType());
                        json.put("privacy_share_text",event.getPrivacyText());
                        userDynamicData.setTarget(json);
                        // getDataPosition returns -1 when the row is not found, so no redraw is
                        // asked for.
                        int index = adapter.getDataPosition(userDynamicData);
                        if (index != -1) {
                            adapter.notifyItemChanged(index);
                        }
                    } catch (Exception e) {

                    }
                    break;
                }
            }
        }
    }
}
