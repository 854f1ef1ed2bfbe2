/*
 * Runs an audio-dubbing screen over a rendered album preview: the user scrubs a horizontal
 * thumbnail timeline, plays the preview, and records microphone clips that are drawn as bars on
 * the timeline at 20 frames per second. Surface availability drives setup:
 * onSurfaceTextureAvailable posts prepareTimeline, which reads the frame count, derives the
 * frame-to-pixel mapping, and restores recordings saved in the MediaSingleInstance singleton.
 * Per-frame callbacks from PreviewPlayer are posted to the main handler, where they advance the
 * timeline, stop recording at the next recording's start, and grow the active bar. The lists
 * recordBeans, traces and deleteViews are kept index-aligned, so inserting or deleting a recording
 * must touch all three at the same position. Finished recordings are written back to the singleton
 * list, and finish reports RESULT_CODE when that list is non-empty.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.draft.AlbumRenderSession;
import app.draft.ExportRequestBuilder;
import app.draft.MediaTimeUtil;
import naming.FileNameUtil;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.renderer.PreviewPlayer;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.ui.dialog.VolumePopDialog;
import cn.galvivo.ui.view.RecordDeleteView;
import cn.galvivo.ui.view.RecordHorizontalScrollView;
import cn.galvivo.ui.view.RecordRecycleView;
import cn.galvivo.ui.view.RecordTraceView;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 录音编辑主界面
 *
 */
public class StudioPreviewRecordActivity extends BaseActivity implements View.OnClickListener, PreviewPlayer.Listener {
    /**
     * Result code set by finish when the shared recording list is non-empty; the request code used
     * to open this screen is 4393.
     */
    public static final int RESULT_CODE = 666;
    public TopBar mTopBar;
    public RecordRecycleView recordRecycleView;
    public RecordHorizontalScrollView topScrollView;
    public RecordHorizontalScrollView bottomScrollView;
    public RelativeLayout traceContainer;
    public RelativeLayout deleteContainer;
    public ImageView previewImage;
    public ImageView playIcon;
    public ImageView recordButton;
    public TextView recordHint;
    public TextView timeLabel;
    public TextView seekHint;
    /**
     * Recreated on every play: startPlayback stops, destroys and sets it up again, and pause and
     * resetPlayback destroy it.
     */
    public PreviewPlayer player;

    /**
     * Half the screen width in px, so the timeline's frame 0 and last frame can both be scrolled
     * to the screen centre, where the current frame is read.
     */
    public int leftOffset;
    public int itemWidth; // px
    public int thumbHeight; // px
    public MyAdapter adapter;
    /**
     * Two leading copies of the first media's image, followed by the same TimelineItem objects
     * held in timelineItems, so thumbnails filled into timelineItems show up through this list
     * too.
     */
    public List<TimelineItem> items;
    /**
     * Index of the item under the screen centre, as last computed by currentFrameFromScroll.
     */
    public int firstVisibleItem;
    // 缩放系数
    public int scrollPadA;
    /**
     * Extra px added every 40th frame to make up for truncation in scrollPadA; computed by
     * computeScrollOffset.
     */
    public int scrollPadB;
    /**
     * Last frame reported by the player, or the scroll-derived frame after a drag; recordings
     * start at this frame.
     */
    public int currentFrame;
    /**
     * Frame playback resumes from when no drag happened since the pause; reset to 0 when playback
     * reaches the end.
     */
    public int pausedFrame = 0;
    public Handler handler = new Handler();
    public int playState = 0; // 0:默认待机 1:播放中 2:暂停中
    public boolean pendingSeek; // 拖动预览区时设为 true，点击播放按钮后消费
    public volatile boolean surfaceReady = false; // Surface 可用之前屏蔽 startPlayback，避免无 Surface 起 player
    public int recordState = 0; // 0:默认 1:录音中 2:录音结束
    /**
     * Total preview frames from the player; 20 frames make one second, so 400 frames give a
     * 20-second preview.
     */
    public int frameCount;
    /**
     * Recordings in timeline order; replaced by the singleton's list in prepareTimeline and
     * written back to it after each stop or delete, so both names refer to the same list.
     */
    public List<RecordBean> recordBeans = new LinkedList<>();
    /**
     * Recording the delete button acts on: the one being recorded, or the one the playhead last
     * fell inside.
     */
    public RecordBean currentRecord;
    public double recordVolume = 0.5d; // 当前设置的录音音量
    public double videoVolume = 0.5d;// 当前设置的视频音量
    /**
     * Analytics fields sent with most StatUtil events on this screen.
     */
    public Map<String, String> params = new HashMap<>();

    // 前端逻辑点埋点用
    public float lastStartTime = -1;
    /**
     * Set once the start-at-zero repeat hit in seekToTime has been reported.
     */
    public boolean firstHit = false;

    /**
     * Created lazily in realStartRecord and released and nulled in realStopRecord, so each
     * recording gets a fresh recorder.
     */
    public MediaRecorder mediaRecorder;

    // 当前录音可录制的最大帧数
    public int maxFrameIndex;

    // 录音条
    public RecordTraceView currentTrace;
    // 当前录音条的起始位置
    public int currentTraceLeft;

    /**
     * Bars in the same order as recordBeans; labels are renumbered from 1 after every insert or
     * delete.
     */
    public ArrayList<RecordTraceView> traces = new ArrayList<>();

    /**
     * One delete control per bar, index-aligned with traces; only the highlighted one is visible.
     */
    public ArrayList<RecordDeleteView> deleteViews = new ArrayList<>();

    /**
     * Video MediaInfo keyed by the index of its first item in timelineItems; loadAllThumbnails
     * walks it to fill thumbnails.
     */
    public Map<Integer, MediaInfo> mediaByIndex = new LinkedHashMap<>();

    /**
     * Items built from the selected media, without the two leading padding items held in items.
     */
    public List<TimelineItem> timelineItems = new ArrayList<>();

    /**
     * Number of thumbnail items per video, keyed the same way as mediaByIndex.
     */
    public Map<Integer, Integer> segmentCounts = new LinkedHashMap<>();

    /**
     * Shared album render context; the player draws from it, and applyUserConfig pushes fresh
     * settings into it.
     */
    public AlbumRenderContext renderContext;

    /**
     * Opens this screen with request code 4393; the caller sees RESULT_CODE only when recordings
     * exist.
     */
    public static void showActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, StudioPreviewRecordActivity.class);
        activity.startActivityForResult(intent, 4393);
    }

    /**
     * One thumbnail cell of the timeline: a file path for photos and padding items, or a decoded
     * bitmap for video frames, plus the bar pieces drawn inside the cell.
     */
    public static class TimelineItem {
        public String path;
        public Bitmap thumbnail;
        public int cachedIndex = 0;
        public List<RecordSegment> segments = new ArrayList<>();

        /**
         * One piece of a recording bar inside one cell: startFrame and endFrame hold px offsets
         * within the cell, from 0 to itemWidth, while frameIndex holds an absolute frame number.
         */
        public static class RecordSegment implements Comparable<RecordSegment> {
            public int startFrame = 0;
            public int endFrame = 0;
            public int frameIndex;

            /**
             * Orders pieces by their left px offset, which lets the growth loop in onPlaybackFrame
             * find the rightmost piece that has not yet been passed.
             */
            @Override
            public int compareTo(RecordSegment o) {
                return startFrame - o.startFrame;
            }

            @Override
            public String toString() {
                return "record start = " + startFrame + " end = " + endFrame + " recordFrameIndex = " + frameIndex;
            }
        }
    }

    /**
     * Sets fullscreen, fixes the analytics fields and timeline sizes, and then builds the views;
     * the timeline maths waits for the surface callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_record);

        // The vip field is added only when a user is logged in.
        params.put("udId", AppConfig.deviceId + "");
        params.put("videoType", "album");
        if (ServerHandler.getCurrentUser() != null)
            params.put("vip", ServerHandler.getCurrentUser().getVip() + "");

        renderContext = AlbumRenderSession.getInstance().getRenderContext();

        // For example, on a 1080 px wide screen leftOffset is 540, and each cell is 32 dp wide
        // with 45 dp thumbnails.
        leftOffset = ScreenUtils.getScreenWidth() / 2;
        itemWidth = AppUtil.dp2px(32);
        thumbHeight = AppUtil.dp2px(45);

        initView();
    }


    /**
     * Wires the top bar, the player, the timeline list and the two synced scroll strips, and fills
     * the list with the padding items plus the media items.
     */
    public final void initView() {
        //初始化ToolBar
        mTopBar = findViewById(R.id.mTopBar);
        mTopBar.setBackgroundResource(R.color.transparent);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_cancel_white);
        mTopBar.setLeftButton(drawable, "");

        // Both top-bar buttons refuse to leave while a recording is running and otherwise finish,
        // which publishes the result.
        mTopBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(52112002, params);
                if (recordState == 1) {
                    ToastUtils2.showShortToast(MyApplication.getAppContext(), "正在录音");
                } else {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mTopBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(52112003, params);
                if (recordState == 1) {
                    ToastUtils2.showShortToast(MyApplication.getAppContext(), "正在录音");
                } else {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        previewImage = findViewById(R.id.preview_image);
        traceContainer = findViewById(R.id.trace_container);
        deleteContainer = findViewById(R.id.delete_container);

        player = (PreviewPlayer) findViewById(R.id.player);
        //利用这个去获取当前view的宽高
        player.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Forces a 9:16 portrait box from the laid-out height, so a 1600 px tall
                        // player becomes 900 px wide, and gives the still preview image the same
                        // box.
                        int height = player.getHeight();
                        int width = (int) (height * 9.0 / 16.0);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        player.setLayoutParams(params);

                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
                        params1.width = width;
                        params1.height = height;
                        previewImage.setLayoutParams(params1);

                        // Removed after the first pass so that setting the layout params does not
                        // trigger the listener again.
                        player.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        // The listener receives the surface, prepare and per-frame callbacks that drive this
        // screen.
        player.setRenderContext(renderContext);
        player.setListener(this);
        seekHint = findViewById(R.id.seek_hint);
        seekHint.setOnClickListener(this);
        findViewById(R.id.play_button).setOnClickListener(this);

        playIcon = (ImageView) findViewById(R.id.play_icon);
        recordHint = (TextView) findViewById(R.id.record_hint);
        timeLabel = (TextView) findViewById(R.id.time_label);
        recordRecycleView = (RecordRecycleView) findViewById(R.id.recycler_view);

        topScrollView = (RecordHorizontalScrollView) findViewById(R.id.top_scroll_view);
        bottomScrollView = (RecordHorizontalScrollView) findViewById(R.id.bottom_scroll_view);
        // The two strips are registered with the list and are also scrolled by the same dx in
        // onScrolled, so the bars and the time ruler move with the thumbnails.
        recordRecycleView.addScrollView(topScrollView);
        recordRecycleView.addScrollView(bottomScrollView);
        recordRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        items = new LinkedList<>();
        List<MediaInfo> selectMediaList = MediaSingleInstance.INSTANCE.selectMediaList;
        //先展示缩略图之前先填充两个
        if (ValidationUtils.isCollectionNotEmpty(selectMediaList)) {
            // Both padding items reuse the first media's temp image path and take part in frame
            // mapping like any other cell.
            TimelineItem item1 = new TimelineItem();
            item1.path = selectMediaList.get(0).imageTempPath;
            TimelineItem item2 = new TimelineItem();
            item2.path = selectMediaList.get(0).imageTempPath;
            items.add(item1);
            items.add(item2);
        }
        // Fills timelineItems, and starts background thumbnail loading for videos, before they are
        // appended to items.
        setMediaList(selectMediaList);
        items.addAll(timelineItems);

        // Shows the first cell's image as a still until the play or record button hides it.
        if (items.size() > 0 && items.get(0) != null && items.get(0).path != null) {
            File file = new File(items.get(0).path);
            if (file.exists()) {
                ImageLoader.loadLocalFile(this, file.getAbsolutePath(), 0, previewImage);
            }
        }

        // The adapter holds items itself, so later changes to cells only need
        // notifyDataSetChanged.
        adapter = new MyAdapter(items);
        recordRecycleView.setAdapter(adapter);

        recordRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Forwards list scrolling to the bar and ruler strips so that all three stay at
                // the same offset.
                topScrollView.smoothScrollBy(dx, dy);
                bottomScrollView.smoothScrollBy(dx, dy);

                // Scrolling caused by playback or recording must not seek, otherwise each
                // auto-scroll would reset the record button and highlight.
                if (playState == 1 || recordState == 1) return;

                ((LinearLayoutManager) recordRecycleView.getLayoutManager()).findFirstVisibleItemPosition();

                // A manual scroll converts the centre position to a frame and updates the record
                // button and highlight, the time label and the volume hint.
                int time = currentFrameFromScroll();

                // 驱动关联UI
                seekToTime(time);
                updateTimeLabel(time);
                updateSeekHint(time);
            }
        });

        recordRecycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Swallows every touch while recording so the timeline cannot be moved under an
                // active recording.
                if (recordState == 1) return true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Any drag stops the player, and the next play or record reads its frame
                        // from the scroll position instead of pausedFrame.
                        pause();
                        // 拖动轴后记录待 seek，点播放按钮才应用
                        pendingSeek = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        StatUtil.onEvent(52112005, params);
                        break;
                }
                return false;
            }
        });
        recordButton = (ImageView) findViewById(R.id.record_button);
        recordButton.setOnClickListener(this);

        // Both strips get a spacer of leftOffset*2 plus one itemWidth cell per item, matching the
        // list's content width, which includes a leftOffset handle at each end, so equal dx keeps
        // them aligned.
        LinearLayout traceGroup = (LinearLayout) findViewById(R.id.trace_group);

        traceGroup.addView(new TextView(this), leftOffset * 2, AppUtil.dp2px(32));
        for (int i = 0; i < items.size(); i++) {
            View view = new View(this);
            traceGroup.addView(view, itemWidth, AppUtil.dp2px(32));
        }

        LinearLayout timeLine = (LinearLayout) findViewById(R.id.timeline);
        timeLine.addView(new TextView(this), leftOffset * 2, AppUtil.dp2px(24));
        for (int i = 0; i < items.size(); i++) {
            View view = new View(this);
            timeLine.addView(view, itemWidth, AppUtil.dp2px(24));
        }

    }

    /**
     * Back is blocked while recording, like the top-bar buttons.
     */
    @Override
    public void onBackPressed() {
        if (recordState == 1) {
            ToastUtils2.showShortToast(this, "正在录音");
        } else {
            finish();
        }
    }

    /**
     * The result is set before super.finish so the caller can receive it; the player is destroyed
     * afterwards.
     */
    @Override
    public void finish() {
        if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.recordBeanList)) {
            setResult(RESULT_CODE);
        }
        super.finish();
        if (player != null) {
            player.destroy();
        }
    }

    /**
     * Dispatches the play, record, delete and volume-hint clicks; each path except the early
     * return at the end of the timeline reaches trackViewOnClick once.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_button:
                // Both buttons hide the still preview and lock themselves for 1000 ms against
                // double taps.
                previewImage.setVisibility(View.GONE);
                RichTextHelper.disableViewForDuration(v, 1000);
                // While playing, a tap stops the recording if one is running; otherwise it pauses
                // and refreshes the record button and highlight for the paused frame.
                if (playState == 1) {
                    if (recordState == 1) {
                        stopRecord();
                        break;
                    }
                    StatUtil.onEvent(52112020);
                    pause();
                    if (recordState != 1) {
                        seekToTime(currentFrame);
                    }
                } else {
                    StatUtil.onEvent(52112004, params);
                    // Resumes from the scrolled position after a drag, or else from where the last
                    // pause left off.
                    if (pendingSeek) {
                        currentFrame = currentFrameFromScroll();
                        startPlayback(currentFrame);
                    } else {
                        startPlayback(pausedFrame);
                    }
                    // Plain playback hides the record button, since startRecord refuses to start
                    // while playing.
                    if (recordState != 1) {
                        recordButton.setVisibility(View.INVISIBLE);
                        recordHint.setVisibility(View.INVISIBLE);
                    } else {
                        highlightTrace(-1);
                    }
                    pendingSeek = false;
                }
                break;
            case R.id.record_button:
                // Ignores taps when the current frame maps past the last cell, which is the case
                // at or after the video end.
                if (itemIndexForFrame(currentFrame) >= items.size()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                previewImage.setVisibility(View.GONE);
                RichTextHelper.disableViewForDuration(v, 1000);
                if (recordState == 1) {
                    StatUtil.onEvent(52112007, params);
                    stopRecord();
                } else {
                    StatUtil.onEvent(52112006, params);
                    // distance becomes the insertion index: the count of recordings, with the last
                    // such one winning, whose end lies before the current frame. With recordings
                    // ending at 2.0 s and 5.0 s and the current frame 80 (4.0 s), the first gives
                    // 80 - 40 > 0, so distance is 1; the second gives a negative value, so the new
                    // recording goes in at index 1.
                    int distance = 0;
                    if (pendingSeek) {
                        currentFrame = currentFrameFromScroll();
                    }

                    float recordTime = currentFrame / 20f;
                    for (int i = 0; i < recordBeans.size(); i++) {
                        float d1 = currentFrame - recordBeans.get(i).endTime * 20;
                        if (d1 > 0) {
                            distance = i + 1;
                        } else {
                            // A start exactly on an existing recording's end time, compared in
                            // seconds, is rejected with a toast and nothing is recorded.
                            if (recordTime == recordBeans.get(i).endTime) {
                                ToastUtils2.showToast(getString(R.string.record_record_place_exist));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                        }
                    }
                    startRecord(distance);
                    pendingSeek = false;
                }
                break;
            // Deletes currentRecord rather than anything tied to the tapped view; this relies on
            // the visible delete control being the one highlighted for currentRecord.
            case R.id.delete_btn: {
                StatUtil.onEvent(52112009, params);
                // The same index is used for recordBeans, traces and deleteViews, which requires
                // the three lists to stay aligned.
                int deleteIndex = recordBeans.indexOf(currentRecord);
                recordBeans.remove(deleteIndex);
                RecordTraceView traceView = traces.get(deleteIndex);
                RecordDeleteView deleteView = deleteViews.get(deleteIndex);
                traceContainer.removeView(traceView);
                deleteContainer.removeView(deleteView);
                traces.remove(deleteIndex);
                deleteViews.remove(deleteIndex);

                // 重设录音条的name
                for (int i = 0; i < traces.size(); i++) {
                    TextView d = traces.get(i).titleText;
                    d.setText(getString(R.string.record_index) + (i + 1));
                }

                // 删除蓝线
                for (TimelineItem item : items) {
                    // For a recording from 2.0 s to 3.5 s, every piece whose frameIndex lies in
                    // frames 40 to 70 inclusive is removed, whichever cell it sits in.
                    Iterator<TimelineItem.RecordSegment> iterator = item.segments.iterator();
                    while (iterator.hasNext()) {
                        TimelineItem.RecordSegment segment = iterator.next();
                        // Segments tagged within the deleted recording's frame range, rounded to
                        // whole frames, are removed.
                        if (segment.frameIndex <= Math.round(currentRecord.endTime * 20) && segment.frameIndex >= Math.round(currentRecord.startTime * 20)) {
                            iterator.remove();
                        }
                    }
                }

                // Publishes the shortened list and rebuilds the player so the render output no
                // longer includes the deleted audio.
                MediaSingleInstance.INSTANCE.recordBeanList = recordBeans;

                reinitPlayer();

                recordButton.setVisibility(View.VISIBLE);
                recordHint.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.seek_hint: {
                showVolumeDialog();
                StatUtil.onEvent(53820001, params);
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Always makes the record button visible, and picks the stop or start icon and hint from
     * recordState.
     */
    public final void updateRecordButton() {
        recordButton.setVisibility(View.VISIBLE);
        recordHint.setVisibility(View.VISIBLE);
        if (recordState == 1) {
            recordButton.setImageResource(R.drawable.studio_recording);
            recordHint.setText(R.string.record_click_end_record);
        } else {
            recordButton.setImageResource(R.drawable.studio_record);
            recordHint.setText(R.string.record_click_to_record);
        }
    }

    /**
     * Does nothing until the surface exists; otherwise it rebuilds the player with the current
     * config and volumes and prepares from fromFrame, and onPrepareReady starts it.
     */
    public final void startPlayback(int fromFrame) {
        if (!surfaceReady) return;  // 等 Surface 就绪
        reinitPlayer();
        player.prepare(fromFrame);
        player.setRecordVolume(recordVolume);
        player.setVideoVolume(videoVolume);
        // Coming from the idle state, the timeline is moved to position 0; after a pause the
        // scroll position is kept.
        if (playState == 0) {
            recordRecycleView.scrollToPosition(0);
        }
        setPlayState(1);
    }

    /**
     * pausedFrame is not updated if the surface is already gone, because the early return skips
     * it.
     */
    public final void pause() {
        if (!surfaceReady) return;
        pausedFrame = currentFrame;
        setPlayState(2);
        player.stop();
        player.destroy();
    }

    /**
     * Called when playback reaches frameCount: it moves the timeline to the end, tears down the
     * player, and makes the next play start from frame 0 through the idle state.
     */
    public final void resetPlayback() {
        setPlayState(0);
        scrollToFrame(frameCount);
        recordRecycleView.smoothScrollToPosition(items.size() - 1);
        player.stop();
        player.destroy();
        pausedFrame = 0;
    }

    @Override
    public void onStop() {
        // Leaving the foreground stops a recording, which also pauses; otherwise it just pauses,
        // so the player never keeps running in the background.
        super.onStop();
        // 进入后台时录音即刻释放资源
        if (recordState == 1) {
            stopRecord();
        } else {
            pause();
        }
    }

    // ── PreviewPlayer.Listener ──

    @Override
    public void reportException(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void willDrawFrame(int frameIndex) {
        // no-op
    }

    @Override
    public void onSurfaceTextureAvailable() {
        // Set before the draw thread and timeline setup so that startPlayback and pause work from
        // here on.
        surfaceReady = true;
        if (player != null) {
            player.setupDrawThread();
        }
        // Timeline setup is posted to the main handler, since it touches views and needs the
        // player's frame count.
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepareTimeline();
            }
        });
    }

    /**
     * Clears the flag first, so later play or pause calls return early instead of using a dead
     * surface.
     */
    @Override
    public void onSurfaceTextureDestroyed() {
        surfaceReady = false;
        if (player != null) {
            player.destroy();
            player.destroyDrawThread();
        }
    }

    /**
     * Surface 可用后初始化播放器，计算时间轴参数，并还原已保存的录音条。
     */
    public final void prepareTimeline() {
        // Needs the player set up to read frameCount; all frame-to-pixel helpers depend on the
        // values derived below.
        if (player != null) {
            player.setup();
            frameCount = player.getFrameCount();
        }
        updateTimeLabel(0);
        // framesPerItem is frames per cell: 400 frames over 10 cells gives 40.
        framesPerItem = frameCount * 1.0 / items.size();
        // scrollPadA is the px per 4 frames, truncated. With itemWidth 96 and 10 cells, 960 px
        // over 400 frames is 2.4 px per frame, so 9.6 truncates to 9. scrollPadB must be computed
        // after it.
        scrollPadA = (int) (itemWidth * items.size() / (frameCount * 0.25d));
        scrollPadB = computeScrollOffset();

        MediaSingleInstance mediaSingle = MediaSingleInstance.INSTANCE;
        // Restores saved recordings only when no bars exist yet, so a second surface callback does
        // not draw duplicates.
        if (traces.isEmpty() && ValidationUtils.isCollectionNotEmpty(mediaSingle.recordBeanList)) {
            recordBeans = mediaSingle.recordBeanList;
            Iterator<RecordBean> iterator = recordBeans.iterator();
            while (iterator.hasNext()) {
                RecordBean bean = iterator.next();
                // Times in seconds are converted to the nearest frame: a startTime of 2.7 becomes
                // frame 54.
                int startFrame = Math.round(bean.startTime * 20);
                int endFrame = Math.round(bean.endTime * 20);

                // Saved recordings that reach past the current video length are dropped from the
                // shared list itself, since recordBeans refers to that same list. A recording that
                // ends exactly at the video end is kept and drawn up to the last frame.
                if (startFrame >= frameCount || endFrame > frameCount) {
                    iterator.remove();
                    continue;
                }
                // Only an end exactly at frameCount is clamped here, to the last frame, so it maps
                // into the last cell.
                endFrame = Math.min(endFrame, frameCount - 1);

                // With 40 frames per cell and 2.4 px per frame, frame 30 maps to cell 0 at offset
                // 72, and frame 90 maps to cell 2 at offset 216 - 192 = 24.
                int startNo = itemIndexForFrame(startFrame);
                int startInto = frameOffsetInItem(startFrame);
                int endNo = itemIndexForFrame(endFrame);
                int fromInto = frameOffsetInItem(endFrame);

                // A recording inside one cell becomes one piece; otherwise it becomes a head piece
                // to the cell's right edge, a tail piece from 0, and full pieces for the cells
                // between.
                if (startNo == endNo) {
                    TimelineItem.RecordSegment recordSegment = new TimelineItem.RecordSegment();
                    recordSegment.startFrame = startInto;
                    recordSegment.endFrame = fromInto;
                    recordSegment.frameIndex = endFrame;
                    items.get(startNo).segments.add(recordSegment);
                    addTraceView(frameToX(startFrame), (int) (pixelsPerFrame() * (endFrame - startFrame)), -1);
                } else {
                    TimelineItem.RecordSegment segmentHead = new TimelineItem.RecordSegment();
                    segmentHead.startFrame = startInto;
                    segmentHead.endFrame = itemWidth;
                    segmentHead.frameIndex = startFrame;
                    items.get(startNo).segments.add(segmentHead);

                    TimelineItem.RecordSegment segmentTail = new TimelineItem.RecordSegment();
                    segmentTail.startFrame = 0;
                    segmentTail.endFrame = fromInto;
                    segmentTail.frameIndex = endFrame;
                    items.get(endNo).segments.add(segmentTail);

                    // Each full middle piece is tagged with the frame at its cell's right end, so
                    // in the example above cell 1 gets frame 80.
                    for (int i = startNo + 1; i < endNo; i++) {
                        TimelineItem.RecordSegment segmentFull = new TimelineItem.RecordSegment();
                        segmentFull.startFrame = 0;
                        segmentFull.endFrame = itemWidth;
                        segmentFull.frameIndex = (int) (framesPerItem * (i + 1));
                        items.get(i).segments.add(segmentFull);
                    }

                    // For frames 30 to 90 the bar starts at 72 + leftOffset and is (int)(2.4 * 60)
                    // = 144 px wide; index -1 appends, so bars follow the saved list order.
                    addTraceView(frameToX(startFrame), (int) (pixelsPerFrame() * (endFrame - startFrame)), -1);
                }
            }

            // 复用已保存的录音
            adapter.notifyDataSetChanged();

            // 如果有从录音开始的录音
            if (ValidationUtils.isCollectionNotEmpty(recordBeans)) {
                // The playhead starts at frame 0, so a first recording that starts at 0 is already
                // under it; this selects that recording and shows its delete control instead of
                // the record button.
                float firstEnd = recordBeans.get(0).startTime;
                if (0 == firstEnd) {
                    recordButton.setVisibility(View.INVISIBLE);
                    recordHint.setVisibility(View.INVISIBLE);
                    deleteViews.get(0).deleteIcon.setVisibility(View.VISIBLE);
                    deleteViews.get(0).setVisibility(View.VISIBLE);
                    currentRecord = recordBeans.get(0);
                }
            }
        }
    }

    /**
     * Shows the delete control and the selected background only for selectIndex, and resets all
     * others; -1 deselects every bar.
     */
    public final void highlightTrace(int selectIndex) {
        for (int i = deleteViews.size() - 1; i >= 0; i--) {
            if (selectIndex == i) {
                deleteViews.get(i).setVisibility(View.VISIBLE);
                traces.get(i).traceBar.setBackgroundResource(R.drawable.select_record_trace);
            } else {
                deleteViews.get(i).setVisibility(View.GONE);
                traces.get(i).traceBar.setBackgroundResource(R.drawable.no_select_record_trace);
            }
        }
    }

    /**
     * 根据时间给当前record赋值，找到时间所属的范围内的录音，
     * 如果有则变暗
     */
    public final void seekToTime(int frameEnd) {
        // 20 frames per second, so frame 90 is 4.5 s; a time equal to a recording's start or end
        // counts as inside it.
        float time = frameEnd / 20.0f;

        if (ValidationUtils.isCollectionEmpty(recordBeans)) {
            updateRecordButton();
            return;
        }

        // Each recording that is not matched resets the button and highlight, and the first one
        // that contains the time overrides that and breaks, so the final state shows whether any
        // recording contains the time.
        for (RecordBean recordBean : recordBeans) {
            if (!(time >= recordBean.startTime && time <= recordBean.endTime)) {
                recordButton.setVisibility(View.VISIBLE);
                recordHint.setVisibility(View.VISIBLE);

                highlightTrace(-1);
            } else {
                recordButton.setVisibility(View.INVISIBLE);
                recordHint.setVisibility(View.INVISIBLE);
                highlightTrace(recordBeans.indexOf(recordBean));
                // lastStartTime starts at -1, so the first entry into a recording at 0 s is
                // reported by the next branch; this branch reports one later re-entry into that
                // same recording, only once.
                if (!firstHit && lastStartTime == 0 && recordBean.startTime == lastStartTime) {
                    StatUtil.onEvent(53820002, params);
                    firstHit = true;
                }
                if (recordBean.startTime != lastStartTime) {
                    lastStartTime = recordBean.startTime;
                    StatUtil.onEvent(53820002, params);
                }

                currentRecord = recordBean;
                break;
            }
        }
    }

    /**
     * The volume hint is visible only when not recording and the time lies inside some recording,
     * with both ends inclusive.
     */
    public final void updateSeekHint(int frameEnd) {
        float time = frameEnd / 20.0f;

        if (recordState == 1) {
            seekHint.setVisibility(View.INVISIBLE);
        } else {
            if (ValidationUtils.isCollectionNotEmpty(recordBeans)) {
                for (RecordBean recordBean : recordBeans) {
                    if (time >= recordBean.startTime && time <= recordBean.endTime) {
                        seekHint.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        seekHint.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                seekHint.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 20 帧 = 1 秒
     */
    public final void updateTimeLabel(int frameEnd) {
        // Multiplying by 0.05 converts frames to seconds and the long cast drops the fraction, so
        // frame 59 shows as 2 seconds.
        String totalTime = MediaTimeUtil.formatLongDuration((long) (frameCount * 0.05));
        String recordTime = MediaTimeUtil.formatLongDuration((long) (frameEnd * 0.05));
        if (timeLabel != null) {
            timeLabel.setText(recordTime + "/" + totalTime);
        }
    }

    /**
     * Shows pause while playing and play otherwise, and hides the icon entirely while recording.
     */
    public final void updateRecordIcon() {
        if (playState == 1) {
            playIcon.setImageResource(R.drawable.ic_pause_white_48dp);
        } else {
            playIcon.setImageResource(R.drawable.ic_play_white_48dp);
        }

        if (recordState == 1) {
            playIcon.setVisibility(View.GONE);
        } else {
            playIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Advances the timeline in step with playback so the current frame stays at the screen centre.
     * Over 700 frames it adds 157 steps of scrollPadA, 17 steps of scrollPadA + scrollPadB and one
     * step of scrollPadA + computeScrollPadding; with the example values that is 157*9 + 17*15 +
     * 12 = 1680 px, exactly 700 * 2.4.
     */
    public final void scrollToFrame(int frameEnd) {
        if (frameCount > 0) {
            if (frameEnd != 0 && frameEnd % 700 == 0) {
                recordRecycleView.smoothScrollBy(scrollPadA + computeScrollPadding(), 0);
            } else if (frameEnd != 0 && frameEnd % 40 == 0) {
                recordRecycleView.smoothScrollBy(scrollPadA + scrollPadB, 0);
            } else if (frameEnd % 4 == 0) {
                // Frame 0 also passes this test, because 0 % 4 is 0.
                recordRecycleView.smoothScrollBy(scrollPadA, 0);
            }

            updateTimeLabel(frameEnd);
        }
    }

    /**
     * Px per frame across all cells, which is itemWidth / framesPerItem; for 10 cells of 96 px
     * over 400 frames this is 2.4.
     */
    public final double pixelsPerFrame() {
        return (itemWidth * items.size() * 1.0d) / frameCount;
    }

    @Override
    public void onPrepareReady() {
        // Starts only while this screen is in the foreground, so a prepare that completes after
        // leaving the screen does not begin playing.
        if (AppUtil.isForeground(this, this.getClassName())) {
            player.start();
        }
    }

    @Override
    public void didDrawFrame(final int frameIndex) {
        // currentFrame is written on the caller's thread before the view work is posted to the
        // main handler.
        currentFrame = frameIndex;
        handler.post(() -> onPlaybackFrame(frameIndex));
    }

    /**
     * Runs on the main thread for every drawn frame: it scrolls, handles the end of the video,
     * stops a recording at its limit, and extends the active recording's bar.
     */
    private void onPlaybackFrame(int frameIndex) {
        scrollToFrame(frameIndex);
        // At the last frame, playback resets, and any running recording is stopped so its end is
        // saved.
        if (frameIndex == frameCount) {
            resetPlayback();
            if (recordState == 1) {
                stopRecord();
            }
        }

        updateSeekHint(frameIndex);

        if (recordState == 1) {
            // maxFrameIndex is the start of the next recording or frameCount, so a new recording
            // never overlaps the next one.
            if (frameIndex >= maxFrameIndex) {
                LogUtil.debug("StudioPreviewRecordActivity", "willDrawFrame stopRecord = " + maxFrameIndex);
                stopRecord();
            }

            // 实时更新end
            currentRecord.endTime = frameIndex / 20f;

            int timelineNo = itemIndexForFrame(frameIndex);
            int timelineInto = frameOffsetInItem(frameIndex);

            // 没有蓝线画蓝线
            TimelineItem timelineItem = items.get(timelineNo);
            // A cell reached for the first time gets an empty piece at offset 0 to grow.
            if (!ValidationUtils.isCollectionNotEmpty(timelineItem.segments)) {
                TimelineItem.RecordSegment segment = new TimelineItem.RecordSegment();
                segment.endFrame = 0;
                segment.startFrame = 0;
                timelineItem.segments.add(segment);
            } else if (timelineInto <= 1) {
                // When the playhead has just entered a cell, within 1 px of its left edge, a piece
                // starting at 0 is added unless one already exists, and the list is sorted so it
                // comes first.
                if (timelineItem.segments.get(0).startFrame != 0) {
                    TimelineItem.RecordSegment segment = new TimelineItem.RecordSegment();
                    segment.endFrame = 0;
                    segment.startFrame = 0;
                    timelineItem.segments.add(segment);
                }
                Collections.sort(timelineItem.segments);
            }
            // 把蓝线加长
            for (int i = timelineItem.segments.size() - 1; i >= 0; i--) {
                // Scanning from the right, the first piece the playhead has reached or passed is
                // stretched to the current offset and tagged with this frame.
                TimelineItem.RecordSegment segment = timelineItem.segments.get(i);
                if (timelineInto >= segment.endFrame) {
                    segment.endFrame = timelineInto;
                    segment.frameIndex = frameIndex;
                    break;
                }
            }

            // 手动更新TraceView的长度
            for (int i = 0; i < timelineItem.segments.size(); i++) {
                TimelineItem.RecordSegment segment = timelineItem.segments.get(i);
                // A piece tagged within 2 frames of now marks the bar's current tip, so the active
                // bar's width is set from currentTraceLeft to that frame's x.
                if (Math.abs(frameIndex - segment.frameIndex) <= 2) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentTrace.getLayoutParams();
                    layoutParams.width = frameToX(segment.frameIndex) - currentTraceLeft;
                    LogUtil.debug("layoutParams.width", segment.frameIndex + "," + currentFrame + "," + layoutParams.width + "," + currentTraceLeft);
                    currentTrace.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Keeps the play icon in sync with every state change.
     */
    public final void setPlayState(int state) {
        playState = state;
        updateRecordIcon();
    }

    /**
     * 根据时间轴的滚动位置计算当前帧
     */
    public final int currentFrameFromScroll() {
        // Past the first item, the cell under the screen centre is firstPosition plus
        // leftOffset/itemWidth cells; the fraction of that cell left of centre is converted to
        // frames, and a fixed 10 frames are added.
        int firstPosition = ((LinearLayoutManager) recordRecycleView.getLayoutManager()).findFirstVisibleItemPosition();

        int time = 0;
        if (firstPosition > 0) {
            firstVisibleItem = firstPosition + leftOffset / itemWidth;
            // A centre beyond the last cell is treated as the last frame.
            if (firstVisibleItem >= items.size()) {
                time = frameCount - 1;
            } else {
                View view = ((LinearLayoutManager) recordRecycleView.getLayoutManager()).findViewByPosition(firstVisibleItem);
                if (view != null) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    double screenOffset = (leftOffset - location[0]) * 1.0 / 1.0 / itemWidth;
                    int screenFrameOffset = (int) (screenOffset * framesPerItem);
                    time = (int) (firstVisibleItem * framesPerItem) + screenFrameOffset + 10;
                }
            }
        } else {
            // 第一个view，第2个item的时候，宽度不确定
            View view = ((LinearLayoutManager) recordRecycleView.getLayoutManager()).findViewByPosition(1);
            // When item 0, which carries the leftOffset handle, is still visible, item 1's left
            // edge is used instead. If the list starts at the screen's left edge, with no scroll
            // item 1 sits at leftOffset + itemWidth and the first formula gives 0; after one cell
            // of scrolling it sits at leftOffset and the second gives framesPerItem.
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);

                if (location[0] > leftOffset) {
                    time = (int) ((itemWidth - (location[0] - leftOffset)) * 1.0 / 1.0 / itemWidth * framesPerItem);
                } else {
                    time = (int) ((leftOffset - location[0] + itemWidth) * 1.0 / 1.0 / itemWidth * framesPerItem);
                }
            }
        }

        return time;
    }

    /**
     * 得到对应帧率所在的Item
     */
    public final int itemIndexForFrame(int frameIndex) {
        // Truncates to a cell index; with 40 frames per cell, frame 100 is in cell 2, and frame
        // frameCount gives items.size(), one past the last cell.
        return (int) (frameIndex / framesPerItem);
    }

    /**
     * 得到对应帧率在Item中的位置
     */
    public final int frameOffsetInItem(int frameIndex) {
        // Returns a px offset, not a frame: frame 100 is at 100 * 2.4 = 240 px overall, cell 2
        // starts at 192, so the result is 48.
        int screenSegmentCount = items.size();
        int screenFrameCount = frameCount;
        int distanceX = (int) (frameIndex * (screenSegmentCount * itemWidth * 1.0 / 1.0 / screenFrameCount));
        int itemStart = itemIndexForFrame(frameIndex) * itemWidth;
        return distanceX - itemStart;
    }

    /**
     * 帧率对应所在的RecycleView的位置
     */
    public final int frameToX(int frameCount) {
        // The parameter shadows the field of the same name; frame 100 maps to 100 * 96 / 40 +
        // leftOffset = 240 + leftOffset.
        return (int) (frameCount * itemWidth * 1.0 / framesPerItem) + leftOffset;
    }

    /**
     * 录音起始帧右边，所有录音的起点中最小的一个起始帧
     */
    public final int findNextRecordFrame(int record) {
        // Falls back to frameCount when no recording starts at or after the given frame.
        int maxFrame = frameCount;
        if (ValidationUtils.isCollectionNotEmpty(recordBeans)) {
            // Sorts the shared recordBeans list in place before scanning, so the first start found
            // is the nearest one.
            Collections.sort(recordBeans);

            for (RecordBean bean : recordBeans) {
                // The comparison and maxFrame both use the fractional start time.
                if (record <= (int) Math.floor(bean.startTime * 20)) {
                    // Starts are floored to whole frames; with recordings at 2.0 s and 6.0 s and
                    // record = 50, frame 40 is skipped and 120 is returned. A recording starting
                    // exactly at record returns record itself.
                    maxFrame = (int) Math.floor(bean.startTime * 20);
                    break;
                }
            }
        }
        return maxFrame;
    }

    public final void setMediaList(List<MediaInfo> data) {
        // Must finish before loadAllThumbnails, which fills the cells created here by index.
        timelineItems = buildTimelineItems(data);

        loadAllThumbnails(mediaByIndex);
    }

    /**
     * 构建时间轴的Item，把时间轴的每一帧图片压入
     */
    public final List<TimelineItem> buildTimelineItems(List<MediaInfo> mediaInfos) {
        // Photos give one cell each, and videos give one empty cell per 3 seconds plus one; any
        // other type adds nothing.
        List<TimelineItem> infos = new ArrayList<>();
        if (ValidationUtils.isCollectionEmpty(mediaInfos)) {
            return infos;
        }
        // mediaIndex counts cells in timelineItems, so the keys stored for a video are the index
        // of its first cell.
        int mediaIndex = 0;
        for (MediaInfo mediaInfo : mediaInfos) {
            if (mediaInfo.type.equals("type_photo")) {
                TimelineItem imageItem = buildImageItem(mediaInfo);
                infos.add(imageItem);

                mediaIndex++;
            } else if (mediaInfo.type.equals("type_video")) {
                double cropDuration;
                LogUtil.debug("StudioPreviewRecordActivity", "duration = " + mediaInfo.duration + " cropDuration = " + mediaInfo.cropDuration);
                // The length is cropDuration when set, else a valid clip range, else the full
                // duration; loadThumbnails uses the same rule so the cell counts match.
                if (mediaInfo.cropDuration != 0) {
                    cropDuration = mediaInfo.cropDuration;
                } else if (mediaInfo.videoClipEnd != 0 && mediaInfo.videoClipEnd < mediaInfo.duration && mediaInfo.videoClipStart < mediaInfo.videoClipEnd) {
                    cropDuration = mediaInfo.videoClipEnd - mediaInfo.videoClipStart;
                } else {
                    cropDuration = mediaInfo.duration;
                }
                // 每 3 秒一张缩略图
                int videoCount = (int) (cropDuration / 3.0) + 1;
                // For a 10-second video, (int)(10 / 3.0) + 1 = 4 cells are reserved here.
                segmentCounts.put(mediaIndex, videoCount);
                mediaByIndex.put(mediaIndex, mediaInfo);

                for (int i = 0; i < videoCount; i++) {
                    TimelineItem item = new TimelineItem();
                    infos.add(item);

                    mediaIndex++;
                }
            }
        }

        return infos;
    }

    /**
     * 构建Image的TimelineItem
     */
    public final TimelineItem buildImageItem(MediaInfo mediaInfo) {
        // Returns null for null input; a non-empty crop path wins over the temp path.
        TimelineItem item = null;
        if (mediaInfo != null) {
            item = new TimelineItem();
            if (ValidationUtils.isStringNotEmpty(mediaInfo.imageCropPath)) {
                item.path = mediaInfo.imageCropPath;
            } else {
                item.path = mediaInfo.imageTempPath;
            }
        }
        return item;
    }

    /**
     * Starts one background load per video entry.
     */
    public final void loadAllThumbnails(Map<Integer, MediaInfo> mediaByIndex) {
        for (Map.Entry<Integer, MediaInfo> entry : mediaByIndex.entrySet()) {
            int mediaIndex = entry.getKey();
            MediaInfo mediaInfo = entry.getValue();
            loadThumbnails(timelineItems, mediaIndex, mediaInfo);
        }
    }

    /**
     * 获取Video的缩略图
     */
    public final void loadThumbnails(final List<TimelineItem> segments, final int startIndex, MediaInfo mediaInfo) {


        // Decodes frames every 3 seconds of the clip into the video's reserved cells on a separate
        // single-thread executor, then refreshes the list on the main handler.
        final int targetWidth = itemWidth;
        final int targetHeight = thumbHeight;

        VideoReader reader = new VideoReader(mediaInfo.videoPath);
        reader.getSourceFrameIndex();

        // Must match the duration rule in buildTimelineItems; a higher count here would index past
        // the reserved cells.
        final Double duration;
        if (mediaInfo.cropDuration != 0) {
            duration = mediaInfo.cropDuration * 1.0d;
        } else if (mediaInfo.videoClipEnd != 0 && mediaInfo.videoClipEnd < mediaInfo.duration && mediaInfo.videoClipStart < mediaInfo.videoClipEnd) {
            duration = (mediaInfo.videoClipEnd - mediaInfo.videoClipStart) * 1.0d;
        } else {
            duration = mediaInfo.duration * 1.0d;
        }

        // Seek times are offsets from the clip start, so a trimmed video shows frames from its
        // kept range.
        double sourcePoint = mediaInfo.videoClipStart * 1.0d;

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // The last of the count seeks uses the full duration, so a 10-second clip is sampled at 0,
        // 3, 6 and 10 seconds.
        final int count = (int) (duration / 3.0) + 1;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count; i++) {
                    Double startPoint = 0d;
                    if (i == count - 1) {
                        startPoint = duration;
                    } else {
                        startPoint = i * 3.0;
                    }

                    try {
                        reader.seekToCloset(sourcePoint + startPoint);
                    } catch (Exception e) {
                        LogUtil.printException(e);
                    }

                    android.graphics.Bitmap frame = reader.nextFrame();
                    if (frame != null) {
                        // Scales to the cell size, and recycles the decoded frame only when a
                        // separate bitmap came back.
                        Bitmap bitmap = ImageUtil.INS.getFitXYImage(frame, targetWidth, targetHeight, 0);
                        if (bitmap != frame) {
                            frame.recycle();
                        }

                        if (bitmap != null) {
                            // Writes into the shared TimelineItem objects that items also holds,
                            // so the adapter picks them up on the next refresh.
                            segments.get(startIndex + i).thumbnail = bitmap;
                        }
                    }
                }

                // The reader is closed after all frames are read, and the executor shuts itself
                // down once its single task is done.
                reader.close();

                // 缩略图准备完成
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                executor.shutdown();
            }
        });
    }

    public final void addRecordAt(String path, int index) {

        // Computed before the new recording is added, so the limit is the next existing
        // recording's start.
        maxFrameIndex = findNextRecordFrame(currentFrame);

        LogUtil.debug("StudioPreviewRecordActivity", "mRecordMaxFrameIndex = " + maxFrameIndex);
        // Add into Beans
        currentRecord = new RecordBean();
        currentRecord.path = path;
        currentRecord.etag = FileMd5Util.md5(currentRecord.path);
        // Start and end both begin at the current frame in seconds; onPlaybackFrame and
        // updateEndTime later move the end.
        currentRecord.startTime = currentFrame / 20f;
        currentRecord.endTime = currentRecord.startTime;

        // Inserted at the index chosen by the record click, so recordBeans stays in timeline order
        // and lines up with traces.
        recordBeans.add(index, currentRecord);

        // The cell index is clamped into range before any cell is looked up.
        int timelineNo = itemIndexForFrame(currentFrame);
        if (timelineNo < 0) {
            timelineNo = 0;
        } else if (timelineNo >= items.size()) {
            timelineNo = items.size() - 1;
        }
        int timelineInto = frameOffsetInItem(currentFrame);
        TimelineItem trackItem = items.get(timelineNo);
        int left = frameToX(currentFrame);
        // A zero-width piece at the start offset, sorted among the cell's pieces, is what
        // onPlaybackFrame stretches as recording proceeds.
        TimelineItem.RecordSegment recordSegment = new TimelineItem.RecordSegment();
        recordSegment.endFrame = timelineInto;
        recordSegment.startFrame = timelineInto;
        recordSegment.frameIndex = currentFrame;
        trackItem.segments.add(recordSegment);
        Collections.sort(trackItem.segments);

        // A zero-width bar at the start x, grown each frame through currentTrace.
        addTraceView(left, 0, index);
    }

    /**
     * Adds a bar and its hidden delete control at the same left x and the same list index; index
     * -1 appends. The new bar becomes currentTrace, which onPlaybackFrame resizes.
     */
    public final void addTraceView(int left, int width, int index) {
        // Add into Container
        RelativeLayout.LayoutParams currentTraceParams = new RelativeLayout.LayoutParams(0, 0);
        currentTraceParams.width = width;
        // Takes the container's current height, so the container must already be laid out.
        currentTraceParams.height = traceContainer.getHeight();
        currentTraceParams.leftMargin = left;
        currentTrace = new RecordTraceView(this);
        currentTraceLeft = left;
        traceContainer.addView(currentTrace, currentTraceParams);
        if (index >= 0) {
            traces.add(index, currentTrace);
        } else {
            traces.add(currentTrace);
        }

        // 重设录音条的name
        for (int i = 0; i < traces.size(); i++) {
            // Labels count from 1 in list order, so inserting in the middle renumbers the bars
            // after it.
            TextView d = traces.get(i).titleText;
            d.setText(getString(R.string.record_index) + (i + 1));
        }

        final RecordDeleteView currentDelete = new RecordDeleteView(this);
        RelativeLayout.LayoutParams currentDeleteParams = new RelativeLayout.LayoutParams(AppUtil.dp2px(40), AppUtil.dp2px(24));
        currentDeleteParams.leftMargin = left;
        currentDelete.setVisibility(View.GONE);
        deleteContainer.addView(currentDelete, currentDeleteParams);
        if (index >= 0) {
            deleteViews.add(index, currentDelete);
        } else {
            deleteViews.add(currentDelete);
        }

        // Every delete control routes to onClick, which deletes currentRecord.
        currentDelete.findViewById(R.id.delete_btn).setOnClickListener(this);
    }

    /**
     * Converts the current frame to seconds; for frame 90 the end is 4.5 s.
     */
    public final void updateEndTime() {
        // 更新 EndTime
        currentRecord.endTime = currentFrame / 20f;
    }

    /**
     * Edits the recording and video volumes shared in the singleton; the running player gets them
     * only on the next startPlayback.
     */
    public final void showVolumeDialog() {
        final VolumePopDialog dialog = new VolumePopDialog(this, "album");
        dialog.show();
        // 使用单例
        MediaSingleInstance mediaSingle = MediaSingleInstance.INSTANCE;
        // Seek bars run from 0 to 100, and volumes from 0 to 1, so 0.5 shows as 50.
        recordVolume = mediaSingle.recordVolume;
        dialog.musicSeekBar.setProgress((int) (recordVolume * 100));
        dialog.musicSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The singleton keeps a float and this screen keeps a double for the same value.
                mediaSingle.recordVolume = progress / 100f;

                recordVolume = progress / 100d;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @SensorsDataInstrumented
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatUtil.onEvent(53820005, params);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        videoVolume = mediaSingle.videoVolume;
        dialog.voiceSeekBar.setProgress((int) (videoVolume * 100));
        dialog.voiceSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mediaSingle.videoVolume = progress / 100f;
                videoVolume = progress / 100d;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @SensorsDataInstrumented
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatUtil.onEvent(53820004, params);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // Re-applies both positions on the next main-loop turn after the dialog is shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.musicSeekBar.setProgress((int) (recordVolume * 100));
                dialog.voiceSeekBar.setProgress((int) (videoVolume * 100));
            }
        });
    }

    /**
     * Px per 40 frames minus ten scrollPadA steps: with 2.4 px per frame and scrollPadA 9 this is
     * (int)96 - 90 = 6.
     */
    public final int computeScrollOffset() {
        return (int) (itemWidth * items.size() / 1.0d / frameCount * 40) - scrollPadA * 10;
    }

    /**
     * Px per 700 frames minus what the 4-frame and 40-frame steps already covered: (int)1680 -
     * 1575 - 102 = 3 in the same example.
     */
    public final int computeScrollPadding() {
        return (int) (itemWidth * items.size() / 1.0d / frameCount * 700) - scrollPadA * 175 - scrollPadB * 17;
    }

    /**
     * Frames per cell, set in prepareTimeline; every frame and px mapping divides by it.
     */
    public double framesPerItem;

    /**
     * Stops and destroys the player before pushing new settings, and sets it up again afterwards.
     */
    public final void reinitPlayer() {
        player.stop();
        player.destroy();
        applyUserConfig();
        player.setup();
    }

    // 每次重建播放器后把用户配置同步到渲染上下文
    public final void applyUserConfig() {
        // With no export JSON, the render context keeps its previous settings.
        JSONObject json = ExportRequestBuilder.buildExportJson();
        if (json == null) return;
        JsonValue jv = JsonValue.parse(json.toString());
        renderContext.updateUserConfig(jv);
        // The parsed value is released right after the render context has consumed it.
        jv.__destroy__();
    }

    public String realStartRecord() {
        // Each recording gets its own UUID-based file in the audio directory; an existing file at
        // that path is deleted, otherwise the parent directory is created.
        String path = AppConfig.audioDir + FileNameUtil.toFileName(AppUtil.getUUID());
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        } else {
            FileUtil.mkParentDir(path);
        }
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        try {
            // MediaRecorder requires this order: source, then output format, then encoder and its
            // settings, then output file, prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(48000);
            mediaRecorder.setAudioEncodingBitRate(96000);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
            return path;
        } catch (IllegalStateException e) {
            // Any failure shows a toast, closes the screen after one second and returns null, so
            // no recording is added.
            LogUtil.log("call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            ToastUtils2.showShortToast(this, "抱歉，录音出现异常");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000L);
            return null;
        } catch (IOException e) {
            LogUtil.log("call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            ToastUtils2.showShortToast(this, "抱歉，录音出现异常");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000L);
            return null;
        } catch (Exception e) {
            LogUtil.log("call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            ToastUtils2.showShortToast(this, "抱歉，录音出现异常");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000L);
            return null;
        }
    }

    /**
     * After stop and release the field is nulled, so the next recording builds a new recorder.
     */
    public void realStopRecord() {
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        } catch (RuntimeException e) {
            LogUtil.debug("StudioPreviewRecordActivity", e.getMessage());
            // MediaRecorder.stop throws a RuntimeException when no data was captured, for example
            // on a very short recording; the recorder is then reset and released.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Refuses to start while the preview is playing; recording and playback always start together
     * from the current frame.
     */
    public void startRecord(int index) {
        if (playState == 1) {
            ToastUtils2.showShortToast(MyApplication.getAppContext(), "请暂停之后，使用录音键同时开始录音和播放视频");
            return;
        }
        // If the recorder fails to start, path is null. The activity then finishes after one
        // second, and no bean is added for it.
        String path = realStartRecord();
        if (path == null) {
            return;
        }
        // The state is set before addRecordAt and startPlayback, so per-frame updates extend this
        // recording.
        recordState = 1;
        updateRecordButton();
        updateRecordIcon();
        addRecordAt(path, index);
        startPlayback(currentFrame);
    }

    /**
     * Order matters: the recorder stops, the pause saves pausedFrame from currentFrame, and the
     * end time is taken from that same frame before the list is sorted and published.
     */
    public void stopRecord() {
        recordState = 2;
        updateRecordIcon();
        updateRecordButton();
        realStopRecord();
        pause();
        updateEndTime();
        Collections.sort(recordBeans);
        MediaSingleInstance.INSTANCE.recordBeanList = recordBeans;
    }

    /**
     * Binds cells by image path or decoded thumbnail, and pads the first and last cells so the
     * timeline ends can reach the screen centre.
     */
    public class MyAdapter extends BaseQuickAdapter<TimelineItem, BaseViewHolder> {

        public MyAdapter(List<TimelineItem> datas) {
            this(R.layout.item_record_timeline, datas);
        }

        public MyAdapter(int layoutResId, @Nullable List<TimelineItem> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, TimelineItem item) {
            // Photo and padding cells load from their file; video cells show their bitmap only
            // once the background load has filled it.
            if (ValidationUtils.isStringNotEmpty(item.path)) {
                ImageView s = (ImageView) helper.getView(R.id.imageView);
                ImageLoader.loadLocalFile(StudioPreviewRecordActivity.this, item.path, 0, s);
            } else {
                if (item.thumbnail != null) {
                    ImageView s = (ImageView) helper.getView(R.id.imageView);
                    s.setImageBitmap(item.thumbnail);
                }
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // The first cell gets a leftOffset-wide handle before it and the last cell one after
            // it, matching the spacers in the bar and ruler strips.
            if (position == 0) {
                View pre = holder.getView(R.id.prehandle);
                ViewGroup.LayoutParams params = pre.getLayoutParams();
                params.width = leftOffset;
                pre.setLayoutParams(params);
                pre.setVisibility(View.VISIBLE);
                holder.getView(R.id.posthandle).setVisibility(View.GONE);
            } else if (position == items.size() - 1) {
                View post = holder.getView(R.id.posthandle);
                ViewGroup.LayoutParams params = post.getLayoutParams();
                params.width = leftOffset;
                post.setLayoutParams(params);
                post.setVisibility(View.VISIBLE);
                holder.getView(R.id.prehandle).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.prehandle).setVisibility(View.GONE);
                holder.getView(R.id.posthandle).setVisibility(View.GONE);
            }
        }
    }
}
