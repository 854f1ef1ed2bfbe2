/*
 * Shows local photos and videos as a three-column grid grouped under date headers, lets the user
 * pick items in order, and keeps that ordered pick list in the shared ShortFilmSelectorManager
 * singleton. loadMedia waits on a background thread until the parent fragment has finished its
 * media scan. It then filters items by mediaType and bucket and groups them by day into
 * selectInfos, and onPostExecute flattens those groups into flatItems, which MediaAdapter and the
 * span lookup read. Tapping a tile either adds a photo directly or opens a video or photo editor,
 * whose result comes back as a SelectPhotoAndVideoEvent that adds currentMedia to the selection. A
 * TaskScheduler fills in video thumbnails that lack a path or duration, at once for early rows and
 * when scrolling stops for later ones.
 */
package cn.galvivo.modules.short_film.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.draft.TaskScheduler;
import app.util2.ImageLoader;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo;
import cn.galvivo.modules.short_film.activity.DirectoryOfVideoAndPhotoActivity2;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.PhotoHandlerActivity;
import cn.galvivo.modules.short_film.activity.VideoEditActivity;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.event.RefreshTabSelectedMaterialEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.modules.short_film.util.CloudLogUtil;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

@SensorsDataFragmentTitle(title = "选择内容列表")
public class NewPhotoAndVideoSelectFragment2 extends BaseFragment {
    /**
     * Created lazily by the first usable video row that is bound without a thumbnail path or
     * duration, and released and nulled in onDestroy; loadVisibleThumbnails does nothing while it
     * is null.
     */
    public TaskScheduler thumbnailLoader;
    /**
     * Shared by every queued validation task; it reports the flat-list index whose media changed
     * so that the row is rebound on the UI thread.
     */
    public TaskScheduler.IndexCallback thumbnailCallback;
    /**
     * View-type codes stored in ListItem.viewType and returned from getItemViewType; the span
     * lookup makes a header three columns wide and an item one column wide.
     */
    public static int TYPE_HEADER = 1;
    public static int TYPE_ITEM = 2;
    /**
     * Set only by newInstance. A mediaType of "type_all" accepts every item, otherwise an item's
     * type must equal it; an empty bucket or BUCKET_ALL means the whole date-sorted list.
     */
    public String mediaType, bucket;
    /**
     * Maps a day key in yyyy-MM-dd form to that day's matching media, rebuilt from scratch on each
     * load.
     */
    public Map<String, List<MediaInfo>> mediaMapByDate = new HashMap<>();
    /**
     * Day groups ordered newest first, each labelled today, yesterday or its date key; filled on
     * the background thread and turned into rows by flattenItems.
     */
    public List<MediaSelectInfo> selectInfos = new ArrayList<>();
    /**
     * Row model that the adapter and span lookup read; it stays null until the first load
     * finishes, and getItemCount reports that as zero rows.
     */
    public List<ListItem> flatItems;
    public Context context;

    public GridLayoutManager layoutManager;

    public BlankView emptyView;
    /**
     * Adapter position of the tile whose editor was opened, used to refresh just that row when the
     * result event arrives.
     */
    public int currentPosition;
    /**
     * Becomes true once the first load completes, so setUserVisibleHint only redraws when there
     * are rows.
     */
    public boolean dataLoaded;
    /**
     * Together these merge overlapping loads: a call during a running load only sets loadQueued,
     * and onPostExecute starts a single rerun however many calls arrived.
     */
    private boolean loadRunning;
    private boolean loadQueued;

    /**
     * Media whose editor was opened from a tile; onMessageEvent applies the editor result to it
     * and adds it to the selection. Cleared on every visibility change.
     */
    public MediaInfo currentMedia;
    public MediaAdapter adapter;
    /**
     * Square cell edge in pixels: screen width less 52 dp of margins, split over three columns. If
     * dp2px(52) gives 156 on a 1080-pixel-wide screen, each cell is (1080 - 156) / 3 = 308.
     */
    public int itemSize = (MyApplication.getScreenRect().width() - AppUtil.dp2px(52)) / 3;
    /**
     * Each instance gets a fresh UUID under "id" in its arguments, while mediaType and bucket are
     * set on fields directly rather than put in the bundle.
     */
    public static NewPhotoAndVideoSelectFragment2 newInstance(String mediaType, String bucket) {
        NewPhotoAndVideoSelectFragment2 fragment = new NewPhotoAndVideoSelectFragment2();
        Bundle args = new Bundle();
        args.putString("id", AppUtil.getUUID());
        fragment.setArguments(args);
        fragment.mediaType = mediaType;
        fragment.bucket = bucket;
        return fragment;
    }

    /**
     * One grid row: a header carries only date, an item carries only mediaInfo, and viewType tells
     * which of the two is set.
     */
    public class ListItem {
        public int viewType;
        public String date;
        public MediaInfo mediaInfo;
    }

    /**
     * Turns each group into a header row followed by its media rows. With groups of three and two
     * items the list has seven rows: a header at 0, items at 1 to 3, a header at 4, and items at 5
     * and 6.
     */
    public final void flattenItems() {
        // A new list is built instead of clearing the old one, so an empty selectInfos still
        // yields an empty, non-null list.
        flatItems = new ArrayList<>();
        if (ValidationUtils.isCollectionNotEmpty(selectInfos)) {
            for (MediaSelectInfo selectInfo : selectInfos) {
                ListItem item = new ListItem();
                item.viewType = TYPE_HEADER;
                item.date = selectInfo.date;
                flatItems.add(item);

                for (MediaInfo mediaInfo : selectInfo.mediaInfos) {
                    item = new ListItem();
                    item.viewType = TYPE_ITEM;
                    item.mediaInfo = mediaInfo;
                    flatItems.add(item);
                }
            }
        }
    }

    public RecyclerView recyclerView;
    public Typeface typeface;
    public Map<String, String> analyticsParams = new HashMap<>();

    /**
     * Does nothing once the fragment is detached. Otherwise it rebuilds the grouping off the UI
     * thread from the manager's media lists, then refreshes the grid and the empty view.
     */
    public void loadMedia() {
        if (getActivity() == null) {
            return;
        }
        if (loadRunning) {
            loadQueued = true;
            return;
        }
        loadRunning = true;
        // The parent must be a ShortFilmLocalFragment or the cast throws; its mediaLoaded flag
        // gates the background work.
        final ShortFilmLocalFragment f = (ShortFilmLocalFragment) getParentFragment();
        new AsyncTask<String, Void, Void>() {
            @Override
            public Void doInBackground(String... strings) {

                //等待按照时间排序等操作先后执行
                while (!f.mediaLoaded) {
                    // Polls every 200 ms until the parent's scan sets mediaLoaded; an interrupt is
                    // only logged and the wait goes on.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        LogUtil.e(e);
                    }
                }
                // An empty bucket or BUCKET_ALL reads the full newest-first list; any other bucket
                // reads its own list from the per-bucket map, and a missing map or bucket entry
                // leaves mediaInfos null.
                List<MediaInfo> mediaInfos = null;
                if (ValidationUtils.isStringNotEmpty(bucket))
                    if (bucket.equals(DirectoryOfVideoAndPhotoActivity2.BUCKET_ALL))
                        mediaInfos = ShortFilmSelectorManager.INSTANCE.mediaListByDateDesc;
                    else {
                        Map<String, List<MediaInfo>> map = ShortFilmSelectorManager.INSTANCE.mediaInfoMapByBucket;
                        if (map != null)
                            mediaInfos = map.get(bucket);
                    }
                else
                    mediaInfos = ShortFilmSelectorManager.INSTANCE.mediaListByDateDesc;
                // Both collections are cleared before the empty check, so a reload that finds
                // nothing leaves no old groups behind.
                mediaMapByDate.clear();
                selectInfos.clear();
                if (ValidationUtils.isCollectionEmpty(mediaInfos)) {
                    return null;
                }
                String todayKey = null;
                String yesterdayKey = null;

                // Keeps only items that match mediaType, so a null mediaType matches nothing.
                for (int i = 0; i < mediaInfos.size(); i++) {
                    MediaInfo mediaInfo = mediaInfos.get(i);
                    if (("type_all".equals(mediaType)) || mediaInfo.type.equals(mediaType)) {
                        Date date = mediaInfo.date_modified;
                        // Today and yesterday are worked out for each item by stepping a fresh
                        // calendar back one day, which keeps year boundaries right: on the first
                        // day of a year, yesterday's year is the previous one. The same calendar
                        // is then moved to the item's date.
                        Calendar calendar = Calendar.getInstance();
                        int nowYear = calendar.get(Calendar.YEAR);
                        int nowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        int yesterdayYear = calendar.get(Calendar.YEAR);
                        int yesterdayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                        calendar.setTime(date);
                        int selectYear = calendar.get(Calendar.YEAR);
                        int selectDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

                        // Zero-padded year-month-day keys group items by calendar day and later
                        // sort like dates; a key that falls on today or yesterday is remembered
                        // for relabelling.
                        String key = DateUtils.formatDateWithPattern(date, "yyyy-MM-dd");
                        if (selectYear == nowYear && selectDayOfYear == nowDayOfYear) {
                            todayKey = key;
                        } else if (selectYear == yesterdayYear && selectDayOfYear == yesterdayDayOfYear) {
                            yesterdayKey = key;
                        }
                        List<MediaInfo> dateList = null;
                        if (mediaMapByDate.get(key) != null) {
                            dateList = mediaMapByDate.get(key);
                        } else {
                            dateList = new ArrayList<>();
                            mediaMapByDate.put(key, dateList);
                        }
                        // Restores the pick order from the shared selection: an item equal to a
                        // selected one takes its selectNum and every other item gets 0, so badges
                        // match the shared list after each reload.
                        boolean isCheck = false;
                        if (ValidationUtils.isCollectionNotEmpty(ShortFilmSelectorManager.INSTANCE.selectMediaList)) {
                            for (int i1 = 0; i1 < ShortFilmSelectorManager.INSTANCE.selectMediaList.size(); i1++) {
                                MediaInfo item = ShortFilmSelectorManager.INSTANCE.selectMediaList.get(i1);
                                if (mediaInfo.equals(item)) {
                                    mediaInfo.selectNum = item.selectNum;
                                    isCheck = true;
                                    break;
                                }
                            }
                        }
                        if (!isCheck) {
                            mediaInfo.selectNum = 0;
                        }
                        dateList.add(mediaInfo);
                    }
                }
                // Reversed string comparison puts the newest day first.
                List<String> keys = new ArrayList<>();
                keys.addAll(mediaMapByDate.keySet());
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {
                        return t1.compareTo(s);
                    }
                });
                for (int i = 0; i < keys.size(); i++) {
                    MediaSelectInfo selectInfo = new MediaSelectInfo();
                    String key = keys.get(i);
                    // The today and yesterday groups show those words in place of their date key;
                    // all other days show the key itself.
                    if (ValidationUtils.isStringNotEmpty(todayKey) && key.equals(todayKey)) {
                        selectInfo.date = "今天";
                    } else if (ValidationUtils.isStringNotEmpty(yesterdayKey) && key.equals(yesterdayKey)) {
                        selectInfo.date = "昨天";
                    } else {
                        selectInfo.date = key;
                    }
                    selectInfo.mediaInfos = mediaMapByDate.get(key);
                    // outerPos is the group index and innerPos the index within the group, so the
                    // third item of the newest day gets 0 and 2.
                    for (int j = 0; j < selectInfo.mediaInfos.size(); j++) {
                        MediaInfo mediaInfo = selectInfo.mediaInfos.get(j);
                        mediaInfo.outerPos = i;
                        mediaInfo.innerPos = j;
                    }
                    selectInfos.add(selectInfo);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // Builds flatItems on the UI thread right before notifyDataSetChanged.
                flattenItems();
                dataLoaded = true;
                adapter.notifyDataSetChanged();
                // With no groups, the empty view first shows a generic message, then a
                // type-specific one for the photo and video tabs.
                if (ValidationUtils.isCollectionEmpty(selectInfos)) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setBlankText("没有内容", true);
                    if (ValidationUtils.isStringNotEmpty(mediaType)) {
                        switch (mediaType) {
                            case "type_all":
                                emptyView.setBlankText("没有内容", true);
                                break;
                            case "type_photo":
                                emptyView.setBlankText("没有照片", true);
                                break;
                            case "type_video":
                                emptyView.setBlankText("没有视频", true);
                                break;
                        }
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Cleared only here, after the UI is updated, so a request made meanwhile runs
                // once more with fresh data.
                loadRunning = false;
                if (loadQueued) {
                    loadQueued = false;
                    loadMedia();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * Reads flatItems by position; headers bind a date label, and items bind a thumbnail, a
     * selection badge and, for videos, a duration.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return flatItems.get(position).viewType;
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            boolean isHeader = false;
            if (viewType == TYPE_HEADER) {
                // Header and media rows inflate different layouts, and isHeader tells the holder
                // which views to look up.
                v = LayoutInflater.from(getContext()).inflate(2131560389, parent, false);
                isHeader = true;
            } else {
                v = LayoutInflater.from(getContext()).inflate(2131560413, parent, false);
            }
            return new MediaViewHolder(v, isHeader);
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            // Binds by the holder's adapter position and stores it on the holder, which onClick
            // later uses as currentPosition.
            int pos = holder.getAdapterPosition();
            final ListItem listItem = flatItems.get(pos);
            if (listItem.viewType == TYPE_HEADER) {
                holder.headerText.setText(listItem.date);
            } else {
                holder.itemView.setTag(R.id.tag_first, listItem.mediaInfo);
                holder.item = listItem;
                holder.position = holder.getAdapterPosition();
                holder.itemView.setTag(R.id.tag_second, holder);

                // The placeholder and the hidden duration are reset first because holders are
                // recycled and may still show the previous row.
                holder.thumbnailView.setImageResource(2131233922);
                holder.durationView.setVisibility(View.GONE);
                holder.selectCountView.setTypeface(typeface);
                if (listItem.mediaInfo.type.equals("type_photo")) {
                    holder.durationView.setVisibility(View.GONE);
                    ImageLoader.loadImageWithSizeAndCrop(context, listItem.mediaInfo.imagePath, 2131233922, itemSize, itemSize, holder.thumbnailView);
                    // The overlay and badge appear only for picked items; selectNum is the 1-based
                    // pick order.
                    holder.selectOverlay.setVisibility(listItem.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                    holder.selectCountView.setText("" + listItem.mediaInfo.selectNum);
                } else if (listItem.mediaInfo.type.equals("type_video")) {
                    holder.selectOverlay.setVisibility(listItem.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                    holder.selectCountView.setText("" + listItem.mediaInfo.selectNum);
                    // A video with a known thumbnail path and a positive duration is shown at
                    // once; the duration is rounded and split by 60, so 125.4 shows as 02:05.
                    if (ValidationUtils.isStringNotEmpty(listItem.mediaInfo.imagePath)
                            && listItem.mediaInfo.duration > 0) {
                        ImageLoader.loadImageWithSizeAndCrop(context, listItem.mediaInfo.imagePath, 2131233922, itemSize, itemSize, holder.thumbnailView);
                        holder.durationView.setVisibility(View.VISIBLE);
                        int duration = Math.round(listItem.mediaInfo.duration);
                        holder.durationView.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                    } else {
                        // Otherwise MediaThumbUtil.updateVideoInfo is called and the same check
                        // runs again; if the details are still incomplete, an unusable video keeps
                        // the placeholder and a usable one goes to the thumbnail scheduler.
                        MediaThumbUtil.updateVideoInfo(listItem.mediaInfo, false);
                        if (ValidationUtils.isStringNotEmpty(listItem.mediaInfo.imagePath) &&
                                listItem.mediaInfo.duration > 0) {
                            ImageLoader.loadImageWithSizeAndCrop(context, listItem.mediaInfo.imagePath, 2131233922, itemSize, itemSize, holder.thumbnailView);
                            holder.durationView.setVisibility(View.VISIBLE);
                            int duration = Math.round(listItem.mediaInfo.duration);
                            holder.durationView.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                        } else {
                            if (!listItem.mediaInfo.videoAvaiable) {
                                if (getActivity() != null)
                                    ImageLoader.loadResourceId(getActivity(), 2131233922, holder.thumbnailView);
                            } else {
                                // The scheduler and its callback are made once and shared; the
                                // callback posts to the UI handler and redraws the reported row
                                // only while the list and adapter exist.
                                if (thumbnailLoader == null) {
                                    thumbnailLoader = new TaskScheduler();
                                    thumbnailCallback = new TaskScheduler.IndexCallback() {
                                        @Override
                                        public void onInvalid(final int index) {
                                            MyApplication.getUiHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (recyclerView != null && adapter != null)
                                                        adapter.notifyItemChanged(index);
                                                }
                                            });
                                        }
                                    };
                                }
                                // Rows below position 20 start work right away; later rows are
                                // parked under their position and started by loadVisibleThumbnails
                                // when scrolling stops on them.
                                TaskScheduler.MediaValidateTask task = new TaskScheduler.MediaValidateTask(listItem.mediaInfo, position, thumbnailCallback);
                                if (position < 20) {
                                    // execute:
                                    thumbnailLoader.execute(task);
                                } else {
                                    // put pending:
                                    thumbnailLoader.putPending(position, task);
                                }
                            }
                        }
                    }



                }


            }
        }

        @Override
        public int getItemCount() {
            if (ValidationUtils.isCollectionNotEmpty(flatItems))
                return flatItems.size();
            return 0;
        }
    }

    /**
     * Header holders only find the date text; media holders size the tile and overlay to an
     * itemSize square and route taps on the tile, overlay and check icon to onClick.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout selectOverlay;
        public TextView selectCountView;
        public ImageView checkIcon;
        public ImageView thumbnailView;
        public TextView durationView;
        public TextView headerText;
        public boolean isHeader;
        public int position;
        public ListItem item;

        public MediaViewHolder(View itemView, boolean header) {
            super(itemView);
            isHeader = header;
            if (isHeader)
                headerText = itemView.findViewById(R.id.text);
            else {
                // The root view gets the item view's layout params with width and height set to
                // itemSize, so each cell is square.
                View inner = itemView.findViewById(R.id.root_view);
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = params.width = itemSize;
                inner.setLayoutParams(params);
                inner.setOnClickListener(this);
                thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
                selectOverlay = itemView.findViewById(R.id.select_overlay);
                ViewGroup.LayoutParams params1 = selectOverlay.getLayoutParams();
                params1.height = params1.width = itemSize;
                selectOverlay.setLayoutParams(params1);
                selectOverlay.setOnClickListener(this);
                selectCountView = itemView.findViewById(R.id.select_count_view);
                checkIcon = itemView.findViewById(R.id.iv_check);
                checkIcon.setOnClickListener(this);
                durationView = itemView.findViewById(R.id.video_duration_view);
            }
        }

        @Override
        public void onClick(View v) {
            // Overlay taps remove the item from the selection, tile taps select it, and check-icon
            // taps open the matching editor.
            if (isHeader)
                return;
            int id = v.getId();
            if (id == R.id.select_overlay) {
                // Posts the removed item's pick number before renumbering, so listeners still see
                // its old value.
                EventBus.getDefault().post(new RefreshTabSelectedMaterialEvent("", item.mediaInfo.selectNum));
                if (ShortFilmSelectorManager.INSTANCE.selectedMediaMap != null) {
                    if (item.mediaInfo.bucket != null) {
                        List<MediaInfo> list = ShortFilmSelectorManager.INSTANCE.selectedMediaMap.get(item.mediaInfo.bucket);
                        if (ValidationUtils.isCollectionNotEmpty(list))
                            list.remove(item.mediaInfo);
                    }
                }
                // Closes the gap in the pick order. selectNum is 1-based, so the item sits at
                // index selectNum - 1 and every later entry moves down by one: removing number 2
                // of four turns 3 and 4 into 2 and 3.
                for (int i = item.mediaInfo.selectNum; i < ShortFilmSelectorManager.INSTANCE.selectMediaList.size(); i++) {
                    MediaInfo info = ShortFilmSelectorManager.INSTANCE.selectMediaList.get(i);
                    if (info.selectNum > 0) {
                        info.selectNum -= 1;
                    }
                }
                // Removed only after renumbering, because the loop's start index relies on the
                // item still being in the list.
                ShortFilmSelectorManager.INSTANCE.selectMediaList.remove(item.mediaInfo);
                item.mediaInfo.selectNum = 0;
                // The whole grid is redrawn because other tiles' numbers changed.
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
            } else if (id == R.id.root_view) {
                // Logs the tap with the device, video type and VIP parameters set up in
                // onCreateView.
                StatUtil.onEvent(61001017, analyticsParams);
                if (ShortFilmSelectorManager.INSTANCE.selectedMediaMap == null) {
                    ShortFilmSelectorManager.INSTANCE.selectedMediaMap = new HashMap<>();
                }
                // The limit is checked only when a list already exists; a newly created list is
                // empty.
                if (ShortFilmSelectorManager.INSTANCE.selectMediaList == null) {
                    ShortFilmSelectorManager.INSTANCE.selectMediaList = new ArrayList<>();
                } else if (ShortFilmSelectorManager.INSTANCE.selectMediaList.size() >= SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit()) {
                    ToastUtils2.showShortToast(context, "最多选择" + SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit() + "个片段");
                    return;
                }
                // 判断选中类型是视频还是图片
                if (item.mediaInfo.type.equals("type_photo")) {
                    // A photo is picked at once: it is appended to the ordered list and to its
                    // bucket's list, numbered by the new list size, and the overlay is updated on
                    // this holder without a rebind.
                    ShortFilmSelectorManager.INSTANCE.selectMediaList.add(item.mediaInfo);
                    if (ShortFilmSelectorManager.INSTANCE.selectedMediaMap != null) {
                        if (item.mediaInfo.bucket != null) {
                            List<MediaInfo> list = ShortFilmSelectorManager.INSTANCE.selectedMediaMap.get(item.mediaInfo.bucket);
                            if (list == null) {
                                list = new ArrayList<>();
                                ShortFilmSelectorManager.INSTANCE.selectedMediaMap.put(item.mediaInfo.bucket, list);
                            }
                            list.add(item.mediaInfo);
                        }
                    }

                    item.mediaInfo.selectNum = ShortFilmSelectorManager.INSTANCE.selectMediaList.size();
                    selectOverlay.setVisibility(View.VISIBLE);
                    selectCountView.setText("" + item.mediaInfo.selectNum);
                } else {
                    // Videos go through these checks in order and stop at the first failure with a
                    // message: minimum length, a thumbnail path, a pixel-count limit below Android
                    // M, and availability.
                    if (item.mediaInfo.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                        ToastUtils2.showShortToast(context, "不能选择小于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "s的视频");
                        return;
                    }
                    // 在打开编辑页之前，先确保视频在手机上有效并且能使用
                    if (ValidationUtils.isStringEmpty(item.mediaInfo.imagePath)) {
                        ToastUtils2.showShortToast("视频不可使用");
                        return;
                    }
                    // Shows a warning for large videos below Android M and stops there, so the
                    // editor is not opened.
                    if (item.mediaInfo.width * item.mediaInfo.height > 2088960 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && getActivity() != null) {
                        showMessageDialog(getActivity(),"您的手机暂不支持选择该视频");
                        return;
                    }
                    if (!item.mediaInfo.videoAvaiable) {
                        if (getActivity() != null) {
                            showMessageDialog(getActivity(),"该视频无法解析");
                        }
                        return;
                    }

                    // Remembered so that the editor's result event can finish the selection; the
                    // video itself is not added here.
                    currentMedia = item.mediaInfo;
                    currentPosition = position;

                    CloudLogUtil.INSTANCE.writeLine("选视频文件   " + item.mediaInfo.videoPath);
                    
                    VideoEditActivity.showActivity(getActivity(), currentMedia.videoPath,
                            currentMedia.videoClipStart, currentMedia.videoClipEnd,
                            currentMedia.viewRotateDegree, currentMedia.videoDegree, false,false);
                }

                // Posted for both photos and videos, though a video is only added once the editor
                // result arrives.
                EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
            } else if (id == R.id.iv_check) {
                // Same lazy creation and selection limit as a tile tap.
                if (ShortFilmSelectorManager.INSTANCE.selectedMediaMap == null) {
                    ShortFilmSelectorManager.INSTANCE.selectedMediaMap = new HashMap<>();
                }
                if (ShortFilmSelectorManager.INSTANCE.selectMediaList == null) {
                    ShortFilmSelectorManager.INSTANCE.selectMediaList = new ArrayList<>();
                } else if (ShortFilmSelectorManager.INSTANCE.selectMediaList.size() >= SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit()) {
                    ToastUtils2.showShortToast(context, "最多选择" + SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit() + "个片段");
                    return;
                }
                // Set before validation so that a later editor result targets this item.
                currentMedia = item.mediaInfo;
                currentPosition = position;
                // Videos pass the same length, thumbnail and availability checks, without the
                // resolution limit, before the editor opens; photos open PhotoHandlerActivity with
                // the media as an extra. Any other type does nothing.
                switch (item.mediaInfo.type) {
                    case "type_video":
                        if (item.mediaInfo.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                            ToastUtils2.showShortToast(context, "不能选择小于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "s的视频");
                            return;
                        }
                        // 在打开编辑页之前，先确保视频在手机上有效并且能使用
                        if (ValidationUtils.isStringEmpty(item.mediaInfo.imagePath)) {
                            ToastUtils2.showShortToast("视频不可使用 code 1");
                            return;
                        }
                        if (!item.mediaInfo.videoAvaiable) {
                            ToastUtils2.showShortToast("视频不可使用 code 2");
                            return;
                        }
                        VideoEditActivity.showActivity(getActivity(), currentMedia.videoPath,
                                currentMedia.videoClipStart, currentMedia.videoClipEnd,
                                currentMedia.viewRotateDegree, currentMedia.videoDegree, false,false);
                        break;
                    case "type_photo":
                        Intent intent = new Intent(getActivity(), PhotoHandlerActivity.class);
                        intent.putExtra("media_info", currentMedia);
                        startActivity(intent);
                }
            }
        }
    }


    /**
     * Shows msg in a dialog that setCancelable(false) keeps from being dismissed by back or
     * outside taps.
     */
    public final void showMessageDialog(Activity activity,String msg) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
     */
    public NewPhotoAndVideoSelectFragment2() {
    }

    /**
     * Runs parked thumbnail tasks for visible video rows that still lack a thumbnail path or
     * duration; header rows have no mediaInfo and are skipped.
     */
    public final void loadVisibleThumbnails() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // Returns when the visible range is empty or holds a single row, and when no scheduler
            // has been created.
            if (lastVisible <= firstVisible)
                return;
            if (thumbnailLoader == null)
                return;
            for (int i = firstVisible; i <= lastVisible; i++) {
                ListItem item = flatItems.get(i);
                MediaInfo info = item.mediaInfo;
                if (info != null && "type_video".equals(info.type) && info.videoAvaiable && (!ValidationUtils.isStringNotEmpty(info.imagePath) || info.duration <= 0))
                    thumbnailLoader.runPending(i);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captures the context used for image loading and toasts.
        context = getContext();
        View view = inflater.inflate(2131559295, container, false);
        // Parameters sent with each tile-tap analytics event; vip is added only when a user is
        // logged in.
        analyticsParams.put("udId", AppConfig.deviceId + "");
        analyticsParams.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            analyticsParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }
        typeface = ResourcesCompat.getFont(getActivity(), 2131296256);
        recyclerView = view.findViewById(R.id.list);
        layoutManager = new GridLayoutManager(getContext(), 3);
        // Headers fill all three columns, so each day starts a new row; media rows take one
        // column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ListItem item = flatItems.get(position);
                if (item.viewType == TYPE_HEADER)
                    return 3;
                else if (item.viewType == TYPE_ITEM)
                    return 1;
                return 0;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        // Adds 2 dp on each side of every cell and no vertical spacing.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = outRect.right = AppUtil.dp2px(2);
                outRect.bottom = outRect.top = 0;
            }
        });
        emptyView = view.findViewById(R.id.blankView);
        emptyView.setPullRefreshEnable(false);
        // Thumbnail work for parked rows starts only when scrolling settles.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    loadVisibleThumbnails();
            }
        });
        // Registered here and unregistered in onDestroyView, so events are handled only while the
        // view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops pending thumbnail work; nulling the field makes a later bind build a new
        // scheduler.
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event) {
        // Finishes a pick started from a tile: applies the editor's output to currentMedia, then
        // appends it unless it is already selected. Does nothing if a visibility change has
        // cleared currentMedia.
        if (currentMedia != null) {
            if ("type_video".equals(event.type)){
                //使用视频裁剪参数更新媒体信息
                currentMedia.width = event.videoWidth;
                currentMedia.height = event.videoHeight;
                currentMedia.videoClipStart = event.start;
                currentMedia.videoClipEnd = event.end;
                currentMedia.viewRotateDegree = event.videoRotateDegree;
                currentMedia.videoDegree = event.videoDegree;//视频原始的方向

                //视频缩略图处理
                currentMedia.imageTempPath = event.videoThumbPath;
                // Sizes come from the files on disk; File.length gives 0 for a missing file.
                currentMedia.imageTempSize = (int)new File(currentMedia.imageTempPath).length();

                currentMedia.videoTop = event.videoTop;
                currentMedia.videoCropMode = event.videoCropMode;
                currentMedia.rect = event.rect;

                //视频参数
                currentMedia.md5 = event.md5;
                currentMedia.videoBitRate = event.videoBitRate;
                currentMedia.videoFrameRate = event.videoFrameRate;
                currentMedia.videoPath = event.videoFilepath;
                currentMedia.size = (int)new File(currentMedia.videoPath).length();
            }else {
                //缩略图处理后的参数
                currentMedia.imageTempPath = event.mediaInfo.imageTempPath;
                currentMedia.imageTempEtag = event.mediaInfo.imageTempEtag;
                //图片需要的旋转角度
                currentMedia.picRotateDegree = event.mediaInfo.picRotateDegree;
                //当前剪裁的矩形
                currentMedia.imageRect = event.mediaInfo.imageRect;
            }
            // An item that is already selected keeps its number, but the edited values above still
            // apply.
            if (ShortFilmSelectorManager.INSTANCE.selectMediaList.contains(currentMedia))
                return;
            ShortFilmSelectorManager.INSTANCE.selectMediaList.add(currentMedia);
            if (ShortFilmSelectorManager.INSTANCE.selectedMediaMap != null) {
                if (currentMedia.bucket != null) {
                    List<MediaInfo> list = ShortFilmSelectorManager.INSTANCE.selectedMediaMap.get(currentMedia.bucket);
                    if (list == null) {
                        list = new ArrayList<>();
                        ShortFilmSelectorManager.INSTANCE.selectedMediaMap.put(currentMedia.bucket, list);
                    }
                    list.add(currentMedia);
                }
            }
            // The new item's number is the list size, so it is last in pick order.
            currentMedia.selectNum = ShortFilmSelectorManager.INSTANCE.selectMediaList.size();
            if (adapter != null)
                adapter.notifyItemChanged(currentPosition);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every visibility change drops the pending pick, so an editor result only completes a tap
        // made since this tab last changed visibility; becoming visible redraws badges that other
        // tabs may have changed.
        currentMedia = null;
        if (isVisibleToUser && dataLoaded && adapter != null)
            adapter.notifyDataSetChanged();

    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean isPrivate, boolean isPrivateTemp) {
        // Reloads on each visibility change; overlapping calls merge through loadQueued.
        loadMedia();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshTabSelectedMaterialEvent event) {
        // Redraws all tiles whenever the selection changes in any tab.
        adapter.notifyDataSetChanged();
    }
}
