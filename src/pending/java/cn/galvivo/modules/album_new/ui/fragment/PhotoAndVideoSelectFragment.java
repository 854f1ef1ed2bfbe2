/*
 * Lists the device's photos and videos in sections by day, newest day first, with each section a
 * three-column grid inside an outer vertical list, and lets the user build one ordered selection
 * that is held in the MediaSingleInstance singleton. loadMedia waits on a worker thread until the
 * host activity reports its scan is done. It then filters items by mediaType, groups them by a
 * yyyy-MM-dd key, restores their selection numbers, and stamps each item with its section index,
 * cell index and this fragment's uid. Tapping a photo cell selects it at once, while videos and
 * the flag icon open a crop or preview screen; pendingMedia and pendingHolder are kept until a
 * SelectPhotoAndVideoEvent commits them. holderByPosition links "section-cell" keys to bound
 * holders, so number badges can be redrawn in place after an add or a removal.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.DirectoryOfVideoAndPhotoActivity;
import cn.galvivo.modules.album_new.ui.activity.PhotoAndVideoSelectActivity;
import cn.galvivo.modules.album_new.ui.activity.PhotoPreviewActivity;
import cn.galvivo.modules.album_new.ui.activity.VideoCropActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.v4.BaseAdapter;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.ui.view.v4.BaseViewHolder;
import cn.galvivo.ui.view.v4.MyLinearLayoutManager;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtil;
import cn.galvivo.util.EmptyUtil;
import cn.galvivo.util.ImageLoader;
import cn.galvivo.util.MediaInfoProber;
import cn.galvivo.util.RefreshHelper.RefreshMode;
import cn.galvivo.util.ToastUtil;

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

/**
 * 照片或视频选择模块
 */
public class PhotoAndVideoSelectFragment extends BaseFragment {

    /**
     * Assigned in onCreateView and used by both adapters, the image loader and the toasts, so it
     * is null until the view has been created.
     */
    Context context;

    /**
     * Compared against "type_all", "type_photo" and "type_video"; "type_all" lets every item
     * through the filter in loadMedia, and the other two keep only items whose type matches.
     */
    private String mediaType;
    /**
     * An empty name or DirectoryOfVideoAndPhotoActivity.ALL_BUCKET selects the full
     * date-descending list; any other name is looked up in the per-bucket map.
     */
    private String bucketName;

    /**
     * Outer vertical list; each row is one day section whose holder carries its own grid adapter.
     */
    private XBaseView<MediaSelectInfo, DateSectionAdapter.DateSectionHolder> recyclerContainer;

    private BlankView blankView; // 空白界面
    private MediaInfo pendingMedia; // 等待预览或裁剪结果的媒体
    private GridItemAdapter.GridItemHolder pendingHolder; // 被点击的holder便于更新ui
    /**
     * Set only in onPostExecute, so setUserVisibleHint does not restamp or refresh before the
     * first load has finished.
     */
    private boolean dataLoaded; // 数据已经被加载
    private MyLinearLayoutManager layoutManager;
    /**
     * Keys are zero-padded year-month-day strings, so sorting them as text gives calendar order;
     * loadMedia fills this map and sectionList.
     */
    private Map<String, List<MediaInfo>> mediaByDate = new HashMap<>();
    private List<MediaSelectInfo> sectionList = new ArrayList<>();
    /**
     * Keys have the form "outerPos-innerPos", so "2-5" is the sixth cell of the third section.
     * Entries are added when a selected item is bound or newly selected, and removed on
     * deselection.
     */
    private Map<String, GridItemAdapter.GridItemHolder> holderByPosition = new HashMap<>();

    /**
     * Each instance takes the singleton's current counter and advances it: a counter at 3 gives
     * this fragment 3 and leaves 4. Items stamped with this value are the only ones whose badges
     * updateSelectState renumbers here.
     */
    private int uid = MediaSingleInstance.INSTANCE.numUID++; // 唯一标识符

    /**
     * The type and bucket are set straight on the instance fields rather than passed through an
     * arguments Bundle.
     */
    public static PhotoAndVideoSelectFragment newInstance(String mediaType, String bucketName) {
        PhotoAndVideoSelectFragment fragment = new PhotoAndVideoSelectFragment();
        fragment.mediaType = mediaType;
        fragment.bucketName = bucketName;
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before the adapters are built, because both adapters and their holders read
        // this field.
        context = getContext();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_photo_and_video_select, container, false);
        // Raw cast; the outer adapter below supplies DateSectionHolder rows.
        recyclerContainer = (XBaseView) view.findViewById(R.id.x_base_view);
        DateSectionAdapter adapter = new DateSectionAdapter();
        // isPositionVisible reads this manager, so it must be the one attached to the outer
        // RecyclerView.
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerContainer.getRecyclerView().setLayoutManager(layoutManager);
        // The same adapter binds the outer rows and receives load callbacks; its onLoad calls
        // loadMedia.
        recyclerContainer.setUnifyListener(adapter);
        recyclerContainer.setPullRefreshEnable(false); // 禁用下拉刷新

        // Shown by onPostExecute when no section was built, and hidden otherwise.
        blankView = (BlankView) view.findViewById(R.id.blank_view);
        blankView.setPullRefreshEnable(false);

        // This registers here in onCreateView but unregisters in onDestroy. Creating the view
        // again without destroying the fragment keeps the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the holder map along with its references to item views.
        holderByPosition = null;
        // Pairs with the guarded register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Clearing this on every visibility change, shown or hidden, makes onMessageEvent ignore
        // any later event until this page starts a new preview or crop.
        pendingMedia = null;
        if (isVisibleToUser) {
            // Before the first load there are no sections to restamp or redraw.
            if (dataLoaded) {
                // 重新将本页的媒体标记为当前页面的uid
                if (EmptyUtil.isNotEmpty(sectionList)) {
                    // Items reached through the shared singleton lists may carry another
                    // fragment's uid by now; stamping them back lets updateSelectState renumber
                    // this page's badges.
                    for (int i = 0; i < sectionList.size(); i++) {
                        MediaSelectInfo sections = sectionList.get(i);
                        List<MediaInfo> mediaInfos = sections.mediaInfos;
                        if (EmptyUtil.isNotEmpty(mediaInfos)) {
                            for (int j = 0; j < mediaInfos.size(); j++) {
                                mediaInfos.get(j).numUID = uid;
                            }
                        }
                    }
                }
                // Rebinds every row so each badge shows the current selectNum, since that number
                // may have changed on another page.
                recyclerContainer.getItemAdapter().refresh();
            }
        }
    }

    /**
     * Delivered on the main thread because it updates holder views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event) {
        // Only a fragment that opened a preview or crop has pendingMedia set, so other fragments
        // ignore the event.
        if (pendingMedia != null) {
            // 更新裁剪后的视频信息
            if (event.type.equals("type_video")) {
                pendingMedia.videoTempPath = null;
                pendingMedia.imageTempPath = event.videoThumbPath;
                pendingMedia.viewRotateDegree = event.videoRotateDegree;
                pendingMedia.videoClipStart = event.start;
                pendingMedia.videoClipEnd = event.end;
                pendingMedia.videoDegree = event.videoDegree;
                pendingMedia.width = event.videoWidth;
                pendingMedia.height = event.videoHeight;
                pendingMedia.duration = event.videoDuration;
                pendingMedia.videoTop = event.videoTop;
            }

            // If the item is already selected, as when a chosen video is cropped again, its fields
            // are updated above but its number and map entries stay as they are.
            if (!MediaSingleInstance.INSTANCE.selectMediaList.contains(pendingMedia)) {
                MediaSingleInstance.INSTANCE.selectMediaList.add(pendingMedia);
                // The per-bucket list is created on first use for that bucket.
                List<MediaInfo> mediaInfos = MediaSingleInstance.INSTANCE.selectedMediaMap.get(
                        pendingMedia.bucket);
                if (mediaInfos == null) {
                    mediaInfos = new ArrayList<>();
                    MediaSingleInstance.INSTANCE.selectedMediaMap.put(pendingMedia.bucket,
                            mediaInfos);
                }
                mediaInfos.add(pendingMedia);
                // Numbers are 1-based and equal the list size after the add: with two items
                // already selected, this one becomes 3.
                pendingMedia.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();

                // The holder stored at tap time is registered under the item's position key, so
                // the update call below can find it and show the new badge.
                String key = pendingMedia.outerPos + "-" + pendingMedia.innerPos;
                holderByPosition.put(key, pendingHolder);

                // false takes the add branch, which only redraws this item's badge.
                updateSelectState(pendingMedia, false);
            }
        }
    }

    public void loadMedia() {
        // Does nothing without an attached activity; the cast assumes the host is
        // PhotoAndVideoSelectActivity.
        if (getActivity() != null) {
            final PhotoAndVideoSelectActivity activity = (PhotoAndVideoSelectActivity) getActivity();
            // The task runs on AsyncTask.THREAD_POOL_EXECUTOR. doInBackground polls the activity's
            // mediaLoaded flag every 200 ms, and an interrupt is only printed before polling
            // continues.
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String[] params) {
                    // 等待页面完成媒体扫描
                    while (!activity.mediaLoaded) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The source list is chosen from bucketName; when the per-bucket map is null,
                    // list stays null and no sections are built.
                    List<MediaInfo> list = null;
                    if (EmptyUtil.isNotEmptyText(bucketName)) {
                        if (bucketName.equals(DirectoryOfVideoAndPhotoActivity.ALL_BUCKET)) {
                            list = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                        } else {
                            if (MediaSingleInstance.INSTANCE.mediaInfoMapByBucket != null) {
                                list = MediaSingleInstance.INSTANCE.mediaInfoMapByBucket.get(
                                        bucketName);
                            }
                        }
                    } else {
                        list = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                    }
                    // A null or empty source skips grouping, so onPostExecute sees an empty
                    // sectionList and shows the blank view.
                    if (!EmptyUtil.isEmpty(list)) {
                        // 今天和昨天对应的日期
                        String todayDate = null;
                        String yesterdayDate = null;
                        // Items are appended to their day group in source order, so each day keeps
                        // the order of the source list.
                        for (int i = 0; i < list.size(); i++) {
                            MediaInfo mediaInfo = list.get(i);
                            if ("type_all".equals(mediaType)
                                    || mediaInfo.type.equals(mediaType)) {
                                Date dateModified = mediaInfo.date_modified;
                                // Today and yesterday are recomputed for each item from a fresh
                                // Calendar.
                                Calendar c = Calendar.getInstance();
                                // Today and yesterday are compared as full dates, so the year
                                // is taken into account as well as the day.
                                String day = DateUtil.format(c.getTime(), "yyyy-MM-dd");
                                // Adding -1 to DAY_OF_YEAR moves back across month and year
                                // boundaries, so January 1 gives December 31 of the year before.
                                c.add(Calendar.DAY_OF_YEAR, -1);
                                String yesterday = DateUtil.format(c.getTime(), "yyyy-MM-dd");
                                String dateKey = DateUtil.format(dateModified, "yyyy-MM-dd");
                                // todayDate and yesterdayDate stay null when no item falls on
                                // those days, and then no section gets a relative label.
                                if (dateKey.equals(day)) {
                                    todayDate = dateKey;
                                } else {
                                    if (dateKey.equals(yesterday)) {
                                        yesterdayDate = dateKey;
                                    }
                                }

                                // 按天分组
                                List<MediaInfo> dateGroupChildList;
                                // Returns the existing group for this day, or creates and
                                // registers an empty one.
                                if (mediaByDate.get(dateKey) != null) {
                                    dateGroupChildList = mediaByDate.get(dateKey);
                                } else {
                                    dateGroupChildList = new ArrayList<>();
                                    mediaByDate.put(dateKey, dateGroupChildList);
                                }

                                // 恢复已选中媒体的序号
                                boolean found = false;
                                // Matches use MediaInfo.equals. On a match the item takes the
                                // stored number, and the selected list's entry is restamped with
                                // this fragment's uid.
                                if (EmptyUtil.isNotEmpty(MediaSingleInstance.INSTANCE.selectMediaList)) {
                                    for (int index = 0; index < MediaSingleInstance.INSTANCE.selectMediaList.size(); index++) {
                                        MediaInfo mi = MediaSingleInstance.INSTANCE.selectMediaList.get(index);
                                        if (mediaInfo.equals(mi)) {
                                            mediaInfo.selectNum = mi.selectNum;
                                            found = true;
                                            mi.numUID = uid;
                                            break;
                                        }
                                    }
                                }
                                // Resets any leftover number on items that are no longer in the
                                // selection, for example ones deselected on another page.
                                if (!found) {
                                    mediaInfo.selectNum = 0;
                                }
                                // 添加新内容
                                dateGroupChildList.add(mediaInfo);
                            }
                        }

                        // 日期排序
                        List<String> sectionDateList = new ArrayList<>();
                        sectionDateList.addAll(mediaByDate.keySet());
                        // Reverses natural String order; with zero-padded year-month-day keys,
                        // this puts the newest day first.
                        Collections.sort(sectionDateList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareDesc((String) o1, (String) o2);
                            }

                            public int compareDesc(String o1, String o2) {
                                return o2.compareTo(o1);
                            }
                        });

                        // 遍历分组
                        for (int i = 0; i < sectionDateList.size(); i++) {
                            MediaSelectInfo singleSectionData = new MediaSelectInfo();
                            String date = sectionDateList.get(i);
                            // Only the exact today and yesterday keys get the "今天" or "昨天" label;
                            // every other section shows its yyyy-MM-dd key.
                            if (EmptyUtil.isNotEmptyText(todayDate) && date.equals(todayDate)) {
                                singleSectionData.date = "今天";
                            } else if (EmptyUtil.isNotEmptyText(yesterdayDate) && date.equals(yesterdayDate)) {
                                singleSectionData.date = "昨天";
                            } else {
                                singleSectionData.date = date;
                            }
                            // The group list object is shared, so the map entry and the section
                            // point to the same items.
                            singleSectionData.mediaInfos = mediaByDate.get(date);
                            // 记录每个媒体在列表中的位置
                            for (int j = 0; j < singleSectionData.mediaInfos.size(); j++) {
                                // outerPos is the section's index after sorting and innerPos is
                                // the item's index within its day. Together they form the
                                // holderByPosition keys used by the badge code.
                                MediaInfo mi = singleSectionData.mediaInfos.get(j);
                                mi.outerPos = i;
                                mi.innerPos = j;
                                // 标记唯一性
                                mi.numUID = uid;
                            }
                            // Sections are appended in sorted order, so a section's index in
                            // sectionList equals the outerPos stamped on its items.
                            sectionList.add(singleSectionData);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread after doInBackground returns.
                    dataLoaded = true;
                    recyclerContainer.getItemAdapter().setData(sectionList);
                    if (EmptyUtil.isEmpty(sectionList)) {
                        blankView.setVisibility(View.VISIBLE);
                        // The generic message is set first and then replaced for known types; an
                        // unrecognised mediaType keeps "没有内容".
                        blankView.showMessage("没有内容", true);
                        if (EmptyUtil.isNotEmptyText(mediaType)) {
                            switch (mediaType) {
                                case "type_all":
                                    blankView.showMessage("没有内容", true);
                                    break;
                                case "type_photo":
                                    blankView.showMessage("没有照片", true);
                                    break;
                                case "type_video":
                                    blankView.showMessage("没有视频", true);
                                    break;
                            }
                        }
                    } else {
                        blankView.setVisibility(View.GONE);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Tests an index in the outer list; the grid adapter passes its columnIndex, which holds the
     * section position.
     */
    final boolean isPositionVisible(int position) {
        int first = layoutManager.findFirstVisibleItemPosition(); //第一个可见的位置
        int last = layoutManager.findLastVisibleItemPosition(); //最后一个可见的位置
        return position >= first && position <= last; //判断position在不在这个区间
    }

    /** 更新选中序号的显示 */
    private void updateSelectState(MediaInfo removeInfo, boolean afterRemove) {
        // Removal branch: the caller has already decremented later numbers and dropped the item
        // from selectMediaList, but removeInfo.selectNum still holds its old number.
        if (afterRemove) {
            // 隐藏被移除项的序号，并刷新其后各项的序号
            int p1 = removeInfo.outerPos;
            int p2 = removeInfo.innerPos;
            String removeKey = p1 + "-" + p2;
            GridItemAdapter.GridItemHolder holder = holderByPosition.get(removeKey);
            if (holder != null) {
                holder.selectCountView.setVisibility(View.GONE);
            }
            // The removed item's key is dropped, so a later removal cannot reach its holder
            // through this key.
            holderByPosition.remove(removeKey);
            // With [1,2,3,4] selected and #2 removed, the caller has already made #3 and #4 into 2
            // and 3. This loop finds every item on this page numbered 2 or higher and redraws its
            // badge.
            for (int i = 0; i < MediaSingleInstance.INSTANCE.selectMediaList.size(); i++) {
                MediaInfo mediaInfo = MediaSingleInstance.INSTANCE.selectMediaList.get(i);
                if (mediaInfo.numUID == uid && mediaInfo.selectNum >= removeInfo.selectNum) {
                    String key = mediaInfo.outerPos + "-" + mediaInfo.innerPos;
                    GridItemAdapter.GridItemHolder gridItemHolder = holderByPosition.get(key);
                    // A holder may have been recycled to show another item, so a badge is written
                    // only when the holder still shows this same media.
                    if (gridItemHolder != null
                            && gridItemHolder.mediaInfo != null
                            && gridItemHolder.mediaInfo.equals(mediaInfo)
                    ) {
                        gridItemHolder.selectCountView.setVisibility(
                                mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                        gridItemHolder.selectCountView.setText(mediaInfo.selectNum + "");
                    }
                }
            }
            // Reset last, because the loop above compares against the old number.
            removeInfo.selectNum = 0;
        } else {
            // Add branch: only the holder registered for this item's key is redrawn.
            String key = removeInfo.outerPos + "-" + removeInfo.innerPos;
            GridItemAdapter.GridItemHolder updateHolder = holderByPosition.get(key);
            if (updateHolder != null) {
                updateHolder.selectCountView.setVisibility(
                        removeInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                updateHolder.selectCountView.setText(removeInfo.selectNum + "");
            }
        }
    }

    @Override
    protected void loadData(RefreshMode loadEnd, boolean b, boolean b1) {
        loadMedia();
    }

    /**
     * Binds the cells of one day section; each DateSectionHolder owns its own instance.
     */
    class GridItemAdapter implements BaseRecyclerView.AdapterListener {

        /**
         * Despite the name, this holds the outer section position. bindItem uses it as the
         * outerPos, and the delayed loaders use it for the outer visibility check.
         */
        int columnIndex;
        private GridLayoutManager gridLayoutManager;

        private GridItemAdapter() {
        }

        @Override
        public int getItemLayoutResource() {
            return R.layout.photo_and_video_select_inner_item;
        }

        @Override
        public Object onNewViewHolder(View itemView) {
            return createItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Object holder0, int position, Object item, int size) {
            bindItem((GridItemHolder) holder0, position, (MediaInfo) item, size);
        }

        @Override
        public void onItemClick(View view, Object item) {
            onItemTapped(view, (MediaInfo) item);
        }

        /**
         * Cell clicks are handled by GridItemHolder.onClick rather than here.
         */
        public void onItemTapped(View view, MediaInfo item) {
        }

        public GridItemHolder createItemHolder(View itemView) {
            return new GridItemHolder(itemView);
        }

        /**
         * bindItem runs in this order: it records positions, registers selected holders, resets
         * the image, schedules a delayed thumbnail load, then sets the badge at once.
         */
        public void bindItem(final GridItemHolder holder, final int position, final MediaInfo info,
                             int sizeInRow) {
            // The item and holder are attached to the cell view as tags.
            holder.itemView.setTag(R.id.tag_first, info);
            holder.itemView.setTag(R.id.tag_second, holder);

            // 绑定数据并记录位置
            holder.bind(info, columnIndex, position);

            // 记录已选中项的holder
            if (info.selectNum > 0) {
                // A selected item shown in a new or recycled holder is registered again, so later
                // badge updates reach the holder that is currently on screen.
                String newPosKey = info.outerPos + "-" + info.innerPos;
                holderByPosition.put(newPosKey, holder);
            }

            // The placeholder is set first because a recycled holder would otherwise show its
            // previous image until the delayed load runs.
            holder.imageView.setImageResource(R.drawable.placeholder_100_100);
            holder.durationView.setVisibility(View.GONE);
            if (info.type.equals("type_photo")) {
                holder.flagView.setImageResource(R.drawable.photo_preview_icon);
                // The load runs 800 ms after binding and only if, at that moment, the section or
                // the cell position is on screen, so rows that scroll past quickly are never
                // loaded.
                MyApplication.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.durationView.setVisibility(View.GONE);
                        // 仅加载可见项
                        if (isPositionVisible(columnIndex) || isItemVisible(position)) {
                            ImageLoader.load(context, info.imagePath, holder.itemSize,
                                    holder.itemSize, R.drawable.placeholder_100_100, holder.imageView);
                        }
                    }
                }, 800);
            } else if (info.type.equals("type_video")) {
                // A video cell is loaded after the same 800 ms delay and under the same visibility
                // test.
                holder.flagView.setImageResource(R.drawable.video_cut_icon);
                // 延迟加载缩略图
                MyApplication.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 仅加载可见项
                        if (isPositionVisible(columnIndex) || isItemVisible(position)) {
                            // When a thumbnail path and a positive duration are already known, the
                            // video is not probed again.
                            if (EmptyUtil.isNotEmptyText(info.imagePath)
                                    && info.duration > 0) { // 已有缩略图和时长
                                ImageLoader.load(context, info.imagePath, holder.itemSize,
                                        holder.itemSize, R.drawable.placeholder_100_100, holder.imageView
                                );
                                holder.durationView.setVisibility(View.VISIBLE);
                                // Rounded to whole seconds and shown as mm:ss: 125.4 s becomes
                                // 125, then "02:05". Past 99 minutes the minute field grows beyond
                                // two digits.
                                int duration = Math.round(info.duration);
                                holder.durationView.setText(
                                        String.format(Locale.CHINA, "%02d:%02d", duration / 60,
                                                duration % 60));
                            } else {
                                // 标记视频路径，用来匹配（因为复用关系，所以错乱）
                                holder.imageView.setTag(R.id.tag_first, info.videoPath);
                                // isRunning keeps a second probe from starting for the same item
                                // while one is in progress; the flag is cleared on the main thread
                                // once the result is handled.
                                if (!info.isRunning) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            info.isRunning = true;
                                            // Runs on a plain background thread. The main-thread
                                            // callback then reads info.imagePath and
                                            // info.duration.
                                            MediaInfoProber.probe(info);
                                            MyApplication.getHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    info.isRunning = false;
                                                    // The tag was set to this video's path before
                                                    // probing. If the holder has since been rebound to
                                                    // another video, the paths differ and the result is
                                                    // not drawn into it.
                                                    Object tag = holder.imageView.getTag(R.id.tag_first);
                                                    if (tag.equals(info.videoPath)) { // 防止复用出现的问题
                                                        ImageLoader.load(context, info.imagePath,
                                                                holder.itemSize, holder.itemSize,
                                                                R.drawable.placeholder_100_100,
                                                                holder.imageView
                                                        );
                                                        // The duration label appears only for a positive
                                                        // duration; otherwise it stays hidden from the bind
                                                        // step.
                                                        if (info.duration > 0) {
                                                            holder.durationView.setVisibility(View.VISIBLE);
                                                            int duration = Math.round(info.duration);
                                                            holder.durationView.setText(
                                                                    String.format(Locale.CHINA,
                                                                            "%02d:%02d", duration / 60,
                                                                            duration % 60
                                                                    )
                                                            );
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            }
                        }
                    }
                }, 800);
            }
            // The badge is set right away, without the image delay, so selection numbers never lag
            // behind.
            holder.selectCountView.setVisibility(info.selectNum > 0 ? View.VISIBLE : View.GONE);
            holder.selectCountView.setText(info.selectNum + "");
        }

        /**
         * Reads the grid manager set by setGridLayoutManager; bindDateGroup sets it before handing
         * data to the grid.
         */
        final boolean isItemVisible(int position) {
            int first = gridLayoutManager.findFirstVisibleItemPosition();
            int last = gridLayoutManager.findLastVisibleItemPosition();
            return position >= first && position <= last; //判断position在不在这个区间
        }

        public void setColumnIndex(int columnIndex) {
            this.columnIndex = columnIndex;
        }

        public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
            this.gridLayoutManager = gridLayoutManager;
        }

        /**
         * Handles the three tap targets on a cell: the root selects, the flag opens preview or
         * crop, and the count badge deselects.
         */
        public class GridItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * Copies of the positions from the last bind, used to build the holderByPosition key
             * when the cell is tapped.
             */
            private int outerPos0, innerPos0;

            /**
             * Writes the positions back into the MediaInfo as well, so the item and the holder
             * agree on the key "outerPos-innerPos".
             */
            public void bind(MediaInfo info, int outerPos, int innerPos) {
                this.mediaInfo = info;
                innerPos0 = innerPos;
                outerPos0 = outerPos;
                info.outerPos = outerPos;
                info.innerPos = innerPos;
            }

            TextView durationView; // 视频时间显示
            ImageView imageView;
            int itemSize;
            public MediaInfo mediaInfo;
            private TextView selectCountView;
            private ImageView flagView;

            public GridItemHolder(View itemView) {
                super(itemView);

                // The root, the badge and the flag all route to onClick, which tells them apart by
                // view id.
                View rootView = itemView.findViewById(R.id.root_view);
                rootView.setOnClickListener(this);
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                // The cell size is one third of the screen width minus twice 4 dp. This matches the
                // negative 2 dp side padding of the grid and the 2 dp offsets on every side of
                // each cell. For example, on a 1080 px screen at 3× density it is (1080-24)/3 =
                // 352.
                itemSize = (int) ((MyApplication.getScreenRect().width()
                        - AppUtil.dp2px(4.0F) * 2) / 3.0);
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                rootView.setLayoutParams(layoutParams);

                imageView = (ImageView) itemView.findViewById(R.id.item_img);
                selectCountView = (TextView) itemView.findViewById(R.id.tv_select_count);
                selectCountView.setOnClickListener(this);

                flagView = (ImageView) itemView.findViewById(R.id.img_flag);
                flagView.setOnClickListener(this);

                durationView = (TextView) itemView.findViewById(R.id.video_time);
            }

            @Override
            public void onClick(View v) {
                // Both selection branches create the shared collections if needed and enforce the
                // asset limit before anything else. Deselection does neither.
                switch (v.getId()) {
                    case R.id.root_view:
                        if (MediaSingleInstance.INSTANCE.selectedMediaMap == null) {
                            MediaSingleInstance.INSTANCE.selectedMediaMap = new HashMap<>();
                        }
                        // When the list was just created it is empty, so the limit check applies
                        // only to a list that already exists; at the limit a toast is shown and
                        // nothing changes.
                        if (MediaSingleInstance.INSTANCE.selectMediaList == null) {
                            MediaSingleInstance.INSTANCE.selectMediaList = new ArrayList<>();
                        } else if (MediaSingleInstance.INSTANCE.selectMediaList.size()
                                >= SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit()) {
                            ToastUtil.show(context, "最多选择" + SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit() + "个片段");
                            return;
                        }
                        // Photos are committed at once; tapping an already selected photo does
                        // nothing.
                        if (mediaInfo.type.equals("type_photo")) {
                            if (MediaSingleInstance.INSTANCE.selectMediaList.contains(mediaInfo)) {
                                return;
                            }
                            MediaSingleInstance.INSTANCE.selectMediaList.add(mediaInfo);
                            List<MediaInfo> list = MediaSingleInstance.INSTANCE.selectedMediaMap.get(mediaInfo.bucket);
                            if (list == null) {
                                list = new ArrayList<>();
                                MediaSingleInstance.INSTANCE.selectedMediaMap.put(mediaInfo.bucket, list);
                            }
                            list.add(mediaInfo);

                            // The new number is the selection size after the add, so the latest
                            // pick always has the highest number.
                            mediaInfo.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();
                            selectCountView.setVisibility(View.VISIBLE);
                            selectCountView.setText(mediaInfo.selectNum + "");

                            // The holder is registered so a later removal can redraw or hide this
                            // badge.
                            String key = outerPos0 + "-" + innerPos0;
                            holderByPosition.put(key, this);
                        } else {
                            // Videos shorter than the minimum are rejected; longer ones are
                            // committed only when the crop screen's event arrives.
                            if (mediaInfo.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                                ToastUtil.show(context, "不能选择小于"
                                        + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "s的视频");
                                return;
                            }
                            // Both values are kept until onMessageEvent uses them to record and
                            // badge the selection.
                            pendingMedia = mediaInfo;
                            pendingHolder = this;
                            // The item's current clip range, rotations and top offset are passed,
                            // so the crop screen opens with the stored values.
                            VideoCropActivity.start(context,
                                    pendingMedia.videoPath,
                                    pendingMedia.videoClipStart,
                                    pendingMedia.videoClipEnd,
                                    pendingMedia.viewRotateDegree,
                                    pendingMedia.videoDegree,
                                    pendingMedia.videoTop,
                                    false,
                                    false);
                        }
                        break;
                    // The flag opens a photo preview or a video crop; in both cases the selection
                    // is committed later by onMessageEvent.
                    case R.id.img_flag:
                        if (MediaSingleInstance.INSTANCE.selectedMediaMap == null) {
                            MediaSingleInstance.INSTANCE.selectedMediaMap = new HashMap<>();
                        }
                        if (MediaSingleInstance.INSTANCE.selectMediaList == null) {
                            MediaSingleInstance.INSTANCE.selectMediaList = new ArrayList<>();
                        } else if (MediaSingleInstance.INSTANCE.selectMediaList.size()
                                >= SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit()) {
                            ToastUtil.show(context, "最多选择" + SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit()
                                    + "个片段");
                            return;
                        }
                        pendingMedia = mediaInfo;
                        switch (mediaInfo.type) {
                            case "type_photo":
                                pendingHolder = this;
                                PhotoPreviewActivity.start(context, pendingMedia.imagePath, false);
                                break;
                            case "type_video":
                                if (mediaInfo.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                                    ToastUtil.show(context, "不能选择小于"
                                            + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "s的视频");
                                    return;
                                }
                                pendingHolder = this;
                                VideoCropActivity.start(context, pendingMedia.videoPath,
                                        pendingMedia.videoClipStart,
                                        pendingMedia.videoClipEnd,
                                        pendingMedia.viewRotateDegree,
                                        pendingMedia.videoDegree,
                                        pendingMedia.videoTop,
                                        false,
                                        false);
                                break;
                        }
                        break;
                    // Deselection: the item is dropped from its bucket list, later numbers move
                    // down, it is removed from the main list, and then the badges are redrawn.
                    case R.id.tv_select_count:
                        // 从所在相册的已选列表中移除
                        List<MediaInfo> list = MediaSingleInstance.INSTANCE.selectedMediaMap.get(mediaInfo.bucket);
                        if (EmptyUtil.isNotEmpty(list)) {
                            list.remove(mediaInfo);
                        }
                        // 在主列表中从自己到链表尾部所有的其它元素的选择顺序-1
                        for (int i = mediaInfo.selectNum; i < MediaSingleInstance.INSTANCE.selectMediaList.size(); i++) {
                            // The loop starts at index selectNum, the entry just after the removed
                            // item because numbers are 1-based. Removing #2 from four items
                            // decrements the entries at indexes 2 and 3.
                            MediaInfo mediaInfo0 = MediaSingleInstance.INSTANCE.selectMediaList.get(i);
                            if (mediaInfo0.selectNum > 0) {
                                mediaInfo0.selectNum--;
                            }
                        }
                        // Removal comes after the decrement so the loop above indexes the list as
                        // it was before removal.
                        MediaSingleInstance.INSTANCE.selectMediaList.remove(mediaInfo);
                        // true takes the removal branch, which hides this badge and redraws the
                        // renumbered ones on this page.
                        updateSelectState(mediaInfo, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Binds each day row: its label and a nested three-column grid fed with that day's items.
     */
    private class DateSectionAdapter extends BaseAdapter {

        @Override
        protected Context getContext() {
            return context;
        }

        @Override
        public int getItemLayoutResource() {
            return R.layout.photo_and_video_select_out_item;
        }

        @Override
        public void onLoad(boolean isRefresh) {
            // Called by the list container when it requests data; this rebuilds the sections
            // through loadMedia.
            loadMedia();
        }

        @Override
        public void onBindItem(Object itemHolder, int position, Object valueObj, int columnIndex) {
            bindDateGroup((DateSectionHolder) itemHolder, position, (MediaSelectInfo) valueObj, columnIndex);
        }

        /**
         * The section position and grid manager are set on the grid adapter before setData, so the
         * cells bound by setData use the current section's values.
         */
        public void bindDateGroup(DateSectionHolder holder, int position, MediaSelectInfo valueObj, int columnIndex) {
            holder.dateView.setText(valueObj.date);
            holder.innerAdapter.setColumnIndex(position);
            holder.innerAdapter.setGridLayoutManager(holder.gridLayoutManager);
            holder.recyclerView.getItemAdapter().setData(valueObj.mediaInfos);
        }

        @Override
        public void onItemClick(View view, Object item) {
            onDateGroupClick(view, (MediaSelectInfo) item);
        }

        /**
         * Taps on a day row are not acted on.
         */
        public void onDateGroupClick(View view, MediaSelectInfo item) {
        }

        public DateSectionHolder createDateHolder(View itemView, boolean isContent) {
            return new DateSectionHolder(itemView, isContent);
        }

        @Override
        public Object onCreateHolder(View itemView, boolean isContent) {
            return createDateHolder(itemView, isContent);
        }

        public class DateSectionHolder extends BaseViewHolder {

            private BaseRecyclerView recyclerView;
            private TextView dateView;
            private GridItemAdapter innerAdapter;
            private GridLayoutManager gridLayoutManager;

            /**
             * Only content rows build the date label and the nested grid; other rows leave these
             * fields null.
             */
            public DateSectionHolder(View itemView, boolean isContent) {
                super(itemView, isContent);
                if (isContent) {
                    dateView = (TextView) itemView.findViewById(R.id.tv_date);
                    recyclerView = (BaseRecyclerView) itemView.findViewById(R.id.recycler_view);

                    // Three columns, matching the one-third cell width computed in GridItemHolder.
                    int spanCount = 3;
                    gridLayoutManager = new GridLayoutManager(context, spanCount);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    // Each section gets its own grid adapter, so every adapter has its own section
                    // position and grid manager.
                    innerAdapter = new GridItemAdapter();
                    recyclerView.setBaseRecyclerViewListener(innerAdapter);
                    // The negative 2 dp side padding offsets the 2 dp outer margin that the
                    // decoration below adds to the edge cells.
                    recyclerView.setPadding(-AppUtil.dp2px(2.0F), 0, -AppUtil.dp2px(2.0F), 0);
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                             RecyclerView.State state) {
                            // 2 dp on every side of a cell makes a 4 dp gap between neighbouring
                            // cells.
                            int metric = AppUtil.dp2px(2.0F);
                            outRect.left = metric;
                            outRect.right = metric;
                            outRect.top = metric;
                            outRect.bottom = metric;
                        }
                    });
                }
            }
        }
    }
}
