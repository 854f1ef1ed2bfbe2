/*
 * Plays a short-film preview frame by frame and lets the user record voice-over clips placed on a
 * horizontal timeline of thumbnail items, one item per photo or per three seconds of video.
 * `allScenes` backs the RecyclerView, whose horizontal scroll is copied to two scroll views
 * holding the trace bars and their delete buttons. Player callbacks are posted to `mainHandler`,
 * which scrolls the timeline and, while recording, extends the current segment and trace bar.
 * `setupPreview` runs only after the surface texture is available and after `initView` built the
 * scenes. It sets `frameCount` and the scroll values, then rebuilds segments and trace bars from
 * the records held by `ShortFilmJSONManager`. Frames and seconds convert at 20 frames per second.
 */
package cn.galvivo.modules.short_film.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.short_film.activity.ShortFilmRecordActivity.Scene.Segment;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalPhotoBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.renderer.PreviewPlayer;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.renderer.VideoReader;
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
import cn.galvivo.util.TimeUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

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

import app.util2.ImageLoader;

import app.media3.ResourcePaths;

import app.draft.MediaTimeUtil;

import pelsario.FilmRenderManager;

import app.richtext.RichTextHelper;

public class ShortFilmRecordActivity extends BaseActivity implements
        PreviewPlayer.Listener, View.OnClickListener {

    /**
     * Shared render manager; `initView` hands its render context to `previewPlayer`.
     */
    public FilmRenderManager renderManager;
    public PreviewPlayer previewPlayer;

    /**
     * Written by the surface texture callbacks; `startPlayback` and `pause` do nothing while it is
     * false.
     */
    public volatile boolean surfaceReady = false;

    /**
     * Total frames reported by the player in `setupPreview`; it stays zero until then, and
     * `scrollToFrame` ignores calls while it is zero.
     */
    public int frameCount;
    /**
     * Last drawn frame, set from `didDrawFrame`, or from the scroll position when a click follows
     * a drag.
     */
    public int currentFrame;
    /**
     * Frame at which `pause` stopped the player; play resumes from here unless the user dragged,
     * and `finishPreview` resets it to 0.
     */
    public int resumeFrame = 0;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the activity, the main thread.
     */
    public Handler mainHandler = new Handler();

    public TopBar topBar;
    public ImageView playPauseImage;
    public TextView timeText;
    public ImageView recordButton;
    public TextView recordHintText;
    public TextView volumeText;

    public RecordHorizontalScrollView traceScrollView;
    public RecordHorizontalScrollView scaleScrollView;

    public RecordRecycleView recyclerView;

    public ImageView coverImage;
    public RelativeLayout traceLayout;
    public RelativeLayout deleteLayout;

    public MyAdapter adapter;
    /**
     * One entry per timeline item, in screen order: two head-scenario items when present, then the
     * photo and video items.
     */
    public List<Scene> allScenes;
    /**
     * Set on a drag (ACTION_MOVE); the next play or record click then takes its frame from
     * `computeScrollFrame` and clears the flag.
     */
    public boolean userScrolled;

    /**
     * `paddingStart` is half the screen width, so the frame under the screen centre is the current
     * one; items are 32dp by 45dp.
     */
    public int paddingStart, itemWidth, itemHeight;

    // 每个条目对应的帧数
    public double framesPerItem;
    /**
     * Pixels scrolled every 4 frames, truncated. For example, 10 items of 96px over 600 frames
     * give 960/150 = 6. `zoomOffset` and `computeScrollStep` restore the lost fraction.
     */
    public int scrollStep;
    public int zoomOffset;
    public int playState = 0; // 0停止 1播放 2暂停
    public int recordState = 0; // 0初始 1录制 2录制完成
    /**
     * Index of the item under the screen centre, written by `computeScrollFrame`.
     */
    public int centerPosition;
    /**
     * Record being recorded or last selected; the delete button removes this record, not the one
     * beside the button.
     */
    public RecordBean currentRecord;
    /**
     * Kept sorted by `Collections.sort`. Entry i matches `traceViews` and `deleteViews` entry i,
     * because `addRecord` inserts into all three at the same index.
     */
    public List<RecordBean> records = new LinkedList<>();
    /**
     * Rate for converting frames to the seconds stored in `RecordBean`; the literals 20, 20f and
     * 0.05 elsewhere use the same rate.
     */
    private static final int FRAME_PER_SEC = 20;

    /**
     * Created lazily in `realStartRecord`; `realStopRecord` releases it and sets it to null.
     */
    public MediaRecorder mediaRecorder;
    // 录到这一帧时自动停止录音
    public int recordLimitFrame;
    // 录音音量 0~1
    public double recordVolume = 0.5;
    // 视频音量 0~1
    public double videoVolume = 0.5;

    /**
     * Analytics parameters filled in `onCreate` and sent with most events.
     */
    public Map<String, String> eventParams = new HashMap<>();

    public float lastRecordStart = -1;      //当前录音片段开头时间（秒）
    public boolean firstStartTracked = false;     //一次进入页面的读音录音页面点击track事件的flag
    /**
     * Keyed by the index in `builtScenes` of each video's first item, so `loadScenePreviews` knows
     * where to write its thumbnails.
     */
    public Map<Integer, LocalScenariosJSONBean> videoScenarios = new LinkedHashMap<>();
    public List<Scene> builtScenes = new ArrayList<>();
    /**
     * Item count per video, keyed like `videoScenarios`.
     */
    public Map<Integer, Integer> videoSceneCounts = new LinkedHashMap<>();
    /**
     * One timeline item. `path` names an image file; otherwise `preview` holds a bitmap decoded
     * from video. `segments` marks recorded coverage in pixel offsets within the item.
     */
    public static class Scene {
        public String path;
        public Bitmap preview;
        public List<Segment> segments;
        public int lastEnd = 0;

        /**
         * `start` and `end` are pixel offsets within one item, from 0 to `itemWidth`. `frameIndex`
         * is the frame the segment's end is tied to, which `onFrameDrawn` and deletion compare
         * against. Ordering is by `start`.
         */
        public static class Segment implements Comparable<Segment> {
            public int start = 0;
            public int end = 0;
            public int frameIndex;

            @Override
            public int compareTo(Segment o) {
                return start - o.start;
            }

            @Override
            public String toString() {
                return "record start = " + start
                        + " end = " + end
                        + " recordFrameIndex = " + frameIndex;
            }
        }

        /**
         * `segments` starts empty and non-null, so callers add to it without a null check.
         */
        public Scene() {
            segments = new ArrayList<>();
        }
    }

    /**
     * `paddingStart`, `itemWidth` and `itemHeight` are set before `initView`, which uses them to
     * size the spacer views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        Renderer.setup();
        setContentView(R.layout.activity_short_film_record_new);

        // Device id and VIP flag are attached to every analytics event sent with `eventParams`.
        eventParams.put("udId", AppConfig.deviceId + "");
        eventParams.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }
        renderManager = FilmRenderManager.getInstance();

        ShortFilmJSONManager.INS.setDestroyed(false);
        ShortFilmJSONManager.INS.setInit(true);

        // Half the screen width becomes the left and right padding, so frame 0 sits at the screen
        // centre.
        paddingStart = ScreenUtils.getScreenWidth() / 2;
        itemWidth = AppUtil.dp2px(32f);
        itemHeight = AppUtil.dp2px(45f);
        initView();
    }

    public ArrayList<RecordTraceView> traceViews = new ArrayList<>();
    public RecordTraceView currentTraceView;
    public int currentTraceLeft;
    /**
     * Adds a trace bar at x = `traceLeft` with the given width, plus a hidden delete button at the
     * same left. A non-negative index inserts into both lists at that position, keeping them
     * aligned with `records`; -1 appends, as `setupPreview` does when restoring in order. The new
     * bar becomes `currentTraceView`, which `onFrameDrawn` widens while recording.
     */
    public final void addTraceView(int traceLeft, int traceWidth, int index) {
        final ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
        layoutParams.width = traceWidth;
        // The bar takes `traceLayout`'s current height.
        layoutParams.height = traceLayout.getHeight();
        ((RelativeLayout.LayoutParams)layoutParams).leftMargin = traceLeft;

        RecordTraceView traceView = new RecordTraceView(this);
        currentTraceView = traceView;
        currentTraceLeft = traceLeft;
        traceLayout.addView(traceView, layoutParams);
        if (index >= 0) {
            traceViews.add(index, traceView);
        } else {
            traceViews.add(traceView);
        }
        // Titles are renumbered from 1 because an insertion in the middle shifts every later
        // title.
        for (int i = 0; i < traceViews.size(); i++) {
            traceViews.get(i).titleText.setText(getString(R.string.record_text) + (i + 1));
        }

        RecordDeleteView deleteView = new RecordDeleteView(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(AppUtil.dp2px(40f),
                AppUtil.dp2px(24f));
        param.leftMargin = traceLeft;
        deleteView.setVisibility(View.GONE);
        deleteLayout.addView(deleteView, param);

        if (index >= 0) {
            deleteViews.add(index, deleteView);
        } else {
            deleteViews.add(deleteView);
        }
        // The click reaches the `delete_btn` case of `onClick`, which acts on `currentRecord`.
        deleteView.findViewById(R.id.delete_btn).setOnClickListener(this);
    }

    // 每段录音对应的删除按钮
    public ArrayList<RecordDeleteView> deleteViews = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Leaving is refused while recording (state 1), so a clip cannot be left half written.
        if (recordState == 1) {
            ToastUtils2.showShort(this, "正在录音");
        } else {
            finish();
        }
    }

    @Override
    public void onPrepareReady() {
        // The player starts only when `AppUtil.isForeground` reports this activity.
        if (AppUtil.isForeground(this, getClassName())) {
            previewPlayer.start();
        }
    }

    @Override
    public void reportException(Exception e) {
        e.printStackTrace();
    }

    /**
     * Sorts `records` and returns the start frame of the first record that starts at or after the
     * given frame; otherwise it returns `frameCount`. For example, records at 2.0s and 5.5s with a
     * frame of 60 skip frame 40 and return 110. `addRecord` uses the result as `recordLimitFrame`,
     * so a new clip stops where the next one begins.
     */
    public final int nextRecordFrame(int nextStampFrame) {
        if (ValidationUtils.isCollectionNotEmpty(records)) {
            Collections.sort(records);
            for (RecordBean bean : records) {
                float recordStart = bean.startTime;
                if (nextStampFrame <= (int) (recordStart * FRAME_PER_SEC)) {
                    return (int) (recordStart * FRAME_PER_SEC);
                }
            }
        }
        return frameCount;
    }

    @Override
    public void willDrawFrame(final int frameIndex) {

    }

    /**
     * The view work is posted to `mainHandler`, so it runs on the main looper whatever thread the
     * player calls from.
     */
    @Override
    public void didDrawFrame(final int frameIndex) {
        this.currentFrame = frameIndex;
        mainHandler.post(() -> onFrameDrawn(frameIndex));
    }


    /**
     * Scrolls using the latest `currentFrame`, which may have moved on since this frame was
     * posted. On the last frame it ends the preview and any recording. While recording, it stops
     * at `recordLimitFrame` and updates the end time. It then grows the segment for the item
     * holding the frame and widens the current trace bar.
     */
    private void onFrameDrawn(int frameIndex) {
        scrollToFrame(this.currentFrame);
        // `stopRecord` sets `recordState` to 2, so the recording block below is skipped after the
        // last frame.
        if (frameIndex == frameCount - 1)  {
            finishPreview();
            if (recordState == 1) {
                stopRecord();
            }
        }

        updateVolumeButton(frameIndex);

        if (recordState == 1) {
            if (frameIndex >= recordLimitFrame) {
                LogUtil.debug("ShortFilmRecordActivity", "willDrawFrame stopRecord = " + recordLimitFrame);
                stopRecord();
            }
            currentRecord.endTime = currentFrame / 20f;
            // Both values come from the same frame. For example, with 60 frames per item and 96px
            // items, frame 90 gives item 1 and offset (int)(90*1.6) - 96 = 48.
            int sceneIndex = sceneIndexOf(currentFrame);
            int segmentOffset = frameOffsetInScene(currentFrame);
            Scene scene = (sceneIndex < 0 || sceneIndex >= allScenes.size()) ? null : allScenes.get(sceneIndex);
            if (scene == null) {
                return;
            }

            // An item with no segments gets a zero-length segment at its left edge, which the loop
            // below then extends.
            if (!ValidationUtils.isCollectionNotEmpty(scene.segments)) {
                Segment segment = new Segment();
                segment.start = segment.end = 0;
                scene.segments.add(segment);
            } else if (segmentOffset <= 1) {
                if (scene.segments.get(0).start != 0) {
                    Segment segment = new Segment();
                    segment.start = segment.end = 0;
                    scene.segments.add(segment);
                }
                Collections.sort(scene.segments);
            }

            // The scan runs from the last segment backwards and extends the first segment whose
            // end does not exceed the offset. That is the rightmost segment the recording can
            // still grow.
            for (int i = scene.segments.size() - 1; i >= 0; i--) {
                Segment segment = scene.segments.get(i);
                if (segmentOffset >= segment.end) {
                    segment.end = segmentOffset;
                    segment.frameIndex = frameIndex;
                    break;
                }
            }

            for (int i = 0; i < scene.segments.size(); ++i) {
                Segment segment = scene.segments.get(i);
                // The trace bar is widened only when a segment was updated within 2 frames of now.
                // Its right edge goes to `frameToX` of that segment's frame, measured from the
                // bar's left.
                if (Math.abs(currentFrame - segment.frameIndex) <= 2) {
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)currentTraceView.getLayoutParams();
                    layoutParams.width = frameToX(segment.frameIndex) - currentTraceLeft;
                    LogUtil.debug("layoutParams.width", segment.frameIndex + ","
                            + currentFrame + ","
                            + layoutParams.width + ","
                            + currentTraceLeft);
                    currentTraceView.setLayoutParams(layoutParams);
                }
            }

        }
    }

    /**
     * Converts a frame to an x position in the trace layout. For example, with 60 frames per item,
     * 96px items and a padding of 540, frame 90 gives 90*96/60 + 540 = 684.
     */
    public final int frameToX(int frameIndex) {
        return (int) (frameIndex * itemWidth * 1.0 / framesPerItem) + paddingStart;
    }

    /**
     * Total item width divided by total frames, equal to `itemWidth / framesPerItem`. For example,
     * 960px over 600 frames gives 1.6.
     */
    public final double pixelsPerFrame() {
        return allScenes.size() * itemWidth / 1.0 / frameCount;
    }

    /**
     * Truncates, so frame 90 with 60 frames per item gives item 1.
     */
    public final int sceneIndexOf(int frameIndex) {
        return (int) (frameIndex / framesPerItem);
    }

    /**
     * Pixel offset of the frame inside its item, usually 0 to `itemWidth`-1. Because truncation
     * happens at two points, the value can differ from the exact offset by a pixel.
     */
    public final int frameOffsetInScene(int frameIndex) {
        return (int)(frameIndex * pixelsPerFrame())
                - sceneIndexOf(frameIndex) * itemWidth;
    }

    /**
     * Finds the frame under the screen centre from the RecyclerView's layout. Past item 0, the
     * item at the centre is `first + paddingStart / itemWidth`, and its screen x adds the fraction
     * of an item already passed. While item 0 is visible, the position of item 1 is used instead.
     * At rest, item 1's left is `paddingStart + itemWidth`, which gives frame 0. Scrolling by s <
     * `itemWidth` gives `s / itemWidth * framesPerItem`. It returns 0 when the needed view is not
     * laid out.
     */
    public final int computeScrollFrame() {
        int frame = 0;
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (first > 0) {
            centerPosition = first + paddingStart / itemWidth;
            // A centre past the last item maps to the last frame.
            if (centerPosition >= allScenes.size()) {
                return frameCount - 1;
            }
            View v = ((LinearLayoutManager)recyclerView.getLayoutManager()).findViewByPosition(centerPosition);
            if (v != null) {
                final int[] array = new int[2];
                v.getLocationOnScreen(array);
                frame = (int)(centerPosition * framesPerItem) + (int)((paddingStart - array[0]) / 1.0 / itemWidth * framesPerItem)
                        + 10;
            }
        } else {
            View v = ((LinearLayoutManager)recyclerView.getLayoutManager()).findViewByPosition(1);
            if (v != null) {
                final int[] array = new int[2];
                v.getLocationOnScreen(array);
                if (array[0] > paddingStart) {
                    frame = (int)((itemWidth - (array[0] - paddingStart)) / 1.0 / itemWidth * framesPerItem);
                } else {
                    frame = (int)((itemWidth + paddingStart - array[0]) / 1.0 / itemWidth * framesPerItem);
                }
            }
        }
        return frame;
    }

    /**
     * Extra pixels added every 40 frames to make up what truncating `scrollStep` lost. With 960px
     * over 600 frames and a step of 6: (int)(1.6*40) - 60 = 4. Nine plain steps and one corrected
     * step then cover the exact 64px.
     */
    public final int computeZoomOffset() {
        return (int)(itemWidth * allScenes.size() / 1.0 / frameCount * 40) - scrollStep * 10;
    }

    /**
     * Extra pixels added every 700 frames. Over 700 frames the plain steps (175×6) and the
     * 40-frame corrections (17×4) cover 1118px, against the exact (int)(1.6*700) = 1120. That
     * leaves 2.
     */
    public final int computeScrollStep() {
        final int step = (int)(itemWidth * allScenes.size() / 1.0 / frameCount * 700)
                - scrollStep * 175 - zoomOffset * 17;
        return step;
    }

    /**
     * `records` is written to the JSON manager after the player is destroyed and before it is set
     * up again.
     */
    public final void resetPlayer() {
        previewPlayer.stop();
        previewPlayer.destroy();
        saveRecordList();
        previewPlayer.setup();
    }

    public final void saveRecordList() {
        ShortFilmJSONManager.INS.setRecordList(records);
    }

    public final void setPlayState(int state) {
        playState = state;
        updatePlayIcon();
    }

    /**
     * Each key is the index of the video's first item in `builtScenes`.
     */
    public final void loadAllPreviews(Map<Integer, LocalScenariosJSONBean> sceneMapBeans) {
        for (Map.Entry<Integer, LocalScenariosJSONBean> entry : sceneMapBeans.entrySet()) {
            loadScenePreviews(builtScenes, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Only video scenarios with a non-empty path are read. On a single-thread executor it seeks to
     * 0, 3, 6... seconds, and to `end - start` for the last item, then scales each frame to the
     * item size. For example, start 2 and end 9.5 give 3 items, sampled at 0, 3 and 7.5. Writes
     * past the end of `scenes` are skipped, since this count comes from `data.start` and
     * `data.end` rather than the duration `buildSceneList` used.
     */
    public final void loadScenePreviews(List<Scene> scenes, int start,
                                   LocalScenariosJSONBean scenariosJSONBean) {
        String path = null;
        float startTime = 0;
        float endTime = 0;
        if ("video".equals(scenariosJSONBean.type)) {
            LocalDataJSONBean data = scenariosJSONBean.data;
            path = data.path;
            startTime = data.start;
            endTime = data.end;
        }
        if (!ValidationUtils.isStringNotEmpty(path)) {
            return;
        }

        VideoReader reader = new VideoReader(path);
        reader.getSourceFrameIndex();
        float beginIndex = startTime;
        float endIndex = endTime;
        Double per = (endIndex - beginIndex) * 1d;
        ExecutorService handler = Executors.newSingleThreadExecutor();
        int sceneCount = (int)((endTime - startTime) / 3.0) + 1;
        handler.execute(new Runnable() {
            @Override
            public void run() {
                int count = sceneCount;
                for (int i = 0; i < count; i++) {
                    // 最后一帧取片段末尾，其余每隔 3 秒取一帧
                    Double seekPos = i == (count - 1)
                            ? per.doubleValue()
                            : i * 3.0d;
                    try {
                        reader.seekToCloset(seekPos);
                    } catch (Exception e) {
                        LogUtil.printException(e);
                    }


                    if (start + i < scenes.size()) {
                        Bitmap bitmap = reader.nextFrame();
                        if (bitmap != null) {
                            Bitmap result = ImageUtil.INS.getFitXYImage(bitmap,
                                    getItemWidth(ShortFilmRecordActivity.this),
                                    getItemHeight(ShortFilmRecordActivity.this), 0);
                            // The source bitmap is recycled only when scaling returned a different
                            // bitmap, so the shown bitmap is not recycled.
                            if (result != bitmap) {
                                bitmap.recycle();
                            }
                            if (result != null) {
                                // The `Scene` objects are shared with `allScenes` through `addAll`
                                // in `initView`, so these thumbnails appear on the timeline.
                                scenes.get(start + i).preview = result;
                            }
                        }
                    }
                }
                reader.close();

                // The refresh is posted to the main looper. It cannot run before `onCreate` has
                // finished, and by then `adapter` is assigned.
                getHandler(ShortFilmRecordActivity.this).post(new Runnable() {
                    @Override
                    public void run() {
                        getAdapter(ShortFilmRecordActivity.this).notifyDataSetChanged();
                    }
                });

                // Each executor runs one task and shuts itself down at the end of it.
                handler.shutdown();
            }
        });
    }

    /**
     * Expands scenarios into timeline items. A photo scenario gives one item per photo. A video
     * gives `(int)(seconds / 3) + 1` empty items, so 7 seconds gives 3. Its first index is
     * recorded for `loadAllPreviews`. Other types add nothing.
     */
    public final List<Scene> buildSceneList(List<LocalScenariosJSONBean> scenariosJSONBeans) {
        List<Scene> scenes1 = new ArrayList<>(scenariosJSONBeans.size());
        int i = 0;
        for (LocalScenariosJSONBean scenariosJSONBean : scenariosJSONBeans) {
            if ("photo".equals(scenariosJSONBean.type)) {
                List<Scene> sceneList = buildPhotoScenes(scenariosJSONBean);
                scenes1.addAll(sceneList);
                i += sceneList.size();
            } else if ("video".equals(scenariosJSONBean.type)) {
                LogUtil.debug("ShortFilmRecordActivity", "duration = " + scenariosJSONBean.duration);
                // 视频每 3 秒占一个条目
                final int sceneCount = (int) (TimeUtils.parseSeconds(scenariosJSONBean.duration) / 3.0) + 1;
                videoSceneCounts.put(i, sceneCount);
                videoScenarios.put(i, scenariosJSONBean);
                for (int j = 0; j < sceneCount; j++) {
                    scenes1.add(new Scene());
                    i++;
                }
            }
        }
        return scenes1;
    }

    /**
     * The preview loading started here writes into `builtScenes` in the background.
     */
    public final void buildScenes(List<LocalScenariosJSONBean> scenariosJSONBeans) {
        builtScenes = buildSceneList(scenariosJSONBeans);
        loadAllPreviews(videoScenarios);
    }

    /**
     * Null scenarios, non-photo types and a null photo list all give an empty list.
     */
    public final List<Scene> buildPhotoScenes(LocalScenariosJSONBean scenariosJSONBean) {
        List<Scene> scenes = new LinkedList<>();
        if (scenariosJSONBean != null) {
            if ("photo".equals(scenariosJSONBean.type)) {
                List<LocalPhotoBean> photos = scenariosJSONBean.data.photos;
                if (photos != null) {
                    for (LocalPhotoBean photo : photos) {
                        Scene scene = new Scene();
                        scene.path = photo.path;
                        scenes.add(scene);
                    }
                }
            }
        }
        return scenes;
    }

    /**
     * The player is rebuilt on every start, and the current volumes are applied. Volume changes in
     * the dialog therefore reach the player only on the next start. Starting from the stopped
     * state also scrolls the timeline back to item 0.
     */
    public final void startPlayback(int frameIndex) {
        if (!surfaceReady) return;
        resetPlayer();
        previewPlayer.prepare(frameIndex);
        previewPlayer.setRecordVolume(recordVolume);
        previewPlayer.setVideoVolume(videoVolume);
        previewPlayer.resume();
        if (playState == 0) {
            recyclerView.scrollToPosition(0);
        }
        setPlayState(1);
    }

    /**
     * Refused while playing, so the user pauses first. Recording and playback then start together
     * at `currentFrame`, and `index` places the clip in `records`.
     */
    public void startRecord(int index) {
        if (playState == 1) {
            ToastUtils2.showShort(MyApplication.getAppContext(), "请暂停之后，使用录音键同时开始录音和播放视频");
            return;
        }

        recordState = 1;
        updateRecordButton();
        updatePlayIcon();
        addRecord(realStartRecord(), index);
        startPlayback(currentFrame);
    }

    /**
     * The recorder is stopped before the player, and the end time is taken from the last drawn
     * frame. The sorted list is then saved to the JSON manager.
     */
    public void stopRecord() {
        recordState = 2;
        updatePlayIcon();
        updateRecordButton();

        realStopRecord();
        pause();
        finishRecordEnd();

        Collections.sort(records);
        ShortFilmJSONManager.INS.setRecordList(records);
    }

    public final void addRecord(String recordPath, int index) {
        // 录到下一段录音的开头时停止
        recordLimitFrame = nextRecordFrame(currentFrame);
        // Start and end both begin at the current time; `onFrameDrawn` moves the end forward as
        // frames are drawn.
        currentRecord = new RecordBean();
        currentRecord.path = recordPath;
        currentRecord.etag = FileMd5Util.getFileMd5(recordPath);

        currentRecord.startTime = currentFrame / 20f;
        currentRecord.endTime = currentFrame / 20f;
        records.add(index, currentRecord);

        // The item index is clamped, so a frame at or past the end still maps to the last item.
        int sceneIndex = sceneIndexOf(currentFrame);
        if (sceneIndex < 0) {
            sceneIndex = 0;
        } else if (sceneIndex >= allScenes.size()) {
            sceneIndex = allScenes.size() - 1;
        }

        int segmentOffset = frameOffsetInScene(currentFrame);
        Scene scene = allScenes.get(sceneIndex);
        int start = frameToX(currentFrame);

        // A zero-length segment and a zero-width trace bar mark the start point; `onFrameDrawn`
        // widens both.
        Segment segment = new Segment();
        segment.start = segment.end = segmentOffset;
        segment.frameIndex = currentFrame;
        scene.segments.add(segment);
        Collections.sort(scene.segments);
        addTraceView(start, 0, index);
    }

    public final void finishRecordEnd() {
        currentRecord.endTime = currentFrame / 20f;
    }

    /**
     * Resets the play state, moves the label and timeline to the end, and releases the player.
     * `resumeFrame` is set to 0, so the next play starts from the beginning.
     */
    public final void finishPreview() {
        setPlayState(0);
        scrollToFrame(frameCount);
        recyclerView.smoothScrollToPosition(allScenes.size() - 1);
        previewPlayer.stop();
        previewPlayer.destroy();

        resumeFrame = 0;
    }

    /**
     * Shows the delete button and the active background for the given index only; -1 clears them
     * all. It assumes `traceViews` is as long as `deleteViews`.
     */
    public final void highlightTrace(int index) {
        for (int i = deleteViews.size() - 1; i >= 0; i--) {
            if (index == i) {
                deleteViews.get(i).setVisibility(View.VISIBLE);
                traceViews.get(i).traceBar.setBackgroundResource(R.drawable.shape_record_back_active);
            } else {
                deleteViews.get(i).setVisibility(View.GONE);
                traceViews.get(i).traceBar.setBackgroundResource(R.drawable.shape_record_back);
            }
        }
    }

    // 选中包含该帧的录音段并更新录音按钮
    public final void selectRecordAt(int frameIndex) {
        // The loop breaks on the first record whose time range contains the frame. If none does,
        // the visible state is left by the last record's else branch, showing the record button
        // with nothing highlighted.
        float recordTime = frameIndex / 20f;
        if (!ValidationUtils.isCollectionEmpty(records)) {
            for (RecordBean recordBean : records) {
                if (recordTime >= recordBean.startTime && recordTime <= recordBean.endTime) {
                    recordButton.setVisibility(View.INVISIBLE);
                    recordHintText.setVisibility(View.INVISIBLE);
                    highlightTrace(records.indexOf(recordBean));

                    // An event fires whenever the selected record's start differs from the last
                    // selected one, starting from -1. The flag adds one extra event per page visit
                    // when the record at 0 is selected again.
                    if (!firstStartTracked && lastRecordStart == 0 && recordBean.startTime == lastRecordStart) {
                        StatUtil.onEvent(53820002, eventParams);
                        firstStartTracked = true;
                    }
                    if (recordBean.startTime != lastRecordStart) {
                        lastRecordStart = recordBean.startTime;
                        StatUtil.onEvent(53820002, eventParams);
                    }

                    currentRecord = recordBean;
                    break;
                } else {
                    recordButton.setVisibility(View.VISIBLE);
                    recordHintText.setVisibility(View.VISIBLE);
                    highlightTrace(-1);
                }
            }
        } else {
            updateRecordButton();
        }
    }

    /**
     * The play button is hidden while recording, so play cannot be toggled then.
     */
    public final void updatePlayIcon() {
        if (playState == 1) {
            playPauseImage.setImageResource(R.drawable.ic_record_pause);
        } else {
            playPauseImage.setImageResource(R.drawable.ic_record_play);
        }
        if (recordState == 1) {
            playPauseImage.setVisibility(View.INVISIBLE);
        } else {
            playPauseImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both controls are shown again, so a caller that hid them for a selected record must hide
     * them after calling this.
     */
    public final void updateRecordButton() {
        recordButton.setVisibility(View.VISIBLE);
        recordHintText.setVisibility(View.VISIBLE);
        if (recordState == 1) {
            recordButton.setImageResource(R.drawable.ic_record_circle_active);
            recordHintText.setText(R.string.click_stop);
        } else {
            recordButton.setImageResource(R.drawable.ic_record_circle);
            recordHintText.setText(R.string.hold_down_record);
        }
    }

    /**
     * Frames are turned into whole seconds by multiplying by 0.05 and truncating; for example,
     * 1234 frames become 61.
     */
    public final void updateTimeLabel(final int frameIndex) {
        String duration = MediaTimeUtil.formatLongDuration((long) (frameCount * 0.05));
        String current = MediaTimeUtil.formatLongDuration((long) (frameIndex * 0.05));
        if (timeText != null) {
            timeText.setText(current + "/"
                    + duration);
        }
    }

    /**
     * The volume control shows only when not recording and the frame lies inside some record.
     */
    public final void updateVolumeButton(int frameIndex) {
        final float recordTime = frameIndex / 20f;
        if (recordState == 1) {
            volumeText.setVisibility(View.INVISIBLE);
        } else {
            if (ValidationUtils.isCollectionNotEmpty(records)) {
                for (RecordBean recordBean : records) {
                    if (recordTime >= recordBean.startTime && recordTime <= recordBean.endTime) {
                        volumeText.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        volumeText.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                volumeText.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Called once per drawn frame. Multiples of 700 take the long correction, other multiples of
     * 40 take `zoomOffset`, and other multiples of 4 take the plain step. Frame 0 skips the first
     * two cases and scrolls by `scrollStep`.
     */
    public final void scrollToFrame(final int frameIndex) {
        if (frameCount > 0) {
            if (frameIndex != 0 && frameIndex % 700 == 0) {
                recyclerView.smoothScrollBy(scrollStep + computeScrollStep(), 0);
            } else if (frameIndex != 0 && frameIndex % 40 == 0) {
                recyclerView.smoothScrollBy(scrollStep + zoomOffset, 0);
            } else {
                if (frameIndex % 4 == 0) recyclerView.smoothScrollBy(scrollStep, 0);
            }
            updateTimeLabel(frameIndex);
        }
    }

    /**
     * The frame is kept in `resumeFrame` so play can continue from it. The player is released
     * rather than held paused.
     */
    public final void pause() {
        if (!surfaceReady) return;
        resumeFrame = currentFrame;
        setPlayState(2);
        previewPlayer.stop();
        previewPlayer.destroy();
    }

    // 初始化总帧数和滚动参数，并还原已保存的录音
    public final void setupPreview() {
        // `frameCount` is read only after `setup`.
        if (previewPlayer != null) {
            previewPlayer.setup();
            frameCount = previewPlayer.getFrameCount();
        }
        updateTimeLabel(0);

        // These depend on `allScenes` from `initView`. For example, 600 frames over 10 items give
        // 60 frames per item.
        framesPerItem = frameCount / 1d / allScenes.size();
        scrollStep = (int) (itemWidth * allScenes.size() / (frameCount * 0.25));
        zoomOffset = computeZoomOffset();

        ShortFilmJSONManager jsonManager = ShortFilmJSONManager.INS;
        if (!ValidationUtils.isCollectionNotEmpty(jsonManager.getRecordBeanList())) {
            return;
        }
        records = jsonManager.getRecordBeanList();
        if (!ValidationUtils.isCollectionNotEmpty(records)) {
            return;
        }

        // Records whose start or end frame is not below `frameCount` are dropped. A record inside
        // one item gets one segment. A record across items gets a segment from its start to the
        // item end, full segments in between, and one from 0 to its end. For example, with 60
        // frames per item and 96px, frames 50 to 130 give item 0 from 80 to 96, item 1 from 0 to
        // 96 and item 2 from 0 to 16. The trace bar is 128px wide.
        Iterator<RecordBean> iterator = records.iterator();
        while (iterator.hasNext()) {
            RecordBean recordBean = iterator.next();
            int start = (int) (recordBean.startTime * 20);
            int end = (int) (recordBean.endTime * 20);
            if (!(start < frameCount && end < frameCount)) {
                iterator.remove();
                continue;
            }

            int startScene = sceneIndexOf(start);
            int startSegmentOffset = frameOffsetInScene(start);

            int endScene = sceneIndexOf(end);
            int endSegmentOffset = frameOffsetInScene(end);

            if (startScene == endScene) {
                Segment segment = new Segment();
                segment.start = startSegmentOffset;
                segment.end = endSegmentOffset;
                segment.frameIndex = end;
                allScenes.get(startScene).segments.add(segment);
                int traceLeft = frameToX(start);
                int traceWidth = (int)(pixelsPerFrame() * (end - start));
                addTraceView(traceLeft, traceWidth, -1);
            } else {
                Segment segment = new Segment();
                segment.start = startSegmentOffset;
                segment.end = itemWidth;
                segment.frameIndex = start;

                allScenes.get(startScene).segments.add(segment);
                Segment segment2 = new Segment();
                segment2.start = 0;
                segment2.end = endSegmentOffset;
                segment2.frameIndex = end;

                allScenes.get(endScene).segments.add(segment2);
                for (startScene += 1; startScene < endScene; startScene++) {
                    Segment segment1 = new Segment();
                    segment1.start = 0;
                    segment1.end = itemWidth;
                    // Each middle segment's frame is the first frame of the next item.
                    segment1.frameIndex = (int)(framesPerItem * (startScene + 1));
                    allScenes.get(startScene).segments.add(segment1);
                }

                int traceLeft = frameToX(start);
                int traceWidth = (int)(pixelsPerFrame() * (end - start));
                addTraceView(traceLeft, traceWidth, -1);
            }
        }
        adapter.notifyDataSetChanged();
        if (ValidationUtils.isCollectionNotEmpty(records)) {
            // When the first record starts at 0, it is made current and its delete icon shown,
            // because the timeline opens at frame 0.
            if (0f == records.get(0).startTime) {
                recordButton.setVisibility(View.INVISIBLE);
                recordHintText.setVisibility(View.INVISIBLE);
                deleteViews.get(0).deleteIcon.setVisibility(View.VISIBLE);
                currentRecord = records.get(0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A recording in progress is finished; otherwise the player is released.
        if (recordState == 1) {
            stopRecord();
        } else {
            pause();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The player is destroyed after `super.finish()`, when present.
        if (previewPlayer != null) previewPlayer.destroy();
    }

    public final void initView() {
        topBar = findViewById(R.id.topbar);
        topBar.getLeftBtn()
                .setBackgroundResource(R.drawable.background_title);
        topBar.setRightIcon(getResources().getDrawable(R.drawable.ic_main_close), "");
        // Both top-bar buttons send their own event and finish, unless a recording is in progress.
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StatUtil.onEvent(52112002, eventParams);
                if (getRecordState(ShortFilmRecordActivity.this) == 1) {
                    ToastUtils2.showShort(MyApplication.getAppContext(), "正在录音");
                } else {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StatUtil.onEvent(52112003, eventParams);
                if (getRecordState(ShortFilmRecordActivity.this) == 1) {
                    ToastUtils2.showShort(MyApplication.getAppContext(), "正在录音");
                } else {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        coverImage = findViewById(R.id.user_cover);
        traceLayout = findViewById(R.id.add_rlayout);
        deleteLayout = findViewById(R.id.delete_rlayout);

        previewPlayer = findViewById(R.id.preview_player);
        // Runs once after the first layout, then removes itself. It sets the player's height to
        // 16:9 of its width (1080 gives 607) and the cover to the same height.
        previewPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = getPlayer(ShortFilmRecordActivity.this).getWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        getPlayer(ShortFilmRecordActivity.this).getLayoutParams();
                layoutParams.width = width;
                int height = (int)(width * 9.0 / 16.0);
                layoutParams.height = height;
                getPlayer(ShortFilmRecordActivity.this).setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams)
                        getCoverImage(ShortFilmRecordActivity.this).getLayoutParams();
                coverParams.height = layoutParams.height;
                getCoverImage(ShortFilmRecordActivity.this).setLayoutParams(coverParams);
                getPlayer(ShortFilmRecordActivity.this).getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        });
        previewPlayer.setRenderContext(renderManager.getRenderContext());

        previewPlayer.setListener(this);
        volumeText = (TextView) findViewById(R.id.shadow_tv);
        volumeText.setOnClickListener(this);

        findViewById(R.id.btn_media_file).setOnClickListener(this);

        playPauseImage = (ImageView) findViewById(R.id.play_pause_imgbtn);
        recordHintText = (TextView) findViewById(R.id.record_hint_tv);
        timeText = (TextView) findViewById(R.id.time_tv);

        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        traceScrollView = (RecordHorizontalScrollView) findViewById(R.id.top_traces);
        scaleScrollView = (RecordHorizontalScrollView) findViewById(R.id.scrollview);

        recyclerView.addScrollView(traceScrollView);
        recyclerView.addScrollView(scaleScrollView);

        // When a head scenario exists, two items showing its image come first, followed by the
        // photo and video items.
        allScenes = new LinkedList<>();
        ShortFilmJSONManager jsonManager = ShortFilmJSONManager.INS;
        if (jsonManager.getHeadScenario() != null) {
            Scene photoScene = new Scene();
            photoScene.path =  jsonManager.getHeadScenario().vista_path;
            Scene photoScene1 = new Scene();
            photoScene1.path =  jsonManager.getHeadScenario().vista_path;
            allScenes.add(photoScene);
            allScenes.add(photoScene1);
        }
        if (jsonManager.getShortFilmJSON() != null) {
            buildScenes(jsonManager.getShortFilmJSON().scenarios);
        }
        allScenes.addAll(builtScenes);
        // The cover shows the first item's image only when its path names an existing file.
        if (allScenes.size() > 0 && allScenes.get(0) != null && allScenes.get(0).path != null) {
            File coverFile = new File(allScenes.get(0).path);
            if (coverFile.exists()) {
                ImageLoader.loadLocalFile(this, coverFile.getAbsolutePath(), 0,  coverImage);
            }
        }

        adapter = new MyAdapter(allScenes);
        recyclerView.setAdapter(adapter);
        // Every scroll offset is copied to both horizontal scroll views, keeping traces and scale
        // aligned with the thumbnails. When neither playing nor recording, the scroll comes from
        // the user. The frame at the centre then drives selection, time label and volume control.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                getBottomScroll(ShortFilmRecordActivity.this).
                        smoothScrollBy(dx, dy);
                getTopScroll(ShortFilmRecordActivity.this).
                        smoothScrollBy(dx, dy);
                if (getPlayState(ShortFilmRecordActivity.this) != 1
                        && getRecordState(ShortFilmRecordActivity.this) != 1) {
                    ((LinearLayoutManager)getRecycleView(ShortFilmRecordActivity.this).
                            getLayoutManager()).findFirstVisibleItemPosition();
                    int frameIndex = currentScrollFrameOf(ShortFilmRecordActivity.this);
                    selectRecordOf(ShortFilmRecordActivity.this, frameIndex);
                    updateTimeLabelOf(ShortFilmRecordActivity.this, frameIndex);
                    updateVolumeButtonOf(ShortFilmRecordActivity.this, frameIndex);
                }
            }
        });

        // While recording, touches are consumed, so the timeline cannot be dragged. Otherwise a
        // drag pauses playback and sets `userScrolled`, and `false` is returned so the
        // RecyclerView still scrolls.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getRecordState(ShortFilmRecordActivity.this) == 1)
                    return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        pausePlayback(ShortFilmRecordActivity.this);
                        setScrolling(ShortFilmRecordActivity.this, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        StatUtil.onEvent(52112005, eventParams);
                        break;
                }
                return false;
            }
        });
        recordButton = (ImageView) findViewById(R.id.record_btn);
        recordButton.setOnClickListener(this);

        LinearLayout left = (LinearLayout) findViewById(R.id.linear_tamp);
        // Each strip gets a spacer of twice `paddingStart` plus one `itemWidth` view per item.
        // This matches the RecyclerView's width of left padding, items and right padding.
        left.addView(new TextView(this), paddingStart * 2, AppUtil.dp2px(32f));
        for (int i = 0; i < allScenes.size(); i++) {
            left.addView(new View(this), itemWidth, AppUtil.dp2px(32f));
        }

        LinearLayout right = (LinearLayout) findViewById(R.id.linear_tamp1);
        right.addView(new TextView(this), paddingStart * 2, AppUtil.dp2px(24f));
        for (int i = 0; i < allScenes.size(); i++) {
            right.addView(new View(this), itemWidth, AppUtil.dp2px(24f));
        }
    }

    /**
     * Binds each `Scene` to an item view and adds the left or right padding that lets the first
     * and last items reach the screen centre.
     */
    public class MyAdapter extends BaseQuickAdapter<Scene, BaseViewHolder> {
        public MyAdapter(List<Scene> data) {
            this(R.layout.item_video_editor, data);
        }

        public MyAdapter(int layoutResId, @Nullable List<Scene> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Scene item) {
            // An image path takes precedence over a decoded video thumbnail; with neither, the
            // image view is not set.
            if (ValidationUtils.isStringNotEmpty(item.path)) {
                ImageLoader.loadLocalFile(ShortFilmRecordActivity.this, item.path,
                        0, ((ImageView) helper.getView(R.id.iv_scenarios)));
            } else if (item.preview != null) {
                ((ImageView) helper.getView(R.id.iv_scenarios))
                        .setImageBitmap(item.preview);
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Only item 0 gets the left padding and only the last item gets the right padding; the
            // rest hide both.
            if (position == 0) {
                View lv = (holder.getView(R.id.layout_padding_left));
                ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
                layoutParams.width = getPaddingStart(ShortFilmRecordActivity.this);
                lv.setLayoutParams(layoutParams);
                lv.setVisibility(View.VISIBLE);
            } else if (position == getScenes(ShortFilmRecordActivity.this).size() - 1) {
                View rv = (holder.getView(R.id.layout_padding_right));
                ViewGroup.LayoutParams layoutParams = rv.getLayoutParams();
                layoutParams.width = getPaddingStart(ShortFilmRecordActivity.this);
                rv.setLayoutParams(layoutParams);
                rv.setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.layout_padding_left).setVisibility(View.GONE);
                holder.getView(R.id.layout_padding_right).setVisibility(View.GONE);
            }
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shadow_tv:
                showVolumeDialog();
                StatUtil.onEvent(53820001, eventParams);
                break;
            case R.id.btn_media_file:// 播放暂停按钮

                coverImage.setVisibility(View.GONE);
                // Repeated taps are blocked for one second.
                RichTextHelper.disableViewForDuration(v, 1000L);
                if (playState == 1) {
                    StatUtil.onEvent(52112010);
                    pause();
                    // After pausing, the record under the current frame is selected, unless
                    // recording.
                    if (recordState != 1) {
                        selectRecordAt(currentFrame);
                    }
                } else {
                    StatUtil.onEvent(52112004, eventParams);
                    // After a drag, play starts from the frame at the screen centre and stores it
                    // in `currentFrame`. Otherwise it resumes from `resumeFrame`.
                    if (userScrolled) {
                        startPlayback(currentFrame = computeScrollFrame());
                    } else {
                        startPlayback(resumeFrame);
                    }
                    if (recordState != 1) {
                        recordButton.setVisibility(View.INVISIBLE);
                        recordHintText.setVisibility(View.INVISIBLE);
                        highlightTrace(-1);
                    }
                    userScrolled = false;
                }
                break;
            case R.id.record_btn:
                // Frames past the last item cannot start or stop a recording.
                if (sceneIndexOf(currentFrame) >= allScenes.size()) {
                    break;
                }
                coverImage.setVisibility(View.GONE);

                RichTextHelper.disableViewForDuration(v, 1000L);

                if (recordState == 1) {
                    StatUtil.onEvent(52112007, eventParams);
                    stopRecord();
                } else {
                    StatUtil.onEvent(52112006, eventParams);
                    if (userScrolled) {
                        currentFrame = computeScrollFrame();
                    }
                    // The insertion index counts the records that end before the current frame.
                    // For example, ends at 2.0s and 6.0s with frame 100 (5.0s) give index 1. A
                    // frame exactly at a record's end shows a message and returns, tracking the
                    // click first because the final call is skipped.
                    int index = 0;
                    float timeTemp = (float)currentFrame / FRAME_PER_SEC;
                    for (int i = 0; i < records.size(); i++) {
                        if (currentFrame > records.get(i).endTime * FRAME_PER_SEC) {
                            index = i + 1;
                        } else if (timeTemp == (records.get(i).endTime)){
                            ToastUtils2.showMessage(getString(R.string.is_record_sound2));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                    startRecord(index);
                    userScrolled = false;
                }
                break;
            case R.id.delete_btn:
                StatUtil.onEvent(52112009, eventParams);
                // `currentRecord` is removed from `records`, `traceViews` and `deleteViews` at the
                // same index, keeping them aligned. Segments whose frame falls within its frame
                // range, widened by one frame each side, are then removed from every item.
                int index = records.indexOf(currentRecord);
                records.remove(index);
                RecordTraceView removeView = traceViews.get(index);
                RecordDeleteView removeDeleteView = deleteViews.get(index);
                traceLayout.removeView(removeView);
                deleteLayout.removeView(removeDeleteView);
                traceViews.remove(index);
                deleteViews.remove(index);
                for (int i = 0; i < traceViews.size(); i++) {
                    traceViews.get(i).titleText.setText(getString(R.string.record_text) + (i + 1));
                }
                for (Scene scene : allScenes) {
                    for (Iterator<Segment> iterator = scene.segments.iterator();
                         iterator.hasNext();) {
                        Segment segment = iterator.next();
                        int stampPos = segment.frameIndex;
                        if (stampPos <= (int)(currentRecord.endTime * FRAME_PER_SEC + 1)
                                && stampPos >= (int)(currentRecord.startTime * FRAME_PER_SEC - 1)) {
                            iterator.remove();
                        }
                    }
                }
                ShortFilmJSONManager.INS.setRecordList(records);
                // The list is saved and the player rebuilt without the deleted clip.
                resetPlayer();
                recordButton.setVisibility(View.VISIBLE);
                recordHintText.setVisibility(View.VISIBLE);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The seek bars start from the JSON volumes (0 to 1, shown as 0 to 100). Moving one writes
     * progress/100 to the JSON and to the field, and the player picks the field up at the next
     * `startPlayback`. After `show()` returns, a posted runnable sets both bars again from the
     * fields.
     */
    public final void showVolumeDialog() {
        VolumePopDialog dialog = new VolumePopDialog(this, "short");
        dialog.show();
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        if (manager.getShortFilmJSON() != null) {
            recordVolume = manager.getShortFilmJSON().recordVolume;
            dialog.voiceSeekBar.setProgress((int) (recordVolume * 100.0));
        }
        dialog.voiceSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
                if (manager.getShortFilmJSON() != null) {
                    manager.getShortFilmJSON().recordVolume = progress / 100.0F;
                }
                setRecordVolume(ShortFilmRecordActivity.this, progress / 100.0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar bar) {
                StatUtil.onEvent(53820005, getEventParams(ShortFilmRecordActivity.this));
                SensorsDataAutoTrackHelper.trackViewOnClick(bar);
            }
        });
        if (manager.getShortFilmJSON() != null) {
            videoVolume = manager.getShortFilmJSON().videoVolume;
            dialog.musicSeekBar.setProgress((int) (videoVolume * 100.0));
        }
        dialog.musicSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
                if (manager.getShortFilmJSON() != null) {
                    manager.getShortFilmJSON().videoVolume = progress / 100.0F;
                }
                setVideoVolume(ShortFilmRecordActivity.this, progress / 100.0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar bar) {
                StatUtil.onEvent(53820004, getEventParams(ShortFilmRecordActivity.this));
                SensorsDataAutoTrackHelper.trackViewOnClick(bar);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.voiceSeekBar.setProgress((int) (getRecordVolume(ShortFilmRecordActivity.this) * 100.0));
                dialog.musicSeekBar.setProgress((int) (getVideoVolume(ShortFilmRecordActivity.this) * 100.0));
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable() {
        surfaceReady = true;
        if (previewPlayer != null) {
            previewPlayer.setupDrawThread();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setupPreviewOf(ShortFilmRecordActivity.this);
            }
        });
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        surfaceReady = false;
        if (previewPlayer != null) {
            previewPlayer.destroy();
            previewPlayer.destroyDrawThread();
        }
    }

    /**
     * Static helpers that read or change instance state; the anonymous listeners and the
     * preview-loading task call them with the activity.
     */
    public static void pausePlayback(ShortFilmRecordActivity shortFilmRecordActivity) {
        shortFilmRecordActivity.pause();
    }

    public static boolean setScrolling(ShortFilmRecordActivity shortFilmRecordActivity, boolean v) {
        return shortFilmRecordActivity.userScrolled = v;
    }

    public static int currentScrollFrameOf(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.computeScrollFrame();
    }

    public static void selectRecordOf(ShortFilmRecordActivity shortFilmRecordActivity,
                                int frameIndex) {
        shortFilmRecordActivity.selectRecordAt(frameIndex);
    }

    public static void updateTimeLabelOf(ShortFilmRecordActivity shortFilmRecordActivity, int frameIndex) {
        shortFilmRecordActivity.updateTimeLabel(frameIndex);
    }

    public static void updateVolumeButtonOf(ShortFilmRecordActivity shortFilmRecordActivity, int frameIndex) {
        shortFilmRecordActivity.updateVolumeButton(frameIndex);
    }

    /**
     * Records microphone audio as AAC in MPEG-4 at 48kHz and 96kbps to a new UUID-named file under
     * the external directory. An existing file is deleted, and a missing parent directory is
     * created. The calls follow MediaRecorder's required order: source, format, encoder, output,
     * prepare, start. It returns null when the recorder throws.
     */
    public String realStartRecord() {
        String path = AppConfig.externalDir + ResourcePaths.renderAacPath(AppUtil.getUUID());
        File recAudioFile = new File(path);
        if (recAudioFile.exists()) {
            recAudioFile.delete();
        } else {
            FileUtil.mkParentDir(path);
        }

        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }

        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(48000);
            mediaRecorder.setAudioEncodingBitRate(96000);
            mediaRecorder.setOutputFile(path);

            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException ex1) {
            LogUtil.log("call startAmr(File mRecAudioFile) failed!" + ex1.getMessage());
            return null;
        } catch (IOException ex2) {
            LogUtil.log("call startAmr(File mRecAudioFile) failed!" + ex2.getMessage());
            return null;
        }
        return path;
    }

    /**
     * `MediaRecorder.stop` throws a RuntimeException when no valid data was recorded. Then the
     * recorder is reset before release. Either way it is set to null, so the next recording
     * creates a fresh one.
     */
    public void realStopRecord() {
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        } catch (RuntimeException ex) {
            LogUtil.debug("ShortFilmRecordActivity", ex.getMessage());
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public static void setupPreviewOf(ShortFilmRecordActivity shortFilmRecordActivity) {
        shortFilmRecordActivity.setupPreview();
    }

    public static RecordRecycleView getRecycleView(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.recyclerView;
    }

    public static MyAdapter getAdapter(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.adapter;
    }

    public static RecordHorizontalScrollView getBottomScroll(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.traceScrollView;
    }

    public static RecordHorizontalScrollView getTopScroll(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.scaleScrollView;
    }

    public static Handler getHandler(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.mainHandler;
    }

    public static PreviewPlayer getPlayer(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.previewPlayer;
    }

    public static ImageView getCoverImage(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.coverImage;
    }

    public static int getItemWidth(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.itemWidth;
    }

    public static int getItemHeight(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.itemHeight;
    }

    public static List<Scene> getScenes(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.allScenes;
    }

    public static int getPaddingStart(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.paddingStart;
    }
    public static int getPlayState(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.playState;
    }
    public static int getRecordState(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.recordState;
    }
    public static double getRecordVolume(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.recordVolume;
    }
    /**
     * Only the field changes; the player receives it at the next `startPlayback`.
     */
    public static double setRecordVolume(ShortFilmRecordActivity shortFilmRecordActivity, double val ) {
        return shortFilmRecordActivity.recordVolume = val;
    }
    public static double getVideoVolume(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.videoVolume;
    }
    public static double setVideoVolume(ShortFilmRecordActivity shortFilmRecordActivity, double val) {
        return shortFilmRecordActivity.videoVolume = val;
    }

    public static Map getEventParams(ShortFilmRecordActivity shortFilmRecordActivity) {
        return shortFilmRecordActivity.eventParams;
    }

    /**
     * Starts this screen for a result with request code 4400.
     */
    public static void showActivity(Activity activity) {
        Intent intent = new Intent(activity, ShortFilmRecordActivity.class);
        activity.startActivityForResult(intent, 4400);
    }

}
