/*
 * Shows a three-column grid of videos split into date sections, newest day first, and lets the
 * user pick between minSelectCount and maxSelectCount of them for upload. The media list arrives
 * through newInstance or setMediaInfos; groupByDate buckets it into selectInfos, and buildItems
 * flattens that into items, the header and tile rows the adapter draws. Tapping a tile opens
 * VideoCropActivity, and the pick only counts once a SelectPhotoAndVideoEvent comes back on the
 * EventBus, which copies the crop result onto currentMedia and appends it to selectedMedia.
 * Uploading hands selectedMedia to YearEndUploadManager, and a DataBundle event then closes the
 * progress dialog and may finish the activity. Tiles without a thumbnail or duration are filled on
 * bind or queued on a TaskScheduler that scrolling drains.
 */
package cn.galvivo.modules.year_summary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DataBundle;
import app.draft.TaskScheduler;
import app.util2.ImageLoader;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo;
import cn.galvivo.modules.album_new.ui.activity.VideoCropActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is registered on the EventBus from onCreate until onDestroy, so both event handlers
 * only fire while it exists; its own click listener serves the top bar's right button and the
 * bottom upload button.
 */
public class SelectVideoFragment extends BaseFragment implements View.OnClickListener {
    private boolean singleMode;

    private Context context;
    private TextView uploadButton;
    private int minSelectCount;
    private int maxSelectCount;
    private Typeface typeface;
    private List<MediaInfo> mediaInfos;
    private TopBar topBar;
    private CustomProgressDialog progressDialog;

    private BlankView blankView;

    /**
     * Square tile edge: the screen width minus twice dp2px(4) shared by three columns; if
     * dp2px(4.0F) returns 12, a 1080-pixel screen gives (1080 - 24) / 3 = 352 pixels.
     */
    public int itemSize = (int) ((MyApplication.getScreenRect().width() - AppUtil.dp2px(4.0F) * 2) / 3.0);

    // 业务类型
    private String bizType;
    // 业务 id
    private String bizId;

    // 按日期分组的媒体
    private Map<String, List<MediaInfo>> mediaByDate = new HashMap<>();
    // 当前页面上已选中的媒体
    private List<MediaInfo> selectedMedia = new LinkedList<>();
    // 日期分组的媒体
    private List<MediaSelectInfo> selectInfos = new ArrayList<>();
    // 当前页面元数据
    private List<ListItem> items;
    /**
     * Kept so parseVisibleVideos can ask which adapter positions are on screen.
     */
    private GridLayoutManager layoutManager;

    // 当前正在操作的媒体及其位置
    private MediaInfo currentMedia;
    /**
     * Adapter position of currentMedia, used to redraw only that tile when the crop result event
     * arrives.
     */
    private int currentPosition;
    private RecyclerView recyclerView;

    /**
     * Bounds in seconds; minDuration is checked against MediaInfo.duration before cropping, and
     * both are passed on to VideoCropActivity.
     */
    private int minDuration = 3;
    private int maxDuration = 30;

    /**
     * Clamps its inputs: minSelectCount 0 becomes 1, maxSelectCount -1 becomes 12, minDuration 2
     * becomes 3, and a maxDuration of 3 or less falls back to 30, so maxDuration 3 ends up as 30.
     */
    public static SelectVideoFragment newInstance(List<MediaInfo> mediaInfos, boolean singleMode, int minSelectCount, int maxSelectCount,
        int minDuration, int maxDuration, String bizType, String bizId) {
        SelectVideoFragment fragment = new SelectVideoFragment();
        fragment.mediaInfos = mediaInfos;
        fragment.singleMode = singleMode;
        fragment.minSelectCount = minSelectCount <= 0 ? 1 : minSelectCount;
        fragment.maxSelectCount = maxSelectCount <= 0 ? 12 : maxSelectCount;
        fragment.minDuration = minDuration <= 3 ? 3 : minDuration;
        fragment.maxDuration = maxDuration <= 3 ? 30 : maxDuration;
        fragment.bizType = bizType;
        fragment.bizId = bizId;
        return fragment;
    }

    /**
     * Flattens selectInfos into one row list: each date gives a header row followed by one media
     * row per video, so dates with 2 and 1 videos give [head, media, media, head, media], five
     * rows. A fresh list is made each call, so the adapter has to be handed it again through
     * setItems.
     */
    private void buildItems() {
        items = new ArrayList<>();
        if (ValidationUtils.isCollectionNotEmpty(selectInfos)) {
            for (MediaSelectInfo mediaSelectInfo : selectInfos) {
                ListItem item = new ListItem();
                item.type = MediaAdapter.VIEW_TYPE_HEAD;
                item.date = mediaSelectInfo.date;
                items.add(item);
                for (MediaInfo mediaInfo : mediaSelectInfo.mediaInfos) {
                    ListItem item1 = new ListItem();
                    item1.type = MediaAdapter.VIEW_TYPE_MEDIA;
                    item1.media = mediaInfo;
                    items.add(item1);
                }
            }
        }
    }

    /**
     * mediaByDate and selectInfos are cleared first, so calling this again, through
     * setMediaInfos, rebuilds the date sections.
     */
    private void groupByDate(){
        // With no media the early return leaves mediaByDate, selectInfos and items as they were,
        // including items still null before the first successful build.
        if (ValidationUtils.isCollectionEmpty(mediaInfos)){
            return;
        }
        mediaByDate.clear();
        selectInfos.clear();
        // The today and yesterday strings come from DateUtils.formatDate, while keys use the
        // yyyy-MM-dd pattern, so the labels only replace a key when both formats produce the same
        // text.
        Calendar cal = Calendar.getInstance();
        String todayStr = DateUtils.formatDate(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String yesterdayStr = DateUtils.formatDate(cal.getTime());
        for (int index = 0; index < mediaInfos.size(); index++) {
            MediaInfo item = mediaInfos.get(index);
            // Groups by the modification date of each file, one bucket per calendar day.
            String key = DateUtils.formatDateWithPattern(item.date_modified, "yyyy-MM-dd");
            List<MediaInfo> temp;
            if (mediaByDate.containsKey(key)) {
                temp = mediaByDate.get(key);
            } else {
                temp = new ArrayList<>();
                mediaByDate.put(key, temp);
            }
            temp.add(item);
        }

        List<String> keys = new ArrayList<>();
        keys.addAll(mediaByDate.keySet());
        // Zero-padded year-month-day strings sort lexically in date order, so reversing compareTo
        // puts the newest day first.
        Collections.sort(keys, new Comparator<String>() {
            @Override public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        });
        for (int dateIndex = 0; dateIndex < keys.size(); dateIndex++) {
            MediaSelectInfo selectInfo = new MediaSelectInfo();
            String date = keys.get(dateIndex);
            // Today's and yesterday's sections get a relative label; every other section shows its
            // date key as is.
            if (ValidationUtils.isStringNotEmpty(todayStr) && date.equals(todayStr)) {
                selectInfo.date = "今天";
            } else if (ValidationUtils.isStringNotEmpty(yesterdayStr) && date.equals(yesterdayStr)) {
                selectInfo.date = "昨天";
            } else {
                selectInfo.date = date;
            }
            // The section shares the bucket list from mediaByDate, and order within a day follows
            // the order of mediaInfos.
            selectInfo.mediaInfos = mediaByDate.get(date);
            selectInfos.add(selectInfo);
        }
        buildItems();
    }

    /**
     * 更新空态视图
     */
    private void updateEmptyState() {
        // blankView is null until onCreateView has run, so calls made before that do nothing here.
        if (blankView != null) {
            //没有内容，展示空态
            if (ValidationUtils.isCollectionEmpty(items)) {
                blankView.setVisibility(View.VISIBLE);
                blankView.showEmpty("没有视频", true);
                uploadButton.setVisibility(View.GONE);
                topBar.getRightBtn().setVisibility(View.GONE);
            } else {
                blankView.setVisibility(View.GONE);
                updateRightButton();
            }
        }
    }
    /**
     * 更新核心数据
     * @param mediaInfos 媒体文件
     */
    public void setMediaInfos(List mediaInfos) {
        // The raw List is stored as List<MediaInfo> without a check, so callers must pass
        // MediaInfo elements.
        this.mediaInfos = mediaInfos;
        groupByDate();
        // Before onCreateView there is no adapter; the regrouped items are then picked up when
        // onCreateView builds the adapter.
        if (adapter != null) {
            adapter.setItems(items);
            //更新空态
            updateEmptyState();
        }
    }

    /**
     * Shows the count against the maximum, for example 2 of 12 after the second pick.
     */
    private void updateTitle(int selected) {
        topBar.setTitle("选择视频(" + selected + "/" + maxSelectCount + ")");
    }

    /**
     * singleMode selects which of the two upload controls is visible; both end in uploadSelected
     * through onClick.
     */
    private void updateRightButton() {
        if (singleMode) {
            topBar.getRightBtn().setVisibility(View.GONE);
            uploadButton.setVisibility(View.VISIBLE);
        } else {
            topBar.getRightBtn().setVisibility(View.VISIBLE);
            topBar.getRightBtn().setOnClickListener(this);
            uploadButton.setVisibility(View.GONE);
        }
    }

    //展示我的dialog
    private void showDialog2(Activity activity, String cont) {
        // The message dialog has its cancel button hidden and setCancelable(false), so the back
        // key does not close it.
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage(cont);
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for toasts, image loading and starting VideoCropActivity from the view holders.
        this.context = context;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Grouping runs here so items already exists when onCreateView creates the adapter; the
        // EventBus registration is undone in onDestroy.
        groupByDate();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_photo, container, false);
        typeface = ResourcesCompat.getFont(getActivity(), R.font.text_international);
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(getContext(), 3);
        // Header rows take all three columns so each date starts a new line, and video tiles take
        // one column each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                if (ValidationUtils.isCollectionEmpty(items)) {
                    return 0;
                }
                ListItem item = items.get(position);
                if (item.type == MediaAdapter.VIEW_TYPE_MEDIA) {
                    return 1;
                } else if (item.type == MediaAdapter.VIEW_TYPE_HEAD) {
                    return 3;
                }
                return 0;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MediaAdapter(items);
        recyclerView.setAdapter(adapter);
        // Two dp on every side of every row, so neighbouring tiles end up four dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                int temp = AppUtil.dp2px(2.0F);
                outRect.top = temp;
                outRect.bottom = temp;
                outRect.left = temp;
                outRect.right = temp;
            }
        });
        blankView = view.findViewById(R.id.blank_view);
        blankView.setPullRefreshEnable(false);
        uploadButton = view.findViewById(R.id.upload_button);
        uploadButton.setOnClickListener(this);
        topBar = view.findViewById(R.id.top_bar);
        // Picks the visible upload control and shows a count of zero before anything is chosen.
        updateRightButton();
        updateTitle(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Visible rows are parsed only once scrolling stops, so queued video work is not
                // started for rows that flick past.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    parseVisibleVideos();
                }
            }

            @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return view;
    }

    @Override public void onDestroy() {
        // The parser is released and nulled before the fragment goes away, which also ends any
        // pending work it still holds.
        if (parser != null) {
            parser.release();
            parser = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both upload event names end the same way: the progress dialog from uploadSelected is
     * dismissed, and the activity finishes only when the event reports enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataBundle event) {
        String name = event.name;
        if (name.equals("multi_photo_upload") || name.equals("multi_video_upload")) {
            AppUtil.safeDismiss(progressDialog);
            if (event.enabled) {
                getActivity().finish();
            }
        }
    }

    @Override @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_button:
                uploadSelected();
                break;
            case R.id.right_btn:
                uploadSelected();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Checks the minimum count first, then the network; with minSelectCount 1 and nothing picked
     * the count toast shows and no upload starts. On success a progress dialog stays up until
     * onMessageEvent(DataBundle) reports the outcome.
     */
    private void uploadSelected() {
        if (selectedMedia.size() < minSelectCount) {
            ToastUtils2.showShortToast("最小不能少于" + minSelectCount + "张");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils2.showShortToast("网络状态异常，请检查网络状态");
            return;
        }

        // The fragment's context is cast to Activity because the progress dialog helper takes one.
        progressDialog = AppUtil.getProgressDialog((Activity) getContext(), "正在上传视频");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(progressDialog);
        LogUtil.log("SelectPhotoFragment", "size = " + selectedMedia.size());
        YearEndUploadManager.getInstance().startUpload(selectedMedia, bizId, bizType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event) {
        // Once the limit is reached, crop results are dropped without touching currentMedia.
        if (selectedMedia.size() >= maxSelectCount) {
            ToastUtils2.showShortToast("最多只能选择" + maxSelectCount + "个照片或视频");
            return;
        }
        // currentMedia was set by the tile tap that opened the crop screen, so the result is
        // applied to that video.
        if (currentMedia != null) {
            if ("type_video".equals(event.type)) {
                currentMedia.width = event.videoWidth;
                currentMedia.height = event.videoHeight;
                currentMedia.videoClipStart = event.start;
                currentMedia.videoClipEnd = event.end;
                currentMedia.viewRotateDegree = event.videoRotateDegree;
                currentMedia.videoDegree = event.videoDegree;
                currentMedia.imageTempPath = event.videoThumbPath;
                // Sizes of the thumbnail and cropped video files are read from disk and stored as
                // int.
                currentMedia.imageTempSize = (int) new File(currentMedia.imageTempPath).length();

                currentMedia.videoTop = event.videoTop;
                currentMedia.videoCropMode = event.videoCropMode;
                currentMedia.rect = event.rect;
                currentMedia.md5 = event.md5;
                currentMedia.videoBitRate = event.videoBitRate;
                currentMedia.videoFrameRate = event.videoFrameRate;
                currentMedia.videoPath = event.videoFilepath;
                currentMedia.size = (int) new File(currentMedia.videoPath).length();
            }

            // The contains check keeps a video from being counted twice when it is cropped again;
            // selectNum is its 1-based order, so the third pick gets 3.
            if (!selectedMedia.contains(currentMedia)) {
                selectedMedia.add(currentMedia);
                currentMedia.selectNum = selectedMedia.size();
                if (adapter != null) {
                    adapter.notifyItemChanged(currentPosition);
                }
                updateTitle(selectedMedia.size());
            }
        }
    }

    /**
     * Serves both row kinds: header holders only bind the date text, while tile holders size
     * themselves to itemSize and listen for clicks on the tile, the check image and the number
     * badge.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ListItem item;
        public int position;
        public boolean isHeader;
        public TextView dateText;

        public ImageView checkImage;
        public TextView countText;
        public ImageView thumbImage;
        public TextView durationText;

        public MediaViewHolder(@NonNull View itemView, boolean isHeader) {
            super(itemView);
            this.isHeader = isHeader;
            if (this.isHeader) {
                dateText = itemView.findViewById(R.id.date);
            } else {
                View layoutRoot = itemView.findViewById(R.id.root_view);
                ViewGroup.LayoutParams vl = itemView.getLayoutParams();
                // The item view's own layout params are set to a square of itemSize and then
                // applied to the inner root view.
                vl.height = vl.width = itemSize;
                layoutRoot.setLayoutParams(vl);
                layoutRoot.setOnClickListener(this);

                thumbImage = itemView.findViewById(R.id.image_view);
                countText = itemView.findViewById(R.id.count_text_view);
                countText.setOnClickListener(this);
                checkImage = itemView.findViewById(R.id.check_image_view);
                checkImage.setOnClickListener(this);
                durationText = itemView.findViewById(R.id.duration_text_view);
            }
        }

        @SensorsDataInstrumented
        @Override public void onClick(View v) {
            if (isHeader) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            switch (v.getId()) {
                case R.id.root_view:
                    // The limit is checked before anything else, so a full selection never opens
                    // the crop screen.
                    if (selectedMedia.size() >= maxSelectCount) {
                        ToastUtils2.showShortToast(context, "最多只能选择" + maxSelectCount + "个照片或视频");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    Map<String, String> map = new HashMap<>();
                    // An empty imagePath means the video has not been parsed yet, so the user is
                    // told to wait.
                    if (ValidationUtils.isStringEmpty(item.media.imagePath)) {
                        if (getActivity() != null){
                            showDialog2(getActivity(), "视频解析中...");
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (item.media.duration < minDuration) {
                        ToastUtils2.showShortToast(context, "不能选择小于" + minDuration + "s的视频");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // Above 1920x1088 pixels (2,088,960) on API levels below 23, the user is
                    // warned and the selection stops.
                    if (item.media.width * item.media.height > 2088960 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (getActivity() != null) {
                            showDialog2(getActivity(), "您的手机暂不支持选择该视频");
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // videoAvaiable false marks a video that could not be parsed, and it is never
                    // offered for cropping.
                    if (!item.media.videoAvaiable) {
                        if(getActivity() != null){
                            showDialog2(getActivity(),"该视频无法解析");
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    map.put("type", "2");

                    // Remembered so the SelectPhotoAndVideoEvent from the crop screen knows which
                    // video and row to update.
                    currentMedia = item.media;
                    currentPosition = position;

                    VideoCropActivity.showActivity(context, "",
                        currentMedia.videoPath,
                        currentMedia.videoClipStart, currentMedia.videoClipEnd, currentMedia.viewRotateDegree,
                        currentMedia.videoDegree, currentMedia.videoTop, false, false, minDuration, maxDuration);
                    break;
                // Same checks as a tile tap, but without the resolution check.
                case R.id.check_image_view:

                    if (selectedMedia.size() >= maxSelectCount) {
                        ToastUtils2.showShortToast("最多只能选择" + maxSelectCount + "个照片或视频");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    currentMedia = item.media;
                    currentPosition = position;
                    if (ValidationUtils.isStringEmpty(item.media.imagePath)) {
                        if(getActivity() != null){
                            showDialog2(getActivity(),"视频解析中...");
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (item.media.duration < minDuration) {
                        ToastUtils2.showShortToast(context, "不能选择小于" + minDuration + "s的视频");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (!item.media.videoAvaiable) {
                        if(getActivity() != null){
                            showDialog2(getActivity(),"该视频无法解析");
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    VideoCropActivity.showActivity(context, "",
                        currentMedia.videoPath,
                        currentMedia.videoClipStart, currentMedia.videoClipEnd, currentMedia.viewRotateDegree,
                        currentMedia.videoDegree, currentMedia.videoTop, false, false, minDuration, maxDuration);
                    break;
                case R.id.count_text_view:
                    // 取消选择按钮
                    // 后面的选择编号要重排
                    for (int i = item.media.selectNum; i < selectedMedia.size(); i++) {
                        MediaInfo mediaInfo = selectedMedia.get(i);
                        if (mediaInfo.selectNum > 0) {
                            mediaInfo.selectNum -= 1;
                        }
                    }
                    selectedMedia.remove(item.media);
                    item.media.selectNum = 0;
                    updateTitle(selectedMedia.size());
                    // Several badges may change number at once, so the whole list is redrawn
                    // instead of one row.
                    adapter.notifyDataSetChanged();
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Created on first need in onBindViewHolder and released in onDestroy; its pending tasks are
     * keyed by adapter position.
     */
    private TaskScheduler parser;
    public TaskScheduler.IndexCallback parseCallback;

    /**
     * Runs pending parse tasks for visible video rows still missing a thumbnail or duration; the
     * loop index is the adapter position, the same key used by putPending.
     */
    private void parseVisibleVideos() {
        if (layoutManager != null) {
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            int lastIndex = layoutManager.findLastVisibleItemPosition();
            // Needs at least two visible positions and an existing parser; with no visible rows
            // both indices are negative and nothing runs.
            if (lastIndex > firstIndex && parser != null) {
                for (int i = firstIndex; i <= lastIndex; i++) {
                    ListItem item = items.get(i);
                    if (item.media != null) {
                        if ("type_video".equals(item.media.type)) {
                            if (item.media.videoAvaiable) {
                                if (!ValidationUtils.isStringNotEmpty(item.media.imagePath) || item.media.duration <= 0) {
                                    parser.runPending(i);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A header row uses only date and a tile row uses only media; type chooses the layout and
     * span.
     */
    public class ListItem {
        int type;
        String date;
        MediaInfo media;
    }

    private MediaAdapter adapter;
    /**
     * Holds its own reference to the row list, which setItems replaces after each regrouping.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {
        public static final int VIEW_TYPE_HEAD = 1;
        public static final int VIEW_TYPE_MEDIA = 2;

        private List<ListItem> items;

        public MediaAdapter(List<ListItem> items) {
            this.items = items;
        }

        /**
         * No rows yet gives a count of zero, so an empty grid is drawn.
         */
        @Override public int getItemCount() {
            if (ValidationUtils.isCollectionNotEmpty(items)) {
                return items.size();
            }
            return 0;
        }

        @Override public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @NonNull
        @Override public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            boolean isHeader = false;
            View itemView;
            if (viewType == VIEW_TYPE_HEAD) {
                isHeader = true;
                itemView = LayoutInflater.from(SelectVideoFragment.this.getContext()).inflate(R.layout.item_media_date, parent, false);
            } else {
                itemView = LayoutInflater.from(SelectVideoFragment.this.getContext()).inflate(R.layout.item_media, parent, false);
            }
            MediaViewHolder viewHolder = new MediaViewHolder(itemView, isHeader);
            return viewHolder;
        }

        /**
         * Binds a tile in up to three steps: use the stored thumbnail and duration, else try
         * MediaThumbUtil at once, else show a placeholder for an unusable video or schedule a
         * parse task.
         */
        @Override public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
            if (ValidationUtils.isCollectionEmpty(items)) {
                return;
            }
            ListItem item = items.get(position);
            if (getItemViewType(position) == VIEW_TYPE_HEAD) {
                holder.dateText.setText(item.date);
            } else if (getItemViewType(position) == VIEW_TYPE_MEDIA) {
                holder.itemView.setTag(R.id.item_media_data, item.media);
                holder.item = item;
                holder.position = position;
                holder.itemView.setTag(R.id.view_holder, holder);

                // Holders are recycled, so the placeholder, check state and badge are reset before
                // this row's data is applied.
                holder.thumbImage.setImageResource(R.drawable.default_img_02b);
                holder.checkImage.setImageResource(R.mipmap.select_toggle_dis_off);
                holder.countText.setVisibility(item.media.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.countText.setText(item.media.selectNum + "");

                if (ValidationUtils.isStringNotEmpty(item.media.imagePath) && item.media.duration > 0) {
                    ImageLoader.loadImageWithSizeAndCrop(context, item.media.imagePath,
                        R.drawable.default_img_02b, itemSize, itemSize, holder.thumbImage);
                    holder.durationText.setVisibility(View.VISIBLE);
                    // Rounds to whole seconds and shows minutes and seconds; 75.4 rounds to 75 and
                    // shows 01:15.
                    int duration = Math.round(item.media.duration);
                    holder.durationText.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                } else {
                    // Tries to fill imagePath and duration right away before falling back to the
                    // parser.
                    MediaThumbUtil.updateVideoInfo(item.media, false);

                    if (ValidationUtils.isStringNotEmpty(item.media.imagePath) && item.media.duration > 0) {
                        ImageLoader.loadImageWithSizeAndCrop(context, item.media.imagePath,
                            R.drawable.default_img_02b, itemSize, itemSize, holder.thumbImage);
                        holder.durationText.setVisibility(View.VISIBLE);
                        int duration = Math.round(item.media.duration);
                        holder.durationText.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                    } else {
                        if (!item.media.videoAvaiable) {
                            ImageLoader.loadResourceId(context, R.drawable.default_img_02b, holder.thumbImage);
                        } else {
                            // 分析视频
                            if (parser == null) {
                                parser = new TaskScheduler();
                                // The callback posts to the UI handler, so the adapter is only
                                // touched on the main thread; the redraw rebinds the row and reads
                                // whatever the task wrote onto the media.
                                parseCallback = new TaskScheduler.IndexCallback() {
                                    @Override
                                    public void onInvalid(int index) {
                                        MyApplication.getUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (recyclerView != null && adapter != null) {
                                                    adapter.notifyItemChanged(index);
                                                }
                                            }
                                        });
                                    }
                                };
                            }
                            TaskScheduler.MediaValidateTask task = new TaskScheduler.MediaValidateTask(item.media, position, parseCallback);
                            // The first 20 positions are parsed at once; later ones wait in the
                            // pending map until parseVisibleVideos runs them.
                            if (position < 20) {
                                // 取前20个解析视频
                                parser.execute(task);
                            } else {
                                // 其他的延后解析
                                parser.putPending(position, task);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Swaps in a new row list and redraws everything, since buildItems always produces a new
         * list.
         */
        void setItems(List<ListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

}
