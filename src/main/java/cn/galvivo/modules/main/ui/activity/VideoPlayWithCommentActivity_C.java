/*
 * Plays one video item, identified by an integer id, and hosts a stack of comment panels below the
 * player. Launcher and launch() pack the caller's options into intent extras, and onCreate reads
 * them back, builds the player and four panel fragments, and starts a CommentPresenter whose
 * callbacks deliver the slide to onSlideLoaded. fragmentStack decides which panel is current, and
 * both the back key and sent comments are routed by its last entry. Timing fields collect
 * foreground and playing time between lifecycle and player callbacks, and these totals are
 * reported on pause, completion and destroy. With needPlayContinue the activity takes over a
 * player and surface saved by a list player, then hands them back in onDestroy.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.DmRequestBody;
import cn.galvivo.bean.PushHelper;
import cn.galvivo.bean.VideoSession;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import app.policy.JzvdManager;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.main.ui.fragment.ActionCallback;
import cn.galvivo.modules.main.ui.fragment.VideoPlayWithCommentAdFragment;
import cn.galvivo.modules.main.ui.fragment.VideoPlayWithCommentAllFragment;
import cn.galvivo.modules.main.ui.fragment.VideoPlayWithCommentDetailFragment;
import cn.galvivo.modules.main.ui.fragment.VideoPlayWithCommentFolderFragment;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.modules.main.ui.views.CustomJZPlayer;
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk;
import cn.galvivo.modules.main.ui.views.VideoPlayerView;
import cn.galvivo.modules.main.ui.views.PlayFinishShareView;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import app.richtext.RichTextHelper;
import cn.galvivo.modules.topic.adapter.NewCommentForVideoAdapter;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.handler.LoginChecker;
import api.ApiClient;
import api.ApiService;
import cn.galvivo.net.retrofit.ResponseTransformer;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.mvp.presenter.CommentPresenter;
import cn.galvivo.mvp.presenter.PlayerManager;
import cn.galvivo.ui.activity.CommonShareActivity;
import app.media3.SlideExporter;
import cn.galvivo.util.AppUtil;
import android.text.TextUtils;
import analytics2.StatUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.utils.SDCardUtils;
import app.util2.StringUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.broadcast.NetworkBroadcast;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.baidu.mobstat.StatService;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as the callback target for the input view, network changes, the presenter, the player
 * views, the finish-share view and the comment adapters, so most public methods are entry points
 * called by those collaborators.
 */
public class VideoPlayWithCommentActivity_C extends VideoCommentHostActivity implements TextAndEmojiInputView.TextAndEmojiInputCallback, NetworkBroadcast.NetworkListener, CommentPresenter.CommentCallback,
        VideoPlayerView.PlayHeadListener, ColorvPlayView.PlayViewListener, PlayFinishShareView.ShareCallback, View.OnClickListener
        , NewCommentForVideoAdapter.CommentListener, VideoPlayWithCommentDetailFragment.CommentListener {

    /**
     * Log tag for the debug output in onSent and onDestroy.
     */
    public static String TAG = VideoPlayWithCommentActivity_C.class.getSimpleName();
    /**
     * Set to this in onCreate and used for dialogs, toasts and StatService events.
     */
    Context context;
    /**
     * From the "place" extra; copied into the slide's cat id on load and into the body built by
     * share().
     */
    String place;
    /**
     * The three dm ids come from intent extras and go to the presenter's init and to share bodies;
     * reportPlayEvent sends nothing unless all three are non-empty.
     */
    public String dmTraceId;
    public String dmSceneId;
    public String dmItemId;
    /**
     * Read from the "video_id" extra, which launch() does not put; exposed through getVideoId().
     */
    public String videoId;
    /**
     * From the "id" extra with default 0; also copied into the inherited slideId and sent as a
     * string via "" + itemId.
     */
    public Integer itemId;
    public boolean showKeyBoard, showAllComment;

    /**
     * Set to this class name in onCreate, passed to the login screen and compared with
     * LoginSuccessNextAction.lastPage, so only this page reacts to the login result.
     */
    public String lastPageName;//在登录跳转后使用
    /**
     * Static because the login result arrives as an event while another screen is in front; set in
     * requestLoginFor and cleared on handling or in onDestroy. Every instance has the same
     * lastPageName, so this identity check picks the one that asked.
     */
    private static VideoPlayWithCommentActivity_C loginRequester;
    @Override
    public void onDoShare(int shareType) {
        share();
    }

    public void onStateChanged(String state) {
    }

    /**
     * Builder for starting this activity: the constructor takes the required context, place and
     * item id, each setter returns this for chaining, and launch() hands the filled builder to the
     * static launch.
     */
    public static class Launcher {
        public Context context;
        public String place;
        public int itemId;
        public String dmTraceId;
        public String dmSceneId;
        public String dmItemId;
        public boolean showKeyBoard;
        public boolean needPlayContinue;
        public boolean showAllComment;
        /**
         * 0 means no result is wanted; any other value makes launch() cast context to Activity.
         */
        public int requestCode;
        /**
         * Only forwarded to PushHelper.startActivity on the path without a request code.
         */
        public boolean startActivityFlag;
        public String logoUrl;

        public Launcher(Context context, String place, int itemId) {
            this.context = context;
            this.place = place;
            this.itemId = itemId;
        }

        public Launcher setDmInfo(String dmTraceId, String dmSceneId, String dmItemId) {
            this.dmTraceId = dmTraceId;
            this.dmSceneId = dmSceneId;
            this.dmItemId = dmItemId;
            return this;
        }

        public Launcher setStartActivityFlag(boolean startActivityFlag) {
            this.startActivityFlag = startActivityFlag;
            return this;
        }

        public Launcher setShowAllComment(boolean showAllComment) {
            this.showAllComment = showAllComment;
            return this;
        }

        public Launcher setShowKeyBoard(boolean showKeyBoard) {
            this.showKeyBoard = showKeyBoard;
            return this;
        }

        public Launcher setNeedPlayContinue(boolean needPlayContinue) {
            this.needPlayContinue = needPlayContinue;
            return this;
        }

        public Launcher setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Launcher setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        public void launch() {
            VideoPlayWithCommentActivity_C.launch(this);
        }
    }

    /**
     * Each field goes under the key that readIntentExtras reads back, so the two key sets must
     * stay in step; note showAllComment travels as "isShowAllComment".
     */
    public static void launch(Launcher launcher) {
        Intent intent = new Intent(launcher.context, VideoPlayWithCommentActivity_C.class);
        intent.putExtra("id", launcher.itemId);
        intent.putExtra("place", launcher.place);
        intent.putExtra("dm_trace_id", launcher.dmTraceId);
        intent.putExtra("dm_scene_id", launcher.dmSceneId);
        intent.putExtra("dm_item_id", launcher.dmItemId);
        intent.putExtra("showKeyBoard", launcher.showKeyBoard);
        intent.putExtra("needPlayContinue", launcher.needPlayContinue);
        intent.putExtra("isShowAllComment", launcher.showAllComment);
        intent.putExtra("logoUrl", launcher.logoUrl);
        // context must be an Activity here, or the cast throws ClassCastException.
        if (launcher.requestCode != 0) {
            ((Activity) launcher.context).startActivityForResult(intent, launcher.requestCode);
        } else {
            PushHelper.startActivity(launcher.context, intent, launcher.startActivityFlag);
        }
    }


    /**
     * Cover image shown while loading; applied only when non-null and non-empty.
     */
    private String logoUrl;//加载时封面

    /**
     * Released in onDestroy when non-null.
     */
    private PlayerManager helper;
    TextAndEmojiInputView inputView;//评论输入框
    private TextView commentCountView;
    private ImageView backButton, shareButton;
    private LinearLayout shareLayout;
    public CommentPresenter commentPresenter;
    private boolean needPlayContinue;
    FrameLayout playContainer;
    VideoPlayerView playerView;//播放器view +控制器
    /**
     * Receives every activity result except request 1616, together with videoSession.
     */
    private SlideExporter resultHandler;
    public VideoSession videoSession;
    /**
     * playedMillis sums foreground time from onResume to onPause, watchMillis sums time from
     * play() to pause(), and resumeTime and playStartTime hold the start of the open stretch, 0
     * meaning none is open.
     */
    private long playedMillis, resumeTime, watchMillis, playStartTime;
    private Handler handler = new Handler();
    /**
     * Stays true until the first onPlayStart, so play_start is reported once per activity
     * instance.
     */
    private boolean playStarted = true;
    public VideoPlayWithCommentAdFragment adFragment;//广告fragment
    public VideoPlayWithCommentAllFragment allFragment;//全部评论fragment
    public VideoPlayWithCommentFolderFragment folderFragment;
    public VideoPlayWithCommentDetailFragment detailFragment;
    View commentButton;
    private View allCommentTab;//评论入口
    private LinearLayout tipLayout;
    private TextView giftButton;
    FrameLayout listContainer;
    RelativeLayout fullscreenContainer;
    PlayFinishShareView finishShareView;//播放完成界面
    /**
     * Set on the first completion, so the full-progress upload runs once and onDestroy skips its
     * partial upload.
     */
    private boolean completed = false;
    /**
     * Becomes true after the first play(), which limits loadComments to a single call.
     */
    private boolean firstPlay = false;
    /**
     * Last entry is the visible panel; showFragment never adds a fragment twice.
     */
    private LinkedList<Fragment> fragmentStack = new LinkedList<>();
    /**
     * True until the first onSlideLoaded, so player binding, keyboard opening and the StatService
     * play event happen only once, while later reloads just refresh views.
     */
    private boolean firstLoad = true;
    /**
     * Type value sent with every posted comment.
     */
    private String videoType = "video";
    EditText zipNameEdit;
    /**
     * Kept across zip dialogs so a name typed earlier survives; falls back to the slide name when
     * empty.
     */
    String zipName;
    private TextView zipSubtitle;
    /**
     * Dismissed through AppUtil.safeDismiss in the zip and delete result callbacks.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so these two calls come ahead
        // of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before initViews, because initPlayer reads logoUrl and initViews reads
        // showAllComment.
        readIntentExtras();
        setContentView(R.layout.activity_video_play_with_comment_c);
        initViews();

        // Stored in the inherited videoPlayWithCommentPresenter as well; init starts loading the
        // slide, which returns through onSlideLoaded.
        commentPresenter = new CommentPresenter(this);
        videoPlayWithCommentPresenter = commentPresenter;
        commentPresenter.init(itemId, dmTraceId, dmSceneId, dmItemId);
        videoSession = new VideoSession();
        // Unregistered first thing in onDestroy.
        EventBus.getDefault().register(this);
        resultHandler = new SlideExporter(this);
        lastPageName = VideoPlayWithCommentActivity_C.class.getName();
        tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
        giftButton = (TextView) findViewById(R.id.video_play_gift_button);
        giftButton.setOnClickListener(this);
        // The offline tip stays up until refreshSlideView or a wifi or mobile onNetChange hides
        // it.
        if (!NetworkUtil.isNetworkAvailable()) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        playContainer.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Missing extras fall back to null, 0 or false; the ids are also copied into the inherited
     * fields slideId, dm_trace_id, dm_scene_id and dm_item_id.
     */
    private void readIntentExtras() {
        videoId = getIntent().getStringExtra("video_id");
        itemId = getIntent().getIntExtra("id", 0);
        place = getIntent().getStringExtra("place");
        dmTraceId = getIntent().getStringExtra("dm_trace_id");
        dmSceneId = getIntent().getStringExtra("dm_scene_id");
        dmItemId = getIntent().getStringExtra("dm_item_id");
        showKeyBoard = getIntent().getBooleanExtra("showKeyBoard", false);
        needPlayContinue = getIntent().getBooleanExtra("needPlayContinue", false);
        showAllComment = getIntent().getBooleanExtra("isShowAllComment", false);
        logoUrl = getIntent().getStringExtra("logoUrl");
        slideId = itemId;
        dm_trace_id = dmTraceId;
        dm_scene_id = dmSceneId;
        dm_item_id = dmItemId;
    }

    /**
     * The four panels are only constructed here; showFragment adds each to the container the first
     * time it is shown.
     */
    private void initViews() {
        initPlayer();
        fullscreenContainer = (RelativeLayout) findViewById(R.id.fullscreen_player_container);
        listContainer = (FrameLayout) findViewById(R.id.container);
        adFragment = new VideoPlayWithCommentAdFragment();
        allFragment = new VideoPlayWithCommentAllFragment();
        folderFragment = new VideoPlayWithCommentFolderFragment();
        detailFragment = new VideoPlayWithCommentDetailFragment();//评论详情

        inputView = (TextAndEmojiInputView) findViewById(R.id.input_view);
        inputView.setTextAndEmojiInputCallback(this);
        commentButton = findViewById(R.id.input_start_button);
        commentButton.setOnClickListener(this);
        commentCountView = (TextView) findViewById(R.id.comment_count);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(this);
        allCommentTab = findViewById(R.id.all_comment_tab);
        allCommentTab.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back_button);
        shareButton = (ImageView) findViewById(R.id.share_button);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Showing the ad panel first and the all-comments panel 300 ms later leaves the stack as
        // [ad, all], so back returns to the ad panel.
        if (showAllComment) {
            showAdFragment();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAllFragment();
                }
            }, 300);
        } else {
            showAdFragment();
        }
    }

    /**
     * playerView wraps playView; this activity listens to both the play view's state and the
     * player head.
     */
    private void initPlayer() {
        playContainer = (FrameLayout) findViewById(R.id.player_view_container);
        playerView = new VideoPlayerView(this);
        playerView.playView.setPlayViewStateListener(this);
        playerView.setPlayListener(this);
        if (logoUrl != null && ! logoUrl.equals("") ) {
            playerView.playView.setLoading(logoUrl);
        }
        playContainer.addView(playerView, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The finish view is created once and reused; each call hides it again before a fullscreen
     * path re-adds it to fullscreenContainer.
     */
    private void initShareView() {
        if (finishShareView == null) {
            finishShareView = new PlayFinishShareView(context);
            finishShareView.setPlayFinishShareViewCallBack(this);
        }
        finishShareView.setVisibility(View.GONE);
    }

    /**
     * Posted to the input view's queue instead of run at once, so the input opens after the
     * current main-thread work.
     */
    private void showKeyboardIfNeeded() {
        if (showKeyBoard) {
            inputView.post(new Runnable() {
                @Override
                public void run() {
                    showReplyInput();
                }
            });
        }
    }

    /**
     * Callers pass a user name, so the input opens addressed to that user.
     */
    private void openInputWith(String prefix) {
        trackEvent(52109014);
        inputView.replyTo(prefix);
    }

    private void showReplyInput() {
        trackEvent(52109014);
        inputView.showInput();
    }

    /**
     * Needs at least two entries, which onBackPressed checks; it hides the top panel with the exit
     * animation and shows the one below.
     */
    public void popFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment toHide = fragmentStack.removeLast();
        Fragment currFragment = fragmentStack.peekLast();
        transaction.setCustomAnimations(0, R.anim.fragment_comment_exit, 0, 0);
        transaction.hide(toHide);
        transaction.show(currFragment);
        transaction.commit();
    }

    public void showAdFragment() {
        showFragment(adFragment);
    }

    /**
     * If the all-comments panel is already stacked, entries are removed down to it and those above
     * are hidden. Example: [ad, all, detail, folder] hides folder and detail, leaves [ad],
     * re-appends to [ad, all], and showFragment then shows it without adding it again.
     */
    public void showAllFragment() {
        // 已在栈中时，弹出其上的所有页面
        if (fragmentStack.contains(allFragment)) {
            Fragment currFragment;
            FragmentTransaction hideTransaction = getSupportFragmentManager().beginTransaction();
            do {
                currFragment = fragmentStack.removeLast();
                if (currFragment != allFragment) {
                    hideTransaction.hide(currFragment);
                }
            } while (currFragment != allFragment);
            hideTransaction.commit();
            fragmentStack.add(allFragment);
        }

        showFragment(allFragment);
    }

    /**
     * Shows the folder panel, then calls its execute().
     */
    public void showFolderFragment() {
        showFragment(folderFragment);
        folderFragment.execute();
    }

    /**
     * The enter animation runs only when a panel is already on the stack, so the first panel
     * appears without it. The panel below is not hidden here; popFragment hides the top one on the
     * way back.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragmentStack.size() > 0) {
            transaction.setCustomAnimations(R.anim.fragment_comment_enter, 0, 0, 0);
        }

        // Fragments already held by the manager are just shown; others are added to R.id.container
        // first.
        if (fragments.contains(fragment)) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.container, fragment);
            transaction.show(fragment);
        }

        // A fragment already in the stack keeps its place, so showing an earlier panel again does
        // not make it current; with [ad, all], showAdFragment leaves all as currentFragment.
        if (! fragmentStack.contains(fragment)) {
            fragmentStack.add(fragment);
        }
        transaction.commit();
    }

    /**
     * A null comment gives a toast and no navigation.
     */
    public void showCommentDetail(Comment comment) {
        if (comment == null) {
            ToastUtil.show(this, "无法进入评论详情，请刷新后重试");
            return;
        }
        // The root comment is set before the panel is shown.
        detailFragment.setRootComment(comment);
        showFragment(detailFragment);
    }

    /**
     * Clears the expired flag, so checkExpiredAndShowBuy stops prompting after a purchase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent buyVipSuccessEvent) {
        if (slide != null) {
            slide.setExpired(false);
        }
    }

    /**
     * Shows the gift on the player, forwards it to the ad panel, and re-inits the presenter to
     * reload counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent videoSendGiftEvent) {
        if (playerView != null) {
            playerView.showGift(videoSendGiftEvent.videoGiftItem, videoSendGiftEvent.num);
            adFragment.sendGift(videoSendGiftEvent.videoGiftItem, videoSendGiftEvent.num);
            if (commentPresenter != null) {
                commentPresenter.init(itemId, dmTraceId, dmSceneId, dmItemId);
            }
        }
    }

    @Override
    public void onShowDetailFragment(Comment comment) {
        showCommentDetail(comment);
    }

    /**
     * Dereferences slide, so it needs a loaded slide; false when the slide has no user id.
     */
    public boolean isOwner() {
        return slide.getUserId() != null && slide.getUserId().equals(LoginChecker.getUserId());
    }

    /**
     * Returns the inherited mCompositeDisposable, which getCompositeDisposables hands to panels.
     */
    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }

    @Override
    public CompositeDisposable getCompositeDisposables() {
        return getCompositeDisposable();
    }

    @Override
    public Fragment getCurrentShowFragment() {
        return currentFragment();
    }

    @Override
    public String getVideoId() {
        return videoId;
    }

    /**
     * True means the buy dialog was shown and the caller should stop.
     */
    @Override
    public boolean needBuyVip(String title) {
        return checkExpiredAndShowBuy(title);
    }

    /**
     * Panels send stats through these three: sendEvent adds the topic id, sendEvent1 leaves it
     * out, and sendEvent1WithComment adds a comment id.
     */
    @Override
    public void sendEvent(int eventId) {
        trackEvent(eventId);
    }

    @Override
    public void sendEvent1(int eventId) {
        trackEventNoTopic(eventId);
    }

    @Override
    public void sendEvent1WithComment(int eventId, String commentId) {
        trackComment(eventId, commentId);
    }

    /**
     * Loaded data means the network works, so the offline tip is hidden before the ad panel gets
     * the slide.
     */
    private void refreshSlideView() {
        tipLayout.setVisibility(View.GONE);
        adFragment.setSlide2(slide);
        updateCommentCount();
    }

    /**
     * A count of 0 hides the badge instead of showing "0".
     */
    private void updateCommentCount() {
        if (slide.getCommentsCount() != 0) {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText("" + slide.getCommentsCount());
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * When the caller asked to continue and a list player left a media interface and saved
     * surface, the running IjkMediaPlayer and surface are attached here so playback continues;
     * otherwise the slide starts fresh at a fixed size.
     */
    private void bindSlide() {
        JZMediaInterface jzMediaInterface = JzvdManager.getInstance().getMediaInterface();
        if (needPlayContinue && jzMediaInterface != null && JZMediaInterface.SAVED_SURFACE != null) {
            // 接着列表中的播放器继续播放
            IjkMediaPlayer ijkMediaPlayer = ((JZMediaIjk) jzMediaInterface).ijkMediaPlayer;
            playerView.playView.controller.attachPlayer(ijkMediaPlayer, JZMediaInterface.SAVED_SURFACE);
            playerView.setSlideContinue(slide);
            playerView.playView.startContinuePlay();
        } else {
            playerView.setSlideWithFixedSize(slide);
        }
    }

    /**
     * Example end report: playedMillis 12500 and watchMillis 8000 give etime "12.5" and watch
     * "8.0". The totals are cleared after an end report, so the next pause starts from zero; the
     * call is asynchronous and DmReportCallback gets the response.
     */
    private void reportPlayEvent(boolean isStart) {
        if (StringUtil.isEmpty(dmTraceId)) return;
        if (StringUtil.isEmpty(dmSceneId)) return;
        if (StringUtil.isEmpty(dmItemId)) return;
        DmRequestBody body = new DmRequestBody();
        body.scene_id = dmSceneId;
        body.trace_id = dmTraceId;
        body.item_id = new ArrayList<>();
        body.item_id.add(dmItemId);
        if (!isStart) {
            body.extend.etime = Double.toString(playedMillis / 1000.0);
            body.extend.watch = Double.toString(watchMillis / 1000.0);
            playedMillis = watchMillis = playStartTime = 0;
        }
        ApiClient.getInstance().getDmApi().report(isStart ? "play_start" : "play_end", body).enqueue(new DmReportCallback(this));
    }

    /**
     * Action 0 also carries play_time, the player's max time, when that is non-zero; onBackPressed
     * sends 0 and reportMakeAs sends 4.
     */
    public void reportAction(int action) {
        JSONObject data = new JSONObject();
        try {
            if (action == 0) {
                if (playerView != null && playerView.playView != null &&
                        playerView.playView.getMaxTime() != 0) {
                    data.put("play_time", playerView.playView.getMaxTime());
                }
            }
            data.put("action", action);
            data.put("video_id", itemId);
            StatUtil.onEvent(128, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1616 returns a folder path in the "file" extra; it is saved as the zip path and
        // the zip dialog opens again to show it.
        if (1616 == requestCode && resultCode == Activity.RESULT_OK) {
            // Missing data or extras end handling quietly.
            if (data == null) return;
            Bundle bundle = data.getExtras();
            if (bundle == null) return;
            String file = bundle.getString("file");
            MyPreference.INSTANCE.setZipPhotosPath(file);
            showZipDialog(slide);
        } else {
            resultHandler.handleResultForSession(requestCode, resultCode, data, videoSession);
        }
    }

    /**
     * Back unwinds in order: fullscreen, landscape, open input, stacked panels, and only then
     * reports action 0 and finishes.
     */
    @Override
    public void onBackPressed() {
        if (playerView.playView.isFullScreen) {
            playerView.playView.exitFullScreen();
        } else if (playerView.playView.isLandscape) {
            playerView.playView.exitLandscape();
        } else if (inputView.getVisibility() == View.VISIBLE) {
            inputView.reset();
        } else if (fragmentStack.size() > 1) {
            //直接onback切换
            popFragment();
        } else {
            reportAction(0);
            finish();
        }
    }

    /**
     * Opens a foreground stretch for playedMillis.
     */
    @Override
    protected void onResume() {
        super.onResume();
        playerView.playView.resume();
        resumeTime = System.currentTimeMillis();
    }

    /**
     * Adds the open play stretch to watchMillis; the guard stops double counting when pause
     * arrives twice or without play. Example: play at 1000 and pause at 4000 add 3000.
     */
    @Override
    public void pause() {
        if (playStartTime > 0) {
            watchMillis += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }
    }

    /**
     * Each call opens a new play stretch; only the first call uploads the play record.
     */
    @Override
    public void play() {
        playStartTime = System.currentTimeMillis();
        if (! firstPlay) {
            loadComments();
        }
        firstPlay = true;
    }

    /**
     * Uploads a play record: duration divided by 1000, played position 0 and flag 1, tagged with
     * this class name; LoadCommentsObserver gets the result.
     */
    void loadComments() {
        if (playerView == null || playerView.playView == null ) return;
        ApiService api = ApiClient.getInstance().getApiService();
        api.uploadPlayRecord(itemId, playerView.playView.duration / 1000, 0L, 1,
                VideoPlayWithCommentActivity_C.class.getName())
                .compose(new ResponseTransformer<>())
                .subscribeWith(new LoadCommentsObserver(this));
    }

    /**
     * Runs only for an open foreground stretch: it folds that in, closes any play stretch via
     * pause(), and sends play_end. Example: resumed at 0, paused at 20000, play stretches of 3000
     * and 10000 report etime 20.0 and watch 13.0.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (resumeTime > 0) {
            playedMillis += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
            pause();
            reportPlayEvent(false);
        }
    }

    /**
     * Playback stops whenever the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        playerView.playView.stop();
    }

    /**
     * Unregisters, clears the static login requester, uploads partial progress unless play
     * completed, and then releases the player.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (loginRequester == this) {
            loginRequester = null;
        }
        if (! completed) {
            reportPlayProgress(false);
        }
        // In continue mode with a saved surface, releaseKeepSurface leaves the surface for the
        // list player; in every other case the player is fully released.
        if (needPlayContinue && JzvdManager.getInstance().getMediaInterface() != null) {
            JzvdManager.getInstance().getMediaInterface();
            if (JZMediaInterface.SAVED_SURFACE != null) {
                playerView.playView.releaseKeepSurface();
            } else {
                playerView.playView.release();
            }
        } else {
            playerView.playView.release();
        }
        commentPresenter.destroy();
        if (helper != null) {
            helper.release();
        }
        inputView.unregister();
        fragmentStack.clear();
        super.onDestroy();
        // Runs after super.onDestroy and hands the shared player back to the list in continue
        // mode.
        if (needPlayContinue && JzvdManager.getInstance().getMediaInterface() != null) {
            JzvdManager.getInstance().getMediaInterface();
            if (JZMediaInterface.SAVED_SURFACE != null) {
                LogUtil.debug(TAG, "removePlayView");
                restorePlayerView();
            }
        }
    }

    /**
     * Clears the last list container, re-adds the texture view, resizes to the stored video size,
     * points the IjkMediaPlayer at a new Surface over the saved texture, and adds the player back
     * before popping that container.
     */
    private void restorePlayerView() {
        //列表播放移除视频播放容器的视图
        Jzvd.CONTAINER_LIST.getLast().removeAllViews();
        Jzvd jzvideo = JzvdManager.getInstance().getJzvd();
        jzvideo.addTextureView();
        IjkMediaPlayer ijkMediaPlayer1 = ((JZMediaIjk) jzvideo.mediaInterface).ijkMediaPlayer;
        jzvideo.onVideoSizeChanged(JzvdManager.getInstance().videoWidth,
                JzvdManager.getInstance().videoHeight);
        ijkMediaPlayer1.setSurface(new Surface(JZMediaInterface.SAVED_SURFACE));
        Jzvd.CONTAINER_LIST.getLast().addView(jzvideo, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Jzvd.CONTAINER_LIST.pop();
        // Called only after the player is back in its container, followed by a thumbnail refresh
        // and a release of the manager.
        Jzvd.releaseAllVideos();
        if (jzvideo instanceof CustomJZPlayer) {
            ((CustomJZPlayer) jzvideo).refreshThumbnail();
        }
        JzvdManager.getInstance().release();
    }

    /**
     * Sends nothing until a slide that is a Video has loaded; topicId becomes the topic id as
     * text, for example "7", or "" when there is no topic.
     */
    public void trackEvent(int event) {
        if (slide != null && slide instanceof Video) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemId", itemId);
            map.put("userId", slide.getUserId());
            String topicId = "";
            if (slide instanceof Video) {
                Video video = (Video) slide;
                TopicBaseBean topicBean = video.getTopicBaseBean();
                if (topicBean != null) {
                    topicId += topicBean.id;
                }
            }
            map.put("topicId", "" + topicId);
            StatUtil.onEvent(event, new JSONObject(map));
        }
    }

    /**
     * Same guard as trackEvent; sends the comment id in place of the topic.
     */
    public void trackComment(int event, String commentId) {
        if (slide != null && slide instanceof Video) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemId", itemId);
            map.put("userId", slide.getUserId());
            map.put("commentId", commentId);
            StatUtil.onEvent(event, new JSONObject(map));
        }
    }

    /**
     * Same as trackEvent without the topic id.
     */
    public void trackEventNoTopic(int event) {
        if (slide != null && slide instanceof Video) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemId", itemId);
            map.put("userId", slide.getUserId());
            StatUtil.onEvent(event, new JSONObject(map));
        }
    }

    /**
     * When hidden is true and the all-comments panel is current, it scrolls to the top to show the
     * new comment; in all cases it posts a +1 count sync and bumps the local count.
     */
    @Override
    public void onCommentFinish(boolean hidden) {
        inputView.reset();
        if (hidden) {
            if (currentFragment() == allFragment) {
                allFragment.recyclerView.scrollToPosition(0);
            }
        }
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.CommentCount, 1, 0));

        changeCommentCount(1);
    }

    /**
     * Null when the stack is empty.
     */
    public Fragment currentFragment() {
        return fragmentStack.peekLast();
    }

    /**
     * Needs a loaded slide; for example 4 with -1 gives 3, and reaching 0 hides the badge.
     */
    public void changeCommentCount(int changeNum) {
        slide.setCommentsCount(slide.getCommentsCount() + changeNum);
        updateCommentCount();
    }

    @Override
    public void onLoadDataFinished() {
        adFragment.refreshHeadView();
    }

    @Override
    public void onShowFoldFragment() {
        showFolderFragment();
    }

    @Override
    public void requestLogin() {
        RegisterAndLoginActivity.showActivity(this, true, false);
    }

    /**
     * Needs a login; the text is then routed by the current panel: the ad panel posts a comment,
     * the all and folder panels filter, and the detail panel sends its own reply. Any other state
     * does nothing.
     */
    @Override
    public void onSent(String content) {
        if (!LoginChecker.isLogin()) {
            RegisterAndLoginActivity.showActivity(this, true, false);
            return;
        }
        LogUtil.debug(TAG, "onSent"+content);

        if (currentFragment() == adFragment) {
            LogUtil.debug(TAG, "onSent AdFragment"+content);
            sendComment(content);

        } else if (currentFragment() == allFragment) {
            LogUtil.debug(TAG, "onSent AllFragment"+content);
            allFragment.filterComments(content);
        }else if (currentFragment() == folderFragment) {
            LogUtil.debug(TAG, "onSent folderFragment"+content);
            folderFragment.filterComments(content);
        }else if (currentFragment() == detailFragment) {
            LogUtil.debug(TAG, "onSent mDetailFragment"+content);
            detailFragment.sendComment(content);
        }

    }

    /**
     * Posts videoType with the item id as text and two null arguments; SendCommentCallback handles
     * the response.
     */
    public void sendComment(String content) {
        ApiClient.getInstance().getApiService().postComment(videoType, "" + itemId, content,
                null, null).enqueue(new SendCommentCallback(this));
    }

    /**
     * Only the owner of an expired video gets the dialog; action fills the {text} placeholder.
     * Returns true when the dialog is shown so callers skip their action.
     */
    public boolean checkExpiredAndShowBuy(String action) {
        if (isOwner() && slide.getExpired()) {
            LogUtil.d("VIDEO_EXPIRED", "视频过期，弹出购买框");

            CommonDialog m = new CommonDialog(this);
            m.setMessage(MyApplication.getResString(R.string.your_video_has_expired).replace("{text}", action));
            m.setListener(new BuyVipDialogListener(this));
            m.show();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the all and folder panels re-run their load; other panels are left as they are.
     */
    public void refreshCommentData() {
        if (fragmentStack.peekLast() == allFragment) {
            allFragment.execute();
        } else if (fragmentStack.peekLast() == folderFragment) {
            folderFragment.execute();
        }
    }

    /**
     * Keeps the screen on during playback and reports play_start once.
     */
    @Override
    public void onPlayStart() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playStarted) {
            reportPlayEvent(true);
            playStarted = false;
        }
    }

    /**
     * On completion the reported position equals the duration; otherwise it is the current
     * position. Both are divided by 1000 and sent with flag 0, unlike the flag 1 used by
     * loadComments.
     */
    void reportPlayProgress(boolean isComplete) {
        if (playerView == null || playerView.playView == null ) return;
        ApiService api = ApiClient.getInstance().getApiService();
        api.uploadPlayRecord(itemId,
                playerView.playView.duration / 1000,
                isComplete ? playerView.playView.duration / 1000 : playerView.playView.currentPosition / 1000,
                0, VideoPlayWithCommentActivity_C.class.getName())
                .compose(new ResponseTransformer<>())
                .subscribeWith(new PlayProgressObserver(this));
    }

    /**
     * A non-empty error_msg closes the activity. Every load refreshes views and sends the
     * video_play stat; player binding, keyboard and the StatService event happen only on the first
     * load.
     */
    @Override
    public void onSlideLoaded(Slide slide) {
        LogUtil.debug("ijkVideoView", "加载到Slide");
        if (StringUtil.isNotEmpty(slide.error_msg)) {
            finish();
            return;
        }
        this.slide = slide;
        this.slide.setCatId(place);
        if (firstLoad) {
            bindSlide();
        }
        refreshSlideView();
        if (firstLoad) {
            showKeyboardIfNeeded();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("video_id", ""+itemId);
            json.put("author_id", slide.getUserId());
            // "r" carries the slide's follow state.
            json.put("r", slide.getFollowState());
            StatUtil.onStringIdEvent("video_play", json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (firstLoad) {
            // The StatService play event is skipped when the viewer owns the video.
            if (!isOwner()) {
                StatService.onEvent(context, "video_play", "");
            }
        }
        firstLoad = false;

    }

    /**
     * Every state goes to the player; only "wifi" or "mobile" hides the tip, reloads the slide and
     * re-runs the current panel, which must implement ActionCallback.
     */
    @Override
    public void onNetChange(String state) {
        playerView.playView.onNetChange(state);
        if (state.equals("wifi") || state.equals("mobile")) {
            tipLayout.setVisibility(View.GONE);
            commentPresenter.init(itemId, dmTraceId, dmSceneId, dmItemId);
            if (currentFragment() != null) {
                ((ActionCallback) currentFragment()).execute();
            }
        }
    }

    /**
     * Progress is uploaded only on the first completion, but PlayCompleteRunnable is posted on
     * every one.
     */
    @Override
    public void onPlayComplete() {
        if (!completed) {
            completed = true;
            reportPlayProgress(true);
        }
        handler.post(new PlayCompleteRunnable(this));
    }

    /**
     * Needs a login, a loaded slide and no expiry dialog before the report screen opens.
     */
    public void onReport(String reason) {
        if (commentPresenter.checkLogin() && slide != null
                && !checkExpiredAndShowBuy(MyApplication.getResString(R.string.report))) {
            VideoReportActivity.showActivity(this, itemId);
        }
    }

    /**
     * Only "make_as" is handled.
     */
    public void onMenuAction(String type) {
        if ("make_as".equals(type)){
            reportMakeAs();
        }
    }

    /**
     * Sends action 4 and event 114 with the slide's server id.
     */
    public void reportMakeAs() {
        reportAction(4);
        JSONObject data = new JSONObject();
        try {
            data.put("video_id", slide.getIdInServer());
            StatUtil.onEvent(114, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records this instance so the login result event is handled here.
     */
    @Override
    public void requestLoginFor(String account) {
        loginRequester = this;
        RegisterAndLoginActivity.launchActivity(this, true, false, null, lastPageName, account);
    }

    /**
     * A like adds 1 and refreshes counts; an unlike subtracts 1 without updateCounts. Both refresh
     * the head view and post a ±1 sync, so 10 becomes 11 or 9.
     */
    @Override
    public void onLikeResult(boolean islike) {
        if (islike) {
            StatService.onEvent(context, "play_page", "like");
            slide.setLiked(true);
            slide.setLikeCount(slide.getLikeCount() + 1);
            adFragment.updateCounts();
        } else {
            slide.setLiked(false);
            slide.setLikeCount(slide.getLikeCount() - 1);
        }

        adFragment.refreshHeadView();
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.LikeCount, islike ? 1 : -1, 0));
    }

    /**
     * Unlike the share_layout path, this body also carries place.
     */
    public void share() {
        RequestShareBody shareBody = new RequestShareBody();
        shareBody.id = itemId + "";
        shareBody.kind = "video";

        shareBody.place = place;
        shareBody.dm_trace_id = dmTraceId;
        shareBody.dm_scene_id = dmSceneId;
        shareBody.dm_item_id = dmItemId;

        CommonShareActivity.Companion.startFrom(VideoPlayWithCommentActivity_C.this, shareBody, "from_video_detail");
    }

    @Override
    public void onStartComment(String userName) {
        openInputWith(userName);

    }

    /**
     * Lowers the local count and posts a -1 sync.
     */
    @Override
    public void onDeleteCommentSuccess() {
        changeCommentCount(-1);
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.CommentCount, -1, 0));

    }

    @Override
    public void onShareClick(int platform) {
        playerView.share(platform);
    }

    @Override
    public void onLandMoreClick() {
    }

    /**
     * The privacy text changes only when setting it succeeded.
     */
    @Override
    public void onSetPrivacyResult(String setPrivacyText, boolean isSetSuccess) {
        if (isSetSuccess) {
            slide.set_privacy_text = setPrivacyText;
        }
    }

    @Override
    public void onDeleteCommentResult(boolean isDelete) {
    }

    /**
     * Uses finishShareView, which only initShareView creates in the two fullscreen paths.
     */
    @Override
    public void onReplyClick() {
        playerView.replay();
        finishShareView.setVisibility(View.GONE);
    }

    /**
     * Moves playView into fullscreenContainer and rotates to landscape. The finish view gets the
     * screen height as width and the screen width as height because the axes swap, so 1080×2340
     * becomes 2340 wide and 1080 tall. Leaving removes every view from the container and restores
     * portrait.
     */
    @Override
    public void onLandOrPortrait(boolean isFull) {
        if (isFull) {
            trackEvent(52109015);
            backButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);

            fullscreenContainer.setVisibility(View.VISIBLE);
            fullscreenContainer.addView(playerView.playView);
            playerView.playView.controller.enterLandscape();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            initShareView();
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    MyApplication.getScreenRect().height(), MyApplication.getScreenRect().width());
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            fullscreenContainer.addView(finishShareView, rlParams);
            finishShareView.requestLayout();
        } else {

            backButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);

            fullscreenContainer.setVisibility(View.GONE);
            fullscreenContainer.removeAllViews();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Same move into fullscreenContainer without rotating; the finish view is sized to the video.
     */
    @Override
    public void onFullScreenOrNot(boolean isFull) {
        if (isFull) {
            trackEvent(52109015);
            fullscreenContainer.setVisibility(View.VISIBLE);
            fullscreenContainer.addView(playerView.playView);
            initShareView();
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    playerView.playView.videoSize.width, playerView.playView.videoSize.height);
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            fullscreenContainer.addView(finishShareView, rlParams);

        } else {
            fullscreenContainer.setVisibility(View.GONE);
            fullscreenContainer.removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_start_button:
                // Taps are ignored while the input is already open.
                if (inputView.getVisibility() == View.VISIBLE) {
                    return;
                }
                // In the detail panel the reply goes to the root comment's author; elsewhere it
                // goes to the slide's author, or to nobody before the slide loads.
                if (currentFragment() == detailFragment) {
                    openInputWith(detailFragment.getRootAuthorName());
                } else {
                    if (slide != null) {
                        openInputWith(slide.getUserName());
                    } else {
                        showReplyInput();
                    }
                }
                break;
            case R.id.share_layout:
                // Logged-out users get the login screen tagged "share".
                if (!LoginChecker.isLogin()) {
                    DefaultWechatLoginActivity.showActivity(VideoPlayWithCommentActivity_C.this, "share", false);
                } else {
                    // Sharing then also needs the presenter's share login check, a loaded slide
                    // and no expiry dialog.
                    if (commentPresenter.checkLogin("share")) {
                        if (slide != null && !checkExpiredAndShowBuy(MyApplication.getResString(R.string.share))) {
                            StatService.onEvent(context, "play_page", "forward");
                            trackEvent(52109013);
                            RequestShareBody body = new RequestShareBody();
                            body.id = "" + itemId;
                            body.kind = "video";
                            body.dm_scene_id = dmSceneId;
                            body.dm_trace_id = dmTraceId;
                            body.dm_item_id = dmItemId;
                            CommonShareActivity.Companion.startFrom(context, body, "from_video_detail");
                        }
                    }
                }
                break;
            case R.id.all_comment_tab:
                trackEvent(52109012);
                showAllFragment();
                break;
            // Finishes directly, skipping the checks in onBackPressed and reportAction(0).
            case R.id.back_button:
                StatUtil.onEvent(52109001);
                this.finish();
                break;
            case R.id.share_button:
                RichTextHelper.disableViewTemporarily(v);
                trackEvent(52109002);
                share();
                break;
            // Reloads the slide and re-runs the current panel, so it needs a non-empty stack whose
            // top implements ActionCallback.
            case R.id.video_play_gift_button:
                commentPresenter.init(itemId, dmTraceId, dmSceneId, dmItemId);
                ((ActionCallback) currentFragment()).execute();
                break;
        }
    }

    private void showZipDialog(final Slide slide) {
        View zipPathSetView = LayoutInflater.from(context).inflate(R.layout.zip_photo_dialog,
                (ViewGroup) findViewById(R.id.root_view));
        TextView zipPathView = (TextView) zipPathSetView.findViewById(R.id.zip_photo_path_view);
        zipNameEdit = (EditText) zipPathSetView.findViewById(R.id.zip_photo_name_view);
        zipSubtitle = (TextView) zipPathSetView.findViewById(R.id.zip_hint);
        zipSubtitle.setVisibility(View.GONE);
        // Only an empty name takes the slide name, so earlier input is kept.
        if (StringUtil.isEmpty(zipName)) {
            zipName = slide.getName();
        }
        zipNameEdit.setText(zipName);
        Selection.selectAll(zipNameEdit.getText());
        // The saved path is shown with the SD card path prefix swapped for the internal-storage
        // label and a trailing "/".
        zipPathView.setText(MyPreference.INSTANCE.getZipPhotodPath().replace(SDCardUtils.INS.getSDPath(),
                MyApplication.getResString(R.string.symbol_internal_storage)) + "/");
        // OK saves using this slide, Cancel closes, and Change picks another path.
        new AlertDialog.Builder(context)
                .setTitle(MyApplication.getResString(R.string.save)).setView(zipPathSetView)
                .setPositiveButton(MyApplication.getResString(R.string.ok), new SaveZipClickListener(this, slide))
                .setNegativeButton(MyApplication.getResString(R.string.cancel), new CancelZipClickListener(this))
                .setNeutralButton(MyApplication.getResString(R.string.change), new PickZipPathClickListener(this))
                .show();
    }

    @Override
    public void onZipPhotosResult(int status, String msg, String serverInternalError) {
        AppUtil.safeDismiss(progressDialog);
        if (status != -1) {
            msg = TextUtils.concat(msg, serverInternalError).toString();
            if (StringUtil.isNotEmpty(msg)) {
                ToastUtil.show(context, MyApplication.getResString(R.string.photos_zip_exists));
            } else {
                ToastUtil.show(context, MyApplication.getResString(R.string.you_havent_upload_photos));
            }
        } else {
            ToastUtil.show(context, MyApplication.getResString(R.string.photos_zip_server_error));
        }
    }

    @Override
    public void onDeleteVideoResult(boolean success, String entityId) {
        AppUtil.safeDismiss(progressDialog);
        if (success) {
            setResult(Activity.RESULT_OK);
            EventBus.getDefault().post(new DeleteVideoEvent(""));
            finish();
        } else {
            if (StringUtil.isNotEmpty(entityId)) {
                CommonDialog dialog = new CommonDialog(this);
                dialog.setMessage(entityId);
                dialog.setCancelText("取消");
                dialog.setConfirmText("确定");
                dialog.setListener(new DeleteVideoDialogListener(this));
                dialog.show();
            } else {
                ToastUtil.show(MyApplication.getAppContext(), MyApplication.getResString(R.string.delete_failed));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessNextAction event) {
        if (event.lastPage.equals(lastPageName) && loginRequester == this) {
            loginRequester = null;
            if ("sendgift".equals(event.action)) {
                adFragment.clickSendButton();
            } else if ("dolike".equals(event.action)) {
                adFragment.clickCommentButton();
            } else if ("share".equals(event.action)) {
                shareLayout.performClick();
            } else if ("comment".equals(event.action)) {
                commentButton.performClick();
            } else if ("sharequan".equals(event.action)) {
                adFragment.clickAvatar();
            } else if ("sharefri".equals(event.action)) {
                adFragment.clickTitle();
            } else if ("reply_comment".equals(event.action)) {
                showReplyInput();
            }
        }
    }

    /**
     * Only the missing case is shown.
     */
    public void onVideoExistChecked(String s, boolean exist) {
        if (!exist) {
            ToastUtil.show(this, MyApplication.getResString(R.string.video_not_exist));
        }
    }

    public void onReportResult(boolean success) {
        if (success) {
            ToastUtil.show(this, MyApplication.getResString(R.string.report_success));
        } else {
            ToastUtil.show(this, MyApplication.getResString(R.string.report_failed));
        }
    }
}
