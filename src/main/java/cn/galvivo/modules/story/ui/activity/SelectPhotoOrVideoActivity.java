/*
 * Shows the device's photos or videos, chosen by the type extra, as a vertical list of day
 * sections, each holding a three-column grid. The user can preview one item or, in multi-select
 * mode, pick up to 9 photos. loadData groups sorted media by day on a background thread and hands
 * the sections to the outer adapter; each outer row owns an inner grid adapter. Selection lives in
 * selectMediaList, whose order gives each MediaInfo's 1-based selectNum, and in innerHolderMap,
 * which finds bound holders so badges can be renumbered. Confirming posts the photos in a
 * StoryResEvent, and any StoryResEvent closes this screen.
 */
package cn.galvivo.modules.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSelectInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.story.model.bean.StoryItem;
import cn.galvivo.modules.story.model.bean.StoryPhoto;
import cn.galvivo.modules.story.model.event.StoryResEvent;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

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

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;

public class SelectPhotoOrVideoActivity extends BaseActivity{
    /**
     * Intent extra keys read in onCreate; PHOTOTYPE and VIDEOTYPE are the accepted values of the
     * TYPE extra, and any other value leaves the title unset and loads no media.
     */
    public static final String TYPE = "type";
    public static final String MULTI = "multi";
    public static final String DURATION = "duration";
    public static final String PHOTOTYPE = "photo";
    public static final String VIDEOTYPE = "video";
    private TopBar topBar;
    /**
     * Outer list: one row per day section, each row holding its own inner grid of media.
     */
    private XBaseView<MediaSelectInfo, PhotoAndVideoSelectAdapter.PhotoAndVideoSelectViewHolder> mediaListView;
    private BlankView blankView;

    private TextView confirmButton;

    public String type;
    private boolean multiSelect = false;
    private AlbumMediaLoader presenter;
    /**
     * Day key in yyyy-MM-dd form mapped to that day's media, filled in loadData's background pass
     * and read when the sections are built.
     */
    private Map<String, List<MediaInfo>> dateMediaMap = new HashMap<String, List<MediaInfo>>();
    /**
     * Sections in display order, newest day first; this list is what the outer adapter shows.
     */
    private List<MediaSelectInfo> mediaSelectInfos = new ArrayList<MediaSelectInfo>();
    //已选数据
    public List<MediaInfo> selectMediaList;
    /**
     * Selected photos grouped by their bucket; entries are added on select and removed on
     * deselect, alongside selectMediaList.
     */
    public Map<String, List<MediaInfo>> selectedMediaMap;
    //用于更新显示已选状态序号
    private Map<String,PhotoAndVideoSelectInnerAdapter.PhotoAndVideoSelectInnerViewHolder> innerHolderMap = new HashMap<String, PhotoAndVideoSelectInnerAdapter.PhotoAndVideoSelectInnerViewHolder>();

    @Override
    public void onBackPressed() {
        finish();
    }

    private float duration;
    private MyLinearLayoutManager layoutManager;

    /**
     * The finish flag picks the launch path: true hands the intent to
     * PushJumpHandler.launchIntent, false starts it directly from the given context.
     */
    public static void showActivity(Context context, String type, float duration, boolean multiSelect, boolean finish) {
        Intent intent = new Intent(context, SelectPhotoOrVideoActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(MULTI, multiSelect);
        intent.putExtra(DURATION, duration);
        if (finish) {
            PushJumpHandler.launchIntent(context,intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: extras are read before initView because initView branches on
        // multiSelect, the title is set only after initView has found topBar, and loadData runs
        // last because its result is pushed into the adapter that initView installs.
        Renderer.setup();
        EventBus.getDefault().register(this);
        setContentView(R.layout.story_select_photo_or_video_activity);
        type = getIntent().getStringExtra(TYPE);
        multiSelect = getIntent().getBooleanExtra(MULTI,false);
        // Duration defaults to 5 when absent and is only forwarded to the video preview in
        // single-select mode.
        duration = getIntent().getFloatExtra(DURATION, 5);
        if (ValidationUtils.isStringEmpty(type)) {
            finish();
        }
        presenter = AlbumMediaLoader.getInstance();
        initView();
        if (VIDEOTYPE.equals(type)) {
            topBar.setTitle("选择视频");
        } else if (PHOTOTYPE.equals(type)) {
            topBar.setTitle("选择图片");
        }
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        topBar = (TopBar) findViewById(R.id.topBar);

        mediaListView = (XBaseView) findViewById(R.id.media_list_view);

        confirmButton = (TextView) findViewById(R.id.confirm);
        // The confirm button exists only in multi-select mode; it starts at a count of 0 and stays
        // hidden in single-select mode, where a tap opens a preview instead.
        if (multiSelect) {
            setConfirmCountText(0);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting requires at least one selected photo; the list is created lazily on
                    // the first tap, so it is null until then and the toast path is taken.
                    if (ValidationUtils.isCollectionNotEmpty(selectMediaList)) {
                        //发送已选图片
                        postSelectedStories();
                        finish();
                    } else {
                        ToastUtils2.showShortToast(SelectPhotoOrVideoActivity.this, "请选择图片");
                    }
                }
            });

        } else {
            confirmButton.setVisibility(View.GONE);
        }
        PhotoAndVideoSelectAdapter adapter = new PhotoAndVideoSelectAdapter();
        // Kept as a field so isPositionVisible can ask which outer rows are on screen.
        layoutManager = new MyLinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        mediaListView.getRecyclerView().setLayoutManager(layoutManager);
        mediaListView.setUnifyListener(adapter);
        mediaListView.setPullRefreshEnable(false);
        blankView = (BlankView) findViewById(R.id.blankView);
        blankView.setPullRefreshEnable(false);
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Runs on the thread pool executor so the media query and grouping stay off the UI thread;
        // the results are written into the fields and only read back in onPostExecute on the UI
        // thread.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... paramArray) {
                List<MediaInfo> mediaList = null;
                if (VIDEOTYPE.equals(type)) {
                    // Videos and photos come from different loader calls; with any other type
                    // mediaList stays null and the empty check below ends the task, leaving the
                    // blank view to show.
                    mediaList = presenter.getVideosSorted();
                } else if (PHOTOTYPE.equals(type)) {
                    mediaList = presenter.loadSortedImages();
                }

                if (ValidationUtils.isCollectionEmpty(mediaList)) {
                    return null;
                }

                String todayKey = null;
                String yesterdayKey = null;
                for (int i = 0, mlen = mediaList.size(); i < mlen; i++) {
                    MediaInfo info = mediaList.get(i);
                    //按照日期划分
                    Date date = info.date_modified;
                    // "Today" and "yesterday" compare the full "yyyy-MM-dd" date key. Yesterday is
                    // the day before today, which on 1 January is 31 December.
                    Calendar calendar = Calendar.getInstance();
                    String todayStr = DateUtils.formatDateWithPattern(calendar.getTime(),"yyyy-MM-dd");
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    String yesterdayStr = DateUtils.formatDateWithPattern(calendar.getTime(),"yyyy-MM-dd");
                    String key = DateUtils.formatDateWithPattern(date,"yyyy-MM-dd");
                    // todayKey and yesterdayKey are set only when at least one item falls on that
                    // day, which is why the labelling loop checks them for emptiness first.
                    if (key.equals(todayStr)) {
                        todayKey = key;
                    } else if (key.equals(yesterdayStr)) {
                        yesterdayKey = key;
                    }
                    List<MediaInfo> infoList;
                    // Items of the same day share one list; because mediaList arrives sorted, each
                    // day's list keeps that order.
                    if (dateMediaMap.get(key) != null) {
                        infoList = dateMediaMap.get(key);
                    } else {
                        infoList = new ArrayList<>();
                        dateMediaMap.put(key, infoList);
                    }
                    infoList.add(info);
                }
                //按照key值逆序排序
                List<String> keys = new ArrayList<String>();
                keys.addAll(dateMediaMap.keySet());
                // Reverse string order puts the newest day first: the fixed-width year-month-day
                // key compares character by character in the same order as time, so a later day's
                // key is greater.
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o2.compareTo(o1);
                    }
                });

                //格式为总体外层一个日期字符串与其对应的媒体列表，内层一条媒体信息列表组合的list，
                for (int j = 0; j < keys.size(); j++) {
                    MediaSelectInfo selectInfo = new MediaSelectInfo();
                    //是否为当天
                    String ktmp = keys.get(j);
                    // Today's and yesterday's sections are labelled with the words for "today" and
                    // "yesterday"; every other section shows its raw yyyy-MM-dd key.
                    if (ValidationUtils.isStringNotEmpty(todayKey) && ktmp.equals(todayKey)) {
                        selectInfo.date = "今天";
                    } else if (ValidationUtils.isStringNotEmpty(yesterdayKey) && ktmp.equals(yesterdayKey)) {
                        selectInfo.date = "昨天";
                    } else {
                        selectInfo.date = ktmp;
                    }
                    selectInfo.mediaInfos = dateMediaMap.get(ktmp);
                    //记录外层位置
                    for (int k = 0; k < selectInfo.mediaInfos.size(); k++) {
                        MediaInfo mediaInfo = selectInfo.mediaInfos.get(k);
                        // Each item records its section index and its index inside the section;
                        // these form the "outer-inner" key used by innerHolderMap and
                        // updateSelection.
                        mediaInfo.outerPos = j;
                        mediaInfo.innerPos = k;
                    }
                    mediaSelectInfos.add(selectInfo);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // The data is set even when empty so the list is cleared, and the blank view is
                // then shown with a type-specific message, falling back to the generic text for an
                // unknown type.
                mediaListView.getItemAdapter().setData(mediaSelectInfos);
                if (ValidationUtils.isCollectionEmpty(mediaSelectInfos)) {
                    blankView.setVisibility(View.VISIBLE);
                    blankView.setBlankText("没有内容", true);
                    if (ValidationUtils.isStringNotEmpty(type)) {
                        switch (type) {
                            case PHOTOTYPE:
                                blankView.setBlankText("没有照片", true);
                                break;
                            case VIDEOTYPE:
                                blankView.setBlankText("没有视频", true);
                                break;
                        }
                    }
                } else {
                    blankView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register in onCreate; the loader comes from
        // getInstance and is released on every destroy of this screen.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StoryResEvent event) {
        finish();
    }

    //设置确定数
    private void setConfirmCountText(int count) {
        // The maximum of 9 matches the limit checked in the inner holder's click handler.
        String text = "确定(" + count + "/" + 9 + ")";
        SpannableString spannableString = new SpannableString(text);
        // Only the character at index 3 is colored, the first digit of the count: in 确定(5/9) that
        // is the 5.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FDFF00")), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        confirmButton.setText(spannableString);
    }

    //将已选图片作为故事条目发送出去
    private void postSelectedStories() {
        List<StoryItem> p3StoryItems = new ArrayList<StoryItem>();
        // Items follow selection order, and each becomes a photo story item holding only the local
        // image path.
        for (MediaInfo info : selectMediaList) {
            StoryItem item = new StoryItem();
            item.type = "phototype";
            item.storyPhoto = new StoryPhoto();
            item.storyPhoto.localPath = info.imagePath;
            p3StoryItems.add(item);
        }
        StoryResEvent event = new StoryResEvent("");
        event.storyItemList = p3StoryItems;
        EventBus.getDefault().post(event);
    }

    private class PhotoAndVideoSelectAdapter extends BaseItemAdapter<MediaSelectInfo, PhotoAndVideoSelectAdapter.PhotoAndVideoSelectViewHolder> {

        @Override
        public int getLayoutId() {
            return R.layout.story_media_select_outer_item;
        }

        @Override
        public PhotoAndVideoSelectViewHolder createHolder(View v, boolean isItem) {
            return new PhotoAndVideoSelectViewHolder(v, isItem);
        }

        @Override
        public void bindItem(PhotoAndVideoSelectViewHolder holder, int position, MediaSelectInfo info, int type) {
            // The row's position and grid manager are handed to the inner adapter before its data
            // is set, so the inner binds that follow see the correct section index and grid for
            // visibility checks.
            holder.dateView.setText(info.date);
            holder.innerAdapter.setOuterPosition(position);
            holder.innerAdapter.setGridLayoutManager(holder.gridLayoutManager);
            holder.innerRecyclerView.getItemAdapter().setData(info.mediaInfos);
        }

        @Override
        public void onItemClick(View v, MediaSelectInfo mediaSelectInfo) {

        }

        @Override
        public Context getContext() {
            return activity;
        }

        public class PhotoAndVideoSelectViewHolder extends XBaseViewHolder {
            private TextView dateView;
            private BaseRecyclerView innerRecyclerView;
            private PhotoAndVideoSelectInnerAdapter innerAdapter;
            private GridLayoutManager gridLayoutManager;

            /**
             * Only item views get an inner grid; header or footer holders, where isItem is false,
             * leave every field null.
             */
            public PhotoAndVideoSelectViewHolder(View itemView,boolean isItem) {
                super(itemView,isItem);
                if (isItem) {
                    dateView = (TextView) itemView.findViewById(R.id.date_view);
                    innerRecyclerView = (BaseRecyclerView) itemView.findViewById(R.id.recycler_view);
                    // Three columns to match the item width computed in the inner holder, which is
                    // a third of the screen less the side margins.
                    gridLayoutManager = new GridLayoutManager(activity, 3);
                    innerRecyclerView.setLayoutManager(gridLayoutManager);
                    innerAdapter = new PhotoAndVideoSelectInnerAdapter();
                    innerRecyclerView.setUnifyListener(innerAdapter);
                    // The negative 2dp side padding cancels the 2dp left and right offsets of the
                    // decoration below, so the outer cells line up with the row edges.
                    innerRecyclerView.setPadding(-AppUtil.dp2px(2), 0, -AppUtil.dp2px(2), 0);
                    innerRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            outRect.left = outRect.right = outRect.bottom = outRect.top = AppUtil.dp2px(2);
                        }
                    });
                }
            }
        }

        @Override
        public void onRefresh(boolean fromHeaderRefresh) {
            // A pull refresh reloads the media, though pull refresh is disabled on this list in
            // initView.
            loadData();
        }
    }

    private class PhotoAndVideoSelectInnerAdapter implements BaseRecyclerView.AdapterCallback<MediaInfo,PhotoAndVideoSelectInnerAdapter.PhotoAndVideoSelectInnerViewHolder>{
        private int outerPosition;     //外层位置
        private GridLayoutManager gridLayoutManager;

        @Override
        public int getLayoutId() {
            return R.layout.story_media_select_inner_item;
        }

        @Override
        public PhotoAndVideoSelectInnerAdapter.PhotoAndVideoSelectInnerViewHolder createViewHolder(View v) {
            return new PhotoAndVideoSelectInnerViewHolder(v);
        }

        @Override
        public void bindViewHolder(final PhotoAndVideoSelectInnerViewHolder holder, int position, final MediaInfo info, int type) {
            holder.itemView.setTag(R.id.tag,info);
            holder.itemView.setTag(R.id.holder,holder);
            holder.bindMediaInfo(info,outerPosition,position);
            // Re-registers a selected item's holder under its current key whenever it is bound, so
            // renumbering after a deselect can reach it.
            if(info.selectNum > 0){
                innerHolderMap.put(info.outerPos + "-" + info.innerPos, holder);
            }
            //先预设缩略图
            holder.thumbView.setImageResource(R.drawable.media_icon_default);
            // Clearing the tag marks the holder as not waiting for a video thumbnail; only the
            // video path branch below sets it again, and ThumbLoadedCallback draws only when the
            // tag still matches.
            holder.thumbView.setTag(R.id.tag, null);
            holder.durationView.setVisibility(View.GONE);
            if (info.type.equals("type_photo")) {
                holder.typeIconView.setImageResource(R.drawable.story_grid_pic_icon);
                // Photos load after a 100 ms delay on the UI handler. In multi-select mode the
                // load is skipped when the section row is off screen and the cell is also outside
                // its grid's visible range; single-select mode always loads.
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.durationView.setVisibility(View.GONE);
                        if (multiSelect && !isPositionVisible(outerPosition)) {//单选模式下无论是否在界面上都加载
                            if (!checkItemVisible(position)) {
                                return;
                            }
                        }
                        ImageLoader.loadImageWithSizeAndCrop(activity, info.imagePath, R.drawable.media_icon_default, holder.itemSize, holder.itemSize, holder.thumbView);
                    }
                },100);
            } else if (info.type.equals("type_video")) {
                holder.typeIconView.setImageResource(R.drawable.story_grid_video_icon);
                // A video whose thumbnail path and duration are already known is drawn at once;
                // for example a duration of 125.4 rounds to 125 and shows as 02:05.
                if (ValidationUtils.isStringNotEmpty(info.imagePath) && info.duration > 0) {
                    ImageLoader.loadImageWithSizeAndCrop(activity, info.imagePath, R.drawable.media_icon_default, holder.itemSize, holder.itemSize, holder.thumbView);
                    //显示时长
                    holder.durationView.setVisibility(View.VISIBLE);
                    int duration = Math.round(info.duration);
                    holder.durationView.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                } else {
                    //先保存videoPath标记
                    holder.thumbView.setTag(R.id.tag, info.videoPath);
                    // isRunning prevents a second thumbnail thread for the same video while one is
                    // in flight; the task sets it and the UI-side callback clears it.
                    if (info.isRunning) {
                        return;
                    }
                    new Thread(new ThumbnailTask(this,info,holder)).start();
                }
            }
            // The badge shows the item's 1-based selection number, or is hidden when selectNum is
            // 0.
            holder.selectNumView.setVisibility(info.selectNum > 0 ? View.VISIBLE : View.GONE);
            holder.selectNumView.setText(info.selectNum + "");
        }

        //判断holder是否在屏幕上
        private boolean checkItemVisible(int innerPosition) {
            // Positions come from this section's grid manager, the last one passed in by the outer
            // bindItem.
            int firstVisBorderItem = gridLayoutManager.findFirstVisibleItemPosition();
            int lastVisBorderItem = gridLayoutManager.findLastVisibleItemPosition();
            return innerPosition >= firstVisBorderItem && innerPosition <= lastVisBorderItem;
        }

        @Override
        public void onItemClick(View v, MediaInfo mediaInfo) {

        }


        public class PhotoAndVideoSelectInnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView thumbView;
            private TextView durationView;
            private TextView selectNumView;
            private ImageView typeIconView;
            private int itemSize;
            private MediaInfo mediaInfo;
            private int outerPosition;
            private int innerPosition;

            public PhotoAndVideoSelectInnerViewHolder(View itemView) {
                super(itemView);
                View rooView = itemView.findViewById(R.id.root_view);
                rooView.setOnClickListener(this);
                ViewGroup.LayoutParams params = rooView.getLayoutParams();
                // Each cell is a third of the screen width after removing 8dp of margins; for
                // example a 1080 px screen at density 3 gives (1080 - 24) / 3 = 352 px, used both
                // as the view size and as the image load size.
                int itemWidth = (int) ((MyApplication.getScreenSize().width() - AppUtil.dp2px(4) * 2) / 3);
                this.itemSize = itemWidth;
                params.width = itemWidth;
                params.height = itemWidth;
                rooView.setLayoutParams(params);
                thumbView = (ImageView) itemView.findViewById(R.id.thumb_view);
                selectNumView = (TextView) itemView.findViewById(R.id.select_num);
                selectNumView.setOnClickListener(this);
                typeIconView = (ImageView) itemView.findViewById(R.id.type_view);
                typeIconView.setOnClickListener(this);
                // The type icon starts hidden and is not made visible in this class;
                // bindViewHolder only changes its image.
                typeIconView.setVisibility(View.GONE);
                durationView = (TextView) itemView.findViewById(R.id.duration_view);
            }

            /**
             * Stores the item on the holder for clicks and overwrites the item's positions with
             * the ones it is bound at, keeping the "outer-inner" key in step with the current
             * layout.
             */
            public void bindMediaInfo(MediaInfo info, int ouPos,int inPos) {
                this.mediaInfo = info;
                info.outerPos = this.outerPosition = ouPos;
                info.innerPos = this.innerPosition = inPos;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.root_view:
                        // Multi-select: the map and list are created lazily on the first tap, and
                        // once 9 items are selected a tap only shows the limit toast and refreshes
                        // the count.
                        if (multiSelect) {
                            if (selectedMediaMap == null) {
                                selectedMediaMap = new HashMap<String, List<MediaInfo>>();
                            }
                            if (selectMediaList == null) {
                                selectMediaList = new ArrayList<MediaInfo>();
                            } else if (selectMediaList.size() >= 9){
                                ToastUtils2.showShortToast(activity,"最多选择9张照片");
                                //更新确定数
                                setConfirmCountText(selectMediaList.size());
                                return;
                            }

                            // Only photos not yet selected can be added to a multi-selection.
                            // Clicks on videos in this mode do nothing.
                            if (mediaInfo.type.equals("type_photo") && !selectMediaList.contains(mediaInfo)) {
                                selectMediaList.add(mediaInfo);
                                if (selectedMediaMap != null && mediaInfo.bucket != null) {
                                    List<MediaInfo> bucketList = selectedMediaMap.get(mediaInfo.bucket);
                                    if (bucketList == null) {
                                        bucketList = new ArrayList<MediaInfo>();
                                        selectedMediaMap.put(mediaInfo.bucket, bucketList);
                                    }
                                    bucketList.add(mediaInfo);
                                }
                                //更新选择序号
                                mediaInfo.selectNum = selectMediaList.size();
                                //更新确定数
                                setConfirmCountText(selectMediaList.size());
                                this.selectNumView.setVisibility(View.VISIBLE);
                                selectNumView.setText(mediaInfo.selectNum + "");
                                innerHolderMap.put(outerPosition + "-" + innerPosition, this);
                            }
                        } else {
                            // Single-select mode opens a preview of the tapped item instead of
                            // selecting it; videos pass along the duration extra.
                            if (VIDEOTYPE.equals(type)) {
                                StoryVideoPreviewActivity.showActivity(SelectPhotoOrVideoActivity.this, mediaInfo.videoPath, SelectPhotoOrVideoActivity.this.duration,false,false);
                            } else if(PHOTOTYPE.equals(type)) {
                                StoryPhotoPreviewActivity.showActivity(SelectPhotoOrVideoActivity.this,mediaInfo.imagePath,false,false,false);
                            }
                        }
                        break;
                    case R.id.select_num:
                        // Tapping the badge deselects the item; this is reachable in multi-select
                        // mode because the badge is only shown there for selected items.
                        if (multiSelect) {
                            if (selectedMediaMap != null && mediaInfo.bucket != null) {
                                List<MediaInfo> bucketList = selectedMediaMap.get(mediaInfo.bucket);
                                if (ValidationUtils.isCollectionNotEmpty(bucketList)) {
                                    bucketList.remove(mediaInfo);
                                }
                            }

                            //其后面的条目取消选中序号
                            for (int i = mediaInfo.selectNum; i < selectMediaList.size(); i++) {
                                MediaInfo info = selectMediaList.get(i);
                                if (info.selectNum > 0) {
                                    info.selectNum--;
                                }
                            }
                            //去除元素
                            selectMediaList.remove(mediaInfo);
                            //更新序号显示
                            updateSelection(mediaInfo, true);
                            //更新确定数
                            setConfirmCountText(selectMediaList.size());
                        }
                        break;
                }
            }
        }

        //显示已选中的序号
        private void updateSelection(MediaInfo mediaInfo, boolean deleteItem) {
            // Hides the removed item's badge if its holder is bound and drops its key, then
            // redraws badges for items numbered at or above the removed one; a holder is redrawn
            // only if it still shows that item, since recycled holders may remain under old keys.
            if (deleteItem) {   //取消选择后删除其内层序号
                //刷新selectNum显示，得到删除元素位置
                int outerPos = mediaInfo.outerPos;
                int innerPos = mediaInfo.innerPos;
                PhotoAndVideoSelectInnerViewHolder holder = innerHolderMap.get(outerPos + "-" + innerPos);
                if (holder != null) {//holder为空表示处于不可见区 -> 直接更新变量
                    holder.selectNumView.setVisibility(View.GONE);
                }
                //从map中移除
                innerHolderMap.remove(outerPos + "-" + innerPos);
                //更新选择序号显示
                for (int i = 0; i < selectMediaList.size(); i++) {
                    MediaInfo info = selectMediaList.get(i);
                    if (info.selectNum < mediaInfo.selectNum) {
                        continue;
                    }
                    holder = innerHolderMap.get(info.outerPos + "-" + info.innerPos);
                    if (holder != null && holder.mediaInfo != null && holder.mediaInfo.equals(info)) {
                        holder.selectNumView.setVisibility(info.selectNum > 0 ? View.VISIBLE : View.GONE);
                        holder.selectNumView.setText(info.selectNum + "");
                    }
                }
                // Reset last, after the loop has used the old number as its threshold.
                mediaInfo.selectNum = 0;
            } else {
                //根据outerPos和innerPos得到所在外层及内层位置 ， 更新选择序号显示
                PhotoAndVideoSelectInnerViewHolder holder = innerHolderMap.get(mediaInfo.outerPos + "-" + mediaInfo.innerPos);
                if (holder != null) {
                    holder.selectNumView.setVisibility(mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                    holder.selectNumView.setText(mediaInfo.selectNum + "");
                }
            }
        }

        /**
         * Set by the outer row on each bind because the inner adapter belongs to a recycled row
         * holder.
         */
        public void setOuterPosition(int muPosition) {
            this.outerPosition = muPosition;
        }

        //设置gridLayoutManager
        public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
            this.gridLayoutManager = gridLayoutManager;
        }
    }

    //判断holder是否在屏幕上
    private boolean isPositionVisible(int outerPosition) {
        int firstVisBorderItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisBorderItem = layoutManager.findLastVisibleItemPosition();
        return outerPosition >= firstVisBorderItem && outerPosition <= lastVisBorderItem;
    }

    //生成视频缩略图线程
    private class ThumbnailTask implements Runnable{
        private MediaInfo mediaInfo;
        private final PhotoAndVideoSelectInnerAdapter adapter;
        private final MediaInfo info;
        private final PhotoAndVideoSelectInnerAdapter.PhotoAndVideoSelectInnerViewHolder holder;

        public ThumbnailTask(PhotoAndVideoSelectInnerAdapter adapter, MediaInfo info, PhotoAndVideoSelectInnerAdapter.PhotoAndVideoSelectInnerViewHolder holder) {
            this.adapter = adapter;
            this.info = info;
            this.holder = holder;
        }

        @Override
        public void run() {
            mediaInfo = info;
            mediaInfo.isRunning = true;
            //查询视频缩略图及时长
            MediaThumbUtil.updateVideoInfo(info, true);
            MyApplication.getUiHandler().post(new ThumbLoadedCallback(this));
        }
    }

    //缩略图载入完成后，在handler中更新View
    private class ThumbLoadedCallback implements Runnable{
        private final ThumbnailTask task;

        public ThumbLoadedCallback(ThumbnailTask task) {
            this.task = task;
        }

        /**
         * Runs on the UI thread; it clears isRunning whether or not the holder still shows this
         * video, so a later bind can start a new task.
         */
        @Override
        public void run() {
            // 在handler中更新View
            task.mediaInfo.isRunning = false;
            // A holder is recycled between binds, so its thumb tag is compared with this task's
            // video path before drawing. If they differ, the view now shows another item and the
            // result is dropped. Each bind clears the tag and only the video path branch sets it,
            // so a holder rebound to a photo or to a video with a thumbnail has no tag here.
            Object tag = task.holder.thumbView.getTag(R.id.tag);
            if (tag != null && tag.equals(task.mediaInfo.videoPath)) {//holder未被复用

                ImageLoader.loadImageWithSizeAndCrop(activity, task.mediaInfo.imagePath, R.drawable.media_icon_default, task.holder.itemSize, task.holder.itemSize, task.holder.thumbView);
                // Duration is shown only when the query produced a positive value, using the same
                // rounded mm:ss format as bindViewHolder.
                if (task.mediaInfo.duration > 0) {
                    task.holder.durationView.setVisibility(View.VISIBLE);
                    int duration = Math.round(task.mediaInfo.duration);
                    task.holder.durationView.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                }
            }
        }
    }
}
