/*
 * Shows a grid of filter templates for the current scenario of the video detail editor and applies
 * the one the user taps. A ShortFilmTemplateStore is filled on a worker thread by loadFilters,
 * local templates first, then a remote fetch; as its RefreshListener this fragment receives
 * onRefresh. onRefresh resolves the scenario's chosen filter against the store, updates
 * selectedIndex and VideoDetailEditManager, and redraws the grid. A tap writes the filter into the
 * scenario data, sends the serialized data to FilmRenderManager for the scenario's index, and asks
 * a hosting VideoDetailEditActivity to refresh playback and tips. Login and successful VIP
 * purchase events start a new remote fetch.
 */
package cn.galvivo.modules.short_film.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.richtext.ShortFilmJsonUtils;
import app.util2.ImageLoader;

import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.VideoDetailEditActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.utilcode.util.FileUtils;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;

import cn.galvivo.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pelsario.FilmRenderManager;
import pelsario.ShortFilmTemplateStore;

public class VideoDetailEditFilterFragment extends BaseFragment implements ShortFilmTemplateStore.RefreshListener {

    public FilterAdapter filterAdapter;
    public GridView gridView;
    public LayoutInflater inflater;
    /**
     * Starts at 0, matching the default highlight on position 0; onItemClick uses it only to
     * ignore taps on the current item, while highlighting itself follows scenario.filter.
     */
    public int selectedIndex = 0;
    /**
     * Read once in onCreate; its filter and data.filter fields are changed in place by taps and
     * refreshes.
     */
    public LocalScenariosJSONBean scenario;
    public ShortFilmTemplateStore presenter;
    public Map<String, String> eventParams = new HashMap<>();  // 曝光打点

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check below is the only guard; getView, onItemClick and onRefresh read scenario
        // fields directly and expect it to be non-null.
        scenario = VideoDetailEditManager.INS.getScenario();
        // Registered in onCreate and released in onDestroyView; a view rebuilt without a new
        // onCreate registers again in onCreateView.
        EventBus.getDefault().register(this);

        // Starts before any view exists; onRefresh checks filterAdapter for null so an early
        // callback only updates state.
        loadFilters();

        // 曝光打点
        eventParams.put("udId", AppConfig.deviceId+"");
        eventParams.put("videoType", "short"); //长视频或者短视频
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", ServerHandler.getCurrentUser().getVip()+""); //会员身份
        }
        // "type" is put only for "photo" or "video"; other scenario types send events without it.
        if (scenario != null) {
            if ("photo".equals(scenario.type)) {
                eventParams.put("type", "picture"); //图片或者视频
            } else if ("video".equals(scenario.type)) {
                eventParams.put("type", "video"); //图片或者视频
            }
        }
    }

    /**
     * Creates a new store on each call and makes this fragment its listener before the worker
     * thread starts.
     */
    public final void loadFilters() {
        presenter = new ShortFilmTemplateStore();
        presenter.setListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Local templates load before the network fetch on the same thread, so cached
                // entries are available before the remote list arrives.
                presenter.loadTemplatesForKey("short_film_filter");
                presenter.fetchTemplateList("filter", "short_film_filter");
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(2131559343, container, false);
        // Kept for the adapter's getView; taken from the activity, not the inflater passed in.
        this.inflater = LayoutInflater.from(getActivity());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initGrid(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public final void initGrid(View rootView) {
        gridView = rootView.findViewById(R.id.grid_view);
        // One adapter object acts as both data source and click listener.
        filterAdapter = new FilterAdapter();
        gridView.setAdapter(filterAdapter);
        gridView.setOnItemClickListener(filterAdapter);
    }

    public class FilterAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // Reports an empty grid until the store exists.
            return presenter == null ? 0 : presenter.getTemplateCount();
        }

        @Override
        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean getItem(int position) {
            // Positions at or past the count yield null, which getView handles by leaving the row
            // as it is.
            return presenter != null && position < getCount() ? presenter.getTemplateItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(2131559683, parent, false);
            }

            ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean = getItem(position);
            // The holder lives in the row's tag, and the template id lives in the logo view's own
            // tag, so the two do not clash.
            ViewHolder holder = getViewHolder(convertView);

            if (bean == null) {
                return convertView;
            }

            String oldTag = (String) holder.logoView.getTag();
            // A recycled row that already shows this template id skips reloading its image; a
            // different id reloads it.
            if (oldTag == null || !oldTag.equals(bean.template_id)) {
                holder.logoView.setTag(bean.template_id);
                // A logo file already under the app's external directory is preferred; otherwise
                // the image comes from its URL.
                String iconPath = AppConfig.externalDir + bean.logo_path;
                if (FileUtils.isFileExists(iconPath)) {
                    ImageLoader.loadImageWithBlurTransform(getActivity(), iconPath, 0, 4, holder.logoView);
                } else {
                    ImageLoader.loadImageWithBlurTransform(getActivity(), bean.logo_url, 0, 4, holder.logoView);
                }
            }

            // With a chosen filter, the matching item is highlighted in white and the others in
            // grey; with none, position 0 is highlighted. For example, after the no-filter item is
            // tapped, scenario.filter is null and the first cell turns white.
            if (scenario.filter != null) {
                if (bean.equals(scenario.filter)) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    holder.selectedMark.setVisibility(View.GONE);
                    holder.nameView.setTextColor(Color.parseColor("#FF999999"));
                }
            } else {
                if (position == 0) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    holder.selectedMark.setVisibility(View.GONE);
                    holder.nameView.setTextColor(Color.parseColor("#FF999999"));
                }
            }

            if (ValidationUtils.isStringNotEmpty(bean.left_tag_url)) {
                ImageLoader.loadImage(getActivity(), bean.left_tag_url, 0, holder.tagView);
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tag's space, so names line up across cells.
                holder.tagView.setVisibility(View.INVISIBLE);
            }
            holder.nameView.setText(bean.name);

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 点击打点
            if (position == 0) {
                // The event is sent before the repeat check, so tapping the already selected item
                // still records a click.
                StatUtil.onEvent(61005009, eventParams);
            } else {
                StatUtil.onEvent(20315, eventParams);
            }
            if (selectedIndex == position) {
                return;
            }
            selectedIndex = position;
            ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean = getItem(position);
            // The render data is updated from the bean before scenario.filter changes, so the
            // player refresh below sees both.
            saveFilter(bean);
            // d0011 为无滤镜项
            if ("d0011".equals(bean.template_id)) {
                scenario.filter = null;
            } else {
                scenario.filter = bean;
            }
            // Redraws so the highlight moves to the new choice, since getView reads
            // scenario.filter.
            filterAdapter.notifyDataSetChanged();
            FragmentActivity activity = getActivity();
            // Only a VideoDetailEditActivity host is told; the "not available" flag is the inverse
            // of bean.available.
            if (activity instanceof VideoDetailEditActivity) {
                VideoDetailEditActivity v4Activity = (VideoDetailEditActivity) activity;
                v4Activity.refreshPlayer();
                v4Activity.setIsFilterNotAvailable(!bean.available);
                v4Activity.setTipConfigAndRefreshTipView(bean.tip_config);
            }
        }

        public final ViewHolder getViewHolder(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.logoView = view.findViewById(R.id.img_logo);
                holder.selectedMark = view.findViewById(R.id.selected_mark);
                holder.nameView = view.findViewById(R.id.tv_name);
                holder.tagView = view.findViewById(R.id.img_tag);
                view.setTag(holder);
            }
            return holder;
        }

        public class ViewHolder {
            public ImageView logoView;
            public View selectedMark;
            public TextView nameView;
            public ImageView tagView;
        }
    }

    /**
     * Copies the bean's filter into the scenario data, serializes the whole data object, and hands
     * it to FilmRenderManager at the scenario index held by VideoDetailEditManager.
     */
    public final void saveFilter(ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean) {
        if (bean == null){
            return;
        }
        int index = VideoDetailEditManager.INS.scenarioIndex;
        scenario.data.filter = bean.filter;
        String jsonString = ShortFilmJsonUtils.toJsonString(scenario.data);
        FilmRenderManager.getInstance().updateUserDataJson(jsonString, index);
    }

    @Subscribe
    public void onMessageLogin(LoginEvent loginEvent) {
        // Login can change which templates are available, so the list is fetched again.
        reloadFilter();
    }

    @Subscribe
    public void onMessageBuyVip(BuyVipSuccessEvent event) {
        // Only a message equal to "success" triggers a reload; other purchase results are ignored.
        if ("success".equals(event.getMsg())) {
            reloadFilter();
        }
    }

    public final void reloadFilter() {
        if (presenter != null) {
            // Unlike loadFilters this fetch runs on the thread that posted the event, since the
            // subscribers use EventBus's default posting mode.
            presenter.fetchTemplateList("filter", "short_film_filter");
        }
    }

    @Override
    public void onRefresh() {
        if (presenter != null) {
            // Local templates are reloaded so the lookups below see the latest list.
            presenter.loadTemplatesForKey("short_film_filter");
        }
        // With no filter chosen yet, the saved data's filter value is looked up so a previous
        // choice is restored.
        if(presenter != null && scenario.data != null && scenario.filter == null) {
            scenario.filter = presenter.findByFilter(scenario.data.filter);
        }
        if(presenter != null && scenario.filter != null) {
            // Swaps in the store's current item with the same template id, so fields such as
            // availability reflect the fresh list.
            ShortFilmTemplateListBean.ShortFilmTemplateItemBean filter = presenter.findByTemplateId(scenario.filter.template_id);
            if(filter != null) {
                scenario.filter = filter;
            }
        }
        if(presenter != null && scenario.filter != null) {
            // selectedIndex follows the template's position in the store, so later taps on it are
            // ignored as repeats.
            selectedIndex = presenter.indexOfTemplateId(scenario.filter.template_id);
            VideoDetailEditManager.INS.setFilter(scenario.filter);
        }
        // The adapter is null when the refresh arrives before onCreateView.
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }
}
