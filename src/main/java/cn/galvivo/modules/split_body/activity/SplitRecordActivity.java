/*
 * Records audio takes from the microphone while a rendered video plays, and shows each take as a
 * bar on a scrolling thumbnail timeline. The preview player reports every drawn frame through
 * didDrawFrame, which posts handleDrawnFrame to the main thread. That handler scrolls the
 * timeline, grows the segment and trace of the take being recorded, and stops playback or
 * recording at the last frame or at the recording's frame limit. Time is counted in frames at 20
 * per second, and frames map to timeline pixels through mFramesPerItem and the item width. Records
 * live in mRecordBeanList, which is handed to SplitBodySingleManager and kept at the same indexes
 * as the trace and delete view lists. initView builds the timeline items, while the frame count
 * and restored records are set up in initTimeline only after the player's surface is ready.
 */
package cn.galvivo.modules.split_body.activity;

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

import app.config.AppConfig;
import app.util2.ImageLoader;
import app.config2.MattingSession;
import app.media3.ResourcePaths;
import app.richtext.RichTextHelper;
import app.draft.MediaTimeUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.renderer.PreviewPlayer;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.renderer.renderer.matting.MattingRenderContext;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the player's listener for ready, surface and frame callbacks, and as the click handler
 * for the record, play, delete and volume buttons.
 */
public class SplitRecordActivity extends BaseActivity implements PreviewPlayer.Listener, View.OnClickListener {
   /**
    * finish sets this result, passing the literal 666, only when the shared manager holds at least
    * one record.
    */
   public static final int RESULT_CODE = 666;
   public ImageView recordStateIcon;
   public TextView mTvMediaProgress;
   public ImageView ivRecord;
   public TextView mTvRecordHint;
   public TextView mTvVolume;
   public RecordHorizontalScrollView shortyScrollView;
   public RecordHorizontalScrollView tallyScrollView;
   public RecordRecycleView recyclerView;
   public ImageView ivThumbnail;
   public RelativeLayout traceContainer;
   public RelativeLayout deleteContainer;
   public MyAdapter adapter;
   public List<TimelineItem> timelineItems;
   public boolean isUserScroll;
   /**
    * Half the screen width in pixels; the first and last timeline items are padded by it so the
    * screen centre acts as the playhead, and every trace left margin is shifted by it.
    */
   public int screenWidthHalf;
   /**
    * Width in pixels of one timeline item (32 dp), set in onCreate before initView builds the
    * ruler cells with it.
    */
   public int mTiemLineItemWidth;
   public int mTiemLineItemMargin;
   /**
    * Frames covered by one timeline item, totalFrames divided by the item count; 400 frames over
    * 10 items gives 40.
    */
   public double mFramesPerItem;
   /**
    * Whole pixels scrolled on every 4th frame; the fraction lost to truncation is made up by the
    * medium and large distances.
    */
   public int mTimeLineOnceScrollDistance;
   public int mTimeLineMediumRightScrollDistance;
   /**
    * Item index estimated to sit under the screen centre, written as a side effect of
    * getRenderFrameIndexFromTimeLine.
    */
   public int traceOffsetX;
   /**
    * Record being made, or the one last selected under the playhead; the delete button removes
    * this bean.
    */
   public RecordBean mCurrentRecordBean;
   public MediaRecorder mMediaRecorder;
   /**
    * Frame at which the current recording is stopped, taken from getRecordMaxFrameIndex when the
    * take starts.
    */
   public int mRecordMaxFrameIndex;
   /**
    * Trace view created most recently; handleDrawnFrame widens it while recording, measuring from
    * mRecordTraceLeftMargin.
    */
   public RecordTraceView mRecordTraceView;
   public int mRecordTraceLeftMargin;
   public MattingRenderContext mRenderMattingContext;
   public PreviewPlayer previewPlayer;
   public int totalFrames;
   /**
    * Last frame reported by the player; written on the drawing thread in didDrawFrame and read on
    * the main thread as the record start and pause point.
    */
   public int mRenderFrameIndex;
   public TopBar mTopBar;
   /**
    * Set while the player's surface exists; startPreview and pause return early while it is false.
    * It is volatile so writes from the surface callbacks are seen on other threads.
    */
   public volatile boolean isReady = false;
   /**
    * Frame that playback resumes from when the timeline was not dragged; pause saves it and
    * stopPreview resets it to 0.
    */
   public int lastRenderFrameIndex = 0;
   public Handler handler = new Handler();
   /**
    * 0 when stopped, 1 while playing, 2 when paused, as set by stopPreview, startPreview and
    * pause.
    */
   public int playState = 0;
   /**
    * 0 before any take, 1 while the microphone records, 2 after stopRecord.
    */
   public int recordState = 0;
   /**
    * Records of this session; initTimeline, stopRecord and deletion make it the same list object
    * as the manager's, so changes show there too.
    */
   public List<RecordBean> mRecordBeanList = new LinkedList<>();
   /**
    * Volumes from 0 to 1, passed to the player in startPreview; they stay 0.5 until
    * showVolumeDialog loads the manager's values.
    */
   public double mBgmVolume = 0.5;
   public double mVoiceVolume = 0.5;
   /**
    * Start time of the record last found under the playhead by updateRecordPlayStatus.
    */
   public float lastSegmentStartTime = 0.0F;
   public boolean reachStartTime = false;
   /**
    * Video entries keyed by the index of their first item in mTiemLineItems;
    * loadEffectTimelineItemsImage reads it to start thumbnail jobs.
    */
   public Map<Integer, MediaInfo> mItems = new LinkedHashMap<>();
   /**
    * Items built from the body media; the same objects are appended to timelineItems, so
    * thumbnails written into them show in the adapter.
    */
   public List<TimelineItem> mTiemLineItems = new ArrayList<>();
   public Map<Integer, Integer> mItemThumbnailCountMap = new LinkedHashMap<>();
   /**
    * Trace bars and delete buttons, one of each per record, kept at the same indexes as
    * mRecordBeanList.
    */
   public ArrayList<RecordTraceView> mTraceViewList = new ArrayList<>();
   public ArrayList<RecordDeleteView> mRecordDeleteViewList = new ArrayList<>();

   // Runs on the main thread for every frame drawn by the preview player.
   private void handleDrawnFrame(int frameIndex) {
      // This scrolls by the frame it was posted with, so every frame's step in scrollTimeline is
      // taken once.
      this.scrollTimeline(frameIndex);
      // Reaching totalFrames ends playback, and an open take is stopped with it.
      if (frameIndex == this.totalFrames) {
         this.stopPreview();
         if (this.recordState == 1) {
            this.stopRecord();
         }
      }

      // The volume button follows whether this frame lies inside a record.
      this.updateVolumeButton(frameIndex);
      if (this.recordState == 1) {
         // A take stops at the limit set in createRecordSegment. The rest of this block still runs
         // for this frame, so the segment and trace reach the stop frame.
         if (frameIndex >= this.mRecordMaxFrameIndex) {
            LogUtil.debug("SplitRecordActivity", "willDrawFrame stopRecord = " + this.mRecordMaxFrameIndex);
            this.stopRecord();
         }

         RecordBean bean = this.mCurrentRecordBean;
         int renderFrameIndex = frameIndex;
         // End time follows the drawn frame at 20 frames per second: frame 130 gives 6.5 s.
         bean.endTime = renderFrameIndex / 20.0F;
         // Item position and pixel offset inside it; with 40 frames per 96-pixel item, frame 100
         // is item 2 at offset 240 - 192 = 48.
         int position = this.getTimelineItemPositionFromRenderFrameIndex(renderFrameIndex);
         int offsetX = this.getTimelineItemPixelOffsetXFromRenderFrameIndex(renderFrameIndex);
         TimelineItem item = this.timelineItems.get(position);
         boolean hasSegments = ValidationUtils.isCollectionNotEmpty(item.segments);
         int i = 0;
         // An item entered for the first time gets a zero segment at its left edge, which the loop
         // below then stretches to offsetX.
         if (!hasSegments) {
            TimelineItem.RecordSegment segment = new TimelineItem.RecordSegment();
            segment.endFrame = 0;
            segment.startFrame = 0;
            item.segments.add(segment);
         } else if (offsetX <= 1) {
            if (item.segments.get(0).startFrame != 0) {
               TimelineItem.RecordSegment segment = new TimelineItem.RecordSegment();
               segment.endFrame = 0;
               segment.startFrame = 0;
               item.segments.add(segment);
            }

            Collections.sort(item.segments);
         }

         // Searching from the right, the first segment ending at or left of offsetX is extended to
         // it and tagged with this frame; segments lying to its right stay untouched.
         for (int j = item.segments.size() - 1; j >= 0; j--) {
            TimelineItem.RecordSegment segment = item.segments.get(j);
            if (offsetX >= segment.endFrame) {
               segment.endFrame = offsetX;
               segment.frameIndex = frameIndex;
               break;
            }
         }

         // Any segment tagged within 2 frames of this frame sets the trace width to its trace
         // position minus the trace's left margin, which grows the current trace as frames pass.
         for (; i < item.segments.size(); i++) {
            TimelineItem.RecordSegment segment = item.segments.get(i);
            if (Math.abs(frameIndex - segment.frameIndex) <= 2) {
               RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mRecordTraceView.getLayoutParams();
               layoutParams.width = this.getTraceLeftMargin(segment.frameIndex) - this.mRecordTraceLeftMargin;
               LogUtil.debug("layoutParams.width", segment.frameIndex + "," + this.mRenderFrameIndex + "," + layoutParams.width + "," + this.mRecordTraceLeftMargin);
               this.mRecordTraceView.setLayoutParams(layoutParams);
            }
         }
      }
   }

   /**
    * Starts this activity with request code 4393; the caller gets RESULT_CODE back when records
    * exist.
    */
   public static void showActivityForResult(Activity activity) {
      activity.startActivityForResult(new Intent(activity, SplitRecordActivity.class), 4393);
   }

   /**
    * Frames become pixels through the item width over mFramesPerItem, then are shifted by half the
    * screen. Frame 100 with 96-pixel items of 40 frames and a 540-pixel half gives 240 + 540 =
    * 780.
    */
   public final int getTraceLeftMargin(int frameIndex) {
      return (int) (frameIndex * this.mTiemLineItemWidth * 1.0 / this.mFramesPerItem) + this.screenWidthHalf;
   }

   /**
    * Returns the start frame of the first record, in RecordBean's sort order, that starts at or
    * after frameIndex; with none it returns totalFrames. Records at 5 s and 12 s and frame 150
    * give 240. The list is reordered in place.
    */
   public final int getRecordMaxFrameIndex(int frameIndex) {
      if (ValidationUtils.isCollectionNotEmpty(this.mRecordBeanList)) {
         Collections.sort(this.mRecordBeanList);
         for (RecordBean bean : this.mRecordBeanList) {
            float startTime = bean.startTime;
            if (frameIndex <= (int) (startTime * 20)) {
               return (int) Math.floor(startTime * 20.0F);
            }
         }
      }

      return this.totalFrames;
   }

   /**
    * Reads the frame under the screen centre from the scroll position; returns 0 when the needed
    * item view is not laid out.
    */
   public final int getRenderFrameIndexFromTimeLine() {
      int firstVisiblePosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
      int frameIndex = 0;
      // Once scrolled past item 0, the item under the centre is estimated as the first visible one
      // plus the whole items in half a screen; past the list end the last frame is returned.
      if (firstVisiblePosition > 0) {
         if ((this.traceOffsetX = firstVisiblePosition + this.screenWidthHalf / this.mTiemLineItemWidth) >= this.timelineItems.size()) {
            frameIndex = this.totalFrames - 1;
         } else {
            View view = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findViewByPosition(this.traceOffsetX);
            if (view != null) {
               int[] location = new int[2];
               view.getLocationOnScreen(location);
               // Fraction of that item lying left of the centre, turned into frames and added to
               // the item's first frame, plus 10 frames.
               double itemRatio = (this.screenWidthHalf - location[0]) / 1.0 / this.mTiemLineItemWidth;
               double framesPerItem = this.mFramesPerItem;
               frameIndex = (int) (framesPerItem * this.traceOffsetX) + (int) (itemRatio * framesPerItem) + 10;
            }
         }
      } else {
         // While item 0 is still visible its left spacer shifts everything, so item 1's left edge
         // is measured instead.
         View view = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findViewByPosition(1);
         if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int viewX = location[0];
            int center = this.screenWidthHalf;
            // With item 1 right of the centre, the frame is the part of item 0's image left of the
            // centre: item 1 at 588 with the centre at 540 and 96-pixel items gives (96 - 48) / 96
            // * 40 = 20.
            if (viewX > center) {
               int itemWidth = this.mTiemLineItemWidth;
               frameIndex = (int) ((itemWidth - (viewX - center)) / 1.0 / itemWidth * this.mFramesPerItem);
            } else {
               // Once item 1 has reached the centre, its passed width plus one whole item is
               // converted to frames.
               int itemWidth = this.mTiemLineItemWidth;
               frameIndex = (int) ((center - viewX + itemWidth) / 1.0 / itemWidth * this.mFramesPerItem);
            }
         }
      }

      return frameIndex;
   }

   /**
    * Pixel offset of a frame inside its item: the frame's position on the whole strip minus the
    * left edge of the item that holds it.
    */
   public final int getTimelineItemPixelOffsetXFromRenderFrameIndex(int frameIndex) {
      return (int) (frameIndex * (this.timelineItems.size() * this.mTiemLineItemWidth / 1.0 / this.totalFrames)) - this.getTimelineItemPositionFromRenderFrameIndex(frameIndex) * this.mTiemLineItemWidth;
   }

   public final int getTimelineItemPositionFromRenderFrameIndex(int frameIndex) {
      // Item index holding a frame, truncated: frame 79 at 40 frames per item is item 1.
      return (int) (frameIndex / this.mFramesPerItem);
   }

   /**
    * Timeline pixels per frame; 10 items of 96 pixels over 400 frames give 2.4.
    */
   public final double getPixelsPerFrame() {
      return this.timelineItems.size() * this.mTiemLineItemWidth * 1.0 / this.totalFrames;
   }

   /**
    * Builds the body media items, then starts thumbnail jobs; mItems is filled by the first call,
    * so the order matters.
    */
   public final void initEffectTimelineItems(List<MediaInfo> list) {
      this.mTiemLineItems = this.getEffectTimelineItems(list);
      this.loadEffectTimelineItemsImage(this.mItems);
   }

   /**
    * Photos give one item each; a video reserves a run of empty items for its thumbnails and is
    * remembered in mItems under the index of the first. Index counts the items produced so far,
    * and other media types add nothing.
    */
   public final List<TimelineItem> getEffectTimelineItems(List<MediaInfo> list) {
      ArrayList<TimelineItem> items = new ArrayList<>(list.size());
      int index = 0;
      for (MediaInfo info : list) {
         if (info.type.equals("type_photo")) {
            items.add(this.getEffectTimelineItem(info));
            index++;
            continue;
         }

         if (info.type.equals("type_video")) {
            LogUtil.debug("SplitRecordActivity", "duration = " + info.duration + " cropDuration = " + info.cropDuration);
            float cropDuration = info.cropDuration;
            // Without a crop duration, a valid clip range (end set, before the full duration,
            // after the start) gives the length, otherwise the full duration. Clip 1 to 6 s of a
            // 10 s video gives 5 s and 2 items. loadImage repeats this so it fills the same number
            // of items.
            if (cropDuration == 0.0F) {
               float videoClipEnd = info.videoClipEnd;
               if (videoClipEnd != 0.0F && videoClipEnd < info.duration) {
                  float videoClipStart = info.videoClipStart;
                  if (videoClipStart < videoClipEnd) {
                     cropDuration = videoClipEnd - videoClipStart;
                  } else {
                     cropDuration = info.duration;
                  }
               } else {
                  cropDuration = info.duration;
               }
            }

            // one thumbnail for every three seconds of video
            int thumbnailCount = (int) (cropDuration / 3.0) + 1;
            this.mItemThumbnailCountMap.put(index, thumbnailCount);
            this.mItems.put(index, info);
            for (int i = 0; i < thumbnailCount; i++) {
               items.add(new TimelineItem());
               index++;
            }
         }
      }

      return items;
   }

   /**
    * Null input gives a null item; otherwise the cropped image path is preferred over the
    * temporary one.
    */
   public final TimelineItem getEffectTimelineItem(MediaInfo info) {
      TimelineItem item;
      if (info != null) {
         item = new TimelineItem();
         if (ValidationUtils.isStringNotEmpty(info.imageCropPath)) {
            item.imagePath = info.imageCropPath;
         } else {
            item.imagePath = info.imageTempPath;
         }
      } else {
         item = null;
      }

      return item;
   }

   /**
    * Does nothing until the surface is ready. The player is rebuilt, prepared at frameIndex and
    * given both volumes, and playState becomes 1; muteAudio drops its audio, which startRecord
    * uses.
    */
   public final void startPreview(int frameIndex, boolean muteAudio) {
      if (!this.isReady) {
         return;
      }

      this.restartPreview();
      this.previewPlayer.prepare(frameIndex);
      if (muteAudio) {
         this.previewPlayer.destroyAudio();
      }

      this.previewPlayer.setRecordVolume(this.mBgmVolume);
      this.previewPlayer.setVideoVolume(this.mVoiceVolume);
      // Starting from the stopped state scrolls the timeline back to the first item.
      if (this.playState == 0) {
         this.recyclerView.scrollToPosition(0);
      }

      this.setPlayState(1);
   }

   /**
    * Scrolls the timeline to its end and releases the player; the next play starts from frame 0
    * unless the timeline was dragged.
    */
   public final void stopPreview() {
      this.setPlayState(0);
      this.scrollTimeline(this.totalFrames);
      this.recyclerView.smoothScrollToPosition(this.timelineItems.size() - 1);
      this.previewPlayer.stop();
      this.previewPlayer.destroy();
      this.lastRenderFrameIndex = 0;
   }

   /**
    * Shows the record button and hint, with icon and text chosen by whether a take is in progress.
    */
   public final void updateRecordButton() {
      this.ivRecord.setVisibility(View.VISIBLE);
      this.mTvRecordHint.setVisibility(View.VISIBLE);
      if (this.recordState == 1) {
         this.ivRecord.setImageResource(2131234881);
         this.mTvRecordHint.setText(2131888394);
      } else {
         this.ivRecord.setImageResource(2131234880);
         this.mTvRecordHint.setText(2131888386);
      }
   }

   /**
    * Runs on the main thread after each surface creation. It reads the frame count, derives frames
    * per item and the scroll distances, then restores records from the manager once, while no
    * trace views exist yet.
    */
   public final void initTimeline() {
      PreviewPlayer player = this.previewPlayer;
      if (player != null) {
         player.setup();
         this.totalFrames = this.previewPlayer.getFrameCount();
      }

      this.updateProgressText(0);
      // Later frame-to-pixel maths divides by these values; totalFrames stays 0 if no player is
      // present.
      this.mFramesPerItem = this.totalFrames / 1.0 / this.timelineItems.size();
      // Pixels per 4 frames, truncated: 960 timeline pixels over 400 frames give (int) 9.6 = 9.
      this.mTimeLineOnceScrollDistance = (int) (this.mTiemLineItemWidth * this.timelineItems.size() / (this.totalFrames * 0.25));
      this.mTimeLineMediumRightScrollDistance = this.getMediumScrollDistance();
      SplitBodySingleManager manager = SplitBodySingleManager.INS;
      if (this.mTraceViewList.isEmpty() && ValidationUtils.isCollectionNotEmpty(manager.mRecordBeanList)) {
         // This takes the manager's list object itself, so removals below change it too.
         Iterator<RecordBean> iterator = (this.mRecordBeanList = manager.mRecordBeanList).iterator();
         while (iterator.hasNext()) {
            RecordBean bean = iterator.next();
            // Times are converted to the nearest frame. A start of 4.7 s becomes frame 94.
            int startFrame = Math.round(bean.startTime * 20);
            int endFrame = Math.round(bean.endTime * 20);
            int totalFrames = this.totalFrames;
            // Records that start at or past the last frame, or end past it, are dropped from the
            // shared list. One that ends exactly at the end is drawn up to the last frame.
            if (startFrame < totalFrames && endFrame <= totalFrames) {
               endFrame = Math.min(endFrame, totalFrames - 1);
               int startPosition = this.getTimelineItemPositionFromRenderFrameIndex(startFrame);
               int startOffsetX = this.getTimelineItemPixelOffsetXFromRenderFrameIndex(startFrame);
               int endPosition = this.getTimelineItemPositionFromRenderFrameIndex(endFrame);
               int endOffsetX = this.getTimelineItemPixelOffsetXFromRenderFrameIndex(endFrame);
               // A record inside one item becomes one segment; otherwise it is split into first,
               // last and middle segments, and one trace is drawn across the whole span.
               if (startPosition == endPosition) {
                  TimelineItem.RecordSegment segment = new TimelineItem.RecordSegment();
                  segment.startFrame = startOffsetX;
                  segment.endFrame = endOffsetX;
                  segment.frameIndex = endFrame;
                  this.timelineItems.get(startPosition).segments.add(segment);
                  this.createRecordTrace(this.getTraceLeftMargin(startFrame), (int) (this.getPixelsPerFrame() * (endFrame - startFrame)), -1);
                  continue;
               }

               TimelineItem.RecordSegment first = new TimelineItem.RecordSegment();
               first.startFrame = startOffsetX;
               first.endFrame = this.mTiemLineItemWidth;
               first.frameIndex = startFrame;
               this.timelineItems.get(startPosition).segments.add(first);
               TimelineItem.RecordSegment last = new TimelineItem.RecordSegment();
               last.startFrame = 0;
               last.endFrame = endOffsetX;
               last.frameIndex = endFrame;
               this.timelineItems.get(endPosition).segments.add(last);
               // items fully covered by the record
               for (int position = startPosition + 1; position < endPosition; position++) {
                  TimelineItem.RecordSegment middle = new TimelineItem.RecordSegment();
                  middle.startFrame = 0;
                  middle.endFrame = this.mTiemLineItemWidth;
                  // Middle segments are tagged with the frame at their item's right edge.
                  middle.frameIndex = (int) (this.mFramesPerItem * (position + 1));
                  this.timelineItems.get(position).segments.add(middle);
               }

               this.createRecordTrace(this.getTraceLeftMargin(startFrame), (int) (this.getPixelsPerFrame() * (endFrame - startFrame)), -1);
               continue;
            }

            iterator.remove();
         }

         // Segments changed on many items, so the whole list is rebound.
         this.adapter.notifyDataSetChanged();
         // When the first record starts at 0 s, the playhead at the start lies inside it, so the
         // record button is hidden and that record is made current with its delete button shown.
         if (ValidationUtils.isCollectionNotEmpty(this.mRecordBeanList) && 0.0F == this.mRecordBeanList.get(0).startTime) {
            this.ivRecord.setVisibility(View.INVISIBLE);
            this.mTvRecordHint.setVisibility(View.INVISIBLE);
            this.mRecordDeleteViewList.get(0).deleteIcon.setVisibility(View.VISIBLE);
            this.mRecordDeleteViewList.get(0).setVisibility(View.VISIBLE);
            this.mCurrentRecordBean = this.mRecordBeanList.get(0);
         }
      }
   }

   /**
    * Shows the delete button and highlighted trace of record index selected and hides or resets
    * the rest; -1 deselects all. Both view lists must hold one entry per record.
    */
   public final void updateRecordStyle(int selected) {
      for (int i = this.mRecordDeleteViewList.size() - 1; i >= 0; i--) {
         if (selected == i) {
            this.mRecordDeleteViewList.get(i).setVisibility(View.VISIBLE);
            this.mTraceViewList.get(i).traceBar.setBackgroundResource(R.drawable.trace_time_record_select);
         } else {
            this.mRecordDeleteViewList.get(i).setVisibility(View.GONE);
            this.mTraceViewList.get(i).traceBar.setBackgroundResource(R.drawable.trace_time_record);
         }
      }
   }

   /**
    * Records are checked in list order; each that misses the time shows the button and clears
    * selection, and the first that holds it hides the button, is selected, becomes current and
    * ends the loop. At 3 s with records 1–2 s and 2.5–4 s, the second is selected.
    */
   public final void updateRecordPlayStatus(int frameIndex) {
      float time = frameIndex / 20.0F;
      if (ValidationUtils.isCollectionEmpty(this.mRecordBeanList)) {
         this.updateRecordButton();
         return;
      }

      for (RecordBean bean : this.mRecordBeanList) {
         if (!(time >= bean.startTime) || !(time <= bean.endTime)) {
            this.ivRecord.setVisibility(View.VISIBLE);
            this.mTvRecordHint.setVisibility(View.VISIBLE);
            this.updateRecordStyle(-1);
            continue;
         }

         this.ivRecord.setVisibility(View.INVISIBLE);
         this.mTvRecordHint.setVisibility(View.INVISIBLE);
         this.updateRecordStyle(this.mRecordBeanList.indexOf(bean));
         // reachStartTime is set only when the selected record starts at 0 and no other start was
         // stored before.
         if (!this.reachStartTime) {
            float lastStartTime = this.lastSegmentStartTime;
            if (lastStartTime == 0.0F && bean.startTime == lastStartTime) {
               this.reachStartTime = true;
            }
         }

         float startTime = bean.startTime;
         if (startTime != this.lastSegmentStartTime) {
            this.lastSegmentStartTime = startTime;
         }

         this.mCurrentRecordBean = bean;
         break;
      }
   }

   /**
    * Shows elapsed over total time, each as frames times 0.05 truncated to whole seconds; frame
    * 130 of 400 gives 6 and 20.
    */
   public final void updateProgressText(int frameIndex) {
      String total = MediaTimeUtil.formatDuration((long) (this.totalFrames * 0.05));
      String current = MediaTimeUtil.formatDuration((long) (frameIndex * 0.05));
      if (this.mTvMediaProgress != null) {
         String text = current + "/" + total;
         this.mTvMediaProgress.setText(text);
      }
   }

   /**
    * Hidden while recording; otherwise shown only when the frame lies inside a record, with each
    * missed record hiding it before the next is checked.
    */
   public final void updateVolumeButton(int frameIndex) {
      float time = frameIndex / 20.0F;
      if (this.recordState == 1) {
         this.mTvVolume.setVisibility(View.INVISIBLE);
      } else {
         if (ValidationUtils.isCollectionNotEmpty(this.mRecordBeanList)) {
            for (RecordBean bean : this.mRecordBeanList) {
               if (time >= bean.startTime && time <= bean.endTime) {
                  this.mTvVolume.setVisibility(View.VISIBLE);
                  return;
               }

               this.mTvVolume.setVisibility(View.INVISIBLE);
            }

            return;
         }

         this.mTvVolume.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Pause icon while playing, play icon otherwise; hidden entirely during a take.
    */
   public final void updateRecordIcon() {
      if (this.playState == 1) {
         this.recordStateIcon.setImageResource(R.drawable.record_pauselayer);
      } else {
         this.recordStateIcon.setImageResource(R.drawable.record_palyicon);
      }

      if (this.recordState == 1) {
         this.recordStateIcon.setVisibility(View.GONE);
      } else {
         this.recordStateIcon.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Every 4th frame scrolls the truncated distance, every 40th adds the medium correction and
    * every 700th the large one instead. So 40 frames scroll the exact pixels: 9 pixels at frames 4
    * to 36 plus 9 + 6 at frame 40 make 96.
    */
   public final void scrollTimeline(int frameIndex) {
      if (this.totalFrames > 0) {
         if (frameIndex != 0 && frameIndex % 700 == 0) {
            this.recyclerView.smoothScrollBy(this.mTimeLineOnceScrollDistance + this.getLargeScrollDistance(), 0);
         } else if (frameIndex != 0 && frameIndex % 40 == 0) {
            this.recyclerView.smoothScrollBy(this.mTimeLineOnceScrollDistance + this.mTimeLineMediumRightScrollDistance, 0);
         } else if (frameIndex % 4 == 0) {
            this.recyclerView.smoothScrollBy(this.mTimeLineOnceScrollDistance, 0);
         }

         this.updateProgressText(frameIndex);
      }
   }

   /**
    * Opens a take at the current frame: computes its stop limit, builds the bean with the file
    * path, the file's MD5 and equal start and end times, inserts it at index, and adds a
    * zero-width segment and trace that handleDrawnFrame then widens.
    */
   public final void createRecordSegment(String path, int index) {
      this.mRecordMaxFrameIndex = this.getRecordMaxFrameIndex(this.mRenderFrameIndex);
      LogUtil.debug("SplitRecordActivity", "mRecordMaxFrameIndex = " + this.mRecordMaxFrameIndex);
      RecordBean bean = new RecordBean();
      this.mCurrentRecordBean = bean;
      bean.path = path;
      bean.etag = FileMd5Util.getFileMd5(path);
      RecordBean current = this.mCurrentRecordBean;
      current.endTime = current.startTime = this.mRenderFrameIndex / 20.0F;
      this.mRecordBeanList.add(index, current);
      int position = this.getTimelineItemPositionFromRenderFrameIndex(this.mRenderFrameIndex);
      // Position is clamped so a frame past the last item still adds its segment to the last one.
      if (position < 0) {
         position = 0;
      } else if (position >= this.timelineItems.size()) {
         position = this.timelineItems.size() - 1;
      }

      int offsetX = this.getTimelineItemPixelOffsetXFromRenderFrameIndex(this.mRenderFrameIndex);
      TimelineItem item = this.timelineItems.get(position);
      int leftMargin = this.getTraceLeftMargin(this.mRenderFrameIndex);
      TimelineItem.RecordSegment segment = new TimelineItem.RecordSegment();
      segment.endFrame = offsetX;
      segment.startFrame = offsetX;
      segment.frameIndex = this.mRenderFrameIndex;
      item.segments.add(segment);
      // Kept sorted by start offset, which the backward search in handleDrawnFrame relies on.
      Collections.sort(item.segments);
      this.createRecordTrace(leftMargin, 0, index);
   }

   /**
    * Called from stopRecord after pause, which leaves mRenderFrameIndex unchanged.
    */
   public final void updateCurrentRecordEndTime() {
      this.mCurrentRecordBean.endTime = this.mRenderFrameIndex / 20.0F;
   }

   /**
    * Loads the manager's volumes into the fields and the bars, with 0 to 1 shown as 0 to 100.
    * Changes go to the manager and the fields at once, and reach the player only at the next
    * startPreview.
    */
   public final void showVolumeDialog() {
      VolumePopDialog dialog = new VolumePopDialog(this);
      dialog.show();
      SplitBodySingleManager manager = SplitBodySingleManager.INS;
      float recordVolume = manager.mRecordVolume;
      this.mBgmVolume = recordVolume;
      dialog.musicSeekBar.setProgress((int) (recordVolume * 100.0F));
      dialog.musicSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            SplitBodySingleManager.INS.mRecordVolume = progress / 100.0F;
            SplitRecordActivity.this.mBgmVolume = progress / 100.0;
         }

         @Override
         public void onStartTrackingTouch(SeekBar bar) {
         }

         @Override
         @SensorsDataInstrumented
         public void onStopTrackingTouch(SeekBar bar) {
            SensorsDataAutoTrackHelper.trackViewOnClick(bar);
         }
      });
      float videoVolume = manager.mVideoVolume;
      this.mVoiceVolume = videoVolume;
      dialog.voiceSeekBar.setProgress((int) (videoVolume * 100.0F));
      dialog.voiceSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            SplitBodySingleManager.INS.mVideoVolume = progress / 100.0F;
            SplitRecordActivity.this.mVoiceVolume = progress / 100.0;
         }

         @Override
         public void onStartTrackingTouch(SeekBar bar) {
         }

         @Override
         @SensorsDataInstrumented
         public void onStopTrackingTouch(SeekBar bar) {
            SensorsDataAutoTrackHelper.trackViewOnClick(bar);
         }
      });
      // Both bars are set again from the fields on a later main-loop turn.
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            dialog.musicSeekBar.setProgress((int) (SplitRecordActivity.this.mBgmVolume * 100.0));
            dialog.voiceSeekBar.setProgress((int) (SplitRecordActivity.this.mVoiceVolume * 100.0));
         }
      });
   }

   /**
    * Medium correction: exact pixels for 40 frames minus the 10 truncated steps in them; (int)
    * (2.4 * 40) - 9 * 10 = 6.
    */
   public final int getMediumScrollDistance() {
      return (int) (this.mTiemLineItemWidth * this.timelineItems.size() / 1.0 / this.totalFrames * 40.0) - this.mTimeLineOnceScrollDistance * 10;
   }

   /**
    * Large correction: exact pixels for 700 frames minus the 175 truncated steps and 17 medium
    * corrections in that span.
    */
   public final int getLargeScrollDistance() {
      return (int) (this.mTiemLineItemWidth * this.timelineItems.size() / 1.0 / this.totalFrames * 700.0) - this.mTimeLineOnceScrollDistance * 175 - this.mTimeLineMediumRightScrollDistance * 17;
   }

   /**
    * Stops and destroys the player, releases the matting session and sets the player up again, so
    * the next prepare starts fresh.
    */
   public final void restartPreview() {
      this.previewPlayer.stop();
      this.previewPlayer.destroy();
      this.releaseMatting();
      this.previewPlayer.setup();
   }

   public final void releaseMatting() {
      MattingSession.release();
   }

   /**
    * Loads one video's thumbnails on its own single-thread executor and fills items from
    * startIndex. Count and seek times match the items reserved in getEffectTimelineItems: 7.5 s
    * gives 3, taken at 0, 3 and 7.5 s after the clip start.
    */
   public final void loadImage(List<TimelineItem> items, int startIndex, MediaInfo info) {
      VideoReader reader = new VideoReader(info.videoPath);
      reader.getSourceFrameIndex();
      float cropDuration = info.cropDuration;
      Double duration;
      if (cropDuration != 0.0F) {
         duration = cropDuration * 1.0;
      } else {
         float videoClipEnd = info.videoClipEnd;
         if (videoClipEnd != 0.0F && videoClipEnd < info.duration) {
            float videoClipStart = info.videoClipStart;
            if (videoClipStart < videoClipEnd) {
               duration = (videoClipEnd - videoClipStart) * 1.0;
            } else {
               duration = info.duration * 1.0;
            }
         } else {
            duration = info.duration * 1.0;
         }
      }

      double clipStart = info.videoClipStart * 1.0;
      int count = (int) (duration / 3.0) + 1;
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(new Runnable() {
         @Override
         public void run() {
            for (int i = 0; i < count; i++) {
               // The last thumbnail is taken at the clip's full length rather than at the next
               // 3-second step.
               Double seekTime = i == count - 1 ? duration.doubleValue() : i * 3.0;
               try {
                  // A failed seek is logged and the next frame is still read.
                  reader.seekToCloset(clipStart + seekTime);
               } catch (Exception e) {
                  LogUtil.logException(e);
               }

               Bitmap bitmap = reader.nextFrame();
               if (bitmap != null) {
                  Bitmap fitXYImage = ImageUtil.INS.getFitXYImage(bitmap,
                        SplitRecordActivity.this.mTiemLineItemWidth,
                        SplitRecordActivity.this.mTiemLineItemMargin, 0);
                  // The source bitmap is recycled only when ImageUtil returned a different one, so
                  // a returned source stays usable.
                  if (fitXYImage != bitmap) {
                     bitmap.recycle();
                  }

                  if (fitXYImage != null) {
                     // Written on the worker thread; the adapter shows it after the rebind posted
                     // below.
                     items.get(startIndex + i).thumbnail = fitXYImage;
                  }
               }
            }

            reader.close();
            // Rebinds the timeline on the main thread once all thumbnails of this video are done.
            SplitRecordActivity.this.handler.post(new Runnable() {
               @Override
               public void run() {
                  SplitRecordActivity.this.adapter.notifyDataSetChanged();
               }
            });
            executor.shutdown();
         }
      });
   }

   /**
    * Starts one background thumbnail job per video entry.
    */
   public final void loadEffectTimelineItemsImage(Map<Integer, MediaInfo> map) {
      for (Map.Entry<Integer, MediaInfo> entry : map.entrySet()) {
         this.loadImage(this.mTiemLineItems, entry.getKey().intValue(), entry.getValue());
      }
   }

   @Override
   public void didDrawFrame(int frameIndex) {
      // Runs on the player's drawing thread. The field is written here before the post, so it may
      // already hold a newer value than the frameIndex a posted handleDrawnFrame receives.
      this.mRenderFrameIndex = frameIndex;
      this.handler.post(() -> this.handleDrawnFrame(frameIndex));
   }

   @Override
   public void finish() {
      // The result is set before super.finish so it reaches the caller; the player is destroyed
      // afterwards.
      if (ValidationUtils.isCollectionNotEmpty(SplitBodySingleManager.INS.mRecordBeanList)) {
         this.setResult(666);
      }

      super.finish();
      PreviewPlayer player = this.previewPlayer;
      if (player != null) {
         player.destroy();
      }
   }

   /**
    * Runs from onCreate after the item sizes are set, since the ruler cells below use them;
    * totalFrames is still 0 here and is filled later by initTimeline.
    */
   public final void initView() {
      this.mTopBar = this.findViewById(R.id.topBar);
      this.mTopBar.findViewById(R.id.left_item_container).setBackgroundResource(R.color.transparent);
      this.mTopBar.setLeftButton(this.getResources().getDrawable(R.drawable.splite_bg_cancel), "");
      // Leaving is blocked with a toast while a take is in progress.
      this.mTopBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
         @Override
         @SensorsDataInstrumented
         public void onClick(View view) {
            if (SplitRecordActivity.this.recordState == 1) {
               ToastUtils2.showToast(MyApplication.getAppContext(), "正在录音");
            } else {
               SplitRecordActivity.this.finish();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
         }
      });
      this.mTopBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
         @Override
         @SensorsDataInstrumented
         public void onClick(View view) {
            if (SplitRecordActivity.this.recordState == 1) {
               ToastUtils2.showToast(MyApplication.getAppContext(), "正在录音");
            } else {
               SplitRecordActivity.this.finish();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
         }
      });
      this.ivThumbnail = this.findViewById(R.id.v_preview_cover);
      this.traceContainer = this.findViewById(R.id.container_trace);
      this.deleteContainer = this.findViewById(R.id.container_delete);
      this.previewPlayer = this.findViewById(R.id.previewPlayer);
      // Runs once after the first layout: in screen mode 1 the player and cover take a 9:16 box
      // from the player height, otherwise a 16:9 box from the screen width, then the listener
      // removes itself.
      this.previewPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            int height;
            int width;
            if (SplitBodySingleManager.INS.mScreenSize == 1) {
               height = SplitRecordActivity.this.previewPlayer.getHeight();
               width = (int) (height * 9.0 / 16.0);
            } else {
               width = AppUtil.getScreenWidth(SplitRecordActivity.this);
               height = (int) (width * 9.0 / 16.0);
            }

            RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) SplitRecordActivity.this.previewPlayer.getLayoutParams();
            playerParams.width = width;
            playerParams.height = height;
            SplitRecordActivity.this.previewPlayer.setLayoutParams(playerParams);
            RelativeLayout.LayoutParams thumbnailParams = (RelativeLayout.LayoutParams) SplitRecordActivity.this.ivThumbnail.getLayoutParams();
            thumbnailParams.width = width;
            thumbnailParams.height = height;
            SplitRecordActivity.this.ivThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            SplitRecordActivity.this.ivThumbnail.setLayoutParams(thumbnailParams);
            SplitRecordActivity.this.previewPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
         }
      });
      this.previewPlayer.setRenderContext(this.mRenderMattingContext);
      // This activity receives the player's ready, surface and frame callbacks.
      this.previewPlayer.setListener(this);
      this.mTvVolume = this.findViewById(R.id.tv_volume);
      this.mTvVolume.setOnClickListener(this);
      this.findViewById(R.id.iv_preiewl_audio).setOnClickListener(this);
      this.recordStateIcon = this.findViewById(R.id.iv_record_state);
      this.mTvRecordHint = this.findViewById(R.id.tv_record_hint);
      this.mTvMediaProgress = this.findViewById(R.id.tv_preview_time);
      this.recyclerView = this.findViewById(R.id.record_timeline_recycle_view);
      this.shortyScrollView = this.findViewById(R.id.shorty_scroll_View);
      this.tallyScrollView = this.findViewById(R.id.tally_scroll_view);
      this.recyclerView.addScrollView(this.shortyScrollView);
      this.recyclerView.addScrollView(this.tallyScrollView);
      // Horizontal and not reversed.
      this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
      // Two leading items show the body photo, followed by the items built for the body media.
      this.timelineItems = new LinkedList<>();
      TimelineItem firstItem = new TimelineItem();
      SplitBodySingleManager manager = SplitBodySingleManager.INS;
      firstItem.imagePath = manager.mBodyPhotoPath;
      TimelineItem secondItem = new TimelineItem();
      secondItem.imagePath = manager.mBodyPhotoPath;
      this.timelineItems.add(firstItem);
      this.timelineItems.add(secondItem);
      List<MediaInfo> mediaInfos = new ArrayList<>();
      mediaInfos.add(manager.mBodyMediaInfo);
      this.initEffectTimelineItems(mediaInfos);
      this.timelineItems.addAll(this.mTiemLineItems);
      this.adapter = new MyAdapter(this.timelineItems);
      this.recyclerView.setAdapter(this.adapter);
      // Mirrors each scroll onto both ruler views and, when neither playing nor recording, reads
      // the frame under the centre to refresh the record button, progress text and volume button.
      this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
         }

         @Override
         public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            SplitRecordActivity.this.shortyScrollView.smoothScrollBy(dx, dy);
            SplitRecordActivity.this.tallyScrollView.smoothScrollBy(dx, dy);
            if (SplitRecordActivity.this.playState != 1 && SplitRecordActivity.this.recordState != 1) {
               ((LinearLayoutManager) SplitRecordActivity.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
               int frameIndex = SplitRecordActivity.this.getRenderFrameIndexFromTimeLine();
               SplitRecordActivity.this.updateRecordPlayStatus(frameIndex);
               SplitRecordActivity.this.updateProgressText(frameIndex);
               SplitRecordActivity.this.updateVolumeButton(frameIndex);
            }
         }
      });
      this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent event) {
            // Touches are swallowed during a take, so the timeline cannot be dragged then.
            if (SplitRecordActivity.this.recordState == 1) {
               return true;
            }

            // A drag pauses playback and marks the next play or record to read its frame from the
            // timeline.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
               SplitRecordActivity.this.pause();
               SplitRecordActivity.this.isUserScroll = true;
            }

            return false;
         }
      });
      this.ivRecord = this.findViewById(R.id.iv_record);
      this.ivRecord.setOnClickListener(this);
      LinearLayout shortyLayout = this.findViewById(R.id.shorty_linear_layout);
      // Each ruler row starts with a spacer a full screen wide, then one cell per timeline item at
      // the item width.
      shortyLayout.addView(new TextView(this), this.screenWidthHalf * 2, AppUtil.dp2px(32.0F));
      for (int i = 0; i < this.timelineItems.size(); i++) {
         shortyLayout.addView(new View(this), this.mTiemLineItemWidth, AppUtil.dp2px(32.0F));
      }

      LinearLayout tallyLayout = this.findViewById(R.id.tally_linear_layout);
      tallyLayout.addView(new TextView(this), this.screenWidthHalf * 2, AppUtil.dp2px(24.0F));
      for (int i = 0; i < this.timelineItems.size(); i++) {
         tallyLayout.addView(new View(this), this.mTiemLineItemWidth, AppUtil.dp2px(24.0F));
      }
   }

   @Override
   public void onBackPressed() {
      // Back is refused with a toast during a take.
      if (this.recordState == 1) {
         ToastUtils2.showToast(this, "正在录音");
      } else {
         this.finish();
      }
   }

   @Override
   @SensorsDataInstrumented
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.iv_record: {
            // No take starts once the current frame lies past the last item.
            if (this.getTimelineItemPositionFromRenderFrameIndex(this.mRenderFrameIndex) >= this.timelineItems.size()) {
               SensorsDataAutoTrackHelper.trackViewOnClick(view);
               return;
            }

            this.ivThumbnail.setVisibility(View.GONE);
            RichTextHelper.disableViewForDuration(view, 1000L);
            // Pressing during a take stops it.
            if (this.recordState == 1) {
               this.stopRecord();
               break;
            }

            // After a drag the start frame comes from the timeline rather than the last drawn
            // frame.
            if (this.isUserScroll) {
               this.mRenderFrameIndex = this.getRenderFrameIndexFromTimeLine();
            }

            float time = this.mRenderFrameIndex / 20.0F;
            int index = 0;
            // The insertion index is one past the last record ending before this frame, and
            // starting exactly at a record's end is refused. With records ending at 2 s and 6 s
            // and frame 100 (5 s), the index is 1.
            for (int i = 0; i < this.mRecordBeanList.size(); i++) {
               if (this.mRenderFrameIndex > this.mRecordBeanList.get(i).endTime * 20.0F) {
                  index = i + 1;
               } else if (time == this.mRecordBeanList.get(i).endTime) {
                  ToastUtils2.showShortToast(this.getString(R.string.str_record_toast_cancel));
                  SensorsDataAutoTrackHelper.trackViewOnClick(view);
                  return;
               }
            }

            this.startRecord(index);
            this.isUserScroll = false;
            break;
         }
         case R.id.iv_preiewl_audio:
            this.ivThumbnail.setVisibility(View.GONE);
            RichTextHelper.disableViewForDuration(view, 1000L);
            // During playback the button ends a take or pauses; otherwise playback starts from the
            // timeline after a drag, or from the saved pause frame.
            if (this.playState == 1) {
               if (this.recordState == 1) {
                  this.stopRecord();
                  break;
               }

               this.pause();
               if (this.recordState != 1) {
                  this.updateRecordPlayStatus(this.mRenderFrameIndex);
               }
               break;
            }

            if (this.isUserScroll) {
               this.startPreview(this.mRenderFrameIndex = this.getRenderFrameIndexFromTimeLine(), false);
            } else {
               this.startPreview(this.lastRenderFrameIndex, false);
            }

            // Outside a take, the record button is hidden during playback.
            if (this.recordState != 1) {
               this.ivRecord.setVisibility(View.INVISIBLE);
               this.mTvRecordHint.setVisibility(View.INVISIBLE);
            } else {
               this.updateRecordStyle(-1);
            }

            this.isUserScroll = false;
            break;
         case R.id.iv_record_delete: {
            // Removes the current record with its trace and delete view at the same index,
            // renumbers titles from 1, strips its segments from every item, publishes the list and
            // rebuilds the player.
            int index = this.mRecordBeanList.indexOf(this.mCurrentRecordBean);
            this.mRecordBeanList.remove(index);
            RecordTraceView traceView = this.mTraceViewList.get(index);
            RecordDeleteView deleteView = this.mRecordDeleteViewList.get(index);
            this.traceContainer.removeView(traceView);
            this.deleteContainer.removeView(deleteView);
            this.mTraceViewList.remove(index);
            this.mRecordDeleteViewList.remove(index);
            for (int i = 0; i < this.mTraceViewList.size(); i++) {
               this.mTraceViewList.get(i).titleText.setText(this.getString(R.string.str_recordsecret_default_recordline) + (i + 1));
            }

            for (TimelineItem item : this.timelineItems) {
               Iterator<TimelineItem.RecordSegment> iterator = item.segments.iterator();
               while (iterator.hasNext()) {
                  int frameIndex = iterator.next().frameIndex;
                  RecordBean bean = this.mCurrentRecordBean;
                  // Segments tagged with a frame within the deleted record, rounded to whole
                  // frames, are removed from every item.
                  if (frameIndex <= Math.round(bean.endTime * 20.0F) && frameIndex >= Math.round(bean.startTime * 20.0F)) {
                     iterator.remove();
                  }
               }
            }

            SplitBodySingleManager.INS.mRecordBeanList = this.mRecordBeanList;
            this.restartPreview();
            this.ivRecord.setVisibility(View.VISIBLE);
            this.mTvRecordHint.setVisibility(View.VISIBLE);
            break;
         }
         case R.id.tv_volume:
            this.showVolumeDialog();
            break;
         default:
            break;
      }

      // Clicks that reach here are reported to the analytics helper; the early returns above
      // report themselves.
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Fullscreen, the matting render context and the item width and margin in pixels are set
      // before initView, which reads them.
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.setContentView(R.layout.activity_split_record);
      this.mRenderMattingContext = MattingSession.getInstance().getRenderContext();
      this.screenWidthHalf = ScreenUtils.getScreenWidth() / 2;
      this.mTiemLineItemWidth = AppUtil.dp2px(32.0F);
      this.mTiemLineItemMargin = AppUtil.dp2px(45.0F);
      this.initView();
   }

   @Override
   public void onPrepareReady() {
      // The player starts after preparing only while AppUtil reports this activity in the
      // foreground.
      if (AppUtil.isForeground(this, this.getClassName())) {
         this.previewPlayer.start();
      }
   }

   @Override
   public void onStop() {
      super.onStop();
      // Leaving the screen ends an open take or pauses playback.
      if (this.recordState == 1) {
         this.stopRecord();
      } else {
         this.pause();
      }
   }

   @Override
   public void onSurfaceTextureAvailable() {
      // Marks the player usable, starts its draw thread and posts initTimeline to the main thread.
      this.isReady = true;
      PreviewPlayer player = this.previewPlayer;
      if (player != null) {
         player.setupDrawThread();
      }

      this.handler.post(new Runnable() {
         @Override
         public void run() {
            SplitRecordActivity.this.initTimeline();
         }
      });
   }

   @Override
   public void onSurfaceTextureDestroyed() {
      // After this, startPreview and pause return early until the surface comes back.
      this.isReady = false;
      PreviewPlayer player = this.previewPlayer;
      if (player != null) {
         player.destroy();
         this.previewPlayer.destroyDrawThread();
      }
   }

   public final void pause() {
      if (!this.isReady) {
         return;
      }

      // Saves the current frame as the resume point, marks the paused state and releases the
      // player; nothing happens before the surface is ready.
      this.lastRenderFrameIndex = this.mRenderFrameIndex;
      this.setPlayState(2);
      this.previewPlayer.stop();
      this.previewPlayer.destroy();
   }

   public String realStartRecord() {
      // Records from the microphone into a new file under the audio directory and returns its
      // path. An old file at the path is deleted, otherwise parent folders are made. On any
      // failure it shows a toast, closes the activity after 1000 ms and returns null.
      String path = AppConfig.audioDir + ResourcePaths.renderAacPath(AppUtil.getUUID());
      File file = new File(path);
      if (file.exists()) {
         file.delete();
      } else {
         FileUtil.mkParentDir(path);
      }

      // A held recorder is reused; realStopRecord clears the field after each take.
      if (this.mMediaRecorder == null) {
         this.mMediaRecorder = new MediaRecorder();
      }

      try {
         // Microphone source, MPEG-4 container and AAC encoder at 48 kHz.
         this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
         this.mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
         this.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
         this.mMediaRecorder.setAudioSamplingRate(48000);
         this.mMediaRecorder.setOutputFile(path);
         this.mMediaRecorder.prepare();
         this.mMediaRecorder.start();
         return path;
      } catch (IllegalStateException e) {
         LogUtil.error(LogUtil.TAG, "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
         ToastUtils2.showToast(this, "抱歉，录音出现异常");
         this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               SplitRecordActivity.this.finish();
            }
         }, 1000L);
         return null;
      } catch (IOException e) {
         LogUtil.error(LogUtil.TAG, "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
         ToastUtils2.showToast(this, "抱歉，录音出现异常");
         this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               SplitRecordActivity.this.finish();
            }
         }, 1000L);
         return null;
      } catch (Exception e) {
         LogUtil.error(LogUtil.TAG, "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
         ToastUtils2.showToast(this, "抱歉，录音出现异常");
         this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               SplitRecordActivity.this.finish();
            }
         }, 1000L);
         return null;
      }
   }

   /**
    * MediaRecorder.stop throws a RuntimeException when nothing was recorded, and the recorder is
    * then reset and released. Either way the field is cleared so the next take builds a new
    * recorder.
    */
   public void realStopRecord() {
      try {
         this.mMediaRecorder.stop();
         this.mMediaRecorder.release();
         this.mMediaRecorder = null;
      } catch (RuntimeException e) {
         LogUtil.debug("SplitRecordActivity", e.getMessage());
         this.mMediaRecorder.reset();
         this.mMediaRecorder.release();
         this.mMediaRecorder = null;
      }
   }

   @Override
   public void reportException(Exception e) {
      e.printStackTrace();
   }

   public void startRecord(int index) {
      // Refused during playback. Otherwise the recorder starts first, then the state and buttons
      // change, the record is inserted at index and the preview plays from the current frame with
      // its audio dropped.
      if (this.playState == 1) {
         ToastUtils2.showToast(MyApplication.getAppContext(), "请暂停之后，使用录音键同时开始录音和播放视频");
         return;
      }

      // A recorder that fails to start gives no path; the activity then closes and no record is
      // added.
      String path = this.realStartRecord();
      if (path == null) {
         return;
      }

      this.recordState = 1;
      this.updateRecordButton();
      this.updateRecordIcon();
      this.createRecordSegment(path, index);
      this.startPreview(this.mRenderFrameIndex, true);
   }

   public void stopRecord() {
      // Updates the buttons, stops the recorder, pauses the player, fixes the end time at the
      // current frame, sorts the records and hands the list to the manager.
      this.recordState = 2;
      this.updateRecordIcon();
      this.updateRecordButton();
      this.realStopRecord();
      this.pause();
      this.updateCurrentRecordEndTime();
      Collections.sort(this.mRecordBeanList);
      SplitBodySingleManager.INS.mRecordBeanList = this.mRecordBeanList;
   }

   /**
    * Nothing is done before a frame is drawn; per-frame work happens in didDrawFrame.
    */
   @Override
   public void willDrawFrame(int frameIndex) {
   }

   /**
    * Adds a trace bar of the given width and left margin and a hidden delete button at the same
    * margin, both inserted at index or appended when index is negative. The new trace becomes the
    * one handleDrawnFrame widens.
    */
   public final void createRecordTrace(int leftMargin, int width, int index) {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
      params.width = width;
      params.height = this.traceContainer.getHeight();
      params.leftMargin = leftMargin;
      RecordTraceView traceView = new RecordTraceView(this);
      this.mRecordTraceView = traceView;
      this.mRecordTraceLeftMargin = leftMargin;
      this.traceContainer.addView(traceView, params);
      if (index >= 0) {
         this.mTraceViewList.add(index, traceView);
      } else {
         this.mTraceViewList.add(traceView);
      }

      // Titles are renumbered from 1 after each insert, so they follow list order.
      for (int i = 0; i < this.mTraceViewList.size(); i++) {
         this.mTraceViewList.get(i).titleText.setText(this.getString(R.string.str_recordsecret_default_recordline) + (i + 1));
      }

      RecordDeleteView deleteView = new RecordDeleteView(this);
      RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(AppUtil.dp2px(40.0F), AppUtil.dp2px(24.0F));
      deleteParams.leftMargin = leftMargin;
      deleteView.setVisibility(View.GONE);
      this.deleteContainer.addView(deleteView, deleteParams);
      if (index >= 0) {
         this.mRecordDeleteViewList.add(index, deleteView);
      } else {
         this.mRecordDeleteViewList.add(deleteView);
      }

      // The delete icon's click goes to onClick, which deletes mCurrentRecordBean rather than
      // looking up this view's record.
      deleteView.findViewById(R.id.iv_record_delete).setOnClickListener(this);
   }

   /**
    * Each play state change refreshes the play and pause icon.
    */
   public final void setPlayState(int state) {
      this.playState = state;
      this.updateRecordIcon();
   }

   /**
    * One cell of the timeline: an image path or a loaded thumbnail, plus the record segments drawn
    * on it.
    */
   public static class TimelineItem {
      public String imagePath;
      public Bitmap thumbnail;
      public int count = 0;
      public List<RecordSegment> segments = new ArrayList<>();

      // Part of a record drawn on one timeline item; start and end are pixel offsets inside the item.
      public static class RecordSegment implements Comparable<RecordSegment> {
         /**
          * Frame the segment's right end was last tied to; trace widening and deletion match
          * records by it.
          */
         public int frameIndex;
         public int startFrame = 0;
         public int endFrame = 0;

         /**
          * Ascending by start offset.
          */
         @Override
         public int compareTo(RecordSegment other) {
            return this.startFrame - other.startFrame;
         }

         @Override
         public String toString() {
            return "record start = " + this.startFrame + " end = " + this.endFrame + " recordFrameIndex = " + this.frameIndex;
         }
      }
   }

   /**
    * Binds timeline items to the item layout and sizes the spacers at both ends.
    */
   public class MyAdapter extends BaseQuickAdapter<TimelineItem, BaseViewHolder> {
      public MyAdapter(int layoutResId, @Nullable List<TimelineItem> list) {
         super(layoutResId, list);
      }

      @Override
      public void convert(BaseViewHolder holder, TimelineItem item) {
         // An image path wins over a thumbnail; with neither, the image view is left as it was.
         if (ValidationUtils.isStringNotEmpty(item.imagePath)) {
            ImageLoader.loadLocalFile(SplitRecordActivity.this, item.imagePath, 0, (ImageView) holder.getView(R.id.iv_record_timeline));
         } else if (item.thumbnail != null) {
            ((ImageView) holder.getView(R.id.iv_record_timeline)).setImageBitmap(item.thumbnail);
         }
      }

      @Override
      public void onBindViewHolder(BaseViewHolder holder, int position) {
         super.onBindViewHolder(holder, position);
         // The first item gets a left spacer and the last a right spacer of half the screen, so
         // both ends can reach the centre. Both spacers are set on every bind because holders are
         // reused.
         if (position == 0) {
            View view = holder.getView(R.id.left_padding);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = SplitRecordActivity.this.screenWidthHalf;
            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);
            holder.getView(R.id.right_padding).setVisibility(View.GONE);
         } else if (position == SplitRecordActivity.this.timelineItems.size() - 1) {
            View view = holder.getView(R.id.right_padding);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = SplitRecordActivity.this.screenWidthHalf;
            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);
            holder.getView(R.id.left_padding).setVisibility(View.GONE);
         } else {
            holder.getView(R.id.left_padding).setVisibility(View.GONE);
            holder.getView(R.id.right_padding).setVisibility(View.GONE);
         }
      }

      /**
       * Uses the timeline item layout.
       */
      public MyAdapter(List<TimelineItem> list) {
         this(R.layout.item_record_timeline, list);
      }
   }
}
