/*
 * Lets the user pick up to nine photos from a date-grouped grid, keeping the selection in the
 * shared PhotoMultiSelectInstance singleton so other screens see it. Photos are grouped on a
 * background thread, then an outer vertical list shows one date per row, each row holding a
 * three-column grid of thumbnails. Each MediaInfo's selectNum holds its 1-based position in
 * selectMediaList, with 0 meaning unselected; selecting, deselecting and preview events keep that
 * numbering, the per-bucket map and the visible badges in step. A JSON snapshot of the selection
 * is taken once loading finishes: confirm keeps the changes and posts AddPhotoDoneEvent, while
 * back or the back icon rolls the singleton back to that snapshot.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.AddPhotoDoneEvent;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.short_film.activity.DirectoryOfVideoAndPhotoActivity2;
import cn.galvivo.modules.album_new.ui.activity.PhotoPreviewActivity;
import cn.galvivo.modules.main.model.bean.PhotoMultiSelectInstance;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.CollectionUtils;

import cn.galvivo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;

import app.util2.ImageLoader;
import app.util2.JsonUtils;

/**
 * Handles clicks on the back icon and the confirm button; grid cells have their own listener in
 * PhotoViewHolder.
 */
public class PhotoMultiSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PhotoMultiSelectActivity";

    private RecyclerView recyclerView;
    private GroupAdapter2 groupAdapter;
    /** 返回时是否需要回到相册目录的选择页面 */
    private boolean needToDirectory;
    private AlbumMediaLoader presenter;
    /**
     * Date groups shown by the outer list, written by the loading thread; null until loading
     * finishes, which getItemCount treats as zero rows.
     */
    private List<MediaSelectInfo> selectInfoList;
    private Button confirmButton;
    /**
     * Item and holder remembered when a preview is opened, so onMessageEvent can select them when
     * the preview reports back.
     */
    private MediaInfo pendingMediaInfo;
    private PhotoViewHolder pendingViewHolder;
    private CustomProgressDialog progressDialog;

    /**
     * An empty or null bucket means the whole library, and BUCKET_ALL means the full list already
     * cached in the singleton. needToDirectory decides whether leaving reopens the directory list;
     * singleTop is passed through to PushJumpHandler.
     */
    public static void showActivity(Context context, String bucket, boolean needToDirectory, boolean singleTop){
        Intent intent = new Intent(context, PhotoMultiSelectActivity.class);
        intent.putExtra("bucket", bucket);
        intent.putExtra("need_to_directory", needToDirectory);
        PushJumpHandler.startActivity(context, intent, singleTop);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_multi_select);
        findViewById(R.id.iv_back).setOnClickListener(this);
        confirmButton = (Button)findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        presenter = AlbumMediaLoader.getInstance();

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        groupAdapter = new GroupAdapter2();
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(groupAdapter);

        // Registered here and unregistered in onDestroy so SelectPhotoAndVideoEvent from the
        // preview reaches onMessageEvent.
        EventBus.getDefault().register(this);

        needToDirectory = getIntent().getBooleanExtra("need_to_directory", false);
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case the screen closes before the loading thread posts
        // back.
        AppUtil.safeDismiss(progressDialog);
        EventBus.getDefault().unregister(this);
    }

    private void loadData() {
        progressDialog = AppUtil.showProgressDialog(this, "正在加载");
        final String bucket = getIntent().getStringExtra("bucket");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Three sources: a named bucket from allPhotoByBucket, BUCKET_ALL from the cached
                // full list, or, with no bucket, the cached full list, which is loaded and cached
                // first if it is empty.
                if (ValidationUtils.isStringNotEmpty(bucket)){
                    if (bucket.equals(DirectoryOfVideoAndPhotoActivity2.BUCKET_ALL)){
                        selectInfoList = presenter.groupByDate(PhotoMultiSelectInstance.INSTANCE.allPhotoListByDateDesc);
                    } else {
                        Map<String, List<MediaInfo>> allPhotoAndVideo = PhotoMultiSelectInstance.INSTANCE.allPhotoByBucket;
                        // If the bucket map has not been filled, selectInfoList stays null and the
                        // list shows no rows.
                        if (allPhotoAndVideo != null){
                            List<MediaInfo> bucketPhotoAndVideo = allPhotoAndVideo.get(bucket);
                            selectInfoList = presenter.groupByDate(bucketPhotoAndVideo);
                        }
                    }

                }else {
                    PhotoMultiSelectInstance info = PhotoMultiSelectInstance.INSTANCE;
                    if (ValidationUtils.isCollectionNotEmpty(info.allPhotoListByDateDesc)){
                        selectInfoList = presenter.groupByDate(info.allPhotoListByDateDesc);
                    }else {
                        // Cached on the singleton so later visits reuse it, and
                        // restoreSelectedMedia resets selectNum on these same objects.
                        info.allPhotoListByDateDesc = presenter.loadSortedImages();
                        selectInfoList = presenter.groupByDate(info.allPhotoListByDateDesc);
                    }
                }
                // Views may only be touched on the main thread, so the refresh, button update and
                // snapshot are posted there. Taking the snapshot at this point records the
                // selection as it stood when the screen opened.
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.notifyDataSetChanged();
                        AppUtil.safeDismiss(progressDialog);
                        updateDoneButton();
                        cloneSelectedMedia();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the back icon and discards this screen's changes.
        finishSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finishSelection();
                break;
            case R.id.confirm:{
                // Confirm skips restoreSelectedMedia, so the changes made in the singleton are
                // kept.
                EventBus.getDefault().post(new AddPhotoDoneEvent(""));
                finish();
            }
            break;
        }

    }

    /**
     * Outer adapter: one row per date group, each row hosting its own grid adapter.
     */
    class GroupAdapter2 extends RecyclerView.Adapter<GroupViewHolder>{
        @Override
        public int getItemCount() {
            return selectInfoList == null ? 0 : selectInfoList.size();
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.item_photo_select_outer, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            int pos = holder.getAdapterPosition();
            MediaSelectInfo info = selectInfoList.get(pos);
            // groupPosition must be set before setMediaList, because setMediaList rebinds the grid
            // and each cell copies groupPosition into its MediaInfo.outerPos.
            holder.innerAdapter.groupPosition = pos;
            holder.innerAdapter.setMediaList(info.mediaInfos);
            holder.dateText.setText(info.date);
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView recyclerView;
        private TextView dateText;
        private PhotoGridAdapter innerAdapter;
        private GridLayoutManager layoutManager;

        public GroupViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView)itemView.findViewById(R.id.date_text);
            recyclerView = (RecyclerView)itemView.findViewById(R.id.recycler_view);
            layoutManager = new GridLayoutManager(activity,3);
            recyclerView.setLayoutManager(layoutManager);
            innerAdapter = new PhotoGridAdapter();
            recyclerView.setAdapter(innerAdapter);

            // The 2dp offset added around every cell would leave a 2dp gap at the left and right
            // edges; the negative padding pulls the grid out by that amount.
            recyclerView.setPadding(-AppUtil.dp2px(2), 0, -AppUtil.dp2px(2), 0);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = AppUtil.dp2px(2);
                    outRect.right = AppUtil.dp2px(2);
                    outRect.top = AppUtil.dp2px(2);
                    outRect.bottom = AppUtil.dp2px(2);
                }
            });
        }
    }

    class PhotoGridAdapter extends RecyclerView.Adapter<PhotoViewHolder>{
        private List<MediaInfo> mediaList;

        /**
         * Index of the owning date row, copied into each MediaInfo so selectMedia can call
         * notifyItemChanged on that row and holderMap keys stay unique across rows.
         */
        private int groupPosition;

        PhotoGridAdapter(){

        }

        public void setMediaList(List<MediaInfo> mediaList) {
            this.mediaList = mediaList;
            notifyDataSetChanged();
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.item_photo_select_multi_inner, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            int pos = holder.getAdapterPosition();
            MediaInfo mediaInfo = mediaList.get(pos);
            // outerPos and innerPos form the holderMap key "outer-inner"; for example, the third
            // cell of the second date row is "1-2".
            mediaInfo.outerPos = groupPosition;
            mediaInfo.innerPos = pos;
            holder.setMediaInfo(mediaInfo);
            ImageLoader.loadImageWithSizeAndCrop(activity, mediaInfo.imagePath, R.drawable.image_defaut, holder.imageSize, holder.imageSize, holder.thumbnailView);
            holder.countView.setVisibility(mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
            holder.countView.setText("" + mediaInfo.selectNum);
            // Only selected cells are registered, since holderMap is used to refresh badges when a
            // selection is removed. Entries are not removed when a holder is recycled, so readers
            // check that the holder still shows the same item.
            if (mediaInfo.selectNum > 0){
                holderMap.put(mediaInfo.outerPos + "-" + mediaInfo.innerPos, holder);
            }
        }

        @Override
        public int getItemCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView countView;
        private ImageView thumbnailView;
        private ImageView previewButton;
        private MediaInfo mediaInfo;
        private int imageSize;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            View rootView = itemView.findViewById(R.id.root_view);
            rootView.setOnClickListener(this);
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            // Cell size is a third of the screen width less 8dp; a 1080px screen where dp2px(4) is
            // 12 gives (1080 - 24) / 3 = 352px square.
            imageSize = (int)((MyApplication.getScreenRect().width() - AppUtil.dp2px(4) * 2) / 3.0);
            params.width = imageSize;
            params.height = imageSize;
            rootView.setLayoutParams(params);
            thumbnailView = (ImageView)itemView.findViewById(R.id.thumbnail);
            countView = (TextView)itemView.findViewById(R.id.count);
            countView.setOnClickListener(this);
            previewButton = (ImageView)itemView.findViewById(R.id.iv_preview);
            previewButton.setOnClickListener(this);
        }

        public void setMediaInfo(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Tapping the cell only adds a selection; selectMedia ignores an item that is already
            // selected, so removal goes through the count badge.
            if (id == R.id.root_view) {
                selectMedia(mediaInfo, this);
            } else if (id == R.id.iv_preview) {
                // Remembered so onMessageEvent can select this item if the preview posts
                // SelectPhotoAndVideoEvent.
                pendingMediaInfo = mediaInfo;
                pendingViewHolder = this;
                PhotoPreviewActivity.showActivity(activity, mediaInfo.imagePath, false);
            } else if (id == R.id.count) {
                Map<String, List<MediaInfo>> selectedMediaMap = PhotoMultiSelectInstance.INSTANCE.selectedMediaMap;
                if (selectedMediaMap != null && mediaInfo.bucket != null){
                    List<MediaInfo> bucketMediaList = selectedMediaMap.get(mediaInfo.bucket);
                    if (ValidationUtils.isCollectionNotEmpty(bucketMediaList)){
                        bucketMediaList.remove(mediaInfo);
                    }
                }
                // selectNum is 1-based, so index selectNum is the first item after this one, and
                // every later item moves up one place. With A=1, B=2, C=3, removing B runs i from
                // 2 and turns C into 2.
                for (int i = mediaInfo.selectNum; i < PhotoMultiSelectInstance.INSTANCE.selectMediaList.size(); i++){
                    MediaInfo image = PhotoMultiSelectInstance.INSTANCE.selectMediaList.get(i);
                    if (image.selectNum > 0) {
                        image.selectNum--;
                    }
                }
                // Removed only after renumbering, because the loop above relies on the list
                // indexes from before the removal.
                PhotoMultiSelectInstance.INSTANCE.selectMediaList.remove(mediaInfo);
                // updateItemView hides this cell's badge, redraws the renumbered cells and finally
                // sets selectNum to 0.
                updateItemView(mediaInfo, true);
            }
        }
    }

    /**
     * This event arrives after a preview opened from iv_preview and selects the item remembered
     * there. pendingMediaInfo is cleared once used, so a later event does not select it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event) {
        if (pendingMediaInfo != null){
            MediaInfo info = pendingMediaInfo;
            PhotoViewHolder holder = pendingViewHolder;
            pendingMediaInfo = null;
            pendingViewHolder = null;
            // The holder may have been recycled while the preview was open; selectMedia then falls
            // back to rebinding the whole date row.
            selectMedia(info, holder);
        }
    }

    /**
     * Appends an unselected item at the end of the selection and numbers it with the new list
     * size: with three items already chosen it becomes 4.
     */
    private void selectMedia(MediaInfo mediaInfo, PhotoViewHolder viewHolder){
        List<MediaInfo> selectMediaList = PhotoMultiSelectInstance.INSTANCE.selectMediaList;
        if (mediaInfo.selectNum > 0) {
            return;
        }
        // The limit is checked before anything changes, so a refused tap leaves all state
        // untouched.
        if (selectMediaList.size() >= maxSelectCount) {
            ToastUtils2.showShortToast(activity, "最多选择" + maxSelectCount + "个片段");
            return;
        }

        Map<String, List<MediaInfo>> selectedMediaMap = PhotoMultiSelectInstance.INSTANCE.selectedMediaMap;
        // When the bucket map is absent or the item has no bucket, nothing is selected, so here an
        // item enters selectMediaList only together with its bucket entry.
        if (selectedMediaMap != null && mediaInfo.bucket != null){
            selectMediaList.add(mediaInfo);
            List<MediaInfo> bucketMediaList = selectedMediaMap.get(mediaInfo.bucket);
            if (bucketMediaList == null){
                bucketMediaList = new ArrayList<>();
                selectedMediaMap.put(mediaInfo.bucket, bucketMediaList);
            }
            bucketMediaList.add(mediaInfo);
            mediaInfo.selectNum = selectMediaList.size();
            // Updates the badge directly only if the holder still shows this item; otherwise it
            // rebinds the date row, which redraws the badge from selectNum.
            if (viewHolder != null && viewHolder.mediaInfo == mediaInfo) {
                viewHolder.countView.setVisibility(View.VISIBLE);
                viewHolder.countView.setText(mediaInfo.selectNum + "");
                holderMap.put(mediaInfo.outerPos + "-" + mediaInfo.innerPos, viewHolder);
            } else {
                groupAdapter.notifyItemChanged(mediaInfo.outerPos);
            }
            updateDoneButton();
        }
    }

    /**
     * Maps "outerPos-innerPos" to the last holder that showed a selected item at that position.
     */
    private Map<String, PhotoViewHolder> holderMap = new HashMap<>();

    /**
     * Upper bound on the size of selectMediaList, enforced by selectMedia.
     */
    int maxSelectCount = 9;

    /**
     * Leaving without confirming: optionally reopens the directory list, then rolls the shared
     * selection back to the snapshot taken after loading.
     */
    private void finishSelection(){
        if (needToDirectory) {
            DirectoryPhotoListActivity.showActivity(PhotoMultiSelectActivity.this, false);
        }
        restoreSelectedMedia();
        finish();
    }

    /**
     * JSON copies of the selection at load time; each copy keeps its selectNum, so
     * restoreSelectedMedia can rebuild the order.
     */
    List<String> selectedJsonList = new ArrayList<>();

    // 将已选中的媒体序列化保存一份，记录其选中序号
    private void cloneSelectedMedia(){
        List<MediaInfo> selectedImageList = PhotoMultiSelectInstance.INSTANCE.selectMediaList;
        if (CollectionUtils.isEmpty(selectedImageList)) return;

        // Serialising instead of keeping references means later changes to selectNum on the live
        // objects do not alter the snapshot.
        for (MediaInfo item : selectedImageList){
            String cloneInfo = JsonUtils.toJson2(item);
            selectedJsonList.add(cloneInfo);
            LogUtil.d(TAG, "cloneInfo: " + cloneInfo);
            LogUtil.d(TAG, "selectNum: " + item.selectNum);
        }
    }

    // 恢复图片选中状态
    private void restoreSelectedMedia(){
        // An empty snapshot means nothing was selected on entry, so all selection state is cleared
        // and every cached photo gets selectNum 0.
        if (CollectionUtils.isEmpty(selectedJsonList)) {
            if (PhotoMultiSelectInstance.INSTANCE.selectMediaList != null) {
                PhotoMultiSelectInstance.INSTANCE.selectMediaList.clear();
            }
            if (PhotoMultiSelectInstance.INSTANCE.selectedMediaMap != null){
                PhotoMultiSelectInstance.INSTANCE.selectedMediaMap.clear();
            }
            if (!CollectionUtils.isEmpty(PhotoMultiSelectInstance.INSTANCE.allPhotoListByDateDesc)){
                for (MediaInfo info : PhotoMultiSelectInstance.INSTANCE.allPhotoListByDateDesc){
                    info.selectNum = 0;
                }
            }
            return;
        }
        List<String> pathList = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        List<MediaInfo> mediaList = new ArrayList<>();
        Map<String, List<MediaInfo>> selectedMediaMap = new HashMap<>();
        // Rebuilds selectMediaList and the bucket map in snapshot order from freshly parsed
        // objects.
        for (String selectedItem : selectedJsonList){
            MediaInfo mediaInfo = JsonUtils.parseObject(selectedItem, MediaInfo.class);
            mediaList.add(mediaInfo);
            pathList.add(mediaInfo.imagePath);
            map.put(mediaInfo.imagePath, mediaInfo.selectNum);
            if (mediaInfo.bucket != null){
                List<MediaInfo> bucketMediaList = selectedMediaMap.get(mediaInfo.bucket);
                if (bucketMediaList == null){
                    bucketMediaList = new ArrayList<>();
                    bucketMediaList.add(mediaInfo);
                    selectedMediaMap.put(mediaInfo.bucket, bucketMediaList);
                }else{
                    bucketMediaList.add(mediaInfo);
                }
            }
        }
        PhotoMultiSelectInstance.INSTANCE.selectMediaList = mediaList;
        PhotoMultiSelectInstance.INSTANCE.selectedMediaMap = selectedMediaMap;
        // The parsed objects are new instances, so the cached list is matched by imagePath: photos
        // in the snapshot get their saved number back, and all others get 0.
        for (MediaInfo info : PhotoMultiSelectInstance.INSTANCE.allPhotoListByDateDesc){
            if (pathList.contains(info.imagePath)){
                info.selectNum = map.get(info.imagePath);
                LogUtil.d(TAG, "PhotoMultiSelectInstance.INSTANCE.allPhotoListByDateDesc");
            } else {
                info.selectNum = 0;
            }
        }
    }

    /**
     * With deleteOperation true, call this after the item has left selectMediaList and later items
     * were renumbered. It hides the item's badge, redraws badges numbered at or above its old
     * number, then zeroes its selectNum. With false it only redraws the item's own badge.
     */
    private void updateItemView(MediaInfo mediaInfo, boolean deleteOperation){
        if (deleteOperation) {
            PhotoViewHolder holder = holderMap.get(mediaInfo.outerPos + "-" + mediaInfo.innerPos);
            if (holder != null){
                holder.countView.setVisibility(View.GONE);
            }
            holderMap.remove(mediaInfo.outerPos + "-" + mediaInfo.innerPos);
            for (int i = 0; i < PhotoMultiSelectInstance.INSTANCE.selectMediaList.size(); i++) {
                MediaInfo info = PhotoMultiSelectInstance.INSTANCE.selectMediaList.get(i);
                // The removed item's selectNum still holds its old value here, which is why it is
                // zeroed only at the end.
                if (info.selectNum >= mediaInfo.selectNum) {
                    PhotoViewHolder h = holderMap.get(info.outerPos + "-" + info.innerPos);
                    // The equals check skips holders that were recycled to show another item after
                    // they were stored.
                    if (h != null && h.mediaInfo != null && h.mediaInfo.equals(info)) {
                        h.countView.setVisibility(info.selectNum > 0 ? View.VISIBLE : View.GONE);
                        h.countView.setText("" + info.selectNum);
                    }
                }
            }
            mediaInfo.selectNum = 0;
        } else {
            PhotoViewHolder holder = holderMap.get(mediaInfo.outerPos + "-" + mediaInfo.innerPos);
            if (holder != null){
                holder.countView.setVisibility(mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.countView.setText("" + mediaInfo.selectNum);
            }
        }
        updateDoneButton();
    }

    /**
     * The button is enabled only while something is selected; its label shows the count out of 9,
     * for example "完成(3/9)".
     */
    private void updateDoneButton() {
        List<MediaInfo> selectedMediaList = PhotoMultiSelectInstance.INSTANCE.selectMediaList;
        if(selectedMediaList.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setText("完成("+selectedMediaList.size()+"/"+9+")");
            // The layout params are rebuilt with a wrap-content width at the current height, so
            // the button widens to fit the longer label.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, confirmButton.getHeight());
            confirmButton.setLayoutParams(params);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setText("完成");
        }
    }
}
