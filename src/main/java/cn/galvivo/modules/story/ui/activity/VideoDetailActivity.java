/*
 * Shows the detail page for one video: a header view with the player and author info is handed to
 * the comment RecyclerView's adapter, with a fading top bar above and an action bar for gift,
 * like, comment and share below. onCreate reads the id and tracing extras, builds the views and
 * asks VideoInteractionPresenter to fetch the video. Presenter callbacks such as onGetVideo,
 * onLiked and onDelete then update the shared slide field and the header. Most actions need a
 * loaded slide and a logged-in user. A login prompt stores this instance statically, so that a
 * later LoginSuccessNextAction event can replay the action by clicking its button.
 */
package cn.galvivo.modules.story.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.community.NetworkConfirmHelper;
import app.community.VideoInteractionPresenter;
import app.config.AppConfig;
import app.media3.ShareHelper;
import app.media3.SlideExporter;
import app.util2.ImageLoader;
import analytics2.StatUtil;
import cn.galvivo.util.LogUtil;
import popup.PopItem;
import navigation.PushJumpHandler;
import playback.VideoActionCallback;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PrivacyResponse;
import cn.galvivo.bean.VideoSession;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.VideoReportActivity;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.modules.main.ui.views.PlayFinishShareView;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.modules.story.ui.views.VideoDetailHeaderView;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.MyFileManagerActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.activity.VideoNoteActivity;
import cn.galvivo.ui.adapter.VideoPlayCommentOutAdapter;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.ui.view.likebutton.LikeTextButton;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.utils.SDCardUtils;
import cn.galvivo.util.ZipExtractor;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.broadcast.NetworkBroadcast;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the presenter, the play view, the network broadcast, the comment input, the comment
 * adapter and the finish-share view, so callbacks from all of them land on this one instance and
 * share its fields.
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener, VideoInteractionPresenter.VideoInteractionListener, VideoActionCallback, NetworkBroadcast.NetworkListener, ColorvPlayView.PlayViewListener, TextAndEmojiInputView.TextAndEmojiInputCallback, VideoPlayCommentOutAdapter.CommentListener, PlayFinishShareView.ShareCallback {

    /**
     * Created in onCreate and handed to the adapter; refreshUI and the presenter callbacks write
     * most of its child views.
     */
    public VideoDetailHeaderView headerView;
    public MyLinearLayoutManager layoutManager;
    /**
     * Its replyToCommentId is set to null by each top-level comment opener before the input
     * appears, so the next send is not a reply.
     */
    public VideoPlayCommentOutAdapter commentAdapter;

    /**
     * 上下文
     */
    public VideoSession session;
    /**
     * Wall-clock start of the current visible period, set in onResume; 0 means no period is
     * running, so onPause adds to totalVisibleTime and calls pause() only after a resume.
     */
    public long visibleStartTime;
    public long totalVisibleTime;
    /**
     * Start of the current play interval, set by play(); pause() adds the elapsed milliseconds to
     * totalPlayTime and resets this to 0, so a second pause adds nothing.
     */
    public long playStartTime;
    public long totalPlayTime;
    /**
     * Null until onGetVideo; click handlers that can run earlier check for null, while refreshUI,
     * isMine, updateShareVisibility and onFollow assume it is set.
     */
    public Slide slide;
    /**
     * Entry point read from the intent; onGetVideo copies it into the slide's category id, and
     * needBuyVip passes it to the VIP center.
     */
    public String place;
    /**
     * Recommendation tracing ids read from the intent and forwarded with likes, favorites and
     * share requests; each may be null.
     */
    public String traceId;
    public String sceneId;
    public String itemId;
    /**
     * Read with a default of 0 when the intent carries no id.
     */
    public Integer videoId;
    /**
     * Shared by the delete and zip download flows; the matching result callbacks dismiss it
     * through AppUtil.safeDismiss.
     */
    public Dialog progressDialog;
    /**
     * When true, every refreshUI call opens the comment input.
     */
    public boolean showKeyboard;
    public VideoInteractionPresenter presenter;

    //自动暂停
    public boolean autoPauseAllowed = true;
    /**
     * Set only when the scroll listener itself paused a playing video, so scrolling back resumes
     * just that pause and leaves a user pause alone.
     */
    public boolean pausedByScroll = false;
    /**
     * scrolledPast is recomputed on every scroll event, and lastScrolledPast keeps the previous
     * value, so pause or resume runs only when the header crosses out of view or back into it.
     */
    public boolean scrolledPast;
    public boolean lastScrolledPast;

    public RelativeLayout topBar;
    public ImageView backButton;
    public RecyclerView commentRecycler;
    public ImageView shareButton;
    public ImageView settingButton;
    public RelativeLayout playerContainer;

    public LinearLayout shareButtonLayout;
    public LinearLayout likeButtonLayout;
    public TextAndEmojiInputView inputView;
    public LikeTextButton likeButton;
    public View giftButton;
    public View commentButton;

    public TextView shareCountText;
    public NetworkConfirmHelper networkConfirmHelper;
    public PlayFinishShareView finishShareView;

    public ShareHelper shareHelper;
    public EditText titleInput;
    public TextView hintTextView;
    /**
     * Folder title typed in the zip dialog. It is kept across the file-manager round trip, so a
     * reopened dialog shows the same text, and it is filled from the slide name only while empty.
     */
    public String pendingTitle;

    public static final String SHARE_QUAN = "sharequan";
    public static final String SHARE_FRI = "sharefri";
    public String pageName;
    public VideoSendGiftDialog giftDialog;
    /**
     * Cleared by the first onPlayStart.
     */
    public boolean firstPlayPending = true;
    /**
     * Play time of the header's rotate animator at the last pause(). play() restores it, so the
     * rotation continues where it stopped.
     */
    public long savedPlayPosition;
    /**
     * Static marker of the instance that last sent the user to log in. LoginSuccessNextAction
     * replays only on that instance, and onDestroy clears the marker when it points to the
     * destroyed page.
     */
    private static VideoDetailActivity loginRequester;

    /**
     * Builds an intent for VideoDetailActivityNew carrying the id, place and keyboard flag;
     * isNewPage routes the launch through PushJumpHandler instead of a direct startActivity.
     */
    public static void showActivity(Context context, int id, String place, boolean showKeyboard, boolean isNewPage) {
        Intent intent = new Intent(context, VideoDetailActivityNew.class);
        intent.putExtra("id", id);
        intent.putExtra("place", place);
        intent.putExtra("showKeyBoard", showKeyboard);
        if (isNewPage) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * When the text contains '#', the first character is dropped and everything up to and
     * including the next '#' is removed. For example, '#Trip#Beach day' becomes 'Trip#Beach day';
     * the '#' then sits at index 4, so the result is 'Beach day'. Text without '#' comes back
     * whole. The text must not be null.
     */
    public final String parseDescription(String text) {
        String value = text;
        if (value.contains("#")) {
            value = value.substring(1);
            if (value.indexOf("#") != -1) {
                value = value.substring(value.indexOf("#") + 1);
            }
        }
        return value;
    }

    /**
     * Works like parseDescription but keeps the part before the next '#'. '#Trip#Beach day'
     * becomes 'Trip#Beach day' and then 'Trip'. With only one '#', the text just loses its first
     * character, so '#Trip' gives 'Trip'.
     */
    public final String parseTitle(String text) {
        String value = text;
        if (value.contains("#")) {
            value = value.substring(1);
            if (value.indexOf("#") != -1) {
                value = value.substring(0, value.indexOf("#"));
            }
        }
        return value;
    }

    /**
     * Creates the finish-share overlay once and registers this activity as its callback. Every
     * call hides it again, so entering full screen or landscape starts without the end-of-play
     * overlay.
     */
    public final void ensureFinishShareView() {
        if (finishShareView == null) {
            finishShareView = new PlayFinishShareView(activity);
            finishShareView.setPlayFinishShareViewCallBack(this);
        }
        finishShareView.setVisibility(View.GONE);
    }

    /**
     * One listener serves seven header views and dispatches on the view id. It needs headerView to
     * exist, which is why onCreate calls this method last.
     */
    public final void bindClickListeners() {
        View.OnClickListener profileListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()) {
                    // The handler is shared by every header view. Cases that use slide do nothing
                    // before the video has loaded.
                    case 2131370484:
                        if (slide != null) {
                            StatUtil.onEvent(192);
                            UserDetailActivity.Companion.start(VideoDetailActivity.this, slide.getUserId());
                        }
                        break;
                    case 2131363339:
                        if (slide != null) {
                            // requireLoginWithMessage returns false when the user must log in
                            // first; 'sendgift' is also the key that the LoginSuccessNextAction
                            // handler replays.
                            if (presenter.requireLoginWithMessage("sendgift")) {
                                StatUtil.onEvent(188);
                                // The gift dialog is created once and reused; setReceiverType runs
                                // before every show, so the dialog always targets the current
                                // videoId.
                                if (giftDialog == null) {
                                    giftDialog = new VideoSendGiftDialog(activity);
                                }
                                giftDialog.setReceiverType("type_video", videoId);
                                giftDialog.show();
                            }
                        }
                        break;
                    case R.id.text_follow:
                        onFollowClick();
                        break;

                    case R.id.text_view_common_input_edit_comment:
                        if (presenter.requireLoginWithMessage("comment")) {
                            if (slide != null) {
                                // Nothing happens if the input is already visible; clearing
                                // replyToCommentId makes the next send a top-level comment.
                                if (inputView.getVisibility() != View.VISIBLE) {
                                    StatUtil.onEvent(190);
                                    commentAdapter.replyToCommentId = null;
                                    showCommentInput();
                                }
                            }
                        }
                        break;

                    case 2131366628:
                        StatUtil.onEvent(191);
                        break;

                    case R.id.fl_more:
                        StatUtil.onEvent(187);
                        if (slide != null) {
                            StoryEditActivity.showActivity(activity, slide.getIdInServer(), false);
                        }
                        break;

                    case R.id.ll_btn_like:
                        StatUtil.onEvent(189);
                        onDoLike();
                        break;

                    default:
                        break;
                }
                // Runs for every id, including those the switch ignores.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        headerView.commentView.setOnClickListener(profileListener);
        headerView.topPanel.setOnClickListener(profileListener);
        headerView.editView.setOnClickListener(profileListener);
        headerView.likeView.setOnClickListener(profileListener);
        headerView.followButton.setOnClickListener(profileListener);
        headerView.discImage.setOnClickListener(profileListener);
        headerView.avatarImage.setOnClickListener(profileListener);
    }

    /**
     * Hides the share count text for the owner's unpublished video. It needs a loaded slide,
     * because isMine and getPublished both read it. onSetPrivacy calls it again after a privacy
     * change.
     */
    public final void updateShareVisibility() {
        if (isMine() && !slide.getPublished()) {
            shareCountText.setVisibility(View.GONE);
        } else {
            shareCountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts an analytics event with the action code and video id. Action 0 is sent when the page
     * closes and also carries the player's maximum play time when that is non-zero; onLiked sends
     * action 1. A JSONException is logged, and the event is then not sent.
     */
    public final void trackAction(int action) {
        JSONObject params = new JSONObject();
        try {
            if (action == 0) {
                if (headerView != null && headerView.playView != null && headerView.playView.getMaxTime() != 0) {
                    params.put("play_time", headerView.playView.getMaxTime());
                }
            }
            params.put("action", action);
            params.put("video_id", videoId);
            StatUtil.onEvent(128, params);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Asks for a folder name and downloads the slide's photo zip into it. The displayed path swaps
     * the SD card root for a localized label; the real target uses the raw preference value.
     */
    public final void showZipPhotoDialog(final Slide slide) {
        View tipsView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_photo_tips, (ViewGroup) findViewById(R.id.ll_tips));
        TextView pathText = (TextView) tipsView.findViewById(R.id.tv_path);
        titleInput = (EditText) tipsView.findViewById(R.id.et_tips);
        hintTextView = (TextView) tipsView.findViewById(R.id.tv_tips);
        hintTextView.setVisibility(View.GONE);
        // Only an empty pendingTitle is refilled from the slide name, so a title typed before
        // picking another folder survives the reopen.
        if (ValidationUtils.isStringEmpty(pendingTitle)) {
            pendingTitle = slide.getName();
        }
        titleInput.setText(pendingTitle);
        // Selecting the whole title lets typing replace it at once.
        Selection.selectAll(titleInput.getText());
        String sPath = MyPreference.INSTANCE.getZipPhotodPath().replace(SDCardUtils.INS.getSDPath(), MyApplication.getToString(R.string.inner_path)) + "/";
        pathText.setText(sPath);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(MyApplication.getToString(R.string.notification))
                .setView(tipsView)
                .setPositiveButton(MyApplication.getToString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // The target is '<saved zip path>/<title>/' and is created when missing.
                        // onDownLoadZip later dismisses the progress dialog and unzips into it.
                        pendingTitle = titleInput.getText().toString();
                        if (ValidationUtils.isStringNotEmpty(pendingTitle)) {
                            String path = MyPreference.INSTANCE.getZipPhotodPath() + "/" + pendingTitle + "/";
                            File file = new File(path);
                            if (!file.exists() && !file.isDirectory()) {
                                file.mkdirs();
                            }
                            progressDialog = AppUtil.showProgressDialog(VideoDetailActivity.this, getString(R.string.write_zip));
                            presenter.downloadZip(slide.photo_zip_url, path);
                            dialog.dismiss();
                        } else {
                            // An empty title only shows a toast, and no download starts.
                            ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.title_can_empty));
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNegativeButton(MyApplication.getToString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNeutralButton(MyApplication.getToString(R.string.reselect), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the typed title before leaving, then opens the file manager with
                        // request code 1616. onActivityResult stores the chosen folder and reopens
                        // this dialog. Without a saved folder, browsing starts in the external
                        // storage Movies directory.
                        pendingTitle = titleInput.getText().toString();
                        dialog.dismiss();
                        Intent intent = new Intent(activity, MyFileManagerActivity.class);
                        String path = MyPreference.INSTANCE.getZipPhotodPath();
                        path = ValidationUtils.isStringEmpty(path) ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies" : path;
                        intent.putExtra("path", path);
                        startActivityForResult(intent, 1616);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).show();
    }

    /**
     * Opens the input only when requireLogin reports a logged-in user.
     */
    public final void showCommentInput() {
        if (presenter.requireLogin()) {
            inputView.showInput();
        } else {
            return;
        }
    }

    /**
     * Page-level analytics properties, with the video id turned into a string by concatenation.
     */
    @Override
    public JSONObject getPageProperties() {
        JSONObject params = new JSONObject();
        try {
            params.put("video_id", videoId + "");
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return params;
    }

    /**
     * Compares the slide owner with the current user; a null owner id counts as not mine. slide
     * must already be loaded.
     */
    public boolean isMine() {
        return slide.getUserId() != null && slide.getUserId().equals(ServerHandler.getCurrentUserId());
    }

    /**
     * Acts only on a Video slide: it logs the make-as click and stores the video in
     * session.makeVideo. onConfirm with the 'make_as' action leads here.
     */
    public void makeAs() {
        if (slide instanceof Video) {
            final Video video = (Video) slide;
            ColorvEvent.onEvent(100600, ColorvEvent.EVENT_MAKE_AS.values().length, ColorvEvent.EVENT_MAKE_AS.click_MAKE_AS.ordinal());
            session.makeVideo = video;
        }
    }

    /**
     * Returns true and shows a dialog only for the owner's expired video, and callers then drop
     * the action. The message fills the '{text}' placeholder with clickSuccessToast, and
     * confirming opens the VIP center with the entry place. A BuyVipSuccessEvent clears the
     * expired flag, so the next check returns false.
     */
    public final boolean needBuyVip(String clickSuccessToast) {
        if (isMine() && slide.getExpired()) {
            LogUtil.i("VIP", "视频过期，弹出购买框");
            CommonDialog dialog = new CommonDialog(this);
            dialog.setMessage(MyApplication.getToString(R.string.video_expired).replace("{text}", clickSuccessToast));
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    NewVipCenterActivity.showActivity(activity, place);
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean needSetStatusBar() {
        return false;
    }

    /**
     * Request 1616 with RESULT_OK and a 'file' extra saves the chosen folder and reopens the zip
     * dialog; a null intent or bundle does nothing. Any other result, including a cancelled 1616,
     * goes to SlideExporter together with the session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1616 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String path = bundle.getString("file");
                    MyPreference.INSTANCE.setZipPhotosPath(path);
                    showZipPhotoDialog(slide);
                }
            }
        } else {
            new SlideExporter(this).handleResultForSession(requestCode, resultCode, data, session);
        }
    }

    /**
     * Back first leaves full screen, then landscape, and only then closes the page, so each press
     * undoes one layer.
     */
    @Override
    public void onBackPressed() {
        if (headerView.playView.isFullScreen) {
            headerView.playView.exitFullScreen();
        } else if (headerView.playView.isLandscape) {
            headerView.playView.exitLandscape();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCancel(String action) {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Records action 0, with the play time, before closing the page.
            case 2131368640:
                trackAction(0);
                finish();
                break;

            case R.id.button_send_gift:
                if (slide != null) {
                    if (presenter.requireLoginWithMessage("sendgift")) {
                        StatUtil.onEvent(188);
                        if (giftDialog == null) {
                            giftDialog = new VideoSendGiftDialog(activity);
                        }
                        giftDialog.setReceiverType("type_video", videoId);
                        giftDialog.show();
                    }
                }
                break;

            case R.id.ll_btn_like:
                StatUtil.onEvent(189);
                onDoLike();
                break;

            case R.id.comment:
                if (presenter.requireLoginWithMessage("comment")) {
                    if (slide != null) {
                        if (inputView.getVisibility() != View.VISIBLE) {
                            StatUtil.onEvent(190);
                            commentAdapter.replyToCommentId = null;
                            showCommentInput();
                        }
                    }
                }
                break;

            case R.id.ll_btn_share:
                // Sharing needs login, a loaded slide and an unexpired video. The share body
                // carries the id as a string, kind 'video' and the three tracing ids from the
                // intent. The top-bar share button builds the same body but does not call
                // needBuyVip.
                if (presenter.requireLoginWithMessage("share") && slide != null && !needBuyVip(MyApplication.getToString(2131888325))) {
                    StatUtil.onEvent(186);
                    RequestShareBody body = new RequestShareBody();
                    body.id = "" + videoId;
                    body.kind = "video";
                    body.dm_scene_id = sceneId;
                    body.dm_trace_id = traceId;
                    body.dm_item_id = itemId;

                    CommonShareActivity.Companion.start(activity, body);
                }
                break;

            case 2131368642:
                videoSetting();
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * When isTop is false, the list scrolls to position 1, just below the header row. The count is
     * incremented by parsing the header text, so countText must hold a plain integer: '12' becomes
     * '13'. refreshUI writes it in that form.
     */
    @Override
    public void onCommentFinish(boolean isTop) {
        inputView.reset();
        if (!isTop) {
            layoutManager.scrollToPosition(1);
        }
        headerView.countText.setText(String.valueOf(Integer.parseInt(headerView.countText.getText().toString()) + 1));
    }

    @Override
    public void onConfirm(String action) {
        if ("make_as".equals(action)) {
            makeAs();
        }
    }

    /**
     * The fetch starts before the layout is set, while onGetVideo uses headerView, layoutManager
     * and action-bar views that are assigned further down in this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered here and unregistered in onDestroy; the gift, VIP and login subscribers below
        // rely on it.
        EventBus.getDefault().register(this);
        // A missing id yields 0.
        videoId = getIntent().getIntExtra("id", 0);
        place = getIntent().getStringExtra("place");
        traceId = getIntent().getStringExtra("dm_trace_id");
        sceneId = getIntent().getStringExtra("dm_scene_id");
        itemId = getIntent().getStringExtra("dm_item_id");
        showKeyboard = getIntent().getBooleanExtra("showKeyBoard", false);

        SensorsDataHelper.enableTrack(this);

        presenter = new VideoInteractionPresenter(this);
        presenter.fetchVideo(videoId, traceId, sceneId, itemId);

        setContentView(R.layout.activity_video_detail_new);

        topBar = (RelativeLayout) findViewById(R.id.topBar);
        backButton = (ImageView) findViewById(2131363596);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        shareButton = (ImageView) findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (presenter.requireLoginWithMessage("share")) {
                    if (slide != null) {
                        RequestShareBody body = new RequestShareBody();
                        body.id = "" + videoId;
                        body.kind = "video";
                        body.dm_scene_id = sceneId;
                        body.dm_trace_id = traceId;
                        body.dm_item_id = itemId;
                        CommonShareActivity.Companion.start(activity, body);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        settingButton = (ImageView) findViewById(2131363678);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                videoSetting();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // A fresh session for each page; videoSetting, makeAs and the SlideExporter result
        // handling all use it.
        session = new VideoSession();

        playerContainer = (RelativeLayout) findViewById(R.id.playerContainer);
        playerContainer.setOnClickListener(this);

        commentRecycler = (RecyclerView) findViewById(R.id.commentList);
        layoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentRecycler.setLayoutManager(layoutManager);
        commentAdapter = new VideoPlayCommentOutAdapter(this, videoId);
        commentAdapter.setCommentListener(this);
        headerView = new VideoDetailHeaderView(activity);
        headerView.playView.setPlayViewStateListener(this);
        commentAdapter.setHeaderView(headerView, commentRecycler);
        commentRecycler.setAdapter(commentAdapter);

        commentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // top is how far the header has moved up in pixels, and limit is twice the top
                // bar's height. Within that range, the bar fades from clear to white. For example,
                // a 100 px bar gives a limit of 200, and a top of 50 gives alpha (int)(50/200*255)
                // = 63. Past the limit, the bar is solid white and the icons switch to their other
                // set.
                int top = -headerView.getTop();
                int limit = topBar.getHeight() * 2;
                if (top <= limit) {
                    topBar.setBackgroundColor(Color.argb((int) ((top / (float) limit) * 255), 255, 255, 255));
                    backButton.setImageResource(R.drawable.v2_nav_back_line);
                    shareButton.setImageResource(R.drawable.v2_nav_share_white);
                    settingButton.setImageResource(R.drawable.v2_nav_more_white);
                } else {
                    topBar.setBackgroundResource(android.R.color.white);
                    backButton.setImageResource(R.drawable.v2_nav_back);
                    shareButton.setImageResource(R.drawable.v2_nav_share);
                    settingButton.setImageResource(R.drawable.v2_nav_more);
                }
                // The header counts as scrolled past only once row 0 is no longer the first
                // visible row.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    scrolledPast = true;
                } else {
                    scrolledPast = false;
                }
                // pause playback once the header scrolls out of view, resume when it comes back
                if (lastScrolledPast != scrolledPast) {
                    lastScrolledPast = scrolledPast;
                    if (lastScrolledPast) {
                        // Pauses only a video that has started, is playing, is not in full screen
                        // and was not paused by the user. autoPauseAllowed lets the auto-pause
                        // analytics event fire at most once per page.
                        if (!pausedByScroll) {
                            if (!headerView.playView.isFullScreen) {
                                if (headerView.playView.started) {
                                    if (!headerView.playView.pausedByUser) {
                                        if (headerView.playView.isPlaying()) {
                                            pausedByScroll = true;
                                            LogUtil.debug("ijkVideoView", "暂停播放");
                                            headerView.playView.pause();
                                            if (autoPauseAllowed) {
                                                autoPauseAllowed = false;
                                                StatUtil.onEvent(193);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (pausedByScroll) {
                            pausedByScroll = false;
                            LogUtil.debug("ijkVideoView", "恢复播放");
                            headerView.playView.resume();
                        } else {
                            headerView.playView.coverView.setVisibility(View.VISIBLE);
                            headerView.playView.controller.hide();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        giftButton = findViewById(R.id.button_send_gift);
        giftButton.setOnClickListener(this);
        likeButton = (LikeTextButton) findViewById(R.id.text_view_like);
        commentButton = findViewById(R.id.comment);
        shareCountText = (TextView) findViewById(R.id.tv_share);
        commentButton.setOnClickListener(this);
        shareButtonLayout = (LinearLayout) findViewById(R.id.ll_btn_share);
        shareButtonLayout.setOnClickListener(this);
        likeButtonLayout = (LinearLayout) findViewById(R.id.ll_btn_like);
        likeButtonLayout.setOnClickListener(this);
        inputView = (TextAndEmojiInputView) findViewById(R.id.commentInput);
        inputView.setTextAndEmojiInputCallback(this);

        shareHelper = new ShareHelper(this);
        commentAdapter.setLoadingEnabled(false);
        // Uses the runtime class name, which the login replay compares with the event's lastPage.
        pageName = getClass().getName();

        bindClickListeners();
    }

    /**
     * On success, sets RESULT_OK, posts a DeleteVideoEvent with an empty string and closes the
     * page. A failure with a message asks for confirmation and retries with 'force'; a failure
     * without a message only shows a toast.
     */
    @Override
    public void onDelete(boolean success, String msg) {
        AppUtil.safeDismiss(progressDialog);
        if (success) {
            setResult(RESULT_OK);
            EventBus.getDefault().post(new DeleteVideoEvent(""));
            finish();
        } else {
            if (ValidationUtils.isStringNotEmpty(msg)) {
                CommonDialog dialog = new CommonDialog(this);
                dialog.setMessage(msg);
                dialog.setCancelText("取消");
                dialog.setConfirmText("确定");
                dialog.setListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.deleting));
                        presenter.deleteSlide(slide, "force");
                    }
                });
                dialog.show();
            } else {
                ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.delete_failed));
            }
        }
    }

    /**
     * Clears the static loginRequester only when it points to this instance, so a newer page
     * waiting for login keeps its claim. It then releases the player, detaches the presenter and
     * frees the network helper and input view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loginRequester == this) {
            loginRequester = null;
        }
        if (headerView.playView != null) {
            headerView.playView.release();
        }
        if (presenter != null) {
            presenter.detach();
        }
        if (networkConfirmHelper != null) networkConfirmHelper.release();
        if (inputView != null) inputView.unregister();
    }

    /**
     * 'dolike' is the action name that LoginSuccessNextAction replays if the presenter asks for
     * login.
     */
    public void onDoLike() {
        if (slide != null) {
            presenter.likeSlide(slide, traceId, sceneId, itemId, "dolike");
        }
    }

    /**
     * Uses requireLogin without an action name; the overload below passes the action, so a login
     * can be replayed.
     */
    public void onDoShare(int channel) {
        if (presenter.requireLogin() && slide != null && !needBuyVip(MyApplication.getToString(2131888325))) {
            presenter.shareVideo(String.valueOf(videoId), channel, this);
        }
    }

    @Override
    public void onDownLoadMusic(boolean success) {
        if (success) {
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.download_success));
        } else {
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.download_fail));
        }
    }

    /**
     * Dismisses the progress dialog first. An empty list from ZipExtractor.unzip is reported with
     * the failure message even though the download succeeded.
     */
    @Override
    public void onDownLoadZip(boolean result, String zipName, String path) {
        AppUtil.safeDismiss(progressDialog);
        if (result) {
            if (ValidationUtils.isCollectionNotEmpty(ZipExtractor.unzip(zipName, path))) {
                ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.save_success));
            } else {
                ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.save_path_have_chinese_fail));
            }
        } else {
            ToastUtils2.showShortToast(activity, MyApplication.getToString(R.string.download_failed));
        }
    }

    @Override
    public void onFeedTop(boolean success, String msg) {

    }

    /**
     * The follow button shows only for follow state 0 when the author is not the current user.
     * When the button is hidden, the user info view's right padding grows from 2 dp to 16 dp.
     */
    @Override
    public void onFollow() {
        if (slide.getFollowState() == 0 && !slide.getUserId().equals(ServerHandler.getCurrentUserId())) {
            headerView.followButton.setVisibility(View.VISIBLE);
            headerView.userInfoView.setPadding(AppUtil.dp2px(2.0F), AppUtil.dp2px(2.0F), AppUtil.dp2px(2.0F), AppUtil.dp2px(2.0F));
        } else {
            headerView.followButton.setVisibility(View.GONE);
            headerView.userInfoView.setPadding(AppUtil.dp2px(2.0F), AppUtil.dp2px(2.0F), AppUtil.dp2px(16.0F), AppUtil.dp2px(2.0F));
        }
    }

    public void onFollowClick() {
        if (slide != null) {
            presenter.followUser(slide, activity);
        }
    }

    /**
     * Full screen moves the play view into playerContainer and lays the finish-share overlay over
     * it, sized to the video and centered. Leaving hides the container and removes every child
     * from it.
     */
    public void onFullScreenOrNot(boolean isFullScreen) {
        if (isFullScreen) {
            playerContainer.setVisibility(View.VISIBLE);
            playerContainer.addView(headerView.playView);
            ensureFinishShareView();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(headerView.playView.videoSize.width, headerView.playView.videoSize.height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            playerContainer.addView(finishShareView, layoutParams);
        } else {
            playerContainer.setVisibility(View.GONE);
            playerContainer.removeAllViews();
        }
    }

    public void onGetComments(List<Comment> comments, String nextCursor) {

    }

    /**
     * An error message closes the page. Otherwise the entry place becomes the slide's category id,
     * which the favorite action later reads; then the UI is filled, the list returns to the top
     * and the page analytics params are set.
     */
    @Override
    public void onGetVideo(Video info) {
        LogUtil.debug("ijkVideoView", "加载到Slide");
        if (ValidationUtils.isStringNotEmpty(info.error_msg)) {
            finish();
            return;
        }
        this.slide = info;
        this.slide.setCatId(place);
        refreshUI();
        layoutManager.scrollToPosition(0);
        JSONObject params = new JSONObject();
        try {
            params.put("video_id", videoId + "");
            params.put("author_id", info.getUserId());
            params.put("r", info.getFollowState());
            StatUtil.setCurrentPageParams(params);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

    }

    public void onLandMoreClick() {
        videoSetting();
    }

    /**
     * Landscape works like full screen but also hides the controller and forces landscape
     * orientation. It sizes the overlay with screen height as width and screen width as height.
     * The window full-screen flag is skipped when AppConfig.enableDemo is set. Portrait reverses
     * each step.
     */
    public void onLandOrPortrait(boolean isLand) {
        if (isLand) {
            playerContainer.setVisibility(View.VISIBLE);
            playerContainer.addView(headerView.playView);
            headerView.playView.controller.hide();
            if (!AppConfig.enableDemo) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ensureFinishShareView();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MyApplication.getScreenSize().height(), MyApplication.getScreenSize().width());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            playerContainer.addView(finishShareView, layoutParams);
        } else {
            playerContainer.setVisibility(View.GONE);
            playerContainer.removeAllViews();
            if (!AppConfig.enableDemo) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void onLayoutBlankView() {

    }

    /**
     * Adjusts the local like flag and count by one. The count text is then written again, so the
     * final text is the formatted count when positive, or the '点赞' label at zero or below. Action
     * 1 is tracked last.
     */
    @Override
    public void onLiked(boolean isLike) {

        if (isLike) {
            slide.setLiked(true);
            slide.setLikeCount(slide.getLikeCount() + 1);
            headerView.actionImage.setImageResource(R.drawable.v2_home_icon_liked);
            headerView.authorText.setText(slide.getLikeCount() + "");
        } else {
            slide.setLiked(false);
            slide.setLikeCount(slide.getLikeCount() - 1);
            headerView.actionImage.setImageResource(R.drawable.v2_home_icon_notliked);
            headerView.authorText.setText(slide.getLikeCount() + "");
        }
        if (slide.getLikeCount() > 0) {
            headerView.authorText.setText(NumberFormatUtil.formatCount(slide.getLikeCount()));
        } else {
            headerView.authorText.setText("点赞");
        }
        trackAction(1);
    }

    /**
     * Clears the expired flag, so needBuyVip stops blocking share and export once VIP is bought.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        if (slide != null) {
            slide.setExpired(false);
        }
    }

    @Override
    public void onNeedLogin() {
        RegisterAndLoginActivity.showActivity(this, true, false);
    }

    @Override
    public void onNetChange(String type) {
        headerView.playView.onNetChange(type);
    }

    /**
     * Adds the visible interval and pauses the animation only after a matching onResume, when
     * visibleStartTime is positive.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (visibleStartTime > 0) {
            totalVisibleTime += System.currentTimeMillis() - visibleStartTime;
            visibleStartTime = 0;
            pause();
        }
    }

    /**
     * The overlay appears only while playerContainer is visible, that is in full screen or
     * landscape, where ensureFinishShareView has created it.
     */
    public void onPlayComplete() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playerContainer.getVisibility() == View.VISIBLE) {
            finishShareView.setVisibility(View.VISIBLE);
            headerView.playView.finishCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the screen on during playback; onPlayComplete clears the flag.
     */
    public void onPlayStart() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (firstPlayPending) {
            firstPlayPending = false;
        }
    }

    @Override
    public void onRemoveFeedTop(boolean success, String msg) {

    }

    @Override
    public void onReplyClick() {
        finishShareView.setVisibility(View.GONE);
    }

    /**
     * Starts the visible interval that onPause closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        headerView.playView.onActivityResume();
        visibleStartTime = System.currentTimeMillis();
    }

    @Override
    public void onSent(String replyToCommentId) {
        commentAdapter.sendComment(replyToCommentId);
    }

    /**
     * A successful privacy change re-checks share count visibility, since that depends on the
     * published state.
     */
    @Override
    public void onSetPrivacy(String desc, boolean success, PrivacyResponse result) {
        if (success) {
            updateShareVisibility();
        } else {
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.set_failed));
        }
    }

    @Override
    public void onSetRestrictGift(boolean success, int value) {

    }

    @Override
    public void onSetRestrictShare(boolean success, int value) {

    }

    @Override
    public void onShareClick(int channal) {

    }

    @Override
    public void onStartComment() {
        if (presenter.requireLoginWithMessage("reply_comment")) {
            showCommentInput();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        headerView.playView.onActivityStop();
    }

    /**
     * Example: play() at 10000 ms and pause() at 13500 ms add 3500 ms to totalPlayTime. The
     * animator's play time is saved so that play() can seek back to it.
     */
    @Override
    public void pause() {
        if (playStartTime > 0) {
            totalPlayTime += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }
        headerView.rotateAnimator.pause();
        savedPlayPosition = headerView.rotateAnimator.getCurrentPlayTime();
    }

    @Override
    public void play() {
        playStartTime = System.currentTimeMillis();
        headerView.rotateAnimator.start();
        headerView.rotateAnimator.setCurrentPlayTime(savedPlayPosition);
    }

    /**
     * Needs a loaded slide. countText and durationText are written as plain integers, because
     * onCommentFinish and the gift event parse them back. The gift button is hidden for the owner
     * and not shown again here, and showKeyboard opens the input on every refresh.
     */
    public final void refreshUI() {
        headerView.setSlide(slide);
        updateShareVisibility();
        if (slide.getLiked()) {
            headerView.actionImage.setImageResource(R.drawable.v2_home_icon_liked);
        } else {
            headerView.actionImage.setImageResource(R.drawable.v2_home_icon_notliked);
        }
        if (slide.getLikeCount() > 0) {
            headerView.authorText.setText(NumberFormatUtil.formatCount(slide.getLikeCount()));
        } else {
            headerView.authorText.setText("点赞");
        }
        headerView.countText.setText(slide.getCommentsCount() + "");
        headerView.titleText.setText(slide.getUserName());
        ImageLoader.loadImageLegacyNoTransform(activity, slide.getUserIconUrl(), 2131689559, headerView.avatarImage);
        headerView.subtitleText.setText(slide.getPlayCount() + "播放");
        headerView.hintText.setText(parseTitle(slide.getName()));
        headerView.textView.setText(parseDescription(slide.getName()));
        // Shows diamonds plus beans, so 3 and 5 give '8'.
        headerView.durationText.setText((slide.diamond_count + slide.bean_count) + "");
        onFollow();
        if (isMine()) {
            settingButton.setVisibility(View.VISIBLE);
        } else {
            settingButton.setVisibility(View.GONE);
        }
        if (slide.getShareCount() > 0) {
            shareCountText.setText(NumberFormatUtil.formatCount(slide.getShareCount()));
        } else {
            shareCountText.setText("分享");
        }
        if (isMine()) {
            giftButton.setVisibility(View.GONE);
        }
        if (showKeyboard) {
            commentAdapter.replyToCommentId = null;
            showCommentInput();
        }
        commentAdapter.setFilterUserId(slide.getUserId());
    }

    /**
     * Builds a bottom menu for the loaded slide. Only the owner gets a 'delete' item; with no
     * items, the method returns without a dialog, so 'cancel' is added only when something else is
     * offered.
     */
    public void videoSetting() {
        if (slide == null) {
            return;
        }
        // Stores the slide in the session before the menu opens.
        session.settingVideo = this.slide;
        List<PopItem> items = new ArrayList<>();

        if (isMine()) {
            PopItem item = new PopItem("delete", MyApplication.getToString(R.string.delete_video));
            items.add(item);
        }

        if (ValidationUtils.isCollectionEmpty(items)) {
            return;
        }
        items.add(new PopItem("cancel", "取消"));
        BottomPopDialog dialog = new BottomPopDialog(activity);
        dialog.setItems(items);
        dialog.setActionListener(new PopDialog.OnActionSelectListener() {
            @Override
            public void onActionSelect(PopItem item) {
                switch (item.getKey()) {
                    case "delete":
                        // Deletes without a mode; if onDelete then reports a message, the user can
                        // retry with 'force'.
                        progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.deleting));
                        presenter.deleteSlide(slide, null);
                        break;
                    case "fav":
                    case "unfav":
                        shareHelper.favoriteSlide(slide, slide.getCatId(), traceId, sceneId, itemId);
                        break;

                    case "export":
                        if (!needBuyVip(MyApplication.getToString(2131887958))) {
                            new SlideExporter(activity).exportSlide(slide, false);
                        }
                        break;
                    case "photos": {
                        String path = MyPreference.INSTANCE.getZipPhotodPath();
                        if (ValidationUtils.isStringNotEmpty(path)) {
                            showZipPhotoDialog(slide);
                        } else {
                            Intent intent = new Intent(activity, MyFileManagerActivity.class);
                            intent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies");
                            startActivityForResult(intent, 1616);
                        }
                        break;
                    }

                    case "make_as":
                        if (networkConfirmHelper == null) {
                            networkConfirmHelper = new NetworkConfirmHelper(VideoDetailActivity.this, activity);
                        }
                        if (!networkConfirmHelper.checkNetwork()) {
                            makeAs();
                        }
                        break;

                    case "download_music":
                        presenter.downloadMusic(slide.getIdInServer());
                        break;

                    case "video_music":
                        presenter.downloadConfigArchive((Video) slide);
                        break;
                    case "set_privacy":
                        if (ValidationUtils.isStringNotEmpty(slide.set_privacy_text)) {
                            CommonDialog dialog = new CommonDialog(activity);
                            dialog.setMessage(slide.set_privacy_text);
                            dialog.setGravity(Gravity.LEFT);
                            dialog.setCancelText("取消");
                            dialog.setConfirmText("确定");
                            dialog.setListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    presenter.setSlidePrivacy(slide, "");
                                }
                            });
                            dialog.show();
                        }
                        break;

                    case "report":
                        VideoReportActivity.showActivity(activity, slide.getIdInServer());
                        break;

                    case "communicate_data": {
                        Intent intent = new Intent(activity, VideoNoteActivity.class);
                        intent.putExtra("video", slide);
                        activity.startActivity(intent);
                        break;
                    }

                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Marks this instance as the requester and passes pageName and the action. Both come back in
     * LoginSuccessNextAction, where they decide which button is clicked again.
     */
    @Override
    public void onNeedLogin(String action) {
        loginRequester = this;
        RegisterAndLoginActivity.showActivity(this, true, false, null, pageName, action);
    }

    /**
     * Passes the action to the login check, so a required login can replay this share afterwards.
     */
    public void onDoShare(int channal, String action) {
        if (presenter.requireLoginWithMessage(action) && slide != null && !needBuyVip(MyApplication.getToString(2131888325))) {
            presenter.shareVideo(String.valueOf(videoId), channal, this);
        }
    }

    /**
     * Adds the event's gift count to the displayed total, which must be a plain integer: '8' plus
     * 2 becomes '10'.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent event) {
        headerView.durationText.setText((Integer.parseInt(headerView.durationText.getText().toString()) + event.num) + "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessNextAction event) {
        // A login success only replays the pending action when it was started from this page
        // instance. Replaying it through performClick sends the action through the normal click
        // handlers, including their login checks.
        if (event.lastPage.equals(pageName) && loginRequester == this) {
            loginRequester = null;
            if ("sendgift".equals(event.action)) {
                giftButton.performClick();
            } else if ("dolike".equals(event.action)) {
                likeButtonLayout.performClick();
            } else if ("share".equals(event.action)) {
                shareButtonLayout.performClick();
            } else if ("comment".equals(event.action)) {
                commentButton.performClick();
            } else if ("reply_comment".equals(event.action)) {
                showCommentInput();
            }
        }
    }
}
