/*
 * Lets the user record a voice take of up to 13 seconds over a restored old photo, add an optional
 * title, and then submit both to a cloud render that produces a video. onCreate reads the intent
 * extras and builds the views. It also starts two async fetches that fill location and topicBean
 * for later use. The record button steps recordState through startRecord and stopRecord, and a
 * CountDownTimer caps each take. The create button runs requestHdInfo, then the quality choice,
 * then startCreateTask, which hands a CloudPhotoCreateRequest to VideoMaker; its callbacks build a
 * Video and open the preview or a share route. recordPath and recordDuration carry the take into
 * the request, while skipResult and isVideoReady let the abandon dialog hold a result that arrives
 * while it is open.
 */
package cn.galvivo.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.im.chat.VoiceRecorder;

import analytics2.StatUtil;

import app.config.AppConfig;

import app.stat.DataStatUtil;

import app.util2.ImageLoader;

import app.media3.ResourcePaths;

import app.media3.VideoMaker;

import api.ApiClient;

import keyboard.KeyboardHeightHelper;

import popup.PopItem;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.OldPhotoVideoCheckResponse;
import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.album_new.model.bean.VideoHDResponse;
import cn.galvivo.modules.album_new.ui.dialog.VideoHDSelectDialog;
import cn.galvivo.modules.album_new.ui.dialog.VideoHDTipDialog;
import cn.galvivo.modules.main.model.bean.LocationBean;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskDetailResBean;
import cn.galvivo.modules.oldphoto.utils.OldPhotoDialogs;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoCreateData;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoCreateRequest;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoRecordBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoSegmentBean;
import cn.galvivo.modules.short_film.bean.cloud.PhotoAskBean;
import cn.galvivo.modules.short_film.view.CustomCircleProgressBar;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.LengthInputFilter;
import app.util2.StringUtil;
import cn.galvivo.util.ToastUtils2;
import audio.MusicPlayer;
import cn.galvivo.utils.ActivityManagerUtils;

import cn.galvivo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 说明：老照片录音并生成视频的页面
 */
public class FixedPhotoAlbumActivity extends BaseActivity implements View.OnClickListener, TextWatcher, VideoMaker.VideoMakeCallback {

    public static final String VIDEO = "video";
    public static final String HD_VIDEO = "hd_video";
    /**
     * Parsed with Integer.parseInt in startCreateTask, so it must hold a numeric string by the
     * time a render starts.
     */
    private String taskId;
    /**
     * Rotation in degrees: the image view uses it as is, and buildCreateData turns it into quarter
     * turns with integer division (270 gives 3, 45 gives 0).
     */
    private int degree;
    /**
     * Read from the intent; when it is null the create button does nothing, and buildCreateData
     * reads it without a null check.
     */
    private PhotoTaskDetailResBean taskDetail;
    private RoundRectImageView photoImage;
    private String templateId;
    /**
     * Holds the last successful render response so the abandon dialog's handlers can open it after
     * the dialog closes.
     */
    private OldPhotoVideoCheckResponse checkResponse;
    // 控件
    private View loadingView;
    private TextView encodingText;
    private TextView encodingHint;
    private CustomCircleProgressBar circleProgress;
    private RelativeLayout deleteLayout;
    private RelativeLayout recordLayout;
    private TextView recordLabel;
    private TextView secondsText;
    private ImageView progressTrack;
    private View progressFill;
    private View stopLayout;
    private TextView hintText;
    private EditText startCreate;
    private ImageView recordIcon;
    private RelativeLayout playLayout;
    private ImageView playIcon;
    // 变量
    private int recordState = 0; // 录音状态，0 未录音，1 录音中，2 录音结束
    /**
     * A new timer is created by refreshUI for each successful start; it ends the take after 13
     * seconds and is cancelled by stopRecord and finish.
     */
    private CountDownTimer recordTimer;
    /**
     * Elapsed milliseconds of the current take, updated on each timer tick; buildCreateData
     * divides it by 1000 to get seconds.
     */
    private float recordDuration;
    private VoiceRecorder voiceRecorder;
    /**
     * Created lazily in startMediaRecord and released and nulled on stop or on a failed start, so
     * a non-null value means a recorder that may still be running.
     */
    private MediaRecorder mediaRecorder;
    private boolean isActive = false;
    /**
     * Becomes true only after player.start succeeds; resetPlayer returns early while it is false,
     * so this flag decides whether the player gets released.
     */
    private boolean isPlaying;
    private MediaPlayer player;
    private KeyboardHeightHelper keyboardWatcher;
    private LengthInputFilter inputFilter;
    private VideoMaker videoMaker;
    /**
     * Device id, video type and, when a user is logged in, the vip value; sent with the event
     * logged when the quality dialog is cancelled.
     */
    private Map<String, String> extraParams = new HashMap<>();
    private boolean fromFixed;
    private String place;
    private String demoId;
    private String demoVideoId;
    private String templateId2;
    private String classifyName;
    private String themeName;
    /**
     * Filled in initView from the intent extras and reported when the creating overlay appears and
     * when the user abandons.
     */
    private VideoMakeEventBean eventBean = new VideoMakeEventBean();
    private String templateName;
    /**
     * Set by startCreateTask and copied into both the render request and the built Video.
     */
    private int hdLevel; // 30 为fhd，20为hd，10为普通
    /**
     * Path of the latest successful take; an empty string means no take, and confirmDeleteRecord
     * resets it to empty after removing the file.
     */
    private String recordPath = "";
    /**
     * Set to true when the quit button opens the abandon dialog; while it is true,
     * videoCouldSuccess stores the result without opening the preview.
     */
    private boolean skipResult = false;
    /**
     * Built by buildVideoRecord on success and passed to the preview page by openPreview.
     */
    private Video video;
    /**
     * Set when a render succeeds; cleared when a new task starts or the user abandons, so an old
     * result is never opened for a new task.
     */
    private boolean isVideoReady = false;
    /**
     * Filled only if fetchTopic gets a 200 response with data; it may still be null when the Video
     * is built.
     */
    private TopicBaseBean topicBean;

    /**
     * Null until fetchLocation finishes; after that it is a LocationBean whose fields stay empty
     * when there was no result or no "name" key.
     */
    private LocationBean location;

    /**
     * Short form that passes empty strings for the template id and name and for all tracking
     * fields.
     */
    public static void showActivity(Context context, PhotoTaskDetailResBean detail, String taskId, int degree, boolean fromFixed) {
        showActivity(context, detail, taskId, "", "", degree, fromFixed, "", "", "", "", "", "");
    }

    /**
     * Packs every argument into intent extras under the keys that readIntentExtras reads back;
     * detail travels as a Serializable extra.
     */
    public static void showActivity(Context context, PhotoTaskDetailResBean detail, String taskId, String templateId, String templateName,
                                    int degree, boolean fromFixed, String place, String demoId, String demoVideoId,
                                    String templateId2, String classifyName, String themeName) {
        Intent intent = new Intent(context, FixedPhotoAlbumActivity.class);
        intent.putExtra("task_detail", detail);
        intent.putExtra("task_id", taskId);
        intent.putExtra("template_id", templateId);
        intent.putExtra("template_name", templateName);
        intent.putExtra("degree", degree);
        intent.putExtra("from_fixed", fromFixed);
        intent.putExtra("place", place);
        intent.putExtra("demo_id", demoId);
        intent.putExtra("demo_video_id", demoVideoId);
        intent.putExtra("template_id2", templateId2);
        intent.putExtra("classify_name", classifyName);
        intent.putExtra("theme_name", themeName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_photo_album);
        // String concatenation turns a null device id into the text "null" rather than failing.
        extraParams.put("udId", AppConfig.deviceId + "");
        extraParams.put("videoType", "old_photo");
        if (ServerHandler.getCurrentUser() != null) {
            extraParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }
        // Must run before initView, which copies place, template and theme values into eventBean
        // and uses taskDetail and degree for the photo.
        readIntentExtras();
        initView();
        // Both fetches are asynchronous and only fill location and topicBean, which
        // buildVideoRecord reads once a render succeeds.
        fetchLocation();
        fetchTopic(OldPhotoDialogs.currentType, "old_photo");
        StatUtil.onEvent(61022039);
    }

    @Override
    public void finish() {
        // After finishing, it stops any live recorder, detaches the keyboard listener, cancels a
        // running render and stops the countdown.
        super.finish();
        stopMediaRecord();
        if (keyboardWatcher != null) {
            keyboardWatcher.setKeyboardListener(null);
            keyboardWatcher = null;
        }

        if (videoMaker != null) {
            videoMaker.cancel();
        }

        // recordTimer stays null until the first successful recording, hence the check.
        if (recordTimer != null)
            recordTimer.cancel();
    }

    private void initView() {
        eventBean.setVideo_type("old_photo");
        eventBean.setPlace(place);
        eventBean.setTemplate_id(templateId2);
        eventBean.setTemplate_name(templateName);
        eventBean.setDemo_id(demoId);
        eventBean.setDemo_video_id(demoVideoId);
        eventBean.setClassify_name(classifyName);
        eventBean.setTheme_name(themeName);

        TopBar topbar = findViewById(R.id.topbar);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the cancel text is 16sp.
        topbar.getLeftBtn().setTextSize(2, 16);
        topbar.getLeftBtn().setText(getString(R.string.cancel));
        topbar.getLeftBtn().setTextColor(getResources().getColor(R.color.black));
        photoImage = findViewById(R.id.photo_image);
        // With no task detail, the photo view is left empty and unrotated.
        if (taskDetail != null) {
            ImageLoader.loadImage(this, taskDetail.output_photo_url, 0, photoImage);
            photoImage.setRotation(degree);
        }

        loadingView = findViewById(R.id.loading);
        // onClick has no case for this view, so taps on the overlay are consumed without reaching
        // the controls beneath it.
        loadingView.setOnClickListener(this);
        TextView loadingHint = (TextView) loadingView.findViewById(R.id.loading_hint);
        loadingHint.setText("生成视频时，请不要离开此页面");
        circleProgress = findViewById(R.id.progress_bar);
        encodingText = findViewById(R.id.encoding_text);
        encodingHint = findViewById(R.id.encoding_hint);
        recordLayout = findViewById(R.id.record_layout);
        recordIcon = findViewById(R.id.record_icon);
        playLayout = findViewById(R.id.play_layout);
        playIcon = findViewById(R.id.play_icon);
        deleteLayout = findViewById(R.id.delete_layout);
        recordLabel = findViewById(R.id.record_label);
        secondsText = findViewById(R.id.seconds_text);
        progressTrack = findViewById(R.id.progress_track);
        progressFill = findViewById(R.id.progress_fill);
        stopLayout = findViewById(R.id.stop_layout);
        stopLayout.setOnClickListener(this);
        hintText = findViewById(R.id.hint_text);
        startCreate = findViewById(R.id.start_create);
        startCreate.addTextChangedListener(this);
        // Caps the title at the limit of 100 given to LengthInputFilter; the filter replaces any
        // other input filters on the field.
        inputFilter = new LengthInputFilter(this, 100);
        startCreate.setFilters(new InputFilter[]{inputFilter});
        startCreate.setSelection(0);

        recordIcon.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        voiceRecorder = new VoiceRecorder();


        findViewById(R.id.start_create_button).setOnClickListener(this);
        topbar.getLeftBtn().setOnClickListener(this);

        keyboardWatcher = new KeyboardHeightHelper(this);
        // Swaps the title field between an idle look (hint plus edit icon, or plain text) and an
        // editing look (no hint, no icon, visible cursor) as the keyboard hides and shows.
        keyboardWatcher.setKeyboardListener(new KeyboardHeightHelper.KeyboardListener() {
            @Override
            public void onKeyboardHide(int keyboardHeight) {
                // When the field is empty on hide, the hint and pencil icon come back; when it has
                // text, the icon stays off so the title shows alone.
                if (TextUtils.isEmpty(startCreate.getText())) {
                    startCreate.setHint(getString(R.string.title_hint));
                    startCreate.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_edit_blue_24), null, null, null);
                } else {
                    startCreate.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                startCreate.setCursorVisible(false);
            }

            @Override
            public void onKeyboardShow(int keyboardHeight) {
                startCreate.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                startCreate.setHint("");
                startCreate.setCursorVisible(true);
                StatUtil.onEvent(61022041);
            }
        });

    }

    /**
     * Extras that are missing come back as null strings, a degree of 0 and a fromFixed of false.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            degree = intent.getIntExtra("degree", 0);
            LogUtil.d("zxy", "degree: " + degree);
            taskId = intent.getStringExtra("task_id");
            templateId = intent.getStringExtra("template_id");
            templateName = intent.getStringExtra("template_name");
            taskDetail = (PhotoTaskDetailResBean) intent.getSerializableExtra("task_detail");
            fromFixed = intent.getBooleanExtra("from_fixed", false);
            place = intent.getStringExtra("place");
            demoId = intent.getStringExtra("demo_id");
            demoVideoId = intent.getStringExtra("demo_video_id");
            templateId2 = intent.getStringExtra("template_id2");
            classifyName = intent.getStringExtra("classify_name");
            themeName = intent.getStringExtra("theme_name");
        }
    }

    private void fetchLocation() {
        // Runs on the thread pool executor so it does not wait behind other AsyncTasks queued on
        // the default serial executor.
        new AsyncTask<String, Void, HashMap<String, String>>() {

            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                HashMap<String, String> ret = ServerApi.getDefaultLocation();
                return ret;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> result) {
                // The bean is created even for a null result, so later code gets an empty
                // LocationBean instead of null.
                location = new LocationBean();
                if (result == null) {
                    return;
                }
                // Fields are copied only when a "name" key exists; the other three keys may still
                // be missing and become null.
                if (result.containsKey("name")) {
                    location.name = result.get("name");
                    location.latitude = result.get("latitude");
                    location.longitude = result.get("longitude");
                    location.adcode = result.get("adcode");
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the server which quality levels the current content may use, sending the same user_data
     * as the real request with a duration of 0.
     */
    private void requestHdInfo() {
        PhotoAskBean bean = new PhotoAskBean();
        bean.duration = 0;
        bean.user_data = buildCreateData();
        ApiClient.getInstance().getApiService().askPhotoHd(bean).enqueue(new Callback<BaseResponse<VideoHDResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<VideoHDResponse>> call, Throwable error) {
                ToastUtils2.showShortToast("网络异常，请检查网络后重试");
            }

            @Override
            public void onResponse(Call<BaseResponse<VideoHDResponse>> call, Response<BaseResponse<VideoHDResponse>> response) {
                // Fails on a missing body, missing data or a state other than 200; the server's
                // msg is shown only when a body exists.
                if (response.body() == null || response.body().data == null || response.body().state != 200) {
                    if (response.body() == null) {
                        ToastUtils2.showShortToast("接口异常");
                    } else {
                        ToastUtils2.showShortToast(response.body().msg);
                    }
                    return;
                }
                final VideoHDResponse info = response.body().data;
                // If the levels are available, a pop flag shows the picker, and otherwise the
                // render starts at once with the server's fhd and hd flags.
                if (info.available) {
                    if (info.show_pop) {
                        showHdSelectDialog(info);
                    } else {
                        startCreateTask(info.fhd, info.hd);
                    }
                } else {
                    // If they are not available, the server's alert config drives a dialog whose
                    // two buttons jump to their own routes; with no config only a toast shows.
                    if (info.alert_config != null) {
                        CommonDialog dialog = new CommonDialog(activity);
                        dialog.setTitle(info.alert_config.title);
                        dialog.setMessage(info.alert_config.content);
                        dialog.setCancelText(info.alert_config.cancel_text);
                        dialog.setConfirmText(info.alert_config.ok_text);
                        // The title and the cancel button are hidden when the server leaves their
                        // text empty.
                        dialog.setTitleVisible(StringUtil.isNotEmpty(info.alert_config.title));
                        dialog.setCancelVisible(StringUtil.isNotEmpty(info.alert_config.cancel_text));

                        dialog.setListener(new CommonDialog.ActionListener() {
                            @Override
                            public void onCancel() {
                                UnifyJumpHandler.INS.jump(FixedPhotoAlbumActivity.this, info.alert_config.cancel_route, false);
                            }

                            @Override
                            public void onConfirm() {
                                UnifyJumpHandler.INS.jump(FixedPhotoAlbumActivity.this, info.alert_config.ok_route, false);
                            }
                        });
                        dialog.show();
                    } else {
                        ToastUtils2.showShortToast("接口异常");
                    }
                }
            }
        });
    }

    /**
     * fhd is checked first, so (true, true) and (true, false) both give 30, (false, true) gives 20
     * and (false, false) gives 10.
     */
    private void startCreateTask(boolean fhd, boolean hd) {
        hdLevel = fhd ? 30 : hd ? 20 : 10;
        CloudPhotoCreateRequest cloudData = new CloudPhotoCreateRequest();
        // Throws NumberFormatException if taskId is null or not numeric, before any UI changes.
        cloudData.task_id = Integer.parseInt(taskId);
        cloudData.hd = hdLevel;
        cloudData.template_id = templateId;
        cloudData.user_data = buildCreateData();
        // A fresh VideoMaker is made for each request and replaces the field, so finish and the
        // abandon dialog cancel only the latest one.
        videoMaker = new VideoMaker(cloudData);
        videoMaker.setListener(this);
        videoMaker.beginUpload(cloudData.position);
        // Once the overlay is visible, onBackPressed sends back presses to the abandon dialog.
        loadingView.setVisibility(View.VISIBLE);
        DataStatUtil.onDataFinderVideoMakeEvent("creating_page_exp", eventBean);
        // Cleared so a result left from an earlier task is not opened when this one is confirmed.
        isVideoReady = false;
        TextView quitBtn = (TextView) findViewById(R.id.quit_btn);
        quitBtn.setOnClickListener(this);
        // The quit button appears 3000 ms after the task starts; its click sets skipResult and
        // opens the abandon dialog.
        quitBtn.postDelayed(() -> {
            quitBtn.setVisibility(View.VISIBLE);
        }, 3000);
        StatUtil.onEvent(61022044);
        // Stops any preview playback of the take while the render runs.
        resetPlayer();
    }

    /**
     * The failure callback ignores errors, and the success callback keeps the topic only when the
     * page is still alive and the response is valid.
     */
    private void fetchTopic(int currentType, String s) {
        ApiClient.getInstance().getApiService().getTopicInfo(currentType, s).enqueue(new Callback<BaseResponse<TopicBaseBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<TopicBaseBean>> call, Throwable error) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }

            }

            @Override
            public void onResponse(Call<BaseResponse<TopicBaseBean>> call, Response<BaseResponse<TopicBaseBean>> response) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (response.body() != null && response.body().state == 200) {
                    if (response.body().data != null) {
                        topicBean = response.body().data;
                        LogUtil.d("zxy", topicBean.toString());
                    }
                }
            }
        });
    }

    /**
     * Builds the render payload. A photo with two face crops gives three segments: the main photo
     * with its quarter turns, then each face image with rotate 0. records holds zero entries or
     * one.
     */
    private CloudPhotoCreateData buildCreateData() {
        CloudPhotoCreateData create = new CloudPhotoCreateData();
        String text = startCreate.getText().toString();
        // An empty title falls back to a fixed default; buildVideoRecord uses the same fallback so
        // both titles match.
        create.title = TextUtils.isEmpty(text) ? "时光倒流，我和我的老照片" : text;

        List<CloudPhotoSegmentBean> segments = new ArrayList<>();
        // The etag is hashed from the resolved local file, while path keeps the unresolved
        // output_photo_path.
        String path = FilePathUtil.resolvePath(taskDetail.output_photo_path);
        CloudPhotoSegmentBean mainSegment = new CloudPhotoSegmentBean();
        mainSegment.type = "photo";
        mainSegment.etag = HashUtil.fileHash(path);
        mainSegment.path = taskDetail.output_photo_path;
        mainSegment.rotate = degree / 90;
        segments.add(mainSegment);

        List<PhotoTaskDetailResBean.PhotoCompareFaceBean> faceList = taskDetail.face_list;
        // A single-person photo has a null or empty face list and sends only the main segment.
        if (faceList != null && faceList.size() > 0) { // 多人模式，逐一添加各人脸处理后的图片
            int count = faceList.size();
            for (int i = 0; i < count; i += 1) {
                CloudPhotoSegmentBean segment = new CloudPhotoSegmentBean();
                segment.type = "photo";
                segment.etag = HashUtil.fileHash(FilePathUtil.resolvePath(faceList.get(i).after_face_path));
                segment.path = faceList.get(i).after_face_path;
                segment.rotate = 0;
                segments.add(segment);
            }
        }

        List<CloudPhotoRecordBean> records = new ArrayList<>();
        CloudPhotoRecordBean record = new CloudPhotoRecordBean();
        // The take is sent only when recordPath is set and the file still exists on disk.
        if (!TextUtils.isEmpty(recordPath)) {
            File mediaFile = new File(recordPath);
            if (mediaFile.exists()) {
                record.type = "local";
                record.local = true;
                record.path = recordPath;
                record.etag = HashUtil.fileHash(recordPath);
                record.start = 0f;
                // For a 6500 ms take, start is 0, and end and duration are 6.5 seconds; file_size
                // is in bytes and size in KB (20480 bytes gives 20.0).
                record.end = recordDuration / 1000f;
                record.duration = recordDuration / 1000f;
                record.file_size = mediaFile.length();
                record.size = record.file_size / 1024f;
                records.add(record);
            }
        }

        create.segments = segments;
        create.records = records;
        return create;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Uses onBackPressed, so the overlay and recording checks apply to the top bar button
            // too.
            case R.id.topBarLeftBtn:
                onBackPressed();
                StatUtil.onEvent(61022040);
                break;
            case R.id.start_create_button:
                StatUtil.onEvent(61022043);
                // Creating is blocked while a take is being recorded.
                if (recordState == 1) {
                    ToastUtils2.showShortToast("请先停止录音，在进行预览");
                    return;
                }
                if (taskDetail == null) {
                    return;
                }
                requestHdInfo();

                break;
            // skipResult is set before the dialog opens so that a result arriving while the dialog
            // is up is held, not opened.
            case R.id.quit_btn:
                skipResult = true;
                confirmAbandon();
                StatUtil.onEvent(61022045);
                break;
            case R.id.record_icon:
                switch (recordState) {
                    case 0:
                        // On Android M and later, recording first needs RECORD_AUDIO; request code
                        // 101 is answered in onRequestPermissionsResult, which calls startRecord
                        // on grant.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {Manifest.permission.RECORD_AUDIO};
                            int permission = checkSelfPermission(permissions[0]);
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(permissions, 101);
                                return;
                            }
                        }
                        startRecord();
                        break;
                    case 1:
                        stopRecord();
                        break;
                    // Re-record after a finished take; no permission check here, since state 2 is
                    // only reached after an earlier successful recording.
                    case 2:
                        recordState = 1;
                        recordIcon.setImageResource(R.drawable.ic_stop_recording);
                        recordLabel.setText(R.string.stop_recording);
                        startRecord();
                        StatUtil.onEvent(61022060);
                        break;
                }
                break;
            case R.id.play_layout:
                // The same control toggles between stopping and starting playback of the latest
                // take.
                if (this.isPlaying) {
                    resetPlayer();
                } else {
                    playRecording(recordPath);
                }
                StatUtil.onEvent(61022058);
                break;
            case R.id.delete_layout:

                confirmDeleteRecord();
                StatUtil.onEvent(61022059);
                break;
        }
    }

    /**
     * Switches the UI to recording before the recorder starts; if the recorder fails, it rolls the
     * UI back to match whether an earlier take still exists.
     */
    private void startRecord() {
        recordState = 1;
        recordIcon.setImageResource(R.drawable.ic_stop_recording);
        recordLabel.setText(R.string.stop_recording);
        recordLayout.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.INVISIBLE);
        deleteLayout.setVisibility(View.INVISIBLE);
        stopLayout.setVisibility(View.VISIBLE);
        // start recording
        String path = startMediaRecord();
        if (path == null) {
            // An earlier take counts only if its path is set and the file is still on disk.
            boolean hasTake = !TextUtils.isEmpty(recordPath) && new File(recordPath).exists();
            recordState = hasTake ? 2 : 0;
            recordIcon.setImageResource(R.drawable.ic_start_recording);
            recordLabel.setText(hasTake ? R.string.tap_to_record : R.string.record_tip);
            recordLayout.setVisibility(hasTake ? View.VISIBLE : View.GONE);
            playLayout.setVisibility(hasTake ? View.VISIBLE : View.INVISIBLE);
            deleteLayout.setVisibility(hasTake ? View.VISIBLE : View.INVISIBLE);
            stopLayout.setVisibility(View.GONE);
            ToastUtils2.showShortToast("录音失败");
            return;
        }
        // recordPath changes only on success, so a failed start leaves the earlier take in place.
        recordPath = path;
        // Starts the 13-second countdown that moves the progress views and ends the take.
        refreshUI();
        Map<String, String> params = new HashMap<>();
        params.put("operation", "start");
        StatUtil.onEvent(61022042, params);
    }

    /**
     * Reached from a user tap or from the timer's onFinish; it resets the ring, shows play and
     * delete, and stops the recorder.
     */
    private void stopRecord() {
        recordState = 2;
        recordTimer.cancel();
        recordIcon.setImageResource(R.drawable.ic_start_recording);
        recordLabel.setText(R.string.tap_to_record);
        // A progress of 0 out of 13000 clears the circular ring.
        circleProgress.updateProgress(13 * 1000, 0);
        playLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
        stopLayout.setVisibility(View.GONE);
        stopMediaRecord();
        Map<String, String> params = new HashMap<>();
        params.put("operation", "stop");
        StatUtil.onEvent(61022042, params);
    }

    @Override
    public void onBackPressed() {
        // During a render, back asks to abandon; while recording (stop layout visible) back is
        // ignored.
        if (loadingView.getVisibility() == View.VISIBLE) {
            confirmAbandon();
        } else if (stopLayout.getVisibility() == View.VISIBLE) {
        } else {
            // When opened from the fixed flow, back closes every activity except MainActivity
            // instead of just this one.
            if (fromFixed) {
                ActivityManagerUtils.INS.finishAllBut(MainActivity.class);
            } else {
                finish();
            }
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Each take goes to a new UUID-named file, recorded as AAC in MPEG-4 at 48 kHz and 96 kbps;
     * returns the path, or null when prepare or start fails.
     */
    public String startMediaRecord() {
        String recordPath = AppConfig.externalDir + ResourcePaths.renderAacPath(AppUtil.getUUID());
        File recorded = new File(recordPath);

        // If a file already exists at the path it is deleted; otherwise its parent folders are
        // created so the recorder can write.
        if (recorded.exists()) {
            recorded.delete();
        } else {
            FileUtil.mkParentDir(recordPath);
        }
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }

        try {
            // MediaRecorder needs this order: source, format, encoder and output before prepare,
            // and prepare before start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(48000);
            mediaRecorder.setAudioEncodingBitRate(96000);
            mediaRecorder.setOutputFile(recordPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            return recordPath;
        } catch (IllegalStateException e) {
            LogUtil.log("call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        } catch (IOException e) {
            LogUtil.log("call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        }
        // On failure the recorder is released and nulled, so the next attempt builds a new one.
        mediaRecorder.release();
        mediaRecorder = null;
        return null;
    }

    /**
     * Does nothing when no recorder exists, so finish can call it at any time.
     */
    public void stopMediaRecord() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (RuntimeException e) {
            LogUtil.d("FixedPhotoAlbumActivity", e.getMessage());

            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    private void refreshUI() {
        // Ticks every 100 ms for 13000 ms. With 8400 ms left, playTime is 4600, the label shows
        // 5", the fill is 8400/13000 of the track width and recordDuration becomes 4600.
        recordTimer = new CountDownTimer(13 * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                secondsText.setVisibility(View.VISIBLE);
                long playTime = 13 * 1000 - millisUntilFinished;
                int recordSec = (int) Math.round(playTime / 1000.0);
                secondsText.setText(recordSec + "\"");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressFill.getLayoutParams();
                // millisUntilFinished is a long, so the product is computed in long arithmetic
                // before the division.
                params.width = (int) (progressTrack.getWidth() * millisUntilFinished / (13 * 1000));
                progressFill.setLayoutParams(params);
                circleProgress.updateProgress(13 * 1000, playTime);
                LogUtil.d("zxy", recordSec + "");
                recordDuration = playTime;
            }

            @Override
            public void onFinish() {
                // The full 13" label is set, then stopRecord runs the same stop path as a user
                // tap.
                secondsText.setText("13\"");
                circleProgress.updateProgress(13 * 1000, 100);
                stopRecord();
            }
        };
        recordTimer.start();
    }

    /**
     * Returns without action for an empty path, a missing file, or while already playing; the
     * player is created lazily and released by resetPlayer.
     */
    private void playRecording(String recordPath) {
        if (TextUtils.isEmpty(recordPath)) {
            return;
        }
        if (this.isPlaying) {
            return;
        }
        if (this.player == null) {
            this.player = new MediaPlayer();
        }
        try {
            File file = new File(recordPath);
            if (!file.exists()) {
                return;
            }
            // The stream is closed once setDataSource returns; MediaPlayer keeps its own handle to
            // the descriptor.
            try (FileInputStream fis = new FileInputStream(file)) {
                player.setDataSource(fis.getFD());
            }
            // prepare() is synchronous, so the OnPreparedListener registered afterwards may never
            // fire; playback starts here. isPlaying is set here to mark the session for resetPlayer.
            player.prepare();
            player.start();
            this.isPlaying = true;

            // Completion and error both go to resetPlayer, which releases the player and restores
            // the play icon.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    resetPlayer();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    resetPlayer();
                    return true;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (player != null && !player.isPlaying()) {
                        player.start();
                    }
                }
            });
        } catch (Exception e) {
            // resetPlayer does nothing while isPlaying is false, so the player is released here
            // explicitly when setup fails before playback starts.
            resetPlayer();
            if (player != null) {
                player.release();
                player = null;
            }
            LogUtil.error("FixedPhotoAlbumActivity", e.getLocalizedMessage());
        }
        // Shows the playing icon; the early returns inside the try skip this line.
        playIcon.setImageResource(R.drawable.ic_gesture_preveiw);
    }

    /**
     * Stops and releases the player only for a session that playRecording started; called on
     * completion, error, stop tap, onStop and when a render begins.
     */
    private void resetPlayer() {
        if (!this.isPlaying) {
            return;
        }
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
        this.isPlaying = false;
        playIcon.setImageResource(R.drawable.ic_audio_item_play);
    }

    /**
     * On confirm, stops playback, hides the take controls and deletes the file, clearing
     * recordPath only when a file was actually removed.
     */
    private void confirmDeleteRecord() {
        CommonDialog dialog = new CommonDialog(this.activity);
        dialog.setMessage("确认删除录音？");
        dialog.setCancelText("取消");
        dialog.setConfirmText("删除");
        dialog.setTitleVisible(false);
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                resetPlayer();
                recordLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.INVISIBLE);
                recordLabel.setText(R.string.record_tip);
                if (!TextUtils.isEmpty(recordPath)) {
                    File file = new File(recordPath);
                    if (file.exists()) {
                        file.delete();
                        recordPath = "";
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * The cancel button means "abandon": it cancels the task, drops any result and hides the
     * loading overlay. Confirming or dismissing means "keep going": it clears skipResult and opens
     * the preview once if the result already arrived while the dialog was up.
     */
    private void confirmAbandon() {
        CommonDialog dialog = new CommonDialog(this.activity);
        dialog.setMessage("视频正在生成，放弃将返回照片编辑页");
        dialog.setCancelText("放弃");
        dialog.setConfirmText("继续生成");
        dialog.setTitleVisible(false);
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
                // videoMaker is null if no render was ever started.
                if (videoMaker != null) {
                    videoMaker.cancel();
                }
                DataStatUtil.onDataFinderVideoMakeEvent("creating_quit_click", eventBean);
                isVideoReady = false;
                hideLoading();
            }

            @Override
            public void onConfirm() {
                skipResult = false;
                if (isVideoReady) {
                    openPreview(checkResponse);
                    isVideoReady = false;
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                skipResult = false;
                if (isVideoReady) {
                    openPreview(checkResponse);
                }
            }
        });
        dialog.show();
    }

    /**
     * The keys "normal", "hd" and "fhd" come from the quality picker. Allowed levels start the
     * task, and a level that is not allowed opens an upgrade tip with type "1" for hd or "2" for
     * fhd. Any other key does nothing.
     */
    private void handleHdChoice(VideoHDResponse info, PopItem item) {
        if (item.getKey().equals("normal")) {
            startCreateTask(false, false);
            StatUtil.onEvent(65017011);
        } else if (item.getKey().equals("hd")) {
            if (info.hd) {
                startCreateTask(false, true);
            } else {
                final HashMap<String, String> params = new HashMap<>();
                params.put("type", "1");
                VideoHDTipDialog dialog = new VideoHDTipDialog(this, true);
                dialog.setCallback(new VideoHDTipDialog.VideoHDTipCallback() {
                    @Override
                    public void onUpgrade() {
                        StatUtil.onEvent(65017015, params);
                        // The server's vip route takes priority; without one, the built-in order
                        // page opens.
                        if (info.vip_route != null) {
                            UnifyJumpHandler.INS.jump(FixedPhotoAlbumActivity.this, info.vip_route, false);
                        } else {
                            VipOrderActivity.showActivity(FixedPhotoAlbumActivity.this, "studio_oldphoto_hd", 3);
                        }
                    }

                    @Override
                    public void onClose() {

                    }
                });
                StatUtil.onEvent(65017014, params);
                dialog.show();
            }
            StatUtil.onEvent(65017012);
        } else if (item.getKey().equals("fhd")) {
            if (info.fhd) {
                // Passing (true, true) still maps to level 30, because startCreateTask checks fhd
                // first.
                startCreateTask(true, true);
            } else {
                final HashMap<String, String> params = new HashMap<>();
                params.put("type", "2");
                VideoHDTipDialog dialog = new VideoHDTipDialog(this, false);
                dialog.setCallback(new VideoHDTipDialog.VideoHDTipCallback() {
                    @Override
                    public void onUpgrade() {
                        StatUtil.onEvent(65017015, params);
                        if (info.vip_route != null) {
                            UnifyJumpHandler.INS.jump(FixedPhotoAlbumActivity.this, info.vip_route, false);
                        } else {
                            VipOrderActivity.showActivity(FixedPhotoAlbumActivity.this, "studio_oldphoto_hd", 3);
                        }
                    }

                    @Override
                    public void onClose() {

                    }
                });
                dialog.show();
                StatUtil.onEvent(65017014, params);
            }
            StatUtil.onEvent(65017013);
        }
    }

    /**
     * The item and cancel listeners are attached after show; a cancel only logs an event with
     * extraParams.
     */
    private void showHdSelectDialog(final VideoHDResponse info) {
        VideoHDSelectDialog dialog = new VideoHDSelectDialog(this);
        dialog.show();
        dialog.setOnItemClickListener(item -> handleHdChoice(info, item));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StatUtil.onEvent(61021003, extraParams);
            }
        });
        StatUtil.onEvent(65017010);
    }

    /**
     * Copies the render response into a local Video record, adding the title, location, topic and
     * hdLevel from this page; location and topic may be empty if their fetches have not finished.
     */
    private void buildVideoRecord(OldPhotoVideoCheckResponse response, String tempId) {

        video = new Video();
        video.setSlideCode(AppUtil.getUUID());
        String title = startCreate.getText().toString();
        title = TextUtils.isEmpty(title) ? "时光倒流，我和我的老照片" : title;
        video.setName(title);
        video.setUploaded(true);
        video.setDuration(response.duration);
        video.setPublished(true);
        video.setSlideType(5);
        video.setRace("old_photo");
        video.setMp4Path(response.mp4_path);
        video.setMp4Etag(response.mp4_etag);
        video.setMp4Url(response.mp4_url);
        video.tempId = tempId;
        // Width and height are copied only when both are non-zero, so a partial size is never
        // stored.
        if (response.mp4_width != 0 && response.mp4_height != 0) {
            video.setMp4Width(response.mp4_width);
            video.setMp4Height(response.mp4_height);
        }
        video.setRenderer(response.renderer);
        video.cloudVersion = response.version;
        video.setStorage(response.storage);
        video.setLogoPath(response.logo_path);
        LogUtil.d("zxy", "setLogoPath: " + response.logo_path);
        video.setLogoUrl(response.logo_url);
        video.setLogoEtag(response.logo_etag);
        video.setLocation(location);
        video.setPlace("old_photo");
        video.setTopicBaseBean(topicBean);
        video.setHd(hdLevel);
    }

    /**
     * A share_route from the server takes priority over the built-in preview, which relies on
     * buildVideoRecord having already filled video.
     */
    private void openPreview(OldPhotoVideoCheckResponse response) {
        hideLoading();
        if (response != null && response.share_route != null) {
            UnifyJumpHandler.INS.jump(this, response.share_route, false);
            return;
        }
        FixedPhotoVideoPreviewActivity.showActivity(this, video, place, demoId, demoVideoId, templateId2, templateName, classifyName, themeName);
    }

    /**
     * Posts to the UI handler, so the overlay hides and the toast shows on the main thread no
     * matter which thread calls back.
     */
    @Override
    public void videoCouldFail() {
        onVideoFailed();
    }

    private void onVideoFailed() {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                ToastUtils2.showShortToast("生成失败～");
            }
        });
    }

    @Override
    public void videoCouldProgress(final int progress) {
        // Progress updates are posted to the main thread before they touch the views.
        MyApplication.getUiHandler().post(() -> updateProgress(progress));
    }

    @Override
    public void videoCouldSuccess(final OldPhotoVideoCheckResponse response, String tempId) {
        // The response, isVideoReady and video are stored first, so the abandon dialog's confirm
        // or dismiss handlers can open the result later.
        checkResponse = response;
        LogUtil.d("zxy", "videoCouldSuccess: " + response.toString());
        isVideoReady = true;
        buildVideoRecord(response, tempId);
        // While the abandon dialog is up, the result is only stored here; otherwise the preview
        // opens on the main thread.
        if (skipResult) {

        } else {
            MyApplication.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    openPreview(response);
                }
            });
        }
    }

    private void updateProgress(int progress) {
        updateEncodingState(progress, State.ENCODING);
    }

    /**
     * ENCODING shows the number in large text with its hint, and ENCODING_FAIL shows a failure
     * message in small text; ENCODING_SUCCESS has no case and leaves the views unchanged.
     */
    private void updateEncodingState(int progress, State state) {
        switch (state) {

            case ENCODING:
                encodingText.setText(" " + progress);
                encodingText.setTextSize(90);
                encodingHint.setVisibility(View.VISIBLE);
                break;
            case ENCODING_FAIL:
                encodingText.setText("生成失败");
                encodingText.setTextSize(20);
                encodingHint.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The title field registers this watcher, but all three callbacks are empty; the title is read
     * only when the request or the Video is built.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses the shared music player so it does not play over the recording or the preview.
        MusicPlayer.getInstance().pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops preview playback when the page is no longer visible.
        resetPlayer();
    }

    @Override
    protected void onDestroy() {
        // Detaches the keyboard listener here too, for destruction that does not go through
        // finish.
        super.onDestroy();
        if (keyboardWatcher != null) {
            keyboardWatcher.setKeyboardListener(null);
            keyboardWatcher = null;
        }
    }

    /**
     * In the shown code, only ENCODING is passed in, through updateProgress.
     */
    public enum State {
        ENCODING,
        ENCODING_SUCCESS,
        ENCODING_FAIL
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 matches the request code from the record button; a grant starts recording right
        // away, and a denial or empty result shows a toast.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            } else {
                ToastUtils2.showToast(MyApplication.getAppContext(), "抱歉，缺乏录音权限，无法使用录音功能");
            }
        }
    }
}
