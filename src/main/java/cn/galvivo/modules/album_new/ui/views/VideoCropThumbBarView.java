/*
 * A ViewGroup that lays a row of thumbCount ImageViews of equal width across itself and places two
 * mask views on top, covering the time before the left cursor and after the right cursor.
 * setVideoParams takes the reader, rotation and duration from a VideoClipInfo, sets
 * durationPerThumb to duration / thumbCount, and starts extraction on a single-thread executor.
 * extractThumb works through the indexes from 0 upward: it seeks the reader, scales and rotates
 * each frame, stores it in thumbBitmaps, and posts a refresh of the ImageViews through the view's
 * handler. A second queued task then closes the reader. The released flag and the check that the
 * reader is still the current one let release() or a new reader stop work already running.
 */
package cn.galvivo.modules.album_new.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.config.AppConfig;
import cn.galvivo.modules.short_film.event.ThumbLoadFinishEvent;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.VideoClipInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class VideoCropThumbBarView extends ViewGroup {

    public View leftMask;
    public View rightMask;

    public VideoClipInfo videoInfo;


    public float leftBorderTime = 0;                   //  间隔条左边界对应时间
    public float rightBorderTime = 10;                 //  间隔条右边界对应时间
    public float leftCursorTime = 0;                   //  截取开始点时间
    public float rightCursorTime = 10;                 //  截取结束点时间

    /**
     * Video time between successive thumbnails, in the same unit as the clip duration.
     */
    public float durationPerThumb = 2f;
    public int thumbCount = 6;
    public ArrayList<ImageView> thumbViews = new ArrayList();
    /**
     * Volatile because the UI thread sets it while the executor thread reads it and clears it
     * after closing.
     */
    public volatile VideoReader videoReader;
    /**
     * Keyed by thumbnail index. The map's own monitor makes the released/reader check and the put
     * a single step against release().
     */
    public ConcurrentHashMap<Integer, Bitmap> thumbBitmaps = new ConcurrentHashMap<>();
    /**
     * A new executor is created for each scheduling, because each one is shut down after its tasks
     * are queued.
     */
    public ExecutorService executor;
    public volatile boolean released = false;
    public int maskColor;
    public int orientation = 0;
    /**
     * Created with the view, so the posted refreshes run on the thread that built it.
     */
    public Handler handler = new Handler();

    public VideoCropThumbBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCropThumbBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThumbViews();
    }

    public final void extractThumb(final int tIndex) {
        extractThumb(tIndex, videoReader);
    }

    /**
     * Runs on the executor thread. It stops once released, once past the last index, or once
     * another reader has replaced this one. Each index recurses into the next, so the stack depth
     * grows up to thumbCount.
     */
    private void extractThumb(final int tIndex, final VideoReader reader) {
        if (released || tIndex >= thumbCount || reader != videoReader) {
            return;
        }
        // With a duration of 12 and 6 thumbnails, durationPerThumb is 2, so index 3 seeks to 6.
        float thumbTime = tIndex * durationPerThumb;
        Bitmap frame = null;

        try {
            if (!released && reader != null)
                reader.seekToCloset(thumbTime);
            if (!released && reader != null) {
                // Scales so the shorter side becomes 320 px: a 1920×1080 frame gives 320 / 1080 ≈
                // 0.296, which is about 569×320.
                float scale = 320f / Math.min(reader.getVideoWidth(), reader.getVideoHeight());
                frame = reader.nextFrameScale(scale, scale);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (!released && frame != null) {
            Bitmap result = ImageUtil.INS.getScaleImage(frame, 1, orientation);
            // getScaleImage may return a new bitmap; when it does, the unscaled frame is recycled
            // here.
            if (result != frame) {
                frame.recycle();
            }
            if (result != null) {
                // The check and the put happen under the same lock release() takes. If the view
                // was released or the reader replaced in the meantime, the bitmap is recycled
                // instead of stored.
                synchronized (thumbBitmaps) {
                    if (!released && reader == videoReader) {
                        thumbBitmaps.put(tIndex, result);
                    } else {
                        result.recycle();
                    }
                }
            }
        }

        if (!released && reader != null) {
            // ImageViews are only touched on the handler's thread. A refresh is posted after each
            // index, even when that frame failed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyThumbBitmaps();
                }
            });
        }

        // Posted when the last index is reached, even if its frame failed. It is not posted if the
        // loop stopped earlier.
        if (tIndex == thumbCount - 1) {
            //  最后一张缩略图完成时发送完成事件
            EventBus.getDefault().post(new ThumbLoadFinishEvent(""));
        }

        extractThumb(tIndex + 1, reader);
    }


    /**
     * Picks the first thumbnail whose time is strictly after leftCursorTime and falls back to
     * index 0. With durationPerThumb 2, a cursor at 3 picks index 2 (time 4), and a cursor at 0
     * picks index 1. Returns the saved JPEG path, or null if there is no bitmap or the save fails.
     */
    public String saveThumbToFile(int degree) {
        Bitmap newThumb = null;
        for (int i = 0; i < thumbCount; i++) {
            if (i * durationPerThumb > leftCursorTime) {
                newThumb = thumbBitmaps.get(i);
                break;
            }
        }

        if (newThumb == null)
            newThumb = thumbBitmaps.get(0);

        if (newThumb != null) {
            String path = AppConfig.shortFilmDir + System.currentTimeMillis() + ".jpg";

            File file = new File(AppConfig.shortFilmDir);
            if (!file.exists())
                file.mkdirs();

            Bitmap bitmap;
            // A non-zero degree creates a rotated, filtered copy; otherwise the stored bitmap is
            // saved as it is.
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(newThumb, 0, 0, newThumb.getWidth(), newThumb.getHeight(), matrix, true);
            } else {
                bitmap = newThumb;
            }

            // JPEG quality 80; the path is returned only when ImageUtil reports success.
            if (ImageUtil.INS.saveBitmapToFile(bitmap, path, 80)) {
                return path;
            }
        }

        return null;
    }


    public void release() {
        // The flag is set before the lock is taken, so extraction stops storing new bitmaps while
        // the existing ones are recycled.
        released = true;

        synchronized (thumbBitmaps) {
            for (Map.Entry<Integer, Bitmap> entry : thumbBitmaps.entrySet()) {
                Bitmap holder = entry.getValue();
                if (!holder.isRecycled()) {
                    holder.recycle();
                }

            }
            thumbBitmaps.clear();
        }
    }


    public float getDuration() {
        // Requires setVideoParams to have run first; before that videoInfo is null.
        return this.videoInfo.duration;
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

    /**
     * An index with no bitmap yet sets null and clears that ImageView.
     */
    public final void applyThumbBitmaps() {
        for (int i = 0; i < thumbViews.size(); i++) {
            Bitmap bmp = thumbBitmaps.get(i);
            ImageView iv = thumbViews.get(i);
            iv.setImageBitmap(bmp);
        }
    }

    /**
     * The masks are added after the thumbnails, so they draw on top of them.
     */
    public final void initThumbViews() {
        Context context = getContext();
        thumbViews.clear();
        for (int i = 0; i < thumbCount; i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(iv);
            thumbViews.add(iv);
        }

        leftMask = new View(context);
        addView(leftMask);

        rightMask = new View(context);
        addView(rightMask);
    }


    /**
     * Two tasks are queued in order on one thread, so the reader is closed only after extraction
     * has finished with it. shutdown lets the queued tasks finish but accepts no more.
     */
    public final void scheduleExtraction() {
        if (released) return;

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // The reader is captured now, so a later setVideoParams cannot switch it in the middle of
        // these tasks.
        final VideoReader reader = videoReader;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                extractThumb(0, reader);
            }
        });

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (reader != null) {
                    reader.close();
                    // Same monitor setVideoParams uses. The field is cleared only if no newer
                    // reader has been set since.
                    synchronized (VideoCropThumbBarView.this) {
                        if (videoReader == reader) {
                            videoReader = null;
                        }
                    }
                }
            }
        });
        executor.shutdown();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Integer division can leave a few pixels on the right: a width of 1000 over 6 thumbnails
        // gives 166 each, ending at 996.
        int width = getWidth();
        int height = getHeight();

        // With thumbCount 0 there are no thumbnail views and nothing to divide among.
        int tw = thumbViews.isEmpty() ? 0 : width / thumbViews.size();

        for (int i = 0; i < thumbViews.size(); i++) {
            ImageView iv = thumbViews.get(i);
            iv.layout(tw * i, 0, tw * (i + 1), height);
        }

        // Mask positions are fractions of rightBorderTime, or of 10 when it is under 0.5. With a
        // width of 1000, borders 0 to 20 and cursors at 5 and 15, the left mask covers 0–250 and
        // the right mask starts at 750.
        float totalTime = rightBorderTime >= 0.5f ? rightBorderTime : 10f;

        int leftMaskWidth = (int) (width * (leftCursorTime - leftBorderTime) / totalTime);
        int rightMaskLeft = (int) (width * (rightCursorTime - leftBorderTime) / totalTime);

        leftMask.layout(0, 0, leftMaskWidth, height);
        rightMask.layout(rightMaskLeft, 0, width, height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with this view's own specs; their actual bounds are set in
        // onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        leftMask.measure(widthMeasureSpec, heightMeasureSpec);
        rightMask.measure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < thumbViews.size(); i++) {
            ImageView iv = thumbViews.get(i);
            iv.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setDurationPerThumb(float time) {
        this.durationPerThumb = time;
    }

    public void setLeftCursorTime(float time) {
        // Lays out only the left mask straight away, without requestLayout; before the first
        // layout the width is 0, so the mask is empty.
        this.leftCursorTime = time;
        int width = getWidth();
        int height = getHeight();
        float totalTime = rightBorderTime >= 0.5f ? rightBorderTime : 10f;
        int leftMaskWidth = (int) (width * (leftCursorTime - leftBorderTime) / totalTime);
        leftMask.layout(0, 0, leftMaskWidth, height);
    }

    public void setLeftCursorTimeByPercent(float leftPerecnt) {
        // The percent is taken of rightBorderTime and offset by leftBorderTime: 0.25 with borders
        // 0 to 20 gives 5.
        setLeftCursorTime(leftBorderTime + rightBorderTime * leftPerecnt);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        leftMask.setBackgroundColor(maskColor);
        rightMask.setBackgroundColor(maskColor);
    }

    public void setRightCursorTime(float time) {
        // Same immediate layout as the left cursor, applied only to the right mask.
        this.rightCursorTime = time;
        int width = getWidth();
        int height = getHeight();
        float totalTime = rightBorderTime >= 0.5f ? rightBorderTime : 10f;
        int rightMaskLeft = (int) (width * (time - leftBorderTime) / totalTime);
        rightMask.layout(rightMaskLeft, 0, width, height);
    }

    public void setRightCursorTimeByPercent(float rightPercent) {
        setRightCursorTime(leftBorderTime + rightBorderTime * rightPercent);

    }

    public void setThumbCount(int count) {
        // A change rebuilds every child, the masks included, and asks for a new layout; setting
        // the same count does nothing.
        if (thumbCount != count) {
            thumbCount = count;
            removeAllViews();
            initThumbViews();
            requestLayout();
        }
    }
    /**
     * 设置视频参数
     */
    public void setVideoParams(VideoClipInfo videoInfo) {
        // The reader is set under this view's monitor, which the closing task also takes. A
        // duration of 0 or a thumbCount of 0 skips extraction and avoids dividing by zero; a
        // duration of 12 with 6 thumbnails gives 2 per thumbnail.
        this.videoInfo = videoInfo;
        synchronized (this) {
            this.videoReader = videoInfo.reader;
        }
        this.orientation = videoInfo.videoDegree;
        rightBorderTime = videoInfo.duration;
        if (videoInfo.duration != 0 && thumbCount != 0) {
            setDurationPerThumb(rightBorderTime / thumbCount);
            scheduleExtraction();
        }
        requestLayout();
    }
}
