/*
 * Shows a local video inside this box for clipping. The box fits or crops the video to its own
 * size, rotates it, lets the user drag it within bounds, and plays it only between the start and
 * end of a clip range. setViews must run before any other call, because the layout, playback and
 * matrix methods all use the video view it stores. The layout is computed only once both a
 * LocalVideoInfo and a positive box size (from onSizeChanged) are known; it writes margins that
 * dragging later moves and that createMatrix turns into a transform for output. Playback runs a
 * Timer that polls the position every timerPeriod ms, reports progress and stops at the clip end.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.bean.LocalVideoInfo;
import cn.galvivo.ui.activity.slide.VideoClipActivity;

import java.util.Timer;
import java.util.TimerTask;

public class VideoClipPreviewBox extends RelativeLayout implements View.OnClickListener {

    IjkTextureVideoView videoView;
    private ImageView playIcon;

    private LocalVideoInfo videoInfo;
    /**
     * The box size comes from onSizeChanged and stays 0 until the first layout pass.
     */
    private int viewWidth, viewHeight;

    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    private int videoRotation = 0;

    /**
     * Added to topMargin when margins are written and subtracted when they are read, so every
     * position is computed relative to it.
     */
    private int topOffset = 0;

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Events go to the gesture detector first. Only when it does not consume them do up or
            // cancel go to finishDrag and move go to dragTo.
            if (!gestureDetector.onTouchEvent(event)){
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (gestureHandler.finishDrag(event.getRawX(), event.getRawY())) {
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (gestureHandler.dragTo(event.getRawX(), event.getRawY())) {
                        return true;
                    }
                }
                return false;
            }
            return true;

        }
    };
    /**
     * baseX and baseY hold the margins from the last updateLayout. rotateOffsetX and rotateOffsetY
     * shift the layout margins to the visible edges of the rotated video; they stay 0 when the
     * video is not turned by 90 or 270 degrees.
     */
    private float baseX = 0, baseY = 0;
    private float rotateOffsetX = 0, rotateOffsetY = 0;
    private int timerPeriod = 100;
    private Timer timer;
    final Handler mainHandler = new Handler();
    private TimerTask timerTask;
    /**
     * The clip range is [start, end] in seconds; both ends are multiplied by 1000 before they are
     * used as player milliseconds.
     */
    float[] clipRange = new float[]{0f, VideoClipActivity.getMaxDuration()};
    private DragGestureListener gestureHandler = new DragGestureListener();
    private GestureDetector gestureDetector;

    public enum ScaleType{
        CENTER_INSIDE,
        CROP
    }

    public VideoClipPreviewBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(getContext(), gestureHandler);
    }

    /**
     * The view must be an IjkTextureVideoView or the cast fails. Once prepared, the video starts
     * playing, and when it completes it goes through stop, which rewinds it to the clip start.
     */
    public final void setViews(View videoView, ImageView playBtn){
        this.videoView = (IjkTextureVideoView) videoView;
        this.videoView.setOnTouchListener(touchListener);
        this.videoView.setPlayerListener(new IjkTextureVideoView.PlayerListener(){

            @Override
            public void onPrepared() {
                play();
            }

            @Override
            public void onCompletion() {
                stop();
            }
        });
        this.playIcon = playBtn;
        this.playIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == playIcon){
            play();
        } else if (v == videoView && playIcon.getVisibility() != View.VISIBLE){
            videoView.pause();
            setPlayButtonVisible(true);
            cancelTimer();
        }
    }

    public final void setVideoInfo(LocalVideoInfo videoInfo){
        this.videoInfo = videoInfo;
        // The layout is sized from videoInfo.getSize() before the path is given to the player,
        // then the player is sought to 100 ms.
        updateLayout();
        this.videoView.setVideoPath(videoInfo.getPath());
        this.videoView.seekTo(100);

    }

    public final ScaleType getScaleType() {
        return scaleType;
    }

    public final void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateLayout();
    }

    public final int getVideoRotation() {
        return videoRotation;
    }

    public final void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
        // View rotation pivots on the view's centre by default. The offsets store how far the
        // rotated visible box lies from the margins; for a box of 1080×1920 and a video laid out
        // as 1080×608 at 0,656, rotateOffsetX = (1080−608)/2 − 0 = 236 and rotateOffsetY =
        // (1920−1080)/2 − 656 = −236.
        videoView.setRotation(videoRotation);
        updateLayout();
        if (isRotated()){
            RelativeLayout.LayoutParams lp = (LayoutParams) videoView.getLayoutParams();
            rotateOffsetX = (viewWidth - lp.height) / 2 - lp.leftMargin;
            rotateOffsetY = (viewHeight - lp.width) / 2 - lp.topMargin;
        } else {
            rotateOffsetX = 0;
            rotateOffsetY = 0;
        }
    }

    private boolean isRotated() {
        // Counts whole quarter turns: 90 → 1 and 270 → 3 are rotated, 180 → 2 is not, −90 → −1 is
        // rotated, and 45 → 0 is not.
        return videoRotation / 90 % 2 != 0;
    }

    public final void play() {
        if (listener != null){
            listener.onPlayStart();
        }
        videoView.start();
        setPlayButtonVisible(false);
        if (timer != null){
            timer.cancel();
            timer.purge();
        }
        // The end target is the clip end in ms, capped at the player duration when that is
        // non-zero; for example, a 15.2 s end with a 12000 ms video gives a target of 12000.
        int targetMs = Math.round(clipRange[1] * 1000);
        final int target = targetMs > videoView.getDuration() && videoView.getDuration() != 0 ? videoView.getDuration() : targetMs;
        // The task runs on the Timer's own thread, so onProgress is called off the main thread
        // with the position in seconds. stop is posted to the main handler because it changes
        // views.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                int pos = videoView.getCurrentPosition();
                if (listener != null){
                    listener.onProgress(clipRange[0], 1f * pos / 1000);
                }
                if (pos > target){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    });
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, timerPeriod);
    }

    public final void stop(){
        videoView.pause();
        // Rewinds to the clip start, not to 0, so the next play begins at the clip.
        seekTo(Math.round(clipRange[0] * 1000));
        setPlayButtonVisible(true);
        cancelTimer();
        if (listener != null){
            listener.onStop();
        }
    }

    public final boolean isPlaying() {
        return videoView.isPlaying();
    }

    public final void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    public final void setPlayButtonVisible(boolean visible) {
        playIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Scales the video's pixel size to the laid-out width; the height follows because the layout
     * keeps the aspect ratio. It then places the video at its layout margins and rotates it about
     * the box centre, translating by the base margins first so that the pivot is taken relative to
     * the laid-out position. Finally it rescales from box width to outSize; for example, 720 /
     * 1080 ≈ 0.667.
     */
    public final Matrix createMatrix(int outSize){
        RectF r = videoInfo.getSize();
        RelativeLayout.LayoutParams lp = (LayoutParams) videoView.getLayoutParams();
        float scale = 1f * lp.width / r.width();
        float transX = lp.leftMargin;
        float transY = lp.topMargin - topOffset;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(baseX, baseY);
        matrix.postRotate(videoRotation, viewWidth / 2, viewHeight / 2);
        matrix.postTranslate(transX - baseX, transY - baseY);

        //output size
        Matrix sizeMatrix = new Matrix();
        sizeMatrix.postConcat(matrix);
        float resizeRate = 1f * outSize / viewWidth;
        sizeMatrix.postScale(resizeRate, resizeRate);
        return sizeMatrix;
    }

    final class DragGestureListener implements GestureDetector.OnGestureListener{

        float lastX, lastY;

        /**
         * Moves the video by the raw pointer distance since the last event. A side no larger than
         * the box stays where it is; a larger side is clamped so that no gap opens at either edge.
         * For example, with a box width of 1080, a video width of 1500 and a left of −300, a drag
         * of −500 gives −800, and −800 + 1500 < 1080 clamps it to −420. When rotated, the clamp
         * uses the swapped sides shifted by the rotate offsets, then shifts back.
         */
        boolean dragTo(float x, float y){
            RelativeLayout.LayoutParams lp = (LayoutParams) videoView.getLayoutParams();
            int width = viewWidth;
            int height = viewHeight;

            float offsetX = x - lastX;
            float offsetY = y - lastY;
            float left = lp.leftMargin + offsetX;
            float top = lp.topMargin - topOffset + offsetY;

            if (isRotated()) {

                int w = lp.height;
                int h = lp.width;
                left += rotateOffsetX;
                top += rotateOffsetY;

                if (w <= width) {
                    left = lp.leftMargin + rotateOffsetX;
                } else if (left > 0) {
                    left = 0;
                } else if (left + w < width) {
                    left = width - w;
                }

                if (h <= height) {
                    top = lp.topMargin + rotateOffsetY;
                } else if (top > 0) {
                    top = 0;
                } else if (top + h < height) {
                    top = height - h;
                }

                left -= rotateOffsetX;
                top -= rotateOffsetY;

            } else {
                if (lp.width <= width) {
                    left = lp.leftMargin;
                } else if (left > 0) {
                    left = 0;
                } else if (left + lp.width < width) {
                    left = width - lp.width;
                }

                if (lp.height <= height) {
                    top = lp.topMargin;
                } else if (top > 0) {
                    top = 0;
                } else if (top + lp.height < height) {
                    top = height - lp.height;
                }
            }

            lp.leftMargin = Math.round(left);
            lp.topMargin = Math.round(top) + topOffset;
            videoView.setLayoutParams(lp);
            // The reference point moves with each step, so the next delta is measured from here.
            lastX = x;
            lastY = y;
            return true;
        }

        boolean finishDrag(float x, float y){
            // Called only after the detector declined the up or cancel event, and it always
            // reports that event as handled.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            float x = e.getRawX();
            float y = e.getRawY();
            lastX = x;
            lastY = y;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float x = e.getRawX();
            float y = e.getRawY();
            // Routes a tap to onClick as if the video view were clicked, which pauses playback
            // while it is playing.
            VideoClipPreviewBox.this.onClick(videoView);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Uses the absolute raw position of the current event, not the distance arguments, so
            // dragTo works out the delta itself.
            if (dragTo(e2.getRawX(), e2.getRawY())){
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Layout is skipped until both sides are positive, since updateLayout divides by them.
        if (viewWidth > 0 && viewHeight > 0){
            updateLayout();
        }
    }

    private void updateLayout() {
        if (videoInfo != null) {
            int viewWidth = this.viewWidth;
            int viewHeight = this.viewHeight;
            if (viewWidth > 0 && viewHeight > 0){
                RelativeLayout.LayoutParams lp = (LayoutParams) videoView.getLayoutParams();
                RectF size = videoInfo.getSize();
                // hFit is true when the video is wider than the box relative to its height. For
                // example, 1920×1080 in a 1080×1920 box gives 1.78 ≥ 0.5625. CENTER_INSIDE then
                // gives 1080×608 at top 656, while CROP gives 3413×1920 at left (1080−3413)/2 =
                // −1166.
                boolean hFit = size.width() / viewWidth >= size.height() / viewHeight;
                int w, h, top, left;
                if (scaleType == ScaleType.CENTER_INSIDE){
                    if (hFit){
                        w = viewWidth;
                        h = Math.round(1f * w / size.width() * size.height());
                        top = (viewHeight - h) / 2;
                        left = 0;
                    } else {
                        h = viewHeight;
                        w = Math.round(1f * h / size.height() * size.width());
                        left = (viewWidth - w) / 2;
                        top = 0;
                        // narrower than the view height: widen to the view height
                        if (w < h){
                            w = h;
                            h = Math.round(1f * w / size.width() * size.height());
                            top = (viewHeight - h) / 2;
                            left = (viewWidth - w) / 2;
                        }
                    }
                } else if (scaleType == ScaleType.CROP){
                    if (hFit) {
                        h = viewHeight;
                        w = Math.round(1f * h / size.height() * size.width());
                        left = (viewWidth - w) / 2;
                        top = 0;
                    } else {
                        w = viewWidth;
                        h = Math.round(1f * w / size.width() * size.height());
                        top = (viewHeight - h) / 2;
                        left = 0;
                    }
                } else {
                    w = 0;
                    h = 0;
                    left = 0;
                    top = 0;
                }
                lp.width = w;
                lp.height = h;
                lp.leftMargin = left;
                // The right margin mirrors the left, and the bottom mirrors the top only in the
                // hFit case.
                lp.rightMargin = left;
                lp.topMargin = top + topOffset;
                if (hFit){
                    lp.bottomMargin = lp.topMargin;
                } else {
                    lp.bottomMargin = -2147483647;
                }
                videoView.setLayoutParams(lp);
                // The final margins are saved as the base that createMatrix uses for its pivot
                // translation.
                baseX = lp.leftMargin;
                baseY = lp.topMargin;
            }
        }
    }

    public final void setClipRange(float[] range) {
        // A null range resets to the full default range from 0 to the activity's maximum duration.
        this.clipRange = range == null ? new float[]{0f, VideoClipActivity.getMaxDuration()} : range;
    }

    private void cancelTimer() {
        if (timer != null){
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops polling so the task no longer touches the player after the view leaves the window.
        cancelTimer();
        super.onDetachedFromWindow();
    }

    public interface VideoClipListener{
        void onPlayStart();
        void onProgress(float start, float currentPos);
        void onStop();
    }

    /**
     * The listener may be null, so every call site checks it; onProgress arrives on the Timer
     * thread.
     */
    VideoClipListener listener;

    public final void setListener(VideoClipListener listener) {
        this.listener = listener;
    }
}
