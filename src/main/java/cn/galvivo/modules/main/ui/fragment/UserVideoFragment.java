/*
 * Shows one user's videos in a vertical list, loading the first page in an AsyncTask and each
 * further page when scrolling stops on the last item, keyed by the last item's seq. Adapter
 * callbacks record header start, play start and tail start/end times. reportPlayAction turns those
 * times into clipped durations and sends one play report when the fragment is hidden or destroyed.
 * The playPending flag arms each report: onLoadEnd sets it, and a report, a new load, an idle
 * scroll or an empty list clears it. EventBus events edit or remove items in place, or reload the
 * whole list.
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
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.R;
import cn.galvivo.bean.UserVideoData;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.CommentEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.PrivacyVideoEvent;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.VideoActionInfo;
import cn.galvivo.modules.main.ui.adapter.UserVideoAdapter;
import cn.galvivo.modules.topic.event.TopicContentDeleteEvent;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.utils.event.CommonShareDeleteEvent;
import cn.galvivo.bean.eventbus.LikeEvent;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import json.JsonUtil;

import state.FragmentState;

import feed.callback.HonorPieceCallback;
import feed.callback.UploadProgressListener;
import feed.callback.UserVideoCallback;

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

import api.ApiClient;

@SensorsDataFragmentTitle(title = "视频")
public class UserVideoFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public UserVideoAdapter videoAdapter;
    public LinearLayoutManager layoutManager;
    public RelativeLayout loadingView;
    public ConstraintLayout emptyView;
    public boolean remoteLoaded;
    /**
     * Page size passed to both the first-page and the next-page server calls.
     */
    public int pageSize = 10;
    /**
     * Set when a next-page request starts and cleared in its onPostExecute; while true,
     * scroll-idle events are ignored, so only one page request runs at a time.
     */
    public boolean loadingMore;
    public TextView followCountView;
    public TextView fansCountView;
    /**
     * Id of the video whose play is reported; 0 means nothing to report, since reportPlayAction
     * requires a value above 0.
     */
    public int videoId = 0;
    /**
     * Total duration sent in the report: the video's own duration, plus headerLimit and tailLimit
     * when a honor piece has them.
     */
    public long accumulatedDuration;
    public long playStartTime;
    public long headerStartTime;
    /**
     * Upper bound for the header time in reportPlayAction, where it is compared with seconds.
     */
    public long headerLimit;
    public long tailStartTime;
    public long tailEndTime;
    public long tailLimit;
    public HonorPieceInfo honorPieceInfo;
    /**
     * Last progress value from the adapter's progress reporter, sent as play_time.
     */
    public float playProgress;
    public boolean firstLoad = true;
    /**
     * Armed by onLoadEnd and cleared before a report is sent, so each armed play is reported at
     * most once.
     */
    public boolean playPending;
    /**
     * Time the fragment was last hidden; on becoming visible again, a gap over 5000 ms reloads the
     * list.
     */
    public long lastHiddenTime = System.currentTimeMillis();
    public int userId;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * The id is stored under "userid" and read back in onCreate; without arguments userId stays 0.
     */
    public static UserVideoFragment newInstance(int uid) {
        Bundle args = new Bundle();
        args.putInt("userid", uid);
        UserVideoFragment videoFragment = new UserVideoFragment();
        videoFragment.setArguments(args);
        return videoFragment;
    }

    @Override
    public void onLazyLoad() {
        // Lazy loading fetches the list only on Wi-Fi; onCreateView loads it in every case.
        if (NetworkUtil.isWifiNetwork()) {
            loadVideoList();
        }
    }

    /**
     * Called through the adapter's onDataLoaded callback. The callback gets the piece, or null on
     * error, before the fields are updated, so it must not read honorPieceInfo or
     * accumulatedDuration.
     */
    public final void loadHonorPiece(int pieceId, List<UserVideoData> srcList, int index, HonorPieceCallback callback) {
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
                        callback.onPieceSelected(infoBaseResponse.data);
                        honorPieceInfo = infoBaseResponse.data;
                        videoId = pieceId;
                        // The index check keeps srcList.get from throwing when the list has fewer
                        // items than the given index.
                        if (infoBaseResponse.data != null && srcList.size() > index) {
                            UserVideoData data = srcList.get(index);
                            UserVideoData.Video video = JsonUtil.fromJson(data.getTarget(), UserVideoData.Video.class);
                            // The base duration comes from the video JSON stored as the item's
                            // target. The header and tail lengths below are added to it.
                            accumulatedDuration = video.duration;

                            if (infoBaseResponse.data.getHeader() != null
                                    && infoBaseResponse.data.getHeader().getBackground() != null
                                    && infoBaseResponse.data.getHeader().getBackground().getJson_conf() != null
                                    && infoBaseResponse.data.getHeader().getBackground().getJson_conf().getParam() != null) {
                                int frameCount = infoBaseResponse.data.getHeader().getBackground().getJson_conf().getParam().getFrame_count();
                                // Integer division: a frame_count of 250 gives 12, which becomes
                                // headerLimit and is added to accumulatedDuration.
                                frameCount = frameCount / 20;
                                headerLimit = frameCount;
                                accumulatedDuration += headerLimit;
                            }

                            // The tail gets the same null-guarded chain as the header; if any link
                            // is missing, tailLimit keeps its earlier value and adds nothing.
                            if (infoBaseResponse.data.getTail() != null
                                    && infoBaseResponse.data.getTail().getBackground() != null
                                    && infoBaseResponse.data.getTail().getBackground().getJson_conf() != null
                                    && infoBaseResponse.data.getTail().getBackground().getJson_conf().getParam() != null) {
                                int frameCount = infoBaseResponse.data.getTail().getBackground().getJson_conf().getParam().getFrame_count();
                                frameCount = frameCount / 20;
                                tailLimit = frameCount;
                                accumulatedDuration += tailLimit;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callback.onPieceSelected(null);
                    }
                });
    }

    /**
     * prevSeq is the seq of the last loaded video, or "-1" when the list is empty; the result is
     * appended, never replacing the list.
     */
    public void loadMoreVideos(String prevSeq) {
        new AsyncTask<String, Integer, Integer>() {
            private List<UserVideoData> videos;

            @Override
            protected Integer doInBackground(String... params) {
                videos = ServerApi.getUserVideoList(prevSeq, pageSize, userId);
                return 1;
            }

            protected void onPostExecute(Integer result) {
                // An empty or null page means the end of the list: it shows a toast and releases
                // loadingMore. Both branches must clear the flag, or scrolling would never request
                // again.
                if (videos == null || videos.size() == 0) {
                    loadingMore = false;
                    ToastUtils2.showShortToast(getActivity(), "已经没有更多数据啦~");
                } else {
                    if (result == 1 && ValidationUtils.isCollectionNotEmpty(videos)) {
                        videoAdapter.appendVideos(videos);
                    }
                    loadingMore = false;
                }
            }

        }.execute();
    }


    /**
     * Replaces the list with the first page, and also fills the follow and fans counters from the
     * same response.
     */
    public final void loadVideoList() {
        new AsyncTask<String, Integer, VideoListResult>() {
            private List<UserVideoData> videos;

            @Override
            protected VideoListResult doInBackground(String... params) {
                VideoListResult videoListResult = ServerApi.getUserVideos(pageSize, userId);
                videos = videoListResult.videos;
                remoteLoaded = false;
                return videoListResult;
            }

            protected void onPostExecute(VideoListResult videoListResult) {
                loadingView.setVisibility(View.GONE);
                // Returns early if the adapter does not exist yet. An empty result only shows the
                // empty view; the adapter's current items are not cleared.
                if (videoAdapter == null) return;
                LogUtil.debug("UserVideoFragment---", "onPostExecute， remoteData = " + videos);
                if (videos != null && videos.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    followCountView.setText(NumberFormatUtil.format(videoListResult.followCount));
                    fansCountView.setText(NumberFormatUtil.format(videoListResult.fansCount));
                    videoAdapter.setVideos(videos);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

        }.execute();
    }

    public final void reportPlayAction(boolean closeModule) {
        // If the header started but no playback start was recorded after it, the header span is
        // closed at the current time so buffTime is not negative.
        if (headerStartTime != 0 && playStartTime < headerStartTime) {
            playStartTime = System.currentTimeMillis();
        }
        // Header time is the gap from header start to play start in seconds: header at 1000 ms and
        // play at 4500 ms give 3.5 s.
        float buffTime = ((float) (playStartTime - headerStartTime)) / 1000;
        // A tail that started but never ended is closed at the current time, so tailTime is not
        // negative.
        if (tailStartTime != 0 && tailEndTime == 0) {
            tailEndTime = System.currentTimeMillis();
        }
        float tailTime = ((float) (tailEndTime - tailStartTime)) / 1000;
        // Both times are capped at their limits: a 3.5 s header with headerLimit 2 reports 2.
        // Without a honor piece both limits stay 0, so both are reported as 0.
        buffTime = buffTime >= headerLimit ? headerLimit : buffTime;
        tailTime = tailTime >= tailLimit ? tailLimit : tailTime;
        // All three conditions must hold: an armed play, a known video and a non-negative
        // duration. Otherwise no request is made and the timing state is left as it is.
        if (playPending && videoId > 0 && accumulatedDuration >= 0) {
            // Cleared before the request is sent, so a second call before the next onLoadEnd sends
            // nothing, whatever the request's outcome.
            playPending = false;
            VideoActionInfo videoActionInfo = new VideoActionInfo();
            videoActionInfo.setAction(0);
            videoActionInfo.setVideo_id(videoId);
            videoActionInfo.setPlay_time(playProgress);
            videoActionInfo.setPage(UserVideoFragment.class.getName());
            videoActionInfo.setDuration(accumulatedDuration);
            videoActionInfo.setHeader_time(buffTime);
            videoActionInfo.setTail_time(tailTime);
            videoActionInfo.setPlace(ColorvPlace.user_detail.name());
            //上报之后重置
            ApiClient.getInstance().getOrCreateApiService().reportVideoAction(videoActionInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                    .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(BaseResponse<EmptyResponse> emptyResponseBaseResponse) {
                            // Only success clears videoId and accumulatedDuration; on error they
                            // are kept, and a later armed report would reuse them.
                            if (videoAdapter != null) {
                                videoAdapter.setAutoResetEnabled(false);
                            }
                            videoId = 0;
                            accumulatedDuration = 0;
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_video, container, false);
        loadingView = view.findViewById(R.id.loading_layout);
        emptyView = view.findViewById(R.id.empty_none_mine_layout);
        emptyView.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.user_content_list);
        followCountView = view.findViewById(R.id.follow_count);
        fansCountView = view.findViewById(R.id.fans_count);
        // Paging is driven by scroll state, not by item binding.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Ignores scroll events while there is no adapter data or a next-page request is
                // still running.
                if (videoAdapter == null || videoAdapter.getVideos() == null) return;
                if (loadingMore) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Any scroll that comes to rest disarms the pending play report.
                    playPending = false;
                    RecyclerView.LayoutManager elm = recyclerView.getLayoutManager();
                    int lastVisible = -1;
                    if (elm instanceof LinearLayoutManager) {
                        lastVisible = ((LinearLayoutManager) elm).findLastVisibleItemPosition();
                    }
                    // Requests the next page only when the last adapter position is visible. With
                    // a layout manager that is not linear, lastVisible stays -1, which matches
                    // only an empty list.
                    if (lastVisible == recyclerView.getLayoutManager().getItemCount() - 1) {
                        loadingMore = true;
                        if (videoAdapter.getVideos().size() == 0) {
                            loadMoreVideos("-1");
                        } else {
                            loadMoreVideos(videoAdapter.getVideos().get(videoAdapter.getVideos().size() - 1).getSeq());
                        }
                    }
                }
            }
        });
        videoAdapter = new UserVideoAdapter(getActivity());
        // These callbacks are the only writers of the timing fields. Load start records the header
        // start, load end records the play start and arms the report, refresh start and end record
        // the tail, and empty clears everything.
        videoAdapter.setPageCallback(new UserVideoCallback() {
            @Override
            public void onDataLoaded(int id, List<UserVideoData> datas, int index, HonorPieceCallback callback) {
                loadHonorPiece(id, datas, index, callback);
            }

            @Override
            public void onLoadStart() {
                playPending = false;
                headerStartTime = System.currentTimeMillis();
                // Tail times are reset for each new load, so a tail from the previous video is not
                // mixed into this one.
                tailStartTime = tailEndTime = 0;
            }

            @Override
            public void onLoadEnd() {
                playStartTime = System.currentTimeMillis();
                playPending = true;
            }

            @Override
            public void onRefreshStart() {
                tailStartTime = System.currentTimeMillis();
            }

            @Override
            public void onRefreshEnd() {
                tailEndTime = System.currentTimeMillis();
            }

            @Override
            public void onEmpty() {
                playPending = false;
                headerStartTime = tailEndTime = tailStartTime = videoId = 0;
                accumulatedDuration = 0;
            }
        });
        // Progress always updates playProgress. The id and duration are overwritten only when
        // there is no honor piece with both a header and a tail, so the longer piece duration from
        // loadHonorPiece survives.
        videoAdapter.setProgressReporter(new UploadProgressListener() {
            @Override
            public void onProgress(int id, long seconds, float progress) {
                playProgress = progress;
                if (honorPieceInfo == null || honorPieceInfo.getHeader() == null || honorPieceInfo.getTail() == null) {
                    videoId = id;
                    accumulatedDuration = seconds;
                }
            }
        });
        recyclerView.setAdapter(videoAdapter);
        layoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Only on the user's own detail screen, the last item gets a 96 dp bottom offset.
        if (getActivity() instanceof UserDetailActivity && ((UserDetailActivity) getActivity()).getMIsMine()) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                int bottomOffset = AppUtil.dp2px(96.0F);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = bottomOffset;
                    }
                }
            });
        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Loads the first page as soon as the view exists and clears firstLoad, so the visibility
        // hint does not load the same page again.
        loadVideoList();
        firstLoad = false;
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before the view
        // exists; not every handler checks for a null adapter.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            userId = getArguments().getInt("userid");
        }
    }

    /**
     * Holds the counters and the first page that ServerApi.getUserVideos fills; it is read in
     * onPostExecute.
     */
    public static class VideoListResult {
        public int fansCount;
        public int followCount;
        public List<UserVideoData> videos;
    }

    @Override
    public void onPause() {
        if (videoAdapter != null) {
            // Before pausing, the adapter saves the watch progress and refreshes the item that
            // changed.
            videoAdapter.saveWatchProgress();
            videoAdapter.refreshChangedItem();
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible while already resumed, it calls the parent's onResume
        // again, so the parent's resume logic runs on tab switches too.
        if (isVisibleToUser && isResumed()) {
            super.onResume();
        }
        if (isVisibleToUser) {
            if (videoAdapter == null) {
                // the view is not made yet; onCreateView loads the first page
            } else if (firstLoad) {
                firstLoad = false;
                loadVideoList();
            } else {
                // A return within 5 s keeps the current list; a longer absence reloads it.
                if (Math.abs(lastHiddenTime - System.currentTimeMillis()) > 5000) {
                    loadVideoList();
                }
                if (videoAdapter != null) {
                    videoAdapter.setBindingActive(true);
                }
            }
        } else {
            // On hiding, binding is paused, the hide time is stored for the 5 s check, and the
            // pending play is reported.
            if (videoAdapter != null) {
                videoAdapter.setBindingActive(false);
            }
            lastHiddenTime = System.currentTimeMillis();
            reportPlayAction(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Like states are refreshed only when the fragment is the visible one.
        if (getUserVisibleHint()) {
            if (videoAdapter != null) {
                videoAdapter.refreshLikeState();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forces the report to be armed, so a known video is reported on destroy even after a
        // scroll cleared the flag; videoId and duration still gate it.
        playPending = true;
        reportPlayAction(true);
        EventBus.getDefault().unregister(this);
        if (videoAdapter != null) {
            videoAdapter.release();
        }
    }

    @Override
    public void onFragmentVisibleChange(FragmentState fragmentState, boolean parentUserVisible, boolean isRecreate) {
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent event) {
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent event) {
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LikeEvent event) {
    }

    /**
     * Updates the privacy fields inside the JSON target of the first video with a matching id and
     * redraws only that item; JSON errors are ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PrivacyVideoEvent event) {
        if (videoAdapter != null) {
            for (UserVideoData video : videoAdapter.getVideos()) {
                if (JsonUtil.fromJson(video.getTarget(), UserVideoData.Video.class).id == event.getVideoId()) {
                    JSONObject object = video.getTarget();
                    try {
                        object.put("privacy_type", event.getPrivacyType());
                        object.put("privacy_share_text", event.getPrivacyText());
                        video.setTarget(object);
                        int index = videoAdapter.indexOfVideo(video);
                        if (index != -1) {
                            videoAdapter.notifyItemChanged(index);
                        }
                    } catch (Exception ignore) {
                    }
                    // Stops after the first matching video, whether or not the update succeeded.
                    return;
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteVideoEvent event) {
        // Removal is delegated to the adapter's notion of its current video; the event's contents
        // are not read.
        videoAdapter.removeCurrentVideo();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TopicContentDeleteEvent event) {
        videoAdapter.removeCurrentVideo();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        //刷新操作
        this.loadVideoList();
    }

    /**
     * 刷新列表
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        //刷新操作
        this.loadVideoList();
    }

    /**
     * Compares the target's "id" string with the event id and removes only the first match from
     * the list the adapter returns. The list is edited through its iterator, then every item is
     * redrawn.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(CommonShareDeleteEvent event) {
        if (videoAdapter != null) {
            List<UserVideoData> dataList = videoAdapter.getVideos();
            if (CollectionUtils.isNotEmpty(dataList)) {
                Iterator<UserVideoData> iterator = dataList.iterator();
                while (iterator.hasNext()) {
                    UserVideoData vo = iterator.next();
                    if (vo.getTarget().optString("id").equals(event.id)) {
                        iterator.remove();
                        videoAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
