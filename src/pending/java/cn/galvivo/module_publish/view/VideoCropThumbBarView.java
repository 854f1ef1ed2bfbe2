/*
 * A ViewGroup strip that lays thumbCount ImageViews side by side and places two mask views that
 * shade the time before the left cursor and after the right cursor. setVideoParams takes the
 * duration, rotation and VideoReader, spreads the duration evenly over the thumbs and starts
 * extraction on a single-thread executor. Each frame is decoded, rotated and stored in a map keyed
 * by thumb index, and then a refresh is posted to the UI thread through the Handler. The cursor
 * setters convert seconds to pixels against rightBorderTime and move the masks directly. The
 * cancelled flag is checked between steps and stops the work.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.galvivo.module_publish.utils.ImageUtil;
import cn.galvivo.renderer.VideoReader;

import app.publish.media.VideoInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 时间选择View
 */
public class VideoCropThumbBarView extends ViewGroup {
    /**
     * All four times are in seconds; 0 and 10 are used until setVideoParams sets the right border
     * to the video duration.
     */
    public float leftBorderTime = 0; // 左边界的时间
    public float rightBorderTime = 10; // 右边界的时间
    public float leftCursorTime = 0; // 左游标的时间
    public float rightCursorTime = 10; // 右游标的时间
    /**
     * Thumb i is sampled at i * durationPerThumb seconds.
     */
    public float durationPerThumb = 2f;
    public int thumbCount = 6;
    public VideoReader videoReader; // 读取视频的接口
    public ArrayList<ImageView> thumbViews = new ArrayList<>();
    /**
     * Written by the worker thread and read on the UI thread; every access locks on the map
     * itself.
     */
    public HashMap<Integer, Bitmap> thumbBitmaps = new HashMap<>(); // 小图列表
    public ExecutorService executor;
    public int rotation; // 视频旋转角度
    /**
     * Created on the thread that constructs the view, so posted refreshes run on that thread's
     * looper.
     */
    public Handler handler = new Handler();
    public View leftMask;
    public View rightMask;
    public int maskColor;
    public boolean cancelled = false;
    public VideoInfo2 videoParams;

    public VideoCropThumbBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public VideoCropThumbBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createThumbViews();
    }

    /**
     * Runs on the executor thread and handles one frame per call, then recurses with index+1 until
     * thumbCount is reached. For a 12s video with 6 thumbs, index 3 seeks to 6s.
     */
    public final void extractFrames(int index) {
        if (cancelled) return;
        if (index >= thumbCount){
            return;
        }
        float seekTime = index * durationPerThumb;
        if (cancelled) return;
        if (videoReader != null) {
            Bitmap bmp = null;
            try {
                if (!cancelled && videoReader != null) {
                    videoReader.seekToCloset(seekTime);
                }
                if (!cancelled && videoReader != null) {
                    // Scales the shorter side to 320px; a 1080x1920 video gives a ratio of about
                    // 0.296 and a frame of about 320x569.
                    float ratio = 320 / (float) Math.min(videoReader.getVideoWidth(), videoReader.getVideoHeight());
                    bmp = videoReader.nextFrameScale(ratio, ratio);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            if (cancelled) return;
            if (bmp != null) {
                // With scale 1, this step mainly applies the rotation; the source is recycled only
                // when a different bitmap comes back.
                Bitmap scaled = ImageUtil.INS.getScaleImage(bmp, 1f, rotation);
                if(scaled != bmp) {
                    bmp.recycle();
                }
                if (scaled != null) {
                    synchronized (thumbBitmaps) {
                        thumbBitmaps.put(index, scaled);
                    }
                }
            }
        }
        if (cancelled) return;
        // ui线程，刷新列表
        if (videoReader != null) {
            // Every frame triggers a refresh of all thumbs; indices not decoded yet get a null
            // bitmap.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyThumbBitmaps();
                }
            });
        }

        extractFrames( index + 1);
    }

    public final void applyThumbBitmaps() {
        // Iterates over thumbViews, whose size matches thumbCount after createThumbViews.
        for (int i = 0; i < thumbViews.size(); i++) {
            Bitmap bitmap;
            synchronized (thumbBitmaps) {
                bitmap = thumbBitmaps.get(i);
            }
            ImageView thumbView = thumbViews.get(i);
            thumbView.setImageBitmap(bitmap);
        }
    }

    /**
     * Appends children, which is why setThumbCount removes all views before calling it; the masks
     * are added last, so they draw above the thumbs.
     */
    public final void createThumbViews() {
        Context context = getContext();
        thumbViews.clear();
        for (int i=0; i < thumbCount; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            thumbViews.add(imageView);
        }
        leftMask = new View(context);
        rightMask = new View(context);
        addView(leftMask);
        addView(rightMask);
    }

    public float getDuration(){
        // videoParams stays null until setVideoParams is called.
        return videoParams.duration;
    }

    public float getLeftBorderTime() {
        return leftBorderTime;
    }

    public float getLeftCursorTime() {
        return leftCursorTime;
    }

    public float getRightBorderTime() {
        return rightBorderTime;
    }

    public float getRightCursorTime() {
        return rightCursorTime;
    }

    public final void startExtraction() {
        if(cancelled) return;
        // shutdown() at the end lets queued tasks finish but rejects new ones, so each later call
        // needs a fresh executor.
        if (executor == null || executor.isShutdown()){
            executor = Executors.newSingleThreadExecutor();
        }
        final VideoReader reader = videoReader;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                extractFrames(0);
            }
        });
        // Runs after extraction finishes and clears videoReader only if it is still the reader
        // captured here, so a reader set in the meantime is kept.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoReader != null && videoReader == reader){
                    videoReader = null;
                }
            }
        });
        executor.shutdown();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();

        // Integer division leaves leftover pixels uncovered at the right edge; a width of 1000
        // with 6 thumbs gives 166px each, ending at 996.
        int thumbWidth = thumbViews.isEmpty() ? 0 : width / thumbViews.size();
        for (int i=0; i < thumbViews.size(); i++) {
            ImageView thumbView = thumbViews.get(i);
            int x = i * thumbWidth;
            int cr = thumbWidth * (i+1);
            thumbView.layout(x, 0, cr, height);
        }
        // A right border below 0.5s falls back to 10s so the divisor is never near zero; with
        // width 1000, border 20 and left cursor 5, the left mask spans 0 to 250.
        float duration = rightBorderTime >= 0.5f ? rightBorderTime : 10f;
        int leftRight = (int)(width * (leftCursorTime - leftBorderTime) / duration);
        int rightLeft = (int)(width * (rightCursorTime - leftBorderTime) / duration);
        leftMask.layout(0, 0, leftRight, height);
        rightMask.layout(rightLeft, 0, width, height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the parent's own specs here; their real bounds are set in onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        leftMask.measure(widthMeasureSpec, heightMeasureSpec);
        rightMask.measure(widthMeasureSpec, heightMeasureSpec);
        for (ImageView thumbView : thumbViews){
            thumbView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    public void setDurationPerThumb(float durationPerThumb) {
        this.durationPerThumb = durationPerThumb;
    }

    /**
     * 设置左游标位置
     * @param leftCursorTime 秒数
     */
    public void setLeftCursorTime(float leftCursorTime) {
        this.leftCursorTime = leftCursorTime;
        // Before the first layout the width is 0, so the mask stays empty until onLayout places it
        // from the stored time.
        int width = getWidth();
        int height = getHeight();
        float duration = rightBorderTime >= 0.5f ? rightBorderTime : 10f;
        int leftRight = (int)(width * (leftCursorTime - leftBorderTime) / duration);
        leftMask.layout(0, 0, leftRight, height);
    }

    /**
     * 设置左游标百分比
     * @param leftCursorPercent 百分比
     */
    public void setLeftCursorTimeByPercent(float leftCursorPercent) {
        // With border 0..20 and 0.25, the cursor is set to 0 + 20 * 0.25 = 5s.
        setLeftCursorTime(leftBorderTime + rightBorderTime * leftCursorPercent);
    }

    /**
     * 设置蒙版颜色
     * @param maskColor 颜色 0xAARRGGBB
     */
    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        leftMask.setBackgroundColor(maskColor);
        rightMask.setBackgroundColor(maskColor);
    }

    /**
     * 设置右游标位置
     * @param rightCursorTime 秒数
     */
    public void setRightCursorTime(float rightCursorTime) {
        this.rightCursorTime = rightCursorTime;
        int width = getWidth();
        int height = getHeight();
        float duration = rightBorderTime >= 0.5f ? rightBorderTime : 10f;
        int rightLeft = (int)(width * (rightCursorTime - leftBorderTime) / duration);
        rightMask.layout(rightLeft, 0, width, height);
    }

    /**
     * 设置右游标百分比
     * @param rightCursorPercent 百分比
     */
    public void setRightCursorTimeByPercent(float rightCursorPercent){
        setRightCursorTime(leftBorderTime + rightBorderTime * rightCursorPercent);
    }

    /**
     * 设置列表项的个数
     * @param thumbCount 个数
     */
    public void setThumbCount(int thumbCount) {
        // Rebuilds the children only when the count actually changes.
        if (this.thumbCount != thumbCount){
            this.thumbCount = thumbCount;
            removeAllViews();
            createThumbViews();
            requestLayout();
        }
    }

    /**
     * 设置视频参数文件和VideoReader
     * @param videoParams 视频参数文件对象
     */
    public void setVideoParams(VideoInfo2 videoParams) {
        this.videoParams = videoParams;
        this.videoReader = videoParams.videoReader;
        this.rotation = videoParams.rotation;
        this.rightBorderTime = videoParams.duration;
        if (rightBorderTime != 0 && thumbCount != 0) {
            // A 15s video with 6 thumbs gives 2.5s per thumb; a zero duration or zero thumb count
            // skips extraction but still requests layout.
            setDurationPerThumb(rightBorderTime / thumbCount);
            startExtraction();
        }
        requestLayout();
    }

}
