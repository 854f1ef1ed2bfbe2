/*
 * Shows a paged grid of subtitle text-effect styles, six per page in three columns. It lets the
 * user select a style that is already on disk or download a missing one, and hands the chosen
 * style's JSON config to the caller. When the view is created, the list starts with a default
 * entry plus the styles cached in preferences. A network request then replaces that list and
 * re-caches the response, and each load rebuilds the pages. The current selection is shared
 * through MediaSingleInstance and announced over EventBus, while download progress arrives through
 * the handler from DownloadPresenter.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.R;
import cn.galvivo.modules.album_new.model.bean.AlertConfig;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.SubTitleEffectBody;
import cn.galvivo.modules.album_new.model.bean.TextEffectEvent;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import analytics2.StatUtil;

import api.ApiClient;

import app.config.AppConfig;
import app.util2.ImageLoader;

import json.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the pager's page-change listener in onCreateView.
 */
public class SubTitleEffectFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    public ViewPager viewPager;
    public SubTitlePagerAdapter pagerAdapter;
    // 保存GridView
    public List<GridView> gridViews = new ArrayList<>();
    /**
     * Parallel to gridViews: entry i is the adapter of page i, which notifyItemChanged relies on
     * when it computes a page from a global index.
     */
    public List<SubTitleEffectAdapter> gridAdapters = new ArrayList<>();
    /**
     * Holds the default entry at index 0, then the styles. Each page adapter holds a subList view
     * of this list, and structurally changing a list invalidates its subList views, so every
     * refill is followed by rebuildPages.
     */
    public List<SubTitleEffectBody.SubTitleEffectItem> items =
            Collections.synchronizedList(new ArrayList<SubTitleEffectBody.SubTitleEffectItem>());

    /**
     * Created in onCreateView and given this fragment's handler, so download messages come back
     * here.
     */
    public DownloadPresenter presenter;

    /**
     * Analytics parameters sent with every item click; filled in onCreateView.
     */
    public Map<String, String> params = new HashMap();

    // 如果选中了一个已经下载的条目，且没有点击应用字幕，切换到其他nav面板，应该恢复之前保存的appliedItem
    public SubTitleEffectBody.SubTitleEffectItem selectedItem;
    /**
     * The style last committed by getConfigJson(true) or matched by markSelected; restoreSelection
     * and the non-forced getConfigJson fall back to it.
     */
    public SubTitleEffectBody.SubTitleEffectItem appliedItem;
    // 下载中的条目，按开始下载时传入的位置保存
    private final Map<Integer, SubTitleEffectBody.SubTitleEffectItem> downloading = new HashMap<>();
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment, and item flags and adapters are updated on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DownloadBean bean;
            switch (msg.what) {
                // 开始下载
                case 134:
                    bean = (DownloadBean) msg.obj;
                    // Messages for a position with no entry in downloading are ignored, for
                    // example a position whose download already completed.
                    if (bean != null && downloading.get(bean.position) != null) {
                        // bean.position is the index passed on click; it is mapped back to the
                        // item that was clicked, whose current index may differ after a reload.
                        downloading.get(bean.position).isDownLoad = true;
                        downloading.get(bean.position).progress = 0;
                        refreshItem(downloading.get(bean.position));
                    }
                    break;
                // 下载进度
                case 135:
                    bean = (DownloadBean) msg.obj;
                    if (bean != null && downloading.get(bean.position) != null) {
                        // Stores the raw progress value; getView renders it as text followed by a
                        // percent sign.
                        downloading.get(bean.position).progress = bean.downloadProgress;
                        refreshItem(downloading.get(bean.position));
                    }
                    break;
                // 下载完成
                case 136:
                    bean = (DownloadBean) msg.obj;
                    if (bean != null && downloading.get(bean.position) != null) {
                        // Removing the entry frees the index for a later download. Clearing
                        // isDownLoad makes getView show the thumbnail again, and getView also
                        // recomputes isLocal from the file on disk.
                        SubTitleEffectBody.SubTitleEffectItem done = downloading.remove(bean.position);
                        done.isDownLoad = false;
                        refreshItem(done);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finds the item's current index with indexOf and redraws its page; an item no longer found in
     * items is skipped.
     */
    private void refreshItem(SubTitleEffectBody.SubTitleEffectItem item) {
        int pos = items.indexOf(item);
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }

    /**
     * Compares each style_id with the effect id held in MediaSingleInstance. If several match, the
     * last one becomes both selectedItem and appliedItem. If none match, both fields keep their
     * previous values. Callers run this on the incoming list before appending it to items.
     */
    public final void markSelected(List<SubTitleEffectBody.SubTitleEffectItem> list) {
        for (SubTitleEffectBody.SubTitleEffectItem item : list) {
            if (item.style_id != null && item.style_id.equals(
                    MediaSingleInstance.INSTANCE.textEffectId)) {
                item.isSelect = true;
                selectedItem = item;
                appliedItem = item;
            } else {
                item.isSelect = false;
            }
        }
    }

    /**
     * Every page is redrawn because the previously selected item may sit on another page. The id
     * and cloud code are published to the singleton, and a TextEffectEvent with an empty string is
     * posted for subscribers. appliedItem is left unchanged; only getConfigJson(true) commits it.
     */
    public final void selectItem(SubTitleEffectBody.SubTitleEffectItem item) {
        // 选中item
        for (SubTitleEffectBody.SubTitleEffectItem tmp : items) {
            tmp.isSelect = false;
        }
        item.isSelect = true;
        selectedItem = item;
        for (SubTitleEffectAdapter adapter : gridAdapters) {
            adapter.notifyDataSetChanged();
        }
        // 应用特效
        MediaSingleInstance.INSTANCE.textEffectId = item.style_id;
        MediaSingleInstance.INSTANCE.textEffectCloudCode = item.cloud_code;
        // 刷新当前编辑的item
        EventBus.getDefault().post(new TextEffectEvent(""));
    }

    /**
     * Sends 1, the render version, and the topic, template and place from the singleton. On
     * failure the call is cancelled and the list already shown stays as it is.
     */
    public final void loadSubTitleEffects() {
        ApiClient.getInstance().getApiService().getSubTitleEffectTable(1, AlbumRenderContext
                .getRenderVersion(), MediaSingleInstance.INSTANCE.topicId, MediaSingleInstance
                .INSTANCE.templateId, MediaSingleInstance.INSTANCE.place).enqueue(new
                Callback<BaseResponse<SubTitleEffectBody>>() {
            @Override
            public void onFailure(Call<BaseResponse<SubTitleEffectBody>> call, Throwable t) {
                call.cancel();
            }

            @Override
            public void onResponse(Call<BaseResponse<SubTitleEffectBody>> call, Response<BaseResponse<SubTitleEffectBody>> response) {
                // A null body, null data or empty table leaves the cached list on screen.
                if (response.body() == null || response.body().data == null || !ValidationUtils.isCollectionNotEmpty
                        (response.body().data.table)) {
                    return;
                }
                // A fresh default entry is inserted and marking runs before the append. The whole
                // body is cached, and the pages are rebuilt because the old subList views no
                // longer match items.
                items.clear();
                // 添加默认条目
                SubTitleEffectBody.SubTitleEffectItem item = new SubTitleEffectBody
                        .SubTitleEffectItem();
                item.isLocal = true;
                item.isDefault = true;
                List<SubTitleEffectBody.SubTitleEffectItem> list = response.body().data.table;
                items.add(0, item);
                markSelected(list);
                items.addAll(response.body().data.table);
                saveCache(response.body().data);
                rebuildPages();
            }
        });
    }

    // 读取字幕的json配置
    public final JSONObject loadConfigJson(String path) {
        if (path == null) {
            return null;
        }
        // 保存style_data
        if (appliedItem != null && !appliedItem.isDefault) {
            MediaSingleInstance.INSTANCE.style_data = appliedItem;
        }
        JSONObject configJson = null;
        // 读配置文件
        String jsonPath = AppConfig.externalDir + path;
        // 去掉gz后缀
        jsonPath = jsonPath.replace(".gz", "");
        String json = FileUtil.INS.readFile2String(new File(jsonPath));
        if (ValidationUtils.isStringNotEmpty(json)) {
            try {
                configJson = new JSONObject(json);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        return configJson;
    }

    /**
     * Reads the body stored by saveCache. Returns null when nothing is stored, the JSON does not
     * parse, or the table is empty.
     */
    public final List<SubTitleEffectBody.SubTitleEffectItem> readCachedItems() {
        String ret = MyPreference.INSTANCE.getAttributeString("v1_subtitleffect", null);
        if (ret != null) {
            SubTitleEffectBody obj = JsonUtil.fromJson(ret, SubTitleEffectBody.class);
            if (obj != null && ValidationUtils.isCollectionNotEmpty(obj.table)) {
                return obj.table;
            }
        }
        return null;
    }

    /**
     * Loads the selected style's config without committing it as appliedItem.
     */
    public JSONObject getSelectedConfigJson() {
        if (selectedItem != null && selectedItem.config_path != null) {
            String path = selectedItem.config_path;
            return loadConfigJson(path);
        }
        return null;
    }

    // 点击应用字幕的时候。优先加载selectedItem的配置。
    public JSONObject getConfigJson(boolean force) {
        JSONObject configJson = null;
        if (selectedItem != null && selectedItem.config_path != null) {
            String path = selectedItem.config_path;
            if (force) {
                appliedItem = selectedItem;
                configJson = loadConfigJson(path);
            } else {
                // 有没有应用之前的字幕样式
                if (appliedItem != null) {
                    configJson = loadConfigJson(appliedItem.config_path);
                }
            }
            return configJson;
        }
        if (!force) {
            if (appliedItem != null && appliedItem.config_path != null) {
                String path = appliedItem.config_path;
                configJson = loadConfigJson(path);
            }
        }
        return configJson;
    }

    /**
     * Returns without change when the fragment has no context. The page count is ceil(n/6), so 13
     * items give 3 pages over the ranges [0,6), [6,12) and [12,13), and the default entry alone
     * gives 1 page. Setting the adapter again makes the pager drop its old grids and show the
     * first page.
     */
    public final void rebuildPages() {
        if (getContext() == null) {
            return;
        }
        gridViews.clear();
        gridAdapters.clear();
        int pages = (int) Math.ceil(items.size() * 1.0f / 6f);
        for (int i = 0; i < pages; i++) {
            GridView gridView = new GridView(getContext());
            // Clamps the last page's end to the list size.
            int endIndex = (i + 1) * 6;
            if (endIndex >= items.size()) {
                endIndex = items.size();
            }
            // 适配器数据
            SubTitleEffectAdapter adapter = new SubTitleEffectAdapter(items.subList(i * 6,
                    endIndex));
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            gridView.setNumColumns(3);
            gridViews.add(gridView);
            gridAdapters.add(adapter);
        }
        if (pagerAdapter == null) {
            pagerAdapter = new SubTitlePagerAdapter();
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }


    // 点击应用字幕，如果选中了不可用且有提示的字幕，提示一下。
    public boolean showAlertIfUnavailable() {
        if (selectedItem != null && !selectedItem.isDefault && !selectedItem.available &&
                selectedItem.alert_config != null) {
            final AlertConfig alertConfig = selectedItem.alert_config;
            showAlert(alertConfig);
            return true;
        }
        return false;
    }

    /**
     * Maps a global index to its page, for example index 7 gives page 1, and redraws that whole
     * page. A page beyond the current adapters is ignored.
     */
    public final void notifyItemChanged(int pos) {
        int page = pos / 6;
        if (page < gridAdapters.size()) {
            gridAdapters.get(page).notifyDataSetChanged();
        }
    }

    // 只选中已应用的样式，并恢复选中id
    public void restoreSelection() {
        if (ValidationUtils.isCollectionNotEmpty(items)) {
            for (SubTitleEffectBody.SubTitleEffectItem item : items) {
                item.isSelect = false;
            }
        }
        if (appliedItem != null) {
            selectedItem = appliedItem;
            appliedItem.isSelect = true;
            MediaSingleInstance.INSTANCE.textEffectId = appliedItem.style_id;
            MediaSingleInstance.INSTANCE.textEffectCloudCode = appliedItem.cloud_code;
        } else {
            selectedItem = null;
            MediaSingleInstance.INSTANCE.textEffectId = null;
            MediaSingleInstance.INSTANCE.textEffectCloudCode = null;
        }
        if (ValidationUtils.isCollectionNotEmpty(gridAdapters)) {
            for (SubTitleEffectAdapter adapter : gridAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes under the same preference key that readCachedItems reads; a null body is ignored.
     */
    public void saveCache(SubTitleEffectBody item) {
        if (item == null) {
            return;
        }
        String ret = JsonUtil.toJson(item);
        MyPreference.INSTANCE.setAttributeString("v1_subtitleffect", ret);
    }

    /**
     * Caches one cell's views in the convertView tag so recycled cells skip the findViewById
     * calls.
     */
    public class ViewHolder {
        public RelativeLayout background;
        public ImageView icon;
        public ImageView downloadIcon;
        public TextView defaultLabel;
        public TextView progressText;
    }

    /**
     * With a cancel text, both buttons are shown and each jumps to its route, if one is set,
     * before dismissing. Without a cancel text, the cancel button is hidden and both actions only
     * dismiss. Touching outside closes neither variant.
     */
    public final void showAlert(final AlertConfig alertConfig) {
        if (ValidationUtils.isStringNotEmpty(alertConfig.cancel_text)) {
            final CommonDialog dialog = new CommonDialog(getActivity(), 2131951912);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleVisible(true);
            dialog.setTitle(alertConfig.title);
            dialog.setMessage(alertConfig.content);
            dialog.setCancelText(alertConfig.cancel_text);
            dialog.setConfirmText(alertConfig.ok_text);
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {
                    if (alertConfig.cancel_route != null) {
                        UnifyJumpHandler.INS.jump(getActivity(), alertConfig.cancel_route, false);
                    }
                    AppUtil.safeDismiss(dialog);
                }

                @Override
                public void onConfirm() {
                    if (alertConfig.ok_route != null) {
                        UnifyJumpHandler.INS.jump(getActivity(), alertConfig.ok_route, false);
                    }
                    AppUtil.safeDismiss(dialog);
                }
            });
            AppUtil.safeShow(dialog);
        } else {
            final CommonDialog dialog = new CommonDialog(getActivity(), 2131951912);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleVisible(true);
            dialog.setTitle(alertConfig.title);
            dialog.setMessage(alertConfig.content);
            dialog.setConfirmText(alertConfig.ok_text);
            dialog.setCancelVisible(false);
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {
                    AppUtil.safeDismiss(dialog);
                }

                @Override
                public void onConfirm() {
                    AppUtil.safeDismiss(dialog);
                }
            });
            AppUtil.safeShow(dialog);
        }
    }

    /**
     * Adapts one page's subList, so getView positions are page-local. Clicks convert them to
     * global indexes through the outer items list.
     */
    public class SubTitleEffectAdapter extends BaseAdapter {
        public List<SubTitleEffectBody.SubTitleEffectItem> items;

        // 构造方法
        public SubTitleEffectAdapter(List<SubTitleEffectBody.SubTitleEffectItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return null != items ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //得到每一行的数据
            final SubTitleEffectBody.SubTitleEffectItem entity = items.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout
                        .layout_subtitleffect_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
                holder.background = (RelativeLayout) convertView.findViewById(R.id
                        .layout_background);
                holder.downloadIcon = (ImageView) convertView.findViewById(R.id.download_ic);
                holder.defaultLabel = (TextView) convertView.findViewById(R.id.default_texteffect);
                holder.progressText = (TextView) convertView.findViewById(R.id.download_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 判断是否选中
            if (entity.style_id == null && MediaSingleInstance.INSTANCE.textEffectId == null) {
                entity.isSelect = true;
            }
            if (entity.style_id != null && entity.style_id.equals(MediaSingleInstance.INSTANCE
                    .textEffectId)) {
                entity.isSelect = true;
            }
            // 是否已经下载
            boolean replaceCode = DownloadPresenter.isFileChanged((AppConfig.externalDir +
                    entity.config_path).replace(".gz", ""), entity.config_etag);
            if (replaceCode) {
                entity.isLocal = false;
            } else {
                entity.isLocal = true;
            }
            // 显示下载图标
            if (entity.isLocal) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }

            // The default entry shows a text label instead of a thumbnail or progress.
            if (entity.isDefault) {
                holder.icon.setVisibility(View.GONE);
                holder.defaultLabel.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.GONE);
                if (entity.isSelect) {
                    holder.background.setBackgroundResource(R.drawable.border_button);
                } else {
                    holder.background.setBackgroundResource(R.drawable.border_button_l);
                }
            } else {
                // 判断是否在下载
                if (entity.isDownLoad) {
                    holder.icon.setVisibility(View.GONE);
                    holder.defaultLabel.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(entity.progress + "%");
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.defaultLabel.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }

                // Selected cells load pic_1_url and unselected cells load pic_0_url.
                if (entity.isSelect) {
                    holder.background.setBackgroundResource(R.drawable.border_button);
                    ImageLoader.loadThumbnailFromPath(getContext(), entity.pic_1_url, 0, holder
                            .icon);
                } else {
                    holder.background.setBackgroundResource(R.drawable.border_button_l);
                    ImageLoader.loadThumbnailFromPath(getContext(), entity.pic_0_url, 0, holder
                            .icon);
                }
            }
            // 添加点击事件
            holder.background.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    StatUtil.onEvent(61007011, params);
                    if (entity.isLocal) {
                        selectItem(entity);
                    } else {
                        // 开始下载
                        if (!entity.isDownLoad) {
                            entity.isDownLoad = true;
                            // The same global index is stored here and passed to the presenter,
                            // and the handler uses it to find this entity again.
                            downloading.put(SubTitleEffectFragment.this.items.indexOf(entity), entity);
                            presenter.downloadSubTitleEffect(entity,
                                    SubTitleEffectFragment.this.items.indexOf(entity));
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }
    }

    /**
     * Serves the prebuilt GridViews, using each view itself as the page key. instantiateItem
     * returns null for a position outside gridViews.
     */
    public class SubTitlePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return gridViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position >= 0 && position < gridViews.size()) {
                view = gridViews.get(position);
            }
            if (view != null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object
                object) {
            container.removeView((View) object);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // viewPager must be assigned and the presenter wired to the handler before rebuildPages
        // and before any click can start a download. The cached list is shown immediately, and the
        // network result replaces it later.
        View view = inflater.inflate(R.layout.fragment_subtitleffect, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.subtitle_pager);
        // The vip key is removed when there is no user, so a value left from an earlier creation
        // is not sent.
        params.put("udId", "" + AppConfig.deviceId);
        params.put("videoType", "album");
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            params.remove("vip");
        }
        viewPager.setOnPageChangeListener(this);
        presenter = new DownloadPresenter();
        presenter.handler = handler;

        // 添加默认条目
        SubTitleEffectBody.SubTitleEffectItem item = new SubTitleEffectBody.SubTitleEffectItem();
        item.isLocal = true;
        item.isDefault = true;
        items.clear();
        items.add(0, item);
        List<SubTitleEffectBody.SubTitleEffectItem> cached = readCachedItems();
        if (cached != null && ValidationUtils.isCollectionNotEmpty(cached)) {
            markSelected(cached);
            items.addAll(cached);
        }
        rebuildPages();
        return view;
    }

    /**
     * Loading starts only after the view exists because the response rebuilds the pager's pages.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSubTitleEffects();
    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
