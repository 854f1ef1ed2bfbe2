/*
 * Shows a just-recorded video, whose path comes from the "path" extra, full screen and loops it.
 * Each exit reports the user's choice as a VideoCameraPreviewEvent ("done", "re_make" or "quit")
 * on the event bus before finishing, so the recording screen can act on it. Back and close both
 * ask for confirmation first, and only a confirmed quit posts "quit".
 */
package cn.galvivo.modules.lyric_video.ui.activity;

import android.os.Bundle;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.bean.eventbus.VideoCameraPreviewEvent;
import cn.galvivo.ui.view.IjkVideoView;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 录制视频后的预览界面
 */
public class VideoCameraPreviewActivity extends BaseFullScreenActivity implements View.OnClickListener {

    private IjkVideoView videoView;
    private String videoPath;
    private boolean wasStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_camera_preview);

        videoPath = getIntent().getStringExtra("path");

        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(videoPath);
        // Seeking back to 0 and starting again on completion makes the preview loop without end.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                //重新开始播放
                videoView.seekTo(0);
                videoView.start();
            }
        });
        // Playback begins as soon as the video is prepared, with no user action.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtil.log("ijk", "what = " + what + " ertra = " + extra);
                // Errors are only logged; returning false leaves them unhandled here.
                return false;
            }
        });

        findViewById(R.id.img_video_remake).setOnClickListener(this);
        findViewById(R.id.img_video_done).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wasStopped is still false on the first resume, so nothing happens then and playback
        // begins in onPrepared. After a stop, resume and start bring the paused video back.
        if (wasStopped) { //stop之后重新播放
            videoView.resume();
            videoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is never cleared, so every later resume also restarts playback.
        wasStopped = true;
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the confirmation dialog instead of closing at once.
        showQuitDialog();
    }

    private void showQuitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessageText("您有新录制的视频，确定退出？");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // "quit" is posted only on confirmation; cancelling leaves the preview running.
                EventBus.getDefault().post(new VideoCameraPreviewEvent("quit"));
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path ends in finish, so all of them use this custom exit animation.
        overridePendingTransition(R.anim.alpha_in1, R.anim.recommend_close_animtion);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                showQuitDialog();
                break;
            case R.id.img_video_done:
                EventBus.getDefault().post(new VideoCameraPreviewEvent("done"));
                finish();
                break;
            case R.id.img_video_remake:
                EventBus.getDefault().post(new VideoCameraPreviewEvent("re_make"));
                finish();
                break;
        }
    }
}
