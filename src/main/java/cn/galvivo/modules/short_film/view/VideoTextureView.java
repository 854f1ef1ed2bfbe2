/*
 * Plays a local video file through one of two engines: an ExoPlayer-backed QuanPlayer when isMp4
 * is set, otherwise an IjkMediaPlayer. Frames are drawn onto an inflated TextureView, whose
 * transform matrix produces fit, crop and 16:9 header layouts plus quarter-turn rotations.
 * setVideoPath or setIsMp4 builds or resets the engine through preparePlayer, and start then makes
 * sure a Surface is attached before starting playback. When the engine reports the video size, the
 * size listener records the dimensions, picks portrait or landscape, applies the layout chosen by
 * preTransform and notifies statusListener. Vertical drags in crop and 16:9 modes shift the
 * picture through scrollOffset and videoTop, and a single tap pauses.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 使用 TextureView 将视频渲染到 SurfaceTexture 上，
 * 可以对 TextureView 做 translate、rotation、scale 等操作来响应用户手势
 */

public class VideoTextureView extends RelativeLayout implements View.OnTouchListener {
    public TextureView textureView;
    public String videoPath;
    public boolean isMp4;
    public Surface surface;
    public Context context;
    public IjkMediaPlayer ijkPlayer;
    public int viewWidth;
    /**
     * Read once at construction and used for every layout size; init sets viewWidth to the same
     * screen width, so the two are equal unless changed from outside.
     */
    public int screenWidth = ScreenUtils.getScreenWidth();
    public float scrollX = 0;
    public int videoWidth;
    public int videoHeight;
    public float aspectRatio = 16f / 9;  // header 视频根据 16:9 比例显示
    /**
     * When true, rotate and the size listeners only rebuild the header matrix for the current
     * angle; when false they go through the fit, crop or 16:9 layout methods and the listener
     * callbacks.
     */
    public boolean headerCropMode = false;

    /**
     * Total vertical drag in pixels, added as a screen-space translation after the base matrix;
     * every layout method resets it to 0 because the new matrix starts centered.
     */
    public float scrollOffset = 0;
    /**
     * -1 means nothing is cropped (fit mode); the crop and header matrix builders set it to the
     * number of pixels hidden above or left of the view, and onScroll subtracts the drag from it.
     */
    public int videoTop = -1;

    /**
     * Degrees; rotate adds 90 without wrapping, so getDegree and getRotationMatrix reduce it
     * modulo 360.
     */
    public float rotation = 0;

    /**
     * start and ensurePlayerReady read idle and stop to decide whether the engine or the surface
     * must be rebuilt.
     */
    public STATUS status = STATUS.idle;

    /**
     * When set, each size report applies it: degree replaces rotation and status picks the layout,
     * with -1 for 16:9, -2 for crop, and -3 or any other value for fit.
     */
    public PreTransform preTransform;

    public VideoStatusListener statusListener;

    public QuanPlayer quanPlayer;
    public ScaleType scaleType;

    public GestureDetector gestureDetector;

    public VideoType videoType;

    /**
     * Created in init on the constructing thread's looper; it carries the createSurface retries,
     * and release and detach clear it.
     */
    public Handler handler;

    public ImageView coverView;

    /**
     * True while a createSurface retry is scheduled, so onAttachedToWindow knows to restart the
     * chain that detaching cancelled.
     */
    private boolean surfacePending = false;

    /**
     * The QuanPlayer media interface takes priority, and the ijk engine is asked only when no such
     * interface exists; returns false with no engine.
     */
    public boolean isPlaying() {
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            return quanPlayer != null && quanPlayer.mediaInterface != null && quanPlayer.mediaInterface.isPlaying();
        } else if (ijkPlayer != null) {
            return ijkPlayer.isPlaying();
        } else return false;
    }

    /**
     * Only a playing state moves to pause, so stop and release states are kept; whichever engines
     * exist are paused and the cover is shown again.
     */
    public void pause() {
        if (status == STATUS.playing) status = STATUS.pause;
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            quanPlayer.mediaInterface.pause();
        }
        if (ijkPlayer != null) {
            ijkPlayer.pause();
        }
        if (coverView != null)
            coverView.setVisibility(VISIBLE);
    }

    /**
     * The status is set and queued surface retries are dropped first, so no late createSurface can
     * hand a surface to an engine being torn down. Stopping and releasing sit in separate try
     * blocks, so a failure while stopping still lets both engines be released and nulled. Nulling
     * them makes the next start or preparePlayer build a fresh engine. The Surface itself is not
     * released here.
     */
    public void release() {
        status = STATUS.release;
        handler.removeCallbacksAndMessages(null);
        surfacePending = false;
        try {
            if (quanPlayer != null && quanPlayer.mediaInterface != null) {
                    quanPlayer.mediaInterface.pause();
            }
            if (ijkPlayer != null) {
                ijkPlayer.stop();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        try {
            if (quanPlayer != null && quanPlayer.mediaInterface != null) {
                    quanPlayer.mediaInterface.release();
                    quanPlayer = null;
            }
            if (ijkPlayer != null) {
                ijkPlayer.release();
                ijkPlayer = null;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The field keeps its reference after release; createSurface releases it again before
     * replacing it.
     */
    public final void releaseSurface() {
        if (surface != null) surface.release();
    }

    /**
     * If the SurfaceTexture is not ready yet, createSurface schedules retries instead of attaching
     * at once.
     */
    public void resetSurface() {
        releaseSurface();
        createSurface();
    }

    public void seekTo(long position) {
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            quanPlayer.mediaInterface.seekTo(position);
        }
        if (ijkPlayer != null) {
            ijkPlayer.seekTo(position);
        }
    }

    /**
     * Carries an initial rotation and layout code that the size listeners apply once the video
     * dimensions are known.
     */
    public static class PreTransform {
        public int degree;
        public int status;

        public void setDegree(int degree) {
            this.degree = degree;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * onVideoTypeChanged fires after every size report, and onLayoutChanged fires from rotate
     * outside header mode.
     */
    public interface VideoStatusListener {
        void onVideoTypeChanged(VideoType type);
        void onLayoutChanged(VideoType type, ScaleType scaleType);
    }


    public interface PlayListener {

    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated with attachToRoot true, so textureView is found among this view's
     * children. The view registers itself as its own touch listener, so every touch reaches
     * gestureDetector.
     */
    public final void init(Context context) {
        this.context = context;
        handler = new Handler();
        LayoutInflater.from(context).inflate(R.layout.video_textureview_container, this, true);
        textureView = (TextureView) findViewById(R.id.video_textureview);
        viewWidth = ScreenUtils.getScreenWidth();
        scaleType = ScaleType.CENTER_INSIDE;
        gestureDetector = new GestureDetector(context, new TouchGestureListener());
        setOnTouchListener(this);
    }

    /**
     * In header mode only the matrix for the new angle is rebuilt. Otherwise a quarter turn swaps
     * the on-screen orientation, so videoType is flipped and the fit layout is reapplied with the
     * new rotation, whatever the previous scale type was.
     */
    public void rotate() {
        if (headerCropMode) {
            rotation += 90f;
            Matrix transform = getRotationMatrix((int) rotation);
            textureView.setTransform(transform);
            textureView.postInvalidate();
        } else {
            rotation += 90f;
            videoType = videoType == VideoType.LANDSCAPE ? VideoType.PORTRAIT : VideoType.LANDSCAPE;
            applyCenterInside();
            if (statusListener != null) statusListener.onLayoutChanged(videoType, scaleType);
        }
    }

    public boolean isMp4() {
        return isMp4;
    }

    /**
     * Rebuilds the engine at once, so calling this after setVideoPath prepares the same path again
     * with the newly chosen engine.
     */
    public void setIsMp4(boolean isMp4) {
        this.isMp4 = isMp4;
        preparePlayer();
    }

    public void setHeaderCropMode(boolean headerCropMode) {
        this.headerCropMode = headerCropMode;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setPreTransform(PreTransform preTransform) {
        this.preTransform = preTransform;
    }

    /**
     * Switching engine type goes through release, which drops the other engine and cancels pending
     * surface retries. Reusing the same type resets the existing engine, and setupListeners runs
     * only when an engine is created. A data source is set only when videoPath is non-null;
     * otherwise the engine is left unprepared. Status ends at idle even after release set it, so
     * the next start or ensurePlayerReady creates a surface.
     */
    public final void preparePlayer() {
        if (isMp4) {
            if (ijkPlayer != null) {
                release();
            }
            if (quanPlayer == null) {
                quanPlayer = new QuanPlayer(getContext());
                quanPlayer.mediaInterfaceClass = JZMediaExo.class;
                quanPlayer.startVideo();
                setupListeners();
            } else {
                quanPlayer.reset();
            }
            if (videoPath != null) {
                try {
                    quanPlayer.setUp(new JZDataSource("file://" + videoPath), Jzvd.SCREEN_NORMAL, JZMediaExo.class);
                    quanPlayer.mediaInterface.prepare();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        } else {
            if (quanPlayer != null) {
                release();
            }
            if (ijkPlayer == null) {
                ijkPlayer = new IjkMediaPlayer();
                ijkPlayer.setScreenOnWhilePlaying(true);
                //视频的分辨率
                setupListeners();
            } else {
                ijkPlayer.reset();
            }
            if (videoPath != null) {
                try {
                    ijkPlayer.setDataSource(videoPath);
                // Preparation is asynchronous; the video size arrives later through the listener
                // installed by setupListeners.
                ijkPlayer.prepareAsync();

                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
        status = STATUS.idle;
    }

    /**
     * Both engine listeners run the same logic. QuanPlayer passes the size as arguments, while the
     * ijk listener reads it back from the player.
     */
    public final void setupListeners() {
        if (quanPlayer != null) {
            quanPlayer.setVideoSizeChangedListener((jzvd, w, h) -> {
                videoWidth = w;
                videoHeight = h;
                // Equal sides count as portrait, so a 720x720 video is PORTRAIT.
                videoType = videoHeight >= videoWidth ? VideoType.PORTRAIT : VideoType.LANDSCAPE;
                if (preTransform != null) {
                    if (headerCropMode) {
                        // Header mode keeps the current rotation and ignores preTransform.degree.
                        Matrix transform = getRotationMatrix((int) rotation);
                        textureView.setTransform(transform);
                        textureView.postInvalidate();
                    } else {
                        // Overwrites any rotation added by earlier rotate calls.
                        rotation = preTransform.degree;
                        switch (preTransform.status) {
                            case -3:
                                applyCenterInside();
                                break;
                            case -1:
                                scaleType = ScaleType.CENTER_16_9;
                                applyCenter16x9();
                                break;
                            case -2:
                                applyCenterCrop();
                                break;
                            default:
                                applyCenterInside();
                                break;
                        }
                        // An odd number of quarter turns swaps the on-screen orientation:
                        // 1920x1080 is LANDSCAPE, and with degree 90, 90/90%2 = 1, so it becomes
                        // PORTRAIT; 180 gives 0 and keeps LANDSCAPE.
                        if (rotation / 90 % 2 != 0) {
                            videoType = videoType == VideoType.LANDSCAPE ? VideoType.PORTRAIT : VideoType.LANDSCAPE;
                        }
                    }
                }
                // Fires even when preTransform is null, after videoType has been set from the raw
                // size.
                if (statusListener != null) statusListener.onVideoTypeChanged(videoType);
            });
        }
        if (ijkPlayer != null) {
            ijkPlayer.setOnVideoSizeChangedListener((mp, w, h, sarNum, sarDen) -> {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                videoType = videoHeight >= videoWidth ? VideoType.PORTRAIT : VideoType.LANDSCAPE;
                if (preTransform != null) {
                    if (headerCropMode) {
                        Matrix transform = getRotationMatrix((int) rotation);
                        textureView.setTransform(transform);
                        textureView.postInvalidate();
                    } else {
                        rotation = preTransform.degree;
                        switch (preTransform.status) {
                            case -3:
                                applyCenterInside();
                                break;
                            case -1:
                                scaleType = ScaleType.CENTER_16_9;
                                applyCenter16x9();
                                break;
                            case -2:
                                applyCenterCrop();
                                break;
                            default:
                                applyCenterInside();
                                break;
                        }
                        if (rotation / 90 % 2 != 0) {
                            videoType = videoType == VideoType.LANDSCAPE ? VideoType.PORTRAIT : VideoType.LANDSCAPE;
                        }
                    }
                }
                if (statusListener != null) statusListener.onVideoTypeChanged(videoType);
            });
        }
    }

    /**
     * Prepares at once with the current isMp4 value.
     */
    public void setVideoPath(String path) {
        this.videoPath = path;
        preparePlayer();
    }

    /**
     * 将视频显示方式限制在 16:9 显示
     * 将 view 的宽度设置为屏幕宽度，高度计算为 宽度 除以 16/9
     * 使用缩放和translate方式，将视频宽度填满 view 的宽度，高度自适应
     * 通过控制 translate 来移动视频的竖直方向，最大移动长度受 translate 的影响
     */
    public void applyCenter16x9() {
        // Needs existing layout params, so the view must already have a parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        // With a 1080 px screen, 1080 / (16/9) = 607.5, which truncates to a 607 px tall view.
        int height = (int) (screenWidth / aspectRatio);
        lp.width = screenWidth;
        lp.height = height;
        setLayoutParams(lp);
        scaleType = ScaleType.CENTER_16_9;
        // The 16:9 layout uses the header matrices, so it crops exactly like header mode for the
        // current quarter turn.
        Matrix transform = getRotationMatrix((int) rotation);
        textureView.setTransform(transform);
        textureView.postInvalidate();
        scrollOffset = 0;
        scrollX = 0;
    }

    /**
     * 将 view 的大小设置为屏幕宽度，使用 CenterInside(fitCenter) 方式显示完整视频
     */
    public void applyCenterInside() {
        // The view is a square of screen width, and the fit matrix is turned about the square's
        // center, so any quarter turn stays inside the square.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenWidth;
        setLayoutParams(lp);
        scaleType = ScaleType.CENTER_INSIDE;
        Matrix transform = getCenterInsideMatrix();
        transform.postRotate(rotation, 1f * viewWidth / 2, 1f * viewWidth / 2);
        textureView.setTransform(transform);
        textureView.postInvalidate();
        scrollOffset = 0;
        scrollX = 0;
        videoTop = -1;
    }

    /**
     * 将 view 的大小设置为屏幕宽度，使用 CenterCrop 方式显示视频
     * 视频截取部分根据缩放比例和 translate 变化
     */
    public void applyCenterCrop() {
        // Like the fit layout, the view is a square of screen width, and the crop matrix is turned
        // about its center.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenWidth;
        setLayoutParams(lp);
        scaleType = ScaleType.CENTER_CROP;
        Matrix transform = getCenterCropMatrix();
        transform.postRotate(rotation, 1f * viewWidth / 2, 1f * viewWidth / 2);
        textureView.setTransform(transform);
        textureView.postInvalidate();
        scrollOffset = 0;
        scrollX = 0;
    }

    /**
     * A stopped ijk engine must be prepared again, so it is rebuilt; a stopped QuanPlayer was only
     * paused and is reused. ensurePlayerReady then attaches a surface from the idle or stop state.
     * The engine may start before a pending surface retry succeeds, and it receives the surface
     * when the retry does.
     */
    public void start() {
        if ((quanPlayer == null && ijkPlayer == null) || (ijkPlayer != null && status == STATUS.stop)) {
            preparePlayer();
        }
        ensurePlayerReady();
        status = STATUS.playing;
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            quanPlayer.mediaInterface.start();
        }
        if (ijkPlayer != null) {
            ijkPlayer.start();
        }
        if (coverView != null)
            coverView.setVisibility(GONE);
    }


    /**
     * The ijk engine is stopped, while QuanPlayer is only paused. The surface is released so that
     * ensurePlayerReady, seeing stop, builds a new one on the next start.
     */
    public void stop() {
        status = STATUS.stop;
        try {
            if (quanPlayer != null && quanPlayer.mediaInterface != null) {
                quanPlayer.mediaInterface.pause();
            }
            if (ijkPlayer != null) {
                ijkPlayer.stop();
            }
            if (surface != null) surface.release();
            if (coverView != null)
                coverView.setVisibility(VISIBLE);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        // 竖向视频在裁剪模式下可上下拖动，偏移不超过裁掉部分的一半
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only portrait videos in crop or 16:9 mode move; fit mode and landscape videos pass
            // the event on unchanged.
            ScaleType currentScaleType = scaleType;
            if (currentScaleType == ScaleType.CENTER_INSIDE) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            if (videoType == VideoType.PORTRAIT) {
                switch (currentScaleType) {
                    case CENTER_CROP: {
                        float otherSide;
                        float viewSize;
                        int side;
                        // For an even number of quarter turns the video's height is its on-screen
                        // vertical extent; for an odd number its width is.
                        if ((int) rotation / 90 % 2 == 0) {
                            otherSide = videoHeight;
                            viewSize = viewWidth * 1.0f;
                            side = videoWidth;
                        } else {
                            otherSide = videoWidth;
                            viewSize = viewWidth * 1.0f;
                            side = videoHeight;
                        }
                        // Half of the scaled overflow, using integer division: for a 1080x1920
                        // video with viewWidth 1080 at rotation 0, (1920 - 1080) / 2 = 420 px each
                        // way.
                        float maxOffset = Math.abs(((int) (otherSide * (viewSize / side)) - viewWidth) / 2);
                        // A drag that would push the total past the limit is ignored rather than
                        // clamped. distanceY is the previous minus the current y, so moving the
                        // finger down 10 px adds 10 to scrollOffset and moves the picture down.
                        if (Math.abs(scrollOffset - distanceY) > maxOffset) {
                            return super.onScroll(e1, e2, distanceX, distanceY);
                        }
                        scrollOffset -= distanceY;
                        // The matrix is rebuilt from scratch, and getCenterCropMatrix resets
                        // videoTop to its base value, so the next line gives base minus offset;
                        // for example 420 - 100 = 320.
                        Matrix transform = getCenterCropMatrix();
                        videoTop = (int) (videoTop - scrollOffset);
                        transform.postRotate(rotation, viewWidth * 1.0f / 2, viewWidth * 1.0f / 2);
                        transform.postTranslate(0, scrollOffset);
                        textureView.setTransform(transform);
                        textureView.postInvalidate();
                        break;
                    }
                    case CENTER_16_9: {
                        float otherSide;
                        float viewSize;
                        int side;
                        if ((int) rotation / 90 % 2 == 0) {
                            otherSide = videoHeight;
                            viewSize = viewWidth * 1.0f;
                            side = videoWidth;
                        } else {
                            otherSide = videoWidth;
                            viewSize = viewWidth * 1.0f;
                            side = videoHeight;
                        }
                        // The limit is measured against the 16:9 height: for a 1080x1920 video,
                        // (1920 - 607.5) / 2 = 656.25 px.
                        float maxOffset = Math.abs(((int) (otherSide * (viewSize / side)) - viewWidth / aspectRatio) / 2f);
                        if (Math.abs(scrollOffset - distanceY) > maxOffset) {
                            return super.onScroll(e1, e2, distanceX, distanceY);
                        }
                        scrollOffset -= distanceY;
                        // getRotationMatrix resets videoTop to the header crop value, 656 for the
                        // example above, before the offset is subtracted.
                        Matrix transform = getRotationMatrix((int) rotation);
                        videoTop = (int) (videoTop - scrollOffset);
                        transform.postTranslate(0, scrollOffset);
                        textureView.setTransform(transform);
                        textureView.postInvalidate();
                        break;
                    }
                    default:
                        break;
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only pauses; playback resumes through the cover view's click, which calls start.
            if (status == STATUS.playing) {
                pause();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * The current position in milliseconds, or 0 when neither engine exists.
     */
    public long getCurrentPosition() {
        if (quanPlayer != null) {
            return quanPlayer.getCurrentPosition();
        }
        if (ijkPlayer != null) {
            return ijkPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * For example, a rotation of 450 reports 90.
     */
    public int getDegree() {
        return (int) rotation % 360;
    }

    /**
     * Returns 0 when neither engine exists.
     */
    public long getDuration() {
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            return quanPlayer.mediaInterface.getDuration();
        }
        if (ijkPlayer != null) {
            return ijkPlayer.getDuration();
        }
        return 0;
    }


    /**
     * TextureView stretches the frame to the square view, so one axis is scaled back up to the
     * video's aspect, overshooting the square, and the overflow is centered. For a 1080x1920 video
     * in a 1080 view, matrixHeight is 1920, y is scaled by 1920/1080, and the matrix is shifted up
     * by videoTop = 420. For 1920x1080 the x axis grows to 1920 and shifts left by (1080 - 1920) /
     * 2 = -420. A square video lands in the second branch with no change.
     */
    private Matrix getCenterCropMatrix() {
        Matrix m;
        int matrixHeight;
        float videoSizeRatio = videoHeight * 1.0f / videoWidth;
        if (videoSizeRatio > 1) {
            matrixHeight = (int) (viewWidth * videoSizeRatio);
            m = new Matrix();
            m.postScale(viewWidth * 1.0f / viewWidth, matrixHeight * 1.0f / viewWidth);
            videoTop = (matrixHeight - screenWidth) / 2;
            m.postTranslate(0, -videoTop);
        } else {
            matrixHeight = (int) (viewWidth / videoSizeRatio);
            m = new Matrix();
            m.postScale(matrixHeight * 1.0f / viewWidth, viewWidth * 1.0f / viewWidth);
            videoTop = (matrixHeight - screenWidth) / 2;
            m.postTranslate((screenWidth - matrixHeight) / 2 , 0);
        }
        return m;
    }

    /**
     * One axis is shrunk so the whole frame fits and the leftover space is split evenly. For
     * 1920x1080 in a 1080 view, matrixHeight = (int)(1080 / 1.777…) = 607, y is scaled by 607/1080
     * and moved down (1080 - 607) / 2 = 236 with integer division. A portrait 1080x1920 video gets
     * the same numbers on the x axis.
     */
    private Matrix getCenterInsideMatrix() {
        Matrix m;
        int matrixHeight;
        float videoSizeRatio = videoWidth * 1.0f / videoHeight;
        if (videoSizeRatio > 1) {
            matrixHeight = (int) (viewWidth / videoSizeRatio);
            m = new Matrix();
            m.postScale(viewWidth * 1.0f / viewWidth, matrixHeight * 1.0f / viewWidth);
            m.postTranslate(0, (screenWidth - matrixHeight) / 2);
        } else {
            matrixHeight = (int) (viewWidth * videoSizeRatio);
            m = new Matrix();
            m.postScale(matrixHeight * 1.0f / viewWidth, viewWidth * 1.0f / viewWidth);
            m.postTranslate((screenWidth - matrixHeight) / 2, 0);
        }
        return m;
    }

    /**
     * Fills the 16:9 view. A video narrower than 16:9 is stretched vertically and moved up by
     * videoTop; for 1080x1920, matrixHeight is 1920 against a 607 px view, so videoTop = (1920 -
     * 607) / 2 = 656. A wider video is stretched horizontally and moved left by the horizontal
     * overflow instead.
     */
    private Matrix getHeaderCropMatrixDegree0() {
        Matrix m = new Matrix();
        float videoSizeRatio = videoWidth * 1.0f / videoHeight;
        if (videoSizeRatio < aspectRatio) {
            int headerVideoHeight = (int) (viewWidth / aspectRatio);
            int matrixHeight = (int) (viewWidth / videoSizeRatio);
            m.postScale(1.0f, matrixHeight * 1.0f / headerVideoHeight);
            videoTop = (matrixHeight - headerVideoHeight) / 2;
            m.postTranslate(0, -videoTop);
        } else {
            int headerVideoHeight = (int) (viewWidth / aspectRatio);
            int matrixHeight = (int) (headerVideoHeight * videoSizeRatio);
            m.postScale(matrixHeight * 1.0f / viewWidth, 1.0f);
            videoTop = (matrixHeight - viewWidth) / 2;
            m.postTranslate(-videoTop, 0);
        }
        return m;
    }

    /**
     * The axes are scaled and centered as if already turned, then the matrix is rotated 90 degrees
     * about the center of the 16:9 rectangle. videoTop is the amount by which the rotated extent
     * exceeds the header height.
     */
    private Matrix getHeaderCropMatrixDegree90() {
        Matrix m = new Matrix();
        float videoSizeRatio = videoWidth * 1.0f / videoHeight;
        if (videoSizeRatio < aspectRatio) {
            int headerVideoHeight = (int) (viewWidth / aspectRatio);
            // matrixWidth = viewWidth, due to videoSizeRatio < aspectRatio
            int matrixHeight = (int) (viewWidth * videoSizeRatio);
            m.postScale(matrixHeight * 1.0f / viewWidth, viewWidth * 1.0f / headerVideoHeight);
            m.postTranslate((viewWidth - matrixHeight) / 2, -(viewWidth - headerVideoHeight) / 2);
            m.postRotate(90, viewWidth/2, headerVideoHeight/2);
            videoTop = (int) ((matrixHeight - viewWidth/aspectRatio)/2);
        } else {
            int headerVideoHeight = (int) (viewWidth / aspectRatio);
            int matrixHeight = (int) (viewWidth * videoSizeRatio);
            m.postScale(matrixHeight * 1.0f / viewWidth, viewWidth * 1.0f / headerVideoHeight);
            m.postTranslate(-(matrixHeight - viewWidth)/2, -(viewWidth - headerVideoHeight) / 2);
            m.postRotate(90, viewWidth/2, headerVideoHeight/2);
            videoTop = (int) ((matrixHeight - viewWidth/aspectRatio)/2);
        }
        return m;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public int getVideoTop() {
        return videoTop;
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    }

    /**
     * Reaches only an ijk engine that already exists, so call this after setVideoPath or setIsMp4
     * has created it.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        if (ijkPlayer != null) {
            ijkPlayer.setOnPreparedListener(listener);
        }
    }

    /**
     * Reaches only a QuanPlayer that already exists, so call this after the engine has been built.
     */
    public void setPlayStateListener(QuanPlayer.PlayStateListener listener) {
        if (quanPlayer != null) {
            quanPlayer.setPlayStateListener(listener);
        }
    }

    public void setOnPlayListener(PlayListener listener) {
    }

    /**
     * The same level is applied to both channels.
     */
    public void setVolume(float volume) {
        if (quanPlayer != null && quanPlayer.mediaInterface != null) {
            quanPlayer.mediaInterface.setVolume(volume, volume);
        }
        if (ijkPlayer != null) {
            ijkPlayer.setVolume(volume, volume);
        }
    }

    public void setVideoStatusListener(VideoStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * The cover is shown by pause and stop and hidden by start; clicking it starts playback before
     * the click is reported to the analytics tracker.
     */
    public void setImageViewCover(ImageView coverImageView) {
        this.coverView = coverImageView;
        coverImageView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                start();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The SurfaceTexture may not exist until the TextureView is laid out, so this retries every 50
     * ms until it does. The retry keeps going until the view is released or detached.
     */
    public final void createSurface() {
        // Each success releases the previous Surface, wraps the current SurfaceTexture and hands
        // the new Surface to whichever engines exist.
        if (textureView.getSurfaceTexture() != null) {
            surfacePending = false;
            if (surface != null) surface.release();
            surface = new Surface(textureView.getSurfaceTexture());
            if (quanPlayer != null && quanPlayer.mediaInterface != null) {
                quanPlayer.mediaInterface.setSurface(surface);
            }
            if (ijkPlayer != null) {
                ijkPlayer.setSurface(surface);
            }
        } else {
            surfacePending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createSurface();
                }
            }, 50);
        }
    }

    /**
     * A surface is only created from the idle or stop state, so resuming from pause keeps the
     * surface already attached.
     */
    public final void ensurePlayerReady() {
        if (quanPlayer == null && ijkPlayer == null) {
            preparePlayer();
        }
        if (status == STATUS.idle || status==STATUS.stop) {
            createSurface();
        }
    }

    /**
     * The angle is reduced modulo 360, so 450 becomes 90. Angles of 180 and 270 reuse the 0 and 90
     * matrices and add a half turn about the center of the 16:9 rectangle.
     */
    public final Matrix getRotationMatrix(int rotation) {
        Matrix m = null;
        rotation %= 360;
        int matrixHeight;
        switch (rotation) {
            case 0:
                m = getHeaderCropMatrixDegree0();
                break;
            case 90:
                m = getHeaderCropMatrixDegree90();
                break;
            case 180:
                matrixHeight = (int) (viewWidth * 1.0f / aspectRatio);
                m = getHeaderCropMatrixDegree0();
                m.postRotate(180, viewWidth/2, matrixHeight/2);
                break;
            case 270:
                matrixHeight = (int) (viewWidth * 1.0f / aspectRatio);
                m = getHeaderCropMatrixDegree90();
                m.postRotate(180, viewWidth/2, matrixHeight/2);
                break;
        }
        return m;
    }

    /**
     * Always consumes the touch so that the detector sees the whole gesture, including the down
     * event that onScroll depends on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Detaching cancels queued retries but leaves surfacePending set, so the retry chain is
     * restarted here, once, when the view returns to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfacePending) {
            handler.removeCallbacksAndMessages(null);
            createSurface();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public enum ScaleType {
        CENTER_INSIDE,    // 全屏显示
        CENTER_CROP,      // 全屏截屏
        CENTER_16_9;
    }

    public enum VideoType {
        PORTRAIT,
        LANDSCAPE
    }

    /**
     * preparePlayer always returns the state to idle, including after release.
     */
    public enum STATUS {
        idle,
        playing,
        pause,
        stop,
        release
    }
}
