/*
 * Shows the device's photos and videos in a three-column grid and lets the user build an ordered
 * selection before handing it to PhotoSelectConfirmActivity. The media list is loaded on a
 * background thread and given to UploadMediaAdapter, which owns the selection list, the number
 * badge on each tile and the last tapped item. Photos are added by a tile tap, or after a result
 * code of 101 comes back from the photo detail screen. Videos go through VideoCropActivity and
 * return as a SelectPhotoAndVideoEvent, which may run a background MediaEditor pass before the
 * item is numbered. The adapter's TextCallback keeps the next-button label in step with the
 * selection count.
 */
package cn.galvivo.modules.material.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.album_new.ui.activity.VideoCropActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import material.album.TextCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util2.ImageLoader;

import presenter.MediaEditor;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Picker screen that receives a group id and an upload limit through its intent, then forwards the
 * chosen items, the group id and the source value to the confirm screen.
 */
public class MRUploadPickMediaActivity extends BaseActivity implements View.OnClickListener{

    public static final int RESULT_CODE_PHOTO_SELECT = 300;

    public ImageView backButton;
    public TextView nextButton; //下一步
    public ConstraintLayout bottomLayout;
    public RecyclerView recyclerView;

    public List<MediaInfo> mediaList;
    public UploadMediaAdapter adapter;
    public AlbumMediaLoader presenter;
    public String placeholder = ""; // 占位字符串
    /**
     * Holds the MediaEditor that is currently processing, so onDestroy can release it. The
     * processing thread clears it when it finishes.
     */
    public MediaEditor videoProcessor; //异步裁剪视频
    public CustomProgressDialog progressDialog;
    /**
     * Hard cap applied in initData, whatever limit the caller passes.
     */
    public static final int MAX_SELECT_COUNT = 50;
    public static final String MAX_UPLOAD_COUNT = "max_upload_count";
    public static final String FROM = "from";
    public int from = 0;
    /**
     * Written in onDestroy and read by the processing thread, both under the activity's monitor,
     * to decide which side releases a MediaEditor.
     */
    public volatile boolean exiting = false;
    public static final String GROUP_ID = "groupId";
    public static final String ALBUM_ID = "album_id";
    public String groupId;
    public int albumId;

    /**
     * Starts the picker for an album. The album id is forwarded to the confirm screen later only
     * when it is not -1.
     */
    public static void showActivity(Context context, String groupId, int maxUploadCount, int albumId, int fileType) {
        Intent intent = new Intent(context, MRUploadPickMediaActivity.class);
        intent.putExtra(MAX_UPLOAD_COUNT, maxUploadCount);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(ALBUM_ID, albumId);
        context.startActivity(intent);
    }

    /**
     * Stores a source value in FROM instead of an album id. albumId then falls back to -1 in
     * initData and is not forwarded.
     */
    public static void showActivityFrom(Context context, String groupId, int maxUploadCount, int from) {
        Intent intent = new Intent(context, MRUploadPickMediaActivity.class);
        intent.putExtra(MAX_UPLOAD_COUNT, maxUploadCount);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(FROM, from);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mr_choose_local_photo);
        presenter = AlbumMediaLoader.getInstance();
        initView();
        initData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        synchronized (this) {
            exiting = true;
            if (videoProcessor != null)
                videoProcessor.release();
        }
        if (adapter != null && adapter.executor != null)
            adapter.executor.shutdownNow();
        AppUtil.safeDismiss(progressDialog);
        super.onDestroy();
    }

    /**
     * Reads the intent extras, caps the limit and starts loading the media. For example, the
     * default of 99 becomes 50, while a passed 20 stays 20 and a passed 0 later triggers the
     * space-full toast.
     */
    public final void initData() {
        groupId = getIntent().getStringExtra(GROUP_ID);
        int maxUploadCount = getIntent().getIntExtra(MAX_UPLOAD_COUNT, 99);
        from = getIntent().getIntExtra(FROM, 0);
        albumId = getIntent().getIntExtra(ALBUM_ID, -1);
        if (maxUploadCount >= MAX_SELECT_COUNT)
            maxUploadCount = MAX_SELECT_COUNT;
        adapter.setMaxSelectCount(maxUploadCount);
        adapter.setCallback(new TextCallback() {
            @Override
            public void onTextChanged(String text) {
                nextButton.setText(text);
            }
        });
        // Kept in a field so onDestroy can dismiss it if the activity closes before loading ends.
        final CustomProgressDialog dialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
        progressDialog = dialog;
        AppUtil.safeShow(dialog);
        // Loading the device's images and videos happens off the main thread. The result is posted
        // back to the UI handler because the adapter must only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mediaList = presenter.loadImagesAndVideos();
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.safeDismiss(progressDialog);
                        adapter.updateMediaList(mediaList);
                    }
                });
            }
        }).start();
        // The group id is set right after the loader thread starts. It is only read when a tile is
        // tapped, so the ordering relative to loading does not matter.
        if (adapter != null) {
            adapter.setGroupId(groupId);
        }
    }

    /**
     * The adapter starts with a null list. getItemCount reports 0 until updateMediaList supplies
     * the loaded media.
     */
    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UploadMediaAdapter(this, null);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each tile gets 2dp on every side, so neighbouring tiles are separated by 4dp.
                int margin = AppUtil.dp2px(2.0F);
                outRect.bottom = margin;
                outRect.top = margin;
                outRect.right = margin;
                outRect.left = margin;
            }
        });
    }

    public final void initView() {
        backButton = (ImageView) findViewById(R.id.camera_cancel_button);
        backButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        bottomLayout = (ConstraintLayout) findViewById(R.id.bottom_container);
        initRecyclerView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 101:
                if (data != null) {
                    String photoPath = data.getStringExtra("photo_url");
                    if (photoPath == null) {
                        return;
                    }
                    File file = new File(photoPath);
                    if (file.exists() && (app.util2.FileUtils.getFileSize(file.getPath()) / 1024L) >= 10240L) {
                        ToastUtils2.showShortToast("图片大于10MB，请重新选择");
                        return;
                    }
                }
                if (adapter != null) {
                    // Adds the tile that was last tapped, which is the one whose detail screen
                    // returned. The label then shows the new selection size.
                    adapter.addCurrentToSelection();
                    String text = "下一步(" + adapter.getSelectedList().size() + ")";
                    nextButton.setText(text);
                }
                break;
            // A result code of 400 closes the picker as well, for example after the confirm screen
            // finishes with that code.
            case 400:
                finish();
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_cancel_button:
                Map<String,String> map = new HashMap<>();
                map.put("groupId",groupId);
                StatUtil.onEvent(53711002,map);
                finish();
                break;
            case R.id.next:
                Map<String,String> map1 = new HashMap<>();
                map1.put("groupId",groupId);
                StatUtil.onEvent(53711003,map1);
                if (adapter != null && adapter.getSelectedList().size() > 0) {
                    Intent intent = new Intent(this, PhotoSelectConfirmActivity.class);
                    intent.putExtra(GROUP_ID, groupId);
                    intent.putExtra(FROM, from);
                    intent.putExtra("selectList", (Serializable) adapter.getSelectedList());
                    if (albumId != -1)
                        intent.putExtra(ALBUM_ID, albumId);
                    // The confirm screen is opened for result, so its result code comes back
                    // through onActivityResult.
                    startActivityForResult(intent, 400);
                } else {
                    ToastUtils2.showShortToast("请选择素材");
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectVideoEvent(SelectPhotoAndVideoEvent event) {
        LogUtil.debug("MRUploadPickMediaActivity--", "event.videoFilepath = " + event.videoFilepath);
        if (adapter != null) {
            final List<MediaInfo> selectList = adapter.getSelectedList();
            final MediaInfo item = adapter.getCurrentItem();
            if (item != null) {
                if ("type_video".equals(event.type)) {
                    item.videoTempPath = null;
                    item.imageTempPath = event.videoThumbPath;
                    item.imageTempSize = (int) new File(item.imageTempPath).length();
                    item.viewRotateDegree = event.videoRotateDegree;
                    item.videoClipStart = event.start;
                    item.videoClipEnd = event.end;
                    item.videoDegree = event.videoDegree;
                    item.width = event.videoWidth;
                    item.height = event.videoHeight;
                    item.duration = event.videoDuration;
                    item.videoBitRate = event.videoBitRate;
                    item.videoFrameRate = event.videoFrameRate;
                    item.videoTop = event.videoTop;
                    item.videoPath = event.videoFilepath;
                    item.size = (int) new File(item.videoPath).length();
                    // Only items that are not yet selected get a number. Editing an already
                    // selected video updates its fields without renumbering it.
                    if (item.selectNum == 0) {
                        // Processing is needed when the clip is shorter than the video or a
                        // rotation is set. For example, duration 30 with a clip from 0 to 15 gives
                        // 30 > 15, so the editor runs. A full-length clip with no rotation is
                        // selected at once.
                        if (item.duration > item.videoClipEnd - item.videoClipStart || item.viewRotateDegree != 0) {
                            // The bottom container stays visible while the editor runs and is
                            // hidden again in selectProcessedItem.
                            bottomLayout.setVisibility(View.VISIBLE);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final MediaEditor editor = new MediaEditor();
                                    // The editor is published only if the activity is not exiting,
                                    // so onDestroy never sees an editor created after it ran.
                                    synchronized (MRUploadPickMediaActivity.this) {
                                        if (!exiting)
                                            videoProcessor = editor;
                                    }
                                    editor.addMediaInfo(item);
                                    editor.process();
                                    // After processing, the thread releases the editor unless
                                    // onDestroy has already released it. That happens when exiting
                                    // is set and this editor is still the published one. The
                                    // reference is cleared only if it still points to this editor.
                                    synchronized (MRUploadPickMediaActivity.this) {
                                        if (!exiting || videoProcessor != editor)
                                            editor.release();
                                        if (videoProcessor == editor)
                                            videoProcessor = null;
                                    }
                                    // Selection and label updates run on the UI thread, even if
                                    // the activity is exiting by then.
                                    MyApplication.getUiHandler().post(() -> selectProcessedItem(item, selectList));
                                }

                                private void selectProcessedItem(MediaInfo item, List<MediaInfo> selectList) {
                                    // The number is taken from the list size at the moment the UI
                                    // task runs. For example, three selected items give this video
                                    // badge 4.
                                    item.selectNum = selectList.size() + 1;
                                    selectList.add(item);
                                    adapter.notifyItemChanged(adapter.getCurrentPosition());
                                    bottomLayout.setVisibility(View.GONE);
                                    String text = "下一步(" + item.selectNum + ")";
                                    nextButton.setText(text);
                                }
                            }).start();
                        } else {
                            // No processing is needed, so the video is numbered and selected
                            // immediately using the same size + 1 rule.
                            item.selectNum = selectList.size() + 1;
                            selectList.add(item);
                            adapter.notifyItemChanged(adapter.getCurrentPosition());
                            String text = "下一步(" + item.selectNum + ")";
                            nextButton.setText(text);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the two-argument constructor looks up the child views. The one-argument form leaves
     * every field null.
     */
    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout itemContainer;
        public ImageView thumbnailView;
        public ImageView checkView;
        public TextView selectNumView;
        public TextView durationView;

        public MediaViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Forces the tile container to a square of the given size, which is the adapter's computed
         * thumbSize.
         */
        public MediaViewHolder(View itemView, int size) {
            this(itemView);
            itemContainer = (FrameLayout) itemView.findViewById(R.id.item_container);
            ViewGroup.LayoutParams params = itemContainer.getLayoutParams();
            params.width = size;
            params.height = size;
            itemContainer.setLayoutParams(params);
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumnail);
            checkView = (ImageView) itemView.findViewById(R.id.check);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            selectNumView = (TextView) itemView.findViewById(R.id.select_num);
        }
    }

    /**
     * Grid adapter that also owns the selection. selectedList holds items in tap order, and each
     * item's selectNum mirrors its 1-based place in that list.
     */
    public static class UploadMediaAdapter extends RecyclerView.Adapter<MediaViewHolder> implements View.OnClickListener {

        public List<MediaInfo> mediaList;
        public Context context;
        public TextCallback callback;
        /**
         * Three tiles share the screen width minus 4dp twice. For example, a width of 1080 with
         * 4dp at 12px gives (1080 - 24) / 3 = 352 px per tile.
         */
        public int thumbSize = (int) ((MyApplication.getScreenRect().width() - AppUtil.dp2px(4.0F) * 2) / 3d);
        public List<MediaInfo> selectedList = new ArrayList<>();
        public ExecutorService executor;
        /**
         * Created lazily by the first video that needs a background thumbnail.
         */
        public LinkedBlockingQueue<ThumbnailTask> taskQueue;
        public int maxSelectCount = MAX_SELECT_COUNT;
        /**
         * Set by every tile click and read later by the activity, through getCurrentItem and
         * getCurrentPosition, when a result or event arrives.
         */
        public int currentPosition;
        public MediaInfo currentItem;
        public Typeface typeface;
        public String groupId = "";

        public UploadMediaAdapter(Context context, List<MediaInfo> mediaList) {
            this.context = context;
            this.mediaList = mediaList;
            typeface = ResourcesCompat.getFont(context, R.font.dachshund);
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_mr_choose_local_media, parent, false);
            return new MediaViewHolder(itemView, thumbSize);
        }

        @Override
        public void onBindViewHolder(final MediaViewHolder holder, int position) {
            // The position is stored as a tag on all three clickable views, so the shared onClick
            // can find the row.
            final MediaInfo item = mediaList.get(position);
            holder.itemContainer.setTag(R.id.tag_first, position);
            holder.checkView.setTag(R.id.tag_first, position);
            holder.selectNumView.setTag(R.id.tag_first, position);
            holder.selectNumView.setTypeface(typeface);
            // The placeholder is set first because recycled holders may still show another item's
            // image.
            holder.thumbnailView.setImageResource(R.drawable.download_icon_bg);
            if (item.type.equals("type_photo")) {
                holder.durationView.setVisibility(View.GONE);
                holder.checkView.setImageResource(R.mipmap.icon_choose_uncheck);
                ImageLoader.loadImageWithSizeAndCrop(context, item.imagePath,
                        R.drawable.download_icon_bg, thumbSize, thumbSize, holder.thumbnailView);
            } else {
                holder.durationView.setVisibility(View.VISIBLE);
                holder.checkView.setImageResource(R.mipmap.icon_video_choose_uncheck);
                // Videos whose thumbnail path and duration are already known are shown at once
                // with a mm:ss label.
                if (ValidationUtils.isStringNotEmpty(item.imagePath) && item.duration > 0) {
                    ImageLoader.loadImageWithSizeAndCrop(context, item.imagePath,
                            R.drawable.download_icon_bg, thumbSize, thumbSize, holder.thumbnailView);
                    holder.durationView.setVisibility(View.VISIBLE);
                    int second = Math.round(item.duration);
                    // For example, 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown as
                    // "02:05".
                    String duration = String.format(Locale.CHINA, "%02d:%02d", second / 60, second % 60);
                    holder.durationView.setText(duration);
                } else {
                    // First tries to fill in the missing video info synchronously. The false
                    // argument differs from the true passed by ThumbnailTask.
                    MediaThumbUtil.updateVideoInfo(item, false);
                    if (ValidationUtils.isStringNotEmpty(item.imagePath) && item.duration > 0) {
                        ImageLoader.loadImageWithSizeAndCrop(context, item.imagePath,
                                R.drawable.download_icon_bg, thumbSize, thumbSize, holder.thumbnailView);
                        holder.durationView.setVisibility(View.VISIBLE);
                        int second = Math.round(item.duration);
                        String duration = String.format(Locale.CHINA, "%02d:%02d", second / 60, second % 60);
                        holder.durationView.setText(duration);
                    } else if (!item.videoAvaiable) {
                        ImageLoader.loadResourceId(context, R.drawable.download_icon_bg, holder.thumbnailView);
                    } else {
                        // Remaining videos get a ThumbnailTask on a pool of five threads, created
                        // on first use.
                        if (taskQueue == null)
                            taskQueue = new LinkedBlockingQueue<>();
                        if (executor == null)
                            executor = Executors.newFixedThreadPool(5);
                        ThumbnailTask task = new ThumbnailTask(item, position);
                        try {
                            taskQueue.put(task);
                            executor.execute(taskQueue.take());
                        } catch (InterruptedException e) {
                            LogUtil.error(e);
                        }
                    }
                }
            }
            // The badge is shown only for selected items (selectNum > 0) and shows the 1-based
            // selection order.
            holder.selectNumView.setVisibility(item.selectNum > 0 ? View.VISIBLE : View.GONE);
            holder.selectNumView.setText(item.selectNum + "");
            holder.selectNumView.setOnClickListener(this);
            holder.checkView.setOnClickListener(this);
            holder.itemContainer.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Every click first records which tile was touched, even for deselection, so later
            // events and results refer to this item.
            currentPosition = (Integer) v.getTag(R.id.tag_first);
            currentItem = mediaList.get(currentPosition);
            switch (v.getId()) {
                case R.id.check:
                    // At the limit, no item can be opened or added. A limit of 0 shows the
                    // space-full message instead of the maximum count.
                    if (selectedList.size() >= maxSelectCount) {
                        if (maxSelectCount == 0)
                            ToastUtils2.showShortToast("素材空间已满无法上传");
                        else
                            ToastUtils2.showShortToast("最多选择" + maxSelectCount + "个素材");
                    } else {
                        Map<String,String> map = new HashMap<>();
                        // The check mark sends videos to the crop flow and photos to the detail
                        // screen. Either way the item is only added when a result or event
                        // returns.
                        if (currentItem.type.equals("type_video")) {
                            map.put("type",String.valueOf(2));
                            openVideoEditor(groupId);
                        } else {
                            map.put("type",String.valueOf(1));
                            MRPhotoDetailActivity.showActivityForResult((Activity) context,
                                    currentItem.imagePath, "from_choose_local");
                            Map<String,String> map1 = new HashMap<>();
                            map1.put("groupId",groupId);
                            map1.put("tyPe","1");
                            StatUtil.onEvent(53711006,map1);
                        }
                        map.put("groupId",groupId);
                        StatUtil.onEvent(53711005,map);
                    }
                    break;
                case R.id.item_container:
                    if (selectedList.size() >= maxSelectCount) {
                        if (maxSelectCount == 0)
                            ToastUtils2.showShortToast("素材空间已满无法上传");
                        else
                            ToastUtils2.showShortToast("最多选择" + maxSelectCount + "个素材");
                    } else {
                        Map<String,String> map = new HashMap<>();
                        if (currentItem.type == "type_video") {
                            map.put("type","2");
                            openVideoEditor(groupId);
                        } else {
                            // A tap on a photo selects it directly after the same 10240 KB check
                            // used in onActivityResult. Early returns still call the click
                            // tracker.
                            File file = new File(currentItem.imagePath);
                            if (file.exists() && (app.util2.FileUtils.getFileSize(file.getPath()) / 1024L) >= 10240L) {
                                ToastUtils2.showShortToast("图片大于10MB，请重新选择");
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            // An item is matched by id, so tapping an already selected photo
                            // changes nothing.
                            for (MediaInfo info : selectedList) {
                                if (currentItem.id == info.id) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    return;
                                }
                            }
                            map.put("type","1");
                            selectedList.add(currentItem);
                            currentItem.selectNum = selectedList.size();
                            notifyItemChanged(currentPosition);
                            String text = "下一步(" + selectedList.size() + ")";
                            callback.onTextChanged(text);
                        }
                        map.put("groupId",groupId);
                        StatUtil.onEvent(53711004,map);
                    }
                    break;
                case R.id.select_num:
                    // Closes the gap left by the removed item. For example, with badges 1, 2 and
                    // 3, removing 2 turns 3 into 2 and resets the removed item to 0.
                    for (MediaInfo item : selectedList) {
                        if (item.selectNum > currentItem.selectNum)
                            item.selectNum -= 1;
                    }
                    currentItem.selectNum = 0;
                    selectedList.remove(currentItem);
                    // A full refresh is used because the removal can change several badges.
                    notifyDataSetChanged();
                    String text = "下一步(" + selectedList.size() + ")";
                    callback.onTextChanged(text);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public final void openVideoEditor(String groupId) {
            // Checks run in this order: minimum duration, then large resolution on systems before
            // Android M, then whether the video can be parsed. Only a video that passes all three
            // opens VideoCropActivity.
            if (currentItem.duration < SlidePrivilegeHandler.INS.getNewAlbumVideoMin()) {
                ToastUtils2.showToast(context, "不能选择小于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "s的视频");
                return;
            }
            // Videos whose width times height is above this pixel count are refused only below API
            // 23. On newer systems they pass to the next check.
            if (currentItem.width * currentItem.height > 2088960) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showErrorDialog((Activity) context, "您的手机暂不支持选择该视频");
                    return;
                }
            }
            if (!currentItem.videoAvaiable) {
                showErrorDialog((Activity) context, "该视频无法解析");
            } else {
                // The crop screen reports back through a SelectPhotoAndVideoEvent, which
                // onSelectVideoEvent applies to currentItem.
                VideoCropActivity.showActivity(context, groupId, currentItem.videoPath,
                        currentItem.videoClipStart, currentItem.videoClipEnd,
                        currentItem.viewRotateDegree, currentItem.videoDegree,
                        currentItem.videoTop, false, false, 60);
                Map<String,String> map = new HashMap<>();
                map.put("groupId",groupId);
                map.put("tyPe",String.valueOf(2));
                StatUtil.onEvent(53711006,map);
            }
        }

        /**
         * The dialog has no cancel button and cannot be dismissed with back, so only its own
         * confirm action closes it.
         */
        public final void showErrorDialog(Activity context, String msg) {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setMessage(msg);
            dialog.setCancelVisible(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Loads missing video info off the main thread for the row that was bound at the given
         * position.
         */
        public class ThumbnailTask implements Runnable {

            public MediaInfo item;
            public int position;

            public ThumbnailTask(MediaInfo item, int position) {
                this.item = item;
                this.position = position;
            }

            @Override
            public void run() {
                // Re-checks the item, because it may already have been filled in since binding.
                // Only an item still missing a thumbnail path or a positive duration is updated,
                // and its row is then refreshed on the UI thread.
                if (item == null || !ValidationUtils.isStringNotEmpty(item.imagePath) || !(item.duration > 0)) {
                    MediaThumbUtil.updateVideoInfo(item, true);
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            UploadMediaAdapter.this.notifyItemChanged(ThumbnailTask.this.position);
                        }
                    });
                }
            }
        }

        /**
         * Replaces the whole list and redraws. The loader thread in initData calls this through
         * the UI handler.
         */
        public void updateMediaList(List<MediaInfo> list) {
            mediaList = list;
            notifyDataSetChanged();
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setCallback(TextCallback callback) {
            this.callback = callback;
        }

        /**
         * Returns the adapter's own list. Changes made through this reference change the selection
         * that onClick and the badges rely on.
         */
        public List getSelectedList() {
            return selectedList;
        }

        public MediaInfo getCurrentItem() {
            return currentItem;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        /**
         * The contains check keeps a photo from being added twice when its detail screen returns
         * more than once.
         */
        public void addCurrentToSelection() {
            if (!selectedList.contains(currentItem)) {
                currentItem.selectNum = selectedList.size() + 1;
                selectedList.add(currentItem);
                notifyItemChanged(currentPosition);
            }
        }

        /**
         * Called from initData with the already capped limit. A value of 0 blocks every selection.
         */
        public void setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
        }
    }
}
