/*
 * Shows a horizontal, paged list of background templates in two tabs: tab 0 is filled from
 * getMattingNormalBackgrounds and tab 1 from getMattingMotionBackgrounds. Replies replace or
 * extend the two response tables, and beanList points at whichever table the tab shows. The chosen
 * template is stored in SplitBodySingleManager.INS.mBGTemplate, which these methods keep in line
 * with each item's isSelect flag. Tapping an item that is not on disk starts a download on a
 * thread pool; DownloadPresenter reports progress to a main-thread Handler, which refreshes the
 * row and applies the template once the files exist. EventBus events for background changes, login
 * and VIP purchase reset or reload the lists.
 */
package cn.galvivo.modules.split_body.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;
import api.ApiService;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.views.DownLoadProgressView;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBgListV3Response;
import cn.galvivo.modules.split_body.event.SplitBodyChangeScreenEvent;
import cn.galvivo.modules.split_body.event.SplitBodyStickerChangeBGEvent;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import json.JsonUtil;

import app.richtext.RichTextHelper;

import pelsario.FilmRenderManager;

import app.splitbody.SplitBodyConstUtil;

import app.util2.ImageLoader;

/**
 * 动态背景&真实背景 Fragment
 */
public class SplitBodyBackgroudFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Copied from SplitBodySingleManager.INS.mTemplateId in onCreateView and sent with both list
     * requests, as "0" when empty; autoSelectTemplate looks for an item with this id, ignoring
     * "-1" and "0".
     */
    public String templateId;

    /**
     * Read when a portrait reply arrives to pick the table beanList shows, and by the load-more
     * check to pick which tab's list gets its next page.
     */
    public int tabMode = 0;//选中的tab 0:竖 1:横

    public RecyclerView recyclerView;

    /**
     * Text colour of the selected tab (COLOR_LIGHT) and of the unselected tab (COLOR_GREY) in
     * setTabMode.
     */
    public static final int COLOR_LIGHT = Color.parseColor("#f9f9f9");
    public static final int COLOR_GREY = Color.parseColor("#acacac");
    /**
     * Read once when the fragment is constructed and sent as the first argument of both list
     * requests.
     */
    public String appVersion = FilmRenderManager.getInstance().getRenderContext().getVersion();

    public DownloadPresenter presenter;
    /**
     * Replaced on every portrait first page and otherwise only notified; it reads beanList on each
     * bind, so pointing beanList at the other table and notifying is enough to swap what is shown.
     */
    public BackgroundItemAdapter adapter;

    /**
     * After a reply this is the same list object as portraitResponse.table or
     * landscapeResponse.table, not a copy, so isSelect and isLocal changes made through it also
     * land in the response and in the saved portrait cache.
     */
    public List<SplitBodyBackgroundBean> beanList;

    public View portraitTab; // 竖排按钮
    public View landscapeTab; // 横排按钮

    public RelativeLayout tabContainer;
    public TextView portraitTabText; // 竖排文字按钮
    public TextView landscapeTabText; // 横排文字按钮

    public SplitBodyBackgroundBean selectedBean; //当前选中的模版
    /**
     * Reused across reloads by addDefaultEntries, so the instance selectDefaultBackground marks is
     * the one sitting at index 0 of the portrait table; template_id "-1000" makes the adapter draw
     * it as the media-pick cell.
     */
    public SplitBodyBackgroundBean defaultBean; //真人背景

    /**
     * Built with the no-argument Handler constructor in onCreateView, so it runs on the main
     * thread, where it may touch item flags and the adapter.
     */
    public Handler downloadHandler;
    /**
     * Lazily built map from code to bean used by findBeanByCode; set to null on every first page
     * so beans from a replaced table are not returned.
     */
    public HashMap<String, SplitBodyBackgroundBean> beanCache;

    /**
     * Created on the first download and shut down in onDestroy; each download is one task.
     */
    public ExecutorService executor;

    // 原始响应数据 - 拆分存储
    public SplitBodyBgListV3Response portraitResponse; // 竖排数据
    public SplitBodyBgListV3Response landscapeResponse; // 横排数据

    public Map<Integer, String> pageCursors = new HashMap<>();
    /**
     * Next page to request for each tab; advanced only after a reply with a non-empty table, and
     * reset to 0 by the login event (portrait also by the VIP event).
     */
    public int portraitPage = 0;   // 竖排页码
    public int landscapePage = 0;  // 横排页码
    /**
     * Set when the near-end row triggers a load and cleared when any reply or error arrives, so
     * rebinding that row does not send a second request for the same page.
     */
    private boolean portraitLoadingMore;
    private boolean landscapeLoadingMore;

    public static SplitBodyBackgroudFragment2 newInstance() {
        return new SplitBodyBackgroudFragment2();
    }

    /**
     * Runs inside onCreateView before the layout is inflated, so it only touches data: it fills
     * beanList from the cache or two default entries, then marks the selection on it.
     */
    public final void initData() {
        initList();
        syncSelectionState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No adapter exists yet, so the list built here is first drawn only when a reply or error
        // reaches onBackgroundsLoaded.
        initData();
        View view = inflater.inflate(R.layout.fragment_split_body_background2, container, false);
        initViews(view);
        // Read before the requests below because both send it as a query value.
        templateId = SplitBodySingleManager.INS.mTemplateId;

        // Both lists are requested at the same time and can answer in either order. Only a
        // portrait page-0 reply always creates and sets the adapter, and landscape replies reuse
        // it. A landscape reply that arrives first creates it from the list already held.
        loadPortraitList(true, portraitPage);
        loadLandscapeList(true, landscapePage);

        // Replies are delivered on the main thread after onCreateView returns, so the presenter
        // and handler already exist when autoSelectTemplate or a tap starts a download.
        initHandlerAndPresenter();
        // Needed for the @Subscribe methods below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Connects the presenter to a main-thread handler so download progress updates the item flags
     * and the row showing them.
     */
    public final void initHandlerAndPresenter() {
        presenter = new DownloadPresenter();
        // Message codes 121 and 122 report progress. Code 123 ends the download, and on success
        // the background is applied. Lookup is by code in the list currently shown and then in both
        // tabs' lists, so a download started on the other tab still finishes.
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be a DownloadBean whose key is the code of the bean being
                // downloaded.
                DownloadBean bean = (DownloadBean) msg.obj;
                SplitBodyBackgroundBean bgItem = findBeanByCode(bean.key);
                // Messages for codes found in neither table are dropped, e.g. after a first page
                // replaced the table holding that bean.
                if (bgItem == null) return;

                switch (msg.what) {
                    case 121:
                        bgItem.isDownloading = true;
                        bgItem.downloadProgress = bean.downloadProgress;
                        break;
                    case 122:
                        bgItem.isDownloading = true;
                        bgItem.downloadProgress = bean.downloadProgress;
                        break;
                    case 123:
                        bgItem.isDownloading = false;
                        bgItem.downloadProgress = 0;
                        bgItem.isLocal = bean.downloadSuccess;
                        if (bgItem.isLocal) {
                            // Goes through applyBackground, so a template that supports only the
                            // other orientation shows the confirmation dialog after its download
                            // ends.
                            selectBackgroundByCode(bean.key);
                        } else {
                            ToastUtils2.showShortToast("下载异常，请点击重试");
                        }
                        break;
                }

                // position is the adapter position last stored on the bean in onBindViewHolder, so
                // only that row is rebound.
                adapter.notifyItemChanged(bgItem.position);
            }
        };
        presenter.handler = downloadHandler;
    }

    /**
     * Marks only the items whose template_id equals the manager's choice; unlike
     * restoreSelectionFromManager it does not swap the manager's reference for the list instance.
     * Example: manager holds "m1" and the list is ["-1000", default, "m1"], so only the third item
     * is flagged.
     */
    public final void syncSelectionState() {
        if (SplitBodySingleManager.INS.mBGTemplate != null) {
            for (SplitBodyBackgroundBean item : beanList) {
                // The manager's template_id must be non-null here, or equals throws.
                if (SplitBodySingleManager.INS.mBGTemplate.template_id.equals(item.template_id)) {
                    item.isSelect = true;
                } else {
                    item.isSelect = false;
                }
            }
        } else {
            selectFallbackBackground();
        }
    }

    /**
     * Precondition: beanList is non-empty, and has at least two items when the first is not
     * "motion". The pick is written into the shared manager, so anything else reading mBGTemplate
     * sees it.
     */
    public final void selectFallbackBackground() {
        for (SplitBodyBackgroundBean item : beanList) {
            item.isSelect = false;
        }
        // 首项为动态背景时选中首项，否则选中第二项（第一项是真人）
        if ("motion".equals(beanList.get(0).kind)){
            // On a portrait table built by addDefaultEntries, index 0 is the "-1000" entry of kind
            // "normal", so this branch is skipped and index 1, the createDefaultBackground entry,
            // is chosen.
            SplitBodySingleManager.INS.mBGTemplate = beanList.get(0);
            SplitBodySingleManager.INS.mBGTemplate.isSelect = true;
            selectedBean = SplitBodySingleManager.INS.mBGTemplate;
        } else{
            SplitBodySingleManager.INS.mBGTemplate = beanList.get(1);
            SplitBodySingleManager.INS.mBGTemplate.isSelect = true;
            selectedBean = SplitBodySingleManager.INS.mBGTemplate;
        }
    }

    /**
     * Must run before any reply arrives, since onBackgroundsLoaded sets the adapter on
     * recyclerView and setTabMode restyles the tab texts found here.
     */
    public final void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_bg_recycler_view);
        // Horizontal layout manager; the load-more check in onBindViewHolder fires as the user
        // scrolls toward the right end.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // 初始化竖版横版切换视图
        portraitTabText = view.findViewById(R.id.tv_deng_long);
        landscapeTabText = view.findViewById(R.id.tv_lian_hu);
        tabContainer = view.findViewById(R.id.rl_background);

        portraitTab = view.findViewById(R.id.portraitTab);
        // Both tabs route to this fragment's onClick, which tells them apart by view id.
        portraitTab.setOnClickListener(this);
        landscapeTab = view.findViewById(R.id.landscapeTab);
        landscapeTab.setOnClickListener(this);
    }

    @SuppressLint({"AutoDispose", "CheckResult"})
    public final void loadPortraitList(boolean onlyUpdateUI, int page) {
        LogUtil.d("SplitBodyBackgroudFragment2--", "mTemplateId: " + templateId);
        ApiService service = ApiClient.getInstance().getOrCreateApiService();
        Observable<BaseResponse<SplitBodyBgListV3Response>> download = service.getMattingNormalBackgrounds(
                appVersion,
                SplitBodySingleManager.INS.mTopicId,
                ValidationUtils.isStringNotEmpty(templateId) ? templateId : "0",
                SplitBodySingleManager.INS.mPlace,
                page);

        // The request runs on an IO thread and its result is handled on the main thread; the
        // disposable is handed to the base fragment through addDisposable.
        download.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new Observer<BaseResponse<SplitBodyBgListV3Response>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<SplitBodyBgListV3Response> listBaseResponse) {
                // Cleared before the content check, so an empty reply also lets the near-end row
                // ask again.
                portraitLoadingMore = false;
                // A null reply or an empty table changes nothing else: no table update, no page
                // advance and no adapter refresh.
                if (listBaseResponse != null && listBaseResponse.data != null && ValidationUtils.isCollectionNotEmpty(listBaseResponse.data.table)) {
                    // 处理竖排数据
                    if (portraitPage == 0) {
                        // Decided by the portraitPage field, not the page argument: page 0
                        // replaces the whole response and puts the two default entries at its
                        // front, while later pages append the server items.
                        beanCache = null;
                        portraitResponse = listBaseResponse.data;
                        addDefaultEntries(portraitResponse);
                    } else {
                        // Appending to the same list object beanList may point at means the new
                        // items appear with the notify in onBackgroundsLoaded.
                        portraitResponse.table.addAll(listBaseResponse.data.table);
                    }
                    // The shown list follows the selected tab. The portrait table is shown until
                    // the landscape table exists.
                    beanList = tabMode == 1 && landscapeResponse != null ? landscapeResponse.table : portraitResponse.table;
                    onBackgroundsLoaded(onlyUpdateUI, portraitPage, CATEGORY_PORTRAIT); // 竖版

                    // Auto-selection is tried only on a first page, when the manager still holds
                    // the "m0" entry, a template id was passed in, and the reply's selected field
                    // is 1.
                    if (page == 0) {
                        SplitBodyBackgroundBean templateId = SplitBodySingleManager.INS.mBGTemplate;
                        if (templateId != null && "m0".equals(templateId.template_id) && ValidationUtils.isStringNotEmpty(SplitBodyBackgroudFragment2.this.templateId)
                            && listBaseResponse.data.selected == 1) {
                            autoSelectTemplate(listBaseResponse.data.table, CATEGORY_PORTRAIT);
                        }
                    }
                    // Advanced only on a reply with items, so a failed or empty page is asked for
                    // again next time.
                    portraitPage++;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors still go through onBackgroundsLoaded, which sets an adapter showing
                // whatever beanList holds (cached or default entries) without advancing the page.
                portraitLoadingMore = false;
                onBackgroundsLoaded(onlyUpdateUI, portraitPage, CATEGORY_PORTRAIT);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @SuppressLint({"AutoDispose", "CheckResult"})
    public final void loadLandscapeList(boolean onlyUpdateUI, int page) {
        LogUtil.d("SplitBodyBackgroudFragment2--", "mTemplateId: " + templateId);
        ApiService service = ApiClient.getInstance().getOrCreateApiService();
        Observable<BaseResponse<SplitBodyBgListV3Response>> download = service.getMattingMotionBackgrounds(
                appVersion,
                SplitBodySingleManager.INS.mTopicId,
                ValidationUtils.isStringNotEmpty(templateId) ? templateId : "0",
                SplitBodySingleManager.INS.mPlace,
                page);
        download.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new Observer<BaseResponse<SplitBodyBgListV3Response>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<SplitBodyBgListV3Response> listBaseResponse) {
                landscapeLoadingMore = false;
                if (listBaseResponse != null && listBaseResponse.data != null && ValidationUtils.isCollectionNotEmpty(listBaseResponse.data.table)) {
                    // 处理横排数据
                    if (landscapePage == 0) {
                        beanCache = null;
                        landscapeResponse = listBaseResponse.data;
                        SplitBodyBackgroundBean defaultMotionBean = SplitBodyConstUtil.createMotionBackground();
                        landscapeResponse.table.add(0, defaultMotionBean);
                    } else {
                        landscapeResponse.table.addAll(listBaseResponse.data.table);
                    }
                    // With the landscape category the adapter is only notified, unless no adapter
                    // exists yet.
                    onBackgroundsLoaded(onlyUpdateUI, page, CATEGORY_LANDSCAPE); // 横版

                    if (page == 0) {
                        SplitBodyBackgroundBean templateId = SplitBodySingleManager.INS.mBGTemplate;
                        if (templateId != null && "m0".equals(templateId.template_id) && ValidationUtils.isStringNotEmpty(SplitBodyBackgroudFragment2.this.templateId)
                            && listBaseResponse.data.selected == 1) {
                            // The landscape table is searched here, and a match switches to the
                            // landscape tab inside autoSelectTemplate.
                            autoSelectTemplate(listBaseResponse.data.table, CATEGORY_LANDSCAPE);
                        }
                    }

                    landscapePage++;
                }
            }

            @Override
            public void onError(Throwable e) {
                landscapeLoadingMore = false;
                onBackgroundsLoaded(onlyUpdateUI, page, CATEGORY_LANDSCAPE);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Stores the whole response as JSON, default entries and current flags included; a null
     * response is ignored. Only the portrait response is passed in.
     */
    public void saveCache(SplitBodyBgListV3Response listV3Response) {
        if (listV3Response == null) return;
        MyPreference.INSTANCE.setAttributeString("splitBody_bg2_list", JsonUtil.toJson(listV3Response));
    }

    @Nullable
    public final List<SplitBodyBackgroundBean> loadCachedList() {
        String savedList = MyPreference.INSTANCE.getAttributeString("splitBody_bg2_list", null);
        if (savedList != null) {
            try {
                portraitResponse = JsonUtil.fromJson(savedList, SplitBodyBgListV3Response.class);
                if (portraitResponse != null && portraitResponse.table != null && portraitResponse.table.size() > 0 && !ValidationUtils.isCollectionNotEmpty(beanList)) {
                    beanList = portraitResponse.table;

                }
                return beanList;
            } catch (Exception e) {
                beanList = null;
            }
        }
        return null;
    }

    /**
     * With no usable cache, the list holds just the "-1000" entry and the default background, in a
     * LinkedList not tied to any response.
     */
    public final void initList() {
        beanList = loadCachedList();
        if (beanList == null) {
            beanList = new LinkedList<SplitBodyBackgroundBean>();
            defaultBean = createDefaultBean();
            beanList.add(defaultBean);
            SplitBodyBackgroundBean defaultBean2 = SplitBodyConstUtil.createDefaultBackground();
            beanList.add(defaultBean2);
        }
    }

    /**
     * isLocal is true so the entry is never downloaded, and code is set to "-1000" so code lookups
     * that call equals on each bean's code don't hit a null.
     */
    public final SplitBodyBackgroundBean createDefaultBean() {
        SplitBodyBackgroundBean defaultBean = new SplitBodyBackgroundBean();
        defaultBean.template_id = "-1000";
        defaultBean.name = "";
        defaultBean.isSelect = false;
        defaultBean.isDownloading = false;
        defaultBean.isLocal = true;
        defaultBean.available = true;
        defaultBean.code = "-1000";
        defaultBean.kind = "normal";
        return defaultBean;
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void onBackgroundsLoaded(boolean onlyUpdateUI, int page, int category) {
        restoreSelectedTemplate();
        if (category == CATEGORY_PORTRAIT) {
            saveCache(portraitResponse);
        }
        updateLocalFlags(category);

        // A portrait first page always gets a new adapter; other replies only notify the existing
        // one, unless none exists yet.
        if (adapter == null || (page == 0 && category == CATEGORY_PORTRAIT)) {
            adapter = new BackgroundItemAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private final int pageSize = 20;

    // 恢复已选择的模版
    public final void restoreSelectedTemplate() {
        if (SplitBodySingleManager.INS.mBGTemplate == null) {
            return;
        }
        if (portraitResponse == null) {
            return;
        }

        restoreSelectionFromManager();
        // When beanList is empty, the manager's bean itself is marked and the tab is set back to
        // 0.
        if (!ValidationUtils.isCollectionNotEmpty(beanList)) {
            selectedBean = SplitBodySingleManager.INS.mBGTemplate;
            selectedBean.isSelect = true;
            setTabMode(0);
        }
    }

    /**
     * Orientation values are compared with SplitBodySingleManager.INS.mScreenSize and sent in
     * SplitBodyChangeScreenEvent; category values pick a table and use the same 0/1 numbering as
     * tabMode.
     */
    private static final int SCREEN_ORIENTATION_PORTRAIT = 1; // 竖排
    private static final int SCREEN_ORIENTATION_LANDSCAPE = 2; // 横排
    private static final int CATEGORY_PORTRAIT = 0; // 竖排
    private static final int CATEGORY_LANDSCAPE = 1; // 横排

    /**
     * Called only with portraitResponse, so the list checked and the list changed are the same.
     * Result: ["-1000" entry, default background, server items...]. An empty table gets no
     * defaults.
     */
    public final void addDefaultEntries(SplitBodyBgListV3Response response) {
        if (response == null || !ValidationUtils.isCollectionNotEmpty(response.table)) {
            return;
        }
        if (defaultBean == null) {
            defaultBean = createDefaultBean();
        }
        // index 0 then index 1, so the default background ends up second.
        portraitResponse.table.add(0, defaultBean);
        SplitBodyBackgroundBean defaultBean2 = SplitBodyConstUtil.createDefaultBackground();
        portraitResponse.table.add(1, defaultBean2);
    }

    /**
     * Precondition: mBGTemplate is non-null with a non-null template_id. The manager's reference
     * is swapped for the matching list instance, so later flag changes on it show in the adapter;
     * with no match the fallback rule picks one.
     */
    public final void restoreSelectionFromManager() {
        String targetId = SplitBodySingleManager.INS.mBGTemplate.template_id;
        boolean found = false;
        for (SplitBodyBackgroundBean item : beanList) {
            if (targetId.equals(item.template_id)) {
                SplitBodySingleManager.INS.mBGTemplate = item;
                selectedBean = item;
                found = true;
                item.isSelect = true;
            } else {
                item.isSelect = false;
            }
        }
        if (!found) {
            selectFallbackBackground();
        }
    }

    /**
     * 选择默认背景
     */
    public final void selectDefaultBackground() {
        for (SplitBodyBackgroundBean item : beanList) {
            item.isSelect = false;
        }
        // selectedBean may sit in the other tab's table, which the loop above did not reach.
        if (selectedBean != null) {
            selectedBean.isSelect = false;
        }
        selectedBean = defaultBean;
        selectedBean.isSelect = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every flag, marks the bean, makes it the manager's template and clears mBGMediaInfo
     * so a picked photo or video no longer applies.
     */
    public final void selectBackground(SplitBodyBackgroundBean bean) {
        for (SplitBodyBackgroundBean item : beanList) {
            item.isSelect = false;
        }
        // Cleared separately because the previous choice may be in the other table.
        if (selectedBean != null) {
            selectedBean.isSelect = false;
        }
        selectedBean = bean;
        selectedBean.isSelect = true;
        SplitBodySingleManager.INS.mBGTemplate = selectedBean;
        SplitBodySingleManager.INS.mBGMediaInfo = null;
        adapter.notifyDataSetChanged();
        // This fragment also receives the event, but mBGMediaInfo was just set to null, so
        // onMediaBackGroundSelectEvent does nothing.
        EventBus.getDefault().post(new SplitBodyStickerChangeBGEvent());
    }

    /**
     * The handler calls this only after finding a bean for the same code, so this lookup hits the
     * cache entry filled a moment earlier.
     */
    public final void selectBackgroundByCode(String code) {
        applyBackground(findBeanByCode(code));
    }

    /**
     * 屏幕方向：1->竖版，2->横版；背景只支持另一方向时，先弹窗确认切换
     *
     * @param bean 选中的背景模板
     */
    public final void applyBackground(SplitBodyBackgroundBean bean) {
        // Example: a bean with only config_16_9 while mScreenSize is 1 opens the dialog for
        // orientation 2 and returns; selection happens only on confirm. A bean with both configs
        // is selected in either orientation.
        boolean bPortraitSupported = bean.config_9_16 != null;
        boolean bLandscapeSupported = bean.config_16_9 != null;
        if (!bPortraitSupported && !bLandscapeSupported) {
            ToastUtils2.showShortToast("模板错误");
            return;
        }
        if (bPortraitSupported && !bLandscapeSupported) {
            if (SplitBodySingleManager.INS.mScreenSize != SCREEN_ORIENTATION_PORTRAIT) {
                showOrientationDialog(bean, SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
        } else if (bLandscapeSupported && !bPortraitSupported) {
            if (SplitBodySingleManager.INS.mScreenSize != SCREEN_ORIENTATION_LANDSCAPE) {
                showOrientationDialog(bean, SCREEN_ORIENTATION_LANDSCAPE);
                return;
            }
        }
        selectBackground(bean);
    }

    public String getDefaultKind() {
        return "normal";
    }

    /**
     * isLocal becomes true only when the unpacked file exists at AppConfig.externalDir plus
     * config_path with ".gz" removed; e.g. config_path "bg/12.gz" checks externalDir + "bg/12".
     * Items with both configs need both files; items with neither keep their current flag, as the
     * default entries do.
     */
    public final void updateLocalFlags(int category) {
        if (category == CATEGORY_PORTRAIT) {
            if (portraitResponse == null) return;
            for (SplitBodyBackgroundBean item : portraitResponse.table) {
                if (item.config_9_16 != null && item.config_16_9 != null && item.config_9_16.config_path != null && item.config_16_9.config_path != null) {
                    boolean localPortraitExist = FileUtils.isFileExists(AppConfig.externalDir + item.config_9_16.config_path.replace(".gz", ""));
                    boolean localLandscapeExist = FileUtils.isFileExists(AppConfig.externalDir + item.config_16_9.config_path.replace(".gz", ""));
                    item.isLocal = localPortraitExist && localLandscapeExist;
                } else if (item.config_9_16 != null && item.config_9_16.config_path != null) {
                    boolean localExist = FileUtils.isFileExists(AppConfig.externalDir + item.config_9_16.config_path.replace(".gz", ""));
                    item.isLocal = localExist;
                } else if (item.config_16_9 != null && item.config_16_9.config_path != null) {
                    boolean localExist = FileUtils.isFileExists(AppConfig.externalDir + item.config_16_9.config_path.replace(".gz", ""));
                    item.isLocal = localExist;
                }
            }
        } else if (category == CATEGORY_LANDSCAPE) {
            // Only the table for the given category is checked, so a portrait reply does not
            // refresh landscape flags.
            if (landscapeResponse == null) return;
            for (SplitBodyBackgroundBean item : landscapeResponse.table) {
                if (item.config_9_16 != null && item.config_16_9 != null && item.config_9_16.config_path != null && item.config_16_9.config_path != null) {
                    boolean localPortraitExist = FileUtils.isFileExists(AppConfig.externalDir + item.config_9_16.config_path.replace(".gz", ""));
                    boolean localLandscapeExist = FileUtils.isFileExists(AppConfig.externalDir + item.config_16_9.config_path.replace(".gz", ""));
                    item.isLocal = localPortraitExist && localLandscapeExist;
                } else if (item.config_9_16 != null && item.config_9_16.config_path != null) {
                    boolean localExist = FileUtils.isFileExists(AppConfig.externalDir + item.config_9_16.config_path.replace(".gz", ""));
                    item.isLocal = localExist;
                } else if (item.config_16_9 != null && item.config_16_9.config_path != null) {
                    boolean localExist = FileUtils.isFileExists(AppConfig.externalDir + item.config_16_9.config_path.replace(".gz", ""));
                    item.isLocal = localExist;
                }
            }
        }
    }

    /**
     * Callers set isDownloading first so the row shows progress and repeat taps are ignored; the
     * presenter runs off the main thread and reports back through downloadHandler.
     */
    public final void downloadBackground(final SplitBodyBackgroundBean bean) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                presentBean(bean);
            }
        });
    }

    private void presentBean(SplitBodyBackgroundBean bean) {
        presenter.downloadSplitBackground(bean);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each tab restyles the texts, swaps the shown list and records its own stat event.
        switch (v.getId()) {
            case R.id.portraitTab:
                setTabMode(0);
                switchList(0);
                StatUtil.onEvent(63009001);
                break;
            case R.id.landscapeTab:
                setTabMode(1);
                switchList(1);
                StatUtil.onEvent(63009002);
                break;
        }
        // Recorded for every click, including ids that match neither case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Does nothing until both tables have loaded; setTabMode has already stored the tab, so a
     * later portrait reply still shows the right list.
     */
    public final void switchList(int tabMode) {
        if (portraitResponse == null || landscapeResponse == null) return;

        if (tabMode == 0) {
            beanList = portraitResponse.table;
        } else if (tabMode == 1) {
            beanList = landscapeResponse.table;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the tab and restyles: the selected text is bold, light and gets a 17dp margin,
     * the other grey, regular and 12dp. Portrait text uses a top margin, landscape text a bottom
     * margin. Values other than 0 or 1 only store the field.
     */
    public final void setTabMode(int tabMode) {
        this.tabMode = tabMode;
        if (tabMode == 0) {
            portraitTabText.setTextColor(COLOR_LIGHT);
            portraitTabText.setTypeface(Typeface.DEFAULT_BOLD);
            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) portraitTabText.getLayoutParams();
            params1.topMargin = AppUtil.dp2px(17.0F);
            portraitTabText.setLayoutParams(params1);

            landscapeTabText.setTextColor(COLOR_GREY);
            landscapeTabText.setTypeface(Typeface.DEFAULT);
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) landscapeTabText.getLayoutParams();
            params2.bottomMargin = AppUtil.dp2px(12.0F);
            landscapeTabText.setLayoutParams(params2);

            tabContainer.setBackgroundResource(R.drawable.shape_split_body_bg_tab_left);
        } else if (tabMode == 1) {
            portraitTabText.setTextColor(COLOR_GREY);
            portraitTabText.setTypeface(Typeface.DEFAULT);
            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) portraitTabText.getLayoutParams();
            params1.topMargin = AppUtil.dp2px(12.0F);
            portraitTabText.setLayoutParams(params1);

            landscapeTabText.setTextColor(COLOR_LIGHT);
            landscapeTabText.setTypeface(Typeface.DEFAULT_BOLD);
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) landscapeTabText.getLayoutParams();
            params2.bottomMargin = AppUtil.dp2px(17.0F);
            landscapeTabText.setLayoutParams(params2);

            tabContainer.setBackgroundResource(R.drawable.shape_split_body_bg_tab_right);
        }
    }

    /**
     * View type 1 is the media-pick cell for the "-1000" entry and type 2 is a background cell for
     * every other item.
     */
    public class BackgroundItemAdapter extends BaseRecyclerAdapter<XBaseViewHolder> {
        public BackgroundItemAdapter() {
        }

        @Override
        public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            // getAdapterItemViewType only yields 1 or 2, so the null return is not reached for
            // list items.
            if (viewType == 1) {
                return new MediaPickViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_m_bg_pick_media, parent, false), true);
            } else if (viewType == 2) {
                return new BackgroundViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_m_bg_bg_surface, parent, false), true);
            }
            return null;
        }

        @Override
        public XBaseViewHolder getViewHolder(View itemView) {
            return new XBaseViewHolder(itemView, false);
        }

        @Override
        public void onBindViewHolder(XBaseViewHolder holder, int position, boolean isItem) {
            // The bean is read at the holder's adapter position and that position is stored on it,
            // which is how the download handler finds the row to refresh.
            int itemPosition = holder.getAdapterPosition();
            final SplitBodyBackgroundBean item = beanList.get(itemPosition);
            item.position = position;

            if (holder instanceof MediaPickViewHolder) {
                if (item.isSelect) {
                    MediaPickViewHolder.getContainer((MediaPickViewHolder) holder).setSelected(true);
                } else {
                    MediaPickViewHolder.getContainer((MediaPickViewHolder) holder).setSelected(false);
                }
                ((MediaPickViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        RichTextHelper.disableViewTemporarily(v);

                        StatUtil.onEvent(53904011);
                        // 清空缓存，开始新的背景选择流程
                        SplitBodyMediaSelectManager.BACKGROUND.clearCache();

                        // The shared background media cache is cleared first, then the picker
                        // opens with open type 2 and the current place.
                        NewPhotoAndVideoSelectActivity3.PhotoSelectParams params = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams();
                        params.setOpenType(2);
                        params.setPlace(SplitBodySingleManager.INS.mPlace);
                        NewPhotoAndVideoSelectActivity3.showActivity(getActivity(), params);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }

                });
            }

            if (holder instanceof BackgroundViewHolder) {
                // Sent on every bind, so a notifyDataSetChanged reports each visible background
                // again.
                HashMap<String, String> properties = new HashMap<String, String>();
                properties.put("position", "" + position);
                properties.put("backgroundId", "" + item.template_id);
                properties.put("vip_background", item.vip_template == 1 ? "true" : "false");
                properties.put("kind", "motion".equals(item.kind)?"2":"1"); // "1"->非动态背景，"2"->动态背景
                StatUtil.onEvent(53904012, properties);

                // "m0" is drawn as a solid colour, "m1" loads its logo through
                // FilePathUtil.resolvePath, and every other item loads logo_url directly.
                if ("m0".equals(item.template_id)) {
                    ((BackgroundViewHolder) holder).logoImage.setImageDrawable(new ColorDrawable(Color.parseColor("#35832B")));
                } else if ("m1".equals(item.template_id)) {
                    ImageLoader.loadImageWithCrossFade(getContext(), FilePathUtil.resolvePath(item.logo_url), R.drawable.bg_deafult_image, ((BackgroundViewHolder) holder).logoImage);
                } else {
                    ImageLoader.loadImage(getContext(), item.logo_url, R.drawable.bg_deafult_image, ((BackgroundViewHolder) holder).logoImage);
                }
                ((BackgroundViewHolder) holder).nameText.setText(item.name);

                //Selected
                if (item.isSelect) {
                    // The download icon below shows only for an item that is not selected, not
                    // local and not downloading.
                    BackgroundViewHolder.getContainer((BackgroundViewHolder) holder).setSelected(true);
                } else {
                    BackgroundViewHolder.getContainer((BackgroundViewHolder) holder).setSelected(false);
                }

                //下载按钮
                if (!item.isSelect && !item.isLocal && !item.isDownloading) {
                    ((BackgroundViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    ((BackgroundViewHolder) holder).downloadIcon.setVisibility(View.GONE);
                }

                ((BackgroundViewHolder) holder).badgeView.setVisibility(View.GONE);

                //下载进度
                if (((BackgroundViewHolder) holder).downloadProgressView.getVisibility() == View.VISIBLE) {
                    ((BackgroundViewHolder) holder).downloadProgressView.setVisibility(View.GONE);
                    ((BackgroundViewHolder) holder).downloadProgressView.stopAnimation();
                }

                // The progress view was hidden just above on every bind because holders are
                // reused; it is shown again only while downloading, and the name is replaced with
                // the percent, e.g. progress 45 shows "45%".
                if (!item.isLocal && item.isDownloading) {
                    if (((BackgroundViewHolder) holder).downloadProgressView.getVisibility() == View.GONE) {
                        ((BackgroundViewHolder) holder).downloadProgressView.setVisibility(View.VISIBLE);
                        ((BackgroundViewHolder) holder).downloadProgressView.startAnimation();
                    }
                    ((BackgroundViewHolder) holder).nameText.setText(item.downloadProgress + "%");
                }

                //左右上标
                if (ValidationUtils.isStringNotEmpty(item.left_tag_url)) {
                    ((BackgroundViewHolder) holder).leftTagImage.setVisibility(View.VISIBLE);
                    // Each corner tag is shown only when its URL is non-empty and hidden
                    // otherwise, so a reused holder does not keep an old tag.
                    ImageLoader.loadImageSimple(getContext(), item.left_tag_url, ((BackgroundViewHolder) holder).leftTagImage);
                } else {
                    ((BackgroundViewHolder) holder).leftTagImage.setVisibility(View.GONE);
                }

                if (ValidationUtils.isStringNotEmpty(item.right_tag_url)) {
                    ((BackgroundViewHolder) holder).rightTagImage.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageSimple(getContext(), item.right_tag_url, ((BackgroundViewHolder) holder).rightTagImage);
                } else {
                    ((BackgroundViewHolder) holder).rightTagImage.setVisibility(View.GONE);
                }

                // 监听逻辑
                ((BackgroundViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        RichTextHelper.disableViewTemporarily(v);

                        HashMap<String, String> properties = new HashMap<String, String>();
                        properties.put("position", "" + position);
                        properties.put("backgroundId", "" + item.template_id);
                        properties.put("vip_background", item.vip_template == 1 ? "true" : "false");
                        properties.put("kind", "motion".equals(item.kind)?"2":"1"); // "1"->非动态背景，"2"->动态背景
                        StatUtil.onEvent(53904013, properties);

                        // Tapping the current choice only records the click.
                        if (item.isSelect) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        //防止下载没成功，先去下文件，下完再去渲染
                        if (item.isLocal) {
                            // A local item with a missing file is flagged not-local and downloaded
                            // again; when the handler gets a successful finish it applies the
                            // item, so the tap still ends in selection.
                            if (item.checkAllFilesDownloaded()) {
                                LogUtil.d("SplitBodyBackgroudFragment2--", "select Template isLocal");
                                applyBackground(item);
                            } else {
                                LogUtil.d("SplitBodyBackgroudFragment2--", "select Template is not local");
                                item.isLocal = false;
                                item.isDownloading = true;
                                downloadBackground(item);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // A second tap while a download runs is ignored.
                        if (!item.isDownloading) {
                            // 启动下载逻辑
                            item.isDownloading = true;
                            downloadBackground(item);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            //加载更多
            if (position == beanList.size() - 2) {
                // Fires when the second-to-last item binds, e.g. size 22 triggers at position 20.
                // It loads the next page of the current tab, and the loading flag blocks repeats
                // until the reply or error.
                if (tabMode == 0 && !portraitLoadingMore) {
                    portraitLoadingMore = true;
                    loadPortraitList(true, portraitPage);
                } else if (tabMode == 1 && !landscapeLoadingMore) {
                    landscapeLoadingMore = true;
                    loadLandscapeList(true, landscapePage);
                }
            }
        }

        @Override
        public int getAdapterItemCount() {
            // With beanList null the list shows nothing instead of failing.
            return beanList == null ? 0 : beanList.size();
        }

        @Override
        public int getAdapterItemViewType(int position) {
            // Precondition: each item has a non-null template_id.
            return beanList.get(position).template_id.equals("-1000") ? 1 : 2;
        }
    }

    /**
     * 显示横竖屏提示弹窗，确认后切换屏幕方向并应用背景
     *
     * @param param:            选中的背景模板
     * @param screenOrientation:新的屏幕方向
     */
    public final void showOrientationDialog(SplitBodyBackgroundBean param, int screenOrientation) {
        SplitBodyBackgroundBean bean = param;
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("backgroundId", bean.template_id);
        String msg = "为保证效果，" + bean.name + "仅支持" + (screenOrientation == 2 ? "横版" : "竖版") + "展示，是否继续切换？";

        CommonDialog.showSingleButton(getActivity(), msg, new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                SplitBodySingleManager.INS.mBGMediaInfo = null;
                EventBus.getDefault().post(new SplitBodyChangeScreenEvent(screenOrientation));
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectBackground(bean);
                    }
                }, 100);
                StatUtil.onEvent(65012003, properties);
            }

            @Override
            public void onCancel() {
                StatUtil.onEvent(65012002, properties);
            }
        });
        // Recorded when the dialog opens, before the user answers.
        StatUtil.onEvent(65012001, properties);
    }

    /**
     * 自动选择模板
     *
     * @param list  要搜索的列表数据
     * @param index 指定要切换到的标签页（Tab）：0->竖版，1->横版
     */
    public final void autoSelectTemplate(List<SplitBodyBackgroundBean> list, int index) {
        // Runs even when the list is empty, so a first-page auto-select always leaves tab 0
        // showing unless a landscape match follows.
        portraitTab.callOnClick();
        if (list == null || !ValidationUtils.isCollectionNotEmpty(list)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            SplitBodyBackgroundBean backgroundBean = list.get(i);
            // templateId does not change in the loop, so an empty, "-1" or "0" id matches nothing.
            if (ValidationUtils.isStringNotEmpty(templateId) && !TextUtils.equals(templateId, "-1") && !TextUtils.equals(templateId, "0")) {
                if (backgroundBean != null && TextUtils.equals(templateId, backgroundBean.template_id)) {
                    if (index == 1) {
                        landscapeTab.callOnClick();
                    }
                    // A local match is applied at once when its files are all there; otherwise it
                    // is downloaded and applied by the handler when done.
                    if (backgroundBean.isLocal) {
                        // 检查所有文件是否都已下载
                        if (backgroundBean.checkAllFilesDownloaded()) {
                            applyBackground(backgroundBean);
                        } else {
                            // 有文件缺失，重新下载
                            backgroundBean.isLocal = false;
                            backgroundBean.isDownloading = true;
                            downloadBackground(backgroundBean);
                        }
                        return;
                    } else if (!backgroundBean.isDownloading) {
                        // 启动下载逻辑
                        backgroundBean.isDownloading = true;
                        downloadBackground(backgroundBean);
                        return;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onMediaBackGroundSelectEvent(SplitBodyStickerChangeBGEvent event) {
        if (SplitBodySingleManager.INS.mBGMediaInfo != null && !event.mIsFragmentInnerEvent) {
            selectDefaultBackground();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        if (executor != null) {
            executor.shutdown();
        }

        saveCache(portraitResponse);

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The views are looked up only when bind is true, otherwise the fields stay null; the adapter
     * always passes true.
     */
    public static class BackgroundViewHolder extends XBaseViewHolder {
        public View vipMask;
        public ImageView logoImage;
        public ImageView downloadIcon;
        public TextView nameText;
        public ImageView leftTagImage;
        public ImageView rightTagImage;
        public ImageView badgeView;
        public RelativeLayout container;
        public DownLoadProgressView downloadProgressView;

        public BackgroundViewHolder(View view, boolean bind) {
            super(view, bind);
            if (bind) {
                vipMask = view.findViewById(R.id.dark_view);
                logoImage = (ImageView) view.findViewById(R.id.image_view);
                nameText = (TextView) view.findViewById(R.id.tv_desc);
                downloadProgressView = (DownLoadProgressView) view.findViewById(R.id.download_progress);
                downloadIcon = (ImageView) view.findViewById(R.id.download);
                leftTagImage = (ImageView) view.findViewById(R.id.tag_left_top);
                rightTagImage = (ImageView) view.findViewById(R.id.tag_right_bottom);
                badgeView = (ImageView) view.findViewById(R.id.badge_view);
                container = (RelativeLayout) view.findViewById(R.id.rl_item_container);
            }
        }

        /**
         * Static accessor used by onBindViewHolder to set the selected state of the item
         * container.
         */
        public static RelativeLayout getContainer(BackgroundViewHolder holder) {
            return holder.container;
        }
    }

    /**
     * Holds only the container whose selected state marks the "-1000" entry as chosen.
     */
    public static class MediaPickViewHolder extends XBaseViewHolder {
        public RelativeLayout container;

        public MediaPickViewHolder(View view, boolean bind) {
            super(view, bind);
            if (bind) {
                container = (RelativeLayout) view.findViewById(R.id.rl_item_container);
            }
        }

        public static RelativeLayout getContainer(MediaPickViewHolder holder) {
            return holder.container;
        }
    }

    /**
     * The cache is keyed by code and cleared whenever a first page replaces a list. Precondition:
     * every bean in beanList has a non-null code.
     */
    public final SplitBodyBackgroundBean findBeanByCode(String code) {
        // Search order is the shown list, then the portrait table, then the landscape table. Only
        // hits are cached, so a code missing now is searched again next time.
        if (beanCache == null) {
            beanCache = new HashMap<>();
        }
        if (beanCache.containsKey(code)) {
            return beanCache.get(code);
        }

        for (SplitBodyBackgroundBean bean : beanList) {
            // Calls equals on each bean's code, hence the non-null code precondition for the shown
            // list.
            if (bean.code.equals(code)) {
                beanCache.put(code, bean);
                return bean;
            }
        }
        SplitBodyBackgroundBean other = findInTable(portraitResponse, code);
        if (other == null) {
            other = findInTable(landscapeResponse, code);
        }
        if (other != null) {
            beanCache.put(code, other);
        }
        return other;
    }

    /**
     * Null-safe for a missing response or table; equals is called on the given code, so beans with
     * a null code are skipped, but the code passed in must be non-null.
     */
    private SplitBodyBackgroundBean findInTable(SplitBodyBgListV3Response response, String code) {
        if (response == null || response.table == null) {
            return null;
        }
        for (SplitBodyBackgroundBean bean : response.table) {
            if (code.equals(bean.code)) {
                return bean;
            }
        }
        return null;
    }

    @Subscribe
    public void onVipMessage(BuyVipSuccessEvent event) {
        // Only the portrait page is reset, so the portrait table is replaced; the landscape
        // request asks for the current landscapePage and, if it is above 0, appends to the
        // landscape table.
        portraitPage = 0;
        loadPortraitList(false, portraitPage);
        loadLandscapeList(false, landscapePage);
    }

    @Subscribe
    public void onLoginMessage(LoginEvent event) {
        // Both pages are reset, so both tables are replaced and both get their default entries
        // again.
        portraitPage = 0;
        landscapePage = 0;
        loadPortraitList(false, portraitPage);
        loadLandscapeList(false, landscapePage);
    }
}
