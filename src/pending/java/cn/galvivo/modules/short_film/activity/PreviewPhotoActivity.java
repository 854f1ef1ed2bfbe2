/*
 * Shows one MediaInfo photo, passed in the intent under media_info, full screen. onCreate rejects
 * a missing imagePath. It then either runs PreparePhotoTask on the thread pool when no temp path
 * exists yet, or loads imageTempPath through Glide at once. addImage stores the rotation as
 * quarter turns and hands the photo on before finishing, either into PhotoSelectorActivity's
 * static selection or inside a SelectPhotoAndVideoEvent.
 */
package cn.galvivo.modules.short_film.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.short_film.event.SelectorUpdateEvent;
import cn.galvivo.modules.short_film.util.ViewUtils;
import cn.galvivo.util.ToastUtil;

import com.galmelix.zhang.gles20.utils.EmptyCheckUtils;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PreviewPhotoActivity extends BaseActivity {

    ImageView mShowIv;
    ImageView mRotateIv;
    ImageView mAddImageIv;
    ImageView mNavigationBackIv;
    TextView rotateTv;
    ProgressBar mProgressBar;

    MediaInfo mediaInfo;
    /**
     * Created in onCreate, then emptied and set to null in onDestroy.
     */
    Map<Integer, Bitmap> bitmapCache;

    int rotateStep = 90;
    /**
     * Held in degrees, derived in onCreate from picRotateDegree quarter turns.
     */
    int initialRotation = 0;
    int rotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is requested before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(2131493118);
        // Bound after setContentView so that the views exist to be bound.
        ButterKnife.bind(this);
        bitmapCache = new HashMap<>();
        mediaInfo = (MediaInfo) getIntent().getSerializableExtra("media_info");
        // With no image path there is nothing to show: the user gets a toast, the activity
        // finishes, and return skips the rest of setup.
        if (EmptyCheckUtils.isEmpty(mediaInfo.imagePath)) {
            ToastUtil.show(this, "无效的图片地址");
            finish();
            return;
        }

        // Converts quarter turns to degrees: picRotateDegree 3 gives 270.
        initialRotation = mediaInfo.picRotateDegree * 90;

        if (EmptyCheckUtils.isEmpty(mediaInfo.imageTempPath)) {
            // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
            // AsyncTasks on the serial default executor.
            new PreparePhotoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            loadImage();
        }
    }

    final void loadImage() {
        Glide.with(this)
                .load(mediaInfo.imageTempPath)
                .g()
                .a(new LoadImageCallback(this));
    }

    private void showRotatedImage() {
        Glide.with(this)
                .load(mediaInfo.imageTempPath)
                .g()
                .a(new RotatedImageCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isDestroyed()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        bitmapCache.clear();
        bitmapCache = null;
    }

    void rotateTv() {
        showRotatedImage();
    }

    void back() {
        finish();
    }

    void rotateImage() {
        showRotatedImage();
    }

    void addImage(View v) {
        ViewUtils.hideSoftKeyboard(v);
        // Converts degrees back to quarter turns by integer division: rotation 270 stores 3, and 0
        // stores 0.
        mediaInfo.picRotateDegree = rotation / 90;
        // A non-null PhotoSelectorActivity.selection takes the photo directly and is followed by a
        // SelectorUpdateEvent. Otherwise the photo travels in a SelectPhotoAndVideoEvent tagged
        // type_photo.
        if (PhotoSelectorActivity.selection != null) {
            PhotoSelectorActivity.addToSelection(mediaInfo);
            SelectorUpdateEvent event = new SelectorUpdateEvent("");
            EventBus.getDefault().c(event);
        } else {
            SelectPhotoAndVideoEvent event = new SelectPhotoAndVideoEvent("", "type_photo");
            event.mediaInfo = mediaInfo;
            EventBus.getDefault().b(event);
        }
        finish();
    }
}
