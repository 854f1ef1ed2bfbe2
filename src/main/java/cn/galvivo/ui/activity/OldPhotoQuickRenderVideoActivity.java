/*
 * Shows a horizontal, snapping carousel of quick-render videos received through an intent, plays
 * the centred card, and lets the user delete, publish or share the current card. Share channels
 * are fetched on a background thread and posted to the UI thread before they fill a grid.
 * Publishing sends the current card's task id to the server and keeps the returned video id in
 * videoIdMap under that card's position, so later share taps on that card reuse the id instead of
 * publishing again. Deleting tells the server on a separate thread, re-keys the stored ids,
 * removes the card, and closes the screen once no cards remain. Player state changes send play and
 * stop analytics events.
 */
package cn.galvivo.ui.activity;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.model.ItemInfo;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.PhotoQuickVideoEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.album_new.ui.adapter.PhotoQuickVideoCardAdapter;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.OldPhotoAlbumPublishBean;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.TaskIdBody;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.mvp.presenter.CommonSharePresenter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.module_share.CommonShareResponse;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.recycleviewgallery.SpeedRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ClickUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import sharemodel.CommonShareModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.media3.ShareProxy;

import sharecontract.BaseShareView;

/**
 * Acts as its own click, share, player and share-view listener; many of those callbacks have empty
 * bodies, so only clicks, publish replies and two player states change anything.
 */
public class OldPhotoQuickRenderVideoActivity extends BaseActivity implements View.OnClickListener, ShareProxy.ShareCallback, QuanPlayer.AutoCompleteListener, QuanPlayer.PlayStateListener, BaseShareView {
    /**
     * Extra keys that showActivity writes and initData reads back: the parcelable video list and
     * the starting card index.
     */
    public static final String VIDEO = "video";
    public static final String INDEX = "index";

    /**
     * Starting card from the intent, 0 when the extra is absent; used only for the first scroll
     * and the first playAt call.
     */
    public int currentIndex;
    public SpeedRecyclerView cardRecycler;
    public RecyclerView shareRecycler;
    public PhotoQuickVideoCardAdapter cardAdapter;
    public PagerSnapHelper snapHelper;
    public ShareAdapter shareAdapter;
    public ArrayList<MainHot3Bean.ItemsBean.TargetBean.PhotoQuickRenderData> videoList;
    /**
     * Keyed by card position at publish time; entries are shifted down when removeItem removes an
     * earlier card, so each entry keeps pointing at the card that was published.
     */
    public HashMap<Integer, String> videoIdMap; //已发布的视频
    public CustomProgressDialog progressDialog;
    /**
     * The first onStatePlaying call only clears this flag; every later call sends the play event.
     */
    public boolean firstPlay = true;
    /**
     * Set by a successful publish and by every delete; finish reads it.
     */
    public boolean hasPublished = false;
    public ExecutorService executor = Executors.newCachedThreadPool();
    public List<ItemInfo> shareWays;
    public CommonSharePresenter sharePresenter;


    /**
     * Index should be a valid position in videoList, because initCardList scrolls to it and starts
     * playback there.
     */
    public static void showActivity(Context context, ArrayList<MainHot3Bean.ItemsBean.TargetBean.PhotoQuickRenderData> videoList, int index) {

        Intent intent = new Intent(context, OldPhotoQuickRenderVideoActivity.class);
        intent.putParcelableArrayListExtra(VIDEO, videoList);
        intent.putExtra(INDEX, index);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initCardList builds the card adapter from
        // videoList; sharePresenter is only used from click handlers, which run after onCreate
        // returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_photo_memory_video);
        initData();
        initView();
        // Network broadcasts are routed to onNetworkEvent for the life of the screen.
        getNetworkBroadcast().addListener(this::onNetworkEvent);
        StatUtil.onEvent(61022046);
        sharePresenter = new CommonSharePresenter(this, this, new CommonShareModel());
    }

    public final void initData() {
        Intent intent = getIntent();
        // With no intent, videoList stays null and currentIndex stays 0, but videoIdMap is still
        // created.
        if (intent != null) {
            videoList = intent.getParcelableArrayListExtra(VIDEO);
            currentIndex = intent.getIntExtra(INDEX, 0);

        }
        videoIdMap = new HashMap<>();
    }

    public final void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        View backView = topBar.findViewById(R.id.back_view);
        backView.setOnClickListener(this);
        ((TextView) findViewById(R.id.share_way)).setText(getString(R.string.share_to) + ":");
        shareRecycler = findViewById(R.id.share_recycler);
        shareWays = new ArrayList<>();
        // Starts with an empty list; the real channels arrive later through setData in
        // applyShareWays.
        shareAdapter = new ShareAdapter(this, shareWays);
        shareRecycler.setAdapter(shareAdapter);
        loadShareWaysAsync();
        initCardList();
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.publish).setOnClickListener(this);
    }

    public final void initCardList() {
        cardRecycler = ((SpeedRecyclerView) findViewById(R.id.card_recycler));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        cardRecycler.setLayoutManager(layoutManager);
        cardAdapter = new PhotoQuickVideoCardAdapter(mContext, videoList);
        cardRecycler.setAdapter(cardAdapter);
        snapHelper = new PagerSnapHelper();
        // With the snap helper, each fling settles on a single card, and that card's view is what
        // findSnapView returns below.
        snapHelper.attachToRecyclerView(cardRecycler);
        cardRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback switches only when scrolling stops: the snapped view's adapter position
                // is played, and the bounds check rejects the -1 left when no snap view is found.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(layoutManager);
                    int pos = -1;
                    if (centerView != null) {
                        pos = layoutManager.getPosition(centerView);
                    }
                    if (pos >= 0 && pos < cardAdapter.items.size()) {
                        if (cardAdapter != null) {
                            cardAdapter.playAt(pos);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    // v is the child's distance from the start padding measured in child widths,
                    // capped at 1. For example, a card shifted by half its width gives v = 0.5 and
                    // scaleY of about 0.95, while a card a full width or more away shrinks to
                    // about 0.9.
                    float v = (float) Math.abs(child.getLeft() - recyclerView.getPaddingStart()) * 1.0f / (float) child.getWidth();
                    child.setScaleY(1 - 0.100000024f * Math.min(1f, v));
                }
            }
        });
        // Scrolling here does not pass through the idle callback above, so the starting card is
        // played directly.
        cardRecycler.scrollToPosition(currentIndex);
        if (cardAdapter != null) {
            cardAdapter.playAt(currentIndex);
        }
    }

    /**
     * 在异步线程中拿数据
     */
    public final void loadShareWaysAsync() {
        // Runs on a plain thread rather than the executor field.
        new Thread(() -> loadShareWays()).start();
    }

    private void loadShareWays() {
        // The server call stays off the UI thread, and the result is posted through the UI handler
        // because applyShareWays changes views.
        final List shareWays = ServerApi.getShareChannels("video", "old_photo_memory");
        MyApplication.getUiHandler().post(() -> applyShareWays(shareWays));
    }

    private void applyShareWays(List shareWays) {
        this.shareWays = shareWays;
        LogUtil.log("zxy", "mShareWays:" + this.shareWays.size());
        // Span count is 5 when there are more than 5 channels or none, otherwise the channel
        // count. So 3 channels give 3 columns, and 8 channels wrap into rows of 5 and 3.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, (this.shareWays.size() > 5 || this.shareWays.size() == 0 ? 5 : this.shareWays.size()));
        shareRecycler.setLayoutManager(gridLayoutManager);
        shareAdapter.setData(this.shareWays);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the card adapter so its player follows the activity.
        if (cardAdapter != null) {
            cardAdapter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cardAdapter != null) {
            cardAdapter.onPause();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (hasPublished) {
            // Posts an event with an empty string on the event bus whenever something was published
            // or deleted during this screen.
            EventBus.getDefault().post(new PhotoQuickVideoEvent(""));
        }
        // Players are released on every finish path, including the automatic finish after the last
        // card is deleted.
        cardAdapter.releasePlayers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown lets already-submitted tasks run to completion, unlike the shutdownNow call
            // in onNetworkEvent.
            executor.shutdown();
        }
    }

    /**
     * Declared as an inner class so that onClick can reach the activity's videoIdMap, cardAdapter,
     * sharePresenter and publishVideo.
     */
    public class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> implements View.OnClickListener {
        public Context context;
        public List<ItemInfo> shareWays;

        public ShareAdapter(Context context, List<ItemInfo> shareWays) {
            this.context = context;
            this.shareWays = shareWays;
        }

        public void setData(List<ItemInfo> shareWays) {
            this.shareWays = shareWays;
            notifyDataSetChanged();
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item root's own layout params are not applied
            // inside the grid.
            View layout = LayoutInflater.from(context).inflate(R.layout.share_item_layout, null, false);
            return new ShareViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(ShareViewHolder holder, int position) {
            ItemInfo itemInfo = shareWays.get(position);
            holder.titleView.setText(itemInfo.name);
            // A non-empty remark is treated as an image source for ImageLoader; otherwise code is
            // used as a drawable resource id.
            if (!TextUtils.isEmpty(itemInfo.remark)) {
                ImageLoader.loadImageSimple(MyApplication.getAppContext(), itemInfo.remark, holder.iconView); //动态渠道
            } else {
                holder.iconView.setImageResource(itemInfo.code);
            }
            holder.iconView.setSelected(true);
            // The position is kept as a tag so that the single shared listener can look up which
            // channel was tapped.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return shareWays.size();
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // A fast repeat tap is still reported to click tracking but triggers no share.
            if (isFastDoubleClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int position = (int) v.getTag();
            final ItemInfo itemInfo = shareWays.get(position);
            RequestShareBody body = new RequestShareBody();
            body.kind = "video";
            // The channel's priority field is what the server and the analytics event both receive
            // as the channel.
            body.channel = itemInfo.priority;
            // A card that was already published is shared by its stored video id. Otherwise it is
            // published with shouldShare true, and the share request is then sent from inside the
            // publish callback.
            if (videoIdMap.containsKey(cardAdapter.getCurrentPosition())) { //只是普通分享
                body.id = videoIdMap.get(cardAdapter.getCurrentPosition());
                sharePresenter.share(body);
            } else { //发布并分享
                publishVideo(body, true);
            }
            HashMap map = new HashMap();
            map.put("channel", "" + itemInfo.priority);
            StatUtil.onEvent(65019015, map);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;
        public ImageView iconView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.titleView = itemView.findViewById(R.id.title);
            this.iconView = itemView.findViewById(R.id.img);
        }
    }

    /**
     * The back, delete and publish buttons share this handler, throttled by ClickUtil.isFastClick
     * rather than the adapter's isFastDoubleClick.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                StatUtil.onEvent(65019010);
                break;
            case R.id.delete:
                StatUtil.onEvent(65019013);
                // The position and task id are captured before the card is removed, because
                // removal changes what the current position refers to.
                final int position = cardAdapter.getCurrentPosition();
                final int tId = videoList.get(position).getTask_id();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // The refusal request's response is not read and IOException is
                            // swallowed; the card is removed locally without waiting for it.
                            ApiClient.getInstance().getApiService().refuseQuickRenderShow(new TaskIdBody(tId)).execute();
                        } catch (IOException ignored) {

                        }
                    }
                }.start();
                // A delete also sets hasPublished, so finish posts the event after deletions too.
                hasPublished = true;
                // Re-keys the published ids so each one still matches its card after the positions
                // below shift down by one.
                shiftVideoIds(position);
                cardAdapter.removeItem(position);
                if (cardAdapter.getItemCount() == 0) {
                    finish();
                }
                break;
            case R.id.publish:
                // Publishing a card that already has a stored video id only shows a toast.
                if (videoIdMap.containsKey(cardAdapter.getCurrentPosition())) {
                    ToastUtil.showShortToast(getString(R.string.published_tip));
                } else {
                    publishVideo(null, false);
                }
                StatUtil.onEvent(65019014);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void publishVideo(final RequestShareBody body, boolean shouldShare) {
        // A new dialog is created on each call and replaces the field, so onNetworkEvent only
        // dismisses the latest one.
        progressDialog = AppUtil.getProgressDialog(OldPhotoQuickRenderVideoActivity.this, MyApplication.getToString(R.string.loading));
        AppUtil.safeShow(progressDialog);
        // The task id comes from videoList at the current position, and the callback stores the
        // video_id under that same position even if the user swipes in between.
        final int publishPosition = cardAdapter.getCurrentPosition();
        ApiClient.getInstance().getApiService().publishQuickRender(new TaskIdBody(videoList.get(publishPosition).getTask_id())).enqueue(new Callback<BaseResponse<OldPhotoAlbumPublishBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<OldPhotoAlbumPublishBean>> call, Response<BaseResponse<OldPhotoAlbumPublishBean>> response) {
                // Only state 200 with a non-null data counts. Any other reply, including publish
                // other than "true", closes the progress dialog with a failure toast.
                if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                    OldPhotoAlbumPublishBean data = response.body().data;
                    if ("true".equals(data.publish)) {
                        hasPublished = true;
                        videoIdMap.put(publishPosition, data.video_id);
                        AppUtil.safeDismiss(progressDialog);
                        if (shouldShare) {
                            // body is non-null here: ShareAdapter.onClick always passes a body
                            // with shouldShare true, and the publish button passes null with
                            // false.
                            body.id = data.video_id;
                            sharePresenter.share(body);
                        } else {
                            ToastUtil.showShortToast(getString(R.string.published_success));
                        }
                        return;
                    }
                }
                ToastUtil.showShortToast(OldPhotoQuickRenderVideoActivity.this.getString(R.string.publish_failed));
                AppUtil.safeDismiss(progressDialog);
            }
            @Override
            public void onFailure(Call<BaseResponse<OldPhotoAlbumPublishBean>> call, Throwable t) {
                ToastUtil.showShortToast(OldPhotoQuickRenderVideoActivity.this.getString(R.string.publish_failed));
                AppUtil.safeDismiss(progressDialog);
            }
        });
    }

    /**
     * Builds a new map instead of editing the one being iterated. Example: {0:a, 2:b, 3:c} with
     * removed = 2 becomes {0:a, 2:c}; the removed card's id is dropped and later ids move down one
     * key.
     */
    private void shiftVideoIds(int removed) {
        HashMap<Integer, String> shifted = new HashMap<>();
        for (Map.Entry<Integer, String> e : videoIdMap.entrySet()) {
            int key = e.getKey();
            if (key < removed) {
                shifted.put(key, e.getValue());
            } else if (key > removed) {
                shifted.put(key - 1, e.getValue());
            }
        }
        videoIdMap = shifted;
    }

    private void onNetworkEvent(String event) {
        // Only the "none" event does anything: the executor is stopped at once and any loading
        // dialog is closed.
        if (event.equals("none")) {
            executor.shutdownNow();
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    @Override
    public void onShareComplete() {
        // Share completion is only logged; the cards and the map stay unchanged.
        LogUtil.log("OldPhotoMemoryVideoActivity", "onShareComplete");
    }

    /**
     * This and the other player hooks with empty bodies below ignore detach, progress, error,
     * preparing and buffering states.
     */
    public void onDetachWindow(boolean isComplete) {
    }

    @Override
    public void onProgress(int index, long current, long duration) {

    }

    public void onStateError() {

    }

    @Override
    public void onStatePreparing() {

    }

    @Override
    public void onStatePlaying() {
        if (firstPlay) {
            firstPlay = false;
        } else {
            HashMap map = new HashMap();
            map.put("operation", "play");
            StatUtil.onEvent(61022048, map);
        }
    }

    @Override
    public void onStatePause() {
        // Every pause sends the stop event; unlike play, there is no first-time skip.
        HashMap map = new HashMap();
        map.put("operation", "stop");
        StatUtil.onEvent(61022048, map);
    }

    public void onStateBuffering() {

    }

    @Override
    public void onAutoComplete() {

    }

    @Override
    public void onResetComplete(long position) {

    }

    /**
     * The share presenter's dialog, download and loading callbacks have empty bodies here, so no
     * extra UI appears while a share request runs.
     */
    @Override
    public void showCustomDialog(ShareObject shareObject) {

    }

    @Override
    public void showDownloadPic(String pic) {

    }

    @Override
    public void showLoadingDialog(String pic) {

    }

    public void showErrorView() {

    }

    @Override
    public void dismissLoadingDialog() {

    }

    public void dismiss() {

    }

    /**
     * Share success ends in this empty body, so nothing on screen changes after a share finishes.
     */
    @Override
    public void showSuccessView(CommonShareResponse shareResponse) {

    }
}
