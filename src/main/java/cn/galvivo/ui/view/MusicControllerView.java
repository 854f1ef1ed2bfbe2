/*
 * Draws a trim bar for a music clip: a track, a highlighted span between a left and a right thumb
 * bitmap, an mm:ss label above each thumb and a thin playhead marker, and lets the user drag
 * either thumb. Progress values share the unit of maxProgress and are converted to pixels by
 * valueToWidth against the track length computed in onDraw. onDraw also records each thumb's x and
 * the thumbs' top y, which onTouchEvent uses for hit testing, so drags work only after a draw.
 * Dragging changes progressLeft or progressRight directly, keeps a minimum gap between thumbs and
 * reports the final value through ControlCallback on release.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;

/*
 * 控制音乐播放的进度条
 */
public class MusicControllerView extends View {

    /**
     * Vertical gap between the labels and the thumbs, used only in the wrap-content height.
     */
    private int textSpacing = AppUtil.dp2px(20);
    /**
     * Upper bound for both progress values; setMaxProgress also moves the right end to it.
     */
    private float maxProgress = 100.0f;
    private float progressLeft = 0;
    private float progressRight = 100.0f;
    private int activeTextColor = Color.parseColor("#f55a45");
    private int inactiveTextColor = Color.parseColor("#8e9197");
    private int trackHeight = AppUtil.dp2px(4);
    private int cornerRadius = AppUtil.dp2px(2);


    private Paint textPaint;
    private Paint trackPaint;
    private int trackBgColor;
    private int progressColor;
    private int playheadColor;

    private Paint.FontMetricsInt fontMetrics;

    private RectF trackRect;
    private RectF progressRect;
    private RectF playheadRect;

    private Bitmap leftThumb;
    private Bitmap rightThumb;
    private int thumbWidth;
    private int thumbHeight;
    private float thumbHalfHeight;

    /**
     * x of the previous touch event during a drag, so each move applies only the change since
     * then.
     */
    private float lastTouchX = 0;
    /**
     * Thumb positions written by onDraw and read by onTouchEvent for hit testing and gap limits.
     */
    private float leftThumbX;
    private float rightThumbX;
    private float thumbY;
    private float curProgress;

    /**
     * Last canvas size seen by onDraw; starting at 0 makes the first draw compute the track
     * geometry.
     */
    private int viewWidth;
    private int viewHeight;
    private float trackLength;
    private float trackRight;
    private float trackLeft;
    private float trackBottom;
    private float trackTop;

    // 音乐片段可以接受的最小单位
    public int minProgressSteps = 3;

    public MusicControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_11));
        fontMetrics = textPaint.getFontMetricsInt();

        trackRect = new RectF();
        progressRect = new RectF();
        playheadRect = new RectF();

        leftThumb = BitmapFactory.decodeResource(getResources(), R.drawable.edit_music_progress_left);
        rightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.edit_music_progress_right);

        // Width comes from the left bitmap and height from the right one, so both thumbs are laid
        // out and hit-tested as one size.
        thumbWidth = leftThumb.getWidth();
        thumbHeight = rightThumb.getHeight();
        thumbHalfHeight = (float) thumbHeight/2;

        trackBgColor = Color.parseColor("#f2f2f2");
        progressColor = Color.parseColor("#f55a45");
        playheadColor = Color.parseColor("#dedede");

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Wrap-content width is a fixed 200dp track plus padding; height stacks one text line, the
        // spacing and a thumb.
        int wrapWidth = getPaddingLeft() + AppUtil.dp2px(200) + getPaddingRight();
        int wrapHeight = getPaddingTop() + (fontMetrics.bottom - fontMetrics.top)
                + textSpacing + thumbHeight + getPaddingBottom();

        // AT_MOST is handled like UNSPECIFIED: the wrap size is used even if it is larger than the
        // parent's limit.
        int realWidth = (widthMode == MeasureSpec.EXACTLY) ? widthSize : wrapWidth;
        int realHeight = (heightMode == MeasureSpec.EXACTLY) ? heightSize : wrapHeight;
        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The track geometry is measured on the first draw and again whenever the size changes.
        if (viewWidth != canvas.getWidth() || viewHeight != canvas.getHeight()) {
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
            // Excludes one thumb width at each end: a 600px view with no padding and 30px thumbs
            // gives 540px of track.
            trackLength = viewWidth - getPaddingLeft() - getPaddingRight() - leftThumb.getWidth()*2;

            trackLeft = getPaddingLeft() + thumbWidth;
            trackRight = viewWidth - getPaddingRight() - thumbWidth;

            // Sets the track bottom half a thumb above the bottom padding, moved down by the
            // corner radius, so the track's centre lines up with the thumbs' centre.
            trackBottom = viewHeight - getPaddingBottom() - thumbHalfHeight + cornerRadius;
            trackTop = trackBottom - trackHeight;
        }

        trackRect.set(trackLeft, trackTop, trackRight, trackBottom);
        trackPaint.setColor(trackBgColor);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);

        trackPaint.setColor(progressColor);
        // Equals trackLeft plus the width of progressLeft: with max 100 and a 540px track,
        // progressLeft 25 starts the span 135px in. The span is widened 2dp on each side below.
        float trackCurLeft = getPaddingLeft() + thumbWidth + valueToWidth(progressLeft);
        float trackCurRight = trackLeft + valueToWidth(progressRight);
        progressRect.set(trackCurLeft - AppUtil.dp2px(2), trackTop, trackCurRight + AppUtil.dp2px(2), trackBottom);
        canvas.drawRect(progressRect, trackPaint);


        // The left thumb sits just left of the span start and the right thumb just right of its
        // end, so the span lies between the two bitmaps.
        leftThumbX = trackCurLeft - thumbWidth;
        // Top of both thumbs; it puts each thumb's centre cornerRadius above trackBottom, which is
        // the track's centre.
        thumbY = trackBottom - cornerRadius - thumbHalfHeight;


        canvas.drawBitmap(leftThumb, leftThumbX, thumbY, trackPaint);
        if(leftDragging){
            textPaint.setColor(activeTextColor);
        }else {
            textPaint.setColor(inactiveTextColor);
        }

        // Labels drop the fractional part of the progress; the left label starts at the left
        // thumb's x.
        String s_lp = formatTime((int) progressLeft);
        float strLeftW = leftThumbX;
        // Baseline is half the text height below the top padding plus 5px, shared by both labels.
        canvas.drawText(s_lp, strLeftW, getPaddingTop() + (fontMetrics.bottom - fontMetrics.top) / 2 + 5, textPaint);

        rightThumbX = trackCurRight;
        canvas.drawBitmap(rightThumb, rightThumbX, thumbY, trackPaint);
        if(rightDragging){
            textPaint.setColor(activeTextColor);
        }else {
            textPaint.setColor(inactiveTextColor);
        }
        String s_rp = formatTime((int) progressRight);
        float w_s = textPaint.measureText(s_rp);
        // Right-aligns the label with the right thumb's outer edge.
        float strRightW = rightThumbX + thumbWidth - w_s;
        canvas.drawText(s_rp, strRightW, getPaddingTop() + (fontMetrics.bottom - fontMetrics.top) / 2 + 5, textPaint);

        trackPaint.setColor(playheadColor);
        float playX = trackLeft + valueToWidth(curProgress);
        // The playhead stops at the right thumb; it has no matching limit on the left.
        if(playX > rightThumbX){
            playX = rightThumbX;
        }
        // 1dp wide and 2dp taller than the track above and below.
        playheadRect.set(playX, trackTop - AppUtil.dp2px(2), playX + AppUtil.dp2px(1), trackBottom + AppUtil.dp2px(2));
        canvas.drawRect(playheadRect, trackPaint);
    }

    public float valueToWidth(float value) {
        // Scales a value to pixels along trackLength, returning 0 when maxProgress or the value is
        // 0 so nothing is divided by zero. For example, 30 of 120 on a 600px track gives 150px.
        return maxProgress != 0 && value != 0 ? (value / maxProgress) * trackLength : 0;
    }

    /**
     * Treats progress as whole seconds and zero-pads each part to two digits: 75 becomes 01:15 and
     * 3725 becomes 62:05, as minutes are not wrapped at 60.
     */
    public final String formatTime(int progress) {
        String min = progress / 60 + "";
        min = (min.length() == 1) ? '0' + min : min;
        String sec = progress % 60 + "";
        sec = (sec.length() == 1) ? '0' + sec : sec;
        return min + ":" + sec;
    }

    public float getProgressLeft() {
        return progressLeft;
    }

    public float getProgressRight() {
        return progressRight;
    }

    public float getCurProgress() {
        return curProgress;
    }

    public float getMinProgressWidth(){
        if(maxProgress > 0){
            // Pixel width of minProgressSteps: 3 of 120 on a 600px track is 15px. When maxProgress
            // is 0 or below, it falls back to 15dp.
            return (minProgressSteps*1.0f/maxProgress)*trackLength;
        }
        return AppUtil.dp2px(15);
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        // Resets the right end to the new maximum and leaves progressLeft and curProgress
        // unchanged.
        this.progressRight = maxProgress;
        // postInvalidate lets these setters be called off the UI thread.
        postInvalidate();
    }

    public void setProgressLeft(float progressLeft) {
        this.progressLeft = progressLeft;
        postInvalidate();
    }

    public void setProgressRight(float progressRight) {
        this.progressRight = progressRight;
        postInvalidate();
    }

    public void setCurProgress(float curProgress) {
        this.curProgress = curProgress;
        postInvalidate();
    }

    /**
     * Set on ACTION_DOWN over a thumb and read by onDraw to colour that thumb's label.
     */
    private boolean leftDragging = false;
    private boolean rightDragging = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with both drag flags cleared.
                leftDragging = false;
                rightDragging = false;
                float _touchX = event.getX();
                float _touchY = event.getY();
                // Touches more than 30dp above or below the thumbs start no drag.
                if(_touchY < thumbY - AppUtil.dp2px(30) ||
                        _touchY > thumbY + thumbHeight + AppUtil.dp2px(30)){
                    break;
                }
                // The left thumb is tested first, so where the two hit areas overlap, the left
                // thumb is picked.
                if (_touchX >= leftThumbX && _touchX <= leftThumbX + thumbWidth) {
                    /**
                    * 告诉父控件：对于我的touch事件，可别拦截。
                    */
                    getParent().requestDisallowInterceptTouchEvent(true);
                    LogUtil.log("music_control_view --> action left down");
                    leftDragging = true;
                    lastTouchX = _touchX;

                    if(controlCallback != null){
                        controlCallback.onDragStart();
                    }

                } else if (_touchX >= rightThumbX && _touchX <= rightThumbX + thumbWidth) {
                    /**
                     * 告诉父控件：对于我的touch事件，可别拦截。
                     */
                    getParent().requestDisallowInterceptTouchEvent(true);
                    LogUtil.log("music_control_view --> action right down");
                    rightDragging = true;
                    lastTouchX = _touchX;

                    if(controlCallback != null){
                        controlCallback.onDragStart();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE :
                if(leftDragging || rightDragging) {
                    LogUtil.log("music_control_view --> action move");
                    float touchX = event.getX();
                    float detalX = touchX - lastTouchX;
                    float minProgressWidth = getMinProgressWidth();
                    // Caps the move so the left thumb's right edge stays at least minProgressWidth
                    // before the right thumb.
                    if (leftDragging && leftThumbX + thumbWidth + detalX >= rightThumbX - minProgressWidth) {
                        detalX = rightThumbX - minProgressWidth - leftThumbX - thumbWidth;
                    }

                    // Caps the move so the right thumb stays at least minProgressWidth after the
                    // left thumb's right edge.
                    if (rightDragging && rightThumbX + detalX <= leftThumbX + thumbWidth + minProgressWidth) {
                        detalX = leftThumbX + thumbWidth + minProgressWidth - rightThumbX;
                    }

                    // Clamped after detalX has been computed, so this changes only the x stored
                    // for measuring the next move.
                    if (leftDragging && touchX <= getPaddingLeft()) {
                        touchX = getPaddingLeft();
                    }
                    if (rightDragging && touchX >= viewWidth - getPaddingRight()) {
                        touchX = viewWidth - getPaddingRight();
                    }

                    if (detalX != 0) {
                        // Turns the pixel change into progress: 54px on a 540px track with max 100
                        // is 10.
                        float touchedProgress = (detalX / trackLength) * maxProgress;
                        if (leftDragging) {
                            progressLeft += touchedProgress;
                            // The left value is floored at 0 and the right value capped at
                            // maxProgress; the gap check above keeps the two apart.
                            if (progressLeft < 0) {
                                progressLeft = 0;
                            }
                            setProgressLeft(progressLeft);
                        } else if (rightDragging) {
                            progressRight += touchedProgress;
                            if(progressRight > maxProgress){
                                progressRight = maxProgress;
                            }
                            setProgressRight(progressRight);
                        }
                    }
                    // Stored even when the move was capped, so the next move is measured from the
                    // finger's x, not from where the thumb stopped.
                    lastTouchX = touchX;
                }
                break;
            case MotionEvent.ACTION_UP :
                LogUtil.log("music_control_view --> action up");
                // Reports only the thumb that was being dragged; a gesture with no drag still
                // releases the parent's intercept lock below.
                if(controlCallback != null){
                    if(leftDragging){
                        controlCallback.onLeftProgressReleased(progressLeft);
                    }else if(rightDragging){
                        controlCallback.onRightProgressReleased(progressRight);
                    }
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:break;
        }
        // Claims every event, so this view keeps receiving the whole gesture even when ACTION_DOWN
        // missed both thumbs.
        return true;
    }

    /**
     * onDragStart fires on ACTION_DOWN over a thumb; the release methods fire on ACTION_UP with
     * the final value.
     */
    public interface ControlCallback {
        public void onLeftProgressReleased(float progress);
        public void onRightProgressReleased(float progress);
        public void onDragStart();
    }

    private ControlCallback controlCallback;

    public void setMusicControlCallBack(ControlCallback callback) {
        this.controlCallback = callback;
    }

}
