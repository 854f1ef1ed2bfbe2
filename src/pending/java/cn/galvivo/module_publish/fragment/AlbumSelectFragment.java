/*
 * Shows a three-column grid of one album's photos and videos, filtered by media type, and lets the
 * user build an ordered selection kept in the MediaCache instance chosen by selectionKey.
 * loadMediaItems waits on a worker thread until the hosting AlbumSelectActivity has loaded media,
 * filters the cached lists into VideoDataItem rows and posts them to the main thread for
 * MediaAdapter to render. Photos are selected directly from a cell's selection corner, while
 * videos first go through VideoCropActivity and are added only when a SelectPhotoAndVideoEvent
 * comes back. Both the click handler and the event handler keep the shared cropped list, its
 * 1-based selectNum counters, the per-bucket mediaMap and the mode field in step. Videos still
 * missing a cover or duration get them from a lazily created ThumbnailLoader, which refreshes one
 * row as each finishes.
 */
package cn.galvivo.module_publish.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.basics.BaseFragment;
import cn.galvivo.evvivo.ui.dialog.ColorvCommonDialog;
import cn.galvivo.module_publish.R;
import cn.galvivo.module_publish.activity.AlbumSelectActivity;
import cn.galvivo.module_publish.activity.PhotoPreviewActivity;
import cn.galvivo.module_publish.activity.VideoCropActivity;
import cn.galvivo.module_publish.itemdecoration.AlbumDecoration;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.module_publish.model.bean.SelectPhotoAndVideoEvent;
import cn.galvivo.module_publish.model.bean.VideoDataItem;
import cn.galvivo.utilcode.util.ToastUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import model.text.TextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import bus.Subscribe;

import app.util2.DisplayUtils;
import app.util2.ImageLoader;
import app.util2.AppContext;
import app.util2.LogUtils2;
import app.util2.StringUtils;

import app.publish.media.MediaCache;

import json.JsonUtil;

import thumbnail.MediaMetaLoader;
import thumbnail.ThumbnailLoader;

import org.greenrobot.eventbus.ThreadMode;

@SensorsDataFragmentTitle(title = "选择内容列表")
public class AlbumSelectFragment extends BaseFragment{

    /**
     * Log tag passed to LogUtils2 by the selection-corner click paths.
     */
    public static String TAG="AlbumSelectFragment ===============";
    /**
     * onBindViewHolder returns early for header rows; loadMediaItems only ever builds TYPE_MEDIA
     * rows.
     */
    public static int TYPE_HEADER = 1;
    public static int TYPE_MEDIA = 2;
    /**
     * Edge length in pixels of one square cell, set in onCreateView before any view holder is
     * created, because the MediaViewHolder constructor sizes the cell, the selection box and the
     * corner hit area from it.
     */
    public int itemSize;

    public RecyclerView recyclerView;

    public GridLayoutManager layoutManager;
    public MediaAdapter adapter;

    public TextView emptyMessage;
    public ConstraintLayout emptyLayout;

    /**
     * Compared with MediaInfo.type in loadMediaItems; the value "all" keeps every type, and the
     * empty-text switch also picks its message from this value.
     */
    public String filterType = "";
    /**
     * Rows backing the adapter. loadMediaItems replaces the list instead of mutating it, and uses
     * the list's identity to tell whether a finished load is still the latest one.
     */
    public List<VideoDataItem> items;

    public Map<String, List<MediaInfo>> bucketMap = new HashMap<>();

    public List<Object>  allMedia = new ArrayList<>();

    /**
     * Set when a cell opens preview or crop, so the later SelectPhotoAndVideoEvent knows which
     * gallery item, and which adapter row, the result belongs to.
     */
    public MediaInfo selectedMedia;
    public int selectedPosition;

    /**
     * Created on first need in onBindViewHolder; until then loadVisibleThumbnails requests
     * nothing.
     */
    public ThumbnailLoader thumbnailLoader;

    public ThumbnailLoader.ThumbnailCallback thumbnailListener;

    /**
     * Becomes true once the first load has been posted; setUserVisibleHint rebinds rows only after
     * that.
     */
    public boolean dataReady;

    /**
     * Bound to the looper of the thread that constructs the fragment. The loader thread posts its
     * results through it, so those view updates land on the main thread only when the fragment is
     * created there.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * albumName chooses which cached media list is shown; selectionKey chooses the MediaCache
     * instance whose selection this grid reads and writes.
     */
    public String albumName;
    public String selectionKey;



    /**
     * Sets the three keys straight on the new instance. They must be in place before onCreateView,
     * because loadMediaItems reads filterType and albumName.
     */
    public static AlbumSelectFragment newInstance(String filterType,String albumName,String selectionKey) {
        AlbumSelectFragment videoSelectDialog = new AlbumSelectFragment();
        videoSelectDialog.filterType = filterType;
        videoSelectDialog.albumName = albumName;
        videoSelectDialog.selectionKey = selectionKey;
        return videoSelectDialog;
    }



    /**
     * Sets up a three-column grid with change animations off, so the notifyItemChanged calls after
     * a selection redraw the badge without a cross-fade. Thumbnail requests are made only when
     * scrolling comes to rest, not on every scroll step.
     */
    public final void initView(View v) {
        recyclerView = v.findViewById(R.id.rv_albumTab);
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVisibleThumbnails();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.addItemDecoration(new AlbumDecoration());

        emptyMessage = v.findViewById(R.id.tv_empty_msg);
        emptyLayout = v.findViewById(R.id.cl_empty);

    }

    /**
     * Starts a reload and drops any load that is still running. The list is cleared and notified
     * at once, so the old grid vanishes. The new empty list is kept as current and acts as a
     * token: if two album switches come quickly, the first worker finishes after the second switch
     * has replaced items, fails the identity check and throws its rows away.
     */
    public final void loadMediaItems() {
        items = new ArrayList<>();
        final List<VideoDataItem> current = items;
        adapter.notifyDataSetChanged();


        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaInfo> medias = null;
                final List<VideoDataItem> loaded = new ArrayList<>();
                // Read on the worker thread; the fragment must be attached to an
                // AlbumSelectActivity, or the cast fails.
                AlbumSelectActivity albumSelectActivity = (AlbumSelectActivity) getActivity();
                // Wait until the activity has finished loading the media
                while (!albumSelectActivity.mLoadFinish){
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A blank album name and the special all-media name both read the flat
                // MediaCache.selectedMedia list; any other name looks up its own list in
                // selectedMediaMap, which leaves medias null when the map or the key is missing.
                if(StringUtils.isNotEmpty(albumName)){
                    if(albumName.equals("全部")){
                        medias =  MediaCache.selectedMedia;
                    }else {
                        if(MediaCache.selectedMediaMap != null){
                            medias = MediaCache.selectedMediaMap.get(albumName);
                        }
                    }
                }else {
                    medias =  MediaCache.selectedMedia;
                }


                // With no media at all the list stays empty and the empty layout is shown.
                if(StringUtils.isEmptyList(medias)){
                    // Covers both a null and an empty source, so the loop below runs zero times
                    // and the empty layout is shown.
                    medias = new ArrayList<>();
                }
                for(int i=0;i<medias.size();i++){
                    MediaInfo mediaInfo = medias.get(i);
                    // "all" is a filter value, not a media type, so it keeps every item; any other
                    // filter must match the item's type exactly.
                    if(filterType.equals(mediaInfo.type) || filterType.equals("all")){
                        VideoDataItem item = new VideoDataItem();
                        item.type = TYPE_MEDIA;
                        // Reuse the already selected instance so its selection state is shown
                        if (MediaCache.getInstance(selectionKey).cropped.contains(mediaInfo)) {
                            int index = MediaCache.getInstance(selectionKey).cropped.indexOf(mediaInfo);
                            item.mediaInfo = MediaCache.getInstance(selectionKey).cropped.get(index);
                        } else {
                            item.mediaInfo = mediaInfo;
                        }
                        loaded.add(item);
                    }
                }
                // Posted through handler so that items, the adapter and the empty views change
                // only on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer loadMediaItems call has replaced items since this load began, so
                        // these rows are stale.
                        if (items != current) {
                            return;
                        }
                        items = loaded;
                        dataReady = true;
                        adapter.notifyDataSetChanged();
                        if (StringUtils.isEmptyList(items)) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            // Starts from the generic message; the switch then narrows it for the
                            // photo and video filters, and any other filter value keeps the
                            // generic text.
                            emptyMessage.setText("没有内容");
                            if(StringUtils.isNotEmpty(filterType)){
                                switch (filterType){
                                    case "all":
                                        emptyMessage.setText("没有内容");
                                        break;
                                    case "photo":
                                        emptyMessage.setText("没有照片");
                                        break;
                                    case "video":
                                        emptyMessage.setText("没有视频");
                                        break;
                                }
                            }

                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Does nothing when the host is not an AlbumSelectActivity, for example after the fragment has
     * been detached.
     */
    public final void updateNextButtonState() {
        Activity activity = getActivity();
        if (activity instanceof AlbumSelectActivity) {
            ((AlbumSelectActivity) activity).refreshNextButtonState();
        }
    }

    /**
     * Shows a message with only one button, since the left one is hidden, and the dialog cannot be
     * cancelled.
     */
    public final void showDialog(Activity activity, String msg) {
        ColorvCommonDialog colorvCommonDialog = new ColorvCommonDialog(activity);
        colorvCommonDialog.setMessage(msg);
        colorvCommonDialog.setLeftVisible(false);
        colorvCommonDialog.setCancelable(false);
        colorvCommonDialog.show();
    }

    // Requests thumbnails for visible videos whose cover or duration is still missing
    public final void loadVisibleThumbnails() {
        // Checks the visible range, for example rows 6 through 17. When no row is visible both
        // indices are -1, and a single visible row fails the strict comparison, so neither case
        // requests anything.
        if (layoutManager != null) {
            int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
            if (lastVisibleItemIndex > firstVisibleItemIndex) {
                if (thumbnailLoader != null) {
                    for (int i = firstVisibleItemIndex; i <= lastVisibleItemIndex; i++) {
                        MediaInfo mediaInfo = items.get(i).mediaInfo;
                        if (mediaInfo != null && "video".equals(mediaInfo.type)) {
                            // The same test onBindViewHolder uses to decide that a decodable video
                            // still lacks metadata: no cover path, or a duration of zero or less.
                            if (mediaInfo.videoAvaiable && (!StringUtils.isNotEmpty(mediaInfo.imagePath)
                                            || mediaInfo.duration<=0)) {
                                // Requests by adapter position; the callback made in
                                // onBindViewHolder later calls notifyItemChanged with that same
                                // position, which rebinds the cell with the new cover.
                                thumbnailLoader.loadPosition(i);
                            }
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album_select,container,false);
        // Screen width minus 4 dp of spacing, split into three cells; on a 1080 px wide screen at
        // density 3, 4 dp is 12 px, giving (1080 - 12) / 3 = 356.
        itemSize = (getResources().getDisplayMetrics().widthPixels -  DisplayUtils.dp2px(4))/3;
        // initView must run first, because loadMediaItems calls notifyDataSetChanged on the
        // adapter it creates.
        initView(v);
        loadMediaItems();
        return v;
    }

    /**
     * An album switch delivered on the main thread; it changes the album name and starts a fresh
     * load, which drops any load still running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder holder){

        albumName = holder.text;
        loadMediaItems();
    }


    @Override
    public boolean useEventBus() {
        return true;
    }


    /**
     * Rebinds every row when this page becomes visible, so the badges and the mode shadow, which
     * read the shared MediaCache state, show selections made while another page was in front.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && dataReady) {
            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }
        }
    }




    /**
     * Handles the result of preview or crop for selectedMedia: isAdd adds it to the selection, and
     * a result without isAdd removes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event){
        if("scrolltoTop".equals(event.getMsg())){
            // A "scrolltoTop" message only scrolls; it neither adds nor removes a selection.
            recyclerView.scrollToPosition(0);
            return;
        }
        if (event.isAdd){
            if(selectedMedia!=null) {
                MediaCache.getInstance(selectionKey).mode = event.type;
                // A deep copy made by a JSON round trip, so crop settings written below do not
                // change the gallery's own MediaInfo. A photo copy is otherwise identical to the
                // original.
                MediaInfo cropInfo = JsonUtil.fromJson(JsonUtil.toJson(selectedMedia),MediaInfo.class);

                if("video".equals(event.type)){
                    cropInfo.videoTempPath = null;
                    cropInfo.imageTempPath = event.videoThumbPath;
                    // File.length() gives 0 for a missing file, and the int cast keeps only sizes
                    // up to Integer.MAX_VALUE bytes.
                    cropInfo.imageTempSize = (int) new File(cropInfo.imageTempPath).length();
                    cropInfo.viewRotateDegree = event.videoRotateDegree;
                    cropInfo.videoClipStart = event.start;
                    cropInfo.videoClipEnd = event.end;
                    cropInfo.videoDegree = event.videoDegree;
                    cropInfo.videoBitRate = event.videoBitRate;
                    cropInfo.videoFrameRate = event.videoFrameRate;
                    cropInfo.width = event.videoWidth;
                    cropInfo.height = event.videoHeight;
                    cropInfo.duration = event.videoDuration;
                    cropInfo.videoTop = event.videoTop;

                    cropInfo.videoPath = event.videoFilepath;
                    cropInfo.size = (int)new File(cropInfo.videoPath).length();
                }


                // Relies on MediaInfo equality; a copy that is already present changes nothing.
                if(MediaCache.getInstance(selectionKey).cropped.contains(cropInfo)){

                }else{
                    MediaCache.getInstance(selectionKey).cropped.add(cropInfo);
                    // Numbers are 1-based and follow selection order: after the add, the list size
                    // is this item's number, so a third pick gets 3.
                    cropInfo.selectNum =  MediaCache.getInstance(selectionKey).cropped.size();
                    // Also files the copy under its album bucket, creating that bucket's list the
                    // first time.
                    if(MediaCache.getInstance(selectionKey).mediaMap != null && selectedMedia.bucket != null){
                        List<MediaInfo> ms = MediaCache.getInstance(selectionKey).mediaMap.get(selectedMedia.bucket);
                        if(ms == null){
                            ms = new ArrayList<>();
                            MediaCache.getInstance(selectionKey).mediaMap.put(selectedMedia.bucket,ms);
                        }
                        ms.add(cropInfo);
                    }


                    // For a video the activity takes over through selectVideo. For a photo the
                    // gallery item gets the same number, so its cell shows the badge.
                    if("video".equals(event.type)){
                        ((AlbumSelectActivity)getActivity()).selectVideo();

                    }else{
                        selectedMedia.selectNum = MediaCache.getInstance(selectionKey).cropped.size();
                        if(adapter!=null) {
                            // The first selection (number 1) sets the mode, so every cell's shadow
                            // must be redrawn; later picks only change their own row.
                            if(selectedMedia.selectNum >1){
                                adapter.notifyItemChanged(selectedPosition);
                            }else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        updateNextButtonState();
                    }

                }
            }
        }else if(selectedMedia!=null){
            // In this branch, the bucket list entries are expected to be non-null.
            if(MediaCache.getInstance(selectionKey).mediaMap != null && selectedMedia.bucket != null){
                List<MediaInfo> ms = MediaCache.getInstance(selectionKey).mediaMap.get(selectedMedia.bucket);
                if(StringUtils.isNotEmptyList(ms)){
                    ms.remove(selectedMedia);
                }
            }

            // Renumbers the items after the removed one. selectNum is 1-based, so index selectNum
            // is the next entry: removing number 2 from four entries visits indices 2 and 3 and
            // turns 3 and 4 into 2 and 3, before the removal shifts the list.
            for(int i=selectedMedia.selectNum;i<MediaCache.getInstance(selectionKey).cropped.size();i++){
                MediaInfo info = MediaCache.getInstance(selectionKey).cropped.get(i);
                if(info.selectNum > 0){
                    info.selectNum --;
                }
            }
            MediaCache.getInstance(selectionKey).cropped.remove(selectedMedia);
            selectedMedia.selectNum = 0;
            // The mode is cleared only when the selection is empty and no tag is set, so the other
            // media type becomes selectable again.
            if(StringUtils.isEmpty(MediaCache.getInstance(selectionKey).tag)&&MediaCache.getInstance(selectionKey).cropped.size() == 0){
                MediaCache.getInstance(selectionKey).mode = "";
            }
            adapter.notifyDataSetChanged();
        }




    }

    /**
     * One grid cell with two click targets: the whole cell opens preview or crop, and the corner
     * container toggles selection.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public VideoDataItem item;
        public ImageView thumbnail;
        public FrameLayout selectBox;
        public FrameLayout selectContainer;
        public TextView videoTime;
        public TextView selectCount;
        public View shadow;
        /**
         * Adapter position captured at bind time and used for selectedPosition and for the
         * single-row refresh after a pick.
         */
        public int position;

        public MediaViewHolder(View itemView) {
            super(itemView);

            View rootView = itemView.findViewById(R.id.root_view);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Makes the cell a square of itemSize so that three of them fill a row.
            layoutParams.width = layoutParams.height = itemSize;
            rootView.setLayoutParams(layoutParams);
            rootView.setOnClickListener(this);

            thumbnail = itemView.findViewById(R.id.item_img);


            selectBox = itemView.findViewById(R.id.fl_select);
            ViewGroup.LayoutParams selectBoxLayoutParams = selectBox.getLayoutParams();
            selectBoxLayoutParams.width = selectBoxLayoutParams.height = itemSize;
            selectBox.setLayoutParams(selectBoxLayoutParams);

            selectContainer = itemView.findViewById(R.id.fl_selectContainer);
            selectContainer.setOnClickListener(this);
            ViewGroup.LayoutParams selectContainerLayoutParams = selectContainer.getLayoutParams();
            // The selection hit area is a quarter of the cell, half the edge each way; with 356 px
            // cells it is 178 px square.
            selectContainerLayoutParams.width = itemSize/2;
            selectContainerLayoutParams.height = itemSize/2;
            selectContainer.setLayoutParams(selectContainerLayoutParams);
            selectCount = itemView.findViewById(R.id.tv_select_count);



            videoTime = itemView.findViewById(R.id.video_time);
            shadow = itemView.findViewById(R.id.shadow);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {

            // When the selection is full, only items not yet selected are blocked; selected ones
            // can still be opened.
            if(view.getId() == R.id.root_view){
                if(MediaCache.getInstance(selectionKey).cropped.size() >= MediaCache.getInstance(selectionKey).maxCount
                        && item.mediaInfo.selectNum<=0){
                    ToastUtils.r("最多选择"+ MediaCache.getInstance(selectionKey).maxCount +"个图片");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                selectedMedia = item.mediaInfo;
                selectedPosition = position;

                switch (item.mediaInfo.type) {
                    case "photo":
                        // Opens the preview and passes whether this photo is already selected.
                        PhotoPreviewActivity.showActivity(getActivity(), selectedMedia.imagePath, selectedMedia.selectNum <= 0 ? false : true, false);
                        break;
                    case "video":
                        // Videos shorter than the cache's minimum duration are refused here,
                        // before the crop screen opens.
                        if (item.mediaInfo.duration < MediaCache.getInstance(selectionKey).minDuration) {
                            ToastUtils.r("不能选择小于" + MediaCache.getInstance(selectionKey).minDuration + "s的视频");
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        if (item.mediaInfo.videoAvaiable) {
                            VideoCropActivity.showActivity(getActivity(), selectedMedia.videoPath, selectedMedia.videoClipStart, selectedMedia.videoClipEnd, selectedMedia.viewRotateDegree, selectedMedia.videoDegree, selectedMedia.videoTop,false,selectionKey,false);
                        } else {
                            if (getActivity() != null) {
                                showDialog(getActivity(), "该视频无法解析");
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        break;
                }
            }else if(view.getId() == R.id.fl_selectContainer){
                    // Removes the item from the selection, the same steps as the removal branch of
                    // the event handler.
                    if(item.mediaInfo.selectNum>0){
                        LogUtils2.logWithTag(TAG,"onClick fl_selectContainer");
                        if(MediaCache.getInstance(selectionKey).mediaMap != null && item.mediaInfo.bucket != null){
                            List<MediaInfo> ms = MediaCache.getInstance(selectionKey).mediaMap.get(item.mediaInfo.bucket);
                            if(StringUtils.isNotEmptyList(ms)){
                                ms.remove(item.mediaInfo);
                            }
                        }
                        for(int i=item.mediaInfo.selectNum;i<MediaCache.getInstance(selectionKey).cropped.size();i++){
                            MediaInfo info = MediaCache.getInstance(selectionKey).cropped.get(i);
                            if(info.selectNum > 0){
                                info.selectNum --;
                            }
                        }
                        MediaCache.getInstance(selectionKey).cropped.remove(item.mediaInfo);
                        item.mediaInfo.selectNum = 0;
                        if(StringUtils.isEmpty(MediaCache.getInstance(selectionKey).tag)&&MediaCache.getInstance(selectionKey).cropped.size() == 0){
                            MediaCache.getInstance(selectionKey).mode = "";
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        LogUtils2.logWithTag(TAG,"onClick root_view");
                        // While the other media type is selected, a tap does nothing, with no
                        // toast.
                        if(StringUtils.isNotEmpty(MediaCache.getInstance(selectionKey).mode) && (!MediaCache.getInstance(selectionKey).mode.equals(item.mediaInfo.type))){

                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        if(MediaCache.getInstance(selectionKey).cropped.size() >= MediaCache.getInstance(selectionKey).maxCount){
                            ToastUtils.r("最多选择"+ MediaCache.getInstance(selectionKey).maxCount +("video".equals(item.mediaInfo.type) ? "个视频" : "个图片"));
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        // Photos join the selection at once, and the badge is set in place without
                        // waiting for a rebind.
                        if(item.mediaInfo.type.equals("photo")) {
                            MediaCache.getInstance(selectionKey).cropped.add(item.mediaInfo);
                            MediaCache.getInstance(selectionKey).mode = "photo";

                            if (MediaCache.getInstance(selectionKey).mediaMap != null && item.mediaInfo.bucket != null) {
                                List<MediaInfo> ms = MediaCache.getInstance(selectionKey).mediaMap.get(item.mediaInfo.bucket);
                                if(ms == null){
                                    ms = new ArrayList<>();
                                    MediaCache.getInstance(selectionKey).mediaMap.put(item.mediaInfo.bucket,ms);
                                }
                                ms.add( item.mediaInfo);
                            }

                            item.mediaInfo.selectNum =  MediaCache.getInstance(selectionKey).cropped.size();
                            selectBox.setVisibility(View.VISIBLE);
                            selectCount.setText(""+item.mediaInfo.selectNum);
                        }else{
                            if (item.mediaInfo.duration < MediaCache.getInstance(selectionKey).minDuration) {
                                ToastUtils.r("不能选择小于" + MediaCache.getInstance(selectionKey).minDuration + "s的视频");
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                return;
                            }
                            // On devices below API 23, videos with more than 1920 × 1088 =
                            // 2,088,960 pixels are refused; a 3840 × 2160 video at 8,294,400
                            // pixels is turned away.
                            if (item.mediaInfo.width*item.mediaInfo.height >1920*1088
                                    && Build.VERSION.SDK_INT<Build.VERSION_CODES.M
                                    && getActivity()!=null){
                                ToastUtils.r("您的手机暂不支持选择该视频");
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                return;
                            }
                            if(!item.mediaInfo.videoAvaiable){
                                if(getActivity()!=null) {
                                    ToastUtils.r("该视频无法解析");
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                return;
                            }

                            selectedMedia = item.mediaInfo;
                            selectedPosition = position;

                            VideoCropActivity.showActivity(getActivity(), selectedMedia.videoPath, selectedMedia.videoClipStart, selectedMedia.videoClipEnd, selectedMedia.viewRotateDegree, selectedMedia.videoDegree, selectedMedia.videoTop,false,selectionKey,false);
                        }
                        // A size of 1 means this tap has just set the mode, so every cell's shadow
                        // changes; otherwise only the tapped row needs redrawing. A video tap
                        // leaves the size unchanged.
                        if(MediaCache.getInstance(selectionKey).cropped.size() == 1){
                            adapter.notifyDataSetChanged();
                        }else {
                            adapter.notifyItemChanged(position);
                        }
                    }
            }
            // Runs only on paths that reach the end; early returns skip the button refresh.
            refreshNextButton(AlbumSelectFragment.this);
            // Each path, early returns included, reports the click to analytics before leaving.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Static bridges on an AlbumSelectFragment: each reads, sets or calls the named member of the
     * fragment passed in.
     */
    public static void refreshNextButton(AlbumSelectFragment that) {
        that.updateNextButtonState();
    }
    public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.photo_and_video_select_inner_item_publish, parent, false);
            MediaViewHolder cellView = new MediaViewHolder(convertView);
            return cellView;
        }

        @Override
        public void onBindViewHolder(@NonNull MediaViewHolder cellView, int position) {
            // Reads the row by the holder's adapter position, not by the position argument.
            VideoDataItem item = items.get(cellView.getAdapterPosition());
            if (item.type == TYPE_HEADER) {
                return;
            }
            cellView.item = item;
            cellView.position = cellView.getAdapterPosition();
            // Resets to the placeholder first, so a recycled cell never shows the previous item's
            // image while the new one loads.
            cellView.thumbnail.setImageResource(R.drawable.placeholder_100_100);
            if ("photo".equals(item.mediaInfo.type)) {
                    cellView.selectContainer.setVisibility(View.VISIBLE);
                    cellView.videoTime.setVisibility(View.GONE);

                    ImageLoader.loadImage(getActivity(), item.mediaInfo.imagePath, R.drawable.placeholder_100_100, cellView.thumbnail);
                    // Both the selection box and the number badge show only when the photo is
                    // selected, that is, when selectNum is above 0.
                    cellView.selectBox.setVisibility(item.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                    cellView.selectCount.setVisibility(item.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                    cellView.selectCount.setText(""+item.mediaInfo.selectNum);
            } else if ("video".equals(item.mediaInfo.type)) {
                    cellView.selectContainer.setVisibility(View.GONE);
                    // Known cover and duration: the duration is shown as mm:ss. 125.4 s rounds to
                    // 125 and prints 02:05; minutes are not capped, so 3700 s prints 61:40.
                    if (StringUtils.isNotEmpty(item.mediaInfo.imagePath)&&item.mediaInfo.duration>0) {
                        ImageLoader.loadImage(getActivity(), item.mediaInfo.imagePath, R.drawable.placeholder_100_100, cellView.thumbnail);
                        cellView.videoTime.setVisibility(View.VISIBLE);
                        int duration = Math.round(item.mediaInfo.duration);
                        cellView.videoTime.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                    } else {
                        // First tries to fill in metadata on this thread, then repeats the same
                        // check before falling back to the background loader.
                        MediaMetaLoader.load(item.mediaInfo,false);
                        if (StringUtils.isNotEmpty(item.mediaInfo.imagePath)&&item.mediaInfo.duration>0) {
                            ImageLoader.loadImage(getActivity(), item.mediaInfo.imagePath, R.drawable.placeholder_100_100, cellView.thumbnail);
                            cellView.videoTime.setVisibility(View.VISIBLE);
                            int duration = Math.round(item.mediaInfo.duration);
                            cellView.videoTime.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                        } else {
                                if (item.mediaInfo.videoAvaiable) {
                                    if (thumbnailLoader == null) {
                                        thumbnailLoader = new ThumbnailLoader();
                                        // The callback posts to the main handler, so
                                        // notifyItemChanged runs on the main thread whichever
                                        // thread reports the load.
                                        thumbnailListener = new ThumbnailLoader.ThumbnailCallback() {
                                            @Override
                                            public void onLoaded(int position) {
                                                AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (recyclerView != null && adapter!=null) {
                                                            adapter.notifyItemChanged(position);
                                                        }
                                                    }
                                                });
                                            }
                                        };
                                    }
                                    ThumbnailLoader.ThumbnailTask task = new ThumbnailLoader.ThumbnailTask(item.mediaInfo,position,thumbnailListener);
                                    // Rows below position 20 are added with addTask, and later
                                    // rows are stored with putTask under their position.
                                    if (position < 20) {
                                        thumbnailLoader.addTask(task);
                                    } else {
                                        thumbnailLoader.putTask(position,task);
                                    }
                                } else {
                                    // A video that cannot be decoded keeps the placeholder and
                                    // gets no loader task.
                                    ImageLoader.loadResource(getActivity(), R.drawable.placeholder_100_100, cellView.thumbnail);
                                }

                        }
                    }
            }

            // Dims cells whose type differs from the current selection mode; an empty mode dims
            // nothing.
            if(StringUtils.isNotEmpty(MediaCache.getInstance(selectionKey).mode) && (!MediaCache.getInstance(selectionKey).mode.equals(item.mediaInfo.type))){
                cellView.shadow.setVisibility(View.VISIBLE);
            }else {
                cellView.shadow.setVisibility( View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 both for a null list and for an empty one.
            if (StringUtils.isNotEmptyList(items)) {
                return items.size();
            }
            return 0;
        }
    }

    public static String getSelectionKey(AlbumSelectFragment that) {
        return that.selectionKey;
    }

    public static String getFilterType(AlbumSelectFragment that) {
        return that.filterType;
    }

    /**
     * Returns the value it just stored.
     */
    public static boolean setDataReady(AlbumSelectFragment that, boolean dataReady) {
        that.dataReady = dataReady;
        return that.dataReady;
    }

    public static MediaAdapter getAdapter(AlbumSelectFragment that) {
        return that.adapter;
    }

    public static ConstraintLayout getEmptyLayout(AlbumSelectFragment that) {
        return that.emptyLayout;
    }

    public static TextView getEmptyMessageView(AlbumSelectFragment that) {
        return that.emptyMessage;
    }

    public static Handler getHandler(AlbumSelectFragment that) {
        return that.handler;
    }

    /**
     * Does the same work as the scroll listener when scrolling comes to rest.
     */
    public static void onScrollIdle(AlbumSelectFragment that) {
        that.loadVisibleThumbnails();
    }

    public static RecyclerView getRecyclerView(AlbumSelectFragment that) {
        return that.recyclerView;
    }

    public static String getAlbumName(AlbumSelectFragment that) {
        return that.albumName;
    }

    public static void showMessageDialog(AlbumSelectFragment that, Activity activity, String msg) {
        that.showDialog(activity, msg);
    }

    public static MediaInfo getSelectedMedia(AlbumSelectFragment that) {
        return that.selectedMedia;
    }

    /**
     * Returns the value it just stored, like setSelectedPosition below.
     */
    public static MediaInfo setSelectedMedia(AlbumSelectFragment that, MediaInfo selectedMedia) {
        that.selectedMedia = selectedMedia;
        return that.selectedMedia;
    }

    public static int setSelectedPosition(AlbumSelectFragment that, int selectedPosition) {
        that.selectedPosition = selectedPosition;
        return that.selectedPosition;
    }

    public static String getLogTag() {
        return TAG;
    }
}
