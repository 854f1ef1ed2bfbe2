/*
 * Shows the host activity's media list as a three-column grid in which each run of items with the
 * same modification day is headed by a full-width date row. A background thread picks the whole
 * list or one bucket, flattens it into title and media rows, and hands the rows to the adapter on
 * the main thread. Taps check that the file exists and that a video is ready and long enough, then
 * toggle selection in the activity's static selected list or open a photo or video editing screen.
 * Video rows without a thumbnail or duration queue validation tasks on a lazily created scheduler,
 * and the first twenty positions start at once while the rest wait until scrolling stops with them
 * on screen.
 */
package cn.galvivo.modules.short_film.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.PhotoHandlerActivity;
import cn.galvivo.modules.short_film.activity.PhotoSelectorActivity;
import cn.galvivo.modules.short_film.activity.VideoEditActivity;
import cn.galvivo.modules.short_film.event.SelectorUpdateEvent;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;

import app.draft.TaskScheduler;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import state.FragmentState;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DateSortedMediaPickerFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MediaAdapter adapter;
    /**
     * Same list the adapter shows, replaced only on the main thread, so positions here match
     * adapter positions for the thumbnail scan.
     */
    private List<Item> items;
    ProgressBar progressBar;
    /**
     * Bucket name from the "bucket" argument; empty or null means the whole media list is shown.
     */
    private String bucket;
    /**
     * Side length in pixels of each square media cell, computed once in onCreateView.
     */
    int itemWidth;
    Typeface typeface;

    /**
     * Groups only consecutive items with the same label, so input order matters: dates A, A, B
     * give TITLE A, MEDIA, MEDIA, TITLE B, MEDIA, while A, B, A would give two A headers. Writes
     * the label into each MediaInfo's dateStr, so the shared objects are changed too. Null input
     * gives an empty list.
     */
    private List<Item> buildItemList(List<MediaInfo> mediaInfos) {
        List<Item> items = new ArrayList<>();
        if (mediaInfos == null) {
            return items;
        }

        //判断要不要添加标题
        String lastDate = null;
        for (int i = 0; i < mediaInfos.size(); i += 1) {
            MediaInfo info = mediaInfos.get(i);
            info.dateStr = resolveDateLabel(info);
            // On the first item lastDate is still null, so it always opens a new header row.
            if (ValidationUtils.isStringEmpty(lastDate)) {
                Item title = new Item();
                title.type = ItemType.TITLE;
                title.title = info.dateStr;
                items.add(title);
                // item
                Item media = new Item();
                media.type = ItemType.MEDIA;
                media.media = info;
                items.add(media);
                lastDate = info.dateStr;
                continue;
            }

            // Same day as the previous item, so only a media row is added under the current
            // header.
            if (info.dateStr.equals(lastDate)) {
                Item media = new Item();
                media.type = ItemType.MEDIA;
                media.media = info;
                items.add(media);
            } else {
                Item title = new Item();
                title.type = ItemType.TITLE;
                title.title = info.dateStr;
                items.add(title);
                // item
                Item media = new Item();
                media.type = ItemType.MEDIA;
                media.media = info;
                items.add(media);
                lastDate = info.dateStr;
            }

        }
        return items;
    }

    /**
     * Formats seconds as mm:ss, so 75.4f becomes "01:15". Seconds are rounded rather than
     * truncated, so 119.6f gives "02:00". Minutes are not capped, so 6000 seconds gives "100:00".
     */
    private String formatDuration(float fDuration) {
        int totalSeconds = Math.round(fDuration);
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        String strMinute = minute + "";
        String strSecond = second + "";
        // Padding adds a zero only to a single digit, so 5 minutes 7 seconds gives "05:07" and 100
        // minutes stays "100:00".
        if (minute < 10) {

            strMinute = "0" + strMinute;
        }
        if (second < 10) {
            strSecond = "0" + strSecond;
        }
        return strMinute + ":" + strSecond;
    }

    enum ItemType {
        MEDIA, TITLE
    }

    /**
     * TITLE rows use only title and MEDIA rows use only media; the other field stays null.
     */
    static class Item {
        String title;

        ItemType type;

        MediaInfo media;
    }

    /**
     * Depends on today and yesterday already being set by computeDates, otherwise the comparisons
     * never match and plain dates are shown. A match is replaced by the Chinese word for today or
     * yesterday; any other date stays as yyyy-MM-dd.
     */
    private String resolveDateLabel(MediaInfo mediaInfo) {
        String dateStr = DateUtils.formatDateWithPattern(mediaInfo.date_modified,
                "yyyy-MM-dd");
        if (dateStr.equals(today)) {
            dateStr = "今天";
        }
        if (dateStr.equals(yesterday)) {
            dateStr = "昨天";
        }
        return dateStr;
    }

    /**
     * Runs grouping and row building off the main thread because groupByBucket scans the whole
     * list. An unknown bucket makes map.get return null, which buildItemList turns into an empty
     * list.
     */
    public void loadBucketMedia() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaInfo> mediaInfos = null;
                if (ValidationUtils.isStringEmpty(bucket)) {
                    mediaInfos = PhotoSelectorActivity.allMediaInfoList;
                } else {
                    Map<String, List<MediaInfo>> map = AlbumMediaLoader.getInstance().groupByBucket(PhotoSelectorActivity.allMediaInfoList);
                    mediaInfos = map.get(bucket);
                }
                // items is assigned on the main thread together with the adapter data, and
                // loadVisibleThumbs reads it there.
                final List<Item> newItems = buildItemList(mediaInfos);

                // Posting to the main looper also means the runnable runs after the current
                // onCreateView call has finished, so adapter is assigned by then even though the
                // load starts before it is created.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && adapter != null) {
                            // When the fragment is not visible to the user the rows are dropped,
                            // and the progress bar below stays shown for the same reason.
                            if (getUserVisibleHint()) {
                                items = newItems;
                                adapter.setNewData(items);
                            }
                        }
                        if (progressBar != null && progressBar.isShown()) {
                            if (getUserVisibleHint()) {
                                progressBar.setVisibility(View.GONE);
                            }

                        }
                    }
                });
            }
        }).start();
    }

    private Typeface loadFont() {
        AssetManager assets = getActivity().getAssets();
        Typeface tf = ResourcesCompat.getFont(getActivity(), R.font.aldine);
        return tf;
    }

    /**
     * yyyy-MM-dd strings compared against each item's date label; set in onCreateView before any
     * load starts.
     */
    String today;
    String yesterday;

    /**
     * Yesterday is taken as exactly 86400000 ms, that is 24 × 60 × 60 × 1000, before the current
     * instant, then formatted with the same pattern as the item labels.
     */
    private void computeDates() {
        Date now = new Date();
        Date yesday = new Date(now.getTime() - 86400000);

        today = DateUtils.formatDateWithPattern(now, "yyyy-MM-dd");
        yesterday = DateUtils.formatDateWithPattern(yesday, "yyyy-MM-dd");

    }

    /**
     * Dialog without a cancel button that also ignores the back key, used for messages the user
     * must confirm.
     */
    private void showMessageDialog(Activity activity, String message) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelVisible(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shared by every validation task; it is created together with thumbLoader when the first
     * video row needs one.
     */
    private TaskScheduler.IndexCallback thumbCallback;
    private TaskScheduler thumbLoader;

    /**
     * Starts the queued validation tasks for on-screen video rows that are still available but
     * lack a thumbnail path or a positive duration. Rows that already have both, photos and title
     * rows are skipped. It returns early unless the visible range spans at least two positions and
     * the scheduler exists.
     */
    private void loadVisibleThumbs() {
        if (layoutManager == null || items == null) return;
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if (end <= start || thumbLoader == null) return;

        for (int i = start; i <= end; i++) {
            // Layout positions can run past the list if the data was just replaced, so the scan
            // stops at the list end.
            if (i >= items.size()) break;
            MediaInfo info = items.get(i).media;
            if (info == null) continue;
            if (!"type_video".equals(info.type)) {
                continue;
            }
            if (!info.videoAvaiable) continue;
            if (EmptyCheckUtil.isStringNotEmpty(info.imagePath) && info.duration > 0) continue;
            // Only positions queued earlier with putPending are expected here; positions under
            // twenty were already run at bind time.
            thumbLoader.runPending(i);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // computeDates runs before loadBucketMedia so that date labels built on the worker thread
        // can be matched against today and yesterday.
        View root = inflater.inflate(R.layout.fragment_media_date_picker, container, false);
        computeDates();
        typeface = loadFont();
        typeface = ResourcesCompat.getFont(getActivity(), R.font.aldine);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bucket = bundle.getString("bucket");
        }

        // Only a named bucket triggers a load here; the all-media case is reloaded through
        // onFragmentVisibleChange instead.
        if (EmptyCheckUtil.isStringNotEmpty(bucket)) {
            loadBucketMedia();
        }

        // Three columns share the screen width less 8dp, e.g. a 1080px screen at 3x density gives
        // (1080 - 24) / 3 = 352px per cell.
        itemWidth = (ScreenUtils.getScreenWidth() - AppUtil.dp2px(8)) / 3;

        progressBar = root.findViewById(R.id.media_progressbar);
        recyclerView = root.findViewById(R.id.recyclerView);

        // layoutManager
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);

        // Adds 2dp on every side of each cell, so neighbouring cells end up 4dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int space = AppUtil.dp2px(2);
                outRect.right = space;
                outRect.left = space;
                outRect.bottom = space;
                outRect.top = space;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Waiting for the idle state keeps thumbnail work from starting for rows that only
                // flash past during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止 → 卡片已稳定在屏幕内，处理轻量级 pending 校验
                    loadVisibleThumbs();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Title rows take all three spans so each date header gets its own line; media rows take
        // one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Item item = adapter.getItem(position);
                if (item != null) {
                    switch (item.type) {
                        case TITLE:
                            return 3;
                        case MEDIA:
                            return 1;
                        default:
                            // A zero span is returned only when no row or type can be found for
                            // the position.
                            return 0;
                    }
                } else {
                    return 0;
                }
            }
        });


        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Checks run in a fixed order: missing file, empty thumbnail path, unavailable
                // video, title row, selection limit, and only then the action for the tapped view.
                // Each failed check shows a dialog or returns before any selection changes.
                Item item = (Item) adapter.getItem(position);
                if (item != null && item.type == ItemType.MEDIA) {
                    if ("type_photo".equals(item.media.type)) {
                        File photoFile = new File(item.media.imagePath);
                        if (!photoFile.exists()) {
                            CommonDialog dialogFile = new CommonDialog(getActivity());
                            dialogFile.setCancelVisible(false);
                            dialogFile.setMessage("照片不存在！");
                            dialogFile.show();
                            return;
                        }
                    } else if ("type_video".equals(item.media.type)) {
                        File videoFile = new File(item.media.videoPath);
                        if (!videoFile.exists()) {
                            CommonDialog dialogFile = new CommonDialog(getActivity());
                            dialogFile.setCancelVisible(false);
                            dialogFile.setMessage("视频不存在！");
                            dialogFile.show();
                            return;
                        }
                    }
                }

                // Any media row without a thumbnail path is treated as still being parsed, photos
                // included.
                if (item != null && ValidationUtils.isStringEmpty(item.media.imagePath)) {
                    CommonDialog dialog = new CommonDialog(getActivity());
                    dialog.setCancelVisible(false);
                    dialog.setMessage("视频解析中...");
                    dialog.show();
                    return;
                }
                if (item != null && !item.media.videoAvaiable) {
                    CommonDialog dialog = new CommonDialog(getActivity());
                    dialog.setCancelVisible(false);
                    dialog.setMessage("无法播放该视频！");
                    dialog.show();
                    return;
                }

                if (item != null && item.type == ItemType.TITLE) return;
                if (PhotoSelectorActivity.selectedMediaInfoList == null) return;
                // The limit applies only to an item not yet selected, and only blocks photos while
                // the activity is in photo mode; deselecting is always allowed.
                if (PhotoSelectorActivity.selectedMediaInfoList.size() >= PhotoSelectorActivity.maxCount
                        && PhotoSelectorActivity.selectedMediaInfoList.indexOf(item.media) == -1) {
                    if (item.media.type.equals("type_photo") && PhotoSelectorActivity.type.equals("photo")) {
                        CommonDialog dialog = new CommonDialog(getActivity());
                        dialog.setCancelVisible(false);
                        dialog.setCancelable(false);
                        dialog.setMessage("最多可选择" + PhotoSelectorActivity.maxCount + "张");
                        dialog.show();
                        return;
                    }
                }

                // R.id.image handles videos and photos, while R.id.check acts only on photos
                // because the video check icon is disabled at bind time.
                switch (view.getId()) {
                    case R.id.image:
                        if (item != null && item.media.type.equals("type_video")) {
                            float maxLength = item.media.duration;
                            float mVideoMinLength = SlidePrivilegeHandler.INS.getNewAlbumVideoMin();
                            // Compares the clip duration in seconds with the minimum from
                            // SlidePrivilegeHandler; e.g. a 2.5s clip against a 3s minimum shows
                            // the toast and stops.
                            if (maxLength < mVideoMinLength) {
                                ToastUtils2.show("不能选择小于" + SlidePrivilegeHandler.INS.getNewAlbumVideoMin() + "s的视频");
                                return;
                            }

                            if (ValidationUtils.isStringEmpty(item.media.imagePath)) {
                                if (getActivity() != null) {
                                    CommonDialog dialog = new CommonDialog(getActivity());
                                    dialog.setCancelVisible(false);
                                    dialog.setMessage("视频解析中...");
                                    dialog.show();
                                }
                            } else if (!item.media.videoAvaiable) {
                                if (getActivity() != null) {
                                    showMessageDialog(getActivity(), "该视频无法解析");
                                }
                            } else {
                                // A selected video is deselected directly, while an unselected one
                                // goes to the video editor rather than being added here.
                                boolean contained = PhotoSelectorActivity.selectedMediaInfoList.indexOf(item.media) > -1;
                                if (contained) {
                                    PhotoSelectorActivity.toggleSelect(item.media);
                                    // Every toggle posts a SelectorUpdateEvent and rebinds the
                                    // whole list, because removing one item shifts the order
                                    // numbers shown on the others.
                                    EventBus.getDefault().post(new SelectorUpdateEvent(""));
                                    adapter.notifyDataSetChanged();
                                } else {
                                    VideoEditActivity.showActivity(getActivity(),
                                            item.media.videoPath, item.media.videoClipStart,
                                            item.media.videoClipEnd, item.media.viewRotateDegree, item.media.videoDegree, false, false);
                                }
                            }
                        }
                        // For photos a tap on the image toggles selection with no editing step.
                        if (item != null && item.media.type.equals("type_photo")) {
                            PhotoSelectorActivity.toggleSelect(item.media);
                            EventBus.getDefault().post(new SelectorUpdateEvent(""));
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.check:
                        RichTextHelper.disableViewTemporarily(view);
                        if (item != null && item.media.type.equals("type_photo")) {
                            boolean mContained = PhotoSelectorActivity.selectedMediaInfoList.indexOf(item.media) > -1;
                            // Tapping the check on an unselected photo opens PhotoHandlerActivity
                            // with the MediaInfo under "media_info" instead of selecting it.
                            if (mContained) {
                                PhotoSelectorActivity.toggleSelect(item.media);
                                EventBus.getDefault().post(new SelectorUpdateEvent(""));
                                adapter.notifyDataSetChanged();
                            } else {
                                //有编辑页面
                                Intent photoEdit = new Intent(getActivity(), PhotoHandlerActivity.class);
                                photoEdit.putExtra("media_info", item.media);
                                startActivity(photoEdit);
                            }
                        }
                        break;
                }
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        // Releases the scheduler and clears it so that a later bind creates a new one rather than
        // reusing a released instance.
        if (thumbLoader != null) {
            thumbLoader.release();
            thumbLoader = null;
        }
        super.onDestroy();
    }

    /**
     * Rebinds every row, e.g. to refresh order numbers after the selection changes elsewhere.
     */
    public void update() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentVisibleChange(FragmentState fragmentState, boolean resumed, boolean isVisibleToUser) {
        super.onFragmentVisibleChange(fragmentState, resumed, isVisibleToUser);
        if (getActivity() != null) {
            ((PhotoSelectorActivity) getActivity()).loadData(PhotoSelectorActivity.type);
        }
    }

    /**
     * View type 0 is a date header and 1 a media cell, matching the TITLE and MEDIA values that
     * the delegate returns.
     */
    class MediaAdapter extends BaseDelegateMultiAdapter<Item, BaseViewHolder> {

        public MediaAdapter() {
            super(null);
            setMultiTypeDelegate(new BaseMultiTypeDelegate<Item>() {
                @Override
                public int getItemType(@NotNull List<? extends Item> data, int position) {
                    return data.get(position).type == ItemType.TITLE ? 0 : 1;
                }
            });
            getMultiTypeDelegate()
                    .addItemType(0, R.layout.item_photo_picker_date)
                    .addItemType(1, R.layout.item_photo_picker_media_v2);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder holder, Item item) {
            // Registered on every bind so the click listener receives taps on the image and check
            // views.
            addChildClickViewIds(R.id.image, R.id.check);

            // The row's position in the adapter data also serves as the task index, so the invalid
            // callback and runPending refer to the same row.
            int adapterPosition = getItemPosition(item);

            switch (item.type) {
                case TITLE:
                    // title
                    TextView tvTitle = holder.getView(R.id.tv_title);
                    tvTitle.setText(item.title);
                    break;

                case MEDIA:
                    RelativeLayout rlRoot = holder.getView(R.id.item_root);
                    ViewGroup.LayoutParams params = rlRoot.getLayoutParams();
                    // Square cells sized from itemWidth so the image fills one grid column.
                    params.width = itemWidth;
                    params.height = itemWidth;
                    rlRoot.setLayoutParams(params);
                    final ImageView image = holder.getView(R.id.image);
                    final ImageView check = holder.getView(R.id.check);
                    final TextView tvDuration = holder.getView(R.id.tv_video_duration);

                    final TextView tvChoiceOrder = holder.getView(R.id.tv_choice_order);
                    if (typeface != null) {
                        tvChoiceOrder.setTypeface(typeface);
                    }

                    switch (item.media.type) {
                        case "type_photo":

                            tvDuration.setVisibility(View.INVISIBLE);
                            // Photos keep the check view active so it can open the photo editor.
                            check.setEnabled(true);
                            check.setClickable(true);

                            ImageLoader.loadLocalFileCenterCrop(getActivity(), item.media.imagePath, 0, image);
                            check.setImageResource(R.drawable.video_edit_collect_white);

                            break;

                        case "type_video":

                            tvDuration.setVisibility(View.VISIBLE);
                            // Video check icons are disabled and shown with the unable drawable;
                            // video selection goes through the image tap instead.
                            check.setEnabled(false);
                            check.setClickable(false);
                            //更新视频信息
                            MediaThumbUtil.updateVideoInfo(item.media, false);

                            if (EmptyCheckUtil.isStringNotEmpty(item.media.imagePath) && item.media.duration > 0) {
                                ImageLoader.loadLocalFileCenterCrop(getActivity(), item.media.imagePath, 0, image);
                                tvDuration.setText(formatDuration(item.media.duration));
                            } else {
                                // Videos already marked unavailable get the error icon and never
                                // queue a task.
                                if (!item.media.videoAvaiable) {
                                    ImageLoader.loadResourceId(getActivity(), R.drawable.default_error_icon, image);
                                } else {
                                    ImageLoader.loadImage(getActivity(), item.media.imagePath, R.drawable.default_error_icon, image);
                                    if (thumbLoader == null) {
                                        thumbLoader = new TaskScheduler();
                                        // The callback can arrive off the main thread, so it posts
                                        // to the UI handler to rebind the single row at that
                                        // index.
                                        thumbCallback = new TaskScheduler.IndexCallback() {
                                            @Override
                                            public void onInvalid(int index) {
                                                MyApplication.getUiHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (recyclerView != null && adapter != null) {
                                                            adapter.notifyItemChanged(index);
                                                        }
                                                    }
                                                });
                                            }
                                        };
                                    }
                                    TaskScheduler.MediaValidateTask task = new TaskScheduler.MediaValidateTask(
                                            item.media, adapterPosition, thumbCallback);
                                    // the first items run at once, later ones wait until scrolled into view
                                    if (adapterPosition < 20) {
                                        thumbLoader.execute(task);
                                    } else {
                                        thumbLoader.putPending(adapterPosition, task);
                                    }
                                }
                            }
                            check.setImageResource(R.drawable.ic_media_picker_add_unable);

                            break;
                    }
                    //选择效果
                    if (PhotoSelectorActivity.selectedMediaInfoList != null
                            && PhotoSelectorActivity.selectedMediaInfoList.contains(item.media)) {
                        // Shows the one-based selection order: an item at index 2 in the selected
                        // list shows "3", since indexOf + 1 is added as a number before the string
                        // concatenation.
                        tvChoiceOrder.setText(PhotoSelectorActivity.selectedMediaInfoList.indexOf(item.media) + 1 + "");
                        tvChoiceOrder.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the cell layout the same whether or not
                        // the item is selected.
                        tvChoiceOrder.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }
}
