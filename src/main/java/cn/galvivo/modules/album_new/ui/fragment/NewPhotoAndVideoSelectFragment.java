/*
 * Shows one tab of a local album picker: a three-column grid of photos and videos, grouped under
 * date headers, where the user picks clips for a shared selection. loadMedia waits on a background
 * thread until the parent AlbumLocalFragment reports media loaded, filters the shared list by
 * bucket and mediaType, and groups it by day. On the main thread it swaps in the result,
 * buildSections flattens it into dateItems, and MediaAdapter binds that list. Taps add or remove
 * entries in MediaSingleInstance's selectMediaList and selectedMediaMap, whose 1-based selectNum
 * values show as badges. Video picks open VideoCropActivity and only finish when a
 * SelectPhotoAndVideoEvent arrives through EventBus.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.app.Activity;
import android.content.Context;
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
import cn.galvivo.bean.eventbus.NewPhotoAndVideoSelectHideGuideEvent;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.short_film.activity.DirectoryOfVideoAndPhotoActivity2;
import cn.galvivo.modules.album_new.ui.activity.PhotoPreviewActivity;
import cn.galvivo.modules.album_new.ui.activity.VideoCropActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.event.RefreshTabSelectedMaterialEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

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

public class NewPhotoAndVideoSelectFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    /**
     * Side length in pixels of each square cell, set once in the constructor and used for cell
     * layout params and for the size thumbnails are loaded at.
     */
    public int itemSize;
    public Context context;
    public MediaAdapter adapter;
    public Typeface typeface;
    public String mediaType;
    public String bucket;
    public Map<String, String> statParams = new HashMap<>();
    /**
     * Adapter position of currentMedia, so onMessageEvent can refresh just that cell once the
     * preview or crop screen reports back.
     */
    public int currentPosition;
    /**
     * Item whose preview or crop screen is open; onMessageEvent only changes the selection while
     * this is non-null, and setUserVisibleHint clears it.
     */
    public MediaInfo currentMedia;
    public BlankView emptyView;
    /**
     * Day string (yyyy-MM-dd) to the media of that day, replaced as a whole by each finished
     * loadMedia run.
     */
    public Map<String, List<MediaInfo>> mediaByDate = new HashMap<String, List<MediaInfo>>();
    /**
     * Day groups newest first; headers show a day string, or the labels for today and yesterday.
     */
    public List<MediaSelectInfo> dateSections = new ArrayList<MediaSelectInfo>();
    /**
     * Each new instance takes the shared counter's current value and moves it on by one.
     */
    public int uid = MediaSingleInstance.INSTANCE.numUID++;
    /**
     * Becomes true once the first load has finished; setUserVisibleHint only refreshes the grid
     * after that.
     */
    public boolean loaded;

    /**
     * View types returned by getItemViewType; a header spans all three columns and an item spans
     * one.
     */
    public static int TYPE_HEADER = 1;
    public static int TYPE_ITEM = 2;
    /**
     * Flat adapter list made by buildSections: one header entry per day, then one entry per media
     * of that day.
     */
    public List<GridItem2> dateItems;
    /**
     * Created lazily by the first bind that needs a video checked; it runs some tasks at once and
     * holds others pending by adapter position until loadVisibleVideoThumbs asks for them.
     */
    public TaskScheduler loader;
    public TaskScheduler.IndexCallback loaderCallback;
    /**
     * Polls for the first thumbnail's screen position; started after each load and cancelled once
     * found or when the view is destroyed.
     */
    public Timer timer;
    public TimerTask timerTask;

    /**
     * Subtracts 52dp of horizontal space from the screen width and splits the rest into three; for
     * a 1080px screen where dp2px(52) gives 156, each cell is (1080 - 156) / 3 = 308px.
     */
    public NewPhotoAndVideoSelectFragment() {
        int width = MyApplication.getScreenRect().width() - AppUtil.dp2px(52);
        itemSize = width / 3;
    }

    /**
     * mediaType filters items ("type_photo", "type_video" or "type_all") and bucket picks the
     * source list; both are set before the fragment is attached and are read by loadMedia.
     */
    public static NewPhotoAndVideoSelectFragment newInstance(String mediaType, String bucket) {
        NewPhotoAndVideoSelectFragment fragment = new NewPhotoAndVideoSelectFragment();
        fragment.mediaType = mediaType;
        fragment.bucket = bucket;
        return fragment;
    }

    /**
     * One row of the flat adapter list; headers fill only date and items fill only media.
     */
    public class GridItem2 {
        public int type;
        public String date;
        public MediaInfo media;
    }

    /**
     * Holds both header and media cells; isHeader decides which views are looked up, and for media
     * cells item and position are set again on every bind so clicks act on the current item.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView headerText;
        public ImageView thumbnail;
        public FrameLayout selectLayout;
        public TextView selectCountText;
        public ImageView checkIcon;
        public TextView durationText;
        public boolean isHeader;
        public int position;
        public GridItem2 item;

        public MediaViewHolder(View itemView, boolean isHeader) {
            super(itemView);
            this.isHeader = isHeader;
            if (isHeader) {
                headerText = itemView.findViewById(R.id.date_name);
            } else {
                View itemRootView = itemView.findViewById(R.id.root_view);
                // The inflated item's own layout params are resized to itemSize square and set on
                // root_view; the select overlay gets the same size so it covers the whole
                // thumbnail.
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                itemRootView.setLayoutParams(layoutParams);
                itemRootView.setOnClickListener(this);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                selectLayout = itemView.findViewById(R.id.tv_select_count_layout);
                ViewGroup.LayoutParams selectLayoutParams = selectLayout.getLayoutParams();
                selectLayoutParams.width = itemSize;
                selectLayoutParams.height = itemSize;
                selectLayout.setLayoutParams(selectLayoutParams);
                selectLayout.setOnClickListener(this);
                selectCountText = itemView.findViewById(R.id.tv_select_count);
                checkIcon = itemView.findViewById(R.id.iv_check_user);
                checkIcon.setOnClickListener(this);
                durationText = itemView.findViewById(R.id.tv_duration);
            }
        }

        @Override
        public void onClick(View v) {
            // Header cells have no click targets, but the guard keeps a stray click from touching
            // the null item.
            if (isHeader) {
                return;
            }

            // Any click on a media cell first posts the event that hides the guide.
            EventBus.getDefault().post(new NewPhotoAndVideoSelectHideGuideEvent());
            switch (v.getId()) {
                // Tapping the number badge removes this item from the selection and renumbers the
                // rest.
                case R.id.tv_select_count_layout:
                    LogUtil.debug("NewPhotoAndVideoSelectF", "onClick tv_select_count");
                    // 取消选中的片段
                    EventBus.getDefault().post(new RefreshTabSelectedMaterialEvent("", item.media.selectNum));
                    // Removes the item from its bucket's list in selectedMediaMap; a missing map
                    // or null bucket skips only this step.
                    Map<String, List<MediaInfo>> map = MediaSingleInstance.INSTANCE.selectedMediaMap;
                    if (map != null && item.media.bucket != null) {
                        List<MediaInfo> list = map.get(item.media.bucket);
                        if (ValidationUtils.isCollectionNotEmpty(list)) {
                            list.remove(item.media);
                        }
                    }
                    // Counting starts at the removed item's selectNum, which is one past its own
                    // index, so only later picks move down one. With A=1, B=2, C=3, removing B
                    // scans from index 2, C becomes 2, and B then leaves the list, giving A=1,
                    // C=2.
                    for (int i = item.media.selectNum; i < MediaSingleInstance.INSTANCE.selectMediaList.size(); i++) {
                        MediaInfo info = MediaSingleInstance.INSTANCE.selectMediaList.get(i);
                        if (info.selectNum > 0) {
                            info.selectNum--;
                        }
                    }
                    MediaSingleInstance.INSTANCE.selectMediaList.remove(item.media);
                    item.media.selectNum = 0;
                    // A full refresh is needed because other visible badges may have changed
                    // number too.
                    adapter.notifyDataSetChanged();

                    EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
                    break;
                // The check icon opens a preview for photos or the crop screen for videos; the
                // item is only added when onMessageEvent receives the result.
                case R.id.iv_check_user:
                    if (MediaSingleInstance.INSTANCE.selectedMediaMap == null) {
                        MediaSingleInstance.INSTANCE.selectedMediaMap = new HashMap<>();
                    }
                    // A null list is created empty, so the limit is checked only when a list
                    // already exists; at or above the limit a toast is shown and nothing opens.
                    if (MediaSingleInstance.INSTANCE.selectMediaList == null) {
                        MediaSingleInstance.INSTANCE.selectMediaList = new ArrayList<>();
                    } else if (MediaSingleInstance.INSTANCE.selectMediaList.size() >= SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit()) {
                        ToastUtil.showShortToast(context, "最多选择" + SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit() + "个片段");
                        return;
                    }
                    // Stored before the screen opens so onMessageEvent knows which item and cell
                    // the result belongs to.
                    currentMedia = item.media;
                    currentPosition = position;

                    switch (item.media.type) {
                        case "type_photo":
                            PhotoPreviewActivity.showActivity(context, currentMedia.imagePath, false);
                            break;
                        case "type_video":
                            // Videos shorter than the configured minimum, in seconds, are refused
                            // with a toast.
                            if (item.media.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                                ToastUtil.showShortToast(context, "不能选择小于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "s的视频");
                                return;
                            }
                            // Items marked unplayable show a blocking dialog instead of the crop
                            // screen.
                            if (item.media.videoAvaiable) {
                                VideoCropActivity.showActivity(context, currentMedia.videoPath, currentMedia.videoClipStart, currentMedia.videoClipEnd, currentMedia.viewRotateDegree, currentMedia.videoDegree, currentMedia.videoTop, false, false);
                            } else {
                                if (getActivity() != null) {
                                    showMessageDialog(getActivity(), "该视频无法解析");
                                }
                                return;
                            }
                            break;
                    }
                    break;

                // Tapping the cell body selects a photo at once, or sends a video through the size
                // checks to the crop screen.
                case R.id.root_view:
                    LogUtil.debug("NewPhotoAndVideoSelectF", "onClick root_view");
                    StatUtil.onEvent(61001017, statParams);
                    if (MediaSingleInstance.INSTANCE.selectedMediaMap == null) {
                        MediaSingleInstance.INSTANCE.selectedMediaMap = new HashMap<>();
                    }
                    if (MediaSingleInstance.INSTANCE.selectMediaList == null) {
                        MediaSingleInstance.INSTANCE.selectMediaList = new ArrayList<>();
                    } else if (MediaSingleInstance.INSTANCE.selectMediaList.size() >= SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit()) {
                        ToastUtil.showShortToast(context, "最多选择" + SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit() + "个片段");
                        return;
                    }

                    // The photo joins the end of selectMediaList and its bucket list, creating the
                    // bucket list on first use.
                    if (item.media.type.equals("type_photo")) {
                        MediaSingleInstance.INSTANCE.selectMediaList.add(item.media);
                        if (MediaSingleInstance.INSTANCE.selectedMediaMap != null && item.media.bucket != null) {
                            List<MediaInfo> list = MediaSingleInstance.INSTANCE.selectedMediaMap.get(item.media.bucket);
                            if (list == null) {
                                list = new ArrayList<>();
                                MediaSingleInstance.INSTANCE.selectedMediaMap.put(item.media.bucket, list);
                            }
                            list.add(item.media);
                        }
                        // selectNum is the new list size, so the first pick shows 1, the second 2,
                        // and so on; the badge is set here directly rather than through the
                        // adapter.
                        item.media.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();
                        selectLayout.setVisibility(View.VISIBLE);
                        selectCountText.setText("" + item.media.selectNum);
                    } else {
                        // The minimum duration check comes before the resolution and playability
                        // checks, so a short video gets only the duration toast.
                        if (item.media.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                            ToastUtil.showShortToast(context, "不能选择小于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "s的视频");
                            return;
                        }
                        // 低版本系统不支持过大分辨率的视频，提示后不再继续
                        if (item.media.width * item.media.height > 2088960 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            if (getActivity() != null) {
                                showMessageDialog(getActivity(), "您的手机暂不支持选择该视频");
                            }
                            return;
                        }

                        // A video is not added here; currentMedia and currentPosition are set so
                        // onMessageEvent can add it when cropping reports back.
                        if (item.media.videoAvaiable) {
                            currentMedia = item.media;
                            currentPosition = position;
                            VideoCropActivity.showActivity(context, currentMedia.videoPath, currentMedia.videoClipStart, currentMedia.videoClipEnd, currentMedia.viewRotateDegree, currentMedia.videoDegree, currentMedia.videoTop, false, false);
                        } else {
                            if (getActivity() != null) {
                                showMessageDialog(getActivity(), "该视频无法解析");
                            }
                            return;
                        }
                    }

                    // Posted after a photo pick or after opening the crop screen; each failed
                    // check above returns before reaching this.
                    EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
                    break;
            }
        }
    }

    /**
     * Binds dateItems; its length drives getItemCount, so the list must be rebuilt by
     * buildSections before notifyDataSetChanged.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return dateItems.get(position).type;
        }

        @Override
        public int getItemCount() {
            if (ValidationUtils.isCollectionNotEmpty(dateItems)) {
                return dateItems.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(final MediaViewHolder holder, int position) {
            // Reads the holder's current adapter position instead of the position argument when
            // looking up the item.
            int adapterPosition = holder.getAdapterPosition();
            final GridItem2 item = dateItems.get(adapterPosition);
            if (item.type == TYPE_HEADER) {
                holder.headerText.setText(item.date);
                return;
            }

            // Stores the media and the holder as view tags under two resource ids, and rewrites
            // holder.item and position, because recycled holders may have shown another item.
            holder.itemView.setTag(R.id.dummy_view, item.media);
            holder.item = item;
            holder.position = holder.getAdapterPosition();
            holder.itemView.setTag(R.id.dummy_key, holder);
            // Resets the placeholder and hides the duration first, so a recycled cell never shows
            // the previous item's image or time.
            holder.thumbnail.setImageResource(R.drawable.pic_grey);
            holder.durationText.setVisibility(View.GONE);
            Typeface typeface = NewPhotoAndVideoSelectFragment.this.typeface;
            holder.selectCountText.setTypeface(typeface);

            if (item.media.type.equals("type_photo")) {
                holder.durationText.setVisibility(View.GONE);
                // ( context,  imagePath,  placeholderResId,  width,  height,  imageView)
                ImageLoader.loadImageWithSizeAndCrop(context, item.media.imagePath, R.drawable.pic_grey, itemSize, itemSize, holder.thumbnail);
                holder.selectLayout.setVisibility(item.media.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.selectCountText.setText("" + item.media.selectNum);
            } else if (item.media.type.equals("type_video")) {
                holder.selectLayout.setVisibility(item.media.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.selectCountText.setText("" + item.media.selectNum);
                // A video with a known thumbnail and a positive duration shows both; the time is
                // rounded to whole seconds as mm:ss, so 125.4 becomes 125 and shows as 02:05.
                if (ValidationUtils.isStringNotEmpty(item.media.imagePath) && item.media.duration > 0) {
                    ImageLoader.loadImageWithSizeAndCrop(context, item.media.imagePath, R.drawable.pic_grey, itemSize, itemSize, holder.thumbnail);
                    holder.durationText.setVisibility(View.VISIBLE);
                    int _seconds = Math.round(item.media.duration);
                    holder.durationText.setText(String.format(Locale.CHINA, "%02d:%02d", _seconds / 60, _seconds % 60));
                } else {
                    // If the thumbnail or duration is missing, MediaThumbUtil.updateVideoInfo
                    // fills the item's fields and the same check runs again.
                    MediaThumbUtil.updateVideoInfo(item.media, false);
                    if (ValidationUtils.isStringNotEmpty(item.media.imagePath) && item.media.duration > 0) {
                        ImageLoader.loadImageWithSizeAndCrop(context, item.media.imagePath, R.drawable.pic_grey, itemSize, itemSize, holder.thumbnail);
                        holder.durationText.setVisibility(View.VISIBLE);
                        int _seconds = Math.round(item.media.duration);
                        holder.durationText.setText(String.format(Locale.CHINA, "%02d:%02d", _seconds / 60, _seconds % 60));
                    } else {
                        // Still missing: unplayable items keep the grey placeholder, and playable
                        // ones are handed to the background checker.
                        if (!item.media.videoAvaiable) {
                            ImageLoader.loadResourceId(context, R.drawable.pic_grey, holder.thumbnail);
                        } else {
                            // The callback reports by adapter position and posts to the UI
                            // handler, because RecyclerView must only be changed on the main
                            // thread.
                            if (loader == null) {
                                loader = new TaskScheduler();
                                loaderCallback = new TaskScheduler.IndexCallback() {
                                    @Override
                                    public void onInvalid(final int position) {
                                        MyApplication.getUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (recyclerView != null && adapter != null) {
                                                    adapter.notifyItemChanged(position);
                                                }
                                            }
                                        });
                                    }
                                };
                            }
                            TaskScheduler.MediaValidateTask task = new TaskScheduler.MediaValidateTask(item.media, position, loaderCallback);
                            // The first 20 positions are checked at once; later ones wait in the
                            // pending queue until a scroll stops on them.
                            if (position < 20) {
                                loader.execute(task);
                            } else {
                                loader.putPending(position, task);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_HEADER) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_new_album_date_header, parent, false);
                return new MediaViewHolder(view, true);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.grid_item, parent, false);
                return new MediaViewHolder(view, false);
            }
        }
    }

    /**
     * Rebuilds dateItems from dateSections in order: for two days with 3 and 2 items it makes 7
     * rows (header, 3 items, header, 2 items). An empty or null dateSections gives an empty list,
     * so getItemCount returns 0.
     */
    public final void buildSections() {
        dateItems = new ArrayList<>();
        if (ValidationUtils.isCollectionNotEmpty(dateSections)) {
            for (MediaSelectInfo group : dateSections) {
                GridItem2 headerItem = new GridItem2();
                headerItem.type = TYPE_HEADER;
                headerItem.date = group.date;
                dateItems.add(headerItem);
                for (MediaInfo media : group.mediaInfos) {
                    GridItem2 item = new GridItem2();
                    item.type = TYPE_ITEM;
                    item.media = media;
                    dateItems.add(item);
                }
            }
        }
    }

    /**
     * Called when scrolling stops; it runs the pending checks for visible videos still lacking a
     * thumbnail or duration.
     */
    public final void loadVisibleVideoThumbs() {
        if (layoutManager != null) {
            int first_position = layoutManager.findFirstVisibleItemPosition();
            int last_position = layoutManager.findLastVisibleItemPosition();
            // Does nothing unless at least two rows are visible and the loader already exists,
            // since pending tasks only come from earlier binds.
            if (last_position > first_position) {
                if (loader != null) {
                    for (int i = first_position; i <= last_position; i++) {
                        GridItem2 item = dateItems.get(i);
                        MediaInfo media = item.media;
                        if (media != null) {
                            if ("type_video".equals(media.type)
                                && media.videoAvaiable
                                    && (!ValidationUtils.isStringNotEmpty(media.imagePath) || media.duration <= 0)
                            ) {
                                // Uses the flat list index, the same key the bind step used with
                                // putPending.
                                loader.runPending(i);
                            }
                        }
                    }
                }
            }
        }
    }

    // 定时查找第一个缩略图的位置，交给父页面显示引导
    public final void startThumbLocateTimer() {
        // Any running timer is cancelled first, so repeated loads leave only one poller; it then
        // checks every second, starting at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. Child 1 is the second attached row; when the
                // grid sits at the top, child 0 is the first date header and child 1 is the first
                // media cell.
                if (recyclerView.getChildCount() >= 2) {
                    View v = recyclerView.getChildAt(1);
                    if (v == null) {
                        return;
                    }
                    ImageView iv = v.findViewById(R.id.thumbnail);
                    if (iv == null) {
                        return;
                    }
                    int[] location = new int[2];
                    v.getLocationInWindow(location);

                    // The found cell's window position, size, drawable and this tab's mediaType go
                    // to AlbumLocalFragment.setGuideParameter.
                    AlbumLocalFragment albumLocalFragment = (AlbumLocalFragment) getParentFragment();
                    AlbumLocalFragment.setGuideParameter(location[0], location[1], v.getWidth(), v.getHeight(), iv.getDrawable(), mediaType);

                    // After one successful report the task and timer cancel themselves; until then
                    // the check repeats every second.
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);

    }

    /**
     * Does nothing if the fragment is not attached to an activity; otherwise the parent fragment
     * is read here on the main thread and the grouping runs on the shared thread pool.
     */
    public void loadMedia() {
        if (getActivity() != null) {
            final AlbumLocalFragment parentFragment = (AlbumLocalFragment) getParentFragment();
            new AsyncTask<String, Void, Void>() {
                // Each run fills its own map and list, so the fields the adapter reads do not
                // change while the background work runs.
                final Map<String, List<MediaInfo>> newMediaByDate = new HashMap<String, List<MediaInfo>>();
                final List<MediaSelectInfo> newDateSections = new ArrayList<MediaSelectInfo>();

                @Override
                public Void doInBackground(String... strings) {
                    // Polls every 200 ms until the parent reports media loaded; an interrupt is
                    // logged and polling goes on.
                    while (!parentFragment.mediaLoaded) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            LogUtil.error(e);
                        }
                    }
                    List<MediaInfo> list = null;
                    // A null or empty bucket, or BUCKET_ALL, uses the full date-sorted list; any
                    // other bucket uses that bucket's list, and stays null if the map is missing.
                    if (ValidationUtils.isStringNotEmpty(bucket)) {
                        if (bucket.equals(DirectoryOfVideoAndPhotoActivity2.BUCKET_ALL)) {
                            list = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                        } else {
                            if (MediaSingleInstance.INSTANCE.mediaInfoMapByBucket != null) {
                                list = MediaSingleInstance.INSTANCE.mediaInfoMapByBucket.get(bucket);
                            }
                        }
                    } else {
                        list = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                    }
                    // With nothing to show, both new collections stay empty, and onPostExecute
                    // still swaps them in and shows the empty view.
                    if (ValidationUtils.isCollectionEmpty(list)) {
                        return null;
                    }
                    // Today's and yesterday's day and year are taken once, so the whole pass uses
                    // the same reference day.
                    Calendar today = Calendar.getInstance();
                    int today_dayofyear = today.get(Calendar.DAY_OF_YEAR);
                    Calendar yesterday = Calendar.getInstance();
                    yesterday.add(Calendar.DAY_OF_YEAR, -1);
                    String today_date_string = null;
                    String yesterday_date_string = null;
                    for (int i = 0; i < list.size(); ++i) {
                        MediaInfo mediaInfo = list.get(i);

                        // "type_all" keeps every item; any other mediaType keeps only items whose
                        // type string matches it exactly.
                        if ("type_all".equals(mediaType) || mediaInfo.type.equals(mediaType)) {
                            Date date = mediaInfo.date_modified;

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            int yyyyDDD = calendar.get(Calendar.DAY_OF_YEAR);
                            boolean sameYear = calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR);
                            String dateString = DateUtils.formatDateWithPattern(date, "yyyy-MM-dd");
                            // Today and yesterday are matched by year and day of year, so on
                            // January 1 the last day of the previous year is labelled as yesterday.
                            if (sameYear && yyyyDDD == today_dayofyear) {
                                today_date_string = dateString;
                            } else if (calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                                    && yyyyDDD == yesterday.get(Calendar.DAY_OF_YEAR)) {
                                yesterday_date_string = dateString;
                            }

                            List<MediaInfo> dateList;
                            // Each load fills its own map and section list, which replace
                            // mediaByDate and dateSections on the main thread when it finishes.
                            if (newMediaByDate.get(dateString) != null) {
                                dateList = newMediaByDate.get(dateString);
                            } else {
                                dateList = new ArrayList<MediaInfo>();
                                newMediaByDate.put(dateString, dateList);
                            }
                            //设置已选中的数字
                            boolean selected = false;
                            // Matches by MediaInfo.equals against the shared selection and copies
                            // its number, so badges survive a reload; items not found are reset to
                            // 0.
                            if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.selectMediaList)) {
                                for (int j = 0; j < MediaSingleInstance.INSTANCE.selectMediaList.size(); j++) {
                                    MediaInfo selectMedia = MediaSingleInstance.INSTANCE.selectMediaList.get(j);
                                    if (mediaInfo.equals(selectMedia)) {
                                        selected = true;
                                        mediaInfo.selectNum = selectMedia.selectNum;
                                        break;
                                    }
                                }
                            }
                            if (!selected) {
                                mediaInfo.selectNum = 0;
                            }

                            dateList.add(mediaInfo);
                        }
                    }
                    // Day keys are zero-padded yyyy-MM-dd strings, so sorting them as text in
                    // reverse gives newest day first.
                    List<String> dates = new ArrayList<String>();
                    dates.addAll(newMediaByDate.keySet());
                    Collections.sort(dates, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            return rhs.compareTo(lhs);
                        }
                    });
                    // A day's header uses the today or yesterday label only if some item fell on
                    // that day; otherwise it shows the date string.
                    for (int i = 0; i < dates.size(); i++) {
                        MediaSelectInfo info = new MediaSelectInfo();
                        String date = dates.get(i);
                        if (ValidationUtils.isStringNotEmpty(today_date_string) && date.equals(today_date_string))
                            info.date = "今天";
                        else if (ValidationUtils.isStringNotEmpty(yesterday_date_string) && date.equals(yesterday_date_string))
                            info.date = "昨天";
                        else
                            info.date = date;
                        info.mediaInfos = newMediaByDate.get(date);
                        // outerPos is the day's index in the sorted sections and innerPos is the
                        // item's index within that day.
                        for (int i1 = 0; i1 < info.mediaInfos.size(); i1++) {
                            MediaInfo mediaInfo = info.mediaInfos.get(i1);
                            mediaInfo.outerPos = i;
                            mediaInfo.innerPos = i1;
                        }
                        newDateSections.add(info);
                    }

                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    // Runs on the main thread: the new data is swapped in, the flat list rebuilt,
                    // and the grid refreshed together, so the adapter never sees a half-built
                    // list.
                    mediaByDate = newMediaByDate;
                    dateSections = newDateSections;
                    buildSections();
                    loaded = true;
                    adapter.notifyDataSetChanged();
                    // With no sections the empty view shows; the general text is set first and
                    // then replaced for the three known media types.
                    if (!ValidationUtils.isCollectionEmpty(dateSections)) {
                        emptyView.setVisibility(View.GONE);
                    } else {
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
                    }
                    // The guide lookup restarts after each load, since the cells and their
                    // positions may have changed.
                    startThumbLocateTimer();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public final void showMessageDialog(Activity activity, String msg) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getContext();

        View root = inflater.inflate(R.layout.activity_select_photo_and_video, container, false);

        // The "vip" key is present only while a current user exists, so a logout removes a value
        // left from before.
        statParams.put("udId", AppConfig.deviceId + "");
        statParams.put("videoType", "album");
        if (ServerHandler.getCurrentUser() != null)
            statParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");    //判断是否为vip
        else
            statParams.remove("vip");
        typeface = ResourcesCompat.getFont(getActivity(), R.font.webfont);

        recyclerView = root.findViewById(R.id.recycler_view);

        layoutManager = new GridLayoutManager(this.getContext(), 3);
        // Header rows span all three columns and media rows take one column each, which puts each
        // day's media on new rows under its header.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                GridItem2 item = dateItems.get(position);
                if (item.type == TYPE_HEADER) {
                    return 3;
                } else if (item.type == TYPE_ITEM) {
                    return 1;
                }
                return 0;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        // Only 2dp left and right margins are added; top and bottom are 0.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int _2_px = 2;
                outRect.left = outRect.right = AppUtil.dp2px(_2_px);
                outRect.bottom = 0;
                outRect.top = 0;
            }
        });

        emptyView = root.findViewById(R.id.blankView);
        emptyView.setPullRefreshEnable(false);

        // Pending video checks run only when scrolling stops, not during each scroll step.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVisibleVideoThumbs();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // onCreateView can run again for the same instance when its view is recreated, so
        // registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // The loader is released here, with the fragment, not with the view; a later bind would
        // create a new one.
        if (loader != null) {
            loader.release();
            loader = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Stops the poller with the view, since its task reads recyclerView and child views.
        super.onDestroyView();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event) {
        if ("scrolltoTop".equals(event.getMsg())) {
            recyclerView.scrollToPosition(0);
        }
        // Results apply only to the item last opened from this tab; for videos the crop output
        // replaces the item's path, clip range, rotation, size, rates and thumbnail.
        if (currentMedia != null) {
            if ("type_video".equals(event.type)) {
                currentMedia.videoTempPath = null;
                currentMedia.imageTempPath = event.videoThumbPath;
                // File lengths are cast to int, so files of 2 GB or more would not fit.
                currentMedia.imageTempSize = (int) new File(currentMedia.imageTempPath).length();
                currentMedia.viewRotateDegree = event.videoRotateDegree;
                currentMedia.videoClipStart = event.start;
                currentMedia.videoClipEnd = event.end;
                currentMedia.videoDegree = event.videoDegree;
                currentMedia.width = event.videoWidth;
                currentMedia.height = event.videoHeight;
                currentMedia.duration = event.videoDuration;
                currentMedia.videoBitRate = event.videoBitRate;
                currentMedia.videoFrameRate = event.videoFrameRate;
                currentMedia.videoTop = event.videoTop;
                currentMedia.videoPath = event.videoFilepath;
                currentMedia.size = (int) new File(currentMedia.videoPath).length();
            }

            // The item is added only if not already selected, at the end of the list with
            // selectNum equal to the new size, and into its bucket list when the map exists.
            if (!MediaSingleInstance.INSTANCE.selectMediaList.contains(currentMedia)) {
                MediaSingleInstance.INSTANCE.selectMediaList.add(currentMedia);
                if (MediaSingleInstance.INSTANCE.selectedMediaMap != null && currentMedia.bucket != null) {
                    List<MediaInfo> list = MediaSingleInstance.INSTANCE.selectedMediaMap.get(currentMedia.bucket);
                    if (list == null) {
                        list = new ArrayList<>();
                        MediaSingleInstance.INSTANCE.selectedMediaMap.put(currentMedia.bucket, list);
                    }
                    list.add(currentMedia);
                }
                currentMedia.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();
                if (adapter != null) {
                    adapter.notifyItemChanged(currentPosition);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Clearing currentMedia means a later result only changes the selection if an item was
        // tapped in this tab after the last visibility change.
        currentMedia = null;
        if (isVisibleToUser && loaded) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFragmentVisibleChange(FragmentState prev, boolean first, boolean visible) {
        // Every visibility change starts a fresh load, so selection numbers changed in other tabs
        // are read again.
        loadMedia();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshTabSelectedMaterialEvent event) {
        // Another tab has removed a selected item; a full refresh shows the renumbered badges set
        // on the shared MediaInfo objects.
        adapter.notifyDataSetChanged();
    }
}
