/*
 * Drives the screen that waits while a split-body video is produced, then hands the result to a
 * preview or share screen. showActivity packs builder fields into intent extras, onCreate reads
 * them back into fields and a stat event, and startCreate runs presenter.start3 on a single-thread
 * executor with this activity registered as both callback listeners. Progress from any thread goes
 * through onProgress2 to the UI handler. The result arrives either as a server response in
 * videoCouldSuccess, which downloads the file and logo, or through success, which uses the
 * presenter's local source path. Both result paths run on new threads, check the shared volatile
 * aborted flag between steps, set cloudDone, and post navigation to the main thread, where this
 * screen is finished.
 */
package cn.galvivo.modules.split_body.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import analytics2.StatUtil;

import app.config2.VideoAudioMuxer;
import app.config2.VideoCloudCreateManager;
import app.config.AppConfig;
import app.splitbody.SplitBodyConstUtil;
import app.stat.DataStatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VideoCheckResponse;
import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.modules.album_new.model.bean.SplitBodyCreateVideoBuilder;
import cn.galvivo.modules.album_new.model.bean.SplitBodyShareBuilder;
import cn.galvivo.modules.album_new.model.bean.SplitBodyVideoPreviewBuilder;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplitbodyCreateVideoActivity extends BaseActivity implements View.OnClickListener, VideoCloudCreateManager.VideoCloudCallback, VideoAudioMuxer.ExportCallback {
    /**
     * Set once the user confirms leaving in the exit dialog, so confirmExit shows no second dialog
     * while the delayed cleanup is pending.
     */
    public boolean quitRequested = false;
    /**
     * Written by worker threads once the result file is ready; after that, back press finishes
     * directly instead of asking for confirmation.
     */
    public volatile boolean cloudDone;
    public TextView progressText;
    public TextView progressView;
    public TextView hintText;
    public TextView cancelButton;
    public TextView rerecButton;
    public String place;
    public String templateId;
    public String templateName;
    public String copyVideoId;
    /**
     * Starts at -1, but readIntentExtras always overwrites it and uses 0 when the extra is absent.
     */
    public int topicId = -1;
    public String authorId;
    public String demoId;
    public String feedDemoId;
    public int templateVip;
    public String themeDemoId;
    public String classifyName;
    public String themeName;
    /**
     * Never changed in the shown code; it is reported as the video type in the make event.
     */
    public String videoType = "matting";

    /**
     * Storage position from the ask response, set in videoParam and passed to both share builders.
     */
    public String storage;
    /**
     * Filled once in onCreate and reused for the page-exposure and quit-click stat events, so both
     * carry the same template context.
     */
    public VideoMakeEventBean makeEvent = new VideoMakeEventBean();

    /**
     * Constructed with this activity; startCreate later registers this activity as its listener
     * and upload callback before any work starts.
     */
    public final VideoCloudCreateManager presenter = new VideoCloudCreateManager(this);

    /**
     * Copies each builder field to an extra under the key readIntentExtras reads back; a key
     * mismatch on either side would make the value come back null or as the int default.
     */
    public static void showActivity(Activity activity, SplitBodyCreateVideoBuilder builder) {
        Intent intent = new Intent(activity, SplitbodyCreateVideoActivity.class);
        intent.putExtra("place", builder.getPlace());
        intent.putExtra("topic_id", builder.getTopic_id());
        intent.putExtra("template_id", builder.getTemplate_id());
        intent.putExtra("template_name", builder.getTemplate_name());
        intent.putExtra("copy_video_id", builder.getCopy_video_id());
        intent.putExtra("copy_video_id", builder.getCopy_video_id());
        intent.putExtra("author_id", builder.getAuthor_id());
        intent.putExtra("demo_id", builder.getDemo_id());
        intent.putExtra("feed_demo_id", builder.getFeed_demo_id());
        intent.putExtra("template_vip", builder.getTemplate_vip());
        intent.putExtra("theme_demo_id", builder.getTheme_demo_id());
        intent.putExtra("classify_name", builder.getClassify_name());
        intent.putExtra("theme_name", builder.getTheme_name());
        activity.startActivity(intent);
    }

    /**
     * Template id from videoParam; null until that callback arrives, and forwarded as temp_id to
     * the preview and share screens.
     */
    public String tempId;

    /**
     * Set by saveFirstFrameLogo to the hash-named JPEG beside the local source, and used as
     * logo_path in onVideoReady.
     */
    public String logoPath;

    /**
     * Order matters: extras must be read before makeEvent is filled, and views bound before
     * startCreate, because progress callbacks write into progressText and progressView, which
     * updateProgressView skips while they are null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatUtil.onEvent(62008017);
        setContentView(R.layout.activity_split_body_create_video);
        readIntentExtras();
        makeEvent.setPlace(place);
        makeEvent.setTopic_id(String.valueOf(topicId));
        makeEvent.setTemplate_id(templateId);
        makeEvent.setTemplate_name(templateName);
        makeEvent.setVideo_type(videoType);
        makeEvent.setDemo_video_id(copyVideoId);
        makeEvent.setAuthor_id(authorId);
        makeEvent.setDemo_id(demoId);
        makeEvent.setFeed_demo_id(feedDemoId);
        makeEvent.setTemplate_vip(templateVip);
        makeEvent.setTheme_demo_id(themeDemoId);
        makeEvent.setClassify_name(classifyName);
        makeEvent.setTheme_name(themeName);
        DataStatUtil.onDataFinderVideoMakeEvent("creating_page_exp", makeEvent);

        initView();
        startCreate();
    }

    /**
     * Missing string extras become null and missing int extras become 0, so topic_id and
     * template_vip read as 0 when the caller left them out.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        place = intent.getStringExtra("place");
        topicId = intent.getIntExtra("topic_id", 0);
        templateId = intent.getStringExtra("template_id");
        templateName = intent.getStringExtra("template_name");
        copyVideoId = intent.getStringExtra("copy_video_id");
        authorId = getIntent().getStringExtra("author_id");
        demoId = getIntent().getStringExtra("demo_id");
        feedDemoId = getIntent().getStringExtra("feed_demo_id");
        templateVip = getIntent().getIntExtra("template_vip", 0);
        themeDemoId = getIntent().getStringExtra("theme_demo_id");
        classifyName = getIntent().getStringExtra("classify_name");
        themeName = getIntent().getStringExtra("theme_name");
    }

    /**
     * The cancel button is shown and wired to onClick; the rerecord button is bound but kept
     * hidden.
     */
    public final void initView() {
        hintText = (TextView) findViewById(R.id.text_hint);
        hintText.setText("生成视频时，请不要离开应用");
        progressText = (TextView) findViewById(R.id.progress_text);
        progressView = (TextView) findViewById(R.id.progress_view);
        cancelButton = (TextView) findViewById(R.id.button_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        rerecButton = (TextView) findViewById(R.id.button_rerec);
        rerecButton.setVisibility(View.GONE);
    }

    /**
     * Resets progress so confirmExit ignores back presses until the first progress report arrives.
     */
    public final void startCreate() {
        progress = 0;

        presenter.setListener(this);
        presenter.setUploadCallback(this);

        // A new single-thread executor per call; onDestroy shuts it down with shutdownNow, which
        // interrupts start3 if it is still running.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                startGenerating();
            }
        });
    }

    public ExecutorService executor;
    /**
     * Runs on the executor thread, so start3 does not block the main thread.
     */
    private void startGenerating() {
        presenter.start3();
    }

    @Override
    public void start() {
    }

    /**
     * Local completion path: onVideoReady reads frames and files, so it runs on a new thread
     * rather than the calling one.
     */
    @Override
    public void success() {
        LogUtil.log("SplitbodyCreateVideo--", "videoCloudSuccess");
        new Thread(new Runnable() {
            @Override
            public void run() {
                onVideoReady();
            }
        }).start();
    }

    /**
     * Shows the message when present, otherwise a generic retry toast, then closes the screen.
     */
    @Override
    public void fail(String err) {
        if (TextUtils.isEmpty(err)) {
            ToastUtil.showShortToast("生成失败，请重试");
        } else {
            ToastUtil.showShortToast("生成失败: " + err);
        }
        finish();
    }

    /**
     * Type 1 only enlarges the text and shows progressView; the 100 passed in is not displayed.
     */
    private void showCompleteProgress() {
        updateProgressView(100, 1);
    }

    /**
     * Builds the Video from the presenter's ask response and rendering flag, then carries all
     * template fields plus tempId and storage to the share page; reached through a runnable posted
     * from onVideoReady.
     */
    private void openSharePage(VideoCheckResponse videoCheckResponse) {
        Video video = SplitBodyConstUtil.buildVideo(videoCheckResponse, presenter.askResponse.temp_id, presenter.askResponse.position, presenter.renderingLocally);
        video.setHd(SplitBodySingleManager.INS.mHd);
        SplitBodyShareActivity.showActivity(this, new SplitBodyShareBuilder()
                .setVideo(video)
                .setTemp_id(tempId)
                .setPlace(place)
                .setTemplate_id(templateId)
                .setTemplate_name(templateName)
                .setCopy_video_id(copyVideoId)
                .setTopic_id(topicId)
                .setAuthor_id(authorId)
                .setDemo_id(demoId)
                .setFeed_demo_id(feedDemoId)
                .setTemplate_vip(templateVip)
                .setTheme_demo_id(themeDemoId)
                .setClassify_name(classifyName)
                .setTheme_name(themeName)
                .setStorage(storage));
        // Closes this screen, so back from the share page does not return to the progress screen.
        finish();
    }

    /**
     * Server-result variant: passes thumb_url, the response's own storage and false to buildVideo,
     * where openSharePage passes the ask response values and renderingLocally.
     */
    private void openSharePageForPhoto(VideoCheckResponse videoCheckResponse, String thumb_url){
        Video video = SplitBodyConstUtil.buildVideo(videoCheckResponse, thumb_url, videoCheckResponse.storage, false);
        video.setHd(SplitBodySingleManager.INS.mHd);
        SplitBodyShareActivity.showActivity(this, new SplitBodyShareBuilder()
                .setVideo(video)
                .setTemp_id(tempId)
                .setPlace(place)
                .setTemplate_id(templateId)
                .setTemplate_name(templateName)
                .setCopy_video_id(copyVideoId)
                .setTopic_id(topicId)
                .setAuthor_id(authorId)
                .setDemo_id(demoId)
                .setFeed_demo_id(feedDemoId)
                .setTemplate_vip(templateVip)
                .setTheme_demo_id(themeDemoId)
                .setClassify_name(classifyName)
                .setTheme_name(themeName)
                .setStorage(storage));
        finish();
    }

    /**
     * Preview for server results, so createByLocal is fixed to false, unlike
     * showVideoPreviewAfterLocal.
     */
    private void showVideoPreview(VideoCheckResponse videoCheckResponse){
        SplitBodyVideoPreviewActivity.showActivity(this, new SplitBodyVideoPreviewBuilder()
                .setVideo_check_response(videoCheckResponse)
                .setTemp_id(tempId)
                .setPlace(place)
                .setTemplate_id(templateId)
                .setTemplate_name(templateName)
                .setCopy_video_id(copyVideoId)
                .setTopic_id(topicId)
                .setAuthor_id(authorId)
                .setDemo_id(demoId)
                .setFeed_demo_id(feedDemoId)
                .setTemplate_vip(templateVip)
                .setCreateByLocal(false)
                .setClassify_name(classifyName)
                .setTheme_name(themeName)
                .setTheme_demo_id(themeDemoId));
        finish();
    }

    /**
     * Set by onDestroy, by back press after cloudDone, or by the dialog's confirm; worker threads
     * check it between slow steps and return without navigating.
     */
    public volatile boolean aborted = false;

    /**
     * Runs on a new thread because prepareVideoFile and prepareLogo do network and file I/O.
     */
    @Override
    public void videoCouldSuccess(final VideoCheckResponse rsp, final String thumb_url) {
        LogUtil.log("SplitbodyCreateVideo--", "videoCloudSuccess");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (aborted) return;
                boolean prepared = prepareVideoFile(rsp);
                LogUtil.log("SplitbodyCreateVideo--", "videoCloudSuccess duration = " + rsp.duration);
                // A failed download closes the screen without the logo step or any navigation.
                if (!prepared){
                    finish();
                    return;
                } else {
                    if (aborted) return;
                    prepareLogo(rsp);
                }

                // Posted before cloudDone is set, so the UI shows completion even if the later
                // checks stop navigation.
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showCompleteProgress();
                    }
                });
                cloudDone = true;
                if (aborted) return;
                // Media info on the shared singleton decides the next screen; without it no screen
                // can be chosen, so this one closes.
                if (SplitBodySingleManager.INS.mBodyMediaInfo == null) {
                    ToastUtil.showShortToast("出现异常，请重试");
                    finish();
                    return;
                }
                String type = SplitBodySingleManager.INS.mBodyMediaInfo.type;
                // "type_video" goes to the preview screen; any other type goes straight to the
                // share page.
                if(type.equals("type_video")) {
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showVideoPreview(rsp);
                        }
                    });
                }else {
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            openSharePageForPhoto(rsp, thumb_url);
                        }
                    });
                }

            }
        });
        thread.start();
    }

    /**
     * 准备视频文件
     */
    public final boolean prepareVideoFile(VideoCheckResponse rsp)  {
        // Downloads the result mp4 to AppConfig.externalDir plus mp4_path and returns true only
        // when the download succeeds. Path and url must both be non-empty, and a path resolving
        // outside externalDir, such as "../x.mp4", is refused before anything is created.
        if(!ValidationUtils.isStringNotEmpty(rsp.mp4_path) || !ValidationUtils.isStringNotEmpty(rsp.mp4_url)) {
            return false;
        }
        if (!isInsideExternalDir(rsp.mp4_path)) {
            return false;
        }
        File target = new File(AppConfig.externalDir + rsp.mp4_path);
        String dirPath = target.getParent();
        // Parent directories must exist before the file can be created and downloaded into.
        if (!FileUtils.createOrExistsDir(dirPath)) {
            ToastUtil.showShortToast("创建目录失败");
            return false;
        }
        if(FileUtils.createOrExistsFile(new File(AppConfig.externalDir + rsp.mp4_path))) {
            // Downloads into the file just created; on success the completion UI is posted,
            // because this runs on a worker thread.
            boolean res = DownloadPresenter.downloadFileRetry(rsp.mp4_url, target, 1);
            if(res) {
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showCompleteProgressUi();
                    }
                });
                return true;
            }
            return false;
        }else {
            ToastUtil.showShortToast("创建文件失败");
        }
        return false;
    }

    /**
     * 准备logo
     */
    public final void prepareLogo(VideoCheckResponse rsp) {
        // Makes rsp.logo_path point at a local image for the next screen. With a server logo path
        // it downloads that file; without one it extracts the first frame of the downloaded mp4,
        // so prepareVideoFile must succeed first.
        String logo_path = rsp.logo_path;
        if (ValidationUtils.isStringNotEmpty(logo_path)) {
            String downPath = AppConfig.externalDir + logo_path;
            File target = new File(downPath);
            String baseUrl;
            // A non-empty cdn is joined with the path; otherwise AppConfig resolves the path
            // alone.
            if (ValidationUtils.isStringNotEmpty(rsp.cdn)) {
                baseUrl = AppConfig.joinUrl(rsp.cdn, logo_path);
            } else {
                baseUrl = AppConfig.resolveUrl(logo_path);
            }

            // The containment check runs first, so a path escaping externalDir is never downloaded
            // and logo_path keeps its relative value.
            if (isInsideExternalDir(logo_path) && DownloadPresenter.downloadFileRetry(baseUrl, target, 1)) {
                // Rewritten to the absolute local path so later steps read the local file rather
                // than the server path.
                rsp.logo_path = AppConfig.externalDir + logo_path;
                ToastUtil.showShortToast("下载logo成功");
            } else {
                ToastUtil.showShortToast("下载logo失败");
            }
        } else {
            // The reader is closed even when no frame decodes; a null bitmap leaves success false
            // and logo_path unchanged.
            VideoReader reader = new VideoReader(AppConfig.externalDir + rsp.mp4_path);
            reader.seekToTime(0);
            Bitmap bitmap = reader.nextFrame();
            String fileName = AppUtil.getUUID();
            // The frame is first written under shootDir with a random name, since the final name
            // depends on the file's hash.
            String temp_path = AppConfig.shootDir.concat(fileName).concat(".jpg");
            boolean success = false;
            if (bitmap != null) {
                success = ImageUtil.INS.saveBitmapToFile(bitmap, temp_path, 100);
            }
            reader.close();
            if (success) {
                // Naming by content hash puts the logo beside the mp4, and identical frames map to
                // the same name; the temp file is deleted only when the copy succeeds.
                String format = HashUtil.fileHash(temp_path);
                String newTempPath = new File(AppConfig.externalDir + rsp.mp4_path).getParent() + "/" + format + ".jpg";
                if (FileUtil.INS.copyFile(temp_path, newTempPath, true)) {
                    rsp.logo_path = newTempPath;
                    FileUtils.delete(temp_path);
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Example: externalDir
     * "/data/app" gives base "/data/app/", so "/data/app2/a.mp4" fails the prefix test while
     * "/data/app/v/a.mp4" passes. Any IOException counts as outside.
     */
    private static boolean isInsideExternalDir(String relativePath) {
        try {
            String basePath = new File(AppConfig.externalDir).getCanonicalPath();
            // Without the trailing separator, a sibling directory sharing the prefix would count
            // as inside.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(AppConfig.externalDir + relativePath).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 保存首帧作为logo
     */
    public final void saveFirstFrameLogo()  {
        // Same frame extraction as prepareLogo's fallback, but reads presenter.sourcePath and
        // stores the result in logoPath for onVideoReady.
        VideoReader reader = new VideoReader(presenter.sourcePath);
        reader.seekToTime(0);
        Bitmap bitmap = reader.nextFrame();
        String fileName = AppUtil.getUUID();
        String temp_path = AppConfig.shootDir.concat(fileName).concat(".jpg");
        boolean success = false;
        if(bitmap != null) {
            success = ImageUtil.INS.saveBitmapToFile(bitmap, temp_path, 100);
        }
        reader.close();
        if(success) {
            String format = HashUtil.fileHash(temp_path);
            String newTempPath = new File(presenter.sourcePath).getParent() + "/" + format + ".jpg";
            // Assigned before the copy, so logoPath names the target even if the copy fails; if no
            // frame is saved, logoPath keeps its previous value, initially null.
            logoPath = newTempPath;
            if (FileUtil.INS.copyFile(temp_path, newTempPath, true)) {
                FileUtils.delete(temp_path);
            }
        }
    }

    /**
     * Shows the message when present, otherwise a generic retry toast, then closes the screen.
     */
    @Override
    public void videoCouldFail(String err) {
        if (TextUtils.isEmpty(err)) {
            ToastUtil.showShortToast("生成失败，请重试");
        } else {
            ToastUtil.showShortToast("生成失败: " + err);
        }
        finish();
    }

    /**
     * Last reported percentage; 0 means nothing reported yet, which confirmExit treats as nothing
     * to confirm.
     */
    public int progress = 0;

    /**
     * Shares onProgress2 with publishProgress, so both sources drive the same view.
     */
    @Override
    public void videoCouldProgress(int progress) {
        onProgress2(progress);
    }

    /**
     * Must arrive before a result path runs; otherwise tempId and storage stay null in the
     * builders.
     */
    @Override
    public void videoParam(VideoCloudAskResponse param) {
        tempId = param.temp_id;
        this.storage = param.position;
    }

    /**
     * Type 0 shows the number, 1 marks completion without changing the text, 2 shows failure text
     * and hides progressView; other values change nothing, and null views are skipped.
     */
    public final void updateProgressView(int progress, int type) {
        if (progressText != null && progressView != null) {
            switch (type) {
                case 1:
                    progressText.setTextSize(100);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    // A space precedes the number, so 42 shows as " 42".
                    progressText.setText(" " + progress);
                    progressText.setTextSize(90);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    progressText.setText("生成失败");
                    progressText.setTextSize(20);
                    progressView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void publishProgress(int progress) {
        onProgress2(progress);
    }

    /**
     * Stores the value on the caller's thread, then updates the view directly on the main looper
     * or posts the update otherwise, since views may only be touched from the main thread.
     */
    public final void onProgress2(int progress) {
        this.progress = progress;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateProgressView(progress, 0);
        } else {
            MyApplication.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Uses the parameter, which shadows the field, so each posted update shows its
                    // own value even if the field has changed since.
                    updateProgressView(progress, 0);
                }
            });
        }
    }

    /**
     * Once cloudDone is set, leaving is just finish; before that, the dialog in confirmExit
     * decides.
     */
    @Override
    public void onBackPressed() {
        if (cloudDone) {
            aborted = true;
            finish();
        } else {
            confirmExit();
        }
    }

    public final void confirmExit() {
        // Back press and cancel do nothing until progress is non-zero, and only one confirmation
        // is acted on.
        if (progress == 0 || quitRequested) {
            return;
        }

        CommonDialog dialog = new CommonDialog(mContext);
        dialog.setMessage("作品正在生成中，放弃生成将返回工作室？");
        dialog.setCancelText("继续生成");
        dialog.setConfirmText("放弃生成");
        dialog.setTitleVisible(false);
        dialog.setListener(new CommonDialog.ActionListener() {

            @Override
            public void onCancel() {
                StatUtil.onEvent(62008020);
            }

            @Override
            public void onConfirm() {
                quitRequested = true;
                aborted = true;
                // Cancelling stops the presenter, while aborted stops result threads that are
                // already running.
                presenter.cancel();
                StatUtil.onEvent(62008021);
                DataStatUtil.onDataFinderVideoMakeEvent("creating_quit_click", makeEvent);

                // Cleanup and finish run 1000 ms later on the UI handler, not immediately after
                // cancel.
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishAndDiscard();
                    }
                }, 1000);
            }

            private void finishAndDiscard() {
                presenter.cleanTempFiles();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Only the cancel button is handled; it logs a stat and reuses confirmExit, so it follows the
     * same progress and single-quit rules as back press.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                StatUtil.onEvent(62008018);
                confirmExit();
                break;
        }
        // Runs for every clicked view, after the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Same as showCompleteProgress; posted from prepareVideoFile once the download finishes.
     */
    private void showCompleteProgressUi() {
        updateProgressView(100, 1);
    }

    private void showCompleteProgressNow() {
        updateProgressView(100, 1);
    }

    /**
     * Preview for the local path; createByLocal follows presenter.renderingLocally instead of a
     * fixed false.
     */
    private void showVideoPreviewAfterLocal(VideoCheckResponse videoCheckResponse) {
        SplitBodyVideoPreviewActivity.showActivity(this, new SplitBodyVideoPreviewBuilder()
                .setVideo_check_response(videoCheckResponse)
                .setTemp_id(tempId)
                .setPlace(place)
                .setTemplate_id(templateId)
                .setTemplate_name(templateName)
                .setCopy_video_id(copyVideoId)
                .setTopic_id(topicId)
                .setAuthor_id(authorId)
                .setDemo_id(demoId)
                .setFeed_demo_id(feedDemoId)
                .setTemplate_vip(templateVip)
                .setCreateByLocal(presenter.renderingLocally)
                .setClassify_name(classifyName)
                .setTheme_name(themeName)
                .setTheme_demo_id(themeDemoId));
        finish();
    }

    /**
     * Runs on a worker thread: extracts the logo, marks completion, then builds a
     * VideoCheckResponse from presenter and singleton state, since this path has no server
     * response.
     */
    private void onVideoReady() {
        if (aborted) return;
        saveFirstFrameLogo();

        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                showCompleteProgressNow();
            }
        });
        cloudDone = true;
        if (aborted) return;
        if (SplitBodySingleManager.INS.mBodyMediaInfo == null) {
            ToastUtil.showShortToast("出现异常，请重试");
            finish();
            return;
        }
        // name is empty and mp4_path is the local source; width and height come from the ask
        // response, and renderer is the app version code.
        VideoCheckResponse rsp = new VideoCheckResponse();
        rsp.name = "";
        rsp.mp4_path = presenter.sourcePath;
        rsp.duration = (int)SplitBodySingleManager.INS.mDuration;
        rsp.storage = presenter.storage;
        rsp.logo_path = logoPath;
        rsp.mp4_width = presenter.askResponse.width_pixel;
        rsp.mp4_height = presenter.askResponse.height_pixel;
        rsp.renderer = AppConfig.versionCode;
        String type = SplitBodySingleManager.INS.mBodyMediaInfo.type;
        // Same branch rule as the server path: video media goes to the preview, anything else to
        // sharing.
        if(type.equals("type_video")) {
            MyApplication.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    showVideoPreviewAfterLocal(rsp);
                }
            });
        }else {
            MyApplication.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    openSharePage(rsp);
                }
            });
        }



    }

    /**
     * shutdownNow interrupts the executor thread, and aborted makes any result thread still
     * running return before navigating.
     */
    @Override
    public void onDestroy() {
        if (executor != null) executor.shutdownNow();
        aborted = true;
        super.onDestroy();
    }

}
