/*
 * Hosts a video player for the script side: a center-cropped blurred cover fills the view, and a
 * container fitted to the source's aspect ratio holds the player with a 44x44 play button centered
 * over it. setSource is the entry point. It stores the URL, size and autoplay flag, sets up the
 * player, loads the cover and thumbnail, and wires the click and playback listeners. onMeasure and
 * onLayout repeat the same fit, and onLayout saves the fitted size in layoutWidth and layoutHeight
 * so the back and fullscreen handlers can restore the player to that size. Playback callbacks set
 * playState and send onStateChanged or onTimeChanged events only when the matching flag is on.
 */
package cn.galvivo.evvivo_component.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util2.ImageLoader;
import app.util2.LogUtils2;

import cn.galvivo.evvivo.ui.playerview.ColorvPlayer;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.HippyViewEvent;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

/**
 * Evvivo native view that shows a blurred cover, a centered 44x44 play button and a video player
 * letterboxed to the source aspect ratio inside the view's bounds.
 */
public class PlayerView extends FrameLayout implements HippyViewBase {
    //播放器
    public ColorvPlayer player;
    //封面 图像view
    public ImageView coverImage;
    /**
     * Box around the player and play button; onMeasure and onLayout size it to the fitted video
     * rectangle.
     */
    public ViewGroup playerContainer;
    //播放按钮
    public ImageView playButton;

    //控制播放器回调参数
    public boolean onTimeChangedEnabled;
    /**
     * Set through the controller's props. When false, state changes still update playState but
     * send no event.
     */
    public boolean onStateChangedEnabled;
    //控制播放器是否自动播放
    public boolean autoPlay = false;
    //视频拉伸模式
    public int videoGravity = 0;

    /**
     * Last mp4_url accepted by setSource; a later source with the same URL is ignored.
     */
    public String sourceUrl = "";
    /**
     * Source pixel size from mp4_width and mp4_height. If either is 0, no fit is applied and the
     * container fills the view.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;

    //宽高和状态
    public int playState = 0;
    //由于视频的原始比例不一定为设计的比例 所以在外层包一个view
    public int layoutWidth = 0;
    /**
     * Written only by onLayout; the back and fullscreen handlers read layoutWidth and layoutHeight
     * to measure the player again after leaving fullscreen.
     */
    public int layoutHeight = 0;

    /**
     * Fixed play-button size, passed straight to exact measure specs with no density scaling.
     */
    private static final int CONSTTRAINT_WITH = 44;
    private static final int CONSTTRAINT_HEIGHT = 44;

    /**
     * Acts on the global Jzvd.CURRENT_JZVD, not on a particular PlayerView, and does nothing when
     * nothing is current or it is already paused.
     */
    public static void pauseCurrentVideo() {
        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.mediaInterface.isPlaying()) {
            Jzvd.CURRENT_JZVD.mediaInterface.pause();
        }
    }

    /**
     * Puts the player's UI into the playing state before starting the media interface; skipped
     * when nothing is current or it is already playing.
     */
    public static void resumeCurrentVideo() {
        if (Jzvd.CURRENT_JZVD != null && !Jzvd.CURRENT_JZVD.mediaInterface.isPlaying()) {
            Jzvd.CURRENT_JZVD.onStatePlaying();
            Jzvd.CURRENT_JZVD.mediaInterface.start();
        }
    }

    /**
     * Unlike the two methods above, also requires a non-null mediaInterface before acting.
     */
    public static void releaseCurrentVideo() {
        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.mediaInterface != null) {
            Jzvd.CURRENT_JZVD.mediaInterface.release();
        }
    }

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains here, so initViews runs once per instance.
     */
    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Children are added in draw order: the cover first, then the container, whose player is drawn
     * under the play button.
     */
    public final void initViews() {
        Context context = getContext();
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(coverImage, imageParams);

        // This container lays out its two children itself. It reads player and playButton, which
        // are assigned further down in this method but before any measure or layout pass.
        playerContainer = new ViewGroup(context) {
            @Override
            public void onLayout(boolean changed, int l, int t, int r, int b) {
                int containerW = getWidth();
                int containerH = getHeight();

                // Centers the button. For example, a 300x200 container gives left 128 and top 78;
                // a container smaller than 44 gives negative offsets.
                int left = (containerW - CONSTTRAINT_WITH) / 2;
                int top = (containerH - CONSTTRAINT_HEIGHT) / 2;

                // The player always fills the whole container.
                player.layout(0, 0, containerW, containerH);
                playButton.layout(left, top, left + CONSTTRAINT_WITH, top + CONSTTRAINT_HEIGHT);
            }
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                int mw = MeasureSpec.getSize(widthMeasureSpec);
                int mh = MeasureSpec.getSize(heightMeasureSpec);

                // Children get exact sizes, whatever their LayoutParams say.
                player.measure(
                        MeasureSpec.makeMeasureSpec(mw,  MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY)
                );
                playButton.measure(
                        MeasureSpec.makeMeasureSpec(CONSTTRAINT_WITH,  MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(CONSTTRAINT_HEIGHT, MeasureSpec.EXACTLY)
                );
            }
        };

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(playerContainer, containerParams);

        player = new ColorvPlayer(context);
        FrameLayout.LayoutParams playerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerContainer.addView(player, playerParams);

        playButton = new ImageView(context);
        FrameLayout.LayoutParams playBtnParams = new FrameLayout.LayoutParams(CONSTTRAINT_WITH, CONSTTRAINT_HEIGHT);
        playerContainer.addView(playButton, playBtnParams);
    }

    /**
     * Must compute the same fit as onMeasure, so that the container is laid out at the size it was
     * measured with.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int containerW = getWidth();
        int containerH = getHeight();

        int videoW = containerW;
        int videoH = containerH;

        // Example: a 1080x600 view with a 720x1280 source gives a ratio of about 1.78. Since 1.78
        // x 1080 = 1920, which is above 600, videoH is 600 and videoW is 337.
        if (videoWidth > 0 && videoHeight > 0) {
            float ratio = videoHeight * 1.0f / videoWidth;

            // The source is height-bound when it is relatively taller than the view, otherwise
            // width-bound, so the video always stays inside the view.
            if (ratio * containerW > containerH) {
                videoH = containerH;
                videoW = (int) (videoH / ratio);
            } else {
                videoW = containerW;
                videoH = (int) (videoW * ratio);
            }
        }

        // Centers the fitted rectangle; with the example above, left is 371 and top is 0.
        int left = (containerW - videoW) / 2;
        int top = (containerH - videoH) / 2;

        // Saved for the back and fullscreen click handlers set up in setSource.
        layoutWidth = videoW;
        layoutHeight = videoH;

        // The cover ignores the fit and always fills the whole view, so it shows in the bars
        // around the video.
        coverImage.layout(0, 0 , containerW, containerH);
        playerContainer.layout(left, top, left + videoW, top + videoH);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout's own pass first measures the children from their LayoutParams; the calls
        // below measure them again with exact sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mw = MeasureSpec.getSize(widthMeasureSpec);
        int mh = MeasureSpec.getSize(heightMeasureSpec);

        int videoW = mw;
        int videoH = mh;

        // Same fit as onLayout. For example, a 1080x1920 spec with a 1920x1080 source has ratio
        // 0.5625; 607.5 is not above 1920, so the container is 1080x607.
        if (videoWidth > 0 && videoHeight > 0) {
            float ratio = videoHeight * 1.0f / videoWidth;

            if (ratio * mw > mh) {
                videoH = mh;
                videoW = (int) (videoH / ratio);
            } else {
                videoW = mw;
                videoH = (int) (videoW * ratio);
            }
        }

        coverImage.measure(
                MeasureSpec.makeMeasureSpec(mw,  MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY)
        );
        playerContainer.measure(
                MeasureSpec.makeMeasureSpec(videoW,  MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(videoH, MeasureSpec.EXACTLY)
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean superResult = super.onTouchEvent(event);
        // The non-short-circuit | makes the gesture dispatcher see every event, even when super
        // already consumed it.
        return gestureDispatcher != null ? superResult | gestureDispatcher.handleTouchEvent(event) : superResult;
    }

    /**
     * Null until setGestureDispatcher is called; until then touches go only to super.
     */
    public NativeGestureDispatcher gestureDispatcher;
    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return gestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher value) {
        gestureDispatcher = value;
    }

    public void setOnStateChangedEvnetEnable(boolean enable) {
        LogUtils2.logWithTag("PlayerView", "setOnStateChangedEvnetEnable: " + enable);
        onStateChangedEnabled = enable;
    }

    public void setOnTimeChangedEvnetEnable(boolean enable) {
        LogUtils2.logWithTag("PlayerView", "setOnTimeChangedEvnetEnable: " + enable);
        onTimeChangedEnabled = enable;
    }

    /**
     * Reads mp4_url, logo_url, autoplay, mp4_width and mp4_height from the map. value must not be
     * null, since toString is called on it before any check.
     */
    public void setSource(HippyMap value) {
        LogUtils2.logWithTag("PlayerView", "setSource");
        LogUtils2.logWithTag("PlayerView", value.toString());
        final String mp4_url = (String) value.get("mp4_url");
        final String logo_url = (String) value.get("logo_url");

        // The comparison is null-safe, since mp4_url or the stored sourceUrl may be null.
        if (TextUtils.equals(sourceUrl, mp4_url)) {
            return;
        }

        // Any change of URL, including to null, repeats the whole setup. A map with the same URL
        // but a new size or autoplay value is ignored.
        sourceUrl = mp4_url;

        // When the key is absent, the previous autoPlay value is kept.
        if (value.get("autoplay") != null) {
            autoPlay = (boolean) value.get("autoplay");
        }

        Object w = value.get("mp4_width");
        Object h = value.get("mp4_height");

        // Numbers arrive as Integer or otherwise must be Double; a Double is truncated, so 1279.9
        // becomes 1279. A missing key keeps the previous source's value.
        if (w != null) {
            if (w instanceof Integer) {
                videoWidth = (int) w;
            } else {
                videoWidth = (int) (double) w;
            }
        }

        if (h != null) {
            if (h instanceof Integer) {
                videoHeight = (int) h;
            } else {
                videoHeight = (int) (double) h;
            }
        }

        // Both are shown again for each new source, even if an earlier play click hid the button.
        coverImage.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);

        player.setUp(new JZDataSource(mp4_url), 0, JZMediaExo.class);

        // The same logo feeds the player's thumbnail and, blurred, the cover behind the fitted
        // video.
        ImageLoader.loadImageWithCrossFade(getContext(), logo_url, 0, player.thumbImageView);
        ImageLoader.loadBlurredImageWithRadius(getContext(), logo_url, 0, 25, 2, coverImage);

        // Listeners are set again for each new source and replace the earlier ones. A click hides
        // the button and starts playback through the player's own start button.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.setVisibility(GONE);

                player.startButton.performClick();
            }
        });
        // A tap that reaches the cover counts as a play-button click.
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.performClick();
            }
        });
        player.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After leaving fullscreen, the player is measured and laid out again at the
                // fitted size saved by onLayout, so it matches its container.
                player.goBackPress();

                player.measure(
                        MeasureSpec.makeMeasureSpec(layoutWidth,  MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY)
                );
                player.layout(
                        0,
                        0,
                        layoutWidth,
                        layoutHeight
                );
            }
        });
        player.fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A source wider than it is tall goes fullscreen in sensor landscape. Square sizes
                // and an unknown 0x0 size get portrait.
                if (videoWidth > videoHeight) {
                    Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                } else {
                    Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }

                // screen 1: currently fullscreen
                if (player.screen == 1) {
                    player.goBackPress();

                    player.measure(
                            MeasureSpec.makeMeasureSpec(layoutWidth,  MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY)
                    );
                    player.layout(
                            0,
                            0,
                            layoutWidth,
                            layoutHeight
                    );
                } else {
                    player.gotoScreenFullscreen();
                }
            }
        });

        player.setPlayStateListener(new ColorvPlayer.PlayStateListener() {
            @Override
            public void onStateError() {
                LogUtils2.logWithTag("PlayerView", "onStateError");
                // State codes sent to the script side: 0 error, 1 prepared, 2 playing, 3 complete,
                // 4 paused.
                playState = 0;
                if (isStateChangedEnabled(PlayerView.this)) {
                    notifyPlayState(PlayerView.this, playState);
                }
            }

            @Override
            public void onStatePrepared() {
                playState = 1;
                if (isStateChangedEnabled(PlayerView.this)) {
                    notifyPlayState(PlayerView.this, playState);
                }
            }

            // Preparing has no code, so playState keeps its previous value.
            @Override
            public void onStatePreparing() {

            }

            @Override
            public void onStatePause() {
                playState = 4;
                if (isStateChangedEnabled(PlayerView.this)) {
                    notifyPlayState(PlayerView.this, playState);
                }
            }

            @Override
            public void onStatePlaying() {
                playState = 2;
                if (isStateChangedEnabled(PlayerView.this)) {
                    notifyPlayState(PlayerView.this, playState);
                }
            }

            @Override
            public void onProgress(int percent, long currentPosition, long duration) {
                if (isTimeChangedEnabled(PlayerView.this)) {
                    HippyMap msg = new HippyMap();
                    // Integer division by 1000 truncates; for example, 12345 becomes 12.
                    msg.pushLong("currentTime", currentPosition / 1000);
                    msg.pushLong("totalTime", duration / 1000);
                    getTimeChangedEventOf(PlayerView.this).send(PlayerView.this, msg);
                }
            }
        });
        // Only completion changes state here; the other two callbacks do nothing.
        player.setAutoCompleteListener(new ColorvPlayer.AutoCompleteListener() {
            @Override
            public void onAutoComplete() {
                //playComplete
                playState = 3;
                if (isStateChangedEnabled(PlayerView.this)) {
                    notifyPlayState(PlayerView.this, playState);
                }
            }

            @Override
            public void onResetComplete(long currentPosition) {
            }

            @Override
            public void onDetachWindow(boolean screenAuto) {
            }
        });

        // Autoplay goes through the same click path as a user tap, so the button is hidden first.
        if (autoPlay) {
            playButton.performClick();
        }
    }

    /**
     * These static helpers let the anonymous listeners reach the flags and event senders through
     * the view that is passed in.
     */
    public static boolean isStateChangedEnabled(PlayerView view) {
        return view.onStateChangedEnabled;
    }

    public static boolean isTimeChangedEnabled(PlayerView view) {
        return view.onTimeChangedEnabled;
    }

    public static TimeChangedEvent getTimeChangedEventOf(PlayerView view) {
        return  view.getOnTimeChangedEvent();
    }

    public static void notifyPlayState(PlayerView view, int state) {
        view.sendPlayState(state);
    }

    public void setVideoGravity(int gravity) {
        LogUtils2.logWithTag("PlayerView", "videoGravity: " + gravity);
        // The field starts at 0, so gravity 0 is always applied and never returns here.
        if (videoGravity == gravity && gravity != 0) {
            return;
        }

        videoGravity = gravity;

        // Gravity 0 maps to display type 1, 1 to 0, and 2 to 2. Any other value is stored but does
        // not change the display type. The call is static on Jzvd and not made on this view's
        // player.
        if (gravity == 0) {
            Jzvd.setVideoImageDisplayType(1);
        } else if (gravity == 1) {
            Jzvd.setVideoImageDisplayType(0);
        } else if (gravity == 2) {
            Jzvd.setVideoImageDisplayType(2);
        }
    }

    public TimeChangedEvent onTimeChangedEvent;
    /**
     * Created on first use and reused for every later time event.
     */
    private TimeChangedEvent getOnTimeChangedEvent() {
        if (onTimeChangedEvent == null) {
            onTimeChangedEvent = new TimeChangedEvent();
        }

        return onTimeChangedEvent;
    }

    public int getPlayState() {
        return playState;
    }

    public StateChangedEvent onStateChangedEvent;
    /**
     * Wraps state in an onStateChanged event; the event object is created once and reused.
     */
    public final void sendPlayState(int state) {
        HippyMap msg = new HippyMap();
        msg.pushInt("state", state);

        if (onStateChangedEvent == null) {
            onStateChangedEvent = new StateChangedEvent();
        }

        onStateChangedEvent.send(this, msg);
    }

    /**
     * The event names match the controller props that turn these events on.
     */
    public static class StateChangedEvent extends HippyViewEvent {

        public StateChangedEvent() {
            super("onStateChanged");
        }
    }

    public static class TimeChangedEvent extends HippyViewEvent {
        public TimeChangedEvent() {
            super("onTimeChanged");
        }
    }
}
