/*
 * Loads the photo described by a MediaInfo on a worker thread, sizes a crop frame to a
 * height-to-width ratio, and shows the photo in a PhotoCropView where the user can adjust it and
 * turn it in quarter steps. On confirm, it reads the view's matrix, crops and rescales the bitmap,
 * saves it under AppConfig.externalDir, copies Exif data and posts an UpdatePhotoAndVideoEvent on
 * EventBus before finishing. readIntent must run before anything reads the fields.
 * calculateCropSize must run after sourceBitmap is decoded, because computeFitMatrix, the crop and
 * scaleBitmap all read cropWidth and cropHeight. scaleBitmap may overwrite those two fields.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import analytics2.StatUtil;

import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.ui.views.PhotoCropView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.module_publish.utils.SerObjects;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import app.config.AppConfig;

import app.media3.PhotoUtil;

import navigation.PushJumpHandler;

/**
 * 照片的裁剪
 */
public class PhotoCropActivity extends BaseFullScreenActivity implements View.OnClickListener {

    public PhotoCropView cropView;

    /**
     * Crop frame width in source-bitmap pixels, set by calculateCropSize and possibly reduced to
     * shortWidth by scaleBitmap.
     */
    public int cropWidth;

    public int cropHeight;

    /**
     * Height divided by width of the crop frame; a value of 1 or more means the frame is at least
     * as tall as it is wide.
     */
    public double ratio;
    /**
     * A value of 0 turns off the shortest-edge limit in scaleBitmap.
     */
    public int shortWidth;
    public boolean mMinScaleFitShort;

    /**
     * Written on the worker thread and read on the UI thread. If it stays null, done() only
     * finishes the activity.
     */
    public Bitmap sourceBitmap;
    public MediaInfo mediaInfo;

    /**
     * Picks the "video2/" output folder instead of "photos/" in done().
     */
    public boolean videoCloudPath;

    public static void showActivity(Context context, MediaInfo mediaInfo, boolean isStartActivityStack){
        // Uses a 4/3 ratio, no shortest-edge limit and no fit-to-short matrix. readIntent's
        // default of true for minScaleFitShort only applies when the extra is absent, which these
        // entry points never allow.
        showActivity(context, mediaInfo, (double)(4f/3f), 0, false, isStartActivityStack);
    }

    public static void showActivity(Context context, MediaInfo mediaInfo, double ratio, int shortWidth, boolean minScaleFitShort, boolean isStartActivityStack){
        showActivity(context, mediaInfo, ratio, shortWidth, minScaleFitShort, false, isStartActivityStack);
    }

    public static void showActivity(Context context, MediaInfo mediaInfo, double ratio, int shortWidth, boolean minScaleFitShort, boolean videoCloudPath, boolean isStartActivityStack){
        // The extra keys must match those read in readIntent.
        Intent intent = new Intent(context, PhotoCropActivity.class);
        intent.putExtra("media_info", mediaInfo);
        intent.putExtra("ratio", ratio);
        intent.putExtra("shortwidth", shortWidth);
        intent.putExtra("minScaleFitShort", minScaleFitShort);
        intent.putExtra("isVideoCloudPath", videoCloudPath);
        PushJumpHandler.startActivity(context, intent, isStartActivityStack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        setContentView(R.layout.activity_photo_crop);
        StatUtil.onEvent(138);

        setMultiClickEnable(true);

        // A missing MediaInfo would make loadImageAsync and done() fail, so the activity closes
        // before any view is wired up.
        if(mediaInfo == null){
            ToastUtils2.showShortToast("数据异常，请后退重试");
            finish();
            return;
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.flip_ll).setOnClickListener(this);
        cropView = (PhotoCropView) findViewById(R.id.img_view);
        cropView.setMinScaleFitShort(mMinScaleFitShort);
        cropView.setRectMode(true);

        // 加载并显示图片
        loadImageAsync();
    }

    public final void readIntent(){
        mediaInfo = (MediaInfo) getIntent().getSerializableExtra("media_info");// 加载图片的相关信息
        ratio = getIntent().getDoubleExtra("ratio", 4d/3d);// 裁剪的高宽比
        shortWidth = getIntent().getIntExtra("shortwidth", 0);// 限制最短边的长度
        mMinScaleFitShort = getIntent().getBooleanExtra("minScaleFitShort", true);// 设置显示时短边是否撑满
        videoCloudPath = getIntent().getBooleanExtra("isVideoCloudPath", false);
    }


    public final void loadImageAsync() {
        final Dialog progressDialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
        AppUtil.safeShow(progressDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // imageTempPath wins over imagePath. If both are empty, sourceBitmap stays null
                // and the failure branch below runs.
                if(ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath)) {
                    sourceBitmap = ImageUtil.INS.decodeFileAndRotate(
                            mediaInfo.imageTempPath, -1, -1);
                } else if(ValidationUtils.isStringNotEmpty(mediaInfo.imagePath)){
                    sourceBitmap = ImageUtil.INS.decodeFileAndRotate(
                            mediaInfo.imagePath, -1, -1);
                }
                if (sourceBitmap == null){
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only dismisses the dialog and shows a toast; the activity stays open
                            // with no image loaded.
                            AppUtil.safeDismiss(progressDialog);
                            ToastUtils2.showShortToast(getBaseContext(),MyApplication.getToString(R.string.text_load_pic_fail));
                        }
                    });

                    return;
                }
                calculateCropSize();
                Matrix matrix = null;
                // A saved matrix from an earlier crop takes precedence. The fit matrix is only
                // built when there is no saved matrix and fit-to-short is on; otherwise null may
                // be passed.
                if (mediaInfo.imageCropMatrix == null && mMinScaleFitShort){
                    matrix = computeFitMatrix(sourceBitmap, cropWidth, cropHeight);  //计算最小显示比例

                }
                final Matrix finalMatrix = matrix;
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.safeDismiss(progressDialog);
                        // A saved matrix is paired with the saved picRotateCount, so an earlier
                        // crop comes back as it was left.
                        cropView.setBitmapWithRotation(sourceBitmap, mediaInfo.imageCropMatrix != null ? mediaInfo.imageCropMatrix.getMatrix() : finalMatrix,
                                mediaInfo.picRotateCount, cropWidth, cropHeight);
                    }
                });
            }
        }).start();
    }

    /**
     * 计算最小显示比例
     *
     */
    public final Matrix computeFitMatrix(Bitmap bitmap, int targetWidth, int targetHeight) {
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        // Scales so the bitmap covers the target, then centres it along its longer overflow.
        // Example: 1000x1500 into 1000x1333 gives scale = max(1.0, 0.889) = 1. The aspect 0.667 is
        // not greater than 0.750, so dy = -(1500-1333)/2 = -83.5.
        float scale = Math.max(targetWidth * 1f / originWidth, targetHeight * 1f / originHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        float bitmapWidth = (originWidth * scale);
        float bitmapHeight = (originHeight * scale);
        float dx = 0;
        float dy = 0;
        if (originWidth * 1. / originHeight > targetWidth * 1. / targetHeight) {
            dx = -1 * (bitmapWidth - targetWidth) / 2;
            dy = 0;
        } else {
            dx = 0;
            dy = -1 * (bitmapHeight - targetHeight) / 2;
        }

        matrix.postTranslate(dx, dy);
        return matrix;
    }

    /**
     * 计算裁剪的大小
     */
    public final void calculateCropSize(){
        // Precondition: sourceBitmap is non-null. The frame is the largest one of the given ratio
        // that fits inside the bitmap. Examples with ratio 4/3: 1000x1500 (ratio 1.5) gives
        // 1000x1333, and 2000x1000 (ratio 0.5) gives a height of 1000 and a width of
        // (int)(1000/1.333) = 750.
        int originHeight = sourceBitmap.getHeight();
        int originWidth = sourceBitmap.getWidth();
        double originRatio = originHeight * 1.f / originWidth;

        // 如果原图的比例小于设置的比例,则以原图高度为基准,否则以原图宽度为基准
        if(originRatio >= ratio){// 原图宽度为基准
            cropWidth = originWidth;
            cropHeight = (int)(originWidth * ratio);
        } else {
            cropHeight = originHeight;
            cropWidth = (int)(originHeight / ratio);
        }
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                cancelAndFinish();
                break;
            case R.id.btn_confirm:// 完成裁剪
                StatUtil.onEvent(141);
                done();
                break;
            case R.id.flip_ll:// 旋转90度
                StatUtil.onEvent(139);
                cropView.rotate90();
            default:
                break;
        }
    }

    public final void cancelAndFinish(){
        StatUtil.onEvent(140);
        this.finish();
    }

    public final void done(){
        if(sourceBitmap == null){
            this.finish();
            return;
        }

        // The worker thread only posts back to the UI handler, so cropping, scaling, saving and
        // Exif copying all run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the previous crop file first, since each save gets a fresh UUID
                        // name.
                        deleteCropFile();
                        PhotoCropView.StandardMatrixBean matrixBean = cropView.getStandardMatrixBeanBySelf();
//                      裁减之前可能做过缩放，这里取出来做裁减
                        float[] values = new float[9];
                        matrixBean.matrix.getValues(values);
                        // The view's zoom sits in a different matrix entry for each quarter turn.
                        // For example, zoom 2 turned 180 degrees gives MSCALE_Y = -2, so
                        // scaleFactor is 2. A negative rotation count leaves a negative remainder
                        // that matches no branch, so scaleFactor stays 1.
                        int rotation = matrixBean.rotation % 4;
                        float scaleFactor = 1;
                        if (rotation == 0)
                            scaleFactor = values[Matrix.MSCALE_X];
                        else if (rotation == 1)
                            scaleFactor = values[Matrix.MSKEW_Y];
                        else if (rotation == 2)
                            scaleFactor = -values[Matrix.MSCALE_Y];
                        else if (rotation == 3)
                            scaleFactor = values[Matrix.MSKEW_X];
                        Bitmap cropped = PhotoUtil.cropBitmapByMatrix(sourceBitmap, matrixBean.matrix, cropWidth, cropHeight);
                        // Gets the scaled result from the crop, or falls back to the uncropped
                        // source.
                        Bitmap scaled = scaleBitmap(sourceBitmap, cropped, scaleFactor);

                        final UpdatePhotoAndVideoEvent event = new UpdatePhotoAndVideoEvent("");
                        event.type = "type_photo";
                        String imageSuffix = "";
                        if(ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath)) {
                            // Takes the text from the last dot. With no dot, lastIndexOf returns
                            // -1 and Math.max turns it into 0, so the whole path is taken; that is
                            // not ".png", so it becomes ".jpg".
                            imageSuffix = mediaInfo.imageTempPath.substring(Math.max(0, mediaInfo.imageTempPath.lastIndexOf(".")));
                        } else if(ValidationUtils.isStringNotEmpty(mediaInfo.imagePath)) {
                            imageSuffix = mediaInfo.imagePath.substring(Math.max(0, mediaInfo.imagePath.lastIndexOf(".")));
                        } else {
                            imageSuffix = ".png";
                        }
                        // Only an exact ".png" keeps PNG. Values such as ".PNG" or ".jpeg" all
                        // become ".jpg".
                        if(!imageSuffix.equals(".png")){
                            imageSuffix = ".jpg";
                        }
                        String cropPath = AppConfig.externalDir + (videoCloudPath ? "video2/" : "photos/") + AppConfig.deviceId + "/" + AppUtil.getUUID() + imageSuffix;
                        if (imageSuffix.equals(".png")) {
                            ImageUtil.INS.saveBitmapToFile(scaled, cropPath, 80, Bitmap.CompressFormat.PNG);
                        } else {
                            ImageUtil.INS.saveBitmapToFile(scaled, cropPath, 80);
                        }
                        // 保存Exif数据
                        if(ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath)) {
                            // Exif comes from the same file that was decoded.
                            ImageUtil.INS.copyExif(mediaInfo.imageTempPath, cropPath, true);
                        } else if(ValidationUtils.isStringNotEmpty(mediaInfo.imagePath)) {
                            ImageUtil.INS.copyExif(mediaInfo.imagePath, cropPath, true);
                        }
                        event.imageCropPath = cropPath;
                        // Carries the matrix, frame bounds and rotation count, the same kinds of
                        // values that loadImageAsync reads back from MediaInfo to restore a crop.
                        event.cropImageMatrix = new SerObjects.SerMatrix(matrixBean.matrix);
                        event.picTop = matrixBean.top;
                        event.picLeft = matrixBean.left;
                        event.picBottom = matrixBean.bottom;
                        event.picRight = matrixBean.right;
                        event.picRotateCount = matrixBean.rotation;
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
            }
        }).start();

    }

    public final void deleteCropFile(){
        // Only mediaInfo.imageCropPath is removed, and the result of delete() is ignored.
        if(ValidationUtils.isStringNotEmpty(mediaInfo.imageCropPath)){
            File file = new File(mediaInfo.imageCropPath);
            if(file.exists()){
                file.delete();
            }
        }
    }

    public final Bitmap scaleBitmap(Bitmap source, Bitmap cropped, float scaleFactor){
        // Without a limit, or when the crop is already smaller than shortWidth, the crop is scaled
        // by 1/scaleFactor. Example: a 1000x1333 frame at zoom 2 gives 500x666. If either size
        // truncates to 0, the uncropped source is returned instead.
        if(shortWidth == 0 || cropped.getHeight() < shortWidth || cropped.getWidth() < shortWidth){
            int scaleW = (int) (cropWidth * 1f / scaleFactor);
            int scaleH = (int) (cropHeight * 1f / scaleFactor);
            if(scaleW > 0 && scaleH > 0){
                return Bitmap.createScaledBitmap(cropped, scaleW, scaleH, true);
            }
            return source;
        } else {
            // 压缩
            if(ratio >= 1){// 高大于宽，宽缩至最短边
                // Height is at least width, so the width is shrunk to shortWidth. Example:
                // shortWidth 720 on 1000x1333 gives a factor of 0.72, so the fields become 720 and
                // (int)959.76 = 959. scaleFactor is not used on this path.
                float ratio = shortWidth * 1.f / cropWidth;
                cropWidth = shortWidth;
                cropHeight = (int) (cropHeight * ratio);
            } else {// 宽大于高，高缩至最短边
                // Width is greater than height, so the height is shrunk to shortWidth and the
                // width keeps the same factor.
                float ratio = shortWidth * 1.f / cropHeight;
                cropHeight = shortWidth;
                cropWidth = (int) (cropWidth * ratio);
            }
            int scaleW = cropWidth;
            int scaleH = cropHeight;
            return Bitmap.createScaledBitmap(cropped, scaleW, scaleH, true);
        }
    }

}
