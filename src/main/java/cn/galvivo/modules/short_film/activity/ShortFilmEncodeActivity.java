package cn.galvivo.modules.short_film.activity;

import floatpermission.FloatPermissionHelper;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import cn.galvivo.R;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import api.ApiClient;
import app.richtext.ShortFilmCacheStore;
import app.config.AppConfig;
import app.model.ItemInfo;
import app.media3.ShareProxy;
import app.media3.VideoCloudCreateHandler;
import app.stat.DataStatUtil;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.VideoCheckResponse;
import cn.galvivo.bean.VideoInfoBean;
import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.bean.eventbus.BindPhoneSuccessEvent;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.evvivo.ui.dialog.CustomDialog;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.ShortFilmEncodeBuilder;
import cn.galvivo.modules.album_new.ui.dialog.ShareLimitDialog;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.CheckNeedBindPhone;
import cn.galvivo.modules.main.model.bean.EventVideoHotTag;
import cn.galvivo.modules.main.model.bean.LocationBean;
import cn.galvivo.modules.main.model.bean.RefreshMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SwitchMainTabEventEntity;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.modules.main.ui.activity.HotTagSelectActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.activity.SelectLocationActivity;
import cn.galvivo.modules.main.ui.event.HotSelectEvent;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.event.FinishShortFilmEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.util.CloudLogUtil;
import cn.galvivo.modules.short_film.view.FloatWindowListener;
import cn.galvivo.modules.short_film.view.FloatWindowView;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.renderer.android.AudioManager;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.ui.activity.FriendActivity;
import cn.galvivo.ui.activity.PostAndGroupActivity;
import cn.galvivo.ui.activity.slide.SelectCoverActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.broadcast.NetworkBroadcast;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utils.ActivityManagerUtils;
import cn.galvivo.utils.event.NotificationEvent;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import lifecycle.LifecycleBinder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import loading.LoadingManager;

import pelsario.FilmRenderManager;
import pelsario.FloatWindowManager;

/**
 * Acts as the screen and as the listener for render, cloud, click and share callbacks, so the
 * encode manager and the share helper call straight back into this one instance and its fields.
 */
public class ShortFilmEncodeActivity
        extends BaseActivity
        implements VideoCloudCreateHandler.RenderListener,
                VideoCloudCreateHandler.CloudListener,
                View.OnClickListener,
                ShareProxy.ShareCallback
{
    /**
     * Set only by the two success callbacks; until it is true validateAndShare refuses to share
     * and handleBackPress goes to the quit dialog instead of the publish dialog.
     */
    public boolean encodeSuccess  = false;
    /**
     * Read only by the SelectGroupOrUserPostEvent handler, which drops the event while this is
     * false; onResume sets it to true.
     */
    public boolean resumed        = true;
    /**
     * Set when the user confirms discarding in the quit dialog; while it is true showQuitDialog
     * shows nothing, so the dialog cannot reopen during the delayed exit.
     */
    public boolean discardRequested  = false;
    /**
     * Becomes true once the background-encoding notice is confirmed; later taps on the async
     * produce view then go straight to the float window permission check and skip the notice.
     */
    public boolean pendingFloatWindow  = false;
    /**
     * Decoded cover from the last setCoverPath that found a file; startFloatWindow reuses it so
     * the float window shows the same picture as the screen.
     */
    public Bitmap coverBitmap;

    /**
     * Owns the encode and exposes outputPath, size, bit rate and storage positions that the
     * success callbacks copy into this class; it exists from construction so initEncodeManager can
     * configure it in onCreate.
     */
    public VideoCloudCreateHandler encodeManager = new VideoCloudCreateHandler();
    /**
     * Channel picked in the grid; prepareShare and thirdShare fall back to a new ItemInfo with
     * code 15 when nothing was picked.
     */
    public ItemInfo shareChannel;
    /**
     * Built by createLocalVideo or createVideoByCloud on encode success and null before that;
     * setCoverPath, the location result and the tag handlers update it only once it exists, and
     * the create methods copy the pending values in.
     */
    public Video video;
    /**
     * Cover path relative to the external directory, resolved through FilePathUtil or
     * AppConfig.externalDir; setCoverPath sets it to null when no file exists, and
     * validateAndShare then asks for a cover.
     */
    public String logoPath;
    /**
     * Storage position handed to CloudAdapter by uploadFiles; set from the cloud parameters and
     * again from encodeManager.position on success.
     */
    public String position;
    /**
     * Storage kind used by uploadForShare and written into the video; the cloud parameters and
     * success callbacks set it, and a successful upload replaces it with the storage the uploader
     * reports.
     */
    public String storage;
    /**
     * The one progress dialog in use: callers dismiss the old dialog before opening a new one, and
     * the upload progress callbacks skip their updates while this is null.
     */
    public CustomProgressDialog progressDialog = null;
    public Draft draft;
    /**
     * Place passed in the intent; resolvePlace falls back to the manager's place and then to add
     * when this is empty.
     */
    public String place;
    public boolean isHd;
    /**
     * Resolution flags from the intent; wherever an hd level is derived isFhd wins, giving 30 for
     * isFhd, 20 for isHd alone and 10 for neither.
     */
    public boolean isFhd;
    public TextView tagTextView;
    public TextView tagButton;
    public ImageView coverImage;
    public EditText descriptionEdit;
    public TextView coverButton;
    public TextView locationView;
    public TextView locationHintView;
    public TextView descriptionCounter;
    public View previewView;
    /**
     * Output bit rate, width and height: first read from encodeManager after start4, then replaced
     * by positive cloud parameter values, and read again from encodeManager on success; the create
     * methods copy width and height into the video.
     */
    public int bitRate;
    public int mp4Width;
    public int mp4Height;
    /**
     * Only forwarded from the intent into videoMakeEvent as the demo video id.
     */
    public String copyVideoId;
    public TextView vipTextView;
    /**
     * Group, post or user ids picked for in-app sharing; thirdShare sends it with the share
     * request and then clears all three lists, so the next share through channel 16 or 18 asks
     * again.
     */
    public RequestShareBody shareBody;
    public String projectId;
    /**
     * Route returned with the share object; finishAndJumpHome opens it on the top activity after
     * the main screen is restored.
     */
    public JSONObject jumpRoute;
    /**
     * Backing list of the channel grid; refreshShareChannels clears and refills this same list in
     * place and hands it to the adapter again.
     */
    public List<ItemInfo> shareChannels;
    public BaseRecyclerView<ItemInfo, ShareChannelBinder.ChannelViewHolder> channelList;
    public TextView encodeProgressText;
    /**
     * Last progress value from either encode path; showQuitDialog appears only while it is
     * nonzero, and start and videoCloudFail reset it to 0.
     */
    public int encodeProgress = 0;
    /**
     * Entry to background encoding; videoCloudParam shows it only when async_produce is 1 and
     * hides it otherwise.
     */
    public View asyncProduceView;
    /**
     * Cloud temp id from videoCloudParam; createLocalVideo and videoCloudSuccess copy it into the
     * video.
     */
    public String tempId;

    /**
     * Screen-side encode state used by updateEncodingState; ENCODING_SUCCESS has no branch there
     * and leaves the progress views as they are.
     */
    public enum State {
        ENCODING,
        ENCODING_SUCCESS,
        ENCODING_FAIL
    }

    public TextView encodeHintView;
    /**
     * Non-null only after startFloatWindow; while set, encode and upload callbacks report into it
     * and updateUploadProgress sends progress here instead of to the dialog. onDestroy hides it
     * and clears the field.
     */
    public FloatWindowManager floatWindow;
    /**
     * Record which path built the video: each create method sets its own flag, clears the other,
     * and returns at once if its own flag is already set, so a repeated success on the same path
     * keeps the first record. localCreated also decides whether the encoder output is copied into
     * the video and whether uploaded is cleared before reuse.
     */
    public boolean localCreated             = false;
    public boolean cloudCreated             = false;
    /**
     * Set when thirdShare obtained a share object; onRestart, onShareComplete and handleBackPress
     * then leave for the main screen.
     */
    public boolean shareCompleted           = false;

    /**
     * Adapter callback for the share channel grid; a tap on a cell makes that cell's ItemInfo the
     * chosen channel and starts validateAndShare.
     */
    public class ShareChannelBinder implements BaseRecyclerView.AdapterCallback<ItemInfo, ShareChannelBinder.ChannelViewHolder> {

        @Override
        public int getLayoutId() {
            return 2131559680;
        }

        @Override
        public ChannelViewHolder createViewHolder(View view) {
            return new ChannelViewHolder(view);
        }

        @Override
        public void bindViewHolder(ChannelViewHolder holder, int pos, ItemInfo info, int viewType) {
            holder.iconView.setImageResource(info.code);
            holder.titleView.setText(info.name);
        }

        @Override
        public void onItemClick(View view, ItemInfo info) {
            // Returns without action when isFastDoubleClick reports true, so a rapid repeat tap
            // does not start the share flow twice.
            if (isFastDoubleClick()) {
                return;
            }

            shareChannel = info;

            // Copies eventParams so the channel key is added only to this event and the shared map
            // stays unchanged for later events.
            Map<String, String> params1 = new HashMap<>(eventParams);
            params1.put("channel", "" + info.code);
            StatUtil.onEvent(61020020, params1);

            validateAndShare();
        }

        public class ChannelViewHolder extends RecyclerView.ViewHolder{
            public ImageView iconView;
            public TextView titleView;
            public ChannelViewHolder(View view) {
                super(view);
                iconView = view.findViewById(2131367990);
                titleView = view.findViewById(2131367991);
            }
        }
    }

    /**
     * Used from a delayed post so the cancel layer becomes visible 3000 ms after initView runs.
     */
    public static void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from fail: it tells the user, marks the float window failed, hides the preview,
     * deletes the encoder outputs and closes the screen, so a failed local encode ends here
     * without building a Video.
     */
    public final void handleEncodeFailure() {
        ToastUtils2.showToast("生成失败,请重试～");
        trackEvent(20250);
        if (floatWindow != null) {
            floatWindow.setState(0, FloatWindowView.State.ENCODING_FAIL);
        }

        hidePreviewAndLog();
        encodeManager.deleteOutputs();
        finish();
    }

    /**
     * Called from worker threads, so the dialog and retry prompt are posted to the UI handler; the
     * float window state and tracking event run on the calling thread.
     */
    public final void handleUploadFailure() {
        MyApplication.getUiHandler().post(() -> onUploadFailed());

        if (floatWindow != null) {
            floatWindow.setState(0, FloatWindowView.State.UPLOAD_FAIL);
            trackEvent(51801020);
        }
    }

    /**
     * Same as handleUploadFailure but shows the given message, used with the text of a
     * ServerInterfaceException from saveSlide.
     */
    public final void handleUploadFailureMessage(String msg) {
        MyApplication.getUiHandler().post(() -> onUploadFailedWithMessage(msg));

        if (floatWindow != null) {
            floatWindow.setState(0, FloatWindowView.State.UPLOAD_FAIL);
            trackEvent(51801020);
        }
    }

    /**
     * Sends progress to the float window when one exists, otherwise to the dialog if there is one;
     * reached on the UI thread through reportProgress and from minimizeToFloatWindow with 0.
     */
    public final void updateUploadProgress(int progress) {
        if (floatWindow != null) {
            floatWindow.setState(progress, FloatWindowView.State.UPLOADING);
        } else {
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }
    }

    /**
     * Closes the upload step: the float window is set to 100 and hidden, the share is started on
     * the UI thread, and the make event is logged under a name chosen by publishStatus, which
     * showPublishDialog sets to saveAndPublish and validateAndShare to share.
     */
    public final void handleUploadSuccess() {
        if (floatWindow != null) {
            floatWindow.setState(100, FloatWindowView.State.UPLOAD_SUCCESS);
            floatWindow.hide();
            trackEvent(51801019);
        }

        MyApplication.getUiHandler().post(() -> dismissAndThirdShare());

        // The same object as videoMakeEvent, so the video id set below also appears in later
        // events sent with videoMakeEvent.
        VideoMakeEventBean videoMakeEventBean = videoMakeEvent;

        if (video != null && video.getIdInServer() != null) {
            videoMakeEventBean.setVideo_id(String.valueOf(video.getIdInServer()));
        }

        if (publishStatus == STATUS.saveAndPublish) {
            DataStatUtil.onDataFinderVideoMakeEvent("preview_return_popup_publish",videoMakeEventBean);
        } else if (publishStatus == STATUS.share) {
            DataStatUtil.onDataFinderVideoMakeEvent("preview_share_click", videoMakeEventBean);
        }
    }


    /**
     * Runs on the UI thread through the post in handleUploadSuccess; the old dialog is closed
     * before the share task opens its own.
     */
    private void dismissAndThirdShare() {
        AppUtil.safeDismiss(progressDialog);
        thirdShare();
    }

    /**
     * Posted by publishVideo before the file list is built; the message depends on whether the mp4
     * still has to be uploaded or only the cover.
     */
    private void showUploadProgressDialog() {
        AppUtil.safeDismiss(progressDialog);
        if (!video.getUploaded()) {
            progressDialog = AppUtil.showProgressDialog(activity, "正在上传视频和封面");
        } else {
            progressDialog = AppUtil.showProgressDialog(activity, "正在上传封面");
        }
    }

    /**
     * Runs on the UI thread; ends with the retry dialog, whose confirm button reruns submitVideo.
     */
    private void onUploadFailed() {
        AppUtil.safeDismiss(progressDialog);
        ToastUtils2.showShortToast(activity, "上传失败，请重试");
        showRetryUploadDialog();
    }

    private void onUploadFailedWithMessage(String msg) {
        AppUtil.safeDismiss(progressDialog);
        ToastUtils2.showShortToast(activity, msg);
        showRetryUploadDialog();
    }

    /**
     * Hides the encoding preview layer and logs its event; called on both encode success and
     * encode failure.
     */
    public final void hidePreviewAndLog() {
        previewView.setVisibility(View.GONE);
        DataStatUtil.onDataFinderVideoMakeEvent("preview_page_exp", videoMakeEvent);
    }


    /**
     * Entry point: copies the builder's values into extras that readIntentExtras reads back under
     * the same keys, so a key renamed in one method must be renamed in the other.
     */
    public static void showActivity(Context context, ShortFilmEncodeBuilder builder) {
        Intent activityIntent = new Intent(context, ShortFilmEncodeActivity.class);
        activityIntent.putExtra("ishd", builder.isIs_hd());
        activityIntent.putExtra("isfhd", builder.isIs_fhd());
        activityIntent.putExtra("topic_id", builder.getTopic_id());
        activityIntent.putExtra("homework_id", builder.getHomework_id());
        activityIntent.putExtra("place", builder.getPlace());
        activityIntent.putExtra("copy_video_id", builder.getCopy_video_id());
        activityIntent.putExtra("template_id", builder.getTemplate_id());
        activityIntent.putExtra("template_name", builder.getTemplate_name());
        activityIntent.putExtra("classify_name", builder.getClassify_name());
        activityIntent.putExtra("theme_name", builder.getTheme_name());
        activityIntent.putExtra("author_id", builder.getAuthor_id());
        activityIntent.putExtra("demo_id", builder.getDemo_id());
        activityIntent.putExtra("feed_demo_id", builder.getFeed_demo_id());
        activityIntent.putExtra("template_vip", builder.getTemplate_vip());
        activityIntent.putExtra("theme_demo_id", builder.getTheme_demo_id());
        activityIntent.putExtra("project_id", builder.getProject_id());
        activityIntent.putExtra("privacy_type", builder.getPrivacyType());
        context.startActivity(activityIntent);
    }

    /**
     * True when the tag or cover changed or the description differs from originalDescription, the
     * text saved by the last thirdShare. tagChanged starts true and originalDescription starts
     * null, so before the first share this returns true and an existing server video goes through
     * saveVideoSer and the sync.
     */
    public final boolean hasUnsavedChanges() {
        return tagChanged || coverChanged || !descriptionEdit.getText().toString().equals(originalDescription);
    }

    /**
     * The film JSON must exist or the screen closes at once. readIntentExtras must run before
     * initView and initEncodeManager, because both read the flags and ids it sets, and the
     * location fetch started first applies its result on the main thread once onCreate has
     * returned.
     */
    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        ShortFilmJSONBean jsonBean = manager.getShortFilmJSON();

        if (jsonBean == null) {
            finish();
            return;
        }
        loadLastLocation();
        getWindow().setFlags(1024, 1024);

        Video existingVideo = (Video) getIntent().getSerializableExtra("video");
        editingExisting = existingVideo != null && existingVideo.getIdInServer() != null && existingVideo.getIdInServer() > 0;
        // Duration as the manager reports it, cut to an int; validateAndShare compares it with
        // both share time limits.
        duration = (int) manager.getVideoDuration();
        draft = manager.getDraft();

        // editingExisting ends up true only when the draft's old slide code still matches a saved
        // Video; continueAfterCheck uses it to choose between the overwrite question and a fresh
        // record.
        editingExisting = hasExistingDraftVideo();
        // Registered here and unregistered in onDestroy; tag, VIP, share target, phone binding and
        // notification events arrive on the main thread.
        EventBus.getDefault().register(this);

        readIntentExtras();
        // Writes the hd level into the film JSON, e.g. isHd true and isFhd false give 20; the same
        // mapping is written into the video at upload time.
        jsonBean.hd = (isFhd ? 30 : isHd ? 20 : 10);
        LogUtil.d("zxy", "pixel: " + jsonBean.hd);

        setContentView(2131558764);
        // eventParams is shared by most analytics calls on this screen; the vip entry is added
        // only when a user is logged in.
        eventParams.put("udId", AppConfig.deviceId + "");
        eventParams.put("videoType", "short");

        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }

        initView();
        // 不允许息屏
        AppUtil.keepScreenOn(this);
        initEncodeManager();
        // logo制作
        prepareLogoImage();
        trackEvent(20248);
        // 注册网络变化监听器
        getNetworkBroadcast().addListener(new NetworkBroadcast.NetworkListener() {
            @Override
            public void onNetChange(String status) {
                if (status.equals("not_connected")) {
                    executor.shutdownNow();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Makes the default cover from the first scenario image, compressed into the manager's logo
     * path with 852 and 480 as size arguments, then applies that path; with no images the path is
     * still applied, and setCoverPath clears it when no file exists there.
     */
    public final void prepareLogoImage() {
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        List<String> imagePaths = manager.getScenariosVistaPathList();

        if (ValidationUtils.isCollectionNotEmpty(imagePaths)) {
            ImageUtil.INS.compressImageWithLength(imagePaths.get(0), FilePathUtil.resolvePath(manager.getVideoLogoPath()), 852, 480);
        }

        setCoverPath(manager.getVideoLogoPath());
    }

    /**
     * Integer extras default to 0 and string extras to null when absent; initView, loadTopicInfo
     * and the upload methods read these fields afterwards.
     */
    public final void readIntentExtras() {
        isHd = getIntent().getBooleanExtra("ishd", false);
        isFhd = getIntent().getBooleanExtra("isfhd", false);
        topicId = getIntent().getIntExtra("topic_id", 0);
        projectId = getIntent().getStringExtra("project_id");
        homeworkId = getIntent().getIntExtra("homework_id", 0);
        place = getIntent().getStringExtra("place");
        copyVideoId = getIntent().getStringExtra("copy_video_id");
        templateId = getIntent().getStringExtra("template_id");
        templateName = getIntent().getStringExtra("template_name");
        authorId = getIntent().getStringExtra("author_id");
        demoId = getIntent().getStringExtra("demo_id");
        feedDemoId = getIntent().getStringExtra("feed_demo_id");
        templateVip = getIntent().getIntExtra("template_vip", 0);
        themeDemoId = getIntent().getStringExtra("theme_demo_id");
        classifyName = getIntent().getStringExtra("classify_name");
        themeName = getIntent().getStringExtra("theme_name");
    }

    /**
     * Binds views and listeners and fills videoMakeEvent from the intent fields before the
     * creating page event is sent, so it must run after readIntentExtras.
     */
    public final void initView() {
        asyncProduceView = findViewById(2131369185);
        asyncProduceView.setOnClickListener(this);

        previewView = findViewById(2131362991);
        StatUtil.onEvent(61020008, eventParams);

        if (ValidationUtils.isStringNotEmpty(place)) {
            videoMakeEvent.setPlace(place);
        }

        videoMakeEvent.setTopic_id(String.valueOf(topicId));
        videoMakeEvent.setTemplate_id(templateId);
        videoMakeEvent.setTemplate_name(templateName);
        videoMakeEvent.setVideo_type("video");
        videoMakeEvent.setDemo_video_id(copyVideoId);
        videoMakeEvent.setAuthor_id(authorId);
        videoMakeEvent.setDemo_id(demoId);
        videoMakeEvent.setFeed_demo_id(feedDemoId);
        videoMakeEvent.setTemplate_vip(templateVip);
        videoMakeEvent.setTheme_demo_id(themeDemoId);
        videoMakeEvent.setClassify_name(classifyName);
        videoMakeEvent.setTheme_name(themeName);

        DataStatUtil.onDataFinderVideoMakeEvent("creating_page_exp", videoMakeEvent);
        previewView.setVisibility(View.VISIBLE);
        encodeProgressText = findViewById(2131369984);
        findViewById(2131368642).setVisibility(View.INVISIBLE);
        encodeHintView = findViewById(2131366688);

        View btnCancelLayer = findViewById(2131362488);
        btnCancelLayer.setOnClickListener(this);
        // The cancel layer gets its listener at once but becomes visible only after 3000 ms.
        btnCancelLayer.postDelayed(() -> showView(btnCancelLayer), 3000);
        previewView.setOnClickListener(this);

        // The topic request is asynchronous, so its callback runs after the topic views bound just
        // below are assigned.
        loadTopicInfo();
        topicEntryLayout = findViewById(2131366043);
        topicEntryLayout.setOnClickListener(this);
        topicIconView = findViewById(2131364319);
        topicClearLayout = findViewById(2131365743);
        topicClearLayout.setOnClickListener(this);
        topicNameView = findViewById(2131370310);
        findViewById(2131368640).setOnClickListener(this);
        coverImage = findViewById(2131370551);
        coverImage.setOnClickListener(this);
        coverButton = findViewById(2131362968);
        TextView hdTag = findViewById(2131369607);
        // Either resolution flag shows the HD tag; with neither it is removed from the layout.
        if (isHd || isFhd) {
            hdTag.setVisibility(View.VISIBLE);
        } else {
            hdTag.setVisibility(View.GONE);
        }

        coverButton.setOnClickListener(this);
        coverButton.setVisibility(View.VISIBLE);
        descriptionEdit = findViewById(2131362966);
        descriptionEdit.setOnClickListener(v -> onDescriptionClicked(v));
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Shows the current length against 60, e.g. 12 characters give 12/60.
            public void afterTextChanged(Editable s) {
                int length = s.length();
                descriptionCounter.setText(length + "/" + 60);
            }
        });

        locationView = findViewById(2131366093);
        locationHintView = findViewById(2131366095);
        findViewById(2131366091).setOnClickListener(this);
        descriptionCounter = findViewById(2131363774);
        tagButton = findViewById(2131369634);
        tagButton.setOnClickListener(this);
        findViewById(2131367155).setOnClickListener(this);
        tagTextView = findViewById(2131369635);
        tagTextView.setOnClickListener(this);
        vipTextView = findViewById(2131369270);
        vipTextView.setOnClickListener(this);
        findViewById(2131367314).setOnClickListener(this);

        User user = ServerHandler.getCurrentUser();

        // A VIP user gets a different label on the VIP entry; BuyVipSuccessEvent sets the same
        // label later.
        if (user != null && user.getVip() > 0) {
            vipTextView.setText(getString(2131886547));
        }

        // Built before shareHelper and before any description text is set, so the grid exists when
        // onResume first refreshes it.
        initShareChannelList();

        shareHelper = new ShareProxy(this);
        MediaSingleInstance media = MediaSingleInstance.INSTANCE;

        // A one-shot prefix from MediaSingleInstance becomes the starting description with the
        // cursor at its end, and is then cleared so the next screen does not apply it again.
        if (ValidationUtils.isStringNotEmpty(media.prefix)) {
            descriptionEdit.setText(media.prefix);
            descriptionEdit.setSelection(descriptionEdit.getText().length());
            media.prefix = "";
        }
    }

    /**
     * Sets up an empty five-column grid bound to shareChannels; refreshShareChannels fills it
     * later and picks the column count.
     */
    public final void initShareChannelList() {
        shareBody = new RequestShareBody();
        shareChannels = new ArrayList<>();
        channelList = findViewById(2131367993);
        channelList.setLayoutManager(new GridLayoutManager(this, 5));
        channelList.setUnifyListener(new ShareChannelBinder());
        channelList.getItemAdapter().setItems(shareChannels);

        channelList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every cell gets an 11 dp gap above it.
                outRect.top = AppUtil.dp2px(11.0F);
            }
        });
    }

    /**
     * Routes by channel: code 16 with no user ids opens the friend picker, code 18 with no post
     * and no group ids opens the post and group picker, and anything else continues. The pickers
     * answer through SelectGroupOrUserPostEvent, which fills shareBody and calls
     * continueAfterCheck itself.
     */
    public final void prepareShare() {
        if (shareChannel == null) {
            shareChannel = new ItemInfo();
            shareChannel.code = 15;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("channel", "" + shareChannel.code);
        trackEventWithParams(20258, params);

        if (shareChannel.code == 16 && ValidationUtils.isCollectionEmpty(shareBody.user_ids)) {
            // 用户
            Intent intent = new Intent(activity, FriendActivity.class);
            intent.putExtra("byUserId", ServerHandler.getCurrentUserId());
            intent.putExtra("topTitle", getString(2131887542));
            startActivity(intent);
        } else if (shareChannel.code == 18 && ValidationUtils.isCollectionEmpty(shareBody.post_ids) && ValidationUtils.isCollectionEmpty(shareBody.group_ids)) {
            // 群组
            PostAndGroupActivity.showActivity(activity, true, ServerHandler.getCurrentUserId(), shareBody.kind);
        } else {
            continueAfterCheck();
        }
    }

    /**
     * Passes a new map, since trackEventWithParams writes into the map it receives.
     */
    public final void trackEvent(int id) {
        trackEventWithParams(id, new HashMap<>());
    }

    /**
     * Adds type=film to the caller's map before sending, so callers must pass a mutable map they
     * do not mind being changed.
     */
    public final void trackEventWithParams(int id, Map<String, String> params) {
        params.put("type", "film");
        StatUtil.onEvent(id, params);
    }

    // call this in on back pressed
    public final void handleBackPress() {
        StatUtil.onEvent(172, eventParams);
        DataStatUtil.onDataFinderVideoMakeEvent("preview_return_click", videoMakeEvent);

        // Before encoding succeeds the quit dialog decides; after a completed share the screen
        // goes home; otherwise the publish dialog is shown.
        if (!encodeSuccess) {
            showQuitDialog();
        } else {
            if (shareCompleted) {
                finishAndJumpHome();
            } else {
                showPublishDialog();
            }
        }
    }

    /**
     * Three buttons: the first deletes the encoder outputs, resets the render arguments and closes
     * the screen; the second only closes the dialog; the third runs validateAndShare and marks
     * publishStatus for the publish event.
     */
    public final void showPublishDialog() {
        CustomDialog publishDialog = new CustomDialog(this, 2131559151, 2131952808, -2, -2, 17, 0);
        publishDialog.setCancelable(true);

        publishDialog.findViewById(2131369182).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                encodeManager.deleteOutputs();
                StatUtil.onEvent(61020022, eventParams);
                DataStatUtil.onDataFinderVideoMakeEvent("preview_return_popup_edit", videoMakeEvent);
                applyEncodeSettings();
                publishDialog.dismiss();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        publishDialog.findViewById(2131369232).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                StatUtil.onEvent(61020024, eventParams);
                publishDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        publishDialog.findViewById(2131370103).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                validateAndShare();
                StatUtil.onEvent(61020023, eventParams);
                // Set after validateAndShare, so it replaces the share status that
                // validateAndShare sets; handleUploadSuccess reads it later, after the upload
                // finishes on a worker thread.
                publishStatus = STATUS.saveAndPublish;
                publishDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        publishDialog.show();
    }

    /**
     * Starts the float window only with overlay permission; otherwise a dialog's positive button
     * opens the permission settings, and the user must tap the entry again afterwards.
     */
    public final void checkFloatWindowPermission() {
        if (FloatPermissionHelper.getInstance().hasPermission(activity)) {
            startFloatWindow();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("悬浮窗权限未开启")
                    .setMessage("你的手机没有授权" + activity.getString(R.string.app_name) + "获得悬浮窗权限，视频悬浮窗功能将无法正常使用")
                    .setPositiveButton("开启", this::onOpenFloatPermissionClick)
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /**
     * Called by submitVideo when a float window already exists: startFloatWindow shows it again
     * and brings MainActivity up, then upload progress starts at 0.
     */
    public final void minimizeToFloatWindow() {
        trackEvent(51801017);
        startFloatWindow();
        updateUploadProgress(0);
    }

    /**
     * The location picker opens only after fine location permission is granted and answers with
     * request code 26; a denial shows a tip to enable it in settings.
     */
    public final void requestLocationPermission() {
        ArrayList<PermissionBean> permissionList = new ArrayList<>();
        permissionList.add(new PermissionBean(android.Manifest.permission.ACCESS_FINE_LOCATION, activity.getString(2131887760), activity.getString(2131887753)));
        PermissionHelper.INSTANCE.request(activity, permissionList, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                Intent intent = new Intent(ShortFilmEncodeActivity.this, SelectLocationActivity.class);
                ShortFilmEncodeActivity.this.startActivityForResult(intent, 26);
            }

            @Override
            public void onDenied(@NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                DialogUtils.showTipDialog(ShortFilmEncodeActivity.this, "请在设置中开启定位权限");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cover picker result: the picked cover is read from the manager's logo path, copied to a
        // new file under photos/<deviceId>/ named by a UUID, and applied only when the copy
        // succeeded.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String logoPath = ShortFilmJSONManager.INS.getVideoLogoPath();
            if (TextUtils.isEmpty(logoPath)) return;

            String fullPath = AppConfig.externalDir + logoPath;
            if (new File(fullPath).exists()) {
                String targetPath = "photos/" + AppConfig.deviceId + "/" + AppUtil.getUUID() + ".jpg";
                boolean copied = FileUtil.INS.copyFile(fullPath, AppConfig.externalDir + targetPath);

                if (copied) {
                    setCoverPath(targetPath);
                }
            }
        }

        // Location picker result: type 1 clears the location, type 0 builds it from the extras,
        // and any other value changes nothing; an existing video gets the same value, and a later
        // create method copies the field.
        if (requestCode == 26 && resultCode == RESULT_OK) {
            int type = data.getIntExtra("type", -1);

            if (type == 1) {
                location = null;
                locationView.setVisibility(View.GONE);

                if (video != null) {
                    video.setLocation(location);
                }
            } else if (type == 0) {
                location = new LocationBean();
                location.poi_id = data.getStringExtra("poi_id");
                location.adcode = data.getStringExtra("adcode");
                location.latitude = data.getStringExtra("latitude");
                location.longitude = data.getStringExtra("longitude");
                location.name = data.getStringExtra("name");
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(location.name);

                if (video != null) {
                    video.setLocation(location);
                }
            }
        }
    }

    /**
     * While refreshOnResume is true each resume refreshes channel settings in the background and
     * rebuilds the grid; refreshShareChannels clears the flag only for a logged-in user, so a
     * logged-out user refreshes on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        if (refreshOnResume) {
            new AsyncTask<String, Void, Boolean>() {
                @Override
                public Boolean doInBackground(String... params) {
                    ServerApi.refreshShareChannels();
                    // The result is not used; onPostExecute rebuilds the grid whatever the
                    // background call did.
                    return null;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    refreshShareChannels();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back after a completed share leaves for the main screen instead of showing this
        // page again.
        if (shareCompleted) {
            finishAndJumpHome();
        }
    }

    /**
     * ShareProxy callback; it goes home only when thirdShare already marked the share complete.
     */
    @Override
    public void onShareComplete() {
        if (shareCompleted) {
            finishAndJumpHome();
        }
    }

    /**
     * Each Settings flag read below adds one channel, in the order of codes 18, 16, 1, 2 and 6, so
     * the grid order follows this sequence.
     */
    public final void refreshShareChannels() {
        if (ServerHandler.isLoggedIn()) {
            refreshOnResume = false;
        }

        // 更新分享渠道
        shareChannels.clear();

        if (Settings.getInstance().isFirstRunDone()) {
            shareChannels.add(new ItemInfo("群组", 2131232225, 18));
        }

        if (Settings.getInstance().isAutoPlayEnabled()) {
            shareChannels.add(new ItemInfo("彩友", 2131232228, 16));
        }

        if (Settings.getInstance().isHasUnreadNotice()) {
            shareChannels.add(new ItemInfo("朋友圈", 2131232232, 1));
        }

        if (Settings.getInstance().isRedPointShown()) {
            shareChannels.add(new ItemInfo("微信", 2131232231, 2));
        }

        if (Settings.getInstance().isHasNewMessage()) {
            shareChannels.add(new ItemInfo("QQ", 2131231907, 6));
        }

        int rowNumber = shareChannels.size();

        // One to four channels give one column each, e.g. three channels give three columns; none
        // or five give the default of 5.
        if (rowNumber > 4 || rowNumber == 0) {
            rowNumber = 5;
        }

        channelList.setLayoutManager(new GridLayoutManager(this, rowNumber));
        channelList.getItemAdapter().setItems(shareChannels);
    }

    /**
     * Fetches the default location in the background; on the main thread location becomes a new
     * empty LocationBean even when the result is null, and only a result containing name fills it
     * and the label.
     */
    public final void loadLastLocation() {
        new AsyncTask<String, Void, HashMap<String, String>>() {
            @Override
            public HashMap<String, String> doInBackground(String... params) {
                return ServerApi.getDefaultLocation();
            }

            @Override
            public void onPostExecute(HashMap<String, String> result) {
                location = new LocationBean();

                if (result == null) {
                    return;
                }

                if (result.containsKey("name")) {
                    location.name = result.get("name");
                    location.latitude = result.get("latitude");
                    location.longitude = result.get("longitude");
                    location.adcode = result.get("adcode");
                    locationView.setText(location.name);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resolution is configured before start4; the size and bit rate read afterwards are the
     * initial values, which cloud parameters or success may replace.
     */
    public final void initEncodeManager() {
        CloudLogUtil.INSTANCE.writeLine("开始询问云端生成");
        // Reset so showQuitDialog stays silent until the first progress report arrives.
        encodeProgress = 0;
        encodeManager.setRenderListener(this);
        encodeManager.setCloudListener(this);
        // Resolution flags go into the manager first; start4 then runs with them, and width,
        // height and bit rate are read after it.
        encodeManager.configureResolution(isHd, isFhd);
        encodeManager.start4();
        mp4Width = encodeManager.videoWidth;
        mp4Height = encodeManager.videoHeight;
        bitRate = encodeManager.bitRate;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131362488:
                // 取消返回，停止生成
                showQuitDialog();
                StatUtil.onEvent(20228, eventParams);
                break;
            // This entry jumps only when a topic is loaded with id 0, which the clear control
            // sets.
            case 2131367314:
                if (topic != null && topic.id == 0) {
                    StatUtil.onEvent(53411004, eventParams);
                    UnifyJumpHandler.INS.jump(activity, this.topic.topic_publish_route, false);
                }
                break;
            // Cover image and cover button both open the picker, whose result comes back with
            // request code 1001.
            case 2131370551:
            case 2131362968:
                startActivityForResult(new Intent(this, SelectCoverActivity.class), 1001);
                StatUtil.onEvent(165, eventParams);
                break;
            case 2131366091:
                // Permission first; the picker result returns to onActivityResult with code 26.
                requestLocationPermission();
                StatUtil.onEvent(61020018, eventParams);
                break;
            case 2131365743:
                topicClearLayout.setVisibility(View.GONE);
                topicIconView.setVisibility(View.VISIBLE);
                topicNameView.setText("选择话题");
                // The topic may not be loaded yet when a notification has shown the clear control.
                if (topic != null) {
                    topic.id = 0;
                }
                StatUtil.onEvent(53411006);
                break;
            case 2131366043:
                // Jumps to the topic's publish route only once the topic request has returned.
                if (topic != null) {
                    StatUtil.onEvent(53411004, eventParams);
                    UnifyJumpHandler.INS.jump(activity, this.topic.topic_publish_route, false);
                }
                break;
            // Toggle: a selected tag is removed from the screen and the video and counts as a
            // change; otherwise the tag picker opens and answers through EventVideoHotTag.
            case 2131369634:
            case 2131367155:
                if (tagButton.isSelected()) {
                    tagTextView.setVisibility(View.GONE);
                    tagButton.setSelected(false);
                    tagChanged = true;
                    if (video != null) {
                        video.videoTagId = null;
                        video.videoTagText = null;
                    }
                } else {
                    HotTagSelectActivity.showActivity(this, "film");
                    StatUtil.onEvent(40019, eventParams);
                }
                break;
            // Reopens the picker at the current category and tag only when both ids are set.
            case 2131369635:
                if (categoryId != 0 && tagId != 0) {
                    StatUtil.onEvent(40019, eventParams);
                    HotTagSelectActivity.showActivity(this, "film", categoryId, tagId);
                }
                break;
            case 2131369270:
                NewVipCenterActivity.showActivity(this, "share");
                StatUtil.onEvent(40020, eventParams);
                break;
            case 2131368640:
                // 返回
                handleBackPress();
                break;
            // The first tap shows the background notice; after it was confirmed, taps go straight
            // to the permission check.
            case 2131369185:
                if (pendingFloatWindow) {
                    checkFloatWindowPermission();
                } else {
                    showBackgroundEncodingDialog();
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Reached on the UI thread through postToast, so worker threads can show text.
     */
    private void showToast(String text) {
        ToastUtils2.showShortToast(getApplicationContext(), text);
    }

    /**
     * Checks in order: description, cover, encode finished, then the two share time limits; only
     * when all pass does it fill the video and continue to checkLoginAndShare. An empty
     * description is replaced by a fixed default title before the checks.
     */
    public final void validateAndShare() {
        String title = descriptionEdit.getText().toString();

        if (TextUtils.equals("", title)) {
            title = "我的彩视音乐相册";
        }

        if (ValidationUtils.isStringEmpty(title)) {
            ToastUtils2.showShortToast(activity, "您还没有添加作品描述呢！");
        } else if (ValidationUtils.isStringEmpty(logoPath)) {
            ToastUtils2.showShortToast(activity, "您还没有添加作品封面呢！");
        } else if (!encodeSuccess) {
            ToastUtils2.showShortToast(activity, "作品还没生成完呢！");
        } else if (duration > SlidePrivilegeHandler.INS.getSSVipVideoShareTimeLimit()) {
            String str = DateUtils.formatDuration(SlidePrivilegeHandler.INS.getSSVipVideoShareTimeLimit(), "此短片时长超过{m}分{s}秒，不允许通过彩视分享");
            ToastUtils2.showShortToast(activity, str);
        } else if (duration > SlidePrivilegeHandler.INS.getVideoShareTimeLimit()) {
            ShareLimitDialog limitDialog = new ShareLimitDialog(activity);
            limitDialog.show();
            limitDialog.setCallback(new ShareLimitDialog.ShareLimitCallback() {
                @Override
                public void onUpgrade() {
                    StatUtil.onEvent(61003006, eventParams);
                }

                @Override
                public void onClose() {
                    StatUtil.onEvent(61003007, eventParams);
                }
            });
            limitDialog.updateLimitTexts(SlidePrivilegeHandler.INS.getVideoShareTimeLimit(), SlidePrivilegeHandler.INS.getSSVipVideoShareTimeLimit(), duration);
        } else {
            video.setName(title);
            video.setUserText(ShortFilmJSONManager.INS.getUserInputTextAppendString());

            // Only a video not yet uploaded takes the encoder output path, stored relative, and
            // its MD5; a cloud-produced video is already marked uploaded and keeps its server
            // path.
            if (!video.getUploaded() && ValidationUtils.isStringNotEmpty(encodeManager.outputPath)) {
                video.setMp4Path(FilePathUtil.stripBasePrefix(encodeManager.outputPath));
                video.setMp4Etag(FileMd5Util.getFileMd5(encodeManager.outputPath));
            }

            if (topic != null) {
                video.setTopicBaseBean(topic);
            }

            video.setProjectId(projectId);
            publishStatus = STATUS.share;
            // publishStatus is set to share before this call, so a publish dialog button that
            // calls validateAndShare sets its own status afterwards.
            checkLoginAndShare();
        }
    }

    /**
     * Without login the login screen opens and this call ends. Logged in, the server is asked
     * whether phone binding is needed until a check has passed: no clears needBindCheck and
     * continues, yes opens the binding screen, and a failure or empty body only closes the dialog.
     */
    public final void checkLoginAndShare() {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(activity, true, false);
        } else {
            if (needBindCheck) { // 检查是否绑定手机号
                AppUtil.safeDismiss(progressDialog);
                progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(2131888399));
                ApiClient.getInstance().getApiService().checkNeedBindPhone("video_share").enqueue(
                        new Callback<BaseResponse<CheckNeedBindPhone>>() {
                            @Override
                            public void onFailure(Call<BaseResponse<CheckNeedBindPhone>> call, Throwable t) {
                                AppUtil.safeDismiss(progressDialog);
                            }

                            @Override
                            public void onResponse(Call<BaseResponse<CheckNeedBindPhone>> call,
                                    Response<BaseResponse<CheckNeedBindPhone>> response) {
                                AppUtil.safeDismiss(progressDialog);

                                if (response.body() != null && response.body().data != null) {
                                    if (response.body().data.need_bind_phone) {
                                        BindPhoneActivity.showActivity(activity, "video_share", false);
                                    } else {
                                        needBindCheck = false;
                                        prepareShare();
                                    }
                                }
                            }
                        });
            } else {
                prepareShare();
            }
        }
    }

    /**
     * Reached on the UI thread after a successful upload. It marks the current description, tag
     * and cover as saved so hasUnsavedChanges turns false, reuses or opens the progress dialog,
     * then fetches a share object for the video's server id and channel in the background. Back on
     * the main thread it rebuilds the grid, clears the picked ids and, for a result of 1, marks
     * the share complete and hands the object to ShareProxy.
     */
    public void thirdShare() {
        originalDescription = descriptionEdit.getText().toString();
        tagChanged = false;
        coverChanged = false;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("正在准备分享...");
        } else {
            AppUtil.safeDismiss(progressDialog);
            progressDialog = AppUtil.showProgressDialog(activity, "正在准备分享...");
        }

        new AsyncTask<String, Void, Integer>() {
            ShareObject shareObject;

            @Override
            public Integer doInBackground(String... params) {
                ServerApi.refreshShareChannels();

                if (shareChannel == null) {
                    shareChannel = new ItemInfo();
                    shareChannel.code = 15;
                }

                if (shareChannel == null) {
                    return -1;
                }

                // Blocking server call on the background thread; a null result makes the task
                // return -1, and no share starts.
                shareObject = ServerApi.shareVideo(video.getIdInServer(), shareChannel.code, true, true, true,
                        null, shareBody, null, "film");

                if (shareObject != null) {
                    // The mini picture path is derived from the local logo path and the returned
                    // logo URL; channel and share type are set here before ShareProxy sees the
                    // object.
                    String miniImagePath = shareHelper.getMiniPicPath(video.getLogoPath(), shareObject.logo_url);
                    shareObject.mini_path = miniImagePath;
                    shareObject.channel = shareChannel.code;
                    shareObject.share_type = "normal";

                    jumpRoute = shareObject.routeJSONObject;
                    return 1;
                } else {
                    return -1;
                }
            }

            @Override
            public void onPostExecute(Integer code) {
                refreshShareChannels();
                AppUtil.safeDismiss(progressDialog);

                // The picked ids are cleared whatever the result, so the next share through
                // channel 16 or 18 opens its picker again.
                shareBody.post_ids = null;
                shareBody.user_ids = null;
                shareBody.group_ids = null;

                if (code == 1) {
                    shareCompleted = true;
                    shareHelper.share(shareObject, ShortFilmEncodeActivity.this);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Common entry for saving and uploading. It replaces an executor shut down by a network loss,
     * shows an existing float window again, opens the submit dialog, and on a worker thread picks
     * a path: a video with a positive server id is updated, any other video is saved locally and
     * published as new.
     */
    public final void submitVideo() {
        if (executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }

        if (floatWindow != null) {
            minimizeToFloatWindow();
        }

        AppUtil.safeDismiss(progressDialog);
        progressDialog = AppUtil.showProgressDialog(activity, "正在提交视频...");

        if (video.getIdInServer() != null && video.getIdInServer() > 0) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Changed metadata is saved locally and synced first, and uploadAndShare(true)
                    // then may call saveSlide after the upload; unchanged metadata only stores the
                    // record and uploads with needCreate false.
                    if (hasUnsavedChanges()) {
                        saveVideoSer();
                        boolean synced = ServerApi.syncSlideUploadState(video);

                        // When the sync fails, the upload is reported failed and a retry is offered.
                        if (synced) {
                            uploadAndShare(true);
                        } else {
                            handleUploadFailure();
                        }
                    } else {
                        VideoDao.getInstance().createOrUpdate(video);
                        uploadAndShare(false);
                    }
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    saveVideoSer();
                    publishVideo();
                }
            });
        }
    }

    /**
     * Writes the current film cache as JSON beside the mp4, using the mp4 path with .mp4 replaced
     * by .json, e.g. a/b.mp4 gives a/b.json, and stores that path and its MD5 in the video;
     * video.getMp4Path must already be set.
     */
    public final void writeConfigFile() {
        ShortFilmCache cache = ShortFilmJSONManager.INS.getCurrentShortFilmCache();
        String configPath = video.getMp4Path().replace(".mp4", ".json");
        ShortFilmCacheStore.getInstance().saveCacheToFile(cache, FilePathUtil.resolvePath(configPath));
        video.setConfigPath(configPath);
        video.setConfigEtag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(configPath)));
    }

    /**
     * Uploads the files to the position field's storage. On success it records storage, hd level
     * and homework id, maps each server path back into the video by matching file MD5 against the
     * mp4 and logo etags, stores the record, then creates the server slide; every outcome goes
     * through the shared success and failure handlers.
     */
    public final void uploadFiles(List<UploadFile> files) {
        // 上传
        CloudAdapter.INSTANCE.getSignAndUpload(files, position, "video", new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                // Progress is dropped while progressDialog is null; otherwise it is posted to the
                // UI thread, where updateUploadProgress picks float window or dialog.
                if (progressDialog == null) {
                    return;
                }

                MyApplication.getUiHandler().post(() -> reportProgress(progress));
            }

            private void reportProgress(int progress) {
                updateUploadProgress(progress);
            }

            @Override
            public void onResult(boolean result, UploadFile uploadFile) {
                if (result) {
                    storage = uploadFile.storage;
                    video.setUploaded(Boolean.TRUE);
                    video.setStorage(storage);
                    // The literal storage oss gives 1, anything else, including null, gives 0.
                    video.setOss_video("oss".equals(storage) ? 1 : 0);
                    video.setHomeworkId(homeworkId);
                    video.setHd(isFhd ? 30 : isHd ? 20 : 10);

                    for (UploadFile uFile : files) {
                        // The mp4 check comes first, so a file matching both etags updates only
                        // the mp4 path; a file matching neither leaves the video as it was.
                        if (uFile.md5.equals(video.getMp4Etag())) {
                            video.setMp4Path(uFile.serverPath);
                        } else if (uFile.md5.equals(video.getLogoEtag())) {
                            video.setLogoPath(uFile.serverPath);
                        }
                    }

                    VideoDao.getInstance().createOrUpdate(video);

                    try {
                        if (ServerApi.saveSlide(video)) {
                            handleUploadSuccess();
                        } else {
                            handleUploadFailure();
                            postToast("提交视频失败");
                        }
                    } catch (ServerInterfaceException e) {
                        LogUtil.e(e);
                        handleUploadFailureMessage(e.getMessage());
                    }
                } else {
                    handleUploadFailure();
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Same upload and path mapping as uploadFiles, but to the storage field's location; with
     * needCreate false the finished upload alone counts as success and saveSlide is not called.
     */
    public final void uploadForShare(boolean needCreate, List<UploadFile> files) {
        // 上传
        CloudAdapter.INSTANCE.getSignAndUpload(files, storage, "video", new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                if (progressDialog == null) {
                    return;
                }

                MyApplication.getUiHandler().post(() -> reportProgress(progress));
            }

            private void reportProgress(int progress) {
                updateUploadProgress(progress);
            }

            @Override
            public void onResult(boolean result, UploadFile uploadFile) {
                if (result) {
                    storage = uploadFile.storage;
                    video.setUploaded(Boolean.TRUE);
                    video.setStorage(storage);
                    video.setOss_video("oss".equals(storage) ? 1 : 0);
                    video.setHomeworkId(homeworkId);
                    video.setHd(isFhd ? 30 : isHd ? 20 : 10);

                    for (UploadFile uFile : files) {
                        if (uFile.md5.equals(video.getMp4Etag())) {
                            video.setMp4Path(uFile.serverPath);
                        } else if (uFile.md5.equals(video.getLogoEtag())) {
                            video.setLogoPath(uFile.serverPath);
                        }
                    }

                    VideoDao.getInstance().createOrUpdate(video);

                    if (needCreate) {
                        try {
                            if (ServerApi.saveSlide(video)) {
                                handleUploadSuccess();
                            } else {
                                // A failed save marks the upload failed, as uploadFiles does.
                                handleUploadFailure();
                                postToast("提交视频失败了");
                            }
                        } catch (ServerInterfaceException e) {
                            LogUtil.e(e);
                            handleUploadFailureMessage(e.getMessage());
                        }
                    } else {
                        handleUploadSuccess();
                    }
                } else {
                    handleUploadFailure();
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Lets worker-thread code show a toast by posting to the UI handler.
     */
    public final void postToast(String msg) {
        MyApplication.getUiHandler().post(() -> showToast(msg));
    }

    /**
     * Runs on the worker thread for a video without a server id, after saveVideoSer. With nothing
     * to upload (already uploaded and cover unchanged) it reports success for a video that has a
     * server id or creates the slide directly; otherwise it uploads the cover and, when not yet
     * uploaded, the mp4. setCoverPath sets coverChanged for any cover found, including the default
     * one, so a first publish normally uploads the cover.
     */
    public final void publishVideo() {
        if (video.getUploaded() && !coverChanged) {
            if (video.getIdInServer() != null && video.getIdInServer() > 0) {
                handleUploadSuccess();
            } else {
                video.setUploaded(Boolean.TRUE);
                video.setStorage(storage);
                video.setHomeworkId(homeworkId);
                video.setHd(isFhd ? 30 : isHd ? 20 : 10);
                VideoDao.getInstance().createOrUpdate(video);

                try {
                    // A false result from saveSlide here is reported as an upload failure.
                    if (ServerApi.saveSlide(video)) {
                        handleUploadSuccess();
                    } else {
                        handleUploadFailure();
                    }
                } catch (ServerInterfaceException e) {
                    LogUtil.e(e);
                    handleUploadFailureMessage(e.getMessage());
                }
            }
        } else {
            MyApplication.getUiHandler().post(() -> showUploadProgressDialog());
            uploadedCount = 0;
            uploadTotal = 0;
            List<UploadFile> files = new ArrayList<UploadFile>();
            uploadIndex = 0;

            // A cloud-produced video is already marked uploaded, so only the cover file is sent.
            if (!video.getUploaded()) {
                files.add(new UploadFile(MyApplication.getToString(2131888659), video.getMp4Path(), UploadFile.FILE_TYPE.sp));
            }

            files.add(new UploadFile(MyApplication.getToString(2131886597), video.getLogoPath(), UploadFile.FILE_TYPE.fmtp));
            uploadFiles(files);
        }
    }

    /**
     * The update path for an existing server video. Success is reported only when saveSlide
     * succeeds.
     */
    public final void uploadAndShare(boolean needCreate) {
        // In this branch, needCreate false makes uploadForShare report success after the upload
        // alone; saveSlide runs only with needCreate true or when nothing needs uploading.
        if (!(video.getUploaded() && !coverChanged)) {
            MyApplication.getUiHandler().post(() -> showUploadProgress());
            uploadedCount = 0;
            uploadTotal = 0;
            List<UploadFile> files = new ArrayList<UploadFile>();
            uploadIndex = 0;

            if (!video.getUploaded()) {
                files.add(new UploadFile(MyApplication.getToString(2131888659), video.getMp4Path(), UploadFile.FILE_TYPE.sp));
            }

            files.add(new UploadFile(MyApplication.getToString(2131886597), video.getLogoPath(), UploadFile.FILE_TYPE.fmtp));
            uploadForShare(needCreate, files);
        } else {
            // Nothing to upload: the metadata is saved on the server directly, whatever needCreate
            // is.
            try {
                video.setStorage(storage);
                video.setHomeworkId(homeworkId);
                video.setHd(isFhd ? 30 : isHd ? 20 : 10);
                if (ServerApi.saveSlide(video)) {
                    handleUploadSuccess();
                } else {
                    handleUploadFailure();
                }
            } catch (ServerInterfaceException e) {
                LogUtil.e(e);
                handleUploadFailureMessage(e.getMessage());
            }
        }
    }

    private void showUploadProgress() {
        AppUtil.safeDismiss(progressDialog);

        if (!video.getUploaded()) {
            progressDialog = AppUtil.showProgressDialog(activity, "正在上传视频和封面");
        } else {
            progressDialog = AppUtil.showProgressDialog(activity, "正在上传封面");
        }
    }

    /**
     * Both answers clear editingExisting and submit: confirm reuses the old slide code and any
     * server id through restoreOldSlideVideo, cancel gives the video a new slide code and no ids
     * through resetVideoIds.
     */
    public final void showOverwriteDialog() {
        CommonDialog overwriteDialog = new CommonDialog(activity);
        overwriteDialog.setMessage("是否覆盖原作品？");
        overwriteDialog.show();
        overwriteDialog.setCanceledOnTouchOutside(false);

        overwriteDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                editingExisting = false;
                restoreOldSlideVideo();
                submitVideo();
            }

            @Override
            public void onCancel() {
                editingExisting = false;
                resetVideoIds();
                submitVideo();
            }
        });
    }


    /**
     * Same choice as showOverwriteDialog in an inflated layout that cannot be cancelled, so the
     * user must pick one of the two buttons.
     */
    public final void showOverwriteAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = View.inflate(this, R.layout.custom_dialog, null);
        TextView overwriteText = layout.findViewById(R.id.content);
        TextView newVideoBtn = layout.findViewById(R.id.cancel_button);
        TextView overwriteBtn = layout.findViewById(R.id.confirm_button);
        overwriteText.setText("是否覆盖原作品？");
        builder.setCancelable(false);
        builder.setView(layout);
        AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Insets the dialog content by 100 px on the left and right.
        dialog.getWindow().getDecorView().setPadding(100, 0, 100, 0);

        overwriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                editingExisting = false;
                restoreOldSlideVideo();
                submitVideo();
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        newVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                editingExisting = false;
                resetVideoIds();
                submitVideo();
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Applies a cover path relative to the external directory. If the file exists it is decoded
     * for the screen and float window, the path and MD5 go into an existing video and coverChanged
     * is set; otherwise logoPath becomes null and the button offers to set a cover.
     */
    public final void setCoverPath(String filePath) {
        logoPath = filePath;
        File file = new File(FilePathUtil.resolvePath(logoPath));

        if (ValidationUtils.isStringNotEmpty(filePath) && file.exists()) {
            coverBitmap = BitmapFactory.decodeFile(FilePathUtil.resolvePath(logoPath));
            coverImage.setImageBitmap(coverBitmap);

            if (floatWindow != null) {
                floatWindow.setBitmap(coverBitmap);
            }

            if (video != null) {
                video.setLogoPath(logoPath);
                video.setLogoEtag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(logoPath)));
            }

            coverButton.setText("修改封面");
            coverChanged = true;
        } else {
            logoPath = null;
            coverButton.setText("设置封面");
        }
    }

    /**
     * Turns the current video into the overwrite of the draft's old slide: it takes the old slide
     * code, drops local and server ids, deletes the saved rows with that code after noting a
     * server id among them, and stores the video with that id. With no old code or no match it is
     * saved without a server id and takes the new-video path in submitVideo.
     */
    public final void restoreOldSlideVideo() {
        // A locally encoded video is marked not uploaded so its new mp4 is sent again.
        if (localCreated) {
            video.setUploaded(Boolean.FALSE);
        }

        String oldSlideCode = draft.getOldSlideCode();
        video.setSlideCode(oldSlideCode);
        video.setIdInServer(null);
        video.setId(null);
        int serverId = 0;

        if (ValidationUtils.isStringNotEmpty(oldSlideCode)) {
            List<Video> videos = VideoDao.getInstance().findByCode(oldSlideCode);

            if (ValidationUtils.isCollectionNotEmpty(videos)) {
                for (Video v : videos) {
                    // The loop does not stop, so with several matches the last positive id wins;
                    // getDraftServerId takes the first instead.
                    if (v.getIdInServer() != null && v.getIdInServer() > 0) {
                        serverId = v.getIdInServer();
                    }
                }

                VideoDao.getInstance().delete(videos);
            }
        }

        if (serverId > 0) {
            video.setIdInServer(serverId);
        }

        VideoDao.getInstance().createOrUpdateVideo(video);
    }

    /**
     * Makes the video a new work: ids cleared and a fresh UUID slide code, so submitVideo takes
     * the saveVideoSer and publishVideo path.
     */
    public final void resetVideoIds() {
        if (localCreated) {
            video.setUploaded(Boolean.FALSE);
        }

        video.setId(null);
        video.setIdInServer(null);
        video.setSlideCode(AppUtil.getUUID());
        VideoDao.getInstance().createOrUpdateVideo(video);
    }

    /**
     * Reached after channel and target are settled: when editing an existing work the privacy
     * check decides whether to ask about overwriting; otherwise the video becomes new and is
     * submitted.
     */
    public final void continueAfterCheck() {
        if (editingExisting) {
            checkVideoPrivacy(false);
        } else {
            resetVideoIds();
            submitVideo();
        }
    }

    /**
     * True only when the draft has a non-empty old slide code and at least one stored Video row
     * carries that code.
     */
    public final boolean hasExistingDraftVideo() {
        if (draft != null) {
            String oldCode = draft.getOldSlideCode();

            if (ValidationUtils.isStringNotEmpty(oldCode)) {
                return ValidationUtils.isCollectionNotEmpty(VideoDao.getInstance().findByCode(oldCode));
            }
        }

        return false;
    }

    // server id of the first saved video that belongs to the draft's old slide code
    public final int getDraftServerId() {
        if (draft != null) {
            String oldCode = draft.getOldSlideCode();
            int serverId = 0;

            if (ValidationUtils.isStringNotEmpty(oldCode)) {
                List<Video> existing = VideoDao.getInstance().findByCode(oldCode);

                if (ValidationUtils.isCollectionNotEmpty(existing)) {
                    for (Video v : existing) {
                        if (v.getIdInServer() != null && v.getIdInServer() > 0) {
                            serverId = v.getIdInServer();
                            break;
                        }
                    }
                }
            }

            // Callers treat only values above 0 as a server id; 0 means no draft, no code or no
            // matching uploaded row.
            if (serverId > 0) {
                return serverId;
            }
        }

        return 0;
    }

    /**
     * With a draft server id, the video info is fetched on the IO scheduler and handled on the
     * main thread until ON_DESTROY. A privacy_type other than 0 skips the question and submits a
     * new work; privacy 0, an empty response, an error or no server id all ask about overwriting.
     * isNormal only picks which overwrite dialog appears.
     */
    public final void checkVideoPrivacy(boolean isNormal) {
        int videoId = getDraftServerId();

        if (videoId > 0) {
            ApiClient.getInstance().getApiService().getVideoInfo(String.valueOf(videoId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                    .subscribe(new SingleObserver<BaseResponse<VideoInfoBean>>() {
                        @Override
                        public void onSubscribe(Disposable e) {
                            LogUtil.log("getVideoInfo --- onSubscribe");
                        }

                        @Override
                        public void onSuccess(BaseResponse<VideoInfoBean> response) {
                            if (isNormal) {
                                if (response != null && response.data != null) {
                                    if (response.data.getPrivacy_type() != 0) {
                                        editingExisting = false;
                                        resetVideoIds();
                                        submitVideo();
                                    } else {
                                        showOverwriteDialog();
                                    }
                                } else {
                                    showOverwriteDialog();
                                }
                            } else {
                                if (response != null && response.data != null) {
                                    if (response.data.getPrivacy_type() != 0) {
                                        editingExisting = false;
                                        resetVideoIds();
                                        submitVideo();
                                    } else {
                                        showOverwriteAlertDialog();
                                    }
                                } else {
                                    showOverwriteAlertDialog();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isNormal) {
                                showOverwriteDialog();
                            } else {
                                showOverwriteAlertDialog();
                            }
                        }
                    });
        } else {
            if (isNormal) {
                showOverwriteDialog();
            } else {
                showOverwriteAlertDialog();
            }
        }
    }

    /**
     * Runs on the worker thread before any upload: stamps the creation time, takes the encoder
     * output path and MD5 for a local encode, deletes the draft, writes the config JSON beside the
     * mp4, stores the record and closes the loading view.
     */
    public void saveVideoSer() {
        video.setCreatedAt(new Date());

        if (localCreated && ValidationUtils.isStringNotEmpty(encodeManager.outputPath)) {
            video.setMp4Path(FilePathUtil.stripBasePrefix(encodeManager.outputPath));
            video.setMp4Etag(FileMd5Util.getFileMd5(encodeManager.outputPath));
        }

        // The draft is deleted before the upload result is known; a failed upload is retried from
        // the in-memory video through the retry dialog.
        ShortFilmJSONManager.INS.deleteDraft();
        writeConfigFile();
        VideoDao.getInstance().createOrUpdateVideo(video);
        LoadingManager.getInstance().dismiss();
    }

    /**
     * Shows nothing before the first progress report or after discard was confirmed, so a back
     * press in those states has no effect. Confirm cancels the encode, resets the render arguments
     * and deletes the outputs and finishes 1000 ms later; cancel only clears the flag.
     */
    public final void showQuitDialog() {
        if ((encodeProgress != 0) && !discardRequested) {
            CommonDialog quitDialog = new CommonDialog(activity);
            quitDialog.setMessage("作品正在生成中，放弃生成将返回工作室？");
            quitDialog.setCancelText("继续生成");
            quitDialog.setConfirmText("放弃生成");
            quitDialog.setTitleVisible(false);

            quitDialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    discardRequested = true;
                    encodeManager.cancel();
                    StatUtil.onEvent(20254, eventParams);
                    DataStatUtil.onDataFinderVideoMakeEvent("creating_quit_click", videoMakeEvent);
                    applyEncodeSettings();
                    MyApplication.getUiHandler().postDelayed(() -> discardAndExit(), 1000);
                }

                @Override
                public void onCancel() {
                    discardRequested = false;
                    StatUtil.onEvent(20255, eventParams);
                }

                private void discardAndExit() {
                    encodeManager.deleteOutputs();
                    finish();
                }
            });

            quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    StatUtil.onEvent(51801012, eventParams);
                }
            });

            quitDialog.show();
        }
    }

    /**
     * Skipped when the activity is gone or finishing, since a dialog cannot be shown on it then;
     * confirm reruns submitVideo from the start, including the update or publish choice.
     */
    public final void showRetryUploadDialog() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        CommonDialog retryDialog = new CommonDialog(activity);
        retryDialog.setMessage("上传失败，是否重新上传？");
        retryDialog.show();
        retryDialog.setCanceledOnTouchOutside(false);

        retryDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                submitVideo();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Only after a local encode: resets the renderer's shared argument set to 1280x720 output and
     * render size, the current audio sample rate and buffer size, and 4096 as the encode input
     * size.
     */
    public final void applyEncodeSettings() {
        if (localCreated) {
            ArgumentSet arguments = FilmRenderManager.getInstance().getArgumentSet();
            arguments.setHeight(720);
            arguments.setWidth(1280);
            arguments.setRenderHeight(720);
            arguments.setRenderWidth(1280);
            arguments.setAudioSampleRate(AudioManager.getInstance().getSampleRate());
            arguments.setAudioPreviewBufferSize(AudioManager.getInstance().getBufSize());
            arguments.setAudioEncodeInputSize(4096);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Shutdown lets queued submit work finish but accepts no new work; the float window is hidden
     * and released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (floatWindow != null) {
            floatWindow.hide();
            floatWindow = null;
        }

        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Deletes the draft and posts events that close the short film screens, switch the main tab to
     * 0, refresh a tab and select the tag's tab type, then finishes every activity except
     * MainActivity and, when the share returned a route, opens it from the top activity.
     */
    public final void finishAndJumpHome() {
        ShortFilmJSONManager.INS.deleteDraft();
        EventBus.getDefault().post(new FinishShortFilmEvent(""));
        SwitchMainTabEventEntity switchEvent = new SwitchMainTabEventEntity(0);
        EventBus.getDefault().post(switchEvent);
        RefreshMainTabEventEntity refreshEvent = new RefreshMainTabEventEntity(2, "recommend", "hot", "", 1);
        EventBus.getDefault().post(refreshEvent);
        EventBus.getDefault().post(new HotSelectEvent(tabType));
        ActivityManagerUtils.INS.finishAllBut(MainActivity.class);

        if (jumpRoute != null) {
            UnifyJumpHandler.INS.jump(ActivityUtils.getTopActivity(), jumpRoute, true);
        }
    }

    /**
     * Confirm checks permission and sets pendingFloatWindow even when permission is missing, so
     * the next tap skips this notice.
     */
    public final void showBackgroundEncodingDialog() {
        CommonDialog.showSingleButton(this, "作品将转为后台生成，生成期间请不要离开应用。您可以在首页浏览话题、观看视频，但是无法观看直播。",
                new CommonDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        checkFloatWindowPermission();
                        pendingFloatWindow = true;
                        trackEvent(51801014);
                    }

                    @Override
                    public void onCancel() {
                        trackEvent(51801013);
                    }
                });
    }

    /**
     * Keeps one FloatWindowManager, hides it before showing it again, applies the current cover
     * and listener, then brings MainActivity to the front over this screen.
     */
    public void startFloatWindow() {
        if (floatWindow == null) {
            floatWindow = new FloatWindowManager();
        }

        floatWindow.hide();
        floatWindow.show(MyApplication.getAppContext());

        if (coverBitmap != null) {
            floatWindow.setBitmap(coverBitmap);
        }

        setupFloatWindowListener();
        startActivity(new Intent(this, MainActivity.class));
        trackEvent(51801016);
    }

    /**
     * Any state change hides the float window; states other than UPLOAD_SUCCESS and null bring
     * this activity back, ENCODING and UPLOAD_FAIL also send a tracking event, and UPLOAD_SUCCESS
     * is only tracked. The switch runs over FloatWindowView.State, not this class's State.
     */
    public final void setupFloatWindowListener() {
        FloatWindowView floatView = floatWindow.getFloatView();

        if (floatView == null) {
            return;
        }

        floatView.setFloatViewListener(new FloatWindowListener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onStateChanged(FloatWindowView.State state) {
                floatWindow.hide();

                if (state == null) {
                    return;
                }

                switch (state) {
                    case ENCODING:
                        trackEvent(51801015);
                        startActivity(new Intent(ShortFilmEncodeActivity.this, ShortFilmEncodeActivity.class));
                        break;
                    case ENCODING_SUCCESS:
                        startActivity(new Intent(ShortFilmEncodeActivity.this, ShortFilmEncodeActivity.class));
                        break;
                    case ENCODING_FAIL:
                        startActivity(new Intent(ShortFilmEncodeActivity.this, ShortFilmEncodeActivity.class));
                        break;
                    case UPLOADING:
                        startActivity(new Intent(ShortFilmEncodeActivity.this, ShortFilmEncodeActivity.class));
                        break;
                    case UPLOAD_FAIL:
                        trackEvent(51801021);
                        startActivity(new Intent(ShortFilmEncodeActivity.this, ShortFilmEncodeActivity.class));
                        break;
                    case UPLOAD_SUCCESS:
                        trackEvent(51801018);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Picks the event name in handleUploadSuccess; starts as share.
     */
    public STATUS publishStatus = STATUS.share;
    public enum STATUS {
        saveAndPublish,
        share
    }

    @SensorsDataInstrumented
    private void onOpenFloatPermissionClick(DialogInterface dialog, int which) {
        FloatPermissionHelper.getInstance().openSettings(activity);
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    /**
     * Builds the tag text as category then tag joined by " | ", e.g. category Travel and tag Beach
     * give Travel | Beach. Only an event with a tag sets tagChanged and updates the video; a
     * category alone still updates categoryId and tabType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventVideoHotTag event) {
        tagTextView.setVisibility(View.VISIBLE);
        tagButton.setSelected(true);

        String tagPath = null;
        // With a tag but no category, the text is the tag title alone.
        if (event.cateGory != null) {
            categoryId = event.cateGory.category_id;
            tagPath = event.cateGory.category_title;
            tabType = event.cateGory.tab_type;
        }
        if (event.tag != null) {
            tagChanged = true;
            tagId = event.tag.tag_id;
            tagPath = tagPath == null ? event.tag.tag_title : tagPath + " | " + event.tag.tag_title;
            if (video != null) {
                video.videoTagId = tagId;
                video.videoTagText = tagPath;
            }
        }
        tagTextView.setText(tagPath);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        vipTextView.setText(getString(2131886547));
    }

    /**
     * Takes the first non-empty list in the order groups, posts, users, stores it in shareBody and
     * continues the share; an event with every list empty is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectGroupOrUserPostEvent event) {
        if (!resumed) {
            return;
        }

        if (ValidationUtils.isCollectionNotEmpty(event.groupIds)) {
            shareBody.group_ids = event.groupIds;
            continueAfterCheck();
        } else if (ValidationUtils.isCollectionNotEmpty(event.postIds)) {
            shareBody.post_ids = event.postIds;
            continueAfterCheck();
        } else if (ValidationUtils.isCollectionNotEmpty(event.userIds)) {
            shareBody.user_ids = event.userIds;
            continueAfterCheck();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BindPhoneSuccessEvent event) {
        // Phone binding done, so later shares skip the server check.
        needBindCheck = false;
    }

    @SensorsDataInstrumented
    private void onDescriptionClicked(View view) {
        StatUtil.onEvent(61021013, eventParams);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public int topicId;

    /**
     * Requests the topic with the homework id; a failure is ignored and only a body with state 200
     * and data is applied. topicId of 0 or below shows the pick icon, an immutable topic hides
     * both icon and clear control, and a mutable one shows the clear control. A non-empty preset
     * text replaces the description and its counter, dropping anything typed.
     */
    public final void loadTopicInfo() {
        ApiClient.getInstance().getApiService().getTopicInfoWithHomework(topicId, "video", homeworkId).enqueue(new Callback<BaseResponse<TopicBaseBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<TopicBaseBean>> call, Throwable t) {}

            @Override
            public void onResponse(Call<BaseResponse<TopicBaseBean>> call, Response<BaseResponse<TopicBaseBean>> response) {
                if ((response.body() != null) && (response.body().state == 200) && (response.body().data != null)) {
                    topic = response.body().data;

                    if (topicId <= 0) {
                        topicClearLayout.setVisibility(View.GONE);
                        topicIconView.setVisibility(View.VISIBLE);
                    } else {
                        if (response.body().data.immutable) {
                            topicClearLayout.setVisibility(View.GONE);
                            topicIconView.setVisibility(View.GONE);
                        } else {
                            topicClearLayout.setVisibility(View.VISIBLE);
                            topicIconView.setVisibility(View.GONE);
                        }
                    }

                    if (ValidationUtils.isStringNotEmpty(topic.name)) {
                        topicNameView.setText(topic.name);
                    }

                    if (ValidationUtils.isStringNotEmpty(response.body().data.preset_text)) {
                        descriptionEdit.setText(response.body().data.preset_text);
                        descriptionCounter.setText(response.body().data.preset_text.length() + "/" + 60);
                    }
                }
            }
        });
    }

    public int categoryId;
    public int tagId;
    public TopicBaseBean topic;
    public TextView topicNameView;

    public String templateId;
    public String templateName;
    public int templateVip;
    public String feedDemoId;
    public String demoId;
    public String themeDemoId;
    public String classifyName;
    public ImageView topicIconView;
    public LinearLayout topicClearLayout;
    public int homeworkId;
    public String authorId;
    public String themeName;
    public LocationBean location;
    public int duration;
    public boolean editingExisting = false;
    public String tabType;
    public int uploadTotal;
    public int uploadIndex;
    public int uploadedCount;
    public LinearLayout topicEntryLayout;

    /**
     * Reads a JSON route from the message's data string, switches to its topic_id (0 when
     * missing), shows its title and the clear control at once, then reloads the topic; malformed
     * JSON is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotificationEvent event) {
        if (event.msg != null) {
            String data = event.msg.optString("data");
            try {
                JSONObject route = new JSONObject(data);
                topicId = route.optInt("topic_id");

                topicClearLayout.setVisibility(View.VISIBLE);
                topicNameView.setText(route.optString("topic_title"));
                topicIconView.setVisibility(View.GONE);
                loadTopicInfo();
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Starts true, so hasUnsavedChanges is true until thirdShare clears it.
     */
    public boolean tagChanged             = true;
    public String originalDescription;
    /**
     * Cleared by a passing check or BindPhoneSuccessEvent; while true each share asks the server
     * first.
     */
    public boolean needBindCheck        = true;
    public boolean coverChanged           = false;
    public boolean refreshOnResume        = true;
    public Map<String, String> eventParams = new HashMap<>();
    public VideoMakeEventBean videoMakeEvent = new VideoMakeEventBean();
    public ShareProxy shareHelper;

    /**
     * Runs submit work off the main thread; the network listener may shut it down and submitVideo
     * then replaces it.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();


    /**
     * Local render start; resets progress so the quit dialog waits for the first report.
     */
    @Override
    public void start() {
        encodeProgress = 0;
        LogUtil.d("ShortFilmEncodeActivity", "Local video encode start");
    }

    @Override
    public void publishProgress(int progress) {
        updateEncodeProgress(progress);
    }

    /**
     * Shared by local and cloud progress: stores the value, updates the large counter and mirrors
     * it into the float window.
     */
    public final void updateEncodeProgress(int progress) {
        encodeProgress = progress;
        updateEncodingState(progress, State.ENCODING);

        if (floatWindow != null) {
            floatWindow.setState(progress, FloatWindowView.State.ENCODING);
        }
    }

    public final void updateEncodingState(int progress, State state) {
        switch (state) {
            case ENCODING:
                // Prefixes a space before the number, e.g. 42 shows as " 42", in large text with
                // the hint visible.
                encodeProgressText.setText(" " + progress);
                encodeProgressText.setTextSize(90f);
                encodeHintView.setVisibility(View.VISIBLE);
                break;
            case ENCODING_FAIL:
                encodeProgressText.setText("生成失败");
                encodeProgressText.setTextSize(20f);
                encodeHintView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Local encode finished: size, bit rate and storage are read again from the manager before the
     * local Video is built from them.
     */
    @Override
    public void success() {
        encodeSuccess = true;
        mp4Width = encodeManager.videoWidth;
        mp4Height = encodeManager.videoHeight;
        bitRate = encodeManager.bitRate;
        position = encodeManager.position;
        storage = encodeManager.cachedPosition;
        handleEncodeSuccess();
        createLocalVideo();
    }

    @Override
    public void fail(String msg) {
        LogUtil.log("ShortFilmEncodeActivity", "Local video encode fail");
        handleEncodeFailure();
    }

    /**
     * With a float window the window is set to 100, hidden, and this screen is started again so
     * the user returns to it.
     */
    public final void handleEncodeSuccess() {
        trackEvent(20249);
        hidePreviewAndLog();

        if (floatWindow != null) {
            floatWindow.setState(100, FloatWindowView.State.ENCODING_SUCCESS);
            floatWindow.hide();
            startActivity(new Intent(MyApplication.getAppContext(), ShortFilmEncodeActivity.class));
        }
    }

    /**
     * Cloud parameters replace size and bit rate only with positive values; storage and position
     * both take the returned position.
     */
    @Override
    public void videoCloudParam(VideoCloudAskResponse eventBean) {
        if (eventBean != null) {
            tempId = eventBean.temp_id;
            storage = eventBean.position;
            position = eventBean.position;

            if (eventBean.width_pixel > 0) {
                mp4Width = eventBean.width_pixel;
            }

            if (eventBean.height_pixel > 0) {
                mp4Height = eventBean.height_pixel;
            }

            if (eventBean.bit_rate > 0) {
                bitRate = eventBean.bit_rate;
            }

            if (eventBean.async_produce == 1) {
                asyncProduceView.setVisibility(View.VISIBLE);
            } else {
                asyncProduceView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void videoCloudProgress(int progress) {
        updateEncodeProgress(progress);
    }

    /**
     * Builds the cloud Video, then fills it with the server's file info and marks it uploaded, so
     * later uploads send only the cover. Width and height are replaced only when both are nonzero,
     * and the mp4 path must be set before writeConfigFile.
     */
    @Override
    public void videoCloudSuccess(VideoCheckResponse videoCheckResponse) {
        encodeSuccess = true;
        mp4Width = encodeManager.videoWidth;
        mp4Height = encodeManager.videoHeight;
        bitRate = encodeManager.bitRate;
        position = encodeManager.position;
        storage = encodeManager.cachedPosition;
        handleEncodeSuccess();
        createVideoByCloud();
        // createVideoByCloud does not set the temp id, so it is copied here after the record
        // exists.
        video.tempId = tempId;
        video.setUploaded(Boolean.TRUE);
        video.setDuration(videoCheckResponse.duration);
        video.setMp4Path(videoCheckResponse.mp4_path);
        video.setMp4Etag(videoCheckResponse.mp4_etag);
        video.setMp4Url(videoCheckResponse.mp4_url);

        if ((videoCheckResponse.mp4_width != 0) && (videoCheckResponse.mp4_height != 0)) {
            video.setMp4Width(videoCheckResponse.mp4_width);
            video.setMp4Height(videoCheckResponse.mp4_height);
        }

        video.setRenderer(videoCheckResponse.renderer);
        video.setCloudVersion(videoCheckResponse.version);
        video.setStorage(storage);
        video.setLogoPath(logoPath);
        writeConfigFile();
    }

    /**
     * Only resets progress and logs; unlike the local fail path the screen stays open.
     */
    @Override
    public void videoCloudFail() {
        encodeProgress = 0;
        LogUtil.log("ShortFilmEncodeActivity", "Cloud video create fail");
    }

    /**
     * Builds a new Video from the fields gathered so far: not yet uploaded, short film type 5,
     * renderer set to the app version code, duration from the manager and the pending location and
     * place.
     */
    public final void createLocalVideo() {
        if (localCreated) {
            return;
        }

        localCreated = true;
        cloudCreated = false;
        video = new Video();
        video.tempId = tempId;
        video.setPublished(Boolean.TRUE);
        video.setUploaded(Boolean.FALSE);
        video.setRace("video");
        video.setMp4Width(mp4Width);
        video.setMp4Height(mp4Height);
        video.setSlideType(5); // 短片
        video.setRenderer(AppConfig.versionCode);
        video.setCloudVersion(null);
        video.setStorage(storage);
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        int videoDuration = (int)manager.getVideoDuration();
        video.setDuration(videoDuration);
        video.setMp4Url(null);

        if (ValidationUtils.isStringNotEmpty(logoPath)) {
            video.setLogoPath(logoPath);
            video.setLogoEtag(FileMd5Util.getFileMd5(AppConfig.externalDir + logoPath));
        }

        video.setLocation(location);
        resolvePlace();
    }

    /**
     * Same as createLocalVideo for the cloud path but without storage, duration or temp id, which
     * videoCloudSuccess sets afterwards.
     */
    public void createVideoByCloud() {
        if (cloudCreated) {
            return;
        }

        cloudCreated = true;
        localCreated = false;
        video = new Video();
        video.setPublished(Boolean.TRUE);
        video.setUploaded(Boolean.FALSE);
        video.setRace("video");
        video.setMp4Width(mp4Width);
        video.setMp4Height(mp4Height);
        video.setSlideType(5); // 短片
        video.setRenderer(AppConfig.versionCode);

        if (ValidationUtils.isStringNotEmpty(logoPath)) {
            video.setLogoPath(logoPath);
            video.setLogoEtag(FileMd5Util.getFileMd5(AppConfig.externalDir + logoPath));
        }

        video.setLocation(location);
        resolvePlace();
    }

    /**
     * Picks the place in order: intent place, then the manager's place, else the literal add.
     */
    public final void resolvePlace() {
        String value;

        if (ValidationUtils.isStringNotEmpty(place)) {
            value = place;
        } else {
            ShortFilmJSONManager manager = ShortFilmJSONManager.INS;

            if (ValidationUtils.isStringNotEmpty(manager.getPlace())) {
                value = manager.getPlace();
            } else {
                value = "add";
            }
        }

        video.setPlace(value);
    }
}
