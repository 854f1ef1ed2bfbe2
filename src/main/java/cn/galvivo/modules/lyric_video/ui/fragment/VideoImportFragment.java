/*
 * Lets the user pick one video from the device's videos and previews it before moving on to
 * cutting. A background task fills a four-column grid. The first item is previewed at once if its
 * size is known; otherwise the preview waits until that item's details are probed during binding.
 * Tapping an item changes the preview, and the right top-bar button passes the chosen path to
 * VideoCutActivity. The preview loops and pauses or resumes with visibility and lifecycle. A drag
 * layout resizes the grid box as it scrolls, and a two-step first-run guide is dismissed for good
 * through a stored preference.
 */
package cn.galvivo.modules.lyric_video.ui.fragment;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.lyric_video.ui.activity.VideoCutActivity;
import cn.galvivo.modules.lyric_video.ui.view.MyScrollLayout;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import app.media3.VideoRotationUtil;
import cn.galvivo.ui.view.IjkVideoView;
import cn.galvivo.ui.view.RefreshFooterView;
import cn.galvivo.util.AppUtil;
import app.util2.ImageLoader;
import cn.galvivo.util.MediaInfoProber;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;

import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频导入片段
 */

public class VideoImportFragment extends BaseFragment implements
        View.OnClickListener,
        View.OnTouchListener,
        MyScrollLayout.ScrollListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener
{
    /** 屏幕宽 */
    private static final int SCREEN_WIDTH = MyApplication.getScreenSize().width();
    /** 预览区域最高高度 */
    private static final int PREVIEW_MAX_HEIGHT = AppUtil.dp2px(350);
    /** 预览区域的宽高比: 屏幕宽 / 预览区域最高高度 */
    private static float SCREEN_ASPECT_RATIO = SCREEN_WIDTH * 1f / PREVIEW_MAX_HEIGHT;

    /**
     * Full scroll range of the drag layout. onScrolled makes the grid box the screen height minus
     * what is left of this range: at density 3 on a 2000px-high screen, scaleHeight 0 gives 800px
     * and scaleHeight 1200 gives the full 2000px.
     */
    private int scrollRangeHeight = AppUtil.dp2px(400);
    /**
     * Distance from the top of the grid, in pixels, within which an upward finger move lets the
     * drag layout expand.
     */
    private float touchThreshold = AppUtil.dp2px(20);

    private RecyclerView recyclerView;
    private MediaAdapter adapter;
    private List<MediaInfo> mediaList;
    private IjkVideoView videoView;
    private AlbumMediaLoader mediaLoader;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holder that shows the selection marks, kept so the marks can be cleared when another item is
     * tapped.
     */
    private ItemHolder selectedHolder;
    private View recyclerBox;
    private MediaInfo currentMedia;
    /**
     * Index into mediaList of the previewed video; it is reset to 0 each time a list is loaded.
     */
    private int currentIndex;
    /**
     * Set by every pause, so the next resumePlayback restarts the video even if it was not playing
     * when paused.
     */
    private boolean pausedByStop;
    /**
     * Set when the view is torn down so a late LoadMediaTask result is ignored.
     */
    private boolean destroyed;
    /**
     * True once the first video's preview has been loaded, so a later probe of item 0 does not
     * load it a second time.
     */
    private boolean previewReady;
    /**
     * Records whether the guide was shown at creation; item taps read it to move the guide from
     * its first step to its second.
     */
    private boolean guideVisible;

    /**
     * Y of the previous touch event on the grid; -1 after a finger lifts means there is no
     * previous point.
     */
    private float lastTouchY;
    private MyScrollLayout scrollLayout;
    private RelativeLayout cover1;
    private RelativeLayout cover2;
    private RelativeLayout bottomLayout;
    private ImageView guideFinger;
    private ImageView guideKnow;
    private Button guideRightButton;
    private ImageView guideKnow1;

    public static VideoImportFragment newInstance() {
        return new VideoImportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_import, container, false);
        root.findViewById(R.id.topBarLeftBtn).setOnClickListener(this);
        root.findViewById(R.id.topBarRightBtn).setOnClickListener(this);

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Four columns; ItemHolder sizes each cell to a quarter of the screen width to match.
        gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Leaves a 1dp gap to the left of and below each cell.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = AppUtil.dp2px(1);
                outRect.bottom = outRect.left;
                outRect.right = 0;
                outRect.top = 0;
            }
        });
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(this);
        recyclerBox = root.findViewById(R.id.recycler_box);

        videoView = (IjkVideoView) root.findViewById(R.id.ijk_video_view);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);

        mediaLoader = AlbumMediaLoader.getInstance();

        scrollLayout = (MyScrollLayout) root.findViewById(R.id.root_view);
        scrollLayout.setScrollListener(this);

        //引导页
        cover1 = (RelativeLayout) root.findViewById(R.id.rl_cover1);
        cover2 = (RelativeLayout) root.findViewById(R.id.rl_cover2);
        bottomLayout = (RelativeLayout) root.findViewById(R.id.rl_bottom);
        guideFinger = (ImageView) root.findViewById(R.id.iv_guide_finger);
        guideKnow = (ImageView) root.findViewById(R.id.iv_guide_know);
        guideRightButton = (Button) root.findViewById(R.id.btn_guide_right);
        guideKnow1 = (ImageView) root.findViewById(R.id.iv_guide_know1);

        guideFinger.setOnClickListener(this);
        guideKnow.setOnClickListener(this);
        guideRightButton.setOnClickListener(this);
        guideKnow1.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        //bottomLayout高度设置为：屏幕高度-gridview剩下的高度
        int bottomH = MyApplication.getScreenSize().height()-MyApplication.getScreenSize().width()/4-AppUtil.dp2px(398);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomH);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(params);

        // The flag defaults to true, so the first step of the guide shows until the second step is
        // dismissed and the flag is stored as false.
        if(MyPreference.INSTANCE.getAttributeBoolean("video_import_guide",true)){//判断第一次启动
            //第一次启动时，显示引导图片
            this.guideVisible=true;
            this.cover1.setVisibility(View.VISIBLE);
            this.cover2.setVisibility(View.GONE);
        }else{
            this.guideVisible=false;
            this.cover1.setVisibility(View.GONE);
            this.cover2.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView, hence the null check on videoView.
        super.setUserVisibleHint(isVisibleToUser);
        if (videoView != null) {
            if (isVisibleToUser)
                resumePlayback();
            else
                pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the fragment that is visible to the user restarts playback when resumed.
        if (getUserVisibleHint()) {
            resumePlayback();
        }
    }

    /**
     * Acts only after a pause, so an ordinary visibility or resume call does not start a video
     * that was never paused.
     */
    private void resumePlayback() {
        if (pausedByStop) {
            videoView.resume();
            videoView.start();
            pausedByStop = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        pausePlayback();
    }

    /**
     * The flag is set before the isPlaying check, so resumePlayback will still call resume and
     * start afterwards.
     */
    private void pausePlayback() {
        pausedByStop = true;
        if (videoView.isPlaying())
            videoView.pause();
    }

    @Override
    public void onLazyLoad() {
        // Runs on the thread pool, so it is not queued behind other AsyncTasks on the serial
        // executor.
        new LoadMediaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requires mediaList to be loaded and currentIndex to be in range. Setting the path leads to
     * onPrepared, which starts playback.
     */
    private void loadSelectedVideo() {
        currentMedia = mediaList.get(currentIndex);
        videoView.setVideoPath(currentMedia.videoPath);
        //重新设置SufaceView尺寸
        applyVideoSize(currentMedia.width, currentMedia.height);
        //变回之前的默认状态
        scrollLayout.collapse();
    }

    /**
     * Fits the preview inside the box that is SCREEN_WIDTH wide and PREVIEW_MAX_HEIGHT high,
     * keeping the video's aspect ratio, and then rotates the view.
     */
    private void applyVideoSize(int orgWidth, int orgHeight) {
        // With either size zero the aspect ratio cannot be computed, so the view keeps its current
        // size and rotation.
        if (orgWidth != 0 && orgHeight != 0) {
            int degree = VideoRotationUtil.getVideoRotation(currentMedia.videoPath);
            float videoAspectRatio;
            // For 90 or 270 degrees the ratio is the longer side over the shorter, so it is never
            // below 1.
            if (degree == 90 || degree == 270) {
                if (orgHeight > orgWidth)
                    videoAspectRatio = 1f * orgHeight / orgWidth;
                else
                    videoAspectRatio = 1f * orgWidth / orgHeight;
            } else {
                videoAspectRatio = 1f * orgWidth / orgHeight;
            }
            int width, height;
            // Example at 1080px width and a 1050px maximum height (ratio about 1.03): a 1920x1080
            // video (1.78) is wider than the box, so it gets 1080x607; a 1080x1920 video (0.56)
            // gets 1050px height and 590px width.
            if (SCREEN_ASPECT_RATIO >= videoAspectRatio) {
                height = PREVIEW_MAX_HEIGHT;
                width = (int) (videoAspectRatio * height);
            } else {
                width = SCREEN_WIDTH;
                height = (int) (width / videoAspectRatio);
            }
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = width;
            params.height = height;
            videoView.setLayoutParams(params);

            // Keeps the rotation below 360, so for example 450 becomes 90.
            degree = degree % 360;
            videoView.setRotation(degree);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topBarLeftBtn:
                finishActivity();
                break;
            case R.id.topBarRightBtn:
                // Opens the cutter only when a video with a non-empty path is selected; otherwise
                // it shows a toast asking the user to choose an item.
                if (currentMedia != null && ValidationUtils.isStringNotEmpty(currentMedia.videoPath))
                    VideoCutActivity.launch(getContext(), currentMedia.videoPath, false);
                else
                    ToastUtil.show(getContext(), "请至少选择一项内容!");
                break;
            // First guide step: either image moves the guide on to the second step without storing
            // anything.
            case R.id.iv_guide_finger:
            case R.id.iv_guide_know:
                this.cover1.setVisibility(View.GONE);
                this.cover2.setVisibility(View.VISIBLE);
                break;
            // Second guide step: hides both overlays and stores the flag so the guide is not shown
            // again.
            case R.id.btn_guide_right:
            case R.id.iv_guide_know1:
                MyPreference.INSTANCE.setAttributeBoolean("video_import_guide",false);
                cover1.setVisibility(View.GONE);
                cover2.setVisibility(View.GONE);
                break;
        }
    }

    public void finishActivity() {
        getActivity().finish();
    }

    /**
     * Playback starts as soon as a newly set path is prepared.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        videoView.resume();
        videoView.start();
    }

    /**
     * Loops the preview by seeking back to the start when it ends.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        videoView.seekTo(0);
        videoView.start();
    }

    @Override
    public void onScrolled(int scaleHeight) {
        // scaleHeight grows as the layout scrolls, so the grid box gets taller as its top moves
        // up.
        ViewGroup.LayoutParams params = recyclerBox.getLayoutParams();
        params.height = MyApplication.getScreenSize().height() - (scrollRangeHeight - scaleHeight);
        recyclerBox.setLayoutParams(params);
    }

    /**
     * Lets the drag layout take over from the grid while the finger moves upward near the grid's
     * top edge. Returning false leaves the RecyclerView's own scrolling untouched.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof RecyclerView) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = event.getY();
                    // A positive value means the finger moved up since the last event. When there
                    // is no previous point it stays 0, so the first move after a lift never
                    // enables expanding.
                    float scaledY = 0;
                    if (lastTouchY != -1)
                        scaledY = lastTouchY - currentY;
                    lastTouchY = currentY;
                    if (currentY < touchThreshold && scaledY > 0) {
                        scrollLayout.nestedExpandEnabled = true;
                        scrollLayout.expandOnFling = true;
                    } else {
                        scrollLayout.nestedExpandEnabled = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On lift the drag layout settles to a resting state, and the flags are
                    // cleared so the next gesture starts fresh.
                    scrollLayout.settle();
                    lastTouchY = -1;
                    scrollLayout.nestedExpandEnabled = false;
                    scrollLayout.expandOnFling = false;
                    break;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before playback is released so a pending load result does not touch the released
        // player.
        destroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release();
        }
    }

    /**
     * The data rows come first and one extra footer row comes last. With no videos there are no
     * rows, not even the footer.
     */
    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0)
                return new ItemHolder(
                        LayoutInflater.from(getContext()).inflate(R.layout.item_video_import, parent, false));
            else if (viewType == 1)
                return new FooterHolder(new RefreshFooterView(getContext()));
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is the footer (type 1); every other position is a video cell (type
            // 0).
            return position == adapter.getItemCount() - 1 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemHolder) {
                final ItemHolder itemHolder = (ItemHolder) holder;
                // Records which bound holder shows the current item so a later tap can clear its
                // marks.
                if (position == currentIndex)
                    selectedHolder = itemHolder;
                // Holders are reused, so the old image and tag are cleared before the new item is
                // shown.
                itemHolder.thumnail.setImageResource(R.drawable.placeholder_100_100);
                itemHolder.thumnail.setTag(R.id.tag_first, null);
                if (currentIndex == itemHolder.getAdapterPosition()) {
                    itemHolder.selectIcon.setVisibility(View.VISIBLE);
                    itemHolder.playIcon.setVisibility(View.VISIBLE);
                    itemHolder.shadeView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.selectIcon.setVisibility(View.GONE);
                    itemHolder.playIcon.setVisibility(View.GONE);
                    itemHolder.shadeView.setVisibility(View.GONE);
                }
                // Details are incomplete if the thumbnail path is empty or the duration, width or
                // height is not positive. Such an item is probed on a new thread, and the result
                // is applied on the main thread.
                if (position < mediaList.size()) {
                    final MediaInfo media = mediaList.get(itemHolder.getAdapterPosition());
                    if (!ValidationUtils.isStringNotEmpty(media.imagePath)
                            || media.duration <= 0 || media.width <= 0 || media.height <= 0) {//信息不合法
                        //等待探测
                        itemHolder.thumnail.setTag(R.id.tag_first, media.videoPath);
                        // isRunning stops a second probe from starting for the same item while one
                        // is under way.
                        if (!media.isRunning) {
                            new Thread(new Runnable() {
                                MediaInfo info;

                                @Override
                                public void run() {
                                    info = media;
                                    info.isRunning = true;
                                    //探测
                                    MediaInfoProber.probe(info);
                                    //UI线程
                                    MyApplication.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //探测结束
                                            info.isRunning = false;
                                            //探测完成后某个item可能已经被onBindViewHolder了
                                            Object tag = itemHolder.thumnail.getTag(R.id.tag_first);
                                            if (tag != null && tag.equals(info.videoPath)) {//该holder不是新加的
                                                ImageLoader.loadResizedImage(getContext(),
                                                        info.imagePath, R.drawable.placeholder_100_100,
                                                        itemHolder.itemSize, itemHolder.itemSize, itemHolder.thumnail);
                                                if (info.duration > 0) {//信息合法
                                                    itemHolder.durationView.setVisibility(View.VISIBLE);
                                                    int duration = Math.round(info.duration);
                                                    // Shows minutes and seconds from rounded seconds,
                                                    // e.g. 125.4 becomes 125 and then "02:05". Minutes
                                                    // are not capped, so 3700 seconds shows "61:40".
                                                    itemHolder.durationView.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                                                }

                                                //预览相应操作
                                                if (currentIndex == 0 && !previewReady && position == 0) {
                                                    previewReady = true;
                                                    loadSelectedVideo();
                                                }
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    } else {//信息合法
                        itemHolder.thumnail.setTag(R.id.tag_first, media.videoPath);
                        ImageLoader.loadResizedImage(getContext(), media.imagePath, R.drawable.placeholder_100_100,
                                itemHolder.itemSize, itemHolder.itemSize, itemHolder.thumnail);
                        itemHolder.durationView.setVisibility(View.VISIBLE);
                        int duration = Math.round(media.duration);
                        itemHolder.durationView.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // One more than the list size to make room for the footer.
            return mediaList != null && !mediaList.isEmpty() ? mediaList.size() + 1 : 0;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer spans the whole row; each video takes one column.
                    return getItemViewType(position) == 1 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumnail, selectIcon, playIcon;
        private TextView durationView;
        private View shadeView;
        private int itemSize;

        public ItemHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams holderParams = itemView.getLayoutParams();
            thumnail = (ImageView) itemView.findViewById(R.id.item_img);
            selectIcon = (ImageView) itemView.findViewById(R.id.item_select);
            durationView = (TextView) itemView.findViewById(R.id.item_duration);
            playIcon = (ImageView) itemView.findViewById(R.id.img_video_play);
            shadeView = itemView.findViewById(R.id.view_shade);
            // A quarter of the screen width plus 1dp, so a 1080px screen at density 3 gives (1080
            // + 3) / 4 = 270px square cells.
            itemSize = (int) ((MyApplication.getScreenSize().width() + AppUtil.dp2px(1)) / 4.0d);
            holderParams.width = itemSize;
            holderParams.height = itemSize;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            //引導頁邏輯
            if(guideVisible && cover1.getVisibility()==View.VISIBLE){
                cover1.setVisibility(View.GONE);
                cover2.setVisibility(View.VISIBLE);
            }

            int position = getAdapterPosition();
            // Does nothing when the current item is tapped again or when the position lies past
            // the list.
            if (currentIndex != position && position < mediaList.size()) {
                currentIndex = position;
                loadSelectedVideo();
                // Clears the marks on the previous selection before marking this holder.
                if (selectedHolder != null) {
                    selectedHolder.selectIcon.setVisibility(View.GONE);
                    selectedHolder.playIcon.setVisibility(View.GONE);
                    selectedHolder.shadeView.setVisibility(View.GONE);
                }
                //重置
                selectedHolder = this;
                selectIcon.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                shadeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            // Gives the footer row a fixed 50dp height.
            super(itemView);
            ((RefreshFooterView) itemView).setFooterHeight(AppUtil.dp2px(50));
        }
    }

    private class LoadMediaTask extends AsyncTask<String, Void, Boolean> {
        private List<MediaInfo> loaded;

        @Override
        protected Boolean doInBackground(String... params) {
            // The media query runs off the main thread; onPostExecute then applies the result on
            // the main thread.
            loaded = mediaLoader.loadVideos();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // The result is dropped if the view is gone or no videos were found, so the grid stays
            // empty and dragging stays off.
            if (!destroyed && loaded != null && !loaded.isEmpty()) {
                mediaList = loaded;
                scrollLayout.dragEnabled = true;
                currentIndex = 0;
                MediaInfo firstVideo = mediaList.get(0);
                // The preview starts now only if the first video's size is known; otherwise
                // previewReady stays false and item 0's probe starts it later.
                if (firstVideo != null && firstVideo.width > 0 && firstVideo.height > 0) {
                    previewReady = true;
                    loadSelectedVideo();
                } else {
                    previewReady = false;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
