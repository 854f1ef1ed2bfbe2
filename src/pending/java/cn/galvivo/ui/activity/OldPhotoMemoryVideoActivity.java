/*
 * Shows the memory video made for an old-photo task: it polls the server until rendering ends,
 * then plays and publishes the video and offers a grid of share channels. onCreate reads the task
 * bean from the intent, builds the views, starts polling and listens for network changes. A
 * finished poll loads the MP4 into the player and calls publishVideo, which stores the videoId
 * that share clicks need. A failed render opens a retry dialog that restarts polling. Losing the
 * network stops a live poll, and reconnecting starts it again.
 */
package cn.galvivo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.OldPhotoMemoryVideoBean;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.OldPhotoAlbumPublishBean;
import cn.galvivo.modules.main.model.bean.OldPhotoQuickCheckBean;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.TaskIdBody;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.mvp.presenter.CommonSharePresenter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.activity.bean.CommonShareResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.NetworkUtils;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.model.ItemInfo;

import app.util2.ImageLoader;

import navigation.PushJumpHandler;

import app.media3.ShareHelper;

import shareview.BaseShareView;

import api.ApiClient;

import analytics2.StatUtil;

import sharemodel.CommonShareModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OldPhotoMemoryVideoActivity extends BaseActivity implements View.OnClickListener,
        ShareHelper.ShareCallback, QuanPlayer.AutoCompleteListener, QuanPlayer.PlayStateListener,
        BaseShareView {
    public QuanPlayer videoPlayer;
    public ImageView coverImage;
    public CustomProgressDialog progressDialog;
    /**
     * The first move into the playing state comes from the automatic start after loading, so it is
     * not counted; only later plays, such as resuming after a pause, send the play event.
     */
    public boolean isFirstPlay = true;
    public RecyclerView shareWaysView;
    public List<ItemInfo> shareWays;
    public ShareWayAdapter shareWayAdapter;
    public CommonSharePresenter sharePresenter;
    /**
     * Shut down in onDestroy, and force-stopped with shutdownNow when the network drops; after
     * that it cannot take new tasks.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Holds the current polling subscription. Each pollVideoState call replaces it. It is disposed
     * when a final state arrives, when the network drops, and in onDestroy.
     */
    public Disposable pollingDisposable;
    public OldPhotoMemoryVideoBean memoryVideoBean;
    /**
     * Placeholder that each poll tick emits when the server reports neither state 2 nor state 3;
     * the subscriber keeps polling only while the emitted state is 0.
     */
    public OldPhotoQuickCheckBean quickCheckBean = new OldPhotoQuickCheckBean();
    /**
     * Stays null until publishVideo gets a successful response with publish "true"; share clicks
     * are refused while it is null.
     */
    public String videoId;
    /**
     * Set only when a network loss disposes a poll that was still running, so a reconnect restarts
     * polling only in that case.
     */
    private boolean pollingPausedByNetwork;
    /**
     * Set in onPause only when the media was actually playing, so onResume restarts playback only
     * then and never starts a video the user had paused.
     */
    private boolean wasPlayingOnPause;

    public static void showActivity(Context context, OldPhotoMemoryVideoBean memoryVideoBean) {
        showActivityInNewTask(context, memoryVideoBean, false);
    }

    /**
     * The bean travels as the serializable "video" extra that initData reads back. With newTask
     * set, launching goes through PushJumpHandler.launchIntent instead of a plain startActivity.
     */
    public static void showActivityInNewTask(Context context, OldPhotoMemoryVideoBean memoryVideoBean, boolean newTask) {
        Intent intent = new Intent(context, OldPhotoMemoryVideoActivity.class);
        intent.putExtra("video", memoryVideoBean);

        if (newTask) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Either reference may still be null here, for example when finishing before initView or
        // before any video was set up, so both are checked before releasing the media.
        if (videoPlayer != null && videoPlayer.mediaInterface != null) {
            videoPlayer.mediaInterface.release();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_video_share);

        // initData must come first: initView reads memoryVideoBean.logo_url, and pollVideoState
        // reads sleep and task_id, so a missing extra leaves the bean null and these calls fail.
        initData();
        initView();
        pollVideoState();
        getNetworkBroadcast().addNetworkListener(s -> onNetworkStateChanged(s));
        StatUtil.onEvent(61022046);
        sharePresenter = new CommonSharePresenter(this, this, new CommonShareModel());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the poll stops further server requests and keeps the subscriber from touching
        // views after the activity is gone.
        if (executor != null) {
            executor.shutdown();
        }
        if (pollingDisposable != null) {
            pollingDisposable.dispose();
        }
    }

    public final void initData() {
        final Intent intent = getIntent();
        if (intent != null) {
            memoryVideoBean = (OldPhotoMemoryVideoBean) intent.getSerializableExtra("video");
        }
    }

    public final void initView() {
        TopBar topBar = findViewById(R.id.top_bar);
        topBar.findViewById(R.id.btn_right).setOnClickListener(this);
        TextView doneText = findViewById(R.id.done_text);
        doneText.setText(getString(R.string.title_success_share_way) + ":");

        shareWaysView = findViewById(R.id.shareWays_view);
        shareWays = new ArrayList<>();
        shareWayAdapter = new ShareWayAdapter(this, shareWays);
        // The adapter starts with an empty list, and loadShareWaysAsync swaps in the fetched
        // channels later.
        shareWaysView.setAdapter(shareWayAdapter);
        loadShareWaysAsync();

        videoPlayer = findViewById(R.id.video_player);
        coverImage = findViewById(R.id.cover_image);

        // Must run after both videoPlayer and coverImage are found, because it resizes them.
        setupPlayerSize();
        videoPlayer.fullscreenButton.setVisibility(View.GONE);
        videoPlayer.setAutoCompleteListener(this);
        videoPlayer.setPlayStateListener(this);

        ImageLoader.loadImageSimple(context, memoryVideoBean.logo_url, videoPlayer.thumbImageView);
    }

    public final void setupPlayerSize() {
        // The player fills the screen width minus 32dp and is 16:9. Example: a 1080px screen at
        // density 3 loses 96px, giving width 984 and height (int)(9*984/16) = 553.
        int screenWidth = AppUtil.getScreenWidth(this) - AppUtil.dp2px(32);
        int screenHeight = (int) (9.0 * screenWidth / 16);

        ViewGroup.LayoutParams playerLP = videoPlayer.getLayoutParams();
        playerLP.width = screenWidth;
        playerLP.height = screenHeight;
        videoPlayer.setLayoutParams(playerLP);

        Jzvd.setVideoImageDisplayType(2);

        // coverImage's own params object is resized and then given to the thumbnail view, so both
        // views share one LayoutParams instance.
        ViewGroup.LayoutParams coverPicLP = coverImage.getLayoutParams();
        coverPicLP.height = screenHeight;
        coverPicLP.width = screenWidth;
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlayer.thumbImageView.setLayoutParams(coverPicLP);
    }

    @SuppressLint("AutoDispose")
    public final void pollVideoState() {

        // Without a connection nothing is scheduled and pollingPausedByNetwork stays false, so a
        // later reconnect does not start polling by itself.
        if (!NetworkUtils.isConnected()) {
            return;
        }

        // The first tick waits memoryVideoBean.sleep seconds, then one comes every second.
        // Example: sleep 5 gives requests at 5s, 6s, 7s and so on. Each request runs blocking on
        // the io scheduler.
        pollingDisposable = Observable.interval(memoryVideoBean.sleep, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, OldPhotoQuickCheckBean>() {
                    @Override
                    public OldPhotoQuickCheckBean apply(Long aLong) throws Exception {
                        // A failed or thrown request ends the stream through the error path,
                        // where the subscribe call's error consumer logs it, instead of being
                        // retried.
                        Response<BaseResponse<OldPhotoQuickCheckBean>> response = ApiClient.getInstance().getApiService().quickCheckOldPhoto(memoryVideoBean.task_id).execute();
                        // Only a finished (3) or failed (2) state is passed on. A missing body or
                        // data, or any other state, yields the placeholder.
                        if (response != null && response.body() != null && response.body().data != null) {
                            int videoState = response.body().data.video_state;
                            if (videoState == 3 || videoState == 2) {
                                return response.body().data;
                            }
                        }
                        return quickCheckBean;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OldPhotoQuickCheckBean>() {
                    @Override
                    public void accept(OldPhotoQuickCheckBean oldPhotoQuickCheckBean) throws Exception {
                        // State 0 just waits for the next tick. Any other state falls through to
                        // the dispose below, and states 3 and 2 do their work first.
                        int videoState = oldPhotoQuickCheckBean.video_state;
                        if (videoState == 0) {
                            return;
                        }
                        if (videoState == 3) {
                            try {
                                // A video_id that does not parse as an int is logged, and playback
                                // is still set up.
                                videoPlayer.setVideoInfo("", Integer.parseInt(oldPhotoQuickCheckBean.video_id));
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }

                            // Loads the MP4 through the Exo-based media class, then clicks the
                            // start button to begin playing. That first playing state is the one
                            // isFirstPlay skips.
                            videoPlayer.setUp(new JZDataSource(oldPhotoQuickCheckBean.mp4_url)
                                    , 0, JZMediaExo.class);
                            videoPlayer.startButton.performClick();

                            publishVideo();//生成视频成功后发布

                        } else if (videoState == 2) {
                            showRenderErrorDialog();
                        }
                        // pollingDisposable is always assigned by now: the subscriber runs on the
                        // main thread, which finished the assignment in pollVideoState before any
                        // posted result could run, even when sleep is 0.
                        pollingDisposable.dispose();
                    }
                }, throwable -> LogUtil.log("dev", String.valueOf(throwable)));
    }

    public final void publishVideo() {
        // Runs asynchronously, and Retrofit delivers the callbacks on the Android main thread.
        ApiClient.getInstance().getApiService().publishOldPhotoAlbum(new TaskIdBody(memoryVideoBean.task_id)).enqueue(new Callback<BaseResponse<OldPhotoAlbumPublishBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<OldPhotoAlbumPublishBean>> call, Response<BaseResponse<OldPhotoAlbumPublishBean>> response) {
                if (response.body() != null) {
                    // videoId is stored only when state is 200, data is present and publish is the
                    // string "true". Otherwise it stays null and every share click shows the
                    // not-ready toast.
                    if (response.body().state == 200 && response.body().data != null) {
                        OldPhotoAlbumPublishBean data = response.body().data;
                        if ("true".equals(data.publish)) {
                            OldPhotoMemoryVideoActivity.this.videoId = data.video_id;
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<OldPhotoAlbumPublishBean>> call, Throwable error) {
                // A failed publish is only logged and never retried, so sharing stays unavailable
                // for this screen.
                LogUtil.log("dev", call.toString());
            }
        });
    }

    @Override
    public void onShareComplete() {
        LogUtil.log("OldPhotoMemoryVideoActivity", "onShareComplete");
    }

    public final void loadShareWaysAsync() {
        // The channel list is fetched on a plain background thread, and the result is posted to
        // the UI handler because the RecyclerView must be updated on the main thread.
        new Thread(() -> {
            final List shareWays = cn.galvivo.net.ServerApi.getShareChannels("video", "old_photo_memory");
            MyApplication.getUiHandler().post(() -> showShareWays(shareWays));
        }).start();
    }

    private void showShareWays(List<ItemInfo> shareWays) {
        this.shareWays = shareWays;
        LogUtil.log("dev", "mShareWays:" + this.shareWays.size());
        // Column count is the channel count when it is 1 to 5, and 5 otherwise. Example: 3
        // channels give 3 columns, 8 give 5 columns over two rows, and 0 gives 5.
        shareWaysView.setLayoutManager(new GridLayoutManager(this, this.shareWays.size() <= 5 && this.shareWays.size() != 0 ? this.shareWays.size() : 5));
        shareWayAdapter.updateShareWays(this.shareWays);
    }

    private void onNetworkStateChanged(String networkState) {
        // "none" is the state string that means no network. The progress dialog is closed and a
        // live poll is disposed and marked for restart.
        if (networkState.equals("none")) {
            executor.shutdownNow();
            if (progressDialog != null) progressDialog.dismiss();
            if (pollingDisposable != null && !pollingDisposable.isDisposed()) {
                pollingDisposable.dispose();
                pollingPausedByNetwork = true;
            }
        } else if (pollingPausedByNetwork && NetworkUtils.isConnected()) {
            pollingPausedByNetwork = false;
            pollVideoState();
        }
    }

    /**
     * The share presenter reports its progress and results through these BaseShareView callbacks,
     * and this screen does nothing in any of them.
     */
    @Override
    public void showLoadingDialog(String msg) {

    }

    @Override
    public void dismissLoadingDialog() {

    }

    @Override
    public void showDownloadPic(String msg) {

    }

    public void showErrorView() {

    }

    @Override
    public void showSuccessView(CommonShareResponse data) {

    }

    @Override
    public void showCustomDialog(ShareObject shareObject) {

    }

    @Override
    public void dismiss() {

    }

    /**
     * Caches the title and icon views of one share grid cell so binding does not look them up
     * again.
     */
    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView titleView;
        public ImageView iconView;

        public ShareViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(R.id.title_view);
            iconView = view.findViewById(R.id.icon_view);
        }
    }

    /**
     * An inner class, so its click handler can read the activity's videoId and sharePresenter.
     */
    public class ShareWayAdapter extends RecyclerView.Adapter<ShareViewHolder> implements View.OnClickListener {
        public List<ItemInfo> shareWays;
        public Context context;

        public ShareWayAdapter(Context context, List<ItemInfo> shareWays) {
            this.context = context;
            this.shareWays = shareWays;
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout params declared on the item's root view are
            // not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.share_way_grid_item, null);
            ShareViewHolder viewHolder = new ShareViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ShareViewHolder holder, int position) {
            final ItemInfo info = shareWays.get(position);
            holder.titleView.setText(info.name);
            // A non-empty remark is loaded as an icon URL; otherwise code is used as a drawable
            // resource id.
            if (!TextUtils.isEmpty(info.remark)) {
                ImageLoader.loadImageSimple(MyApplication.getAppContext(), info.remark, holder.iconView);
            } else {
                holder.iconView.setImageResource(info.code);
            }
            holder.iconView.setSelected(true);
            // The bound position is stored as the tag, and onClick uses it to find the clicked
            // channel.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return shareWays.size();
        }

        public void updateShareWays(List<ItemInfo> shareWays) {
            this.shareWays = shareWays;
            notifyDataSetChanged();
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Every exit path, including the early returns, reports the click to
            // SensorsDataAutoTrackHelper.
            if (isFastDoubleClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (videoId == null) {
                ToastUtils2.showShortToast(OldPhotoMemoryVideoActivity.this, "视频尚未制作完成，无法分享");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The tag indexes the adapter's current list, and the channel sent to the server is
            // the item's priority value.
            int position = (int) v.getTag();
            ItemInfo info = shareWays.get(position);

            RequestShareBody requestShareBody = new RequestShareBody();
            requestShareBody.id = videoId;
            requestShareBody.kind = "video";
            requestShareBody.channel = info.priority;

            // The outcome comes back through the empty BaseShareView callbacks, so this screen
            // shows no share result itself.
            sharePresenter.share(requestShareBody);
            LogUtil.log("dev", "videoId: " + requestShareBody.id);

            HashMap<String, String> h = new HashMap<>();
            h.put("channel", "" + info.priority);
            StatUtil.onEvent(65019006, h);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the top bar's right button is handled: it closes the screen and records an event.
        switch (v.getId()) {
            case R.id.btn_right:
                finish();
                StatUtil.onEvent(65019004);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onStatePreparing() {

    }

    @Override
    public void onStatePlaying() {
        if (isFirstPlay) {
            isFirstPlay = false;
        } else {
            HashMap<String, String> h = new HashMap<>();
            h.put("operation", "play");
            StatUtil.onEvent(65019005, h);
        }
    }

    /**
     * Every pause reported by the player sends the stop event, with no first-time skip like the
     * one for playing.
     */
    @Override
    public void onStatePause() {
        HashMap<String, String> h = new HashMap<>();
        h.put("operation", "stop");
        StatUtil.onEvent(65019005, h);
    }

    public void onStateError() {

    }

    public void onStateBuffering() {

    }

    @Override
    public void onProgress(int percent, long curtime, long totaltime) {

    }

    @Override
    public void onAutoComplete() {

    }

    @Override
    public void onResetComplete(long prevShowPauseMS) {

    }

    @Override
    public void onDetachWindow(boolean playing) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before restarting, so later resumes do nothing unless another pause
        // caught the video playing.
        if (wasPlayingOnPause && videoPlayer != null && videoPlayer.mediaInterface != null) {
            wasPlayingOnPause = false;
            videoPlayer.mediaInterface.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a player that is really playing is paused and flagged, so a video the user paused
        // stays paused after resume.
        if (videoPlayer != null
                && videoPlayer.mediaInterface != null
                && videoPlayer.mediaInterface.isPlaying()) {
            videoPlayer.mediaInterface.pause();
            wasPlayingOnPause = true;
        }
    }

    public final void showRenderErrorDialog() {
        // Confirm asks the server to render again. On state 200 polling restarts; the old
        // subscription was already disposed after this dialog opened. Any other answer, or a
        // failed request, shows this dialog again. Cancel closes the screen.
        CommonDialog.showTwoButtons(this, "渲染失败", "取消", "再次修复", new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                ApiClient.getInstance().getApiService().retryOldPhotoRender(new TaskIdBody(memoryVideoBean.task_id)).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        if (response != null && response.body() != null && response.body().state == 200) {
                            pollVideoState();
                        } else {
                            showRenderErrorDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable error) {
                        ToastUtils2.showShortToast(OldPhotoMemoryVideoActivity.this, "网络请求异常，重试失败");
                        showRenderErrorDialog();
                    }
                });
            }

            @Override
            public void onCancel() {
                OldPhotoMemoryVideoActivity.this.finish();
            }
        });
    }
}
