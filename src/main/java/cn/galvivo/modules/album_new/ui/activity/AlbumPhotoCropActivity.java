/*
 * Runs a crop screen for one album photo. Callers start it through the showActivity overloads,
 * which pack the media item, the crop ratio (height over width), the output short side and the fit
 * flag into the intent. onCreate reads these extras and wires the buttons and the ratio group,
 * then loadBitmap decodes and rotates the image on a worker thread and hands it to the crop view
 * on the UI thread. On commit, done crops with the view's matrix, resizes through scaleForOutput,
 * saves a new file, copies EXIF and posts an UpdatePhotoAndVideoEvent before finishing. cropWidth,
 * cropHeight and ratio are shared mutable state, recomputed by the ratio buttons and
 * computeCropSize and overwritten by scaleForOutput.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import analytics2.StatUtil;

import app.config.AppConfig;

import app.media3.PhotoUtil;

import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.ui.views.PhotoCropView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.module_publish.utils.SerObjects;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import navigation.PushJumpHandler;

public class AlbumPhotoCropActivity extends BaseFullScreenActivity implements View.OnClickListener {
    public MediaInfo mediaInfo;
    public RadioGroup ratioGroup;
    public PhotoCropView cropView;
    public Bitmap sourceBitmap;
    /**
     * Size in pixels of the crop frame; set by computeCropSize or the ratio buttons, passed to the
     * crop view and the cropper, and changed again by scaleForOutput on commit.
     */
    public int cropWidth;
    public int cropHeight;
    /**
     * Stored as height divided by width; 0 means no fixed ratio, and computeCropSize then replaces
     * it with the bitmap's own aspect.
     */
    public double ratio;         //裁剪比例
    /**
     * 0 turns off resizing to a fixed short side in scaleForOutput.
     */
    public int shortWidth;        //输出短边长度
    public boolean mMinScaleFitShort; //最小缩放单位是短边
    public boolean isVideoCloud;
    /**
     * Uses ratio 0 and short side 0, so the crop follows the image's own aspect and the output
     * keeps the cropped scale.
     */
    public static void showActivity(Context ctx , MediaInfo mediaInfo,boolean isVideoCloud){
        showActivity(ctx, mediaInfo, 0, 0, false,isVideoCloud);
    }

    public static void showActivity(Context ctx , MediaInfo mediaInfo,double ratio,int shortWidth,boolean minScaleFitShort,boolean isVideoCloud){
        showActivity(ctx, mediaInfo, ratio, shortWidth, minScaleFitShort, false,isVideoCloud);
    }

    /**
     * isNeedFinish is passed on to PushJumpHandler, and isVideoCloudPath later picks the output
     * folder in done.
     */
    public static void showActivity(Context ctx , MediaInfo mediaInfo,double ratio,int shortWidth,boolean minScaleFitShort,boolean isNeedFinish,boolean isVideoCloudPath) {
        Intent intent = new Intent(ctx, AlbumPhotoCropActivity.class);
        intent.putExtra("media_info", mediaInfo);
        intent.putExtra("ratio",ratio);
        intent.putExtra("shortwidth", shortWidth);
        intent.putExtra("minScaleFitShort", minScaleFitShort);
        intent.putExtra("isVideoCloudPath",isVideoCloudPath);
        PushJumpHandler.startActivity(ctx, intent,isNeedFinish);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before the mediaInfo null check below, which finishes the screen
        // when the item is missing.
        readIntentExtras();
        setContentView(R.layout.activity_album_photo_crop);
        StatUtil.onEvent(138);
        setMultiClickEnable(true);
        if (mediaInfo == null) {
            ToastUtil.showShortToast("\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u540e\u9000\u91cd\u8bd5");
            finish();
            return;
        }
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
        findViewById(R.id.title_right_btn).setOnClickListener(this);
        ratioGroup = (RadioGroup) findViewById(R.id.ratioGroup);
        cropView = (PhotoCropView) findViewById(R.id.cropView);
        cropView.setMinScaleFitShort(mMinScaleFitShort);
        cropView.setRectMode(true);
        // The selected ratio sets cropWidth and cropHeight and resizes the crop frame.
        ratioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int i) {
                // Taps before loadBitmap has produced a bitmap are only tracked and have no
                // effect.
                if(sourceBitmap==null) {
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, i);
                    return;
                }
                switch (i) {
                    case R.id.ratio_full://原比例
                        int ih = sourceBitmap.getHeight();
                        int iw = sourceBitmap.getWidth();
                        // Uses the bitmap's own aspect; a zero width gives ratio 1, so a 1200x900
                        // bitmap gives 0.75 and a 1200x900 frame.
                        ratio = (iw <= 0) ? 1.0 : (float)ih * 1.0f / iw;
                        cropWidth = iw;
                        cropHeight = (int) (ratio * cropWidth);
                        cropView.setSize(cropWidth, cropHeight);
                        break;
                    case R.id.ratio_4_3://4：3
                        // Because ratio is height over width, this makes a frame taller than it is
                        // wide.
                        ratio = 4f/3;
                        computeCropSize();
                        cropView.setSize(cropWidth, cropHeight);
                        break;
                    case R.id.ratio_16_9://16_9
                        ratio = 16f/9;
                        computeCropSize();
                        cropView.setSize(cropWidth,cropHeight);
                        break;
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, i);
            }
        });
        // Called after the listener is attached, so ratio taps during decoding reach the null
        // guard above.
        loadBitmap();
    }

    public final void readIntentExtras(){
        mediaInfo = (MediaInfo)getIntent().getSerializableExtra("media_info");
        ratio = getIntent().getDoubleExtra("ratio",0);
        shortWidth = getIntent().getIntExtra("shortwidth",0);
        // Defaults to true when the extra is absent; showActivity always puts it.
        mMinScaleFitShort = getIntent().getBooleanExtra("minScaleFitShort", true);
        isVideoCloud = getIntent().getBooleanExtra("isVideoCloudPath",false);
    }

    /**
     * Fits the largest frame of the current ratio inside the bitmap. Example: a 1000x1500 bitmap
     * (aspect 1.5) with ratio 4/3 keeps the full width, giving 1000x1333; a 2000x1000 bitmap
     * (aspect 0.5) keeps the full height, giving (int)(1000 / 1.333) = 750 by 1000.
     */
    public final void computeCropSize(){
        if(sourceBitmap==null)
            return;
        int ih = sourceBitmap.getHeight();
        int iw = sourceBitmap.getWidth();
        float a = (iw > 0) ? (float) ih * 1.0f / iw : 1.0f;
        if (ratio == 0)
            ratio = (double)a;
        if (a>=ratio){
            cropWidth = iw;
            cropHeight = (int) (cropWidth * ratio);
        } else{
            cropHeight = ih;
            cropWidth = (int) (cropHeight / ratio);
        }
    }

    public final void loadBitmap(){
        final Dialog dialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
        AppUtil.safeShow(dialog);
        // Decoding runs off the UI thread; every view change is posted back through the UI
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                 // The temp path wins over imagePath; if both are empty sourceBitmap stays null
                 // and the failure branch runs.
                 if(ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath))
                     sourceBitmap = ImageUtil.INS.decodeFileAndRotate(mediaInfo.imageTempPath,-1,-1);
                 else if(ValidationUtils.isStringNotEmpty(mediaInfo.imagePath))
                     sourceBitmap = ImageUtil.INS.decodeFileAndRotate(mediaInfo.imagePath,-1,-1);
                 // On failure the toast appears but the activity stays open, with no bitmap in the
                 // crop view.
                 if(sourceBitmap == null){
                     MyApplication.getUiHandler().post(new Runnable() {
                         @Override
                         public void run() {
                             AppUtil.safeDismiss(dialog);
                             ToastUtil.showShortToast(getBaseContext(), MyApplication.getToString(R.string.album_load_photo_failed));
                         }
                     });
                     return;
                 }
                computeCropSize();
                final Matrix matrix;
                // A saved crop matrix from an earlier crop takes priority; only a first crop with
                // the fit flag gets a computed cover-and-center matrix.
                if (mediaInfo.imageCropMatrix == null // 无原有裁剪信息 && 本次创建带入了短边最适宜的要求。
                    && mMinScaleFitShort) {
                    matrix = computeFitMatrix(sourceBitmap, cropWidth, cropHeight);
                } else {
                    matrix = null;
                }
                MyApplication.getUiHandler().post(new Runnable(){
                    @Override
                    public void run(){
                        AppUtil.safeDismiss(dialog);
                        // A null matrix is passed when there is neither a computed nor a saved
                        // matrix.
                        cropView.setBitmapWithRotation(sourceBitmap,
                                matrix != null ? matrix :
                                        (mediaInfo.imageCropMatrix != null ? mediaInfo.imageCropMatrix.getMatrix() : null),
                                mediaInfo.picRotateCount, cropWidth, cropHeight);

                    }
                });
            }
        }).start();

    }

    @Override
    public void onBackPressed() {
        cancelCrop();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn:
                cancelCrop();
                break;
            case R.id.commit_btn:
                StatUtil.onEvent(141);
                done();
                break;
            case R.id.title_right_btn:
                StatUtil.onEvent(139);
                cropView.rotate90();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Also used for the back key, so leaving by either path posts no result event.
     */
    public final void cancelCrop() {
        StatUtil.onEvent(140);
        finish();
    }

    public final void done(){
        // Without a decoded bitmap the screen just closes and posts no event.
        if (sourceBitmap == null){
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread posts straight back, so cropping, scaling and file writing all
                // run on the UI thread.
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Each commit writes a file with a fresh UUID name, so the file from the
                        // earlier crop is deleted first.
                        deleteCroppedFile();

                        final PhotoCropView.StandardMatrixBean cropMatrix = cropView.getStandardMatrixBeanBySelf();
                        float scaleX = 1f;
                        float[] buffer = new float[9];
                        cropMatrix.matrix.getValues(buffer);
                        // Reads the scale from the matrix cell that holds it after the given
                        // number of quarter turns; a negative rotation matches no case and leaves
                        // scaleX at 1.
                        switch(cropMatrix.rotation % 4) {
                            case 0:
                                scaleX = buffer[0];
                                break;
                            case 1:
                                scaleX = buffer[3];
                                break;
                            case 2:
                                scaleX = -buffer[4];
                                break;
                            case 3:
                                scaleX = buffer[1];
                                break;

                        }
                        float scaleFault = scaleX;
                        // The crop comes out at cropWidth by cropHeight, before any output
                        // resizing.
                        Bitmap crop = PhotoUtil.cropBitmapByMatrix(sourceBitmap, cropMatrix.matrix,(int) cropWidth,(int) cropHeight);

                        Bitmap outBitmap = scaleForOutput(sourceBitmap, crop, scaleFault);

                        UpdatePhotoAndVideoEvent event = new UpdatePhotoAndVideoEvent("");
                        event.type = "type_photo";
                        String suffix;
                        if (ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath)) {
                            // A path without a dot gets an empty suffix, which is then written as JPEG.
                            suffix = mediaInfo.imageTempPath.lastIndexOf(".") < 0 ? "" : mediaInfo.imageTempPath.substring(mediaInfo.imageTempPath.lastIndexOf("."));
                        } else if (ValidationUtils.isStringNotEmpty(mediaInfo.imagePath)) {
                            suffix = mediaInfo.imagePath.lastIndexOf(".") < 0 ? "" : mediaInfo.imagePath.substring(mediaInfo.imagePath.lastIndexOf("."));
                        } else {
                            suffix = ".png";
                        }
                        // Only PNG sources stay PNG; every other suffix, including the empty one,
                        // is written as JPEG.
                        if (!suffix.equals(".png")) {
                            suffix = ".jpg";
                        }
                        // The folder depends on isVideoCloud and includes the device id, and the
                        // name uses a new UUID each time.
                        final String dstFileString = AppConfig.externalDir + (isVideoCloud?"video2/":"photos/") + AppConfig.deviceId
                                + "/" + AppUtil.getUUID() + suffix;
                        if (suffix.equals(".png")) {
                            ImageUtil.INS.saveBitmapToFile(outBitmap, dstFileString, 80, Bitmap.CompressFormat.PNG);
                        } else {
                            ImageUtil.INS.saveBitmapToFile(outBitmap, dstFileString, 80);
                        }
                        if(ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath))
                            ImageUtil.INS.copyExif(mediaInfo.imageTempPath,  dstFileString,true);
                        else if(ValidationUtils.isStringNotEmpty(mediaInfo.imagePath))
                            ImageUtil.INS.copyExif(mediaInfo.imagePath,  dstFileString,true);

                        // Subscribers get the new file path plus the matrix, frame edges and
                        // rotation, which can be passed back in later as
                        // mediaInfo.imageCropMatrix.
                        event.imageCropPath = dstFileString;
                        event.cropImageMatrix = new SerObjects.SerMatrix(cropMatrix.matrix);
                        event.picTop = cropMatrix.top;
                        event.picLeft = cropMatrix.left;
                        event.picBottom = cropMatrix.bottom;
                        event.picRight = cropMatrix.right;
                        event.picRotateCount = cropMatrix.rotation;
                        EventBus.getDefault().post(event);

                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Scales by the larger of the two ratios so the source covers the whole target, then centers
     * it along the overflowing axis. Example: source 2000x1000, target 1000x1000 gives scale
     * max(0.5, 1.0) = 1.0; the source aspect 2 exceeds 1, so dx = -(2000 - 1000) / 2 = -500.
     */
    public final Matrix computeFitMatrix(Bitmap source, int targetWidth, int targetHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float widthRatio = ((float) targetWidth * 1f ) / sourceWidth;
        float heightRatio = ((float) targetHeight * 1f ) / sourceHeight;
        float maxRatio = Math.max(widthRatio, heightRatio);

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(maxRatio, maxRatio);
        float scaledSourceWidth = maxRatio * sourceWidth;
        float scaledSourceHeight = maxRatio * sourceHeight;
        float dx = 0, dy = 0;
        if ((double)sourceWidth * 1.0 / sourceHeight > (double)targetWidth * 1.0 / targetHeight) {
            dx = -1f * (scaledSourceWidth - targetWidth) / 2f;
        } else {
            dy = -1f * (scaledSourceHeight - targetHeight) / 2f;
        }
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    public final void deleteCroppedFile(){
        // 删除原有裁剪图片
        if(ValidationUtils.isStringNotEmpty(mediaInfo.imageCropPath)){
            File f = new File(mediaInfo.imageCropPath);
            if(f.exists())
                f.delete();
        }
    }

    /**
     * With a short side set and the crop at least that large on both edges, the short edge is
     * scaled to shortWidth; the fields cropWidth and cropHeight are overwritten with the new size.
     */
    public final Bitmap scaleForOutput(Bitmap sourceBitmap,Bitmap cropBitmap,float scaleFault) {
        if (shortWidth != 0 && cropBitmap.getHeight() >= shortWidth && cropBitmap.getWidth() >= shortWidth) {
            // ratio >= 1 means height is at least width, so width is the short side. Example: a
            // 1080x1440 crop with shortWidth 720 scales by 0.667 to 720x960.
            if (ratio >= 1) {
                float ratio = ((float) shortWidth * 1f) / cropWidth;
                cropWidth = shortWidth;
                cropHeight = (int) (cropHeight * ratio);
            } else {
                float ratio = ((float) shortWidth * 1f) / cropHeight;
                cropHeight = shortWidth;
                cropWidth = (int) (cropWidth * ratio);
            }
            return Bitmap.createScaledBitmap(cropBitmap, cropWidth, cropHeight, true);
        } else {
            // Otherwise the crop is divided by the view's scale, bringing it back to source pixel
            // density; if either size rounds to zero or below, the whole uncropped source is
            // returned.
            int scaledW = (int) (((float) cropWidth * 1f) / scaleFault);
            int scaledH = (int) (((float) cropHeight * 1f) / scaleFault);
            return (scaledW <= 0 || scaledH <= 0) ? sourceBitmap : Bitmap.createScaledBitmap(cropBitmap, scaledW, scaledH, true);
        }
    }
}
