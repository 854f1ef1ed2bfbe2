/*
 * Lets the user pick a time range from a local video while it loops inside that range, then hands
 * the choice to the next screen. onCreate checks the path and extension, builds the views, and
 * loads video metadata on a worker thread that posts back to the main thread to fill the thumbnail
 * strip, size the player and start playback. A self-repeating handler message keeps the play
 * cursor in sync and loops playback between the strip's left and right cursors. Pressing next
 * writes the range and rotation into the shared LyricVideoInstance.INS object before opening
 * VideoFilterActivity, and a LyricCreateEvent closes this screen.
 */
package cn.galvivo.modules.lyric_video.ui.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.utils.ActivityManagerUtils;
import cn.galvivo.module_publish.view.RotateVideoView;
import cn.galvivo.modules.lyric_video.model.LyricCreateEvent;
import cn.galvivo.modules.lyric_video.model.LyricVideoInstance;
import cn.galvivo.modules.lyric_video.ui.view.VideoThumbCutWidget;
import cn.galvivo.renderer.VideoDecoder;
import app.media3.VideoRotationUtil;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.MyPreference;

import com.galmelix.zhang.videothumbbar.VideoParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Listens for clicks on its own buttons and on the first-use guide overlays, dispatching them by
 * view id in onClick.
 */
public class VideoCutActivity extends BaseFullScreenActivity implements View.OnClickListener {
    private VideoThumbCutWidget cutWidget;

    private ImageView backButton;
    private ImageView rotateButton;
    private TextView nextButton;

    private RotateVideoView playerView;
    private RelativeLayout playContainer;

    private RelativeLayout guideCoverFirst;
    private RelativeLayout guideCoverSecond;
    private ImageView guideFingerView;
    private ImageView guideKnowButton;
    private TextView guideNextButton;
    private ImageView guideDoneButton;

    private String videoPath;
    /**
     * Playback position in milliseconds; -1 means no position has been recorded yet, which tells
     * onResume not to resume playback.
     */
    private int lastPlayPosition = -1;

    private boolean isMp4;
    private CustomProgressDialog progressDialog;
    /**
     * Grows by 90 on each rotate tap and is never reduced, so only its value modulo 180 or 360
     * affects the layout.
     */
    private int rotateDegree = 0;
    private VideoParams videoThumbData;
    private boolean isWidthLarge; //播放器宽高比较大的代表
    /**
     * Rotation read from the video's own metadata, kept apart from the user's rotateDegree; both
     * are passed on when next is pressed.
     */
    private int videoDegree;
    private int videoWidth;
    private int videoHeight;
    /**
     * Player size set by adjustPlayerLayout; rotateVideo takes its aspect ratio from these two
     * values.
     */
    private int layoutWidth;
    private int layoutHeight;

    private View bottomView;

    /**
     * Message 123 drives the cursor refresh loop, which schedules itself again each time, so it
     * runs until onStop removes it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 123) {
                refreshPlayCursor();
            }
        }
    };

    /**
     * Polls the player rather than listening for progress, moving the strip's cursor and looping
     * at the right edge; cursor times are in seconds and player positions in milliseconds.
     */
    private void refreshPlayCursor() {
        if (playerView != null) {
            if (playerView.isPlaying()) {
                lastPlayPosition = (int) playerView.getCurrentPosition();
                cutWidget.setPlayCursor(lastPlayPosition);
                // Reaching the right cursor jumps back to the left cursor, for example a range of
                // 2 to 10 seconds jumps back to 2000 ms once the position reaches 10000 ms.
                if (lastPlayPosition >= (cutWidget.getRightCursorTime() * 1000)) {
                    cutWidget.resetPlayCursor();
                    playerView.seekTo((int) (cutWidget.getLeftCursorTime() * 1000));
                    lastPlayPosition = (int) (cutWidget.getLeftCursorTime() * 1000);
                }
            } else {
                cutWidget.resetPlayCursor();
            }
        } else {
            cutWidget.resetPlayCursor();
        }

        // Always reschedules, even when the player is missing or paused, so the cursor resumes on
        // its own once playback starts again.
        uiHandler.sendEmptyMessageDelayed(123, 30);
    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        videoPath = getIntent().getStringExtra("videoPath");
        // Registers before the empty-path check, so even an activity that finishes at once is
        // later unregistered by onDestroy.
        EventBus.getDefault().register(this);
        if (!ValidationUtils.isStringNotEmpty(videoPath)) {
            finish();
            return;
        }
        // Must run before initViews, because initViews passes isMp4 to the player view.
        checkVideoFormat();
        initViews();
        loadVideoInfo();

        // Starts the cursor refresh loop.
        uiHandler.sendEmptyMessageDelayed(123, 50);
    }


    /**
     * Delivered on the main thread; any LyricCreateEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LyricCreateEvent info) {
        finish();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        rotateButton = (ImageView) findViewById(R.id.iv_rotate);
        nextButton = (TextView) findViewById(R.id.tv_next);
        cutWidget = (VideoThumbCutWidget) findViewById(R.id.vtcw_view);
        playerView = (RotateVideoView) findViewById(R.id.rvv_play);
        playerView.setIsMp4(isMp4);
        // Clears the click listener on the player's display view, so tapping the video does
        // nothing here.
        playerView.display_view.setOnClickListener(null);
        playContainer = (RelativeLayout) findViewById(R.id.rl_container);

        bottomView = findViewById(R.id.view_bottom);

        backButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Dragging a cursor pauses playback and scrubs the video to follow it, and releasing it
        // resumes playback from the released point.
        cutWidget.setListener(new VideoThumbCutWidget.OnCursorChangeListener() {
            @Override
            public void onCursorDragStart(View view, float time) {
                if (playerView.isPlaying()) {
                    playerView.pause();
                }
            }

            @Override
            public void onCursorDragging(View view, float time) {
                // The cast binds to time before the multiply, so seconds are cut to whole seconds
                // first, for example 2.7 seeks to 2000 ms.
                playerView.seekTo((int) time * 1000);
            }

            @Override
            public void onCursorDragEnd(View view, float time) {
                playerView.seekTo((int) time * 1000);
                playerView.play();
            }
        });

        //新手引导
        guideCoverFirst = (RelativeLayout) findViewById(R.id.rl_cover1);
        guideCoverSecond = (RelativeLayout) findViewById(R.id.rl_cover2);
        guideFingerView = (ImageView) findViewById(R.id.iv_guide_finger);
        guideKnowButton = (ImageView) findViewById(R.id.iv_guide_know);
        guideNextButton = (TextView) findViewById(R.id.tv_guide_next);
        guideDoneButton = (ImageView) findViewById(R.id.iv_guide_know1);

        guideFingerView.setOnClickListener(this);
        guideKnowButton.setOnClickListener(this);
        guideNextButton.setOnClickListener(this);
        guideDoneButton.setOnClickListener(this);

        // The guide shows until the user dismisses its second page, which stores false under this
        // key.
        final boolean guideEnabled = MyPreference.INSTANCE.getAttributeBoolean("video_cut_guide", true);
        if (guideEnabled) {
            guideCoverFirst.setVisibility(View.VISIBLE);
            guideCoverSecond.setVisibility(View.GONE);
        } else {
            guideCoverFirst.setVisibility(View.GONE);
            guideCoverSecond.setVisibility(View.GONE);
        }

        // Tapping the bottom area moves the guide on to its second page, but only when the guide
        // was enabled at creation.
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (guideEnabled) {
                    guideCoverFirst.setVisibility(View.GONE);
                    guideCoverSecond.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void checkVideoFormat() {
        //格式以及特殊情况判断
        if (!(videoPath.endsWith(".mp4") || videoPath.endsWith(".flv") || videoPath.endsWith(".f4v"))) {
            finish();
            return;
        }

        if (videoPath.endsWith(".mp4")) {
            isMp4 = true;
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the screen on while this screen is in front; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Resumes only when a position was recorded, so the first start waits for the prepared
        // listener set in loadVideoInfo.
        if (playerView != null && lastPlayPosition != -1) {
            playerView.play();
            // Seeks again after a 200 ms delay, giving the just-restarted player time before it
            // jumps back to lastPlayPosition.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restorePlayPosition();
                }
            }, 200);
        }

        // Restarts the refresh loop that onStop removed.
        uiHandler.sendEmptyMessageDelayed(123, 50);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_rotate:
                // Each tap adds another quarter turn on top of the angle already applied.
                rotateDegree += 90;
                rotateVideo(rotateDegree);
                break;
            case R.id.tv_next:
                // Stores the range in seconds and both rotations in the shared instance that the
                // next screen reads.
                LyricVideoInstance.INS.videoPath = videoPath;
                LyricVideoInstance.INS.videoStart = cutWidget.getLeftCursorTime();
                LyricVideoInstance.INS.videoEnd = cutWidget.getRightCursorTime();
                LyricVideoInstance.INS.videoDegree = videoDegree;
                LyricVideoInstance.INS.rotateDegree = rotateDegree;
                VideoFilterActivity.start(this, false);
                break;
            case R.id.iv_guide_finger:
            case R.id.iv_guide_know:
                guideCoverFirst.setVisibility(View.GONE);
                guideCoverSecond.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_guide_know1:
            case R.id.tv_guide_next:
                MyPreference.INSTANCE.setAttributeBoolean("video_cut_guide", false);
                guideCoverFirst.setVisibility(View.GONE);
                guideCoverSecond.setVisibility(View.GONE);
                break;
        }
    }

    private void loadVideoInfo() {
        // The dialog is dismissed in both main-thread posts, on the too-short path and after a
        // normal load.
        progressDialog = AppUtil.showProgressDialog(this, getString(R.string.v_i));
        new Thread(new Runnable() {
            @Override
            public void run() {
                videoThumbData = new VideoParams();
                videoThumbData.videoPath = videoPath;
                // Metadata is read and the decoder initialised off the main thread; the view
                // updates are posted back to the main handler.
                videoThumbData.rotation = VideoRotationUtil.getVideoRotation(videoPath);
                videoDegree = videoThumbData.rotation;

                // ratio is 40 dp as a fraction of the screen width, for example 120 px on a 1080
                // px screen gives about 0.111, and it widens every duration limit by that
                // fraction.
                final float ratio = AppUtil.dp2px(40) * 1f / MyApplication.getScreenRect().width();

                // With ratio 0.111 and a 30 s musicDuration, 33.3 is above the cap of 20 × 1.111 +
                // 0.1 = 22.32, so the limit becomes 22.32 and durationLimited is set.
                float maxSelectDuration = (1f + ratio) * LyricVideoInstance.INS.musicDuration;
                if (maxSelectDuration > 20f * (1f + ratio) + 0.1) {
                    maxSelectDuration = (float) (20f * (1f + ratio) + 0.1);
                    cutWidget.durationLimited = true;
                } else {
                    cutWidget.durationLimited = false;
                }

                videoThumbData.maxDuration = maxSelectDuration;
                // The shortest range the strip allows is 3 seconds, matching the shortest video
                // accepted below.
                videoThumbData.minDuration = 3.0f;

                videoThumbData.decoder = new VideoDecoder(videoThumbData.videoPath);
                videoThumbData.decoder.init();

                videoThumbData.duration = videoThumbData.decoder.getDuration();
                // Videos shorter than 3 seconds close the screen, posted to the main thread
                // because the dialog and finish belong to it.
                if (videoThumbData.duration < 3f) {
                    MyApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.safeDismiss(progressDialog);
                            finish();
                        }
                    });

                }

                // A video shorter than the limit caps the range at its own length, and
                // durationLimited is then cleared.
                if (videoThumbData.duration < videoThumbData.maxDuration) {
                    videoThumbData.maxDuration = videoThumbData.duration;
                    cutWidget.durationLimited = false;
                }

                videoThumbData.videoRect = new RectF(0, 0, videoThumbData.decoder.getWidth(), videoThumbData.decoder.getHeight());
                videoWidth = (int) videoThumbData.videoRect.width();
                videoHeight = (int) videoThumbData.videoRect.height();

                // Posted to the main handler, because the widget and player views must be changed
                // on the main thread.
                MyApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.safeDismiss(progressDialog);
                        cutWidget.setVideoParams(videoThumbData);
                        // The right cursor starts at the smaller of duration and limit, with the
                        // ratio widening removed and a 3 s floor; for example 22.32 / 1.111 gives
                        // about 20.09 s.
                        float rightTime = Math.min(videoThumbData.duration, videoThumbData.maxDuration);
                        rightTime = rightTime / (1f + ratio);
                        rightTime = rightTime < 3f ? 3f : rightTime;
                        cutWidget.setRightCursorTime(rightTime);
                        adjustPlayerLayout();

                        // MP4 files use the platform MediaPlayer and other formats use the ijk
                        // player, so each needs its own prepared-listener type.
                        // The view prepares its player as the path is set; its prepared
                        // listener reaches that player only once it exists.
                        playerView.setVideoPath(videoPath);
                        playerView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(IMediaPlayer iMediaPlayer) {
                                restorePlayPosition();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void adjustPlayerLayout() {
        // A 90 or 270 degree video is shown on its side, so its sizes are swapped, for example
        // 1920×1080 becomes 1080×1920.
        if (videoDegree % 180 != 0) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }

        ViewGroup.LayoutParams lp = playerView.getLayoutParams();
        // Landscape ratios fill the container's width and portrait or square ones fill its height,
        // for example 0.5625 with a 1600 px tall container gives 900×1600.
        double ration = videoWidth * 1.0 / videoHeight;
        if (ration > 1) {
            lp.width = playContainer.getWidth();
            lp.height = (int) (lp.width * 1.0 / ration);
        } else {
            lp.height = playContainer.getHeight();
            lp.width = (int) (ration * lp.height);
        }
        // Stored so rotateVideo can keep this aspect ratio when the user turns the view.
        layoutWidth = lp.width;
        layoutHeight = lp.height;
        if (lp.width > lp.height) {
            isWidthLarge = true;
        } else {
            isWidthLarge = false;
        }
        LyricVideoInstance.INS.isWidthLarge = isWidthLarge;
        playerView.setLayoutParams(lp);
    }

    /**
     * Resizes the player for the new angle while keeping the aspect ratio from adjustPlayerLayout,
     * then turns the view by rotateDegree.
     */
    private void rotateVideo(int rotateDegree) {
        double ration = layoutWidth * 1.0 / layoutHeight;
        ViewGroup.LayoutParams lp = playerView.getLayoutParams();
        // On an odd quarter turn the view's width runs up the screen, so it is matched against the
        // container's height instead of its width.
        if (layoutWidth > layoutHeight) {
            if (rotateDegree % 180 == 0) {
                lp.width = playContainer.getWidth();
                lp.height = (int) (lp.width / ration);
            } else {
                lp.width = playContainer.getHeight();
                lp.height = (int) (lp.width / ration);
            }

            // Shrinks the player if the first fit overflows the container, keeping the same ratio.
            if (lp.height > playContainer.getHeight()) {
                lp.height = playContainer.getHeight();
                lp.width = (int) (ration * lp.height);
            }
        } else if (layoutHeight > layoutWidth) {
            if (rotateDegree % 180 == 0) {
                lp.height = playContainer.getHeight();
                lp.width = (int) (lp.height * ration);
            } else {
                lp.height = playContainer.getWidth();
                lp.width = (int) (lp.height * ration);
            }

            // The same overflow check for portrait layouts, made on the width.
            if (lp.width > playContainer.getWidth()) {
                lp.width = playContainer.getWidth();
                lp.height = (int) (lp.width / ration);
            }
        }

        // The flag follows the unrotated layout sizes and is shared through
        // LyricVideoInstance.INS.
        if (lp.width > lp.height) {
            isWidthLarge = true;
        } else {
            isWidthLarge = false;
        }
        LyricVideoInstance.INS.isWidthLarge = isWidthLarge;
        playerView.setLayoutParams(lp);
        playerView.setRotation(rotateDegree);
    }

    /**
     * Starts playback and seeks to the last recorded position, or to 0 when none greater than 0
     * exists.
     */
    private void restorePlayPosition() {
        playerView.play();
        if (lastPlayPosition > 0) {
            playerView.seekTo(lastPlayPosition);
        } else {
            playerView.seekTo(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; the recorded position and refresh loop stay until onStop.
        if (playerView != null) {
            if (playerView.isPlaying()) {
                playerView.pause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playerView.isPlaying()) {
            playerView.pause();
        }
        // Stops the refresh loop; onResume starts it again.
        uiHandler.removeMessages(123);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration made at the start of onCreate.
        EventBus.getDefault().unregister(this);
        if (cutWidget != null) {
            cutWidget.release();
        }

        if (playerView != null) {
            playerView.stop();
            playerView.release();
        }
    }

    /**
     * newTask opens the screen through ActivityManagerUtils instead of a plain startActivity.
     */
    public static void launch(Context context, String videoPath, boolean newTask) {
        Intent intent = new Intent(context, VideoCutActivity.class);
        intent.putExtra("videoPath", videoPath);
        if (newTask) {
            ActivityManagerUtils.openInNewTask(context, intent);
        } else {
            context.startActivity(intent);
        }
    }
}
