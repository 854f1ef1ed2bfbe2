/*
 * Lists the user's uploaded videos that match a search term, loading them page by page with the
 * last item's seq as the cursor, and offers edit, share and a bottom action menu on each row. The
 * edit, share and menu buttons carry their MyVideo as a view tag and route through onClick, while
 * menu choices go to VideoActionListener, which calls back into the public fields and methods
 * here. Server actions run through VideoInteractionPresenter and return through the listener
 * callbacks, which write into selectedVideo, so selectedVideo must be set before each request.
 * Saving a video with a header or tail first downloads resources, then renders those clips with a
 * Recorder while the main MP4 downloads, and finally joins the files into the camera folder, with
 * the progress overlay passing 0, 10, 80 and 100.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import analytics2.StatUtil;

import api.ApiClient;

import feed.callback.PlaybackListener;

import app.community.VideoInteractionPresenter;

import app.config.AppConfig;

import download.DownloadProgressListener;

import app.export.ExportTask;

import ads.VideoHistoryCallback;

import app.util2.ImageLoader;

import json.JsonUtil;

import lifecycle.LifecycleBinder;

import app.media3.ResourcePaths;
import app.media3.ShareHelper;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PrivacyResponse;
import cn.galvivo.bean.Works;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.cloud_storage.activity.StorageBuyActivity;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.main.model.bean.MyUploadVideo;
import cn.galvivo.modules.main.model.bean.MyVideo;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.VideoHistoryPlayBean;
import cn.galvivo.modules.main.model.bean.Work;
import cn.galvivo.modules.main.myworks.DataThroughEvent;
import cn.galvivo.modules.main.presenter.DownloadLocalAndDraftPresenter;
import cn.galvivo.modules.main.repository.VideoHistoryRepository;
import cn.galvivo.modules.story.ui.activity.VideoDetailActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.renderer.android.FFMpegRecorder;
import cn.galvivo.renderer.android.Recorder;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.honor.HonorRenderContext;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.bean.HonorBackground;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;
import cn.galvivo.ui.activity.bean.HonorRenderBean;
import cn.galvivo.ui.activity.bean.Size;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.DrawableCenterTextView;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ClickUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.utilcode.util.ThreadUtils2;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoJoiner;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import popup.PopItem;

import retrofit2.Call;
import retrofit2.Response;

import state.FragmentState;

import vipdialog.VipDialogHelper;

import app.business.WorkMenuController;
import app.business.WorksManager;

/**
 * 上传页面 视频列表的 fragment
 */
public class MyUploadedSearchFragment extends BaseFragment implements View.OnClickListener,
        VideoInteractionPresenter.VideoInteractionListener, WorkMenuController.WorkActionListener {

    /**
     * Adapter for the result list and also the list's unify listener; its refresh and load-more
     * hooks hand listLoadCallback to BaseItemAdapter.
     */
    public VideoAdapter adapter;
    public EditTextWithDel searchEdit;
    public XBaseView<MyVideo, VideoViewHolder> listView;
    public BlankView blankView;
    public RelativeLayout progressLayout;
    public TextView cancelButton;
    public TextView progressText;

    /**
     * Readiness flags shared by the recorder listeners and downloadListener.onStop:
     * headerRecorderListener sets tailReady, tailRecorderListener sets headReady, and onStop
     * checks the flag that the last render of the current header/tail combination will set.
     */
    public boolean headReady = false;
    public boolean tailReady = false;
    /**
     * Raised by downloadListener.onStop when the MP4 finishes before the needed render; the
     * recorder listener that finishes later sees it and calls composeVideos.
     */
    public boolean composePending = false; //等待视频合成

    /**
     * Each path is built once per fragment from a fresh UUID and is reused by every save;
     * composeVideos joins whichever of the head, download and tail files exist, in that order.
     */
    public String headPath = FilePathUtil.resolvePath(ResourcePaths.videoMp4Path(AppUtil.getUUID()));
    public String tailPath = FilePathUtil.resolvePath(ResourcePaths.videoMp4Path(AppUtil.getUUID()));
    public String downloadPath = FilePathUtil.resolvePath(ResourcePaths.videoMp4Path(AppUtil.getUUID()));
    /**
     * Base percentage for the overlay: 0 at start, 10 once the resources are in, 80 when the MP4
     * download ends and 100 when saved; onSeek and onJoinProgress add their own stage's share on
     * top of it.
     */
    public int progress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without it onMessageEvent never receives
        // BuyVipSuccessEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131559334, container, false);
        searchEdit = (EditTextWithDel)view.findViewById(R.id.search_text);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search action or an Enter key event; every other action
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))){
                    // A blank or whitespace-only query consumes the key without reloading, so the
                    // current results stay on screen.
                    if (searchEdit.getText().toString().trim().isEmpty()){
                        return true;
                    }
                    // loadVideoPage reads the trimmed text from searchEdit itself, so nothing is
                    // passed to the refresh.
                    listView.refresh();
                    AppUtil.closeKeyBoard(searchEdit);
                    return true;
                }
                return false;
            }
        });
        blankView = (BlankView)view.findViewById(R.id.view_blank);
        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progress);
        // The empty listener makes the overlay consume taps, so the rows underneath can't be used
        // while a save is running.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raising cancelled makes handleResult, renderVideo and composeVideos return at
                // their next check; the joiner and the downloader are stopped directly, and the
                // progress text is reset for the next run.
                cancelled = true;
                resetState();
                progressLayout.setVisibility(View.GONE);
                progressText.setText("0");
                if (videoJoiner != null) {
                    videoJoiner.cancel();
                }
                if (fileDownloader != null) {
                    fileDownloader.cancel();
                }
            }
        });
        progressText = (TextView) view.findViewById(R.id.loading_text);
        listView = (XBaseView) view.findViewById(R.id.xbase_video_list);
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.getRecyclerView().setLayoutManager(layoutManager);
        adapter = new VideoAdapter();
        listView.setUnifyListener(adapter);
        // These helpers are created with the view, so clicks and presenter callbacks that use them
        // rely on onCreateView having run first.
        uploadPresenter = new VideoInteractionPresenter(this);
        slideDownloader = new ShareHelper(getContext());
        uploadManager = new WorkMenuController(mActivity, this);
        pathResolver = new WorksManager();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads only while firstLoad is still true; listLoadCallback clears it after the first
        // successful load, so a view recreated after that does not trigger a load here.
        if (firstLoad) {
            adapter.onRefresh(false);
        }
    }

    @Override
    public void onLiked(boolean liked) {

    }

    /**
     * 列表分页数据加载
     */
    public BaseItemAdapter.SimpleDataSource<MyVideo> listLoadCallback = new BaseItemAdapter.SimpleDataSource<MyVideo>() {
        @Override
        public List<MyVideo> loadFirstPage(boolean initLoad) {
            // The first page sends a null cursor.
            return loadVideoPage(null);
        }

        @Override
        public List<MyVideo> loadNextPage(int index) {
            // Later pages use the seq of the last loaded item as the cursor; with no data yet this
            // returns null instead of a page.
            if (ValidationUtils.isCollectionNotEmpty(listView.getData())) {
                return loadVideoPage(listView.getData().get(listView.getData().size() - 1).seq);
            }
            return null;
        }

        @Override
        public boolean hasMore() {
            // Always true, so this callback never signals the end of the list itself.
            return true;
        }

        @Override
        public void onLoadFinished(boolean success) {
            if (success) {
                // The first successful load leaves the blank view untouched and only clears
                // firstLoad; later successful loads show the upload_none prompt when the list is
                // empty and hide it otherwise. Failed loads change neither.
                if (!firstLoad) {
                    if (ValidationUtils.isCollectionNotEmpty(listView.getData())) {
                        blankView.setVisibility(View.GONE);
                    } else {
                        blankView.setVisibility(View.VISIBLE);
                        // 上传的作品 - 为空 - 提示
                        blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.upload_none));
                    }
                }
                firstLoad = false;
            }
        }
    };
    /**
     * Row targeted by the latest action; the delete, privacy, restriction and update callbacks and
     * the work download listener write their results into it.
     */
    public MyVideo selectedVideo;
    public boolean firstLoad = true;
    /**
     * Main MP4 download of the current save; the cancel button and onDestroy stop it.
     */
    public ExportTask fileDownloader;

    @Override
    public void onDelete(boolean success, String error) {
        // Every branch first dismisses the progress dialog opened by deleteVideo or by the forced
        // retry below.
        AppUtil.safeDismiss(requestDialog);
        if (success) {
            // The row is removed locally instead of reloading the list, and a DeleteVideoEvent
            // with an empty argument lets other subscribers react.
            listView.getItemAdapter().removeItem(selectedVideo);
            EventBus.getDefault().post(new DeleteVideoEvent(""));
        } else if (ValidationUtils.isStringNotEmpty(error)) {
            CommonDialog dialog = new CommonDialog(getContext());
            dialog.setMessage(error);
            dialog.setCancelText("取消");
            dialog.setConfirmText("确定");
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // Confirming the server's message repeats the delete with the "force" argument
                    // and the row's current published flag.
                    requestDialog = AppUtil.showProgressDialog(getContext(), MyApplication.getToString(2131886672));
                    Slide slide = new Slide();
                    slide.setIdInServer(Integer.parseInt(selectedVideo.video_id));
                    slide.setPublished(selectedVideo.published);
                    uploadPresenter.deleteSlide(slide, "force");
                }
            });
            dialog.show();
        } else {
            // A failure that comes without text falls back to a generic toast.
            ToastUtils2.showToast(getContext(), MyApplication.getToString(2131886666));
        }
    }

    @Override
    public void onDelete(Works works) {

    }

    @Override
    public void onDownLoadMusic(boolean success) {

    }

    @Override
    public void onDownLoadZip(boolean success, String error, String path) {

    }

    @Override
    public void onFeedTop(boolean isSuccess, String massage) {

    }

    @Override
    public void onFollow() {

    }

    @Override
    public void onGetVideo(Video video) {

    }

    @Override
    public void onNeedLogin(String message) {

    }

    @Override
    public void onNeedLogin() {

    }

    @Override
    public void onRemoveFeedTop(boolean isSuccess, String massage) {

    }

    @Override
    public void onWorkStatusChanged(FragmentState state, boolean first, boolean second) {

    }

    @Override
    public void onSetPrivacy(String s, boolean success, PrivacyResponse response) {
        if(success) {
            // Success flips published locally without a reload; the returned text becomes
            // set_privacy_text, which VideoActionListener shows on the next "private" choice, and
            // privacy_type decides whether that choice is blocked.
            selectedVideo.published = !selectedVideo.published;
            selectedVideo.set_privacy_text = s;
            selectedVideo.privacy_type = response.privacy_type;
            listView.getItemAdapter().notifyItemChanged(listView.getData().indexOf(selectedVideo));

            AppUtil.safeDismiss(privacyDialog);
        } else {
            ToastUtils2.showToast(getContext(), s);
        }
    }

    @Override
    public void onSetRestrictGift(boolean success, int value) {
        if (success) {
            // Only the local flag changes; showVideoActions rebuilds the gift and forward labels
            // from these flags the next time the menu opens.
            selectedVideo.restrict_gift = value;
            ToastUtils2.showToast(getContext(), "设置成功");

        }
    }

    @Override
    public void onSetRestrictShare(boolean success, int value) {
        if(success) {
            selectedVideo.restrict_share = value;
            ToastUtils2.showToast(getContext(), "设置成功");
        }
    }

    @Override
    public void onUpdate(Slide slide) {
        // Only the name and the cover change; notifyItemChanged rebinds the row at selectedVideo's
        // current index.
        selectedVideo.name = slide.getName();
        selectedVideo.logo_url = slide.getLogoPath();
        listView.getItemAdapter().notifyItemChanged(listView.getData().indexOf(selectedVideo));
    }
    

    /**
     * Blocking search request: Call.execute() runs on the calling thread and asks for 20 items
     * after the given cursor (null means the first page), using the trimmed search text. A null
     * body or any exception yields null. Otherwise vip_status is cached for editVideo and the
     * contact button, and a DataThroughEvent carries the help route, upload count and VIP status
     * to other subscribers.
     */
    public List<MyVideo> loadVideoPage(String pageNumber) {
        String word = searchEdit.getText().toString().trim();
        Call<MyUploadVideo> apiCall = ApiClient.getInstance().getApiService().searchUploadedVideos(pageNumber, word, 20);
        try {
            Response<MyUploadVideo> response = apiCall.execute();
            MyUploadVideo myUploadVideo = response.body();
            if(myUploadVideo == null) {
                return null;
            } else {
                vipStatus = myUploadVideo.vip_status;
                EventBus.getDefault().post(new DataThroughEvent("", myUploadVideo.help_route, myUploadVideo.uploadwork_count, vipStatus));
                return myUploadVideo.obs;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return null;
    }

    /**
     * Set by shareVideo on each history check for non-VIP users; onDestroy clears and disposes
     * only the latest one.
     */
    public VideoHistoryRepository videoRepository;
    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any tag is read.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_more:
                showVideoActions((MyVideo) v.getTag());
                StatUtil.onEvent(53722005);
                break;
            case R.id.btn_edit:
                editVideo((MyVideo)v.getTag());
                break;
            case R.id.btn_share:
                MyVideo v2 = (MyVideo) v.getTag();

                if (v2 != null) {
                    // A video with any non-zero privacy_type and a privacy_share_text shows that
                    // text and stops before sharing or tracking.
                    if(v2.privacy_type != 0 && ValidationUtils.isStringNotEmpty(v2.privacy_share_text)) {
                        ToastUtils2.showShortToast(v2.privacy_share_text);
                        return;
                    }
                }

                shareVideo(v2);
                HashMap<String, String> shareMap = new HashMap<>();
                shareMap.put("videoId", v2.video_id);
                StatUtil.onEvent(53722008, shareMap);

                break;
            case R.id.btn_contact_customer:
                // The contact button does nothing while helpRoute is null; the VIP status travels
                // as a string in the event map.
                if (helpRoute!=null) {
                    Map map = new HashMap();
                    map.put("vip",vipStatus+"");
                    StatUtil.onEvent(52504002, map);
                    Activity activity = mActivity;
                    UnifyJumpHandler.INS.jump(activity, helpRoute, false);
                }
                break;
        }
    }
    public Map helpRoute;

    /**
     * Video being saved by downloadVideo; renderVideo reads its width and height, and
     * startDownload reads its MP4 url.
     */
    public MyVideo pendingVideo;
    /**
     * Dialog contents for editVideo's fallback cases; each show method returns without a dialog
     * while its bean is null.
     */
    public MyUploadVideo.DlgInfoBean vipDlgInfo;
    public MyUploadVideo.DlgInfoBean downloadDlgInfo;
    public MyUploadVideo.DlgInfoBean limitDlgInfo;
    /**
     * Cached from the last search response; when it is positive, editVideo shows the limit dialog
     * instead of the VIP dialog.
     */
    public int vipStatus;


    public TXVideoJoiner videoJoiner;

    /**
     * Set by the cancel button and cleared only when downloadVideo starts a new header/tail save.
     */
    public boolean cancelled;

    public boolean busy = false;

    @Override
    public void onDestroy() {
        // Stops the joiner, the downloader and the recorder and drops the joiner and recorder
        // listeners, so their callbacks no longer reach this fragment's views; the EventBus
        // registration from onCreate is removed here as well.
        super.onDestroy();
        AppUtil.safeDismiss(privacyDialog);
        resetState();
        if (videoJoiner != null) {
            videoJoiner.cancel();
            videoJoiner.setVideoJoinerListener(null);
        }
        if (fileDownloader != null) {
            fileDownloader.cancel();
        }
        if (recorder != null) {
            recorder.setListener(null);
            recorder.cancel();
            recorder.__destroy__();
        }
        EventBus.getDefault().unregister(this);
        if (uploadPresenter != null) {
            uploadPresenter.detach();
        }
        if (uploadManager != null) {
            uploadManager.release();
        }
        if(videoRepository != null) {
            videoRepository.clearAndDispose();
        }
    }

    /**
     * Clears the render flags and progress but not cancelled, which callers handle separately.
     */
    public final void resetState() {
        tailReady = false;
        headReady = false;
        composePending = false;
        progress = 0;
    }

    /**
     * Delivered on the main thread, so the list can be refreshed directly after a VIP purchase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        listView.refresh();
    }

    /**
     * Runs the checks before openShare: a null video or a logged-out user stops here, and the
     * logged-out case opens login with the "share" source. An expired video shows a VIP prompt
     * instead of sharing.
     */
    public final void shareVideo(MyVideo v) {
        if (v == null) {
            return;
        }
        if (!ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(getContext(), "share", false);
            return;
        }
        selectedVideo = v;
        if (v.expired) {
            VipDialogHelper.showVipPrompt(getContext(), MyApplication.getToString(2131888325), "video_expire_share");
        } else {
            // For play_checked videos, VIP users (getVip() greater than 0) share at once, while
            // others first ask VideoHistoryRepository whether a pop-up must be shown.
            if(v.play_checked) {
                if(ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0) { // vip用户免弹窗
                    openShare(v);
                } else {
                    videoRepository = new VideoHistoryRepository();
                    // Only an all-digit id is parsed: "123" gives 123, while "v12" or an empty id
                    // gives 0.
                    int videoId = v.video_id.matches("\\d+") ? Integer.parseInt(v.video_id) : 0;
                    videoRepository.fetchVideoHistory(videoId, new VideoHistoryCallback() {
                        @Override
                        public void onSuccess(@NonNull VideoHistoryPlayBean data) {
                            // When show_pop is set, the dialog replaces sharing entirely;
                            // confirming leads to the storage purchase page only when a cancel
                            // text is present.
                            if (data.getShow_pop()) {
                                StatUtil.trackKeyValueEvent("video_180_author_popup_exp");
                                CommonDialog.showChoiceDialog(getContext(), data.getMessage(), data.getCancel_text(), data.getOk_text(), new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        // 什么都不做
                                    }

                                    @Override
                                    public void onConfirm() {
                                        if (ValidationUtils.isStringNotEmpty(data.getCancel_text())) {  //开通VIP
                                            //埋点: 点击开通VIP
                                            StatUtil.trackKeyValueEvent("video_180_author_popup_vip_click");
                                            StorageBuyActivity.showActivity(getContext());
                                        }
                                    }
                                });

                            }else {
                                openShare(v);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull String error) {
                            // A failed check only logs, so the share sheet does not open.
                            LogUtil.error("MyUploadedFragment", "getVideoHistoryPlayDialogMsg request failed " + error);
                        }
                    });


                }

            } else {
                // Videos without play_checked share directly.
                openShare(v);
            }
        }
    }
    

    /**
     * Opens a locally stored work for editing, choosing among a toast, a notice dialog, the
     * editor, or a download, limit or VIP dialog; the tracking event is sent in every case that
     * passes the first two checks.
     */
    public final void editVideo(MyVideo v) {
        selectedVideo = v;
        // Short videos cannot be edited and return before tracking.
        if ("short".equals(v.race)) {
            ToastUtils2.showToast(getContext(), getContext().getString(2131888347));
            return;
        }
        // When no local record has this code, a non-cancelable notice is shown and nothing is
        // tracked.
        List<Video> videos = VideoDao.getInstance().findByCode(v.code);
        if (CollectionUtils.isEmpty(videos)) {
            CommonDialog dialog = new CommonDialog(getContext());
            dialog.setTitleVisible(false);
            dialog.setCancelable(false);
            dialog.setCancelVisible(false);
            dialog.setMessage(getContext().getString(2131886723));
            dialog.setConfirmText("知道了");
            dialog.show();
            return;
        }

        int enableEdit = 0;
        String path = pathResolver.getValidFilePath(videos.get(0));
        // The server's cdn is copied onto the local record before that record may be handed to the
        // editor.
        if (videos.get(0) != null && v.work_info != null) {
            videos.get(0).cdn = v.work_info.cdn;
        }
        if (TextUtils.isEmpty(path)) {
            ToastUtils2.showToast(getContext(), getContext().getString(2131888575));
        } else {
            // A valid file sets enableEdit to 1 and opens the editor with the server's
            // privacy_type; an empty path leaves enableEdit at 0 after the toast.
            enableEdit = FileUtil.isValidFile(path) ? 1 : 0;
            if (enableEdit != 0)  {
                videos.get(0).setPrivacy_type(v.privacy_type);
                uploadManager.setWorks(videos.get(0));
                uploadManager.openWork();
            } else {
                // Without a usable file, a non-empty work_id offers the download dialog; otherwise
                // a positive vipStatus shows the limit dialog and any other value shows the VIP
                // dialog.
                if (!TextUtils.isEmpty(v.work_id)) {
                    showDownloadDialog(v, downloadDlgInfo);
                } else if (vipStatus>0){
                    showLimitDialog(limitDlgInfo);
                } else {
                    showVipDialog(vipDlgInfo);
                }
            }
        }

        HashMap<String, String> editMap = new HashMap<>();
        editMap.put("videoId", v.video_id);
        editMap.put("enableEdit", enableEdit+"");
        // uploaded is 1 when work_id is non-empty and 0 otherwise.
        editMap.put("uploaded", (TextUtils.isEmpty(v.work_id) ? 0 : 1)+"");
        StatUtil.onEvent(53722007, editMap);
    }

    /**
     * Saves a video that has a header or tail. The piece info request runs on io, delivers on the
     * main thread and is disposed on ON_DESTROY. With neither part present, the MP4 is saved
     * through slideDownloader; otherwise the header and tail resources download one after another,
     * then rendering and the main download run side by side until composeVideos joins them.
     */
    public final void downloadVideo(MyVideo v) {
        ApiClient.getInstance().getApiService().getHonorPieceInfo(Integer.parseInt(v.video_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bind(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<HonorPieceInfo>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(BaseResponse<HonorPieceInfo> piece) {
                        // Empty data ends here without a message, leaving the UI unchanged.
                        if (piece.data == null) {
                            return;
                        }
                        // With both parts absent there is nothing to render, so the plain download
                        // path is used.
                        if (piece.data.getHeader()==null
                            && piece.data.getTail()==null) {
                            Slide s = new Slide();
                            s.setRace(v.race);
                            s.setMp4Etag(v.mp4_etag);
                            s.setMp4Path(v.mp4_path);
                            s.setMp4Url(v.mp4_url);
                            slideDownloader.download(s, false);
                        } else {
                            resetState();
                            // 下载进度初始为 0
                            progress = 0;
                            progressLayout.setVisibility(View.VISIBLE);
                            progressText.setText("" + progress);

                            List<Observable<Boolean>> observableList = new ArrayList<>();
                            // A fresh DownloadPresenter, the piece info, a cleared cancelled flag
                            // and pendingVideo must all be in place before concat subscribes,
                            // because checkAlbumMatch and the render steps read these fields.
                            albumPresenter = new DownloadPresenter();
                            pieceInfo = piece.data;
                            cancelled = false;
                            pendingVideo = v;
                            // 下载视频前 - 先 渲染「导演版」嵌入内容
                            if (piece.data.getHeader() != null && ValidationUtils.isCollectionNotEmpty(piece.data.getHeader().getResource())) {
                                for (int k = 0; k < piece.data.getHeader().getResource().size(); k++) {
                                    // Each source url is the cdn joined to the resource path by
                                    // "/", and that same path is the local target; for example cdn
                                    // C with path p/a.png gives C/p/a.png.
                                    String srcPath = piece.data.getCdn() + "/" + piece.data.getHeader().getResource().get(k).getPath();
                                    Observable<Boolean> ob = createResourceObservable(srcPath, piece.data.getHeader().getResource().get(k).getPath());
                                    observableList.add(ob);
                                }
                            }
                            if (piece.data.getTail() != null && ValidationUtils.isCollectionNotEmpty(piece.data.getTail().getResource())) {
                                for (int k = 0; k < piece.data.getTail().getResource().size(); k++) {
                                    String srcPath = piece.data.getCdn() + "/" + piece.data.getTail().getResource().get(k).getPath();
                                    Observable<Boolean> ob = createResourceObservable(srcPath, piece.data.getTail().getResource().get(k).getPath());
                                    observableList.add(ob);
                                }
                            }

                            // concat runs the downloads one at a time and toList gathers their
                            // results. There is no observeOn here, so both handlers run on an io
                            // thread, and handleResult and handleError post their UI work through
                            // runOnUiThread.
                            Observable.concat(observableList)
                                    .subscribeOn(Schedulers.io())
                                    .toList()
                                    .as(LifecycleBinder.bind(MyUploadedSearchFragment.this, Lifecycle.Event.ON_DESTROY))
                                    .subscribe((List<Boolean> list) -> {
                                        handleResult(piece, list);
                                    }, (Throwable throwable) -> {
                                        handleError(throwable);
                                    });
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed piece info request shows the failure toast; the overlay has not
                        // been shown yet at this point.
                        ToastUtils2.showShortToast("下载失败");
                    }

                    private void handleResult(BaseResponse<HonorPieceInfo> piece, List<Boolean> list) throws Exception {
                        // Any false result, from a resource that did not download, fails the whole
                        // save and hides the overlay.
                        if (list.contains(false)) {
                            ThreadUtils2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressLayout.setVisibility(View.GONE);
                                    ToastUtils2.showShortToast("下载失败");
                                }
                            });
                        } else {

                            ThreadUtils2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 进度 开始为 10
                                    progress = 10;
                                    progressText.setText("" + progress);
                                }
                            });

                            // Checked after the progress update is posted, so a cancel during
                            // resource download stops before any render or MP4 download starts.
                            if (cancelled) { // 检查 按钮是否已被点击，如果被点击就停止下载任务
                                return;
                            }
                            // 渲染「导演版」片头
                            if (piece.data.getHeader() != null && null != piece.data.getHeader().getBackground()) {
                                renderHeader();
                            } else {
                                // With only a tail background, rendering starts at the tail; when
                                // the header has a background, the tail is rendered later from
                                // headerRecorderListener.
                                if (piece.data.getTail() != null && null != piece.data.getTail().getBackground()) {
                                    renderTail();
                                } else {
                                    tailReady = true;
                                    headReady = true;
                                }
                            }
                            // The download starts right after rendering is kicked off, so both run
                            // at once, and whichever finishes last calls composeVideos.
                            startDownload();
                        }
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        ThreadUtils2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showShortToast("下载失败");
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }


    /**
     * fromCallable is lazy, so each resource downloads only when concat subscribes to it, on the
     * io scheduler chosen in downloadVideo.
     */
    public final Observable<Boolean> createResourceObservable(String srcPath, String resPath) {
        Callable<Boolean> callable = () -> checkAlbumMatch(srcPath, resPath);
        return Observable.fromCallable(callable);
    }

    /**
     * Returns false when no DownloadPresenter exists, and handleResult treats that as a failed
     * resource.
     */
    private Boolean checkAlbumMatch(String srcPath, String resPath) throws Exception {
        Boolean match = false;
        // 素材下载 位置
        if (albumPresenter != null) {
            match = albumPresenter.downloadToResource(srcPath, resPath);
        }
        return match;
    }

    /**
     * Wraps the header background as the only segment of a HonorRenderBean, serializes it to JSON
     * and renders it into headPath. Nothing happens if pieceInfo, the header or its background is
     * missing.
     */
    public final void renderHeader() {
        if (pieceInfo!=null && pieceInfo.getHeader()!=null && pieceInfo.getHeader().getBackground()!=null) {
            HonorBackground ho = pieceInfo.getHeader().getBackground();
            HonorRenderBean hi = new HonorRenderBean();
            // The size comes from json_conf.param and falls back to 720 by 960 when that size is
            // null; when json_conf or param is missing, no size is set at all.
            if (ho.getJson_conf()!=null && ho.getJson_conf().getParam()!=null) {
                Size s = ho.getJson_conf().getParam().getSize();
                if (s != null) {
                    hi.setSize(s);
                } else {
                    hi.setSize(new Size(720, 960));
                }
            }
            List<HonorBackground> hoList = new ArrayList<>();
            hoList.add(pieceInfo.getHeader().getBackground());
            hi.setSegments(hoList);
            String heade = JsonUtil.toJson(hi);
            renderVideo(heade, true);
        }
    }

    /**
     * Same as renderHeader, but for the tail background, written to tailPath and reported through
     * tailRecorderListener.
     */
    public final void renderTail() {
        if (null != pieceInfo && null != pieceInfo.getTail() && null!= pieceInfo.getTail().getBackground()) {
            HonorBackground ho = pieceInfo.getTail().getBackground();
            HonorRenderBean tailBean = new HonorRenderBean();
            if (ho.getJson_conf()!=null && ho.getJson_conf().getParam()!=null) {
                Size s = ho.getJson_conf().getParam().getSize();
                if (s != null) {
                    tailBean.setSize(s);
                } else {
                    tailBean.setSize(new Size(720, 960));
                }
            }
            List<HonorBackground> hoList = new ArrayList<>();
            hoList.add(pieceInfo.getTail().getBackground());
            tailBean.setSegments(hoList);
            String tail = JsonUtil.toJson(tailBean);
            renderVideo(tail, false);
        }
    }

    /**
     * Calls Renderer.setup on every use, then fixes the encoder settings: device 0 for decode and
     * encode, bitrate 800000, the "veryfast" preset with 4 threads, Main profile at level 4, 44100
     * Hz audio with 4096-sized buffers, and externalDir for audio, resource and work files.
     */
    public final ArgumentSet buildRenderArgs() {
        cn.galvivo.renderer.Renderer.setup();

        ArgumentSet argument_set = new ArgumentSet().init();
        argument_set.setDecodeDevice(0);
        argument_set.setEncodeDevice(0);
        argument_set.setBitrate(800000);
        argument_set.setEncodePreset("veryfast");
        argument_set.setEncodeThread(4);
        argument_set.setVideoEncodeProfile("Main");
        argument_set.setVideoEncodeLevel("4");
        argument_set.setAudioSampleRate(44100);
        argument_set.setAudioPreviewBufferSize(4096);
        argument_set.setAudioEncodeInputSize(4096);
        argument_set.setAudioDir(AppConfig.externalDir);
        argument_set.setResDir(AppConfig.externalDir);
        argument_set.setWorkDir(AppConfig.externalDir);
        return argument_set;
    }

    /**
     * Renders one header or tail clip with FFMpegRecorder at the saved video's width and height,
     * writing to headPath or tailPath.
     */
    public final void renderVideo(String string, boolean head) {
        String path;
        if (head) {
            path = headPath;
        } else {
            path = tailPath;
        }
        // The temporary output sits beside the final one, so clip.mp4 gives clip0_.mp4;
        // String.replace changes every ".mp4" in the path.
        String backmp4Path = path.replace(".mp4", "0_.mp4");
        FileUtil.mkParentDir(path);
        FileUtil.mkParentDir(backmp4Path);
        ArgumentSet argument_set = buildRenderArgs();
        argument_set.setOutput(path);
        argument_set.setTmpOutput(backmp4Path);
        argument_set.setHeight(pendingVideo.mp4_height);
        argument_set.setWidth(pendingVideo.mp4_width);
        HonorRenderContext context = new HonorRenderContext().init(argument_set);
        JsonValue conf = JsonValue.parse(string);
        context.updateUserConfig(conf);
        // The parsed config is released once it has been passed to the context.
        conf.__destroy__();
        // Only one recorder is kept: the previous one loses its listener before cancel, so its
        // finish callback cannot reach the flags here, and its destruction is posted to the UI
        // handler.
        if (recorder != null) {
            final Recorder previous = recorder;
            previous.setListener(null);
            previous.cancel();
            MyApplication.getUiHandler().post(() -> previous.__destroy__());
        }
        recorder = new FFMpegRecorder().init(context);
        if (head) {
            recorder.setListener(headerRecorderListener);
        } else {
            recorder.setListener(tailRecorderListener);
        }
        // A cancelled save still builds the recorder but never starts it.
        if (!cancelled) {
            recorder.start();
        }
    }

    public Recorder recorder;

    /**
     * When the header clip finishes it sets tailReady, then renders the tail if a tail background
     * exists, or composes at once if the MP4 has already finished.
     */
    public Recorder.Listener headerRecorderListener = new Recorder.Listener() {
        @Override
        public void onRecordProgress(Recorder recorder, int currentFrameIndex, int totalFrame) {
            LogUtil.info("MyUploadedFragment","生成片头index: " + currentFrameIndex + ", total: " + totalFrame);
        }

        @Override
        public void onRecordFinished(Recorder recorder, int totalFrame) {
            LogUtil.info("MyUploadedFragment","生成片头成功");
            tailReady = true;
            if (pieceInfo != null && pieceInfo.getTail() != null && pieceInfo.getTail().getBackground() != null) {
                renderTail();
            } else if (composePending){
                composeVideos();
            }
        }
    };

    /**
     * When the tail clip finishes it sets headReady, and it composes if the MP4 download has
     * already ended.
     */
    public Recorder.Listener tailRecorderListener = new Recorder.Listener() {
        @Override
        public void onRecordProgress(Recorder recorder, int currentFrameIndex, int totalFrame) {
            LogUtil.info("MyUploadedFragment","生成片尾index: " + currentFrameIndex + ", total: " + totalFrame);
        }

        @Override
        public void onRecordFinished(Recorder recorder, int totalFrame) {
            headReady = true;
            LogUtil.info("MyUploadedFragment","生成片尾成功");
            if (composePending) {
                composeVideos();
            }
        }
    };

    public PlaybackListener downloadListener = new PlaybackListener() {
        @Override
        public void onStart() {
            ToastUtils2.showShortToast("下载失败");
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        public void onSeek(long d) {
            // With progress at 10, a d of 50 shows 50 * 70 / 100 + 10 = 45 and a d of 100 shows
            // 80.
            int dis = (int) (d * 70/100) + progress;
            progressText.setText("" + dis);
        }

        @Override
        public void onStop() {
            // The MP4 is done: progress moves to 80 and composePending is raised, and it is
            // cleared only on the branch that composes right away.
            progress = 80;
            composePending = true;
            // 渲染「导演版」
            if (pieceInfo != null) {
                // Header and tail both render, tail last, so onStop waits for headReady from
                // tailRecorderListener; if it is not set yet, composePending stays raised for that
                // listener.
                if (pieceInfo.getHeader()!=null && pieceInfo.getHeader().getBackground()!=null && pieceInfo.getTail()!=null && pieceInfo.getTail().getBackground()!=null) {
                    if (headReady) {
                        headReady = false;
                        composePending = false;
                        composeVideos();
                    }
                } else if (pieceInfo.getHeader()!=null && pieceInfo.getHeader().getBackground()!=null) {
                    // Header only: the header listener sets tailReady when it is done.
                    if (tailReady) {
                        tailReady = false;
                        composePending = false;
                        composeVideos();
                    }
                } else if (pieceInfo.getTail()!=null && pieceInfo.getTail().getBackground()!=null) {
                    // Tail only: the tail listener sets headReady when it is done.
                    if (headReady) {
                        composePending = false;
                        headReady = false;
                        composeVideos();
                    }
                } else {
                    // With no clip to render, composing starts right away.
                    composePending = false;
                    composeVideos();
                }
            }
        }
    };

    /**
     * A new ExportTask for each save writes the MP4 to downloadPath and reports through
     * downloadListener.
     */
    public final void startDownload() {
        fileDownloader = new ExportTask();
        fileDownloader.start(pendingVideo.mp4_url, downloadPath, downloadListener);
    }

    /**
     * Collects the existing files in play order and either moves a single file or joins several
     * into DCIM/Camera/<current millis>.mp4, then requests a media scan so the file appears in
     * galleries. Returns at once if cancelled.
     */
    public final void composeVideos() {
        if (cancelled) {
            return;
        }
        final List<String> paths = new ArrayList<>();
        if (new File(headPath).exists()) {
            paths.add(headPath);
        }
        if (new File(downloadPath).exists()) {
            paths.add(downloadPath);
        }
        if (new File(tailPath).exists()) {
            paths.add(tailPath);
        }

        if (ValidationUtils.isCollectionNotEmpty(paths)) {
            final String saveFileName = String.valueOf(System.currentTimeMillis());
            final String desPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera" + "/" + saveFileName + ".mp4";
            // A single file is moved on the UI handler instead of joined, so no source file is
            // left behind to delete.
            if (paths.size() == 1) {
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progress = 100;
                        progressText.setText("" + progress);
                        progressLayout.setVisibility(View.GONE);
                        String source = paths.get(0);
                        FileUtil.INS.moveFile(source, desPath);
                        AppUtil.requestMediaScan(MyApplication.getAppContext(), desPath);
                        ToastUtils2.showShortToast("下载成功");
                    }
                });
            } else {
                // Falls back to the application context when the fragment has no context.
                if (getContext() != null) {
                    videoJoiner = new TXVideoJoiner(getContext());
                } else {
                    videoJoiner = new TXVideoJoiner(MyApplication.getAppContext());
                }
                videoJoiner.setVideoPathList(paths);
                videoJoiner.setVideoJoinerListener(new TXVideoJoiner.TXVideoJoinerListener() {
                    @Override
                    public void onJoinProgress(float v) {
                        // progress is 80 here, so a join fraction v of 0.5 shows 80 + 0.5 * 0.2 *
                        // 100 = 90.
                        int progress2 = (int) (progress + v * 0.2 * 100);
                        progressText.setText("" + progress2);
                    }

                    @Override
                    public void onJoinComplete(TXVideoEditConstants.TXJoinerResult txJoinerResult) {
                        // A non-zero retCode hides the overlay and keeps the source files.
                        if (txJoinerResult.retCode != 0) {
                            progressLayout.setVisibility(View.GONE);
                            ToastUtils2.showShortToast("下载失败");
                            return;
                        }
                        progress = 100;
                        progressText.setText("" + progress);
                        progressLayout.setVisibility(View.GONE);
                        AppUtil.requestMediaScan(MyApplication.getAppContext(), desPath);
                        ToastUtils2.showShortToast("下载成功");
                        // The source files are deleted only after a successful join.
                        deleteFiles(paths);
                    }
                });
                videoJoiner.joinVideo(3, desPath);
            }
        }
    }

    /**
     * Deletes on a plain background thread; missing files are skipped and the delete results are
     * ignored.
     */
    public final void deleteFiles(final List<String> paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String string : paths) {
                    File f = new File(string);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }).start();
    }

    /**
     * Row views are looked up only when postInit is true; otherwise every field stays null.
     */
    public class VideoViewHolder extends XBaseViewHolder {
        public ImageView coverImage;
        public ImageView badgeImage;
        public TextView nameText;
        public TextView statusText;
        public LinearLayout menuLayout;
        public TextView uploadTimeText;
        public TextView labelText;
        public ImageView expiredImage;
        public DrawableCenterTextView editButton;
        public DrawableCenterTextView shareButton;
        public View validityLayer;
        public TextView validityText;






        public VideoViewHolder(View view, boolean postInit) {
            super(view, postInit);

            if (postInit) {
                uploadTimeText = (TextView) view.findViewById(R.id.upload_time_text);
                labelText = (TextView) view.findViewById(R.id.label_text);
                statusText = (TextView) view.findViewById(R.id.status_text);
                coverImage = (ImageView) view.findViewById(R.id.image);
                badgeImage = (ImageView) view.findViewById(R.id.banner_icon);
                nameText = (TextView) view.findViewById(R.id.name_text);
                menuLayout = (LinearLayout) view.findViewById(R.id.btn_more);
                validityLayer = view.findViewById(R.id.validity_layout);
                validityText = (TextView) view.findViewById(R.id.validity_text);
                expiredImage = (ImageView) view.findViewById(R.id.expired_img);
                editButton = (DrawableCenterTextView) view.findViewById(R.id.btn_edit);
                shareButton = (DrawableCenterTextView) view.findViewById(R.id.btn_share);
                menuLayout = (LinearLayout) view.findViewById(R.id.btn_more);
            }
        }



    }

    /**
     * Binds MyVideo rows and routes refresh and load-more through listLoadCallback.
     */
    public class VideoAdapter extends BaseItemAdapter<MyVideo, VideoViewHolder> {

        @Override
        public int getLayoutId() {
            return 2131559724;
        }

        @Override
        public Context getContext() {
            return MyUploadedSearchFragment.this.getContext();
        }

        @Override
        public void bindView(VideoViewHolder holder, int position, MyVideo video, int viewType) {
            // A video_censor of 1 gets its own color and fixed text; any other value gets a
            // formatted line with the published state, the like count and the play count.
            if (video.video_censor == 1) {
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), 2131099845));
                holder.statusText.setText(2131887742);
            } else {
                Context appContext = MyApplication.getAppContext();
                int stateRes = video.published ? 2131887700 : 2131887840;
                String string = appContext.getString(2131888745,
                        MyApplication.getAppContext().getString(stateRes), video.like_count, video.play_count);
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), 2131099800));
                holder.statusText.setText(string);
            }
            holder.labelText.setText(MyApplication.getAppContext().getString(2131887847).trim());
            holder.uploadTimeText.setText(video.upload_time);
            holder.nameText.setText(video.name);
            ImageLoader.loadImage(getContext(), video.logo_url, 2131232364, holder.coverImage);
            // Expired rows swap the validity layer that shows expires_in for the expired image.
            if (video.expired) {
                holder.validityLayer.setVisibility(View.GONE);
                holder.expiredImage.setVisibility(View.VISIBLE);
            } else {
                holder.validityLayer.setVisibility(View.VISIBLE);
                holder.expiredImage.setVisibility(View.GONE);
                holder.validityText.setText(String.valueOf(video.expires_in));
            }
            // 本地存在可编辑的作品文件时显示可编辑样式
            List<Video> videos;
            String path;
            // As in editVideo, a non-short video with a local record gets its file path checked,
            // while a short video or one without a record gets an empty path.
            if (!"short".equals(video.race) && (videos = VideoDao.getInstance().findByCode(video.code)) != null
                    && videos.size() > 0) {
                path = pathResolver.getValidFilePath(videos.get(0));
            } else {
                path = "";
            }
            // The first style marks rows that have neither a valid local file nor a work_id; rows
            // with either one get the second style.
            if (!FileUtil.isValidFile(path) && TextUtils.isEmpty(video.work_id)) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), 2131231824);
                holder.editButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                holder.editButton.setBackgroundResource(2131231276);
                holder.editButton.setTextColor(ContextCompat.getColor(getContext(), 2131099800));
            } else {
                Drawable drawable = ContextCompat.getDrawable(getContext(), 2131231825);
                holder.editButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                holder.editButton.setBackgroundResource(2131231277);
                holder.editButton.setTextColor(ContextCompat.getColor(getContext(), 2131099845));
            }
            holder.editButton.setOnClickListener(MyUploadedSearchFragment.this);
            holder.shareButton.setOnClickListener(MyUploadedSearchFragment.this);
            holder.menuLayout.setOnClickListener(MyUploadedSearchFragment.this);
            // The tags let onClick recover the row's MyVideo from whichever button was tapped.
            holder.editButton.setTag(video);
            holder.shareButton.setTag(video);
            holder.menuLayout.setTag(video);
        }

        @Override
        public void onItemClick(View view, MyVideo video) {
            // A video_route takes priority; otherwise story videos open VideoDetailActivity and
            // others go through jumpToVideo, both with the my_upload place and the numeric id.
            if (video.video_route != null) {
                UnifyJumpHandler.INS.jump(getContext(), video.video_route, false);
            } else if ("story".equals(video.race)) {
                VideoDetailActivity.showActivity(getContext(), Integer.valueOf(video.video_id),
                        ColorvPlace.my_upload.name(), false, false);
            } else {
                UnifyJumpHandler.INS.jumpToVideo(getContext(), ColorvPlace.my_upload.name(),
                        Integer.valueOf(video.video_id), null);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("videoId", video.video_id);
            map.put("expired", "" + (video.expired ? 1 : 0));
            StatUtil.onEvent(53722006, map);
        }

        @Override
        public VideoViewHolder createViewHolder(View view, boolean postInit) {
            return new VideoViewHolder(view, postInit);
        }

        @Override
        public void onLoadMore(boolean loadMore) {
            // Both hooks pass listLoadCallback, so the search text and cursor handling sit in one
            // place.
            adapter.loadMoreData(listView, listLoadCallback);
        }

        @Override
        public void onRefresh(boolean pullDown) {
            adapter.refreshData(listView, listLoadCallback, pullDown);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return, so edit-button styles that depend on local files are
        // checked again.
        listView.getItemAdapter().notifyDataSetChanged();
    }

    /**
     * Shares through CommonShareActivity with kind "video" and place "my_works"; the scene, trace
     * and item ids are sent as empty strings.
     */
    public final void openShare(MyVideo v) {
        RequestShareBody shareBody = new RequestShareBody();
        shareBody.id = v.video_id+"";
        shareBody.kind = "video";
        shareBody.place = "my_works"; // => 我的作品列表
        shareBody.dm_scene_id = "";   // => 场景id
        shareBody.dm_trace_id = "";
        shareBody.dm_item_id = "";
        CommonShareActivity.Companion.launch(getContext(), shareBody);
    }

    public Dialog privacyDialog = null;
    /**
     * Builds the bottom menu for one row and hands choices to VideoActionListener; it returns
     * without a menu when the activity is gone or finishing.
     */
    public void showVideoActions(MyVideo video) {
        selectedVideo = video;
        Activity activity = mActivity;

        if (activity == null || activity.isFinishing()) {
            return;
        }

        List<PopItem> popItems = new ArrayList<>();

        // The forward and gift items change icon and label with the current restriction flag, and
        // choosing them toggles that flag.
        if(video.restrict_share != 0) {
            popItems.add(new PopItem("forward", 2131231834, MyApplication.getToString(2131886246)));
        } else {
            popItems.add(new PopItem("forward", 2131231881, MyApplication.getToString(2131887909)));
        }


        if(video.restrict_gift != 0) {
            popItems.add(new PopItem("gift", 2131231896, MyApplication.getToString(2131887888)));

        } else {
            popItems.add(new PopItem("gift", 2131231902, MyApplication.getToString(2131887910)));

        }

        popItems.add(new PopItem("save", 2131231821, MyApplication.getToString(2131887951)));
        popItems.add(new PopItem("delete", 2131231817, MyApplication.getToString(2131886669)));

        // The privacy item appears only when could_set_privacy is non-zero, with its label chosen
        // by published.
        if (video.could_set_privacy != 0) {
            if (video.published) {
                popItems.add(new PopItem("private", 2131231855, MyApplication.getToString(2131888316)));
            } else {
                popItems.add(new PopItem("private", 2131231920, MyApplication.getToString(2131888317)));
            }

        }

        popItems.add(new PopItem("cancel", MyApplication.getToString(2131886412)));

        if (ValidationUtils.isCollectionEmpty(popItems)) {
            return;
        }

        BottomPopDialog popDialog = new BottomPopDialog(activity, 0, 1, false);
        popDialog.setItems(popItems);
        popDialog.setItemClickListener(new VideoActionListener(this,video,activity));

        popDialog.show();
    }

    /**
     * 显示删除对话框
     * @param v
     */
    public final void deleteVideo(MyVideo v) {
        // The delete request is sent from the dialog's onCancel callback, and onConfirm does
        // nothing; it sends no published flag, unlike the forced retry in onDelete.
        CommonDialog.showConfirmDialog(getContext(),MyApplication.getAppContext().getString(2131886680) ,MyApplication.getAppContext().getString(2131886660), MyApplication.getAppContext().getString(2131886412), new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {
                requestDialog = AppUtil.showProgressDialog(getContext(), MyApplication.getToString(2131886672));
                Slide slide = new Slide();
                slide.setIdInServer(Integer.parseInt(v.video_id));
                uploadPresenter.deleteSlide(slide, null);
            }

            @Override
            public void onConfirm() {

            }
        });
    }

    public Dialog requestDialog;

    /**
     * Confirm opens StorageBuyActivity; nothing is shown when the bean is null or the activity is
     * gone or finishing.
     */
    public final void showVipDialog(MyUploadVideo.DlgInfoBean vipDlgInfo) {
        if (vipDlgInfo == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        CommonDialog.showConfirmDialog(getContext(), vipDlgInfo.desc, vipDlgInfo.close_title, vipDlgInfo.route_title, new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(getContext(), StorageBuyActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void showDownloadDialog(MyVideo v, MyUploadVideo.DlgInfoBean dlgInfo) {
        if (dlgInfo == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        CommonDialog.showConfirmDialog(getContext(), dlgInfo.desc, dlgInfo.close_title, dlgInfo.route_title, new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // The shared DownloadLocalAndDraftPresenter instance gets this fragment's listener
                // only on the first confirm.
                if (downloadPresenter == null) {
                    downloadPresenter = DownloadLocalAndDraftPresenter.sInstance;
                    initWorkListener();
                    downloadPresenter.setListener(workDownloadListener);
                }
                // Without work_info nothing is downloaded; otherwise a Work is built from the
                // row's work_info fields.
                if (v.work_info != null) {
                    Work work = new Work();
                    work.setWork_id(v.work_id);
                    work.setName(v.name);
                    work.setCdn(v.work_info.cdn);
                    work.setConfig_url(v.work_info.config_url);
                    work.setConfig_path(v.work_info.config_path);
                    work.setConfig_etag(v.work_info.config_etag);
                    work.setLogo_path(v.work_info.logo_path);
                    work.setLogo_etag(v.work_info.logo_etag);
                    work.setMp4_path(v.work_info.mp4_path);
                    work.setMp4_etag(v.work_info.mp4_etag);
                    work.setMp4_width(v.work_info.mp4_width);
                    work.setMp4_height(v.work_info.mp4_height);
                    downloadPresenter.downloadWork(work);
                }
            }
        });
    }

    /**
     * Only onSuccess acts: it shows a toast and stores the returned message id as
     * selectedVideo.work_id.
     */
    public final void initWorkListener() {
        workDownloadListener = new DownloadProgressListener() {
            @Override
            public void onSuccess(String messageId) {
                ToastUtils2.showToast(MyApplication.getAppContext(), MyApplication.getAppContext().getString(2131886702));
                if (selectedVideo != null) {
                    selectedVideo.work_id = messageId;
                }
            }

            @Override
            public void onStart(String messageId) {
            }

            @Override
            public void onCancel(String messageId) {
            }

            @Override
            public void onProgress(String messageId, int percent) {
            }

            @Override
            public void onFailure(String messageId, String desc) {
            }
        };
    }

    /**
     * A single-button notice with no action on either callback.
     */
    public final void showLimitDialog(MyUploadVideo.DlgInfoBean dlgInfo) {
        if (dlgInfo == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        CommonDialog.showSingleButtonDialog(getContext(), dlgInfo.desc, dlgInfo.close_title, new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }
        });
    }

    public WorkMenuController uploadManager;
    public WorksManager pathResolver;
    public DownloadLocalAndDraftPresenter downloadPresenter;
    public DownloadProgressListener workDownloadListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the work menu controller.
        uploadManager.handleActivityResult(requestCode, resultCode, data);
    }

    public VideoInteractionPresenter uploadPresenter;
    /**
     * Replaced at the start of each header/tail save; checkAlbumMatch downloads resources through
     * it.
     */
    public cn.galvivo.modules.album_new.presenter.DownloadPresenter albumPresenter;
    /**
     * Piece info of the save in progress, read by the render methods and by
     * downloadListener.onStop.
     */
    public HonorPieceInfo pieceInfo;
    /**
     * Plain MP4 saves go through this, both here and from VideoActionListener and
     * StoragePermissionListener.
     */
    public ShareHelper slideDownloader;
}
