/*
 * Lets the user pick photos from a three-column grid grouped by date, then hands the picks to an
 * upload. groupMediaByDate sorts mediaList into one bucket per day in groups, and buildItems
 * flattens those into items: a header row followed by one row per photo. PhotoAdapter shows items,
 * with each header spanning the full width. Tapping a cell appends it to selectedMedia with a
 * 1-based selectNum shown as a badge; tapping the badge removes the pick and renumbers the later
 * ones. Uploading converts the picks to JPEG, shows a blocking dialog and starts
 * PhotoUploadManager, and a multi_photo_upload DataBundle arriving on EventBus closes that dialog.
 */
package cn.galvivo.modules.year_summary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.ProcessCallback;
import app.data.DataBundle;
import app.util2.ImageLoader;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class SelectPhotoFragment extends BaseFragment implements View.OnClickListener {

	// UI For View
    public BlankView blankView;
    public TextView confirmButton;
    public RecyclerView recyclerView;
    public TopBar topBar;
    public PhotoAdapter adapter;
    public GridLayoutManager layoutManager;
    public Typeface font;

    // Data For adapter
    public int itemSize = (int) ((MyApplication.getScreenRect().width() - AppUtil.dp2px(4) * 2) / 3.0);
    /**
     * Flattened grid rows from buildItems. Each call builds a new list, so the adapter only sees
     * it once it is passed to the PhotoAdapter constructor or to setItems.
     */
    public List<GridItem2> items;

    // Memory Data
    public List<MediaInfo> selectedMedia = new LinkedList<>();         // 已选中的图片列表
    /**
     * Filled by groupMediaByDate, which clears it first so that calling it again rebuilds it.
     */
    public Map<String, List<MediaInfo>> mediaByDate = new HashMap<>();         // 按天将媒体文件分组
    /**
     * One entry per day, newest first, each holding that day's media in mediaList order. Today's
     * and yesterday's dates are replaced by the labels 今天 and 昨天.
     */
    public List<MediaSelectInfo> groups = new ArrayList<>();           // 分组的数据

    /**
     * Created when the upload starts and dismissed by onMessageEvent.
     */
    public CustomProgressDialog progressDialog;
    public String filePlace;
    public String fileStorage;

    /**
     * Pick limits: uploadSelected refuses fewer than minCount picks, and a cell tap is refused
     * once selectedMedia holds exactly maxCount.
     */
    public int minCount;
    public int maxCount;
    /**
     * Chooses the upload trigger, either the bottom confirm button or the top bar's right button;
     * see updateButtons.
     */
    public boolean hasUploadButton;
    /**
     * When true, the top bar's left button posts a multi_photo_upload result with no items and
     * finishes the activity.
     */
    public boolean showLeftCloseButton;
    /**
     * Source media for groupMediaByDate, set by newInstance or by setMediaList.
     */
    public List<MediaInfo> mediaList;

    /**
     * The fields are set directly on the instance rather than through arguments. Only the settings
     * are kept in the saved state, so the media list is lost if the system recreates the fragment.
     */
    public static SelectPhotoFragment newInstance(List<MediaInfo> mediaList, boolean hasUploadButton, int minCount, int maxCount, boolean showLeftCloseButton, String filePlace, String fileStorage) {
        SelectPhotoFragment fragment = new SelectPhotoFragment();
        fragment.hasUploadButton = hasUploadButton;
        fragment.mediaList = mediaList;
        fragment.minCount = minCount;
        fragment.maxCount = maxCount;
        fragment.showLeftCloseButton = showLeftCloseButton;
        fragment.filePlace = filePlace;
        fragment.fileStorage = fileStorage;
        return fragment;
    }

    /** 数据列表里的一项 */
    public class GridItem2 {
        public String date;
        public int itemType;
        public MediaInfo media;
    }

    /**
     * Holds either header views or photo cell views, depending on isHeader. Only photo cells get
     * click listeners, both on the whole cell and on the badge.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public boolean isHeader;
        public TextView dateText;  // Type 1 date
        public ImageView thumbnail;        // Type 2
        public TextView selectBadge;       // Type 2

        public PhotoViewHolder(View itemView, boolean isHeader) {
            super(itemView);

            this.isHeader = isHeader;

            if (isHeader) {
                dateText = (TextView) itemView.findViewById(R.id.date_text);
            } else {
                View root = itemView.findViewById(R.id.root_view);
                ViewGroup.LayoutParams vlp = itemView.getLayoutParams();
                // Makes the cell square with side itemSize, a third of the screen width after
                // subtracting 8dp. For example, 1080 px wide at 3 px per dp gives (1080 - 24) / 3
                // = 352 px.
                vlp.height = vlp.width = itemSize;
                root.setLayoutParams(vlp);
                root.setOnClickListener(this);

                thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
                selectBadge = (TextView) itemView.findViewById(R.id.tv_badge);
                selectBadge.setOnClickListener(this);
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // This can be NO_POSITION while a layout is pending, so such a tap is ignored.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // info is null for header rows, and the type checks below skip them.
            MediaInfo info = adapter.getData().get(pos).media;

            switch (v.getId()) {
                case R.id.root_view:
                    if (adapter.getItemViewType(pos) == 2 && info != null) {
                        // Tapping a cell that is already picked changes nothing; a pick is removed
                        // only through its badge.
                        if (info.selectNum != 0) break;
                        if (selectedMedia.size() == maxCount) {
                            ToastUtils2.showShortToast("已达到" + maxCount + "张了");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // A tap on an unselected cell appends a new pick.
                        info.selectNum = selectedMedia.size() + 1;
                        selectedMedia.add(info);
                        selectBadge.setText("" + info.selectNum);
                        setTitleCount(selectedMedia.size());
                        // The rebind makes the badge visible, since onBindViewHolder shows it
                        // whenever selectNum is nonzero.
                        adapter.notifyItemChanged(pos);
                    }
                    break;
                case R.id.tv_badge:
                    if (adapter.getItemViewType(pos) == 2 && info != null) {
                        // remove from list
                        for (int i = info.selectNum; i < selectedMedia.size(); i++) {
                            selectedMedia.get(i).selectNum -= 1;
                        }
                        info.selectNum = 0;
                        selectedMedia.remove(info);
                        // A full refresh is needed because the badge numbers of other cells,
                        // including off-screen ones, have changed.
                        adapter.notifyDataSetChanged();
                        setTitleCount(selectedMedia.size());
                    }
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Binds items to header and photo views by itemType. The list is held by reference and
     * replaced through setItems.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        public List<GridItem2> items;

        public PhotoAdapter(List<GridItem2> items) {
            this.items = items;
        }

        public List<GridItem2> getData() {
            return this.items;
        }

        @Override
        public int getItemCount() {
            // A null or empty list counts as zero rows.
            if (ValidationUtils.isCollectionNotEmpty(items)) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).itemType;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            if (ValidationUtils.isCollectionEmpty(items)) return;

            GridItem2 item = items.get(position);
            if (getItemViewType(position) == 1) {
                holder.dateText.setText(item.date);
            } else if (getItemViewType(position) == 2) {
                ImageLoader.loadImageWithCrossFade(getContext(), item.media.imagePath, 0, holder.thumbnail);
                // The badge shows the pick number for picked media and is hidden otherwise, so a
                // recycled view never keeps a stale badge.
                if (item.media.selectNum != 0) {
                    holder.selectBadge.setText("" + item.media.selectNum);
                    holder.selectBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBadge.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
            boolean isHeader = false;
            View itemView;
            // Type 1 inflates a header; any other type inflates a thumbnail cell.
            if (1 == viewType) {
                isHeader = true;
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.file_group_item, p, false);
            } else {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.file_thumbnail_item, p, false);
            }
            return new PhotoViewHolder(itemView, isHeader);
        }

        public void setItems(List<GridItem2> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * 按日期将媒体分组
     */
    public final void groupMediaByDate() {
        // A null or empty mediaList returns before the clears, so the previous groups and items
        // stay as they were.
        if (ValidationUtils.isCollectionEmpty(mediaList)) return;
        mediaByDate.clear();
        groups.clear();
        // 先按日期分组
        Calendar cal = Calendar.getInstance();
        String today = DateUtils.formatDate(cal.getTime());
        cal.add(Calendar.DATE, -1);
        String yesterday = DateUtils.formatDate(cal.getTime());
        for (int i = 0; i < mediaList.size(); i++) {
            MediaInfo item = mediaList.get(i);
            // Each media file goes into the bucket for the day of its date_modified.
            String date = DateUtils.formatDateWithPattern(item.date_modified, "yyyy-MM-dd");
            List<MediaInfo> list;
            if (mediaByDate.containsKey(date)) {
                list = mediaByDate.get(date);
            } else {
                list = new ArrayList<>();
                mediaByDate.put(date, list);
            }
            list.add(item);
        }

        List<String> dateSet = new ArrayList<>();
        dateSet.addAll(mediaByDate.keySet());
        // The yyyy-MM-dd keys are fixed width with the year first, so reversed string order puts
        // the newest day first; a March key sorts above a February key of the same year.
        Collections.sort(dateSet, new Comparator<String>() { // 逆序排列，最新的在上面
            @Override
            public int compare(String lhs, String rhs) {
                return rhs.compareTo(lhs);
            }
        });

        for (int j = 0; j < dateSet.size(); j++) {
            MediaSelectInfo sg = new MediaSelectInfo();
            String d = dateSet.get(j);
            // Only a key equal to today's or yesterday's formatted string gets the relative label;
            // other keys keep the raw date.
            if (ValidationUtils.isStringNotEmpty(today) && d.equals(today)) {
                sg.date = "今天";
            } else if (ValidationUtils.isStringNotEmpty(yesterday) && d.equals(yesterday)) {
                sg.date = "昨天";
            } else {
                sg.date = d;
            }
            sg.mediaInfos = this.mediaByDate.get(d);
            groups.add(sg);
        }
        // Rebuilds the flattened rows so they match the new groups.
        buildItems();
    }

    /**
     * Flattens groups into one header row followed by one photo row per media, so a day with two
     * photos yields three rows. With no groups, items ends up as an empty list.
     */
    public final void buildItems() {
        items = new ArrayList<>();
        if (ValidationUtils.isCollectionNotEmpty(groups)) {
            for (MediaSelectInfo gk : groups) {
                GridItem2 headKey = new GridItem2();
                headKey.itemType = 1;
                headKey.date = gk.date;
                items.add(headKey);
                for (MediaInfo item : gk.mediaInfos) {
                    GridItem2 k = new GridItem2();
                    k.itemType = 2;
                    k.media = item;
                    items.add(k);
                }
            }
        }
    }

    public final void updateEmptyState() {
        // blankView is null until onCreateView runs, so a call before then does nothing.
        if (blankView == null) return;
        if (ValidationUtils.isCollectionEmpty(items)) {
            blankView.setVisibility(View.VISIBLE);
            blankView.showEmpty("没有照片", true);
            // With no rows, both upload triggers are hidden.
            confirmButton.setVisibility(View.GONE);
            topBar.getRightBtn().setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.GONE);
            updateButtons();
        }
    }

    public void setMediaList(List<MediaInfo> list) {
        this.mediaList = list;
        this.groupMediaByDate();
        // Before the view exists only the data is rebuilt; onCreateView later hands items to the
        // new adapter.
        if (adapter != null) {
            adapter.setItems(items);
            updateEmptyState();
        }
    }

    public final void setTitleCount(int count) {
        // Shows the picks against the limit, for example 选择照片(2/9).
        topBar.setTitle("选择照片(" + count + "/" + maxCount + ")");
    }

    public final void updateButtons() {
        if (hasUploadButton) {
            confirmButton.setVisibility(View.VISIBLE);
            topBar.getRightBtn().setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            topBar.getRightBtn().setVisibility(View.VISIBLE);
            // The confirm button gets its listener in onCreateView, so only the right button needs
            // one here.
            topBar.getRightBtn().setOnClickListener(this);
        }
    }

    /**
     * Refuses with a toast when fewer than minCount photos are picked or no network is available.
     * Otherwise the JPEG conversion runs first, and the upload starts in its onComplete callback.
     */
    public final void uploadSelected() {

        int selectSize = selectedMedia.size();
        if (selectSize < minCount) {
            ToastUtils2.showShortToast("最小不能少于" + minCount + "张");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils2.showShortToast("网络状态异常，请检查网络状态");
            return;
        }

        MediaThumbUtil.convertPhotosToJpeg(selectedMedia, new ProcessCallback() {
                    @Override
                    public void onComplete() {
                        progressDialog = AppUtil.getProgressDialog((Activity)getContext(), "正在上传图片");
                        // If no dialog could be created, the upload is not started.
                        if (progressDialog == null) return;
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        AppUtil.safeShow(progressDialog);

						LogUtil.debug("SelectPhotoFragment", "size = " + selectedMedia.size());

						// 上传数据
                        PhotoUploadManager.getInstance().startManualUpload(selectedMedia, filePlace, fileStorage);
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the settings are restored; mediaList keeps whatever newInstance set on this
        // instance.
        if (savedInstanceState != null) {
            hasUploadButton = savedInstanceState.getBoolean("hasUploadButton", hasUploadButton);
            minCount = savedInstanceState.getInt("minCount", minCount);
            maxCount = savedInstanceState.getInt("maxCount", maxCount);
            showLeftCloseButton = savedInstanceState.getBoolean("showLeftCloseButton", showLeftCloseButton);
            filePlace = savedInstanceState.getString("filePlace", filePlace);
            fileStorage = savedInstanceState.getString("fileStorage", fileStorage);
        }
        // Builds items before onCreateView, so the adapter starts with them.
        groupMediaByDate();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("hasUploadButton", hasUploadButton);
        outState.putInt("minCount", minCount);
        outState.putInt("maxCount", maxCount);
        outState.putBoolean("showLeftCloseButton", showLeftCloseButton);
        outState.putString("filePlace", filePlace);
        outState.putString("fileStorage", fileStorage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_photo_fragment, container, false);

        font = ResourcesCompat.getFont(getActivity(), R.font.hanyi_mediu);

        recyclerView = (RecyclerView) view.findViewById(R.id.photo_grid);
        layoutManager = new GridLayoutManager(getContext(), 3);
        // A header takes all three columns and a photo takes one; an unknown type or an empty list
        // gives 0.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (ValidationUtils.isCollectionEmpty(items)) return 0;
                switch (items.get(position).itemType) {
                    case 2:
                        return 1;
                    case 1:
                        return 3;
                }
                return 0;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PhotoAdapter(items);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 2dp on every side, so neighbouring cells end up 4dp apart.
                int space = AppUtil.dp2px(2);
                outRect.bottom = space;
                outRect.top = space;
                outRect.right = space;
                outRect.left = space;
            }
        });

        blankView = (BlankView) view.findViewById(R.id.blank_view);
        blankView.setPullRefreshEnable(false);

        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

        topBar = (TopBar) view.findViewById(R.id.top_bar);
        if (showLeftCloseButton) {
            topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if(getActivity() != null) {

                        // Posts a multi_photo_upload result with no items before closing the
                        // activity.
                        DataBundle b = new DataBundle();
                        b.name = "multi_photo_upload";
                        b.items = null;
                        EventBus.getDefault().post(b);
                        getActivity().finish();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // Shows either the empty view or the upload trigger for the rows built in onCreate, and
        // starts the title at 0 picks.
        updateEmptyState();
        setTitleCount(0);
        return view;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The top bar's right button and the confirm button both start the same upload.
        if (id == R.id.btn_right) {
            uploadSelected();
        } else if (id == R.id.tv_confirm) {
            uploadSelected();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes the dialog on any multi_photo_upload result. The activity finishes only when
     * enabled is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataBundle b) {
        // DataBundles with any other name are ignored.
        if (b.name.equals("multi_photo_upload")) {
            AppUtil.safeDismiss(progressDialog);

            if (b.enabled) {
                getActivity().finish();
            }
        }
    }
}
