/*
 * Shows a horizontal list of backgrounds for the split-body editor and keeps the chosen one in
 * SplitBodySingleManager.INS. On view creation it restores the list from a preference cache, or
 * from two built-in entries, and marks the selection. It then requests the list from the server. A
 * non-empty reply rebuilds the list with the built-ins first, refreshes on-disk flags, re-selects
 * the shared template, saves the cache and installs a fresh adapter. Tapping an entry either
 * applies it or downloads it on an executor through DownloadPresenter, whose Handler messages
 * report progress and select the background once the download finishes.
 */
package cn.galvivo.modules.split_body.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.views.DownLoadProgressView;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBgListResponse;
import cn.galvivo.modules.split_body.event.SplitBodyStickerChangeBGEvent;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics2.StatUtil;

import api.ApiClient;
import api.ApiService;

import app.config.AppConfig;

import app.richtext.RichTextHelper;

import app.splitbody.SplitBodyConstUtil;

import app.util2.ImageLoader;

import json.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pelsario.FilmRenderManager;

/**
 * 分离主体背景列表 Fragment
 */
public class SplitBodyBackgroudFragment extends BaseFragment {

    /**
     * Backing list for the adapter. After a network load, index 0 is the "-1000" add entry and
     * index 1 the built-in default, followed by the server entries in reply order.
     */
    public List<SplitBodyBackgroundBean> backgroundList;
    public RecyclerView recyclerView;
    public BackgroundItemAdapter adapter;
    /**
     * Read from the "template_id" argument before each request; Bundle.getInt yields 0 when the
     * key is absent, and the field keeps its previous value when there are no arguments.
     */
    public int templateId;
    public DownloadPresenter presenter;
    public Handler handler;
    /**
     * Last background picked in this fragment, set by applyBackground and selectNoneBackground.
     */
    public SplitBodyBackgroundBean currentBackground;
    public HashMap<String, SplitBodyBackgroundBean> backgroundByCode;
    /**
     * The "-1000" add entry; it is replaced by the list's own instance in selectNoneBackground
     * when the list came from the cache.
     */
    public SplitBodyBackgroundBean noneBackground;
    /**
     * Created lazily by downloadBackground and shut down in onDestroy.
     */
    public ExecutorService executor;
    /**
     * Render context version sent with every list request; it is evaluated once, when the fragment
     * object is constructed.
     */
    public String appVersion = FilmRenderManager.getInstance().getRenderContext().getVersion();

    /**
     * Runs on an executor thread; the presenter reports back through the main-thread handler set
     * in setupDownloadHandler.
     */
    private void startDownload(SplitBodyBackgroundBean bg) {
        presenter.downloadSplitBackground(bg);
    }

    /**
     * Appends without clearing, so callers clear the list first; adding the "-1000" entry first
     * places it at position 0, where the adapter renders it as the add item.
     */
    public final void addDefaultBackgrounds() {
        noneBackground = createNoneBackground();
        backgroundList.add(noneBackground);
        backgroundList.add(SplitBodyConstUtil.createDefaultBackground());
    }

    /**
     * Deselecting every entry before flagging bg keeps at most one list entry selected. Nulling
     * mBGMediaInfo drops any custom media background, so the event posted below is ignored by
     * onMediaBackGroundSelectEvent.
     */
    public final void applyBackground(SplitBodyBackgroundBean bg) {
        for (SplitBodyBackgroundBean b : backgroundList) {
            b.isSelect = false;
        }
        currentBackground = bg;
        bg.isSelect = true;
        SplitBodySingleManager.INS.mBGTemplate = bg;
        SplitBodySingleManager.INS.mBGMediaInfo = null;
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new SplitBodyStickerChangeBGEvent());
    }

    /**
     * Resolves the code through findBackgroundByCode so the selected flag lands on the bean the
     * adapter currently displays.
     */
    public final void selectBackground(String templateId) {
        SplitBodyBackgroundBean bg = findBackgroundByCode(templateId);
        applyBackground(bg);
    }

    /**
     * An entry counts as local when its config file exists under AppConfig.storageRoot with ".gz"
     * removed; for example "bg/a.json.gz" is checked as storageRoot + "bg/a.json". When both
     * aspect configs have paths, both files must exist. Entries without any config path keep their
     * current isLocal, so the add entry stays local.
     */
    public final void updateLocalFlags() {
        for (SplitBodyBackgroundBean bg : backgroundList) {
            if (bg.config_9_16 != null && bg.config_16_9 != null
                    && bg.config_9_16.config_path != null && bg.config_16_9.config_path != null) {
                boolean file9 = FileUtils.isFileExists(AppConfig.storageRoot + bg.config_9_16.config_path.replace(".gz", ""));
                bg.isLocal = file9 && FileUtils.isFileExists(AppConfig.storageRoot + bg.config_16_9.config_path.replace(".gz", ""));
            } else if (bg.config_9_16 != null && bg.config_9_16.config_path != null) {
                bg.isLocal = FileUtils.isFileExists(AppConfig.storageRoot + bg.config_9_16.config_path.replace(".gz", ""));
            } else if (bg.config_16_9 != null && bg.config_16_9.config_path != null) {
                bg.isLocal = FileUtils.isFileExists(AppConfig.storageRoot + bg.config_16_9.config_path.replace(".gz", ""));
            }
        }
    }

    /**
     * Uses "-1000" as both template_id and code. It is marked local and available so it never
     * shows download state, and the adapter gives it view type 1.
     */
    public final SplitBodyBackgroundBean createNoneBackground() {
        SplitBodyBackgroundBean bg = new SplitBodyBackgroundBean();
        bg.template_id = "-1000";
        bg.name = "";
        bg.isSelect = false;
        bg.isDownloading = false;
        bg.isLocal = true;
        bg.available = true;
        bg.code = "-1000";
        return bg;
    }

    /**
     * A cached thread pool runs each submitted task on its own thread when none is idle, so
     * several downloads can run at once.
     */
    public final void downloadBackground(SplitBodyBackgroundBean bg) {
        if (executor == null) executor = Executors.newCachedThreadPool();
        executor.execute(() -> startDownload(bg));
    }

    /**
     * Returns null when the preference is missing, fails to parse, or holds an empty list. Parse
     * exceptions are swallowed, so the caller falls back to the default entries.
     */
    public final List<SplitBodyBackgroundBean> loadCachedBackgrounds() {
        String cached = MyPreference.INSTANCE.getAttributeString("splitBody_bg_list", null);
        if (cached != null) {
            try {
                SplitBodyBgListResponse resp = JsonUtil.fromJson(cached, SplitBodyBgListResponse.class);
                if (resp != null && ValidationUtils.isCollectionNotEmpty(resp.list)) {
                    return resp.list;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public final SplitBodyBackgroundBean findBackgroundByCode(String templateId) {
        if (backgroundByCode == null) backgroundByCode = new HashMap<>();
        // The map is filled lazily and cleared whenever backgroundList is rebuilt by a network
        // load, so a code resolves to the bean currently in the list. Returns
        // null when no entry has the code.
        if (backgroundByCode.containsKey(templateId)) {
            return backgroundByCode.get(templateId);
        }
        // A linear scan that matches on code, not template_id; the first matching entry is
        // returned and remembered.
        for (SplitBodyBackgroundBean bg : backgroundList) {
            if (bg.code.equals(templateId)) {
                backgroundByCode.put(templateId, bg);
                return bg;
            }
        }
        return null;
    }

    /**
     * 从本地缓存加载背景列表并恢复选中状态
     */
    public final void restoreSelection() {
        // 先读取本地缓存的背景列表
        backgroundList = loadCachedBackgrounds();
        // Without a cache the list starts with the two built-in entries. Nothing is displayed yet,
        // because the adapter is only created when a network load succeeds.
        if (backgroundList == null) {
            // 没缓存，初始化默认背景
            backgroundList = new ArrayList<>();
            addDefaultBackgrounds();
        }

        // Becomes true when some entry's template_id matches the shared template, meaning the
        // earlier selection is still in the list.
        boolean reloaded = false;
        if (SplitBodySingleManager.INS.mBGTemplate != null) {
            for (SplitBodyBackgroundBean bean : backgroundList) {
                if (SplitBodySingleManager.INS.mBGTemplate.template_id.equals(bean.template_id)) {
                    bean.isSelect = true;
                    reloaded = true;
                } else {
                    bean.isSelect = false;
                }
            }
        }

        // Fallback used when there is no shared template or it is no longer listed: the "m0" entry
        // is selected, or no entry at all if none has that id.
        if (SplitBodySingleManager.INS.mBGTemplate == null || !reloaded) {
            for (SplitBodyBackgroundBean bean : backgroundList) {
                if ("m0".equals(bean.template_id)) {
                    bean.isSelect = true;
                } else {
                    bean.isSelect = false;
                }
            }
        }
    }

    /**
     * Must run before any item can be tapped, since tapping calls the presenter through
     * downloadBackground. The no-argument Handler binds to the calling thread's looper, which is
     * the main thread here, so handleMessage can touch the adapter directly.
     */
    public final void setupDownloadHandler() {
        presenter = new DownloadPresenter();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DownloadBean downloadBean = (DownloadBean) msg.obj;
                // The message key is looked up as a code; messages for entries no longer in the
                // list are dropped.
                SplitBodyBackgroundBean sticker = findBackgroundByCode(downloadBean.key);
                if (sticker == null) return;
                // 121、122：下载中；123：下载结束
                switch (msg.what) {
                    case 121:
                    case 122:
                        sticker.isDownloading = true;
                        sticker.downloadProgress = downloadBean.downloadProgress;
                        break;
                    case 123:
                        sticker.isDownloading = false;
                        sticker.downloadProgress = 0;
                        // On success the entry becomes local and is applied immediately, which
                        // also posts the background-change event. On failure it returns to the
                        // download-icon state and a retry toast is shown.
                        if (downloadBean.downloadSuccess) {
                            sticker.isLocal = true;
                            selectBackground(downloadBean.key);
                        } else {
                            sticker.isLocal = false;
                            ToastUtils2.showShortToast("下载异常，请点击重试");
                        }
                        break;
                }
                // Uses the position recorded by onBindViewHolder, so only that row rebinds.
                adapter.notifyItemChanged(sticker.position);
            }
        };
        presenter.handler = handler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The order matters. restoreSelection gives backgroundList a value before loadBackgrounds
        // can clear and refill it in onNext, and before the adapter reads it.
        View view = inflater.inflate(2131559316, container, false);
        initRecyclerView(view);
        restoreSelection();
        loadBackgrounds(true);
        setupDownloadHandler();
        // The guard avoids a second registration when the view is created again for the same
        // fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // The list is saved with its current selection and isLocal flags, so the next
        // restoreSelection can start from this state.
        if (presenter != null) presenter.release();
        if (executor != null) executor.shutdown();
        // 每次页面销毁时更新本地缓存
        saveBackgroundCache(backgroundList);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onLoginMessage(LoginEvent event) {
        // Reloads the list after login; passing false means no background-change event is posted
        // for this reload.
        loadBackgrounds(false);
    }

    @Subscribe
    public void onMediaBackGroundSelectEvent(SplitBodyStickerChangeBGEvent event) {
        // Only events without mIsFragmentInnerEvent are handled. When custom media has been chosen
        // elsewhere, the add entry is shown as selected instead of a template.
        if (SplitBodySingleManager.INS.mBGMediaInfo != null && !event.mIsFragmentInnerEvent) {
            // 已选择自定义媒体背景，选中添加项
            selectNoneBackground();
        }
    }

    @Subscribe
    public void onVipMessage(BuyVipSuccessEvent event) {
        // Reloads the list after a VIP purchase, again without posting a background-change event.
        loadBackgrounds(false);
    }

    public final void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.multi_body_rv_stickers);
        // Horizontal, non-reversed layout, so entries scroll sideways in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    @SuppressLint("AutoDispose")
    public final void loadBackgrounds(final boolean showMotionEvent) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            templateId = bundle.getInt("template_id");
        }

        // The request runs on the io scheduler and its results arrive on the main thread; the
        // disposable is handed to addDisposable.
        ApiService api = ApiClient.getInstance().getOrCreateApiService();
        api.getMattingBackgroundList(appVersion,
                        SplitBodySingleManager.INS.mTopicId, templateId + "",
                        SplitBodySingleManager.INS.mPlace)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<BaseResponse<SplitBodyBgListResponse>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse<SplitBodyBgListResponse> stickerListResponseBaseResponse) {
                        // A null reply or an empty list leaves the current list and adapter
                        // untouched.
                        if (stickerListResponseBaseResponse == null || stickerListResponseBaseResponse.data == null
                                || !ValidationUtils.isCollectionNotEmpty(stickerListResponseBaseResponse.data.list)) return;
                        // Clearing first keeps the built-in entries from being duplicated.
                        // Clearing the map stops lookups from returning beans of the old list.
                        backgroundList.clear();
                        if (backgroundByCode != null) backgroundByCode.clear();
                        addDefaultBackgrounds();
                        backgroundList.addAll(stickerListResponseBaseResponse.data.list);
                        updateLocalFlags();

                        // Makes the shared template point at the matching bean in the new list.
                        if (SplitBodySingleManager.INS.mBGTemplate != null) {
                            selectCurrentTemplate();
                        }

                        // 后台拉取成功后更新本地缓存
                        saveBackgroundCache(backgroundList);

                        // A new adapter is created on every successful load and replaces the
                        // previous one.
                        adapter = new BackgroundItemAdapter();
                        recyclerView.setAdapter(adapter);

                        // 当前选中的是动态背景时，发送背景切换事件
                        if (showMotionEvent
                                && SplitBodySingleManager.INS.mBGTemplate != null
                                && SplitBodySingleManager.INS.mBGTemplate.kind.equals("motion")) {
                            EventBus.getDefault().post(new SplitBodyStickerChangeBGEvent(false, true));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (showMotionEvent) {
                            EventBus.getDefault().post(new SplitBodyStickerChangeBGEvent(false, true));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Swaps the manager's template for the list's bean with the same template_id, so later flag
     * changes affect the displayed object. With no match, every entry is deselected and the
     * manager keeps its old bean.
     */
    public final void selectCurrentTemplate() {
        String selectTemplateId = SplitBodySingleManager.INS.mBGTemplate.template_id;
        for (SplitBodyBackgroundBean bean : backgroundList) {
            if (selectTemplateId.equals(bean.template_id)) {
                SplitBodySingleManager.INS.mBGTemplate = bean;
                bean.isSelect = true;
            } else {
                bean.isSelect = false;
            }
        }
    }

    /**
     * 持久化背景列表到本地缓存
     * @param list 背景列表
     */
    public void saveBackgroundCache(List<SplitBodyBackgroundBean> list) {
        // A null list is skipped, so the previously stored cache stays as it was.
        if (list == null) return;
        SplitBodyBgListResponse resp = new SplitBodyBgListResponse();
        resp.list = list;
        MyPreference.INSTANCE.setAttributeString("splitBody_bg_list", JsonUtil.toJson(resp));
    }

    /**
     * noneBackground is set by addDefaultBackgrounds, or here from the list's "-1000" entry when
     * the list came from the cache; the adapter exists only once a load has succeeded.
     */
    public final void selectNoneBackground() {
        for (SplitBodyBackgroundBean b : backgroundList) {
            b.isSelect = false;
            // Rebinding noneBackground here makes the flag set below land on the instance the
            // adapter shows, even when the list was deserialized from the cache.
            if ("-1000".equals(b.template_id)) noneBackground = b;
        }
        currentBackground = noneBackground;
        noneBackground.isSelect = true;
        // The adapter is null until a load succeeds; in that case only the flags change.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Renders two row kinds over backgroundList: the add entry ("-1000") and downloadable template
     * entries.
     */
    public class BackgroundItemAdapter extends BaseRecyclerAdapter<XBaseViewHolder> {

        @Override
        public XBaseViewHolder getViewHolder(View view) {
            return new XBaseViewHolder(view, false);
        }

        @Override
        public int getAdapterItemViewType(int position) {
            // Type 1 is the add entry and type 2 every other entry; onCreateViewHolder maps these
            // to the two holder classes.
            SplitBodyBackgroundBean sticker = backgroundList.get(position);
            if (sticker.template_id.equals("-1000")) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getAdapterItemCount() {
            return backgroundList == null ? 0 : backgroundList.size();
        }

        @Override
        public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean createView) {
            // Returns null for any other type; getAdapterItemViewType only produces 1 and 2.
            if (viewType == 2) {
                return new BackgroundHolder(
                        LayoutInflater.from(getContext()).inflate(2131559717, parent, false),
                        true);
            } else if (viewType == 1) {
                return new AddBackgroundHolder(
                        LayoutInflater.from(getContext()).inflate(2131559694, parent, false),
                        true);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(XBaseViewHolder holder, int position, boolean isItem) {
            // The bound position is stored on the bean so the download handler can refresh this
            // row by index.
            final int pos = holder.getAdapterPosition();
            final SplitBodyBackgroundBean sticker = backgroundList.get(pos);
            sticker.position = position;
            // Tapping the add row clears the BACKGROUND media selection cache, then opens the
            // picker with open type 2 and the current place.
            if (holder instanceof AddBackgroundHolder) {
                if (sticker.isSelect) {
                    ((AddBackgroundHolder) holder).container.setSelected(true);
                } else {
                    ((AddBackgroundHolder) holder).container.setSelected(false);
                }
                ((AddBackgroundHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RichTextHelper.disableViewTemporarily(v);
                        StatUtil.onEvent(53904011);
                        SplitBodyMediaSelectManager.BACKGROUND.clearCache();
                        NewPhotoAndVideoSelectActivity3.PhotoSelectParams params = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams();
                        params.setOpenType(2);
                        params.setPlace(SplitBodySingleManager.INS.mPlace);
                        NewPhotoAndVideoSelectActivity3.showActivity(getActivity(), params);
                    }
                });
            }
            if (holder instanceof BackgroundHolder) {
                HashMap<String, String> ext = new HashMap<>();
                ext.put("position", "" + position);
                ext.put("backgroundId", "" + sticker.template_id);
                ext.put("vip_background", sticker.vip_template == 1 ? "true" : "false");
                // This statistic is sent on every bind of a template row, including rebinds after
                // progress updates.
                StatUtil.onEvent(53904012, ext);

                BackgroundHolder mHolder = (BackgroundHolder) holder;
                // The "m0" entry is drawn as a solid colour instead of a loaded cover image.
                if ("m0".equals(sticker.template_id)) {
                    mHolder.coverImage.setImageDrawable(new ColorDrawable(Color.parseColor("#35832B")));
                } else {
                    ImageLoader.loadImageWithDefaults(getContext(), sticker.logo_url, 2131232364, mHolder.coverImage);
                }
                mHolder.descText.setText(sticker.name);
                if (sticker.isSelect) {
                    mHolder.container.setSelected(true);
                } else {
                    mHolder.container.setSelected(false);
                }
                // The download icon shows only for entries that are neither local nor downloading.
                if (!sticker.isLocal && !sticker.isDownloading) {
                    mHolder.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    mHolder.downloadIcon.setVisibility(View.GONE);
                }
                mHolder.badgeImage.setVisibility(View.GONE);

                // Holders are reused, so any running progress animation is stopped first, then
                // restarted only for an entry that is still downloading.
                if (mHolder.progressView.getVisibility() == View.VISIBLE) {
                    mHolder.progressView.setVisibility(View.GONE);
                    mHolder.progressView.stopAnimation();
                }
                if (!sticker.isLocal && sticker.isDownloading) {
                    if (mHolder.progressView.getVisibility() == View.GONE) {
                        mHolder.progressView.setVisibility(View.VISIBLE);
                        mHolder.progressView.startAnimation();
                    }
                    // While downloading, the name is replaced by the progress; for example a
                    // downloadProgress of 40 shows "40%".
                    mHolder.descText.setText(sticker.downloadProgress + "%");
                }

                // Each tag image is shown only when its URL is non-empty, and hidden otherwise so
                // a reused holder does not keep an earlier entry's tag.
                if (ValidationUtils.isStringNotEmpty(sticker.left_tag_url)) {
                    mHolder.leftTagImage.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageSimple(getContext(), sticker.left_tag_url, mHolder.leftTagImage);
                } else {
                    mHolder.leftTagImage.setVisibility(View.GONE);
                }
                if (ValidationUtils.isStringNotEmpty(sticker.right_tag_url)) {
                    mHolder.rightTagImage.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageSimple(getContext(), sticker.right_tag_url, mHolder.rightTagImage);
                } else {
                    mHolder.rightTagImage.setVisibility(View.GONE);
                }
                // Taps on the selected entry do nothing. A local entry is applied only if
                // checkAllFilesDownloaded passes, and is downloaded again otherwise. A remote
                // entry starts a download unless one is already running. isDownloading is set
                // before submitting, so a second tap cannot queue another task.
                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RichTextHelper.disableViewTemporarily(v);
                        HashMap<String, String> extra = new HashMap<>();
                        extra.put("position", "" + position);
                        extra.put("backgroundId", "" + sticker.template_id);
                        extra.put("vip_background", sticker.vip_template == 1 ? "true" : "false");
                        StatUtil.onEvent(53904013, extra);
                        if (sticker.isSelect) {
                            return;
                        }
                        if (sticker.isLocal) {
                            if (sticker.checkAllFilesDownloaded()) {
                                LogUtil.debug("SplitBodyBackground--", "select Template isLocal");
                                applyBackground(sticker);
                            } else {
                                LogUtil.debug("SplitBodyBackground--", "select Template is not local");
                                sticker.isLocal = false;
                                sticker.isDownloading = true;
                                downloadBackground(sticker);
                            }
                        } else {
                            if (sticker.isDownloading) {
                                return;
                            }
                            sticker.isDownloading = true;
                            downloadBackground(sticker);
                        }
                    }
                });
            }
        }
    }

    /**
     * Views are looked up only when createView is true; otherwise every field stays null.
     */
    public class BackgroundHolder extends XBaseViewHolder {
        public ImageView coverImage;
        public TextView descText;
        public View maskView;
        public DownLoadProgressView progressView;
        public ImageView downloadIcon;
        public ImageView leftTagImage;
        public ImageView rightTagImage;
        public ImageView badgeImage;
        public RelativeLayout container;

        public BackgroundHolder(View view, boolean createView) {
            super(view, createView);
            if (createView) {
                maskView = view.findViewById(R.id.selectMask);
                coverImage = (ImageView) view.findViewById(R.id.iv_cover);
                descText = (TextView) view.findViewById(R.id.tv_desc);
                progressView = (DownLoadProgressView) view.findViewById(R.id.progress_view);
                downloadIcon = (ImageView) view.findViewById(R.id.iv_download);
                leftTagImage = (ImageView) view.findViewById(R.id.iv_left_tag);
                rightTagImage = (ImageView) view.findViewById(R.id.iv_right_tag);
                badgeImage = (ImageView) view.findViewById(R.id.iv_red_dot);
                container = (RelativeLayout) view.findViewById(R.id.root_container_rl);
            }
        }
    }

    /**
     * Holds only the container whose selected state marks the add entry as chosen.
     */
    public class AddBackgroundHolder extends XBaseViewHolder {
        public RelativeLayout container;

        public AddBackgroundHolder(View view, boolean createView) {
            super(view, createView);
            if (createView) {
                container = (RelativeLayout) view.findViewById(R.id.root_container_rl);
            }
        }
    }
}
