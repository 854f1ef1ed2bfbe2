/*
 * Shows one picture full screen with the same layout as PhotoPreview3Activity and logs view, exit
 * and confirm events whose ids depend on whether the source extra is 1. Confirm posts a photo
 * selection event and a refresh event, both with empty paths, then finishes; unlike the body-split
 * screen it starts no upload or background work.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import analytics2.StatUtil;

import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

import app.util2.ImageLoader;

import navigation.PushJumpHandler;

public class PhotoPreviewActivity extends BaseFullScreenActivity implements View.OnClickListener{

    public static final int SOURCE_FROM_MATTING = 1;
    public int sourceFrom = 0; // 0 表示非抠像结果来源，1表示抠像结果来源

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview_3);
        // A missing extra reads as 0, so the generic event ids are logged.
        sourceFrom = getIntent().getIntExtra("source", 0);
        if (sourceFrom == SOURCE_FROM_MATTING) {
            StatUtil.onEvent(62008013);
        } else {
            StatUtil.onEvent(130);
        }

        findViewById(R.id.iv_part_close).setOnClickListener(this);
        findViewById(R.id.tv_select_ok).setOnClickListener(this);
        String path = getIntent().getStringExtra("path");
        // The path extra is only displayed; confirm does not pass it on.
        ImageLoader.loadImageWithSizeAndCrop(this, path, 0, 720, 960, (ImageView) findViewById(R.id.iv_photo_preview));
    }

    /**
     * Delegates with source 0, which leaves the extra out of the intent.
     */
    public static void showActivity(Context context, String path, boolean showLoading) {
        showActivity(context, path, showLoading, 0);
    }
    /**
     * Source is written only when positive, so 0 or a negative value behaves the same as the short
     * overload.
     */
    public static void showActivity(Context mContext, String path, boolean showLoading, int source) {
        Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
        intent.putExtra("path", path);
        if (source > 0) {
            intent.putExtra("source", source);
        }
        PushJumpHandler.startActivity(mContext, intent, showLoading);
    }

    @Override
    public void onBackPressed() {
        exitWithTracking();
    }

    /**
     * Shared by back press and the close icon so both log the same exit id before finishing.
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
                // Both events are posted before finish, so listeners receive them while this
                // screen is closing.
                EventBus.getDefault().post(new SelectPhotoAndVideoEvent("", "type_photo"));
                EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
