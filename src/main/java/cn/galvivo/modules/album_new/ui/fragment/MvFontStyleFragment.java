/*
 * Shows a horizontal list of MV templates, lets the user pick one and downloads templates whose
 * config file is not yet present locally. The integer category chooses everything: which server
 * list is requested, which cache key is read and written, and which shared store holds the chosen
 * template (ShortFilmJSONManager for 1, MediaSingleInstance for 0, SplitBodySingleManager for 2).
 * onCreateView runs initArguments, then initRecyclerView, then requestTemplates. At that point the
 * list holds two built-in defaults followed by cached entries. The server response later replaces
 * the list. Download progress reaches the list through the presenter's messages to handler, which
 * update the same template objects the adapter binds.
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

import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.views.DownLoadProgressView;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean.ShortFilmTemplateItemBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.renderer.renderer.matting.MattingRenderContext;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.MyPreference;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;

import app.config.AppConfig;

import app.util2.ImageLoader;

import json.JsonUtil;

import state.FragmentState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MvFontStyleFragment extends BaseFragment {

    /**
     * Created in initRecyclerView and null before it, so code reached earlier must check it.
     */
    public FontStyleAdapter adapter;
    /**
     * Shared by the adapter, handler and network callback. The two built-in defaults are always
     * kept at indices 0 and 1.
     */
    public List<ShortFilmTemplateItemBean> templates = new ArrayList<>();

    /**
     * 1, 0 and 2 pick the video, photo and cutout paths; other values skip every selection store.
     */
    public int category;
    /**
     * Points at the most recently built first default, which initArguments saves when nothing is
     * selected yet.
     */
    public ShortFilmTemplateItemBean defaultTemplate;
    public String templateId;
    public String topicId;

    /**
     * Analytics parameters sent with each template click event.
     */
    public Map<String, String> params = new HashMap<>();
    public String videoType = "";

    // 下载管理器
    public DownloadPresenter presenter;

    /**
     * Handles the message codes 124, 125 and 126, the values of the ProgressRange passed in the
     * click handler. Each message carries a DownloadBean whose key is matched against template_id.
     * Messages for templates no longer in the list are dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadBean bean = (DownloadBean) msg.obj;
            ShortFilmTemplateItemBean obj = findTemplateById(bean.key);
            if (obj == null) {
                return;
            }
            // Looked up after the null check, so position is always a valid index for
            // notifyItemChanged.
            int position = templates.indexOf(obj);
            switch (msg.what) {
                case 124:
                case 125:
                    // 124 and 125 both just keep the row in its downloading state, and only that
                    // one row is redrawn.
                    obj.isDownLoading = true;
                    adapter.notifyItemChanged(position);
                    break;
                // 126 ends the download. On success the template becomes the stored selection and
                // the only selected row. A full refresh is needed because another row loses its
                // highlight.
                case 126:
                    obj.isDownLoading = false;
                    obj.isLocal = bean.downloadSuccess;
                    if (obj.isLocal) {
                        saveSelectedTemplate(obj);
                        for (ShortFilmTemplateItemBean t : templates) {
                            t.isSelect = false;
                        }
                        obj.isSelect = true;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inserts the two built-in templates at the front, in that order. Category 1 uses the
     * d0009/d0010 video configs, and every other category, 2 included, uses the d0007/d0008 album
     * configs. cloud_code joins id, config path and etag with commas, for example
     * "d0009,version/video_mv.json.gz,<etag>". code equals the etag. Both are marked available and
     * local. Callers must clear or refill templates first, otherwise older defaults are pushed
     * down behind the new ones.
     */
    public final void addDefaultTemplates() {
        defaultTemplate = new ShortFilmTemplateItemBean();
        defaultTemplate.name = "默认";
        if (category == 1) { // 视频
            defaultTemplate.template_id = "d0009";
            defaultTemplate.config_path = "version/video_mv.json.gz";
            defaultTemplate.config_etag = "15fbf4a90dbdeb00c96973aafbafcd72";
        } else {
            defaultTemplate.template_id = "d0007";
            defaultTemplate.config_path = "version/album_mv.json.gz";
            defaultTemplate.config_etag = "47342c07949fe0af56299fd2a4a1b3df";
        }
        defaultTemplate.logo_path = "local/default_mv_logo.png";
        defaultTemplate.logo_url = AppConfig.resolveUrl(defaultTemplate.logo_path);
        defaultTemplate.code = defaultTemplate.config_etag;
        defaultTemplate.cloud_code = defaultTemplate.template_id + "," + defaultTemplate.config_path + "," + defaultTemplate.config_etag;
        defaultTemplate.available = true;
        defaultTemplate.isLocal = true;

        // Index 0 is relied on by onBindViewHolder for the visible container and the fixed cover,
        // and index 1 for the second fixed cover.
        templates.add(0, defaultTemplate);
        // 彩虹
        ShortFilmTemplateItemBean defaultTemplate1 = new ShortFilmTemplateItemBean();
        defaultTemplate1.name = "彩虹";
        if (category == 1) { // 视频
            defaultTemplate1.template_id = "d0010";
            defaultTemplate1.config_path = "version/video_mv_colorful.json.gz";
            defaultTemplate1.config_etag = "2c3d5b3eed5c509dcd55de11a3d719f3";
        } else {
            defaultTemplate1.template_id = "d0008";
            defaultTemplate1.config_path = "version/album_mv_colorful.json.gz";
            defaultTemplate1.config_etag = "370894185a4f5b51cfd7fd6678e56288";
        }
        defaultTemplate1.logo_path = "local/default_mv_colorful_logo.png";
        defaultTemplate1.logo_url = AppConfig.resolveUrl(defaultTemplate1.logo_path);
        defaultTemplate1.code = defaultTemplate1.config_etag;
        defaultTemplate1.cloud_code = defaultTemplate1.template_id + "," + defaultTemplate1.config_path + "," + defaultTemplate1.config_etag;
        defaultTemplate1.available = true;
        defaultTemplate1.isLocal = true;

        templates.add(1, defaultTemplate1);
    }

    /**
     * Writes the chosen template into the store for the current category; any other category is
     * ignored. refreshSelection reads the same stores back, so the two methods must stay in step
     * per category.
     */
    public final void saveSelectedTemplate(ShortFilmTemplateItemBean bean) {
        if (category == 1) { // 视频
            // Every ".gz" in the path is removed for the video store. The photo store below keeps
            // the original compressed path and etag.
            ShortFilmJSONManager.INS.setMvPath(bean.config_path.replace(".gz", ""));
            ShortFilmJSONManager.INS.setMvAvailableState(bean.available);
            ShortFilmJSONManager.INS.setMvAlertMsg(bean.alert_msg);
            ShortFilmJSONManager.INS.setMvCloudCode(bean.cloud_code);
            ShortFilmJSONManager.INS.setMvTemplateInfo(bean);
        } else if (category == 0) { // 照片
            MediaSingleInstance.INSTANCE.mvTemplateId = bean.template_id;
            MediaSingleInstance.INSTANCE.mvTemplatePath = bean.config_path;
            MediaSingleInstance.INSTANCE.mvTemplateEtag = bean.config_etag;
            MediaSingleInstance.INSTANCE.mvTemplateCloudCode = bean.cloud_code;
            MediaSingleInstance.INSTANCE.mvAvailable = bean.available;
            MediaSingleInstance.INSTANCE.mvAlertMsg = bean.alert_msg;
            MediaSingleInstance.INSTANCE.mv_data = bean;
        } else if(category == 2){
            SplitBodySingleManager.INS.mv_data=bean;
        }
    }

    /**
     * 刷新选中状态
     */
    public final void refreshSelection() {
        // A template is selected exactly when its template_id equals the stored one. With nothing
        // stored, equals(null) is false and every row is cleared. template_id must be non-null for
        // each entry.
        for (ShortFilmTemplateItemBean t : templates) {
            String selId = null;
            if (category == 1) { // 视频
                ShortFilmTemplateItemBean b = ShortFilmJSONManager.INS.getMvTemplate();
                selId = b != null ? b.template_id : null;
                t.isSelect = t.template_id.equals(selId);
            } else if (category == 0) { // 照片
                ShortFilmTemplateItemBean b = MediaSingleInstance.INSTANCE.mv_data;
                selId = b != null ? b.template_id : null;
                t.isSelect = t.template_id.equals(selId);
            }else if(category==2){
                ShortFilmTemplateItemBean b = SplitBodySingleManager.INS.mv_data;
                selId = b != null ? b.template_id : null;
                t.isSelect = t.template_id.equals(selId);
            }
        }
        // Tolerates being called before initRecyclerView has created the adapter.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the server list asynchronously with a mode string, a renderer version and context
     * that depend on category. Category 1 sends "video_mv" with the topic and place from
     * ShortFilmJSONManager. Category 2 sends "album_mv" with the matting version and the
     * SplitBodySingleManager topic. All others send "album_mv" with the template and topic ids
     * from the arguments.
     */
    public final void requestTemplates() {
        Call<BaseResponse<ShortFilmTemplateListBean>> call;
        if (category == 1) { // 视频
            call = ApiClient.getInstance().getApiService().getShortFilmTemplateList("video_mv", FilmRenderContext.getRenderVersion(), null, ShortFilmJSONManager.INS.getTopicId(),ShortFilmJSONManager.INS.getPlace());
        } else {    // 照片
            if (category == 2) {
                call = ApiClient.getInstance().getApiService().getShortFilmTemplateList("album_mv", MattingRenderContext.getRenderVersion(), null,SplitBodySingleManager.INS.mTopicId,null);
            }else {
                call = ApiClient.getInstance().getApiService().getShortFilmTemplateList("album_mv", AlbumRenderContext.getRenderVersion(), templateId, topicId, MediaSingleInstance.INSTANCE.place);
            }
        }
        // Retrofit's enqueue on Android delivers callbacks on the main thread, so templates and
        // the adapter are touched from the same thread as the UI.
        call.enqueue(new Callback<BaseResponse<ShortFilmTemplateListBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ShortFilmTemplateListBean>> call,
                                   Response<BaseResponse<ShortFilmTemplateListBean>> response) {
                if (response.body() != null) {
                    BaseResponse<ShortFilmTemplateListBean> res = response.body();
                    // A missing body or an empty table leaves the current defaults-plus-cache list
                    // untouched.
                    if (res.data != null && ValidationUtils.isCollectionNotEmpty(res.data.table)) {
                        templates.clear();
                        templates.addAll(res.data.table);

                        // Caches the raw server data without the defaults, because
                        // loadCachedTemplates results are appended after freshly added defaults.
                        cacheTemplates(res.data);

                        // 添加默认模板
                        addDefaultTemplates();
                        // 刷新选中状态
                        refreshSelection();
                    }
                }
            }

            // Failures are ignored; the list built from defaults and cache remains.
            @Override
            public void onFailure(Call<BaseResponse<ShortFilmTemplateListBean>> call, Throwable t) {
            }
        });
    }

    /**
     * Linear search returning the first entry with the given id, or null. id must be non-null.
     */
    public final ShortFilmTemplateItemBean findTemplateById(String id) {
        for (ShortFilmTemplateItemBean tmp : templates) {
            if (id.equals(tmp.template_id)) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * Categories 0 and 2 share one preference key and category 1 has its own. Returns null when
     * nothing is stored, the text does not parse to a bean, or its table is empty.
     */
    public final List<ShortFilmTemplateItemBean> loadCachedTemplates() {
        String txt = MyPreference.INSTANCE.getAttributeString(category == 1 ? "mv_subtitletypeface_video" : "mv_subtitletypeface", null);
        if (txt != null) {
            ShortFilmTemplateListBean bean = JsonUtil.fromJson(txt, ShortFilmTemplateListBean.class);
            if (bean != null && ValidationUtils.isCollectionNotEmpty(bean.table)) {
                return bean.table;
            }
        }
        return null;
    }

    /**
     * Must run before anything else, since category drives every other method. A missing bundle
     * leaves category at 0.
     */
    public final void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            category = arguments.getInt("category", 0);
            templateId = arguments.getString("template_id");
            topicId = arguments.getString("topic_id");
            // Bundle.getString returns null for a missing key, which replaces the "" default of
            // videoType.
            videoType = arguments.getString("video_type");
        }

        // Rebuilt on each call. vip is removed when no user is logged in, so a stale value is
        // never sent.
        params.put("udId", "" + AppConfig.deviceId);
        params.put("videoType", videoType);
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            params.remove("vip");
        }

        presenter = new DownloadPresenter();
        // Wired before any click can start a download, so progress messages always reach this
        // fragment's handler.
        presenter.handler = handler;
        // Defaults are added first and cached entries appended, which keeps the defaults at
        // indices 0 and 1.
        templates.clear();
        // 添加默认模板
        addDefaultTemplates();
        // 从缓存中获取
        List<ShortFilmTemplateItemBean> list = loadCachedTemplates();
        if (ValidationUtils.isCollectionNotEmpty(list)) {
            templates.addAll(list);
        }
        // Only when the category's store has no selection yet is the first default stored, so an
        // earlier choice survives re-creation of the fragment.
        if (category == 1) { // 视频
            if (ShortFilmJSONManager.INS.getMvTemplate() == null) {
                saveSelectedTemplate(defaultTemplate);
            }
        } else if (category == 0) { // 照片
            if (MediaSingleInstance.INSTANCE.mv_data == null) {
                saveSelectedTemplate(defaultTemplate);
            }
        } else if (category == 2) { // 抠图
            // The cutout category checks and writes SplitBodySingleManager's mv_data.
            if (SplitBodySingleManager.INS.mv_data == null) {
                saveSelectedTemplate(defaultTemplate);
            }
        }
    }

    /**
     * Serializes the response with the same category-based key that loadCachedTemplates reads.
     */
    public void cacheTemplates(ShortFilmTemplateListBean data) {
        if (data == null) {
            return;
        }
        String txt = JsonUtil.toJson(data);
        MyPreference.INSTANCE.setAttributeString(category == 1 ? "mv_subtitletypeface_video" : "mv_subtitletypeface", txt);
    }

    /**
     * The adapter must exist before requestTemplates can complete, hence the call order in
     * onCreateView.
     */
    public final void initRecyclerView(View view) {
        RecyclerView rvRecyclerView = view.findViewById(R.id.recycler_view);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rvRecyclerView.setLayoutManager(layoutManager);
        adapter = new FontStyleAdapter();
        rvRecyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) rvRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Applies the stored selection to the defaults and cached entries, which initArguments did
        // not mark.
        refreshSelection();
    }

    public class FontStyleAdapter extends BaseRecyclerAdapter<FontStyleViewHolder> {

        @Override
        public int getAdapterItemCount() {
            return templates.size();
        }

        @Override
        public FontStyleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i, boolean b) {
            // Real rows are created with isItem true so the holder looks up its child views.
            return new FontStyleViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_collage_style, viewGroup, false), true);
        }

        @Override
        public FontStyleViewHolder getViewHolder(View view) {
            // Non-item views get a holder with isItem false, whose view fields all stay null.
            return new FontStyleViewHolder(view, false);
        }

        @Override
        public void onBindViewHolder(final FontStyleViewHolder holder, int positions, boolean isItem) {
            final ShortFilmTemplateItemBean template = templates.get(positions);
            // isLocal is recomputed on every bind by checking the unzipped file under externalDir
            // against the etag. This overrides whatever the handler or addDefaultTemplates set.
            // For example, "version/album_mv.json.gz" is checked as externalDir +
            // "version/album_mv.json".
            template.isLocal = !DownloadPresenter.isFileChanged((AppConfig.externalDir + template.config_path).replace(".gz", ""),
                    template.config_etag);
            // Only the first row shows its container.
            if (positions == 0) {
                holder.container.setVisibility(View.VISIBLE);
            } else {
                holder.container.setVisibility(View.GONE);
            }
            // The download icon appears only for a template that is neither local nor currently
            // downloading.
            if (template.isLocal) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else if (template.isDownLoading) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }

            holder.nameText.setText(template.name);

            if (template.isSelect) {
                holder.nameText.setTextColor(Color.parseColor("#F55A45"));
                holder.background.setBackgroundResource(R.drawable.bg_collage_style_item_select);
            } else {
                holder.background.setBackgroundResource(R.drawable.bg_collage_style_item_unselect);
                holder.nameText.setTextColor(Color.parseColor("#999999"));
            }
            holder.tagIcon.setVisibility(View.INVISIBLE);
            // Rows 0 and 1 are the built-in defaults and use fixed drawables. Every other row
            // loads its logo and optional tag image from URLs.
            if (positions == 0) {
                holder.cover.setImageResource(R.drawable.icon_collage_no);
            } else if (positions == 1) {
                holder.cover.setImageResource(R.drawable.icon_collage_yes);
            } else {
                holder.tagIcon.setVisibility(EmptyCheckUtil.isStringNotEmpty(template.left_tag_url) ? View.VISIBLE : View.GONE);
                ImageLoader.loadImage(getContext(), template.logo_url, 0, holder.cover);
                ImageLoader.loadImage(getContext(), template.left_tag_url, 0, holder.tagIcon);
            }
            if (template.isDownLoading) {
                // Animation starts only on the GONE-to-VISIBLE change, so repeated rebinds during
                // a download do not restart it.
                if (holder.progress.getVisibility() == View.GONE) {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.progress.startAnimation();
                }
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.progress.stopAnimation();
            }
            // 点击事件
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is reported on every tap, before the branch.
                    StatUtil.onEvent(61012015, params);
                    // A local template is selected at once. A remote one starts downloading and is
                    // selected later by the handler when message 126 reports success.
                    if (template.isLocal) {
                        saveSelectedTemplate(template);
                        refreshSelection();
                    } else if (!template.isDownLoading) {
                        // Set before the request so further taps on the same row are ignored until
                        // the handler clears it.
                        template.isDownLoading = true;
                        presenter.downloadShortFilmWith(template, new DownloadPresenter.ProgressRange(124, 125, 126));
                    }
                }
            });
        }
    }

    /**
     * Holds one row's views. All fields stay null for holders created with isItem false.
     */
    public class FontStyleViewHolder extends XBaseViewHolder {

        public View container;
        public RelativeLayout background;
        public ImageView cover, downloadIcon;
        public TextView nameText;
        public DownLoadProgressView progress;
        public ImageView tagIcon;

        public FontStyleViewHolder(View itemView, boolean isItem) {
            super(itemView, isItem);
            if (isItem) {
                container = itemView.findViewById(R.id.ll_container);
                background = itemView.findViewById(R.id.rl_cover);
                cover = itemView.findViewById(R.id.iv_image);
                progress = itemView.findViewById(R.id.dlpv_download);
                downloadIcon = itemView.findViewById(R.id.iv_download);
                tagIcon = itemView.findViewById(R.id.iv_tag);
                nameText = itemView.findViewById(R.id.tv_desc);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: arguments and the initial list first, then the adapter, then the network
        // request, whose callback refreshes the adapter.
        View v = inflater.inflate(R.layout.fragment_weighting, container, false);

        // 初始化参数
        initArguments();
        // 初始化列表
        initRecyclerView(v);
        // 获取服务器数据
        requestTemplates();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Adds nothing to the base class behavior.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean viewCreated, boolean visibleToUser) {
        super.onFragmentVisibleChange(state, viewCreated, visibleToUser);
    }
}
