/*
 * Previews a recorded or picked video so the user can choose a start point and a playback speed
 * before the clip is used as a story. showActivity passes the path, the camera flag and the clip
 * length as intent extras. onCreate reads them and binds the views, then loadVideoInfo reads the
 * video's metadata on a worker thread and hands back to the UI thread to size the player and start
 * it. startTime, endTime and speedMode are shared state: the speed buttons and the cut view's
 * touch callbacks rewrite them, and the handler's 300 ms polling loop reads them to keep playback
 * inside the chosen range. uploadCallback reports success through EventBus as a StoryResEvent and
 * closes the screen.
 */
package cn.galvivo.modules.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.callback.ActionCallback;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.story.model.bean.StoryItem;
import cn.galvivo.modules.story.model.bean.StoryVideo;
import cn.galvivo.modules.story.model.event.StoryResEvent;
import cn.galvivo.modules.story.ui.views.StoryVideoCutView;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.IjkVideoView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ResultCallback;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.VideoClipInfo;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import app.draft.MediaTimeUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import app.media3.VideoRotationUtil;

import navigation.PushJumpHandler;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class StoryVideoPreviewActivity extends BaseActivity implements View.OnClickListener, StoryVideoCutView.CutViewListener {
    public static final String VIDEOPATH = "videopath";
    public static final String CAMERA = "camera";
    public static final String DURATION = "duration";
    public static final int SLOW = 1;
    public static final int NORMAL = 2;
    public static final int FAST = 3;
    public String videoPath;
    public volatile VideoClipInfo clipInfo;
    public int speedMode;
    public float startTime, clipDuration;
    public float endTime = 5.0f;
    public boolean stopped, fromCamera, cancelled;
    public String outputVideoPath, outputThumbPath;

    public IjkVideoView videoView;
    public LinearLayout speedLayout;

    public StoryVideoCutView cutView;
    public ImageView closeButton, playButton; //close and play button
    public RelativeLayout selectionLayout; // length of selection
    public TextView playTimeText; // current time
    public TextView slowText, normalText, fastText, speedTipText, doneText, selectionDurationText; // 0.5x 1x 2x times-show  finish length-show

    public CustomProgressDialog progressDialog;
    // keeps playing while inside the selected range, otherwise pauses and shows the play button
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Playback counts as in range from 500 ms before startTime up to endTime. For example,
            // startTime 2 and endTime 7 keep it playing between 1500 and 7000 ms. Each in-range
            // check queues the next one, so polling stops at the first out-of-range check.
            if (msg.what == 10012) {
                if (videoView != null && videoView.getCurrentPlayTime() >= startTime * 1000.0f - 500.0f && videoView.getCurrentPlayTime() <= endTime * 1000.0f) {
                    playButton.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(10012, 300);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    videoView.pause();
                }

            }
        }
    };


    /**
     * With withAd the intent goes through PushJumpHandler.launchIntent; otherwise it is started
     * directly on the given context.
     */
    public static void showActivity(Context context, String videoPath, float duration, boolean isCamera, boolean withAd) {
        Intent intent = new Intent(context, StoryVideoPreviewActivity.class);
        intent.putExtra(VIDEOPATH, videoPath);
        intent.putExtra(CAMERA, isCamera);
        intent.putExtra(DURATION, duration);
        if (withAd) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_video_preview);
        Renderer.setup();
        videoPath = getIntent().getStringExtra(VIDEOPATH);
        fromCamera = getIntent().getBooleanExtra(CAMERA, false);
        // A missing extra falls back to 5 seconds, and a passed 0 is replaced with 5 below, so
        // clipDuration is never zero in the width division in updateSpeedButtons.
        clipDuration = getIntent().getFloatExtra(DURATION, 5.0f);
        if (clipDuration == 0.0f) {
            clipDuration = 5.0f;
        }

        // startTime starts at 0 and the mode starts as NORMAL, so the first selection ends at
        // exactly clipDuration.
        endTime = clipDuration;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The views are set up first, as onDestroy releases them.
        initView();
        if (ValidationUtils.isStringEmpty(videoPath)) {
            // finish() does not return from onCreate, so setup stops here for an empty path.
            finish();
            return;
        }

        // Output names use the current time in milliseconds, placed in the configured story video
        // and photo folders.
        outputVideoPath = AppConfig.storyVideoDir + System.currentTimeMillis() + ".mp4";
        outputThumbPath = AppConfig.storyPhotoDir + System.currentTimeMillis() + ".jpg";
        loadVideoInfo();
    }

    public final void initView() {
        videoView = (IjkVideoView) this.findViewById(R.id.ijkvideoview_storyvp);
        videoView.setOnClickListener(this);
        speedLayout = (LinearLayout) this.findViewById(R.id.llayout_storyvp_speed);
        this.slowText = (TextView) this.findViewById(R.id.txtView_storyvp_speedslow);
        this.slowText.setOnClickListener(this);
        this.normalText = (TextView) this.findViewById(R.id.txtView_storyvp_speednormal);
        this.normalText.setOnClickListener(this);
        this.fastText = (TextView) this.findViewById(R.id.txtView_storyvp_speedfast);
        this.fastText.setOnClickListener(this);
        speedTipText = (TextView) this.findViewById(R.id.txtView_storyvp_speedtip);
        playButton = (ImageView) this.findViewById(R.id.imgView_storyvp_play);
        playButton.setOnClickListener(this);
        playButton.setVisibility(View.GONE);
        playTimeText = (TextView) this.findViewById(R.id.txtView_storyvp_playtime);
        cutView = (StoryVideoCutView) this.findViewById(R.id.surface_storyvp_videocut);
        cutView.setListener(this);
        selectionLayout = (RelativeLayout) this.findViewById(R.id.relayout_storyvp_selection);
        selectionDurationText = (TextView) this.findViewById(R.id.txtView_storyvp_selectionduration);
        closeButton = (ImageView) this.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        doneText = (TextView) this.findViewById(R.id.txtView_storyvp_done);
        doneText.setOnClickListener(this);
        // speedMode must be set before updateSpeedButtons, which reads it to pick the highlighted
        // button, the player speed and the selection width.
        speedMode = NORMAL; // default speed

        updateSpeedButtons(); //update the button state
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) { // speed, play, done and close buttons
        switch (v.getId()) {
            case R.id.txtView_storyvp_speedslow:
                speedMode = SLOW;
                // At 0.5x only half of clipDuration is taken from the source, which plays back
                // over the full clip length. For example, clipDuration 5 and startTime 1 give an
                // endTime of 3.5.
                endTime = startTime + clipDuration / 2;
                updateSpeedButtons();
                cutView.updateLayout(AppUtil.dp2px(20.0f), AppUtil.dp2px(10.0f), AppUtil.dp2px(30.0f), AppUtil.dp2px(50.0f));
                break;
            case R.id.txtView_storyvp_speednormal:
                speedMode = NORMAL;
                endTime = startTime + clipDuration;
                updateSpeedButtons();
                cutView.updateLayout(AppUtil.dp2px(20.0f), AppUtil.dp2px(10.0f), AppUtil.dp2px(30.0f), AppUtil.dp2px(50.0f));
                break;
            case R.id.txtView_storyvp_speedfast:
                // 2x needs twice clipDuration of source, so a 5 second clip needs at least 10.
                // Before loadVideoInfo has set clipInfo, this check is skipped.
                if (clipInfo != null && clipInfo.duration < clipDuration * 2) {
                    ToastUtils2.showShortToast(StoryVideoPreviewActivity.this, "视频长度少于" + clipDuration * 2 + "秒，无法执行该操作");
                    // The click is tracked here because the early return skips the tracking call
                    // at the end of onClick.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                speedMode = FAST;
                endTime = startTime + clipDuration * 2;
                updateSpeedButtons();
                cutView.updateLayout(AppUtil.dp2px(20.0f), AppUtil.dp2px(10.0f), AppUtil.dp2px(30.0f), AppUtil.dp2px(50.0f));
                break;
            case R.id.imgView_storyvp_play:
                playButton.setVisibility(View.GONE);
                // Play always restarts from startTime rather than from where playback stopped,
                // then restarts the range polling.
                videoView.seekTo((int) (startTime * 1000));
                videoView.start();
                handler.sendEmptyMessageDelayed(10012, 300);
                break;
            case R.id.txtView_storyvp_done:
                done();
                break;
            case R.id.iv_close:
                onBackPressed();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // stopped is set only by onStop, so this block runs only when the screen returns from the
        // background. It resumes the player and polls sooner, after 100 ms.
        if (stopped) {
            stopped = false;
            videoView.resume();
            videoView.start();
            handler.sendEmptyMessageDelayed(10012, 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        videoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending polling messages are removed before the player is released, so handleMessage
        // does not run against a released view.
        handler.removeMessages(10012);
        videoView.release();
        cutView.release();
    }

    /**
     * progress is in seconds and the player seeks in milliseconds, so 2.5 becomes 2500.
     */
    @Override
    public void onDown(float progress) { //the time
        videoView.seekTo((int) (progress * 1000));
        playTimeText.setText(MediaTimeUtil.formatSeconds(progress));
    }

    @Override
    public void onMove(float progress) { //the time
        videoView.seekTo((int) (progress * 1000));
        playTimeText.setText(MediaTimeUtil.formatSeconds(progress));
    }

    /**
     * Releasing the drag commits the start point and recomputes endTime for the current mode. For
     * example, clipDuration 5, progress 3 and FAST give an endTime of 13.
     */
    @Override
    public void onUp(float progress) {// the time
        startTime = progress;
        if (speedMode == SLOW) {
            endTime = startTime + clipDuration / 2;
        }
        if (speedMode == NORMAL) {
            endTime = startTime + clipDuration;
        }
        if (speedMode == FAST) {
            endTime = startTime + clipDuration * 2;
        }
        videoView.seekTo((int) (startTime * 1000));
        playTimeText.setText(MediaTimeUtil.formatSeconds(progress));
        playButton.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(10012, 300);
    }

    /**
     * Both callbacks post their work to videoView so the dialog, the toast and finish run on the
     * UI thread.
     */
    public final ResultCallback.SimpleResultCallback uploadCallback = new ResultCallback.SimpleResultCallback() {

        @Override
        public void onSuccess(Object s) {

            videoView.post(new Runnable() {
                @Override
                public void run() {
                    AppUtil.safeDismiss(progressDialog);
                    // Only a camera-recorded source file is deleted; a video picked from storage
                    // is left in place.
                    if (fromCamera) {
                        new File(videoPath).delete();
                    }

                    // The posted item points at the output video and thumbnail paths chosen in
                    // onCreate, not at the source videoPath.
                    StoryResEvent event = new StoryResEvent("");
                    StoryItem storyItem = new StoryItem();
                    storyItem.type = "videotype";
                    storyItem.storyVideo = new StoryVideo();
                    storyItem.storyVideo.localPath = outputVideoPath;
                    storyItem.storyVideo.thumbPath = outputThumbPath;
                    // The reported duration is clipDuration in milliseconds.
                    storyItem.storyVideo.duration = (long) (clipDuration * 1000);
                    event.storyItem = storyItem;
                    EventBus.getDefault().post(event);
                    finish();
                }
            });
        }

        @Override
        public void onError(Object error) {
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    // On failure the dialog is dismissed and the screen stays open, so the user
                    // can try again.
                    AppUtil.safeDismiss(progressDialog);
                    ToastUtils2.showShortToast(StoryVideoPreviewActivity.this.getBaseContext(), MyApplication.getToString(R.string.upload_failure));
                }
            });
        }
    };

    /**
     * The value is multiplied by 10 and cast to int, which truncates. 2.55 becomes 25 and returns
     * 2.5, while 3.0 becomes 30 and returns 3 through integer division.
     */
    public final float roundToTenth(float v) { // whole numbers stay whole, otherwise truncated to one decimal
        int i = (int) (v * 10);
        if (i % 10 == 0) {
            return i / 10;
        }

        return i * 1f / 10f;
    }


    public final void done() {
        // The dialog's action only sets cancelled to true.
        progressDialog = AppUtil.getHorizontalProgressDialog(this, MyApplication.getToString(R.string.handling), new ActionCallback() {
            @Override
            public void call(Object... o) {
                cancelled = true;
            }
        });
        AppUtil.safeShow(progressDialog);
    }


    /**
     * All three buttons are reset to unselected at 15sp first, so exactly one of them ends up
     * selected at 16sp.
     */
    public final void updateSpeedButtons() {
        slowText.setSelected(false); //0.5x
        slowText.setTextSize(15);
        normalText.setSelected(false); //1x
        normalText.setTextSize(15);
        fastText.setSelected(false); //2x
        fastText.setTextSize(15);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selectionLayout.getLayoutParams();
        if (speedMode == SLOW) {
            // The label and the cut view use the source length for the mode: half of clipDuration
            // at 0.5x, the same at 1x and double at 2x.
            float duration = roundToTenth(clipDuration / 2f);
            slowText.setSelected(true);
            slowText.setTextSize(16);
            selectionDurationText.setText(duration + "秒");
            cutView.setSelectDuration(duration);
            cutView.invalidate();
            videoView.setSpeed(0.5f);
            // With clipDuration 5 and a 1080 px wide screen, 30 / 2.5 = 12 gives 90 px. In NORMAL
            // mode 30 / 5 = 6 gives 180 px, and in FAST mode 30 / 10 = 3 gives 360 px.
            params.width = (int) (MyApplication.getScreenSize().width() / (30 / (clipDuration / 2))); // the screen width stands for 30 seconds
            selectionLayout.setLayoutParams(params);
        } else if (speedMode == NORMAL) {
            float duration = roundToTenth(clipDuration);

            normalText.setSelected(true);
            normalText.setTextSize(16);
            selectionDurationText.setText(duration + "秒");
            cutView.setSelectDuration(duration);
            cutView.invalidate();
            videoView.setSpeed(1.0f);
            params.width = (int) (MyApplication.getScreenSize().width() / (30 / clipDuration));
            selectionLayout.setLayoutParams(params);

        } else if (speedMode == FAST) {
            float duration = roundToTenth(clipDuration * 2f);
            fastText.setSelected(true);
            fastText.setTextSize(16);
            selectionDurationText.setText(duration + "秒");
            cutView.setSelectDuration(duration);
            cutView.invalidate();
            videoView.setSpeed(2.0f);
            params.width = (int) (MyApplication.getScreenSize().width() / (30 / (clipDuration * 2)));
            selectionLayout.setLayoutParams(params);
        }
    }

    public final void loadVideoInfo() {
        // Reading rotation, duration and size can be slow, so it runs on a new thread. clipInfo is
        // volatile so the UI thread sees the finished object.
        new Thread(new Runnable() {

            @Override
            public void run() {
                VideoClipInfo info = new VideoClipInfo();
                info.path = videoPath;
                info.videoDegree = VideoRotationUtil.getVideoRotation(videoPath);
                info.reader = new VideoReader(info.path);
                info.reader.getDuration();
                info.duration = (float) info.reader.getDuration();
                info.videoRect = new RectF(0, 0, info.reader.getVideoWidth(), info.reader.getVideoHeight());
                // clipInfo is assigned only once every field is filled in, so readers never see a
                // partly built object.
                clipInfo = info;
                videoView.post(new Runnable() {

                    @Override
                    public void run() {
                        // A source shorter than clipDuration cannot fill even the normal
                        // selection, so the screen closes after a toast.
                        if (clipInfo.duration < clipDuration) {
                            ToastUtils2.showShortToast(StoryVideoPreviewActivity.this, "所选视频长度不能小于" + clipDuration + "s");
                            finish();
                            return;
                        }

                        int width = (int) clipInfo.videoRect.width();
                        int height = (int) clipInfo.videoRect.height();
                        // A rotation of 90 or 270 degrees swaps width and height, so the aspect
                        // ratio below matches what is shown on screen.
                        if (clipInfo.videoDegree % 180 != 0) {
                            videoView.videoRotated = true;
                            int temp = height;
                            height = width;
                            width = temp;
                        }
                        videoView.setCanSpeed(true);

                        // fit the video view to the video's aspect ratio with margins
                        double sourceP = width * 1.0 / height;
                        int winW = videoView.getWidth();
                        int winH = videoView.getHeight();
                        double destP = winW * 1.0 / winH;
                        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
                            // If the video is wider than the view, top and bottom margins
                            // letterbox it. For example, a 16:9 video in a 1080x1920 view gives h
                            // = (607.5 - 1920) / 2 = -656.25, so the margins are 657 on top and
                            // 656 below. Ceil and floor split an odd pixel between the two sides.
                            if (sourceP > destP) {
                                double h = (winW * 1f / sourceP - winH) / 2;
                                lp.setMargins(0, (int) Math.ceil(Math.abs(h)), 0, (int) Math.floor(Math.abs(h)));
                                videoView.setLayoutParams(lp);
                            } else if (sourceP < destP) {
                                double w = (winH * sourceP - winW) / 2;
                                lp.setMargins((int) Math.ceil(Math.abs(w)), 0, (int) Math.floor(Math.abs(w)), 0);
                                videoView.setLayoutParams(lp);
                            }
                        }
                        // The cut view receives the loaded info, including the reader, so it can
                        // draw the video's timeline.
                        cutView.videoHolder = clipInfo;
                        cutView.invalidate();
                        setupPlayer();

                        // The play button shows until onPrepared hides it once playback actually
                        // begins.
                        playButton.setVisibility(View.VISIBLE);
                    }
                });

            }
        }).start();
    }


    public final void setupPlayer() {
        try {
            videoView.setVideoPath(videoPath);
            // On completion playback loops from 0, not from startTime. The polling check then
            // pauses it if 0 is outside the selected range.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    videoView.seekTo(0L);
                    videoView.start();
                }
            });
            // Preparation finishing starts playback and the range polling, so no user tap is
            // needed for the first play.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    videoView.start();
                    playButton.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(10012, 100);
                }
            });
        } catch (Exception e) {
            // A failure while setting up the player is only logged, which leaves the play button
            // visible and the player idle.
            LogUtil.e(e);
        }
    }


}
