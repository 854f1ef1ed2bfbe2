/*
 * Runs a full-screen still-photo camera screen. It reads an optional page and place name from the
 * launching intent, builds the preview and buttons, and loads the newest album item on a
 * background thread to use as the gallery shortcut thumbnail. The camera preview starts in onStart
 * and stops in onStop, and cameraStarted guards against a second start. Tapping either capture
 * control requests a snapshot. onSnapshot then writes the bitmap as a JPEG under DCIM/Camera, asks
 * the media scanner to index it, and opens the repair screen or the border chooser depending on
 * the page name.
 */
package cn.galvivo.modules.oldphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import analytics2.StatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskCreateReqBean;
import cn.galvivo.modules.oldphoto.utils.OldPhotoDialogs;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.utilcode.util.FileUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.util2.ImageLoader;

/**
 *
 * <b>功能描述：</b>拍摄页面<br />
 */
public class OldPhotoCameraActivity extends BaseActivity implements View.OnClickListener, TXRecordCommon.ITXSnapshotListener {

    /**
     * View references are filled in by initView and are null until onCreate has run.
     */
    public android.widget.ImageView backButton;
    public android.widget.ImageView flashButton;
    public TXCloudVideoView previewView;
    public android.widget.TextView captureLabel;
    public android.widget.ImageView galleryThumbnail;
    public android.widget.TextView galleryLabel;
    public android.widget.ImageView captureButton;
    /**
     * pageName and placeName come from the "page" and "place" extras and may be null, for example
     * after the one-argument showActivity; both are passed to the gallery, and pageName also picks
     * the screen opened after a shot.
     */
    public String pageName;
    public String placeName;

    /**
     * recorder is set only when startCameraPreview runs, so the click and torch handlers check it
     * for null before use.
     */
    public TXUGCRecord recorder;
    /**
     * homeOrientation and renderRotation are handed unchanged to the recorder at each preview
     * start; nothing in this class changes them.
     */
    public int homeOrientation = 1;
    public int renderRotation = 0;
    /**
     * cameraStarted is set before the preview is requested and cleared only when stopCameraPreview
     * finds a recorder, so a repeated onStart without an onStop does not start the preview again.
     */
    public boolean cameraStarted = false;
    public boolean torchOn = false;

    /**
     * @param activity 父组件实例
     */
    public static void showActivity(Activity activity) {
        // With no extras, pageName stays null, so TextUtils.isEmpty sends onSnapshot down the
        // border-chooser branch.
        Intent intent = new Intent(activity, OldPhotoCameraActivity.class);
        activity.startActivity(intent);
    }

    public static void showActivity(Activity activity, String pageName, String placeName) {
        Intent intent = new Intent(activity, OldPhotoCameraActivity.class);
        intent.putExtra("page", pageName);
        intent.putExtra("place", placeName);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_photo_camera);
        // initData must run before anything reads pageName or placeName, and loadLatestMediaAsync
        // comes after initView because galleryThumbnail must exist when the result is posted back.
        initData();
        initView();
        loadLatestMediaAsync();
    }

    public final void loadLatestMediaAsync() {
        // The album query runs on a new plain thread so it does not block the UI thread; each call
        // starts a fresh thread.
        new Thread(()->{
            loadLatestMedia();
        }).start();

    }

    private void loadLatestMedia() {
        MediaInfo media = AlbumMediaLoader.getInstance().getLatestMedia(this);
        // Views may only be touched on the UI thread, so the result is posted to the application's
        // UI handler.
        MyApplication.getUiHandler().post(()->{
            showLatestThumbnail(media);
        });
    }

    private void showLatestThumbnail(MediaInfo media) {
        // The activity may have finished while the query ran, so the image loads only if media was
        // found and the screen is still alive; with no media the thumbnail keeps its layout image.
        if (media != null && !isFinishing() && !isDestroyed()) {
            ImageLoader.loadLocalFile(OldPhotoCameraActivity.this, media.imagePath,
                    0, galleryThumbnail);
        }
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("page");
            placeName = intent.getStringExtra("place");
        }
    }

    public final void initView() {
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#80181818"));
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        backButton.post(() -> enlargeBackButtonTouchArea());
        flashButton = findViewById(R.id.flash_button);
        flashButton.setOnClickListener(this);
        previewView = findViewById(R.id.preview_view);
        captureLabel = findViewById(R.id.capture_label);
        captureLabel.setOnClickListener(this);
        captureButton = findViewById(R.id.capture_button);
        captureButton.setOnClickListener(this);
        galleryLabel = findViewById(R.id.gallery_label);
        galleryLabel.setOnClickListener(this);
        galleryThumbnail = findViewById(R.id.gallery_thumbnail);
        galleryThumbnail.setOnClickListener(this);
    }

    /**
     * 启动相机预览
     */
    public final void startCameraPreview() {
        if (cameraStarted) {
            return;
        }
        cameraStarted = true;

        recorder = TXUGCRecord.getInstance(getApplicationContext());

        TXRecordCommon.TXUGCSimpleConfig simpleConfig = new TXRecordCommon.TXUGCSimpleConfig();
        simpleConfig.videoQuality = 3;
        simpleConfig.isFront = false;
        simpleConfig.touchFocus = true;
        simpleConfig.needEdit = false;
        // Muting keeps the recorder from taking sound; this screen only uses snapshots.
        recorder.setMute(true);

        recorder.setHomeOrientation(homeOrientation);
        recorder.setRenderRotation(renderRotation);
        recorder.startCameraSimplePreview(simpleConfig, previewView);
    }

    /**
     * 停止相机预览
     */
    public final void stopCameraPreview() {
        // If the preview never started, recorder is null and cameraStarted is left as it was.
        if (recorder != null) {
            recorder.stopCameraPreview();
            cameraStarted = false;
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Each label shares a case with its matching image, so text and icon act the same; the
        // click tracking after the switch runs for every view, including ids with no case.
        switch (v.getId()) {
            case R.id.back_button: {
                StatUtil.onEvent(61022005);
                closeActivity();
                break;
            }
            case R.id.flash_button: {
                toggleFlashlight();
                HashMap<String, String> params = new HashMap<>();
                // torchOn is read after toggleFlashlight, so the reported status is the new state,
                // "1" for on and "2" for off; if recorder was null the unchanged state is
                // reported.
                params.put("status", torchOn ? "1" : "2");
                StatUtil.onEvent(61022006, params);
                break;
            }
            case R.id.capture_label:
            case R.id.capture_button: {
                if (recorder != null) {
                    // The image comes back later through onSnapshot on this listener; without a
                    // started preview no capture is requested.
                    recorder.snapshot(this);
                    StatUtil.onEvent(61022008);
                }
                break;
            }
            case R.id.gallery_label:
            case R.id.gallery_thumbnail: {
                StatUtil.onEvent(61022007);
                OldPhotoGalleryActivity.showActivity(this, pageName, 1,placeName);
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onStop() {
        super.onStop();
        stopCameraPreview();

        // The flag and icon are reset when the screen stops, so after coming back the first flash
        // tap asks for the torch to turn on.
        if (torchOn) {
            torchOn = false;
            flashButton.setBackgroundResource(R.drawable.selector_old_photo_camera_unlight);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Starting here pairs with stopping in onStop, so the preview runs only while the screen
        // is visible, not while the gallery or a later screen is on top.
        startCameraPreview();
    }

    public final void toggleFlashlight() {
        if (recorder != null) {
            // The flag flips before the recorder call, and the icon follows the new value.
            torchOn = !torchOn;
            recorder.toggleTorch(torchOn);
            if (torchOn) {
                flashButton.setBackgroundResource(R.drawable.selector_old_photo_camera_light);
            } else {
                flashButton.setBackgroundResource(R.drawable.selector_old_photo_camera_unlight);
            }
        }
    }


    public final void closeActivity() {
        finish();
    }

    public final void enlargeBackButtonTouchArea() {
        Rect parentRect = new Rect();
        backButton.getHitRect(parentRect);
        // This widens only the right edge of the back button's hit area, by 60 pixels. getHitRect
        // is in parent coordinates, so the delegate has to be set on the parent. initView posts
        // this to the button, so the rect is read after the button is laid out.
        parentRect.right += 60;
        TouchDelegate touchDelegate = new TouchDelegate(parentRect, backButton);
        // getParent can return a non-View parent such as the view root, in which case no delegate
        // is set.
        if (View.class.isInstance(backButton.getParent())) {
            ((View) backButton.getParent()).setTouchDelegate(touchDelegate);
        }
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
        long time = System.currentTimeMillis();
        // The name uses the capture time down to milliseconds, so a shot at 14:05:09.123 ends in
        // _140509123.jpg; the pattern uses the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String timeFormat = format.format(new Date(time));

        String outputPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "/Camera/" + "photo_" + timeFormat + ".jpg";
        // The target file is created before the save, and on a failed save the user is asked to
        // retry and no next screen opens.
        FileUtils.createOrExistsFile(new File(outputPath));
        boolean ret = ImageUtil.INS.saveBitmapToFile(bitmap, outputPath, 100, Bitmap.CompressFormat.JPEG);
        if (!ret) {
            ToastUtil.showShortToast("拍摄失败，请重试");
        } else {
            // Scanning registers the new file with the media store so the album, and the gallery
            // thumbnail on a later load, can list it.
            MediaScannerConnection.scanFile(MyApplication.getAppContext(), new String[]{
                    new File(outputPath).getAbsolutePath()}, null, null);

            // Only the exact page name photo_spring_2021 goes straight to the repair screen, with
            // a task built from the path, the file hash and the current dialog type and source;
            // any other page name, or none, goes to the border chooser with the place name.
            if (!TextUtils.isEmpty(pageName)&&pageName.equals("photo_spring_2021")){
                PhotoTaskCreateReqBean taskCreateReqBean = new PhotoTaskCreateReqBean(outputPath, HashUtil.fileHash(outputPath),"photo_spring_2021",OldPhotoDialogs.currentType+"",OldPhotoDialogs.sourceType);
                OldPhotoRepairActivity2.showActivity(this,taskCreateReqBean);
            }else {
                OldPhotoChooseBorderActivity.showActivity(this, outputPath, OldPhotoDialogs.sourceType,placeName);
            }
        }
    }

    @Override
    public void setStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black));
        StatusBarUtil.setStatusBarLightMode(this, false);
        // The view with id status_bar is sized to the measured bar height so the layout below
        // starts beneath the bar; light mode is turned off to suit the black bar.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        View statusBar = findViewById(R.id.status_bar);
        ViewGroup.LayoutParams ly = statusBar.getLayoutParams();
        ly.height = statusBarHeight;
        statusBar.setLayoutParams(ly);
    }




}
