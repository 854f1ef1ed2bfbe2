/*
 * Shows a square three-column grid of photos and/or videos from the shared media cache and opens
 * the crop screen for a tapped cell. loadMedia runs on a worker thread that waits for the hosting
 * PhotoSelectActivity to finish loading albums. It then filters the chosen album by mediaType and
 * posts the new list to the main thread, which swaps items and toggles the empty view. Binding
 * loads each thumbnail; a video without a cover or duration goes to MediaMetaLoader first, then to
 * a shared ThumbnailLoader whose callback refreshes the cell. EventBus messages switch the album,
 * which reloads the grid, or record a selection in the per-bucketTag MediaCache.
 */
package cn.galvivo.module_publish.fragment;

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

import cn.galvivo.basics.BaseFragment;
import cn.galvivo.R;
import cn.galvivo.module_publish.activity.PhotoCropActivity;
import cn.galvivo.module_publish.activity.PhotoSelectActivity;
import cn.galvivo.module_publish.itemdecoration.AlbumDecoration;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.module_publish.model.bean.SelectPhotoAndVideoEvent;
import cn.galvivo.module_publish.model.bean.VideoDataItem;

import app.publish.media.MediaCache;
import model.text.TextHolder;
import thumb.MediaMetaLoader;
import thumb.ThumbnailLoader;
import app.util2.AppContext;
import app.util2.ImageLoader;
import app.util2.LogUtils2;
import app.util2.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoSelectFragment extends BaseFragment {
    public String album;
    public RecyclerView recyclerView;
    public List<VideoDataItem> items;
    public PhotoAdapter adapter;
    /**
     * Filter for loadMedia: an item is kept when its type equals this value, or for every item
     * when it is "all". It also picks the empty-state text.
     */
    public String mediaType = "photo";
    public TextView emptyText;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the worker in loadMedia
     * can post its result back to that thread before touching items or views.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };
    public ConstraintLayout emptyLayout;
    public GridLayoutManager layoutManager;
    public Map<String, List<MediaInfo>> albumMap = new HashMap<>();
    public static String TAG = "AlbumSelectFragment ===============";

    /**
     * Set elsewhere; when non-null, a SelectPhotoAndVideoEvent adds this media to the cache
     * selection and refreshes the cell at selectedPosition.
     */
    public MediaInfo selectedMedia;
    public int selectedPosition;
    public List<Object> extraItems = new ArrayList<>();
    /**
     * Header items bind to nothing, and loadMedia only ever creates TYPE_MEDIA items.
     */
    public static int TYPE_HEADER = 1;
    public static int TYPE_MEDIA = 2;
    // 图片剪裁的比例
    public double ratio = 1;
    // 剪裁模式
    public int cropMode;
    public String origin = "";
    public String fromTag = "";
    /**
     * Becomes true once the first loadMedia result has been posted; setUserVisibleHint refreshes
     * only after that.
     */
    public boolean loaded;
    public String bucketTag = "";
    /**
     * Side of one square cell, set in onCreateView before any holder is created; the holder
     * constructor and the image decode size both read it.
     */
    public int itemSize;

    public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        @Override
        public int getItemCount() {
            // Before loadMedia posts its first list, items is null and the grid shows nothing.
            int count = 0;
            if (StringUtils.isCollectionNotEmpty(items)) {
                count = items.size();
            }
            return count;
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.photo_and_video_select_inner_item_publish, parent, false);
            PhotoViewHolder holder = new PhotoViewHolder(view);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The stored type is returned as the view type, but onCreateViewHolder inflates the
            // same layout for every type.
            return items.get(position).type;
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            // The item is looked up by the holder's current adapter position, while the thumbnail
            // task below is keyed by the position argument.
            VideoDataItem videoDataItem = items.get(holder.getAdapterPosition());
            if (videoDataItem.type == TYPE_HEADER) {
                return;
            }
            holder.item = videoDataItem;
            holder.position = holder.getAdapterPosition();

            // Holders are recycled, so the placeholder is set first; otherwise the previous cell's
            // image would show until the new load finishes.
            holder.thumbImage.setImageResource(R.drawable.placeholder_100_100);
            if ("photo".equals(videoDataItem.mediaInfo.type)) {
                holder.videoTime.setVisibility(View.GONE);
                ImageLoader.loadImageWithSizeAndCrop(getActivity(), videoDataItem.mediaInfo.imagePath, R.drawable.placeholder_100_100, itemSize, itemSize, holder.thumbImage);
                // selectNum holds the 1-based order in which the item was selected, so zero means
                // unselected and hides the counter overlay.
                holder.selectLayout.setVisibility(videoDataItem.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.selectCount.setText("" + videoDataItem.mediaInfo.selectNum);
            } else if ("video".equals(videoDataItem.mediaInfo.type)) {
                holder.selectLayout.setVisibility(videoDataItem.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.selectCount.setText("" + videoDataItem.mediaInfo.selectNum);
                if (StringUtils.isStringNotBlank(videoDataItem.mediaInfo.imagePath) && videoDataItem.mediaInfo.duration > 0) {
                    // 已经有缩略图
                    ImageLoader.loadImageWithSizeAndCrop(getActivity(), videoDataItem.mediaInfo.imagePath, R.drawable.placeholder_100_100, itemSize, itemSize, holder.thumbImage);
                    holder.videoTime.setVisibility(View.VISIBLE);
                    // Duration is rounded to whole seconds before splitting: 125.6 becomes 126,
                    // which is 2 minutes and 6 seconds, shown as 02:06.
                    int second = Math.round(videoDataItem.mediaInfo.duration);
                    int minute = second / 60;
                    second = second % 60;
                    holder.videoTime.setText(String.format(Locale.CHINA, "%02d:%02d", minute, second));
                } else {
                    // 尝试重新获取封面和时长
                    MediaMetaLoader.loadMeta(videoDataItem.mediaInfo, false);
                    // loadMeta runs synchronously here, so the same check is repeated to see
                    // whether it filled in the cover path and duration.
                    if (StringUtils.isStringNotBlank(videoDataItem.mediaInfo.imagePath) && videoDataItem.mediaInfo.duration > 0) {

                        // 已经有缩略图
                        ImageLoader.loadImageWithSizeAndCrop(getActivity(), videoDataItem.mediaInfo.imagePath, R.drawable.placeholder_100_100, itemSize, itemSize, holder.thumbImage);
                        holder.videoTime.setVisibility(View.VISIBLE);
                        int second = Math.round(videoDataItem.mediaInfo.duration);
                        int minute = second / 60;
                        second = second % 60;
                        holder.videoTime.setText(String.format(Locale.CHINA, "%02d:%02d", minute, second));
                    } else {
                        // A video not flagged as available gets only the placeholder and is never
                        // queued for a thumbnail.
                        if (videoDataItem.mediaInfo.videoAvaiable) {
                            // One loader and one callback are created lazily on the first video
                            // that needs them and are shared by every later bind.
                            // preloadVisibleVideos does nothing while the loader is still null.
                            if (thumbnailLoader == null) {
                                thumbnailLoader = new ThumbnailLoader();
                                loadListener = new ThumbnailLoader.ThumbnailCallback() {
                                    @Override
                                    public void onLoaded(int index) {
                                        // onLoaded is relayed to the main handler before touching
                                        // the adapter. The null checks drop results that arrive
                                        // when there is no list or adapter.
                                        AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (recyclerView == null || adapter == null) {
                                                    return;
                                                }
                                                adapter.notifyItemChanged(index);
                                            }
                                        });
                                    }
                                };
                            }

                            ThumbnailLoader.ThumbnailTask thumbnailTask = new ThumbnailLoader.ThumbnailTask(videoDataItem.mediaInfo, position, loadListener);
                            // Positions 0 to 19 are submitted at once. Later ones are parked under
                            // their position, the same index preloadVisibleVideos passes to load
                            // once scrolling stops over them; position 25, for example, waits
                            // until it is visible at rest.
                            if (position < 20) {
                                thumbnailLoader.submit(thumbnailTask);
                            } else {
                                thumbnailLoader.putPending(position, thumbnailTask);
                            }
                        } else {
                            ImageLoader.loadResourceId(getActivity(), R.drawable.placeholder_100_100, holder.thumbImage);
                        }
                    }

                }
            }
        }
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setBucketTag(String bucketTag) {
        this.bucketTag = bucketTag;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbImage;
        public FrameLayout selectLayout;
        public VideoDataItem item;
        public TextView selectCount;
        public TextView videoTime;
        public int position;
        public View shadow;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            View rootView = itemView.findViewById(R.id.root_view);

            // The inflated item's layout params are resized to itemSize by itemSize and applied to
            // the root view, making every cell square.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.height = itemSize;
            lp.width = itemSize;
            rootView.setLayoutParams(lp);
            rootView.setOnClickListener(this);

            thumbImage = itemView.findViewById(R.id.item_img);

            // The selection overlay is stretched to the full cell. onClick only acts on root_view,
            // so taps landing on the overlay start nothing.
            selectLayout = itemView.findViewById(R.id.fl_select);
            ViewGroup.LayoutParams selectParams = selectLayout.getLayoutParams();
            selectParams.height = itemSize;
            selectParams.width = itemSize;
            selectLayout.setLayoutParams(selectParams);
            selectLayout.setOnClickListener(this);
            selectCount = itemView.findViewById(R.id.tv_select_count);
            videoTime = itemView.findViewById(R.id.video_time);
            shadow = itemView.findViewById(R.id.shadow);
        }

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.root_view) {
                // The host must be a PhotoSelectActivity; its mUpload value goes to the crop
                // screen with the ratio, mode, origin, fromTag and bucketTag set through the
                // setters above.
                PhotoSelectActivity activity = (PhotoSelectActivity) getActivity();
                LogUtils2.logWithTag(TAG, "onClick, videoDataItem.mediaInfo.width = " + item.mediaInfo.width + ", videoDataItem.mediaInfo.height = " + item.mediaInfo.height);
                PhotoCropActivity.showActivity(getActivity(), item.mediaInfo.imagePath, ratio, cropMode, activity.mUpload, origin, fromTag, bucketTag);
            }
        }
    }
    public ThumbnailLoader.ThumbnailCallback loadListener;

    public ThumbnailLoader thumbnailLoader;


    public final void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_albumTab);
        // Three columns, matching the one-third-width itemSize computed in onCreateView.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Thumbnails for visible videos are requested only when scrolling comes to rest,
                // not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    preloadVisibleVideos();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        AlbumDecoration decoration = new AlbumDecoration();
        recyclerView.addItemDecoration(decoration);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty_msg);
        emptyLayout = (ConstraintLayout) rootView.findViewById(R.id.cl_empty);
    }


    /**
     * Each call starts a new thread. Overlapping calls, such as a quick album switch, each post
     * their own list, and whichever posts last becomes items.
     */
    public final void loadMedia() {
        // The worker fills a fresh list, which replaces the old one in the final post together
        // with notifyDataSetChanged.
        final List<VideoDataItem> newItems = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity is read on the worker thread, which then polls mLoadFinish every
                // 200 ms. An interrupt is only logged and the wait goes on.
                PhotoSelectActivity a = ((PhotoSelectActivity) getActivity());
                // 等待相册数据加载完成
                while (!a.mLoadFinish) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                List<MediaInfo> mediaInfos = null;
                // A blank album or "全部" selects the full list; any other name is looked up in the
                // album map, and an unknown name yields null.
                if (StringUtils.isStringNotBlank(album)) {
                    if (album.equals("全部")) {
                        mediaInfos = MediaCache.allMediaList;
                    } else {
                        Map<String, List<MediaInfo>> albumMediaMap = MediaCache.albumMediaMap;
                        if (albumMediaMap != null) {
                            mediaInfos = albumMediaMap.get(album);
                        }
                    }
                } else {
                    mediaInfos = MediaCache.allMediaList;
                }
                // With no media at all, the list stays empty and the empty view is shown.
                if (StringUtils.isCollectionEmpty(mediaInfos)) {
                    mediaInfos = new ArrayList<>();
                }
                for (int i = 0; i < mediaInfos.size(); i++) {
                    // With mediaType "video", a list of 3 photos and 2 videos yields 2 items,
                    // while "all" yields all 5.
                    if (mediaType.equals(mediaInfos.get(i).type) || mediaType.equals("all")) {
                        VideoDataItem dataItem = new VideoDataItem();
                        dataItem.type = TYPE_MEDIA;
                        dataItem.mediaInfo = mediaInfos.get(i);
                        newItems.add(dataItem);
                    }
                }

                // Assigning items and notifying happen together on the handler's thread, so the
                // adapter never sees a half-built list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        items = newItems;
                        loaded = true;
                        adapter.notifyDataSetChanged();
                        if (StringUtils.isCollectionEmpty(items)) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            // The generic text is set first and then replaced for "all", "photo"
                            // or "video"; any other mediaType keeps the generic message.
                            emptyText.setText("没有内容");
                            if (StringUtils.isStringNotBlank(mediaType)) {
                                switch (mediaType) {
                                    case "all":
                                        emptyText.setText("没有内容");
                                        break;

                                    case "photo":
                                        emptyText.setText("没有照片");
                                        break;

                                    case "video":
                                        emptyText.setText("没有视频");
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
     * Asks the thumbnail loader for every visible, available video that still lacks a cover path
     * or a positive duration. Nothing runs until the layout manager exists and a bind has created
     * the loader.
     */
    public final void preloadVisibleVideos() {
        if (layoutManager == null) {
            return;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // A range needs at least two visible positions; when nothing is laid out, both positions
        // are NO_POSITION and the loop is skipped.
        if (lastVisiblePosition > firstVisiblePosition && thumbnailLoader != null) {
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                VideoDataItem videoDataItem = items.get(i);
                if (videoDataItem.mediaInfo != null && "video".equals(videoDataItem.mediaInfo.type)) {
                    MediaInfo info = videoDataItem.mediaInfo;
                    if (!info.videoAvaiable) {
                        continue;
                    }
                    if (!StringUtils.isStringNotBlank(info.imagePath) || info.duration <= 0) {
                        // 还没有缩略图或时长，加载当前可见的视频
                        thumbnailLoader.load(i);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_select, container, false);
        // Four pixels are taken off the screen width before dividing by three; on a 1080-pixel
        // screen each cell is 1076 / 3 = 358 pixels.
        itemSize = (getResources().getDisplayMetrics().widthPixels - 4) / 3;
        initViews(rootView);
        // The first load starts as soon as the views exist; later loads come from album-change
        // events.
        loadMedia();
        return rootView;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder holder) {
        // The event's text becomes the album name, and the grid reloads from the cache for that
        // album.
        album = holder.text;
        loadMedia();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is shown again after a load, the grid is rebound so selection counters
        // changed elsewhere are redrawn.
        if (isVisibleToUser && loaded) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event) {
        // Scrolling to the top does not depend on the selection handling below; one event can do
        // both.
        if ("scrolltoTop".equals(event.getMsg())) {
            recyclerView.scrollToPosition(0);
        }
        if (selectedMedia != null) {
            // For a video event, the clip settings from the event replace the media's fields. Both
            // sizes are file lengths in bytes, cast to int.
            if ("video".equals(event.type)) {
                selectedMedia.videoTempPath = null;
                selectedMedia.imageTempPath = event.videoThumbPath;
                selectedMedia.imageTempSize = (int) new File(selectedMedia.imageTempPath).length();
                selectedMedia.viewRotateDegree = event.videoRotateDegree;
                selectedMedia.videoClipStart = event.start;
                selectedMedia.videoClipEnd = event.end;
                selectedMedia.videoDegree = event.videoDegree;
                selectedMedia.videoBitRate = event.videoBitRate;
                selectedMedia.videoFrameRate = event.videoFrameRate;
                selectedMedia.width = event.videoWidth;
                selectedMedia.height = event.videoHeight;
                selectedMedia.duration = event.videoDuration;
                selectedMedia.videoTop = event.videoTop;
                selectedMedia.videoPath = event.videoFilepath;
                selectedMedia.size = (int) new File(selectedMedia.videoPath).length();
            }
            // The contains check stops a media from being selected twice. A new selection is also
            // added to the mediaMap list for its bucket, which is created when absent.
            if (!MediaCache.getInstance(bucketTag).selected.contains(selectedMedia)) {
                MediaCache.getInstance(bucketTag).selected.add(selectedMedia);
                if (MediaCache.getInstance(bucketTag).mediaMap != null && selectedMedia.bucket != null) {
                    List<MediaInfo> infos = MediaCache.getInstance(bucketTag).mediaMap.get(selectedMedia.bucket);
                    if (infos == null) {
                        infos = new ArrayList<>();
                        MediaCache.getInstance(bucketTag).mediaMap.put(selectedMedia.bucket, infos);
                    }
                    infos.add(selectedMedia);
                }
                // The order number is the selection size after the add, so the first selected
                // media shows 1 and the third shows 3.
                selectedMedia.selectNum = MediaCache.getInstance(bucketTag).selected.size();
                if (adapter != null) {
                    // Only the cell at selectedPosition is rebound; the other counters stay as
                    // they were.
                    adapter.notifyItemChanged(selectedPosition);
                }
            }
        }
    }
}
