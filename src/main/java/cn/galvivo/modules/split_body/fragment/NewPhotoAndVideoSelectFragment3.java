/*
 * Shows the device's photos and videos for one bucket and one media type in a three-column grid,
 * grouped under day headers with the newest day first, and lets the user pick items or open videos
 * for cropping. loadMedia waits on a worker thread until the hosting activity reports its scan as
 * finished. It then filters and groups the list held by a SplitBodyMediaSelectManager and hands
 * the groups to buildItems, which flattens them into header and cell rows for MediaAdapter. Taps
 * in ItemViewHolder edit the manager's selectMediaList, selectedMediaMap and each item's 1-based
 * selectNum, which other pages on the same manager also read. A video tap opens the crop screen,
 * and its result comes back as a SelectPhotoAndVideoEvent that onMessageEvent applies to
 * currentMedia. Video thumbnails that are not ready are handed to a TaskScheduler: the first 20
 * positions run at once, and the rest wait until scrolling stops.
 */
package cn.galvivo.modules.split_body.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.draft.TaskScheduler;
import app.media3.PhotoUtil;
import app.splitbody.SplitBodyConstUtil;
import app.util2.ImageLoader;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.NewPhotoAndVideoSelectHideGuideEvent;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo;
import cn.galvivo.modules.short_film.activity.DirectoryOfVideoAndPhotoActivity2;
import cn.galvivo.modules.album_new.ui.activity.PhotoPreview3Activity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.util.CloudLogUtil;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.activity.VideoCropActivity3;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.FoldScreenUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import state.FragmentState;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

@SensorsDataFragmentTitle(title = "选择内容列表")
public class NewPhotoAndVideoSelectFragment3 extends BaseFragment {
    /**
     * Set together with guideTimer by startGuideTimer and cleared by the task itself or by
     * onDestroy; both are touched from the main thread inside the posted Runnable.
     */
    public TimerTask guideTask;

    /**
     * These values serve both as RecyclerView view types and as the key for the span lookup in
     * onCreateView, where a date header fills all 3 columns and a media cell takes 1.
     */
    public static int TYPE_DATE = 1;
    public static int TYPE_MEDIA = 2;

    /**
     * The type, bucket and source fields are set straight on the instance and are also kept in
     * the arguments bundle, so they can be read again when the fragment is recreated.
     */
    public static NewPhotoAndVideoSelectFragment3 newInstance(String type, String bucketName, int sourceType){
        // The "id" entry gets a fresh UUID for every instance created here.
        NewPhotoAndVideoSelectFragment3 fragment = new NewPhotoAndVideoSelectFragment3();
        Bundle bundle = new Bundle();
        String id = AppUtil.getUUID();
        bundle.putString("id", id);
        bundle.putString("mediaType", type);
        bundle.putString("bucketName", bucketName);
        bundle.putInt("sourceType", sourceType);
        fragment.setArguments(bundle);
        fragment.mediaType = type;
        fragment.bucketName = bucketName;
        fragment.sourceType = sourceType;
        return fragment;
    }

    /**
     * Called without a null check in onClick and onMessageEvent, so setListener must run before
     * the grid can be tapped or an event arrives.
     */
    public PageCallback listener;
    //控制导航
    public Timer guideTimer;
    /**
     * Shown by onPostExecute when no group was built, with text chosen by mediaType, and hidden
     * otherwise.
     */
    public BlankView emptyView;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    public MediaAdapter adapter;
    /**
     * Flattened rows built by buildItems, one date header followed by that day's media cells;
     * adapter positions index straight into this list.
     */
    public List<ListItem> items;
    /**
     * Side length in pixels of each square cell, applied in ItemViewHolder and used as the resize
     * target for thumbnails.
     */
    public int itemSize;

    /**
     * Stays false until the first load has posted its result; setUserVisibleHint refreshes the
     * adapter only after that.
     */
    public boolean dataLoaded;

    public String mediaType;
    public String bucketName;
    public int sourceType;
    public Context context;

    /**
     * Created lazily on the first bind of a video whose thumbnail and duration are still missing;
     * released and nulled in onDestroy.
     */
    public TaskScheduler thumbnailLoader;
    public TaskScheduler.IndexCallback thumbnailCallback;

    /**
     * The item last sent to the crop or preview screen, so onMessageEvent knows which media the
     * returned result belongs to; setUserVisibleHint resets it to null.
     */
    public MediaInfo currentMedia;
    public int currentPosition;
    /**
     * Each fragment takes the manager's counter value before the increment, so fragments on the
     * same manager get 0, 1, 2 and so on.
     */
    public int uid;

    /**
     * Both fields are replaced as a whole by onPostExecute rather than filled in place, so a
     * running background load never writes to the lists the adapter reads.
     */
    public Map<String, List<MediaInfo>> mediaByDate = new HashMap<>();
    public List<MediaSelectInfo> groupedMedia = new ArrayList<>();

    /**
     * Either the INSTANCE or the BACKGROUND manager, chosen by sourceType in onCreateView; its
     * selection list and map are shared with every page that uses the same manager.
     */
    public SplitBodyMediaSelectManager mediaSelectManager;

    public void setListener(PageCallback listener) {
        this.listener = listener;
    }

    /**
     * The width is the screen width minus 2 * dp2px(4), split three ways: on a 1080 px screen
     * where dp2px(4) is 12, that gives (1080 - 24) / 3 = 352 px.
     */
    public NewPhotoAndVideoSelectFragment3() {
        itemSize = (int) ((ScreenUtils.getScreenWidth() - AppUtil.dp2px(4.0F) * 2) / 3.0);
    }

    /**
     * Rebuilds items from groupedMedia on every call. For groups [A: a, b] and [B: c] it yields
     * header A, a, b, header B, c, which is five rows. An empty or null groupedMedia leaves an
     * empty list, not null.
     */
    public final void buildItems() {
        items = new ArrayList<>();
        if (ValidationUtils.isCollectionNotEmpty(groupedMedia)) {
            for (int i = 0; i < groupedMedia.size(); i++) {
                MediaSelectInfo groupMedia = groupedMedia.get(i);

                // The header's date is the group label, which is either a yyyy-MM-dd string or the
                // today/yesterday word chosen in loadMedia.
                ListItem item = new ListItem();
                item.type = TYPE_DATE;
                item.date = groupMedia.date;

                items.add(item);

                for (int j = 0; j < groupMedia.mediaInfos.size(); j++) {
                    MediaInfo media = groupMedia.mediaInfos.get(j);

                    ListItem itemMedia = new ListItem();
                    itemMedia.type = TYPE_MEDIA;
                    itemMedia.media = media;

                    items.add(itemMedia);
                }
            }
        }
    }

    /**
     * Only photos are handled: a scaled copy is made when imageTempPath is empty or names a file
     * that no longer exists, and the returned path is stored on the media. Videos are left
     * untouched. It runs on the calling thread, which is the main thread when called from a tap.
     */
    public final void prepareImageTempPath(MediaInfo mediaInfo) {
        if (mediaInfo.type.equals("type_photo")) {
            if (ValidationUtils.isStringEmpty(mediaInfo.imageTempPath)
                    || !new File(mediaInfo.imageTempPath).exists()) {
                // Portrait and square photos get a 720 x 1280 target, and landscape ones get 1280
                // x 720.
                if (mediaInfo.width <= mediaInfo.height) {
                    String result = PhotoUtil.getPhotoThumbPath(mediaInfo.imagePath, 720, 1280);
                    mediaInfo.imageTempPath = result;
                } else {
                    String result = PhotoUtil.getPhotoThumbPath(mediaInfo.imagePath, 1280, 720);
                    mediaInfo.imageTempPath = result;
                }
            }
        }
    }

    /**
     * The Timer's own thread posts each check to the main thread. It first fires at once, then
     * every 1000ms, until the grid has laid out at least two children. Any earlier timer is
     * cancelled first. The task cancels both itself and the timer once the guide position has
     * been handed over.
     */
    public final void startGuideTimer() {
        if (guideTask != null) {
            guideTask.cancel();
        }
        if (guideTimer != null) {
            guideTimer.cancel();
        }
        // A fresh Timer is created on each call because a cancelled Timer cannot schedule new
        // tasks.
        guideTimer = new Timer();
        guideTask = new TimerTask() {
            @Override
            public void run() {
                // RecyclerView may only be read on the main thread, so the Timer thread only posts
                // the check.
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        //等第二个子项布局出来后设置引导位置，然后停止计时
                        if (recyclerView.getChildCount() >= 2) {
                            // Child 0 is the date header that buildItems always puts first, so
                            // while the list is at the top, index 1 is the first thumbnail cell,
                            // despite the variable's name.
                            View firstView = recyclerView.getChildAt(1);
                            if (firstView == null) return;
                            ImageView thumbView = firstView.findViewById(R.id.iv_photo);
                            if (thumbView == null) return;
                            int[] location = new int[2];
                            firstView.getLocationInWindow(location);
                            NewPhotoAndVideoSelectActivity3.setGuideParameter(location[0], location[1], firstView.getWidth(), firstView.getHeight(),
                                    thumbView.getDrawable(), mediaType);


                            // When the grid never gets two children, as with an empty list, or
                            // when either lookup above returns early, the task keeps firing each
                            // second until startGuideTimer runs again or onDestroy cancels it.
                            if (guideTask != null) {
                                guideTask.cancel();
                                guideTask = null;
                            }

                            if (guideTimer != null) {
                                guideTimer.cancel();
                                guideTimer = null;
                            }
                        }
                    }
                });
            }
        };
        guideTimer.schedule(guideTask, 0, 1000);
    }

    /**
     * Starts a new load on every call; with THREAD_POOL_EXECUTOR, several loads may overlap, and
     * each ends by rebuilding the list and restarting the guide timer. The fragment must be
     * attached to a NewPhotoAndVideoSelectActivity3, because of the cast.
     */
    public void loadMedia() {
        if (getActivity() == null) return;
        final NewPhotoAndVideoSelectActivity3 activity = (NewPhotoAndVideoSelectActivity3) getActivity();
        new AsyncTask<String, Void, Void>() {
            // Each run groups into its own map and list, which replace the fragment's fields on
            // the main thread once the run is done.
            private final Map<String, List<MediaInfo>> mediaByDate = new HashMap<>();
            private final List<MediaSelectInfo> groupedMedia = new ArrayList<>();
            @Override
            protected Void doInBackground(String... params) {
                // Polls the activity's loadFinish flag every 200 ms, so the manager's lists are
                // read only after the activity has filled them. An interrupt is only logged and
                // the polling goes on.
                while (true) {
                    if (activity.loadFinish) break;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        LogUtil.logError(e);
                    }
                }
                // An empty bucketName or BUCKET_ALL selects the full date-descending list; any
                // other name is looked up by bucket, and a missing map or name leaves the list
                // null.
                List<MediaInfo> currentList = null;
                if (ValidationUtils.isStringNotEmpty(bucketName)) {
                    if (bucketName.equals(DirectoryOfVideoAndPhotoActivity2.BUCKET_ALL)) {
                         currentList = mediaSelectManager.mediaListByDateDesc;
                    } else if (mediaSelectManager.mediaInfoMapByBucket != null) {
                         currentList = mediaSelectManager.mediaInfoMapByBucket.get(bucketName);
                    }
                } else {
                    currentList = mediaSelectManager.mediaListByDateDesc;
                }

                // A null or empty source list ends the load with no groups, so onPostExecute shows
                // the empty view.
                if (ValidationUtils.isCollectionEmpty(currentList)) return null;
                String todayString = null;
                String yesterdayString = null;
                for (int i = 0; i < currentList.size(); i++) {
                    MediaInfo mediaInfo = currentList.get(i);
                    // "type_all" keeps every item; otherwise the item's type must equal mediaType
                    // exactly, so a null mediaType keeps nothing.
                    boolean conditionMatch = "type_all".equals(mediaType) || mediaInfo.type.equals(mediaType);
                    if (!conditionMatch) continue;
                    Date date = mediaInfo.date_modified;
                    // Today and yesterday are read again for every item from the current clock,
                    // and a day counts only when both day-of-year and year match.
                    Calendar calendar = Calendar.getInstance();
                    int todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                    int todayYear = calendar.get(Calendar.YEAR);
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    int yesterdayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                    int yesterdayYear = calendar.get(Calendar.YEAR);
                    calendar.setTime(date);
                    int dateOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                    int dateYear = calendar.get(Calendar.YEAR);
                    // The yyyy-MM-dd string is the grouping key, so all items from one calendar
                    // day share one list.
                    String dateString = DateUtils.formatDateWithPattern(date, "yyyy-MM-dd");
                    if (dateOfYear == todayOfYear && dateYear == todayYear) {
                        todayString = dateString;
                    } else {
                        // "Yesterday" is the day before today, so on 1 January it is 31 December
                        // of the previous year.
                        if (dateOfYear == yesterdayOfYear && dateYear == yesterdayYear) {
                            yesterdayString = dateString;
                        }
                    }
                    // The first item seen for a day creates that day's list; later items append in
                    // the source list's order.
                    List<MediaInfo> list = null;
                    if (mediaByDate.get(dateString) != null) {
                        list = mediaByDate.get(dateString);
                    } else {
                        list = new ArrayList<>();
                        mediaByDate.put(dateString, list);
                    }

                    boolean isMatch = false;
                    //判断mediaInfo：是否选中
                    if (ValidationUtils.isCollectionNotEmpty(mediaSelectManager.selectMediaList)) {
                        for (int j = 0; j < mediaSelectManager.selectMediaList.size(); j++) {
                            MediaInfo selectMedia = mediaSelectManager.selectMediaList.get(j);
                            if (mediaInfo.equals(selectMedia)) {
                                isMatch = true;
                                mediaInfo.selectNum = selectMedia.selectNum;
                                break;
                            }
                        }
                    }
                    // Selection state is restored by equals against the manager's list, copying
                    // its 1-based order number; any item not found is reset to 0 so a stale number
                    // does not show.
                    if (!isMatch) {
                        mediaInfo.selectNum = 0;
                    }
                    list.add(mediaInfo);
                }
                // The pattern is fixed-width with the year first, so reverse string order puts the
                // newest day first.
                List<String> keyList = new ArrayList<>();
                keyList.addAll(mediaByDate.keySet());
                Collections.sort(keyList, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o2.compareTo(o1);
                    }
                });
                for (int i = 0; i < keyList.size(); i++) {
                    MediaSelectInfo selectInfo = new MediaSelectInfo();
                    String dateString = keyList.get(i);
                    // todayString and yesterdayString are set only when some kept item falls on
                    // those days, so otherwise every label stays a plain date string.
                    if (ValidationUtils.isStringNotEmpty(todayString) && dateString.equals(todayString)) {
                        selectInfo.date = "今天";
                    } else if (ValidationUtils.isStringNotEmpty(yesterdayString) && dateString.equals(yesterdayString)) {
                        selectInfo.date =  "昨天";
                    } else {
                        selectInfo.date = dateString;
                    }
                    selectInfo.mediaInfos = mediaByDate.get(dateString);
                    // outerPos is the group's index in the sorted order and innerPos is the item's
                    // index within its day; for the second item of the newest day that is 0 and 1.
                    for (int j = 0; j < selectInfo.mediaInfos.size(); j++) {
                        MediaInfo mediaInfo = selectInfo.mediaInfos.get(j);
                        mediaInfo.outerPos = i;
                        mediaInfo.innerPos = j;
                    }
                    groupedMedia.add(selectInfo);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread, so swapping the fields and rebuilding items here cannot
                // race with the adapter reading them.
                NewPhotoAndVideoSelectFragment3.this.dataLoaded = true;
                NewPhotoAndVideoSelectFragment3.this.mediaByDate = mediaByDate;
                NewPhotoAndVideoSelectFragment3.this.groupedMedia = groupedMedia;
                NewPhotoAndVideoSelectFragment3.this.buildItems();
                adapter.notifyDataSetChanged();
                // The default text "没有内容" (no content) is replaced by "没有照片" (no photos) or "没有视频"
                // (no videos) when mediaType names one kind.
                if (ValidationUtils.isCollectionEmpty(groupedMedia)) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setBlankText("没有内容", true);
                    if (ValidationUtils.isStringNotEmpty(mediaType)) {
                        switch (mediaType) {
                            case "type_photo":
                                emptyView.setBlankText("没有照片", true);
                                break;
                            case "type_video":
                                emptyView.setBlankText("没有视频", true);
                                break;
                            case "type_all":
                                emptyView.setBlankText("没有内容", true);
                                break;
                        }
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // The guide timer restarts after every load, including an empty one.
                startGuideTimer();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A single holder class serves both row kinds: header holders only set dateView, and media
     * holders set the other views and route taps on the cell, the type icon and the selection
     * overlay to onClick.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Refreshed on every bind, so onClick always acts on the row currently shown in this
         * holder.
         */
        public ListItem item;
        public int position;
        public boolean header;

        public TextView dateView;
        public ImageView thumbView;
        public ImageView typeIcon;
        public TextView durationView;
        public LinearLayout selectLayout;

        public ItemViewHolder(View itemView, boolean header) {
            super(itemView);
            this.header = header;

            // Header holders register no click listener, so onClick is reached only from media
            // cells.
            if (header) {
                dateView = itemView.findViewById(R.id.tv_date);
            } else {
                // The inflated item's layout params are made square at itemSize and applied to the
                // root view, so every cell is itemSize by itemSize.
                View rootView = itemView.findViewById(R.id.root_view);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = layoutParams.height = itemSize;
                rootView.setLayoutParams(layoutParams);
                rootView.setOnClickListener(this);

                thumbView = (ImageView) itemView.findViewById(R.id.iv_photo);
                typeIcon = (ImageView) itemView.findViewById(R.id.flag_photo_select);
                typeIcon.setOnClickListener(this);
                durationView = (TextView) itemView.findViewById(R.id.tv_duration);
                selectLayout = (LinearLayout) itemView.findViewById(R.id.ll_photo_select);
                selectLayout.setOnClickListener(this);
            }
        }

        /**
         * Decides by the tapped view's id. A tap on the cell replaces the whole selection with
         * this photo, or sends a video through its checks to the crop screen. A tap on the type
         * icon adds a photo or opens a video, within maxCount. A tap on the selection overlay
         * removes the item and renumbers the items after it.
         */
        @Override
        public void onClick(View v) {
            // The guide is hidden on every tap, before any check can return.
            EventBus.getDefault().post(new NewPhotoAndVideoSelectHideGuideEvent());
            if (header) return;
            switch (v.getId()) {
                case R.id.root_view: //点击整个item时
                    // The map and list are created on demand, because the manager may not have
                    // them yet.
                    if (mediaSelectManager.selectedMediaMap == null) {
                        mediaSelectManager.selectedMediaMap = new HashMap<>();
                    }
                    if (mediaSelectManager.selectMediaList == null) {
                        mediaSelectManager.selectMediaList = new ArrayList<>();
                    }
                    // The clearing runs before the type check, so tapping a video cell drops the
                    // current selection even when a check further down returns early.
                    if (mediaSelectManager.selectedMediaMap.size() != 0) {
                        mediaSelectManager.selectedMediaMap.clear();
                    }
                    //所有选中的图片和视频都要清零
                    for (int i = 0; i < mediaSelectManager.selectMediaList.size(); i++) {
                        MediaInfo mediaInfo2 = mediaSelectManager.selectMediaList.get(i);
                        if (mediaInfo2.selectNum > 0) {
                            mediaInfo2.selectNum = 0;
                        }
                    }
                    //清空所有选中的图片和视频
                    if (mediaSelectManager.selectMediaList.size() != 0) {
                        mediaSelectManager.selectMediaList.clear();
                        adapter.notifyDataSetChanged();
                    }

                    LogUtil.log("NewPhotoAndVideoSelectFragment3", "root_view, mMediaSelectManager.selectMediaList.size() = " + mediaSelectManager.selectMediaList.size() + ", mMediaSelectManager.maxCount = " + mediaSelectManager.maxCount);

                    //点击root_view后的统计
                    Map<String, String> usageAnalyzeParam2 = new HashMap<>();
                    // A photo becomes the only selection: it is added to the list and to its
                    // bucket's list, so its selectNum becomes 1.
                    if (item.media.type.equals("type_photo")) {
                        //打点记录用户点击图片的行为
                        usageAnalyzeParam2.put("type", "1");
                        StatUtil.onEvent(62008011, usageAnalyzeParam2);
                        //选中图片
                        mediaSelectManager.selectMediaList.add(item.media);

                        if (mediaSelectManager.selectedMediaMap != null && item.media.bucket != null) {
                            List<MediaInfo> selectedMediaList = mediaSelectManager.selectedMediaMap.get(item.media.bucket);
                            if (selectedMediaList == null) {
                                selectedMediaList = new ArrayList<>();
                                mediaSelectManager.selectedMediaMap.put(item.media.bucket, selectedMediaList);
                            }
                            selectedMediaList.add(item.media);
                        }

                        item.media.selectNum = mediaSelectManager.selectMediaList.size();
                        selectLayout.setVisibility(View.VISIBLE);

                        listener.setPageTitle(R.string.a039);
                    } else {
                        // Returns without acting while the activity reports a background template
                        // download.
                        if (((NewPhotoAndVideoSelectActivity3) getActivity()).bgTemplateDownloading()) return;

                        // Videos shorter than the configured minimum are refused, and the toast
                        // quotes the same minimum with an "s" suffix.
                        if (item.media.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                            ToastUtil.showShortToast(context, "不能选择小于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "s的视频");
                            return;
                        }
                        // An empty imagePath means the video's info is not yet known, so a
                        // "视频解析中..." (video parsing) dialog is shown instead.
                        if (ValidationUtils.isStringEmpty(item.media.imagePath)) {
                            if (getActivity() != null) showDialog(getActivity(), "视频解析中...");
                            return;
                        }

                        //设备不支持分辨率较高的视频时提示
                        if (item.media.width * item.media.height > 2088960 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && getActivity() != null) {
                            showDialog(getActivity(), "您的手机暂不支持选择该视频");
                            return;
                        }

                        // Worked example for the pixel check above, which applies below Android M:
                        // 1920 x 1080 = 2073600 passes, while 1920 x 1200 = 2304000 is refused.
                        if (item.media.videoAvaiable) {
                            //统计：点击大图进入裁剪页面的次数
                            usageAnalyzeParam2.put("type", "2");
                            StatUtil.onEvent(62008011, usageAnalyzeParam2);

                            // Recorded so that onMessageEvent can apply the crop result to this
                            // media and refresh this row.
                            currentMedia = item.media;
                            currentPosition = position;

                            //云端日志
                            CloudLogUtil.INSTANCE.writeLine("选视频文件   " + item.media.videoPath);

                            // Open type 2 passes 1 or 2 from SplitBodySingleManager's mScreenSize
                            // as the mode argument; any other open type passes 0.
                            if (((NewPhotoAndVideoSelectActivity3) getActivity()).getOpenType() == 2) {
                                VideoCropActivity3.showActivity(context,
                                        currentMedia.videoPath,
                                        currentMedia.videoClipStart,
                                        currentMedia.videoClipEnd,
                                        currentMedia.viewRotateDegree,
                                        currentMedia.videoDegree,
                                        currentMedia.videoTop,
                                        false,
                                        false,
                                        SplitBodySingleManager.INS.mScreenSize == 1 ? 1 : 2,
                                        SplitBodyConstUtil.maxLength,
                                        sourceType);
                            } else {
                                VideoCropActivity3.showActivity(context,
                                        currentMedia.videoPath,
                                        currentMedia.videoClipStart,
                                        currentMedia.videoClipEnd,
                                        currentMedia.viewRotateDegree,
                                        currentMedia.videoDegree,
                                        currentMedia.videoTop,
                                        false,
                                        false,
                                        0,
                                        SplitBodyConstUtil.maxLength,
                                        sourceType);
                            }
                        } else {
                            if (getActivity() != null) showDialog(getActivity(), "该视频无法解析");
                        }
                    }
                    break;
                // Unlike the cell tap, this path keeps the existing selection unless the
                // activity's open type is 2, and it respects maxCount.
                case R.id.flag_photo_select: //点击勾选标记
                    if (((NewPhotoAndVideoSelectActivity3) getActivity()).bgTemplateDownloading()) return;

                    // When the list has to be created here, it is empty, so the count limit is not
                    // checked.
                    if (mediaSelectManager.selectedMediaMap == null) {
                        mediaSelectManager.selectedMediaMap = new HashMap<>();
                    }
                    if (mediaSelectManager.selectMediaList == null) {
                        mediaSelectManager.selectMediaList = new ArrayList<>();
                    } else {
                        //限制图片和视频的总选择数
                        if (mediaSelectManager.selectMediaList.size() >= mediaSelectManager.maxCount) {
                            // For example, with maxCount 9 and nine items already picked, a tenth
                            // tap only shows the toast and changes nothing.
                            ToastUtil.showShortToast("最多只能选择" + mediaSelectManager.maxCount + "个照片或视频");
                            return;
                        }
                    }
                    // Recorded before branching, so a photo preview or a video crop can report
                    // back through onMessageEvent to this item.
                    currentMedia = item.media;
                    currentPosition = position;

                    // Only "type_photo" and "type_video" are handled; any other type falls through
                    // and nothing happens.
                    switch (item.media.type) {
                        case "type_photo": //图片
                            NewPhotoAndVideoSelectActivity3 activity = (NewPhotoAndVideoSelectActivity3) getActivity();

                            // The scaled copy is prepared before either branch, so its path is
                            // ready for the log line and for the later steps.
                            prepareImageTempPath(item.media);

                            LogUtil.log("NewPhotoAndVideoSelectFragment3", "photo path = " + (ValidationUtils.isStringNotEmpty(currentMedia.imageTempPath) ? currentMedia.imageTempPath : currentMedia.imagePath));

                            // With open type 2, this photo replaces any earlier selection and
                            // becomes number 1, and the page callback is told which icon was
                            // tapped.
                            if (activity.getOpenType() == 2) {
                                if (mediaSelectManager.selectedMediaMap.size() != 0) {
                                    mediaSelectManager.selectedMediaMap.clear();
                                }
                                //所有选中的图片要减一
                                for (int i = item.media.selectNum; i < mediaSelectManager.selectMediaList.size(); i++) {
                                    MediaInfo mediaInfo2 = mediaSelectManager.selectMediaList.get(i);
                                    if (mediaInfo2.selectNum > 0) {
                                        mediaInfo2.selectNum--;
                                    }
                                }
                                //清空所有选中的图片
                                if (mediaSelectManager.selectMediaList.size() != 0) {
                                    mediaSelectManager.selectMediaList.clear();
                                    adapter.notifyDataSetChanged();
                                }

                                mediaSelectManager.selectMediaList.add(item.media);

                                if (mediaSelectManager.selectedMediaMap != null && item.media.bucket != null) {
                                    List<MediaInfo> selectedMediaList = mediaSelectManager.selectedMediaMap.get(item.media.bucket);
                                    if (selectedMediaList == null) {
                                        selectedMediaList = new ArrayList<>();
                                        mediaSelectManager.selectedMediaMap.put(item.media.bucket, selectedMediaList);
                                    }
                                    selectedMediaList.add(item.media);
                                }

                                item.media.selectNum = mediaSelectManager.selectMediaList.size();
                                selectLayout.setVisibility(View.VISIBLE);

                                listener.setPageTitle(R.string.a039);

                                listener.clickImgFlag(v);
                            } else {
                                // Otherwise the photo joins the list before the preview opens, and
                                // without a selectNum; when the preview's result arrives,
                                // onMessageEvent finds it already listed, copies only rect and
                                // returns.
                                mediaSelectManager.selectMediaList.add(currentMedia);
                                PhotoPreview3Activity.showActivity(context, currentMedia.imagePath, false, 1, sourceType);
                            }

                            //点击选择按钮后的统计
                            StatUtil.onEvent(62008012);
                            break;
                        case "type_video": //视频
                            // The same duration and parsing checks as a cell tap, but without the
                            // pixel-count check.
                            if (item.media.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                                ToastUtil.showShortToast(context, "不能选择小于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "s的视频");
                                return;
                            }
                            if (ValidationUtils.isStringEmpty(item.media.imagePath)) {
                                if (getActivity() != null) showDialog(getActivity(), "视频解析中...");
                                return;
                            }
                            if (item.media.videoAvaiable) {
                                if (((NewPhotoAndVideoSelectActivity3) getActivity()).getOpenType() == 2) {
                                    VideoCropActivity3.showActivity(context,
                                            currentMedia.videoPath,
                                            currentMedia.videoClipStart,
                                            currentMedia.videoClipEnd,
                                            currentMedia.viewRotateDegree,
                                            currentMedia.videoDegree,
                                            currentMedia.videoTop,
                                            false,
                                            false,
                                            SplitBodySingleManager.INS.mScreenSize == 1 ? 1 : 2,
                                            SplitBodyConstUtil.maxLength,
                                            sourceType);
                                } else {
                                    VideoCropActivity3.showActivity(context,
                                            currentMedia.videoPath,
                                            currentMedia.videoClipStart,
                                            currentMedia.videoClipEnd,
                                            currentMedia.viewRotateDegree,
                                            currentMedia.videoDegree,
                                            currentMedia.videoTop,
                                            false,
                                            false,
                                            0,
                                            SplitBodyConstUtil.maxLength,
                                            sourceType);
                                }
                            } else {
                                if (getActivity() != null) showDialog(getActivity(), "该视频无法解析");
                            }
                            break;
                    }
                    break;
                // Tapping the overlay, which bind shows only when selectNum > 0, removes this item
                // from its bucket list and from the selection list.
                case R.id.ll_photo_select:
                    if (mediaSelectManager.selectedMediaMap != null && item.media.bucket != null) {
                        List<MediaInfo> selectedMediaList = mediaSelectManager.selectedMediaMap.get(item.media.bucket);
                        if (ValidationUtils.isCollectionNotEmpty(selectedMediaList)) {
                            selectedMediaList.remove(item.media);
                        }
                    }

                    //删除图片或视频后，所有大于它的selectNum要減一
                    for (int i = item.media.selectNum; i < mediaSelectManager.selectMediaList.size(); i++) {
                        MediaInfo mediaInfo2 = mediaSelectManager.selectMediaList.get(i);
                        if (mediaInfo2.selectNum > 0) {
                            mediaInfo2.selectNum--;
                        }
                    }

                    // Removal uses equals, and the loop above already lowered every later number.
                    // For example, removing item 2 of [1, 2, 3] turns the third item's number from
                    // 3 into 2 before item 2 is reset to 0.
                    mediaSelectManager.selectMediaList.remove(item.media);
                    item.media.selectNum = 0;

                    listener.setPageTitle(R.string.photo_choose3);

                    // A full refresh is needed because the numbers of other items, in other rows,
                    // may have changed.
                    adapter.notifyDataSetChanged();

                    break;
            }
        }
    }

    /**
     * Reads the fragment's items list directly; a null or empty list gives zero rows.
     */
    public class MediaAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public int getItemCount() {
            if (ValidationUtils.isCollectionNotEmpty(items)) {
                return items.size();
            }
            return 0;
        }

        /**
         * A row's view type is its ListItem type, so onCreateViewHolder picks the header or cell
         * layout from it.
         */
        @Override
        public int getItemViewType(int position) {
            ListItem item = items.get(position);
            return item.type;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            // Holders are recycled, so every media bind first resets the thumbnail to gray_bg and
            // hides the duration before filling them from this item.
            ListItem item = items.get(position);
            if (item.type == TYPE_DATE) {
                holder.dateView.setText(item.date);
            } else {
                // The media and the holder are stored as view tags under fixed ids, so code
                // holding only the view can find both.
                View itemView = holder.itemView;
                itemView.setTag(R.id.item_fragment_media, item.media);

                holder.item = item;
                holder.position = position;
                holder.itemView.setTag(R.id.item_view_holder, holder);

                holder.thumbView.setImageResource(R.drawable.gray_bg);
                holder.durationView.setVisibility(View.GONE);

                if (item.media.type.equals("type_photo")) {//图片
                    holder.typeIcon.setImageResource(R.drawable.select_grid);
                    holder.durationView.setVisibility(View.GONE);
                    ImageLoader.loadResizedImage(context, item.media.imagePath, R.drawable.gray_bg, itemSize, itemSize, holder.thumbView);
                    // The selection overlay shows only for items with a non-zero selectNum, which
                    // loadMedia, onClick and onMessageEvent keep up to date.
                    holder.selectLayout.setVisibility(item.media.selectNum > 0 ? View.VISIBLE : View.GONE);
                } else if (item.media.type.equals("type_video")) {//视频
                    holder.typeIcon.setImageResource(R.drawable.flag_video);
                    holder.selectLayout.setVisibility(item.media.selectNum > 0 ? View.VISIBLE : View.GONE);

                    // The duration is rounded to whole seconds and shown as minutes:seconds: 75.4
                    // becomes 75 and shows as "01:15", and anything past 99 minutes simply widens
                    // the minute field.
                    if (ValidationUtils.isStringNotEmpty(item.media.imagePath) && item.media.duration > 0) {
                        ImageLoader.loadResizedImage(context, item.media.imagePath, R.drawable.gray_bg, itemSize, itemSize, holder.thumbView);

                        holder.durationView.setVisibility(View.VISIBLE);
                        int duration = Math.round(item.media.duration);
                        String text = String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60);
                        holder.durationView.setText(text);
                    } else {
                        // When the thumbnail or the duration is missing,
                        // MediaThumbUtil.updateVideoInfo is called on this media during the bind,
                        // and the same check is then repeated.
                        MediaThumbUtil.updateVideoInfo(item.media, false);
                        if (ValidationUtils.isStringNotEmpty(item.media.imagePath) && item.media.duration > 0) {
                            ImageLoader.loadResizedImage(context, item.media.imagePath, R.drawable.gray_bg, itemSize, itemSize, holder.thumbView);

                            holder.durationView.setVisibility(View.VISIBLE);
                            int duration = Math.round(item.media.duration);
                            String text = String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60);
                            holder.durationView.setText(text);
                        } else if (!item.media.videoAvaiable) {
                            if (getActivity() != null) {
                                ImageLoader.loadResourceId(getActivity(), R.drawable.gray_bg, holder.thumbView);
                            }
                        } else {
                            // The scheduler and its callback are created once, on the first video
                            // that still needs them, and shared by all later binds.
                            if (thumbnailLoader == null) {
                                thumbnailLoader = new TaskScheduler();
                                // The callback may run off the main thread, so it posts the row
                                // refresh; the null checks skip it once the views are gone.
                                thumbnailCallback = new TaskScheduler.IndexCallback() {
                                    @Override
                                    public void onInvalid(final int index) {
                                        MyApplication.getUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (recyclerView == null || adapter == null) return;
                                                adapter.notifyItemChanged(index);
                                            }
                                        });
                                    }
                                };
                            }
                            //前20项立即解析，其余等滚动停止后再解析
                            TaskScheduler.MediaValidateTask task = new TaskScheduler.MediaValidateTask(item.media, position, thumbnailCallback);
                            // Positions 0 to 19 start at once; later positions are stored as
                            // pending under their adapter position until preloadVisibleVideos runs
                            // them after scrolling stops.
                            if (position < 20) {
                                thumbnailLoader.execute(task);
                            } else {
                                thumbnailLoader.putPending(position, task);
                            }
                        }
                    }
                }
            }
        }

        /**
         * A TYPE_DATE view type inflates the date header layout; every other type inflates the
         * photo cell layout.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root;
            boolean header = false;
            if (viewType == TYPE_DATE) {
                root = LayoutInflater.from(getContext()).inflate(R.layout.item_select_date, parent, false);
                header = true;
            } else {
                root = LayoutInflater.from(getContext()).inflate(R.layout.item_photo_select, parent, false);
            }
            return new ItemViewHolder(root, header);
        }
    }

    /**
     * Only on devices with fold support, and only once the grid exists. The cell size is
     * recalculated with an 8 dp margin per side, for example (1080 - 48) / 3 = 344 px when
     * dp2px(8) is 24, and the adapter is set again so that every cell is created at the new size.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!FoldScreenUtils.foldFeatureSupported) return;
        if (recyclerView == null || adapter == null) return;
        itemSize = (int) ((ScreenUtils.getScreenWidth() - AppUtil.dp2px(8.0F) * 2) / 3.0);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The views, grid and listeners are built here, and the fields are filled from the arguments.
     * EventBus registration happens here and is paired with unregister in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getContext();
        // When the fragment is recreated, the fields set by newInstance are gone, so they are read
        // back from the arguments bundle.
        Bundle args = getArguments();
        if (args != null && args.containsKey("sourceType")) {
            mediaType = args.getString("mediaType");
            bucketName = args.getString("bucketName");
            sourceType = args.getInt("sourceType");
        }
        //初始化mediaSelectManager
        if (sourceType == 1) {
            // sourceType 1 uses the INSTANCE manager; every other value uses BACKGROUND.
            mediaSelectManager = SplitBodyMediaSelectManager.INSTANCE;
        } else {
            mediaSelectManager = SplitBodyMediaSelectManager.BACKGROUND;
        }
        uid = mediaSelectManager.numUID++;

        View rootView = inflater.inflate(R.layout.fragment_new_photo_and_video_select3, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // A date header spans all 3 columns, a media cell takes 1, and any other type returns 0.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ListItem item = items.get(position);
                if (item.type == TYPE_DATE) {
                    return 3;
                } else if (item.type == TYPE_MEDIA) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        // Each cell gets 2 dp on every side, so neighbouring cells sit 4 dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pad = AppUtil.dp2px(2.0F);
                outRect.bottom = pad;
                outRect.top = pad;
                outRect.right = pad;
                outRect.left = pad;
            }
        });
        emptyView = (BlankView) rootView.findViewById(R.id.blankView);
        emptyView.setPullRefreshEnable(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pending thumbnail tasks run only once scrolling has stopped, so they are not
                // started for rows the user is scrolling past.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    preloadVisibleVideos();
                }
            }
        });
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * The guide timer is stopped and the thumbnail scheduler released here, so neither keeps
     * running after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (guideTask != null) {
            guideTask.cancel();
            guideTask = null;
        }
        if (guideTimer != null) {
            guideTimer.cancel();
            guideTimer = null;
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events are received only while the view
        // exists.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the result of the crop or preview screen on the main thread. A video result is
     * copied into currentMedia, and the media joins the selection with the next order number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event) {

        // Events for another open type are ignored, so pages on different managers do not act on
        // each other's results.
        if (event.mOpenType != sourceType) return;

        if ("scrolltoTop".equals(event.getMsg())) {
            recyclerView.scrollToPosition(0);
        }
        // The title is set even when no media is pending, and the check below then returns.
        listener.setPageTitle(R.string.a039);

        // currentMedia is null when no tap has started a crop or preview since the page last
        // became visible, so there is nothing to update.
        if (currentMedia == null) return;

        if ("type_video".equals(event.type)) {
            currentMedia.width = event.videoWidth;
            currentMedia.height = event.videoHeight;
            currentMedia.videoClipStart = event.start;
            currentMedia.videoClipEnd = event.end;
            currentMedia.viewRotateDegree = event.videoRotateDegree;
            currentMedia.videoDegree = event.videoDegree;
            currentMedia.imageTempPath = event.videoThumbPath;
            // Both sizes are read from the files named in the event; File.length() gives 0 for a
            // missing file.
            currentMedia.imageTempSize = (int) new File(currentMedia.imageTempPath).length();
            currentMedia.videoTop = event.videoTop;
            currentMedia.videoCropMode = event.videoCropMode;
            currentMedia.rect = event.rect;
            currentMedia.md5 = event.md5;
            currentMedia.videoBitRate = event.videoBitRate;
            currentMedia.videoFrameRate = event.videoFrameRate;
            currentMedia.videoPath = event.videoFilepath;
            currentMedia.size = (int) new File(currentMedia.videoPath).length();
        } else {
            currentMedia.rect = event.rect;
        }

        // Already selected, for example a photo added before its preview opened, so it is neither
        // added again nor renumbered.
        if (mediaSelectManager.selectMediaList.contains(currentMedia)) {
            return;
        }
        mediaSelectManager.selectMediaList.add(currentMedia);
        if (mediaSelectManager.selectedMediaMap != null && currentMedia.bucket != null) {
            List<MediaInfo> selectedMediaList = mediaSelectManager.selectedMediaMap.get(currentMedia.bucket);
            if (selectedMediaList == null) {
                selectedMediaList = new ArrayList<>();
                mediaSelectManager.selectedMediaMap.put(currentMedia.bucket, selectedMediaList);
            }
            selectedMediaList.add(currentMedia);
        }
        // The new item's number is the list size, so with two already picked it becomes 3.
        currentMedia.selectNum = mediaSelectManager.selectMediaList.size();
        // Only the row recorded at tap time is refreshed, since no other row's number changes.
        if (adapter != null) {
            adapter.notifyItemChanged(currentPosition);
        }
    }
    /**
     * Shows a message dialog that has no cancel button and cannot be dismissed by back or by an
     * outside tap.
     */
    public final void showDialog(Activity activity, String message) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Switching pages clears currentMedia, so a crop result that arrives afterwards changes
     * nothing. Becoming visible refreshes the grid once data has loaded, because other pages on
     * the same manager may have changed the selection numbers.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        currentMedia = null;
        if (isVisibleToUser) {
            if (dataLoaded && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A date row uses only date, and a media row uses only media; the other field stays null.
     */
    public class ListItem {
        public int type;
        public String date;
        public MediaInfo media;
    }

    /**
     * Runs the pending thumbnail tasks for visible video rows that still lack a thumbnail path or
     * a positive duration. Nothing runs when fewer than two rows are visible, including when the
     * positions are -1, or before the scheduler has been created.
     */
    public final void preloadVisibleVideos() {
        if (gridLayoutManager == null) return;
        int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
        if (lastVisible > firstVisible && thumbnailLoader != null) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                ListItem item = items.get(i);
                if (item.media != null && "type_video".equals(item.media.type) && item.media.videoAvaiable) {
                    boolean reloadFlag = !ValidationUtils.isStringNotEmpty(item.media.imagePath) || item.media.duration <= 0.0F;
                    // Pending tasks are keyed by adapter position, which is the same index used to
                    // read items here.
                    if (reloadFlag) thumbnailLoader.runPending(i);
                }
            }
        }
    }

    /**
     * Every visibility change starts a full reload, which rebuilds the grid from the manager's
     * current lists and restored selection numbers.
     */
    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean fromStack, boolean showAnim) {
        loadMedia();
    }

    /**
     * Implemented by the host page so the fragment can change its title when the selection changes
     * and report taps on a photo's selection icon.
     */
    public interface PageCallback {
        //设置title
        void setPageTitle(int titleId);

        /**
         * Called only when a photo's icon is tapped while the activity's open type is 2, after
         * that photo has become the only selection.
         */
        void clickImgFlag(View imgFlag);
    }
}
