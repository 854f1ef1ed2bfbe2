/*
 * Shows one video in a player at the top of the screen, with a stack of comment screens below it:
 * the video info page, all comments, folded comments and one comment's replies. It also tracks
 * playback for analytics. onCreate reads the launch extras, builds the views and fragments, and
 * asks the presenter for the video; onGetVideo stores the result and refreshes the page. The
 * shared state is fragmentStack, whose last element is the fragment on screen: switchToFragment
 * pushes onto it, backFromFragment pops it, and comment input, loading callbacks and refresh all
 * go to that top fragment. When a player and a saved surface exist from an earlier screen, the
 * video continues on them, and onDestroy hands them back. A login request records this instance in
 * a static field, so the action can be replayed after login.
 */
package cn.galvivo.modules.main.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import analytics2.StatUtil;
import api.ApiClient;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import navigation.PushJumpHandler;
import playback.VideoActionCallback;
import app.policy.JzvdManager;
import app.policy.SoftKeyboardFixer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.richtext.RichTextHelper;
import app.media3.ShareHelper;
import app.media3.SlideExporter;
import app.community.NetworkConfirmHelper;
import app.community.VideoInteractionPresenter;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PrivacyResponse;
import cn.galvivo.bean.VideoSession;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.CommentResponse;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.main.model.bean.VideoActionInfo;
import cn.galvivo.modules.main.ui.fragment.ActionCallback;
import cn.galvivo.modules.main.ui.fragment.VideoPlayWithCommentAdFragment;
import cn.galvivo.modules.main.ui.fragment.VideoPlayWithCommentAllFragment;
import cn.galvivo.modules.main.ui.fragment.VideoPlayWithCommentDetailFragment;
import cn.galvivo.modules.main.ui.fragment.VideoPlayWithCommentFolderFragment;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.modules.main.ui.views.CustomJZPlayer;
import cn.galvivo.modules.main.ui.views.PlayFinishShareView;
import cn.galvivo.modules.main.ui.views.VideoPlayerView;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.modules.topic.adapter.NewCommentForVideoAdapter;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.MyFileManagerActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.utils.SDCardUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ZipExtractor;
import cn.galvivo.broadcast.NetworkBroadcast;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayWithCommentActivity2 extends VideoCommentHostActivity implements
        View.OnClickListener, TextAndEmojiInputView.TextAndEmojiInputCallback,
        NetworkBroadcast.NetworkListener, VideoInteractionPresenter.VideoInteractionListener,
        VideoActionCallback, VideoPlayerView.PlayHeadListener,
        ColorvPlayView.PlayViewListener,
        PlayFinishShareView.ShareCallback, NewCommentForVideoAdapter.CommentListener,
        VideoPlayWithCommentDetailFragment.CommentListener {
    /**
     * Tag used for every debug log line written here.
     */
    public static String TAG = "VideoPlayWithCommentActivity2";
    /**
     * Created with the activity on the main thread, so it posts to the main looper. onDestroy
     * removes every callback it holds, which cancels the delayed switch to all comments and any
     * pending completion runnable.
     */
    public Handler uiHandler = new Handler();
    /**
     * Action keys passed along with login requests and compared in
     * onMessageEvent(LoginSuccessNextAction), which maps each key to the button or fragment click
     * it replays.
     */
    public static final String SHARE = "share";
    public static final String COMMENT = "comment";
    public static final String DO_LIKE = "dolike";
    public static final String SHARE_QUAN = "sharequan";
    public static final String SHARE_FRI = "sharefri";
    public static final String SEND_GIFT = "sendgift";
    public static final String REPLY_COMMENT= "reply_comment";

    public ImageView backButton, settingsButton;
    public FrameLayout fragmentContainer;
    public TextAndEmojiInputView inputView;
    public View commentButton;
    public TextView commentCountView;
    public LinearLayout shareButton;
    public View commentEntry;
    public RelativeLayout fullScreenContainer;
    /**
     * Set to false by the first onPlayStart call.
     */
    public boolean isFirstPlay = true;
    /**
     * Start of the current interval counted toward totalPlayTime. onResume stamps it, and onPause
     * adds the elapsed time and sets it back to 0, so 0 means no interval is running.
     */
    public long playStartTime;
    /**
     * Accumulated milliseconds between onResume and the following onPause.
     */
    public long totalPlayTime;
    /**
     * Stamped by play() and added into totalPauseTime by pause(); 0 means no interval is open.
     */
    public long pauseStartTime;
    public long totalPauseTime;
    /**
     * Makes sure only one end-of-play report is sent. onPlayComplete sends it with the full
     * duration and sets this flag; otherwise onDestroy sends it with the current position.
     */
    public boolean playCompleted = false;
    /**
     * Ensures reportPlayStart is sent only once, on the first play() call.
     */
    public boolean hasPlayed = false;
    public LinearLayout networkTipLayout;
    public TextView refreshButton;
    public NetworkConfirmHelper networkConfirmHelper;
    /**
     * When true, the comment input opens automatically after the first video load.
     */
    public boolean showKeyBoard;
    public boolean showAllCommentFragment;
    public VideoPlayWithCommentAllFragment mCommentAllFragment;
    public VideoPlayWithCommentFolderFragment mFolderFragment;
    public VideoPlayWithCommentAdFragment mAdFragment;
    public VideoPlayWithCommentDetailFragment mDetailFragment;
    /**
     * Back stack of the comment fragments. switchToFragment never adds a fragment twice, and the
     * last element is always the one getCurrentShowFragment returns.
     */
    public LinkedList<Fragment> fragmentStack = new LinkedList<>();
    /**
     * Lets onGetVideo set up the player and the keyboard only once. Later fetches, from refresh, a
     * network change or a gift, only refresh the UI.
     */
    public boolean isFirstLoad = true;
    public FrameLayout playContainer;
    public VideoPlayerView playHead;
    public String place;
    public String mVideoId; // 视频ID，用于统计

    public PlayFinishShareView finishShareView;
    public VideoSession videoSession;
    /**
     * From the launch extras. When a live player and a saved surface also exist, the video
     * continues on them, and onDestroy keeps the surface and hands the player back.
     */
    public boolean needPlayContinue;
    public String logoUrl;
    public String kind = "video";
    /**
     * Shared by the delete and zip download flows. onDelete and onDownLoadZip each dismiss it.
     */
    public Dialog progressDialog;
    public ShareHelper shareHelper;
    public SlideExporter activityResultHandler;
    /**
     * Kept across openings of the zip dialog, so a name typed before opening the folder picker is
     * filled in again when the dialog reopens.
     */
    public String zipName;
    /**
     * Held as a field because the dialog's positive and neutral button listeners read it after
     * showZipSaveDialog returns.
     */
    public EditText zipNameEditText;
    public TextView zipPathView;
    public String pageName;
    /**
     * Static because the login success event reaches every registered instance, and instances of
     * this class all share the same pageName. Only the instance that asked for login matches this
     * field and replays the action.
     */
    private static VideoPlayWithCommentActivity2 loginRequester;

    /**
     * Puts each launcher field into the intent under the key readIntentExtras reads back. A
     * nonzero requestCode starts the activity for a result. Otherwise the start goes through
     * PushJumpHandler with the animation flag.
     */
    public static void showActivity(ActivityLauncher launcher) {
        Intent intent = new Intent(launcher.context, VideoPlayWithCommentActivity2.class);
        intent.putExtra("id", launcher.videoId);
        intent.putExtra("place", launcher.place);
        intent.putExtra("dm_trace_id", launcher.dmTraceId);
        intent.putExtra("dm_scene_id", launcher.dmSceneId);
        intent.putExtra("dm_item_id", launcher.dmItemId);
        intent.putExtra("showKeyBoard", launcher.showKeyBoard);
        intent.putExtra("needPlayContinue", launcher.needPlayContinue);
        intent.putExtra("isShowAllComment", launcher.showAllComment);
        intent.putExtra("logoUrl", launcher.logoUrl);

        // requestCode 0 means no result is wanted. The result path casts context to Activity, so
        // it needs an Activity context.
        if(launcher.requestCode != 0) {
            ((Activity) launcher.context).startActivityForResult(intent, launcher.requestCode);
        }else{
            PushJumpHandler.startActivity(launcher.context,intent, launcher.withAnimation);
        }
    }

    /**
     * Builder for launch arguments. Context, place and video id are required. The setters return
     * the builder so calls can be chained. Fields that are never set stay false, 0 or null.
     */
    public static class ActivityLauncher {
        public Context context;
        public String place;
        public int videoId;
        public String dmTraceId;
        public String dmSceneId;
        public String dmItemId;
        public boolean showKeyBoard;
        public boolean needPlayContinue;
        public boolean showAllComment;
        public String logoUrl;
        public boolean withAnimation;
        public int requestCode;

        /**
         * Example: new ActivityLauncher(ctx, place, 42).setShowKeyBoard(true).show2() puts id 42
         * and showKeyBoard true into the intent. Because requestCode stays 0, it starts through
         * PushJumpHandler.
         */
        public ActivityLauncher(Context context, String place, int videoId) {
            this.context = context;
            this.place = place;
            this.videoId = videoId;
        }

        public ActivityLauncher setShowKeyBoard(boolean showKeyBoard) {
            this.showKeyBoard = showKeyBoard;
            return this;
        }

        /**
         * The three ids are later passed to fetchVideo and copied into each share request body.
         */
        public ActivityLauncher setDmInfo(String dmTraceId, String dmSceneId, String dmItemId) {
            this.dmTraceId = dmTraceId;
            this.dmSceneId = dmSceneId;
            this.dmItemId = dmItemId;
            return this;
        }

        public ActivityLauncher setNeedPlayContinue(boolean needPlayContinue) {
            this.needPlayContinue = needPlayContinue;
            return this;
        }

        public ActivityLauncher setShowAllComment(boolean showAllComment) {
            this.showAllComment = showAllComment;
            return this;
        }

        public ActivityLauncher setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        public ActivityLauncher setWithAnimation(boolean withAnimation) {
            this.withAnimation = withAnimation;
            return this;
        }

        public ActivityLauncher setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Launches using every value set on this builder.
         */
        public void show2() {
            VideoPlayWithCommentActivity2.showActivity(this);
        }

    }

    /**
     * Reports the event, then opens an empty comment input. It is also used to replay a reply
     * action after login.
     */
    public final void resetCommentInput() {
        sendEvent(52109014);
        inputView.showInput();
    }

    /**
     * Same event as resetCommentInput, but the input is prepared as a reply to the given name.
     */
    public final void openCommentInput(String name) {
        sendEvent(52109014);
        inputView.replyTo(name);
    }

    /**
     * Zero hides the badge, and any other value is shown as text. Needs slide to be loaded; it is
     * called from refreshUI and updateCommentCount, both of which run after onGetVideo.
     */
    public final void updateCommentCountView() {
        if (slide.getCommentsCount() != 0) {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(slide.getCommentsCount() + "");
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only on the first load. Continuing needs three things at once: the extra flag, a media
     * interface held by the shared JzvdManager, and a saved surface texture. The interface is cast
     * to the Ijk implementation to get its player. If any of the three is missing, playback starts
     * fresh with a fixed size.
     */
    public final void setupPlayer() {
        JzvdManager vdm = JzvdManager.getInstance();
        JZMediaInterface jzmi = vdm.getMediaInterface();
        if (needPlayContinue && (jzmi != null)) {
            // 继续播放
            SurfaceTexture surface = JZMediaInterface.SAVED_SURFACE;
            if (surface != null) { // 继续播放
                IjkMediaPlayer player = ((JZMediaIjk) jzmi).ijkMediaPlayer;
                playHead.playView.controller.attachPlayer(player, surface);
                playHead.setSlideContinue(slide);
                playHead.playView.startContinuePlay();
                return;
            }
        }
        // This fresh-start path is also taken when needPlayContinue is true but the surface has
        // already been cleared.
        playHead.setSlideWithFixedSize(slide);
    }

    /**
     * Pops the top fragment and shows the one under it, with an exit animation on the hidden one.
     * Fragments are hidden, not removed, so they keep their state. Callers must make sure at least
     * two entries exist; onBackPressed checks that size is above 1.
     */
    public void backFromFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment topFragment = fragmentStack.removeLast();
        Fragment nextFragment = fragmentStack.peekLast();
        transaction.setCustomAnimations(0, R.anim.fragment_comment_exit, 0, 0);
        transaction.hide(topFragment);
        transaction.show(nextFragment);
        transaction.commit();
    }

    /**
     * The info fragment is pushed first and stays at the base of the stack, which is where back
     * presses end up.
     */
    public void comeToAdFragment() {
        switchToFragment(mAdFragment);
    }

    /**
     * Called from onCreate after readIntentExtras, because it reads slideId,
     * showAllCommentFragment and, through initPlayHead, logoUrl. All four fragments are created
     * here once and reused for the activity's lifetime. Only the info fragment receives the video
     * id.
     */
    public final void initView() {
        initPlayHead();
        fullScreenContainer = (RelativeLayout) findViewById(R.id.fullscreenContainer);
        fragmentContainer = (FrameLayout) findViewById(R.id.commentFragmentContainer);
        mAdFragment = new VideoPlayWithCommentAdFragment();
        mAdFragment.setVideoId(slideId);
        mCommentAllFragment = new VideoPlayWithCommentAllFragment();
        mFolderFragment = new VideoPlayWithCommentFolderFragment();
        mDetailFragment = new VideoPlayWithCommentDetailFragment();
        // 评论输入框
        inputView = (TextAndEmojiInputView) findViewById(R.id.inputView);
        inputView.setTextAndEmojiInputCallback(this);
        // 发表评论按钮
        commentButton = findViewById(R.id.video_play_with_comment_comment_button);
        commentButton.setOnClickListener(this);
        commentCountView = (TextView) findViewById(R.id.text_view_video_detail_comment_count);
        // 分享
        shareButton = (LinearLayout) findViewById(R.id.video_play_with_comment_share_button);
        shareButton.setOnClickListener(this);
        // 评论入口
        commentEntry = findViewById(R.id.video_play_with_comment_comment_entry);
        commentEntry.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back_button);
        settingsButton = (ImageView) findViewById(R.id.settingsButton);
        backButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        // The info fragment goes underneath first, so a back press from all comments returns to
        // it. Committing while the fragment manager's state is saved would throw, so the runnable
        // reposts itself every 300 ms until that state clears.
        if (showAllCommentFragment) {
            // 先进入视频页面，再延迟进入全部评论页面
            comeToAdFragment();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getSupportFragmentManager().isStateSaved()) {
                        uiHandler.postDelayed(this, 300);
                        return;
                    }
                    comeToAllFragment();
                }
            }, 300);
        } else {
            comeToAdFragment();
        }

    }

    @Override
    public void onClick(View v) {
        // Every click goes through this switch and is tracked at the end, except the early login
        // return for share, which tracks it itself.
        switch (v.getId()) {
            case R.id.video_play_with_comment_comment_button:
                // Ignored while the input is already open. The reply target is the root comment's
                // author on the detail page, otherwise the video owner. A plain input is used only
                // when the video has not loaded yet.
                if (inputView.getVisibility() != View.VISIBLE) {
                    Fragment fragment = getCurrentShowFragment();
                    if (fragment == mDetailFragment) {
                        openCommentInput(mDetailFragment.getRootAuthorName());
                    } else if (slide != null) {
                        openCommentInput(slide.getUserName());
                    }else {
                        resetCommentInput();
                    }
                }
                break;
            case R.id.video_play_with_comment_comment_entry:
                sendEvent(52109012);
                comeToAllFragment();
                break;
            case R.id.video_play_with_comment_share_button:
                // A logged-out user goes to the login screen with the SHARE action. The early
                // return skips the tracking call at the bottom, so the click is tracked here
                // instead.
                if (!ServerHandler.isLoggedIn()) {
                    DefaultWechatLoginActivity.showActivity(VideoPlayWithCommentActivity2.this, SHARE, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A false result from the presenter's login check ends the click. So does a
                // missing video, or an expired video of the user's own, for which needBuyVip shows
                // the purchase dialog.
                if(!videoPlayWithCommentPresenter.requireLoginWithMessage(SHARE))
                    break;
                if (slide == null ||needBuyVip(MyApplication.getToString(R.string.share)))
                    break;
                sendEvent(52109013);
                RequestShareBody share = new RequestShareBody();
                share.id = "" + slideId;
                share.kind = "video";
                share.dm_scene_id = dm_scene_id;
                share.dm_trace_id = dm_trace_id;
                share.dm_item_id = dm_item_id;
                // The share body carries the video id and the three tracking ids, but unlike
                // newVideoSetting it has no place.
                CommonShareActivity.Companion.startFrom(activity, share, "from_video_detail");
                break;

            case R.id.back_button:
                StatUtil.onEvent(52109001);
                finish();
                break;
            case R.id.settingsButton:
                // Settings opens the same share screen as the share button, but goes through
                // newVideoSetting, which adds place and skips the login and expiry checks.
                RichTextHelper.disableViewTemporarily(v);
                sendEvent(52109002);
                newVideoSetting();
                break;
            // Fetches the video again and reruns the top fragment's load. The cast requires every
            // fragment pushed onto the stack to implement ActionCallback.
            case R.id.refresh_button:
                videoPlayWithCommentPresenter.fetchVideo(slideId, dm_trace_id, dm_scene_id, dm_item_id);
                ((ActionCallback) getCurrentShowFragment()).execute();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sending always requires login. The text is then routed by the top fragment: the info page
     * posts a new comment, the all and folded pages pass it to filterComments, and the detail page
     * replies to its root comment.
     */
    @Override
    public void onSent(String content) {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(this, true, false);
            return;
        }
        LogUtil.debug(TAG, "onSent" + content);
        if (getCurrentShowFragment() == mAdFragment) {
            LogUtil.debug(TAG, "onSent AdFragment" + content);
            commentWithAdFragment(content);
        } else if (getCurrentShowFragment() == mCommentAllFragment) {
            LogUtil.debug(TAG, "onSent AllFragment" + content);
            mCommentAllFragment.filterComments(content);
        } else if (getCurrentShowFragment() == mFolderFragment) {
            LogUtil.debug(TAG, "onSent folderFragment" + content);
            mFolderFragment.filterComments(content);
        } else if (getCurrentShowFragment() == mDetailFragment) {
            LogUtil.debug(TAG, "onSent mDetailFragment" + content);
            mDetailFragment.replyToTop(content);
        }
    }

    /**
     * Sends the comment through the Retrofit callback API, which on Android delivers onResponse
     * and onFailure on the main thread, so views can be updated directly. Success needs state 200
     * and non-null data. It then clears the input, adds 1 to the count, opens all comments and
     * broadcasts a +1 comment-count event.
     */
    public void commentWithAdFragment(String comment) {
        ApiClient.getInstance().getApiService().postComment(kind, "" + slideId, comment, null, null)
                .enqueue(new Callback<BaseResponse<CommentResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<CommentResponse>> call, Throwable t) {
                        ToastUtils2.showShortToast(activity, "提交失败");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<CommentResponse>> call,
                                           Response<BaseResponse<CommentResponse>> response) {

                        // A response without a parsed body, such as a non-2xx reply, is dropped
                        // with no message.
                        if (response == null || response.body() == null)
                            return;
                        // The server message and the data's error message are both shown when
                        // present, so one reply can show two toasts.
                        if (EmptyCheckUtil.isStringNotEmpty(response.body().msg)) {
                            ToastUtils2.showShortToast(activity, response.body().msg);
                        }
                        CommentResponse temp = response.body().data;
                        if (temp != null && EmptyCheckUtil.isStringNotEmpty(temp.error_msg)) {
                            ToastUtils2.showShortToast(activity, temp.error_msg);
                        }
                        if (response.body().state == 200 && response.body().data != null) {
                            inputView.reset();
                            updateCommentCount(1);
                            comeToAllFragment();  //跳转到全部评论页面
                            EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.CommentCount, 1, 0));

                        } else {
                            // State 401110 opens the phone binding screen with the comment action.
                            // Other failure states show only the toasts above.
                            if (response.body().state == 401110) {
                                BindPhoneActivity.showActivity(activity, "comment", false);
                            }
                        }
                    }
                });
    }

    /**
     * Moves all comments to the top of the stack. If it is already present, everything above it is
     * popped, then it is popped itself and pushed again; contains guarantees the loop reaches it.
     * Example: stack [info, all, detail] becomes [info], then [info, all].
     */
    public void comeToAllFragment() {
        if (fragmentStack.contains(mCommentAllFragment)) {
            Fragment topFragment = fragmentStack.removeLast();
            while (topFragment != mCommentAllFragment) {
                topFragment = fragmentStack.removeLast();
            }
            // Pushed again here because switchToFragment leaves a fragment that is already in the
            // stack at its old position.
            fragmentStack.add(mCommentAllFragment);
        }
        switchToFragment(mCommentAllFragment);
    }

    /**
     * A null root comment shows a toast and leaves the stack as it is.
     */
    public void comeToDetailFragment(Comment rootComment) {
        if(rootComment == null){
            ToastUtils2.showShortToast(this,"无法进入评论详情，请刷新后重试");
            return;
        }
        mDetailFragment.setRootComment(rootComment);
        switchToFragment(mDetailFragment);
    }

    /**
     * Null when the stack is empty.
     */
    public Fragment getCurrentShowFragment() {
        return fragmentStack.peekLast();
    }

    public String getVideoId() {
        return mVideoId;
    }

    /**
     * The enter animation is set only when something is already on the stack, so the first
     * fragment, the info page, appears without animation. A fragment is added to the container the
     * first time it is used and only shown after that.
     */
    public void switchToFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> wholeFragment = getSupportFragmentManager().getFragments();
        if (fragmentStack.size() > 0) {
            transaction.setCustomAnimations(R.anim.fragment_comment_enter, 0, 0, 0);
        }
        if (wholeFragment.contains(fragment)) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.commentFragmentContainer,fragment);
            transaction.show(fragment);
        }
        // Prevents duplicate stack entries. Switching to a fragment already in the stack shows it
        // but does not move it to the top.
        if (!fragmentStack.contains(fragment))
            fragmentStack.add(fragment);
        transaction.commit();
    }

    /**
     * Switches first, then triggers the folded comments fragment's load.
     */
    public void comeToFolderFragment() {
        switchToFragment(mFolderFragment);
        mFolderFragment.execute();
    }


    /**
     * Applies a signed change to the stored count and redraws the badge. Example: 5 comments plus
     * 1 gives 6; a deleted comment passes -1.
     */
    public void updateCommentCount(int count) {
        slide.setCommentsCount(slide.getCommentsCount() + count);
        updateCommentCountView();
    }

    @Override
    public void onFeedTop(boolean success, String message) {
    }

    @Override
    public void onRemoveFeedTop(boolean success, String message) {
    }

    /**
     * Each back press undoes one layer, in this order: full screen, landscape, the open input, one
     * stacked fragment. Only when none of these applies does it report action 0 with the longest
     * play time and close the page. The toolbar back button closes the page without that report.
     */
    @Override
    public void onBackPressed() {
        ColorvPlayView pv = playHead.playView;
        if (pv.isFullScreen) {
            pv.exitFullScreen();
            return;
        }
        if(pv.isLandscape){
            pv.exitLandscape();
            return;
        }
        if (inputView.getVisibility() == View.VISIBLE) {
            inputView.reset();
            return;
        }
        if (fragmentStack.size() > 1) {
            backFromFragment();
            return;
        }
        reportVideoAction(0);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, which is why it comes
        // first after super.
        super.onCreate(savedInstanceState);
        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before initView, which reads the extras.
        readIntentExtras();
        setContentView(R.layout.activity_video_play_with_comment2);
        initView();

        // The presenter is created after initView, so the fragments and views used by onGetVideo
        // already exist when the first fetch is made.
        videoPlayWithCommentPresenter = new VideoInteractionPresenter(VideoPlayWithCommentActivity2.this);
        videoPlayWithCommentPresenter.fetchVideo(slideId, dm_trace_id, dm_scene_id, dm_item_id);
        videoSession = new VideoSession();
        // Registered here and unregistered at the start of onDestroy. This matches the @Subscribe
        // handlers below.
        EventBus.getDefault().register(this);
        shareHelper = new ShareHelper(this);
        activityResultHandler = new SlideExporter(this);
        pageName = this.getClass().getName();
        networkTipLayout = (LinearLayout) findViewById(R.id.network_tip_layout);
        refreshButton = (TextView) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
        // The offline tip is shown at start; refreshUI and onNetChange hide it again.
        if (!NetworkUtil.isNetworkAvailable()) {
            networkTipLayout.setVisibility(View.VISIBLE);
        }
        // Posted to the player container so the keyboard helper attaches after the view is in the
        // layout pass.
        playContainer.post(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardFixer.attach(VideoPlayWithCommentActivity2.this);
            }
        });
        // Exposure event keyed by the string video id resolved in readIntentExtras.
        StatUtil.trackKeyValueEvent("content_detail_page_exp", new KeyValueEvent("video_id", mVideoId));
        LogUtil.debug(TAG, "on Create");

    }

    @Override
    public void onDestroy() {
        // Pending runnables are dropped first so none of them touches views that are being torn
        // down.
        uiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // Only clears the static field when it still points here, so a newer instance's request is
        // not lost.
        if (loginRequester == this) {
            loginRequester = null;
        }
        if (!playCompleted) {
            reportPlayEnd(false);   //中途退出
        }
        // Same three-part test as setupPlayer. When all three hold, the surface is kept for the
        // previous screen; otherwise the player is fully released.
        if (!needPlayContinue || JzvdManager.getInstance().getMediaInterface() == null
                || JZMediaInterface.SAVED_SURFACE == null) {
            playHead.playView.release();
        } else {
            playHead.playView.releaseKeepSurface();
        }

        if (null != videoPlayWithCommentPresenter) {
            videoPlayWithCommentPresenter.detach();
        }
        if (networkConfirmHelper != null) {
            networkConfirmHelper.release();
        }
        // Done before super.onDestroy so the input view and the fragment stack are released while
        // the activity still exists.
        inputView.unregister();
        fragmentStack.clear();
        super.onDestroy();
        // Runs after super.onDestroy, then hands the shared player and surface back to the
        // container they came from.
        if (needPlayContinue &&
                JzvdManager.getInstance().getMediaInterface() != null &&
                JZMediaInterface.SAVED_SURFACE != null) {
            LogUtil.debug(TAG, "removePlayView");
            restorePlayView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the view and opens a new play-time interval that onPause will close.
        playHead.playView.resume();
        playStartTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player view is stopped every time the activity stops, whatever the state of the
        // timers.
        playHead.playView.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only counts time when an interval is open, so a second onPause does not count twice.
        // Example: started at 10000, paused at 25000, so totalPlayTime grows by 15000 ms.
        if (playStartTime > 0) {
            long playTime = System.currentTimeMillis() - playStartTime;
            totalPlayTime += playTime;
            playStartTime = 0;
            pause();
        }
    }

    @Override
    public void onCancel(String action) {

    }

    @Override
    public void onConfirm(String action) {
        // Only the "make_as" action does anything; every other confirmation is ignored.
        if ("make_as".equals(action)) {
            makeAs();
        }
    }

    /**
     * Reports page action 4, then event 114 with the video's server id. A JSON error is logged and
     * the event is skipped.
     */
    public void makeAs() {
        reportVideoAction(4);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("video_id", slide.getIdInServer());
            StatUtil.onEvent(114, jsonObject);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Returns true, after showing a purchase dialog, only for an expired video owned by the
     * current user; callers stop when it returns true. The {text} placeholder in the expired
     * message is replaced by the given title. Needs slide to be non-null, which both callers check
     * first.
     */
    public boolean needBuyVip(String title) {
        if (isMine() && slide.getExpired()) {
            LogUtil.i("VIP", "视频过期，弹出购买框");
            CommonDialog dialog = new CommonDialog(this);
            String format = MyApplication.getToString(R.string.expired);
            String expiredString = format.replace("{text}", title);
            dialog.setMessage(expiredString);
            dialog.setListener(new CommonDialog.ActionListener() {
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

    /**
     * Opens the shared share and settings screen for this video. It includes place and the three
     * tracking ids, with no login or expiry check.
     */
    public void newVideoSetting() {
        RequestShareBody share = new RequestShareBody();
        share.id = "" + slideId;
        share.kind = "video";
        share.place = place;
        share.dm_trace_id = dm_trace_id;
        share.dm_scene_id = dm_scene_id;
        share.dm_item_id = dm_item_id;
        CommonShareActivity.Companion.startFrom(this, share, "from_video_detail");
    }

    /**
     * False when the video has no user id.
     */
    public boolean isMine() {
        return slide.getUserId() != null && slide.getUserId().equals(ServerHandler.getCurrentUserId());
    }

    /**
     * Puts the shared player back into the last container registered with Jzvd. The container is
     * emptied, the texture view is re-added, the video size is reapplied, and the player gets a
     * new Surface built from the saved texture. The container list is then popped, all Jzvd videos
     * are released, and the manager is released too.
     */
    public final void restorePlayView() {
        Jzvd.CONTAINER_LIST.getLast().removeAllViews();
        JzvdManager vdm = JzvdManager.getInstance();
        Jzvd jzvd = vdm.getJzvd();
        jzvd.addTextureView();
        IjkMediaPlayer player = ((JZMediaIjk) jzvd.mediaInterface).ijkMediaPlayer;
        jzvd.onVideoSizeChanged(vdm.getScreenType(), vdm.getPlayerState());
        Surface surface = new Surface(JZMediaInterface.SAVED_SURFACE);
        player.setSurface(surface);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Jzvd.CONTAINER_LIST.getLast().addView(jzvd, lp);
        Jzvd.CONTAINER_LIST.pop();
        Jzvd.releaseAllVideos();
        if (jzvd instanceof CustomJZPlayer) {
            ((CustomJZPlayer) jzvd).refreshThumbnail();
        }
        vdm.release();
    }

    /**
     * Called after each fetch. A video carrying an error message closes the page at once, so slide
     * stays unset.
     */
    @Override
    public void onGetVideo(Video data) {
        LogUtil.debug("ijkVideoView", "加载到Slide");
        if (EmptyCheckUtil.isStringNotEmpty(data.error_msg)) {
            finish();
            return;
        }
        // Replaced on every fetch, so every later read sees the latest server state.
        slide = data;
        Map<String, String> customObject = new HashMap<>();
        customObject.put("video_id", "" + slideId); //视频ID
        customObject.put("pgc_user_id", "" + slide.getUserId());
        StatUtil.onEvent(63003012, customObject);

        // The category is overwritten with the launch place on each load.
        slide.setCatId(place);
        if (isFirstLoad) {
            setupPlayer();
        }

        // Runs on every load, while player setup and opening the keyboard happen only on the
        // first.
        refreshUI();
        if (isFirstLoad) {
            focusCommentIfNeeded();
        }
        isFirstLoad = false;
        // Page view stat with the video id, the author and its follow state; a JSON error is only
        // logged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("video_id", "" + slideId);
            jsonObject.put("author_id", slide.getUserId());
            jsonObject.put("r", slide.getFollowState());
            StatUtil.trackPageView("video_detail", jsonObject);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Exposes the inherited disposable container.
     */
    public CompositeDisposable getCompositeDisposables() {
        return mCompositeDisposable;
    }

    public void onGetComments(List<Comment> data, String msg) {

    }

    /**
     * Hides the loading indicator only when the top fragment is the all or folded list. Other top
     * fragments are left unchanged.
     */
    @Override
    public void onLoadDataFinished() {
        if (fragmentStack.peekLast() == mCommentAllFragment) {
            mCommentAllFragment.dismissProgress();
        } else if (fragmentStack.peekLast() == mFolderFragment) {
            mFolderFragment.dismissProgress();
        }
    }

    /**
     * Updates the liked flag and adds or removes 1 from the like count. Example: 10 likes and a
     * like gives 11, an unlike gives 9. The fragment's counts are updated only on a like, but its
     * header is refreshed in both cases. A +1 or -1 event is then broadcast.
     */
    @Override
    public void onLiked(boolean like) {
        if (like) {
            slide.setLiked(true);
            slide.setLikeCount(slide.getLikeCount() + 1);
            mAdFragment.updateCounts();
        } else {
            slide.setLiked(false);
            slide.setLikeCount(slide.getLikeCount() - 1);
        }
        mAdFragment.refreshHeadView();

        int number = 1;
        if (!like) {
            number = -1;
        }
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.LikeCount, number, 0));
    }


    /**
     * On success the page returns RESULT_OK, broadcasts the delete event and closes. A failure
     * with a message asks for confirmation and retries the delete with "force". A failure without
     * one shows a generic toast.
     */
    @Override
    public void onDelete(boolean success, String msg) {
        AppUtil.safeDismiss(progressDialog);
        if (success) {
            setResult(Activity.RESULT_OK);
            EventBus.getDefault().post(new DeleteVideoEvent(""));
            finish();
        } else if (EmptyCheckUtil.isStringNotEmpty(msg)) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.setMessage(msg);
            dialog.setCancelText("取消");
            dialog.setConfirmText("确定");
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    // The progress dialog is reassigned before the retry, so the next onDelete
                    // call dismisses this one.
                    progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.please_wait));
                    videoPlayWithCommentPresenter.deleteSlide(slide, "force");
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        } else {
            ToastUtils2.showShortToast(MyApplication.getAppContext(), MyApplication.getToString(R.string.delete_failed));
        }
    }

    @Override
    public void onFollow() {
        mAdFragment.onFollow();
    }


    /**
     * Login without a follow-up action, so no requester is recorded and nothing is replayed.
     */
    @Override
    public void onNeedLogin() {
        // 跳转到登录页面
        RegisterAndLoginActivity.showActivity(this, true, false);
    }

    /**
     * Records this instance so that only it replays the action when the login success event
     * arrives.
     */
    @Override
    public void onNeedLogin(String action) {
        loginRequester = this;
        RegisterAndLoginActivity.showActivity(this, true, false, null, pageName, action);
    }

    @Override
    public void onSetPrivacy(String action, boolean setExpired, PrivacyResponse r) {
        // Only a false flag gets feedback, a failure toast; a true flag is silent.
        if (!setExpired) {
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.save_set_fail));
        }
    }

    @Override
    public void onSetRestrictGift(boolean setExpired, int position) {

    }

    @Override
    public void onSetRestrictShare(boolean setExpired, int position) {

    }

    /**
     * Stamps pauseStartTime for pause() to close. The start report is sent only on the first call.
     */
    @Override
    public void play() {
        pauseStartTime = System.currentTimeMillis();
        if (!hasPlayed) {
            reportPlayStart();
        }
        hasPlayed = true;
    }

    /**
     * Also called by onPause. Example: stamped at 3000, called at 8000, so totalPauseTime grows by
     * 5000 ms and the stamp is cleared.
     */
    @Override
    public void pause() {
        if (pauseStartTime > 0) {
            long pauseTime = System.currentTimeMillis() - pauseStartTime;
            totalPauseTime += pauseTime;
            pauseStartTime = 0;
        }
    }

    /**
     * Called first in initView, so playContainer is set before onCreate posts to it. The player
     * view is built in code and registers this activity for both its state and play callbacks.
     */
    public final void initPlayHead() {
        playContainer = (FrameLayout) findViewById(R.id.play_container);

        playHead = new VideoPlayerView(this);

        playHead.playView.setPlayViewStateListener(this);
        playHead.setPlayListener(this);
        // The loading image is set only when a non-empty logo url was passed in.
        if (logoUrl != null && !logoUrl.equals("")) {
            playHead.playView.setLoading(logoUrl);
        }

        playContainer.addView(playHead, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Fresh data has arrived, so the offline tip is hidden and the info page and badge are
     * redrawn.
     */
    public final void refreshUI() {
        networkTipLayout.setVisibility(View.GONE);
        mAdFragment.setSlide2(slide);
        updateCommentCountView();
    }

    /**
     * Fire-and-forget play-start report: the request runs on the io scheduler, and the result and
     * any error are ignored. Duration is in milliseconds, and the long division drops the
     * fraction; for example 95500 becomes 95 seconds. Play time is 0 and action is 1.
     */
    @SuppressLint("AutoDispose")
    public void reportPlayStart() {
        if (playHead != null && playHead.playView != null) {
            VideoActionInfo videoActionInfo = new VideoActionInfo();
            videoActionInfo.setDuration(playHead.playView.duration / 1000l);
            videoActionInfo.setVideo_id(slideId);
            videoActionInfo.setPlay_time(0);
            videoActionInfo.setAction(1);
            videoActionInfo.setPage(VideoPlayWithCommentActivity2.class.getName());
            ApiClient.getInstance().getOrCreateApiService().reportVideoAction(videoActionInfo)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(BaseResponse<EmptyResponse> emptyResponse) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Sends nothing until a Video has loaded. topicId is sent as an empty string when the video
     * has no topic.
     */
    public void sendEvent(int eventId) {
        Slide slideCheck = slide;
        if (slideCheck != null && slideCheck instanceof Video) {
            Map<String, Object> customObject = new HashMap<>();
            customObject.put("itemId", slideId);
            customObject.put("userId", slide.getUserId());

            Video slideCheckVideo = (Video) slideCheck;
            String topicId = "";
            if (slideCheck instanceof Video) {
                TopicBaseBean topicBaseBean = slideCheckVideo.getTopicBaseBean();
                if (topicBaseBean != null) {
                    topicId = "" + topicBaseBean.id;
                }
            }
            customObject.put("topicId", "" + topicId);
            StatUtil.onEvent(eventId, new JSONObject(customObject));
        }
    }

    /**
     * Same payload as sendEvent but without a topic id.
     */
    public void sendEvent1(int eventId) {
        Slide slideCheck = slide;
        if (slideCheck != null && slideCheck instanceof Video) {
            Map<String, Object> customObject = new HashMap<>();
            customObject.put("itemId", slideId);
            customObject.put("userId", slide.getUserId());
            StatUtil.onEvent(eventId, new JSONObject(customObject));
        }
    }

    /**
     * Same payload as sendEvent1 plus the given comment id.
     */
    public void sendEvent1WithComment(int eventId, String commentId) {
        Slide slideCheck = slide;
        if (slideCheck != null && slideCheck instanceof Video) {
            Map<String, Object> customObject = new HashMap<>();
            customObject.put("itemId", slideId);
            customObject.put("userId", slide.getUserId());
            customObject.put("commentId", commentId);
            StatUtil.onEvent(eventId, new JSONObject(customObject));
        }
    }



    /**
     * End-of-play report with action 0. Play time uses float division: the full duration on
     * natural completion, the current position otherwise. For example, a position of 42300 gives
     * 42.3 seconds.
     */
    @SuppressLint("AutoDispose")
    public void reportPlayEnd(boolean onCompletion) {
        if (playHead != null && playHead.playView != null) {
            VideoActionInfo videoActionInfo = new VideoActionInfo();
            videoActionInfo.setDuration(playHead.playView.duration / 1000l);
            videoActionInfo.setVideo_id(slideId);
            videoActionInfo.setPlay_time((onCompletion ? playHead.playView.duration : playHead.playView.currentPosition) / 1000f);
            videoActionInfo.setAction(0);
            videoActionInfo.setPage(VideoPlayWithCommentActivity2.class.getName());
            ApiClient.getInstance().getOrCreateApiService().reportVideoAction(videoActionInfo)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(BaseResponse<EmptyResponse> emptyResponse) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    // 页面行为统计，action 为 0 时附带最长播放时间
    public final void reportVideoAction(int action) {
        // The play time is left out when the longest play time is 0. Other actions, such as 4 from
        // makeAs, carry only the action and the video id.
        JSONObject jsonObject = new JSONObject();
        try {
            if (action == 0 && playHead != null) {
                ColorvPlayView pv = playHead.playView;
                if (pv != null && pv.getMaxTime() != 0L) {
                    jsonObject.put("play_time", playHead.playView.getMaxTime());
                }
            }
            jsonObject.put("action", action);
            jsonObject.put("video_id", slideId);
            StatUtil.onEvent(128, jsonObject);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }


    @Override
    public void onPlayStart() {
        // The screen stays on while playing; onPlayComplete clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFirstPlay) {  //播放第一次
            isFirstPlay = false;
        }
    }

    @Override
    public void onPlayComplete() {
        // The flag blocks a second end report if completion fires again, and also keeps onDestroy
        // from sending its own report.
        if (!playCompleted) {
            playCompleted = true;
            reportPlayEnd(true);  //自然播放完成
        }
        // The share overlay is shown only when the full-screen container is visible. The overlay
        // is created when that container is first shown, so it exists whenever this branch runs.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (fullScreenContainer.getVisibility() == View.VISIBLE) {
                    finishShareView.setVisibility(View.VISIBLE);
                    playHead.playView.coverView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onNetChange(String state) {
        // Every state is passed to the player. Only "wifi" and "mobile" also hide the tip and
        // reload the video and the top fragment.
        playHead.playView.onNetChange(state);
        if (state.equals("wifi") || state.equals("mobile")) {
            networkTipLayout.setVisibility(View.GONE);
            videoPlayWithCommentPresenter.fetchVideo(slideId, dm_trace_id, dm_scene_id, dm_item_id);
            // Checked for null because the stack can be empty, for example after onDestroy has
            // cleared it.
            if (getCurrentShowFragment() != null) {
                ((ActionCallback) getCurrentShowFragment()).execute();
            }

        }
    }

    @Override
    public void onDoShare(int shareType) {
        // From the share overlay. It stops when the presenter's login check fails, when no video
        // has loaded, or when the user's own video has expired.
        if(!videoPlayWithCommentPresenter.requireLogin()) {
            return;
        }
        if (slide == null || needBuyVip(MyApplication.getToString(R.string.share)))
            return;
        videoPlayWithCommentPresenter.shareVideo("" + slideId, shareType, this);
    }

    @Override
    public void onShareClick(int tag) {
        playHead.onShareClick(tag);
    }

    /**
     * Landscape moves the play view into the full-screen container and forces landscape
     * orientation. The built layout params are applied to the share view. Portrait empties the
     * container, which also drops the share view.
     */
    @Override
    public void onLandOrPortrait(boolean isOrientationLand) {
        // Landscape hides the toolbar buttons, moves the play view into the full-screen container
        // and switches the controller to landscape.
        if (isOrientationLand) {
            sendEvent(52109015);
            backButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            fullScreenContainer.setVisibility(View.VISIBLE);
            fullScreenContainer.addView(playHead.playView);
            playHead.playView.controller.enterLandscape();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setupFullScreenShare();   //设置分享
            // The share overlay's width is the screen rect's height and its height is the screen
            // rect's width, centered in the container.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MyApplication.getScreenRect().height(), MyApplication.getScreenRect().width());
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            fullScreenContainer.addView(finishShareView, lp);
            finishShareView.requestLayout();
        } else {
            backButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
            fullScreenContainer.setVisibility(View.GONE);
            fullScreenContainer.removeAllViews();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onFullScreenOrNot(boolean isOrientationLand) {
        // Unlike onLandOrPortrait, this keeps the toolbar buttons and the orientation, and sizes
        // the share overlay to the video's own width and height.
        if (isOrientationLand) {
            sendEvent(52109015);
            fullScreenContainer.setVisibility(View.VISIBLE);
            fullScreenContainer.addView(playHead.playView);
            setupFullScreenShare();   //设置分享
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(playHead.playView.videoSize.width, playHead.playView.videoSize.height);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            fullScreenContainer.addView(finishShareView, lp);
        } else {
            fullScreenContainer.setVisibility(View.GONE);
            // Removing all views also detaches the share overlay, so the next entry can add it
            // again without it already having a parent.
            fullScreenContainer.removeAllViews();
        }

    }

    @Override
    public void onLandMoreClick() {
        newVideoSetting();
    }

    public final void setupFullScreenShare() {
        // The overlay is created once and reused; it starts hidden and is revealed by
        // onPlayComplete.
        if (finishShareView == null) {
            finishShareView = new PlayFinishShareView(activity);
            finishShareView.setPlayFinishShareViewCallBack(this);
        }
        finishShareView.setVisibility(View.GONE);
    }

    /**
     * slideId defaults to 0 when "id" is absent. mVideoId comes from "video_id", which
     * showActivity never sets, so it falls back to the "id" value when that is present.
     */
    public final void readIntentExtras() {
        // Example: extras with only id 42 give slideId 42 and mVideoId "42". With no "id" at all,
        // slideId is 0 and mVideoId stays null.
        mVideoId = getIntent().getStringExtra("video_id");
        slideId = getIntent().getIntExtra("id", 0);
        if (mVideoId == null && getIntent().hasExtra("id")) {
            mVideoId = String.valueOf(slideId);
        }
        // Missing string extras stay null. A null logoUrl skips the loading image.
        place = getIntent().getStringExtra("place");
        dm_trace_id = getIntent().getStringExtra("dm_trace_id");
        dm_scene_id = getIntent().getStringExtra("dm_scene_id");
        dm_item_id = getIntent().getStringExtra("dm_item_id");
        showKeyBoard = getIntent().getBooleanExtra("showKeyBoard", false);
        needPlayContinue = getIntent().getBooleanExtra("needPlayContinue", false);
        showAllCommentFragment = getIntent().getBooleanExtra("isShowAllComment", false);
        logoUrl = getIntent().getStringExtra("logoUrl");
    }

    /**
     * 如果showKeyBoard为真，模拟点击评论按钮，打开评论输入框
     */
    public final void focusCommentIfNeeded() {
        if (!showKeyBoard) {
            return;
        }
        // Posted so the click runs after the current layout pass. The click then goes through the
        // normal comment button path, including its reply-target choice.
        commentButton.post(new Runnable() {
            @Override
            public void run() {
                commentButton.callOnClick();
            }
        });
    }

    @Override
    public void onDownLoadMusic(boolean success) {
        // Only a toast; success or failure comes from the presenter.
        if (success) {
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.savemusic_tip_success));
        } else {
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.savemusic_tip_failed));
        }
    }


    @Override
    public void onDownLoadZip(boolean success, String filePath, String outFilePath) {
        // The progress dialog started in showZipSaveDialog is closed first. A successful download
        // is unzipped into the chosen folder, and an empty list of extracted files is reported as
        // a storage failure.
        AppUtil.safeDismiss(progressDialog);
        if (success) {
            java.util.List<String> results = ZipExtractor.unzip(filePath, outFilePath);
            if (ValidationUtils.isCollectionNotEmpty(results)) {
                ToastUtils2.showShortToast(activity,MyApplication.getToString(R.string.savezip_tip_success));
            }else {
                ToastUtils2.showShortToast(activity,MyApplication.getToString(R.string.savezip_tip_failed_sdcard));
            }
        } else {
            ToastUtils2.showShortToast(activity,MyApplication.getToString(R.string.savezip_tip_failed));
        }
    }

    @Override
    public void onDeleteCommentSuccess() {
        // Subtracts 1 locally, then broadcasts the same change to other screens.
        updateCommentCount(-1);
        EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.CommentCount, -1, 0));
    }

    /**
     * The count is incremented and broadcast only on success, together with the scroll-to-top.
     */
    @Override
    public void onCommentFinish(boolean success) {
        // The input is cleared even when posting failed, so a failed reply is not kept.
        inputView.reset();
        if (success) {
            if (getCurrentShowFragment() == mCommentAllFragment) {
                // Scrolls to the top only when the all-comments list is on screen.
                mCommentAllFragment.layoutManager.scrollToPosition(0);
            }
            EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.CommentCount, 1, 0));
            updateCommentCount(1);
        }
    }

    @Override
    public void onReplyClick() {
        // Hides the share overlay after forwarding the reply click to the player head.
        playHead.onReplyClick();
        finishShareView.setVisibility(View.GONE);
    }

    @Override
    public void onStartComment(String tmp) {
        openCommentInput(tmp);
    }

    @Override
    public void onShowFoldFragment() {
        comeToFolderFragment();
    }

    @Override
    public void onShowDetailFragment(Comment rootComment) {
        comeToDetailFragment(rootComment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1616 is the request code used by the folder picker that showZipSaveDialog opens. The
        // chosen folder is saved as the zip path and the dialog is reopened with the name typed
        // earlier.
        if (1616 == requestCode && resultCode == RESULT_OK ){
            if(data != null){
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String file = extras.getString("file");
                    MyPreference.INSTANCE.setZipPhotosPath(file);
                    showZipSaveDialog(slide);
                }
            }
        } else {
            // Every other result goes to the exporter, together with this page's session.
            activityResultHandler.handleResultForSession(requestCode, resultCode, data, videoSession);
        }
    }

    // 保存zip图集的对话框
    public final void showZipSaveDialog(final Slide slide) {
        // The dialog layout is inflated fresh on each call, so the name and path fields are
        // rebound to the new views.
        LayoutInflater factory = LayoutInflater.from(activity);
        final View view = factory.inflate(R.layout.photos_zip_save_dialog, (ViewGroup) findViewById(R.id.layout));
        TextView zipPathPrompt = (TextView) view.findViewById(R.id.zip_path_prompt);
        zipNameEditText = (EditText) view.findViewById(R.id.zip_name);
        zipPathView = (TextView) view.findViewById(R.id.zip_path);
        zipPathView.setVisibility(View.GONE);//隐藏

        // The video name is used only when no name is remembered yet.
        if (!EmptyCheckUtil.isStringNotEmpty(zipName)) {
            zipName = slide.getName();
        }
        zipNameEditText.setText(zipName);
        // Selecting the whole name means typing replaces it.
        Selection.selectAll(zipNameEditText.getText());
        String savePath = MyPreference.INSTANCE.getZipPhotodPath();
        // For display only, the storage root is replaced by the phone-memory label. Example: with
        // root /sdcard and saved path /sdcard/Movies, the prompt shows the label followed by
        // /Movies/.
        savePath = savePath.replace(SDCardUtils.INS.getSDPath(), MyApplication.getToString(R.string.phone_memory));
        zipPathPrompt.setText(savePath + "/");

        new AlertDialog.Builder(activity)
                .setTitle(MyApplication.getToString(R.string.enter_save_path))
                .setView(view)
                .setPositiveButton(MyApplication.getToString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // A non-empty name creates the folder <saved path>/<name>/ if
                                // needed, shows progress and starts the download; onDownLoadZip
                                // then unzips into that folder.
                                zipName = zipNameEditText.getText().toString();
                                if (EmptyCheckUtil.isStringNotEmpty(zipName)) {
                                    String savePath = MyPreference.INSTANCE.getZipPhotodPath() + "/" + zipName + "/";
                                    File saveFile = new File(savePath);
                                    if (!saveFile.exists() && !saveFile.isDirectory()) {
                                        saveFile.mkdirs();
                                    }
                                    progressDialog = AppUtil.showProgressDialog(VideoPlayWithCommentActivity2.this, getString(R.string.downloading));
                                    videoPlayWithCommentPresenter.downloadZip(slide.photo_zip_url, savePath);
                                    dialog.dismiss();
                                } else {
                                    ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.enter_file_error));
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                            }
                        })
                .setNegativeButton(MyApplication.getToString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                            }
                        })
                .setNeutralButton(MyApplication.getToString(R.string.choice_folder),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The typed name is saved before the dialog closes so that
                                // onActivityResult can restore it.
                                zipName = zipNameEditText.getText().toString();
                                dialog.dismiss();
                                Intent directoryPickerIntent = new Intent(activity, MyFileManagerActivity.class);
                                String file = MyPreference.INSTANCE.getZipPhotodPath();
                                // With no saved path, the picker starts in the Movies folder of
                                // external storage.
                                if (!EmptyCheckUtil.isStringNotEmpty(file)) {
                                    file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies";
                                }
                                directoryPickerIntent.putExtra("path", file);
                                startActivityForResult(directoryPickerIntent, 1616);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        // Clears the expired flag so needBuyVip stops blocking share after a purchase.
        if (slide != null) {
            slide.setExpired(false);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent event) {
        // Shows the gift animation and updates the info page, then fetches the video again to
        // refresh server-side counts.
        if (playHead != null) {
            playHead.showGiftAnimation(event.videoGiftItem, event.num); //礼物动画
            mAdFragment.sendGift(event.videoGiftItem, event.num);
            if (videoPlayWithCommentPresenter != null) {
                videoPlayWithCommentPresenter.fetchVideo(slideId, dm_trace_id, dm_scene_id, dm_item_id);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessNextAction event) {
        // Both checks must match, so only the instance that asked for login replays the action.
        // The field is cleared first, so the action runs once.
        if (event.lastPage.equals(pageName) && loginRequester == this) {
            loginRequester = null;
            if(SEND_GIFT.equals(event.action)){
                mAdFragment.clickSendButton();
            }else if(DO_LIKE.equals(event.action)){
                mAdFragment.clickCommentButton();
            }else if(SHARE.equals(event.action)){
                shareButton.performClick();
            }else if(COMMENT.equals(event.action)){
                commentButton.performClick();
            }else if(SHARE_QUAN.equals(event.action)){
                mAdFragment.clickAvatar();
            }else if(SHARE_FRI.equals(event.action)){
                mAdFragment.clickTitle();
            }else if(REPLY_COMMENT.equals(event.action)){
                resetCommentInput();
            }
        }
    }


}
