/*
 * Shows the media in PhotoSelectorActivity.allMediaInfoList as a vertical list of date sections,
 * each holding a three-column grid. When a bucket argument is set, onCreateView starts
 * loadBucketMedia on a background thread, which picks that bucket's items and walks them in
 * groupByDate. Each finished run of same-label items is copied and posted to the main thread by
 * addGroup, which appends a DateGroup to the section adapter. Binding a section reuses or creates
 * its grid adapter, and grid taps either toggle selection through PhotoSelectorActivity's static
 * state or open a preview. Items record outerPos and innerPos so refreshSelection can later rebind
 * the selected cells.
 */
package cn.galvivo.modules.short_film.fragment;

import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.PhotoHandlerActivity;
import cn.galvivo.modules.short_film.activity.PhotoSelectorActivity;
import cn.galvivo.modules.short_film.activity.VideoEditActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

/**
 * 按日期组织的媒体素材选择器
 */
public class PhotoSelectorByDateFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public ProgressBar loadingBar;
    public DateSectionAdapter sectionAdapter;
    /**
     * Shared by every section grid through createPhotoAdapter, so grid cells scrolled out of one
     * section can be reused by another.
     */
    public RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    public String bucket;
    public Typeface typeface;
    /**
     * Run state of groupByDate, kept in fields rather than locals and reset at the start of each
     * call.
     */
    public String currentDate = null;
    public List<MediaInfo> currentItems = null;
    /**
     * Set by initDates and compared as yyyy-MM-dd strings in getDateLabel.
     */
    public String today, yesterday;
    public LinearLayoutManager layoutManager;
    public String getBucket() {
        return bucket;
    }

    /**
     * Called from the loader thread in loadBucketMedia, so grouping runs off the main thread and
     * only addGroup touches the UI.
     */
    public void groupItems(List<MediaInfo> items) {
        groupByDate(items);
    }
    public final void addGroup ( String date, List<MediaInfo> items ) {
        // 副本，防止外部修改列表内容
        final String dateStr = new String( date );
        final List<MediaInfo> group_items = new ArrayList();
        group_items.addAll( items );
        // addGroup runs on the loader thread, so adapter and view changes are posted to the main
        // looper. Posts run in the order they were made, so sections appear in the order
        // groupByDate finds them.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable=new Runnable(){
            public void run() {
                // 修改UI
                if (loadingBar.isShown())
                    loadingBar.setVisibility(View.INVISIBLE);
                // addData appends the section at the end of the outer list and notifies the
                // insertion.
                sectionAdapter.addData(new DateGroup(dateStr, group_items));
            }
        };
        handler.post(runnable);
    }

    /**
     * Formats a duration as mm:ss, e.g. 125.6 seconds gives mins 2, secs round(5.6)=6, so "02:06".
     * Minutes are not capped, so 6000 seconds gives "100:00". A remainder of 59.5 or more rolls
     * over to the next minute.
     */
    public final String formatTime ( float seconds ) {
        int mins = Math.round(seconds) / 60;
        int secs = Math.round(seconds) - mins * 60;
        String min = mins + "";
        String sec = secs + "";
        if ( mins < 10 )
            min = "0" + min;
        if ( secs < 10 )
            sec = "0" + sec;
        return min + ":" + sec;
    }

    /**
     * Items from the same calendar day get equal strings, which is what groupByDate compares to
     * merge them; only today's and yesterday's dates are replaced by words.
     */
    public final String getDateLabel ( MediaInfo mi ) {
        String res = DateUtils.formatDateWithPattern(mi.date_modified, "yyyy-MM-dd");
        if ( res.equals( today ) )
            res = "今天";
        if ( res.equals( yesterday ) )
            res = "昨天";
        return res;
    }

    public final int getItemLayoutId() {
        // default has no return and falls through to "photo", so any type other than "video" gets
        // the photo cell layout.
        switch (PhotoSelectorActivity.type) {
            default:
            case "photo":
                return R.layout.view_photo_grid_item;
            case "video":
                return R.layout.view_video_grid_item;
        }

    }

    /**
     * Rebinds one grid cell, found by its section's position in the outer list and its position
     * inside that section's grid, so convert redraws its selection badge.
     */
    public final void refreshItem ( int outerPos, int innerPos ) {
        RecyclerView rv = (RecyclerView)sectionAdapter.getViewByPosition(outerPos, R.id.rv_section_items);
        // 分组不在屏幕上时没有可刷新的视图
        if ( rv == null )
            return;
        PhotoGridAdapter adapter = (PhotoGridAdapter) rv.getAdapter();
        adapter.notifyItemChanged(innerPos);
    }

    // 时间分组
    public class DateGroup {
        @Nullable
        public String dateStr;
        @Nullable
        public List<MediaInfo> items;

        public DateGroup(@Nullable String dateStr, @Nullable List<MediaInfo> items) {
            this.dateStr = dateStr;
            this.items = items;
        }

        @Nullable
        public List<MediaInfo> getItems() {
            return items;
        }
    }

    /**
     * Reuses the adapter already attached to a recycled section row, so decoration, layout manager
     * and listener are set up only once per RecyclerView; the adapter's groupPosition is updated
     * to the group currently bound to this row.
     */
    public final PhotoGridAdapter createPhotoAdapter(final RecyclerView recyclerView, final int groupPos ) {
        if ( recyclerView.getAdapter() != null ) {
            PhotoGridAdapter reused = ( PhotoGridAdapter ) recyclerView.getAdapter();
            reused.groupPosition = groupPos;
            return reused;
        }
        final PhotoGridAdapter photoAdapter = new PhotoGridAdapter(getItemLayoutId(), null, groupPos );
        photoAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);
        recyclerView.setAdapter(photoAdapter);
        // Three columns here must match the span count given to the decoration and the
        // divide-by-three cell size in PhotoGridAdapter.convert.
        recyclerView.setLayoutManager(new GridLayoutManager( getContext(), 3 ));
        int spacing = DensityUtils.dpToPx(5.0F);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration( 3, spacing, false ));
        recyclerView.setRecycledViewPool(recycledViewPool);
        // position is relative to this section's grid, not the outer list.
        photoAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch ( view.getId() ){
                    case R.id.iv_grid_item_image:
                        switch ( PhotoSelectorActivity.type ){
                            case "photo":
                                MediaInfo item = (MediaInfo)adapter.getItem(position);
                                // When toggleSelect returns true the item is treated as selected:
                                // it stores where its cell is, so refreshSelection can find it,
                                // and its badge shows the current size of selectedMediaInfoList.
                                if ( PhotoSelectorActivity.toggleSelect(item) ) {
                                    item.outerPos = photoAdapter.groupPosition;
                                    item.innerPos = position;
                                    TextView selectedView = (TextView)adapter.getViewByPosition( position, R.id.tv_grid_item_checked);
                                    selectedView.setText( PhotoSelectorActivity.selectedMediaInfoList.size() + "" );
                                    selectedView.setVisibility(View.VISIBLE);
                                } else {
                                    TextView selectedView = (TextView)adapter.getViewByPosition( position, R.id.tv_grid_item_checked);
                                    selectedView.setVisibility(View.GONE);
                                    // Rebinds every item still selected, so each badge, computed
                                    // as indexOf plus one in convert, closes the gap left by the
                                    // item just removed.
                                    refreshSelection();
                                }
                                break;
                            // In video mode, tapping the image opens the editor instead of
                            // selecting.
                            case "video":
                                MediaInfo viewItem = (MediaInfo)adapter.getItem(position);
                                VideoEditActivity.showActivity( getActivity(), viewItem.videoPath, viewItem.videoClipStart, viewItem.videoClipEnd,
                                        viewItem.viewRotateDegree, viewItem.videoDegree, false, false );
                                break;
                        }
                        break;
                    case R.id.rl_grid_item_mask:
                        // Photos open PhotoHandlerActivity with the MediaInfo under "media_info";
                        // any other type opens the video editor.
                        if ( "photo".equals( PhotoSelectorActivity.type) ){
                            // 预览
                            MediaInfo mi = (MediaInfo)adapter.getItem( position );
                            Intent intent = new Intent(getActivity(), PhotoHandlerActivity.class);
                            intent.putExtra("media_info", mi);
                            startActivity(intent);
                        } else {
                            // 预览
                            MediaInfo viewItem = (MediaInfo)adapter.getItem(position);
                            VideoEditActivity.showActivity( getActivity(), viewItem.videoPath, viewItem.videoClipStart, viewItem.videoClipEnd,
                                    viewItem.viewRotateDegree, viewItem.videoDegree, false, false );
                        }
                        break;
                }

            }
        });
        return photoAdapter;
    }

    /**
     * 分割的子 Adapter
     */
    public class PhotoGridAdapter extends BaseQuickAdapter<MediaInfo, BaseViewHolder> {
        public List<MediaInfo> items;
        public int groupPosition;
        public PhotoGridAdapter(int layoutResId, @Nullable List<MediaInfo> data, int groupPos) {
            super(layoutResId);
            items = data;
            groupPosition = groupPos;
            // Only these two child views raise onItemChildClick.
            addChildClickViewIds(R.id.iv_grid_item_image);
            addChildClickViewIds(R.id.rl_grid_item_mask);
        }

        @Override
        public void convert(BaseViewHolder holder, MediaInfo item) {
            // getItemPosition looks the item up in this adapter's data. Storing both positions on
            // each bind keeps refreshItem pointing at the cell currently showing the item.
            final int innerPos = getItemPosition( item );
            item.outerPos = groupPosition;
            item.innerPos = innerPos;
            final ImageView iv = holder.getView(R.id.iv_grid_item_image);
            final RelativeLayout mask = holder.getView(R.id.rl_grid_item_container);

            if ( "video".equals( PhotoSelectorActivity.type ) ) {
                TextView duration = (TextView) holder.getView( R.id.tv_grid_video_time );
                duration.setVisibility(View.VISIBLE);
                duration.setText( formatTime( item.duration ) );
                // A video without a thumbnail path has one prepared before imagePath is used to
                // load the image below.
                if ( ValidationUtils.isStringEmpty( item.imagePath) )
                    MediaThumbUtil.prepareVideoThumbnail(item);
            }
            // 图片尺寸
            int screenWidth = ScreenUtils.getScreenWidth();
            int imageWidth = screenWidth / 3;
            ImageLoader.loadLocalFileCenterCrop(getActivity(), item.imagePath, 0, iv);
            final TextView selectedView = (TextView)holder.getView( R.id.tv_grid_item_checked);
            // 选择标记
            if ( PhotoSelectorActivity.selectedMediaInfoList.contains(item) ) {
                selectedView.setText( PhotoSelectorActivity.selectedMediaInfoList.indexOf(item) + 1 + "" );
                selectedView.setVisibility(View.VISIBLE);
            } else {
                selectedView.setVisibility(View.INVISIBLE);
            }
            
            // 点击事件由 OnItemChildClickListener 监听

            int itemWidth = (int)((MyApplication.getScreenSize().width() - 2 * AppUtil.dp2px(4.0F)) / 3.0);
            ViewGroup.LayoutParams containerParams = mask.getLayoutParams();
            containerParams.width = itemWidth;
            containerParams.height = itemWidth;
            mask.setLayoutParams(containerParams);
        }
    }

    /**
     * 按日期组织媒体素材的 Adapter
     */
    public class DateSectionAdapter extends BaseQuickAdapter<DateGroup, BaseViewHolder> {
        public List<DateGroup> groups;
        public DateSectionAdapter(int layoutResId, @Nullable List<DateGroup> data) {
            super(layoutResId);
            groups = data;
        }

        @Override
        public void convert(BaseViewHolder holder, DateGroup item) {
            holder.setText(R.id.tv_date, item.dateStr);
            RecyclerView rv = holder.getView(R.id.rv_section_items);
            // indexOf uses equals, which DateGroup does not override, so this finds the row's
            // index by identity.
            final int pos = getSectionAdapter().getData().indexOf(item);
            final PhotoGridAdapter adapter = createPhotoAdapter(rv, pos);
            // setNewData replaces the recycled grid's contents with this group's items.
            adapter.setNewData( item.getItems() );
        }

    }

    /**
     * recyclerview 分割线
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, only rows after the first get a top gap, so nothing is added
                // above the first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public DateSectionAdapter getSectionAdapter() {
        return sectionAdapter;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    /**
     * Yesterday is taken as exactly 24 hours before now, then formatted like today.
     */
    public final void initDates () {
        Date d1 = new Date();
        Date d2 = new Date(d1.getTime() - 1000 * 3600 * 24);
        today = DateUtils.formatDateWithPattern(d1, "yyyy-MM-dd");
        yesterday = DateUtils.formatDateWithPattern(d2, "yyyy-MM-dd");
    }

    /**
     * With an empty bucket name the whole shared list is grouped; otherwise the list is split with
     * groupByBucket and the named bucket's list is used.
     */
    public void loadBucketMedia() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaInfo> mediaInfos;
                if (ValidationUtils.isStringEmpty(getBucket())) {
                    mediaInfos = PhotoSelectorActivity.allMediaInfoList;
                } else {
                    Map<String, List<MediaInfo>> buckets = AlbumMediaLoader.getInstance().groupByBucket(PhotoSelectorActivity.allMediaInfoList);
                    mediaInfos = buckets.get(getBucket());
                }
                groupItems(mediaInfos);
            }
        }).start();
    }

    /**
     * Assumes the input is already ordered by date, since only consecutive items with the same
     * label are merged. currentDate and currentItems are reset at the start of each call, and an
     * empty list adds nothing.
     */
    public final void groupByDate(List<MediaInfo> mediaInfos) {
        currentDate = null;
        currentItems = null;
        for (int i = 0; i < mediaInfos.size(); i++) {
            MediaInfo mi = mediaInfos.get(i);
            mi.dateStr = getDateLabel(mi);
            if ( mi.dateStr.equals( currentDate ) ) {
                currentItems.add(mi);
                // The last item has no successor to trigger a flush, so its group is added here.
                // For labels A, A, B: i=0 starts A, i=1 adds to it, and i=2 flushes A with 2 items
                // and then adds B with 1.
                if (i == mediaInfos.size() - 1) {
                    addGroup(currentDate, currentItems);
                }
            } else {
                // A new label first flushes the run collected so far; the null check skips this
                // for the first item.
                if ( currentDate != null )
                    addGroup(currentDate, currentItems);
                currentItems = new ArrayList<>();
                currentDate = mi.dateStr;
                currentItems.add(mi);

                if (i == mediaInfos.size() - 1) {
                    addGroup(currentDate, currentItems);
                }
            }
        }
    }

    /**
     * Depends on outerPos and innerPos saved when each item was bound or selected.
     */
    public void refreshSelection() {
        for ( int i = 0; i < PhotoSelectorActivity.selectedMediaInfoList.size(); i ++ ) {
            MediaInfo mi = PhotoSelectorActivity.selectedMediaInfoList.get(i);
            refreshItem(mi.outerPos, mi.innerPos);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        View res = inflater.inflate( R.layout.view_photo_selector_section, container, false );
        recyclerView = res.findViewById(R.id.recyclerView);
        loadingBar = res.findViewById( R.id.pb_photos_loading );
        // Must run before any grouping, since getDateLabel compares against today and yesterday.
        initDates();
        typeface = ResourcesCompat.getFont(getActivity(), R.font.font_antonio_regular);
        if ( getArguments() != null )
            bucket = getArguments().getString("bucket");
        layoutManager = new LinearLayoutManager( getContext() );
        recyclerView.setLayoutManager(layoutManager);

        sectionAdapter = new DateSectionAdapter(R.layout.view_photo_selector_section_item, null);
        sectionAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);
        // The adapter and loading bar are set before loading starts, so the runnables posted by
        // addGroup find both. The bar stays visible until the first group arrives.
        recyclerView.setAdapter(sectionAdapter);
        loadingBar.setVisibility(View.VISIBLE);
        if (ValidationUtils.isStringNotEmpty(bucket)) {
            loadBucketMedia();
        }
        return res;
    }
}
