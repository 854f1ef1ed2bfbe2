/*
 * Lists the album folders the user can pick media from, led by a synthetic all-media row, and
 * reopens the media picker on the chosen folder. onCreate reads the open type and place from the
 * intent and picks one of two shared selection managers by type. It then starts a background task
 * that groups media by folder, sorts the folders and fills directoryList, and refreshUI hands that
 * list to the adapter. The adapter shows per-folder totals and already-selected counts from the
 * manager. Close and back post an AddPhotoAndVideoEvent before finishing, while a
 * FinishActivityEvent just finishes.
 */
package cn.galvivo.modules.split_body.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.bean.eventbus.AddPhotoAndVideoEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaDirectoryInfo;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.short_film.event.FinishActivityEvent;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.MediaThumbUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import analytics2.StatUtil;

import app.util2.ImageLoader;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DirectoryOfVideoAndPhotoActivity3 extends BaseFullScreenActivity implements View.OnClickListener {
    public XBaseView<MediaDirectoryInfo, DirectoryOfPhotoAndVideoAdapter.DirectoryOfPhotoAndVideoViewHolder> directoryView;
    /**
     * Keyed by folder name and written on the background thread by loadData; the same map is also
     * stored in the selection manager.
     */
    public Map<String, List<MediaInfo>> bucketMediaMap;
    // 发布类型
    public int openType;
    public SplitBodyMediaSelectManager selectManager;
    public AlbumMediaLoader presenter;
    public String place;
    /**
     * When any folder exists, index 0 is the all-media row and the folders follow in sorted order;
     * loadData appends to this list, and refreshUI passes the same instance to the adapter.
     */
    public List<MediaDirectoryInfo> directoryList = new ArrayList<>();
    public static String BUCKET_ALL = "全部";
    /**
     * Lets onResume skip its redraw on the first resume.
     */
    public boolean firstResume = true;

    /**
     * The open type and place travel as intent extras and are read back in initData;
     * startForResult is forwarded to the navigation helper.
     */
    public static void showActivity(Context context, boolean startForResult, int openType, String place) {
        Intent intent = new Intent(context, DirectoryOfVideoAndPhotoActivity3.class);
        intent.putExtra("open_type", openType);
        intent.putExtra("place", place);
        PushJumpHandler.startActivity(context, intent, startForResult);
    }


    public final void initData() {
        // Defaults to 1 when the extra is absent, which makes onCreate pick the INSTANCE manager.
        openType = getIntent().getIntExtra("open_type", 1);
        place = getIntent().getStringExtra("place");
    }

    public final void publishAndFinish() {
        EventBus.getDefault().post(new AddPhotoAndVideoEvent(""));
        StatUtil.onEvent(20905);
        finish();
    }

    public final void loadData() {
        // Grouping and thumbnail extraction run on a pool thread, and onPostExecute runs on the
        // main thread, so the adapter is updated only there.
        @SuppressLint("StaticFieldLeak") AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
            @Override
            public Void doInBackground(String... params) {
                // Uses the manager's date-sorted list when it has items; otherwise it groups
                // whatever the loader has already loaded.
                if (ValidationUtils.isCollectionNotEmpty(selectManager.mediaListByDateDesc)) {
                    bucketMediaMap = presenter.groupByBucket(selectManager.mediaListByDateDesc);
                } else {
                    bucketMediaMap = presenter.groupLoadedByBucket();
                }
                selectManager.mediaInfoMapByBucket = bucketMediaMap;
                //未根据时间降序排，排序桶
                List<String> bucketList = new ArrayList<>();
                bucketList.addAll(bucketMediaMap.keySet());
                Collections.sort(bucketList, new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {
                        // Orders folders by item count, largest first: t1 minus s is positive when
                        // t1 holds more, so folders with 12 and 30 items come out as 30 then 12.
                        return bucketMediaMap.get(t1).size() - bucketMediaMap.get(s).size();
                    }
                });
                //整理数据
                if (ValidationUtils.isCollectionNotEmpty(bucketList)) {
                    // The all-media row takes its cover from the first item of the loader's
                    // firstBucketName folder, not from the largest folder.
                    MediaDirectoryInfo all = new MediaDirectoryInfo();
                    List<MediaInfo> fitstMap = bucketMediaMap.get(AlbumMediaLoader.firstBucketName);
                    if (ValidationUtils.isCollectionNotEmpty(fitstMap)) {
                        MediaInfo mediaInfo = fitstMap.get(0);
                        // A video with no image path gets one from MediaThumbUtil before that path
                        // is used as the cover.
                        if (mediaInfo.type.equals("type_video") && ValidationUtils.isStringEmpty(mediaInfo.imagePath)) {
                            MediaThumbUtil.updateVideoInfo(mediaInfo, true);
                        }
                        all.imagePath = mediaInfo.imagePath;
                    }
                    all.bucket = BUCKET_ALL;
                    directoryList.add(all);
                    int alltotal = 0;
                    for (int i = 0; i < bucketList.size(); i++) {
                        MediaDirectoryInfo info = new MediaDirectoryInfo();
                        info.bucket = bucketList.get(i);
                        List<MediaInfo> mediaInfos = bucketMediaMap.get(info.bucket);
                        if (ValidationUtils.isCollectionNotEmpty(mediaInfos)) {
                            MediaInfo mediaInfo = mediaInfos.get(0);
                            if (mediaInfo.type.equals("type_video") && ValidationUtils.isStringEmpty(mediaInfo.imagePath)) {
                                MediaThumbUtil.updateVideoInfo(mediaInfo, true);
                            }
                            info.imagePath = mediaInfo.imagePath;
                        }
                        // The size is read outside the emptiness check, so every list in the map
                        // must be non-null here.
                        info.totalCount = mediaInfos.size();
                        alltotal += mediaInfos.size();
                        directoryList.add(info);
                    }
                    // The all-media count is the sum over all folders, e.g. folders of 30 and 12
                    // items give 42.
                    all.totalCount = alltotal;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                refreshUI();
            }
        };
        // Uses the shared thread pool instead of the default serial executor, so this load does
        // not queue behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        publishAndFinish();
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.ll_close) {
            publishAndFinish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_n_directory_photoandvideo_select);
        initData();
        // The manager must be chosen before loadData, because both the background task and the
        // adapter read its lists; open type 1 maps to INSTANCE and any other value to BACKGROUND.
        selectManager = openType == 1 ? SplitBodyMediaSelectManager.INSTANCE : SplitBodyMediaSelectManager.BACKGROUND;
        // Registration is balanced by unregister in onDestroy, so a FinishActivityEvent can close
        // this screen while it exists.
        EventBus.getDefault().register(this);
        findViewById(R.id.ll_close).setOnClickListener(this);
        directoryView = findViewById(R.id.directory_view);
        directoryView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        directoryView.setUnifyListener(new DirectoryOfPhotoAndVideoAdapter());
        directoryView.setPullRefreshEnable(false);
        findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
        presenter = AlbumMediaLoader.getInstance();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishActivityEvent event) {
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        // On later resumes the rows are redrawn so the selected-count badges reread the manager's
        // current selections.
        if (!firstResume) {
            directoryView.getItemAdapter().notifyDataSetChanged();
        }
        firstResume = false;
    }

    public final void refreshUI() {
        directoryView.getItemAdapter().setItems(directoryList);
    }

    public class DirectoryOfPhotoAndVideoAdapter extends BaseItemAdapter<MediaDirectoryInfo, DirectoryOfPhotoAndVideoAdapter.DirectoryOfPhotoAndVideoViewHolder> {

        @Override
        public int getLayoutId() {
            return R.layout.item_new_photoandvideo_grid_directory;
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public void bindItem(DirectoryOfPhotoAndVideoViewHolder holder, int position, MediaDirectoryInfo item, int type) {
            // The fl_all content is visible only on the first row, which marks the all-media
            // entry.
            holder.contentView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            ImageLoader.loadImageWithSizeAndCrop(
                    activity,
                    item.imagePath, R.drawable.default_img,
                    AppUtil.dp2px(100.0F), AppUtil.dp2px(100.0F),
                    holder.coverView);
            // Concatenating with an empty string turns the count into text; passing the int
            // directly to setText would be read as a string resource id.
            holder.countView.setText("" + item.totalCount);
            holder.bucketNameView.setText(item.bucket);
            // The all-media row shows the total number selected from selectMediaList. Other rows
            // look up their folder name in selectedMediaMap and hide the badge when the map is
            // null or holds no selections for that folder.
            if (position == 0) {
                if (ValidationUtils.isCollectionNotEmpty(selectManager.selectMediaList)) {
                    holder.selectedCountView.setVisibility(View.VISIBLE);
                    holder.selectedCountView.setText("" + selectManager.selectMediaList.size());
                } else {
                    holder.selectedCountView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (selectManager.selectedMediaMap != null) {
                    List<MediaInfo> selects = selectManager.selectedMediaMap.get(item.bucket);
                    if (ValidationUtils.isCollectionNotEmpty(selects)) {
                        holder.selectedCountView.setVisibility(View.VISIBLE);
                        holder.selectedCountView.setText("" + selects.size());
                    } else {
                        holder.selectedCountView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.selectedCountView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onItemClick(View v, MediaDirectoryInfo item) {
            StatUtil.onEvent(20906);
            NewPhotoAndVideoSelectActivity3.PhotoSelectParams photoSelectParams = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams()
                    .setBucket(item.bucket)
                    .setOpenType(openType)
                    .setNeedOpenDirectory(true)
                    .setPlace(place);
            NewPhotoAndVideoSelectActivity3.showActivity(
                    activity,
                    photoSelectParams);
            DirectoryOfVideoAndPhotoActivity3.this.finish();
        }

        @Override
        public DirectoryOfPhotoAndVideoViewHolder createHolder(View itemView, boolean isItem) {
            return new DirectoryOfPhotoAndVideoViewHolder(itemView, isItem);
        }

        @Override
        public void onRefresh(boolean isPullRefresh) {
            // Runs the same background load, which appends to directoryList and then resets the
            // adapter's items.
            loadData();
        }

        public class DirectoryOfPhotoAndVideoViewHolder extends XBaseViewHolder {
            public View contentView;
            public ImageView coverView;
            public TextView bucketNameView;
            public TextView countView;
            public TextView selectedCountView;

            public DirectoryOfPhotoAndVideoViewHolder(View view, boolean isItem) {
                super(view, isItem);
                // Child views are looked up only for item rows; for non-item holders these fields
                // stay null.
                if (isItem) {
                    contentView = view.findViewById(R.id.fl_all);
                    coverView = view.findViewById(R.id.iv_cover);
                    bucketNameView = view.findViewById(R.id.tv_bucket_name);
                    countView = view.findViewById(R.id.tv_count);
                    selectedCountView = view.findViewById(R.id.tv_select_count);
                }
            }

        }
    }
}
