/*
 * Lets the user crop a photo to a target size, which comes from the intent extras photowidth and
 * photoheight and defaults to 200 by 200. If the intent gives no image_path, the screen asks for
 * storage permission and opens the album picker with request code 101, then uses the first photo
 * picked. loadImage decodes on a worker thread into the shared bitmap field and passes it to the
 * crop view on the UI thread. done crops on another worker thread and hands the result to
 * ActivityDispatchManager. Leaving goes through ActivityDispatchManager too, and the activity
 * finishes itself whenever that manager returns false.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import cn.galvivo.R;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.ui.views.PhotoCropView;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.slide.PhotoAlbumActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.media3.PhotoUtil;

public class UserPhotoCropActivity extends BaseActivity implements View.OnClickListener {

    public PhotoCropView cropView;
    /**
     * Written by the loader thread and read on the UI and crop threads. It stays null until a
     * decode succeeds.
     */
    public Bitmap bitmap = null;
    public String path;
    public int photoWidth = 200;
    public int photoHeight = 200;
    /**
     * True only while a picker opened because there was no path is pending. If that picker returns
     * without RESULT_OK, the screen leaves instead of staying open with no image.
     */
    public boolean pendingBack = false;

    @Override
    public boolean needSetStatusBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558830);
        setMultiClickEnable(true);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.rotate).setOnClickListener(this);

        photoWidth = getIntent().getIntExtra("photowidth", 200);
        photoHeight = getIntent().getIntExtra("photoheight", 200);
        cropView = (PhotoCropView) findViewById(R.id.crop_view);
        cropView.setRectMode(true);

        path = getIntent().getStringExtra("image_path");
        if (path==null) {
            pendingBack = true;
            requestStoragePermission();
        } else {
            loadImage(path);
        }

    }

    /**
     * On grant, opens the album in single-select mode with the options bundled under "param". On
     * denial, it only shows a toast: pendingBack stays true and the screen stays open with nothing
     * to crop.
     */
    public final void requestStoragePermission() {
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean("STORAGE", activity.getString(2131887764),
                activity.getString(2131887757)));
        PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissionNames) {
                Intent i = new Intent(UserPhotoCropActivity.this, PhotoAlbumActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("multi", false);
                b.putBoolean("run_photo", false);
                i.putExtra("param", b);
                startActivityForResult(i, 101);
            }

            @Override
            public void onDenied(@NonNull List<String> deniedNames, @NonNull List<String> permanentDeniedNames) {
                ToastUtils2.showShortToast(getApplicationContext(), getString(2131887746));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==101) {
            if (resultCode==RESULT_OK) {
                pendingBack = false;
                // Only the first photo returned is used. An empty or missing list leaves the
                // screen as it is, and pendingBack has already been cleared.
                ArrayList<String> photos = data.getStringArrayListExtra("photos");
                if (photos!=null && photos.size()>0) {
                    loadImage(photos.get(0));
                }
            } else {
                if (pendingBack) goBack();
            }
        }
    }

    /**
     * Back is routed through the confirmation dialog instead of closing right away.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                showCancelDialog();
                break;
            case R.id.done:
                done();
                break;
            case R.id.rotate:
                cropView.rotate90();
                break;

        }
        com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Without a decoded bitmap, the screen finishes with no result. Otherwise the crop runs off
     * the main thread with the crop view's current matrix and the target size, and the result goes
     * back to the UI thread.
     */
    public final void done() {
        if (bitmap==null) {
            finish();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Matrix m = cropView.getStandardMatrixBySelf();
                final Bitmap b = PhotoUtil.cropBitmapByMatrix(bitmap, m, photoWidth, photoHeight);
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finishWithBitmap(b);
                    }
                });
            }
        }).start();
        
    }

    /**
     * ActivityDispatchManager decides where to go first. The activity finishes itself only when
     * back returns false.
     */
    public final void goBack() {
        boolean ret = ActivityDispatchManager.INS.back(this);
        if (!ret) finish();
    }

    public final void finishWithBitmap(Bitmap b) {
        boolean ret = ActivityDispatchManager.INS.done(this, b);
        if (!ret) finish();
    }

    /**
     * The confirm button dismisses the dialog and calls goBack. The cancel button only dismisses
     * it, which keeps the user on the crop screen.
     */
    public final void showCancelDialog() {
        final Dialog dialog = new Dialog(this, 2131951912);
        dialog.setContentView(R.layout.custom_dialog);

        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_button);
        TextView okButton = (TextView) dialog.findViewById(R.id.confirm_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goBack();
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        AppUtil.safeShow(dialog);


    }


    /**
     * The progress dialog is shown before the worker starts and is dismissed on the UI thread
     * after the decode, whatever the outcome. An empty path skips decoding and leaves bitmap as it
     * was.
     */
    public final void loadImage(final String imagePath) {
        final Dialog progressDialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
        AppUtil.safeShow(progressDialog);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ValidationUtils.isStringNotEmpty(imagePath)) {
                    bitmap = ImageUtil.INS.decodeFileAndRotate(imagePath, -1, -1);
                }

                MyApplication.getUiHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        AppUtil.safeDismiss(progressDialog);

                        // A failed decode shows a toast and leaves the crop view untouched.
                        if (bitmap==null) {
                            ToastUtils2.showShortToast(getBaseContext(), MyApplication.getToString(2131887261));
                        } else {
                            cropView.setBitmap(bitmap, null, photoWidth, photoHeight);
                        }

                    }
                });
            }
        }).start();
    }

}
