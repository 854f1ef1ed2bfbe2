/*
 * Previews a generated photo video, in an SD version and optionally an HD one, and lets the user
 * share or publish it. Intent extras are read by initData. initView then picks the portrait or
 * landscape player and starts playback, and the share channels are loaded on a background thread
 * into the grid adapter. Tapping a channel, confirming a target selection, or choosing publish in
 * the exit dialog all lead to uploadVideo. uploadVideo saves the video and calls prepareShare on
 * the executor, then onShareReady on the main thread hands the result to ShareProxy and returns to
 * the main screen. hdSelected decides which video is uploaded and whether the VIP gate applies.
 * shareBody collects the share targets, and shareCompleted decides whether leaving needs a
 * confirmation dialog.
 */
package cn.galvivo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.evvivo.ui.dialog.CustomDialog;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.RefreshMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SwitchMainTabEventEntity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.oldphoto.utils.OldPhotoDialogs;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import audio.MusicPlayer;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utils.ActivityManagerUtils;
import cn.galvivo.utils.event.NotificationEvent;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics2.StatUtil;

import app.media3.ShareProxy;

import app.model.ItemInfo;

import app.stat.DataStatUtil;

import app.util2.ImageLoader;

import api.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, share callback and player listener, so UI, share and playback
 * events all land on the fields of this one instance.
 */
public class FixedPhotoVideoPreviewActivity extends BaseActivity implements View.OnClickListener, ShareProxy.ShareCallback, QuanPlayer.AutoCompleteListener, QuanPlayer.PlayStateListener {
    /**
     * Chooses which analytics event a successful upload reports; the exit dialog's publish button
     * sets saveAndPublish and a share-way tap sets share.
     */
    public enum STATUS {
        saveAndPublish,
        share
    }

    /**
     * Checked by the target-selection event handler; disableSelect clears it after a share and
     * every onResume sets it back to true.
     */
    public boolean canSelectTargets = true;
    /**
     * Set by onShareReady; once true, back and onShareComplete go straight to the main screen
     * instead of showing the exit dialog.
     */
    public boolean shareCompleted = false;
    /**
     * When true at upload success, the tapped share way is replaced by a new ItemInfo with
     * priority 15; onShareReady clears it.
     */
    public boolean publishRequested = false;
    // The first playing state comes from the automatic start and is not reported.
    public boolean firstPlay = true;
    // Route opened when an HD video is chosen by a user without VIP.
    public static Map<?, ?> vipRoute;
    /**
     * True while the HD source is loaded; it selects which Video is uploaded and shared, and makes
     * share and publish check the user's VIP level first.
     */
    public boolean hdSelected = false;
    public ImageView topicIcon;
    /**
     * Runs uploads; onNetworkState calls shutdownNow and onDestroy calls shutdown, so uploadVideo
     * rebuilds it when needed.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    public QuanPlayer player;
    // Set when onPause pauses a playing video, so onResume restarts only that video.
    private boolean wasPlayingOnPause;
    public View hdIndicator;
    public View hdSwitchButton;
    public View hdSwitchHint;
    public View sdSwitchButton;
    public RecyclerView recyclerView;
    public ShareWayAdapter shareWayAdapter;
    public LinearLayout clearTopicLayout;
    /**
     * Channel passed to prepareShare; it stays null until a share way is tapped unless the publish
     * path replaces it.
     */
    public ItemInfo selectedShareWay;
    /**
     * Same list object the adapter holds, until showShareWays replaces both with the server
     * result.
     */
    public List<ItemInfo> shareWays;
    public ShareProxy shareHelper;
    public ImageView playerThumb;
    public CustomProgressDialog progressDialog;
    public STATUS status = STATUS.share;
    /**
     * Read without null checks by initView and setupPlayer, so the screen needs the "video" extra
     * to open.
     */
    public Video sdVideo;
    /**
     * Stays null when launched through showActivityInNewTask, which never puts the hd_video extra;
     * the HD controls are then hidden.
     */
    public Video hdVideo;
    public String place;
    public String demoId;
    public String demoVideoId;
    public String templateId;
    public String classifyName;
    public String themeName;
    /**
     * Created in initView; selection events add target ids, handleShareWaySelected and
     * prepareShare set id and kind, and onShareReady clears the targets.
     */
    public RequestShareBody shareBody;
    public TopicBaseBean topic;
    public LinearLayout topicPublishLayout;
    public TextView topicName;
    /**
     * Route taken from the last share result and opened by returnToMain after the activity stack
     * is cleared.
     */
    public JSONObject routeJson;
    /**
     * Filled from the intent in onCreate and given the server video id after a successful upload;
     * every analytics event of this screen reuses it.
     */
    public VideoMakeEventBean eventBean = new VideoMakeEventBean();

    /**
     * Both the Back key and the top-left button lead here.
     */
    public final void handleReturn() {
        DataStatUtil.onDataFinderVideoMakeEvent("preview_return_click", this.eventBean);
        if (this.shareCompleted) {
            returnToMain();
        } else {
            showPublishDialog();
        }
    }

    /**
     * The exit and continue buttons always dismiss the dialog; publish dismisses it only when an
     * upload actually starts.
     */
    public final void showPublishDialog() {
        CustomDialog dialog = new CustomDialog(this, R.layout.dialog_login, R.style.CustomDialogTheme, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17, 0);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.btn_exit)).setOnClickListener(v -> FixedPhotoVideoPreviewActivity.this.onExitConfirm(dialog, v));
        ((TextView) dialog.findViewById(R.id.btn_continue)).setOnClickListener(v -> onContinueClicked(dialog, v));
        ((TextView) dialog.findViewById(R.id.btn_publish)).setOnClickListener(v -> FixedPhotoVideoPreviewActivity.this.onPublishClicked(dialog, v));
        dialog.show();
    }

    /**
     * finish closes only this screen, unlike returnToMain, which finishes everything except
     * MainActivity.
     */
    @SensorsDataInstrumented
    private void onExitConfirm(CustomDialog dialog, View view) {
        dialog.dismiss();
        finish();
        StatUtil.onEvent(61022055);
        DataStatUtil.onDataFinderVideoMakeEvent("preview_return_popup_edit", this.eventBean);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Static because it touches only the dialog; the user stays on the preview.
     */
    @SensorsDataInstrumented
    public static void onContinueClicked(CustomDialog dialog, View v) {
        dialog.dismiss();
        StatUtil.onEvent(61022057);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * A vip value of 0 or less counts as non-VIP. With HD selected it opens vipRoute and leaves
     * the dialog open. Otherwise it uploads the selected quality with publishRequested set, so
     * upload success shares on channel 15. status is set in both cases.
     */
    @SensorsDataInstrumented
    private void onPublishClicked(CustomDialog dialog, View view) {
        if (this.hdSelected && ServerHandler.getCurrentUser().getVip() <= 0) {
            UnifyJumpHandler.INS.jump(this, vipRoute, false);
        } else {
            this.publishRequested = true;
            if (this.hdSelected) {
                uploadVideo(this.hdVideo);
            } else {
                uploadVideo(this.sdVideo);
            }
            dialog.dismiss();
        }
        StatUtil.onEvent(61022056);
        this.status = STATUS.saveAndPublish;
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Static and shared by every instance; it must be set before a non-VIP user reaches an HD
     * gate, because jump receives the map as it stands.
     */
    public static void setVipRoute(Map<?, ?> vipRoute) {
        FixedPhotoVideoPreviewActivity.vipRoute = vipRoute;
    }

    /**
     * The worker first calls saveSlide, which blocks. On success it swaps the progress dialog,
     * records the server id, logs the event chosen by status, and then runs prepareShare on the
     * same worker thread. A false result goes to postUploadFailed, and a ServerInterfaceException
     * goes to postUploadError with its message.
     */
    public final void uploadVideo(Video video) {
        // A shut-down ExecutorService rejects new tasks with RejectedExecutionException, so a pool
        // stopped by a network loss or onDestroy is replaced here.
        if (this.executor.isShutdown()) {
            this.executor = Executors.newCachedThreadPool();
        }
        // Stored in the field so that showPreparingDialog, the failure handlers and onShareReady
        // can each dismiss it.
        this.progressDialog = AppUtil.showProgressDialog(this.activity, "正在提交视频...");
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean saveSlide = ServerApi.saveSlide(video);
                    LogUtil.d("FixedPhotoVideoPreviewActivity", "submitSlide: " + saveSlide);
                    if (saveSlide) {
                        // Dialogs are touched on the main thread; inside the lambda, this is the
                        // Runnable, so the call reaches the helper declared below.
                        MyApplication.getUiHandler().post(() -> this.showPreparingDialog());
                        VideoMakeEventBean eventBean = FixedPhotoVideoPreviewActivity.this.eventBean;
                        // With no server id yet, the bean keeps its previous video id.
                        if (!(video == null || video.getIdInServer() == null)) {
                            eventBean.setVideo_id(String.valueOf(video.getIdInServer()));
                        }
                        if (FixedPhotoVideoPreviewActivity.this.status == STATUS.saveAndPublish) {
                            DataStatUtil.onDataFinderVideoMakeEvent("preview_return_popup_publish", eventBean);
                        } else if (FixedPhotoVideoPreviewActivity.this.status == STATUS.share) {
                            DataStatUtil.onDataFinderVideoMakeEvent("preview_share_click", eventBean);
                        }
                        // The publish path overrides any share way tapped earlier.
                        if (FixedPhotoVideoPreviewActivity.this.publishRequested) {
                            FixedPhotoVideoPreviewActivity.this.selectedShareWay = new ItemInfo();
                            FixedPhotoVideoPreviewActivity.this.selectedShareWay.priority = 15;
                        }
                        FixedPhotoVideoPreviewActivity.this.prepareShare(FixedPhotoVideoPreviewActivity.this.selectedShareWay, FixedPhotoVideoPreviewActivity.this.shareBody);
                        // Returning here keeps the failure handler below from running after a
                        // successful save.
                        return;
                    }
                    FixedPhotoVideoPreviewActivity.this.postUploadFailed();
                } catch (ServerInterfaceException e) {
                    LogUtil.e(e);
                    FixedPhotoVideoPreviewActivity.this.postUploadError(e.getMessage());
                }
            }

            // Dismisses the upload dialog before opening the next one, so only one progress dialog
            // is shown.
            private void showPreparingDialog() {
                AppUtil.safeDismiss(FixedPhotoVideoPreviewActivity.this.progressDialog);
                FixedPhotoVideoPreviewActivity.this.progressDialog = AppUtil.showProgressDialog(FixedPhotoVideoPreviewActivity.this.activity, "正在准备分享...");
            }
        });
    }

    /**
     * Always reached through postUploadFailed, so it runs on the main thread.
     */
    private void showUploadFailed() {
        AppUtil.safeDismiss(progressDialog);
        ToastUtils2.showShortToast(activity, "上传失败，请重试");
        showRetryUploadDialog();
    }

    private void showUploadError(String msg) {
        AppUtil.safeDismiss(progressDialog);
        ToastUtils2.showShortToast(activity, msg);
        showRetryUploadDialog();
    }

    /**
     * Skipped when the activity is gone. Confirm uploads whichever quality is selected at that
     * moment, and cancel does nothing.
     */
    public final void showRetryUploadDialog() {
        if (!(activity == null || activity.isDestroyed() || activity.isFinishing())) {
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setMessage("上传失败，是否重新上传？");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    if (hdSelected) {
                        FixedPhotoVideoPreviewActivity.this.uploadVideo(FixedPhotoVideoPreviewActivity.this.hdVideo);
                    } else {
                        FixedPhotoVideoPreviewActivity.this.uploadVideo(FixedPhotoVideoPreviewActivity.this.sdVideo);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Span count: sizes 1 to 5 use the size, and 0 or more than 5 use 5, because GridLayoutManager
     * rejects a span below 1. For example, 3 ways give 3 columns, and 8 ways give 5 columns on two
     * rows. The list must not be null, because size() is called on it.
     */
    private void showShareWays(List list) {
        this.shareWays = list;
        LogUtil.d("zxy", "mShareWays:" + this.shareWays.size());
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(this, (this.shareWays.size() > 5 || this.shareWays.size() == 0) ? 5 : this.shareWays.size());
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.shareWayAdapter.updateShareWays(this.shareWays);
    }

    /**
     * Uses a plain thread instead of the executor, so a network-loss shutdownNow does not stop it.
     */
    public final void loadShareWays() {
        new Thread(() -> FixedPhotoVideoPreviewActivity.this.fetchShareWays()).start();
    }

    /**
     * Runs off the main thread because getShareChannels blocks; the adapter is updated through a
     * post.
     */
    private void fetchShareWays() {
        List shareChannels = ServerApi.getShareChannels("video", "photo_video_preview");
        MyApplication.getUiHandler().post(() -> FixedPhotoVideoPreviewActivity.this.showShareWays(shareChannels));
    }

    /**
     * Any missing extra leaves its field null. The topic comes only from the SD video.
     */
    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            this.sdVideo = (Video) intent.getSerializableExtra("video");
            this.hdVideo = (Video) intent.getSerializableExtra("hd_video");
            this.place = intent.getStringExtra("place");
            this.demoId = intent.getStringExtra("demo_id");
            this.demoVideoId = intent.getStringExtra("demo_video_id");
            this.templateId = intent.getStringExtra("template_id");
            this.classifyName = intent.getStringExtra("classify_name");
            this.themeName = intent.getStringExtra("theme_name");
            if (this.sdVideo != null) {
                this.topic = this.sdVideo.getTopicBaseBean();
            }
        }
    }

    /**
     * The tab-switch and refresh events are posted before the stack is cleared. The route is
     * opened from the current top activity, because this one is being finished.
     */
    public final void returnToMain() {
        EventBus.getDefault().post(new SwitchMainTabEventEntity(0));
        EventBus.getDefault().post(new RefreshMainTabEventEntity(2, "recommend", "hot", "", 1));
        ActivityManagerUtils.INS.finishAllBut(MainActivity.class);
        OldPhotoDialogs.resetState();
        if (this.routeJson != null) {
            UnifyJumpHandler.INS.jump(ActivityUtils.getTopActivity(), this.routeJson, true);
        }
    }

    /**
     * Needs sdVideo to be non-null. When an HD video exists, it is selected and played first.
     * setupPlayer must run before player is used, because it assigns that field.
     */
    public final void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.getLeftBtn().setTextSize(2, 16.0f);
        topBar.getLeftBtn().setText(getString(R.string.aisection_modify));
        topBar.getLeftBtn().setTextColor(getResources().getColor(R.color.c_666666));
        topBar.getLeftBtn().setOnClickListener(this);
        if (this.sdVideo == null || !"old_photo_move".equals(this.sdVideo.getPlace())) {
            topBar.setTitle(getString(R.string.video_preview));
        } else {
            topBar.setTitle(getString(R.string.longrun_effect_preview));
        }
        initTopicViews();
        this.hdIndicator = findViewById(R.id.iv_hd_indicator);
        this.hdSwitchButton = findViewById(R.id.tv_switch_to_hd);
        this.hdSwitchHint = findViewById(R.id.tv_hd_hint);
        this.sdSwitchButton = findViewById(R.id.tv_switch_to_sd);
        this.hdSwitchButton.setOnClickListener(this);
        this.sdSwitchButton.setOnClickListener(this);
        this.shareHelper = new ShareProxy(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ArrayList arrayList = new ArrayList();
        this.shareWays = arrayList;
        ShareWayAdapter shareWayAdapter = new ShareWayAdapter(this, arrayList);
        this.shareWayAdapter = shareWayAdapter;
        this.recyclerView.setAdapter(shareWayAdapter);
        this.shareBody = new RequestShareBody();
        // Runs after the adapter is attached, so the posted result always finds it.
        loadShareWays();
        // Only the initially chosen video decides the player orientation; switching quality later
        // reuses the same view.
        if (this.hdVideo == null) {
            this.hdSelected = false;
            setupPlayer(this.sdVideo);
            this.player.setUp(new JZDataSource(this.sdVideo.getMp4Url()), 0, JZMediaExo.class);
            findViewById(R.id.preview_open_hd).setVisibility(View.GONE);
        } else {
            this.hdSelected = true;
            setupPlayer(this.hdVideo);
            this.player.setUp(new JZDataSource(this.hdVideo.getMp4Url()), 0, JZMediaExo.class);
            findViewById(R.id.preview_open_hd).setVisibility(View.VISIBLE);
            this.hdIndicator.setVisibility(View.VISIBLE);
            this.hdSwitchButton.setVisibility(View.INVISIBLE);
            this.hdSwitchHint.setVisibility(View.INVISIBLE);
            this.sdSwitchButton.setVisibility(View.VISIBLE);
        }
        // The place and id passed to the player always come from the SD video, even when HD is
        // playing; the video has no id before it is saved.
        this.player.setPlaceAndVideoId(this.place, this.sdVideo.getIdInServer() == null ? 0 : this.sdVideo.getIdInServer());
        this.player.fullscreenButton.setVisibility(View.GONE);
        this.player.setAutoCompleteListener(this);
        this.player.setPlayStateListener(this);
        ImageLoader.loadImageNoPlaceholder(this.activity, this.sdVideo.getLogoUrl(), R.drawable.x5_loading, this.player.posterImageView);
        // Starting through the player's own start button runs its normal start path.
        this.player.startButton.performClick();
    }

    /**
     * Width greater than height selects the landscape view, and square or portrait selects the
     * portrait view; the unused section is hidden. The poster image gets the same size as the
     * player.
     */
    public final void setupPlayer(Video video) {
        if (video.getMp4Width() > video.getMp4Height()) {
            this.player = (QuanPlayer) findViewById(R.id.v_landscape_mp4);
            this.playerThumb = (ImageView) findViewById(R.id.iv_landscape_mp4_cover);
            findViewById(R.id.ll_bottompart).setVisibility(View.GONE);
            int screenWidth = AppUtil.getScreenWidth(this);
            // Full width at 16:9; for example, width 1080 gives 1080*9/16 = 607.5, truncated to
            // 607.
            int height = (int) (((((double) screenWidth) * 9.0d) * 1.0d) / 16.0d);
            ViewGroup.LayoutParams layoutParams = this.player.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = height;
            this.player.setLayoutParams(layoutParams);
            Jzvd.setVideoImageDisplayType(2);
            ViewGroup.LayoutParams thumbParam = this.playerThumb.getLayoutParams();
            thumbParam.height = height;
            thumbParam.width = screenWidth;
            this.player.posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.player.posterImageView.setLayoutParams(thumbParam);
        } else {
            this.player = (QuanPlayer) findViewById(R.id.v_portrait_mp4);
            this.playerThumb = (ImageView) findViewById(R.id.iv_portrait_mp4_cover);
            findViewById(R.id.rl_photo_scroll).setVisibility(View.GONE);
            // Screen height minus 279dp, with width at 9:16; for example, 2340px minus 837px
            // (279dp at 3x density) is 1503, and the width is 1503*9/16 = 845.4, truncated to 845.
            int screenHeight = AppUtil.getScreenHeight(this) - AppUtil.dp2px(279.0f);
            int width = (int) (((((double) screenHeight) * 9.0d) * 1.0d) / 16.0d);
            ViewGroup.LayoutParams layoutParams = this.player.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = screenHeight;
            this.player.setLayoutParams(layoutParams);
            Jzvd.setVideoImageDisplayType(2);
            ViewGroup.LayoutParams thumbParams = this.playerThumb.getLayoutParams();
            thumbParams.width = width;
            thumbParams.height = screenHeight;
            this.player.posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.player.posterImageView.setLayoutParams(thumbParams);
        }
    }

    /**
     * initData must come before initView, which reads the videos. The analytics bean is filled
     * after both so the page-exposure event carries the intent values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_photo_video_preview);
        initData();
        initView();
        getNetworkBroadcast().addListener(state -> FixedPhotoVideoPreviewActivity.this.onNetworkState(state));
        StatUtil.onEvent(61022046);
        this.eventBean.setVideo_type("old_photo");
        this.eventBean.setPlace(this.place);
        this.eventBean.setDemo_id(this.demoId);
        this.eventBean.setDemo_video_id(this.demoVideoId);
        this.eventBean.setTemplate_id(this.templateId);
        this.eventBean.setClassify_name(this.classifyName);
        this.eventBean.setTheme_name(this.themeName);
        DataStatUtil.onDataFinderVideoMakeEvent("preview_page_exp", this.eventBean);
    }

    /**
     * shutdown lets a running upload finish but accepts no new tasks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.executor != null) {
            this.executor.shutdown();
        }
    }

    /**
     * When the network is lost, shutdownNow tries to stop running uploads by interrupting them,
     * and the progress dialog is closed. A worker that still completes may post results
     * afterwards.
     */
    private void onNetworkState(String state) {
        if (state.equals("none")) {
            this.executor.shutdownNow();
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Only the first non-empty list is used, in the order groups, posts, users. For example, an
     * event carrying both group and user ids stores only the group ids. Events are ignored after a
     * share until the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectGroupOrUserPostEvent event) {
        if (this.canSelectTargets) {
            if (ValidationUtils.isCollectionNotEmpty(event.groupIds)) {
                this.shareBody.group_ids = event.groupIds;
                if (this.hdSelected) {
                    uploadVideo(this.hdVideo);
                } else {
                    uploadVideo(this.sdVideo);
                }
            } else if (ValidationUtils.isCollectionNotEmpty(event.postIds)) {
                this.shareBody.post_ids = event.postIds;
                if (this.hdSelected) {
                    uploadVideo(this.hdVideo);
                } else {
                    uploadVideo(this.sdVideo);
                }
            } else if (ValidationUtils.isCollectionNotEmpty(event.userIds)) {
                this.shareBody.user_ids = event.userIds;
                if (this.hdSelected) {
                    uploadVideo(this.hdVideo);
                } else {
                    uploadVideo(this.sdVideo);
                }
            }
        }
    }

    /**
     * The data field is parsed as a JSON string. A missing topic_id reads as 0 through optInt and
     * is ignored, and malformed JSON is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotificationEvent event) {
        if (event.msg != null) {
            try {
                int topic_id = new JSONObject(event.msg.optString("data")).optInt("topic_id");
                if (topic_id > 0) {
                    fetchTopic(topic_id, "old_photo");
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * With no topic, or a topic id of 0 or less, the topic icon is shown and the clear button
     * hidden. A positive id shows the topic name with its clear button.
     */
    public final void initTopicViews() {
        this.topicPublishLayout = (LinearLayout) findViewById(R.id.ll_topic_publish);
        this.topicPublishLayout.setOnClickListener(this);
        this.topicIcon = (ImageView) findViewById(R.id.iv_topic);
        this.clearTopicLayout = (LinearLayout) findViewById(R.id.ll_clear_topic);
        this.clearTopicLayout.setOnClickListener(this);
        this.topicName = (TextView) findViewById(R.id.tv_topic_name);
        if (this.topic != null) {
            if (this.topic.id <= 0) {
                this.clearTopicLayout.setVisibility(View.GONE);
                this.topicIcon.setVisibility(View.VISIBLE);
                return;
            }
            this.clearTopicLayout.setVisibility(View.VISIBLE);
            this.topicName.setText(this.topic.name);
            this.topicIcon.setVisibility(View.GONE);
            return;
        }
        this.clearTopicLayout.setVisibility(View.GONE);
        this.topicIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatePreparing() {
    }

    /**
     * Each later change to the playing state is reported with operation play.
     */
    @Override
    public void onStatePlaying() {
        if (this.firstPlay) {
            this.firstPlay = false;
            return;
        }
        Map hashMap = new HashMap();
        hashMap.put("operation", "play");
        StatUtil.onEvent(61022048, hashMap);
    }

    /**
     * Each pause is reported with operation stop.
     */
    @Override
    public void onStatePause() {
        Map hashMap = new HashMap();
        hashMap.put("operation", "stop");
        StatUtil.onEvent(61022048, hashMap);
    }

    public void onStateError() {
    }

    public void onStateBuffering() {
    }

    @Override
    public void onProgress(int curr, long pos, long duration) {
    }

    @Override
    public void onResetComplete(long position) {
    }

    @Override
    public void onDetachWindow(boolean removeText) {

    }

    /**
     * Switching quality reloads the other URL from position 0 and restarts it, and hdSelected is
     * updated last. The clear-topic button is visible only while a topic is set; clearing it keeps
     * the object but sets its id to 0. Topic publish does nothing when there is no topic.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topBarLeftBtn:
                handleReturn();
                StatUtil.onEvent(61022047);
                break;
            case R.id.tv_switch_to_hd:
                this.hdIndicator.setVisibility(View.VISIBLE);
                this.hdSwitchButton.setVisibility(View.INVISIBLE);
                this.hdSwitchHint.setVisibility(View.INVISIBLE);
                this.sdSwitchButton.setVisibility(View.VISIBLE);
                this.player.setUp(new JZDataSource(this.hdVideo.getMp4Url()), 0, JZMediaExo.class);
                this.player.startButton.performClick();
                this.hdSelected = true;
                break;
            case R.id.tv_switch_to_sd:
                this.hdIndicator.setVisibility(View.INVISIBLE);
                this.hdSwitchButton.setVisibility(View.VISIBLE);
                this.hdSwitchHint.setVisibility(View.VISIBLE);
                this.sdSwitchButton.setVisibility(View.INVISIBLE);
                this.player.setUp(new JZDataSource(this.sdVideo.getMp4Url()), 0, JZMediaExo.class);
                this.player.startButton.performClick();
                this.hdSelected = false;
                break;
            case R.id.ll_clear_topic:
                this.clearTopicLayout.setVisibility(View.GONE);
                this.topicIcon.setVisibility(View.VISIBLE);
                this.topicName.setText("选择话题");
                this.topic.id = 0;
                break;
            case R.id.ll_topic_publish:
                if (this.topic != null) {
                    UnifyJumpHandler.INS.jump(this.activity, this.topic.topic_publish_route, false);
                    break;
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * shareBody gets the selected video's server id. Priority 16 with no user ids opens the friend
     * picker, and priority 18 with no post or group ids opens the post and group picker. The pick
     * then arrives as a selection event, which performs the upload, so selectedShareWay must stay
     * set until then. Any other case uploads at once.
     */
    public final void handleShareWaySelected(ItemInfo item) {
        this.selectedShareWay = item;
        if (this.hdSelected) {
            this.shareBody.id = this.hdVideo.getIdInServer() + "";
        } else {
            this.shareBody.id = this.sdVideo.getIdInServer() + "";
        }
        this.shareBody.kind = "video";
        if (item.priority == 16 && ValidationUtils.isCollectionEmpty(this.shareBody.user_ids)) {
            Intent intent = new Intent(FixedPhotoVideoPreviewActivity.this, FriendActivity.class);
            intent.putExtra("byUserId", ServerHandler.getCurrentUserId());
            intent.putExtra("topTitle", getString(R.string.action_share_to_others));
            startActivity(intent);
        } else if (item.priority == 18 && ValidationUtils.isCollectionEmpty(this.shareBody.post_ids) && ValidationUtils.isCollectionEmpty(this.shareBody.group_ids)) {
            PostAndGroupActivity.showActivity(this, true, ServerHandler.getCurrentUserId(), this.shareBody.kind);
        } else if (this.hdSelected) {
            uploadVideo(this.hdVideo);
        } else {
            uploadVideo(this.sdVideo);
        }
    }

    /**
     * hdSelected is read when this runs, not when the upload started. info must not be null,
     * because its priority becomes the share channel.
     */
    public final void prepareShare(ItemInfo info, RequestShareBody body) {
        // This is a blocking server call and only runs on the executor thread. When it returns
        // null, the progress dialog is closed and the retry dialog is offered.
        body.id = (this.hdSelected ? this.hdVideo.getIdInServer() : this.sdVideo.getIdInServer()) + "";
        ShareObject shareObject = ServerApi.shareVideo(this.hdSelected ? this.hdVideo.getIdInServer() : this.sdVideo.getIdInServer(), info.priority, true, true, true, null, body, null, "film");
        if (shareObject != null) {
            // The mini picture always uses the SD video's logo path, even when HD is shared.
            shareObject.mini_path = this.shareHelper.getMiniPicPath(this.sdVideo.getLogoPath(), shareObject.logo_url);
            shareObject.channel = info.priority;
            shareObject.share_type = "normal";
            this.routeJson = shareObject.routeJSONObject;
            // The result is handed to the main thread, because sharing and dialogs are UI work.
            MyApplication.getUiHandler().post(() -> onShareReady(body,shareObject));
        } else {
            postUploadFailed();
        }
    }

    /**
     * Target ids are cleared so the next share asks for targets again. If ShareProxy reports it
     * did not share, the screen returns to the main screen at once; otherwise onShareComplete does
     * it later. disableSelect then blocks late selection events until onResume.
     */
    private void onShareReady(RequestShareBody body, ShareObject shareObject) {
        this.shareCompleted = true;
        this.publishRequested = false;
        body.post_ids = null;
        body.user_ids = null;
        body.group_ids = null;
        AppUtil.safeDismiss(progressDialog);
        this.shareHelper.share(shareObject, FixedPhotoVideoPreviewActivity.this);
        if (!this.shareHelper.shared) {
            returnToMain();
        }
        disableSelect();
    }

    /**
     * super is not called, so Back only leaves through handleReturn.
     */
    @Override
    public void onBackPressed() {
        handleReturn();
    }

    /**
     * Acts only after onShareReady has set shareCompleted.
     */
    @Override
    public void onShareComplete() {
        LogUtil.d("FixedPhotoVideoPreviewActivity", "onShareComplete");
        if (this.shareCompleted) {
            returnToMain();
        }
    }

    public final void disableSelect() {
        this.canSelectTargets = false;
    }

    /**
     * Pauses through the media interface and remembers that it did, so onResume can restart only a
     * video this method paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.player != null && this.player.mediaInterface != null && this.player.mediaInterface.isPlaying()) {
            this.player.mediaInterface.pause();
            this.wasPlayingOnPause = true;
        }
    }

    /**
     * Re-enables target selection every time, including on return from the friend or group
     * pickers. Music playback is resumed as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.canSelectTargets = true;
        if (this.wasPlayingOnPause && this.player != null && this.player.mediaInterface != null) {
            this.wasPlayingOnPause = false;
            this.player.mediaInterface.start();
        }
        MusicPlayer.getInstance().resume();
    }

    @Override
    public void onAutoComplete() {
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * The media interface is released after super.finish, on each path that calls finish on this
     * activity.
     */
    @Override
    public void finish() {
        super.finish();
        if (this.player != null && this.player.mediaInterface != null) {
            this.player.mediaInterface.release();
        }
    }

    /**
     * Asynchronous Retrofit call. The result is applied only if the activity is alive and the body
     * has state 200 and data. The topic is stored on both videos so a later upload carries it, and
     * the topic views are updated.
     */
    public final void fetchTopic(int topicId, String category) {
        ApiClient.getInstance().getApiService().getTopicInfo(topicId, category).enqueue(new Callback<BaseResponse<TopicBaseBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<TopicBaseBean>> call, Response<BaseResponse<TopicBaseBean>> response) {
                if (!FixedPhotoVideoPreviewActivity.this.isDestroyed() && !FixedPhotoVideoPreviewActivity.this.isFinishing() && response.body() != null && response.body().state == 200 && response.body().data != null) {
                    FixedPhotoVideoPreviewActivity.this.topic = (TopicBaseBean) response.body().data;
                    Slide slide = FixedPhotoVideoPreviewActivity.this.sdVideo;
                    if (slide != null) {
                        slide.setTopicBaseBean(FixedPhotoVideoPreviewActivity.this.topic);
                    }
                    slide = FixedPhotoVideoPreviewActivity.this.hdVideo;
                    if (slide != null) {
                        slide.setTopicBaseBean(FixedPhotoVideoPreviewActivity.this.topic);
                    }
                    if (FixedPhotoVideoPreviewActivity.this.topic != null) {
                        FixedPhotoVideoPreviewActivity.this.clearTopicLayout.setVisibility(View.VISIBLE);
                        FixedPhotoVideoPreviewActivity.this.topicName.setText(FixedPhotoVideoPreviewActivity.this.topic.name);
                        FixedPhotoVideoPreviewActivity.this.topicIcon.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<TopicBaseBean>> call, Throwable t) {
                if (!FixedPhotoVideoPreviewActivity.this.isDestroyed()) {
                    FixedPhotoVideoPreviewActivity.this.isFinishing();
                }
            }
        });
    }

    /**
     * Launches without an HD video, so hdVideo is null on the new screen and the HD controls are
     * hidden.
     */
    public static void showActivity(Context context, Video video, String place, String demoId, String demoVideoId, String templateId, String templateName, String classifyName, String themeName) {
        showActivityInNewTask(context, video, false, place, demoId, demoVideoId, templateId, templateName, classifyName, themeName);
    }

    public static void showActivity(Context context, Video video, Video hdVideo, String place, String demoId, String demoVideoId, String templateId, String templateName, String classifyName, String themeName) {
        Intent intent = new Intent(context, FixedPhotoVideoPreviewActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("hd_video", hdVideo);
        intent.putExtra("place", place);
        intent.putExtra("demo_id", demoId);
        intent.putExtra("demo_video_id", demoVideoId);
        intent.putExtra("template_id", templateId);
        intent.putExtra("template_name", templateName);
        intent.putExtra("classify_name", classifyName);
        intent.putExtra("theme_name", themeName);
        context.startActivity(intent);
    }

    /**
     * With newTask, the intent is launched through PushJumpHandler; otherwise through the given
     * context.
     */
    public static void showActivityInNewTask(Context context, Video video, boolean newTask, String place, String demoId, String demoVideoId, String templateId, String templateName, String classifyName, String themeName) {
        Intent intent = new Intent(context, FixedPhotoVideoPreviewActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("place", place);
        intent.putExtra("demo_id", demoId);
        intent.putExtra("demo_video_id", demoVideoId);
        intent.putExtra("template_id", templateId);
        intent.putExtra("template_name", templateName);
        intent.putExtra("classify_name", classifyName);
        intent.putExtra("theme_name", themeName);
        if (newTask) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Inner class so its click handler can reach the activity's fields. One listener serves every
     * item, and the item position travels in the view tag.
     */
    public class ShareWayAdapter extends RecyclerView.Adapter<ShareWayViewHolder> implements View.OnClickListener {
        public Context context;
        public List<ItemInfo> shareWays;

        public ShareWayAdapter(Context context, List<ItemInfo> shareWays) {
            this.context = context;
            this.shareWays = shareWays;
        }

        @Override
        public ShareWayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ShareWayViewHolder holder = new ShareWayViewHolder(LayoutInflater.from(this.context).inflate(R.layout.share_way_item, null, false));
            return holder;
        }

        /**
         * A non-empty remark is loaded as an image URL; otherwise code is used as a drawable
         * resource id.
         */
        @Override
        public void onBindViewHolder(ShareWayViewHolder shareWayViewHolder, int position) {
            ItemInfo item = (ItemInfo) this.shareWays.get(position);
            shareWayViewHolder.titleView.setText(item.name);
            if (!TextUtils.isEmpty(item.remark)) {
                ImageLoader.loadImageSimple(MyApplication.getAppContext(), item.remark, shareWayViewHolder.iconView);
            } else {
                shareWayViewHolder.iconView.setImageResource(item.code);
            }
            shareWayViewHolder.iconView.setSelected(true);
            shareWayViewHolder.itemView.setTag(Integer.valueOf(position));
            shareWayViewHolder.itemView.setOnClickListener(this);
        }

        /**
         * Fast double clicks are dropped and only tracked. status is set to share before the VIP
         * gate, and the channel analytics event fires whether the share proceeds or the VIP route
         * opens.
         */
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (FixedPhotoVideoPreviewActivity.this.isFastDoubleClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            FixedPhotoVideoPreviewActivity.this.status = STATUS.share;
            ItemInfo item = (ItemInfo) this.shareWays.get(((Integer) v.getTag()).intValue());
            if (!FixedPhotoVideoPreviewActivity.this.hdSelected || ServerHandler.getCurrentUser().getVip() > 0) {
                FixedPhotoVideoPreviewActivity.this.handleShareWaySelected(item);
            } else {
                UnifyJumpHandler.INS.jump(FixedPhotoVideoPreviewActivity.this, vipRoute, false);
            }
            Map map = new HashMap();
            map.put("channel", "" + item.priority);
            StatUtil.onEvent(61022049, map);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public int getItemCount() {
            return this.shareWays.size();
        }

        /**
         * Replaces the list reference; showShareWays gives the activity the same list, so both
         * stay in step.
         */
        public void updateShareWays(List<ItemInfo> shareWays) {
            this.shareWays = shareWays;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the item view with its title and icon, looked up once per created holder.
     */
    public static class ShareWayViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView iconView;
        public TextView titleView;

        public ShareWayViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Callable from worker threads; the failure UI runs through a post to the main thread.
     */
    public final void postUploadFailed() {
        MyApplication.getUiHandler().post(() -> showUploadFailed());
    }

    /**
     * Same as postUploadFailed, but shows the server's message in the toast before the retry
     * dialog.
     */
    public final void postUploadError(String msg) {
        MyApplication.getUiHandler().post(() -> showUploadError(msg));
    }
}
