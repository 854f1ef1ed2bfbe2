/*
 * Shows progress while VideoCreator renders the lyric video to a new mp4 in the temp directory,
 * with the saved cover image as the background. The creator starts in onCreate, and its listener
 * callbacks post all UI work through MyApplication's handler. On success the activity opens
 * LyricVideoShareActivity, posts LyricCreateEvent so the filter and import screens finish too, and
 * then finishes. The cancelled and createdVideo fields coordinate the cancel dialog, back press,
 * destruction and completion.
 */
package cn.galvivo.modules.lyric_video.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.utils.ActivityManagerUtils;
import app.config.AppConfig;
import cn.galvivo.modules.lyric_video.creator.VideoCreator;
import cn.galvivo.modules.lyric_video.model.LyricCreateEvent;
import cn.galvivo.modules.lyric_video.model.LyricVideoInstance;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.modules.main.ui.activity.LyricVideoShareActivity;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtil;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

public class VideoRepleaseActivity extends BaseFullScreenActivity implements View.OnClickListener, VideoCreator.Listener {

    private ImageView backgroundView;
    private View foregroundView;
    private TextView progressText;
    private TextView cancelText;

    private VideoCreator videoCreator;

    private String outputPath;
    /**
     * Set by cancelCreate and onDestroy. onVideoCreated checks it both before posting and inside
     * the posted runnable, so a cancel in between still stops the navigation.
     */
    private boolean cancelled;

    private ConfirmDialog cancelDialog;
    /**
     * A non-null value means the render finished. onDestroy then skips cancel, and the dialog's
     * cancel button uses it to go on to sharing.
     */
    private Video createdVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyric_video_replease);

        initViews();
        // The random UUID name keeps each run's output separate in the shared temp directory.
        outputPath = AppConfig.tmpDir + AppUtil.getUUID() + ".mp4";

        videoCreator = new VideoCreator(outputPath);
        videoCreator.setListener(this);
        videoCreator.start();

    }

    private void initViews() {

        backgroundView = findViewById(R.id.iv_bg);
        String coverPath = LyricVideoInstance.INS.imageCoverpath;
        if (ValidationUtils.isStringNotEmpty(coverPath)) {
            // No image is loaded when the cover path is empty, so the layout's default background
            // stays.
            Glide.with(this).load(coverPath).into(backgroundView);
        }

        foregroundView = findViewById(R.id.view_fg);
        progressText = findViewById(R.id.tv_create_progress);
        cancelText = findViewById(R.id.tv_cancle);

        cancelText.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelled = true;
        // Cancels only an unfinished render, so a completed video is never cancelled here.
        if (videoCreator != null && createdVideo == null)
            videoCreator.cancel();

    }

    public static void start(Context context, boolean clearTask) {
        Intent intent = new Intent(context, VideoRepleaseActivity.class);
        if (clearTask)
            ActivityManagerUtils.openInNewTask(context, intent);
        else
            context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                // Dismisses any earlier dialog first, so repeated taps leave only one dialog
                // showing.
                AppUtil.safeDismiss(cancelDialog);
                cancelDialog = new ConfirmDialog(this);
                cancelDialog.setMessageText("作品未生成完成，是否返回滤镜选择界面？");
                cancelDialog.setCancelText("取消");
                cancelDialog.setConfirmText("确定");
                cancelDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        cancelCreate();
                    }

                    // If the video finished while the dialog was open, continue to sharing
                    @Override
                    public void onCancel() {
                        if (createdVideo != null) {
                            MyApplication.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    LyricVideoShareActivity.showActivity(VideoRepleaseActivity.this, createdVideo, false);
                                    EventBus.getDefault().post(new LyricCreateEvent(""));
                                    finish();
                                }
                            });
                        }
                    }
                });
                cancelDialog.show();
                break;
        }
    }

    /**
     * Sets the flag before cancelling, so a completion callback that arrives during the cancel
     * does not navigate.
     */
    private void cancelCreate() {
        cancelled = true;
        if (videoCreator != null)
            videoCreator.cancel();
        finish();
    }

    /**
     * Back cancels at once, without the confirm dialog.
     */
    @Override
    public void onBackPressed() {
        cancelCreate();
    }

    @Override
    public void onProgressUpdate( final int progress) {
        MyApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The progress value is shown as a bare number, with no unit or formatting.
                progressText.setText(String.valueOf(progress));
            }
        });
    }

    @Override
    public void onVideoCreated(Video video) {
        createdVideo = video;
        if (!cancelled) {
            // While the dialog is showing, navigation waits for the user: confirm cancels and
            // finishes, and the dialog's cancel button continues to sharing using createdVideo.
            if (cancelDialog == null || !cancelDialog.isShowing()) {
                MyApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled)
                            return;
                        LyricVideoShareActivity.showActivity(VideoRepleaseActivity.this, createdVideo, false);
                        EventBus.getDefault().post(new LyricCreateEvent(""));
                        finish();
                    }
                });

            }
        }
    }

    @Override
    public void onCreateFailed() {
        MyApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Closes any open cancel dialog before showing the failure toast and leaving the
                // screen.
                AppUtil.safeDismiss(cancelDialog);
                ToastUtil.show(VideoRepleaseActivity.this, "生成失败");
                finish();
            }
        });
    }
}
