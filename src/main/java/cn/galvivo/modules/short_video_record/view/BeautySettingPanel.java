/*
 * Builds a two-tab panel for beauty sliders and filter choice. initView inflates the layout, fills
 * four beauty items from a BeautyMode and the filter list from BeautyResourcePaths, then wires
 * both lists and the tab clicks. The seek bar edits whichever beauty item is current, writing
 * progress/100 into the shared BeautyMode and handing that object to the callback; tapping a
 * filter hands over its path instead. restoreSettings and applyBeautyAndFilter rebuild the beauty
 * items from saved or given values and reselect the matching filter. The callback is read at each
 * event, so it may be set after construction.
 */
package cn.galvivo.modules.short_video_record.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.BeautyResourcePaths;
import app.talrolio.BeautyConfig;
import cn.galvivo.R;
import cn.galvivo.modules.album_new.ui.views.SeekBarWithPercent;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.im.view.CircleImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Listens to its own seek bar and tab clicks; tabIndex 0 shows the beauty list with the seek bar,
 * 1 shows the filter list with the seek bar hidden.
 */
public class BeautySettingPanel extends FrameLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public LinearLayout beautyTab;
    public TextView beautyTabText;
    public View beautyIndicator;
    public LinearLayout filterTab;
    public TextView filterTabText;
    public View filterIndicator;
    public SeekBarWithPercent seekBar;
    public RecyclerView beautyList;
    public BeautyAdapter beautyAdapter;
    public BeautyCallback callback;
    public BeautyMode beautyMode;
    //美化item
    public List<BeautyItem> beautyItems = new LinkedList<>();

    public FilterAdapter filterAdapter;

    public RecyclerView filterList;

    public int tabIndex = 0;

    /**
     * The item the seek bar edits; onProgressChanged writes into it without a null check, so it
     * must be set before the seek bar reports progress, which initView does.
     */
    public BeautyItem currentItem;

    /**
     * Filter entries built by initFilterItems; the same list is given to filterAdapter and is
     * scanned by findFilterByPath and the restore methods to flip selection flags.
     */
    public ArrayList<FilterModel> filterItems;

    //滤镜图标
    public static final int[] FILTER_ICON_IDS = {
            2131230965,
            2131233022,
            2131233013,
            2131233021,
            2131233015,
            2131233020,
            2131233019,
            2131233017,
            2131233014,
            2131233018,
            2131233016,
    };

    public Context context;

    /**
     * Last non-empty filter path passed to applyBeautyAndFilter or read back by
     * restoreFilterSelection; it is kept even when no listed filter has that path.
     */
    public String currentFilterPath;

    /**
     * Only this (Context, AttributeSet) constructor is declared; initView runs here, before
     * beautyMode or currentFilterPath can be set from outside, so the first items come from a
     * default all-zero BeautyMode.
     */
    public BeautySettingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    //根据filterPath找到对应的filterItem
    public final FilterModel findFilterByPath(String path) {
        // Linear scan returning the first entry whose path equals the argument, or null when the
        // list is empty or nothing matches; entries with an empty path are skipped, and a null
        // argument never matches because equals(null) is false.
        FilterModel model = null;
        if (ValidationUtils.isCollectionEmpty(filterItems))
            return model;
        for (FilterModel item : filterItems) {
            if (ValidationUtils.isStringEmpty(item.path))
                continue;
            if (item.path.equals(path)) {
                model = item;
                break;
            }
        }
        return model;
    }

    public final void initView(Context context) {
        // Inflating with attachToRoot true makes this FrameLayout the parent, so the findViewById
        // calls below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_beauty_setting, this, true);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekbarChangeListener(this);

        this.context = context;
        beautyTab = findViewById(R.id.beauty_tab);
        beautyTab.setOnClickListener(this);
        beautyTabText = findViewById(2131369197);
        beautyIndicator = findViewById(R.id.beauty_indicator);
        filterTab = findViewById(R.id.filter_tab);
        filterTab.setOnClickListener(this);
        filterTabText = findViewById(R.id.filter_text);
        filterIndicator = findViewById(R.id.filter_indicator);

        // Items must exist before the default selection below, since get(0) on an empty list would
        // throw.
        initBeautyItems();
        currentItem = beautyItems.get(0);//默认选中美白
        currentItem.selected = true;
        // The progress is applied in a task posted to the seek bar's queue rather than
        // synchronously inside initView.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(currentItem.progress);//初始化seekbar的进度
            }
        });
        beautyList = findViewById(R.id.beauty_list);
        beautyList.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
        beautyAdapter = new BeautyAdapter(beautyItems);
        beautyList.setAdapter(beautyAdapter);
        beautyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tapped beauty item becomes current, every other flag is cleared, and the seek
                // bar jumps to that item's stored progress so later drags edit its value.
                currentItem = (BeautyItem) adapter.getItem(position);
                for (BeautyItem item : beautyItems) {
                    item.selected = false;
                }
                currentItem.selected = true;
                seekBar.setProgress(currentItem.progress);
                // A full refresh is used because the previously selected row must also lose its
                // highlight color.
                beautyAdapter.notifyDataSetChanged();
            }
        });

        filterList = findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));

        initFilterItems();
        filterAdapter = new FilterAdapter();
        filterAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Exactly one filter entry ends up selected; its path goes to the callback only
                // when one is set, but the selection changes either way.
                FilterModel item = (FilterModel) adapter.getData().get(position);
                for (Object one : adapter.getData()) {
                    ((FilterModel) one).selected = false;
                }
                item.selected = true;
                filterAdapter.notifyDataSetChanged();
                if (callback != null) {
                    callback.onFilterSelected(item.path);
                }
            }
        });
        filterAdapter.setNewData(filterItems);
        filterList.setAdapter(filterAdapter);
    }

    public final void initBeautyItems() {
        // A default BeautyMode with all four values zero is created only when none is set, so the
        // restore and apply paths, which assign beautyMode first, keep their values.
        if (beautyMode == null) {
            beautyMode = new BeautyMode();
        }
        // Items are appended, so callers that rebuild must clear the list first. Each progress is
        // the stored fraction times 100, cast to int and so truncated: white 0.355 gives 35.
        BeautyItem beautyItem1 = new BeautyItem();
        beautyItem1.name = "白皙";
        beautyItem1.iconRes = R.drawable.highlighter;
        beautyItem1.progress = (int) (beautyMode.white * 100);
        // type is the key onProgressChanged switches on: 1 white, 2 blur, 3 eye, 4 face.
        beautyItem1.type = 1;
        beautyItems.add(beautyItem1);

        BeautyItem beautyItem2 = new BeautyItem();
        beautyItem2.name = "磨皮";
        beautyItem2.iconRes = R.drawable.fence;
        beautyItem2.progress = (int) (beautyMode.blur * 100);
        beautyItem2.type = 2;
        beautyItems.add(beautyItem2);

        BeautyItem beautyItem3 = new BeautyItem();
        beautyItem3.name = "大眼";
        beautyItem3.iconRes = R.drawable.big_eye;
        beautyItem3.progress = (int) (beautyMode.eye * 100);
        beautyItem3.type = 3;
        beautyItems.add(beautyItem3);

        BeautyItem beautyItem4 = new BeautyItem();
        beautyItem4.name = "瘦脸";
        beautyItem4.iconRes = R.drawable.thin_face;
        beautyItem4.progress = (int) (beautyMode.face * 100);
        beautyItem4.type = 4;
        beautyItems.add(beautyItem4);
    }

    //初始化
    public final void initFilterItems() {
        // Each call replaces the list with a fresh one, dropping any earlier selection flags.
        filterItems = new ArrayList<>();

        String[] filterDirNames = BeautyResourcePaths.beautyFilterNames();
        String[] filterNames = BeautyResourcePaths.filterResourceNames();

        // The count is the smaller of the icon table length and the directory-name count, e.g. 11
        // icons and 9 names give 9 entries; name and path for entry i are read from two parallel
        // arrays at the same index.
        int maxSize = Math.min(FILTER_ICON_IDS.length, filterDirNames.length);
        for (int i = 0; i < maxSize; i++) {
            FilterModel item = new FilterModel();
            item.iconRes = FILTER_ICON_IDS[i];
            item.name = filterDirNames[i];
            item.path = filterNames[i];
            LogUtil.log("BeautySettingPannel", "initFilterData,path = " + item.path);

            if (ValidationUtils.isStringNotEmpty(currentFilterPath)) {
                if (i == 0)
                    item.selected = true;
                else
                    item.selected = false;
            }
            filterItems.add(item);
        }
    }

    /**
     * Beauty values are restored before the filter; both read saved state from
     * BeautyConfig.INSTANCE and use the adapters and seek bar created in initView, so they only
     * work after construction.
     */
    public void restoreSettings() {
        //恢复美颜选择项
        restoreBeautyMode();

        //恢复滤镜选择项
        restoreFilterSelection();
    }

    public final void updateTabs() {
        // Only 0 and 1 are handled; any other tabIndex leaves all views unchanged. The active tab
        // gets white text and a visible indicator, the other a dimmed color and a hidden
        // indicator.
        if (tabIndex == 0) {
            seekBar.setVisibility(View.VISIBLE);
            beautyIndicator.setVisibility(View.VISIBLE);
            beautyTabText.setTextColor(Color.parseColor("#ffffff"));
            filterIndicator.setVisibility(View.GONE);
            filterTabText.setTextColor(Color.parseColor("#53ffffff"));
        } else if (tabIndex == 1) {
            seekBar.setVisibility(View.GONE);
            beautyIndicator.setVisibility(View.GONE);
            beautyTabText.setTextColor(Color.parseColor("#53ffffff"));
            filterIndicator.setVisibility(View.VISIBLE);
            filterTabText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * 添加美颜与滤镜的效果
     */
    public void applyBeautyAndFilter(BeautyMode mode, String filterPath) {
        // A null mode keeps the current beauty values. Items are rebuilt and the first is
        // reselected, and the seek bar is moved to its progress.
        if (mode != null) {
            beautyMode = mode;
            beautyItems.clear();
            initBeautyItems();
            currentItem = beautyItems.get(0);
            currentItem.selected = true;
            seekBar.setProgress(currentItem.progress);
            beautyAdapter.notifyDataSetChanged();
        }
        // The path is stored even when no item matches. When a match is found, it alone is
        // flagged; otherwise flags are left as they are.
        if (ValidationUtils.isStringNotEmpty(filterPath)) {
            currentFilterPath = filterPath;
            FilterModel filterItem = findFilterByPath(filterPath);
            if (filterItem != null) {
                for (FilterModel one : filterItems) {
                    one.selected = false;
                }
                filterItem.selected = true;
                filterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The filter tab hides the seek bar before updateTabs, which hides it again; the beauty tab
     * relies on updateTabs to show it. Every click, including other ids, is reported to the
     * analytics helper at the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.beauty_tab) {
            tabIndex = 0;
            updateTabs();
            beautyList.setVisibility(View.VISIBLE);
            filterList.setVisibility(View.GONE);
        } else if (v.getId() == R.id.filter_tab) {
            tabIndex = 1;
            seekBar.setVisibility(View.GONE);
            updateTabs();
            beautyList.setVisibility(View.GONE);
            filterList.setVisibility(View.VISIBLE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        currentItem.progress = progress;
        switch (currentItem.type) {
            case 1:
                beautyMode.white = progress / 100f;
                break;
            case 2:
                beautyMode.blur = progress / 100f;
                break;
            case 3:
                beautyMode.eye = progress / 100f;
                break;
            case 4:
                beautyMode.face = progress / 100f;
                break;
        }
        if (this.callback != null) {
            this.callback.onBeautyChanged(beautyMode);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only reports the release to the analytics helper; the values were already pushed during
     * onProgressChanged.
     */
    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);

    }

    //恢复滤镜索引
    public final void restoreFilterSelection() {
        // The saved string is used directly as a filter path; an empty value leaves
        // currentFilterPath and all flags unchanged, and an unmatched value is stored without
        // changing flags.
        String filterJson = BeautyConfig.INSTANCE.getFilterJson();
        if (ValidationUtils.isStringNotEmpty(filterJson)) {
            currentFilterPath = filterJson;
            FilterModel filterItem = findFilterByPath(filterJson);
            if (filterItem != null) {
                for (FilterModel one : filterItems) {
                    one.selected = false;
                }
                filterItem.selected = true;
                filterAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void restoreBeautyMode() {
        //恢复美颜的各个档位
        beautyMode = BeautyConfig.INSTANCE.getBeautyMode();
        beautyItems.clear();
        initBeautyItems();

        currentItem = beautyItems.get(0);
        currentItem.selected = true;
        beautyAdapter.notifyDataSetChanged();
        seekBar.setProgress(currentItem.progress);
    }

    public void setBeautySettingCallBack(BeautyCallback callBack) {
        this.callback = callBack;
    }

    /**
     * onFilterSelected receives the chosen entry's path; onBeautyChanged receives the panel's own
     * BeautyMode instance, which the panel keeps changing on later seek bar moves.
     */
    public interface BeautyCallback {
        //滤镜选择回调
        void onFilterSelected(String filterPath);

        //美颜美型滤镜指数变化回调
        void onBeautyChanged(BeautyMode beautyMode);
    }

    public static class BeautyAdapter extends BaseQuickAdapter<BeautyItem, BaseViewHolder> {

        public BeautyAdapter(List<BeautyItem> data) {
            super(R.layout.layout_beauty_progress_item, data);
        }

        @Override
        public void convert(BaseViewHolder helper, BeautyItem item) {
            helper.setText(R.id.beauty_text, item.name);
            helper.setImageResource(R.id.beauty_icon, item.iconRes);
            if (item.selected) {
                helper.setTextColor(R.id.beauty_text, Color.parseColor("#FA3C48"));
            } else {
                helper.setTextColor(R.id.beauty_text, Color.parseColor("#ffffff"));
            }
        }
    }

    public static class BeautyItem {
        //美颜美型的名称
        public String name;
        //美颜美型的图标
        public int iconRes;
        //美颜/美型滤镜的进度值
        public int progress;
        //是否选中
        public boolean selected;
        //美颜美型类型1-美白，2-磨皮，3-大眼，4-瘦脸
        public int type;
    }

    /**
     * 处理美化参数
     */
    public static class BeautyMode {
        //美白
        public float white = 0;
        //磨皮
        public float blur = 0;
        //瘦脸
        public float face = 0;
        //大眼
        public float eye = 0;

        @Override
        public String toString() {
            return "BeautyMode{" + "white=" + white + ", blur=" + blur + ", face=" + face + ", eye=" + eye + '}';
        }
    }

    //滤镜管理
    public static class FilterModel {
        //显示的图标
        public int iconRes;
        //滤镜名称
        public String name;
        //是否选中
        public boolean selected;

        /**
         * Key matched by findFilterByPath and sent to onFilterSelected; filled from
         * BeautyResourcePaths.filterResourceNames.
         */
        public String path;

        @Override
        public String toString() {
            return "FilterModel{" +
                    "ivDrawable=" + iconRes +
                    ", name='" + name + '\'' +
                    ", selected=" + selected +
                    ", path=" + path +
                    '}';
        }
    }

    /**
     * Non-static so convert can reach the panel's context when loading icons.
     */
    public class FilterAdapter extends BaseQuickAdapter<FilterModel, BaseViewHolder> {

        public int selectedIndex = 0;
        public int fallbackIndex = -1;

        public FilterAdapter() {
            super(R.layout.layout_filter_item);
        }

        @Override
        public void convert(BaseViewHolder helper, FilterModel item) {
            // indexOf is a linear scan on each bind and finds the first equal entry.
            int filterIndex = getData().indexOf(item);
            CircleImageView thumb = helper.getView(R.id.filter_thumb);
            TextView name = helper.getView(R.id.filter_name);
            thumb.setImageDrawable(ContextCompat.getDrawable(BeautySettingPanel.this.context, item.iconRes));
            name.setText(item.name);
            // Row 0 always shows filter_none_cover, replacing the icon set just above; for every
            // row the border is 2dp when selected and zero otherwise.
            if (filterIndex == 0) {
                thumb.setImageResource(R.drawable.filter_none_cover);
                if (item.selected) {
                    thumb.setBorderWidth(DensityUtils.dp2px(2.0F));
                } else {
                    thumb.setBorderWidth(0);
                }
            } else if (item.selected) {
                thumb.setBorderWidth(DensityUtils.dp2px(2.0F));
            } else {
                thumb.setBorderWidth(0);
            }
        }
    }
}
