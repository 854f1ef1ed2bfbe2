/*
 * Lists the device's images grouped by day, as a vertical list of date headers with a three-column
 * grid under each, and sends the tapped image to the crop screen. Launch extras carry the crop
 * size or ratio, the storage target and the identity. onCreate reads them, builds the list,
 * registers for events and asks for storage permission. Only once permission is granted is the
 * singleton loader fetched and loadData run; loadData groups the images on a worker thread and
 * fills the list when it finishes. A crop result carrying a path is forwarded as a selection
 * event, and then the screen closes.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;
import app.util2.LogUtils2;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.SelectPhotoEvent;
import cn.galvivo.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户选择照片的界面
 */
public class PhotoSelectActivity extends BaseActivity {
    /**
     * Outer list; each of its items is one day group of images.
     */
    public XBaseView<MediaSelectInfo, PhotoSelectAdapter.PhotoSelectViewHolder> listView;
    public MyLinearLayoutManager layoutManager;
    /**
     * Used only to derive the crop frame ratio when ratio is 0.
     */
    public int width, height;
    /**
     * Passed straight to the crop screen; 0 when the launch did not supply it.
     */
    public int shortWidth;
    /**
     * fileStorage and filePlace are only copied into the outgoing SelectPhotoEvent; both are null
     * when launched through the width/height overloads.
     */
    public String fileStorage;
    public String filePlace;
    public boolean videoCloudPath;
    /**
     * 0 means no explicit ratio, so onItemClick derives it from height and width.
     */
    public double ratio;
    public int identity;

    /**
     * Keyed by the yyyy-MM-dd string of each image's modified date; filled by loadData on the
     * worker thread.
     */
    public Map<String, List<MediaInfo>> mediaGroups = new HashMap<>();
    /**
     * One entry per day, newest first; handed to the outer adapter in onPostExecute.
     */
    public List<MediaSelectInfo> selectInfos = new ArrayList<>();
    /**
     * Stays null until storage permission is granted, and loadData depends on it being set.
     */
    public AlbumMediaLoader presenter;

    public static void showActivity(Context context, boolean startFlag) {
        showActivity(context, 480, 640, false, startFlag);
    }

    public static void showActivity(Context context, int width, int height, boolean startFlag) {
        showActivity(context, width, height, false, startFlag);
    }

    /**
     * width and height become the crop frame ratio (height / width) whenever no explicit ratio is
     * passed. The two-argument form sends 480 x 640, the same values readIntentExtras falls back to
     * when the extras are absent.
     */
    public static void showActivity(Context context, int width, int height, boolean isVideoCloudPath, boolean startFlag) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("isVideoCloudPath", isVideoCloudPath);
        PushJumpHandler.startActivity(context, intent, startFlag);
    }

    /**
     * Ratio-based launch. Width and height are not sent, so they fall back to 480 and 640, and the
     * nonzero ratio takes precedence in onItemClick.
     */
    public static void showActivity(Context context, int shortWidth, double ratio, String fileStorage, String filePlace, int identity, boolean startFlag) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("short_width", shortWidth);
        intent.putExtra("ratio", ratio);
        intent.putExtra("file_storage", fileStorage);
        intent.putExtra("file_place", filePlace);
        intent.putExtra("identity", identity);
        // An identity of 0 from a BaseActivity caller is replaced with the caller's own identity,
        // overwriting the extra put just above.
        if (context instanceof BaseActivity && identity == 0) {
            intent.putExtra("identity", ((BaseActivity) context).getIdentity());
        }
        PushJumpHandler.startActivity(context, intent, startFlag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so every field is set before any view or callback can use it.
        readIntentExtras();

        setContentView(R.layout.activity_photo_select);

        listView = (XBaseView<MediaSelectInfo, PhotoSelectAdapter.PhotoSelectViewHolder>) findViewById(R.id.list_view);
        PhotoSelectAdapter itemAdapter = new PhotoSelectAdapter();
        // Kept in a field because isPositionVisible queries it for the visible range.
        layoutManager = new MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        listView.getRecyclerView().setLayoutManager(layoutManager);
        listView.setUnifyListener(itemAdapter);

        /** 不需要下拉刷新*/
        listView.setPullRefreshEnable(false);

        // Registered before anything is loaded so the crop result event is received; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        requestStoragePermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. An event with an empty crop path is ignored, and the screen stays
     * open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatePhotoAndVideoEvent event) {
        if (ValidationUtils.isStringNotEmpty(event.imageCropPath)) {
            SelectPhotoEvent selectPhotoEvent = new SelectPhotoEvent("");
            selectPhotoEvent.imageCropPath = event.imageCropPath;
            selectPhotoEvent.fileStorage = this.fileStorage;
            selectPhotoEvent.filePlace = this.filePlace;
            selectPhotoEvent.setIdentity(identity);
            EventBus.getDefault().post(selectPhotoEvent);
            // Closes only after the selection event has been posted.
            this.finish();
        }
    }

    /**
     * Defaults: 480 by 640, 0 for shortWidth, ratio and identity, false for the cloud path flag,
     * and null for the two strings.
     */
    public final void readIntentExtras() {
        width = getIntent().getIntExtra("width", 480);
        height = getIntent().getIntExtra("height", 640);
        fileStorage = getIntent().getStringExtra("file_storage");
        filePlace = getIntent().getStringExtra("file_place");
        shortWidth = getIntent().getIntExtra("short_width", 0);
        ratio = getIntent().getDoubleExtra("ratio", 0);
        identity = getIntent().getIntExtra("identity", 0);
        videoCloudPath = getIntent().getBooleanExtra("isVideoCloudPath", false);
    }

    /**
     * Inclusive check against the outer list's visible rows; with rows 3 to 6 on screen, 6 gives
     * true and 7 gives false.
     */
    public final boolean isPositionVisible(int position) {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        return position >= firstPosition && position <= lastPosition;
    }

    public final void requestStoragePermission() {
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        PermissionBean permissionBean = new PermissionBean("STORAGE",
                activity.getString(R.string.request_storage_permission),
                activity.getString(R.string.request_permission_prompt));
        permissions.add(permissionBean);
        // Only the STORAGE group is requested. Nothing is loaded until onGranted is called.
        PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied(@NonNull List<String> failedPermissions, @NonNull List<String> deniedForeverPermissions) {
                // From Android 13 (TIRAMISU) the image-read permission is checked, and before that
                // external storage read. The tip dialog appears only if that permission is among
                // the failed ones.
                String externalStoragePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                if (failedPermissions.contains(externalStoragePermission)) {
                    DialogUtils.showTipDialog(activity, "请在设置中开启存储权限");
                }
            }

            @Override
            public void onGranted(@NonNull List<String> successPermissions) {
                // Setting the loader here ties loadData to a granted permission.
                presenter = AlbumMediaLoader.getInstance();
                loadData();
            }
        });
    }

    /**
     * Outer adapter: one row per day with a label and a grid of that day's images.
     */
    public class PhotoSelectAdapter extends BaseItemAdapter<MediaSelectInfo, PhotoSelectAdapter.PhotoSelectViewHolder> {
        @Override
        public int getLayoutId() {
            return R.layout.item_select_photo_list;
        }

        @Override
        public Context getContext() {
            return PhotoSelectActivity.this.activity;
        }

        @Override
        public PhotoSelectViewHolder createHolder(View view, boolean isSH) {
            return new PhotoSelectViewHolder(view, isSH);
        }

        /**
         * Left empty because taps are handled per image by the inner adapter.
         */
        @Override
        public void onItemClick(View view, MediaSelectInfo item) {
        }

        @Override
        public void bindItem(PhotoSelectViewHolder holder, int position, MediaSelectInfo item, int itemType) {
            holder.dateView.setText(item.date);
            // Tells the row's inner adapter which outer row it now belongs to, so its delayed
            // image loads can check that this row is still on screen.
            holder.innerAdapter.setSelectedPosition(position);
            holder.recyclerView.getItemAdapter().setItems(item.mediaInfos);
        }

        public class PhotoSelectViewHolder extends XBaseViewHolder {
            public TextView dateView;
            public BaseRecyclerView recyclerView;
            public PhotoSelectInnerAdapter innerAdapter;

            public PhotoSelectViewHolder(View itemView, boolean isSH) {
                super(itemView, isSH);

                // Views are looked up only when isSH is true; otherwise the three fields stay
                // null.
                if (isSH) {
                    dateView = (TextView) itemView.findViewById(R.id.tv_date);
                    recyclerView = (BaseRecyclerView) itemView.findViewById(R.id.recycler_view);
                    // Three columns, matching the width divided by 3 in
                    // PhotoSelectInnerViewHolder.
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                    innerAdapter = new PhotoSelectInnerAdapter();
                    recyclerView.setUnifyListener(innerAdapter);

                    // The 2dp negative side padding cancels the 2dp outer offset of the first and
                    // last columns, leaving 4dp gaps only between cells.
                    recyclerView.setPadding(-AppUtil.dp2px(2), 0, -AppUtil.dp2px(2), 0);
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            int offset = AppUtil.dp2px(2);
                            outRect.left = offset;
                            outRect.right = offset;
                            outRect.top = offset;
                            outRect.bottom = offset;
                        }
                    });
                }
            }
        }
    }

    /**
     * Inner adapter: one square cell per image of a single day group.
     */
    public class PhotoSelectInnerAdapter implements BaseRecyclerView.AdapterCallback<MediaInfo, PhotoSelectInnerAdapter.PhotoSelectInnerViewHolder> {
        /**
         * Index of the outer row this adapter serves, set on every bindItem.
         */
        public int selectedPosition;

        @Override
        public int getLayoutId() {
            return R.layout.item_select_photo;
        }

        @Override
        public void bindViewHolder(PhotoSelectInnerViewHolder holder, int position, final MediaInfo item, int itemType) {
            // The placeholder is set at once so a recycled cell does not keep showing its previous
            // image.
            holder.imageView.setImageResource(R.drawable.default_image);
            // The real load waits 1000 ms and is skipped if the outer row has left the screen by
            // then, so rows flung past never fetch their images.
            MyApplication.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isPositionVisible(selectedPosition)) {
                        return;
                    }
                    // Requested at the cell's own square size and cropped to fill it.
                    ImageLoader.loadImageWithSizeAndCrop(activity, item.imagePath, R.drawable.default_image,
                            holder.itemSize, holder.itemSize, holder.imageView);
                }
            }, 1000);
        }

        @Override
        public void onItemClick(View view, final MediaInfo item) {
            LogUtils2.logWithTag("PhotoSelectActivity---", "onItemClick, mWidth = " + width + ", mHeight = " + height + ", item.width = " + item.width + ", item.height = " + item.height);
            // An explicit ratio wins; otherwise height over width as float, e.g. the 480 by 640
            // defaults give 640 / 480 = 1.333.
            double photoFrameRatio = ratio != 0 ? ratio : height * 1.0f / width;

            // The buffer-clearing flag and the crop mode are fixed for every tap here.
            boolean clearBuffer = true;
            boolean useNewCrop = false;
            PhotoCropActivity.showActivity(activity, item, photoFrameRatio, shortWidth, clearBuffer, videoCloudPath, useNewCrop);

        }

        @Override
        public PhotoSelectInnerViewHolder createViewHolder(View view) {
            return new PhotoSelectInnerViewHolder(view);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        /**
         * Holds one cell and fixes its square size when it is created.
         */
        public class PhotoSelectInnerViewHolder extends RecyclerView.ViewHolder {
            public int itemSize;
            public ImageView imageView;

            public PhotoSelectInnerViewHolder(View itemView) {
                super(itemView);
                View rootView = itemView.findViewById(R.id.root_view);
                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                // 每个item的大小，一行3个。
                int itemSize = (int) ((MyApplication.getScreenRect().width() - AppUtil.dp2px(4) * 2) / 3d);
                // Stored so bindViewHolder requests the image at exactly the cell's size.
                this.itemSize = itemSize;
                params.width = itemSize;
                params.height = itemSize;
                rootView.setLayoutParams(params);
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
            }
        }
    }

    public final void loadData() {
        // Runs on the shared thread pool, not the serial AsyncTask executor.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... params) {
                // Within each day, images keep the order the loader returns.
                List<MediaInfo> mediaInfos = presenter.loadSortedImages();
                String today = null;
                String yesterday = null;
                for (int i = 0; i < mediaInfos.size(); i++) {
                    MediaInfo info = mediaInfos.get(i);


                    Date itemDate = info.date_modified;
                    // Today and yesterday are recomputed for every image. The year is compared as
                    // well as the day of year, because on the first day of a year yesterday is day
                    // 365 or 366 of the previous year.
                    Calendar c = Calendar.getInstance();
                    int todayIndex = c.get(Calendar.DAY_OF_YEAR);
                    int todayYear = c.get(Calendar.YEAR);
                    c.add(Calendar.DAY_OF_YEAR, -1);
                    int yesterdayIndex = c.get(Calendar.DAY_OF_YEAR);
                    int yesterdayYear = c.get(Calendar.YEAR);
                    c.setTime(itemDate);
                    int itemIndex = c.get(Calendar.DAY_OF_YEAR);
                    int itemYear = c.get(Calendar.YEAR);
                    boolean sameYear = itemYear == todayYear;
                    // Zero-padded yyyy-MM-dd keys sort as strings in date order, which the sort
                    // below relies on.
                    String dateFormat = DateUtils.formatDateWithPattern(itemDate, "yyyy-MM-dd");
                    // Records the key that matched today or yesterday; each stays null if no image
                    // falls on that day.
                    if (sameYear && itemIndex == todayIndex) {
                        today = dateFormat;
                    } else if (itemYear == yesterdayYear && itemIndex == yesterdayIndex) {
                        yesterday = dateFormat;
                    }

                    // Get-or-create: the first image of a day creates that day's list.
                    List<MediaInfo> list;
                    if (mediaGroups.get(dateFormat) != null) {
                        list = mediaGroups.get(dateFormat);
                    } else {
                        list = new ArrayList<>();
                        mediaGroups.put(dateFormat, list);
                    }

                    list.add(info);
                }


                List<String> keys = new ArrayList<>();
                keys.addAll(mediaGroups.keySet());
                // Reverse string order gives the newest day first.
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o2.compareTo(o1);
                    }
                });
                for (int i = 0; i < keys.size(); i++) {
                    MediaSelectInfo selectInfo = new MediaSelectInfo();
                    String key = keys.get(i);
                    // Keys equal to today or yesterday get relative labels; every other day shows
                    // its date string.
                    if (ValidationUtils.isStringNotEmpty(today) && key.equals(today)) {
                        selectInfo.date = "今天";
                    } else if (ValidationUtils.isStringNotEmpty(yesterday) && key.equals(yesterday)) {
                        selectInfo.date = "昨天";
                    } else {
                        selectInfo.date = key;
                    }
                    selectInfo.mediaInfos = mediaGroups.get(key);
                    selectInfos.add(selectInfo);
                }
                return true;
            }
            // Runs on the main thread; this is the only place the outer adapter receives data.
            @Override
            public void onPostExecute(Boolean result) {
                listView.getItemAdapter().setItems(selectInfos);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
