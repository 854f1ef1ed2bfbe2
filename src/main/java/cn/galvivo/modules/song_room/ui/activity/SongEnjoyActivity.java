/*
 * Shows the detail page of one song video: a header with the player, a list of comments, and a
 * bottom bar for like, share, gift and comment. Callers start it through ShowRequest and
 * showActivity, which put the id, place, recommendation trace ids and a keyboard flag into the
 * Intent. onCreate reads those values back, asks the presenter to fetch the video and builds the
 * views. The presenter replies through callbacks such as onGetVideo, onLiked, onDelete and
 * onDownLoadZip, which update the shared slide field and the bar. Player callbacks move the play
 * view into a full-screen container and feed the watch-time reports. EventBus events replay
 * actions after login and keep counts in step with other screens.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import popup.PopItem;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PrivacyResponse;
import cn.galvivo.bean.VideoSession;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.main.model.bean.VideoActionInfo;
import cn.galvivo.modules.main.ui.activity.VideoReportActivity;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.modules.main.ui.views.PlayFinishShareView;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.modules.song_room.ui.view.SongEnjoyHeaderView;
import cn.galvivo.ui.adapter.VideoPlayCommentOutAdapter;
import cn.galvivo.modules.topic.view.TopicHeaderView;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.MyFileManagerActivity;
import cn.galvivo.ui.activity.VideoNoteActivity;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.utils.SDCardUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ZipExtractor;
import cn.galvivo.broadcast.NetworkBroadcast;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.community.NetworkConfirmHelper;
import app.community.VideoInteractionPresenter;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media3.SlideExporter;
import cn.galvivo.modules.story.ui.activity.SensorsDataHelper;

import app.media3.ShareHelper;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import playback.VideoActionCallback;

import app.richtext.RichTextHelper;

public class SongEnjoyActivity extends BaseActivity implements View.OnClickListener, VideoInteractionPresenter.VideoInteractionListener
        , VideoActionCallback
        , NetworkBroadcast.NetworkListener, SongEnjoyHeaderView.Callback2, ColorvPlayView.PlayViewListener, TextAndEmojiInputView.TextAndEmojiInputCallback
        , VideoPlayCommentOutAdapter.CommentListener, PlayFinishShareView.ShareCallback, TopicHeaderView.TopicHeadListener {
    /**
     * Read from the "id" extra, and 0 when that extra is absent. It is also added as "audioId" to
     * every sendEvent call and sent with each play report.
     */
    public Integer videoId;
    public SongEnjoyHeaderView headerView;
    public TextView shareCountView, likeCountView;
    public LinearLayout shareView, likeView;
    public View commentView;
    public TextAndEmojiInputView inputView;
    public ImageView likeIcon;
    public RecyclerView commentList;
    public MyLinearLayoutManager layoutManager;
    /**
     * Comes from the "place" extra. onGetVideo stores it as the slide's category id, and
     * needBuyVip passes it on to the VIP center.
     */
    public String place;
    /**
     * Remembers the last value of scrolledDown, so the scroll listener acts only when the state
     * flips and not on every scroll pixel.
     */
    public boolean lastScrolledDown;
    /**
     * True while the first visible list position is above 0, which means the header row is no
     * longer the first row on screen.
     */
    public boolean scrolledDown;
    /**
     * Taken from the "showKeyBoard" extra. When it is true, refreshUI opens the comment input as
     * soon as the video has loaded.
     */
    public boolean showKeyBoard;
    /**
     * Shared by the delete and zip-download flows. onDelete and onDownLoadZip each close it with
     * AppUtil.safeDismiss.
     */
    public Dialog progressDialog;
    /**
     * videoSetting sets its settingVideo to the current slide. onActivityResult then hands the
     * session to SlideExporter, so export results can be matched to that video.
     */
    public VideoSession videoSession;
    public ShareHelper shareHelper;
    public Button menuButton;
    public TextView followView;
    public TextView sendMsgView;
    /**
     * Cleared on the first onPlayStart and not read again in this class.
     */
    public boolean firstPlay = true;
    /**
     * Set once by onPlayComplete. After that the full watch progress is not reported a second
     * time, and onDestroy skips the partial report.
     */
    public boolean playCompleted = false;//完播
    /**
     * Holds the play view, plus the share-after-finish view, while playback is full screen or
     * landscape. It is emptied when playback returns to the normal layout.
     */
    public RelativeLayout fullScreenContainer;
    /**
     * Created the first time the "make_as" menu key is handled, and released in onDestroy.
     */
    public NetworkConfirmHelper makeAsHelper;
    public VideoPlayCommentOutAdapter commentAdapter;
    public PlayFinishShareView shareFinishView;
    public TextView hiddenTipView;
    public EditText nameInput;
    /**
     * Kept across dialog openings. A name typed before the user leaves to pick a folder is shown
     * again when the dialog comes back.
     */
    public String zipName;
    /**
     * Stays null until onGetVideo assigns the loaded video. Click paths check for null, but
     * isMine, refreshUI and onLiked assume the video has already loaded.
     */
    public Slide slide;
    /**
     * Built on the first gift click and reused by later clicks; each show first resets its
     * receiver.
     */
    public VideoSendGiftDialog sendGiftDialog;
    public View sendGiftView;

    public TopicHeaderView topicHeaderView;
    public RelativeLayout floatingBar;
    public TopBar topBar;
    public HeadIconView headIconView;
    public TextView userNameView;

    public VideoInteractionPresenter presenter;
    /**
     * The three recommendation ids are passed on unchanged to fetchVideo, likeSlide, the share
     * request body and favoriteSlide.
     */
    public String dmTraceId;
    public String dmSceneId;
    public String dmItemId;
    /**
     * Set to this class's name. Login requests carry it, and onMessageEvent compares it with
     * LoginSuccessNextAction.lastPage so that only actions started here are replayed.
     */
    public String pageName;
    /**
     * Action keys for sharing to friends and to the circle. onMessageEvent matches them to press
     * the matching header button after login.
     */
    public static final String SHARE_FRI = "sharefri";
    public static final String SHARE_QUAN = "sharequan";

    /**
     * Builder for the launch arguments. The constructor takes the three required values, each
     * setter returns this so calls can be chained, and launch hands the request to showActivity.
     */
    public static class ShowRequest{
        public Context context;
        public String place;
        public int videoId;
        public String dmTraceId;
        public String dmSceneId;
        public String dmItemId;
        public boolean showKeyBoard;
        /**
         * Forwarded to PushJumpHandler only on the path where requestCode is 0.
         */
        public boolean options;
        /**
         * 0 means a plain start. Any other value starts the activity for a result, so context must
         * then be an Activity.
         */
        public int requestCode;

        public ShowRequest(Context context, String place, int videoId) {
            this.context = context;
            this.place = place;
            this.videoId = videoId;
        }

        public void launch(){
            showActivity(this);
        }

        public ShowRequest setDmTrace(String dmTraceId, String dmSceneId, String dmItemId){
            this.dmTraceId=dmTraceId;
            this.dmSceneId=dmSceneId;
            this.dmItemId=dmItemId;
            return this;
        }

        public ShowRequest setShowKeyBoard(boolean showKeyBoard) {
            this.showKeyBoard = showKeyBoard;
            return this;
        }

        public ShowRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ShowRequest setOptions(boolean options) {
            this.options = options;
            return this;
        }
    }


    /**
     * Copies every request field into extras under the same keys onCreate reads. For example,
     * requestCode 5 gives startActivityForResult(intent, 5) on the calling Activity, and
     * requestCode 0 goes through PushJumpHandler with the options flag.
     */
    public static void showActivity(ShowRequest rq){
        Intent intent=new Intent(rq.context,SongEnjoyActivity.class);
        intent.putExtra("id",rq.videoId);
        intent.putExtra("place",rq.place);
        intent.putExtra("dm_trace_id",rq.dmTraceId);
        intent.putExtra("dm_scene_id",rq.dmSceneId);
        intent.putExtra("dm_item_id",rq.dmItemId);
        intent.putExtra("showKeyBoard",rq.showKeyBoard);
        // The cast means a non-Activity context used with a nonzero request code throws
        // ClassCastException.
        if (rq.requestCode != 0){
            ((Activity)rq.context).startActivityForResult(intent, rq.requestCode);
        }else{
            PushJumpHandler.startActivity(rq.context, intent,rq.options);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so the subscriber methods are live for the whole lifetime. onDestroy
        // unregisters it before anything else is released.
        EventBus.getDefault().register(this);//订阅事件
        videoId = getIntent().getIntExtra("id", 0);
        // Must run after videoId is read, because sendEvent attaches videoId to the event.
        sendEvent(53713001);
        place = getIntent().getStringExtra("place");
        dmTraceId = getIntent().getStringExtra("dm_trace_id");
        dmSceneId = getIntent().getStringExtra("dm_scene_id");
        dmItemId = getIntent().getStringExtra("dm_item_id");
        showKeyBoard = getIntent().getBooleanExtra("showKeyBoard", false);

        SensorsDataHelper.enableTrack(this);
        presenter = new VideoInteractionPresenter(this);
        // The fetched video comes back through onGetVideo. That callback touches views that are
        // created further down in this method.
        presenter.fetchVideo(videoId, dmTraceId, dmSceneId, dmItemId);
        setContentView(R.layout.activity_song_enjoy);
        StatUtil.onEvent(20333);

        videoSession = new VideoSession();
        /*----------- TopBar -------------*/
        menuButton = findViewById(R.id.btn_menu);
        // The menu stays hidden until refreshUI shows it after the video loads, because
        // videoSetting does nothing while slide is null.
        menuButton.setVisibility(View.INVISIBLE);
        // Alpha 0 makes the button's background fully transparent while the button itself stays
        // clickable.
        menuButton.getBackground().setAlpha(0);
        menuButton.setOnClickListener(this);
        /*----------- TopicHeaderView -------------*/
        topicHeaderView = findViewById(R.id.topic_header_view);
        topicHeaderView.setTopicHeadListener(this);
        topBar = findViewById(R.id.top_bar);
        floatingBar = findViewById(R.id.floating_bar);
        headIconView = findViewById(R.id.head_icon_view);
        userNameView = findViewById(R.id.user_name_view);
        followView = findViewById(R.id.ll_follow);
        sendMsgView = findViewById(R.id.send_msg_view);
        findViewById(R.id.back_button).setOnClickListener(this);

        /*---------- 全屏播放容器 ---------- */
        fullScreenContainer = findViewById(R.id.full_screen_container);
        fullScreenContainer.setOnClickListener(this);
        /*---------- RecyclerView -------------*/
        commentList = findViewById(R.id.recycler_view);
        layoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(layoutManager);

        // The adapter is tied to this video's id and sends comments and loads replies for it.
        // Loading starts at the end of onCreate.
        commentAdapter = new VideoPlayCommentOutAdapter(this, videoId);
        commentAdapter.setCommentListener(this);

        /* 顶部View */
        headerView = new SongEnjoyHeaderView(activity);
        headerView.playView.setPlayViewStateListener(this);
        headerView.setListener(this);
        // The header also receives the floating bar's follow and message views, so it can keep
        // those copies in step with its own.
        headerView.setTvTopFollow(followView);
        headerView.setTvTopSendMsg(sendMsgView);

        commentAdapter.setHeaderView(headerView, commentList);
        commentList.setAdapter(commentAdapter);

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // A first visible position above 0 means the header row has scrolled completely
                // off the top.
                if (firstVisibleItemPosition > 0) {
                    scrolledDown = true;
                } else {
                    scrolledDown = false;
                    // The floating bar is only recalculated while the header is still the first
                    // visible row. Once the header is gone, the bar keeps its last visibility.
                    updateFloatingBar();
                }
                // Nothing below runs unless the scrolled-down state changed since the last
                // callback.
                if (lastScrolledDown == scrolledDown) return;
                lastScrolledDown = scrolledDown;
                if (lastScrolledDown) {//向下滚动,暂停
                    // Pauses only a portrait, prepared, unfinished video that is playing.
                    // autoPaused marks the pause as caused by scrolling, so scrolling back up
                    // resumes this pause but never one the user made.
                    if (!autoPaused && !headerView.playView.isLandscape &&
                            headerView.playView.isPrepared && !headerView.playView.completed && headerView.playView.isPlaying()) {
                        autoPaused = true;
                        LogUtil.debug("ijkVideoView", "暂停播放");
                        headerView.playView.pause();
                    }
                } else if (autoPaused) {//向上滚动后恢复
                    autoPaused = false;
                    LogUtil.debug("ijkVideoView", "恢复播放");
                    headerView.playView.resume();
                } else {
                    //重置播放器，展示封面
                    headerView.playView.coverView.setVisibility(View.VISIBLE);
                    headerView.playView.controller.reset();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        sendGiftView = findViewById(R.id.img_send_gift);
        sendGiftView.setOnClickListener(this);
        likeCountView = findViewById(R.id.tv_like);
        likeIcon = findViewById(R.id.img_like);
        commentView = findViewById(R.id.ll_input_start);
        shareCountView = findViewById(R.id.tv_share);
        commentView.setOnClickListener(this);
        shareView = findViewById(R.id.ll_share);
        shareView.setOnClickListener(this);
        likeView = findViewById(R.id.ll_like);
        likeView.setOnClickListener(this);
        inputView = findViewById(R.id.input_view);
        inputView.setTextAndEmojiInputCallback(this);

        shareHelper = new ShareHelper(this);

        // The false argument is passed straight to the adapter for the first load of comments.
        commentAdapter.loadReplies(false);

        // Must hold this class's name before any login request is made, since login requests carry
        // it as the page to return to.
        pageName = this.getClass().getName();
    }

    /**
     * Opens the input only when presenter.requireLogin lets it through. Otherwise the presenter
     * handles the missing login itself.
     */
    public final void showCommentInput() {
        if (presenter.requireLogin()) {
            inputView.showInput();
        }
    }

    @Override
    public void topicFinish(View view) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SynchronizationEvent event) {
        // Adds one to the local share count whatever the event carries. For example, a count of 0
        // becomes 1 and is shown formatted. A count that is still 0 or below shows the fixed label
        // instead of a number.
        if (event.getType() == SynchronizationEvent.EventType.ShareCount) {
            slide.setShareCount(slide.getShareCount() + 1);
            if (slide.getShareCount() > 0) {
                shareCountView.setText(NumberFormatUtil.formatCount(slide.getShareCount()));
            } else {
                shareCountView.setText("分享");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessNextAction event) {
        // Only actions whose lastPage equals this page's class name are replayed. Pending actions
        // from other pages are ignored.
        if (event.lastPage.equals(pageName)) {
            // Each action is replayed by clicking its view or button, so the same login checks,
            // VIP checks and tracking run again as on a real tap.
            if ("sendgift".equals(event.action) ) {
                sendGiftView.performClick();
            } else if ("dolike".equals(event.action)) {
                likeView.performClick();
            } else if ("share".equals(event.action)) {
              shareView.performClick();
            } else if ("comment".equals(event.action)) {
                commentView.performClick();
            } else if (SHARE_QUAN.equals(event.action)){
                headerView.shareCircleButton.performClick();
            } else if (SHARE_FRI.equals(event.action)){
                headerView.shareFriendButton.performClick();
            } else if ("reply_comment".equals(event.action)){
                showCommentInput();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent event) {
        // The header may not exist yet if the event arrives very early, so the gift is only shown
        // on it when it does.
        if (headerView != null)
            headerView.onGiftSent(event.videoGiftItem, event.num);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        // Clears the expired flag after a VIP purchase, so needBuyVip stops blocking sharing and
        // export for this video.
        if (slide != null) {
            slide.setExpired(false);
        }
    }

    /**
     * Reports a start action (1) with play time 0. The duration is milliseconds divided by 1000
     * with integer division, so 125400 ms is sent as 125. Both success and error are ignored.
     */
    @SuppressLint("AutoDispose")
    public void reportPlayStart() {
        if (headerView == null || headerView.playView == null)
            return;
        VideoActionInfo videoActionInfo = new VideoActionInfo();
        videoActionInfo.setPage(SongEnjoyActivity.class.getName());
        videoActionInfo.setAction(1);
        videoActionInfo.setPlay_time(0f);
        videoActionInfo.setDuration(headerView.playView.duration / 1000);
        videoActionInfo.setVideo_id(videoId);
        ApiClient.getInstance().getOrCreateApiService().reportVideoAction(videoActionInfo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(BaseResponse<EmptyResponse> value) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Reports a progress action (0). play_time uses float division, so a 45500 ms position becomes
     * 45.5. With full set, the whole duration is sent instead, e.g. 200000 ms becomes 200.0.
     */
    @SuppressLint("AutoDispose")
    public void reportWatchProgress(boolean full) {
        if (headerView == null || headerView.playView == null)
            return;
        VideoActionInfo videoActionInfo = new VideoActionInfo();
        videoActionInfo.setPage(SongEnjoyActivity.class.getName());
        videoActionInfo.setVideo_id(videoId);
        videoActionInfo.setDuration(headerView.playView.duration / 1000);
        videoActionInfo.setPlay_time(full ? headerView.playView.duration / 1000f : headerView.playView.currentPosition / 1000f);
        videoActionInfo.setAction(0);
        ApiClient.getInstance().getOrCreateApiService().reportVideoAction(videoActionInfo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(BaseResponse<EmptyResponse> value) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Creates the view lazily and always hides it. It is made visible only by onPlayComplete while
     * the full-screen container is showing.
     */
    public final void initShareView() {
        if (shareFinishView == null) {
            shareFinishView = new PlayFinishShareView(activity);
            shareFinishView.setPlayFinishShareViewCallBack(this);
        }
        shareFinishView.setVisibility(View.GONE);
    }

    /**
     * An owner's unpublished video hides the share count; every other case shows it. The header
     * updates its edit menu from the same state.
     */
    public final void updateShareVisibility() {
        //右上角菜单根据私密公开状态更新
        headerView.updateEditVisibility();
        //分享数根据私密公开状态更新
        if (isMine() && !slide.getPublished()) {
            shareCountView.setVisibility(View.GONE);
        } else {
            shareCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares, in window coordinates, the bottom of the header with the bottom of the top bar.
     * For example, a header at y -500 with height 600 ends at 100, a top bar at 0 with height 120
     * ends at 120, and 100 < 120 shows the bar.
     */
    public final void updateFloatingBar() {
        //顶部区域滑出标题栏后显示悬浮栏
        int[] slidePlayerLocation = new int[2];
        headerView.rootLayout.getLocationInWindow(slidePlayerLocation);
        int[] title = new int[2];
        topBar.getLocationInWindow(title);
        if ((slidePlayerLocation[1] + headerView.rootLayout.getHeight()) < (title[1] + topBar.getHeight())) {
            // The visibility is only changed when it actually differs, which avoids a layout pass
            // on every scroll event.
            if (floatingBar.getVisibility() == View.GONE) {
                floatingBar.setVisibility(View.VISIBLE);
            }
        } else {
            if(floatingBar.getVisibility() == View.VISIBLE) {
                floatingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null author id counts as not mine. Needs slide to be non-null.
     */
    public boolean isMine() {
        return null != slide.getUserId() && slide.getUserId().equals(ServerHandler.getCurrentUserId());
    }

    /**
     * Shows the removal prompt from string resources. presenter.deleteSlide is called from one of
     * the dialog callbacks, its result arrives in onDelete, and onDelete closes the progress
     * dialog.
     */
    public final void confirmDelete() {
        CommonDialog.showCancelable(activity, activity.getString(R.string.remind), activity.getString(R.string.delete_video_dialog_tip), activity.getString(R.string.cancel),
                new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.deleting));
                        presenter.deleteSlide(slide, null);
                    }
                });
    }

    //刷新UI
    public final void refreshUI() {
        headerView.setSlide(slide);
        updateShareVisibility();
        // The like icon and count come from the server values here. After that, onLiked keeps them
        // in step locally.
        if (slide.getLiked()) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.topic_like_yellow));
        } else {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.video_player_like_small));
        }
        if (slide.getLikeCount() > 0) {
            likeCountView.setText(NumberFormatUtil.formatCount(slide.getLikeCount()));
        } else {
            likeCountView.setText("点赞");
        }

        if (slide.getShareCount() > 0) {
            shareCountView.setText(NumberFormatUtil.formatCount(slide.getShareCount()));
        } else {
            shareCountView.setText("分享");
        }

        menuButton.setVisibility(View.VISIBLE);
        // The gift button is hidden on the user's own video; it is never shown again inside this
        // method.
        if (isMine()) {
            sendGiftView.setVisibility(View.GONE);
        }

        if (showKeyBoard) {
            // A null reply target makes the next comment a top-level comment rather than a reply.
            commentAdapter.replyToCommentId = null;
            showCommentInput();
        }
        // 对浮动窗口的JAVA赋值
        headIconView.bindUser(slide.getUserId(), slide.getUserIconUrl(), slide.getUserVip());
        userNameView.setText(slide.getUserName());
        headIconView.setVipSize(12);
        // The adapter is given the author's id as its filter value.
        commentAdapter.setFilterUserId(slide.getUserId());
    }

    /**
     * Set only by the scroll listener's pause and cleared on its resume, so it separates a scroll
     * pause from a user pause.
     */
    public boolean autoPaused = false;

    /**
     * The name defaults to the video name only when no earlier name was kept. The hint swaps the
     * SD root for the device_front string, e.g. "/storage/emulated/0/Photos" becomes that label
     * plus "/Photos/".
     */
    public final void showZipDownloadDialog(final Slide slide) {
        final View inputDialogView = LayoutInflater.from(activity).inflate(R.layout.layout_zip_download, (ViewGroup) findViewById(R.id.dialog_root));
        TextView pathHint = inputDialogView.findViewById(R.id.path_hint);
        nameInput = inputDialogView.findViewById(R.id.name_input);
        hiddenTipView = inputDialogView.findViewById(R.id.hidden_tip);
        hiddenTipView.setVisibility(View.GONE);
        if (ValidationUtils.isStringEmpty(zipName)) {
            zipName = slide.getName();
        }
        nameInput.setText(zipName);
        // Selecting the whole name lets the first keystroke replace it.
        Selection.selectAll(nameInput.getText());
        String path = MyPreference.INSTANCE.getZipPhotodPath();
        path = path.replace(SDCardUtils.INS.getSDPath(), MyApplication.getToString(R.string.device_front)) + "/";
        pathHint.setText(path);
        new AlertDialog.Builder(activity).setTitle(MyApplication.getToString(R.string.input_zip_name)).setView(inputDialogView)
                .setPositiveButton(MyApplication.getToString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        //保存输入的文件名
                        zipName = nameInput.getText().toString();
                        // A non-empty name downloads into base + "/" + name + "/", creating the
                        // folder first if needed. An empty name only shows a toast.
                        if (EmptyCheckUtil.isStringNotEmpty(zipName)) {
                            String path = MyPreference.INSTANCE.getZipPhotodPath();
                            path = path + "/" + zipName + "/";
                            File dir = new File(path);
                            if (!dir.exists() && !dir.isDirectory()) {
                                dir.mkdirs();
                            }
                            progressDialog = AppUtil.showProgressDialog(SongEnjoyActivity.this, getString(R.string.zip_downloading));
                            presenter.downloadZip(slide.photo_zip_url, path);
                            dialog.dismiss();
                        } else {
                            ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.zip_name_illegal));
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).setNegativeButton(MyApplication.getToString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).setNeutralButton(MyApplication.getToString(R.string.change_edit_path), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                //保存输入的文件名
                zipName = nameInput.getText().toString();
                dialog.dismiss();
                Intent intent = new Intent(activity, MyFileManagerActivity.class);
                //获取当前路径
                String path = MyPreference.INSTANCE.getZipPhotodPath();
                // With no saved path, the picker starts in the Movies folder of external storage.
                if (ValidationUtils.isStringEmpty(path)) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies";
                }
                intent.putExtra("path", path);
                startActivityForResult(intent, 1616);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).show();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_like:
                // A logged-out tap goes to login with the "dolike" action, so onMessageEvent can
                // press the like button again after login.
                if (!ServerHandler.isLoggedIn()) {
                    onNeedLogin("dolike");
                } else {
                    onDoLike();
                }
                break;
            case R.id.ll_share:
                sendEvent(53713011);
                // A logged-out share goes to WeChat login with "share". A logged-in share still
                // needs a loaded slide and a video whose VIP has not expired.
                if (!ServerHandler.isLoggedIn()) {
                    DefaultWechatLoginActivity.showActivity(this, "share",false);
                } else {
                    if (presenter.requireLoginWithMessage("share") && slide != null &&
                            !needBuyVip(MyApplication.getToString(R.string.vip_tip_text_share))) {
                        final RequestShareBody rb = new RequestShareBody();
                        // The share body carries the video id as a string with kind "video", plus
                        // the recommendation ids for attribution.
                        rb.id = "" + videoId;
                        rb.kind = "video";

                        rb.dm_scene_id = dmSceneId;
                        rb.dm_trace_id = dmTraceId;
                        rb.dm_item_id = dmItemId;
                        CommonShareActivity.Companion.start(activity, rb);
                    }
                }
                break;
            case R.id.img_send_gift:
                sendEvent(53713012);
                // The dialog is aimed at this video ("type_video" with videoId) and can still
                // offer its receiver selector.
                if (slide != null && presenter.requireLoginWithMessage("sendgift")) {
                    if (sendGiftDialog == null) {
                        sendGiftDialog = new VideoSendGiftDialog(activity);
                    }
                    sendGiftDialog.setReceiverSlide(slide);
                    sendGiftDialog.setShowReceiverSelector(true);
                    sendGiftDialog.setReceiverType("type_video", videoId);
                    sendGiftDialog.show();
                }
                break;

            case R.id.ll_input_start:
                sendEvent(53713009);
                // Only opens the input when it is not already visible, so repeated taps do not
                // reopen it.
                if (presenter.requireLoginWithMessage("comment") && slide != null
                        && inputView.getVisibility() != View.VISIBLE) {
                    sendEvent(53713009);
                    commentAdapter.replyToCommentId = null;
                    showCommentInput();
                }
                break;
            case R.id.back_button:
                sendEvent(53713002);
                finish();
                break;
            case R.id.btn_menu:
                sendEvent(53713003);
                videoSetting();
                break;
            default:
                break;
        }

        //heatMap埋点
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDoLike() {
        // Likes are ignored until the video has loaded; the result returns through onLiked.
        if (slide != null) {
            presenter.likeSlide(slide, dmTraceId, dmSceneId, dmItemId, "dolike");
        }
    }

    // ---------------------  VideoInteractionPresenter播放数据回调 ---------------------
    @Override
    public void onGetVideo(Video video) {
        LogUtil.debug("ijkVideoView", "加载到Slide");
        // A non-empty error message from the server closes the page instead of showing a broken
        // video.
        if (EmptyCheckUtil.isStringNotEmpty(video.error_msg)) {
            finish();
        } else {
            slide = video;
            // Tags the slide with the launch place, which favoriteSlide later reads back as its
            // category id.
            slide.setCatId(place);
            refreshUI();
            // Returns to the header row so the newly filled header is on screen.
            layoutManager.scrollToPosition(0); // 拉到最顶版
            JSONObject object = new JSONObject();
            try {
                object.put("video_id", "" + videoId);
                object.put("author_id", video.getUserId());
                // Adds the follow state under key "r" next to the video and author ids in the page
                // parameters.
                object.put("r", video.getFollowState());
                StatUtil.setCurrentPageParams(object);
            } catch (JSONException e) {
                LogUtil.error(e);
            }
        }
    }

    public void onGetComments(List<Comment> comments, String error_msg) {

    }

    /**
     * Changes the local count by one instead of fetching it again. For example, 9 liked becomes
     * 10; unliking from 1 gives 0, which shows the fixed label. A LikeCount event of +1 or -1 is
     * then posted so other screens can update.
     */
    @Override
    public void onLiked(boolean liked) {
        Map<String, String> eventData = new HashMap<>();
        // The tracking type is "1" for a like and "2" for an unlike.
        eventData.put("type", liked ? "1" : "2");
        sendEvent(53713010, eventData);
        if (liked) {
            slide.setLiked(true);
            slide.setLikeCount(slide.getLikeCount() + 1);
            headerView.playLottieAnimation();
        } else {
            slide.setLiked(false);
            slide.setLikeCount(slide.getLikeCount() - 1);
        }
        if (slide.getLiked()) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.topic_like_yellow));
        } else {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.video_player_like_small));
        }

        if (slide.getLikeCount() > 0) {
            likeCountView.setText(NumberFormatUtil.formatCount(slide.getLikeCount()));
        } else {
            likeCountView.setText("点赞");
        }

        headerView.updateLikeButton();

        EventBus.getDefault().post(
                new SynchronizationEvent(SynchronizationEvent.EventType.LikeCount, liked ? 1 : -1, 0));
    }

    @Override
    public void onDelete(boolean success, String message) {
        AppUtil.safeDismiss(progressDialog);
        // Success sets RESULT_OK for callers that used a request code, posts DeleteVideoEvent so
        // lists can drop the video, and closes the page.
        if (success) {
            setResult(RESULT_OK);
            EventBus.getDefault().post(new DeleteVideoEvent(""));
            finish();
        } else {
            // A server message is shown in a dialog whose confirm button retries with the "force"
            // mode. With no message there is only a failure toast.
            if (EmptyCheckUtil.isStringNotEmpty(message)) {
                CommonDialog dialog = new CommonDialog(this);
                dialog.setMessage(message);
                dialog.setCancelText("取消");
                dialog.setConfirmText("确定");

                dialog.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onConfirm() {
                        progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.deleting));
                        presenter.deleteSlide(slide, "force");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            } else {
                ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.video_delete_failed));
            }
        }
    }

    @Override
    public void onRemoveFeedTop(boolean success, String message) {

    }

    @Override
    public void onFeedTop(boolean success,String message) {

    }

    @Override
    public void onSetPrivacy(String privacyTxt, boolean success, PrivacyResponse mPrivacyResponse) {
        // Keeps the server's new privacy text for the next confirmation dialog. It then refreshes
        // the share-count visibility from the slide's published flag.
        if (success) {
            slide.set_privacy_text = privacyTxt;
            updateShareVisibility();
        } else {
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.setting_failed));
        }
    }

    @Override
    public void onSetRestrictGift(boolean success, int num) {

    }

    @Override
    public void onSetRestrictShare(boolean success, int num) {

    }

    //下载zip包结果
    @Override
    public void onDownLoadZip(boolean success, String filePath, String folder) {
        AppUtil.safeDismiss(progressDialog);
        if (success) {
            // Extracts the downloaded archive into its folder. An empty list of extracted paths
            // means the file was saved but could not be unpacked, which gets its own toast.
            List<String> imgsPath = ZipExtractor.unzip(filePath, folder);
            if (EmptyCheckUtil.isCollectionNotEmpty(imgsPath)) {
                ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.zip_file_saved));
            } else {
                ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.zip_file_saved_but_not_unzip));
            }
        } else {
            ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.not_active));
        }
    }

    @Override
    public void onDownLoadMusic(boolean success) {
        if (success) {
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.music_download_success));
        } else {
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.music_download_failed));
        }
    }
    // ---------------------   播放控件回调  ---------------------
    @Override
    public void onResume() {
        super.onResume();
        headerView.playView.onActivityResume();
        // Starts a new visible-time interval. onPause closes it into viewDuration.
        resumeTime = System.currentTimeMillis();
    }


    @Override
    public void onStop() {
        super.onStop();
        headerView.playView.onActivityStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);//取消订阅事件
        // A partial progress report is sent only when the video never finished, so a finished
        // video is not reported twice.
        if (!playCompleted) {
            reportWatchProgress(false);
        }
        if (headerView.playView != null)
            headerView.playView.release();
        if (presenter != null)
            presenter.detach();
        if (makeAsHelper != null)
            makeAsHelper.release();

        // The input view unregisters its own listeners here, before the base class runs its own
        // teardown.
        if (inputView != null)
            inputView.unregister();
        // VideoPlayCommentOutAdapter, which fills NewStyleCommentAdapter's place, holds no subscriptions to dispose
        super.onDestroy();
    }

    /**
     * Start of the current visible interval in milliseconds, and 0 while the page is paused.
     */
    public long resumeTime;
    /**
     * playStartTime is the start of the current playing interval (0 while stopped). playDuration
     * is the total milliseconds played, summed up by pause.
     */
    public long playStartTime, playDuration;
    /**
     * Makes sure reportPlayStart is sent only once per page, however many times playback restarts.
     */
    public boolean playReported = false;

    @Override
    public void play() {//链接加载完就会调用
        // Opens a new play interval; the next pause adds the time since this moment to
        // playDuration.
        playStartTime = System.currentTimeMillis();
        if (!playReported)
            reportPlayStart();
        playReported = true;
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        sendEvent(53713007, map);
    }

    @Override
    public void pause() {
        // A start of 10000 and a pause at 25000 add 15000 and reset the start to 0, so a second
        // pause with no play in between adds nothing.
        if (playStartTime > 0) {
            playDuration += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        sendEvent(53713007, map);
    }

    /**
     * Total milliseconds the page was visible, summed up by onPause.
     */
    public long viewDuration;

    @Override
    public void onPause() {
        super.onPause();
        // The check on resumeTime stops a repeated onPause from counting the same interval twice.
        // The pause() call also closes any open play interval.
        if (resumeTime > 0) {
            viewDuration += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
            pause();
        }
    }

    @Override
    public void onLayoutBlankView() {

    }

    @Override
    public void onNetChange(String netTypeTxt) {
        headerView.playView.onNetChange(netTypeTxt);
    }

    @Override
    public void onNeedLogin() {
        RegisterAndLoginActivity.showActivity(this, true, false);
    }

    @Override
    public void onNeedLogin(String action) {
        // Passes this page's name and the action, so LoginSuccessNextAction can replay the action
        // here after login.
        RegisterAndLoginActivity.showActivity(this, true, false, null,pageName,action);
    }
    // 全屏还是小屏播放回调
    @Override
    public void onFullScreenOrNot(boolean fullScreen) {
        // Moves the play view into the container and centers the finish view over it at the
        // video's own size. Leaving full screen empties the container again.
        if (fullScreen) {
            fullScreenContainer.setVisibility(View.VISIBLE);
            fullScreenContainer.addView(headerView.playView);//添加播放控件到全屏容器中播放
            initShareView();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(headerView.playView.videoSize.width, headerView.playView.videoSize.height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            fullScreenContainer.addView(shareFinishView, params);
        } else {
            fullScreenContainer.setVisibility(View.GONE);
            fullScreenContainer.removeAllViews();
        }
    }

    // 横竖屏切换回调
    @Override
    public void onLandOrPortrait(boolean land) {
        if (land) {
            fullScreenContainer.setVisibility(View.VISIBLE);
            fullScreenContainer.addView(headerView.playView);//添加播放控件到全屏容器中播放
            headerView.playView.controller.reset();
            // The window only goes full screen when demo mode is off; in demo mode the orientation
            // still changes.
            if(!AppConfig.enableDemo) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            initShareView();
            // Width and height are swapped on purpose because the screen turns to landscape. For
            // example, a 1080×2340 screen gives a 2340×1080 area.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MyApplication.getScreenSize().height(),
                    MyApplication.getScreenSize().width());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            fullScreenContainer.addView(shareFinishView, params);
        } else {
            fullScreenContainer.setVisibility(View.GONE);
            fullScreenContainer.removeAllViews();
            if(!AppConfig.enableDemo)
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onLandMoreClick() {
        videoSetting();
    }

    // 开始播放后开启屏幕常亮
    @Override
    public void onPlayStart() {
        // Keeps the screen awake while the video plays. onPlayComplete clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (firstPlay) {
            firstPlay = false;

        }
    }

    @Override
    public void onPlayComplete() {
        // The full-length report goes out only on the first completion, even if the video is
        // replayed and finishes again.
        if (!playCompleted) {
            playCompleted = true;
            reportWatchProgress(true);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The finish view only appears while the container is showing. Both container callbacks
        // run initShareView first, so shareFinishView exists at that point.
        if (fullScreenContainer.getVisibility() == View.VISIBLE) {
            shareFinishView.setVisibility(View.VISIBLE);
            headerView.playView.finishCover.setVisibility(View.VISIBLE);
        }
    }
    // --------- 分享部分 --- 开始
    @Override
    public void onCancel(String platform) {

    }

    @Override
    public void onReplyClick() {
        headerView.onReplyClick();
        // Replaying starts the video through the header and hides the share view that covered the
        // player.
        shareFinishView.setVisibility(View.GONE);
    }

    @Override
    public void onShareClick(int type) {
        headerView.onShareClick(type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* 选择图文包保存路径后重新弹出下载框 */
        if (1616 == requestCode && RESULT_OK == resultCode) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    MyPreference.INSTANCE.setZipPhotosPath(bundle.getString("file"));
                    showZipDownloadDialog(slide);
                }
            }
        } else {
            new SlideExporter(this).handleResultForSession(requestCode, resultCode, data, videoSession);
        }
    }

    // --------- HeaderView回调 --- 开始
    @Override
    public void onFollowClick() {
        if (slide != null) {
            // Following is only tried with a network connection; offline, only a toast appears and
            // the follow state stays unchanged.
            if (NetworkUtil.isNetworkAvailable()) {
                presenter.followUser(slide,activity);
            } else {
                ToastUtils2.showToast("暂无网络连接");
            }
        }
    }

    @Override
    public void onFollow() {
        // The presenter's follow result is shown by the header, which also updates the floating
        // bar's follow view it was given.
        headerView.updateFollowState();
    }
    // ---- HeaderView回调 --- 结束

    // --------- 评论部分 --- 开始
    @Override
    public void onSent(String commentContent) {
        commentAdapter.sendComment(commentContent);
    }

    @Override
    public void onCommentFinish(boolean hideKeyboard) {
        inputView.reset();
        if (!hideKeyboard) {
            // While the keyboard stays open, the list jumps to position 1, the first row after the
            // header.
            layoutManager.scrollToPosition(1);
        }
        // Tells other screens that the comment count went up by one.
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.CommentCount, 1, 0));
    }

    @Override
    public void onBackPressed() {
        // Back leaves landscape first, then full screen, and only then closes the page.
        if (headerView.playView.isLandscape) {
            headerView.playView.exitLandscape();
        } else if (headerView.playView.isFullScreen) {
            headerView.playView.exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStartComment() {
        // Passes "reply_comment" so that, if login is needed, onMessageEvent can reopen the input
        // after login.
        if (presenter.requireLoginWithMessage("reply_comment")){
            showCommentInput();
        }
    }

    @Override
    public void onDoShare(int type) {
        // Needs a login, a loaded slide and a video whose VIP has not expired. The second overload
        // passes the caller's action name to the login check.
        if (presenter.requireLogin() && slide != null
                && !needBuyVip(MyApplication.getToString(R.string.vip_tip_text_share))) {
            presenter.shareVideo(videoId + "", type, this);
        }
    }

    @Override
    public void onDoShare(int type, String where) {
        if (presenter.requireLoginWithMessage(where) && slide != null
                && !needBuyVip(MyApplication.getToString(R.string.vip_tip_text_share))) {
            presenter.shareVideo(videoId + "", type, this);
        }
    }

    @Override
    public void joinTopic(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // slide holds a Video because onGetVideo assigns it one, so this cast reaches the topic
        // route.
        Video video = (Video)slide;
        UnifyJumpHandler.INS.jump(this, video.topic_route, true);
    }

    @Override
    public void moreSetting(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        videoSetting();
    }

    @Override
    public void helpPublish(View v) {
        try {
            // Any exception here, including from the cast or the jump, is logged and the tap has
            // no other effect.
            Video video = (Video)slide;
            UnifyJumpHandler.INS.jump(SongEnjoyActivity.this, video.participant_route, true);
        } catch (Exception ex) {
            LogUtil.error(ex);
        }
    }

    /**
     * Builds the menu for the loaded video. For an owner's public video that allows privacy and
     * has a zip URL the items are set_privacy, communicate_data, export, photos, delete and
     * cancel. Other users see fav or unfav, report, and cancel.
     */
    public void videoSetting() {
        if (null == slide) return;
        // Keeps the current slide in a final local and in videoSession.settingVideo before the
        // menu opens.
        final Slide currentSlide = slide;
        videoSession.settingVideo = currentSlide;
        List<PopItem> popItems = new ArrayList<>();
        if (isMine()) {
            // The privacy item is offered only when could_set_privacy is nonzero, and its label
            // follows the current published state.
            if (currentSlide.could_set_privacy != 0)
                popItems.add(new PopItem("set_privacy", currentSlide.getPublished() ? "设为私密" : "设为公开"));
            popItems.add(new PopItem("communicate_data", "互动数据"));
            popItems.add(new PopItem("export", MyApplication.getToString(R.string.export)));
            //zip包不为空则可以显示zip下载
            if (EmptyCheckUtil.isStringNotEmpty(currentSlide.photo_zip_url)) {
                popItems.add(new PopItem("photos", MyApplication.getToString(R.string.download_photos)));
            }
            popItems.add(new PopItem("delete", MyApplication.getToString(R.string.delete)));
        } else {
            if (currentSlide.getFaved()) {
                popItems.add(new PopItem("unfav", MyApplication.getToString(R.string.unfav)));
            } else {
                popItems.add(new PopItem("fav", MyApplication.getToString(R.string.fav)));
            }
            // Report is offered when the author id is null or belongs to someone else.
            if (null == currentSlide.getUserId() || !currentSlide.getUserId().equals(ServerHandler.getCurrentUserId())) {
                popItems.add(new PopItem("report", MyApplication.getToString(R.string.report)));
            }
        }
        if (ValidationUtils.isCollectionEmpty(popItems)) return;
        // Cancel is always added as the last item.
        popItems.add(new PopItem("cancel", "取消"));
        BottomPopDialog dialog = new BottomPopDialog(activity);
        dialog.setItems(popItems);
        dialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem popItem) {
                switch (popItem.getKey()) {
                    case "make_as":
                        if (null == makeAsHelper)
                            makeAsHelper = new NetworkConfirmHelper(SongEnjoyActivity.this, activity);
                        if (!makeAsHelper.checkNetwork())
                            makeAs();
                        break;
                    case "fav":
                    // Both keys go to the same favoriteSlide call, with the category and
                    // recommendation ids.
                    case "unfav":
                        shareHelper.favoriteSlide(slide, slide.getCatId(), dmTraceId, dmSceneId, dmItemId);
                        break;
                    case "set_privacy":
                        // Uses the server's privacy text as the confirmation message; with no text
                        // the item does nothing. The result arrives in onSetPrivacy.
                        if (EmptyCheckUtil.isStringNotEmpty(slide.set_privacy_text)) {
                            CommonDialog dialog = new CommonDialog(activity);
                            dialog.setMessage(slide.set_privacy_text);
                            dialog.setGravity(Gravity.LEFT);

                            dialog.setCancelText("取消");
                            dialog.setConfirmText("确定");

                            dialog.setListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onConfirm() {
                                    presenter.setSlidePrivacy(slide, "");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show();
                        }
                        break;
                    case "report":
                        VideoReportActivity.showActivity(activity, slide.getIdInServer());
                        break;
                    case "communicate_data":
                        Intent intent = new Intent(activity, VideoNoteActivity.class);
                        intent.putExtra("video", slide);
                        activity.startActivity(intent);
                        break;
                    case "export":
                        // Export is blocked by the VIP prompt when the owner's VIP has expired.
                        if (!needBuyVip(MyApplication.getToString(R.string.export)))
                            new SlideExporter(activity).exportSlide(slide, false);
                        break;
                    case "photos"://导出图文包
                        //已有保存路径时直接弹出下载框
                        if (EmptyCheckUtil.isStringNotEmpty(MyPreference.INSTANCE.getZipPhotodPath())) {
                            showZipDownloadDialog(slide);
                        } else {
                            //未设置保存路径时先选择路径
                            Intent intent02 = new Intent(activity, MyFileManagerActivity.class);
                            //获取当前路径
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies";
                            intent02.putExtra("path", path);
                            startActivityForResult(intent02, 1616);
                        }
                        break;
                    case "delete":
                        confirmDelete();
                        break;
                    case "download_music":
                        presenter.downloadMusic(slide.getIdInServer());
                        break;
                    case "video_music":
                        presenter.downloadConfigArchive((Video) slide);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public JSONObject getPageProperties() {
        // Gives the analytics layer the video id as a string property for this page.
        JSONObject properties = new JSONObject();
        try {
            properties.put("video_id", videoId + "");
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        return properties;
    }

    /**
     * Returns true, and shows a prompt, only for the owner's expired video; callers then skip the
     * action. {text} in the message is replaced with the action name, e.g. the export string.
     */
    public final boolean needBuyVip(String text) {
        if (isMine() && slide.getExpired()) {
            LogUtil.i("VIP", "视频过期，弹出购买框");
            CommonDialog dialog = new CommonDialog(this);
            dialog.setMessage(MyApplication.getToString(R.string.remind_vip_expired).replace("{text}", text));
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    NewVipCenterActivity.showActivity(activity, place);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void onConfirm(String id) {
        // Receives the confirmation for the "make_as" id and runs the same tracking as the menu
        // item.
        if ("make_as".equals(id)) {
            makeAs();
            return;
        }
    }

    public void makeAs() {
        JSONObject object = new JSONObject();
        try {
            // Sends event 114 with the server id of the video.
            object.put("video_id", slide.getIdInServer());
            StatUtil.onEvent(114, object);
        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }

    public void sendEvent(int eventId) {
        sendEvent(eventId, null);
    }

    /**
     * A null map is replaced with a new one. A map from the caller is changed in place, because
     * audioId is added to it before sending.
     */
    public void sendEvent(int eventId, Map<String, String> eventData) {
        Map<String, String> event = null;
        if (eventData == null) {
            event = new HashMap<>();
        } else {
            event = eventData;
        }
        event.put("audioId", videoId + "");
        StatUtil.onEvent(eventId, event);
    }
}
