/*
 * Turns the album being made into a published, shareable work in four stages that share this
 * activity's fields. onCreate starts VideoExporter straight away, and its callbacks move the
 * progress text; success() builds the local Video record and sets encodeSuccess, which gates every
 * publish attempt. A tap on publish clears selectedChannel, while a tap on a channel tile sets it;
 * both then run the same checks, save the record, upload its files on a worker thread, call
 * saveSlide, and come back to the UI thread through MyApplication's handler. selectedChannel and
 * shareBody decide whether the end is the share sheet or a direct share, and shouldJumpAfterShare
 * closes the screen once that share returns.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.config.AppConfig;
import app.media3.ResourcePaths;
import app.media3.ShareProxy;
import app.model.ItemInfo;
import app.util2.JsonUtils;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.consts.Settings;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.NewVideoShareBuilder;
import cn.galvivo.modules.album_new.presenter.VideoExporter;
import cn.galvivo.modules.album_new.ui.dialog.ShareLimitDialog;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.FriendActivity;
import cn.galvivo.ui.activity.PostAndGroupActivity;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaStoreUtil;
import cn.galvivo.util.RenderConfigUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

/**
 * The album's share/publish screen, opened from the studio preview. It exports the album being made
 * (the render session MediaSingleInstance and AlbumRenderSession hold) into an mp4 through
 * VideoExporter, then lets the user write a description and publish: the mp4 and cover go up,
 * saveSlide creates the work on the server (with the builder's privacy, topic and template), and the
 * chosen share channel (or, for a plain publish, the share sheet CommonShareActivity) follows.
 */
public class NewVideoShareActivity extends BaseActivity implements VideoExporter.ExportListener,
        View.OnClickListener, ShareProxy.ShareCallback {

    /**
     * Only read when the record is built, where it becomes hd 20 (true) or 10 (false).
     */
    public boolean isHd;
    /**
     * Defaults to -1 when the extra is absent; only a value above 0 attaches a topic to the work.
     */
    public int topicId;
    /**
     * Defaults to -1 and goes into the record unchanged.
     */
    public int homeworkId;
    public String projectId;
    public String projectName;
    public String place;
    /**
     * Kept as a string; it becomes the record's numeric template_id only when it is non-empty and
     * made of digits only.
     */
    public String templateId;
    public String templateName;
    public String copyVideoId;
    public String authorId;
    public String demoId;
    public String feedDemoId;
    public int templateVip;
    /**
     * Defaults to 0 when the builder's extra is absent, and is copied into the record as is.
     */
    public int privacyType;
    public String themeDemoId;
    public String classifyName;
    public String themeName;
    public String quickTempId;

    /**
     * Kept so onDestroy can cancel an export that is still running when the screen closes.
     */
    public VideoExporter exporter;
    /**
     * Absolute path of the final mp4; the exporter is also handed a sibling "_0" path as its
     * working file.
     */
    public String outputPath;
    /**
     * Held as a relative path and resolved with FilePathUtil.resolvePath wherever a real file is
     * needed; the record stores it unresolved until the upload swaps in the server path.
     */
    public String logoPath;
    /**
     * Set only by success(); until then validateAndSubmit refuses to publish, and that is also
     * what keeps video from being used while still null.
     */
    public boolean encodeSuccess = false;
    /**
     * Null until the export succeeds; from then on every publish attempt and every later share
     * reuse this same record.
     */
    public Video video;
    /**
     * Whole seconds or milliseconds as MediaSingleInstance holds them, truncated to int; compared
     * with the share time limits and written into the record.
     */
    public int duration;

    public TextView progressText;
    public ImageView coverImage;
    public EditText descriptionEdit;
    public BaseRecyclerView<ItemInfo, ShareChannelAdapter.ChannelViewHolder> channelList;
    public List<ItemInfo> channelItems;
    /**
     * Null means a plain publish that ends in the share sheet; otherwise the tapped tile, whose
     * priority is the channel code.
     */
    public ItemInfo selectedChannel;
    /**
     * Collects the friend, group or post ids a picker returns; thirdShare clears them afterwards,
     * so the next share to the same channel asks again.
     */
    public RequestShareBody shareBody;
    public ShareProxy shareHelper;
    public CustomProgressDialog progressDialog;
    /**
     * Runs the local save and upload start off the UI thread; shut down in onDestroy, which
     * refuses new tasks but lets queued ones finish.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Last failure text shown by notifyUploadFailed; when it is empty the generic upload-failed
     * toast is used.
     */
    public String errorMessage = "";
    /**
     * Set just before a direct share starts, so coming back from the share target (onRestart or
     * onShareComplete) closes this screen.
     */
    public boolean shouldJumpAfterShare;

    /**
     * The extra keys written here must match the ones readIntentExtras reads back; builder fields
     * that are left unset fall back to that method's defaults.
     */
    public static void showActivity(Context context, boolean isHd, NewVideoShareBuilder builder) {
        Intent intent = new Intent(context, NewVideoShareActivity.class);
        intent.putExtra("ishd", isHd);
        intent.putExtra("topic_id", builder.getTopic_id());
        intent.putExtra("homework_id", builder.getHomework_id());
        intent.putExtra("project_id", builder.getProject_id());
        intent.putExtra("project_name", builder.getProject_name());
        intent.putExtra("place", builder.getPlace());
        intent.putExtra("template_id", builder.getTemplate_id());
        intent.putExtra("template_name", builder.getTemplate_name());
        intent.putExtra("copy_video_id", builder.getCopy_video_id());
        intent.putExtra("author_id", builder.getAuthor_id());
        intent.putExtra("demo_id", builder.getDemo_id());
        intent.putExtra("feed_demo_id", builder.getFeed_demo_id());
        intent.putExtra("template_vip", builder.getTemplate_vip());
        intent.putExtra("privacy_type", builder.getPrivacyType());
        intent.putExtra("theme_demo_id", builder.getTheme_demo_id());
        intent.putExtra("classify_name", builder.getClassify_name());
        intent.putExtra("theme_name", builder.getTheme_name());
        intent.putExtra("quick_temp_id", builder.getQuick_temp_id());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before anything else so that the fields are ready by the time
        // success() builds the record.
        readIntentExtras();
        setContentView(R.layout.activity_new_video_share);
        EventBus.getDefault().register(this);
        // Views must be bound before startExport, because prepareCover draws into coverImage and
        // the exporter callbacks write progressText.
        initView();
        initChannelList();
        // Keeps the display awake while the export runs in the foreground.
        AppUtil.keepScreenOn(this);
        startExport();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the grid follows the settings after a return from login or
        // from a picker.
        refreshChannels();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reached when coming back from a share target; once a direct share has started there is
        // nothing left to do here.
        if (shouldJumpAfterShare) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Without this the export would go on writing the mp4 after the screen is gone.
        if (exporter != null) {
            exporter.cancelRecord();
        }
        executor.shutdown();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        isHd = intent.getBooleanExtra("ishd", false);
        topicId = intent.getIntExtra("topic_id", -1);
        homeworkId = intent.getIntExtra("homework_id", -1);
        projectId = intent.getStringExtra("project_id");
        projectName = intent.getStringExtra("project_name");
        place = intent.getStringExtra("place");
        templateId = intent.getStringExtra("template_id");
        templateName = intent.getStringExtra("template_name");
        copyVideoId = intent.getStringExtra("copy_video_id");
        authorId = intent.getStringExtra("author_id");
        demoId = intent.getStringExtra("demo_id");
        feedDemoId = intent.getStringExtra("feed_demo_id");
        templateVip = intent.getIntExtra("template_vip", 0);
        privacyType = intent.getIntExtra("privacy_type", 0);
        themeDemoId = intent.getStringExtra("theme_demo_id");
        classifyName = intent.getStringExtra("classify_name");
        themeName = intent.getStringExtra("theme_name");
        quickTempId = intent.getStringExtra("quick_temp_id");
    }

    private void initView() {
        progressText = findViewById(R.id.progress_text);
        coverImage = findViewById(R.id.cover_image);
        descriptionEdit = findViewById(R.id.description_edit);
        channelList = findViewById(R.id.share_channel_list);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.publish_button).setOnClickListener(this);
        MediaSingleInstance media = MediaSingleInstance.INSTANCE;
        // A prefix handed over through the media singleton is used once and then cleared.
        if (ValidationUtils.isStringNotEmpty(media.prefix)) {
            descriptionEdit.setText(media.prefix);
            media.prefix = "";
        } else if (ValidationUtils.isStringNotEmpty(media.studioTitle)) {
            descriptionEdit.setText(media.studioTitle);
        }
    }

    private void initChannelList() {
        shareBody = new RequestShareBody();
        channelItems = new ArrayList<>();
        // Starts with 5 columns; buildChannelList narrows the grid once the channel count is
        // known.
        channelList.setLayoutManager(new GridLayoutManager(this, 5));
        channelList.setUnifyListener(new ShareChannelAdapter());
        channelList.getItemAdapter().setData(channelItems);
        channelList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Gives every tile an 11dp top gap, rows after the first included.
                outRect.top = AppUtil.dp2px(11.0F);
            }
        });
        shareHelper = new ShareProxy(this);
    }

    /**
     * The channels the signed-in user may share to, as the siblings list them: 18 group, 16
     * friend, 1 moments, 2 WeChat, 6 QQ.
     */
    private void refreshChannels() {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // The result is left null because onPostExecute ignores it; the refresh only has
                // to finish before the grid is rebuilt.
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
        // Cleared first, so repeated onResume calls rebuild the grid without duplicate tiles.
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
        // Fewer than five tiles fill the row: 3 tiles give 3 columns. An empty list or 5 tiles use
        // 5 columns, which keeps the span count at least 1 as GridLayoutManager requires.
        channelList.setLayoutManager(new GridLayoutManager(this, itemCount <= 4 && itemCount != 0 ? itemCount : 5));
        channelList.getItemAdapter().setData(channelItems);
    }

    // ---- export ----

    /**
     * The mp4 is named after the album's draft (its slide code) in the day's video folder, as the
     * short film's is; the cover is the first chosen photo, scaled down.
     */
    private void startExport() {
        Draft draft = MediaSingleInstance.INSTANCE.draft;
        // Without a draft slide code the current time in milliseconds names the file, so each
        // export gets its own name.
        String name = draft != null && ValidationUtils.isStringNotEmpty(draft.getSlideCode())
                ? draft.getSlideCode() : String.valueOf(System.currentTimeMillis());
        outputPath = FilePathUtil.resolvePath(ResourcePaths.videoMp4Path(name));
        // For example "a/b.mp4" becomes "a/b_0.mp4"; every ".mp4" in the path is replaced, not
        // only the last one.
        String tmpOutputPath = outputPath.replace(".mp4", "_0.mp4");
        logoPath = ResourcePaths.videoFramePath(name, 1);
        // Runs before the export starts, so the cover is on screen while the progress text counts
        // up.
        prepareCover();
        duration = (int) MediaSingleInstance.INSTANCE.duration;
        exporter = new VideoExporter(tmpOutputPath, outputPath, this);
        // Only exceptions thrown synchronously by export are caught here; failures during encoding
        // arrive later through fail().
        try {
            exporter.export(RenderConfigUtils.getPrimaryRenderConfig());
        } catch (RuntimeException e) {
            // The renderer's native side answers nothing where its library is missing; the export
            // then counts as failed.
            LogUtil.e(e);
            fail("视频生成失败");
        }
    }

    private void prepareCover() {
        List<MediaInfo> medias = MediaSingleInstance.INSTANCE.selectMediaList;
        if (ValidationUtils.isCollectionNotEmpty(medias)) {
            MediaInfo first = medias.get(0);
            // The cropped image is preferred, because it is what the album shows; the original is
            // the fallback.
            String source = ValidationUtils.isStringNotEmpty(first.imageCropPath) ? first.imageCropPath : first.imagePath;
            if (ValidationUtils.isStringNotEmpty(source)) {
                // Scales the first photo into the cover file within 852 by 480 pixels.
                ImageUtil.INS.compressImageWithLength(source, FilePathUtil.resolvePath(logoPath), 852, 480);
            }
        }
        File cover = new File(FilePathUtil.resolvePath(logoPath));
        // With no media, or when compression wrote nothing, the cover view stays empty and the
        // record later carries no logo.
        if (cover.exists()) {
            coverImage.setImageBitmap(BitmapFactory.decodeFile(cover.getAbsolutePath()));
        }
    }

    @Override
    public void start() {
        progressText.setText("0%");
    }

    @Override
    public void publishProgress(int percent) {
        progressText.setText(percent + "%");
    }

    /**
     * As the short film's: a failed export is told and the screen closes, back to the preview.
     */
    @Override
    public void fail(String message) {
        LogUtil.d("NewVideoShareActivity", "export fail: " + message);
        ToastUtils2.showToast("生成失败,请重试～");
        finish();
    }

    @Override
    public void success() {
        // Set before the record is built, so publishing unlocks on the same UI tick that shows
        // 100%.
        encodeSuccess = true;
        progressText.setText("100%");
        createLocalVideo();
    }

    /**
     * The work to publish: the exported mp4 and cover with the builder's place, project,
     * homework, template and privacy.
     */
    private void createLocalVideo() {
        MediaSingleInstance media = MediaSingleInstance.INSTANCE;
        video = new Video();
        // Marked not uploaded, so the first uploadFiles run includes the mp4.
        video.setPublished(Boolean.TRUE);
        video.setUploaded(Boolean.FALSE);
        video.setRace("video");
        video.setMp4Width(media.createWidthPixel);
        video.setMp4Height(media.createHeightPixel);
        video.setRenderer(AppConfig.versionCode);
        video.setDuration(duration);
        // The path is stored relative, but the md5 is taken from the full path; uploadFiles later
        // matches the uploaded file by that md5.
        video.setMp4Path(FilePathUtil.stripBasePrefix(outputPath));
        video.setMp4Etag(FileMd5Util.getFileMd5(outputPath));
        if (new File(FilePathUtil.resolvePath(logoPath)).exists()) {
            video.setLogoPath(logoPath);
            video.setLogoEtag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(logoPath)));
        }
        // An empty place falls back to "new_album", the same place string later sent with shares.
        video.setPlace(ValidationUtils.isStringNotEmpty(place) ? place : "new_album");
        video.setProjectId(projectId);
        video.setHomeworkId(homeworkId);
        video.setHd(isHd ? 20 : 10);
        video.setPrivacy_type(privacyType);
        // For example "123" becomes 123, while "t12" or an empty id leaves template_id unset.
        if (ValidationUtils.isStringNotEmpty(templateId) && TextUtils.isDigitsOnly(templateId)) {
            video.template_id = Integer.valueOf(templateId);
        }
        if (topicId > 0) {
            TopicBaseBean topic = new TopicBaseBean();
            topic.id = topicId;
            video.setTopicBaseBean(topic);
        }
    }

    // ---- publish ----

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            finish();
        } else if (id == R.id.publish_button) {
            // The publish button always means a plain publish, even when a channel was tapped
            // before.
            selectedChannel = null;
            validateAndSubmit();
        }
    }

    /**
     * An empty description takes the default title. Nothing goes up before the export is done;
     * a video longer than the user's share limit opens the limit dialog instead.
     */
    private void validateAndSubmit() {
        String title = descriptionEdit.getText().toString();
        // Only an exactly empty text takes the default title; a text of spaces alone is kept as it
        // is.
        if (TextUtils.equals("", title)) {
            title = "我的彩视音乐相册";
        }
        // The first check that fails wins. A duration over the first limit only gets a toast; one
        // within it but over the second opens the dialog; login is checked only after both limits
        // pass.
        if (!encodeSuccess) {
            ToastUtils2.showShortToast(this, "作品还没生成完呢！");
        } else if (duration > SlidePrivilegeHandler.INS.getSSVipVideoShareTimeLimit()) {
            ToastUtils2.showShortToast(this, DateUtils.formatDuration(SlidePrivilegeHandler.INS.getSSVipVideoShareTimeLimit(),
                    "此相册时长超过{m}分{s}秒，不允许通过彩视分享"));
        } else if (duration > SlidePrivilegeHandler.INS.getVideoShareTimeLimit()) {
            ShareLimitDialog limitDialog = new ShareLimitDialog(this);
            limitDialog.show();
            limitDialog.updateLimitTexts(SlidePrivilegeHandler.INS.getVideoShareTimeLimit(),
                    SlidePrivilegeHandler.INS.getSSVipVideoShareTimeLimit(), duration);
        } else if (!ServerHandler.isLoggedIn()) {
            // After logging in the user has to tap again; nothing resumes the publish on its own.
            startActivity(new Intent(this, RegisterAndLoginActivity.class));
        } else {
            // The name is set at the last moment, so an edit made after the export finished still
            // goes up.
            video.setName(title);
            prepareShare();
        }
    }

    /**
     * Channels 16 and 18 first open the friend or group/post picker; the picker answers through
     * SelectGroupOrUserPostEvent, which submits.
     */
    private void prepareShare() {
        if (selectedChannel == null) {
            submitToServer();
            return;
        }
        // The friend channel opens the picker only while no user ids are held; when the picker
        // answers, onMessageEvent fills them and calls submitToServer directly.
        if (selectedChannel.priority == 16 && ValidationUtils.isCollectionEmpty(shareBody.user_ids)) {
            Intent intent = new Intent(this, FriendActivity.class);
            intent.putExtra("byUserId", ServerHandler.getCurrentUserId());
            intent.putExtra("topTitle", getString(R.string.alert_dialog_sharefriend_serial_share));
            startActivity(intent);
        } else if (selectedChannel.priority == 18 && ValidationUtils.isCollectionEmpty(shareBody.post_ids)
                && ValidationUtils.isCollectionEmpty(shareBody.group_ids)) {
            PostAndGroupActivity.showActivity(this, true, ServerHandler.getCurrentUserId(), shareBody.kind);
        } else {
            submitToServer();
        }
    }

    /**
     * A work already saved (a second channel after the first) is only shared again; a new one is
     * kept locally, its files go up and saveSlide creates it on the server.
     */
    private void submitToServer() {
        // Any earlier dialog is dismissed first, so repeated taps never stack two dialogs.
        AppUtil.safeDismiss(progressDialog);
        progressDialog = AppUtil.showProgressDialog(this, "正在提交视频...");
        // A work already saved on the server skips the save and the upload and goes straight to
        // sharing, still on the UI thread.
        if (video.getIdInServer() != null && video.getIdInServer() > 0) {
            onUploadSuccess();
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // On the executor thread the record is timestamped and saved locally before its
                // files go up.
                video.setCreatedAt(new Date());
                VideoDao.getInstance().createOrUpdateVideo(video);
                uploadFiles();
            }
        });
    }

    private void uploadFiles() {
        final List<UploadFile> files = new ArrayList<>();
        // Once an upload has succeeded, uploaded stays true, so a retry after a failed saveSlide
        // sends only the cover.
        if (!video.getUploaded()) {
            files.add(new UploadFile(MyApplication.getToString(R.string.dialog_content_upload_file_tip_10),
                    video.getMp4Path(), UploadFile.FILE_TYPE.sp));
        }
        if (ValidationUtils.isStringNotEmpty(video.getLogoPath())) {
            files.add(new UploadFile(MyApplication.getToString(R.string.dialog_content_upload_file_tip_7),
                    video.getLogoPath(), UploadFile.FILE_TYPE.fmtp));
        }
        // The callbacks may arrive off the UI thread, so every screen update below is posted to
        // the UI handler.
        CloudAdapter.INSTANCE.getSignAndUpload(files, null, "video", new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onProgress(int progress) {
                // The dialog can be gone already, for example after a failure dismissed it.
                if (progressDialog == null) return;
                MyApplication.getUiHandler().post(() -> progressDialog.updateProgress(progress));
            }

            @Override
            public void onResult(boolean success, UploadFile file) {
                if (success) {
                    video.setUploaded(true);
                    video.setStorage(file.storage);
                    // 1 when the storage reported back is "oss", otherwise 0.
                    video.setOss_video("oss".equals(file.storage) ? 1 : 0);
                    // The mp4 and the cover are told apart by their md5.
                    for (UploadFile f : files) {
                        // Each uploaded file is matched by md5: the one equal to the mp4 etag
                        // takes the mp4 path, the one equal to the logo etag takes the logo path,
                        // and any other is ignored.
                        if (f.md5.equals(video.getMp4Etag())) {
                            video.setMp4Path(f.serverPath);
                        } else if (f.md5.equals(video.getLogoEtag())) {
                            video.setLogoPath(f.serverPath);
                        }
                    }
                    // Runs on the upload callback's thread, so the blocking server call stays off
                    // the UI thread.
                    saveSlide();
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

    private void saveSlide() {
        try {
            // On true the record is stored locally once more before the UI thread moves on; on
            // false or on an exception the failure toast follows.
            if (ServerApi.saveSlide(video)) {
                VideoDao.getInstance().createOrUpdate(video);
                MyApplication.getUiHandler().post(() -> onUploadSuccess());
            } else {
                errorMessage = "提交视频失败";
                notifyUploadFailed();
            }
        } catch (ServerInterfaceException e) {
            errorMessage = e.getMessage();
            LogUtil.error(e);
            notifyUploadFailed();
        }
    }

    private void notifyUploadFailed() {
        // Called from worker threads, so the dialog and the toast are handled on the UI thread.
        MyApplication.getUiHandler().post(() -> {
            AppUtil.safeDismiss(progressDialog);
            ToastUtils2.showShortToast(NewVideoShareActivity.this,
                    ValidationUtils.isStringNotEmpty(errorMessage) ? errorMessage : "上传失败，请重试");
        });
    }

    /**
     * Saved: a plain publish opens the share sheet on the work; a channel is shared to directly.
     */
    private void onUploadSuccess() {
        AppUtil.safeDismiss(progressDialog);
        if (selectedChannel == null) {
            launchShareActivity();
        } else {
            thirdShare();
        }
    }

    public void thirdShare() {
        // This dialog is dismissed in onPostExecute whether or not the share object came back.
        progressDialog = AppUtil.showProgressDialog(this, "正在准备分享...");
        new AsyncTask<String, Void, Integer>() {
            ShareObject shareObject;

            @Override
            protected Integer doInBackground(String... params) {
                // Uses the server id that saveSlide's round trip left on the record, and the
                // tile's priority as the channel.
                shareObject = ServerApi.shareVideo(video.getIdInServer(), selectedChannel.priority,
                        true, true, true, null, shareBody, null, "new_album");
                if (shareObject != null) {
                    // Builds the small picture the share target shows from the local cover path or
                    // the returned logo URL.
                    shareObject.mini_path = shareHelper.getMiniPicPath(video.getLogoPath(), shareObject.logo_url);
                    shareObject.channel = selectedChannel.priority;
                    shareObject.share_type = "normal";
                    return 1;
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The picked ids are cleared whatever the result, so a later share to the same
                // channel opens the picker again.
                shareBody.post_ids = null;
                shareBody.user_ids = null;
                shareBody.group_ids = null;
                AppUtil.safeDismiss(progressDialog);
                if (result == 1) {
                    // Set before handing off, so both onShareComplete and a later onRestart close
                    // the screen.
                    shouldJumpAfterShare = true;
                    shareHelper.share(shareObject, NewVideoShareActivity.this);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void launchShareActivity() {
        // A copy goes into the gallery first; whether the copy succeeded travels to the share
        // sheet as save_success.
        boolean saved = MediaStoreUtil.saveVideoToDcim(this, outputPath, FilePathUtil.resolvePath(logoPath), duration);
        Intent shareIntent = new Intent(this, CommonShareActivity.class);
        RequestShareBody body = new RequestShareBody();
        body.id = "" + video.getIdInServer();
        body.kind = "video";
        body.place = "new_album";
        shareIntent.putExtra("mRequestShareBody", JsonUtils.toJson2(body));
        shareIntent.putExtra("publish", true);
        shareIntent.putExtra("createLocal", false);
        // The share sheet gets the local mp4 path along with the server id, which the body carries
        // as a string.
        shareIntent.putExtra("createPath", outputPath);
        Bundle bdl = new Bundle();
        bdl.putString("logo_path", video.getLogoPath());
        bdl.putBoolean("real_download", false);
        bdl.putBoolean("save_success", saved);
        shareIntent.putExtra("save_video", bdl);
        startActivity(shareIntent);
        // This screen closes right away; the share sheet takes over from here.
        finish();
    }

    @Override
    public void onShareComplete() {
        // Ignored for shares that were not started by thirdShare.
        if (shouldJumpAfterShare) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectGroupOrUserPostEvent event) {
        // Groups win over posts, and posts over users: only the first non-empty list is used, and
        // an event with all three empty submits nothing.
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

    /**
     * One share channel in the grid; a tap picks it and goes the publish way.
     */
    public class ShareChannelAdapter implements BaseRecyclerView.AdapterCallback<ItemInfo, ShareChannelAdapter.ChannelViewHolder> {

        @Override
        public int getLayoutId() {
            return R.layout.share_channel_item_new;
        }

        @Override
        public ChannelViewHolder createViewHolder(View view) {
            return new ChannelViewHolder(view);
        }

        @Override
        public void bindViewHolder(ChannelViewHolder holder, int position, ItemInfo item, int viewType) {
            // For these tiles the item's code holds the drawable resource id given in
            // buildChannelList.
            holder.iconView.setImageResource(item.code);
            holder.labelView.setText(item.name);
        }

        @Override
        public void onItemClick(View view, ItemInfo item) {
            // Drops a second tap that comes too soon, so one tap cannot start two publishes.
            if (isFastDoubleClick()) {
                return;
            }
            // The channel is set first, so the checks and prepareShare that follow see which
            // picker to open or where to share.
            selectedChannel = item;
            validateAndSubmit();
        }

        public class ChannelViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView labelView;

            public ChannelViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iconH);
                labelView = itemView.findViewById(R.id.nameH);
            }
        }
    }
}
