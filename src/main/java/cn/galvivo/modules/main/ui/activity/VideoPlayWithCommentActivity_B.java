/*
 * Shows one video with its comment list underneath: the player view is inserted as the header row
 * of a RecyclerView of comments, and bottom buttons handle like, share, comment and gifting.
 * onCreate reads the video id and recommendation (dm) ids from the intent and hands them to
 * CommentPresenter; the Slide then arrives through the onSlideLoaded callback, and bindSlide fills
 * counts and buttons from it. Lifecycle and player callbacks keep two timers, time the page was
 * resumed and time the video actually played, which reportPlayState sends, while uploadPlayRecord
 * calls record the first play and the watch position. Actions needing login store this instance in
 * a static field and replay the tapped button when a matching LoginSuccessNextAction event
 * arrives.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.DmRequestBody;
import cn.galvivo.bean.PopupItem;
import cn.galvivo.bean.PushHelper;
import cn.galvivo.bean.VideoSession;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import app.state.AppConstants;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.modules.main.ui.views.PlayFinishShareView;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.modules.main.ui.views.VideoPlayerView;
import cn.galvivo.ui.adapter.VideoPlayCommentOutAdapter;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.modules.topic.view.TopicHeaderView;
import cn.galvivo.mvp.presenter.CommentPresenter;
import cn.galvivo.mvp.presenter.PlayerManager;
import cn.galvivo.handler.LoginChecker;
import api.ApiClient;
import cn.galvivo.net.retrofit.ResponseTransformer;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.CommonShareActivity;
import app.media3.SlideExporter;
import cn.galvivo.ui.dialog.OptionsDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.likebutton.LikeTextButton;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.LogUtil;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.utils.SDCardUtils;
import app.util2.StringUtil;
import android.text.TextUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.util.ToastUtil;
import analytics2.StatUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayWithCommentActivity_B extends BaseActivity implements View.OnClickListener,
        CommentPresenter.CommentCallback,
        VideoPlayerView.Listener, ColorvPlayView.StateListener, TextAndEmojiInputView.TextAndEmojiInputCallback, VideoPlayCommentOutAdapter.CommentListener, PlayFinishShareView.ShareCallback, TopicHeaderView.TopicHeadListener {
    /**
     * Makes the play_start report go out once per activity; onPlayStart clears it after the first
     * start.
     */
    private boolean firstPlay = true;
    /**
     * Milliseconds the page spent resumed; onPause adds each resumed span and
     * reportPlayState(false) sends it as etime and then zeroes it.
     */
    private long playedMillis;
    /**
     * Milliseconds the video was actually playing, summed by pause() from playStartTime and sent
     * as the watch value.
     */
    private long watchTime;
    /**
     * Wall-clock time of the last play() call; 0 means no play span is being timed, which keeps
     * pause() from counting a span twice.
     */
    private long playStartTime;
    boolean
            firstPlay2,
            played;
    Context context;
    /**
     * Zero means not currently resumed, so onPause only counts and reports when a resume was
     * recorded.
     */
    private long resumeTime;             //本次resume的时间
    private RelativeLayout playContainer;
    private PlayFinishShareView finishShareView;
    private Button overlayButton;
    private TopicHeaderView topicHeader;
    private TopBar topBar;

    /**
     * playEnded makes the completed watch record upload once and stops onDestroy from uploading a
     * second one; playedFlag makes play() upload the first-play record once.
     */
    private boolean playEnded = false, playedFlag = false;

    VideoPlayerView playerView;        //播放区域

    private TextAndEmojiInputView inputView;
    private View sendGiftButton;
    private TextView shareCountText;
    private LikeTextButton likeButton;
    private View commentButton;

    PlayerManager playerManager;
    /**
     * Null until onSlideLoaded runs, which is why most click handlers check it first.
     */
    Slide slide;
    /**
     * Taken from the "id" intent extra, 0 when the extra is absent.
     */
    private Integer videoId;
    CommentPresenter commentPresenter;
    private VideoPlayCommentOutAdapter commentAdapter;
    MyLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LinearLayout likeLayout;
    private LinearLayout shareLayout;
    private VideoSendGiftDialog sendGiftDialog;
    /**
     * From the "showKeyBoard" extra; bindSlide opens the comment input once the video is loaded.
     */
    private boolean showKeyboard;

    private String pageName;
    /**
     * Static marker of the instance that started a login flow, so only that instance replays the
     * action after login; onDestroy clears it when it still points here.
     */
    private static VideoPlayWithCommentActivity_B loginRequester;
    /**
     * Name typed into the zip save dialog; it defaults to the video name and is kept across
     * reopenings of the dialog.
     */
    String zipPhotosName;
    EditText replyEditText;
    private TextView zipHintText;
    Dialog loadingDialog;
    /**
     * Receives every activity result except the zip folder result, together with videoSession.
     */
    SlideExporter activityResultHandler;
    /**
     * showMoreMenu stores the current slide in settingVideo before opening the options, so later
     * result handling works on that video.
     */
    private VideoSession videoSession;
    /**
     * Recommendation ids passed along with shares, likes and play reports; play reports are sent
     * only when all three are non-empty.
     */
    String dmTraceId, dmSceneId, dmItemId;
    String place;

    boolean statusFlag = false;

    /**
     * Copies the loaded Slide into the player and the bottom bar; counts of zero or less show a
     * label instead of a number.
     */
    private void bindSlide() {
        playerView.setSlide(slide);            //播放器绑定数据
        updatePublishVisibility();
        likeButton.setSelect(slide.getLiked());
        if (slide.getLikeCount() > 0) {
            likeButton.setText(CountFormatter.format(slide.getLikeCount()));
        } else {
            likeButton.setText("点赞");
        }
        if (slide.getShareCount() > 0) {
            shareCountText.setText(CountFormatter.format(slide.getShareCount()));
        } else {
            shareCountText.setText("分享");
        }

        // The top-right menu button stays invisible from onCreate until a video is bound.
        overlayButton.setVisibility(View.VISIBLE);

        // Owners cannot tip their own video; nothing in this method makes the button visible
        // again.
        if (isOwner()) {
            sendGiftButton.setVisibility(View.GONE);
        }
        // Clearing replyToCommentId makes the opened input post a top-level comment rather than a
        // reply.
        if (showKeyboard) {
            commentAdapter.replyToCommentId = null;
            showCommentInput();
        }
        // A video that belongs to a topic swaps the plain top bar for the topic header; a
        // non-Video slide leaves both bars as they are.
        if (slide instanceof Video) {
            TopicBaseBean topicBaseBean = ((Video) slide).getTopicBaseBean();
            if (topicBaseBean != null) {
                topicHeader.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.GONE);
                topicHeader.bind(topicBaseBean);
            } else {
                topicHeader.setVisibility(View.GONE);
                topBar.setVisibility(View.VISIBLE);
            }
        }
        // Gives the adapter the author's id so it can single out that user's comments.
        commentAdapter.setFilterUserId(slide.getUserId());
    }

    /**
     * Creates the end-of-play overlay once and reuses it; it is always hidden here and becomes
     * visible only in onPlayComplete, after the caller has added it to playContainer.
     */
    private void ensureFinishShareView() {
        if (finishShareView == null) {
            finishShareView = new PlayFinishShareView(context);
            finishShareView.setPlayFinishShareViewCallBack(this);
        }
        finishShareView.setVisibility(View.GONE);
    }


    /**
     * An owner's unpublished video hides the share count; every other case shows it.
     */
    private void updatePublishVisibility() {
        playerView.updatePrivacyView();
        if (isOwner() && !slide.getPublished()) {
            shareCountText.setVisibility(View.GONE);
        } else {
            shareCountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除视频提示
     */
    final void showDeleteConfirm() {
        // The confirmation is handled by DeleteConfirmListener, which holds this activity.
        CommonDialog.showWithHeaderTitle(context,
                context.getString(R.string.ensure_delete_the_video),
                context.getString(R.string.after_choose_continue_will_delete_video_and_related_data),
                context.getString(R.string.cancel),
                new DeleteConfirmListener(this));
    }

    /**
     * The input opens only when checkLogin returns true.
     */
    private void showCommentInput() {
        if (commentPresenter.checkLogin()) {
            inputView.showInput();
        }
    }

    /**
     * 视频过期检查
     *
     * @param dlgToast 弹出框的提示语
     * @return 是否弹出了购买框
     */
    final boolean showBuyDialogIfExpired(String dlgToast) {
        // Only an owner's expired video triggers the dialog; dlgToast replaces the {text}
        // placeholder in the message, and a true return tells the caller to abort its action.
        if (isOwner() && slide.getExpired()) {
            LogUtil.d("VIDEO_EXPIRED", "视频过期，弹出购买框");
            CommonDialog d = new CommonDialog(this);
            d.setMessage(MyApplication.getResString(R.string.your_video_has_expired).replace("{text}", dlgToast));
            d.setListener(new BuyDialogListener(this));
            d.show();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the id as a string, for example videoId 42 becomes "42".
     */
    protected JSONObject getPageParams() {
        JSONObject d = new JSONObject();
        try {
            d.put("video_id", "" + videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Uploads the first-play record with the duration divided by 1000, a position of 0 and a flag
     * of 1, while reportWatchRecord sends the real position and 0.
     */
    void subscribePlayRecord() {
        if (playerView != null && playerView.playView != null) {
            ApiClient.getInstance().getApi()
                    .uploadPlayRecord(videoId.intValue(), playerView.playView.duration / 1000, 0L, 1,
                            VideoPlayWithCommentActivity_B.class.getName())
                    .compose(new ResponseTransformer<>())
                    .subscribeWith(new PlayRecordSubscriber(this));
        }
    }

    /**
     * A slide with no author id is never the owner; slide must already be loaded, since it is
     * dereferenced without a check.
     */
    public boolean isOwner() {
        return slide.getUserId() != null && slide.getUserId().equals(LoginChecker.getUserId());
    }


    /**
     * Only records statistics here: action 4 and event 114 carrying the server id of the video.
     */
    public void publishVideo() {
        reportAction(4);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("video_id", slide.getIdInServer());
            StatUtil.onEvent(114, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the options by ownership: owners get privacy, interaction data, export, photo
     * download and delete; others get favourite or unfavourite and report. The keys are handled by
     * OptionsSelectListener.
     */
    public void showMoreMenu() {
        if (slide == null) return;

        videoSession.settingVideo = slide;

        List<PopupItem> list = new ArrayList<>();
        if (isOwner()) {
            // The privacy toggle appears only when could_set_privacy is non-null and non-zero, and
            // its label names the opposite of the current published state.
            if (slide.could_set_privacy != null && slide.could_set_privacy != 0) {
                String name = slide.getPublished() ? "设为私密" : "设为公开";
                list.add(new PopupItem("set_privacy", name));
            }
            list.add(new PopupItem("communicate_data", "互动数据"));
            list.add(new PopupItem("export", MyApplication.getResString(R.string.export)));
            // Photo saving is offered only when the video has a zip url.
            if (StringUtil.isNotEmpty(slide.photo_zip_url)) {
                list.add(new PopupItem("photos", MyApplication.getResString(R.string.save_the_photos)));
            }

            list.add(new PopupItem("delete", MyApplication.getResString(R.string.delete_video)));
        } else {
            if (slide.getFaved()) {
                list.add(new PopupItem("unfav", MyApplication.getResString(R.string.remove_to_favorite)));
            } else {
                list.add(new PopupItem("fav", MyApplication.getResString(R.string.add_to_favorite)));
            }

            if (!isOwner()) {
                list.add(new PopupItem("report", MyApplication.getResString(R.string.report)));
            }
        }

        reportEvent(51603002);

        if (StringUtil.isEmpty(list)) return;

        // Cancel is always added last, after every other option.
        list.add(new PopupItem("cancel", "取消"));
        OptionsDialog dlg = new OptionsDialog(context);
        dlg.setItems(list);
        dlg.setOnItemClickListener(new OptionsSelectListener(this));
        dlg.show();
    }

    public void onRefresh() {
        playerView.refresh();
    }

    /**
     * Casts the slide to Video and follows the JSON route stored in participant_route; any
     * exception, such as a null slide or a route that is not JSON, is only printed.
     */
    @Override
    public void helpPublish(View v) {
        try {
            Video video = (Video) slide;
            LogUtil.d("VideoPlayWithCommentActivity_B", "helpPublish,video.participant_route=" + video.participant_route);
            JSONObject jsonObject = new JSONObject(video.participant_route);
            UnifyJumpHandler.INS.jump(this, jsonObject, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as helpPublish, but follows topic_route after reporting the click.
     */
    @Override
    public void joinTopic(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        reportEvent(51603001);
        try {
            Video video = (Video) slide;
            LogUtil.d("VideoPlayWithCommentActivity_B", "joinTopic,video.topic_route=" + video.topic_route);
            JSONObject jsonObject = new JSONObject(video.topic_route);
            UnifyJumpHandler.INS.jump(this, jsonObject, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the same menu as the top-right button.
     */
    @Override
    public void moreSetting(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        reportEvent(51603002);
        showMoreMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1616 with RESULT_OK carries a "file" extra that becomes the saved zip
        // folder, after which the save dialog is shown again with the new path; every other result
        // goes to the SlideExporter.
        if (1616 == requestCode
                && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    String path = b.getString("file");
                    MyPreference.INSTANCE.setZipPhotosPath(path);
                    showZipPhotoDialog(slide);
                }
            }
        } else {
            activityResultHandler.handleResultForSession(requestCode, resultCode, data, videoSession);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen, then landscape, and only then reports action 0 and closes
        // the page.
        if (playerView.playView.isFullScreen) {
            playerView.playView.exitFullScreen();
        } else if (playerView.playView.isLandscape) {
            playerView.playView.exitLandscape();
        } else {
            reportAction(0);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Comment button: opens the input for a top-level comment unless the input is already
            // visible.
            case R.id.comment_layout:
                if (commentPresenter.checkLogin("comment")) {
                    if (slide != null && inputView.getVisibility() != View.VISIBLE) {
                        reportEvent(51603008);
                        commentAdapter.replyToCommentId = null;
                        showCommentInput();
                    }
                }
                break;
            case R.id.share_layout:
                // Logged-out users are sent to the WeChat login with action "share" instead of
                // continuing.
                if (!LoginChecker.isLogin()) {
                    DefaultWechatLoginActivity.showActivity(this, "share", false);
                    break;
                }
                if (commentPresenter.checkLogin("share")) {
                    // An expired owner video shows the buy dialog instead of sharing; otherwise
                    // the share page receives the video id and the recommendation ids.
                    if (slide != null && !showBuyDialogIfExpired(MyApplication.getResString(R.string.buy_dialog_share_toast))) {
                        StatService.onEvent(this.context, "play_page", "forward");
                        reportEvent(51603010);
                        RequestShareBody body = new RequestShareBody();
                        body.id = "" + videoId;
                        body.kind = "video";
                        body.dm_scene_id = dmSceneId;
                        body.dm_trace_id = dmTraceId;
                        body.dm_item_id = dmItemId;
                        CommonShareActivity.Companion.start(context, body);
                    }
                }
                break;
            case R.id.like_layout:
                reportEvent(51603009);
                // requestLoginFor records this instance, so after login the like click is replayed
                // by onMessageEvent(LoginSuccessNextAction).
                if (!LoginChecker.isLogin()) {
                    requestLoginFor("dolike");
                    break;
                }
                doLike();
                break;
            case R.id.send_gift_layout:
                if (slide != null && commentPresenter.checkLogin("sendgift")) {
                    reportEvent(51603011);
                    // The gift dialog is created once and reused, with its receiver reset to the
                    // current slide on every tap.
                    if (null == sendGiftDialog) {
                        sendGiftDialog = new VideoSendGiftDialog(context);
                    }
                    sendGiftDialog.setReceiverSlide(this.slide);
                    sendGiftDialog.setShowReceiverSelector(true);
                    sendGiftDialog.setReceiverType("type_video", videoId);
                    sendGiftDialog.show();
                }
                break;


            case R.id.left_back_view:
                reportAction(0);
                finish();
                break;
            case R.id.preview_menu_view:
                showMoreMenu();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        EventBus.getDefault().register(this);

        // Intent extras are read before the presenter is initialised, because init needs the id
        // and recommendation ids.
        videoId = getIntent().getIntExtra("id", 0);
        place = getIntent().getStringExtra("place");
        dmTraceId = getIntent().getStringExtra("dm_trace_id");
        dmSceneId = getIntent().getStringExtra("dm_scene_id");
        dmItemId = getIntent().getStringExtra("dm_item_id");
        showKeyboard = getIntent().getBooleanExtra("showKeyBoard", false);
        StatusBarUtil.setStatusBarLightMode(this, true);

        commentPresenter = new CommentPresenter(this);
        commentPresenter.init(videoId, dmTraceId, dmSceneId, dmItemId);

        setContentView(R.layout.video_play_with_comment_layout_b);

        StatUtil.onEvent(20333);

        videoSession = new VideoSession();

        // Hidden with a fully transparent background until bindSlide shows it.
        overlayButton = (Button) findViewById(R.id.preview_menu_view);
        overlayButton.setVisibility(View.INVISIBLE);
        overlayButton.getBackground().setAlpha(0);
        overlayButton.setOnClickListener(this);//右上角更多按钮

        topicHeader = (TopicHeaderView) findViewById(R.id.topicHeader);
        topicHeader.setTopicHeadListener(this);
        topBar = (TopBar) findViewById(R.id.top_bar_view);
        findViewById(R.id.left_back_view).setOnClickListener(this);//顶部区域标题返回按钮

        playContainer = (RelativeLayout) findViewById(R.id.play_container);
        playContainer.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.play_comment_recycler);
        layoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = new VideoPlayCommentOutAdapter(this, videoId);
        commentAdapter.setCommentListener(this);

        // The player view becomes the adapter's header row before the adapter is attached to the
        // RecyclerView, so comments are listed below the video.
        playerView = new VideoPlayerView(context);            //播放器创建
        playerView.playView.setColorvPlayViewStateListener(this);
        playerView.setListener(this);
        commentAdapter.setHeaderView(playerView, recyclerView);
        recyclerView.setAdapter(commentAdapter);

        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));

        sendGiftButton = findViewById(R.id.send_gift_layout);           //打赏
        sendGiftButton.setOnClickListener(this);

        likeButton = (LikeTextButton) findViewById(R.id.like_text_button_view);          //点赞按钮

        commentButton = findViewById(R.id.comment_layout);              //评论
        shareCountText = (TextView) findViewById(R.id.share_count_text_view);
        commentButton.setOnClickListener(this);

        shareLayout = (LinearLayout) findViewById(R.id.share_layout);   //分享
        shareLayout.setOnClickListener(this);

        likeLayout = (LinearLayout) findViewById(R.id.like_layout);     //点赞按钮
        likeLayout.setOnClickListener(this);

        inputView = (TextAndEmojiInputView) findViewById(R.id.comment_text_input);
        inputView.setTextAndEmojiInputCallback(this);

        activityResultHandler = new SlideExporter(this);

        // Starts loading the comment list; the video itself arrives later through onSlideLoaded.
        commentAdapter.loadReplies(false);

        pageName = VideoPlayWithCommentActivity_B.class.getName();
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops events reaching a destroyed page, and clearing the static requester
        // drops the reference to this activity.
        EventBus.getDefault().unregister(this);
        if (loginRequester == this) {
            loginRequester = null;
        }

        // If playback never completed, uploads the current position as an unfinished watch record.
        if (!playEnded) reportWatchRecord(false);

        playerView.playView.release();
        commentPresenter.destroy();

        if (playerManager != null) {
            playerManager.release();
        }

        inputView.unregister();

        super.onDestroy();
    }

    /**
     * Clears the expired flag so share and comment are no longer blocked by the buy dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        if (slide != null) {
            slide.setExpired(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Example: resumed at 10,000 ms and paused at 25,000 ms adds 15,000 to playedMillis;
        // pause() closes any running play span before play_end sends and resets both totals.
        if (resumeTime > 0) {
            playedMillis += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
            pause();
            reportPlayState(false);
        }
    }

    @Override
    public void onPlayStart() {
        // Keeps the screen awake during playback; onPlayComplete clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (firstPlay) {
            reportPlayState(true);
            firstPlay = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SynchronizationEvent event) {
        // Each ShareCount event adds exactly one to the local share count and refreshes the label;
        // this assumes slide has been loaded.
        if (event.getType() == SynchronizationEvent.EventType.ShareCount) {
            slide.setShareCount(slide.getShareCount() + 1);
            if (slide.getShareCount() > 0) {
                shareCountText.setText(CountFormatter.format(slide.getShareCount()));
            } else {
                shareCountText.setText("分享");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.playView.resume();
        // Starts the page timer that onPause reads.
        resumeTime = System.currentTimeMillis();       //启动计时
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerView.playView.stop();
    }

    @Override
    public void pause() {
        // Example: play() at 5,000 ms and pause at 12,000 ms adds 7,000 to watchTime; resetting
        // playStartTime to 0 makes a second pause call add nothing.
        if (playStartTime > 0) {
            watchTime += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }
    }

    @Override
    public void play() {
        playStartTime = System.currentTimeMillis();
        // The record upload only happens for the first play of this page.
        if (!playedFlag) {                // 第一次播放时开启
            subscribePlayRecord();
        }
        playedFlag = true;
    }

    @Override
    public void requestLogin() {
        // Unlike requestLoginFor, passes no page name or action and leaves loginRequester
        // unchanged.
        RegisterAndLoginActivity.launchActivity(this, true, false, null, null, null);
    }


    @Override
    public void topicFinish(View v) {
        this.finish();
    }

    /**
     * Dialog for saving the video's photos: a name field and the target folder, with save, cancel
     * and change-folder buttons.
     */
    private void showZipPhotoDialog(final Slide slide) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View ll = inflater.inflate(R.layout.zip_photo_dialog, (ViewGroup) findViewById(R.id.root_view));
        TextView pathView = (TextView) ll.findViewById(R.id.zip_photo_path_view);
        replyEditText = (EditText) ll.findViewById(R.id.zip_photo_name_view);
        zipHintText = (TextView) ll.findViewById(R.id.zip_hint);
        zipHintText.setVisibility(View.GONE);
        // Falls back to the video name only when no name was entered before.
        if (StringUtil.isEmpty(zipPhotosName)) {
            zipPhotosName = slide.getName();
        }
        replyEditText.setText(zipPhotosName);
        // Selecting all the text lets typing replace the suggested name.
        Selection.selectAll(replyEditText.getText());
        // Shows the folder with the storage root replaced by a localized label and a trailing
        // slash.
        pathView.setText(MyPreference.INSTANCE.getZipPhotodPath().replace(SDCardUtils.INS.getSDPath(), MyApplication.getResString(R.string.symbol_internal_storage)) + "/");

        new AlertDialog.Builder(this.context)
                .setTitle(MyApplication.getResString(R.string.save))
                .setView(ll)
                .setPositiveButton(MyApplication.getResString(R.string.ok), new SaveZipPhotosListener(this, slide))
                .setNegativeButton(MyApplication.getResString(R.string.cancel), new CancelZipListener(this))
                .setNeutralButton(MyApplication.getResString(R.string.change), new NeutralZipListener(this))
                .show();
    }

    /**
     * 向服务器汇报播放状态
     *
     * @param started 是否为开始播放
     */
    private void reportPlayState(boolean started) {
        // Sends nothing unless all three recommendation ids are non-empty; in that case the timers
        // are not reset and keep accumulating.
        if (!StringUtil.isEmpty(dmTraceId)
                && !StringUtil.isEmpty(dmSceneId)
                && !StringUtil.isEmpty(dmItemId)) {
            DmRequestBody body = new DmRequestBody();
            body.scene_id = dmSceneId;
            body.trace_id = dmTraceId;
            body.item_id = new ArrayList<>();
            body.item_id.add(dmItemId);
            if (!started) {
                // Converts milliseconds to decimal seconds, for example 15,000 becomes "15.0", and
                // then zeroes the totals so the next paused period is counted afresh.
                body.extend.etime = Double.toString(playedMillis / 1000.);
                body.extend.watch = Double.toString(watchTime / 1000.);

                playedMillis = 0;
                watchTime = 0;
                playStartTime = 0;
            }

            ApiClient.getInstance()
                    .getDmApi()
                    .report(started ? "play_start" : "play_end", body)
                    .enqueue(new PlayStateSubscriber(this));
        }
    }


    /**
     * Sends event 128 with the action code and video id; action 0 also carries the player's
     * maximum time when it is non-zero.
     */
    private void reportAction(int action) {
        JSONObject d = new JSONObject();
        try {

            if (action == 0 &&
                    playerView != null && playerView.playView != null && playerView.playView.getMaxTime() != 0) {
                d.put("play_time", playerView.playView.getMaxTime());
            }
            d.put("action", action);
            d.put("video_id", videoId);
            StatUtil.onEvent(128, d);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPlayComplete() {
        // playEnded lets only the first completion upload a finished record and stops onDestroy
        // from sending another one.
        if (!playEnded) {
            playEnded = true;
            reportWatchRecord(true);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The finish overlay is shown only while playContainer is visible, that is in fullscreen
        // or landscape where ensureFinishShareView has added it.
        if (playContainer.getVisibility() == View.VISIBLE) {
            finishShareView.setVisibility(View.VISIBLE);
            playerView.playView.finishCover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCommentFinish(boolean isReply) {
        inputView.reset();
        // A new top-level comment scrolls to position 1, the first row after the player header;
        // replies keep the current position.
        if (!isReply) {
            layoutManager.moveToPosition(1);
        }
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.CommentCount, 1, 0));
    }

    @Override
    public void onSent(String commentText) {
        // Same gate as the other comment paths: logged in, video loaded, and not an owner's
        // expired video.
        if (commentPresenter.checkLogin()) {
            if (slide != null && !showBuyDialogIfExpired(MyApplication.getResString(R.string.buy_dialog_share_toast))) {
                commentAdapter.sendComment(commentText);
            }
        }
    }

    @Override
    public void onLikeResult(boolean isLike) {
        // Updates the local like flag and count by one either way; for example unliking a count of
        // 1 gives 0, which shows the label instead.
        if (isLike) {
            StatService.onEvent(this.context, "play_page", "like");
            slide.setLiked(true);
            slide.setLikeCount(slide.getLikeCount() + 1);
            playerView.playLikeAnimation();
        } else {
            slide.setLiked(false);
            slide.setLikeCount(slide.getLikeCount() - 1);
        }
        likeButton.setSelect(isLike);
        if (slide.getLikeCount() > 0) {
            likeButton.setText(CountFormatter.format(slide.getLikeCount()));
        } else {
            likeButton.setText("点赞");
        }
        playerView.updateLikeState();
        reportAction(1);
        // Broadcasts +1 or -1 so other screens can adjust their like counts.
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.LikeCount, isLike ? 1 : -1, 0));
    }

    @Override
    public void requestLoginFor(String playSource) {
        // Marks this instance as the requester so only it replays the action passed as playSource
        // after login.
        loginRequester = this;
        RegisterAndLoginActivity.launchActivity(this, true, false, null, pageName, playSource);
    }

    @Override
    public void onEntryClick() {
        if (this.slide != null) {
            // Opening the entry needs a network connection; without one a toast is shown instead.
            if (NetworkUtil.isNetworkAvailable()) {
                commentPresenter.openEntry(this.slide, context);
                reportEvent(51603004);
            } else {
                cn.galvivo.util.ToastUtils2.showShortToast("暂无网络连接");
            }
        }

    }

    @Override
    public void onStartComment() {
        // The "reply_comment" action lets the login replay reopen the input; showCommentInput
        // checks login again.
        if (commentPresenter.checkLogin("reply_comment")) {
            showCommentInput();
        }
    }

    /**
     * 向后台刷新观看记录，计时播放时长的计数
     *
     * @param finish 是否已播放完毕
     */
    void reportWatchRecord(boolean finish) {
        // A finished play reports the full duration as the watched position; otherwise the current
        // position, both in milliseconds divided by 1000.
        if (playerView != null && playerView.playView != null) {
            ApiClient.getInstance().getApi()
                    .uploadPlayRecord(videoId,
                            playerView.playView.duration / 1000,
                            finish ? (long) (playerView.playView.duration / 1000) : playerView.playView.currentPosition / 1000,
                            0,
                            VideoPlayWithCommentActivity_B.class.getName())
                    .compose(new ResponseTransformer<>())
                    .subscribeWith(new WatchRecordSubscriber(this));
        }
    }

    @Override
    public void onViewReset() {

    }

    @Override
    public void doLike() {
        if (slide != null) {
            // Only starts the request; the like state and count change when onLikeResult is
            // called.
            commentPresenter.like(slide, dmTraceId, dmSceneId, dmItemId, "dolike");
        }
    }

    /**
     * Same checks as onSent, but passes the action to checkLogin so a login can replay it.
     */
    public void onSendReply(String commentText, String action) {
        if (commentPresenter.checkLogin(action) && slide != null
                && !showBuyDialogIfExpired(MyApplication.getResString(R.string.buy_dialog_share_toast))) {
            commentAdapter.sendComment(commentText);
        }
    }

    /**
     * Only "make_as" is acted on; every other value is ignored.
     */
    public void onAction(String playSource) {
        if ("make_as".equals(playSource)) {
            this.publishVideo();
        }
    }

    @Override
    public void onSlideLoaded(Slide video) {
        LogUtil.d("ijkVideoView", "加载到Slide");
        // A slide carrying an error message closes the page instead of being shown.
        if (StringUtil.isNotEmpty(video.error_msg)) {
            finish();
            return;
        }
        slide = video;
        // Stores the entry place as the slide's category before binding.
        slide.setCatId(place);
        bindSlide();
        // After binding, scrolls back to row 0, the player header.
        layoutManager.moveToPosition(0);             //刷入数据后跳转到播放view上面。
        JSONObject d = new JSONObject();
        try {
            d.put("video_id", "" + videoId);
            d.put("author_id", slide.getUserId());
            d.put("r", slide.getFollowState());
            StatUtil.onStringIdEvent("video_play", d);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The second statistics service is only told about plays by viewers other than the author.
        if (!isOwner()) {
            StatService.onEvent(this.context, "video_play", "");
        }
    }

    @Override
    public void onDeleteCommentResult(boolean isDelete) {
        if (isDelete) {
            ToastUtil.show(this, MyApplication.getResString(R.string.delete_comment_success));
        } else {
            ToastUtil.show(this, MyApplication.getResString(R.string.delete_comment_fail));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent event) {
        if (playerView != null) {
            playerView.showGift(event.videoGiftItem, event.num);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessNextAction action) {
        // Runs only for the page and instance that started the login; the marker is cleared first,
        // then the stored action is replayed through the same button, so all click checks run
        // again.
        if (action.lastPage.equals(pageName) && loginRequester == this) {
            loginRequester = null;
            if ("sendgift".equals(action.action)) {
                sendGiftButton.performClick();
            } else if ("dolike".equals(action.action)) {
                likeLayout.performClick();
            } else if ("share".equals(action.action)) {
                shareLayout.performClick();
            } else if ("comment".equals(action.action)) {
                commentButton.performClick();
            } else if ("sharequan".equals(action.action)) {
                playerView.shareMomentsButton.performClick();
            } else if ("sharefri".equals(action.action)) {
                playerView.shareFriendButton.performClick();
            } else if ("reply_comment".equals(action.action)) {
                showCommentInput();
            }
        }
    }

    @Override
    public void onSetPrivacyResult(String setPrivacyText, boolean isSetSuccess) {
        // On success stores the new privacy text and refreshes the share-count visibility; failure
        // only shows a toast.
        if (isSetSuccess) {
            slide.set_privacy_text = setPrivacyText;
            updatePublishVisibility();
        } else {
            ToastUtil.show(this, MyApplication.getResString(R.string.set_privacy_fail));
        }
    }

    @Override
    public void onZipPhotosResult(int errCode, String suName, String dismissDlg) {
        // Dismisses the loading dialog first; -1 means a server error, a non-empty combination of
        // suName and dismissDlg means the zip exists, anything else means no photos were uploaded.
        AppUtil.safeDismiss(loadingDialog);
        if (errCode == -1) {
            ToastUtil.show(this.context, MyApplication.getResString(R.string.photos_zip_server_error));
        } else if (StringUtil.isNotEmpty(TextUtils.concat(suName, dismissDlg))) {
            ToastUtil.show(this.context, MyApplication.getResString(R.string.photos_zip_exists));
        } else {
            ToastUtil.show(this.context, MyApplication.getResString(R.string.you_havent_upload_photos));
        }
    }

    @Override
    public void onDeleteVideoResult(boolean isSuccess, String msg) {
        // Success returns RESULT_OK, announces the deletion and closes; a server message is shown
        // in a dialog; otherwise a generic failure toast appears.
        AppUtil.safeDismiss(loadingDialog);
        if (isSuccess) {
            setResult(RESULT_OK);
            EventBus.getDefault().post(new DeleteVideoEvent(""));
            finish();
        } else if (StringUtil.isNotEmpty(msg)) {
            CommonDialog d = new CommonDialog(this);
            d.setMessage(msg);
            d.setCancelText("取消");
            d.setConfirmText("确定");
            d.setListener(new DeleteResultListener(this));
            d.show();
        } else {
            ToastUtil.show(this, MyApplication.getResString(R.string.delete_failed));
        }
    }

    @Override
    public void onSourceChange(String path) {
        playerView.playView.setSource(path);
    }

    @Override
    public void onShareClick(int platform) {
        playerView.share(platform);
    }

    @Override
    public void onReplyClick() {
        // Restarts playback and hides the end-of-play overlay.
        playerView.replay();
        finishShareView.setVisibility(View.GONE);
    }

    public void onTextChange(String text) {

    }

    @Override
    public void onFullScreenChange(boolean full) {
        // Moves the play view into playContainer and adds the overlay sized to the video; leaving
        // removes every child so both can be added again on the next entry.
        if (full) {
            playContainer.setVisibility(View.VISIBLE);
            playContainer.addView(playerView.playView);
            ensureFinishShareView();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(playerView.playView.videoSize.width, playerView.playView.videoSize.height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            playContainer.addView(finishShareView, params);
        } else {
            playContainer.setVisibility(View.GONE);
            playContainer.removeAllViews();
        }

    }

    @Override
    public void onLandscapeChange(boolean on) {
        // Besides moving the play view, entering landscape resets the controller, hides the status
        // bar unless AppConstants.keepStatusBar is set, and forces landscape orientation.
        if (on) {
            playContainer.setVisibility(View.VISIBLE);
            playContainer.addView(playerView.playView);
            playerView.playView.controller.reset();

            if (!AppConstants.keepStatusBar) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            ensureFinishShareView();
            // Swaps the screen rect's height and width so the overlay matches the rotated screen.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MyApplication.getScreenRect().height(), MyApplication.getScreenRect().width());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            playContainer.addView(finishShareView, params);

        } else {
            // Leaving landscape removes the play view and overlay, restores the status bar flag
            // and forces portrait.
            playContainer.setVisibility(View.GONE);
            playContainer.removeAllViews();

            if (!AppConstants.keepStatusBar) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onMoreClick() {
        showMoreMenu();
    }

    /**
     * Collects the intent extras for opening this page; context must be an Activity whenever
     * requestCode is non-zero, because launch casts it.
     */
    public static class LaunchBuilder {
        public String dmTraceId;
        public String dmSceneId;
        public String dmItemId;
        public boolean showKeyboard;
        public int videoId;
        public String place;
        public Context context;
        public int requestCode;
        public boolean pushParams;

        public LaunchBuilder(Context context, String place, int videoId) {
            this.context = context;
            this.place = place;
            this.videoId = videoId;
        }

        public LaunchBuilder setDmParams(String dmTraceId, String dmSceneId, String dmItemId) {
            this.dmTraceId = dmTraceId;
            this.dmSceneId = dmSceneId;
            this.dmItemId = dmItemId;
            return this;
        }

        public LaunchBuilder setShowKeyboard(boolean showKeyboard) {
            this.showKeyboard = showKeyboard;
            return this;
        }

        public LaunchBuilder setPushParams(boolean pushParams) {
            this.pushParams = pushParams;
            return this;
        }

        public LaunchBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public void launch() {
            VideoPlayWithCommentActivity_B.launch(this);
        }
    }

    /**
     * Uses the same extra keys that onCreate reads; a requestCode of 0 means no result is expected
     * and the start goes through PushHelper with pushParams.
     */
    public static void launch(LaunchBuilder builder) {
        Intent intent = new Intent(builder.context, VideoPlayWithCommentActivity_B.class);
        intent.putExtra("id", builder.videoId);
        intent.putExtra("place", builder.place);
        intent.putExtra("dm_trace_id", builder.dmTraceId);
        intent.putExtra("dm_scene_id", builder.dmSceneId);
        intent.putExtra("dm_item_id", builder.dmItemId);
        intent.putExtra("showKeyBoard", builder.showKeyboard);
        if (builder.requestCode != 0) {
            ((Activity) builder.context).startActivityForResult(intent, builder.requestCode);
        } else {
            PushHelper.startActivity(builder.context, intent, builder.pushParams);
        }
    }

    /**
     * Only Video slides are reported; author, topic and content ids are left out when null, and
     * contentType is always "video".
     */
    public void reportEvent(int event) {
        if (slide != null && slide instanceof Video) {
            Video video = (Video) slide;
            Integer author = video.getUserId();
            TopicBaseBean topic = video.getTopicBaseBean();
            Integer contentId = video.getIdInServer();
            HashMap<String, String> d = new HashMap<>();
            d.put("contentType", "video");
            if (author != null) {
                d.put("authorId", String.valueOf(author));
            }
            if (topic != null) {
                d.put("topicId", String.valueOf(topic.id));
            }
            if (contentId != null) {
                d.put("contentId", String.valueOf(contentId));
            }
            StatUtil.onEvent(event, d);
        }
    }
}
