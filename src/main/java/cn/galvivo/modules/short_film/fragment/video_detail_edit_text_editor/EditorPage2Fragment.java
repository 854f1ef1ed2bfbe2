/*
 * Shows a three-tab styling panel (special effect, font and colour) for on-screen text, each tab
 * holding a horizontal RecyclerView fed by a shared singleton manager. The managers own the item
 * lists and the selected indices; the adapters only read them when binding and write them on
 * clicks. After a selection changes, the whole list is rebound and, when the host is a
 * VideoDetailEditActivity, its preview is refreshed. Fonts must be downloaded before they can be
 * selected, which runs on an AsyncTask. Every click also sends an analytics event built from a
 * copy of trackParams.
 */
package cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.VideoDetailEditActivity;
import cn.galvivo.modules.short_film.bean.ConfigJSONBean;
import cn.galvivo.modules.short_film.bean.TextColorBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;
import cn.galvivo.modules.short_film.manager.TextColorListManager;
import cn.galvivo.modules.short_film.manager.TextFontListManager;
import cn.galvivo.modules.short_film.manager.TextSpecialEffectListManager;
import cn.galvivo.modules.short_film.view.DownloadingIconView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.GzipUtils;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import app.richtext.BeautyFileDownloader;
import app.richtext.ShortFilmJsonUtils;

import app.util2.ImageLoader;

import json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Text styling editor: special effects / font / color tabs.
 * Each tab loads configuration from its manager and bridges changes to VideoDetailEditActivity.
 */
public class EditorPage2Fragment extends BaseFragment implements View.OnClickListener,
        TextFontListManager.TextFontRefreshListener, TextColorListManager.TextColorRefreshListener {

    /**
     * Tab header rows in the order special effect, font, colour, as bound by id in initViews; the
     * labels, indicators and panels below follow the same order.
     */
    public LinearLayout firstTab;
    public LinearLayout secondTab;
    public LinearLayout thirdTab;
    public TextView firstLabel;
    public TextView secondLabel;
    public TextView thirdLabel;
    public View firstIndicator;
    public View secondIndicator;
    public View thirdIndicator;
    public LinearLayout firstPanel;
    public LinearLayout secondPanel;
    public LinearLayout thirdPanel;
    /**
     * Horizontal lists for the effect, font and colour panels, each backed by the adapter of the
     * same kind.
     */
    public RecyclerView effectList;
    public RecyclerView fontList;
    public RecyclerView colorList;
    public View resetButton;
    public EffectAdapter effectAdapter;
    public FontAdapter fontAdapter;
    public ColorAdapter colorAdapter;
    /**
     * Set to the host activity in onCreate and used for image loading, layout managers and toasts.
     */
    public Context context;
    /**
     * Read from the "local_type" argument; decides whether the effect tab is offered and which
     * "type" value goes into tracking events.
     */
    public String localType;
    /**
     * Singleton managers hold the item data and the current selection for each tab, so a selection
     * outlives this fragment's views.
     */
    public TextSpecialEffectListManager effectManager;
    public TextFontListManager fontManager;
    public TextColorListManager colorManager;
    /**
     * Copied from the fragment arguments in onCreate.
     */
    public int fontIndex;
    public int colorIndex;
    /**
     * Base tracking parameters; each event copies this map before adding "type", so per-click
     * values never leak into the shared base.
     */
    public Map<String, String> trackParams = new HashMap<>();

    /**
     * Dims all three labels, hides all indicators and collapses all panels; each select*Tab method
     * calls this first so exactly one tab ends up highlighted and one panel visible.
     */
    public final void resetTabs() {
        firstLabel.setTextColor(Color.parseColor("#FF797979"));
        secondLabel.setTextColor(Color.parseColor("#FF797979"));
        thirdLabel.setTextColor(Color.parseColor("#FF797979"));
        firstIndicator.setVisibility(View.INVISIBLE);
        secondIndicator.setVisibility(View.INVISIBLE);
        thirdIndicator.setVisibility(View.INVISIBLE);
        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
        thirdPanel.setVisibility(View.GONE);
    }

    /**
     * Runs before initViews, so the font and colour listeners can fire while the adapters are
     * still null; the refresh callbacks check for that. Listeners are registered before init so a
     * refresh reported during init still reaches this fragment.
     */
    public final void initManagers() {
        effectManager = TextSpecialEffectListManager.INS;
        effectManager.init();
        fontManager = TextFontListManager.INS;
        fontManager.setOnTextFontListRefreshListener(this);
        fontManager.init();
        colorManager = TextColorListManager.INS;
        colorManager.setOnTextColorListRefreshListener(this);
        colorManager.init();
    }

    /**
     * Binds every view, gives each list its own adapter and opens the starting tab according to
     * localType.
     */
    public final void initViews(View rootView) {
        // Three separate layout managers are needed because a RecyclerView LayoutManager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager effectLayoutManager = new LinearLayoutManager(context);
        effectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(context);
        fontLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The effect tab gets its click listener only in the final branch below, so it is never a
        // click target when hidden.
        firstTab = (LinearLayout) rootView.findViewById(R.id.short_film_video_editor_text_tab_special_effect);
        secondTab = (LinearLayout) rootView.findViewById(R.id.short_film_video_editor_text_tab_font);
        secondTab.setOnClickListener(this);
        thirdTab = (LinearLayout) rootView.findViewById(R.id.short_film_video_editor_text_tab_color);
        thirdTab.setOnClickListener(this);
        resetButton = rootView.findViewById(R.id.short_film_video_editor_text_reset);
        resetButton.setOnClickListener(this);
        firstLabel = (TextView) rootView.findViewById(R.id.short_film_video_editor_text_label_special_effect);
        secondLabel = (TextView) rootView.findViewById(R.id.short_film_video_editor_text_label_font);
        thirdLabel = (TextView) rootView.findViewById(R.id.short_film_video_editor_text_label_color);
        firstIndicator = rootView.findViewById(R.id.short_film_video_editor_text_indicator_special_effect);
        secondIndicator = rootView.findViewById(R.id.short_film_video_editor_text_indicator_font);
        thirdIndicator = rootView.findViewById(R.id.short_film_video_editor_text_indicator_color);
        firstPanel = (LinearLayout) rootView.findViewById(R.id.short_film_video_editor_text_special_effect_panel);
        secondPanel = (LinearLayout) rootView.findViewById(R.id.short_film_video_editor_text_font_panel);
        thirdPanel = (LinearLayout) rootView.findViewById(R.id.short_film_video_editor_text_color_panel);
        effectList = (RecyclerView) rootView.findViewById(R.id.short_film_video_editor_text_special_effect_list);
        fontList = (RecyclerView) rootView.findViewById(R.id.short_film_video_editor_text_font_list);
        colorList = (RecyclerView) rootView.findViewById(R.id.short_film_video_editor_text_color_list);
        effectList.setLayoutManager(effectLayoutManager);
        fontList.setLayoutManager(fontLayoutManager);
        colorList.setLayoutManager(colorLayoutManager);
        effectAdapter = new EffectAdapter();
        fontAdapter = new FontAdapter();
        colorAdapter = new ColorAdapter();
        effectList.setAdapter(effectAdapter);
        fontList.setAdapter(fontAdapter);
        colorList.setAdapter(colorAdapter);

        // For "header" and "text" the effect tab is hidden and the font tab opens first; any other
        // value, including null, keeps the effect tab and opens it.
        if ("header".equals(localType)) {
            firstTab.setVisibility(View.GONE);
            selectSecondTab();
        } else if ("text".equals(localType)) {
            firstTab.setVisibility(View.GONE);
            selectSecondTab();
        } else {
            firstTab.setOnClickListener(this);
            selectFirstTab();
        }
    }

    /**
     * Highlights the colour tab in white, shows its indicator and panel.
     */
    public final void selectThirdTab() {
        resetTabs();
        thirdLabel.setTextColor(Color.parseColor("#FFFFFFFF"));
        thirdIndicator.setVisibility(View.VISIBLE);
        thirdPanel.setVisibility(View.VISIBLE);
    }

    public final void selectFirstTab() {
        resetTabs();
        firstLabel.setTextColor(Color.parseColor("#FFFFFFFF"));
        firstIndicator.setVisibility(View.VISIBLE);
        firstPanel.setVisibility(View.VISIBLE);
    }

    public final void selectSecondTab() {
        resetTabs();
        secondLabel.setTextColor(Color.parseColor("#FFFFFFFF"));
        secondIndicator.setVisibility(View.VISIBLE);
        secondPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the font manager when its list changes; rebinds the font list if the adapter
     * exists yet.
     */
    @Override
    public void onListRefresh2() {
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the colour manager when its list changes; the null check covers callbacks arriving
     * before initViews.
     */
    @Override
    public void onListRefresh() {
        if (colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches tab switches and the reset button; each branch logs its own event id with a fresh
     * copy of trackParams.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Map map;
        if (v == firstTab) {
            selectFirstTab();
            map = new HashMap(trackParams);
            // Maps "video" to "video" and "photo" to "picture"; for "header" or "text" no "type"
            // key is added.
            switch (localType) {
                case "video":
                    map.put("type", "video");
                    break;
                case "photo":
                    map.put("type", "picture");
                    break;
            }
            StatUtil.onEvent(61005011, map);
        } else if (v == secondTab) {
            map = new HashMap(trackParams);
            selectSecondTab();
            switch (localType) {
                case "video":
                    map.put("type", "video");
                    break;
                case "photo":
                    map.put("type", "picture");
                    break;
            }
            StatUtil.onEvent(61005012, map);
        } else if (v == thirdTab) {
            map = new HashMap(trackParams);
            selectThirdTab();
            switch (localType) {
                case "video":
                    map.put("type", "video");
                    break;
                case "photo":
                    map.put("type", "picture");
                    break;
            }
            StatUtil.onEvent(61005013, map);
        } else if (v == resetButton) {
            map = new HashMap(trackParams);
            switch (localType) {
                case "video":
                    map.put("type", "video");
                    break;
                case "photo":
                    map.put("type", "picture");
                    break;
            }
            StatUtil.onEvent(61005006, map);
            colorManager.setSelectedIndex(-1);
            colorAdapter.notifyDataSetChanged();
            // The preview is refreshed only when hosted by VideoDetailEditActivity; otherwise the
            // new selection is stored in the manager but nothing redraws.
            FragmentActivity ac = getActivity();
            if (ac instanceof VideoDetailEditActivity) {
                ((VideoDetailEditActivity) ac).refreshPlayer();
            }
        }
        // Runs for every click, including views that match no branch above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Requires non-null arguments; getArguments() returning null would throw here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        localType = getArguments().getString("local_type");// header, text, photo or video
        fontIndex = getArguments().getInt("font_index");
        colorIndex = getArguments().getInt("colorIndex");
        trackParams.put("udId", AppConfig.deviceId + "");
        trackParams.put("videoType", "short");
        // The "vip" parameter is added only when a user is signed in.
        if (ServerHandler.getCurrentUser() != null) {
            trackParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Managers are initialised before views so the adapters created in initViews can read
        // their sizes straight away.
        View v = inflater.inflate(R.layout.fragment_first_editor_page, container, false);
        initManagers();
        initViews(v);
        return v;
    }

    /**
     * Tears down the effect and font managers and detaches this fragment from the colour manager
     * so it no longer receives list refreshes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (effectManager != null) {
            effectManager.destroy();
        }
        if (fontManager != null) {
            fontManager.destroy();
        }
        if (colorManager != null) {
            colorManager.setOnTextColorListRefreshListener(null);
        }
    }

    /**
     * Binds each effect thumbnail by position from the effect manager and shows the selection
     * marker on the manager's selected index.
     */
    public class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder> {

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_film_video_editor_text_special_effect_item, parent, false);
            return new EffectViewHolder(v);
        }

        @Override
        public void onBindViewHolder(EffectViewHolder holder, final int position) {
            // Loads the effect's thumbnail path with rounded corners of radius 5.
            ImageLoader.loadRoundedImageLegacy(context, effectManager.getPath(position), 0, 5, holder.thumbnail);
            if (effectManager.getSelectIndex() == position) {
                holder.selectedMark.setVisibility(View.VISIBLE);

            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    Map map = new HashMap(trackParams);
                    switch (localType) {
                        case "video":
                            map.put("type", "video");
                            break;
                        case "photo":
                            map.put("type", "picture");
                            break;
                    }
                    StatUtil.onEvent(20311, map);
                    // Uses the holder's position at click time rather than the bind-time position,
                    // which can be stale after the list changes.
                    effectManager.setSelectIndex(holder.getAdapterPosition());
                    // Rebinds the whole list so the previous selection loses its marker and the
                    // new one gains it.
                    notifyDataSetChanged();
                    FragmentActivity ac = getActivity();
                    if (ac instanceof VideoDetailEditActivity) {
                        ((VideoDetailEditActivity) ac).refreshPlayer();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        @Override
        public int getItemCount() {
            return effectManager.getSize();
        }
    }

    /**
     * Caches the thumbnail and the selection marker for one effect item.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public View selectedMark;
        public ImageView thumbnail;

        public EffectViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.short_film_video_editor_text_font_item_image);
            selectedMark = itemView.findViewById(R.id.short_film_video_editor_text_font_item_select_border);
        }
    }

    /**
     * Binds font items whose state is carried by two flags: isDownload (ready to select) and
     * isDownloading (in progress). A click selects, warns or starts a download depending on those
     * flags.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_film_video_editor_text_font_item, parent, false);
            return new FontViewHolder(v);
        }

        /**
         * Background work downloads the config file to savePath, gunzips it, and reads the file
         * whose name drops ".gz" (for example ".../a.json.gz" becomes ".../a.json"). It then
         * parses it as ConfigJSONBean and downloads the listed resources from cdn. Any failed step
         * leaves the result false.
         */
        private void downloadAndInstall(final int i, final String downloadUrl, final String savePath, final String cdn) {
            new AsyncTask<Object, Object, Boolean>() {
                @Override
                public Boolean doInBackground(Object[] params) {
                    boolean isSuccess = false;
                    boolean isDL = BeautyFileDownloader.download(downloadUrl, savePath, true);
                    if (isDL) {
                        GzipUtils.gunzipPath(savePath);
                        String jsonContent = ShortFilmJsonUtils.readTextFile(savePath.replace(".gz", ""));
                        ConfigJSONBean configBean = JsonUtil.fromJson(jsonContent, ConfigJSONBean.class);
                        if (configBean != null) {
                            isSuccess = BeautyFileDownloader.downloadResources(configBean.resource, cdn);
                        }
                    }
                    return isSuccess;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (fontManager == null) {
                        return;
                    }
                    TextFontBean.Font item = fontManager.getFontItem(i);
                    if (item != null) {
                        if (result) {
                            item.isDownloading = false;
                            item.isDownload = true;
                        } else {
                            item.isDownloading = false;
                            item.isDownload = false;
                            if (context != null) {
                                ToastUtils2.showShortToast(context, "下载失败");
                            }
                        }
                    }
                    // Rebinds even when the item was not found, so the spinner state always
                    // matches the manager's data.
                    fontAdapter.notifyDataSetChanged();
                }
            }.execute();
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, final int position) {
            // The selected font shows its pic_1_url image with a border; others show pic_0_url.
            final TextFontBean.Font fontItem = fontManager.getFontItem(position);
            if (fontManager.getSelectedIndex() == position) {
                holder.selectedBorder.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundedImageLegacy(context, fontItem.pic_1_url, 0, 5, holder.thumbnail);
            } else {
                holder.selectedBorder.setVisibility(View.GONE);
                ImageLoader.loadRoundedImageLegacy(context, fontItem.pic_0_url, 0, 5, holder.thumbnail);
            }
            // The download and progress icons are set independently from the two flags, so a font
            // that is still downloading shows both.
            if (fontItem.isDownload) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            if (fontItem.isDownloading) {
                holder.downloadingIcon.setVisibility(View.VISIBLE);
            } else {
                holder.downloadingIcon.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    Map map = new HashMap(trackParams);
                    switch (localType) {
                        case "video":
                            map.put("type", "video");
                            break;
                        case "photo":
                            map.put("type", "picture");
                            break;
                    }
                    // The first font position logs a different event id from all others.
                    if (position == 0) {
                        StatUtil.onEvent(61005004, map);
                    } else {
                        StatUtil.onEvent(20312, map);
                    }

                    // A downloaded font is selected and the preview refreshed. One already
                    // downloading only shows a toast. Otherwise isDownloading is set before the
                    // download starts, so a second click while it runs takes the toast branch
                    // instead of starting another download.
                    if (fontItem.isDownload) {
                        fontManager.setSelectedIndex(position);
                        notifyDataSetChanged();
                        FragmentActivity ac = getActivity();
                        if (ac instanceof VideoDetailEditActivity) {
                            ((VideoDetailEditActivity) ac).refreshPlayer();
                        }
                    } else if (fontItem.isDownloading) {
                        if (context != null) {
                            ToastUtils2.showShortToast(context, "正在下载中");
                        }
                    } else {
                        fontItem.isDownloading = true;
                        fontAdapter.notifyDataSetChanged();
                        // The save path is plain concatenation of externalDir and config_path, so
                        // any separator must already be in one of them.
                        downloadAndInstall(position, fontItem.config_url, AppConfig.externalDir + fontItem.config_path, fontItem.cdn);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        /**
         * Item count comes straight from the font manager.
         */
        @Override
        public int getItemCount() {
            return fontManager.getSize();
        }

    }

    /**
     * Caches the thumbnail, selection border, download icon and progress view for one font item.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {
        public View selectedBorder;
        public ImageView thumbnail;
        public ImageView downloadIcon;
        public DownloadingIconView downloadingIcon;

        public FontViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.short_film_video_editor_text_font_item_image);
            downloadIcon = (ImageView) itemView.findViewById(R.id.short_film_video_editor_text_font_item_download);
            downloadingIcon = (DownloadingIconView) itemView.findViewById(R.id.short_film_video_editor_text_font_item_download_progress);
            selectedBorder = itemView.findViewById(R.id.short_film_video_editor_text_font_item_select_border);
        }
    }

    /**
     * Each row shows two colour swatches: row p covers colour indices 2p (left) and 2p+1 (right),
     * and the selection is compared against those flat indices.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_film_video_editor_text_color_item, parent, false);
            return new ColorViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, final int position) {
            // For row 2, the left swatch is index 4 and the right swatch is index 5.
            final int index1 = position * 2;
            TextColorBean.Color colorItem = colorManager.getColorItem(index1);
            // Each swatch is a top-to-bottom gradient from color1 to color2 with corner radius 5.
            int[] colors = new int[]{Color.parseColor(colorItem.color1), Color.parseColor(colorItem.color2)};
            GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gd1.setCornerRadius(5);
            holder.leftSwatch.setBackground(gd1);
            if (colorManager.getSelectedIndex() == index1) {
                holder.leftSelected.setVisibility(View.VISIBLE);
            } else {
                holder.leftSelected.setVisibility(View.INVISIBLE);
            }
            // Built once per bind and shared by both swatch click handlers, so the "type" value is
            // fixed when the row is bound.
            final Map map = new HashMap(trackParams);
            switch (localType) {
                case "video":
                    map.put("type", "video");
                    break;
                case "photo":
                    map.put("type", "picture");
                    break;
            }
            holder.leftItem.setOnClickListener(new android.view.View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    StatUtil.onEvent(20313, map);
                    // Stores the flat index in the manager and rebinds all rows so the old marker
                    // clears.
                    colorManager.setSelectedIndex(index1);
                    colorAdapter.notifyDataSetChanged();
                    FragmentActivity ac = getActivity();
                    if (ac instanceof VideoDetailEditActivity) {
                        ((VideoDetailEditActivity) ac).refreshPlayer();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            // When the list length is odd the last row has no right colour; INVISIBLE rather than
            // GONE keeps its space so the left swatch stays aligned.
            final int index2 = index1 + 1;
            TextColorBean.Color colorItem2 = colorManager.getColorItem(index2);
            if (index2 >= colorManager.getListSize()) {
                holder.rightItem.setVisibility(View.INVISIBLE);
            } else {
                holder.rightItem.setVisibility(View.VISIBLE);
            }
            int[] colors2 = new int[]{Color.parseColor(colorItem2.color1), Color.parseColor(colorItem2.color2)};
            GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);
            gd2.setCornerRadius(5);
            holder.rightSwatch.setBackground(gd2);
            // The right marker shows when the selected flat index is this row's odd index.
            if (colorManager.getSelectedIndex() == index2) {
                holder.rightSelected.setVisibility(View.VISIBLE);
            } else {
                holder.rightSelected.setVisibility(View.INVISIBLE);
            }
            holder.rightItem.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    StatUtil.onEvent(20313, map);
                    colorManager.setSelectedIndex(index2);
                    colorAdapter.notifyDataSetChanged();
                    FragmentActivity ac = getActivity();
                    if (ac instanceof VideoDetailEditActivity) {
                        ((VideoDetailEditActivity) ac).refreshPlayer();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Rounds up so an odd count gets a final half row: 5 colours give (5 + 1) / 2 = 3
            // rows, and 4 give 2.
            return (colorManager.getListSize() + 1) / 2;
        }
    }

    /**
     * Caches the left and right item containers, their gradient swatches and their selection
     * markers for one two-colour row.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout leftItem;
        public RelativeLayout rightItem;
        public View leftSwatch;
        public View leftSelected;
        public View rightSwatch;
        public View rightSelected;

        public ColorViewHolder(View itemView) {
            super(itemView);
            leftItem = (RelativeLayout) itemView.findViewById(R.id.short_film_video_editor_text_color_item_left);
            rightItem = (RelativeLayout) itemView.findViewById(R.id.short_film_video_editor_text_color_item_right);
            leftSwatch = itemView.findViewById(R.id.short_film_video_editor_text_color_left_image);
            rightSwatch = itemView.findViewById(R.id.short_film_video_editor_text_color_right_image);
            leftSelected = itemView.findViewById(R.id.short_film_video_editor_text_color_item_left_selected);
            rightSelected = itemView.findViewById(R.id.short_film_video_editor_text_color_item_right_selected);
        }
    }

}
