/*
 * Lists the special-effect templates for one scenario type, tracks their downloads and applies the
 * chosen one to the shared edit scenario. onCreate reads the type arguments, builds the template
 * store and loads it on a background thread, then builds the download presenter whose main-thread
 * Handler updates each item's download flags and redraws the list. Choosing a template writes it
 * into VideoDetailEditManager.INS's scenario and loads its JSON config on a background thread, and
 * the UI refresh is posted back through the fragment's handler. The rows' selected state is shared
 * through selectedItem and selectedIndex, which the adapter, clicks and store refreshes all read
 * and write.
 */
package cn.galvivo.modules.short_film.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.VideoDetailEditActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean.ShortFilmTemplateItemBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.event.StringEvent;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.modules.short_film.view.DownloadProgressCircleView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.util2.ImageLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.shortfilm.ui.TemplateGridAdapter;

import pelsario.FilmRenderManager;
import pelsario.ShortFilmJsonLoader;
import pelsario.ShortFilmTemplateStore;

import app.richtext.ShortFilmTypeMapper;

import analytics2.StatUtil;

import app.config.AppConfig;

/**
 * Receives onRefresh from the template store it registers with in loadTemplates, and listens on
 * the default EventBus between onCreate and onDestroy.
 */
public class VideoDetailEditSpecialEffectFragment
        extends BaseFragment
        implements ShortFilmTemplateStore.RefreshListener {

    /**
     * Created in loadTemplates during onCreate and null before that, so the adapter and refresh
     * paths check it before use.
     */
    public ShortFilmTemplateStore presenter;
    /**
     * Derived from localType in onCreate, and used as the key both for loading templates locally
     * and for fetching them from the server.
     */
    public String sourceKey;
    /**
     * Base analytics parameters filled in onCreate; clicks copy it into new maps before adding
     * per-click keys.
     */
    public Map<String, String> commonParams;
    public DownloadPresenter downloadPresenter;
    public String serverType;
    /**
     * Matched against list entries with equals; onRefresh swaps it for the store's own object with
     * the same template_id.
     */
    public ShortFilmTemplateItemBean selectedItem;
    /**
     * Written by getView while drawing, by clicks and by onRefresh, so it holds whichever of these
     * ran last.
     */
    public int selectedIndex;
    public GridView gridView;
    public TemplateGridAdapter photoAdapter;
    public SpecialEffectAdapter listAdapter;
    /**
     * The value "photo" selects TemplateGridAdapter; any other value selects SpecialEffectAdapter,
     * and every redraw path branches the same way.
     */
    public String localType;
    /**
     * Created in onCreate on the main thread, so Runnables that background threads post here run
     * on the main thread.
     */
    public Handler handler;

    public VideoDetailEditSpecialEffectFragment() {
        commonParams = new HashMap<>();
    }

    /**
     * Static accessors that take the fragment as an argument; each reads or writes one field with
     * no checks.
     */
    public static String getSourceKey(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.sourceKey;
    }

    public static ShortFilmTemplateStore getPresenter(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.presenter;
    }

    public static Map getCommonParams(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.commonParams;
    }

    public static DownloadPresenter getDownloadPresenter(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.downloadPresenter;
    }

    public static String getServerType(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.serverType;
    }

    public static ShortFilmTemplateItemBean getSelectedItem(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.selectedItem;
    }

    /**
     * Returns the value it stores, so a caller can assign and use it in one expression.
     */
    public static ShortFilmTemplateItemBean setSelectedItem(VideoDetailEditSpecialEffectFragment fragment, ShortFilmTemplateItemBean item) {
        fragment.selectedItem = item;
        return item;
    }

    public static int getSelectedIndex(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.selectedIndex;
    }

    public static int setSelectedIndexOf(VideoDetailEditSpecialEffectFragment fragment, int index) {
        fragment.selectedIndex = index;
        return index;
    }

    public static String getLocalType(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.localType;
    }

    public static TemplateGridAdapter getPhotoAdapter(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.photoAdapter;
    }

    public static SpecialEffectAdapter getListAdapter(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.listAdapter;
    }

    public static Handler getHandler(VideoDetailEditSpecialEffectFragment fragment) {
        return fragment.handler;
    }

    /**
     * Runs on the main thread via handler; it redraws only the photo adapter, then asks the edit
     * activity to refresh its player.
     */
    private void refreshAdapterAndPlayer(Activity activity) {
        if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
        if (activity instanceof VideoDetailEditActivity) {
            ((VideoDetailEditActivity)activity).refreshPlayer();
        }
    }

    /**
     * Runs on a background thread. The scenario index is read when the method starts, and the
     * render config is updated only when the JSON loaded from the path is non-null; the UI refresh
     * is posted whatever the load gives.
     */
    private void applyScenarioConfig(LocalScenariosJSONBean localScenariosJSONBean, String decompressedPath, Activity activity) {
        int newInstance = VideoDetailEditManager.INS.scenarioIndex;
        localScenariosJSONBean.json_conf = ShortFilmJsonLoader.getInstance().loadJson(decompressedPath);
        if (localScenariosJSONBean.json_conf != null) {
            FilmRenderManager.getInstance().updateConfig(localScenariosJSONBean.json_conf, newInstance);
        }
        VideoDetailEditSpecialEffectFragment fragment = this;
        // The refresh is posted because this method runs off the main thread, where views and the
        // player must not be touched.
        fragment.handler.post(() -> fragment.refreshAdapterAndPlayer(activity));
    }

    @Override
    public void resetFragment() {
        super.resetFragment();
    }

    public int getCurrentIndex() {
        return selectedIndex;
    }

    /**
     * Linear search for the entry equal to selectedItem; on a match it copies selectedItem's
     * isLocal onto that entry. For a three-entry table whose last entry matches, it returns 2. It
     * returns 0 when there is no selection, store, table or match, which cannot be told apart from
     * a match at row 0.
     */
    public int findSelectedPosition() {
        if (selectedItem != null && presenter != null) {
            ShortFilmTemplateListBean list = presenter.getTemplateList();
            if (list != null && list.table != null) {
                for (int index = 0; index < list.table.size(); ++index) {
                    ShortFilmTemplateItemBean item = list.table.get(index);
                    if (item != null && item.equals(selectedItem)) {
                        item.isLocal = selectedItem.isLocal;
                        return index;
                    }
                }
            }
        }
        return 0;
    }

    public final void initDownloadHandler() {
        downloadPresenter = new DownloadPresenter();
        // Built on the thread that calls initDownloadHandler, the main thread when called from
        // onCreate, so the adapter redraws below happen on that thread.
        downloadPresenter.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DownloadBean downloadBean = (DownloadBean) msg.obj;
                // The download key is looked up as a template id, and messages for unknown ids are
                // dropped. Needs presenter, which onCreate creates before this handler.
                ShortFilmTemplateItemBean item = presenter.findByTemplateId(downloadBean.key);
                if (item == null) {
                    return;
                }
                switch (msg.what) {
                    // download started
                    case 121:
                        item.isDownLoading = true;
                        item.isLocal = false;
                        if ("photo".equals(localType)) {
                            if (photoAdapter != null) {
                                photoAdapter.notifyDataSetChanged();
                            }
                        } else if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        // Progress is set after the redraw, so the row drawn now keeps its old
                        // value; 10 shows on the next redraw.
                        item.progress = 10;
                        break;
                    // download progress
                    case 122:
                        item.isDownLoading = true;
                        item.isLocal = false;
                        item.progress = downloadBean.downloadProgress;
                        if ("photo".equals(localType)) {
                            if (photoAdapter != null) {
                                photoAdapter.notifyDataSetChanged();
                            }
                        } else if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        break;
                    // download finished
                    case 123:
                        // If the activity is gone, the message is dropped and the item keeps its
                        // downloading flags.
                        if (!isActivityAlive()) return;
                        item.isDownLoading = false;
                        // On failure isLocal and isDownLoading both end false, and no adapter is
                        // notified, so the row keeps its progress view until something else
                        // redraws it.
                        item.isLocal = downloadBean.downloadSuccess;
                        if (item.isLocal) {
                            // The item is only marked; selectTemplate is not called, so the
                            // scenario is not changed until the user taps the row again.
                            item.isSelect = true;
                            if ("photo".equals(localType)) {
                                if (photoAdapter != null) {
                                    photoAdapter.notifyDataSetChanged();
                                }
                            } else if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                            ToastUtils2.showShortToast(getActivity(), "\u5df2\u4e0b\u8f7d " + item.name);
                        } else {
                            ToastUtils2.showShortToast(getActivity(), "\u4e0b\u8f7d\u5931\u8d25");
                        }
                        break;
                }
            }
        };
    }

    public final void loadTemplates() {
        // The store is created and this listener set before the thread starts, so its onRefresh
        // callbacks reach this fragment.
        presenter = new ShortFilmTemplateStore();
        presenter.setListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These run in order on one background thread: local templates for the key, then
                // their local flags, then the server fetch.
                presenter.loadTemplatesForKey(sourceKey);
                presenter.updateLocalFlags();
                presenter.fetchTemplateList(serverType, sourceKey);
            }
        }).start();
    }

    /**
     * True only while there is an activity that is neither finishing nor destroyed.
     */
    public boolean isActivityAlive() {
        return getActivity() != null
                && !getActivity().isFinishing()
                && !getActivity().isDestroyed();
    }

    /**
     * Returns early on null or on a template equal to the current one, so picking the same effect
     * twice does no work. Otherwise it updates the activity's availability and tip view, stores
     * the cloud config and the template in the scenario, and loads the config JSON off the main
     * thread.
     */
    public void selectTemplate(ShortFilmTemplateItemBean template) {
        if (template == null) return;
        if (template.equals(selectedItem)) return;
        selectedItem = template;
        Activity activity = getActivity();
        if (activity instanceof VideoDetailEditActivity) {
            VideoDetailEditActivity editActivity = (VideoDetailEditActivity) activity;
            editActivity.setSpecialNotAvailable(!template.available);
            editActivity.setTipConfigAndRefreshTipView(template.tip_config);
        }
        // Every ".gz" in the config path is removed before the path is resolved; for example,
        // "fx/conf.json.gz" becomes "fx/conf.json".
        String decompressedPath = FilePathUtil.resolvePath(template.config_path.replace(".gz", ""));
        VideoDetailEditManager editManager = VideoDetailEditManager.INS;
        // This reference is captured for the background thread; the lines below fetch the scenario
        // again from the manager.
        LocalScenariosJSONBean scenario = editManager.getScenario();
        CloudConfInfo cloudConfInfo = new CloudConfInfo();
        cloudConfInfo.path = template.config_path;
        cloudConfInfo.etag = template.config_etag;
        cloudConfInfo.cloud_code = template.cloud_code;
        editManager.getScenario().templateConf = cloudConfInfo;
        editManager.getScenario().specialEffect = template;
        // Header and text scenarios both take the template's logo URL as vista_path; other types
        // keep their current value.
        if ("header".equals(editManager.getScenario().type)) {
            editManager.getScenario().vista_path = template.logo_url;
        } else if ("text".equals(editManager.getScenario().type)) {
            editManager.getScenario().vista_path = template.logo_url;
        }
        VideoDetailEditSpecialEffectFragment fragment = this;
        // The JSON load runs on a new thread so the main thread is not blocked by file reading.
        new Thread(() -> fragment.applyScenarioConfig(scenario, decompressedPath, activity)).start();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Fetches only from the server, and does nothing until loadTemplates has created the store.
     */
    public final void refreshTemplates() {
        if (presenter != null) {
            presenter.fetchTemplateList(serverType, sourceKey);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // localType is read first because sourceKey below is derived from it.
        localType = getArguments().getString("local_type");
        serverType = getArguments().getString("server_type");
        selectedItem = VideoDetailEditManager.INS.getScenario().specialEffect;
        sourceKey = ShortFilmTypeMapper.getTypeResourceName(localType);
        // The handler must exist before loadTemplates, because the store's onRefresh callback
        // posts through it.
        handler = new Handler();
        loadTemplates();
        // Runs after loadTemplates, since download messages look items up in presenter.
        initDownloadHandler();
        // Balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Values are turned into strings with + "" because the map holds only strings.
        commonParams.put("udId", AppConfig.deviceId + "");
        commonParams.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            commonParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both presenters already exist here, since onCreate runs before onCreateView.
        View view = inflater.inflate(2131559345, container, false);
        gridView = view.findViewById(2131368056);
        if (localType.equals("photo")) {
            photoAdapter = new TemplateGridAdapter(this, presenter, downloadPresenter);
            gridView.setAdapter(photoAdapter);
            // The photo grid uses a single column; the list branch keeps the layout's column
            // setting.
            gridView.setNumColumns(1);
        } else {
            listAdapter = new SpecialEffectAdapter(getActivity());
            gridView.setAdapter(listAdapter);
            // Only this branch sets an item-click listener on the grid.
            gridView.setOnItemClickListener(listAdapter);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StringEvent event) {
        // Only the message "refresh" redraws, and only the photo adapter.
        if (event.getMsg().equals("refresh") && photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.loadTemplatesForKey(sourceKey);
                    presenter.updateLocalFlags();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter != null && selectedItem != null) {
                            ShortFilmTemplateItemBean item = presenter.findByTemplateId(selectedItem.template_id);
                            if (item != null) {
                                // If the id is no longer in the store, the old object is kept.
                                selectedItem = item;
                            }
                        }
                        if (presenter != null && selectedItem != null) {
                            selectedIndex = presenter.indexOfTemplateId(selectedItem.template_id);
                            VideoDetailEditManager.INS.getScenario().specialEffect = selectedItem;
                        }
                        if ("photo".equals(localType)) {
                            if (photoAdapter != null) {
                                photoAdapter.notifyDataSetChanged();
                            }
                        } else if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // selectedItem is cleared first so selectTemplate applies the scenario's effect instead of
        // treating it as a reselection.
        ShortFilmTemplateItemBean initialItem = selectedItem;
        selectedItem = null;
        selectTemplate(initialItem);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        // Only a "success" message refreshes; a LoginEvent refreshes whatever it carries.
        if ("success".equals(event.getMsg())) {
            refreshTemplates();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        refreshTemplates();
    }

    /**
     * Holds no list of its own; it reads items and count from the outer fragment's store, so the
     * count is 0 while there is no store.
     */
    public class SpecialEffectAdapter
            extends BaseAdapter
            implements AdapterView.OnItemClickListener {

        public Context context;
        public LayoutInflater inflater;

        public SpecialEffectAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ShortFilmTemplateItemBean getItem(int position) {
            // Positions at or past the count give null, and getView then returns the row as it is.
            if (presenter != null && position < getCount()) {
                return presenter.getTemplateItem(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return presenter != null ? presenter.getTemplateCount() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused; a new one is inflated only when there is nothing to recycle.
                convertView = inflater.inflate(2131559683, parent, false);
            }
            ShortFilmTemplateItemBean item = getItem(position);
            ViewHolder viewHolder = getViewHolder(convertView);
            if (item == null) return convertView;
            // The cover's tag holds the template_id whose image was last loaded into it, so a
            // recycled row reloads only when the template changes. A file under the external dir
            // is preferred over the logo URL.
            String coverTag = (String) viewHolder.ivCover.getTag();
            if (coverTag == null || !coverTag.equals(item.template_id)) {
                viewHolder.ivCover.setTag(item.template_id);
                String localPath = AppConfig.externalDir + item.logo_path;
                if (cn.galvivo.utilcode.util.FileUtils.isFileExists(localPath)) {
                    ImageLoader.loadImageWithBlurTransform(getActivity(), localPath, 0, 4, viewHolder.ivCover);
                } else {
                    ImageLoader.loadImageWithBlurTransform(getActivity(), item.logo_url, 0, 4, viewHolder.ivCover);
                }
            }
            // The tag icons are VISIBLE when a URL is present and GONE otherwise, and they
            // are loaded only in the visible case.
            viewHolder.ivLeftTag.setVisibility(cn.galvivo.util.ValidationUtils.isStringNotEmpty(item.left_tag_url) ? View.VISIBLE : View.GONE);
            viewHolder.ivRightTag.setVisibility(cn.galvivo.util.ValidationUtils.isStringNotEmpty(item.right_tag_url) ? View.VISIBLE : View.GONE);
            if (cn.galvivo.util.ValidationUtils.isStringNotEmpty(item.left_tag_url)) {
                ImageLoader.loadImage(getActivity(), item.left_tag_url, 0, viewHolder.ivLeftTag);
            }
            if (cn.galvivo.util.ValidationUtils.isStringNotEmpty(item.right_tag_url)) {
                ImageLoader.loadImage(getActivity(), item.right_tag_url, 0, viewHolder.ivRightTag);
            }
            viewHolder.tvName.setText(item.name);
            // The check icon shows only for items neither downloading nor local.
            viewHolder.ivCheck.setVisibility(item.isDownLoading || item.isLocal ? View.GONE : View.VISIBLE);
            viewHolder.progressView.setVisibility(item.isDownLoading ? View.VISIBLE : View.GONE);
            if (item.isDownLoading) {
                viewHolder.progressView.setProgress(item.progress, null);
            }
            // Drawing also writes selectedIndex: the row equal to selectedItem sets it, or row 0
            // when there is no selection, so the last visible match drawn wins.
            if (selectedItem != null) {
                if (item.equals(selectedItem)) {
                    viewHolder.layoutSelected.setVisibility(View.VISIBLE);
                    viewHolder.tvName.setTextColor(Color.parseColor("#FFFFFFFF"));
                    selectedIndex = position;
                } else {
                    // Unselected rows use INVISIBLE rather than GONE, so the row keeps its
                    // size when the selection moves.
                    viewHolder.layoutSelected.setVisibility(View.INVISIBLE);
                    viewHolder.tvName.setTextColor(Color.parseColor("#FF999999"));
                }
            } else {
                if (position == 0) {
                    viewHolder.layoutSelected.setVisibility(View.VISIBLE);
                    viewHolder.tvName.setTextColor(Color.parseColor("#FFFFFFFF"));
                    selectedIndex = 0;
                } else {
                    viewHolder.layoutSelected.setVisibility(View.INVISIBLE);
                    viewHolder.tvName.setTextColor(Color.parseColor("#FF999999"));
                }
            }
            return convertView;
        }

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Analytics run first on every click; the code below then returns early for a
            // reselected row, a running download or a missing download, and selects the item only
            // when it is local with all files present.
            ShortFilmTemplateItemBean item = getItem(position);
            // Two copies of the common parameters: event gets "type" for photo and video, and
            // itemParams gets template_id for the text event.
            Map event = new HashMap<String, String>(commonParams);
            Map itemParams = new HashMap<String, String>(commonParams);
            itemParams.put("template_id", item.template_id);
            String type = localType;
            switch (type) {
                case "text":
                    StatUtil.onEvent(20512, itemParams);
                    break;
                case "photo":
                    event.put("type", "album");
                    break;
                case "video":
                    event.put("type", "video");
                    break;
                case "header":
                    StatUtil.onEvent(20614, commonParams);
                    break;
                default:
                    break;
            }
            // Row 0 is reported under a different event id from the other rows.
            if (position == 0) {
                StatUtil.onEvent(61005008, event);
            } else {
                StatUtil.onEvent(20314, event);
            }
            // Tapping the row already selected returns at once, except row 0, which always goes
            // on.
            if (position != 0 && selectedIndex == position) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            if (item.isDownLoading) {
                ToastUtils2.showShortToast(getActivity(), "\u6b63\u5728\u4e0b\u8f7d\u4e2d");
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            if (!item.isLocal) {
                // Marked downloading before the request so a second tap hits the branch above; the
                // item is selected only on a later tap after the download finishes.
                item.isDownLoading = true;
                downloadPresenter.downloadShortFilm(item);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            if (item.checkAllFilesDownloaded()) {
                // Clears isSelect on every item so that only the tapped one stays marked.
                for (int i = 0; i < getCount(); ++i) {
                    getItem(i).isSelect = false;
                }
                item.isSelect = true;
                selectedIndex = position;
                // selectTemplate does nothing if this item already equals selectedItem, yet the
                // redraw below still runs.
                selectTemplate(item);
                notifyDataSetChanged();
            } else {
                // A local item with missing files is downloaded again instead of being selected.
                item.isDownLoading = true;
                downloadPresenter.downloadShortFilm(item);
            }
            // Every path through this method ends with this tracking call.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

        /**
         * Looks up each view once per row and caches the holder as the row's tag; later calls
         * return the cached holder.
         */
        public final ViewHolder getViewHolder(View convertView) {
            ViewHolder holder = (ViewHolder)convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.ivCover = convertView.findViewById(2131363523);
                holder.ivLeftTag = convertView.findViewById(2131366570);
                holder.ivCheck = convertView.findViewById(2131362926);
                holder.progressView = convertView.findViewById(2131366955);
                holder.ivRightTag = convertView.findViewById(2131370824);
                holder.tvName = convertView.findViewById(2131368618);
                holder.layoutSelected = convertView.findViewById(2131367909);
                convertView.setTag(holder);
            }
            return holder;
        }

        public class ViewHolder {
            public ImageView ivCover;
            public ImageView ivLeftTag;
            public ImageView ivCheck;
            public DownloadProgressCircleView progressView;
            public ImageView ivRightTag;
            public TextView tvName;
            public RelativeLayout layoutSelected;
        }
    }
}
