/*
 * Builds a three-tab text styling panel for short films, with effects, fonts and colors each shown
 * in a RecyclerView driven by the adapter classes below. The constructor inflates the layout,
 * wires the tabs, builds the adapters and their click logic, then loads all data and shows the
 * effects tab. Effects come synchronously from TextStyleManager. Fonts and colors are fetched
 * through Retrofit, with fonts falling back to the FontStore cache and then checked on disk by a
 * background task. Each font carries an integer status (0 not ready on disk, 1 downloading, 2
 * ready, 3 selected) that click handlers, the download handler and the disk check all change, and
 * FontAdapter draws rows from it. The chosen effect, font and color are held in fields that the
 * adapters compare by reference when binding, and user choices are reported through
 * OnChangeListener.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import api.ApiClient;
import cn.galvivo.R;
import app.config.AppConfig;
import app.util2.ImageLoader;
import json.JsonUtil;
import app.richtext.DownloadManager;
import app.richtext.ShortFilmJsonUtils;
import app.textstyle.TextStyleManager;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.ui.views.DownLoadProgressView;
import cn.galvivo.modules.short_film.bean.ConfigJSONBean;
import cn.galvivo.modules.short_film.bean.TextColorBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;
import cn.galvivo.modules.short_film.bean.TextFontBean.Font;
import cn.galvivo.modules.short_film.bean.TextSpecialEffectBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelsario.FontStore;

/**
 * Implements OnClickListener itself so the three tab labels share one handler, onClick, which maps
 * the clicked view id to switchTab.
 */
public class BilibulletFeatureView extends LinearLayout implements View.OnClickListener {

    public TextView duangTab;
    public TextView fontTab;
    public TextView colorTab;
    public RecyclerView effectList;
    public RecyclerView fontList;
    public RecyclerView colorList;
    public RelativeLayout colorPanel;
    public RelativeLayout clearColorButton;
    public ImageView bannerImage;
    public EffectAdapter effectAdapter;
    public FontAdapter fontAdapter;
    public ColorAdapter colorAdapter;
    public Context context;
    public OnChangeListener changeListener;
    /**
     * Text colors for the active and inactive tab labels, applied by switchTab.
     */
    public static final int TAB_TEXT_SELECTED = Color.parseColor("#f55a45");
    public static final int TAB_TEXT_NORMAL = Color.parseColor("#797979");
    /**
     * The current selections; the adapters compare items against these by reference in convert, so
     * a list reloaded with new objects no longer shows an old selection as highlighted.
     */
    public TextSpecialEffectBean selectedEffect;
    public TextFontBean.Font selectedFont;
    public TextColorBean.Color selectedColor;
    /**
     * Its handler is set to downloadHandler in the constructor, so finished font downloads come
     * back as messages on the main thread.
     */
    public DownloadManager downloadManager;
    public View colorIndicator;
    public View duangIndicator;
    public View fontIndicator;
    public RelativeLayout duangPanel;
    /**
     * Font-list header that stands for using no font; kept as a field so the font click handler
     * can restyle its container when a real font is picked.
     */
    public View headerView;


    public BilibulletFeatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BilibulletFeatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Inflating with this view as the root attaches the layout, so each findViewById below
        // searches the new children.
        View root = LayoutInflater.from(context).inflate(2131560778, this);
        duangTab = root.findViewById(R.id.duang_tab);
        fontTab = root.findViewById(R.id.font_tab);
        colorTab = root.findViewById(R.id.color_tab);
        effectList = root.findViewById(R.id.effect_list);
        fontList = root.findViewById(R.id.font_list);
        colorList = root.findViewById(R.id.color_list);
        colorPanel = root.findViewById(R.id.color_panel);
        clearColorButton = root.findViewById(R.id.clear_color_button);
        bannerImage = root.findViewById(R.id.banner_image);
        colorIndicator = root.findViewById(R.id.color_indicator);
        duangIndicator = root.findViewById(R.id.duang_indicator);
        fontIndicator = root.findViewById(R.id.font_indicator);
        duangPanel = root.findViewById(R.id.duang_panel);
        // Clears the color choice and reports it with a null color and index -1; the redraw
        // removes the highlight because no item equals null.
        clearColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedColor = null;
                colorAdapter.notifyDataSetChanged();
                changeListener.onColorSelected(null, -1);
            }
        });

        duangTab.setOnClickListener(this);
        fontTab.setOnClickListener(this);
        colorTab.setOnClickListener(this);

        // Font download results arrive through downloadHandler on the main looper.
        downloadManager = new DownloadManager();
        downloadManager.handler = downloadHandler;

        // The adapters must exist before loadAllTabs hands data to them; the effects tab is shown
        // last so the visible panel matches the highlighted label.
        initLists();

        loadAllTabs();

        switchTab(TAB.Duang);
    }

    /**
     * Font and color requests are asynchronous and complete later; only the effects list is filled
     * before this returns.
     */
    public final void loadAllTabs() {
        loadTabData(TAB.Font);
        loadTabData(TAB.Color);
        loadTabData(TAB.Duang);
    }

    /**
     * Bound to the main looper, so the adapter changes below run on the UI thread whichever thread
     * sends the message.
     */
    public Handler downloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 126: a font download has finished
            if (msg.what == 126) {
                DownloadBean downloadBean = (DownloadBean) msg.obj;
                Font item = fontAdapter.getItem(downloadBean.position);
                // Success makes the font ready (status 2), so the next tap on its image selects
                // it; failure puts it back to 0, so a tap starts a new download.
                if (downloadBean.downloadSuccess) {
                    ToastUtils2.showShortToast("下载成功");
                    item.status = 2;
                } else {
                    ToastUtils2.showShortToast("下载失败");
                    item.status = 0;
                }
                // The font list has a header at adapter position 0, so a font at data position p
                // is redrawn at p + 1.
                fontAdapter.notifyItemChanged(downloadBean.position + 1);
            }
        }
    };

    /**
     * Creates the three adapters with no data, gives each list its layout manager, and installs
     * the click logic for effects, fonts, the no-font header and colors.
     */
    public final void initLists() {
        effectAdapter = new EffectAdapter(null);
        fontAdapter = new FontAdapter(null);
        colorAdapter = new ColorAdapter(null);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(manager);
        effectList.setAdapter(effectAdapter);

        manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fontList.setLayoutManager(manager);
        fontList.setAdapter(fontAdapter);


        // With horizontal orientation the span count 2 sets the number of rows, so colors fill two
        // rows that scroll sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorList.setAdapter(colorAdapter);

        // Only the child at layout position 0, the no-font header, gets extra room: 20dp on its
        // left and 10dp on its right.
        fontList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = AppUtil.dp2px(20);
                    outRect.right = AppUtil.dp2px(10);
                }
            }
        });

        effectAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextSpecialEffectBean item = (TextSpecialEffectBean) adapter.getItem(position);
                // Tapping the effect that is already selected returns early, so the listener is
                // not told twice about the same choice.
                if (selectedEffect == item) return;
                selectedEffect = item;
                effectAdapter.notifyDataSetChanged();
                if (changeListener != null) changeListener.onEffectSelected(item, position);
            }
        });

        // Built from the same item layout that FontAdapter uses, with its check image hidden and a
        // minimum height of 126dp.
        headerView = LayoutInflater.from(context).inflate(2131560479, null);
        ImageView image = headerView.findViewById(R.id.image);
        RelativeLayout container = headerView.findViewById(R.id.container);
        image.setImageResource(2131689597);
        container.setBackground(getResources().getDrawable(2131233997));
        ImageView check = headerView.findViewById(R.id.check_image);
        check.setVisibility(GONE);
        headerView.setMinimumHeight(AppUtil.dp2px(126));
        //点击不使用字体
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the header the same background FontAdapter uses for a selected font
                // (status 3), then demotes whichever font was selected back to ready (2).
                container.setBackground(getResources().getDrawable(2131233997));
                for (Font font : fontAdapter.getData()) {
                    if (font.status == 3) {
                        font.status = 2;
                    }
                }
                fontAdapter.notifyDataSetChanged();
                selectedFont = null;
                // Reports the no-font choice with a null font and position 0.
                changeListener.onFontSelected(selectedFont, 0);
            }
        });
        // Adding the header at index 0 shifts every font row by one adapter position, which is why
        // the notifyItemChanged calls add 1.
        fontAdapter.addHeaderView(headerView, 0, RecyclerView.HORIZONTAL);

        // Only these two child views of a font row route clicks to the listener below; the
        // position it receives is the data position, not counting the header.
        fontAdapter.addChildClickViewIds(R.id.check_image, R.id.image);
        fontAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Font item = (Font) adapter.getItem(position);
                if (item == null) return;
                switch (view.getId()) {
                    case R.id.image:
                        // Status 0 starts a download, 1 only shows a toast that one is running, 2
                        // selects the font, and 3, already selected, is ignored.
                        switch (item.status) {
                            case 0:
                                if (NetworkUtil.isNetworkAvailable()) {
                                    ToastUtils2.showShortToast("开始下载");
                                    // The status becomes 1 right after the download starts; a
                                    // running checkFontStatus task leaves a font alone once its
                                    // status has changed this way.
                                    downloadManager.download(item, position);
                                    item.status = 1;
                                    fontAdapter.notifyItemChanged(position + 1);
                                } else {
                                    ToastUtils2.showShortToast("无可用网络");
                                }
                                break;
                            case 1:
                                ToastUtils2.showShortToast("正在下载");
                                break;
                            case 2:
                                // With no font selected the header carries the selected
                                // background, so it is switched to the normal one before this font
                                // takes the selection.
                                if (selectedFont == null) {
                                    RelativeLayout container = headerView.findViewById(R.id.container);
                                    container.setBackground(getResources().getDrawable(2131233996));
                                }
                                List<Font> data = adapter.getData();
                                // At most one font keeps status 3: any earlier selection returns
                                // to 2 before this one is marked.
                                for (Font font : data) {
                                    if (font.status == 3) {
                                        font.status = 2;
                                    }
                                }
                                item.status = 3;
                                selectedFont = item;
                                fontAdapter.notifyDataSetChanged();
                                changeListener.onFontSelected(item, position);
                                break;
                            case 3:
                                break;
                        }
                        break;
                    case R.id.check_image:
                        // FontAdapter shows the check image only for status 0, so only that case
                        // is handled here.
                        switch (item.status) {
                            case 0:
                                if (NetworkUtil.isNetworkAvailable()) {
                                    ToastUtils2.showShortToast("开始下载");
                                    downloadManager.download(item, position);
                                    item.status = 1;
                                    fontAdapter.notifyItemChanged(position + 1);
                                } else {
                                    ToastUtils2.showShortToast("无可用网络");
                                }
                                break;
                        }
                        break;
                }
            }
        });

        colorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextColorBean.Color item = (TextColorBean.Color) adapter.getItem(position);
                selectedColor = item;
                colorAdapter.notifyDataSetChanged();
                // The reported index is the grid position, matching the item passed alongside it.
                if (changeListener != null) changeListener.onColorSelected(item, position);
            }
        });
    }

    /**
     * Effects are filled synchronously; fonts and colors use Retrofit's enqueue, whose callbacks
     * on Android run on the main thread, so the adapters are updated directly inside them.
     */
    public final void loadTabData(TAB tab) {
        switch (tab) {
            case Duang:
                List<TextSpecialEffectBean> styles = TextStyleManager.getInstance().getStyles();
                // The first style is preselected, so this needs at least one style.
                selectedEffect = styles.get(0);
                effectAdapter.setNewData(styles);
                break;
            case Font:
                // On success the fetched fonts are cached through FontStore and then checked on
                // disk. A bad response or a network failure falls back to the cached list, which is
                // checked on disk the same way.
                ApiClient.getInstance().getApiService().getTextFontTable(1, FilmRenderContext.getRenderVersion()).enqueue(new Callback<BaseResponse<TextFontBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<TextFontBean>> apiCall, Response<BaseResponse<TextFontBean>> apiResponse) {
                        // Only a body with data and state 200 counts as success; any other
                        // response takes the cached list as a failure does.
                        if (apiResponse.body() != null && apiResponse.body().data != null && apiResponse.body().state == 200) {
                            List<Font> fonts = apiResponse.body().data.table;
                            // The adapter gets the list before the disk check, so rows first show
                            // the statuses from the response and are updated when checkFontStatus
                            // finishes.
                            fontAdapter.setNewData(fonts);
                            if (fonts != null) {
                                FontStore.saveFonts(fonts);
                                checkFontStatus(fonts);
                            }
                        } else {
                            List<Font> fonts = FontStore.loadFonts();
                            fontAdapter.setNewData(fonts);
                            if (fonts != null) {
                                checkFontStatus(fonts);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<TextFontBean>> apiCall, Throwable throwable) {
                        List<Font> fonts = FontStore.loadFonts();
                        fontAdapter.setNewData(fonts);
                        if (fonts != null) {
                            checkFontStatus(fonts);
                        }
                    }
                });
                break;
            case Color:
                ApiClient.getInstance().getApiService().getTextColorTable(1, FilmRenderContext.getRenderVersion()).enqueue(new Callback<BaseResponse<TextColorBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<TextColorBean>> apiCall, Response<BaseResponse<TextColorBean>> apiResponse) {
                        if (apiResponse.body() != null && apiResponse.body().data != null && apiResponse.body().state == 200) {
                            List<TextColorBean.Color> table = apiResponse.body().data.table;
                            colorAdapter.setNewData(table);
                        }
                    }

                    // A failed color request leaves the list as it was, which is empty until a
                    // first success.
                    @Override
                    public void onFailure(Call<BaseResponse<TextColorBean>> apiCall, Throwable throwable) {

                    }
                });
                break;
        }
    }

    //校验资源是否存在
    public final boolean verifyResources(List<ConfigJSONBean.Resource> resource) {
        // Returns true for an empty list and false at the first resource whose file is missing or
        // whose MD5 differs from its etag; each path is the external dir plus the resource path
        // with every ".gz" removed, so a/b.json.gz is checked as a/b.json.
        for (ConfigJSONBean.Resource res : resource) {
            String path = (AppConfig.externalDir + res.path).replace(".gz", "");
            boolean exists = new File(path).exists();
            if (!exists) return false;
            if (!res.etag.equals(FileMd5Util.getFileMd5(path))) {
                return false;
            }
        }
        return true;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.duang_tab:
                switchTab(TAB.Duang);
                break;
            case R.id.font_tab:
                switchTab(TAB.Font);
                break;
            case R.id.color_tab:
                switchTab(TAB.Color);
                break;
        }
    }

    /**
     * Shows one of the three panels and hides the other two, colors the chosen label, and shows
     * only its indicator while the others turn INVISIBLE and keep their layout space; each switch
     * also logs a statistics event.
     */
    public void switchTab(TAB tab) {
        switch (tab) {
            case Duang:
                StatUtil.onEvent(20810);
                effectList.setVisibility(VISIBLE);
                fontList.setVisibility(GONE);
                colorPanel.setVisibility(GONE);

                duangTab.setTextColor(TAB_TEXT_SELECTED);
                fontTab.setTextColor(TAB_TEXT_NORMAL);
                colorTab.setTextColor(TAB_TEXT_NORMAL);

                duangIndicator.setVisibility(VISIBLE);
                colorIndicator.setVisibility(INVISIBLE);
                fontIndicator.setVisibility(INVISIBLE);
                break;
            case Font:
                StatUtil.onEvent(20811);
                effectList.setVisibility(GONE);
                fontList.setVisibility(VISIBLE);
                colorPanel.setVisibility(GONE);

                duangTab.setTextColor(TAB_TEXT_NORMAL);
                fontTab.setTextColor(TAB_TEXT_SELECTED);
                colorTab.setTextColor(TAB_TEXT_NORMAL);

                duangIndicator.setVisibility(INVISIBLE);
                colorIndicator.setVisibility(INVISIBLE);
                fontIndicator.setVisibility(VISIBLE);
                break;
            case Color:
                StatUtil.onEvent(20812);
                effectList.setVisibility(GONE);
                fontList.setVisibility(GONE);
                colorPanel.setVisibility(VISIBLE);

                duangTab.setTextColor(TAB_TEXT_NORMAL);
                fontTab.setTextColor(TAB_TEXT_NORMAL);
                colorTab.setTextColor(TAB_TEXT_SELECTED);

                duangIndicator.setVisibility(INVISIBLE);
                colorIndicator.setVisibility(VISIBLE);
                fontIndicator.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * Looks the tab view up again before making it visible.
     */
    public void showDuangTab() {
        duangTab = findViewById(R.id.duang_tab);
        duangTab.setVisibility(VISIBLE);
    }

    public void hideDefaultPanel() {
        hideTabPanel(TAB.Duang);
    }

    /**
     * Only the effects panel can be hidden; the other tabs pass through unchanged.
     */
    public final void hideTabPanel(TAB tab) {
        switch (tab) {
            case Duang:
                duangPanel.setVisibility(GONE);
                break;
        }
    }

    /**
     * Tab identifiers shared by switchTab, loadTabData and hideTabPanel.
     */
    public enum TAB {
        Duang, Font, Color
    }

    /**
     * Reads and hashes files, so it runs off the main thread. The results are applied to the Font
     * objects already held by the adapter in onPostExecute on the main thread, except to a font
     * whose status changed meanwhile (a download started), and the list is redrawn once.
     */
    public void checkFontStatus(final List<Font> fonts) {
        // Snapshot of each status before the check; onPostExecute compares against it to see which
        // fonts changed while the task ran.
        final int[] before = new int[fonts.size()];
        for (int i = 0; i < before.length; i++) {
            before[i] = fonts.get(i).status;
        }
        // Starts as a copy, so a font skipped below (null or empty config path) keeps its old
        // status.
        final int[] result = before.clone();
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                for (int i = 0; i < before.length; i++) {
                    Font font = fonts.get(i);
                    if (font.config_path == null) continue;
                    // Strips ".gz" to get the unpacked config file, so fonts/x.json.gz is looked
                    // for as fonts/x.json under the external dir.
                    String path = AppConfig.externalDir + font.config_path.replace(".gz", "");
                    if (ValidationUtils.isStringEmpty(font.config_path.replace(".gz", ""))) continue;
                    if (new File(path).exists()) {
                        // A font is ready (2) only if its config file exists, its MD5 equals
                        // config_etag and every resource listed in that config passes
                        // verifyResources; any other outcome gives 0.
                        if (FileMd5Util.getFileMd5(path).equals(font.config_etag)) {
                            String s = ShortFilmJsonUtils.readTextFile(path);
                            ConfigJSONBean bean = JsonUtil.fromJson(s, ConfigJSONBean.class);
                            if (verifyResources(bean.resource)) {
                                result[i] = 2;
                            } else {
                                result[i] = 0;
                            }
                        } else {
                            result[i] = 0;
                        }
                    } else {
                        result[i] = 0;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                for (int i = 0; i < result.length; i++) {
                    Font font = fonts.get(i);
                    // Example: a font at 0 when the task began and tapped to download meanwhile is
                    // now 1, differs from its snapshot and is left alone; one still at 0 takes the
                    // computed result.
                    if (font.status == before[i] && font.status != 1) {
                        font.status = result[i];
                    }
                }
                // One full redraw after all results are applied.
                fontAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Binds each effect's image with rounded corners and shows the selection overlay only on the
     * item identical to selectedEffect.
     */
    public class EffectAdapter extends BaseQuickAdapter<TextSpecialEffectBean, BaseViewHolder> {

        public EffectAdapter(@Nullable List<TextSpecialEffectBean> data) {
            super(2131560478, data);
        }

        @Override
        public void convert(BaseViewHolder helper, TextSpecialEffectBean item) {
            ImageView image = helper.getView(2131364187);
            RelativeLayout selected = helper.getView(R.id.selected);
            ImageLoader.loadRoundedImageLegacy(getContext(), item.path, 0, 5, image);
            if (item == selectedEffect) {
                selected.setVisibility(VISIBLE);
            } else {
                selected.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Draws a font row from its status: the check image shows only at 0, the progress view only at
     * 1, and status 3 gets the background also given to the header while no font is chosen; every
     * state loads pic_1_url with the same placeholder.
     */
    public class FontAdapter extends BaseQuickAdapter<Font, BaseViewHolder> {

        public FontAdapter(@Nullable List<Font> data) {
            super(2131560479, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Font item) {
            ImageView image = helper.getView(R.id.image);
            ImageView checkImage = helper.getView(R.id.check_image);
            RelativeLayout container = helper.getView(R.id.container);
            DownLoadProgressView progress = helper.getView(R.id.progress);
            switch (item.status) {
                case 0:
                    checkImage.setVisibility(VISIBLE);
                    container.setBackground(getResources().getDrawable(2131233996));
                    ImageLoader.loadImage(getContext().getApplicationContext(), item.pic_1_url, 2131233922, image);
                    progress.setVisibility(GONE);
                    break;
                case 1:
                    container.setBackground(getResources().getDrawable(2131233996));
                    checkImage.setVisibility(INVISIBLE);
                    ImageLoader.loadImage(getContext().getApplicationContext(), item.pic_1_url, 2131233922, image);
                    progress.setVisibility(VISIBLE);
                    break;
                case 2:
                    container.setBackground(getResources().getDrawable(2131233996));
                    ImageLoader.loadImage(getContext().getApplicationContext(), item.pic_1_url, 2131233922, image);
                    checkImage.setVisibility(INVISIBLE);
                    progress.setVisibility(GONE);
                    break;
                case 3:
                    checkImage.setVisibility(INVISIBLE);
                    ImageLoader.loadImage(getContext().getApplicationContext(), item.pic_1_url, 2131233922, image);
                    container.setBackground(getResources().getDrawable(2131233997));
                    progress.setVisibility(GONE);
                    break;
            }
        }
    }

    public class ColorAdapter extends BaseQuickAdapter<TextColorBean.Color, BaseViewHolder> {

        public ColorAdapter(@Nullable List<TextColorBean.Color> data) {
            super(2131560477, data);
        }

        @Override
        public void convert(BaseViewHolder helper, TextColorBean.Color item) {
            String startColor = item.color1;
            String endColor = item.color2;

            // Each swatch is a top-to-bottom gradient from color1 to color2 with 5dp corners;
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
            drawable.setCornerRadius(AppUtil.dp2px(5));

            RelativeLayout image = helper.getView(2131367161);
            image.setBackground(drawable);
            RelativeLayout container = helper.getView(2131367217);
            // Selection is by reference, matching the object stored by the color click handler.
            if (selectedColor == item) {
                container.setBackground(getResources().getDrawable(2131234062));
            } else {
                container.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Receives each choice with its data position; a null font or color means the choice was
     * cleared, with position 0 for fonts and -1 for colors.
     */
    public interface OnChangeListener {
        void onEffectSelected(TextSpecialEffectBean item, int position);

        void onFontSelected(Font font, int position);

        void onColorSelected(TextColorBean.Color color, int i);
    }
}
