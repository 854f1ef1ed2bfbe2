/*
 * Shows a horizontal strip of album templates, lets the user pick one, and downloads templates
 * that are not on disk yet. The list starts as a built-in default row plus any list cached in
 * preferences. It is then rebuilt and extended page by page from the template API, and each page
 * goes through updateSelection before it is appended, so selection and on-disk flags match the
 * shared MediaSingleInstance. A tap selects a local template or hands it to DownloadPresenter,
 * whose progress messages come back through handler and call selectTemplate on success. Selecting
 * writes the chosen key, logo and id into MediaSingleInstance, saves a draft and posts a
 * TemplateChangeEvent; login and VIP purchase events restart paging at page 0.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.app.Activity;
import android.content.Intent;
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import api.ApiClient;
import app.config.AppConfig;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;
import analytics2.StatUtil;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.TemplateChangeEvent;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.activity.TemplateCategoryActivity;
import cn.galvivo.modules.album_new.ui.views.DownLoadProgressView;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import json.JsonUtil;

import state.FragmentState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TemplateFragment extends BaseFragment {
    /**
     * Preference key under which saveTemplateCache stores the last TemplateListBody as JSON and
     * from which loadCachedTemplates reads it back.
     */
    public static String TEMPLATE_UPDATE_KEY = "template_update";

    /**
     * Read from the fragment arguments in onCreateView and sent with every page request.
     */
    public String topicId;
    /**
     * Sent with every page request; a response row whose template_id equals this string is also
     * clicked automatically once its page is in the list.
     */
    public String templateIdArg;
    public RecyclerView recyclerView;
    public TemplateAdapter adapter;
    /**
     * Rows backing the adapter, so an index here is an adapter position. A row with template_id
     * 1002 is the default entry and one with 100 is the entry built from more_template.
     */
    public List<TemplateListBody.TemplateItem> templateItems = new ArrayList<>();
    /**
     * Body of the last successful page response; it stays null until a request succeeds and is
     * written to the cache again in onDestroy.
     */
    public TemplateListBody templateBody = null;

    public DownloadPresenter presenter;
    /**
     * Position of the selected row in templateItems, or -1 for none; onResume and the page-0
     * response scroll to it only when it is in range.
     */
    public int selectedIndex = -1;
    /**
     * Static, so every instance shares it; it takes the selected item's logo_path and is cleared
     * when the default template is chosen.
     */
    public static String logoPath;
    /**
     * Starts at the default id 1002 and is updated by every selection path, and by binding the
     * default row while no template key is stored.
     */
    public int selectedTemplateId = 1002;
    /**
     * Maps template_id to whether its exposure event was sent. onBindViewHolder reports only ids
     * mapped to false, so an id missing from the map is not reported and each id is reported at
     * most once while the map lives.
     */
    public Map<Integer, Boolean> reportedTemplates = new HashMap<>();
    /**
     * Recomputed by refreshVipState on resume, on a visibility hint and on a visibility change.
     */
    public boolean isVip;
    /**
     * Becomes true at the end of onCreateView; until then onFragmentVisibleChange retries every
     * 400 ms instead of requesting data.
     */
    public boolean viewCreated = false;
    /**
     * Next page to request. Each successful response raises it by one, and login and VIP events
     * reset it to 0.
     */
    public int pageNum = 0;
    /**
     * Page whose request is in flight, or -1 when none is. requestTemplatePage drops a call for
     * that same page, so repeated binds near the list end produce one request.
     */
    private int loadingPage = -1;

    /**
     * Base parameters for the more-entry click event, filled once in onCreateView with the device
     * id, video type and, when a user exists, the VIP level.
     */
    public Map<String, String> eventParams = new HashMap<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The extra defaults to -1 when absent, and that case returns without touching the
                // list.
                int templateId = data.getIntExtra("template_id", -1);
                if (templateId == -1) return;

                boolean isSelected = false;
                for (TemplateListBody.TemplateItem item : templateItems) {
                    if (templateId == item.template_id) {
                        item.isSelect = true;
                        selectedIndex = templateItems.indexOf(item);
                        isSelected = true;
                    } else {
                        item.isSelect = false;
                    }
                }
                // When the returned id is not in the list, row 0 is marked instead, while
                // selectedTemplateId below still takes the returned id.
                if (!isSelected) {
                    templateItems.get(0).isSelect = true;
                    selectedIndex = 0;
                }
                adapter.notifyDataSetChanged();
                selectedTemplateId = templateId;
                // Posts the string "more" rather than the id, unlike selectTemplate.
                EventBus.getDefault().post(new TemplateChangeEvent("more"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before any request is made, so every page request carries topicId and
        // templateIdArg.
        Bundle bundle = getArguments();
        if (bundle != null) {
            topicId = bundle.getString("topic_id");
            templateIdArg = bundle.getString("template_id");
        }
       // The resource id is used as given.
       View templateView = inflater.inflate(2131559331, container, false);
        recyclerView = (RecyclerView) templateView.findViewById(R.id.template_recycle_view);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Clearing the list and resetting the page counter makes a recreated view start over from
        // the default row and the cache.
        templateItems.clear();
        pageNum = 0;
        TemplateListBody.TemplateItem tagTemplateItem = new TemplateListBody.TemplateItem();
        // The default row starts selected only when MediaSingleInstance holds no template key.
        MediaSingleInstance singleInstance = MediaSingleInstance.INSTANCE;
        if (singleInstance.templateKey == null) {
            tagTemplateItem.isSelect = true;
        } else {
            tagTemplateItem.isSelect = false;
        }
        tagTemplateItem.isDownLoading = false;
        tagTemplateItem.isLocal = true; //默认模版
        tagTemplateItem.template_id = 1002; // 默认id1002
        tagTemplateItem.available = true;
        templateItems.add(tagTemplateItem);
        // The cached list is shown until the first page arrives. updateSelection runs before
        // addAll, so its index offset is the current size of 1; a match at index 2 of the cache
        // gets selectedIndex 3.
        List<TemplateListBody.TemplateItem> cachedTemplates = loadCachedTemplates();
        if (cachedTemplates != null) {
            updateSelection(cachedTemplates);
            templateItems.addAll(cachedTemplates);
            // Every row, the default one included, starts as not yet reported.
            for (TemplateListBody.TemplateItem data : templateItems) {
                reportedTemplates.put(data.template_id, false);
            }
        }

        // This is 1002 unless updateSelection found the stored key among the cached items.
        singleInstance.templateId = String.valueOf(selectedTemplateId);
        adapter = new TemplateAdapter();
        recyclerView.setAdapter(adapter);
        presenter = new DownloadPresenter();
        // DownloadPresenter sends download progress to this fragment's handler.
        presenter.handler = handler;
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        eventParams.put("udId", "" + AppConfig.deviceId);
        eventParams.put("videoType", "album");
        // The vip entry is removed when no user exists, so the map never keeps a level from an
        // earlier user.
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            eventParams.remove("vip");
        }

        // onCreateView can run again before onDestroy, which is where the unregister happens, so
        // registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        viewCreated = true;

        return templateView;
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no event arrives while the fragment is torn down. The last page
        // body is then cached for the next onCreateView, and the presenter is released and nulled,
        // which the click paths check for.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        saveTemplateCache(templateBody);
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Restarts paging, so the page-0 response clears and rebuilds the list for the new user.
        pageNum = 0;
        requestTemplatePage(0);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        // Same restart as login, so VIP-only data is fetched again for page 0.
        pageNum = 0;
        requestTemplatePage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // VIP state can change while the fragment is in the background, so it is read again here.
        refreshVipState();

        // 显示的时候。定位到选中项目
        if (selectedIndex >= 0 && selectedIndex < templateItems.size()) {
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Keeps isVip current when the pager shows or hides this fragment.
        refreshVipState();
    }

    @Override
    public void onFragmentVisibleChange(FragmentState firstInit, boolean isVisible, boolean isInvisible) {
        // Only the first page is requested from here. A pageNum above 0 means a page already
        // arrived, and later pages are requested by binding near the list end.
        super.onFragmentVisibleChange(firstInit, isVisible, isInvisible);

        refreshVipState();

        if (viewCreated) {
            if (pageNum == 0) requestTemplatePage(pageNum);
        } else {
            // Before the view exists, it tries again after 400 ms through delayedVisibleLoad, and
            // repeats until viewCreated is true.
            getHandler().postDelayed(() -> delayedVisibleLoad(firstInit, isVisible, isInvisible), 400L);
        }
    }

    /**
     * Re-enters onFragmentVisibleChange with the same arguments for the delayed retry.
     */
    private void delayedVisibleLoad(FragmentState firstInit, boolean isVisible, boolean isInvisible) {
        onFragmentVisibleChange(firstInit, isVisible, isInvisible);
    }

    /**
     * The bundle is read in onCreateView for the string keys topic_id and template_id.
     */
    public static TemplateFragment newInstance(Bundle bundle) {
        TemplateFragment fragment = new TemplateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clears every isSelect flag, then finds and marks the chosen row. For the default id it takes
     * row 0, or row 1 when row 0 is the more entry (id 100), which matches the page-0 order of the
     * more entry before the default row.
     */
    public final void selectTemplate(int templateId) {
        for (TemplateListBody.TemplateItem data : templateItems) {
            data.isSelect = false;
        }

        TemplateListBody.TemplateItem item;
        if (templateId == 1002) {
            MediaSingleInstance.INSTANCE.templateKey = null;
            logoPath = null;
            if (templateItems.get(0).template_id != 100) {
                item = templateItems.get(0);
            } else {
                item = templateItems.get(1);
            }
        } else {
            // findTemplateItem can also return the item held in MediaSingleInstance.template_data.
            // When that item is not in the list, indexOf below gives a selectedIndex of -1.
            item = findTemplateItem(templateId);
            if (item == null) {
                LogUtil.d("TemplateFragment", "changeSelect: template not found, id=" + templateId);
                return;
            }
            // The key is "studiotemplate" followed by the id and the code; id 2001 with code "ab"
            // gives "studiotemplate2001ab". updateSelection builds it the same way to find the
            // stored selection.
            String key = "" + item.template_id + item.code;
            String templateKey = "studiotemplate" + key;
            MediaSingleInstance.INSTANCE.templateKey = templateKey;
            logoPath = item.logo_path;
            MediaSingleInstance.INSTANCE.templateCouldCode = item.cloud_code;
            MediaSingleInstance.INSTANCE.template_data = item;
        }

        MediaSingleInstance.INSTANCE.templateId = String.valueOf(templateId);

        item.isSelect = true;
        adapter.notifyDataSetChanged();
        selectedIndex = templateItems.indexOf(item);
        selectedTemplateId = templateId;
        // Every selection, the default included, marks the draft for saving and saves it
        // asynchronously.
        DraftHandler.INS.setSaveDraft(true);
        DraftHandler.INS.saveAlbumDraftAsync();
        // Listeners receive the id as a string, for example "1002" for the default template.
        EventBus.getDefault().post(new TemplateChangeEvent(String.valueOf(templateId)));
    }

    /**
     * Sets isLocal to true only when a file exists at AppConfig.externalDir plus config_path with
     * ".gz" removed. For example "/t/a.json.gz" is checked as externalDir + "/t/a.json"; a null
     * config_path gives false.
     */
    public final void refreshLocalState(TemplateListBody.TemplateItem item) {
        String ret;
        File zipFile = null;
        if (item.config_path != null) {
            ret = item.config_path.replace(".gz", "");
            zipFile = new File(AppConfig.externalDir + ret);
        }
        if (zipFile != null && zipFile.exists()) {
            item.isLocal = true;
        } else {
            item.isLocal = false;
        }
    }

    /**
     * Prepares a page before it is appended. With no stored key every item is unselected and its
     * on-disk flag refreshed. Otherwise the item whose composed key equals the stored key is
     * selected only if all its files are present.
     */
    public final void updateSelection(List<TemplateListBody.TemplateItem> items) {
        if (MediaSingleInstance.INSTANCE.templateKey == null) {
            for (TemplateListBody.TemplateItem item : items) {
                item.isSelect = false;
                refreshLocalState(item);
            }
        } else {
            for (TemplateListBody.TemplateItem item : items) {
                refreshLocalState(item);
                String key = "" + item.template_id + item.code;
                String templateKey = "studiotemplate" + key;
                if (templateKey.equals(MediaSingleInstance.INSTANCE.templateKey)) {
                    boolean cached = item.checkAllFilesDownloaded();
                    if (cached) {
                        // For example, with 3 rows already in templateItems and a match at index 4
                        // of this page, selectedIndex becomes 7.
                        item.isSelect = true;
                        logoPath = item.logo_path;
                        selectedTemplateId = item.template_id;
                        // The list passed in is appended to templateItems right after this call.
                        selectedIndex = templateItems.size() + items.indexOf(item);
                    } else {
                        // When files are incomplete the stored key is cleared and the default id
                        // restored. Later items in the same loop then compare against null and
                        // stay unselected.
                        ToastUtils2.show("选中模版没有下载完成，请重新下载");
                        item.isSelect = false;
                        item.isLocal = false;
                        MediaSingleInstance.INSTANCE.templateKey = null;
                        selectedTemplateId = 1002;
                    }
                } else {
                    item.isSelect = false;
                }
            }
        }
    }

    /**
     * Used for the automatic click on the templateIdArg row. Unlike a row tap, it trusts isLocal
     * without checking the files again.
     */
    public void onTemplateClick(TemplateListBody.TemplateItem item) {
        if (item.isLocal) {
            selectTemplate(item.template_id);
        } else {
            if (presenter != null) presenter.downloadTemplate(item);
        }
    }

    /**
     * Receives DownloadPresenter messages. obj is a DownloadBean whose key is the template_id as a
     * decimal string; a row that cannot be found is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadBean result = (DownloadBean) msg.obj;
            TemplateListBody.TemplateItem item = findTemplateItem(Integer.parseInt(result.key));
            if (item == null) return;

            switch (msg.what) {
                // Message codes 121 and 122 both mark the row as downloading and copy the progress
                // percent.
                case 121:
                    item.isDownLoading = true;
                    item.downLoadProgress = result.downloadProgress;
                    break;
                case 122:
                    item.isDownLoading = true;
                    item.downLoadProgress = result.downloadProgress;
                    break;
                // Code 123 ends the download. isLocal takes the success flag, a failure shows a
                // retry toast, and a success selects the template.
                case 123:
                    item.isDownLoading = false;
                    item.downLoadProgress = 0;
                    item.isLocal = result.downloadSuccess;
                    // The item's mv entry is given the same local and downloading flags.
                    if (item.mv != null) {
                        item.mv.isLocal = result.downloadSuccess;
                        item.mv.isDownLoading = false;
                        item.downLoadProgress = 0;
                    }
                    if (!result.downloadSuccess) {
                        ToastUtils2.show("下载异常，请点击重试");
                    } else {
                        selectTemplate(Integer.parseInt(result.key));
                    }
                    break;
                default:
            }

            // Only the affected row is redrawn, at its current index in the list.
            int index = templateItems.indexOf(item);
            adapter.notifyItemChanged(index);
        }
    };

    /**
     * Returns the first row in templateItems with the id. Otherwise it returns the item stored in
     * MediaSingleInstance.template_data when its id matches, and null in every other case.
     */
    public final TemplateListBody.TemplateItem findTemplateItem(int template_id) {
        TemplateListBody.TemplateItem item = null;
        for (TemplateListBody.TemplateItem i : templateItems) {
            if (i.template_id == template_id) {
                item = i;
                break;
            }
        }
        if (item != null) return item;

        MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
        if (instance.template_data != null && instance.template_data.template_id == template_id) {
            return instance.template_data;
        }
        return null;
    }

    /**
     * The parameter shadows the pageNum field, so the callback raises the field through
     * TemplateFragment.this.
     */
    public final void requestTemplatePage(final int pageNum) {
        if (pageNum == loadingPage) return;
        loadingPage = pageNum;
        ApiClient.getInstance().getApiService().getNewTemplateList(AlbumRenderContext.getRenderVersion(), templateIdArg, topicId, MediaSingleInstance.INSTANCE.place, pageNum)
                .enqueue(new Callback<BaseResponse<TemplateListBody>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<TemplateListBody>> call, Response<BaseResponse<TemplateListBody>> response) {
                        // The marker is cleared only while it still names this page, so a newer
                        // in-flight request stays guarded.
                        if (loadingPage == pageNum) loadingPage = -1;
                        // A missing body or an empty table leaves the list, the cache and pageNum
                        // unchanged, so the same page is asked for again on the next trigger.
                        if (response.body() == null || response.body().data == null || !ValidationUtils.isCollectionNotEmpty(response.body().data.table))
                            return;

                        // Page 0 replaces everything, including the initial default row and the
                        // cached rows, which are rebuilt below.
                        if (pageNum == 0) {
                            templateItems.clear();
                        }
                        final int insertStart = templateItems.size();

                        // The more entry is added for any page whose response has a more_template
                        // with a bg_url. It goes before the default row on page 0, and the visible
                        // children are shifted left by 54 dp.
                        if (response.body().data.more_template != null && !TextUtils.isEmpty(response.body().data.more_template.bg_url)) {
                            TemplateListBody.TemplateItem item = new TemplateListBody.TemplateItem();
                            item.isSelect = false;
                            item.isDownLoading = false;
                            item.isLocal = true;
                            item.template_id = 100;
                            item.available = true;
                            item.logo_url = response.body().data.more_template.bg_url;
                            templateItems.add(item);
                            if (recyclerView != null) recyclerView.offsetChildrenHorizontal(-AppUtil.dp2px(54));
                        }
                        if (pageNum == 0) {
                            TemplateListBody.TemplateItem tagTemplateItem = new TemplateListBody.TemplateItem();
                            tagTemplateItem.isSelect = false;
                            tagTemplateItem.isDownLoading = false;
                            tagTemplateItem.isLocal = true; //默认模版
                            tagTemplateItem.template_id = 1002; // 默认id1002
                            tagTemplateItem.available = true;
                            templateItems.add(tagTemplateItem);
                        }

                        List<TemplateListBody.TemplateItem> items = response.body().data.table;
                        TemplateListBody.TemplateItem argItem = null;
                        for (int i = 0; i < items.size(); i++) {
                            TemplateListBody.TemplateItem item = items.get(i);
                            // Existing flags are kept, so an id already reported is not reported
                            // again after a refresh.
                            if (!reportedTemplates.containsKey(item.template_id)) {
                                reportedTemplates.put(item.template_id, false);
                            }

                            // When several rows match templateIdArg, the last one wins.
                            if (ValidationUtils.isStringNotEmpty(templateIdArg) && TextUtils.equals(templateIdArg, String.valueOf(item.template_id))) {
                                argItem = item;
                            }
                        }
                        // Selection and local flags are set on the new items before they join the
                        // list; updateSelection offsets its index by the current list size.
                        updateSelection(response.body().data.table);
                        templateItems.addAll(response.body().data.table);
                        if (pageNum == 0) {
                            adapter.notifyDataSetChanged();
                            if (selectedIndex >= 0 && selectedIndex < templateItems.size()) {
                                recyclerView.scrollToPosition(selectedIndex);
                            }
                        } else {
                            // Reports every row appended by this page as inserted.
                            adapter.notifyItemRangeInserted(insertStart, templateItems.size() - insertStart);
                        }
                        // The automatic click runs after the rows are in the list, so
                        // selectTemplate and the handler can find the item.
                        if (argItem != null) {
                            onTemplateClick(argItem);
                        }
                        // The page body is kept for onDestroy and cached at once; only then does
                        // the page counter advance.
                        templateBody = response.body().data;
                        saveTemplateCache(response.body().data);
                        TemplateFragment.this.pageNum++;
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<TemplateListBody>> call, Throwable t) {
                        // The page counter stays the same, so the failed page is requested again
                        // on the next trigger.
                        if (loadingPage == pageNum) loadingPage = -1;
                    }
                });
    }

    /**
     * Returns null when nothing is stored, when parsing yields no body, or when the stored table
     * is empty.
     */
    public final List<TemplateListBody.TemplateItem> loadCachedTemplates() {
        String json = MyPreference.INSTANCE.getAttributeString(TEMPLATE_UPDATE_KEY, null);
        if (json != null) {
            TemplateListBody body = JsonUtil.fromJson(json, TemplateListBody.class);
            if (body != null && ValidationUtils.isCollectionNotEmpty(body.table)) {
                return body.table;
            }
        }

        return null;
    }

    /**
     * isVip is true only for a logged-in user whose VIP level is above 0.
     */
    public final void refreshVipState() {
        if (ServerHandler.isLoggedIn()) {
            User currentUser = ServerHandler.getCurrentUser();
            if (currentUser != null) {
                isVip = currentUser.getVip() > 0;
            } else {
                isVip = false;
            }
        } else {
            isVip = false;
        }
    }

    /**
     * A null body is ignored, so the previous cache stays in place.
     */
    public void saveTemplateCache(TemplateListBody body) {
        if (body == null) return;

        MyPreference.INSTANCE.setAttributeString(TEMPLATE_UPDATE_KEY, JsonUtil.toJson(body));
    }

    /**
     * Row type 1 is the more entry (template_id 100) and type 2 is every other row.
     */
    public class TemplateAdapter extends BaseRecyclerAdapter<XBaseViewHolder> {
        @Override
        public int getAdapterItemCount() {
            return templateItems.size();
        }

        @Override
        public int getAdapterItemViewType(int position) {
            return templateItems.get(position).template_id == 100 ? 1 : 2;
        }

        @Override
        public XBaseViewHolder getViewHolder(View v) {
            // Builds a plain XBaseViewHolder with the flag false, unlike the subclasses made in
            // onCreateViewHolder.
            return new XBaseViewHolder(v, false);
        }

        @Override
        public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            XBaseViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    viewHolder = new MoreViewHolder(LayoutInflater.from(getContext()).inflate(2131559719, parent, false), true);
                    break;
                case 2:
                    viewHolder = new TemplateViewHolder(LayoutInflater.from(getContext()).inflate(2131559717, parent, false), true);
                    break;
            }
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(XBaseViewHolder holder, final int position, boolean isItem) {
            // The row is looked up by its adapter position, while the exposure event's placeId
            // uses the position argument.
            final int pos = holder.getAdapterPosition();
            final TemplateListBody.TemplateItem templateItem = templateItems.get(pos);
            Boolean reported = reportedTemplates.get(templateItem.template_id);
            // Sends the exposure event once per id, then marks the id as reported.
            if (reported != null && !reported) {
                Map<String, String> params = new HashMap<>();
                params.put("udId", "" + AppConfig.deviceId);
                params.put("videoType", "album");
                if (ServerHandler.isLoggedIn()) {
                    if (ServerHandler.getCurrentUser() != null) {
                        params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
                    }
                }
                params.put("templateId", "" + templateItem.template_id);
                params.put("placeId", "" + position);
                StatUtil.onEvent(52602001, params);

                reportedTemplates.put(templateItem.template_id, true);
            }

            if (holder instanceof MoreViewHolder) {
                final MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
                // The more entry's highlight follows its isSelect flag.
                if (templateItem.isSelect) {
                    moreViewHolder.container.setSelected(true);
                } else {
                    moreViewHolder.container.setSelected(false);
                }
                ImageLoader.loadImageNoPlaceholder(getContext(), templateItem.logo_url, 2131232364, moreViewHolder.cover);
                moreViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        RichTextHelper.disableViewTemporarily(v);
                        Intent intent = new Intent(getActivity(), TemplateCategoryActivity.class);
                        intent.putExtra("is_from_make_activity", false);
                        // Request code 10 is the one onActivityResult accepts.
                        startActivityForResult(intent, 10);
                        StatUtil.onEvent(53821001, eventParams);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            if (holder instanceof TemplateViewHolder) {
                TemplateViewHolder templateViewHolder = (TemplateViewHolder) holder;

                if (templateItem.template_id == 1002) { //默认模版
                    templateViewHolder.logo.setImageResource(2131233776);
                    templateViewHolder.nameText.setText("默认");

                    // The default row's selection is worked out again at bind time from the stored
                    // template key, overriding its flag; while it is selected, selectedTemplateId
                    // is reset to 1002.
                    MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
                    if (ValidationUtils.isStringNotEmpty(instance.templateKey)) {
                        templateItem.isSelect = false;
                    } else {
                        templateItem.isSelect = true;
                    }
                    if (templateItem.isSelect) {
                        templateViewHolder.container.setSelected(true);
                        selectedTemplateId = 1002;
                    } else {
                        templateViewHolder.container.setSelected(false);
                    }
                    templateViewHolder.progressView.setVisibility(View.GONE);
                    templateViewHolder.downloadIcon.setVisibility(View.GONE);
                    templateViewHolder.newIcon.setVisibility(View.GONE);
                    templateViewHolder.tagImage.setVisibility(View.GONE);
                } else {
                    ImageLoader.loadImageNoPlaceholder(getContext(), templateItem.logo_url, 2131232364, templateViewHolder.logo);
                    templateViewHolder.nameText.setText(templateItem.name);

                    // Recycled views may carry another row's state, so highlight, icons and
                    // progress are reset before this item is applied.
                    templateViewHolder.container.setSelected(false);
                    templateViewHolder.downloadIcon.setVisibility(View.GONE);
                    templateViewHolder.newIcon.setVisibility(View.GONE);

                    // The progress animation is stopped whenever the view is hidden, so a recycled
                    // row does not keep animating.
                    if (templateViewHolder.progressView.getVisibility() == View.VISIBLE) {
                        templateViewHolder.progressView.setVisibility(View.GONE);
                        templateViewHolder.progressView.stopAnimation();
                    }

                    // While downloading, the name text shows the percent, for example "45%";
                    // otherwise the download icon shows, and the new icon shows only when is_new
                    // is 1.
                    if (!templateItem.isLocal) {
                        if (templateItem.isDownLoading) {
                            if (templateViewHolder.progressView.getVisibility() == View.GONE) {
                                templateViewHolder.progressView.setVisibility(View.VISIBLE);
                                templateViewHolder.progressView.startAnimation();
                            }
                            templateViewHolder.nameText.setText(templateItem.downLoadProgress + "%");
                        } else {
                            templateViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                            if (templateItem.is_new == 1) {
                                templateViewHolder.newIcon.setVisibility(View.VISIBLE);
                            } else {
                                templateViewHolder.newIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The tag image shows only when tag_url is not empty.
                    if (ValidationUtils.isStringNotEmpty(templateItem.tag_url)) {
                        templateViewHolder.tagImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageSimple(getContext(), templateItem.tag_url, templateViewHolder.tagImage);
                    } else {
                        templateViewHolder.tagImage.setVisibility(View.GONE);
                    }

                    if (templateItem.isSelect) {
                        templateViewHolder.container.setSelected(true);
                    }
                }
                //模版点击事件
                templateViewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The click event is sent first, and a tap on the row that is already
                        // selected does nothing more.
                        RichTextHelper.disableViewTemporarily(v);
                        Map<String, String> params = new HashMap<>();
                        params.put("udId", "" + AppConfig.deviceId);
                        params.put("videoType", "album");
                        if (ServerHandler.getCurrentUser() != null) {
                            params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
                        }
                        params.put("template_id", String.valueOf(templateItem.template_id));
                        StatUtil.onEvent(51801010, params);
                        if (templateItem.isSelect) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // The default row is selected directly. Any other local row has its files
                        // checked again; if they are gone, it is flagged as downloading and
                        // downloaded again.
                        if (templateItem.isLocal) {//是否有本地数据
                            if (templateItem.template_id == 1002) {//是否是不需下载的数据
                                selectTemplate(templateItem.template_id);
                            } else {
                                if (templateItem.checkAllFilesDownloaded()) {
                                    LogUtil.d("TemplateFragment", "select Template isLocal");
                                    selectTemplate(templateItem.template_id);
                                } else {//本地数据已经清理
                                    LogUtil.d("TemplateFragment", "select Template is not local");
                                    templateItem.isLocal = false;
                                    templateItem.isDownLoading = true;

                                    if (presenter != null)
                                        presenter.downloadTemplate(templateItem);
                                }
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // A download is started only if none is running for this row, so repeated
                        // taps do not start it twice.
                        if (!templateItem.isDownLoading) {
                            templateItem.isDownLoading = true;
                            if (presenter != null) presenter.downloadTemplate(templateItem);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            // Reaching the second-to-last row requests the next page, using the counter that each
            // successful response raises by one. A bind before that response lands is ignored
            // while that page is still loading.
            if (position == templateItems.size() - 2) {
                // With 20 rows, binding position 18 requests the next page.
                requestTemplatePage(pageNum);
            }
        }
    }

    /**
     * Views are looked up only when hasItem is true; otherwise every field stays null.
     * onCreateViewHolder passes true.
     */
    public class TemplateViewHolder extends XBaseViewHolder {
        public ImageView logo;
        public TextView nameText;
        public RelativeLayout container;
        public DownLoadProgressView progressView;
        public ImageView downloadIcon;
        public ImageView newIcon;
        public ImageView tagImage;
        public View contentView;

        public TemplateViewHolder(View itemView, boolean hasItem) {
            super(itemView, hasItem);
            if (hasItem) {
                contentView = itemView.findViewById(R.id.v_content);
                logo = (ImageView) itemView.findViewById(R.id.iv_logo);
                nameText = (TextView) itemView.findViewById(R.id.tv_desc);
                progressView = (DownLoadProgressView) itemView.findViewById(R.id.pro_download);
                downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download_icon);
                tagImage = (ImageView) itemView.findViewById(R.id.iv_tag);
                newIcon = (ImageView) itemView.findViewById(R.id.iv_new_icon);
                container = (RelativeLayout) itemView.findViewById(R.id.container);
            }
        }
    }

    /**
     * Holds the cover and the highlight container of the more entry; like TemplateViewHolder, it
     * looks them up only when hasItem is true.
     */
    public class MoreViewHolder extends XBaseViewHolder {
        public ImageView cover;
        public RelativeLayout container;

        public MoreViewHolder(View itemView, boolean hasItem) {
            super(itemView, hasItem);
            if (hasItem) {
                cover = (ImageView) itemView.findViewById(R.id.iv_cover);
                container = (RelativeLayout) itemView.findViewById(R.id.container);
            }
        }
    }
}
