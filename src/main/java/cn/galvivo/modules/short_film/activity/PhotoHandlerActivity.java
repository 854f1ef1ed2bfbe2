/*
 * Lets the user turn a selected photo in quarter turns and, when it overflows the square crop
 * frame, drag it vertically, then writes the chosen rotation and crop rectangle back into the
 * passed MediaInfo. onCreate checks the intent's MediaInfo. If no scaled copy exists yet, it
 * builds one (shortest side 960) and its MD5 on a background thread, then calls showImage.
 * showImage caches the copy's pixel size and EXIF rotation. buildImageMatrix, updateDragBounds,
 * onScroll and buildCropRect read that state together with rotateDegree and dragDistance, so they
 * depend on showImage having run first. Confirming posts EventBus events and closes the screen.
 */
package cn.galvivo.modules.short_film.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.media3.PhotoUtil;
import app.richtext.RichTextHelper;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.event.SelectorUpdateEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives touches through its own GestureDetector; of the gesture callbacks, only onDown and
 * onScroll do any work.
 */
public class PhotoHandlerActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener{

    private static final String LOG_TAG = "PhotoHandlerActivity--";
    /**
     * Read once when the class loads and shared by all instances; the crop frame is a square this
     * wide, and every scale factor maps bitmap pixels onto this width.
     */
    public static int screenWidth = ScreenUtils.getScreenWidth();
    public int screenHeight = 0;

    public TextView confirmButton;
    public ImageView imageView;

    public ImageView rotateButton;
    public TextView rotateText;
    public View backView;
    public ProgressBar progressBar;

    /* 从外部传递过来的图片 */
    public MediaInfo mediaInfo;
    /**
     * User rotation in degrees, kept at 0, 90, 180 or 270 by rotateImage; it excludes the EXIF
     * rotation, which computeRotation adds only for display.
     */
    public int rotateDegree = 0;

    /* 正方形裁剪区域 */
    public View cropFrame;
    /* 拖动提示 view */
    public View dragHintView;
    /* 图片 size */
    public int[] imageSize;

    /* 是否可以拖动 */
    public boolean isDraggable;
    /* 允许的最大的拖动距离 */
    public int maxDragTop = -1;
    /**
     * Both bounds are -1 until updateDragBounds runs, which then always sets maxDragBottom to
     * -maxDragTop; dragDistance is a vertical screen offset in pixels kept between them.
     */
    public int maxDragBottom = -1;
    /* 当前的拖动距离 */
    public int dragDistance = 0;

    public GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_handler);
        // buildImageMatrix centres the image with screenHeight, so it must be set before any
        // showImage call.
        screenHeight = getScreenHeight();

        rotateButton = (ImageView) findViewById(R.id.iv_rotate);
        rotateButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_rotate);
        rotateText = (TextView) findViewById(R.id.tv_rotate);
        rotateText.setOnClickListener(this);
        dragHintView = findViewById(R.id.photo_handler_drag_hint);
        imageView = (ImageView) findViewById(R.id.iv_photo);
        confirmButton = (TextView) findViewById(R.id.tv_photo_handler_ok);
        confirmButton.setOnClickListener(this);
        backView = findViewById(R.id.btn_back_view);
        backView.setOnClickListener(this);

        cropFrame = findViewById(R.id.crop_frame);
        // The crop frame becomes a screen-wide square; updateDragBounds and buildCropRect measure
        // overflow against this square.
        ViewGroup.LayoutParams params = cropFrame.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth;
        cropFrame.setLayoutParams(params);

        gestureDetector = new GestureDetector(this, this);

        Intent intent = getIntent();

        // The 'from_page' extra decides whether analyticsParams is filled; the StatUtil calls
        // later in this class reuse that map.
        mediaInfo = (MediaInfo) getIntent().getSerializableExtra("media_info");
        if (intent != null && "SecondaryPhotoEditActivity".equals(intent.getStringExtra("from_page"))) {
            fromSecondaryPage = true;
            analyticsParams.put("udId", "" + AppConfig.deviceId);
            analyticsParams.put("videoType","short");
            if (ServerHandler.getCurrentUser() != null) {
                analyticsParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
            }
        }
        if (mediaInfo == null) {
            ToastUtils2.show("无效的图片地址");
            finish();
            return;
        }
        if (ValidationUtils.isStringEmpty(mediaInfo.imagePath)) {
            ToastUtils2.show("无效的图片地址");
            finish();
            return;
        }
        // An existing scaled copy is reused. Otherwise the copy is made off the main thread, and
        // the rotate and confirm buttons only show a wait message until showImage has set
        // imageSize.
        if (ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath)){
            showImage();
        }else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public Void doInBackground(Void... params) {
                    // Runs on a worker thread and writes into the shared MediaInfo: the scaled
                    // file's path and its MD5 become imageTempPath and imageTempEtag, and
                    // showImage then decodes that path.
                    getMediaInfo(PhotoHandlerActivity.this).imageTempPath = PhotoUtil.scaleToMinSide(getMediaInfo(PhotoHandlerActivity.this).imagePath,960);
                    getMediaInfo(PhotoHandlerActivity.this).imageTempEtag = FileMd5Util.getFileMd5(getMediaInfo(PhotoHandlerActivity.this).imageTempPath);
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    progressBar.setVisibility(View.GONE);
                    // The screen may have closed while the task ran, so showImage is called only
                    // while the activity is neither destroyed nor finishing.
                    if (!isDestroyed()) {
                        if (!isFinishing()) {
                            refreshImage(PhotoHandlerActivity.this);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * These static accessors let the anonymous AsyncTask reach this instance's progress bar,
     * MediaInfo and showImage.
     */
    public static ProgressBar getProgressBar(PhotoHandlerActivity photoHandlerActivity) {
        return photoHandlerActivity.progressBar;
    }

    public static MediaInfo getMediaInfo(PhotoHandlerActivity photoHandlerActivity) {
        return photoHandlerActivity.mediaInfo;
    }

    /* 旋转角度 */
    public int exifOrientation = -1;

    public static void refreshImage(PhotoHandlerActivity photoHandlerActivity) {
        photoHandlerActivity.showImage();
    }

    /**
     * Maps EXIF ROTATE_90, ROTATE_180 and ROTATE_270 to degrees; a normal or flipped tag, a
     * missing tag, or a file ExifInterface cannot open all give 0, so the result is always 0, 90,
     * 180 or 270.
     */
    public static int getExifOrientation(String path) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {

                if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                    return 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
                    return 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
                    return 270;
                }
            }
        }
        return 0;
    }

    /* 获取图片原生大小 */
    public final int[] loadImageSize(String path) {
        // Only the header is decoded (inJustDecodeBounds), so no pixels are allocated. The size is
        // cached in imageSize for the life of the screen and is not reread, even for another path;
        // a failed decode leaves -1 in both slots.
        if (imageSize == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            imageSize = new int[2];
            imageSize[0] = options.outWidth;
            imageSize[1] = options.outHeight;
        }
        return imageSize;
    }

    /* 初始化图片的 matrix 作用有 2： 1、默认缩放至全屏 2、旋转 */
    public final Matrix buildImageMatrix(int targetRotate) {
        // The post operations apply in order: centre the unscaled bitmap on the screen, rotate
        // about the screen centre, then scale about that centre so the side lying horizontally
        // after rotation fills screenWidth. Example: a 960x1280 bitmap on a 1080-wide screen at 0
        // degrees scales by 1080/960 = 1.125 to 1080x1440; at 90 degrees the 1280 side lies
        // horizontally, so the factor is 1080/1280 = 0.84375.
        Matrix matrix = new Matrix();

        // 位图按原始宽高解码，EXIF 角度已包含在目标角度中
        int width = imageSize[0];
        int height = imageSize[1];

        // 目标角度
        int newRotate = computeRotation(targetRotate);

        //移动图片中心至屏幕中心
        matrix.postTranslate((screenWidth - width) / 2f, (screenHeight - height) / 2f);

        // 按屏幕中心旋转
        matrix.postRotate(newRotate,screenWidth/2f,screenHeight/2f);

        // 缩放
        float factor = 1f;
        if (newRotate == 0) {
            factor = 1f * screenWidth/width ; //根据图片宽度放大
        }else if (newRotate == 90) {
            factor = 1f * screenWidth/height ;
        }else if (newRotate == 180) {
            factor = 1f * screenWidth/width ;
        }else if (newRotate == 270) {
            factor = 1f * screenWidth/height ;
        }

        matrix.postScale(factor, factor,screenWidth/2f,screenHeight/2f); // 按屏幕中心缩放

        return matrix;
    }

    /**
     * Both parts are multiples of 90 below 360, so the sum is wrapped back into 0..270; for
     * example, user 270 plus EXIF 180 is 450, giving 90. Before showImage sets exifOrientation it
     * is -1, and the result is not a multiple of 90.
     */
    public final int computeRotation(int targetRotate) {
        return (targetRotate + exifOrientation) % 360;
    }

    /* 构造我们要的图片范围 */
    public final CloudRect buildCropRect() {
        // Returns the chosen region in pixels of the scaled copy. A non-draggable image yields the
        // whole bitmap; a draggable one yields a square whose side is the shorter bitmap side,
        // offset along the axis that was dragged.
        CloudRect rect = new CloudRect();


        if (isDraggable) {
            // 1.左上角坐标
            rect.x = 0;


            // 拖动导致 y 的变化，转化至源图 y 的变化

            int imageWidth = imageSize[0];
            int imageHeight = imageSize[1];

            // 缩放比例
            float factor = (imageWidth > imageHeight)? 1f * screenWidth / imageHeight : 1f * screenWidth / imageWidth;

            // factor is screenWidth over the shorter side and turns a screen offset back into
            // bitmap pixels. Example: 960x1280 on a 1080 screen gives factor 1.125 and maxDragTop
            // 180. With no drag, (180 - 0) / 1.125 = 160, which centres a 960 square in 1280 rows;
            // a full drag down (180) gives 0, the top edge.
            int change = 0;
            if (Math.abs(maxDragBottom) < Math.abs(maxDragTop)) {
                change = (int) ((dragDistance-maxDragBottom)/factor);
            }else {
                change = (int)((maxDragTop - dragDistance) / factor);
            }

            // Rotations 0 and 90 use that offset on y and x. For 180 and 270 it is measured from
            // the other end, (dragDistance - maxDragBottom) / factor, because the turned image
            // shows the far bitmap edge at the top. In the example, 180 with no drag is (0 + 180)
            // / 1.125 = 160, and a full drag down gives 320, the bottom square.
            switch (rotateDegree) {
                case 0:
                    rect.x = 0;
                    rect.y = change;
                    break;
                case 90:
                    rect.x = change;
                    rect.y = 0;
                    break;
                case 180:
                    rect.x = 0;
                    rect.y = (int) ((dragDistance - maxDragBottom) / factor);
                    break;
                case 270:
                    rect.x = (int) ((dragDistance - maxDragBottom) / factor);
                    rect.y = 0;
                    break;
            }

            // 2.尺寸
            if (imageWidth > imageHeight) {
                rect.h = imageHeight;
                rect.w = imageHeight;
            }else {
                rect.h = imageWidth;
                rect.w = imageWidth;
            }
        }else {
            // Without overflow, the whole bitmap is the selection, whatever its aspect.
            rect.x = 0;
            rect.y = 0;

            rect.w = imageSize[0];
            rect.h = imageSize[1];

        }

        return rect;

    }

    /* 获取屏幕高度 */
    public final int getScreenHeight() {
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /* 显示图片 */
    public final void showImage() {
        // imageSize and exifOrientation must be set before buildImageMatrix and updateDragBounds
        // read them. The matrix uses user rotation 0, which matches rotateDegree because rotating
        // is refused until imageSize exists.
        loadImageSize(mediaInfo.imageTempPath);
        exifOrientation = getExifOrientation(mediaInfo.imageTempPath);
        Bitmap bitmap = BitmapFactory.decodeFile(mediaInfo.imageTempPath);
        imageView.setImageBitmap(bitmap);
        Matrix matrix = buildImageMatrix(0);
        imageView.setImageMatrix(matrix);

        updateDragBounds();

        dragHintView.setVisibility(isDraggable ? View.VISIBLE : View.INVISIBLE);
    }

    /* 旋转图片 */
    public final void rotateImage() {
        // The old offset belongs to the previous orientation, so drag state is reset and the image
        // starts centred. rotateDegree wraps, for example 270 + 90 = 360 becomes 0, and the bounds
        // are then recomputed for the new orientation.
        dragDistance = 0;
        maxDragTop = 0;
        maxDragBottom = 0;
        rotateDegree += 90;
        rotateDegree = rotateDegree % 360;
        Matrix matrix = buildImageMatrix(rotateDegree);
        if (matrix != null) {
            imageView.setImageMatrix(matrix);

            updateDragBounds(); //更新最大拖动范围
            dragHintView.setVisibility(isDraggable ? View.VISIBLE : View.INVISIBLE);

        }
    }

    /* 判断图片是否可以拖动 */
    public final void updateDragBounds() {
        // tempWidth and tempHeight hold the bitmap sides swapped when the EXIF rotation is 0 or
        // 180; for a 960x1280 bitmap with EXIF 0, tempWidth is 1280 and tempHeight 960.
        int imageWidth = imageSize[0];
        int imageHeight = imageSize[1];

        //临时变量 用来获取当前图片角度是否为 0|180
        int tempWidth = imageWidth;
        int tempHeight = imageHeight;
        if (exifOrientation / 90 % 2 == 0) {
            tempHeight = imageWidth;
            tempWidth = imageHeight;
        }

        // Draggable when the scaled image is taller than the square frame. In the example,
        // rotation 0 shows the 1280 side vertically, so it is draggable; at 90 that side lies
        // horizontally and it is not.
        isDraggable = (tempWidth > tempHeight && rotateDegree / 90 % 2 == 0) ||
                      (tempWidth < tempHeight && rotateDegree / 90 % 2 != 0);



        // Each bound is half of how far the scaled vertical side overflows the frame, on either
        // side of the centred position. Example: factor1 = 1080/960 = 1.125, (1440 - 1080) / 2 =
        // 180, so dragDistance stays within -180..180. Without overflow, maxDragTop comes out zero
        // or negative.
        switch (rotateDegree) {
            case 0:
            case 180:

                // 缩放至全屏的宽度
                float factor1 = 1f * screenWidth / tempHeight;
                maxDragTop = ((int) (tempWidth * factor1) - screenWidth) / 2;
                maxDragBottom = -maxDragTop;
                LogUtil.log(LOG_TAG, "maxDragTop = " + maxDragTop + " maxDragBottom = " + maxDragBottom);
                break;
            case 90:
            case 270:
                float factor2 = 1f * screenWidth / tempWidth;
                maxDragTop = ((int) (tempHeight * factor2) - screenWidth) / 2;
                maxDragBottom = -maxDragTop;
                LogUtil.log(LOG_TAG, "maxDragTop = " + maxDragTop + " maxDragBottom = " + maxDragBottom);
                break;

        }
    }

    /**
     * Filled in onCreate only when the caller is the secondary page; otherwise the StatUtil calls
     * send it empty.
     */
    public Map<String,String> analyticsParams = new HashMap<>();
    public boolean fromSecondaryPage = false; // 是否来自二级页面


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo_handler_ok:
                RichTextHelper.disableViewTemporarily(v);
                if (fromSecondaryPage) {
                    StatUtil.onEvent(132, analyticsParams);
                }
                // imageSize stays null until showImage runs after background scaling, so an early
                // tap only shows a wait message; RefreshSelectedMaterialEvent below is posted in
                // both cases.
                if (imageSize == null) {
                    ToastUtils2.show("正在处理图片中...");
                } else {
                    // Rotation is stored as quarter turns, 0 to 3, and the crop rectangle is in
                    // pixels of imageTempPath, not of imagePath.
                    mediaInfo.picRotateDegree = rotateDegree / 90;
                    mediaInfo.imageRect = buildCropRect();
                    // A non-null selectedMediaInfoList marks multi-select. The item is toggled,
                    // and a sticky SelectorUpdateEvent also reaches selector screens that register
                    // later. Otherwise the single-select event carries the MediaInfo itself.
                    if (PhotoSelectorActivity.selectedMediaInfoList != null) {
                        // 多选
                        PhotoSelectorActivity.toggleSelect(mediaInfo);
                        SelectorUpdateEvent selectorUpdateEvent = new SelectorUpdateEvent("");
                        EventBus.getDefault().postSticky(selectorUpdateEvent);
                    } else {
                        // 单选事件
                        SelectPhotoAndVideoEvent selectPhotoAndVideoEvent = new SelectPhotoAndVideoEvent("", "type_photo");
                        selectPhotoAndVideoEvent.mediaInfo = mediaInfo;
                        EventBus.getDefault().post(selectPhotoAndVideoEvent);
                    }
                    finish();
                }
                EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
                break;
            case R.id.iv_rotate:
            case R.id.tv_rotate:
                if (fromSecondaryPage) {
                    StatUtil.onEvent(139, analyticsParams);
                }
                if (imageSize == null) {
                    ToastUtils2.show("正在处理图片中...");
                } else {
                    rotateImage();
                }
                break;
            case R.id.btn_back_view:
                if (fromSecondaryPage) {
                    StatUtil.onEvent(140, analyticsParams);
                }
                finish();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isDestroyed()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /* 触摸屏幕 按下的时候*/


    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Every press sends stat 61006003 with analyticsParams. The detector tracks each event
        // that onTouchEvent passes it, so onScroll is still reported.
        LogUtil.log(LOG_TAG, "onDown");
        StatUtil.onEvent(61006003,analyticsParams);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {

        return false;
    }

    /*  拖动 */

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        LogUtil.log(LOG_TAG, "distanceY = " + distanceY);
        LogUtil.log(LOG_TAG, "mDragDistance = " + dragDistance);

        // Each step rebuilds the base matrix for the current rotation and adds only the clamped
        // vertical offset, so offsets never pile up in the matrix. distanceY is the previous y
        // minus the current y, so subtracting it moves the image with the finger.
        if (isDraggable &&
                dragDistance <= maxDragTop &&
                dragDistance >= maxDragBottom) {
            Matrix matrix = buildImageMatrix(rotateDegree);

            dragDistance = (int) (dragDistance - distanceY);

            // Clamped to the bounds: with maxDragTop 180, a drag that would reach 200 stops at
            // 180.
            if (dragDistance > maxDragTop) {
                dragDistance = maxDragTop;
            }

            if (dragDistance < maxDragBottom) {
                dragDistance = maxDragBottom;
            }

            matrix.postTranslate(0, dragDistance);
            imageView.setImageMatrix(matrix);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events that no view consumes are fed to the detector, which calls onDown and
        // onScroll above.
        return gestureDetector.onTouchEvent(event);
    }
}
