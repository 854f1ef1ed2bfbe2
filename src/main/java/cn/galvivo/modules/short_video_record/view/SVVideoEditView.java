/*
 * Shows a horizontal strip of video thumbnails under a RangeSlider and turns slider thumb
 * positions and list scrolling into a selected start and end time in milliseconds. Slider pixels
 * become times through timePerPixel, which is maxDuration spread over the screen width less 80 dp,
 * multiplied by the current playback speed. Scrolling the list sets baseOffset, the video time at
 * the strip's left edge, and each reported segment is that offset plus the slider range.
 * contentWidth comes from setCount and the initial range from setMediaFileInfo, and both feed this
 * arithmetic before results reach the CutChangeListener.
 */
package cn.galvivo.modules.short_video_record.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;

import cn.galvivo.R;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.ugc.TXVideoEditConstants;

import java.util.ArrayList;

public class SVVideoEditView extends RelativeLayout implements RangeSlider.RangeChangeListener {
    public String logTag = SVVideoEditView.class.getSimpleName();
    public RecyclerView recyclerView;
    public TCVideoEditerAdapter adapter;

    public RangeSlider rangeSlider;
    public Context context;

    public float timePerPixel;     //当前速度下每像素时间
    public float maxDuration = 30 * 1000;
    public float minDuration = 3 * 1000;

    public CutChangeListener cutChangeListener;

    public float rangeStart;                     //编辑选择开始时间
    public float rangeEnd;                       //编辑选择结束时间
    public float mediaDuration;              //视频文件的总时长
    public float clippedDuration;       //有效范围时长
    public float scrollRange;             //列表滚动范围
    public float scrollOffset;             //列表左侧偏移值
    /**
     * Time per pixel at speed 1; timePerPixel is this value times speed, so the two are equal
     * until setVideoSpeed changes speed.
     */
    public float perPixelTime;              //每像素时间
    public int contentWidth;  //所有缩略图显示宽度
    public int itemWidth;    //单张缩略图的显示宽度
    public float screenWidth;          //屏幕宽度

    public float segmentFrom;       //编辑选择的开始时间，用于回调
    public float segmentTo;          //编辑选择的结束时间，用于回调
    public float baseOffset = 0;      //有效范围开始时间
    /**
     * Speed that rangeEnd was last computed for; setVideoSpeed uses it to rescale the range.
     */
    public float lastSpeed = 1;      //上次保存的速度
    public float speed = 1;        //当前速度
    public View cursorView;

    public int count = 0;

    public SVVideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SVVideoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onRangeChanged(int index, float time, float time2) {
        // Only events for thumb index 1 move the play cursor: the pixel is turned into a time here
        // and setPlayCursor turns it back, so the cursor lands at that pixel plus 24 dp.
        if (index == 1){
            setPlayCursor(time * timePerPixel + baseOffset);
        }
    }

    @Override
    public void onRangeChangeEnd(int index, float from, float to) {
        // Slider positions arrive in pixels, and multiplying by timePerPixel gives times relative
        // to baseOffset; for example, 420 px at about 35.7 ms/px is about 15000 ms.
        rangeStart = from * timePerPixel;
        rangeEnd = to * timePerPixel;
        notifyCutChanged();
    }

    @Override
    public void onRangeTouchStart(int index) {
        if (cutChangeListener != null)
            cutChangeListener.onCutStart();
    }

    public float getSegmentFrom() {
        return segmentFrom;
    }

    public float getSegmentTo() {
        return segmentTo;
    }

    public void addThumbnail(int index, Bitmap bitmap) {
        adapter.insertBitmap(index, bitmap);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the adapter's bitmap references when the view leaves the window.
        if (adapter != null)
            adapter.clearBitmaps();
    }

    public void clearThumbnails() {
        adapter.clearBitmaps();
    }

    public class TCVideoEditerAdapter extends RecyclerView.Adapter<TCVideoEditerAdapter.ViewHolder> {

        public final Context context;
        public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        public TCVideoEditerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        public void insertBitmap(int index, Bitmap bitmap) {
            // Indexes past the end are ignored instead of throwing. With 3 bitmaps, index 3
            // appends and index 5 is dropped, so thumbnails must arrive in order or at an existing
            // position.
            if (index > bitmaps.size()) {
                return;
            }
            bitmaps.add(index, bitmap);
            notifyItemInserted(index);
        }

        public void clearBitmaps() {
            bitmaps.clear();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= 0 && position < bitmaps.size()) {
                holder.imageView.setImageBitmap(bitmaps.get(position));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is 45 dp wide and 60 dp high, the same width as itemWidth, which setCount
            // multiplies into contentWidth.
            int height = AppUtil.dp2px(60);
            int width = AppUtil.dp2px(45);
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ViewHolder(imageView);
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView;
            }

        }
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sv_edit_video_layout, this, true);

        // This is the width the slider can cover. On a 1080 px screen at density 3 it is 1080 −
        // 240 = 840 px, so perPixelTime = 30000 / 840 ≈ 35.7 ms per pixel.
        screenWidth = AppUtil.getScreenWidth(this.context) -AppUtil.dp2pxFloat(80);
        perPixelTime = maxDuration / (float) screenWidth;
        timePerPixel = perPixelTime;

        LogUtil.log(logTag, "mPerPixelTime = " + perPixelTime);
        rangeSlider = (RangeSlider) findViewById(R.id.rang_slider);
        rangeSlider.setRangeChangeListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // setVideoSpeed detaches and reattaches this same listener around its programmatic scroll.
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new TCVideoEditerAdapter(this.context);
        recyclerView.setAdapter(adapter);
        itemWidth = AppUtil.dp2px((float) 45);
        cursorView = findViewById(R.id.cursor_view);
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            TXCLog.i(logTag, "onScrollStateChanged, new state = " + newState);
            switch (newState) {
                // Scrolling has stopped, so the final segment is reported with cutStop true.
                case RecyclerView.SCROLL_STATE_IDLE:
                    notifyCutChanged();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // A drag start is reported the same way as a slider touch start.
                    if (cutChangeListener != null)
                        cutChangeListener.onCutStart();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // scrollOffset is built by adding up dx from every scroll event. It is correct only if
            // the listener sees all of them; setVideoSpeed sets it directly while the listener is
            // detached.
            scrollOffset = scrollOffset + dx;
            if (scrollOffset < 0)
                scrollOffset = 0;
            float percent = scrollOffset / contentWidth;
            // When the strip's right end is in view, baseOffset is pinned so the window ends at
            // the video's end. Otherwise it is proportional to scrolling: scrollOffset 500 of
            // contentWidth 2000 on a 60000 ms video gives 15000 ms.
            if (recyclerView.getWidth() <= contentWidth && scrollOffset + recyclerView.getWidth() >= contentWidth) {
                baseOffset = mediaDuration - scrollRange;
            } else
                baseOffset = percent * mediaDuration;
            // Scrolling is still in progress, so the segment is reported with cutStop false.
            dispatchCutChange(false);
        }
    };

    public final void notifyCutChanged() {
       // Reports with cutStop true; this is used after slider release, when scrolling goes idle,
       // and after speed changes.
       dispatchCutChange(true);
    }

    public final void dispatchCutChange(boolean isStop) {
        // Segment times are absolute in the video: the slider's relative times plus baseOffset.
        // The preview argument passed on is always 0.
        segmentFrom = rangeStart + baseOffset;
        segmentTo = rangeEnd + baseOffset;
        if (cutChangeListener != null) {
            cutChangeListener.onCutChanged(segmentFrom, segmentTo, 0, isStop);
        }
    }

    public void setCount(int count) {
        this.count = count;
        // For example, 20 thumbnails of 135 px give a contentWidth of 2700 px, the figure
        // onScrolled and setVideoSpeed divide and scale by.
        contentWidth = count * itemWidth;
    }

    public void setCutChangeListener(CutChangeListener cutChangeListener) {
        this.cutChangeListener = cutChangeListener;
    }

    /**
     * 设置最大时长
     *
     * @param maxDuration 单位 毫秒
     */
    public void setMaxDuration(float maxDuration) {
        this.maxDuration = maxDuration;
        perPixelTime = maxDuration / (float) screenWidth;
        timePerPixel = perPixelTime;
    }

    /**
     * 设置视频文件信息
     *
     * @param videoInfo {@link TXVideoEditConstants.TXVideoInfo}
     */
    public void setMediaFileInfo(TXVideoEditConstants.TXVideoInfo videoInfo) {
        if (videoInfo == null)
            return;
        mediaDuration = (float) videoInfo.duration;// 视频的总时长
        // The selectable window is capped at maxDuration. A 60000 ms video with the default 30000
        // ms cap gives clippedDuration 30000, while a 12000 ms video keeps 12000.
        if (mediaDuration >= maxDuration) {
            clippedDuration = maxDuration;
        } else {
            clippedDuration = (float) videoInfo.duration;
        }
        rangeStart = 0;
        rangeEnd = clippedDuration;
        segmentFrom = 0;
        segmentTo = clippedDuration;
        // scrollRange is the time span the window covers at the current speed; onScrolled uses it
        // to pin baseOffset at the video's end.
        scrollRange = mediaDuration > maxDuration * speed ? maxDuration * speed : clippedDuration;

        // These are pixel lengths for the slider: 30000 ms at about 35.7 ms/px is 840 px, and the
        // 3000 ms minimum is 84 px.
        float selectRangeEndSize = (float) clippedDuration / perPixelTime;
        float MinSelectPixel = (float) minDuration / perPixelTime;

        if (rangeSlider != null) {
            // minDuration is passed in seconds when it is 1000 or more, and unchanged otherwise.
            rangeSlider.setMinDuration(minDuration >= 1000?minDuration / 1000:minDuration);
            rangeSlider.setMinThumbInterval(MinSelectPixel);
            rangeSlider.setRange(selectRangeEndSize, selectRangeEndSize);
        }
    }

    public void setMinDuration(float minDuration) {
        this.minDuration = minDuration;
    }

    public void setPlayCursor(float time){
        // This reverses the slider mapping: the time relative to baseOffset is divided by
        // timePerPixel, then shifted right by 24 dp.
        int x = (int) ((time - baseOffset)/timePerPixel + AppUtil.dp2px(24));
        cursorView.setX(x);
    }

    public void setVideoSpeed(float speed) {
        // Changes under 0.001 are ignored, so the list is not re-scrolled for an effectively equal
        // speed.
        if (Math.abs(this.speed - speed) < 0.001)
            return;
        this.speed = speed;
        timePerPixel = perPixelTime * speed;

        // Rescales the selected length from the old speed to the new one and clamps it. Going from
        // speed 1 to speed 2 with rangeEnd 30000 gives 15000, which is within limits, so rangeEnd
        // stays as it is. A range over maxDuration resets rangeEnd to maxDuration × speed.
        float range = (rangeEnd * lastSpeed) / speed;
        if (range > maxDuration) {
            rangeEnd = maxDuration * speed;
        } else if (range < minDuration) {
            rangeEnd = minDuration * speed;
        }
        // Folds the slider's start into baseOffset, so the range restarts at slider position 0
        // while the absolute segment stays the same.
        baseOffset += rangeStart;

        rangeEnd -= rangeStart;
        rangeStart = 0;

        // Scrolls the strip so its left edge matches the new baseOffset. The listener is removed
        // around scrollBy so onScrolled neither adds this movement to scrollOffset nor recomputes
        // baseOffset; scrollOffset is set directly instead.
        float percent = baseOffset / mediaDuration;
        int distance = (int) (percent * contentWidth);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.scrollToPosition(0);
        recyclerView.scrollBy(distance, 0);
        scrollOffset = distance;
        recyclerView.addOnScrollListener(scrollListener);

        scrollRange = mediaDuration > maxDuration * speed ? maxDuration * speed : clippedDuration;

        if (rangeSlider != null)
            rangeSlider.setRange(rangeEnd / timePerPixel, scrollRange / timePerPixel);
        notifyCutChanged();
        // Recorded last, so the next call rescales from this speed.
        lastSpeed = this.speed;
    }

    public interface CutChangeListener {
        void onCutStart();
        void onCutChanged(float startTime, float endTime, int preview, boolean cutStop);
    }
}
