package cn.galvivo.ui.activity.slide;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.config.AppConfig;
import app.media3.PhotoUtil;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.ui.views.PhotoCropView;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

/**
 * Crops a cover (a live room's or a KTV room's cover, a host's certificate photo): the image of
 * the "image_path" extra, or, without one, a photo the user picks from the gallery, under a frame
 * of the "width" x "height" extras' shape, moved, zoomed and turned by the user. 确定 hands the
 * crop, as a width x height bitmap, to the listener kept under the page's act code
 * (ActivityDispatchManager.done), 取消 or back tells it the page was left (back); the listener
 * closes the page.
 */
public class StudioCoverCropActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_PICK = 1;

    private PhotoCropView cropView;
    private Bitmap sourceBitmap;
    private int outputWidth;
    private int outputHeight;
    private int cropWidth;
    private int cropHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        outputWidth = getIntent().getIntExtra("width", 480);
        outputHeight = getIntent().getIntExtra("height", 480);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.flip_ll).setOnClickListener(this);
        cropView = (PhotoCropView) findViewById(R.id.img_view);
        cropView.setRectMode(true);
        String imagePath = getIntent().getStringExtra("image_path");
        if (imagePath != null) {
            loadImage(imagePath);
        } else {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null) {
            leave();
            return;
        }
        // The picked photo is copied to a file first, so it is decoded (and turned upright) as a
        // given path is.
        File copy = new File(AppConfig.tmpDir, "cover_pick_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = openFile(copy)) {
            byte[] buf = new byte[8192];
            int n;
            while (in != null && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            LogUtil.e(e);
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.text_load_pic_fail));
            return;
        }
        loadImage(copy.getAbsolutePath());
    }

    private static OutputStream openFile(File file) throws java.io.IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    /** Decodes the image off the main thread and shows it under the frame, covering it. */
    private void loadImage(final String path) {
        final Dialog progressDialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
        AppUtil.safeShow(progressDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtil.INS.decodeFileAndRotate(path, -1, -1);
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.safeDismiss(progressDialog);
                        if (bitmap == null) {
                            ToastUtils2.showShortToast(StudioCoverCropActivity.this, MyApplication.getToString(R.string.text_load_pic_fail));
                            return;
                        }
                        sourceBitmap = bitmap;
                        computeCropSize();
                        cropView.setBitmapWithRotation(bitmap, null, 0, cropWidth, cropHeight);
                    }
                });
            }
        }).start();
    }

    /** The largest part of the image with the output's shape (height over width). */
    private void computeCropSize() {
        double ratio = outputHeight * 1.0 / outputWidth;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        if (height * 1.0 / width >= ratio) {
            cropWidth = width;
            cropHeight = (int) (width * ratio);
        } else {
            cropHeight = height;
            cropWidth = (int) (height / ratio);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            leave();
        } else if (id == R.id.btn_confirm) {
            done();
        } else if (id == R.id.flip_ll) {
            cropView.rotate90();
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void done() {
        if (sourceBitmap == null) {
            return;
        }
        PhotoCropView.StandardMatrixBean matrixBean = cropView.getStandardMatrixBeanBySelf();
        Bitmap cropped = PhotoUtil.cropBitmapByMatrix(sourceBitmap, matrixBean.matrix, cropWidth, cropHeight);
        Bitmap cover = Bitmap.createScaledBitmap(cropped, outputWidth, outputHeight, true);
        if (!ActivityDispatchManager.INS.done(this, cover)) {
            finish();
        }
    }

    private void leave() {
        if (!ActivityDispatchManager.INS.back(this)) {
            finish();
        }
    }
}
