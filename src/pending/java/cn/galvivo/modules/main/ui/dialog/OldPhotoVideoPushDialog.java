/*
 * Shows a memory video's title and logo, and on creation reports its task_id on a background
 * thread. It also logs a show event and saves the current time under "old_photo_video_show_time".
 * The button opens OldPhotoMemoryVideoActivity with the same bean on the top activity; a tap on
 * the root layout closes it.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import api.ApiClient;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.bean.OldPhotoMemoryVideoBean;
import cn.galvivo.modules.main.model.bean.TaskIdBody;
import cn.galvivo.ui.activity.OldPhotoMemoryVideoActivity;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;

/**
 * 老照片变视频 发布 弹窗
 */
public class OldPhotoVideoPushDialog extends BaseDialog implements View.OnClickListener {

    public OldPhotoMemoryVideoBean memoryVideo;

    public TextView titleView;
    public ImageView logoView;
    public RelativeLayout container;

    public OldPhotoVideoPushDialog(@NonNull Context context, @NonNull OldPhotoMemoryVideoBean memoryVideo) {
        super(context);
        this.memoryVideo = memoryVideo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131559119);

        // A null memoryVideo leaves the layout empty, with no listeners, task report, show event
        // or saved time.
        if (memoryVideo == null) {
            return;
        }

        titleView = findViewById(R.id.zn_title);
        logoView = findViewById(R.id.iv_logo);
        container = findViewById(R.id.rl_root);

        titleView.setText(memoryVideo.title);
        // The logo loads through the application context, with a placeholder resource and a
        // transform argument.
        ImageLoader.loadImageWithLegacyTransform(getContext().getApplicationContext(),
                memoryVideo.logo_url, 2131232364, 4, logoView);

        findViewById(R.id.zn_button).setOnClickListener(this);
        container.setOnClickListener(this);

        getWindow().setBackgroundDrawableResource(2131100648);

        // 上报 task_id
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // execute() is Retrofit's blocking call, so it runs on this new thread rather
                    // than the main thread; an IOException is swallowed, the report is not retried
                    // and the response is not read.
                    ApiClient.getInstance().getApiService().reportTask(new TaskIdBody(memoryVideo.task_id)).execute();
                } catch (IOException ignored) {}
            }
        }.start();

        // 埋点 show
        StatUtil.onEvent(65019001);
        // 记录展示时间
        SettingPreference.INSTANCE.setAttributeLong("old_photo_video_show_time", System.currentTimeMillis());
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root:
                // Dismisses before logging the close event; the order has no effect on the event.
                dismiss();
                // 埋点 close
                StatUtil.onEvent(65019003);
                break;
            case R.id.zn_button:
                // Uses the activity on top of the stack from ActivityUtils, not the dialog's
                // context, as the start point for the new screen.
                OldPhotoMemoryVideoActivity.showActivity(ActivityUtils.getTopActivity(), memoryVideo);
                dismiss();
                // 埋点 点击
                StatUtil.onEvent(65019002);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public String getTitle() {
        return "老照片视频发布弹窗";
    }
}
