/*
 * Shows a grid of transition templates for the short-film editor and applies the one the user taps
 * to the current scenario. A ShortFilmTemplateStore, loaded on a worker thread in onCreate,
 * supplies the grid items. Its refresh callback reloads on another thread and posts back to the
 * main handler to resync the scenario's transition and the selected index. Tapping an item either
 * starts a download through DownloadPresenter, whose handler updates the item's flags and
 * progress, or, when all its files are present, pushes the transition to VideoDetailEditManager
 * and FilmRenderManager and refreshes the player. VIP purchase and login events trigger a fresh
 * template fetch.
 */
package cn.galvivo.modules.short_film.fragment;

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

import androidx.fragment.app.FragmentActivity;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.VideoDetailEditActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean.ShortFilmTemplateItemBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.modules.short_film.view.DownloadProgressCircleView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util2.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import pelsario.FilmRenderManager;
import pelsario.ShortFilmJsonLoader;
import pelsario.ShortFilmTemplateStore;

/**
 * 转场选择fragment
 */
public class VideoDetailEditTransformFragment extends BaseFragment implements ShortFilmTemplateStore.RefreshListener {

    public GridView gridView;
    public TemplateAdapter adapter;
    /**
     * Filled asynchronously: worker threads load into it while the adapter reads count and items
     * from it on the main thread.
     */
    public ShortFilmTemplateStore templateStore;
    public DownloadPresenter downloadPresenter;
    /**
     * Taken from VideoDetailEditManager in onCreate; its transition field decides which cell
     * getView highlights, and onRefresh rewrites that field.
     */
    public LocalScenariosJSONBean scenario;
    /**
     * Created with no arguments in onCreate, so it binds to the main thread's looper; onRefresh
     * posts its UI work through it.
     */
    public Handler handler;

    //素材类型: photo 或 video
    public String localType;
    /**
     * Grid position of the current transition; onItemClick ignores taps on this position, and
     * getView, onItemClick and onRefresh all write it.
     */
    public int transitionIndex = 0;

    /**
     * 埋点参数
     */
    public Map<String, String> analyticsParams = new HashMap<>();

    /**
     * Wires the presenter's handler so each download message finds its template by
     * DownloadBean.key and updates that item's flags before redrawing the grid.
     */
    public final void initDownloadPresenter() {
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DownloadBean downloadBean = (DownloadBean) msg.obj;
                // If the store holds no template with this key, the message is dropped and the
                // grid is left untouched.
                ShortFilmTemplateItemBean itemBean = templateStore.findByTemplateId(downloadBean.key);
                if (itemBean == null) {
                    return;
                }
                switch (msg.what) {
                    // Marks the item as downloading and not local, so getView hides the download
                    // icon and shows the progress ring, which starts at 10.
                    case 121:
                        itemBean.isDownLoading = true;
                        itemBean.isLocal = false;
                        adapter.notifyDataSetChanged();
                        itemBean.progress = 10;
                        break;
                    // Copies downloadProgress from the bean into the item and redraws on each
                    // update.
                    case 122:
                        itemBean.isDownLoading = true;
                        itemBean.isLocal = false;
                        itemBean.progress = downloadBean.downloadProgress;
                        adapter.notifyDataSetChanged();
                        break;
                    case 123:
                        // The result message shows toasts through getActivity(), so it returns
                        // early when the activity is gone; in that case the item keeps
                        // isDownLoading set.
                        if (!isActivityAlive()) {
                            return;
                        }
                        itemBean.isDownLoading = false;
                        //下载结果
                        itemBean.isLocal = downloadBean.downloadSuccess;
                        // On success the item gets isSelect, but getView highlights by
                        // scenario.transition, so the new transition is applied only when the user
                        // taps the item again.
                        if (itemBean.isLocal) {
                            itemBean.isSelect = true;
                            adapter.notifyDataSetChanged();
                            ToastUtils2.showShortToast(getActivity(), "已下载 " + itemBean.name);
                        } else {
                            ToastUtils2.showShortToast(getActivity(), "下载失败");
                        }

                        break;
                }
            }
        };
    }

    /**
     * Creates the store and registers this fragment as its refresh listener. A worker thread then
     * loads the cached templates for the transition key, marks which ones are local, and requests
     * the remote list, in that order.
     */
    public final void initTemplateStore() {
        templateStore = new ShortFilmTemplateStore();
        templateStore.setListener(this);
        new Thread(new Runnable() {
            @Override public void run() {
                templateStore.loadTemplatesForKey("short_film_transition");
                templateStore.updateLocalFlags();
                templateStore.fetchTemplateList("transition", "short_film_transition");
            }
        }).start();
    }

    /**
     * Guards UI work in async callbacks: true only while an activity is attached and is neither
     * finishing nor destroyed.
     */
    public boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing()
            && !getActivity().isDestroyed();
    }

    /**
     * Applies a template to the scenario at VideoDetailEditManager.scenarioIndex. The special id
     * clears the transition in both the manager and the renderer. Any other item has its config
     * JSON loaded and handed to both. Then the player is refreshed when the host is the edit
     * activity.
     */
    public final void selectTransition(final ShortFilmTemplateItemBean item) {
        VideoDetailEditManager manager = VideoDetailEditManager.INS;
        //拿到scenario index
        int scenarioIndex = manager.scenarioIndex;
        JsonValue ret = null;
        //如果是标志为默认的转场,那么直接将它置为null
        if ("d0006".equals(item.template_id)) {
            // ret is still null here, so the manager receives a null item and a null config.
            manager.setTransition(null, ret);
            FilmRenderManager.getInstance().clearTransition(scenarioIndex);
        } else {
            // Reads the config from the path with ".gz" removed, e.g. "t/config.json.gz" becomes
            // "t/config.json"; replace strips every occurrence, not only a suffix.
            String configPath = item.config_path.replace(".gz", "");
            ret = ShortFilmJsonLoader.getInstance().loadJson(FilePathUtil
                    .resolvePath(configPath));
            manager.setTransition(item, ret);
            //调用renderer的接口,请求刷新时候转场
            FilmRenderManager.getInstance().updateTransition(ret, scenarioIndex);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoDetailEditActivity) {
            ((VideoDetailEditActivity) activity).refreshPlayer();
        }
    }

    /**
     * Order matters here: the scenario and the main handler are set before initTemplateStore
     * registers the listener, so onRefresh, which posts through handler, never sees it null.
     * EventBus registration and the analytics parameters come last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localType = getArguments().getString("local_type");
        scenario = VideoDetailEditManager.INS.getScenario();
        handler = new Handler();
        initTemplateStore();
        initDownloadPresenter();
        EventBus.getDefault().register(this);
        // These parameters are shared by every grid-click event. vip is added only when a user is
        // logged in, and type only for the two known local types.
        analyticsParams.put("udId",(AppConfig.deviceId + ""));
        analyticsParams.put("videoType","short");
        if (ServerHandler.getCurrentUser() != null)
            analyticsParams.put("vip",(ServerHandler.getCurrentUser().getVip() + ""));
        if ("photo".equals(localType))
            analyticsParams.put("type","album");
        else if ("video".equals(localType))
            analyticsParams.put("type","video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.short_film_transition_grid_view, container, false);
        gridView = (GridView) v.findViewById(R.id.grid_view);
        // The adapter also serves as the click listener, so all selection logic lives in
        // TemplateAdapter.onItemClick.
        adapter = new TemplateAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        return v;
    }

    @Override
    public void onDestroy() {
        // Matches the EventBus register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Keeps no list of its own; every count and item read goes straight to templateStore, so
     * notifyDataSetChanged shows whatever the store currently holds.
     */
    public class TemplateAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public Context context;
        public LayoutInflater inflater;

        public TemplateAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            if (templateStore != null) {
                return templateStore.getTemplateCount();
            } else {
                return 0;
            }
        }

        @Override
        public ShortFilmTemplateItemBean getItem(int position) {
            // Out-of-range positions return null instead of throwing, and getView then returns the
            // cell unchanged.
            if (templateStore == null || position >= getCount()) {
                return null;
            }
            return templateStore.getTemplateItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.short_film_local_item, parent, false);
            }
            ShortFilmTemplateItemBean item = getItem(position);
            ViewHolder holder = getViewHolder(convertView);

            if (item == null) {
                return convertView;
            }

            // The logo view's tag holds the template id it last showed, so a recycled cell reloads
            // its image only when the template changes, not on every redraw.
            String opTag = (String) holder.logoView.getTag();
            String templateId = item.template_id;
            if (opTag == null || !opTag.equals(templateId)) {
                holder.logoView.setTag(templateId);
                // Uses the file under the external directory when it exists, e.g. externalDir plus
                // "t/logo.png"; otherwise it loads logo_url.
                String imageUrl = AppConfig.externalDir + item.logo_path;
                if (FileUtils.isFileExists(imageUrl)) {
                    ImageLoader.loadImageWithBlurTransform(getActivity(), imageUrl, 0, 4, holder.logoView);
                } else {
                    ImageLoader.loadImageWithBlurTransform(getActivity(), item.logo_url, 0, 4, holder.logoView);
                }

            }

            holder.nameView.setText(item.name);
            holder.leftTagView.setVisibility(ValidationUtils.isStringNotEmpty(item.left_tag_url) ? View.VISIBLE : View.GONE);
            holder.rightTagView.setVisibility(ValidationUtils.isStringNotEmpty(item.right_tag_url) ? View.VISIBLE : View.GONE);
            // The download icon shows only for items that are neither local nor downloading; the
            // progress ring shows only while downloading.
            holder.downloadIcon.setVisibility(item.isDownLoading || item.isLocal ? View.GONE : View.VISIBLE);
            //是否在下载
            holder.progressView.setVisibility(item.isDownLoading ? View.VISIBLE : View.GONE);
            if (item.isDownLoading) {
                holder.progressView.setProgress(item.progress, null);
            }

            //判断当前条目的转场和当前选中的转场是否一样
            if (scenario.transition != null) {
                // onRefresh swaps scenario.transition for the store's own item with the same
                // template id, so this comparison can find it among the grid items.
                if (item.equals(scenario.transition)) {
                    //选中
                    holder.selectedLayer.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#FFFFFFFF"));
                    // Drawing the highlighted cell also records its position, so transitionIndex
                    // follows whatever getView last drew as selected.
                    transitionIndex = position;
                } else {
                    holder.selectedLayer.setVisibility(View.INVISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#FF999999"));
                }
            } else {
                //默认选中没有转场
                if (position == 0) {
                    holder.selectedLayer.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#FFFFFFFF"));
                    transitionIndex = 0;
                } else {
                    holder.selectedLayer.setVisibility(View.INVISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#FF999999"));
                }
            }
            return convertView;
        }

        /**
         * Caches the child views in the root view's tag; the logo view's own tag is separate and
         * stores a template id.
         */
        public final ViewHolder getViewHolder(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.logoView = (ImageView) view.findViewById(R.id.short_film_logo);
                holder.leftTagView = (ImageView) view.findViewById(R.id.left_tag);
                holder.downloadIcon = (ImageView) view.findViewById(R.id.download_ic);
                holder.progressView = (DownloadProgressCircleView) view.findViewById(R.id.progress);
                holder.rightTagView = (ImageView) view.findViewById(R.id.right_tag);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.selectedLayer = (RelativeLayout) view.findViewById(R.id.selected_layer);
                view.setTag(holder);
            }

            return holder;
        }

        public class ViewHolder {
            public ImageView logoView;
            public ImageView leftTagView;
            public ImageView downloadIcon;
            public DownloadProgressCircleView progressView;
            public ImageView rightTagView;
            public TextView nameView;
            public RelativeLayout selectedLayer;
        }

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Analytics fire before any check, so taps on the current selection or on a
            // downloading item are still counted; position 0 has its own event id.
            if (position == 0) {
                StatUtil.onEvent(61005010, analyticsParams);
            } else {
                StatUtil.onEvent(20316, analyticsParams);
            }

            // A tap on the current selection only reaches the tracking call.
            if (transitionIndex == position) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            ShortFilmTemplateItemBean item = getItem(position);
            // There are three outcomes: a downloading item shows a toast; a non-local or
            // incomplete item starts a download; a complete local item becomes the selection.
            if (item.isDownLoading) {
                ToastUtils2.showShortToast(getActivity(), "正在下载中");
            } else {
                if (!item.isLocal) {
                    // isDownLoading is set before the presenter's first message arrives, so a
                    // second tap in between hits the toast branch instead of starting another
                    // download.
                    item.isDownLoading = true;
                    downloadPresenter.downloadShortFilm(item);
                } else {
                    //检查是否所有的文件都已经下载
                    boolean hasDownloaded = item.checkAllFilesDownloaded();
                    if (hasDownloaded) {
                        // This loop clears every item's isSelect flag; highlighting follows
                        // scenario.transition in getView.
                        for (int i = 0; i < getCount(); i++) {
                            getItem(i).isSelect = false;
                        }
                        //设置选中
                        item.isSelect = true;
                        // Set here right away, so a repeated tap on this cell is ignored even
                        // before getView redraws.
                        transitionIndex = position;
                        selectTransition(item);
                        notifyDataSetChanged();
                    } else {
                        item.isDownLoading = true;
                        downloadPresenter.downloadShortFilm(item);
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    }


    /**
     * 模板数据刷新回调
     */
    @Override
    public void onRefresh() {
        // Reloads the cached templates on a new worker thread, then posts the scenario
        // reconciliation and the grid redraw to the main handler.
        new Thread(new Runnable() {
            @Override public void run() {
                if (templateStore != null) {
                    templateStore.loadTemplatesForKey("short_film_transition");
                    templateStore.updateLocalFlags();
                }
                handler.post(new Runnable() {
                    @Override public void run() {
                        //先从模板仓库里面根据云端对象找
                        if (templateStore != null && scenario.templateTransition != null && scenario.transition == null) {
                            scenario.transition = templateStore.findByCloudCode(scenario.templateTransition.cloud_code);
                        }
                        //如果从模板仓库中找到了,在跟已有的item进行匹配
                        if (templateStore != null && scenario.transition != null) {
                            ShortFilmTemplateItemBean itemBean = templateStore.findByTemplateId(scenario.transition.template_id);
                            if (itemBean != null) {
                                scenario.transition = itemBean;
                            }
                        }
                        //更新选中的index
                        if (templateStore != null && scenario.transition != null) {
                            // The index is stored as returned; getView overwrites it when it draws
                            // the highlighted cell.
                            transitionIndex = templateStore.indexOfTemplateId(scenario.transition.template_id);
                            VideoDetailEditManager.INS.setTransition(scenario.transition);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                });
            }
        }).start();


    }

    /**
     * 重新拉取模板列表(开通会员或登录后)
     */
    public final void fetchTransitionTemplates() {
        // Does nothing until onCreate has created the store.
        if (templateStore != null) {
            templateStore.fetchTemplateList("transition", "short_film_transition");
        }
    }

    /**
     * Runs on the main thread; only a purchase event whose message equals "success" triggers a
     * refetch, and a null message counts as no match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        if ("success".equals(event.getMsg())) {
            fetchTransitionTemplates();
        }
    }

    /**
     * Any login event triggers a refetch, with no check on its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        fetchTransitionTemplates();
    }

}
