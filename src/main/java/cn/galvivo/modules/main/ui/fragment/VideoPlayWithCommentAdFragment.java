/*
 * Shows a list of ad entries under a header view on the video page and loads them page by page
 * through a presenter that calls back into this fragment. The header view and adapter are built in
 * onViewCreated, and the host activity is cast in onActivityCreated, which then starts the first
 * load. That order matters because loadAds touches the adapter and reads the host's slideId. Later
 * pages are requested from the adapter's load-more callback, and lastSeq serves as the cursor.
 * Header actions such as like, follow, share and topic are sent on to the host activity's
 * presenter with the current slide.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import ads.AdSubscriber;
import ads.VideoAdView;

import app.business.VideoDetailPresenter;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.main.model.bean.VideoDetailAdListEntity;
import cn.galvivo.modules.main.ui.activity.VideoCommentHostActivity;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.main.ui.views.VideoWithCommentDetailHeadView;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.TopicAllDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import modules.LoadMoreModuleKt;

import org.json.JSONObject;

/**
 * Fragment under the video player that lists ad entries below a header view, pages them by the
 * last entry's seq, and forwards header actions to the host activity. It assumes the host is a
 * VideoCommentHostActivity (VideoPlayWithCommentActivity2 or _C); the cast in onActivityCreated fails otherwise.
 */
public class VideoPlayWithCommentAdFragment extends BaseFragment implements VideoWithCommentDetailHeadView.VideoDetailListener, VideoAdView, ActionCallback {
    public VideoWithCommentDetailHeadView headView;
    public DownloadPresenter adPresenter;
    public RecyclerView recyclerView;
    public VideoCommentHostActivity activity;
    public CustomProgressDialog progressDialog;
    public MyAdapter adapter;
    public AdSubscriber listPresenter;
    /**
     * Set by each loadAds call and read later by showLoading, so that a paging request does not
     * pop up the blocking progress dialog.
     */
    public boolean loadMore;
    public boolean firstLoad = true;
    /**
     * Read only when the adapter is built in onViewCreated, so setVideoId has to be called before
     * the view is created for the value to reach MyAdapter.
     */
    public int videoId;
    public LinkedList<VideoDetailAdListEntity.VideoDetailAdEntity> adList = new LinkedList<>();
    /**
     * Paging cursor: holds the seq of the last entry when the previous page request was made. It
     * starts at "0" and is set back to "0" on every fresh load.
     */
    public String lastSeq = "0";


    public VideoPlayWithCommentAdFragment() {

    }

    /**
     * Runs after onViewCreated, so headView and adapter already exist here. The host has to be set
     * before loadAds, because the request reads activity.slideId.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (VideoCommentHostActivity) getActivity();
        headView.setSlideId(activity.slideId);
        headView.setVideoPlayWithCommentPresenter(activity.videoPlayWithCommentPresenter);
        loadAds(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_ad, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public void sendGift(VideoSendGiftDialog.VideoGiftItem item, int img_count) {
        headView.onGiftSent(item, img_count);
    }

    /**
     * The presenter is created once, on first use, with this fragment as its view. Its responses
     * come back through showLoading, hideLoading and showAdList.
     */
    public void loadAds(boolean isLoadMore) {
        loadMore = isLoadMore;
        if (listPresenter == null) {
            listPresenter = new VideoDetailPresenter(this);
        }
        if (!isLoadMore) {
            // A fresh load drops the old entries before the request is sent, so showAdList appends
            // to an empty list. lastSeq is reset here.
            adList.clear();
            adapter.notifyDataSetChanged();
            this.lastSeq = "0";
            // The first page always starts at cursor "0" and asks for up to 20 entries.
            listPresenter.subscribeVideoAds(activity.slideId + "", "0", 20);
        } else {
            // When the list is empty, a load-more call sends no request at all.
            if (adList != null && adList.size() > 0) {
                // The local copy keeps the cursor from the previous request before the field is
                // moved to the newest entry's seq.
                String lastSeq = this.lastSeq;
                LogUtil.d("VideoPlayWithCommentAdFrag---", "refreshData, mSeq = " + this.lastSeq);
                VideoDetailAdListEntity.VideoDetailAdEntity lastEntity = adList.getLast();
                this.lastSeq = lastEntity.seq;
                // 判断是否已经请求完毕数据
                if (lastSeq == null || lastSeq.equals(this.lastSeq)) {
                    adapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    // 请求
                    listPresenter.subscribeVideoAds(activity.slideId + "", this.lastSeq, 20);
                }
            }
        }
    }

    public void refreshHeadView() {
        headView.updateLikeState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != adPresenter) {
            adPresenter.release();
        }
    }

    /**
     * Logs the event first and then opens the topic's detail screen.
     */
    @Override
    public void onTopicClick() {
        trackEvent(51603001);
        try {
            // This throws when the slide is not a Video or has no topic bean. The catch only logs
            // the error, so the click then does nothing beyond the analytics event.
            int topicId = ((Video) activity.slide).getTopicBaseBean().id;
            TopicAllDetailActivity.Companion.start(activity, topicId);
        } catch (Exception e1) {
            LogUtil.e(e1);
        }
    }

    /**
     * Sends an event only when the host's slide is a Video. The property map always holds
     * contentType, and authorId, topicId and contentId are added only when those values are
     * non-null.
     */
    public void trackEvent(int sensorEvent) {
        if (activity.slide != null) {
            if (activity.slide instanceof Video) {
                Video video = (Video) activity.slide;
                Integer userId = video.getUserId();
                TopicBaseBean topicBaseBean = video.getTopicBaseBean();
                Integer videoId = video.getIdInServer();
                HashMap<String, String> ppoties1 = new HashMap<>();
                ppoties1.put("contentType", "video");
                if (userId != null) {
                    ppoties1.put("authorId", String.valueOf(userId));
                }
                if (topicBaseBean != null) {
                    ppoties1.put("topicId", String.valueOf(topicBaseBean.id));
                }
                if (videoId != null) {
                    ppoties1.put("contentId", String.valueOf(videoId));
                }
                StatUtil.onEvent(sensorEvent, ppoties1);
            }
        }
    }

    /**
     * Runs its guards in a fixed order: login first, then a slide must be present, then the VIP
     * check. Any of them can end the share before the presenter is called with the slide id.
     */
    @Override
    public void onDoShare(int shareType, String permission) {
        if (!activity.videoPlayWithCommentPresenter.requireLogin()) {
            return;
        }

        if (activity.slide == null) {
            return;
        }

        if (activity.needBuyVip(MyApplication.getToString(R.string.flag_share))) {
            return;
        }

        activity.videoPlayWithCommentPresenter.shareVideo(activity.slideId + "", shareType, activity);
    }

    /**
     * Following needs a slide and a network connection. Without a network only a short toast is
     * shown.
     */
    @Override
    public void onFollowClick() {
        if (activity.slide != null) {
            if (NetworkUtil.isNetworkAvailable()) {
                activity.videoPlayWithCommentPresenter.followUser(activity.slide, activity);
            } else {
                ToastUtils2.showShortToast("暂无网络连接");
            }
        }

    }

    /**
     * Fires the head view's gift button click handler as if the user had tapped it.
     */
    public void clickSendButton() {
        headView.giftButton.callOnClick();
    }

    /**
     * This fires the head view's likeButton handler.
     */
    public void clickCommentButton() {
        headView.likeButton.callOnClick();
    }

    /**
     * This fires the head view's shareCircleView handler.
     */
    public void clickAvatar() {
        headView.shareCircleView.callOnClick();
    }

    /**
     * This fires the head view's shareFriendView handler.
     */
    public void clickTitle() {
        headView.shareFriendView.callOnClick();
    }

    /**
     * Builds the header view, the adapter, the click and load-more listeners, and the download
     * presenter. onActivityCreated relies on all of them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headView = new VideoWithCommentDetailHeadView(getActivity());
        headView.setListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter starts with no data and takes a copy of videoId as it stands now. A later
        // setVideoId call does not change the copy the adapter holds.
        adapter = new MyAdapter(null,videoId);
        adapter.addHeaderView(headView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                // The analytics data is read from adList, while the jump route is read from the
                // adapter's data at the same position. Both branches need entity.user to be
                // non-null.
                VideoDetailAdListEntity.VideoDetailAdEntity entity = adList.get(position);
                if ("course".equals(entity.type)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("pgc_user_id", entity.user.getId() + "");
                    map.put("video_id", videoId + "");
                    map.put("lesson_id", entity.item_id + "");
                    map.put("type", entity.place_type + "");
                    StatUtil.onEvent(63003009, map);
                } else {
                    // Entries that are not courses report item and user ids as a JSON object with
                    // an empty topicId.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("itemId", entity.item_id);
                    map.put("userId", entity.user.getId());
                    map.put("topicId", "");
                    StatUtil.onEvent(52109011, new JSONObject(map));
                }
                // Every entry, whatever its type, opens its route through the shared jump handler.
                UnifyJumpHandler.INS.jump(getActivity(), ((VideoDetailAdListEntity.VideoDetailAdEntity) baseQuickAdapter.getData().get(position)).route, false);
            }
        });
        // Each load-more callback from the adapter asks for the next page. Whether it goes out is
        // decided by the seq check in loadAds.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LogUtil.d("VideoPlayWithCommentAdFrag---", "load");
              loadAds(true);
            }
        });
        recyclerView.setAdapter(adapter);
        // Created here and released in onDestroy.
        adPresenter = new DownloadPresenter();
    }

    @Override
    public void onDoLike() {
        if (activity.slide != null) {
            activity.videoPlayWithCommentPresenter.likeSlide(activity.slide,
                    activity.dm_trace_id, activity.dm_scene_id,activity.dm_item_id,"dolike");
        }
    }

    public void onFollow() {
        headView.updateFollowState();
    }


    public void updateCounts() {
        headView.playLikeAnimation();
    }

    public void setSlide2(Slide slide2) {
        if (headView != null) {
            headView.setSlide(slide2);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d("VideoPlayWithCommentAdFrag---", "onHiddenChanged" + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Only a fresh load shows the dialog, and the dialog is reused once it exists. A timer closes
     * it after 3000 ms even if hideLoading never arrives.
     */
    @Override
    public void showLoading() {
        if (!loadMore) {
            if (null == progressDialog) {
                progressDialog = AppUtil.showProgressDialog(activity, "正在加载中...");
            } else {
                progressDialog.show();
            }
            MyApplication.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtil.safeDismiss(progressDialog);
                }
            }, 3000);
        }
    }

    public void setVideoId(int videoId) {
        this.videoId=videoId;
    }


    @Override
    public void hideLoading() {
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * Called by the host as an action callback, and always reloads from the first page.
     */
    @Override
    public void execute() {
        loadAds(false);
    }


    /**
     * A null or empty response marks paging as finished, on a fresh load as well as on a later
     * page.
     */
    @Override
    public void showAdList(VideoDetailAdListEntity entity) {
        if (null == entity || entity.list == null || entity.list.size() == 0) {
            LogUtil.d("VideoPlayWithCommentAdFrag---", "showAdList list == null");
            adapter.getLoadMoreModule().loadMoreEnd();
            return;
        }
        LogUtil.d("VideoPlayWithCommentAdFrag---", "showAdList list != null");
        if (null != adapter) {
            adList.addAll(entity.list);
            // The first non-empty response gives adList to the adapter as its data. Later
            // responses only append to adList and ask the adapter to redraw.
            if (adapter.getData() == null || adapter.getData().size() == 0) {
                adapter.setNewInstance(adList);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // Lets the load-more module accept the next scroll-triggered request.
        adapter.getLoadMoreModule().loadMoreComplete();
    }

    /**
     * Binds one ad entry to item_video_ad and offers a load-more module. videoId is kept here only
     * for the course impression event.
     */
    public static class MyAdapter extends BaseQuickAdapter<VideoDetailAdListEntity.VideoDetailAdEntity, BaseViewHolder> implements LoadMoreModule {
        public int videoId;
        public MyAdapter(List<VideoDetailAdListEntity.VideoDetailAdEntity> data, int videoId) {
            this(R.layout.item_video_ad, data);
            this.videoId = videoId;
        }

        public MyAdapter() {
            this(R.layout.item_video_ad, null);
        }

        public MyAdapter(int layoutResId, @Nullable List<VideoDetailAdListEntity.VideoDetailAdEntity> data) {
            super(layoutResId, data);
        }

        /**
         * Called by the adapter base class to obtain the load-more module that the fragment uses
         * through getLoadMoreModule.
         */
        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter baseQuickAdapter) {
            return LoadMoreModuleKt.createLoadMoreModule(this, baseQuickAdapter);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
            super.onBindViewHolder(baseViewHolder, position);
        }

        /**
         * The title and entity.type are trimmed, so both must be non-null. The user's id and icon
         * are read before any type check.
         */
        @Override
        public void convert(BaseViewHolder baseViewHolder, VideoDetailAdListEntity.VideoDetailAdEntity entity) {
            baseViewHolder.setText(R.id.tv_title,entity.title.trim());
            ImageLoader.loadImage(getContext().getApplicationContext(), entity.logo_url, 0, (ImageView) baseViewHolder.getView(R.id.img_logo));
            ((HeadIconView)baseViewHolder.getView(R.id.head_icon_course)).setUserIcon(entity.user.getId(),entity.user.getIconUrl(),0);
            // The "live" check trims the type, but the "course" check below does not. Any type
            // other than "live" and "course" falls into the else branch.
            if(entity.type.trim().equals("live")){
                baseViewHolder.getView(R.id.tv_live_course).setVisibility(View.VISIBLE);
                baseViewHolder.getView(R.id.tv_course_name).setVisibility(View.VISIBLE);
                baseViewHolder.getView(R.id.head_icon_course).setVisibility(View.VISIBLE);
                if(ValidationUtils.isStringNotEmpty(entity.desc)){
                    baseViewHolder.setText(R.id.tv_name ,entity.desc.trim());
                }
                baseViewHolder.getView(R.id.iv_state).setVisibility(View.GONE);
            } else if ("course".equals(entity.type)){
                baseViewHolder.getView(R.id.head_icon_course).setVisibility(View.VISIBLE);
                baseViewHolder.getView(R.id.tv_live_course).setVisibility(View.VISIBLE);
                baseViewHolder.setText(R.id.tv_live_course,entity.btn_text);
                if (null != entity.user){
                    baseViewHolder.setText(R.id.tv_name ,entity.user.getName());
                }
                baseViewHolder.getView(R.id.tv_course_name).setVisibility(View.GONE);
                ImageLoader.loadImageNoPlaceholder(getContext().getApplicationContext(), entity.status_icon, 0, (ImageView) baseViewHolder.getView(R.id.iv_state));
                baseViewHolder.getView(R.id.iv_state).setVisibility(View.VISIBLE);
                Map<String, String> map = new HashMap<>();
                map.put("pgc_user_id", entity.user.getId() + "");
                map.put("video_id", videoId + "");
                map.put("lesson_id", entity.item_id + "");
                map.put("type", entity.place_type + "");
                // This impression event goes out each time a course row is bound, so scrolling a
                // row back into view sends it again.
                StatUtil.onEvent(63003008, map);
            }else{
                // The fallback layout hides the live/course labels, the head icon and the state
                // icon, and shows only desc when it is non-empty.
                baseViewHolder.getView(R.id.tv_live_course).setVisibility(View.GONE);
                baseViewHolder.getView(R.id.tv_course_name).setVisibility(View.GONE);
                baseViewHolder.getView(R.id.head_icon_course).setVisibility(View.GONE);
                if(ValidationUtils.isStringNotEmpty(entity.desc)){
                    baseViewHolder.setText(R.id.tv_name ,entity.desc.trim());
                }
                baseViewHolder.getView(R.id.iv_state).setVisibility(View.GONE);
            }

        }
    }
}
