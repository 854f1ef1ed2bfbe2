/*
 * Shows one picture full screen and, on confirm, hands the first selected media to one of two
 * flows chosen by the open type extra. With open type 1 a new thread builds an upload file (a clip
 * frame for video, a thumbnail for a photo) and uploads it synchronously. It then sends a request
 * through the upload presenter and runs its own Looper so delayed state checks can repeat until a
 * success or error callback quits it. With open type 2 the first item becomes the background in
 * the shared single manager and the screen finishes after posting events.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.short_film.event.FinishActivityEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.activity.SplitBodyMainEditActivity;
import cn.galvivo.modules.split_body.bean.SplitBodyUploadImgResponse;
import cn.galvivo.modules.split_body.bean.UploadImageBean;
import cn.galvivo.modules.split_body.event.SplitBodyStickerChangeBGEvent;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.FileUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import app.util2.ImageLoader;

import navigation.PushJumpHandler;

import app.media3.PhotoUtil;

import splitbody.SplitBodyUploadPresenter;
import app.splitbody2.SplitBodyUploadView;

import app.splitbody.CropVideoUtil;
import app.splitbody.SplitBodyConstUtil;
import app.splitbody.SplitBodyUploadUtil;

import app.config.AppConfig;

import analytics2.StatUtil;

import org.greenrobot.eventbus.EventBus;

public class PhotoPreview3Activity extends BaseFullScreenActivity implements View.OnClickListener{

    public static final int SOURCE_FROM_MATTING = 1;
    public int sourceFrom = 0; // 0 表示非抠像结果来源，1表示抠像结果来源

    /**
     * Chosen in onCreate from the open type: INSTANCE for open type 1 and BACKGROUND for any other
     * value; both flows read the first entry of its selectMediaList.
     */
    public SplitBodyMediaSelectManager mediaSelectManager;
    /**
     * Assigned on the worker thread in processSelectedMedia; the Handler reads it through
     * getSplitBodyPresenter to poll state, so it must exist before uploadImage can lead to
     * checkState.
     */
    public SplitBodyUploadPresenter splitBodyPresenter;
    public int openType;
    /**
     * Written only by the upload callback's onResult and copied into the request bean's storage
     * field; it stays null if onResult is never called.
     */
    public String storagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview_3);
        sourceFrom = getIntent().getIntExtra("source", 0);
        // Defaults to 1, so a missing extra runs the body-split flow; only 1 and 2 have a confirm
        // action.
        openType = getIntent().getIntExtra("open_type", 1);
        if (openType == 1) { // 前景
            mediaSelectManager = SplitBodyMediaSelectManager.INSTANCE;
        } else { // 背景
            mediaSelectManager = SplitBodyMediaSelectManager.BACKGROUND;
        }

        // Only source 1 counts as matting; every other value, including a missing extra, logs the
        // generic ids.
        if (sourceFrom == SOURCE_FROM_MATTING) {
            StatUtil.onEvent(62008013);
        } else {
            StatUtil.onEvent(130);
        }

        findViewById(R.id.iv_part_close).setOnClickListener(this);
        findViewById(R.id.tv_select_ok).setOnClickListener(this);
        String path = getIntent().getStringExtra("path");
        // The path extra is only displayed here at 720 by 960; the confirm flows work on the
        // manager's selection list, not on this path.
        ImageLoader.loadImageWithSizeAndCrop(this, path, 0, 720, 960, (ImageView) findViewById(R.id.iv_photo_preview));
    }

    @Override
    public void onBackPressed() {
        exitWithTracking();
    }

    /**
     * Shared by back press and the close icon so both log the same exit event before finishing.
     */
    public final void exitWithTracking() {
        if (sourceFrom == SOURCE_FROM_MATTING) {
            StatUtil.onEvent(62008014);
        } else {
            StatUtil.onEvent(131);
        }
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_part_close:
                exitWithTracking();
                break;
            case R.id.tv_select_ok:
                if (sourceFrom == SOURCE_FROM_MATTING) {
                    StatUtil.onEvent(62008015);
                } else {
                    StatUtil.onEvent(132);
                }
                // Posted with an empty path before either flow starts.
                EventBus.getDefault().post(new SelectPhotoAndVideoEvent("", "type_photo"));
                ShortFilmJSONManager shortFilmJSONManager = ShortFilmJSONManager.INS;
                // The flows run from the prepare callback rather than directly after this call.
                shortFilmJSONManager.ensureDefaultExist(this, new ShortFilmJSONManager.PrepareCallback() {
                    @Override
                    public void prepare() {
                        // Body-split work goes to a new thread because processSelectedMedia blocks
                        // on the upload and then loops on its own Looper; doing that here would
                        // block the screen.
                        if (getOpenType(PhotoPreview3Activity.this) == 1) {
                            // 分割人体流程
                            new Thread(() -> runSelectedMediaProcess()).start();
                        } else if (getOpenType(PhotoPreview3Activity.this) == 2) {
                            // 更换背景流程
                            if (getMediaSelectManager(PhotoPreview3Activity.this).selectMediaList.size() > 0) {
                                // Only the first selected item is used; with an empty list the
                                // background already stored in the single manager is kept.
                                SplitBodySingleManager.INS.mBGMediaInfo = getMediaSelectManager(PhotoPreview3Activity.this).selectMediaList.get(0);
                            }
                            MediaInfo mBGMediaInfo = SplitBodySingleManager.INS.mBGMediaInfo;
                            if (mBGMediaInfo != null) {
                                // Runs only when a background media exists, so a null media leaves
                                // the template in place.
                                SplitBodySingleManager.INS.mBGTemplate = null; // 清空模板数据
                            }
                            // Gives a photo background a cached thumbnail path; null and non-photo
                            // media return early inside prepareImageTempPath.
                            prepareMediaInfo(PhotoPreview3Activity.this, mBGMediaInfo);

                            // 更换背景流程完成, 设置 event
                            EventBus.getDefault().post(new SplitBodyStickerChangeBGEvent());
                            EventBus.getDefault().post(new FinishActivityEvent("finish_new_photo_and_video"));
                            finish();
                        }
                    }

                    private void runSelectedMediaProcess() {
                        startSelectedMediaProcess(PhotoPreview3Activity.this);
                    }
                });
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * These static accessors give the anonymous callbacks an explicit activity reference for
     * reaching instance fields and methods.
     */
    public static int getOpenType(PhotoPreview3Activity activity) {
        return activity.openType;
    }

    public static SplitBodyMediaSelectManager getMediaSelectManager(PhotoPreview3Activity activity) {
        return activity.mediaSelectManager;
    }

    public static void prepareMediaInfo(PhotoPreview3Activity activity, MediaInfo mBGMediaInfo) {
        activity.prepareImageTempPath(mBGMediaInfo);
    }

    public static void startSelectedMediaProcess(PhotoPreview3Activity activity) {
        activity.processSelectedMedia();
    }

    /**
     * Assigns the field and returns the assigned value.
     */
    public static String setUploadedStorage(PhotoPreview3Activity activity, String storage) {
        return activity.storagePath = storage;
    }

    public static SplitBodyUploadPresenter getSplitBodyPresenter(PhotoPreview3Activity activity) {
        return activity.splitBodyPresenter;
    }

    public static void notifyBodyPhotoReady(PhotoPreview3Activity activity, String bodyPhotoPath) {
        activity.openBodyEditor(bodyPhotoPath);
    }

    public static CustomProgressDialog getProgressDialog(PhotoPreview3Activity activity) {
        return activity.progressDialog;
    }

    /**
     * Created on the UI thread by showProgressDialog and dismissed from posted runnables,
     * including the presenter callbacks through getProgressDialog.
     */
    public CustomProgressDialog progressDialog;

    private void showProgressDialog(){
        // Each call builds a new dialog and overwrites the field, so later dismiss calls reach
        // only the newest one.
        progressDialog = AppUtil.getProgressDialog(PhotoPreview3Activity.this, MyApplication.getToString(R.string.loading));
        AppUtil.safeShow(progressDialog);
    }

    private void dismissProgressDialog(){
        AppUtil.safeDismiss(progressDialog);
    }

    private void dismissProgressDialogOnError(){
        AppUtil.safeDismiss(progressDialog);
    }

    private void dismissProgressDialogOnFailure(){
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * Source is written only when positive, so 0 leaves the extra out and onCreate falls back to
     * 0; open type is always written.
     */
    public static void showActivity(Context mContext, String path, boolean showLoading, int sourceFrom, int openType) {
        Intent intent = new Intent(mContext, PhotoPreview3Activity.class);
        intent.putExtra("path", path);
        if (sourceFrom > 0) {
            intent.putExtra("source", sourceFrom);
        }
        intent.putExtra("open_type", openType);
        PushJumpHandler.startActivity(mContext, intent, showLoading);
    }

    /**
     * Runs on the worker thread started from onClick and returns early on an empty list, a null
     * upload file or a failed upload, each time posting a dismiss of the dialog; otherwise it ends
     * in Looper.loop and returns only after a callback quits the Looper.
     */
    public final void processSelectedMedia(){
        // 如果是图片,先处理缩略图！

        // 1.执行UI操作前，添加一个进度条供用户同步等待
        MyApplication.getUiHandler().post(() -> showProgressDialog());

        // 2.如果selectMediaList为空
        if(mediaSelectManager.selectMediaList.size()==0){
            MyApplication.getUiHandler().post(() -> dismissProgressDialog());
            return;
        }

        // 3.将manager的data拷贝到单例中
        MediaInfo mediaInfo = mediaSelectManager.selectMediaList.get(0);
        // Stored in the single manager because the request bean later takes its type from there.
        SplitBodySingleManager.INS.mBodyMediaInfo = mediaInfo;

        // 4.生成media上传的信息
        UploadFile uploadFile = null;
        // Type matching is exact: an item that is neither type_video nor type_photo leaves
        // uploadFile null and stops at the null check after the size step.
        if(mediaInfo.type.equals("type_video")){
            // 4.1 生成一张图片，所需素材
            String thumbnailImage = CropVideoUtil.saveClipFrame(mediaInfo);
            // 4.2 生成上传的file
            uploadFile = SplitBodyUploadUtil.createUploadFileWithSuffix(thumbnailImage);
        } else if(mediaInfo.type.equals("type_photo")){
            // 4.1 生成一张图片，所需素材
            prepareImageTempPath(mediaInfo);
            // 4.2 生成上传的file
            uploadFile = SplitBodyUploadUtil.buildMediaUploadFile(mediaInfo);
        }

        // 5.获取图片的宽和高，并确定横竖屏
        if(mediaInfo.width==0||mediaInfo.height==0){
            // Only photos get their size read from the file header; a video with a zero size keeps
            // the zeros when the orientation is chosen.
            readImageSize(mediaInfo);
        }
        // Orientation comes from the background template together with the media width and height.
        SplitBodySingleManager.INS.mScreenSize = SplitBodyConstUtil.chooseOrientation(SplitBodySingleManager.INS.mBGTemplate,mediaInfo.width,mediaInfo.height);

        if(uploadFile == null){
            // Reached for an unknown media type or when the upload helper returns null.
            ToastUtils2.showShortToast("uploadFile = null");
            MyApplication.getUiHandler().post(() -> dismissProgressDialogOnError());
            return;
        }

        // 6.同步执行上传操作
        List<UploadFile> files = new LinkedList<UploadFile>();
        // A single-element list; step 7 reads the same element back.
        files.add(uploadFile);

        // Returns only after the upload has finished. storagePath is filled in by onResult and
        // later read into the request bean, so it must be set before step 8.
        boolean uploadResult = SplitBodyUploadUtil.uploadToCloud(files, "matting", new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {}
            @Override
            public void onProgress(int i) {}
            @Override
            public void onResult(boolean i, UploadFile file) {
                // Only this callback writes storagePath; start, progress and failure are ignored
                // here.
                setUploadedStorage(PhotoPreview3Activity.this, file.storage);
            }
            @Override
            public void onFail(String i) {}
        });

        // A false return stops before any request is built, so storagePath is not used.
        if (!uploadResult) {
            ToastUtils2.showShortToast("上传失败，请检查网络，并重试");
            MyApplication.getUiHandler().post(() -> dismissProgressDialogOnFailure());
            return;
        }

        // 7.上传完成，就可以拿到通过调用接口，拿到上传值
        uploadFile = files.get(0);

        // 8.构建上传服务器的信息
        UploadImageBean uploadImageBean = new UploadImageBean();
        uploadImageBean.photo_path = uploadFile.path;
        uploadImageBean.photo_etag = uploadFile.md5;
        // Taken from the media stored in step 3: a video yields video and every other type yields
        // photo.
        uploadImageBean.type = "type_video".equals(SplitBodySingleManager.INS.mBodyMediaInfo.type) ? "video" : "photo";
        uploadImageBean.template_id = SplitBodySingleManager.INS.mTemplateId;
        uploadImageBean.storage = storagePath;

        // show uploadImageBean
        LogUtil.log("PhotoPreview3Activity--", "photo_path = " + uploadImageBean.photo_path);
        LogUtil.log("PhotoPreview3Activity--", "photo_etag = " + uploadImageBean.photo_etag);

        // 9.准备接口的handler
        Looper.prepare();
        Looper looper = Looper.myLooper();
        // Each message carries a photo path; handling it asks the presenter for the state again
        // and keeps the subscription.
        Handler handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.log("PhotoPreview3Activity--", "in real checkState");
                addSubscribe(getSplitBodyPresenter(PhotoPreview3Activity.this).checkUploadState((String) msg.obj));
            }
        };
        // The view callbacks drive the loop: checkState schedules another check, while success and
        // error clear the Handler and quit the Looper so Looper.loop can return.
        splitBodyPresenter = new SplitBodyUploadPresenter(new SplitBodyUploadView() {
            @Override
            public void showLoadingView(){

            }

            /**
             * 展示成功的视图 （具有事件驱动能力）
             */
            @Override
            public void showUploadResult(SplitBodyUploadImgResponse response) {

                LogUtil.log("PhotoPreview3Activity--", "showSuccessView response.photo_path = " + response.photo_path + ", response.photo_url = " +
                        response.photo_url + ", app.config.AppConfig.externalDir = " + AppConfig.externalDir);

                // 1. 收回 handler
                handler.removeCallbacksAndMessages(null);
                looper.quit();

                // 2. 获取响应的文件
                File file = new File(AppConfig.externalDir + response.photo_path);
                // Rejects a response path that resolves outside the external directory, for
                // example one containing .. segments.
                if (!isInsideDir(String.valueOf(AppConfig.externalDir), file)) {
                    ToastUtils2.showShortToast("获取抠像图片失败");
                    MyApplication.getUiHandler().post(() -> dismissProgressOnError());
                    return;
                }

                // 3. 判断文件是否存在.
                boolean b = FileUtils.createOrExistsDir(file.getParent());
                // If creating the directory or the file fails, the method dismisses the progress
                // dialog and returns, and the looper has already been quit above.
                if(!b){
                    ToastUtils2.showShortToast("创建目录失败");
                    MyApplication.getUiHandler().post(() -> dismissProgressOnError());
                    return;
                }
                // When no file existed this leaves an empty one, which the length check below
                // treats as absent.
                b = FileUtils.createOrExistsFile(file);
                if(!b){
                    ToastUtils2.showShortToast("创建文件失败");
                    MyApplication.getUiHandler().post(() -> dismissProgressOnError());
                    return;
                }

                // 4. 如果不存在/校验失败。 可以下载新资源到本地
                if ((!file.exists() || file.length() <= 0 || DownloadPresenter.isFileChanged(AppConfig.externalDir + response.photo_path, response.md5))) {
                    // On a failed download the dialog is still dismissed, but the editor is not
                    // opened and the screen stays.
                    boolean downloadResult = DownloadPresenter.downloadFileRetry(response.photo_url, file, 1);
                    if (downloadResult){
                        int[] result = ImageUtil.INS.computePhotoWidthAndHeight(AppConfig.externalDir + response.photo_path);
                        // Index 0 holds the width and index 1 the height.
                        SplitBodySingleManager.INS.mBodyPhotoWidth = result[0];
                        SplitBodySingleManager.INS.mBodyPhotoHeight = result[1];
                        notifyBodyPhotoReady(PhotoPreview3Activity.this, file.getAbsolutePath());
                    }
                    MyApplication.getUiHandler().post(() -> dismissProgressOnDone());
                } else { //  如果资源已经缓存
                    int[] result = ImageUtil.INS.computePhotoWidthAndHeight(AppConfig.externalDir + response.photo_path);
                    SplitBodySingleManager.INS.mBodyPhotoWidth = result[0];
                    SplitBodySingleManager.INS.mBodyPhotoHeight = result[1];
                    MyApplication.getUiHandler().post(() -> dismissProgressOnCached());
                    notifyBodyPhotoReady(PhotoPreview3Activity.this, file.getAbsolutePath());
                }
            }

            private void dismissProgressOnError(){
                AppUtil.safeDismiss(getProgressDialog(PhotoPreview3Activity.this));
            }

            private void dismissProgressOnDone(){
                AppUtil.safeDismiss(getProgressDialog(PhotoPreview3Activity.this));
            }

            private void dismissProgressOnCached(){
                AppUtil.safeDismiss(getProgressDialog(PhotoPreview3Activity.this));
            }

            /**
             * 展示检查状态的视图 （具有事件驱动能力）
             */
            @Override
            public void checkState(String photoPath) {
                LogUtil.log("PhotoPreview3Activity--", "checkState " + photoPath);
                // Schedules one more check on this thread's Handler one second later; checks
                // repeat for as long as the presenter keeps calling checkState.
                handler.sendMessageDelayed(handler.obtainMessage(0, photoPath), 1000);
            }

            /**
             * 展示失败的视图 （具有事件驱动能力）
             */
            @Override
            public void showErrorView(String message) {
                LogUtil.log("PhotoPreview3Activity--", "showErrorView: " + message);
                MyApplication.getUiHandler().post(() -> dismissProgressOnError());
                // An empty message falls back to a generic failure toast.
                if (TextUtils.isEmpty(message)) {
                    ToastUtils2.showShortToast("获取抠像图片失败");
                } else {
                    ToastUtils2.showShortToast(message);
                }
                // 收回 handler
                handler.removeCallbacksAndMessages(null);
                looper.quit();
            }

            @Override
            public void showUploadFailure(String reason) {
                // An upload failure is handled exactly like an error, including quitting the
                // Looper.
                showErrorView(reason);
            }
        });

        LogUtil.log("PhotoPreview3Activity--", "splitBodyPhotoProcess start");
        // Sent only after the presenter and Handler exist, since its callbacks use both;
        // Looper.loop then holds this thread until a callback quits it.
        Disposable disposable = splitBodyPresenter.uploadImage(uploadImageBean);
        LogUtil.log("PhotoPreview3Activity--", "splitBodyPhotoProcess end");
        addSubscribe(disposable);
        Looper.loop();
    }

    /**
     * Acts only on photos without a usable cached thumbnail: a 1080 by 1920 photo (width not above
     * height) gets a 720 by 1280 thumbnail, a 1920 by 1080 one gets 1280 by 720, and a square
     * photo counts as portrait.
     */
    public final void prepareImageTempPath(MediaInfo mediaInfo) {
        // 只处理 图片格式
        if (mediaInfo == null || !mediaInfo.type.equals("type_photo")) {
            return;
        }
        // 临时文件夹下没有图片，创建缓存图并设置缓存地址
        if (ValidationUtils.isStringEmpty(mediaInfo.imageTempPath) || !(new File(mediaInfo.imageTempPath).exists())) {
            // 竖图
            if (mediaInfo.width <= mediaInfo.height) {
                mediaInfo.imageTempPath = PhotoUtil.getPhotoThumbPath(mediaInfo.imagePath, 720, 1280);
            }
            // 横图
            else{
                mediaInfo.imageTempPath = PhotoUtil.getPhotoThumbPath(mediaInfo.imagePath, 1280, 720);
            }
        }
    }

    /**
     * Decodes only the bounds, so no pixel data is allocated; non-photo media keep their current
     * size.
     */
    public final void readImageSize(MediaInfo mediaInfo){
        // 只处理 图片格式
        if (!mediaInfo.type.equals("type_photo")) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaInfo.imagePath, options);
        int height = options.outHeight;
        int width  = options.outWidth;
        mediaInfo.width = width;
        mediaInfo.height = height;
    }

    /**
     * Compares canonical paths so .. segments and symlinks are resolved; the trailing separator
     * stops a sibling such as /data/ext2 from matching a base of /data/ext. Any IOException counts
     * as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Records the result path and its md5 in the single manager, opens the editor, then finishes
     * this screen.
     */
    public final void openBodyEditor(String bodyPhotoPath){
        SplitBodySingleManager.INS.mBodyPhotoPath = bodyPhotoPath;
        SplitBodySingleManager.INS.mBodyPhotoEtag = FileMd5Util.getFileMd5(bodyPhotoPath);
        SplitBodyMainEditActivity.showActivity(PhotoPreview3Activity.this);
        finish();
    }
}
