/*
 * Final publish-and-share screen for a cut-out ("matting") video. It shows the cover, description,
 * hot tag, location and topic controls, then uploads the video and cover and passes the result
 * either to a share channel or to CommonShareActivity. A publish runs as a chain of asynchronous
 * steps: an optional phone-binding check, a VIP background check, channel-specific preparation,
 * upload through CloudAdapter, saving the slide on the server, creating the share object, and
 * finally the share or the hand-off. The steps pass state through fields rather than parameters,
 * mainly videoEntity, selectedChannel, shareBody, status and publishRequested, so each step reads
 * what earlier steps or UI events left there. EventBus events from other screens feed topic, hot
 * tag, phone-binding and share-target choices back in. After a direct share, finishAndJump closes
 * every screen except MainActivity.
 */
package cn.galvivo.modules.split_body.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.config.AppConfig;

import app.util2.ImageLoader;

import app.model.ItemInfo;

import app.media3.ShareProxy;
import app.util2.JsonUtils;

import app.splitbody.CropVideoUtil;
import app.splitbody.SplitBodyConstUtil;

import app.stat.DataStatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.bean.eventbus.BindPhoneSuccessEvent;
import cn.galvivo.bean.eventbus.DownloadVideoEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.evvivo.ui.dialog.CustomDialog;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.SplitBodyShareBuilder;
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
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.bean.SplitBodyVipUseCheckBean;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.activity.FriendActivity;
import cn.galvivo.ui.activity.PostAndGroupActivity;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaStoreUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.ActivityManagerUtils;
import cn.galvivo.utils.event.NotificationEvent;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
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

public class SplitBodyShareActivity extends BaseActivity implements View.OnClickListener, TextWatcher, ShareProxy.ShareCallback {

    /**
     * Grid span used only until buildChannelList first runs; buildChannelList then picks its own
     * span from the item count.
     */
    private static final int SHARE_CHANNEL_COLUMNS = 5;
    /**
     * Used only as the denominator of the word counter in afterTextChanged.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 60;

    // ── 顶部栏 ──
    private TopBar topBar;

    // ── 封面 ──
    private RoundRectImageView coverImage;
    private TextView coverLabel;

    // ── 描述 ──
    private EditText descriptionInput;
    private TextView wordCountText;

    // ── 热门标签 ──
    private TextView hotTagButton;
    private TextView hotTagLabel;

    // ── 定位 ──
    private RelativeLayout locationLayout;
    private TextView locationText;

    // ── 话题 ──
    private TextView       topicText;
    private LinearLayout   topicSelectedLayout;
    private LinearLayout   topicEntryLayout;
    private ImageView      topicIcon;
    private RelativeLayout topicSelectedIcon;

    // ── 分享渠道 ──
    private BaseRecyclerView channelList;

    // ── 分享辅助 ──
    private ShareProxy                   shareHelper;
    /**
     * Carries the chosen friend, post or group ids into ServerApi.shareVideo. It is created in
     * initChannelList, and thirdShare clears its three id lists after every share attempt.
     */
    private RequestShareBody             shareBody;
    private List<ItemInfo>               channelItems;
    /**
     * When true, onResume reloads the channels from the server. buildChannelList clears it once a
     * user is logged in and sets it again when no channel is enabled, so the reload repeats on
     * each resume until at least one channel shows.
     */
    private boolean                      hasChannels = true;
    /**
     * Channel tapped in the grid; its priority picks the branch in prepareShare. A null value or
     * priority 0 means no channel, and prepareShare then substitutes a new item with priority 15.
     */
    private ItemInfo                     selectedChannel;
    private CustomProgressDialog         progressDialog;

    /**
     * Worker pool for the upload chain and for crop-file deletion. It is created on demand and
     * recreated whenever it is found null or shut down.
     */
    private ExecutorService        executor;

    // ── 业务状态 ──
    private int        topicId   = -1;
    private Video      videoEntity;
    private LocationBean location;
    private TopicBaseBean topic;

    // ── 热门标签状态 ──
    private int categoryId;
    private int hotTagId;
    private String hotTagType;

    /**
     * Route returned with the share object. It is written on the AsyncTask's background thread in
     * thirdShare and followed by finishAndJump after the activity stack is trimmed.
     */
    private JSONObject routeJson;

    /**
     * Set only just before a direct ShareProxy share. While it is set, returning to this screen or
     * the share callback runs finishAndJump.
     */
    private boolean shouldJumpAfterShare;
    private boolean logoChanged;
    /**
     * Set by every validateAndSubmit call. After the share object is ready, this routes to
     * CommonShareActivity instead of the ShareProxy flow.
     */
    private boolean publishRequested = false;

    private VideoMakeEventBean eventBean = new VideoMakeEventBean();
    /**
     * Chooses which analytics event reportUploadSuccess sends. The exit dialog's save button sets
     * saveAndPublish, and every channel tap sets share.
     */
    private STATUS status = STATUS.share;
    /**
     * Text shown by onUploadFail. It is written by CloudAdapter's onFail and by a
     * ServerInterfaceException in uploadOrPrepare.
     */
    private String errorMessage = "";

    // ── Intent extras ──
    private String tempId;
    private String coverPath;
    private String video;
    private String place;
    private int topicIdExtra = -1;
    private String templateId;
    private String templateName;
    private String copyVideoId;
    private String authorId;
    private String demoId;
    private String feedDemoId;
    private int templateVip;
    private String themeDemoId;
    private String classifyName;
    private String themeName;
    private String storage;

    /**
     * While true, startPublish first asks the server whether a phone must be bound. It turns false
     * after a negative answer or a BindPhoneSuccessEvent, and nothing in this class sets it back
     * to true.
     */
    private boolean needBindCheck = true;

    /**
     * Copies each SplitBodyShareBuilder value into the extra that readIntentExtras reads back. The
     * "video" extra must carry a serializable Video, because the screen takes its cover and file
     * paths from it.
     */
    public static void showActivity(Activity activity, SplitBodyShareBuilder shareBuilder) {
        Intent b = new Intent(activity, SplitBodyShareActivity.class);
        b.putExtra("video", shareBuilder.getVideo());
        b.putExtra("temp_id", shareBuilder.getTemp_id());
        b.putExtra("place", shareBuilder.getPlace());
        b.putExtra("template_id", shareBuilder.getTemplate_id());
        b.putExtra("template_name", shareBuilder.getTemplate_name());
        b.putExtra("copy_video_id", shareBuilder.getCopy_video_id());
        b.putExtra("topic_id", shareBuilder.getTopic_id());
        b.putExtra("author_id", shareBuilder.getAuthor_id());
        b.putExtra("demo_id", shareBuilder.getDemo_id());
        b.putExtra("feed_demo_id", shareBuilder.getFeed_demo_id());
        b.putExtra("template_vip", shareBuilder.getTemplate_vip());
        b.putExtra("theme_demo_id", shareBuilder.getTheme_demo_id());
        b.putExtra("storage", shareBuilder.getStorage());
        activity.startActivity(b);
    }
    // ════════════════════════════════════════════════════
    //  Activity 生命周期
    // ════════════════════════════════════════════════════

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatUtil.onEvent(62008023);
        setContentView(R.layout.activity_split_body_share);
        // Extras must be read before initView, which loads the cover from videoEntity and fills
        // eventBean from these fields.
        readIntentExtras();
        initView();
        // initData needs the views created by initView: the location and topic results write into
        // them, and the channel grid is attached to channelList.
        initData();
        // Registration comes last, so no event handler can run before the views and shareBody
        // exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is also the first fill of the channel grid: initChannelList leaves the grid empty,
        // and hasChannels starts true.
        if (hasChannels) refreshUserInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The user comes back here from WeChat or QQ after a share. Because the flag is only set
        // by the ShareProxy path, CommonShareActivity launches never trigger this jump.
        if (shouldJumpAfterShare) {
            finishAndJump();
        }
    }

    @Override
    protected void onDestroy() {
        // Shutting the pool stops new tasks here. submitToServer and finishAndJump build a new
        // pool whenever they find this one shut down.
        if (executor != null) executor.shutdown();
        if (SplitBodySingleManager.INS != null) {
            if (SplitBodySingleManager.INS.mBodyMediaInfo != null &&
                    SplitBodySingleManager.INS.mBodyMediaInfo.type != null &&
                    "type_photo".equals(SplitBodySingleManager.INS.mBodyMediaInfo.type)) {
                // When the body media type is "type_photo", the file at video is deleted on exit.
                // For any other type the file is kept.
                FileUtil.INS.deleteFileOnExist(video);
            }
        }
        // Both managers' selection caches are cleared whenever the screen is destroyed, whether or
        // not a publish took place.
        SplitBodyMediaSelectManager.INSTANCE.clearCache();
        SplitBodyMediaSelectManager.BACKGROUND.clearCache();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void readIntentExtras() {
        String topicIdStr = SplitBodySingleManager.INS.mTopicId;
        // A null mTopicId maps to -1, meaning no topic. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException here.
        topicId = topicIdStr == null ? -1 : Integer.parseInt(topicIdStr);
        videoEntity     = (Video) getIntent().getSerializableExtra("video");
        tempId           = getIntent().getStringExtra("temp_id");
        place            = getIntent().getStringExtra("place");
        topicIdExtra     = getIntent().getIntExtra("topic_id", 0);
        templateId       = getIntent().getStringExtra("template_id");
        templateName     = getIntent().getStringExtra("template_name");
        copyVideoId      = getIntent().getStringExtra("copy_video_id");
        authorId         = getIntent().getStringExtra("author_id");
        demoId           = getIntent().getStringExtra("demo_id");
        feedDemoId       = getIntent().getStringExtra("feed_demo_id");
        templateVip      = getIntent().getIntExtra("template_vip", 0);
        themeDemoId      = getIntent().getStringExtra("theme_demo_id");
        classifyName     = getIntent().getStringExtra("classify_name");
        themeName        = getIntent().getStringExtra("theme_name");
        storage          = getIntent().getStringExtra("storage");

        // coverPath starts as the video's local photo path and is replaced when another cover is
        // picked. video is the resolved mp4 path, used for upload, the gallery save and cover
        // picking.
        coverPath  = videoEntity.getLocalPhotos();
        video      = FilePathUtil.resolvePath(videoEntity.getMp4Path());
    }

    // ════════════════════════════════════════════════════
    //  初始化
    // ════════════════════════════════════════════════════

    private void initView() {
        // eventBean is filled before the preview_page_exp event below and is then reused by every
        // later analytics call on this screen. Its topic_id is captured from topicId at this
        // moment.
        eventBean.setPlace(place);
        eventBean.setTopic_id(String.valueOf(topicId));
        eventBean.setTemplate_id(templateId);
        eventBean.setTemplate_name(templateName);
        eventBean.setVideo_type("matting");
        eventBean.setDemo_video_id(copyVideoId);
        eventBean.setAuthor_id(authorId);
        eventBean.setDemo_id(demoId);
        eventBean.setFeed_demo_id(feedDemoId);
        eventBean.setTemplate_vip(templateVip);
        eventBean.setTheme_demo_id(themeDemoId);
        eventBean.setClassify_name(classifyName);
        eventBean.setTheme_name(themeName);

        DataStatUtil.onDataFinderVideoMakeEvent("preview_page_exp", eventBean);

        // 顶部栏
        topBar = findViewById(R.id.topBar);
        topBar.getLeftBtn().setOnClickListener(this);
        topBar.getRightBtn().setOnClickListener(this);

        // 封面
        coverImage = findViewById(R.id.coverImage);
        coverImage.setOnClickListener(this);
        // loadCover joins the logo path to AppConfig.externalDir. For that reason,
        // onActivityResult strips the base prefix from a newly chosen cover before loading it.
        loadCover(videoEntity.getLogoPath());

        // 更换封面文字
        coverLabel = findViewById(R.id.coverLabel);
        coverLabel.setOnClickListener(this);

        // 描述
        descriptionInput = findViewById(R.id.descriptionInput);
        descriptionInput.addTextChangedListener(this);
        descriptionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatUtil.onEvent(53904022);
                }
            }
        });
        // 字数统计
        wordCountText = findViewById(R.id.wordCountText);
        wordCountText.setOnClickListener(this);

        // 热门标签按钮 + 标签展示
        hotTagButton = findViewById(R.id.hotTagButton);
        hotTagButton.setOnClickListener(this);

        // 添加热门标签布局
        RelativeLayout addHotTagLayout = findViewById(R.id.addHotTagLayout);
        addHotTagLayout.setOnClickListener(this);

        hotTagLabel = findViewById(R.id.hotTagLabel);
        hotTagLabel.setOnClickListener(this);
        // 定位
        locationLayout = findViewById(R.id.locationLayout);
        locationLayout.setOnClickListener(this);
        locationText = findViewById(R.id.locationText);
        locationText.setOnClickListener(this);

        // 话题
        topicText = findViewById(R.id.topicText);
        topicSelectedLayout = findViewById(R.id.topicSelectedLayout);
        topicSelectedLayout.setOnClickListener(this);
        topicEntryLayout = findViewById(R.id.topicEntryLayout);
        topicEntryLayout.setOnClickListener(this);
        topicIcon = findViewById(R.id.topicIcon);
        topicIcon.setOnClickListener(this);
        topicSelectedIcon = findViewById(R.id.topicSelect);
        topicSelectedIcon.setOnClickListener(this);

        // 分享渠道列表
        channelList = findViewById(R.id.shareChannelList);
        // 预填充描述
        if (ValidationUtils.isStringNotEmpty(MediaSingleInstance.INSTANCE.prefix)) {
            // The prefix is used once: after the field is filled and the caret moved to the end,
            // the prefix is emptied so it is not applied again.
            descriptionInput.setText(MediaSingleInstance.INSTANCE.prefix);
            descriptionInput.setSelection(descriptionInput.getText().length());
            MediaSingleInstance.INSTANCE.prefix = "";
        }

    }

    private void initData() {
        // Location and topic load in parallel. initChannelList runs synchronously and leaves the
        // grid empty until onResume refreshes it.
        loadLocation();
        loadTopic();
        initChannelList();
    }

    private void loadLocation() {
        // Fetches the default location off the main thread. onPostExecute always replaces location
        // with a new bean, which stays empty when the result is null or has no "name". Only a
        // named result updates the label and videoEntity.
        new AsyncTask<String, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                return ServerApi.getDefaultLocation();
            }

            @Override
            protected void onPostExecute(HashMap<String, String> result) {
                location = new LocationBean();
                if (result == null) return;
                if (result.containsKey("name")) {
                    location.name      = result.get("name");
                    location.latitude  = result.get("latitude");
                    location.longitude = result.get("longitude");
                    location.adcode    = result.get("adcode");
                    locationText.setText(location.name);
                    videoEntity.setLocation(location);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadTopic() {
        // Requests the topic for the current topicId with the "matting" type. It runs again
        // whenever a NotificationEvent changes topicId.
        ApiClient.getInstance().getApiService()
                .getTopicInfo(topicId, "matting")
                .enqueue(new Callback<BaseResponse<TopicBaseBean>>() {

                    @Override
                    public void onResponse(Call<BaseResponse<TopicBaseBean>> call,
                                           Response<BaseResponse<TopicBaseBean>> response) {
                        // Retrofit on Android delivers callbacks on the main thread, but the
                        // activity may already be closing, so views are left alone after finish or
                        // destroy.
                        if (isDestroyed() || isFinishing()) return;
                        // A missing body, a state other than 200 or empty data hides the
                        // selected-topic icon and leaves topic as it was.
                        if (response.body() == null || response.body().state != 200 || response.body().data == null) {
                            topicSelectedIcon.setVisibility(View.GONE);
                            return;
                        }
                        topic = response.body().data;
                        // The topic is stored even when topicId is 0 or below; only the UI
                        // differs. Example: topicId -1 with a valid response hides
                        // topicSelectedLayout and shows topicIcon.
                        if (topicId <= 0) {
                            topicSelectedLayout.setVisibility(View.GONE);
                            topicIcon.setVisibility(View.VISIBLE);
                        } else {
                            topicSelectedLayout.setVisibility(View.VISIBLE);
                            topicText.setText(topic.name);
                            topicIcon.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<TopicBaseBean>> call, Throwable t) {
                        if (isDestroyed() || isFinishing()) return;
                        topicSelectedIcon.setVisibility(View.GONE);
                    }
                });
    }

    private void loadCover(String logoPath) {
        // placeholder_video is shown while the image loads.
        ImageLoader.loadImageConcatenated(activity, AppConfig.externalDir, logoPath, R.drawable.placeholder_video, coverImage);
    }
// ════════════════════════════════════════════════════
    //  TextWatcher — 字数统计
    // ════════════════════════════════════════════════════

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Example: after 12 characters the counter reads "12/60". The prefix set in initView is
        // counted too, because the watcher is attached before setText runs.
        int length = s.length();
        wordCountText.setText(length + "/" + MAX_DESCRIPTION_LENGTH);
    }

    // ════════════════════════════════════════════════════
    //  OnClickListener
    // ════════════════════════════════════════════════════

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Every click reaches the Sensors tracking call after the switch, including views
        // registered in initView that have no case here, such as wordCountText and locationText.
        switch (v.getId()) {
            case R.id.topBarLeftBtn:
                onPreviewReturnClick();
                break;
            case R.id.addHotTagLayout:
            case R.id.hotTagButton:
                // A second tap on a selected hot tag clears it from the UI and removes the tag id
                // and text from videoEntity.
                if (hotTagButton.isSelected()) {
                    hotTagLabel.setVisibility(View.GONE);
                    hotTagButton.setSelected(false);
                    if (videoEntity != null) {
                        videoEntity.videoTagId = null;
                        videoEntity.videoTagText = null;
                    }
                } else {
                    // Opens the tag picker in "matting" mode. onMessageEvent(EventVideoHotTag) is
                    // what shows a chosen tag and marks this button selected.
                    HotTagSelectActivity.showActivity(SplitBodyShareActivity.this, "matting");
                }
                break;
            case R.id.hotTagLabel:
                // Reopens the picker with the current categoryId and hotTagId, which stay 0 until
                // a hot tag event sets them.
                HotTagSelectActivity.showActivity(SplitBodyShareActivity.this, "new_video", categoryId, hotTagId);
                break;
            case R.id.locationLayout:
                StatUtil.onEvent(53904023);
                requestLocationPermission();
                break;
            case R.id.topicSelectedLayout:
                // Clearing the topic only sets topic.id to 0. The topic object stays and is still
                // attached to videoEntity in validateAndSubmit and onItemClick, and topicId is not
                // changed.
                topicSelectedLayout.setVisibility(View.GONE);
                topicIcon.setVisibility(View.VISIBLE);
                topicText.setText("选择话题");
                if (topic != null) topic.id = 0;
                break;
            case R.id.topicEntryLayout:
            case R.id.topicSelect:
                StatUtil.onEvent(53904024);
                if (topic != null) {
                    // Follows the server-supplied publish route. Nothing happens if loadTopic has
                    // not stored a topic yet.
                    UnifyJumpHandler.INS.jump(activity, topic.topic_publish_route, false);
                }
                break;
            case R.id.coverImage:
            case R.id.coverLabel:
                StatUtil.onEvent(53904021);
                // onActivityResult handles request code 100 by reading a "select_path" cover path.
                SplitBodySelectLogoActivity.showActivityForResult(SplitBodyShareActivity.this, video);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // ════════════════════════════════════════════════════
    //  返回键处理
    // ════════════════════════════════════════════════════

    private void onPreviewReturnClick() {
        // The top-bar back button never finishes the screen directly; it logs the events and opens
        // the exit dialog.
        StatUtil.onEvent(53904026);
        DataStatUtil.onDataFinderVideoMakeEvent("preview_return_click", eventBean);
        showPublishDialog();
    }

    /**
     * 退出确认对话框。
     */
    private void showPublishDialog() {
        // The dialog has three buttons. Give up finishes without publishing, cancel only closes
        // the dialog, and save sets status to saveAndPublish and then runs validateAndSubmit.
        // Because the dialog is cancelable, the back key also closes it without any action.
        StatUtil.onEvent(62008024);
        CustomDialog customDialog = new CustomDialog(SplitBodyShareActivity.this,
                R.layout.dialog_activity_publish, R.style.customDialogStyle,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0);
        customDialog.setCancelable(true);
        customDialog.findViewById(R.id.tv_content_publish_dialog_give_up)
                .setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        StatUtil.onEvent(62008025);
                        DataStatUtil.onDataFinderVideoMakeEvent("preview_return_popup_edit", eventBean);
                        customDialog.dismiss();
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        customDialog.findViewById(R.id.tv_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        StatUtil.onEvent(62008027);
                        customDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        customDialog.findViewById(R.id.tv_save_publish)
                .setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        StatUtil.onEvent(62008026);
                        // status must be set first, because reportUploadSuccess reads it after the
                        // upload to choose preview_return_popup_publish.
                        status = STATUS.saveAndPublish;
                        validateAndSubmit();
                        // validateAndSubmit only starts asynchronous work, so the dialog closes
                        // right away while the publish continues.
                        customDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        customDialog.show();
    }

    // ════════════════════════════════════════════════════
    //  发布验证与提交
    // ════════════════════════════════════════════════════

    private void validateAndSubmit() {
        // Once set, any later successful share object opens CommonShareActivity rather than a direct
        // third-party share, even if the share was started from a channel.
        publishRequested = true;
        String description = descriptionInput.getText().toString();
        // An empty description is replaced by the default title, so an empty field alone does not
        // stop publishing.
        if (TextUtils.equals("", description)) {
            description = "我的彩视音乐相册";
        }
        if (ValidationUtils.isStringEmpty(description)) {
            ToastUtils2.showShortToast(activity, "您还没有添加作品描述呢！");
            return;
        }
        // coverPath comes from the Video extra or the cover picker. When it is empty, publishing
        // stops with a toast.
        if (ValidationUtils.isStringEmpty(coverPath)) {
            ToastUtils2.showShortToast(activity, "您还没有添加作品封面呢！");
            return;
        }
        // The name and topic are written into videoEntity now, because uploadOrPrepare later sends
        // videoEntity through saveSlide.
        videoEntity.setName(description);
        if (topic != null) videoEntity.setTopicBaseBean(topic);
        startPublish();
    }

    private void startPublish() {
        // If the server says a phone must be bound, BindPhoneActivity opens and this attempt ends.
        // A negative answer clears needBindCheck and continues to checkVipUse. A network failure
        // or an empty body only closes the progress dialog, so the user has to start again.
        if (needBindCheck) {
            AppUtil.safeDismiss(progressDialog);
            // Dismissing before showing keeps a single progress dialog referenced by
            // progressDialog.
            progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.loading_tips_6));
            ApiClient.getInstance().getApiService().checkNeedBindPhone("video_share").enqueue(new Callback<BaseResponse<CheckNeedBindPhone>>() {
                @Override
                public void onFailure(Call<BaseResponse<CheckNeedBindPhone>> call, Throwable t) {
                    AppUtil.safeDismiss(progressDialog);
                }

                @Override
                public void onResponse(Call<BaseResponse<CheckNeedBindPhone>> call, Response<BaseResponse<CheckNeedBindPhone>> response) {
                    AppUtil.safeDismiss(progressDialog);
                    if (response.body() != null && response.body().data != null) {
                        if (response.body().data.need_bind_phone) {
                            BindPhoneActivity.showActivity(activity, "video_share", false);
                        } else {
                            needBindCheck = false;
                            checkVipUse();
                        }
                    }
                }
            });
        } else {
            checkVipUse();
        }
    }

    private void checkVipUse() {
        // Asks whether the template uses a VIP background. A null body, a network failure and an
        // exception while enqueuing all continue to prepareShare, so on this path only the
        // dialog's cancel button stops publishing.
        final Call<BaseResponse<SplitBodyVipUseCheckBean>> apiCall = ApiClient.getInstance().getApiService()
                .checkMattingVipUse(tempId, templateId);
        LogUtil.debug("SplitBodyShareActivity", "checkVipUse mTempId = " + tempId + ", templateId: " + templateId);
        try {
            apiCall.enqueue(new Callback<BaseResponse<SplitBodyVipUseCheckBean>>() {
                @Override
                public void onResponse(Call<BaseResponse<SplitBodyVipUseCheckBean>> call, Response<BaseResponse<SplitBodyVipUseCheckBean>> apiResponse) {
                    if (apiResponse == null || apiResponse.body() == null || apiResponse.body().data == null) {
                        LogUtil.debug("SplitBodyShareActivity", "checkVipUse fail");
                        prepareShare();
                        return;
                    }
                    final SplitBodyVipUseCheckBean bean = apiResponse.body().data;
                    LogUtil.debug("SplitBodyShareActivity", bean.toString());
                    // The dialog appears only when both flags are true; otherwise publishing goes
                    // on. The dialog is posted to the UI handler, and its confirm button resumes
                    // at prepareShare.
                    if (bean.is_vip_background && bean.show_alert) {
                        MyApplication.getUiHandler().post(() -> showVipDialog(bean));
                    } else {
                        prepareShare();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<SplitBodyVipUseCheckBean>> call, Throwable t) {
                    prepareShare();
                }

                private void showVipDialog(SplitBodyVipUseCheckBean data) {
                    showVipCountDialog(data.available_count);
                }
            });
        } catch (Exception e) {
            prepareShare();
        }
    }

    private void prepareShare() {
        // When no channel is chosen, as on the exit-dialog path, a new item with priority 15 is
        // stored and the upload starts right away. thirdShare later passes 15 to shareVideo as the
        // channel.
        if (selectedChannel == null || selectedChannel.priority == 0) {
            selectedChannel = new ItemInfo();
            selectedChannel.priority = 15;
            submitToServer();
            return;
        }
        // Friend (16) and group or post (18) channels open a picker when no targets are set yet,
        // and the upload then starts from onMessageEvent(SelectGroupOrUserPostEvent). Channels 1
        // and 2 need WeChat installed, and 6 and 7 need QQ. Any other priority does nothing.
        switch (selectedChannel.priority) {
            case 16:
                // When user_ids already holds ids, this case does nothing and no upload starts
                // here.
                if (ValidationUtils.isCollectionEmpty(shareBody.user_ids)) {
                    Integer selfUserId = ServerHandler.getCurrentUserId();
                    Intent intentFriend = new Intent(activity, FriendActivity.class);
                    intentFriend.putExtra("byUserId", selfUserId);
                    intentFriend.putExtra("topTitle", getString(R.string.alert_dialog_sharefriend_serial_share));
                    startActivity(intentFriend);
                }
                break;
            case 18:
                if (ValidationUtils.isCollectionEmpty(shareBody.post_ids) && ValidationUtils.isCollectionEmpty(shareBody.group_ids)) {
                    PostAndGroupActivity.showActivity(activity, true, ServerHandler.getCurrentUserId(), shareBody.kind);
                }
                break;
            case 1:
            case 2:
                if (!ShareProxy.isWeChatInstalled()) {
                    ToastUtils2.showShortToast("请先安装微信客户端");
                    return;
                }
                submitToServer();
                break;
            case 6:
            case 7:
                if (!ShareProxy.isQqInstalled()) {
                    ToastUtils2.showShortToast("请先安装QQ客户端");
                    return;
                }
                submitToServer();
                break;
            default:
                break;
        }
    }

    /**
     * Runs after a successful save. It builds the share object on a background thread from the
     * server id and the channel priority, then on the main thread either opens CommonShareActivity
     * or starts the direct share.
     */
    public void thirdShare() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("正在准备分享...");
        }
        new AsyncTask<String, Void, Integer>() {
            ShareObject shareObject;

            @Override
            protected Integer doInBackground(String... params) {
                Slide slide = videoEntity;

                shareObject = ServerApi.shareVideo(slide.getIdInServer(), selectedChannel.priority,
                        true, true, true, null, shareBody, null, "new_album");
                if (shareObject != null) {
                    // mini_path comes from ShareProxy.getMiniPicPath, using the slide's logo path
                    // and the returned logo_url. The channel and share_type are then set on the
                    // object before sharing.
                    String pdir = shareHelper.getMiniPicPath(slide.getLogoPath(), shareObject.logo_url);
                    shareObject.mini_path = pdir;
                    shareObject.channel = selectedChannel.priority;
                    shareObject.share_type = "normal";
                    routeJson = shareObject.routeJSONObject;
                    return 1;
                } else {
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Whatever the result, the grid is rebuilt and every target id list is cleared, so
                // the next friend or group share asks for targets again.
                buildChannelList();
                shareBody.post_ids = null;
                shareBody.user_ids = null;
                shareBody.group_ids = null;
                AppUtil.safeDismiss(progressDialog);
                // A result of -1 only closes the progress dialog. The user stays on this screen
                // with the slide already saved through saveSlide.
                if (result == 1) {
                    if (publishRequested) {
                        launchShareActivity();
                    } else {
                        // Set before sharing, so finishAndJump runs from onRestart or from
                        // onShareComplete.
                        shouldJumpAfterShare = true;
                        shareHelper.share(shareObject, SplitBodyShareActivity.this);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ════════════════════════════════════════════════════
    //  提交服务器 — 封面 + MP4 上传
    // ════════════════════════════════════════════════════

    private void submitToServer() {
        // The pool is created on demand and recreated after any shutdown. A video that already has
        // a server id first has its upload state synced; if the sync fails, the chain stops with
        // the dialog closed.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        AppUtil.safeDismiss(progressDialog);
        progressDialog = AppUtil.showProgressDialog(activity, "正在提交视频...");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null or non-positive server id leaves nothing to sync, so the upload starts
                // directly.
                if (videoEntity.getIdInServer() != null && videoEntity.getIdInServer() > 0) {
                    boolean done = ServerApi.syncSlideUploadState(videoEntity);
                    if (done) {
                        uploadFiles();
                    } else {
                        AppUtil.safeDismiss(progressDialog);
                    }
                } else {
                    uploadFiles();
                }
            }
        });
    }

    /**
     * Runs on the executor thread; only the dialog is posted to the UI thread. The mp4 is included
     * only while videoEntity is not marked uploaded, and the cover is always included, so after a
     * video upload has succeeded only the cover is sent.
     */
    private void uploadFiles() {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                showUploadingDialog();
            }
        });
        final List<UploadFile> files = new ArrayList<>();
        if (!videoEntity.getUploaded()) {
            UploadFile videoFile = new UploadFile(
                    MyApplication.getToString(R.string.dialog_content_upload_file_tip_10),
                    videoEntity.getMp4Path(),
                    UploadFile.FILE_TYPE.sp);
            videoFile.setLocalPath(video);
            files.add(videoFile);
        }
        UploadFile coverFile = new UploadFile(
                MyApplication.getToString(R.string.dialog_content_upload_file_tip_7),
                videoEntity.getLogoPath(),
                UploadFile.FILE_TYPE.fmtp);
        // The cover file comes from coverPath, which the cover picker may have replaced since the
        // screen opened.
        coverFile.setLocalPath(FilePathUtil.resolvePath(coverPath));
        files.add(coverFile);
        // The "storage" extra chooses the upload target.
        CloudAdapter.INSTANCE.getSignAndUpload(files, storage, "video", new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onProgress(int progress) {
                if (progressDialog == null) return;
                // Updates are posted to the UI handler and are dropped while progressDialog is
                // null.
                MyApplication.getUiHandler().post(() -> progressDialog.updateProgress(progress));
            }

            @Override
            public void onResult(boolean success, UploadFile file) {
                if (success) {
                    // On success the server paths are matched back by md5. A file whose md5 equals
                    // the mp4 etag becomes the mp4 path, and one equal to the logo etag becomes
                    // the logo path; a file matching neither changes nothing. oss_video is 1 only
                    // when storage is "oss".
                    videoEntity.setUploaded(true);
                    videoEntity.setStorage(file.storage);
                    videoEntity.setOss_video("oss".equals(file.storage) ? 1 : 0);
                    for (UploadFile f : files) {
                        if (f.md5.equals(videoEntity.getMp4Etag())) {
                            videoEntity.setMp4Path(f.serverPath);
                        } else if (f.md5.equals(videoEntity.getLogoEtag())) {
                            videoEntity.setLogoPath(f.serverPath);
                        }
                    }
                    // uploadOrPrepare runs in place on this callback's thread, including its
                    // saveSlide server call.
                    uploadOrPrepare();
                } else {
                    notifyUploadFailed();
                }
            }

            @Override
            public void onFail(String errMsg) {
                errorMessage = errMsg;
                notifyUploadFailed();
            }
        });
    }

    private void uploadOrPrepare() {
        try {
            // Sends videoEntity, which now carries the uploaded paths plus the description, topic,
            // location and hot tag set earlier. A false result and a ServerInterfaceException both
            // end in notifyUploadFailed.
            boolean saved = ServerApi.saveSlide(videoEntity);
            if (saved) {
                reportUploadSuccess();
            } else {
                notifyUploadFailed();
            }
        } catch (ServerInterfaceException e) {
            errorMessage = e.getMessage();
            LogUtil.error(e);
            notifyUploadFailed();
        }
    }

    private void notifyUploadFailed() {
        // Failures come from worker or callback threads, so the dialog and toast work is posted to
        // the UI handler.
        MyApplication.getUiHandler().post(() -> onUploadFail());
    }

    private void onUploadFail() {
        LogUtil.debug("SplitBodyShareActivity", "uploadFail: " + errorMessage);
        // This ends the chain: the progress dialog closes and errorMessage is shown, with no
        // automatic retry.
        AppUtil.safeDismiss(progressDialog);
        ToastUtils2.showShortToast(activity, errorMessage);
    }

    private void reportUploadSuccess() {
        // onUploadSuccess is posted first. The analytics event then records the server id and the
        // status set by the entry point. Example: after the exit dialog's save button, status is
        // saveAndPublish and preview_return_popup_publish is sent.
        MyApplication.getUiHandler().post(() -> onUploadSuccess());
        VideoMakeEventBean bean = eventBean;
        if (videoEntity != null && videoEntity.getIdInServer() != null) {
            bean.setVideo_id(String.valueOf(videoEntity.getIdInServer()));
        }
        if (status == STATUS.saveAndPublish) {
            DataStatUtil.onDataFinderVideoMakeEvent("preview_return_popup_publish", bean);
        } else if (status == STATUS.share) {
            DataStatUtil.onDataFinderVideoMakeEvent("preview_share_click", bean);
        }
    }

    private void onUploadSuccess() {
        AppUtil.safeDismiss(progressDialog);
        // The share step starts only from here, after saveSlide has succeeded.
        thirdShare();
    }

    public static void trackPublishEvent() {
        // Deletes the crop files under SplitBodyConstUtil.matteDir. finishAndJump runs it on the
        // executor, off the main thread.
        CropVideoUtil.deleteCropFiles(SplitBodyConstUtil.matteDir);
    }

    private void finishAndJump() {
        // Finishes the direct-share flow: it saves the video to the gallery, posts the tab-switch,
        // refresh and hot-tag events, deletes crop files in the background and reports the gallery
        // result, then trims the stack and follows routeJson.
        boolean saved = MediaStoreUtil.saveVideoToDcim(SplitBodyShareActivity.this, video, coverPath, videoEntity.getDuration());
        SwitchMainTabEventEntity entity = new SwitchMainTabEventEntity(0);
        EventBus.getDefault().post(entity);

        EventBus.getDefault().post(new RefreshMainTabEventEntity(2, "recommend", "hot", "", 1));
        EventBus.getDefault().post(new HotSelectEvent(hotTagType));

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SplitBodyShareActivity.trackPublishEvent();
            }
        });
        EventBus.getDefault().post(new DownloadVideoEvent(false, saved, video, coverPath, videoEntity.getDuration()));
        // 关闭二级页面，只保留首页
        ActivityManagerUtils.INS.finishAllBut(MainActivity.class);
        // When no route came back with the share object, only the stack trim happens.
        if (routeJson != null) {
            UnifyJumpHandler.INS.jump(ActivityUtils.getTopActivity(), routeJson, false);
        }
    }

    private void launchShareActivity() {
        // Saves to the gallery before leaving; the result goes along in the "save_video" bundle,
        // and the share sheet opens on the published video by its id.
        boolean saved = MediaStoreUtil.saveVideoToDcim(SplitBodyShareActivity.this, video, coverPath, videoEntity.getDuration());
        Intent shareIntent = new Intent(activity, CommonShareActivity.class);
        RequestShareBody body = new RequestShareBody();
        // The id is read from videoEntity after saveSlide, and this method runs only after
        // thirdShare built a share object.
        body.id = "" + videoEntity.getIdInServer();
        body.kind = "video";
        body.place = "new_album";
        shareIntent.putExtra("mRequestShareBody", JsonUtils.toJson2(body));
        shareIntent.putExtra("publish", true);
        shareIntent.putExtra("createLocal", false);
        shareIntent.putExtra("createPath", video);
        shareIntent.putExtra("hot_tag_type", hotTagType);
        Bundle bdl = new Bundle();
        bdl.putString("logo_path", videoEntity.getLogoPath());
        bdl.putBoolean("real_download", false);
        bdl.putBoolean("save_success", saved);
        // 保存到相册的结果
        shareIntent.putExtra("save_video", bdl);
        startActivity(shareIntent);
        // This screen finishes right away, so onRestart's jump cannot run on this path, and
        // onDestroy does the cleanup.
        finish();
    }

    private void showUploadingDialog() {
        AppUtil.safeDismiss(progressDialog);
        // The message follows the same uploaded flag that uploadFiles checks when it decides
        // whether to include the mp4.
        if (!videoEntity.getUploaded()) {
            progressDialog = AppUtil.showProgressDialog(activity, "正在上传视频和封面");
        } else {
            progressDialog = AppUtil.showProgressDialog(activity, "正在上传封面");
        }
    }

    // ════════════════════════════════════════════════════
    //  分享渠道列表
    // ════════════════════════════════════════════════════

    private void initChannelList() {
        // shareBody is created here, so this must run before prepareShare or a share-target event
        // reads it. The grid starts with an empty list that buildChannelList fills later.
        shareBody = new RequestShareBody();
        channelItems = new ArrayList<>();
        channelList.setLayoutManager(new GridLayoutManager(SplitBodyShareActivity.this, SHARE_CHANNEL_COLUMNS));
        channelList.setUnifyListener(new ShareChannelAdapter());
        channelList.getItemAdapter().setData(channelItems);
        channelList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each cell gets an 11dp top gap, the first row included.
                outRect.top = AppUtil.dp2px(11.0F);

            }
        });
        // The ShareProxy is bound to this activity; thirdShare passes the activity as its
        // ShareCallback on each share.
        shareHelper = new ShareProxy(SplitBodyShareActivity.this);
    }




    // ════════════════════════════════════════════════════
    //  用户信息刷新
    // ════════════════════════════════════════════════════

    private void refreshUserInfo() {
        // Reloads the channel settings on a background thread and rebuilds the grid on the main
        // thread. The Boolean result is always null and is ignored.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                ServerApi.refreshShareChannels();
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                buildChannelList();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void buildChannelList() {
        // Five Settings flags each add one channel with its priority: 18 group, 16 friend, 1 and 2
        // for the WeChat pair, and 6 for QQ. The list is cleared first, so repeated calls never
        // add duplicates.
        if (ServerHandler.isLoggedIn()) {
            hasChannels = false;
        }
        channelItems.clear();
        Settings settings = Settings.getInstance();

        if (settings.isFirstRunDone()) {
            channelItems.add(new ItemInfo("群组", R.drawable.share_channel_group_selectable, 18));
        }
        if (settings.isAutoPlayEnabled()) {
            channelItems.add(new ItemInfo("彩友", R.drawable.share_channel_friend_selectable, 16));
        }
        if (settings.isHasUnreadNotice()) {
            channelItems.add(new ItemInfo("朋友圈", R.drawable.share_channel_friendcircle_selectable, 1));
        }
        if (settings.isRedPointShown()) {
            channelItems.add(new ItemInfo("微信", R.drawable.share_channel_wechat_selectable, 2));
        }
        if (settings.isHasNewMessage()) {
            channelItems.add(new ItemInfo("QQ", R.drawable.share_channel_qq_selectable, 6));
        }

        int itemCount = channelItems.size();
        // The span equals the item count for 1 to 4 items and is 5 otherwise. Example: three
        // enabled channels give a 3-column grid, while zero channels give 5 columns and set
        // hasChannels so the next onResume reloads.
        channelList.setLayoutManager(new GridLayoutManager(SplitBodyShareActivity.this,
                itemCount <= 4 && itemCount != 0 ? itemCount : 5));
        if (itemCount == 0) hasChannels = true;
        channelList.getItemAdapter().setData(channelItems);
    }

    // ════════════════════════════════════════════════════
    //  EventBus — 群组/帖子/好友选择回调
    // ════════════════════════════════════════════════════

    @Override
    public void onShareComplete() {
        // ShareProxy callback. Like onRestart, it jumps only when the direct-share path set
        // shouldJumpAfterShare.
        if (shouldJumpAfterShare) {
            finishAndJump();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BindPhoneSuccessEvent event) {
        // Only the flag changes and the publish does not resume by itself; on the next tap,
        // startPublish goes straight to checkVipUse.
        needBindCheck = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotificationEvent event) {
        // Reads a topic from the event's "data" string. A missing or malformed value makes the
        // JSONObject constructor throw JSONException, which is printed and otherwise ignored.
        JSONObject msgObj = event.msg;
        if (msgObj == null) return;
        String strData = msgObj.optString("data");
        try {
            JSONObject data = new JSONObject(strData);
            // optInt gives 0 when topic_id is absent. The UI switches to the selected state at
            // once, and loadTopic hides it again for ids of 0 or below once its request succeeds.
            topicId = data.optInt("topic_id");
            topicSelectedLayout.setVisibility(View.VISIBLE);
            topicText.setText(data.optString("topic_title"));
            topicIcon.setVisibility(View.GONE);
            loadTopic();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventVideoHotTag tag) {
        // The label shows "category | tag". Example: category "Dance" with tag "Street" gives
        // "Dance | Street", and videoEntity receives the tag id and that text. categoryId,
        // hotTagType and hotTagId keep their old values when the matching part of the event is
        // null.
        hotTagLabel.setVisibility(View.VISIBLE);
        hotTagButton.setSelected(true);
        String hotCate = null;
        if (tag.cateGory != null) {
            categoryId = tag.cateGory.category_id;
            hotCate = tag.cateGory.category_title;
            hotTagType = tag.cateGory.tab_type;
        }
        if (tag.tag != null) {
            hotTagId = tag.tag.tag_id;
            hotCate = hotCate + " | " + tag.tag.tag_title;
            if (videoEntity != null) {
                videoEntity.videoTagId = hotTagId;
                videoEntity.videoTagText = hotCate;
            }
        }
        hotTagLabel.setText(hotCate);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectGroupOrUserPostEvent event) {
        // Only the first non-empty list is stored, in the order groups, posts, users, and then the
        // upload starts. An event with all lists empty does nothing. The ids travel in shareBody
        // into shareVideo.
        if (ValidationUtils.isCollectionNotEmpty(event.groupIds)) {
            shareBody.group_ids = event.groupIds;
            submitToServer();
        } else if (ValidationUtils.isCollectionNotEmpty(event.postIds)) {
            shareBody.post_ids = event.postIds;
            submitToServer();
        } else if (ValidationUtils.isCollectionNotEmpty(event.userIds)) {
            shareBody.user_ids = event.userIds;
            submitToServer();
        }
    }

    // ════════════════════════════════════════════════════
    //  Activity 结果回调
    // ════════════════════════════════════════════════════

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 26 is the location picker opened by requestLocationPermission. Type 1 clears the
        // location and hides the label, and type 0 builds a new LocationBean from the POI extras.
        // Any other type, or a null intent, leaves the location as it was.
        if (requestCode == 26) {
            if (data != null) {
                int type = data.getIntExtra("type", -1);
                if (type == 1) { // 不显示位置
                    location = null;
                    locationText.setVisibility(View.GONE);
                    if (videoEntity != null) videoEntity.setLocation(location);
                } else if (type == 0) { // POI 选择结果
                    location = new LocationBean();
                    location.poi_id    = data.getStringExtra("poi_id");
                    location.adcode     = data.getStringExtra("adcode");
                    location.latitude  = data.getStringExtra("latitude");
                    location.longitude = data.getStringExtra("longitude");
                    location.name      = data.getStringExtra("name");
                    locationText.setVisibility(View.VISIBLE);
                    locationText.setText(location.name);
                    if (videoEntity != null) videoEntity.setLocation(location);
                }
            }
        } else if (requestCode == 100 && data != null) {
            // The cover is loaded and stored as the logo path with its base prefix stripped. The
            // full path stays in coverPath and localPhotos, and uploadFiles reads the cover file
            // from coverPath.
            coverPath = data.getStringExtra("select_path");
            loadCover(FilePathUtil.stripBasePrefix(coverPath));
            videoEntity.setLogoPath(FilePathUtil.stripBasePrefix(coverPath));
            videoEntity.setLocalPhotos(coverPath);
            logoChanged = true;
        }
    }

    /**
     * 请求定位权限，成功后跳转位置选择页面。
     */
    private void requestLocationPermission() {
        // Asks only for fine location. The picker opens under request 26 once the permission is
        // granted.
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean(
                Manifest.permission.ACCESS_FINE_LOCATION,
                activity.getString(R.string.permission_room_3),
                activity.getString(R.string.permission_room_3_title)));
        PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                Intent intent = new Intent(SplitBodyShareActivity.this, SelectLocationActivity.class);
                SplitBodyShareActivity.this.startActivityForResult(intent, 26);
            }

            @Override
            public void onDenied(@NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                // On denial, only a tip dialog is shown; the location stays as it was.
                DialogUtils.showTipDialog(SplitBodyShareActivity.this,
                        "请在设置中开启定位权限");
            }
        });
    }

    private void showVipCountDialog(int availableCount) {
        // Returns without showing anything when the activity is no longer alive.
        if (!ActivityUtils.isActivityAlive(this)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        SplitBodyBackgroundBean backgroundBean = SplitBodySingleManager.INS.mBGTemplate;
        // background_Id is the current background template's id, or an empty string when there is
        // none. The same map goes to the shown, confirm and cancel events.
        map.put("background_Id", backgroundBean != null
                ? String.valueOf(backgroundBean.template_id) : "");
        StatUtil.onEvent(62008007, map);
        CommonDialog customDialog = new CommonDialog(this,
                R.style.commonDialogStyle);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setTitle("当前作品使用会员背景，是否消耗1次使用次数兑换");
        String content = "今日剩余使用次数：" + availableCount + "次";
        SpannableString spannableString;
        spannableString = new SpannableString(content);
        int targetColor = Color.parseColor("#FFF0201E");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(targetColor);
        // The span covers the full-width colon through the end of the text. Example: with
        // availableCount 3 the text ends in "：3次", and that part is drawn in targetColor.
        spannableString.setSpan(foregroundColorSpan, content.indexOf("："), content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        customDialog.setRichText(spannableString);
        customDialog.setConfirmText("确定");
        customDialog.setCancelText("取消");
        customDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                StatUtil.onEvent(62008009,
                        map);
                // Confirm continues the same chain at prepareShare.
                prepareShare();
            }

            @Override
            public void onCancel() {
                StatUtil.onEvent(62008008, map);
                // Cancel ends the chain here and closes any progress dialog still showing.
                AppUtil.safeDismiss(progressDialog);
            }
        });
        MyApplication.getUiHandler().post(() -> SplitBodyShareActivity.showDialogSafely(customDialog));
    }

    public static void showDialogSafely(CommonDialog dialog) {
        // Shows the dialog through AppUtil.safeShow; the posted lambda in showVipCountDialog calls
        // it.
        AppUtil.safeShow(dialog);
    }

    // ════════════════════════════════════════════════════
    //  枚举
    // ════════════════════════════════════════════════════

    public enum STATUS {
        /**
         * Entry point of the current publish, read by reportUploadSuccess to choose its analytics
         * event.
         */
        saveAndPublish, share
    }

    // ──────────────────────────────────────────────
    //  分享渠道适配器
    // ──────────────────────────────────────────────

    public class ShareChannelAdapter implements BaseRecyclerView.AdapterCallback<ItemInfo, ShareChannelAdapter.ChannelViewHolder> {

        @Override
        public int getLayoutId() {
            return R.layout.share_channel_item_new;
        }

        @Override
        public void bindViewHolder(ChannelViewHolder holder, int position, ItemInfo item, int screenWidth) {
            // item.code is the drawable id for the icon, and item.priority is the channel number
            // that prepareShare switches on.
            holder.iconView.setImageResource(item.code);
            holder.labelView.setText(item.name);
        }

        @Override
        public void onItemClick(View view, ItemInfo item) {
            // Repeats validateAndSubmit's checks, but also records the tapped channel and requires
            // a login first. publishRequested is left as it is.
            if (isFastDoubleClick()) return;
            status = STATUS.share;
            Map<String, String> statMap = new HashMap<>();
            statMap.put("channel", "" + item.priority);
            StatUtil.onEvent(53904025, statMap);
            String desc = descriptionInput.getText().toString();
            if (TextUtils.equals("", desc)) desc = "我的彩视音乐相册";
            if (ValidationUtils.isStringEmpty(desc)) {
                ToastUtils2.showShortToast(activity, "您还没有添加作品描述呢！");
                return;
            }
            if (ValidationUtils.isStringEmpty(coverPath)) {
                ToastUtils2.showShortToast(activity, "您还没有添加作品封面呢！");
                return;
            }
            selectedChannel = item;
            videoEntity.setName(desc);
            if (topic != null) videoEntity.setTopicBaseBean(topic);
            // The name and topic are already written when the login check fails, so they stay on
            // videoEntity if the user logs in and taps again.
            if (!ensureLoggedIn()) return;
            startPublish();
        }

        @Override
        public ChannelViewHolder createViewHolder(View view) {
            return new ChannelViewHolder(view);
        }

        public class ChannelViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView  labelView;

            public ChannelViewHolder(View itemView) {
                super(itemView);
                // Each cell layout must contain iconH and nameH views.
                iconView  = itemView.findViewById(R.id.iconH);
                labelView = itemView.findViewById(R.id.nameH);
            }
        }
    }

    // ──────────────────────────────────────────────
    //  登录检查
    // ──────────────────────────────────────────────

    private boolean ensureLoggedIn() {
        // When no user is logged in, the login screen opens and false is returned; the tap is not
        // replayed after login.
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(activity, true, false);
            return false;
        }
        return true;
    }

}
