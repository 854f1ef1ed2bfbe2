/*
 * Shows one list of the user's works, chosen by the type argument: 0 loads drafts, 1 uploaded
 * works and 2 local-only works. The list is read from the database on a worker thread and handed
 * to the main thread through a weakly referenced handler before the adapter binds it. A shared
 * upload listener rewrites each row's upload status and progress as cloud uploads start, advance,
 * succeed, fail or error. Per-row click listeners route taps either to the menu controller or to
 * the upload presenter. A separate export path saves a video with optional header and tail clips:
 * storage permission leads to a fetch of header and tail info, their resources download one by
 * one, the clips render while the video body downloads, and whichever pieces exist are joined into
 * one file in the camera folder. That export path coordinates through shared fields (the done
 * flags, the cancelled flag and the progress base), so its steps depend on running from these
 * callbacks in the order written.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.OnlineStateBean;
import cn.galvivo.bean.Works;
import cn.galvivo.bean.eventbus.DraftDeletedEvent;
import cn.galvivo.bean.eventbus.UpdateEvent;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.OnlineWorksStatus;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.cloud_storage.activity.bean.DisplayInfo;
import cn.galvivo.modules.main.presenter.LocalAndDraftUploadPresenter;
import cn.galvivo.modules.main.ui.activity.LocalAndDraftActivity;
import cn.galvivo.modules.main.ui.activity.LocalSlidePreviewActivity;
import cn.galvivo.modules.short_film.manager.ShowActivityCheckManger;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.renderer.android.FFMpegRecorder;
import cn.galvivo.renderer.android.Recorder;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.honor.HonorRenderContext;
import cn.galvivo.ui.activity.bean.HonorBackground;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;
import cn.galvivo.ui.activity.bean.HonorRenderBean;
import cn.galvivo.ui.activity.bean.HonorResource;
import cn.galvivo.ui.activity.bean.Size;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.NetworkUtils;
import cn.galvivo.utilcode.util.ThreadUtils2;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoJoiner;

import app.business.WorkMenuController;
import app.business.WorksManager;
import app.config.AppConfig;
import app.export.ExportTask;
import app.media3.ResourcePaths;
import app.network.RxSchedulerTransformer;
import app.util2.ImageLoader;
import analytics2.StatUtil;
import api.ApiClient;
import feed.callback.PlaybackListener;

import listener.DownloadProgressListener;
import app.videocallback.MenuCallback;
import json.JsonUtil;
import lifecycle.LifecycleBinder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SensorsDataFragmentTitle(title = "未发布")
public class DraftFragment extends BaseFragment implements WorkMenuController.WorkActionListener {

    /**
     * Delivers loaded work lists to the fragment on the looper of the thread that created it. It
     * holds the fragment only weakly, so a pending message does not keep a destroyed fragment in
     * memory. initPresenters creates it from onCreateView, before onViewCreated starts the first
     * load that posts to it.
     */
    public static class RefreshHandler extends Handler {

        public WeakReference<Fragment> fragmentRef = null;

        public RefreshHandler(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The cast assumes only DraftFragment builds this handler. A cleared reference or a
            // fragment that is no longer added drops the message, so a load that finishes after
            // the user has left is discarded instead of touching views.
            DraftFragment fm = (DraftFragment) fragmentRef.get();
            if (fm != null && fm.isAdded()) {
                // Code 10 is the only message loadWorksAsync sends, and its obj is the list
                // queryWorks returned; any other code is ignored.
                if (msg.what == 10) {
                    fm.loadingLayout.setVisibility(View.GONE);
                    // 刷新显示
                    fm.showWorks((List<Works>) msg.obj);
                }
            }
        }
    }

    /**
     * Output of the rendered header clip; mergeVideos puts it first when the file exists. Each of
     * the three paths gets its own generated id once per fragment instance, so every export
     * started from this fragment reuses the same three paths.
     */
    public String draftPath = FilePathUtil.resolvePath(ResourcePaths.videoMp4Path(AppUtil.getUUID()));
    /**
     * Output of the rendered tail clip, placed last when mergeVideos joins the pieces.
     */
    public String tailPath = FilePathUtil.resolvePath(ResourcePaths.videoMp4Path(AppUtil.getUUID()));
    /**
     * Download target of the video body, placed between header and tail in the joined file.
     */
    public String tempPath = FilePathUtil.resolvePath(ResourcePaths.videoMp4Path(AppUtil.getUUID()));
    public RelativeLayout progressContainer;
    public TextView progressText;
    /**
     * Base value of the shown percentage: 0 when an export starts, 10 once header and tail
     * resources are fetched, 80 once the body download stops and 100 when the saved file is ready.
     * Download and join progress are added on top of this base.
     */
    public int progress;
    /**
     * The single live renderer. renderWithConfig releases the previous one before replacing it,
     * and onDestroy tears down whichever one is current.
     */
    public Recorder recorder;
    /**
     * The three flags form a rendezvous. The render listeners set tailDone or headerDone when a
     * clip finishes, and downloadCallback sets allDone when the body stops. Whichever side
     * finishes last sees the other's flag and calls mergeVideos; flags are cleared before merging
     * so the join runs once.
     */
    public boolean tailDone = false;
    public boolean headerDone = false;
    public boolean allDone = false;
    /**
     * Header and tail description from the latest fetchHonorPiece response. Which of its
     * backgrounds exist decides which clips render and which done flag the merge waits for.
     */
    public HonorPieceInfo honorPieceInfo;
    /**
     * Set by the cancel button and cleared at the start of each export. The recorder start, the
     * render step after the resource downloads and mergeVideos all check it, so a cancelled export
     * stops before its next stage.
     */
    public boolean cancelled;
    /**
     * Joiner used for a multi-file merge, kept so the cancel button and onDestroy can stop it.
     */
    public TXVideoJoiner videoJoiner;
    /**
     * Created lazily in fetchHonorPiece before any resource task runs; checkSourceMatch fetches
     * each resource through it.
     */
    public DownloadPresenter albumPresenter;
    public TextView cancelButton;
    /**
     * Body download task, replaced on each startDownloadSegment call and cancelled by the cancel
     * button and onDestroy.
     */
    public ExportTask videoDownloader;
    /**
     * Video chosen from the row menu. It supplies the server id for the header and tail request,
     * the body source, and the render width and height.
     */
    public Video video;
    /**
     * Display settings from fetchDisplayInfo, stored only when type is not 2. Its honor_header and
     * honor_tail values decide whether the upload button offers the export menu.
     */
    public DisplayInfo displayInfo;
    /**
     * Per-video online state from fetchOnlineStatus. isDeleted and getStoragePath read it while
     * rows bind, and it stays null until the first response arrives.
     */
    public ArrayList<OnlineStateBean.StateData> onlineStateList;

    /**
     * 本地和草稿箱数据管理
     */
    public WorksManager worksDataManager;

    /**
     * 按钮事件监听控制器
     */
    public WorkMenuController workActionPresenter;

    /**
     * Which list this fragment shows, read from the "type" argument. Many branches cast rows to
     * Draft for 0 and to Slide or Video otherwise, so the list contents must match the type.
     */
    public int type;

    public WorksAdapter adapter;

    public RecyclerView recyclerView;

    public RelativeLayout loadingLayout;
    public BlankView blankView;

    public RefreshHandler refreshHandler;

    public LocalAndDraftUploadPresenter uploadPresenter;

    public DownloadProgressListener uploadListener;

    /**
     * Passes the type through arguments, which onCreate reads back. A fragment built without this
     * factory keeps type 0.
     */
    public static DraftFragment newInstance(int type) {
        DraftFragment fragment = new DraftFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 显示视频
     *
     * @param works 要显示的视频作品
     */
    public void showWorks(List<Works> works) {
        LogUtil.debug("DraftFragment", "refreshView");

        // A non-empty list replaces the adapter contents and starts the server lookups. Display
        // info is fetched for every type, with page key "draft" for type 0 and "work" otherwise;
        // online state is fetched only for type 1. Otherwise a fresh empty list clears stale rows
        // and the blank view shows the empty prompt.
        if (ValidationUtils.isCollectionNotEmpty(works)) { // 如果要显示的视频不为空
            blankView.setVisibility(View.GONE);
            adapter.setWorks(works);
            if (type == 0) {
                fetchDisplayInfo(works, "draft");
            } else {
                fetchDisplayInfo(works, "work");
            }
            if (type == 1) {
                fetchOnlineStatus(works); // 获取在线状态
            }
        } else {
            adapter.setWorks(new ArrayList<>());
            blankView.setVisibility(View.VISIBLE);
            blankView.showEmpty(
                    PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.local_none),
                    true);
        }
    }

    /**
     * 获取在线状态
     */
    @SuppressLint("AutoDispose")
    public final void fetchOnlineStatus(List<Works> drafts) {
        // An empty or null list has nothing to look up, so no request is sent.
        if (drafts == null || drafts.size() == 0) {
            return;
        }
        OnlineWorksStatus os = new OnlineWorksStatus();
        // Every row is cast to Slide, which fits the uploaded list this is called for. Each server
        // id goes into the request as a string.
        for (Works s : drafts) {
            os.video_ids.add("" + ((Slide) s).getIdInServer());
        }
        ApiClient.getInstance().getOrCreateApiService().getOnlineWorksStatus(os)
                .compose(new RxSchedulerTransformer<>())
                .subscribe(new Observer<OnlineStateBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull OnlineStateBean onlineStateBean) {
                        // The list is stored and the adapter is refreshed so visible rows update.
                        onlineStateList = onlineStateBean.status_arr;
                        adapter.notifyDataSetChanged();
                    }

                    // Failures are ignored and onlineStateList keeps its previous value, so
                    // deleted badges stay as they were.
                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the server for the display settings of one page key. The works list is passed along so
     * the source_check flags can be applied to the rows just shown.
     */
    public final void fetchDisplayInfo(List<Works> works, String displayPage) {
        ApiClient.getInstance().getApiService().getDisplayInfo(displayPage)
                .enqueue(new Callback<BaseResponse<DisplayInfo>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<DisplayInfo>> call,
                                           Response<BaseResponse<DisplayInfo>> response) {
                        // Only a body with state 200 and non-null data is used. Any other
                        // response, and any network failure, leaves displayInfo and the rows
                        // unchanged.
                        if (null != response.body() &&
                                response.body().state == 200 &&
                                response.body().data != null) {

                            DisplayInfo displayInfo = response.body().data;
                            // Type 2 lists never store the settings, so displayInfo stays null
                            // there and the upload button always shows the plain menu.
                            if (type != 2) {
                                DraftFragment.this.displayInfo = response.body().data;
                            }

                            boolean display = displayInfo.display;
                            Map<String, String> source_check = displayInfo.source_check;

                            // Cloud flags are rewritten only when display is on and a source_check
                            // map is present.
                            if (display && source_check != null) {
                                updateSourceCheck(works, source_check);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<DisplayInfo>> call, Throwable t) {
                    }
                });
    }

    /**
     * 给作名加上是否已经上传到云空间的标识
     */
    public void updateSourceCheck(List<Works> works, Map<String, String> source_check) {
        // An empty or null list returns without refreshing the adapter.
        if (works == null || works.size() == 0) {
            return;
        }
        // 遍历一下草稿列表
        if (type == 0) {
            // For drafts, each row's cloud config etag is looked up as a key in source_check. A
            // present key marks the row uploaded and an absent key clears the flag. For example, a
            // map holding key "e1" marks the draft whose etag is "e1" and clears every other
            // draft.
            for (int i = 0; i < works.size(); ++i) {
                Draft item = (Draft) works.get(i);
                if (source_check.containsKey(item.getCloudConfigEtag())) {
                    item.setUploadedCloudStorage(true);
                } else {
                    item.setUploadedCloudStorage(false);
                }
                // Saving each row keeps the flag after the next reload from the database.
                DraftDao.getInstance().createOrUpdate(item);
            }
        } else {
            // For the other lists only Video rows carry the flag; other Slide rows are neither
            // changed nor saved.
            for (int i = 0; i < works.size(); ++i) {
                Slide item = (Slide) works.get(i);
                if (item instanceof Video) {
                    Video video = (Video) item;
                    if (source_check.containsKey(video.getCloudConfigEtag())) {
                        video.setUploadedCloudStorage(true);
                    } else {
                        video.setUploadedCloudStorage(false);
                    }
                    // Saved so the uploaded label survives a reload, as with drafts.
                    VideoDao.getInstance().createOrUpdateVideo(video);
                }
            }
        }
        // One full refresh after all rows change, since any row's label may now differ.
        adapter.notifyDataSetChanged();
    }

    /**
     * 异步加载视频
     */
    public final void loadWorksAsync(final int type) {
        // The database read runs off the main thread, and the result is touched only after the
        // handler delivers it. refreshHandler must already exist; initPresenters guarantees this
        // because onViewCreated follows onCreateView.
        new Thread() {
            @Override
            public void run() {
                // 1、重新从数据库读取需要显示的视频
                List<Works> works = queryWorks(type);

                // 2、通知主线程刷新显示
                Message msg = refreshHandler.obtainMessage();
                // Matches the only code RefreshHandler acts on.
                msg.what = 10;
                msg.obj = works;

                // onDestroy removes pending messages, so a result that is still queued when the
                // fragment dies is never shown.
                refreshHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 查找相应的作品
     */
    public final List<Works> queryWorks(int type) {
        // Starts empty, so an unknown type returns an empty list after removeInvalidFiles.
        List<Works> works = new ArrayList<>();

        switch (type) {
            case 0:
                // Every draft whose slide code is queued in the upload presenter is marked 2
                // (waiting) before display. A reload during uploads therefore keeps the waiting
                // label instead of falling back to 0.
                works = worksDataManager.getDraftList();

                for (int i = 0; i < works.size(); ++i) {
                    Draft d = (Draft) works.get(i);
                    if (uploadPresenter.isWaiting(d.getSlideCode())) {
                        d.uploadStatus = 2;
                    }

                    LogUtil.debug("DraftFragment", "refreshDataListener, type = " + this.type + ", i = " + i + ", work = " + d);
                }
                break;
            case 1:
                // Uploaded works get the same waiting mark, but only Video rows; other Slide rows
                // keep their stored status.
                works = worksDataManager.getUploadedWorks();

                for (int i = 0; i < works.size(); ++i) {
                    Slide w = (Slide) works.get(i);
                    if (w instanceof Video) {
                        Video v = (Video) w;
                        if (uploadPresenter.isWaiting(v.getSlideCode())) {
                            v.uploadStatus = 2;
                        }
                    }

                    LogUtil.debug("DraftFragment", "refreshDataListener, type = " + this.type + ", i = " + i);
                }
                break;
            case 2:
                // Local-only works follow the same waiting rule as type 1.
                works = worksDataManager.getLocalOnlyWorks();

                for (int i = 0; i < works.size(); ++i) {
                    Slide w = (Slide) works.get(i);
                    if (w instanceof Video) {
                        Video v = (Video) w;
                        if (uploadPresenter.isWaiting(v.getSlideCode())) {
                            v.uploadStatus = 2;
                        }
                    }

                    LogUtil.debug("DraftFragment", "refreshDataListener, type = " + this.type + ", i = " + i);
                }
                break;
        }

        // The list shown is whatever removeInvalidFiles returns for the collected works, not the
        // raw query result.
        return worksDataManager.removeInvalidFiles(works);
    }

    /**
     * 初始化控制器等
     */
    public final void initPresenters() {
        // The order matters here. The controller needs the type read in onCreate, the upload
        // listener must exist before it is registered, and the handler must exist before
        // onViewCreated starts the first load.
        worksDataManager = new WorksManager();
        workActionPresenter = new WorkMenuController(getActivity(), this, type);
        // The upload presenter is a shared instance. This fragment's listener is added here and
        // removed again in onDestroy.
        uploadPresenter = LocalAndDraftUploadPresenter.sInstance;
        createUploadListener();
        uploadPresenter.addListener(uploadListener);
        refreshHandler = new RefreshHandler(this);
    }

    /**
     * 创建上传监听
     */
    public final void createUploadListener() {
        // Each callback looks up rows by slide code in the adapter's current list, updates the
        // matching row objects in place, then posts a single-row refresh through refreshHandler.
        // When several rows share a code, all of them are updated but index ends at the last
        // match, so only that row is redrawn.
        uploadListener = new DownloadProgressListener() {
            // Marks the row as uploading (1) with the reported percentage, which onBindViewHolder
            // shows as, for example, "45%".
            @Override
            public void onProgress(final String slideCode, final int progress) {
                List<Works> works = adapter.getWorks();
                int index = -1;
                for (Works w : works) {
                    if (w instanceof Slide) {
                        Slide ww = (Slide) w;
                        if (ww.getSlideCode().equals(slideCode)) {
                            index = works.indexOf(w);
                            ww.uploadStatus = 1;
                            ww.progress = progress;
                        }
                    } else if (w instanceof Draft) {
                        Draft dw = (Draft) w;
                        if (dw.getSlideCode().equals(slideCode)) {
                            index = works.indexOf(w);
                            dw.uploadStatus = 1;
                            dw.progress = progress;
                        }
                    }
                }
                final int finalIndex = index;
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The index was computed before posting. The bounds check skips the
                        // refresh when the list has shrunk since then or no row matched, which
                        // leaves index at -1.
                        if (finalIndex >= 0 && finalIndex < adapter.getWorks().size()) {
                            adapter.notifyItemChanged(finalIndex);
                        }
                    }
                });
            }

            // On success, status and progress return to 0 and the cloud flag is set and saved, so
            // the row reads as uploaded. Among Slide rows only Video ones are updated.
            @Override
            public void onSuccess(final String slideCode) {
                List<Works> works = adapter.getWorks();
                int index = -1;
                for (Works w : works) {
                    if (w instanceof Slide) {
                        if (w instanceof Video) {
                            Video ww = (Video) w;
                            if (ww.getSlideCode().equals(slideCode)) {
                                index = works.indexOf(w);
                                ww.uploadStatus = 0;
                                ww.progress = 0;
                                // Saving here keeps the uploaded label after reloads without
                                // waiting for the next display-info response.
                                ww.setUploadedCloudStorage(true);
                                VideoDao.getInstance().createOrUpdateVideo(ww);
                            }
                        }
                    } else if (w instanceof Draft) {
                        Draft dw = (Draft) w;
                        if (dw.getSlideCode().equals(slideCode)) {
                            index = works.indexOf(w);
                            dw.uploadStatus = 0;
                            dw.progress = 0;
                            dw.setUploadedCloudStorage(true);
                            DraftDao.getInstance().createOrUpdate(dw);
                        }
                    }
                }
                final int finalIndex = index;
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is shown even when no row in this list matched the slide code.
                        ToastUtils2.showShortToast(getActivity(), getString(R.string.uploaded_over));
                        if (finalIndex >= 0 && finalIndex < adapter.getWorks().size()) {
                            adapter.notifyItemChanged(finalIndex);
                        }
                    }
                });
            }

            // A failure puts the row back to waiting (2) and leaves its progress value untouched.
            @Override
            public void onFailure(final String slideCode) {
                List<Works> works = adapter.getWorks();
                int index = -1;
                for (Works w : works) {
                    if (w instanceof Slide) {
                        Slide ww = (Slide) w;
                        if (ww.getSlideCode().equals(slideCode)) {
                            index = works.indexOf(w);
                            ww.uploadStatus = 2;
                        }
                    } else if (w instanceof Draft) {
                        Draft dw = (Draft) w;
                        if (dw.getSlideCode().equals(slideCode)) {
                            index = works.indexOf(w);
                            dw.uploadStatus = 2;
                        }
                    }
                }
                final int finalIndex = index;
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalIndex >= 0 && finalIndex < adapter.getWorks().size()) {
                            adapter.notifyItemChanged(finalIndex);
                        }
                    }
                });
            }

            // A start marks the row uploading (1) and resets its progress to 0.
            @Override
            public void onStart(final String slideCode) {
                List<Works> works = adapter.getWorks();
                int index = -1;
                for (Works w : works) {
                    if (w instanceof Slide) {
                        Slide ww = (Slide) w;
                        if (ww.getSlideCode().equals(slideCode)) {
                            index = works.indexOf(w);
                            ww.uploadStatus = 1;
                            ww.progress = 0;
                        }
                    } else if (w instanceof Draft) {
                        Draft dw = (Draft) w;
                        if (dw.getSlideCode().equals(slideCode)) {
                            index = works.indexOf(w);
                            dw.uploadStatus = 1;
                            dw.progress = 0;
                        }
                    }
                }
                final int finalIndex = index;
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalIndex >= 0 && finalIndex < adapter.getWorks().size()) {
                            adapter.notifyItemChanged(finalIndex);
                        }
                    }
                });
            }

            // An error returns the row to no status (0) and shows the presenter's message in a
            // toast.
            @Override
            public void onError(final String slideCode, final String msg) {
                List<Works> works = adapter.getWorks();
                int index = -1;
                for (Works w : works) {
                    if (w instanceof Slide) {
                        Slide ww = (Slide) w;
                        if (ww.getSlideCode().equals(slideCode)) {
                            index = works.indexOf(w);
                            ww.uploadStatus = 0;
                            ww.progress = 0;
                        }
                    } else if (w instanceof Draft) {
                        Draft dw = (Draft) w;
                        if (dw.getSlideCode().equals(slideCode)) {
                            index = works.indexOf(w);
                            dw.uploadStatus = 0;
                            dw.progress = 0;
                        }
                    }
                }
                final int finalIndex = index;
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.showShortToast(getActivity(), msg);
                        if (finalIndex >= 0 && finalIndex < adapter.getWorks().size()) {
                            adapter.notifyItemChanged(finalIndex);
                        }
                    }
                });
            }
        };
    }

    public final void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_works);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        blankView = (BlankView) view.findViewById(R.id.blankView);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        // Cancel sets the flag so pending stages stop, clears the rendezvous flags and progress,
        // hides the overlay, and cancels a running join or body download. A recorder that is
        // already rendering is not stopped here; renderWithConfig and mergeVideos check the flag
        // later.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                resetState();
                progressContainer.setVisibility(View.GONE);
                progressText.setText("0");
                if (null != videoJoiner) {
                    videoJoiner.cancel();
                }
                if (null != videoDownloader) {
                    videoDownloader.cancel();
                }
            }
        });
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        progressContainer = (RelativeLayout) view.findViewById(R.id.progress_container);
        // An empty click listener makes the progress overlay clickable, so taps on it are consumed
        // instead of reaching the views underneath.
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The adapter starts with an empty list; rows appear when loadWorksAsync delivers a
        // result.
        adapter = new WorksAdapter();
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here for UpdateEvent and unregistered in onDestroy, so the pairing follows
        // the fragment's create and destroy.
        EventBus.getDefault().register(this);

        // Without arguments, type stays 0 and the fragment shows drafts.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound first so the adapter exists before the upload listener is registered and
        // can call into it.
        View view = inflater.inflate(R.layout.activity_draft, container, false);
        initViews(view);
        initPresenters();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the controller can finish actions it started from a row menu.
        workActionPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUpdate(Slide work) {
        // Finds the row by equality in the adapter's list and redraws only that row.
        adapter.notifyItemChanged(adapter.works.indexOf(work));
    }

    @Override
    public void onDelete(Works work) {
        // After the row is removed, a DraftDeletedEvent carrying an empty string goes to other
        // EventBus subscribers, and the blank view is toggled to match the rows that remain.
        adapter.removeWork(work);
        EventBus.getDefault().post(new DraftDeletedEvent(""));

        if (ValidationUtils.isCollectionNotEmpty(adapter.works)) {
            blankView.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.VISIBLE);
            blankView.showEmpty(
                    PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.local_none),
                    true);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown stops every export stage that could still call back. The joiner is cancelled
        // and loses its listener, the body download is cancelled, and the recorder is detached,
        // cancelled and destroyed. After that, EventBus, the controller listener, queued handler
        // messages and the shared upload listener are released.
        super.onDestroy();
        resetState();
        if (null != videoJoiner) {
            videoJoiner.cancel();
            videoJoiner.setVideoJoinerListener(null);
        }
        if (null != videoDownloader) {
            videoDownloader.cancel();
        }
        if (null != recorder) {
            recorder.setListener(null);
            recorder.cancel();
            recorder.__destroy__();
        }
        EventBus.getDefault().unregister(this);

        if (workActionPresenter != null) {
            workActionPresenter.detachListener();
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);// 移除全部的消息
        }
        if (uploadPresenter != null) {
            uploadPresenter.removeListener(uploadListener);
        }
        uploadListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first load starts once the view exists; later reloads come from UpdateEvent.
        super.onViewCreated(view, savedInstanceState);
        // 加载视频
        loadWorksAsync(type);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateEvent event) {
        // Reloads only while the base class marks the page visible. A hidden page keeps its
        // current list until something else reloads it.
        if (userVisible) {
            loadWorksAsync(type);
        }
    }

    /**
     * Scans the last online-state response for the first entry with this server id and returns its
     * deleted flag. It returns false when no response has arrived or no entry matches.
     */
    public final boolean isDeleted(String idInServer) {
        if (ValidationUtils.isCollectionEmpty(onlineStateList)) {
            return false;
        }
        for (int i = 0; i < onlineStateList.size(); i++) {
            if (TextUtils.equals(onlineStateList.get(i).video_id, idInServer)) {
                return onlineStateList.get(i).is_deleted;
            }
        }
        return false;
    }

    /**
     * Same lookup as isDeleted, returning the entry's storage value, or null when nothing is
     * known.
     */
    public final String getStoragePath(String idInServer) {
        if (ValidationUtils.isCollectionEmpty(onlineStateList)) {
            return null;
        }
        for (int i = 0; i < onlineStateList.size(); i++) {
            if (TextUtils.equals(onlineStateList.get(i).video_id, idInServer)) {
                return onlineStateList.get(i).storage;
            }
        }
        return null;
    }

    /**
     * Binds a list that may hold both Slide and Draft objects. Which labels and image loaders
     * apply depends on the row's class as well as the fragment's type.
     */
    public class WorksAdapter extends RecyclerView.Adapter {
        public List<Works> works = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates item_work whatever its class; onBindViewHolder decides what each
            // row shows.
            View v = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_work, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The holder's listener is pointed at this row on every bind, because holders are
            // recycled across positions.
            Works work = works.get(position);
            ViewHolder h = (ViewHolder) holder;
            h.clickListener.setWork(work);
            // Type 1 rows show the badge and the share label, and other types hide the badge and
            // use R.string.abc_purchase. For Slide rows in type 1, the badge is then decided again
            // by the server's deleted flag.
            if (type == 1) {
                h.badgeView.setVisibility(View.VISIBLE);
                h.actionButton.setText(R.string.share);
            } else {
                h.badgeView.setVisibility(View.GONE);
                h.actionButton.setText(R.string.abc_purchase);
            }
            if (work instanceof Slide) {
                Slide slide = (Slide) work;

                if (type == 1) {
                    if (isDeleted(slide.getIdInServer() + "")) {
                        h.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        h.badgeView.setVisibility(View.GONE);
                    }
                }

                Date createDate = slide.getCreatedAt();
                // 如果创建时间是空，那么就用文件的修改时间
                if (null == createDate) {
                    // The fallback uses the file path the works manager reports for this slide. A
                    // missing or empty path, or a file that does not exist, leaves the date null.
                    String filePath = worksDataManager.getValidFilePath(slide);
                    if (!TextUtils.isEmpty(filePath)) {
                        File f = new File(filePath);
                        if (f.exists()) {
                            createDate = new Date(f.lastModified());
                        }
                    }
                }

                // The yyyy-MM-dd text has its dashes replaced, so the date shows year, month and
                // day separated by slashes.
                h.dateView.setText(DateUtils.formatDateWithPattern(createDate, "yyyy-MM-dd").replace("-", "/"));

                // A remote logo URL takes priority; otherwise the stored local logo path is loaded
                // relative to the external directory.
                if (ValidationUtils.isStringNotEmpty(slide.getLogoUrl())) {
                    ImageLoader.loadImageWithCrossFade(DraftFragment.this.getContext(), slide.getLogoUrl(), R.drawable.placeholder_video, h.thumbnail);
                } else {
                    ImageLoader.loadImageConcatenated(DraftFragment.this.getContext(), AppConfig.externalDir, slide.getLogoPath(), R.drawable.placeholder_video, h.thumbnail);
                }

                // Works without a name show the generic video label.
                h.titleView.setText(ValidationUtils.isStringNotEmpty(slide.getName()) ? slide.getName() : MyApplication.getToString(R.string.video));
                /*uploadStatus 0:无状态，1：正在上传中，2: 等待上传*/
                switch (slide.uploadStatus) {
                    case 0:
                        // In status 0 only Video rows set the uploaded or upload-again label,
                        // based on their cloud flag, and a null flag counts as not uploaded.
                        if (slide instanceof Video) {
                            Video video = (Video) slide;
                            if (video.getUploadedCloudStorage() != null &&
                                    video.getUploadedCloudStorage()) {
                                h.uploadStatusView.setText(R.string.uploaded_3);
                            } else {
                                h.uploadStatusView.setText(R.string.upload_again);
                            }
                        }
                        // No progress text is shown in status 0.
                        h.progressView.setVisibility(View.GONE);
                        break;
                    case 1:
                        h.progressView.setVisibility(View.VISIBLE);
                        // Status 1 shows the percentage the upload listener stored, for example 45
                        // as "45%".
                        h.progressView.setText(slide.progress + "%");
                        break;
                    case 2:
                        h.progressView.setVisibility(View.VISIBLE);
                        // Status 2 shows a fixed waiting text instead of a number.
                        h.progressView.setText("等待中");
                        break;
                }
            } else if (work instanceof Draft) {

                Draft draft = (Draft) work;
                // Drafts are dated by save time rather than creation time, with the same file-time
                // fallback as slides.
                Date saveDate = draft.getSavedAt();
                // 如果草稿保存时间是空，那么就用文件的修改时间
                if (null == saveDate) {
                    String filePath = worksDataManager.getValidFilePath(draft);
                    if (!TextUtils.isEmpty(filePath)) {
                        File f = new File(filePath);
                        if (f.exists()) {
                            saveDate = new Date(f.lastModified());
                        }
                    }
                }
                h.dateView.setText(DateUtils.formatDateWithPattern(saveDate, "yyyy-MM-dd").replace("-", "/"));
                String url = draft.getLogoPath();
                // Draft logos live in one field. A value starting with "http" loads as a URL;
                // anything else, including an empty value, loads as a path under the external
                // directory.
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    ImageLoader.loadImageWithDefaults(DraftFragment.this.getContext(), url, R.drawable.placeholder_video, h.thumbnail);
                } else {
                    ImageLoader.loadImageConcatenated(DraftFragment.this.getContext(), AppConfig.externalDir, url, R.drawable.placeholder_video, h.thumbnail);
                }

                h.titleView.setText(ValidationUtils.isStringNotEmpty(draft.getName()) ? draft.getName() : MyApplication.getToString(R.string.video));
                LogUtil.debug("DraftFragment", "onBindViewHolder, draft.uploadStatus = " + draft.uploadStatus);

                /*uploadStatus 0:无状态，1：正在上传中，2: 等待上传*/
                switch (draft.uploadStatus) {
                    case 0:
                        // Same labels as for videos, with a null flag treated as not uploaded.
                        if (draft.getUploadedCloudStorage() != null &&
                                draft.getUploadedCloudStorage()) {
                            h.uploadStatusView.setText(R.string.uploaded_3);
                        } else {
                            h.uploadStatusView.setText(R.string.upload_again);
                        }
                        h.progressView.setVisibility(View.GONE);
                        break;
                    case 1:
                        h.progressView.setVisibility(View.VISIBLE);
                        h.progressView.setText(draft.progress + "%");
                        break;
                    case 2:
                        h.progressView.setVisibility(View.VISIBLE);
                        h.progressView.setText("等待中");
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return works == null ? 0 : works.size();
        }

        public List<Works> getWorks() {
            return works;
        }

        /**
         * Keeps the caller's list object itself rather than a copy, so later changes to it show up
         * here. Every call redraws the whole list.
         */
        public void setWorks(List<Works> works) {
            this.works = works;
            notifyDataSetChanged();
        }

        /**
         * Removes by equality; a null work or one not in the list does nothing. The removal notice
         * is sent before the list changes, followed by a one-item refresh at the same position.
         */
        public void removeWork(Works work) {
            if (work != null) {
                int position = works.indexOf(work);
                if (position != -1) {
                    notifyItemRemoved(position);
                    works.remove(work);
                    notifyItemRangeChanged(position, 1);
                }
            }
        }

        /**
         * Each holder owns one WorkClickListener shared by its five clickable views; onClick tells
         * them apart by view id.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;
            public TextView titleView;
            public TextView badgeView;
            public TextView dateView;
            public TextView uploadStatusView;
            public TextView progressView;
            public TextView actionButton;
            public TextView menuButton;

            public LinearLayout uploadButton, editButton;
            public WorkClickListener clickListener;

            public ViewHolder(View itemView) {
                super(itemView);
                badgeView = ((TextView) itemView.findViewById(R.id.tv_badge));
                thumbnail = (ImageView) itemView.findViewById(R.id.image);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                dateView = (TextView) itemView.findViewById(R.id.tv_date);
                uploadButton = (LinearLayout) itemView.findViewById(R.id.upload_btn);
                actionButton = (TextView) itemView.findViewById(R.id.tv_action);
                menuButton = (TextView) itemView.findViewById(R.id.tv_menu);
                uploadStatusView = (TextView) itemView.findViewById(R.id.tv_upload_status);
                progressView = (TextView) itemView.findViewById(R.id.tv_upload_progress);
                editButton = (LinearLayout) itemView.findViewById(R.id.edit_btn);
                clickListener = new WorkClickListener();
                uploadButton.setOnClickListener(clickListener);
                thumbnail.setOnClickListener(clickListener);
                actionButton.setOnClickListener(clickListener);
                menuButton.setOnClickListener(clickListener);
                editButton.setOnClickListener(clickListener);
            }
        }

        /**
         * Carries the row bound last. Every tap first hands that row to the menu controller, so
         * whatever action follows applies to it.
         */
        public class WorkClickListener implements View.OnClickListener {
            public Works work;

            @Override
            public void onClick(View v) {

                workActionPresenter.setWorks(this.work);

                // When the floating-window check returns true, the tap stops here, after the row
                // has already been handed to the controller.
                if (ShowActivityCheckManger.INS.checkFloatWindowState()) {
                    return;
                }

                switch (v.getId()) {
                    // Upload button: a row that is currently uploading gets a toast, otherwise a
                    // menu opens. A Video with a server id gets the export menu when the display
                    // settings set honor_header or honor_tail to 1; every other row gets the plain
                    // menu.
                    case R.id.upload_btn:
                        StatUtil.onEvent(52104010);
                        if (type == 0) {
                            if (uploadPresenter.isUpLoading(((Draft) work).getSlideCode())) {
                                ToastUtils2.showShortToast(getActivity(), getString(R.string.uploading_drop_again));
                                return;
                            }
                        } else if (type == 1 || type == 2) {
                            // Types 1 and 2 cast to Slide; any other type value skips the
                            // in-progress check.
                            if (uploadPresenter.isUpLoading(((Slide) work).getSlideCode())) {
                                ToastUtils2.showShortToast(getActivity(), getString(R.string.uploading_drop_again));
                                return;
                            }
                        }

                        // For Slide rows, the deleted flag and storage value come from the
                        // online-state list; Draft rows pass false and null.
                        boolean isDeleted = false;
                        String storagePath = null;
                        if (work instanceof Slide) {
                            isDeleted = isDeleted(((Slide) work).getIdInServer() + "");
                            storagePath = getStoragePath(((Slide) work).getIdInServer() + "");
                        }
                        if (displayInfo != null && (displayInfo.honor_header == 1 || displayInfo.honor_tail == 1) && work instanceof Slide && work instanceof Video && ((Video) work).getIdInServer() != null) {
                            // Picking a video in the export menu stores it and asks for storage
                            // permission. A grant then starts fetchHonorPiece and the export.
                            workActionPresenter.showVideoMenu(1, isDeleted, storagePath, new MenuCallback() {
                                @Override
                                public void onVideoSelected(@NonNull Video v) {
                                    video = v;
                                    requestStoragePermission();
                                }
                            });
                        } else {
                            workActionPresenter.showMenuFor(1, isDeleted, storagePath);
                        }
                        // The click event is recorded only for Videos with a server id.
                        // honor_header and honor_tail are reported as "0" when no display settings
                        // were loaded.
                        if (work instanceof Slide && work instanceof Video && ((Video) work).getIdInServer() != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("video_id", ((Video) work).getIdInServer() + "");
                            map.put("page_type", "draft");
                            map.put("button_type", "download");
                            if (displayInfo != null) {
                                map.put("honor_header", displayInfo.honor_header + "");
                                map.put("honor_tail", displayInfo.honor_tail + "");
                            } else {
                                map.put("honor_header", "0");
                                map.put("honor_tail", "0");
                            }
                            StatUtil.onStringIdEvent("button_click", map);
                        }
                        break;
                    // The thumbnail and the action text both open the work, after a null check and
                    // the same in-progress upload refusal.
                    case R.id.image:
                    case R.id.tv_action:

                        if (null == work) {
                            ToastUtils2.showShortToast("当前网络数据异常，请退出并检查网络后重试");
                            return;
                        }

                        // Type 0 casts to Draft and every other type to Slide, matching what
                        // queryWorks loads.
                        if (type == 0) {
                            if (uploadPresenter.isUpLoading(((Draft) work).getSlideCode())) {
                                ToastUtils2.showShortToast(getActivity(), getString(R.string.uploading_drop_again));
                                return;
                            }
                        } else {
                            if (uploadPresenter.isUpLoading(((Slide) work).getSlideCode())) {
                                ToastUtils2.showShortToast(getActivity(), getString(R.string.uploading_drop_again));
                                return;
                            }
                        }

                        workActionPresenter.openWork();
                        StatUtil.onEvent(20005);
                        StatUtil.onEvent(10001);
                        HashMap<String, String> paramsTag = new HashMap<>();
                        // The event is tagged with the place name the controller reports.
                        paramsTag.put("type", workActionPresenter.getPlaceName());
                        StatUtil.onEvent(52104011, paramsTag);
                        break;
                    case R.id.tv_share:
                        if (type != 0) {
                            workActionPresenter.shareWork();
                            StatUtil.onEvent(52104030);
                        }
                        break;
                    // The menu view starts a cloud upload. The tap is ignored when the view is not
                    // visible or the host activity is gone or finishing. It stops with an offline
                    // message when the activity's mStatus is 0, 3 or 5, each value with its own
                    // message.
                    case R.id.tv_menu:
                        if (v.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The cast requires the host to be LocalAndDraftActivity.
                        switch (((LocalAndDraftActivity) activity).mStatus) {
                            case 0:
                                ToastUtils2.showShortToast(getContext(), getString(R.string.server_offline));
                                return;
                            case 3:
                                ToastUtils2.showShortToast(getContext(), getString(R.string.server_offline_2));
                                return;
                            case 5:
                                ToastUtils2.showShortToast(getContext(), getString(R.string.server_offline_3));
                                return;
                        }

                        if (null == work) {
                            ToastUtils2.showShortToast("当前网络数据异常，请退出并检查网络后重试");
                            return;
                        }

                        // Off mobile data the upload starts at once; on mobile data a
                        // single-button dialog must be confirmed first. In both paths only rows in
                        // status 0 go on, a size event is reported, and rows already flagged as
                        // uploaded only get a toast.
                        if (!NetworkUtils.isMobileData()) {
                            StatUtil.onEvent(52104012);
                            if (type == 0) {
                                if (((Draft) work).uploadStatus == 0) {
                                    reportDraftSize();
                                    if (((Draft) work).getUploadedCloudStorage() != null &&
                                            ((Draft) work).getUploadedCloudStorage()) {
                                        ToastUtils2.showShortToast(getString(R.string.uploaded_3));
                                    } else {
                                        uploadPresenter.uploadLocalDraft((Draft) work);
                                    }
                                }
                            } else {
                                // Non-draft types cast to Video here, so this path expects lists 1
                                // and 2 to hold Video rows.
                                if (((Video) work).uploadStatus == 0) {
                                    reportVideoSize();
                                    if (((Video) work).getUploadedCloudStorage() != null &&
                                            ((Video) work).getUploadedCloudStorage()) {
                                        ToastUtils2.showShortToast(getString(R.string.uploaded_3));
                                    } else {
                                        uploadPresenter.uploadLocalWork((Video) work);
                                    }
                                }
                            }
                        } else {
                            // onCancel does nothing, so dismissing the dialog leaves the row
                            // unchanged.
                            CommonDialog.showSingleButton(getActivity(), getString(R.string.without_wifi_tips),
                                    new CommonDialog.ActionListener() {

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm() {
                                            if (type == 0) {
                                                // Confirming applies the same rules as the direct
                                                // path above.
                                                if (((Draft) work).uploadStatus == 0) {
                                                    reportDraftSize();
                                                    if (((Draft) work).getUploadedCloudStorage() != null &&
                                                            ((Draft) work).getUploadedCloudStorage()) {
                                                        ToastUtils2.showShortToast(getString(R.string.uploaded_3));
                                                    } else {
                                                        uploadPresenter.uploadLocalDraft((Draft) work);
                                                    }
                                                }
                                            } else {
                                                if (((Video) work).uploadStatus == 0) {
                                                    reportVideoSize();
                                                    if (((Video) work).getUploadedCloudStorage() != null &&
                                                            ((Video) work).getUploadedCloudStorage()) {
                                                        ToastUtils2.showShortToast(getString(R.string.uploaded_3));
                                                    } else {
                                                        uploadPresenter.uploadLocalWork((Video) work);
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                        break;
                    case R.id.edit_btn:
                        // Local-only rows open the preview activity with the slide as an extra,
                        // and other types open the work through the controller. The click event is
                        // recorded in both cases.
                        if (type == 2) {
                            workActionPresenter.setWorks(this.work);
                            if (work instanceof Slide) {
                                Intent intent = new Intent(getContext(), LocalSlidePreviewActivity.class);
                                intent.putExtra("slide", (Slide) work);
                                DraftFragment.this.getContext().startActivity(intent);
                            }
                        } else {
                            workActionPresenter.openWork();
                            StatUtil.onEvent(10002);
                        }
                        HashMap<String, String> paramsTag1 = new HashMap<>();
                        paramsTag1.put("type", workActionPresenter.getPlaceName());
                        StatUtil.onEvent(52104011, paramsTag1);
                        break;
                }
            }

            /**
             * Reports a draft's size as the config file, or the ser file when the config is
             * missing, plus the logo. Any exception is logged and no event is sent.
             */
            public final void reportDraftSize() {
                try {
                    HashMap<String, String> paramsTag = new HashMap<>();
                    String draftPath = ((Draft) work).getConfigPath();
                    String sereaPath = ((Draft) work).getSerPath();
                    String logoPath = ((Draft) work).getLogoPath();
                    // The stored paths go through stripBasePrefix before they are used as file
                    // paths.
                    final String finalDraftZipPath = FilePathUtil.stripBasePrefix(draftPath);
                    final String finalSereaZipPath = FilePathUtil.stripBasePrefix(sereaPath);
                    final String finalLogoZipPath = FilePathUtil.stripBasePrefix(logoPath);
                    File draftZip = new File(finalDraftZipPath);
                    File sereaZip = new File(finalSereaZipPath);
                    // File.length gives 0 for a missing file. For example, a missing config, a
                    // 2000-byte ser file and a 500-byte logo report 2500.
                    if (!draftZip.exists()) {
                        draftZip = sereaZip;
                    }
                    File logoZip = new File(finalLogoZipPath);
                    // The reported value is the byte total as a string.
                    paramsTag.put("file_size", (draftZip.length() + logoZip.length()) + "");
                    StatUtil.onEvent(51802016, paramsTag);
                } catch (Exception e) {
                    LogUtil.error(e);
                }
            }

            /**
             * Reports a video's size as the mp4 file plus its logo, with missing files counting 0;
             * exceptions are logged and skip the event.
             */
            public final void reportVideoSize() {
                try {
                    HashMap<String, String> paramsTag = new HashMap<>();
                    String videoPath = ((Video) work).getMp4Path();
                    String logoPath = ((Video) work).getLogoPath();
                    final String finalVideoPath = FilePathUtil.stripBasePrefix(videoPath);
                    final String finalLogoZipPath = FilePathUtil.stripBasePrefix(logoPath);
                    File videoZip = new File(finalVideoPath);
                    File logoZip = new File(finalLogoZipPath);
                    paramsTag.put("file_size", (videoZip.length() + logoZip.length()) + "");
                    StatUtil.onEvent(51802015, paramsTag);
                } catch (Exception e) {
                    LogUtil.error(e);
                }
            }

            public void setWork(Works work) {
                this.work = work;
            }
        }
    }

    /**
     * Listener for the body download started by startDownloadSegment. onStop marks the body as
     * done and either merges or leaves the merge to a render listener that is still running, and
     * onSeek updates the shown percentage.
     */
    public PlaybackListener downloadCallback = new PlaybackListener() {
        @Override
        public void onStart() {
            ToastUtils2.showShortToast("下载失败");
            resetState();
            progressContainer.setVisibility(View.GONE);
        }

        @Override
        public void onStop() {
            // The body counts as complete: the progress base becomes 80, and allDone lets a render
            // listener that finishes later start the merge.
            progress = 80;
            allDone = true;
            if (null != honorPieceInfo) {
                // The branch follows which clips were rendered. With both header and tail
                // backgrounds it waits for the tail, which renders after the header; with only a
                // header it waits for the header; with only a tail it waits for the tail. If the
                // needed clip is not finished, nothing happens here and that clip's listener
                // merges later; clearing the flags before merging stops the other side from
                // merging again.
                if (honorPieceInfo.getHeader() != null
                        && honorPieceInfo.getHeader().getBackground() != null
                        && honorPieceInfo.getTail() != null
                        && honorPieceInfo.getTail().getBackground() != null) {
                    LogUtil.debug("DraftFragment", "tailSuccess:" + tailDone);
                    if (tailDone) {
                        tailDone = false;
                        allDone = false;
                        mergeVideos();
                    }
                } else if (honorPieceInfo.getHeader() != null
                        && honorPieceInfo.getHeader().getBackground() != null) {
                    LogUtil.debug("DraftFragment", "headerSuccess:" + tailDone);
                    if (headerDone) {
                        headerDone = false;
                        allDone = false;
                        mergeVideos();
                    }
                } else if (honorPieceInfo.getTail() != null
                        && honorPieceInfo.getTail().getBackground() != null) {
                    LogUtil.debug("DraftFragment", "tailSuccess2:" + tailDone);
                    if (tailDone) {
                        allDone = false;
                        tailDone = false;
                        mergeVideos();
                    }
                } else {
                    // With no backgrounds nothing renders, so the merge runs at once.
                    mergeVideos();
                }
            }
        }

        @Override
        public void onSeek(long pos) {
            // The download position is scaled into a 70-point band above the base; pos 50 with
            // base 10 shows 45.
            int percent = (int) (pos * 70 / 100);
            progressText.setText(percent + progress + "");
        }
    };

    /**
     * Clears the rendezvous flags and the progress base. cancelled is left alone: the cancel
     * button sets it and fetchHonorPiece clears it.
     */
    public final void resetState() {
        tailDone = false;
        headerDone = false;
        allDone = false;
        progress = 0;
    }

    /**
     * Calls Renderer.setup before building the arguments, then fixes the encode settings (800000
     * bitrate, veryfast preset, 4 threads, Main profile at level 4, 44100 Hz audio with 4096-sized
     * buffers). Audio, resource and work directories all point at the external directory.
     */
    public final ArgumentSet buildRenderArguments() {
        Renderer.setup();

        ArgumentSet args = new ArgumentSet().init();
        args.setDecodeDevice(0);
        args.setEncodeDevice(0);
        args.setBitrate(800000);
        args.setEncodePreset("veryfast");
        args.setEncodeThread(4);
        args.setVideoEncodeProfile("Main");
        args.setVideoEncodeLevel("4");
        args.setAudioSampleRate(44100);
        args.setAudioPreviewBufferSize(4096);
        args.setAudioEncodeInputSize(4096);

        args.setAudioDir(AppConfig.externalDir);
        args.setResDir(AppConfig.externalDir);
        args.setWorkDir(AppConfig.externalDir);
        return args;
    }

    /**
     * Delegates to albumPresenter.downloadToResource. albumPresenter must already exist, which
     * fetchHonorPiece ensures before it builds any task.
     */
    private Boolean checkSourceMatch(String url, String path) throws Exception {
        return albumPresenter.downloadToResource(url, path);
    }

    /**
     * fromCallable defers the download until subscription, so tasks built in a loop run only when
     * concat reaches them, one at a time; a thrown exception becomes an error signal.
     */
    public final Observable<Boolean> createDownloadObservable(final String srcUrl, final String path) {
        return Observable.fromCallable(() -> checkSourceMatch(srcUrl, path));
    }

    /**
     * Renders one clip from a JSON config. A header goes to draftPath and a tail to tailPath, each
     * with a temporary output next to it: "x.mp4" becomes "x0_.mp4", and every ".mp4" in the path
     * is replaced. Parent folders for both files are created first.
     */
    public final void renderWithConfig(String config, boolean isHeader) {
        String srcPath;
        if (isHeader) {
            srcPath = draftPath;
        } else {
            srcPath = tailPath;
        }
        String tmpPath = srcPath.replace(".mp4", "0_.mp4");
        FileUtil.mkParentDir(srcPath);
        FileUtil.mkParentDir(tmpPath);

        ArgumentSet args = buildRenderArguments();
        args.setOutput(srcPath);
        args.setTmpOutput(tmpPath);
        // 应该是原视频的宽和高
        if (null != video) {
            args.setHeight(video.getMp4Height());
            args.setWidth(video.getMp4Width());
        }

        HonorRenderContext honorRenderContext = new HonorRenderContext().init(args);

        // The parsed JSON is released right after updateUserConfig; nothing below reads it.
        JsonValue json = JsonValue.parse(config);
        honorRenderContext.updateUserConfig(json);
        json.__destroy__();

        // Any earlier recorder is released before it is replaced. onDestroy tears down the most
        // recent one.
        if (null != this.recorder) {
            final Recorder oldRecorder = this.recorder;
            oldRecorder.setListener(null);
            // Cancel and destroy are posted to the UI handler rather than run inline. When a
            // header's finish callback starts the tail render, the header recorder is therefore
            // not torn down inside its own callback.
            MyApplication.getUiHandler().post(() -> {
                oldRecorder.cancel();
                oldRecorder.__destroy__();
            });
        }
        this.recorder = new FFMpegRecorder().init(honorRenderContext);
        // The listener decides what follows: a finished header may start the tail, and a finished
        // tail may start the merge.
        if (isHeader) {
            LogUtil.debug("DraftFragment", "生成片头");
            this.recorder.setListener(headerListener);
        } else {
            LogUtil.debug("DraftFragment", "生成片尾");
            this.recorder.setListener(tailListener);
        }
        // A cancelled export creates the recorder but never starts it.
        if (!cancelled) {
            this.recorder.start();
        }
    }

    /**
     * When a tail background exists the tail renders next, so header and tail never render at the
     * same time. Otherwise the merge starts only if the body download has already stopped; if not,
     * downloadCallback merges later.
     */
    public Recorder.Listener headerListener = new Recorder.Listener() {
        @Override
        public void onRecordFinished(Recorder recorder, int totalDuration) {
            LogUtil.debug("DraftFragment", "生成片头成功");
            headerDone = true;
            if (honorPieceInfo != null && honorPieceInfo.getTail() != null && honorPieceInfo.getTail().getBackground() != null) {
                renderTail();
            } else {
                if (allDone) {
                    mergeVideos();
                }
            }
        }

        @Override
        public void onRecordProgress(Recorder recorder, int pos, int totalDuration) {
            LogUtil.debug("DraftFragment", "生成片头index: " + pos + ", total: " + totalDuration);
        }
    };

    /**
     * The tail is always the last render, so it merges only when the body download has already
     * stopped; otherwise downloadCallback.onStop merges when the body finishes.
     */
    public Recorder.Listener tailListener = new Recorder.Listener() {
        @Override
        public void onRecordFinished(Recorder recorder, int totalDuration) {
            tailDone = true;
            LogUtil.debug("DraftFragment", "生成片尾成功");
            if (allDone) {
                mergeVideos();
            }
        }

        @Override
        public void onRecordProgress(Recorder recorder, int pos, int totalDuration) {
            LogUtil.debug("DraftFragment", "生成片尾index: " + pos + ", total: " + totalDuration);
        }
    };

    /**
     * Builds a single-segment render config from the header background; without a header
     * background it does nothing. The size comes from json_conf's param: when param has no size,
     * 720 by 960 is used, and when json_conf or param is missing no size is set.
     */
    public final void renderHeader() {
        if (null != honorPieceInfo && honorPieceInfo.getHeader() != null && honorPieceInfo.getHeader().getBackground() != null) {
            HonorBackground hb = honorPieceInfo.getHeader().getBackground();
            HonorRenderBean honorRenderBean = new HonorRenderBean();

            if (hb.getJson_conf() != null && hb.getJson_conf().getParam() != null) {
                Size s = hb.getJson_conf().getParam().getSize();
                if (s != null) {
                    honorRenderBean.setSize(s);
                } else {
                    honorRenderBean.setSize(new Size(720, 960));
                }
            }
            List<HonorBackground> backgroundList = new ArrayList<>();
            backgroundList.add(honorPieceInfo.getHeader().getBackground());
            honorRenderBean.setSegments(backgroundList);
            renderWithConfig(JsonUtil.toJson(honorRenderBean), true);
        }
    }

    /**
     * Same as renderHeader but for the tail background, rendering to tailPath.
     */
    public final void renderTail() {
        if (null != honorPieceInfo && honorPieceInfo.getTail() != null && honorPieceInfo.getTail().getBackground() != null) {
            HonorBackground hb = honorPieceInfo.getTail().getBackground();
            HonorRenderBean honorRenderBean = new HonorRenderBean();

            if (hb.getJson_conf() != null && hb.getJson_conf().getParam() != null) {
                Size s = hb.getJson_conf().getParam().getSize();
                if (s != null) {
                    honorRenderBean.setSize(s);
                } else {
                    honorRenderBean.setSize(new Size(720, 960));
                }
            }

            List<HonorBackground> backgroundList = new ArrayList<>();
            backgroundList.add(honorPieceInfo.getTail().getBackground());
            honorRenderBean.setSegments(backgroundList);
            renderWithConfig(JsonUtil.toJson(honorRenderBean), false);
        }
    }

    /**
     * Joins whichever clips exist on disk, in header, body, tail order, into a new file under
     * DCIM/Camera named by the current time in milliseconds. It does nothing when cancelled or
     * when none of the files exist.
     */
    public final void mergeVideos() {
        if (cancelled) {
            return;
        }
        final List<String> paths = new ArrayList<>();
        File file = new File(draftPath);
        if (file.exists()) {
            paths.add(draftPath);
        }
        file = new File(tempPath);
        if (file.exists()) {
            paths.add(tempPath);
        }
        file = new File(tailPath);
        if (file.exists()) {
            paths.add(tailPath);
        }
        if (ValidationUtils.isCollectionNotEmpty(paths)) {
            final String outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                    "/Camera/" + String.valueOf(System.currentTimeMillis()) + ".mp4";
            // A single file needs no join: it is moved to the output path on the UI handler and a
            // media scan is requested. For example, with no header or tail backgrounds only the
            // body exists.
            if (paths.size() == 1) {
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progress = 100;
                        progressText.setText(progress + "");
                        progressContainer.setVisibility(View.GONE);
                        app.media5.CodecUtils.moveFile(paths.get(0), outputPath);
                        AppUtil.requestMediaScan(MyApplication.getAppContext(), outputPath);
                        ToastUtils2.showShortToast("下载成功");
                    }
                });
            } else {
                // The joiner falls back to the application context once the fragment is detached.
                if (getContext() != null) {
                    videoJoiner = new TXVideoJoiner(getContext());
                } else {
                    videoJoiner = new TXVideoJoiner(MyApplication.getAppContext());
                }

                videoJoiner.setVideoPathList(paths);
                videoJoiner.setVideoJoinerListener(new TXVideoJoiner.TXVideoJoinerListener() {
                    @Override
                    public void onJoinComplete(TXVideoEditConstants.TXJoinerResult result) {
                        // A null result or a nonzero retCode hides the overlay and reports
                        // failure, leaving the source files on disk.
                        if (result == null || result.retCode != 0) {
                            progressContainer.setVisibility(View.GONE);
                            ToastUtils2.showShortToast("下载失败");
                            return;
                        }
                        progress = 100;
                        progressText.setText(progress + "");
                        progressContainer.setVisibility(View.GONE);
                        AppUtil.requestMediaScan(MyApplication.getAppContext(), outputPath);
                        ToastUtils2.showShortToast("下载成功");
                        // The sources are deleted only after a successful join, on a background
                        // thread.
                        deleteFiles(paths);
                    }

                    @Override
                    public void onJoinProgress(float v) {
                        // Join progress fills the last 20 points above the base; with base 80 and
                        // v of 0.5 the text shows 90.
                        int percent = (int) (progress + v * 0.2 * 100.0);
                        progressText.setText(percent + "");
                    }
                });
                videoJoiner.joinVideo(3, outputPath);
            }
        }
    }

    /**
     * Deletes each existing path on a new thread and ignores the delete results.
     */
    public final void deleteFiles(final List<String> paths) {
        new Thread() {
            @Override
            public void run() {
                for (String item : paths) {
                    File file = new File(item);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }.start();
    }

    /**
     * Chooses the body source: mp4Url when it is set, otherwise cdn + "/" + mp4Path when both
     * exist. If neither is available, the empty url is still passed to startExport. With no
     * selected video no download starts, though a new task object still replaces videoDownloader.
     */
    public final void startDownloadSegment() {
        videoDownloader = new ExportTask();

        if (null != video) {
            String url = "";
            if (ValidationUtils.isStringNotEmpty(video.getMp4Url())) {
                url = video.getMp4Url();
            }
            if (ValidationUtils.isStringEmpty(url)) {
                if (ValidationUtils.isStringNotEmpty(video.getMp4Path()) && honorPieceInfo != null && honorPieceInfo.getCdn() != null) {
                    url = honorPieceInfo.getCdn() + "/" + video.getMp4Path();
                }
            }
            // Writes to tempPath and reports progress and completion through downloadCallback.
            videoDownloader.startExport(url, tempPath, downloadCallback);
        }
    }

    /**
     * Fetches the honor header/tail info for the selected video. The export pipeline is: download
     * honor resources sequentially (progress 10), render header then tail while the body downloads
     * in parallel (70-point band up to 80), then join (up to 100). The subscription is bound to
     * ON_DESTROY so callbacks stop once the fragment is destroyed. A null response data does
     * nothing, and an error shows a failure toast.
     */
    public final void fetchHonorPiece() {
        // Nothing happens until a video has been picked from the menu.
        if (null != video) {
            ApiClient.getInstance().getApiService().getSingleHonorVideoDetailRx(video.getIdInServer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                    .subscribe(new SingleObserver<BaseResponse<HonorPieceInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(BaseResponse<HonorPieceInfo> response) {
                            // Each new export resets the flags and progress and shows the overlay
                            // at 0.
                            if (null != response.data) {
                                resetState();
                                progress = 0;
                                progressContainer.setVisibility(View.VISIBLE);
                                progressText.setText(progress + "");
                                /* 1 部分荣耀栏目下载任务 */
                                final List<Observable<Boolean>> tasks = new ArrayList<>();
                                if (null == albumPresenter) {
                                    albumPresenter = new DownloadPresenter();
                                }
                                // Stored before any task runs, because the render steps and
                                // downloadCallback read it.
                                honorPieceInfo = response.data;
                                // A new export clears any earlier cancel.
                                cancelled = false;
                                // Header resources are queued first, then tail resources. Each is
                                // fetched from cdn + "/" + path and saved under the same relative
                                // path; for example, cdn "c" with path "a/b.png" fetches
                                // "c/a/b.png".
                                if (null != response.data.getHeader()) {
                                    if (ValidationUtils.isCollectionNotEmpty(response.data.getHeader().getResource())) {
                                        for (int i = 0; i < response.data.getHeader().getResource().size(); ++i) {
                                            String url = response.data.getCdn() + "/" + ((HonorResource) response.data.getHeader().getResource().get(i)).getPath();
                                            tasks.add(createDownloadObservable(url, ((HonorResource) response.data.getHeader().getResource().get(i)).getPath()));
                                        }
                                    }
                                }
                                if (null != response.data.getTail()) {
                                    if (ValidationUtils.isCollectionNotEmpty(response.data.getTail().getResource())) {
                                        for (int i = 0; i < response.data.getTail().getResource().size(); ++i) {
                                            String url = response.data.getCdn() + "/" + ((HonorResource) response.data.getTail().getResource().get(i)).getPath();
                                            tasks.add(createDownloadObservable(url, ((HonorResource) response.data.getTail().getResource().get(i)).getPath()));
                                        }
                                    }
                                }

                                // concat runs the downloads one after another on the io scheduler,
                                // and toList gathers their booleans. With no resources the list is
                                // empty and the export goes straight to rendering. With no
                                // observeOn, the result handler runs on a background thread, which
                                // is why UI changes go through runOnMainThread.
                                Observable.concat(tasks)
                                        .subscribeOn(Schedulers.io())
                                        .toList()
                                        .as(LifecycleBinder.bindUntil(DraftFragment.this, Lifecycle.Event.ON_DESTROY))
                                        .subscribe(list -> {
                                            // A single false result fails the whole export.
                                            if (list.contains(false)) {
                                                ThreadUtils2.runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressContainer.setVisibility(View.GONE);
                                                        ToastUtils2.showShortToast("下载失败");
                                                    }
                                                });
                                            } else {
                                                ThreadUtils2.runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progress = 10;
                                                        progressText.setText(progress + "");
                                                    }
                                                });
                                                // A cancel made during the resource downloads stops
                                                // the export here.
                                                if (!cancelled) {
                                                    // Only one render starts here: the header if it has
                                                    // a background, else the tail, and the header
                                                    // listener chains on to the tail. With neither
                                                    // background both flags are set, and
                                                    // downloadCallback then merges straight away.
                                                    if (response.data.getHeader() != null
                                                            && response.data.getHeader().getBackground() != null) {
                                                        renderHeader();
                                                    } else if (response.data.getTail() != null
                                                            && response.data.getTail().getBackground() != null) {
                                                        renderTail();
                                                    } else {
                                                        tailDone = true;
                                                        headerDone = true;
                                                    }
                                                    // The body download runs alongside the render, so
                                                    // whichever finishes last triggers the merge.
                                                    startDownloadSegment();
                                                }
                                            }
                                        }, e -> {
                                            // An error from any download, including a thrown
                                            // exception, shows the failure toast and hides the
                                            // overlay.
                                            ThreadUtils2.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils2.showShortToast("下载失败");
                                                    progressContainer.setVisibility(View.GONE);
                                                }
                                            });
                                        });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed info request only shows a toast; the overlay has not been
                            // shown yet at this point.
                            ToastUtils2.showShortToast("下载失败");
                        }
                    });
        }
    }

    /**
     * Asks for storage access using the app's rationale strings. A grant starts fetchHonorPiece; a
     * denial only shows a toast and leaves the selected video set.
     */
    public final void requestStoragePermission() {
        // 获取存储卡读写权限
        ArrayList<PermissionBean> permissionList = new ArrayList<>();
        permissionList.add(new PermissionBean("STORAGE", MyApplication.getAppContext().getString(R.string.access_storage), MyApplication.getAppContext().getString(R.string.access_storage_msg)));
        // The request is made with the application context rather than the fragment's activity.
        PermissionHelper.instance.request(MyApplication.getAppContext(), permissionList, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                fetchHonorPiece();
            }

            @Override
            public void onDenied(@NonNull List<String> cantAskAny, @NonNull List<String> denied) {
                ToastUtils2.showShortToast(MyApplication.getAppContext().getString(R.string.no_storage_permission));
            }
        });
    }
}
