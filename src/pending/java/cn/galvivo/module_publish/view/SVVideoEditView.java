/*
 * Trims a video by choosing a clip range on a strip of thumbnails. A horizontal RecyclerView of
 * thumbnails scrolls to set a time origin, scrollTime, and a RangeSlider over it gives the pin
 * offsets cutStart and cutEnd from that origin. Each change sets segmentFrom/segmentTo to
 * scrollTime plus the offsets and reports them to the CutChangeListener. Setup runs
 * setMaxDuration/setScreenThumbCount for time-per-pixel and thumb width, then setMaxThumbCount for
 * the scroll range, then setVideoSource, which resets the cut and starts extraction. Extraction
 * runs on a single-thread executor: it decodes frames in index order, caches each one for
 * getThumbPath and posts it to the adapter on the UI thread, then closes the reader. Detaching
 * cancels extraction and clears the strip.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.module_publish.R;
import cn.galvivo.module_publish.utils.ImageUtil;
import cn.galvivo.renderer.VideoReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.DisplayUtils;
import app.util2.LogUtils2;
import app.util2.PathConfig;

public class SVVideoEditView extends RelativeLayout implements RangeSlider.RangeChangeListener {

    private String tag = SVVideoEditView.class.getSimpleName();
    private Context context;
    private RangeSlider rangeSlider;
    private RecyclerView recyclerView;
    private View cursorView;
    private CutChangeListener cutChangeListener;
    private float viewWidth;                  //经换算后显示的TS长度
    private float perPixelTime;               //单位像素对应的时间长度
    private float scrollTime;                 //列表滚动对应的时间
    private float maxDuration = 30;           //TS最大的截取时长
    private float minDuration = 3;            //TS最小的截取时长
    private float cutStart;                   //TS截取点相对于当前scrollTime的起始位置
    private float cutEnd;                     //TS截取点相对于当前scrollTime的终点位置
    private float scrollOffset;               //列表滚动距离
    private int totalScrollRange;             //列表滚动的总距离
    private float thumbDuration;              //每张缩略图对应的视频时长
    private float videoDuration;              //实际的视频时长
    private float clipDuration;               //截取的视频时长
    private ExecutorService executor;         //线程池
    private float ratio = 1;

    private float segmentFrom;                 //当前截取的起始时间
    private float secondsPerPixel;             //每像素对应的时间，用于拖动后计算截取时间

    public SVVideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SVVideoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onRangeDragged(int thumbIndex, float from, float to) {
        if (thumbIndex == 1) {
            float preView = from * secondsPerPixel;   //相对于scrollTime的时间偏移
            setPlayCursor(scrollTime + preView);
        }
    }

    @Override
    public void onRangeChanged(int leftThumbIndex, float leftPinValue, float rightPinValue) {
        //根据拖动的位置刷新截取的时间
        cutStart = leftPinValue * secondsPerPixel;
        cutEnd = rightPinValue * secondsPerPixel;
        // Reported with fromCut true. Scroll-driven updates pass false.
        notifyCutChanged();
    }

    @Override
    public void onRangeTouchStart(int thumbIndex) {
        if (cutChangeListener != null)
            cutChangeListener.onScrollStarted();
    }

    public float getSegmentFrom() {
        return segmentFrom;
    }

    public float getSegmentTo() {
        return segmentTo;
    }

    private float segmentTo;

    /**
     * 剪辑界面的缩略图，保存到本地并返回路径
     *
     * @return 保存的路径，失败时为null
     */
    public String getThumbPath() {
        Bitmap bitmap = null;
        synchronized (thumbCache) {
            for (int i = 0; i < maxThumbCount; i++) {
                if (i * thumbDuration > getSegmentFrom()) {
                    bitmap = thumbCache.get(i);
                    break;
                }
            }

            if (bitmap == null) {
                bitmap = thumbCache.get(0);
            }
        }

        String path = "";
        if (bitmap != null) {
            File file = new File(PathConfig.IMAGE_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name is the current time in milliseconds, so each call writes a new file.
            path = PathConfig.IMAGE_DIR + System.currentTimeMillis() + ".jpg";
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            boolean ret = ImageUtil.INS.saveBitmapToFile(bitmap, path, 80);

            if (ret) {
                return path;
            }
            return null;
        }

        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Read by the extraction thread between steps; it is volatile so the worker sees the
        // change. Nothing resets it, so after detaching runThumbExtraction returns at once.
        cancelled = true;
        if (null != adapter) {
            adapter.clearBitmaps();
        }
    }

    /**
     * Touches the adapter, so it has to run on the UI thread; extractThumbs reaches it through
     * uiHandler.
     */
    public void addThumbBitmap(int index, Bitmap bitmap) {
        adapter.addBitmap(index, bitmap);
    }

    private TCVideoEditerAdapter adapter;

    /**
     * Keyed by thumbnail index and guarded by its own monitor, since it is filled on the executor
     * thread and read on the caller's.
     */
    private HashMap<Integer, Bitmap> thumbCache = new HashMap<>();

    /**
     * Runs on the executor thread and handles one index per call, recursing to the next until
     * maxThumbCount is reached or cancelled is set, so recursion depth grows with the count. Frame
     * time is index × thumbDuration; with 3 s thumbs, index 4 samples 12 s.
     */
    private void extractThumbs(final int index) {
        if (cancelled || index >= maxThumbCount) {
            return;
        }

        final int thumbIndex = index;
        final float time = index * thumbDuration;
        final Bitmap bitmap = extractBitmap(thumbIndex, time);

        if (!cancelled && null != bitmap) {

            Bitmap scaleBmp = cn.galvivo.utils.ImageUtil.INS.getScaleImage(bitmap, 1.0f, rotation);
            // Recycles the source only when a separate bitmap came back, since the same instance
            // may be the one cached and shown.
            if (scaleBmp != bitmap) {
                bitmap.recycle();
            }
            if (scaleBmp != null) {
                synchronized (thumbCache) {
                    thumbCache.put(index, scaleBmp);
                }
                final Bitmap scaledBmp1 = scaleBmp;
                // The adapter and RecyclerView have to be touched on the thread that owns
                // uiHandler, the one that created this view.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils2.logWithTag(tag, "addBitmap: " + thumbIndex);
                        addThumbBitmap(thumbIndex, scaledBmp1);
                    }
                });
            }
        }

        if (index == maxThumbCount - 1) {
            LogUtils2.logWithTag(tag, "bitmapCache.size() " + thumbCache.size());
        }

        // Continues even if this frame failed. The adapter then appends later indices whose
        // position exceeds its current size.
        extractThumbs(index + 1);
    }

    public void setCutChangeListener(CutChangeListener cutChangeListener) {
        this.cutChangeListener = cutChangeListener;
    }

    public class TCVideoEditerAdapter extends RecyclerView.Adapter<TCVideoEditerAdapter.ViewHolder> {
        private ArrayList<Bitmap> bitmaps = new ArrayList<>();
        private int itemHeight = DisplayUtils.dp2px(52);
        private final Context context;

        public TCVideoEditerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        public void addBitmap(int i, Bitmap bitmap) {
            // An index past the list size is appended at the end instead of thrown. This keeps
            // insertions in order when a frame is missing.
            if (bitmaps == null) {
                return;
            }

            int pos = Math.min(i, bitmaps.size());
            bitmaps.add(pos, bitmap);
            notifyItemInserted(pos);
        }

        public void clearBitmaps() {
            bitmaps.clear();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            if (i >= 0 && i < bitmaps.size()) {
                Bitmap bitmap = bitmaps.get(i);
                viewHolder.imageView.setImageBitmap(bitmap);
            }

            // Both durations are truncated to whole milliseconds before the partial-width
            // arithmetic.
            long videoDuringMs = (long) (videoDuration * 1000);
            long thumbTimeDuringMs = (long) (thumbDuration * 1000);

            // The thumbnail at the position equal to the number of whole thumbnail spans in the
            // video shows only the leftover part of the video. For example, a 31.5 s video with 3
            // s thumbnails gives position 10 at half of thumbWidth. A video that is an exact
            // multiple gives that position width 0.
            if (i == (int) (videoDuringMs / thumbTimeDuringMs)) {
                long residueTimeMs = videoDuringMs % thumbTimeDuringMs;
                // Because holders are recycled, other positions restore the full width below.
                viewHolder.imageView.getLayoutParams().width =
                        (int) (thumbWidth * (residueTimeMs * 1.0f / thumbTimeDuringMs));
            } else {
                viewHolder.imageView.getLayoutParams().width = thumbWidth;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            ImageView imageView = new ImageView(viewGroup.getContext());
            // Grey until a bitmap is bound; the width may be changed later in onBindViewHolder.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(thumbWidth, itemHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.parseColor("#999999"));
            return new ViewHolder(imageView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.imageView = (ImageView) itemView;
            }
        }
    }

    private int maxThumbCount = 0;    //整个TS的缩略图数量
    private int thumbWidth;                   //每个缩略图的宽度，和屏幕中的数量有关

    /**
     * 设置TS的最大时间，此时间代表TS能显示的最大时间（也是时间轴界面能显示的最大时间）
     */
    public void setMaxDuration(float maxDuration) {
        // thumbDuration = maxDuration / screenThumbCount, for example 30 s / 10 = 3 s per
        // thumbnail. thumbWidth divides the same 28 dp-inset strip width into screenThumbCount
        // parts, so one screen of thumbnails covers maxDuration.
        this.maxDuration = maxDuration;
        perPixelTime = maxDuration / viewWidth;
        secondsPerPixel = perPixelTime;
        thumbDuration = maxDuration / screenThumbCount;
        thumbWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(28 * 2)) / screenThumbCount;
    }

    public void setMinDuration(float minDuration) {
        this.minDuration = minDuration;
    }

    //手机屏幕中缩略图的数量
    private int screenThumbCount = 10;

    /**
     * 设置整个TS的缩略图数量，必须在setVideoSource之前
     */
    public void setMaxThumbCount(int count) {
        // totalScrollRange depends on thumbWidth, so this has to follow setMaxDuration or
        // setScreenThumbCount, and come before setVideoSource.
        maxThumbCount = count;
        totalScrollRange = maxThumbCount * thumbWidth;
    }

    public void setScreenThumbCount(int count) {
        screenThumbCount = count;
        perPixelTime = maxDuration / viewWidth;
        secondsPerPixel = perPixelTime;
        thumbDuration = maxDuration / screenThumbCount;
        thumbWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(28 * 2)) / screenThumbCount;
    }

    public void setPlayCursor(float time) {
        // The inverse of onRangeDragged: seconds after scrollTime become pixels, plus the 28 dp
        // left inset. For example, 6 s at 0.03 s/px gives 200 px + 28 dp.
        int left = (int) ((time - scrollTime) / secondsPerPixel + DisplayUtils.dp2px(28));
        cursorView.setX(left);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    //补全分界点的通知
                    notifyCutChanged();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    //开始滚动，通知监听者
                    if (cutChangeListener != null) {
                        cutChangeListener.onScrollStarted();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 滚动时会被多次调用
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The scroll offset is summed from the dx deltas rather than read from the
            // RecyclerView, and is floored at 0.
            scrollOffset += dx;
            //滚动距离不小于0
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            float scrollRatio = scrollOffset / totalScrollRange;
            // The offset becomes a fraction of the whole strip, then a fraction of the video. For
            // example, 500 of 2000 px gives scrollTime = 0.25 × videoDuration.
            scrollTime = scrollRatio * videoDuration;

            //由滚动引起的截取区间变化
            notifyCutChangedFrom(false);
        }
    };

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout has to contain range_slider, recycler_view and view_cursor, which
        // are looked up below.
        inflater.inflate(R.layout.view_sv_video_cut_publish, this, true);
        // The strip is the screen width minus a 28 dp inset on each side. perPixelTime maps that
        // width to maxDuration.
        viewWidth = DisplayUtils.getScreenWidth(this.context) - DisplayUtils.dp2pxFloat(28 * 2);
        perPixelTime = maxDuration / viewWidth;
        secondsPerPixel = perPixelTime;
        thumbDuration = maxDuration / screenThumbCount;
        LogUtils2.logWithTag(tag, "mPerPixelTime = " + perPixelTime);
        rangeSlider = (RangeSlider) findViewById(R.id.range_slider);
        rangeSlider.setRangeChangeListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new TCVideoEditerAdapter(this.context);
        recyclerView.setAdapter(adapter);
        thumbWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(28f * 2)) / screenThumbCount;
        cursorView = findViewById(R.id.view_cursor);
    }

    /**
     * 由于拖动或者滚动引起的截取区间变化，通知播放界面刷新
     */
    private void notifyCutChanged() {
        notifyCutChangedFrom(true);
    }

    private void notifyCutChangedFrom(boolean fromCut) {
        // Absolute times are the scroll origin plus the pin offsets. stageIndex is always passed
        // as 0.
        segmentFrom = cutStart + scrollTime;
        segmentTo = cutEnd + scrollTime;

        if (cutChangeListener != null) {
            cutChangeListener.onCutRangeChanged(segmentFrom, segmentTo, 0, fromCut);
        }
    }

    private int rotation;
    private volatile boolean cancelled = false;
    private VideoReader videoReader;

    /**
     * 设置截取的视频源
     */
    public void setVideoSource(float tsDuration, int rotation, VideoReader videoReader) {
        this.videoReader = videoReader;
        this.rotation = rotation;
        videoDuration = tsDuration;

        clipDuration = videoDuration;
        // The clip is the shorter of the video and maxDuration. For example, a 45 s video with
        // maxDuration 30 gives pins at 0 and 30 s, and the slider range is 30 / perPixelTime px,
        // the full strip.
        if (videoDuration >= maxDuration) {
            clipDuration = maxDuration;
        }

        cutStart = 0;
        cutEnd = clipDuration;
        segmentFrom = 0;
        segmentTo = clipDuration;

        float cutDuring = clipDuration / perPixelTime;    //可截取的长度
        // The minimum duration in seconds is converted to pixels so that the slider keeps its
        // thumbs at least that far apart.
        float minCutWidth = minDuration / perPixelTime;
        if (rangeSlider != null) {
            rangeSlider.setMinThumbInterval(minCutWidth);
            rangeSlider.setRange(cutDuring, cutDuring);
        }

        runThumbExtraction();
    }

    private Handler uiHandler = new Handler();

    public void runThumbExtraction() {
        if (cancelled) {
            return;
        }

        // An executor that has been shut down cannot accept new tasks, so each run after the first
        // creates a fresh one.
        if (null == executor || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(new Runnable() {
            public void run() {
                extractThumbs(0);
            }
        });

        // A single-thread executor runs tasks in submission order, so the reader is closed only
        // after extraction finishes. shutdown() still lets both queued tasks complete.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoReader != null) {
                    videoReader.close();
                    videoReader = null;
                }
            }
        });

        executor.shutdown();
    }


    private Bitmap extractBitmap(int index, float time) {
        Bitmap bitmap = null;
        try {
            if (!cancelled && videoReader != null) {
                videoReader.seekToCloset(time);
            }

            if (!cancelled && videoReader != null) {
                // Scales so that the shorter video side becomes 320 px. For example, 1080×1920
                // gives s ≈ 0.296, passed for both axes.
                float s = 320f / Math.min(videoReader.getVideoWidth(), videoReader.getVideoHeight());
                bitmap = videoReader.nextFrameScale(s, s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null if cancellation arrived during decoding, so nothing is cached or posted
        // after detaching.
        if (!cancelled) {
            return bitmap;
        } else {
            return null;
        }
    }


    public static interface CutChangeListener {
        void onScrollStarted();

        /**
         * from and to are absolute seconds in the video. The last argument is fromCut: true for
         * slider changes and settled scrolling, false during scrolling.
         */
        void onCutRangeChanged(float from, float to, int stageIndex, boolean dragEnd);
    }
}
