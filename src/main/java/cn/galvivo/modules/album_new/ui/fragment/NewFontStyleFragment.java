/*
 * Shows a horizontal picker of MV style templates: two built-in entries first, then cached or
 * server-supplied ones. The category argument picks the request parameters and the shared
 * singleton that holds the current template. onCreateView reads arguments, seeds the list from
 * defaults and cache, and picks the initial selection. It then builds the adapter and requests the
 * server list, which replaces the items and is cached. Tapping a local entry selects it and posts
 * an MVFontStyleEvent on EventBus. Tapping any other entry starts a DownloadPresenter download,
 * whose progress messages come back through the handler field to update the same shared items
 * list.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import analytics2.StatUtil;
import api.ApiClient;
import app.config.AppConfig;
import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.msgevent.MVFontStyleEvent;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.views.DownLoadProgressView;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.renderer.renderer.matting.MattingRenderContext;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

import json.JsonUtil;
import state.FragmentState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment whose items list is shared by the adapter, the download handler and the selection
 * logic, all running on the main thread.
 */
public class NewFontStyleFragment extends BaseFragment {

    /**
     * Read from the "template_id" argument; only the category 0 request sends it.
     */
    public String templateId;
    /**
     * Read from the "topic_id" argument; only the category 0 request sends it, other categories
     * take the topic from their singleton.
     */
    public String topicId;

    /**
     * Index 0 always holds defaultItem and index 1 colorfulItem; server or cached templates
     * follow.
     */
    public List<ShortFilmTemplateListBean.ShortFilmTemplateItemBean> items = new ArrayList<>();
    /**
     * At most one item has isSelect true, kept in step by selectItem.
     */
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean selectedItem;
    public FontStyleAdapter adapter;
    public DownloadPresenter presenter;

    /**
     * Built once by addDefaultItems and reused across list rebuilds, so its isSelect flag survives
     * a refresh.
     */
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean defaultItem;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean colorfulItem;

    /**
     * 0 uses MediaSingleInstance and AlbumRenderContext, 1 uses ShortFilmJSONManager and
     * FilmRenderContext, 2 uses SplitBodySingleManager and MattingRenderContext; it is 0 when no
     * arguments are given.
     */
    public int category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        // Runs before the adapter exists, so the selections made here only set flags;
        // refreshSelection skips the notify while adapter is null.
        initData();
        initRecyclerView(view);
        // Started last so the adapter is in place when the asynchronous response rebuilds the
        // list.
        loadTemplates();
        return view;
    }

    public final void initData() {
        Bundle args = getArguments();
        // With no arguments, category stays 0 and both ids stay null.
        if (args != null) {
            category = args.getInt("category", 0);
            templateId = args.getString("template_id");
            topicId = args.getString("topic_id");
        }

        presenter = new DownloadPresenter();
        // handler is a field initializer, so it already exists here; the presenter posts download
        // progress to it.
        presenter.handler = handler;

        // Defaults go in first so they take indices 0 and 1 ahead of the cached templates.
        addDefaultItems();

        // The cached list from the last successful request fills the picker before the network
        // answers.
        List<ShortFilmTemplateListBean.ShortFilmTemplateItemBean> cachedItems = loadCachedTemplates();
        if (ValidationUtils.isCollectionNotEmpty(cachedItems)) {
            items.addAll(cachedItems);
        }

        // When the category's shared state holds no template, the built-in default is selected and
        // announced; otherwise the shared template is matched by id below.
        if (category == 1) {
            if (ShortFilmJSONManager.INS.getMvTemplate() == null) {
                selectItem(defaultItem);
            }
        } else if (category == 0) {
            if (MediaSingleInstance.INSTANCE.mv_data == null) {
                selectItem(defaultItem);
            }
        } else if (category == 2) {
            if (SplitBodySingleManager.INS.mv_data == null) {
                selectItem(defaultItem);
            }
        }
        // For example, category 0 with mv_data id "x": if "x" is among the cached items it gets
        // selected, and if not, nothing is selected until the server list arrives.
        if (selectedItem == null) {
            refreshSelection();
        }
    }

    public final void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FontStyleAdapter();
        recyclerView.setAdapter(adapter);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public final void loadTemplates() {
        Call<BaseResponse<ShortFilmTemplateListBean>> call;
        // Each category sends its own type string and render version; category 2 asks for 9:16
        // when mScreenSize is 1 and for 16:9 for any other value.
        if (category == 1) {
            call = ApiClient.getInstance().getApiService().getShortFilmTemplateList(
                    "video_mv",
                    FilmRenderContext.getRenderVersion(),
                    null,ShortFilmJSONManager.INS.getTopicId(),
                    ShortFilmJSONManager.INS.getPlace());
        } else if (category == 0) {
            call = ApiClient.getInstance().getApiService().getShortFilmTemplateList(
                    "album_mv",
                    AlbumRenderContext.getRenderVersion(),
                    this.templateId,
                    this.topicId,
                    MediaSingleInstance.INSTANCE.place
                    );
        } else {
            if (SplitBodySingleManager.INS.mScreenSize == 1) {
                LogUtil.debug("NewFontStyleFragment","matting_mv_9_16");
                call = ApiClient.getInstance().getApiService().getShortFilmTemplateList(
                        "matting_mv_9_16",
                        MattingRenderContext.getRenderVersion(),
                        null,
                        SplitBodySingleManager.INS.mTopicId,
                        SplitBodySingleManager.INS.mPlace
                );
            } else {
                LogUtil.debug("NewFontStyleFragment","matting_mv_16_9");
                call = ApiClient.getInstance().getApiService().getShortFilmTemplateList(
                        "matting_mv_16_9",
                        MattingRenderContext.getRenderVersion(),
                        null,
                        SplitBodySingleManager.INS.mTopicId,
                        SplitBodySingleManager.INS.mPlace
                );
            }
        }
        // Retrofit on Android delivers these callbacks on the main thread, so the items list and
        // the adapter can be touched directly.
        call.enqueue(new Callback<BaseResponse<ShortFilmTemplateListBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ShortFilmTemplateListBean>> call, Response<BaseResponse<ShortFilmTemplateListBean>> response) {
                // A missing body, missing data or empty table leaves the current list (defaults
                // plus cache) as it is.
                if (response.body() != null && response.body().data != null && ValidationUtils.isCollectionNotEmpty(response.body().data.table)) {
                    // Clear first, because addDefaultItems inserts at indices 0 and 1 on every
                    // call.
                    items.clear();
                    addDefaultItems();
                    items.addAll(response.body().data.table);
                    // The whole response bean is stored so the next open shows this list right
                    // away.
                    cacheTemplates(response.body().data);

                    // 当前选择的和自带模板的ID相同，则不更新。
                    if (selectedItem == null || (!selectedItem.template_id.equals(defaultItem.template_id))) {
                        // The server items are new objects, so the shared template id is matched
                        // again to move the selection onto them.
                        refreshSelection();
                    }
                }
            }

            // On failure the defaults and cached items stay on screen.
            @Override
            public void onFailure(Call<BaseResponse<ShortFilmTemplateListBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Compares every item's id with the template held by the category's shared state; each match
     * calls selectItem, so a later match wins and each match posts an event. A null shared
     * template gives a null id, which never equals a non-null template_id, so nothing is selected.
     */
    public final void refreshSelection() {
        for (ShortFilmTemplateListBean.ShortFilmTemplateItemBean item : items) {
            if (category == 1) {
                ShortFilmTemplateListBean.ShortFilmTemplateItemBean selected = ShortFilmJSONManager.INS.getMvTemplate();
                String sdata_templateid = selected != null ? selected.template_id : null;
                if (item.template_id.equals(sdata_templateid)) {
                    selectItem(item);
                }
            } else if (category == 0) {
                ShortFilmTemplateListBean.ShortFilmTemplateItemBean selected = MediaSingleInstance.INSTANCE.mv_data;
                String templateId = selected != null ? selected.template_id : null;
                if (item.template_id.equals(templateId)) {
                    selectItem(item);
                }
            } else if (category == 2) {
                ShortFilmTemplateListBean.ShortFilmTemplateItemBean selected = SplitBodySingleManager.INS.mv_data;
                String templateId = selected != null ? selected.template_id : null;
                if (item.template_id.equals(templateId)) {
                    selectItem(item);
                }
            }
        }

        // Null during initData, which runs before initRecyclerView.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * item must be non-null. The adapter is not notified here; refreshSelection, the handler and
     * the click listener do that.
     */
    public final void selectItem(ShortFilmTemplateListBean.ShortFilmTemplateItemBean item) {
        if (selectedItem != null) {
            selectedItem.isSelect = false;
        }
        selectedItem = item;
        selectedItem.isSelect = true;

        MVFontStyleEvent event = new MVFontStyleEvent(item);
        // Listeners receive the chosen template through the default EventBus on every call, even
        // if the same item is chosen again.
        EventBus.getDefault().post(event);
    }

    /**
     * Builds the two built-in entries lazily, only the first time, then inserts them at 0 and 1 on
     * every call; callers run it on an empty list so the defaults are not duplicated.
     */
    public final void addDefaultItems() {
        if (defaultItem == null) {
            defaultItem = new ShortFilmTemplateListBean.ShortFilmTemplateItemBean();
            if (category == 1) {
                defaultItem.template_id = "d0007";
                defaultItem.config_path = "version/album_mv.json.gz";
                defaultItem.config_etag = "47342c07949fe0af56299fd2a4a1b3df";
                defaultItem.code = "47342c07949fe0af56299fd2a4a1b3df";
            } else if (category == 0) {
                defaultItem.template_id = "d0009";
                defaultItem.config_path = "version/video_mv.json.gz";
                defaultItem.config_etag = "5c7e221edb590b223075dfc647de85e1";
                defaultItem.code = "5c7e221edb590b223075dfc647de85e1";
            } else if (category == 2) {
                // Only mScreenSize values 1 and 2 get a template here.
                int screenSize = SplitBodySingleManager.INS.mScreenSize;

                if (screenSize == 1) {
                    defaultItem.template_id = "d0012";
                    defaultItem.config_path = "version/matting_mv_9_16.json.gz";
                    defaultItem.config_etag = "5817df09ca02b921d11a57c84bf7357e";
                    defaultItem.code = "5817df09ca02b921d11a57c84bf7357e";
                } else if (screenSize == 2) {
                    defaultItem.template_id = "d0014";
                    defaultItem.config_path = "version/matting_mv_16_9.json.gz";
                    defaultItem.config_etag = "178cf601bb85f1c2d4593430d5902628";
                    defaultItem.code = "178cf601bb85f1c2d4593430d5902628";
                }


            }
            // The id, config path and etag joined by commas, e.g.
            // "d0009,version/video_mv.json.gz," followed by the etag for category 0.
            defaultItem.cloud_code = defaultItem.template_id + "," + defaultItem.config_path + "," + defaultItem.config_etag;
            defaultItem.logo_path = "local/default_mv_logo.png";
            // The relative logo path is turned into a full URL through AppConfig.
            defaultItem.logo_url = AppConfig.resolveUrl(defaultItem.logo_path);
            defaultItem.name = "默认";
            defaultItem.available = true;
            // Only an initial value; onBindViewHolder recomputes isLocal from the file on disk.
            defaultItem.isLocal = true;
        }
        // Inserting at 0 shifts any existing entries right, which is why the colorful entry goes
        // in next at 1.
        items.add(0, defaultItem);

        if (colorfulItem == null) {
            colorfulItem = new ShortFilmTemplateListBean.ShortFilmTemplateItemBean();
            if (category == 1) {
                colorfulItem.template_id = "d0008";
                colorfulItem.config_path = "version/album_mv_colorful.json.gz";
                colorfulItem.config_etag = "370894185a4f5b51cfd7fd6678e56288";
                colorfulItem.code = "370894185a4f5b51cfd7fd6678e56288";
            } else if (category == 0) {
                colorfulItem.template_id = "d0010";
                colorfulItem.config_path = "version/video_mv_colorful.json.gz";
                colorfulItem.config_etag = "2c3d5b3eed5c509dcd55de11a3d719f3";
                colorfulItem.code = "2c3d5b3eed5c509dcd55de11a3d719f3";
            } else if (category == 2) {

                int screenSize = SplitBodySingleManager.INS.mScreenSize;

                if (screenSize == 1) {
                    colorfulItem.template_id = "d0013";
                    colorfulItem.config_path = "version/matting_mv_colorful_9_16.json.gz";
                    colorfulItem.config_etag = "3c927c960db5bf1784adf41ad854125d";
                    colorfulItem.code = "3c927c960db5bf1784adf41ad854125d";
                } else if (screenSize == 2) {
                    colorfulItem.template_id = "d0015";
                    colorfulItem.config_path = "version/matting_mv_colorful_16_9.json.gz";
                    colorfulItem.config_etag = "db527c3a526fda8f91cf35562fd67891";
                    colorfulItem.code = "db527c3a526fda8f91cf35562fd67891";
                }


            }
            colorfulItem.cloud_code = colorfulItem.template_id + "," + colorfulItem.config_path + "," + colorfulItem.config_etag;
            colorfulItem.logo_path = "local/default_mv_colorful_logo.png";
            colorfulItem.logo_url = AppConfig.resolveUrl(colorfulItem.logo_path);
            colorfulItem.name = "彩虹";
            colorfulItem.available = true;
            colorfulItem.isLocal = true;
        }
        items.add(1, colorfulItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's resources when the fragment goes away.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean isVisible, boolean isViewVisible) {
        super.onFragmentVisibleChange(state, isVisible, isViewVisible);
    }

    // Updates item state from download progress messages (124/125 in progress, 126 finished)
    public Handler handler = new Handler() {
        // Message codes match the ProgressRange passed to downloadShortFilmWith in the click
        // listener.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is a DownloadBean whose key is the template id of the item being downloaded.
            DownloadBean bean = (DownloadBean) msg.obj;
            ShortFilmTemplateListBean.ShortFilmTemplateItemBean item = findItemByTemplateId(bean.key);
            // Messages for ids no longer in the list, for example after a server refresh, are
            // ignored.
            if (item == null) {
                return;
            }
            int position = items.indexOf(item);
            switch (msg.what) {
                case 124: {
                    item.isDownLoading = true;
                    adapter.notifyItemChanged(position);
                    break;
                }
                case 125: {
                    // Progress only keeps the downloading flag set; the spinner itself runs in the
                    // progress view.
                    item.isDownLoading = true;
                    adapter.notifyItemChanged(position);
                    break;
                }
                case 126: {
                    item.isDownLoading = false;
                    // A failed download leaves isLocal false and clears isDownLoading, so the
                    // download icon shows again.
                    item.isLocal = bean.downloadSuccess;
                    if (item.isLocal) {
                        // A finished download selects the item at once, which posts the event.
                        selectItem(item);
                    }
                    // Full refresh because both the old and the new selected rows change.
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * Linear search returning the first item whose template_id equals the argument, or null;
     * templateId must be non-null.
     */
    public final ShortFilmTemplateListBean.ShortFilmTemplateItemBean findItemByTemplateId(String templateId) {
        for (ShortFilmTemplateListBean.ShortFilmTemplateItemBean item : items) {
            if (templateId.equals(item.template_id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reads the fragment's items list directly, so any change to that list needs a notify call
     * afterwards.
     */
    public class FontStyleAdapter extends BaseRecyclerAdapter<ItemViewHolder> {
        @Override
        public ItemViewHolder getViewHolder(View headerView) {
            // Header holders pass false, so none of their view fields are looked up and all stay
            // null.
            return new ItemViewHolder(headerView, false);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_font_style, parent, false);
            return new ItemViewHolder(itemView, true);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int realPosition, boolean isItem) {
            final ShortFilmTemplateListBean.ShortFilmTemplateItemBean b = items.get(realPosition);

            // The config is checked unzipped on external storage: "version/video_mv.json.gz"
            // becomes externalDir + "version/video_mv.json". replace drops every ".gz" in the
            // path.
            String file = AppConfig.externalDir + b.config_path;
            file = file.replace(".gz", "");
            // Recomputed on every bind, so a file removed or changed on disk turns the item back
            // into a download entry.
            b.isLocal = !DownloadPresenter.isFileChanged(file, b.config_etag);

            if (realPosition == 0) {
                holder.itemRoot.setVisibility(View.VISIBLE);
            } else {
                holder.itemRoot.setVisibility(View.GONE);
            }

            // The download icon shows only for items that are neither on disk nor downloading.
            if (b.isLocal) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else if (b.isDownLoading) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            holder.descText.setText(b.name);
            // Selected rows get the accent text colour and selected background; others get grey
            // text and the plain background.
            if (b.isSelect) {
                holder.descText.setTextColor(Color.parseColor("#F55A45"));
                holder.itemBackground.setBackgroundResource(R.drawable.bg_id_photo_item);
            } else {
                holder.itemBackground.setBackgroundResource(R.drawable.bg_id_photo_item2);
                holder.descText.setTextColor(Color.parseColor("#999999"));

            }

            holder.tagIcon.setVisibility(View.INVISIBLE);

            // The two built-in entries use bundled drawables; other entries load their logo and
            // left tag from URLs and show the tag icon.
            if (realPosition == 0) {
                holder.itemImage.setImageResource(R.drawable.ic_mv_default_style);
            } else if (realPosition == 1) {
                holder.itemImage.setImageResource(R.drawable.ic_mv_default_colorful_style);
            } else {
                holder.tagIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImageIntoView(getContext(), b.logo_url, 0, holder.itemImage);
                ImageLoader.loadImageIntoView(getContext(), b.left_tag_url, 0, holder.tagIcon);
            }

            // The animation starts only when the view goes from GONE to visible, so repeated binds
            // during progress do not restart it.
            if (b.isDownLoading) {
                if (holder.progressView.getVisibility() == View.GONE) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.startAnimation();
                }
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.progressView.stopAnimation();
            }
            // Each click logs a stat event with the template id, using one event code for category
            // 1 and another for all other categories.
            holder.itemBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("template_id", b.template_id);
                    if (category == 1) {
                        StatUtil.onEvent(51801009, map);
                    } else {
                        StatUtil.onEvent(51801011, map);
                    }

                    // A local item is selected straight away; otherwise a download starts, and the
                    // isDownLoading flag keeps a second tap from starting another.
                    if (b.isLocal) {
                        selectItem(b);
                        adapter.notifyDataSetChanged();
                    } else {
                        // 下载字体。
                        if (!b.isDownLoading) {
                            b.isDownLoading = true;
                            // The three codes come back as msg.what in the handler: the first two
                            // while downloading and the last when done.
                            presenter.downloadShortFilmWith(b, new DownloadPresenter.ProgressRange(124, 125, 126));
                        }
                    }
                }
            });
        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }
    }

    /**
     * The view fields are filled only when hasViewStubs is true.
     */
    public class ItemViewHolder extends XBaseViewHolder {

        public View itemRoot;
        public RelativeLayout itemBackground;
        public ImageView itemImage;
        public DownLoadProgressView progressView;
        public ImageView downloadIcon;
        public ImageView tagIcon;
        public TextView descText;

        public ItemViewHolder(View itemView, boolean hasViewStubs) {
            super(itemView, hasViewStubs);

            if (hasViewStubs) {
                itemRoot = itemView.findViewById(R.id.item_root);
                itemBackground = itemView.findViewById(R.id.item_background);
                itemImage = itemView.findViewById(R.id.item_image);
                progressView = itemView.findViewById(R.id.progress_view);
                downloadIcon = itemView.findViewById(R.id.download_icon);
                tagIcon = itemView.findViewById(R.id.tag_icon);
                descText = itemView.findViewById(R.id.tv_desc);
            }
        }
    }

    /**
     * Returns the cached table, or null when nothing is stored, fromJson yields null or the table
     * is empty. The same preference key is used for every category.
     */
    public final List<ShortFilmTemplateListBean.ShortFilmTemplateItemBean> loadCachedTemplates() {
        String jsonString = MyPreference.INSTANCE.getAttributeString("mv_subtitletypeface", null);
        if (jsonString != null) {
            ShortFilmTemplateListBean shortFilmTemplateListBean = JsonUtil.fromJson(jsonString, ShortFilmTemplateListBean.class);
            if (shortFilmTemplateListBean != null && ValidationUtils.isCollectionNotEmpty(shortFilmTemplateListBean.table)) {
                return shortFilmTemplateListBean.table;
            }
        }
        return null;
    }

    /**
     * Replaces whatever was stored under the shared key; a null bean leaves the cache unchanged.
     */
    public void cacheTemplates(ShortFilmTemplateListBean shortFilmTemplateListBean) {
        if (shortFilmTemplateListBean == null) {
            return;
        }
        String jsonString = JsonUtil.toJson(shortFilmTemplateListBean);
        MyPreference.INSTANCE.setAttributeString("mv_subtitletypeface", jsonString);
    }
}
