/*
 * Plays one video file on a TextureView and fits the frame to the view through the texture
 * transform matrix. Playback begins when the surface becomes available: a MediaPlayer is built for
 * videoPath, prepared asynchronously and started from onPrepared. The player and its Surface are
 * released when the texture is destroyed. Once the player reports the video size, the frame is
 * scaled by a center-inside or center-crop matrix chosen from scaleType. In center-crop mode,
 * drags seen by the GestureDetector pan the cropped axis through offsetX or offsetY, kept within
 * half the overflow beyond viewSize.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

public class MyVideoView extends TextureView implements TextureView.SurfaceTextureListener, View.OnTouchListener {

    public MediaPlayer mediaPlayer;
    public String videoPath;
    /**
     * Kept so that a player created later in onSurfaceTextureAvailable starts at this level; the
     * same value is applied to both channels.
     */
    public float volume = 1;
    private Surface playerSurface;

    public int videoWidth;
    public int videoHeight;

    /**
     * Pan in pixels added after the center-crop matrix. Each scroll rebuilds the matrix and
     * translates by the whole offset, so this value is absolute and not a per-event delta.
     */
    public float offsetX = 0f;
    public float offsetY = 0f;

    public float scaleRatio = 0f;

    /**
     * Screen width in pixels. Every scale factor and pan bound below is measured against it, not
     * against the measured view size.
     */
    public int viewSize;

    public ScaleType scaleType = ScaleType.CENTER_INSIDE;
    public VideoType videoType;
    public GestureDetector gestureDetector;

    public MyVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewSize = ScreenUtils.getScreenWidth();
        // The view listens to its own texture and touch events, so playback and gestures need no
        // outside wiring.
        setSurfaceTextureListener(this);

        gestureDetector = new GestureDetector(context, new GestureListener());
        setOnTouchListener(this);
    }

    public interface VideoListener {
    }

    /**
     * Applies the level at once when a player exists; otherwise the level is only stored.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Only stores the path. The player is built from it in onSurfaceTextureAvailable, so it must
     * be set before the texture becomes available for playback to start.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setOnVideoListener(VideoListener videoListener) {

    }

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    public enum VideoType {
        PORTRAIT,//竖屏
        LANDSCAPE//横屏
    }

    /**
     * Stores scaleType, which is read when the player next reports a video size; a matrix already
     * applied is not recomputed here.
     */
    public void setVideoType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // An empty path skips player creation altogether, so nothing plays on this surface.
        if (ValidationUtils.isStringEmpty(videoPath)) return;
        // onSurfaceTextureDestroyed sets the player to null, so each new texture builds a new
        // player here.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts as soon as asynchronous preparation finishes; there is no
                    // separate play call.
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // The size is read from the player rather than from the callback arguments.
                    // Height >= width counts as portrait, so a square video is portrait.
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    videoType = videoHeight >= videoWidth ? VideoType.PORTRAIT : VideoType.LANDSCAPE;
                    Matrix matrix = null;
                    // Any scaleType other than CENTER_CROP, including null, falls back to the
                    // center-inside matrix.
                    if (scaleType == ScaleType.CENTER_INSIDE) {
                        matrix = centerInsideMatrixOf(MyVideoView.this);
                    } else if (scaleType == ScaleType.CENTER_CROP) {
                        matrix = centerCropMatrixOf(MyVideoView.this);
                    } else {
                        matrix = centerInsideMatrixOf(MyVideoView.this);
                    }
                    setTransform(matrix);
                    postInvalidate();
                }
            });
            mediaPlayer.setVolume(volume, volume);
            try {
                // If setDataSource throws IOException, the trace is printed and prepareAsync is
                // skipped, so onPrepared never starts playback; the surface below is still
                // attached.
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A new Surface wraps the texture on every call and is kept in playerSurface so that the
        // destroy callback can release it.
        Surface surface2 = new Surface(surface);
        mediaPlayer.setSurface(surface2);
        playerSurface = surface2;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
        // Returning true lets the view release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true consumes every event, including ACTION_DOWN, so the detector sees each
        // complete gesture it needs for scroll and tap detection.
        return true;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            getVideoListener(MyVideoView.this);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Center-inside already shows the whole frame, so there is nothing to pan.
            if (scaleType == ScaleType.CENTER_INSIDE) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            } else {
                if (videoType == VideoType.PORTRAIT) {
                    // allSize is the scaled video height once the width fits viewSize. For
                    // example, 720x1280 on viewSize 1080 gives 1280*1.5 = 1920, so the bound is
                    // (1920-1080)/2 = 420 px each way. A step that would leave this range is
                    // dropped, not clamped.
                    int allSize = (int) (videoHeight * (viewSize * 1f / videoWidth));
                    if (Math.abs(offsetY - distanceY) > Math.abs((allSize - viewSize) / 2)) {
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }
                    // GestureDetector reports distance as previous minus current position, so
                    // subtracting it moves the picture with the finger.
                    offsetY -= distanceY;
                    // The matrix is rebuilt from the base crop matrix each time, so the offset is
                    // applied once rather than piled onto the old transform.
                    Matrix matrix = centerCropMatrixOf(MyVideoView.this);
                    matrix.postTranslate(0, offsetY);
                    setTransform(matrix);
                    postInvalidate();
                } else {
                    // Same bound on the x axis, using the scaled width. videoType is null until
                    // the first size callback, and a null value also takes this branch.
                    int allSize = (int) (videoWidth * (viewSize * 1f / videoHeight));
                    if (Math.abs(offsetX - distanceX) > Math.abs((allSize - viewSize) / 2)) {
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }
                    offsetX -= distanceX;
                    Matrix matrix = centerCropMatrixOf(MyVideoView.this);
                    matrix.postTranslate(offsetX, 0);
                    setTransform(matrix);
                    postInvalidate();
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Stretches the taller axis past viewSize, keeps the other axis at scale 1, then centres the
     * result. For 720x1280 on viewSize 1080 in a 1080 px tall view: ratio 1.78, afterHeight 1920,
     * y scale 1920/1080, translate (1080-1920)/2 = -420.
     */
    private Matrix getCenterCropMatrix() {
        float ratio = videoHeight * 1f / videoWidth;
        if (ratio > 1) {
            int afterHeight = (int) (viewSize * ratio);
            Matrix matrix = new Matrix();
            matrix.postScale(viewSize * 1.0f / viewSize, afterHeight * 1.0f / viewSize);
            matrix.postTranslate(0, (getHeight() - afterHeight) / 2);
            return matrix;
        } else {
            // Landscape or square video stretches the width instead. For example, 1920x1080 gives
            // ratio 0.5625 and afterWidth (int)(1080/0.5625) = 1920.
            int afterWidth = (int) (viewSize / ratio);
            Matrix matrix = new Matrix();
            matrix.postScale(afterWidth * 1.0f / viewSize, viewSize * 1.0f / viewSize);
            matrix.postTranslate((getWidth() - afterWidth) / 2, 0);
            return matrix;
        }
    }

    /**
     * Shrinks one axis so the whole frame fits inside viewSize, then centres it. For 1920x1080 on
     * viewSize 1080, ratio 1.78 gives afterHeight 607, a y scale of 607/1080 and an offset of
     * (getHeight()-607)/2.
     */
    private Matrix getCenterInsideMatrix() {
        float ratio = videoWidth * 1f / videoHeight;
        if (ratio > 1) {
            int afterHeight = (int) (viewSize / ratio);
            Matrix matrix = new Matrix();
            matrix.postScale(viewSize * 1.0f / viewSize, afterHeight * 1.0f / viewSize);
            matrix.postTranslate(0, (getHeight() - afterHeight) / 2);
            return matrix;
        } else {
            // Portrait or square video is narrowed instead. For example, 1080x1920 gives ratio
            // 0.5625 and afterWidth 607, centred horizontally.
            int afterWidth = (int) (viewSize * ratio);
            Matrix matrix = new Matrix();
            matrix.postScale(afterWidth * 1.0f / viewSize, viewSize * 1.0f / viewSize);
            matrix.postTranslate((getWidth() - afterWidth) / 2, 0);
            return matrix;
        }
    }


    //<editor-fold defaultstate="collapsed" desc="Accessors">
    public static VideoListener getVideoListener(MyVideoView view) {
        return null;
    }

    /**
     * Static helpers that read or write fields of the given instance; the subtract helpers return
     * the offset after the change.
     */
    public static ScaleType getScaleType(MyVideoView view) {
        return view.scaleType;
    }

    public static VideoType getVideoType(MyVideoView view) {
        return view.videoType;
    }

    public static VideoType assignVideoType(MyVideoView view, VideoType videoType) {
        view.videoType = videoType;
        return videoType;
    }

    public static int getVideoHeight(MyVideoView view) {
        return view.videoHeight;
    }

    public static int setVideoHeight(MyVideoView view, int height) {
        view.videoHeight = height;
        return height;
    }

    public static int getViewSize(MyVideoView view) {
        return view.viewSize;
    }

    public static int getVideoWidth(MyVideoView view) {
        return view.videoWidth;
    }

    public static int setVideoWidth(MyVideoView view, int width) {
        view.videoWidth = width;
        return width;
    }

    public static float getOffsetY(MyVideoView view) {
        return view.offsetY;
    }

    public static float subtractOffsetY(MyVideoView view, float dy) {
        return view.offsetY -= dy;
    }

    /**
     * Each call returns a new Matrix, so callers such as onScroll can post extra translations
     * without affecting later calls.
     */
    public static Matrix centerCropMatrixOf(MyVideoView view) {
        return view.getCenterCropMatrix();
    }

    public static float getOffsetX(MyVideoView view) {
        return view.offsetX;
    }

    public static float subtractOffsetX(MyVideoView view, float dx) {
        return view.offsetX -= dx;
    }

    public static Matrix centerInsideMatrixOf(MyVideoView view) {
        return view.getCenterInsideMatrix();
    }
    //</editor-fold>

}
