/*
 * Crops a local photo to a fixed height-to-width ratio and hands the result back to the publish
 * flow, optionally after uploading it. showActivity packs the arguments into intent extras,
 * initView2 reads them, and loadImage decodes the file off the main thread, sizes the largest crop
 * of that ratio with computeTargetSize and gives the editor view a centered cover matrix. done
 * then redraws the bitmap through the editor's current matrix, rescales it, saves a JPEG and
 * either uploads it or posts SelectPhotosCompleteEvent directly. Worker threads reach the UI only
 * through handler, which onDestroy clears, so posts made after the screen closes are dropped.
 */
package cn.galvivo.module_publish.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.evvivo.ui.dialog.LoadingDialogs;
import cn.galvivo.R;
import cn.galvivo.module_publish.view.StudioCoverEditImageView;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.utils.event.SelectPhotosCompleteEvent;

import app.publish.media.MediaCache;

import app.util2.UserSession;
import app.util2.DisplayUtils;
import app.util2.FileHashUtils;
import app.util2.LogUtils2;
import app.util2.PathConfig;
import app.util2.StringUtils;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import org.greenrobot.eventbus.EventBus;

import app.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoCropActivity extends SimpleBaseActivity implements View.OnClickListener {

    /**
     * Target height divided by width, 1 when the extra is absent; computeTargetSize sizes the crop
     * from it, and scaleBitmap uses ratio >= 1 to treat width as the short side.
     */
    public double ratio;
    public String imagePath;
    /**
     * When false, done skips CloudAdapter and returns the saved file at once.
     */
    public boolean uploadEnabled;
    public Button backButton;
    public TextView doneButton;
    /**
     * Initial placement of bitmap inside the editor, produced by createFitMatrix.
     */
    public Matrix matrix;
    public StudioCoverEditImageView coverEditImageView;
    /**
     * Crop size in source-bitmap pixels set by computeTargetSize; scaleBitmap may overwrite both
     * fields with the short-side size, which later crops then read.
     */
    public int targetWidth;
    public int targetHeight;
    /**
     * Desired length of the output's short side; 0 turns off the short-side resizing in
     * scaleBitmap.
     */
    public int shortWidth;
    public Bitmap bitmap;
    /**
     * Loading dialog of the current done run, read by the upload callbacks through getDialog.
     */
    public Dialog dialog;
    public String storage;
    public String place;
    public String selectKey;
    /**
     * Created with the activity on the main looper, so posted work runs on the UI thread; set to
     * null in onDestroy, and every post site checks for that.
     */
    public Handler handler = new Handler(Looper.myLooper());
    /**
     * Set when the 30-second timer is armed; onProgress checks it so repeated 100% reports arm
     * only one timer.
     */
    public boolean uploadTimedOut;
    public static String TAG = "PhotoCropActivity--";

    /**
     * Every argument travels as an extra that readIntentExtras reads back under the same key; key
     * becomes selectKey for MediaCache and the completion event.
     */
    public static void showActivity(Context context, String url, double ratio,
            int shortWidth, boolean upload, String storage, String place, String key) {
        Intent intent = new Intent(context, PhotoCropActivity.class);
        intent.putExtra("image_path", url);
        intent.putExtra("ratio", ratio);
        intent.putExtra("short_width", shortWidth);
        intent.putExtra("upload", upload);
        intent.putExtra("storage", storage);
        intent.putExtra("place", place);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_crop_publish;
    }

    @Override
    public void initView2(@Nullable Bundle savedInstanceState) {
        readIntentExtras();
        initView();
    }

    /**
     * Does nothing until loadImage has produced a bitmap, for example when no path was passed or
     * decoding failed.
     */
    public final void done() {
        if (bitmap == null) {
            return;
        }

        dialog = LoadingDialogs.createDialog(this, "");
        LoadingDialogs.showDialog(dialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The editor's matrix after the user's pan and zoom maps source pixels onto the
                // crop frame, so drawing through it yields what lies inside the frame.
                Matrix currentMatrix = coverEditImageView.getStandardMatrixBySelf();

                float[] eV = new float[9];
                currentMatrix.getValues(eV);

                // Index 0 is Matrix.MSCALE_X, the horizontal scale, which scaleBitmap divides out
                // to return to source resolution when no short width applies.
                float scale = eV[0];

                Bitmap cropBitmap = cropBitmap(bitmap, currentMatrix,
                        targetWidth, targetHeight);
                cropBitmap = scaleBitmap(cropBitmap, scale);

                // Relative path under PathConfig.rootPath, unique per device and per call through
                // the UUID; the same relative path is given to the upload.
                String path =
                        "photos" + "/" + UserSession.INSTANCE.getDeviceId() + "/" + AppUtil.getUUID()
                                + ".jpg";
                String absolutePath = PathConfig.rootPath + path;

                // JPEG quality 80; the copy gets the source's EXIF data only after a successful
                // save.
                boolean success = ImageUtil.INS.saveBitmapToFile(cropBitmap,
                        absolutePath, 80);
                LogUtils2.logWithTag(getTag(), "upload url : "
                        + "https://cdn.example/" + path + "\n path :" + absolutePath);
                if (success) {
                    ImageUtil.INS.copyExif(imagePath, absolutePath, true);
                    if (uploadEnabled) {
                        UploadFile uploadFile = new UploadFile();
                        uploadFile.path = path;
                        uploadFile.localPath = absolutePath;
                        CloudAdapter.INSTANCE.upload(uploadFile, storage,
                                place, new CloudAdapter.UploadCallback() {
                                    @Override
                                    public void onProgress(int progress) {
                                        LogUtils2.logWithTag(getTag(),"onProgress " + progress);
                                        // Arms the timeout only at full progress, when the
                                        // transfer is done but the result callback is still
                                        // pending.
                                        if (progress == 100 && !isUploadTimedOut(PhotoCropActivity.this)) {
                                            startUploadTimeout(PhotoCropActivity.this);
                                        }
                                    }

                                    @Override
                                    public void onFileUploaded(String respBody, UploadFile file) {
                                        if (getHandler(PhotoCropActivity.this) != null) {
                                            // Clears the pending timeout and any other queued post
                                            // so it cannot close the screen after a success.
                                            getHandler(PhotoCropActivity.this).removeCallbacksAndMessages(null);
                                        }
                                        hideDialog(PhotoCropActivity.this, getDialog(PhotoCropActivity.this), false);
                                        // A null file yields empty path and url, while the local
                                        // path still comes from the saved copy.
                                        sendSelectResult(PhotoCropActivity.this,
                                                file == null ? "" : file.path,
                                                uploadFile.localPath,
                                                file == null ? "" : file.url);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        ToastUtils2.show(!StringUtils.isNotEmpty(msg) ? "上传失败，请检查网络后重试" : msg);
                                        // true makes dismissDialog also finish the activity after
                                        // a failure.
                                        hideDialog(PhotoCropActivity.this, getDialog(PhotoCropActivity.this), true);
                                    }
                                });

                    } else {
                        hideDialog(PhotoCropActivity.this, getDialog(PhotoCropActivity.this), false);
                        // url is null here, so sendSelectPhotosEvent leaves the "url" key out.
                        sendSelectResult(PhotoCropActivity.this, path, absolutePath, null);
                    }
                } else {
                    // A failed save shows a toast and closes the screen as well.
                    ToastUtils2.show("");
                    hideDialog(PhotoCropActivity.this, getDialog(PhotoCropActivity.this), true);
                }
            }
        }).start();
    }

    public final void initView() {
        coverEditImageView = findViewById(R.id.studio_cover_editor);

        backButton = findViewById(R.id.topBarLeftBtn);
        backButton.setOnClickListener(this);
        // Elder mode uses its own back icon, placed at the left in either case.
        if(!AppConfig.isElderMode){
            backButton.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getDrawable(R.drawable.icon_titlebar_back),
                    null,
                    null,
                    null
            );
        }else {
            backButton.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getDrawable(R.drawable.icon_titlebar_back_elder),
                    null,
                    null,
                    null
            );
        }

        doneButton = findViewById(R.id.topBarRightBtn);
        doneButton.setOnClickListener(this);

        // Without a path nothing is decoded and bitmap stays null, so done ignores taps.
        if (imagePath == null) {
            return;
        }
        loadImage(imagePath);
    }

    /**
     * File decoding and the matrix math run on a new thread; only setImageWithSize and the dialog
     * dismissal are posted back to the UI.
     */
    public final void loadImage(final String imagePath) {
        this.imagePath = imagePath;
        matrix = new Matrix();

        final Dialog dialog = LoadingDialogs.createDialog(this, "");
        LoadingDialogs.showDialog(dialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap = ImageUtil.INS.decodeFileAndRotate(getImagePath(PhotoCropActivity.this), -1, -1);
                // On a decode failure the dialog is dismissed but the screen stays open with no
                // image.
                if (bitmap == null) {
                    ToastUtils2.show(getBaseContext(), "");
                    hideDialog(PhotoCropActivity.this, dialog, false);
                    return;
                }
                // Order matters: createFitMatrix needs the target size that computeTargetSize
                // derives from the decoded bitmap.
                computeTargetSize();
                matrix = createFitMatrixOf(PhotoCropActivity.this, bitmap, targetWidth, targetHeight);
                // onDestroy drops the handler, so a screen closed during the decode shows nothing
                Handler uiHandler = getHandler(PhotoCropActivity.this);
                if (uiHandler == null) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.safeDismiss(dialog);
                        coverEditImageView.setImageWithSize(bitmap, matrix, targetWidth, targetHeight);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Compared by reference with the views bound in initView.
        if (v == backButton) {
            finish();
        } else if (v == doneButton) {
            done();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued posts drops a pending upload timeout or dismissal; nulling the field
        // makes later calls to dismissDialog and startUploadTimeoutTimer from worker threads
        // return early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    // 上传进度到 100 后若 30 秒内仍无结果回调，则提示超时并关闭页面
    public final void startUploadTimeoutTimer() {
        // After onDestroy there is nothing to arm, so the method returns without setting
        // uploadTimedOut.
        if (handler == null) {
            return;
        }
        uploadTimedOut = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task acts only while the screen is still live.
                if (!isFinishing() && !isDestroyed()) {
                    ToastUtils2.show("上传超时，请检查网络后重试");
                    hideDialog(PhotoCropActivity.this, getDialog(PhotoCropActivity.this), true);
                }
            }
        }, 30*1000);
    }

    /**
     * UI changes from worker threads go through here; finish selects whether the activity closes
     * after the dialog is dismissed.
     */
    public final void dismissDialog(final Dialog dialog, final boolean finish) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtil.safeDismiss(dialog);
                if (finish) {
                    PhotoCropActivity.this.finish();
                }
            }
        });

    }

    /**
     * Builds {"option":"publish_select_photo","data":{absolute_path, path, etag, optional url}}; a
     * JSONException is only logged, so the event may carry a partly filled object.
     */
    public final void sendSelectPhotosEvent(String path, String absolutePath, String url) {
        JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("absolute_path", absolutePath);
            data.put("path", path);
            // The etag is a hash computed by FileHashUtils from the saved file.
            data.put("etag", FileHashUtils.getFileHash(absolutePath));
            if (url != null) {
                data.put("url", url);
            }
            result.put("data", data);
            result.put("option", "publish_select_photo");
        } catch (JSONException e) {
            LogUtils2.logException(e);
        }

        // Only the first cropped entry in the MediaCache for selectKey gets the new temp path; an
        // empty list is left alone.
        if (!ValidationUtils.isCollectionEmpty(MediaCache.getInstance(selectKey).cropped)) {
            MediaCache.getInstance(selectKey).cropped.get(0).imageTempPath = absolutePath;
        }
        EventBus.getDefault().post(new SelectPhotosCompleteEvent(selectKey, result));
        // The screen closes right after posting, whether or not the JSON was fully built.
        finish();
    }

    /**
     * Draws inputBitmap through matrix onto a fresh ARGB_8888 canvas of the output size; parts of
     * the frame the image does not cover stay transparent. A null input returns null.
     */
    public final Bitmap cropBitmap(Bitmap inputBitmap, Matrix matrix, int outputWidth, int outputHeight) {
        if (inputBitmap == null) {
            return null;
        }

        Bitmap outputBitmap = Bitmap.createBitmap(outputWidth, outputHeight,
                Bitmap.Config.ARGB_8888);

        Matrix inputMatrix = new Matrix();
        // postConcat onto an identity matrix makes a copy, so drawing leaves the caller's matrix
        // unchanged.
        inputMatrix.postConcat(matrix);

        Canvas canvas = new Canvas(outputBitmap);
        // The filter adds anti-aliasing and bitmap filtering to every draw on this canvas,
        // smoothing resampled edges.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(inputBitmap, inputMatrix, paint);

        return outputBitmap;
    }

    /**
     * Cover fit: scales by the larger of the two axis ratios so the image fills width by height,
     * then centers the overflowing axis. Example: a 1000x2000 bitmap with a 1000x1000 target gives
     * scale max(1, 0.5) = 1; the bitmap is not wider than the frame, so transY = -(2000 - 1000)/2
     * = -500.
     */
    public final Matrix createFitMatrix(Bitmap bitmap, int width, int height) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float szRatio = width * 1.0f / w;
        float syRatio = height * 1.0f / h;

        float scale = Math.max(szRatio, syRatio);

        Matrix resultMatrix = new Matrix();
        resultMatrix.postScale(scale, scale);

        float transX = 0;
        float transY = 0;

        // True when the bitmap is wider than the frame, in which case the horizontal overflow is
        // centered and the vertical offset stays 0.
        boolean fullHeight = w * 1.0 / h > width * 1.0 / height;

        if (fullHeight) {
            transX = (w * scale - width) * -1 / 2;
        } else {
            transY = (h * scale - height) * -1 / 2;
        }

        resultMatrix.postTranslate(transX, transY);

        return resultMatrix;
    }

    /**
     * With shortWidth set and both crop sides at least that long, the short side becomes exactly
     * shortWidth and scale is ignored; otherwise the crop is divided by the editor scale. Example:
     * a 1000x1500 target with ratio 1.5 and shortWidth 600 gives scale2 0.6 and a 600x900 result.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (shortWidth != 0
                && bitmap.getHeight() >= shortWidth && bitmap.getWidth() >= shortWidth) {
            float scale2 = 1;
            if (ratio >= 1) {
                scale2 = shortWidth * 1.0f / targetWidth;
                targetWidth = shortWidth;
                // Compound assignment multiplies in float and truncates back to int.
                targetHeight *= scale2;
            } else {
                scale2 = shortWidth * 1.0f / targetHeight;
                targetHeight = shortWidth;
                targetWidth *= scale2;
            }
            return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        } else {
            // Example: a 1000x1000 crop with editor scale 2 comes back as 500x500.
            return Bitmap.createScaledBitmap(bitmap, (int) (targetWidth * 1.0f / scale),
                    (int) (targetHeight * 1.0f / scale), true);
        }
    }

    public final void readIntentExtras() {
        // Defaults: ratio 1 (square), shortWidth 0 (no short-side resize), upload true.
        ratio = getIntent().getDoubleExtra("ratio", 1);
        shortWidth = getIntent().getIntExtra("short_width", 0);
        imagePath = getIntent().getStringExtra("image_path");
        uploadEnabled = getIntent().getBooleanExtra("upload", true);
        storage = getIntent().getStringExtra("storage");
        place = getIntent().getStringExtra("place");
        selectKey = getIntent().getStringExtra("key");
    }

    /**
     * Picks the largest crop of the requested ratio that fits the bitmap. Example with ratio 1: a
     * 1000x2000 bitmap gives 2.0 >= 1, so width 1000 and height 1000; a 2000x1000 bitmap gives 0.5
     * < 1, so height 1000 and width 1000/1 = 1000.
     */
    public final void computeTargetSize() {
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        if (h * 1.0f / w >= ratio) {
            targetWidth = w;
            targetHeight = (int) (targetWidth * ratio);
        } else {
            targetHeight = h;
            targetWidth = (int) (targetHeight / ratio);
        }
    }

    /**
     * The static accessors below forward to instance members so the anonymous Runnable and
     * callback classes can reach them through PhotoCropActivity.this.
     */
    public static String getTag() {
        return TAG;
    }

    public static Bitmap getBitmap(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.bitmap;
    }

    public static String getImagePath(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.imagePath;
    }

    public static Bitmap scaleBitmapFor(PhotoCropActivity photoCropActivity, Bitmap cropBitmap, float scale) {
        return photoCropActivity.scaleBitmap(cropBitmap,scale);
    }

    public static boolean isUploadTimedOut(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.uploadTimedOut;
    }

    public static void startUploadTimeout(PhotoCropActivity photoCropActivity) {
       photoCropActivity.startUploadTimeoutTimer();
    }

    public static boolean isUploadEnabled(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.uploadEnabled;
    }

    public static String getStorage(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.storage;
    }

    public static String getPlace(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.place;
    }

    public static Dialog getDialog(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.dialog;
    }

    /**
     * b is passed as finish: true also closes the activity.
     */
    public static void hideDialog(PhotoCropActivity photoCropActivity, Dialog dialog, boolean b) {
        photoCropActivity.dismissDialog(dialog, b);
    }

    public static void sendSelectResult(PhotoCropActivity photoCropActivity, String path, String absolutePath, String url) {
        photoCropActivity.sendSelectPhotosEvent(path, absolutePath, url);
    }

    public static void computeTargetSizeOf(PhotoCropActivity photoCropActivity) {
        photoCropActivity.computeTargetSize();
    }

    public static Matrix getMatrix(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.matrix;
    }

    public static Matrix setMatrix(PhotoCropActivity photoCropActivity,Matrix matrix) {
         photoCropActivity.matrix=matrix;
         return matrix;
    }

    public static int getTargetWidth(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.targetWidth;
    }

    public static int getTargetHeight(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.targetHeight;
    }

    public static Matrix createFitMatrixOf(PhotoCropActivity photoCropActivity, Bitmap bitmap, int width, int height) {
        return photoCropActivity.createFitMatrix(bitmap,width,height);
    }

    public static StudioCoverEditImageView getCoverEditImageView(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.coverEditImageView;
    }

    /**
     * Returns null once onDestroy has run; callers check before posting.
     */
    public static Handler getHandler(PhotoCropActivity photoCropActivity) {
        return photoCropActivity.handler;
    }

    public static Bitmap cropBitmapOf(PhotoCropActivity photoCropActivity, Bitmap bitmap, Matrix currentMatrix, int targetWidth, int targetHeight) {
        return photoCropActivity.cropBitmap(bitmap,currentMatrix,targetWidth,targetHeight);
    }

    public static Bitmap setBitmap(PhotoCropActivity photoCropActivity,Bitmap bitmap) {
        photoCropActivity.bitmap=bitmap;
        return bitmap;
    }

}
