/*
 * Shows the album's folders as a list: a summary row first, then one row per folder, sorted by how
 * many media items each holds. onCreate logs an analytics event, registers for EventBus, sets up
 * the list and calls loadData. loadData groups the media by folder on a background thread, shares
 * that map through the ShortFilmSelectorManager singleton and builds directoryList, which is
 * handed to the adapter once the work finishes. Each row reads the selection state from the same
 * singleton to show its selected count, and tapping a row opens the selection screen for that
 * folder.
 */
package cn.galvivo.modules.short_film.activity;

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
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.MediaThumbUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.config.AppConfig;

import app.util2.ImageLoader;

import org.greenrobot.eventbus.ThreadMode;

import analytics2.StatUtil;

import navigation.PushJumpHandler;

/**
 * 联合视频和图片的视频和图片分类活动
 */
public class DirectoryOfVideoAndPhotoActivity2 extends BaseFullScreenActivity implements View.OnClickListener {

    /**
     * Its adapter is DirectoryOfPhotoAndVideoAdapter, set in onCreate; refreshUI gives it its
     * rows.
     */
    private XBaseView<MediaDirectoryInfo, DirectoryOfPhotoAndVideoAdapter.DirectoryOfPhotoAndVideoViewHolder> directoryListView;
    /**
     * loadData fills this on a worker thread, and the main thread reads it only in onPostExecute.
     * Index 0 is always the summary row. loadData appends to the list and does not clear it.
     */
    private List<MediaDirectoryInfo> directoryList = new ArrayList<>();

    private AlbumMediaLoader mediaPresenter;
    /**
     * Maps a folder name to its media; loadData also stores it in
     * ShortFilmSelectorManager.INSTANCE.mediaInfoMapByBucket.
     */
    private Map<String, List<MediaInfo>> mediaInfoMapByBucket;
    /**
     * Used as the folder name of the summary row, so a click on that row passes this value to the
     * selection screen.
     */
    public static String BUCKET_ALL = "全部";

    /**
     * PushJumpHandler starts the activity, and animationEnabled is passed through to it.
     */
    public static void showActivity(Context context, boolean animationEnabled) {
        Intent intent = new Intent(context, DirectoryOfVideoAndPhotoActivity2.class);
        PushJumpHandler.startActivity(context, intent, animationEnabled);
    }

    @Override
    public void onBackPressed() {
        exitWithEvent();
    }

    /**
     * Back and close both end here: an AddPhotoAndVideoEvent carrying an empty string is posted,
     * event 40002 is logged with eventParams, and then the screen finishes.
     */
    private void exitWithEvent() {
        EventBus.getDefault().post(new AddPhotoAndVideoEvent(""));
        StatUtil.onEvent(40002,eventParams);
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            exitWithEvent();
        }
        // Runs for every click, after the click has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Stops the very first onResume from redrawing the list before loadData has given it any rows.
     */
    private boolean firstResume = true;
    /**
     * Filled in onCreate and reused by events 61001003, 40002 and 61001004.
     */
    private Map<String,String> eventParams = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_directory_of_video_and_photo);
        eventParams.put("udId", AppConfig.deviceId+"");
        eventParams.put("videoType","short");
        // The vip field is added only when there is a current user.
        if(ServerHandler.getCurrentUser() != null){
            eventParams.put("vip",ServerHandler.getCurrentUser().getVip()+"");
        }
        StatUtil.onEvent(61001003, eventParams);

        // Paired with unregister in onDestroy; FinishActivityEvent needs this registration to be
        // delivered.
        EventBus.getDefault().register(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        directoryListView = (XBaseView) findViewById(R.id.rv_content);
        directoryListView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,false));
        DirectoryOfPhotoAndVideoAdapter itemAdapter = new DirectoryOfPhotoAndVideoAdapter();
        directoryListView.setUnifyListener(itemAdapter);
        // Pull-to-refresh is turned off, so the adapter's onRefresh is not started by a pull
        // gesture.
        directoryListView.setPullRefreshEnable(false);
        findViewById(R.id.view_header_tag_top).setVisibility(View.INVISIBLE);
        mediaPresenter = AlbumMediaLoader.getInstance();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishActivityEvent event) {
        finish();
    }

    private void loadData() {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {

                // 第一步：获取所有图片列表
                if (ValidationUtils.isCollectionNotEmpty(ShortFilmSelectorManager.INSTANCE.mediaListByDateDesc)) {
                    mediaInfoMapByBucket = mediaPresenter.groupByBucket(ShortFilmSelectorManager.INSTANCE.mediaListByDateDesc);

                } else {
                    mediaInfoMapByBucket = mediaPresenter.groupLoadedByBucket();
                }
                ShortFilmSelectorManager.INSTANCE.mediaInfoMapByBucket = mediaInfoMapByBucket;

                // 第二部获取获取相册的分类目录列表
                List<String> bucketNameList = new ArrayList<>();
                bucketNameList.addAll(mediaInfoMapByBucket.keySet());
                // 根据文件夹下媒体数量排序
                Collections.sort(bucketNameList, new Comparator<String>() {
                    public int compare(String lhs, String rhs) {
                        int orderLeft = mediaInfoMapByBucket.get(lhs).size();
                        int orderRight = mediaInfoMapByBucket.get(rhs).size();
                        return  orderRight-orderLeft;
                    }
                });
                // 第三步：将分类目录封装
                if (ValidationUtils.isCollectionNotEmpty(bucketNameList)) {
                    MediaDirectoryInfo directoryInfoAll = new MediaDirectoryInfo();
                    // The summary row takes its cover from the first item of
                    // AlbumMediaLoader.firstBucketName, which is a different key from BUCKET_ALL.
                    List<MediaInfo> mediaInfoListAll = mediaInfoMapByBucket.get(AlbumMediaLoader.firstBucketName);
                    if (ValidationUtils.isCollectionNotEmpty(mediaInfoListAll)) {
                        MediaInfo info = mediaInfoListAll.get(0);
                        // For a video with no image path, MediaThumbUtil.updateVideoInfo is called
                        // before imagePath is copied, so the copy sees whatever that call sets.
                        if (info.type.equals("type_video")
                                && ValidationUtils.isStringEmpty(info.imagePath) ) {
                            MediaThumbUtil.updateVideoInfo(info,true);
                        }
                        directoryInfoAll.imagePath = info.imagePath;
                    }
                    directoryInfoAll.bucket = BUCKET_ALL;

                    directoryList.add(directoryInfoAll);

                    // Adds up the sizes of all folders. For example, folders of 10 and 4 items
                    // give the summary row 14.
                    int totalCountAll = 0;
                    for (int index = 0; index < bucketNameList.size(); index++) {
                        MediaDirectoryInfo info = new MediaDirectoryInfo();
                        info.bucket = bucketNameList.get(index);
                        List<MediaInfo> mediaInfoList = mediaInfoMapByBucket.get(info.bucket);
                        if (ValidationUtils.isCollectionNotEmpty(mediaInfoList)) {
                            MediaInfo mediaInfo = mediaInfoList.get(0);
                            if (mediaInfo.type.equals("type_video")
                                    && ValidationUtils.isStringEmpty(mediaInfo.imagePath) ) {
                                MediaThumbUtil.updateVideoInfo(mediaInfo,true);
                            }
                            info.imagePath = mediaInfo.imagePath;
                        }
                        // mediaInfoList comes from a key of the same map, so size() is read here
                        // even when the cover check above found the list empty.
                        info.totalCount = mediaInfoList.size();
                        totalCountAll += mediaInfoList.size();
                        directoryList.add(info);
                    }
                    // Set after the loop because the total is only known once every folder has
                    // been counted.
                    directoryInfoAll.totalCount = totalCountAll;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread, so the adapter is only touched there.
                refreshUI();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes redraw every row so that selection counts changed on other screens are
        // shown.
        if (!firstResume) {
            directoryListView.getItemAdapter().notifyDataSetChanged();
        }

        firstResume = false;
    }

    //region 刷新 UI
    private void refreshUI() {
        directoryListView.getItemAdapter().setItems(directoryList);
    }

    //endregion

    //region  单适配器
    private class DirectoryOfPhotoAndVideoAdapter extends BaseItemAdapter<MediaDirectoryInfo, DirectoryOfPhotoAndVideoAdapter.DirectoryOfPhotoAndVideoViewHolder> {

        @Override
        public int getLayoutId() {
            return R.layout.act_directory_of_video_and_photo_item;
        }

        @Override
        public Context getContext() {
            // activity is inherited and serves as the context for image loading and screen starts.
            return activity;
        }

        @Override
        public DirectoryOfPhotoAndVideoViewHolder createHolder(View view, boolean isItem) {
            return new DirectoryOfPhotoAndVideoViewHolder(view, isItem);
        }

        @Override
        public void bindItem(DirectoryOfPhotoAndVideoViewHolder holder,
                                      final int position, final MediaDirectoryInfo data, int viewType) {
            // The header tag shows on the first row only.
            holder.headerTag.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            // Loads the cover cropped to a 100dp square, with the default video image as
            // placeholder.
            ImageLoader.loadImageWithSizeAndCrop(
                    activity,
                    data.imagePath,
                    R.drawable.default_video_image,
                    AppUtil.dp2px(100),
                    AppUtil.dp2px(100),
                    holder.coverImage);

            holder.countText.setText(data.totalCount + "");
            holder.bucketNameText.setText(data.bucket);

            // The summary row shows the size of the whole selection. Folder rows look up
            // selectedMediaMap by folder name. Either way the count is hidden when there is
            // nothing selected.
            if (position == 0) {
                if (ValidationUtils.isCollectionNotEmpty(ShortFilmSelectorManager.INSTANCE.selectMediaList)) {
                    holder.selectedCountText.setVisibility(View.VISIBLE);
                    holder.selectedCountText.setText(
                            ShortFilmSelectorManager.INSTANCE.selectMediaList.size() + ""
                    );
                } else {
                    holder.selectedCountText.setVisibility(View.INVISIBLE);
                }

            } else {
                Map<String, List<MediaInfo>> selectedMediaMap = ShortFilmSelectorManager.INSTANCE.selectedMediaMap;
                // The map may be null; the count is then hidden.
                if (selectedMediaMap != null) {
                    List<MediaInfo> mediaInfoList = selectedMediaMap.get(data.bucket);
                    if (ValidationUtils.isCollectionNotEmpty(mediaInfoList)) {
                        holder.selectedCountText.setVisibility(View.VISIBLE);
                        holder.selectedCountText.setText(
                                mediaInfoList.size() + ""
                        );
                    } else {
                        holder.selectedCountText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.selectedCountText.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onItemClick(View convertView, MediaDirectoryInfo data) {
            StatUtil.onEvent(61001004, eventParams);
            // Passes the row's folder name, which is BUCKET_ALL for the summary row, with both
            // flags set to false.
            NewPhotoAndVideoSelectActivity2.showActivity(activity,data.bucket,false,false);
        }

        @Override
        public void onRefresh(boolean refreshEnable) {
            // Calls loadData again, which appends to directoryList.
            loadData();
        }

        class DirectoryOfPhotoAndVideoViewHolder extends XBaseViewHolder {

            private View headerTag;
            private ImageView coverImage;
            private TextView countText;
            private TextView bucketNameText;
            private TextView selectedCountText;

            public DirectoryOfPhotoAndVideoViewHolder(View itemView, boolean isItem) {
                super(itemView, isItem);
                // Child views are only looked up for item holders; other holders leave these
                // fields null.
                if (isItem) {
                    headerTag = itemView.findViewById(R.id.iv_tag);
                    coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
                    bucketNameText = (TextView) itemView.findViewById(R.id.tv_bucket_name);
                    countText = (TextView) itemView.findViewById(R.id.tv_count);
                    selectedCountText = (TextView) itemView.findViewById(R.id.tv_selected_count);
                }
            }
        }
    }
    //endregion
}
