/*
 * Draws a strip of video thumbnails for a time window and lets the user slide the window while two
 * cursor times mark a selection. Times map to pixels through visibleDuration, which spans the view
 * width and is split into thumbCount slots of thumbSpan seconds, with an edge span of
 * thumbWidthTime at each end of the video. onDraw looks up thumbnails in an LruCache keyed by
 * start time. On a miss it queues extraction on a single-thread executor, which caches the cropped
 * bitmap and calls postInvalidate. Touch moves shift the borders and both cursors by the same
 * clamped amount and report the left cursor.
 */
package cn.galvivo.modules.lyric_video.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;

import com.galmelix.zhang.videothumbbar.VideoInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 计算出显示多少个缩略图，根据当前时间，提取该时间的关键帧并显示
 */

public class VideoThumbCutView extends ScrollView {
    private VideoInfo videoInfo;
    private int viewHeight;//view高
    private int viewWidth;//view宽

    private int thumbCount = 6;//显示多少个缩略图
    private int thumbPixelWidth;//一个的像素宽
    private float thumbSpan;//一个缩略图 间隔时间
    private float thumbWidthTime;//minSpanPx对应的时长

    private int minSpanPx = AppUtil.dp2px(15 + 5);
    private float leftBorderTime;
    private float rightBorderTime;

    private Paint bitmapPaint;//缩略图画笔

    private Paint fillPaint;
    private Paint borderPaint;
    /**
     * One worker, so extractions run one at a time in request order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Start times with an extraction queued or running, so a slot redrawn before its bitmap is
     * ready is not queued twice.
     */
    private Set<Float> pendingTimes = Collections.synchronizedSet(new HashSet<Float>());
    private LruCache<Float, Bitmap> bitmapCache;
    private float rightLimit;

    private int maskColor;
    private int selectionColor;
    private float leftCursorTime;
    private float rightCursorTime;

    public VideoThumbCutView(Context context) {
        super(context);
        setOnTouchListener(new TouchHandler());
    }

    public VideoThumbCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new TouchHandler());
    }

    public VideoThumbCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(new TouchHandler());
    }

    public void setVideoParams(VideoInfo params) {
        this.videoInfo = params;
        clearThumbs();
        thumbSpan = params.visibleDuration / thumbCount;
        // Time that minSpanPx covers at screen-width slot size. A visibleDuration of 30 s with 6
        // slots gives thumbSpan 5 s. On a 1080 px screen a slot is 180 px, so a minSpanPx of 60 px
        // is 60 / 180 × 5 ≈ 1.67 s, and a 60 s video gets rightLimit ≈ 58.33 s.
        thumbWidthTime = (float)minSpanPx / (MyApplication.getScreenRect().width() * 1f / thumbCount) * thumbSpan;
        rightLimit = params.duration - thumbWidthTime;
    }

    public void setRightCursorTime(float rightCursorTime) {
        this.rightCursorTime = rightCursorTime;
    }

    public void setMaskColors(int topMaskColor, int selectionColor) {
        this.maskColor = topMaskColor;
        this.selectionColor = selectionColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is read on every draw. Nothing is drawn until video params are set and the view has
        // been measured.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (videoInfo == null || viewWidth <= 0 || viewHeight <= 0)
            return;
        thumbPixelWidth = viewWidth / thumbCount;
        // The right border is always thumbCount slots after leftBorderTime.
        rightBorderTime = leftBorderTime + thumbSpan * thumbCount;
        drawThumbs(canvas);
    }

    private void drawThumbs(Canvas canvas) {
        double thumbTotal;
        // The slot count is the middle of the video divided into thumbSpan pieces, rounded up,
        // plus the two edge spans. With the numbers above, (60 - 3.33) / 5 = 11.33 rounds up to
        // 12, and adding 2 gives 14.
        thumbTotal = Math.ceil((videoInfo.duration - 2 * thumbWidthTime) / thumbSpan);
        thumbTotal += 2;//前后各多加一个
        // Slot 0 is [0, thumbWidthTime] and the last slot is [rightLimit, duration]. Each slot i
        // between them starts thumbWidthTime plus i-1 spans in, e.g. 1.67–6.67 s for i = 1.
        for (int i = 0; i < thumbTotal; i++) {
            float startTime;
            float endTime;
            if (i == 0) {
                //第一个
                startTime = 0;
                endTime = thumbWidthTime;
            }
            else if (i == thumbTotal - 1) {
                //倒数第一个
                startTime = rightLimit;
                endTime = videoInfo.duration;
                // Fills from the last span's left edge to the view's right end. fillPaint is first
                // created by drawMask, so the very first draw skips this fill.
                float left = (startTime - leftBorderTime) / thumbSpan;
                float leftPx = left * thumbPixelWidth;//判断白色区
                if (fillPaint != null) {
                    fillPaint.setColor(Color.parseColor("#161616"));
                    canvas.drawRect(leftPx, 0, viewWidth, viewHeight, fillPaint);
                }
            } else {
                //中间
                startTime = (i - 1) * thumbSpan + thumbWidthTime;
                endTime = i * thumbSpan + thumbWidthTime;
            }
            // Only slots overlapping the visible window are fetched or drawn, each at x = (start -
            // leftBorderTime) / thumbSpan × thumbPixelWidth. The edge slots return no bitmap.
            if (startTime < rightBorderTime && endTime > leftBorderTime) {
                //切割 绘图
                Bitmap img = getThumbBitmap(startTime);
                if (img != null) {
                    float imgLeftTime = startTime;
                    float right = (imgLeftTime - leftBorderTime) / thumbSpan;
                    float leftPx = right * thumbPixelWidth;//判断白色区
                    canvas.drawBitmap(img, leftPx, 0, getBmPaint());
                }
            }
        }

        // Mask edges are offsets from leftBorderTime shifted by thumbWidthTime; drawMask turns
        // them into pixels as viewWidth × t / visibleDuration. The outer masks and the selection
        // share edges, so they meet at the cursors.
        drawMask(canvas, 0, leftCursorTime - leftBorderTime + thumbWidthTime, maskColor);
        drawMask(canvas, rightCursorTime - leftBorderTime + thumbWidthTime, rightBorderTime - leftBorderTime + thumbWidthTime, maskColor);
        //选中部分
        drawMask(canvas, leftCursorTime - leftBorderTime + thumbWidthTime, rightCursorTime - leftBorderTime + thumbWidthTime, selectionColor);
        drawCursorBorder(canvas, leftCursorTime - leftBorderTime + thumbWidthTime, rightCursorTime - leftBorderTime + thumbWidthTime, Color.WHITE); //白色外边框
    }

    private void drawMask(Canvas canvas, float start, float end, int color) {
        Float maskRectLeft = viewWidth * start / videoInfo.visibleDuration;
        Float maskRectRight = viewWidth * end / videoInfo.visibleDuration;
        canvas.drawRect(new Rect(maskRectLeft.intValue(), 0, maskRectRight.intValue(), viewHeight), fillPaint(color));
    }

    private void drawCursorBorder(Canvas canvas, float start, float end, int color) {
        Float borderRectLeft = viewWidth * start / videoInfo.visibleDuration;
        Float borderRectRight = viewWidth * end / videoInfo.visibleDuration;
        Rect borderRect = new Rect(borderRectLeft.intValue(), 0, borderRectRight.intValue(), viewHeight);
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setStrokeWidth(AppUtil.dp2px(1));
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        borderPaint.setColor(color);
        canvas.drawRect(borderRect, borderPaint);
    }

    /**
     * This inverts the drawing shift: the cursor's drawn offset becomes visibleDuration × percent,
     * so its edge lands at that fraction of the width, e.g. 0.25 on a 1080 px view draws at 270
     * px.
     */
    public void setLeftCursorTimeByPercent(float leftCursorTimePercent) {
        leftCursorTime = leftBorderTime + videoInfo.visibleDuration * leftCursorTimePercent - thumbWidthTime;
        invalidate();
    }

    public void setRightCursorTimeByPercent(float rightCursorTimePercent) {
        rightCursorTime = leftBorderTime + videoInfo.visibleDuration * rightCursorTimePercent - thumbWidthTime;
        invalidate();
    }

    //源视频持续时长
    public float getDuration() {
        return videoInfo.duration;
    }

    private Paint fillPaint(int color) {
        if (fillPaint == null) {
            fillPaint = new Paint();
        }
        fillPaint.setColor(color);
        return fillPaint;
    }

    private Paint getBmPaint() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }
        return bitmapPaint;
    }

    /**
     * Edge spans never show a bitmap. A miss queues extraction and returns null for now; the
     * worker's postInvalidate leads to a redraw that finds the bitmap. Exact float keys match
     * because each slot's start is computed from i, thumbSpan and thumbWidthTime only, not from
     * the scroll position.
     */
    private Bitmap getThumbBitmap(float time) {
        // 如果不在预览范围内
        if ((time >= 0 && time < thumbWidthTime) || (time >= rightLimit && time <= videoInfo.duration)) {
            return null;
        }

        Bitmap bm = getBmCache().get(time);
        if (bm == null) {
            requestThumb(time);
            return null;
        }
        return bm;
    }

    private void requestThumb(float time) {
        if (!(time >= 0 && time <= videoInfo.duration)) {
            return;
        }
        // Times outside the video and times already pending are ignored.
        if (pendingTimes.contains(time)) {
            return;
        }
        pendingTimes.add(time);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object lock = videoInfo.frameExtractor;
                    if(lock == null) {
                        return;
                    }
                    // Locking on the extractor makes seek and getFrame one step against
                    // releaseFrameSource. The field is checked again under the lock because
                    // release may run between the read and the lock.
                    synchronized (lock) {
                        if(videoInfo.frameExtractor != lock) {
                            return;
                        }
                        videoInfo.frameExtractor.seekTo(time);
                        Bitmap bm = videoInfo.frameExtractor.getFrame();
                        bm = ImageUtil.INS.cropImageByCenter(bm, thumbPixelWidth, viewHeight);
                        if(bm != null) {
                            // postInvalidate is used because this runs on the worker thread. A
                            // null crop leaves the slot empty until it is drawn and requested
                            // again.
                            getBmCache().put(time, bm);
                            postInvalidate();
                        }
                    }
                } finally {
                    // Removed even on failure or early return, so a later draw can request the
                    // same time again.
                    pendingTimes.remove(time);
                }
            }
        });
    }

    private LruCache<Float, Bitmap> getBmCache() {
        if(bitmapCache == null) {
            bitmapCache = new LruCache<Float, Bitmap>(10 * 1024 * 1024);
        }
        return bitmapCache;
    }

    /**
     * Releasing the extractor makes queued tasks return without work; the cache is emptied
     * afterwards.
     */
    public void reset() {
        releaseFrameSource();
        evictCache();
    }

    private void evictCache() {
        if(bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }

    private void releaseFrameSource() {
        if(videoInfo != null && videoInfo.frameExtractor != null) {
            // Waits on the same lock as a running extraction, so release never happens mid-seek.
            // The inner check covers another release that got the lock first.
            synchronized (videoInfo.frameExtractor) {
                if(videoInfo.frameExtractor != null) {
                    videoInfo.frameExtractor.release();
                    videoInfo.frameExtractor = null;
                }
            }
        }
    }

    /**
     * Empties the cached bitmaps only; the extractor stays open.
     */
    public void clearThumbs() {
        evictCache();
    }

    class TouchHandler implements OnTouchListener {
        private float downX;
        private float downLeftBorder;
        private float downRightBorder;
        private float downLeftCursor;
        private float downRightCursor;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downLeftBorder = leftBorderTime;
                    downRightBorder = rightBorderTime;
                    downLeftCursor = leftCursorTime;
                    downRightCursor = rightCursorTime;
                    if (listener != null) {
                        listener.onCursorPressed(v, leftCursorTime);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float deltaX = event.getX() - downX;
                    //演算成秒
                    float deltaTime = deltaX / viewWidth * (thumbSpan * thumbCount);
                    leftBorderTime = downLeftBorder - deltaTime;
                    // The lower clamp runs last, so leftBorderTime never goes below zero even
                    // if duration is shorter than visibleDuration.
                    if (leftBorderTime > videoInfo.duration - videoInfo.visibleDuration) {
                        leftBorderTime = videoInfo.duration - videoInfo.visibleDuration;
                    }
                    if (leftBorderTime < 0) {
                        leftBorderTime = 0;
                    }
                    // Uses the clamped shift, so the right border and both cursors move with the
                    // window. The cursors keep their on-screen spot while the thumbnails slide
                    // under them.
                    float borderDelta = leftBorderTime - downLeftBorder;
                    rightBorderTime = downRightBorder + borderDelta;
                    leftCursorTime = downLeftCursor + borderDelta;
                    rightCursorTime = downRightCursor + borderDelta;
                    invalidate();
                    if (listener != null) {
                        listener.onCursorDragged(v, leftCursorTime);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (listener != null) {
                        listener.onCursorReleased(v, leftCursorTime);
                    }
                    break;
                }

            }
            // Consuming every event means ScrollView's own scrolling in onTouchEvent never runs
            // for this view.
            return true;
        }
    };

    /**
     * Each callback gets the left cursor time as it stands after the event.
     */
    public interface CursorListener {
        public void onCursorPressed(View view, float leftCursorTime);
        public void onCursorDragged(View view, float leftCursorTime);
        public void onCursorReleased(View view, float leftCursorTime);
    }

    private CursorListener listener;

    public void setListener(CursorListener listener) {
        this.listener = listener;
    }

    public float getLeftCursorTime() {
        return leftCursorTime;
    }
    public float getRightCursorTime() { return rightCursorTime; }
    public float getLeftBorderTime() {
        return leftBorderTime;
    }
    public float getRightBorderTime() {
        return rightBorderTime;
    }
}
