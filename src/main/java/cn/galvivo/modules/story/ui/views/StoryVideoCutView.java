/*
 * A horizontally draggable strip of video thumbnails used to choose a time window. Time runs in
 * seconds on a timeline padded at both ends by borderOffset. The window from leftBorderTime to
 * rightBorderTime spans cutCount tiles of frameStep seconds each. onDraw recomputes sizes and the
 * padding, then asks getThumbnail for each visible tile. A cache miss is queued once through
 * requestFrame and decoded on a single background thread from videoHolder.reader, under a lock on
 * that reader. The frame is then cropped, cached and followed by postInvalidate. Touch moves,
 * whether real or replayed by simulateDrag, shift both borders together and report leftBorderTime
 * to the listener. videoHolder must be set before touches or drawing have any effect.
 */
package cn.galvivo.modules.story.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.renderer.VideoReader;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.VideoClipInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StoryVideoCutView extends View {
    public int viewWidth;
    public int viewHeight;
    /**
     * Pixel width of one tile, viewWidth / cutCount; decoded frames are cropped to this width.
     */
    public int thumbWidth;
    public VideoClipInfo videoHolder;
    public ExecutorService executor;
    public LruCache<Float, Bitmap> bitmapCache;
    public final float frameStep = 5; //视频截图时间间隔
    public Paint bmPaint;

    public float leftBorderTime = 0f;
    /**
     * Both borders are positions on the padded timeline; a move shifts both by the same amount, so
     * the span stays 30 s.
     */
    public float rightBorderTime = 30f;
    /**
     * cutCount * frameStep = 30 s, the time the full view width represents when touch offsets are
     * converted.
     */
    public int cutCount = 6;
    /**
     * Content times already queued for decoding; a time stays here even if its decode yields
     * nothing, until clearBitmapCache empties the set.
     */
    public Set<Float> pendingTimes = new HashSet<>();
    public CutViewListener listener;
    public int windowDuration = 30;
    public float borderOffset;  //视频前后空白时长
    public float contentEndTime; //视频时间结束标记
    public float selectDuration = 5.0f; //实际选择时长

    public TouchHandler touchHandler;

    public StoryVideoCutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(touchHandler = new TouchHandler());
    }

    public StoryVideoCutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(touchHandler = new TouchHandler());
    }

    private LruCache<Float, Bitmap> getBmCache() {
        if (bitmapCache == null) {
            bitmapCache = new LruCache<>(10 * 1024 * 1024);
        }
        return bitmapCache;
    }

    private Paint getBmPaint() {
        if (bmPaint == null) bmPaint = new Paint();
        return bmPaint;
    }

    /**
     * 前后空余时长
     */
    private float getBorderTime() {
        // Example: windowDuration 30 and selectDuration 5 give (30 - 5) * 0.5 = 12.5 s of padding
        // before and after the content.
        return (windowDuration - selectDuration) * 0.5f;
    }

    /**
     * Replays a drag straight into touchHandler: one DOWN event, up to 30 MOVE events 20 ms apart,
     * then an UP event at the last position. Example: startX 0 to endX 300 moves in steps of 10
     * px. Every obtained event is recycled at the end.
     */
    public void simulateDrag(float startX, float startY, float endX, float endY) {
        long downTime = SystemClock.uptimeMillis();

        // 计算每个移动步骤的增量
        float stepX = (endX - startX) / 30;
        float stepY = (endY - startY) / 30;

        // 初始时间
        long eventTime = downTime;
        // Each axis has its own sign; it is negative if that axis decreases.
        int direction = endX < startX ? -1 : 1;
        int directionY = endY < startY ? -1 : 1;
        // 判断拖动的主要方向
        boolean isVerticalDrag = Math.abs(endY - startY) > Math.abs(endX - startX);
        // 按下事件
        MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, startX, startY, 0);
        touchHandler.onTouch(this, downEvent);

        // 存储移动事件
        List<MotionEvent> moveEvents = new ArrayList<>();
        // 模拟移动事件
        boolean isMoveFinish = false;
        for (int i = 0; i < 30; i++) {
            float x = 0;
            startX += stepX;
            startY += stepY;
            // An axis that passes its end point is clamped to it; the X check sets isMoveFinish
            // true for a horizontal drag, and the Y check sets it true for a vertical drag.
            if ((direction == -1 && startX < endX) || (direction == 1 && startX > endX)) {
                isMoveFinish = !isVerticalDrag;
                startX = endX;
            }
            if ((directionY == -1 && startY < endY) || (directionY == 1 && startY > endY)) {
                isMoveFinish = isVerticalDrag;
                startY = endY;
            }
            eventTime += 20; // 每步的间隔时间

            MotionEvent moveEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, startX, startY, 0);
            moveEvents.add(moveEvent);
            touchHandler.onTouch(this, moveEvent);
            if (isMoveFinish)
                break;
        }

        // 抬起事件
        MotionEvent upEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, startX, startY, 0);
        touchHandler.onTouch(this, upEvent);

        // 清理事件
        downEvent.recycle();
        for (int i = 0; i < moveEvents.size(); i++) {
            moveEvents.get(i).recycle();
        }
        upEvent.recycle();
    }

    /**
     * DOWN stores the anchor x and both borders. MOVE measures from that anchor rather than from
     * the previous event, so rounding does not build up. UP only reports. Every event is consumed
     * by returning true.
     */
    public class TouchHandler implements OnTouchListener {
        public float downX;
        public float startLeftBorder;
        public float startRightBorder;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_UP: //手指松开
                    if (listener != null) {
                        listener.onUp(leftBorderTime);
                        LogUtil.log("tag", "  leftBorderTime  " + leftBorderTime + "  rightBorderTime " + rightBorderTime);
                    }
                    break;
                case MotionEvent.ACTION_DOWN: //手指放下
                    downX = event.getX();
                    startLeftBorder = leftBorderTime;
                    startRightBorder = rightBorderTime;
                    if (listener != null) {
                        listener.onDown(leftBorderTime);
                    }
                    break;
                case MotionEvent.ACTION_MOVE: //手指移动
                    // Converts pixels to seconds, with the view width standing for 30 s. Example:
                    // viewWidth 600 and a 60 px move to the right give 3 s, and the window moves 3
                    // s earlier because dx is subtracted.
                    float dx = (event.getX() - downX) / viewWidth * (cutCount * frameStep);
                    leftBorderTime = startLeftBorder - dx;
                    if (leftBorderTime < 0) leftBorderTime = 0;
                    // Caps the left border at duration + 2 * borderOffset - windowDuration.
                    // Example: duration 60 with offset 12.5 gives 55.
                    if (leftBorderTime > videoHolder.duration + borderOffset * 2 - windowDuration) {
                        leftBorderTime = videoHolder.duration + borderOffset * 2 - windowDuration;
                    }
                    if (listener != null) listener.onMove(leftBorderTime);
                    // The right border follows the clamped change, not the raw finger offset, so
                    // the span is kept at the limits.
                    float deltaTime = leftBorderTime - startLeftBorder;
                    rightBorderTime = startRightBorder + deltaTime;
                    invalidate();
                    break;
            }
            return true;
        }
    }

    public final void clearBitmapCache() {
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
        pendingTimes.clear();
    }

    public final void releaseReader() {
        if (videoHolder != null) {
            VideoReader reader = videoHolder.reader;
            if (reader != null) {
                // Locks the same reader object that frame tasks lock, so close cannot run during a
                // seek or decode; the field is checked again inside the lock because another
                // thread may have cleared it.
                synchronized (reader) {
                    if (videoHolder.reader != null) {
                        videoHolder.reader.close();
                        videoHolder.reader = null;
                    }
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (executor != null) {
            // After shutdown, requestFrame builds a new executor if frames are requested again.
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // These sizes are refreshed on every draw and used by touch conversion and frame cropping.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (videoHolder == null) {
            return;
        }
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        thumbWidth = viewWidth / cutCount;
        // Recomputed here, so a new selectDuration takes effect only on the next draw.
        borderOffset = getBorderTime();
        contentEndTime = videoHolder.duration + borderOffset;
        drawThumbnails(canvas);
    }

    public final void requestFrame(final float time) {
        // Times are content seconds. Each time is queued at most once until pendingTimes is
        // emptied by clearBitmapCache.
        if (time < 0 || time > videoHolder.duration)
            return;
        // A queued time is never queued again, even if its task produced no frame.
        if (pendingTimes.contains(time)) {
            return;
        }
        pendingTimes.add(time);
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap, newBitmap;
                //注意要 synchronized，必须要 synchronized 同一个变量才能解决并发问题
                VideoReader reader = videoHolder.reader;
                // If the reader is already released, the task does nothing and the time stays
                // pending.
                if (reader != null) {
                    synchronized (reader) {
                        if (videoHolder.reader != null) {
                            videoHolder.reader.seekToTime(time);
                            bitmap = videoHolder.reader.nextFrame();
                            if (bitmap == null) {
                                return;
                            }
                            // Crops to thumbWidth × viewHeight as they are when the task runs,
                            // then caches the result under the content time.
                            newBitmap = ImageUtil.INS.cropImageByCenterARGB4444(bitmap, thumbWidth, viewHeight);
                            getBmCache().put(time, newBitmap);
                            // postInvalidate is used because this runs on the executor thread, not
                            // the UI thread.
                            postInvalidate();
                        }
                    }
                }
            }
        });
    }

    //画到 canvas 上
    public final void drawThumbnails(Canvas canvas) {
        // One leading padding tile, ceil(duration / frameStep) content tiles and one trailing
        // padding tile. Example: duration 23 gives 5 + 2 = 7 tiles.
        Double intervals = Math.ceil(videoHolder.duration / frameStep) + 2;
        for (int i = 0; i < intervals; i++) {
            float startTime, endTime;
            if (i == 0) {
                startTime = 0;
                endTime = borderOffset;
            } else if (i == intervals - 1) {
                startTime = contentEndTime;
                endTime = contentEndTime + borderOffset;
            } else {
                // Tile i covers content seconds (i - 1) * 5 to i * 5, shifted right by
                // borderOffset onto the padded timeline.
                startTime = (i - 1) * frameStep;
                startTime = startTime + borderOffset;
                endTime = i * frameStep;
                endTime = endTime + borderOffset;
            }
            if (startTime >= rightBorderTime || endTime <= leftBorderTime) {
                continue;
            }
            // The leading tile maps to a negative time when borderOffset is positive, so it draws
            // nothing.
            Bitmap bitmap = getThumbnail(startTime - borderOffset);
            if (bitmap != null) {
                // Example: startTime 17.5, leftBorderTime 10 and thumbWidth 100 give (7.5 / 5) *
                // 100 = 150 px.
                float distance = (startTime - leftBorderTime) / frameStep;
                distance = distance * thumbWidth;
                // Example: duration 23 and offset 12.5 put the last content tile at 32.5 with
                // content ending at 35.5, so 3 / 5 = 60 % of the bitmap is drawn. The trailing
                // tile gets 0 and is raised to 1 px, because createBitmap rejects zero width.
                if (startTime + frameStep > contentEndTime) {
                    //最后一段只截取视频结束前的宽度
                    float newStartTime = startTime;
                    float newEndTime = contentEndTime;
                    float widthCut = (newEndTime - newStartTime) / frameStep;
                    int bitmapWidth = (int) (bitmap.getWidth() * widthCut);
                    if (bitmapWidth < 0 || bitmapWidth == 0) {
                        bitmapWidth = 1;
                    }
                    Bitmap drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmap.getHeight());
                    canvas.drawBitmap(drawBitmap, distance, 0, getBmPaint());
                } else {
                    //整张截图绘制
                    canvas.drawBitmap(bitmap, distance, 0f, getBmPaint());
                }
            }
        }
    }

    /**
     * Returns the cached frame, or null while scheduling a decode; the postInvalidate that follows
     * triggers the redraw that picks it up.
     */
    public final Bitmap getThumbnail(float time) {
        if (time < 0 || time > videoHolder.duration) {
            return null;
        }
        Bitmap bitmap = getBmCache().get(time);
        if (bitmap == null) {
            requestFrame(time);
        }
        return bitmap;
    }

    /**
     * Closes the reader before dropping cached frames and pending marks.
     */
    public void release() {
        releaseReader();
        clearBitmapCache();
    }

    public void setListener(CutViewListener listener) {
        this.listener = listener;
    }

    public interface CutViewListener {
        void onDown(float time);

        /**
         * 手指抬起调用
         */
        void onUp(float time);

        /**
         * 手指移动调用
         */
        void onMove(float time);
    }

    /**
     * Only stores the value; it takes effect at the next onDraw, which this call does not request.
     */
    public void setSelectDuration(float duration) {
        selectDuration = duration;
    }

    /**
     * The strip's insets (left, top, right, bottom, in pixels) around the thumbnails, set again when
     * the speed changes; the thumbnails are laid out afresh.
     */
    public void updateLayout(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
        // Cached crops depend on the old sizes, so they are dropped and decoded again.
        clearBitmapCache();
        invalidate();
    }
}
