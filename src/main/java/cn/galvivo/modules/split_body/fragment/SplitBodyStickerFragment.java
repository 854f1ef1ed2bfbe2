/*
 * Shows split-body stickers in a horizontal list, downloads the ones not yet on disk, and posts
 * the chosen one on EventBus. When the view is created, the list is first filled from a JSON copy
 * kept in preferences. A non-empty server list then replaces it, is saved back, and is checked
 * against files on disk. A click on a sticker that is not on disk sends it through a thread pool
 * to the download presenter. The presenter reports back through a Handler that updates the
 * sticker's flags and refreshes its row by the position recorded at bind time.
 */
package cn.galvivo.modules.split_body.fragment;

import android.annotation.SuppressLint;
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

import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.views.DownLoadProgressView;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.split_body.bean.SplitBodyStickerBean;
import cn.galvivo.modules.split_body.bean.SplitBodyStickerListResponse;
import cn.galvivo.modules.split_body.event.SplitBodyStickerAddEvent;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics2.StatUtil;

import app.config.AppConfig;

import app.util2.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import pelsario.FilmRenderManager;

import app.richtext.RichTextHelper;

import api.ApiClient;
import api.ApiService;

import json.JsonUtil;

/**
 * 贴纸选择列表
 */
public class SplitBodyStickerFragment extends BaseFragment {

    /**
     * Null until a cached or fetched list exists; while it is null the adapter reports zero items.
     */
    public List<SplitBodyStickerBean> stickerList ;//所有贴纸列表
    /**
     * The only sticker whose isSelect is true, because selectSticker clears the previous one
     * before setting the new one.
     */
    public SplitBodyStickerBean selectedSticker;

    //贴纸map缓存，用于快速查找
    public HashMap<String,SplitBodyStickerBean> stickerCache;

    public RecyclerView recyclerView;
    public StickerAdapter adapter;

    /**
     * Built in initDownloadHandler; its handler field is set to the Handler below so that progress
     * and finish messages reach this fragment.
     */
    public DownloadPresenter presenter;
    public Handler handler;
    /**
     * Created on the first download and shut down in onDestroy; each download request runs on one
     * of its threads.
     */
    public ExecutorService executor;

    /**
     * Client version sent with the sticker request, read once when the fragment is constructed.
     */
    public String appVersion = FilmRenderManager.getInstance().getRenderContext().getVersion();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_split_body_sticker, container, false);
        initRecyclerView(view);
        fetchStickers();
        initDownloadHandler();
        return view;
    }

    public final void initDownloadHandler() {
        presenter = new DownloadPresenter();
        // Each message carries a DownloadBean in obj whose key is looked up as a sticker code, and
        // beans with unknown codes are dropped. Codes 121 and 122 are handled identically, marking
        // the sticker as downloading and copying its progress. Code 123 ends the download; any
        // other code changes no flags but still refreshes the row.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                DownloadBean bean = (DownloadBean) msg.obj;
                SplitBodyStickerBean mBean = findStickerByCode(bean.key);
                if(mBean == null){
                    return;
                }
                switch (msg.what){
                    case 121:
                        mBean.isDownloading = true;
                        mBean.downloadProgress = bean.downloadProgress;
                        break;
                    case 122:
                        mBean.isDownloading = true;
                        mBean.downloadProgress = bean.downloadProgress;
                        break;
                    case 123:
                        // 下载结束
                        mBean.isDownloading = false;
                        // Progress goes back to zero so that a later retry does not start from the
                        // old percentage in the label.
                        mBean.downloadProgress = 0;
                        mBean.isLocal = bean.downloadSuccess;
                        if(mBean.isLocal){
                            // A successful download selects the sticker at once, which also posts
                            // the add event.
                            selectStickerByCode(bean.key);
                        }else {
                            ToastUtils2.showShortToast("下载异常，请点击重试");
                        }
                        break;
                    default:
                        break;
                }
                // Relies on the position stored on the bean in onBindViewHolder, so only that row
                // is redrawn.
                int position = mBean.position;
                adapter.notifyItemChanged(position);
            }
        };
        presenter.handler = handler;
    }

    public final void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Horizontal and not reversed, so the first sticker in the list sits at the left.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 请求贴纸数据。优先使用历史缓存数据
     */
    @SuppressLint("AutoDispose")
    public final void fetchStickers() {
        List<SplitBodyStickerBean> historyList = loadCachedStickers();
        stickerList = historyList;
        ApiService api = ApiClient.getInstance().getOrCreateApiService();
        api.getMattingStickers(appVersion, SplitBodySingleManager.INS.mTopicId,SplitBodySingleManager.INS.mPlace)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<BaseResponse<SplitBodyStickerListResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<SplitBodyStickerListResponse> baseBeanNetwork) {
                        // Only a non-empty list replaces the current one; a null body or empty
                        // list keeps what is already shown.
                        if(baseBeanNetwork != null && baseBeanNetwork.data != null && ValidationUtils.isCollectionNotEmpty(baseBeanNetwork.data.list)){
                            saveStickers(baseBeanNetwork.data.list);//缓存数据
                            stickerList = baseBeanNetwork.data.list;
                            // Must be dropped together with the list swap, so that later Handler
                            // messages and selections resolve codes to beans of the new list.
                            stickerCache = null;
                            // The disk check runs before the refresh so that rows show the right
                            // status icon on the first bind.
                            updateLocalStatus();
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs on an executor thread; the null check skips the request if no presenter has been
     * created.
     */
    private void dispatchToPresenter(SplitBodyStickerBean sticker) {
        if(presenter != null){
            presenter.downloadSplitSticker(sticker);
        }
    }

    /**
     * Example: config_path "s/cfg.json.gz" is checked as externalDir + "s/cfg.json". replace
     * strips every ".gz" in the path, not only a trailing one. Stickers with a null config_path
     * keep their current isLocal value.
     */
    public final void updateLocalStatus() {
        for (SplitBodyStickerBean sticker : stickerList) {
            if (sticker.config_path != null) {
                String path = AppConfig.externalDir + sticker.config_path.replace(".gz", "");
                boolean isLocal = FileUtils.isFileExists(path);
                sticker.isLocal = isLocal;
                LogUtil.debug("SplitBodySticker--", "sticker.config_path = " + AppConfig.externalDir + sticker.config_path +" isLocal = "+isLocal);
            }
        }
    }

    /**
     * 按 code 选中贴纸
     */
    public final void selectStickerByCode(String code) {
        SplitBodyStickerBean sticker = findStickerByCode(code);
        selectSticker(sticker);
    }

    /**
     * Clears the old flag, sets the new one, and posts the add event. It then refreshes every row,
     * because both the old and new rows change their border.
     */
    public final void selectSticker(SplitBodyStickerBean sticker) {
        if (selectedSticker != null) {
            selectedSticker.isSelect = false;
        }
        selectedSticker = sticker;
        selectedSticker.isSelect = true;

        SplitBodyStickerAddEvent event = new SplitBodyStickerAddEvent();
        event.stickerBean = selectedSticker;
        EventBus.getDefault().post(event);

        adapter.notifyDataSetChanged();
    }

    /**
     * The pool is created lazily and is a cached pool, so several stickers can download at the
     * same time.
     */
    public final void downloadSticker(SplitBodyStickerBean sticker) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(() -> dispatchToPresenter(sticker));
    }


    /**
     * 加载缓存中的贴纸列表
     */
    public final List<SplitBodyStickerBean> loadCachedStickers() {
        String json = MyPreference.INSTANCE.getAttributeString("splitBody_sticker_list",null);
        if (json != null) {
            SplitBodyStickerListResponse cache = JsonUtil.fromJson(json,SplitBodyStickerListResponse.class);
            if(cache != null && ValidationUtils.isCollectionNotEmpty(cache.list)){
                return cache.list;
            }
        }
        return null;
    }

    /**
     * A null list is ignored, so onDestroy never overwrites the stored copy when nothing was
     * loaded. The list is wrapped in the response class so that loadCachedStickers can parse it
     * back with the same type.
     */
    public final void saveStickers(List<SplitBodyStickerBean> stickerList) {
        if(stickerList == null){
            return;
        }
        SplitBodyStickerListResponse cache = new SplitBodyStickerListResponse();
        cache.list = stickerList;
        String json = JsonUtil.toJson(cache);
        MyPreference.INSTANCE.setAttributeString("splitBody_sticker_list", json);
    }


    /**
     * 查找贴纸数据
     */
    public final SplitBodyStickerBean findStickerByCode(String code) {
        // Entries are cached by code on first lookup. The cache is cleared when stickerList is
        // replaced by a network response, so lookups return objects from the current list.
        if (stickerCache == null) {
            stickerCache = new HashMap<>();
        }
        // Codes that are not found are never put in the map, so each miss rescans the whole list
        // and returns null.
        if (stickerCache.containsKey(code)) {
            return stickerCache.get(code);
        }
        // Linear scan that returns the first sticker whose code matches, and caches it under that
        // code.
        for (SplitBodyStickerBean sticker : stickerList) {
            if (code.equals(sticker.code)) {
                stickerCache.put(sticker.code, sticker);
                return sticker;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if(presenter != null){
            presenter.release();
        }
        if(executor != null){
            executor.shutdown();
        }

        saveStickers(stickerList);
        super.onDestroy();
    }

    /**
     * Binds rows straight from stickerList and mutates the beans' position and flags while binding
     * and on click.
     */
    public class StickerAdapter extends BaseRecyclerAdapter<XBaseViewHolder> {

        @Override
        public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean selected) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_split_body_sticker, parent, false);
            StickerViewHolder holder = new StickerViewHolder(view, true);
            return holder;
        }

        @Override
        public void onBindViewHolder(XBaseViewHolder viewHolder, final int position, boolean selected) {
            // This indexes by the bound position, the same one the click handler and stats use.
            int index = position;
            final SplitBodyStickerBean sticker = stickerList.get(index);
            // Recorded so that Handler messages can refresh just this row.
            sticker.position = index;

            // A stat event is sent on every bind, including rebinds caused by progress updates.
            Map<String, String> params = new HashMap<>();
            params.put("position", "" + position);
            params.put("pasterId", "" + sticker.sticker_id);
            StatUtil.onEvent(53904015, params);

            StickerViewHolder holder = (StickerViewHolder) viewHolder;

            holder.descView.setText(sticker.name);

            // The border's selected state follows isSelect, and selectSticker changes it by
            // refreshing all rows.
            StickerViewHolder.getSelectBorder(holder).setSelected(sticker.isSelect);
            holder.badgeView.setVisibility(View.GONE);

            // A recycled holder may still run the progress animation from another sticker, so the
            // animation is stopped before the new data is bound.
            if (holder.progressView.getVisibility() == View.VISIBLE) {
                holder.progressView.setVisibility(View.GONE);
                holder.progressView.stopAnimation();
            }

            ImageLoader.loadImage(getActivity(), sticker.logo_url, 0, holder.logoView);

            // 设置状态图标
            int visibility = View.GONE;
            if (sticker.isLocal) {
                visibility = View.GONE;
            } else if (!sticker.isDownloading) {
                visibility = View.VISIBLE;
            }
            holder.statusIcon.setVisibility(visibility);

            if (!sticker.isLocal && sticker.isDownloading) {
                if (holder.progressView.getVisibility() == View.GONE) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.startAnimation();
                }
                // Replaces the name label, for example a downloadProgress of 45 shows "45%".
                String progress = sticker.downloadProgress + "%";
                holder.descView.setText(progress);
            }


            if (ValidationUtils.isStringNotEmpty(sticker.left_tag_url)) {
                holder.leftTagView.setVisibility(View.VISIBLE);
                ImageLoader.loadImageSimple(getContext(), sticker.left_tag_url, holder.leftTagView);
            } else {
                holder.leftTagView.setVisibility(View.GONE);
            }
            if (ValidationUtils.isStringNotEmpty(sticker.right_tag_url)) {
                holder.rightTagView.setVisibility(View.VISIBLE);
                ImageLoader.loadImageSimple(getContext(), sticker.right_tag_url, holder.rightTagView);
            } else {
                holder.rightTagView.setVisibility(View.GONE);
            }

            // If the sticker is local and checkAllFilesDownloaded passes, it is selected. If it is
            // local but files are missing, it is downloaded again. If it is neither local nor
            // downloading, a download starts. If it is already downloading, only the stat event is
            // sent.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    RichTextHelper.disableViewTemporarily(view);

                    Map<String, String> params = new HashMap<>();
                    params.put("position", "" + position);
                    params.put("pasterId", "" + sticker.sticker_id);
                    StatUtil.onEvent(53904016, params);
                    if (sticker.isLocal) {
                        if(sticker.checkAllFilesDownloaded()){
                            LogUtil.debug("SplitBodySticker--","select Template isLocal");
                            selectSticker(sticker);
                        }else {
                            LogUtil.debug("SplitBodySticker--","select Template is not local");
                            // Flags change before the download is queued, so the next bind shows
                            // the progress view instead of the status icon.
                            sticker.isLocal = false;
                            sticker.isDownloading = true;
                            downloadSticker(sticker);
                        }
                    } else if (!sticker.isDownloading) {
                        sticker.isDownloading = true;
                        downloadSticker(sticker);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        @Override
        public XBaseViewHolder getViewHolder(View itemView) {
            XBaseViewHolder holder = new XBaseViewHolder(itemView, false);
            return holder;
        }

        @Override
        public int getAdapterItemCount() {
            // A null list, which happens before any cache or response, counts as empty.
            return stickerList == null ? 0 : stickerList.size();
        }
    }

    /**
     * Looks up each child view once, so binding does not repeat findViewById.
     */
    public static class StickerViewHolder extends XBaseViewHolder {

        public View container;
        public ImageView logoView;
        public TextView descView;

        public DownLoadProgressView progressView;
        public ImageView statusIcon;

        public ImageView leftTagView;
        public ImageView rightTagView;

        public ImageView badgeView;

        public RelativeLayout selectBorder;

        public StickerViewHolder(View itemView, boolean isItem) {
            super(itemView, isItem);

            container = itemView.findViewById(R.id.container);
            logoView = (ImageView) itemView.findViewById(R.id.iv_logo);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            progressView = itemView.findViewById(R.id.pv_download_progress);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);

            leftTagView = (ImageView) itemView.findViewById(R.id.iv_tag_left);
            rightTagView = (ImageView) itemView.findViewById(R.id.iv_tag_right);

            badgeView = itemView.findViewById(R.id.iv_template_badge);

            selectBorder = itemView.findViewById(R.id.rv_select_border);
        }

        /**
         * Static accessor that returns the holder's select-border layout.
         */
        public static RelativeLayout getSelectBorder(StickerViewHolder holder) {
            return holder.selectBorder;
        }
    }
}
