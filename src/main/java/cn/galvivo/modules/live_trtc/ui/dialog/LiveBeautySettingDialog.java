/*
 * Shows a bottom-anchored panel for tuning beauty effects. Four seek bars set whitening, blur,
 * big-eye and face-slim, one horizontal list picks a preset level, and another picks a filter.
 * onCreate sizes the window, binds views and builds both lists, then applyConfig loads the config
 * stored in LiveBeautyManager into the seek bars. Seek bar changes rebuild a model that goes to
 * BeautyManager and the listener, and write a config bean back to LiveBeautyManager. Filter clicks
 * update BeautyManager and the stored config directly. dismiss uploads the stored config.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import beauty.BeautyManager;
import beauty.BeautyResourcePaths;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.live_trtc.bean.FilterModelBean;
import cn.galvivo.modules.live_trtc.bean.LiveBeautyBeautyLevelModel;
import cn.galvivo.modules.live_trtc.bean.LiveBeautyConfigBean;
import cn.galvivo.modules.live_trtc.presenter.LiveBeautyManager;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils2;
import cn.galvivo.im.view.CircleImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveBeautySettingDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener{

    public final String tag = getClass().getSimpleName();
    public  SeekBar whiteSeekBar;
    public   SeekBar blurSeekBar;
    public SeekBar eyeSeekBar; //大眼
    public   SeekBar faceSeekBar; // 瘦脸
    public View lockLayout;
    public View editLayout;
    public RecyclerView levelRecycler;
    public BeautyLevelAdapter levelAdapter;
    public RecyclerView filterRecycler;
    public FilterAdapter filterAdapter;

    public Context context;
    public TextView beautyTab;
    public TextView filterTab;
    public View beautyPanel;
    public View filterPanel;


    public static final String[] filterNames = new String[]{"无", "氧气", "北海道","西雅图","橘蓝调","温柔", "soft", "冷氧","红棕","暖黄","蓝调胶片"};

    /**
     * Holds one drawable per filter position, where position 0 is the no-filter entry. Its length,
     * together with the name list, caps how many filters loadFilters builds.
     */
    public final static int[] filterIcons = new int[]{
            R.drawable.beauty_filter_none,
            R.drawable.beauty_filter_oxygen,
            R.drawable.beauty_filter_beihaidao,
            R.drawable.beauty_filter_xiyatu,
            R.drawable.beauty_filter_chenglandiao,
            R.drawable.beauty_filter_wenrou,
            R.drawable.beauty_filter_soft,
            R.drawable.beauty_filter_lengyang,
            R.drawable.beauty_filter_hongzong,
            R.drawable.beauty_filter_nuanhuang,
            R.drawable.beauty_filter_landiaojiaopian};


    /**
     * This can stay null. In that case applyBeautyModel returns before reaching BeautyManager, and
     * filter changes are not reported.
     */
    public BeautyChangeListener listener;

    /**
     * loadFilters builds this list and hands it to filterAdapter. The click handler and the save
     * methods index it with adapter positions, so both must stay in the same order.
     */
    public ArrayList<FilterModelBean> filterList;
    public LiveBeautySettingDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds filterList from the BeautyResourcePaths tables and marks as selected the entry whose
     * path matches the filter currently set in BeautyManager.
     */
    public final void loadFilters() {
        LiveBeautyManager manager = LiveBeautyManager.INSTANCE;
        manager.getBeautyConfig();
        // A saved filter with a path is pushed to BeautyManager first, so the matching below
        // compares against the stored choice.
        if(manager.getBeautyConfig().getFilterModel() != null  && manager.getBeautyConfig().getFilterModel().getFilterPath() != null){
            BeautyManager.INSTANCE.setFilterResource(manager.getBeautyConfig().getFilterModel().getFilterPath());
        }
        filterList = new ArrayList<>();
        String[] filterNames = BeautyResourcePaths.beautyFilterNames();
        String[] filterPaths = BeautyResourcePaths.filterResourceNames();
        String[] filterIdentifiers = BeautyResourcePaths.filterIdentifiers();
        String[] imageNames = BeautyResourcePaths.liveFilterIconNames();

        // The count is bounded only by the icons and names. filterPaths, filterIdentifiers and
        // imageNames are read with the same i, so each must be at least filterCount long.
        int filterCount = Math.min(filterIcons.length, filterNames.length);

        for (int i = 0; i < filterCount; i++) {
            FilterModelBean filter = new FilterModelBean();

            filter.setIvDrawable(filterIcons[i]);
            filter.setFilterName(filterNames[i]);
            filter.setFilterPath(filterPaths[i]);
            filter.setFilterPng(filterIdentifiers[i]);
            filter.setImageName(imageNames[i]);


            LogUtil.log(tag,"initFilterData,file = " + filter.getFilterPath());

            String filterPath = BeautyManager.INSTANCE.getFilterResource();

            // With no filter set, entry 0 is selected. This agrees with
            // FilterAdapter.currentIndex, which starts at 0.
            if (TextUtils.isEmpty(filterPath)) {
                // 默认选中无滤镜
                if (i == 0) {
                    filter.setSelected(true);
                } else {
                    filter.setSelected(false);
                }
            } else {
                // 检查当前保存的滤镜路径是否匹配
                if (filterPath.equals(filter.getFilterPath())) {
                    filter.setSelected(true);
                    // 确保适配器中有正确的选中索引
                    if (filterAdapter != null) {
                        filterAdapter.setCurrentIndex(i);
                    }
                    // 通知监听器当前滤镜
                    if (listener != null) {
                        listener.onFilterChanged(filterPath, i);
                    }
                } else {
                    filter.setSelected(false);
                }
            }
            filterList.add(filter);
        }
    }

    /**
     * Must run after setContentView. The other methods use these fields without null checks, and
     * every seek bar reports its changes to this dialog.
     */
    public final void bindViews() {
        whiteSeekBar = findViewById(R.id.whiteSeekBar);
        whiteSeekBar.setOnSeekBarChangeListener(this);

        blurSeekBar = findViewById(R.id.blurSeekbar);
        blurSeekBar.setOnSeekBarChangeListener(this);

        eyeSeekBar = findViewById(R.id.bigEyeSeekbar);
        eyeSeekBar.setOnSeekBarChangeListener(this);

        faceSeekBar = findViewById(R.id.faceSeekbar);
        faceSeekBar.setOnSeekBarChangeListener(this);

        editLayout = findViewById(R.id.editLayout);

        lockLayout = findViewById(R.id.lockLayout);

        levelRecycler = findViewById(R.id.beautyLevelRecycler);
        filterRecycler = findViewById(R.id.beautyFilterRecycler);

        beautyTab = findViewById(R.id.beautyTab);
        filterTab = findViewById(R.id.filterTab);


        beautyPanel = findViewById(R.id.beautyPanel);
        filterPanel = findViewById(R.id.filterPanel);
    }

    /**
     * Progress is divided by 100 for the model: progress 50 gives 0.5. The same model is set on
     * BeautyManager and then passed to the listener.
     */
    public final void applyBeautyModel() {
        if (listener == null) return;

        LiveBeautyBeautyLevelModel model = new LiveBeautyBeautyLevelModel();
        model.setWhite((float) (whiteSeekBar.getProgress()/100f));
        model.setBlur((float) (blurSeekBar.getProgress()/100f));
        model.setEye((float) (eyeSeekBar.getProgress()/100f));
        model.setFace((float) (faceSeekBar.getProgress()/100f));
        BeautyManager.INSTANCE.setBeautyModel(model);

        listener.onBeautyChanged(model);
    }

    public final void saveCurrentConfig() {
        // Saving is skipped if either adapter is missing, filterList is null or empty, or the
        // selected filter index is past the end of the list.
        if (levelAdapter == null || !ValidationUtils.isCollectionNotEmpty(filterList) || filterAdapter == null || filterAdapter.getSelectedIndex() >= filterList.size()) {
            return;
        }
        // Config values are progress divided by 10 (progress 50 gives 5.0), the reverse of the ×10
        // in applyConfig. The level is the selected preset's position as a string. The first
        // boolean is false only for level "0", and the second is the literal true.
        LiveBeautyConfigBean bean = new LiveBeautyConfigBean(
                levelAdapter.selectedIndex+"",
                whiteSeekBar.getProgress()/10f,
                blurSeekBar.getProgress()/10f,
                eyeSeekBar.getProgress()/10f,
                faceSeekBar.getProgress()/10f,
                !TextUtils.equals("0",levelAdapter.selectedIndex+""),true, filterList.get(filterAdapter.getSelectedIndex()));
        LiveBeautyManager.INSTANCE.setBeautyConfig(bean);
    }

    /**
     * Builds the same bean as saveCurrentConfig, but takes the level string from the caller, so it
     * does not need levelAdapter.
     */
    public final void saveConfigWithLevel(String level) {
        if (!ValidationUtils.isCollectionNotEmpty(filterList) || filterAdapter == null || filterAdapter.getSelectedIndex() >= filterList.size()) {
            return;
        }
        LiveBeautyConfigBean bean = new LiveBeautyConfigBean(
                level,
                whiteSeekBar.getProgress()/10f,
                blurSeekBar.getProgress()/10f,
                eyeSeekBar.getProgress()/10f,
                faceSeekBar.getProgress()/10f,
                !TextUtils.equals("0",level),true, filterList.get(filterAdapter.getSelectedIndex()));
        LiveBeautyManager.INSTANCE.setBeautyConfig(bean);
    }

    public void setListener(BeautyChangeListener listener){
        this.listener = listener;
    }

    /**
     * Config values are multiplied by 10 and truncated: 5.0 gives 50 and 3.47 gives 34. Each
     * setProgress that changes a value can fire onProgressChanged, which already applies and saves
     * using levelAdapter.selectedIndex. The calls at the end then apply once more and re-save with
     * the config's own level.
     */
    public final void applyConfig(LiveBeautyConfigBean config) {
        whiteSeekBar.setProgress((int) (config.getWhite()*10));
        blurSeekBar.setProgress((int) (config.getBlur()*10));
        faceSeekBar.setProgress((int) (config.getFace()*10));
        eyeSeekBar.setProgress((int) (config.getEye()*10));
        // Exactly one of the edit and lock layouts is shown. The other is INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        editLayout.setVisibility(config.getEditable() ? View.VISIBLE: View.INVISIBLE);
        lockLayout.setVisibility(!config.getEditable() ? View.VISIBLE: View.INVISIBLE);
        applyBeautyModel();
        saveConfigWithLevel(config.getLevel());
    }

    public final void setupLists() {
        levelAdapter = new BeautyLevelAdapter();
        levelRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The margin fits five 40dp level items across the screen by splitting the leftover width
        // into ten side margins, one on each side of each item. Example: on a 1080px screen where
        // dp2px(40) returns 120, (1080 − 600) / 10 gives 48px per side.
        int itemMargin = (int) ((MyApplication.getScreenSize().width() - AppUtil.dp2px(40F) * 5) / 10F);
        levelRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = itemMargin;
                outRect.right = itemMargin;
            }
        });
        levelRecycler.setAdapter(levelAdapter);

        // filterAdapter must exist before loadFilters runs, so a matching saved filter can set its
        // currentIndex. The list is handed to the adapter only afterwards.
        filterAdapter = new FilterAdapter();
        loadFilters();
        filterAdapter.setNewData(filterList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(layoutManager);
        filterRecycler.setAdapter(filterAdapter);

        // Shows the beauty panel and level list, hides the filter panel and list, and gives the
        // active tab the accent color.
        beautyTab.setOnClickListener(view -> {
            beautyPanel.setVisibility(View.VISIBLE);
            filterPanel.setVisibility(View.GONE);
            filterRecycler.setVisibility(View.GONE);
            levelRecycler.setVisibility(View.VISIBLE);
            beautyTab.setTextColor(Color.parseColor("#FFF55A45"));
            filterTab.setTextColor(Color.parseColor("#FFFFFFFF"));
            StatUtil.onEvent(52002001);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // Mirror of the beauty tab handler: it shows the filter panel and list and hides the
        // beauty ones.
        filterTab.setOnClickListener(view -> {
            beautyPanel.setVisibility(View.GONE);
            filterPanel.setVisibility(View.VISIBLE);
            filterRecycler.setVisibility(View.VISIBLE);
            levelRecycler.setVisibility(View.GONE);
            beautyTab.setTextColor(Color.parseColor("#FFFFFFFF"));
            filterTab.setTextColor(Color.parseColor("#FFF55A45"));
            StatUtil.onEvent(52002002);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public void dismiss() {
        // Uploads whatever LiveBeautyManager holds, which the seek bar and list handlers have been
        // updating while the dialog was open.
        super.dismiss();
         LiveBeautyManager.INSTANCE.uploadBeautyConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_beauty_setting);

        Window window = getWindow();
        // A dimAmount of 0 leaves the screen behind undimmed. Together with full screen width and
        // bottom gravity, the dialog sits as a bottom sheet.
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.f;

        params.width = MyApplication.getScreenSize().width();

        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);

        // The order matters. Views are bound before the lists use them, and the lists and adapters
        // exist before applyConfig triggers saves, which return early when filterAdapter is null.
        bindViews();
        setupLists();

        getWindow().setBackgroundDrawableResource(2131235165);
        applyConfig(LiveBeautyManager.INSTANCE.getBeautyConfig());
    }

    /**
     * Runs on every change, including programmatic setProgress calls from applyConfig, so the
     * engine and the stored config follow the bar live while it is dragged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        applyBeautyModel();
        saveCurrentConfig();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applies and saves once more when the bar is released, then records the release as a
        // click for tracking.
        applyBeautyModel();
        saveCurrentConfig();
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }

    /**
     * Callbacks for the host. onBeautyChanged receives the progress/100 model. onFilterChanged
     * receives the chosen filter's path, which may be empty, and its list position.
     */
    public interface BeautyChangeListener {
        void onBeautyChanged(LiveBeautyBeautyLevelModel model);

        void onFilterChanged(String path, int idx);
    }

    /**
     * Lists the preset configs from LiveBeautyManager. selectedIndex is the preset position that
     * saveCurrentConfig stores as the level.
     */
    public class BeautyLevelAdapter extends BaseQuickAdapter<LiveBeautyConfigBean, BaseViewHolder> {

        public int selectedIndex;

        public BeautyLevelAdapter() {
            super(R.layout.item_live_beauty_level_select, LiveBeautyManager.INSTANCE.getBeautyConfigList());
        }
        @Override
        public void convert(BaseViewHolder helper, LiveBeautyConfigBean item) {
            if (helper == null || item == null) return;
            TextView tv = helper.getView(R.id.tv_level);
            tv.setText(item.getLevel());
            if (item.getSelected()) {
                // Binding a selected row records its position, so selectedIndex follows the data
                // after each notifyDataSetChanged. It starts at 0 until such a row is bound.
                selectedIndex = getData().indexOf(item);
            }
            tv.setSelected(item.getSelected());
            tv.setOnClickListener(v -> {
                int position = getData().indexOf(item);
                List<LiveBeautyConfigBean> list = getData();
                if (list == null || list.size() == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The old selection at selectedIndex is cleared first. The clicked preset then
                // becomes the stored config and, through applyConfig, the seek bar values, and its
                // level is reported to StatUtil.
                if (0 <= position && position < list.size()) {
                    list.get(selectedIndex).setSelected(false);
                    LiveBeautyConfigBean clickItem = list.get(position);
                    selectedIndex = position;
                    clickItem.setSelected(true);
                    LiveBeautyManager.INSTANCE.setBeautyConfig(clickItem);
                    levelAdapter.notifyDataSetChanged();
                    applyConfig(clickItem);
                    HashMap<String,String> hp = new HashMap<>();
                    hp.put("LIVE_BEAUTY_DIALOG_BEAUTY_LEVEL_CLICK_KEY",clickItem.getLevel());
                    StatUtil.onEvent(52002003,hp);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    /**
     * currentIndex is the selected filter position that the save methods read. It starts at 0, the
     * no-filter entry. lastIndex keeps the previous selection.
     */
    public class FilterAdapter extends BaseQuickAdapter<FilterModelBean, BaseViewHolder> {

        public int currentIndex = 0;
        public int lastIndex = -1;

        public FilterAdapter() {
            super(R.layout.item_beauty_filter);
        }

        @Override
        public void convert(BaseViewHolder helper, FilterModelBean item) {
            if (helper == null || item == null) return;

            // The position comes from indexOf on the data rather than from the holder, and the
            // click handler below captures it at bind time.
            int index = getData().indexOf(item);

            CircleImageView imageView = helper.getView(R.id.iv_filter);
            TextView name = helper.getView(R.id.tv_filter_name);
            name.setText(item.getFilterName());
            // Row 0 shows a fixed drawable instead of its filterIcons entry.
            if (index == 0) {
                //设置无滤镜
                imageView.setImageResource(R.drawable.beauty_filter_follow);
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, item.getIvDrawable()));
            }
            // A 2dp border marks the selected filter, and every other row gets no border.
            if (item.getSelected()) {
                imageView.setBorderWidth(DensityUtils2.dp2px(2f));
            } else {
                imageView.setBorderWidth(0);
            }

            helper.getView(R.id.ll_root).setOnClickListener(v -> {

                // On click, the handler records the previous index, stores the chosen filter in
                // the persisted config and sets BeautyManager's filter resource, using an empty
                // string when the path is empty. It then tells the listener and clears every
                // selected flag before marking only this item.
                if (0 <= index && index < getItemCount()) {
                    setLastIndex(currentIndex);
                    currentIndex = index;
                    if(ValidationUtils.isCollectionNotEmpty(filterList) && index < filterList.size()){
                        LiveBeautyManager.INSTANCE.getBeautyConfig().setFilterModel(filterList.get(index));
                    }

                    FilterModelBean nextItem = filterAdapter.getItem(index);
                    if (ValidationUtils.isStringNotEmpty(nextItem.getFilterPath())) {
                        BeautyManager.INSTANCE.setFilterResource(nextItem.getFilterPath());
                    } else {
                        BeautyManager.INSTANCE.setFilterResource("");
                    }

                    if(listener != null){
                        listener.onFilterChanged(nextItem.getFilterPath(),index);
                    }
                    if(ValidationUtils.isCollectionNotEmpty(filterList)){
                        for(int j = 0; j < filterList.size(); j ++){
                            filterList.get(j).setSelected(false);
                        }
                    }
                    nextItem.setSelected(true);
                    filterAdapter.setData(index,nextItem);
                    // All rows are redrawn, so the old selection loses its border and the new one
                    // gains it.
                    notifyDataSetChanged();
                    HashMap<String,String> hp = new HashMap<>();
                    hp.put("LIVE_BEAUTY_DIALOG_FILTER_LEVEL_CLICK_KEY",nextItem.getFilterName());
                    StatUtil.onEvent(52002004,hp);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            });
        }

        public int getSelectedIndex() {
            return currentIndex;
        }

        public void setLastIndex(int index){
            this.lastIndex = index;
        }
        public void setCurrentIndex(int index){
            this.currentIndex = index;
        }
    }

    @Override
    public String getTitle() {
        return "美颜滤镜";
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }
}
