/*
 * Shows a vertically paged list of square materials, one item per screen, over a blurred
 * background made from the current item's logo, and lets the user download the current item and
 * hand it back to the caller as a selection. The list comes from one of two places. It is either a
 * copy of the shared MaterialSelection list, filtered and repositioned on the starting item, or a
 * single server lookup by code when both a code and a source arrive in the intent. Scroll settling
 * sets currentPosition, and the player reset, blur refresh, popup menu, login refresh and server
 * merge all read it. Adding runs downloads on a single background executor, stores the item in
 * addedItems and finishes with RESULT_OK after handing addedItems to MaterialSelection. EventBus
 * handlers, registered from onCreate to onDestroy, keep favorite counts, follow states and share
 * counts current while the screen is open.
 */
package cn.galvivo.modules.short_film.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.Settings;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.module_share.ShareEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.im.activity.ChatDetailActivity;
import cn.galvivo.modules.main.material_upload.MaterialReportActivity;
import cn.galvivo.modules.main.material_upload.MaterialTaggingActivity;
import cn.galvivo.modules.main.material_upload.MusicUploadActivity;
import cn.galvivo.modules.main.ui.dialog.FullScreenDialog;
import cn.galvivo.modules.short_film.adapter.MaterialSquareDetailAdapter;
import cn.galvivo.modules.short_film.bean.synergism.MaterialItemDetailInfo;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.modules.short_film.event.MaterialfaveStateChangedEvent;
import cn.galvivo.modules.short_film.fragment.MaterialCollectTabFragment;
import cn.galvivo.modules.short_film.fragment.MaterialSquareTabFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.GuideUpDownView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.LogUtil;
import app.blur.SoftwareBlur;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.utils.event.LoginEvent;
import cn.jzvd.Jzvd;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import api.ApiClient;

import app.config.AppConfig;

import app.film.download.DownloadManager;

import app.util2.ImageLoader;

import app.media3.PhotoUtil;

import pelsario.MaterialSelection;

public class MaterialSquareDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Source value for the user's own screen; together with SOURCE_ROUTE_MATERIAL and "project" it
     * marks the screen as own-source and replaces the add button with the more button.
     */
    public static final String SOURCE_ROUTE = "mine";
    /**
     * Source value for the H5 material-detail entry; with it the screen shows only the one item
     * fetched by code, closes itself when that fetch yields nothing or fails, and never starts the
     * swipe guide timer.
     */
    public static final String SOURCE_ROUTE_MATERIAL = "h5_material_detail";

    //  数据源各种的路由方式
    public static final String SOURCE = "source";

    /**
     * Intent extra keys read back in readIntentExtras; when absent, MAX_ADD_COUNT falls back to
     * 200, CURRENT_POSITION to 0 and the boolean flags to false.
     */
    public static final String EVENT_SOURCE = "event_source";
    public static final String MAX_ADD_COUNT = "max_add_count";
    public static final String CURRENT_POSITION = "current_position";
    public static final String UPDATE_COLLECT_BY_YOURSELF = "update_collect_by_yourself";
    public static final String CODE = "code";
    public static final String FROM_UPLOAD_LIST = "from_upload_list";
    public static final String SHOW_MORE_BUTTON = "show_more_button";

    public static final int REQUEST_CODE = 200;

    public LinearLayoutManager layoutManager;
    /**
     * Makes each fling settle on exactly one full-screen item; the idle-scroll listener asks it
     * which view settled in order to derive currentPosition.
     */
    public PagerSnapHelper snapHelper;
    public String itemCode;
    public RecyclerView recyclerView;
    public MaterialSquareDetailAdapter adapter;
    /**
     * 模糊相关
     */
    public ImageView blurImageView;
    /**
     * The blur job waiting to run on blurImageView; kept so that a newer loaded bitmap can remove
     * the older job before it paints.
     */
    public Runnable blurRunnable;

    public String source;

    public String eventSource;
    /**
     * Both flags are set in readIntentExtras and are always opposite: one tests for the three own
     * sources, the other for their absence, so a null source means not own and can add.
     */
    public boolean isOwnSource = false;
    public boolean canAddMaterial = true;
    public boolean fromUploadList = false;
    /**
     * Decode size for the background bitmap; computeBlurSize sets it in initData before any logo
     * is loaded.
     */
    public int blurWidth, blurHeight;
    /**
     * The list the adapter shows; null until initData copies the shared list or the H5 fetch fills
     * it, and both paths replace the reference rather than edit the old list.
     */
    public List<MaterialSquareInfo.MaterialItem> materialItems;
    /**
     * Items added during this visit; counted against maxAddCount, checked by isItemAdded and
     * handed to MaterialSelection just before RESULT_OK.
     */
    public final List<MaterialSquareInfo.MaterialItem> addedItems = new ArrayList<>();
    public int maxAddCount;
    public int currentPosition;
    /**
     * Position whose background was last blurred; -1 means none yet, so the first
     * refreshBlurBackground call always proceeds, and setting it back to -1 forces a reload.
     */
    public int lastPosition = -1;

    /**
     * 其他界面收藏后返回是否收藏
     */
    public boolean updateCollectByYourself;
    /**
     * 分享控制
     */
    public boolean needRefresh = false;

    /**
     * Starts the screen without expecting a result; a code with a non-empty source makes initData
     * fetch that one item from the server instead of reading the shared list.
     */
    public static void showActivity(Activity activity, String source, String code) {
        Intent intent = new Intent(activity, MaterialSquareDetailActivity.class);
        intent.putExtra(SOURCE, source);
        intent.putExtra(EVENT_SOURCE, resolveEventSource(activity, source));
        intent.putExtra(CODE, code);
        activity.startActivity(intent);
    }

    /**
     * The calling screen's type is checked before the source string, so a chat screen yields
     * "share_card" even when the source is the H5 route; anything unmatched yields
     * "material_square".
     */
    public static String resolveEventSource(Context context, String source) {
        if (context instanceof ChatDetailActivity) {
            return "share_card";
        }
        if (context instanceof MaterialSquareUserPageActivity) {
            return "app_material_user_profile";
        }
        if (SOURCE_ROUTE_MATERIAL.equals(source)) {
            return "h5_material_user_profile";
        }
        return "material_square";
    }

    /**
     * When a fragment is given, the result goes to that fragment's onActivityResult; otherwise
     * context must be an Activity because it is cast to one. No code extra is passed, so the
     * screen reads its list from MaterialSelection.
     */
    public static void showActivityForResult(Context context, Fragment fragment, String source, int maxAddCount, int currentPosition, int requestCode) {
        Intent intent = new Intent(context, MaterialSquareDetailActivity.class);
        intent.putExtra(SOURCE, source);
        intent.putExtra(EVENT_SOURCE, resolveEventSource(context, source));
        intent.putExtra(MAX_ADD_COUNT, maxAddCount);
        intent.putExtra(CURRENT_POSITION, currentPosition);
        // 是否是在收藏
        boolean isCollect = isCollectFragment(fragment);
        intent.putExtra(UPDATE_COLLECT_BY_YOURSELF, isCollect);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * True for the collect tab fragment, or for a square tab fragment whose tabName equals the
     * collect tab title; null and every other fragment type give false.
     */
    public static boolean isCollectFragment(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        if (fragment instanceof MaterialCollectTabFragment) {
            return true;
        }
        if (fragment instanceof MaterialSquareTabFragment) {
            MaterialSquareTabFragment tabFragment = (MaterialSquareTabFragment) fragment;
            return "收藏".equals(tabFragment.tabName);
        }
        return false;
    }

    /**
     * A photo is a single download, so its progress passes through unchanged.
     */
    public static void reportPhotoProgress(ProgressListener progressListener, int progress) {
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    /**
     * Video progress fills the 20 to 100 band after the logo: progress 50 becomes (int) 40.0 + 20
     * = 60, and 100 becomes 100.
     */
    public static void reportVideoProgress(ProgressListener progressListener, int progress) {
        if (progressListener != null) {
            progressListener.onProgress((int) (progress * 0.8) + 20);
        }
    }

    /**
     * Logo progress fills the 0 to 20 band: progress 100 becomes 20, and 37 becomes (int) 7.4 = 7.
     */
    public static void reportLogoProgress(ProgressListener progressListener, int progress) {
        if (progressListener != null) {
            progressListener.onProgress((int) (progress * 0.2));
        }
    }

    /**
     * Receives a percentage from 0 to 100; the report helpers above map each download onto its
     * share of that range.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Single-thread executor created on the first add, so download jobs run one at a time in
     * submission order; onDestroy shuts it down.
     */
    public ExecutorService executor;
    public CustomProgressDialog progressDialog;

    private void setDialogProgress(int progress) {
        progressDialog.updateProgress(progress);
    }

    /**
     * Download callbacks arrive on the executor thread, so the dialog update is posted to the UI
     * handler.
     */
    private void postDialogProgress(final int progress) {
        MyApplication.getUiHandler().post(() -> setDialogProgress(progress));
    }

    private void setDownloadProgress(int progress) {
        progressDialog.updateProgress(progress);
    }

    private void postDownloadProgress(final int progress) {
        MyApplication.getUiHandler().post(() -> setDownloadProgress(progress));
    }

    private void dismissProgressDialog() {
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * Runs on the executor thread. Videos (kind 1) fetch the logo and then the video, then read
     * the saved file's width and height into the item; other kinds fetch a photo. On success a
     * photo (kind 0) also gets a scaled temp path, the item joins addedItems and the screen
     * finishes with a result, so each successful add closes the screen.
     */
    private void downloadMaterial(MaterialSquareInfo.MaterialItem data) {
        String comment;
        boolean isSaved = false;
        if (data.kind == 1) {
            isSaved = downloadVideoAndLogo(data, this::postDialogProgress);
            if (isSaved) {
                // The dimensions come from the file on disk, overwriting whatever mp4_width and
                // mp4_height the server sent.
                VideoReader videoReader = new VideoReader(AppConfig.externalDir + data.mp4_path);
                data.mp4_width = videoReader.getVideoWidth();
                data.mp4_height = videoReader.getVideoHeight();
                videoReader.close();
            }
        } else {
            isSaved = downloadPhoto(data, this::postDownloadProgress);
        }
        if (isSaved) {
            if (data.kind == 0) {
                data.imageTempPath = buildImageTempPath(data.photo_width, data.photo_height, data.photo_path);
            }
            addedItems.add(data);
            MyApplication.getUiHandler().post(this::dismissProgressDialog);
            finishWithResult();
        } else {
            // On failure the progress dialog is closed; the next attempt shows it again.
            // ToastUtil is called from the executor thread here.
            comment = "添加失败，请重试";
            ToastUtil.showShortToast(comment);
            MyApplication.getUiHandler().post(this::dismissProgressDialog);
        }

    }

    // 按图片横竖方向缩放
    public String buildImageTempPath(int width, int height, String path) {
        // Square images count as portrait: 1080x1080 and 1080x1920 both target 720x1280, while
        // 1920x1080 targets 1280x720.
        return width <= height ? PhotoUtil.getMaterialImagePath(path, 720, 1280) : PhotoUtil.getMaterialImagePath(path, 1280, 720);
    }

    /**
     * Posted after the scroll so the player is reset only once the jump to currentPosition has
     * been laid out.
     */
    private void notifyAdapterPosition() {
        adapter.resetPlayer(currentPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_square_detail_activity_layout);
        // Extras must be read first, because initView chooses the buttons and adapter flags from
        // source, and initData needs itemCode and currentPosition.
        readIntentExtras();
        initView();
        initData();
        // Registers for the @Subscribe event handlers below. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Any source other than the three own sources, including null, leaves the add button
     * available.
     */
    public void readIntentExtras() {
        source = getIntent().getStringExtra(SOURCE);
        eventSource = getIntent().getStringExtra(EVENT_SOURCE);
        itemCode = getIntent().getStringExtra(CODE);
        isOwnSource = SOURCE_ROUTE.equals(source) || SOURCE_ROUTE_MATERIAL.equals(source)
                || "project".equals(source);
        canAddMaterial = !SOURCE_ROUTE.equals(source) && !SOURCE_ROUTE_MATERIAL.equals(source)
                && !"project".equals(source);
        maxAddCount = getIntent().getIntExtra(MAX_ADD_COUNT, 200);
        currentPosition = getIntent().getIntExtra(CURRENT_POSITION, 0);
        updateCollectByYourself = getIntent().getBooleanExtra(UPDATE_COLLECT_BY_YOURSELF, false);
        fromUploadList = getIntent().getBooleanExtra(FROM_UPLOAD_LIST, false);
    }

    public View statusBarView;

    /**
     * Sets a white status bar with light mode off and sizes the placeholder view to the real
     * status bar height, so the content below starts under the bar.
     */
    public void setupStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarLightMode(this, false);

        int height = StatusBarUtil.getStatusBarHeight(this);
        statusBarView = findViewById(R.id.status_bar_added);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = height;
        statusBarView.setLayoutParams(layoutParams);
    }

    public View backButton;
    public View addButton;
    public ImageView moreButton;

    /**
     * Wires the buttons, adapter, paging layout and settle listener. materialItems is still null
     * at this point; initData supplies the list later through setMaterials.
     */
    public void initView() {
        recyclerView = findViewById(R.id.rv_material);
        statusBarView = findViewById(R.id.status_bar_added);

        backButton = findViewById(R.id.iv_back);
        addButton = findViewById(R.id.btn_add);
        moreButton = findViewById(R.id.iv_more);

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        blurImageView = findViewById(R.id.iv_bg_blur);

        // Own sources and the upload list show the more button instead of add; the more button
        // otherwise keeps its layout visibility.
        if (!canAddMaterial || fromUploadList) {// 我的界面 更多 + 上传列表
            addButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }

        setupStatusBar();
        adapter = new MaterialSquareDetailAdapter(this, materialItems, isOwnSource, source, eventSource);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        boolean hasFixedSize = true;
        recyclerView.setHasFixedSize(hasFixedSize);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state means the pager has settled, so the player and blur change
                // once per page rather than on every drag step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View targetView = snapHelper.findSnapView(layoutManager);
                    boolean find = false;
                    int position = -1;
                    if (targetView != null) {
                        position = layoutManager.getPosition(targetView);
                        find = true;
                    }
                    // Ignores a scroll where no view snapped, and positions outside the current
                    // list, which can happen after the list is replaced by a shorter one.
                    if (!find || position < 0 || position >= materialItems.size()) {
                        return;
                    }
                    MaterialSquareDetailActivity.this.currentPosition = position;
                    if (adapter != null) {
                        adapter.resetPlayer(position);
                    }
                    refreshBlurBackground();
                }
            }
        });

        // The adapter reports follow changes by user id, and they are copied into every item by
        // that user.
        adapter.setFollowListener(this::updateFollowState);
        if (!SOURCE_ROUTE_MATERIAL.equals(source)) {
            startGuideTimer();
        }
    }

    /**
     * Updates every matching item, because one user can own several items in the list; a null list
     * is ignored.
     */
    private void updateFollowState(int user_id, int state) {
        if (materialItems == null) {
            return;
        }
        for (MaterialSquareInfo.MaterialItem item : materialItems) {
            if (item.user != null && item.user.getId().equals(user_id)) {
                item.user.setFollowState(state);// 更新
            }
        }
    }

    /**
     * Clears the shared refreshing flag first, then loads by code when both code and source are
     * present; otherwise it copies the shared list. In the copy path, items with state 0 are
     * dropped and currentPosition moves to where the starting item now sits: with [A, B(state 0),
     * C] and start 2, the list becomes [A, C] and currentPosition becomes 1.
     */
    public void initData() {
        computeBlurSize();
        MaterialSelection.getInstance().setRefreshing(false);
        if (ValidationUtils.isStringNotEmpty(itemCode) && ValidationUtils.isStringNotEmpty(source)) {
            refreshSingleData(itemCode);
        } else {
            if (!ValidationUtils.isCollectionNotEmpty(MaterialSelection.getInstance().getMaterialItems())) {
                return;
            }
            MaterialSquareInfo.MaterialItem currentItem = null;
            // The starting item is read before filtering because currentPosition indexes the
            // unfiltered shared list.
            if (currentPosition >= 0 && currentPosition < MaterialSelection.getInstance().getMaterialItems().size()) {
                currentItem = MaterialSelection.getInstance().getMaterialItems().get(currentPosition);
            }
            // Filtering works on a copy, so removing items leaves the shared list untouched.
            materialItems = new ArrayList<>(MaterialSelection.getInstance().getMaterialItems());
            Iterator<MaterialSquareInfo.MaterialItem> iterator = materialItems.iterator();
            while (iterator.hasNext()) {
                MaterialSquareInfo.MaterialItem materialItem = iterator.next();
                if (materialItem != null && materialItem.state == 0) {
                    iterator.remove();
                }
            }
            int index = 0;
            for (MaterialSquareInfo.MaterialItem item : materialItems) {
                if (item == null) {
                    continue;
                }
                // Matching is by code, so the position still points at the same item after the
                // state-0 removals.
                if (item.code.equals(currentItem.code)) {
                    currentPosition = index;
                }
                index++;
            }
            adapter.setMaterials(materialItems);
            if (!ValidationUtils.isCollectionNotEmpty(materialItems)) {
                ToastUtil.showShortToast("数据异常");
            }
            // Offset 0 puts the item's top at the list's top, the same spot where the snap helper
            // settles.
            layoutManager.scrollToPositionWithOffset(currentPosition, 0);
            recyclerView.post(this::notifyAdapterPosition);
        }
        // Runs on both paths. On the fetch path the list may not be loaded yet, so this may return
        // early, and the H5 success handler resets lastPosition and calls it again.
        refreshBlurBackground();
    }

    /**
     * Halves both screen dimensions until either one is 100 or less, keeping the aspect ratio. A
     * 1080x2340 screen goes to 540x1170, 270x585, 135x292 and then 67x146, and stops because the
     * width is no longer above 100.
     */
    public void computeBlurSize() {
        blurWidth = AppUtil.getScreenWidth(getApplicationContext());
        blurHeight = AppUtil.getScreenHeight(getApplicationContext());
        while (blurHeight > 100 && blurWidth > 100) {
            blurWidth /= 2;
            blurHeight /= 2;
        }
        LogUtil.debug("MaterialSquareDetailAct--", "mBlurWidth = " + blurWidth);
        LogUtil.debug("MaterialSquareDetailAct--", "mBlurHeight = " + blurHeight);
    }


    /**
     * Does nothing when the position is unchanged since the last call. Otherwise it loads the
     * current item's logo at the small blur size and, when ready, replaces any pending blur job
     * with one that blurs and shows the bitmap. lastPosition is updated before the list checks, so
     * a call that finds no list still counts as done for that position.
     */
    public void refreshBlurBackground() {
        if (lastPosition == currentPosition) {
            return;
        }
        lastPosition = currentPosition;
        if (materialItems == null || materialItems.size() <= currentPosition) {
            return;
        }

        MaterialSquareInfo.MaterialItem data = materialItems.get(currentPosition);
        if(data == null){
            return;
        }

        String imageUrl = materialItems.get(currentPosition).logo_url;
        ImageLoader.loadAsBitmap(getApplicationContext(), imageUrl, 0, null,
                new CustomTarget<Bitmap>(blurWidth, blurHeight) {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap bitmap, final @Nullable Transition<? super Bitmap> transition) {
                        // With the older job removed, a quick swipe across several pages paints
                        // only the latest loaded bitmap, as long as the older job has not already
                        // run.
                        blurImageView.removeCallbacks(blurRunnable);
                        blurRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap was decoded at blurWidth by blurHeight, so the blur
                                // works on a small image, and the ImageView stretches the result
                                // to the full background.
                                blurImageView.setImageBitmap(SoftwareBlur.blur(bitmap, 4, false));
                            }
                        };
                        blurImageView.post(blurRunnable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        LogUtil.log("onLoadCleared");
                    }
                });

    }

    /**
     * Fetches one item's detail by code and source on the io scheduler and handles the reply on
     * the main thread; the disposable goes through addSubscribe.
     */
    @SuppressLint("AutoDispose")
    public void refreshSingleData(String itemCode) {
        Single<BaseResponse<MaterialItemDetailInfo>> itemCodeSingle =
                ApiClient.getInstance().getOrCreateApiService().getDetailInfo(itemCode, source);
        itemCodeSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<BaseResponse<MaterialItemDetailInfo>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                addSubscribe(d);
            }

            @Override
            public void onSuccess(@NonNull BaseResponse<MaterialItemDetailInfo> itemDetailInfoBaseResponse) {
                if (itemDetailInfoBaseResponse != null && itemDetailInfoBaseResponse.data != null && itemDetailInfoBaseResponse.data.material_detail != null) {
                    MaterialSquareInfo.MaterialItem materialItem = itemDetailInfoBaseResponse.data.material_detail;
                    // For the H5 entry the fetched item becomes the whole list.
                    if (SOURCE_ROUTE_MATERIAL.equals(source)) {// 来自H5素材详情
                        materialItems = new ArrayList<>(1);
                        materialItems.add(materialItem);
                        adapter.setMaterials(materialItems);
                        adapter.resetPlayer(0);
                        // Forces refreshBlurBackground past its same-position check, since
                        // position 0 may already be recorded from initData.
                        lastPosition = -1;
                        refreshBlurBackground();
                    } else {
                        // For other sources only the favorite state, item state and user are
                        // merged into the item already shown at currentPosition; its other fields
                        // are kept.
                        MaterialSquareInfo.MaterialItem curData = materialItems.get(currentPosition);
                        copyItemFields(curData, materialItem);
                        // A set refreshing flag asks for one favorite action to be replayed after
                        // the refresh; clearing it makes that happen only once.
                        if (MaterialSelection.getInstance().isRefreshing()) {
                            adapter.collectMaterial(currentPosition);
                            MaterialSelection.getInstance().setRefreshing(false);
                        }
                        adapter.notifyItemChanged(currentPosition);
                    }
                } else {
                    if (SOURCE_ROUTE_MATERIAL.equals(source)) {// 来自H5素材详情
                        ToastUtil.showShortToast("无数据");
                        finish();
                    } else {
                        ToastUtil.showShortToast("素材数据获取异常");
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Only the H5 entry reacts to a failed fetch; other sources keep their current
                // list without a message.
                if (SOURCE_ROUTE_MATERIAL.equals(source)) {// 来自H5素材详情
                    ToastUtil.showShortToast("素材数据获取异常");
                    finish();
                }
            }
        });
    }

    /**
     * Copies just the fields that can change on the server; the user object is shared by
     * reference, not copied.
     */
    public void copyItemFields(MaterialSquareInfo.MaterialItem target, MaterialSquareInfo.MaterialItem source) {
        target.faved = source.faved;
        target.state = source.state;
        target.user = source.user;
    }

    // 下载视频和缩略图
    public boolean downloadVideoAndLogo(final MaterialSquareInfo.MaterialItem data, ProgressListener progressListener) {
        // Blocking; called on the executor thread. Each file counts as present when it exists, is
        // non-empty and its MD5 equals the etag; otherwise it is downloaded. A missing logo path
        // or URL returns before the video is looked at, while a failed logo download still goes on
        // to fetch the video and then reports false.
        if (!ValidationUtils.isStringNotEmpty(data.logo_path) || !ValidationUtils.isStringNotEmpty(data.logo_url)) {
            ToastUtil.showShortToast("data.logo_path = " + data.logo_path + " data.logo_url = " + data.logo_url);
            return false;
        }

        final String logoPath = AppConfig.externalDir + data.logo_path;    //logo保存路径
        final String logoUrl = data.logo_url;
        File logoFile = new File(logoPath);
        // The etag is compared with the MD5 of the local file, so a stale or partial file under
        // the same name is downloaded again.
        boolean logoExists = logoFile.exists() && logoFile.length() > 0
                && FileMd5Util.getFileMd5(logoPath).equals(data.logo_etag);

        if (!logoExists) {
            logoExists = DownloadManager.getInstance().doDownload(
                    logoUrl, logoFile, null, 1,
                    progress -> reportLogoProgress(progressListener, progress)
            );
        }

        if (!ValidationUtils.isStringNotEmpty(data.mp4_path) || !ValidationUtils.isStringNotEmpty(data.mp4_url)) {
            ToastUtil.showShortToast("data.mp4_path = " + data.mp4_path + " data.mp4_url = " + data.mp4_url);
            return false;
        }

        final String videoPath = AppConfig.externalDir + data.mp4_path;    //保存到本地的全路径
        final String videoUrl = data.mp4_url;
        File videoFile = new File(videoPath);
        boolean videoExists = videoFile.exists() && videoFile.length() > 0
                && FileMd5Util.getFileMd5(videoPath).equals(data.mp4_etag);

        if (!videoExists) {
            videoExists = DownloadManager.getInstance().doDownload(
                    videoUrl, videoFile, null, 1,
                    progress -> reportVideoProgress(progressListener, progress)
            );
        }

        // Both files are needed; either one failing makes the add fail.
        boolean result = logoExists && videoExists;

        if (result) {
            String msg = "下载成功";
            ToastUtil.showShortToast(msg);
        } else {
            String msg = "下载失败，请检查网络并重试";
            ToastUtil.showShortToast(msg);
        }
        return result;
    }

    /**
     * Uses the same cache rule as the video path: the file must exist, be non-empty and have an
     * MD5 equal to photo_etag, or it is downloaded with unscaled progress. An empty photo_url
     * returns false without showing a toast.
     */
    public boolean downloadPhoto(final MaterialSquareInfo.MaterialItem data, ProgressListener progressListener) {
        if (ValidationUtils.isStringEmpty(data.photo_url)) {
            return false;
        }

        String path = AppConfig.externalDir + data.photo_path;    //保存到本地的全路径
        String url = data.photo_url;
        boolean result = false;

        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            if (FileMd5Util.getFileMd5(path).equals(data.photo_etag)) {
                result = true;
            }
        }

        if (!result) {
            result = DownloadManager.getInstance().doDownload(
                    url, file, null, 1,
                    progress -> reportPhotoProgress(progressListener, progress)
            );
        }

        if (result) {
            String msg = "添加成功";
            ToastUtil.showShortToast(msg);
        } else {
            String msg = "下载失败，请检查网络并重试";
            ToastUtil.showShortToast(msg);
        }

        return result;
    }

    /**
     * Opens a full-screen popup anchored to the bottom. The self group shows by default and is
     * swapped for the other group when the current item's user id differs from the current user's
     * id. If the item or its user is missing, the other group keeps its layout visibility.
     */
    public void showMorePopup() {

        final PopupWindow popupWindow = new PopupWindow(this);
        int layoutId = R.layout.material_more_popup_window;

        View view = View.inflate(this, layoutId, null);
        popupWindow.setContentView(view);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        popupWindow.setWidth(width);

        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        popupWindow.setHeight(height);

        popupWindow.setOutsideTouchable(true);

        boolean isFocusable = true;
        popupWindow.setFocusable(isFocusable);

        // Setting a background drawable lets the outside-touch and focus settings dismiss the
        // popup on a tap outside or a back press.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tagPopup = (TextView) view.findViewById(R.id.tv_tag);
        TextView cancelPopup = (TextView) view.findViewById(R.id.tv_cancel);
        TextView reportPopup = (TextView) view.findViewById(R.id.tv_report);
        View blankArea = view.findViewById(R.id.view_blank);

        Group groupSelf = (Group) view.findViewById(R.id.group_self);
        Group groupOther = (Group) view.findViewById(R.id.group_other);

        groupSelf.setVisibility(View.VISIBLE);
        if (ValidationUtils.isCollectionNotEmpty(materialItems) && currentPosition < materialItems.size()) {
            if (materialItems.get(currentPosition) != null &&
                    materialItems.get(currentPosition).user != null) {
                if (materialItems.get(currentPosition).user.getId().equals(ServerHandler.getCurrentUserId())) {
                    groupSelf.setVisibility(View.VISIBLE);
                    groupOther.setVisibility(View.GONE);
                } else {
                    groupSelf.setVisibility(View.GONE);
                    groupOther.setVisibility(View.VISIBLE);
                }
            }
        }

        cancelPopup.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        reportPopup.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (ValidationUtils.isCollectionNotEmpty(materialItems) && currentPosition < materialItems.size()) {
                    MaterialReportActivity.Companion.start(activity, materialItems.get(currentPosition));//跳转到举报页面
                }
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        blankArea.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tagPopup.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (ValidationUtils.isCollectionNotEmpty(materialItems) && currentPosition < materialItems.size()) {
                    // Kind 2 items open the music upload screen with the item; all other kinds
                    // open the tagging screen with the item and source.
                    if (materialItems.get(currentPosition).kind == 2) {
                        MusicUploadActivity.Companion.startWithBean(activity,
                                null,
                                false, source, true, materialItems.get(currentPosition));
                    } else {
                        MaterialTaggingActivity.Companion.startWithMaterial(activity, materialItems.get(currentPosition), source);
                    }
                }
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        View rootView = findViewById(R.id.root_view);

        int gravity = Gravity.BOTTOM;
        int x = 0;
        int y = 0;

        popupWindow.showAtLocation(rootView, gravity, x, y);

    }

    /**
     * Tick value after which the guide timer stops even when the guide never showed.
     */
    private static final int GUIDE_SHOW_TIMEOUT = 14;
    public Disposable mDisposable;

    /**
     * Ticks every second from 0 while the settings flag is on. The first tick that still sees the
     * flag and a live activity shows the full-screen guide, clears the flag and stops the timer.
     * Otherwise the timer stops once the tick value passes 14, that is at tick 15, about 15
     * seconds in.
     */
    @SuppressLint("AutoDispose")
    public void startGuideTimer() {
        if (Settings.getInstance().isUpMove()) {
            // Nothing is scheduled when the flag is already off.
            addSubscribe(mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            // The flag is checked on every tick, so a flag cleared elsewhere in
                            // the meantime prevents the guide from showing.
                            if (Settings.getInstance().isUpMove() && !isFinishing()) {
                                FullScreenDialog mGuideDialog = new FullScreenDialog(MaterialSquareDetailActivity.this, R.style.fullsreen_dialog);
                                View mGuideDialogContent = new GuideUpDownView(MaterialSquareDetailActivity.this);
                                mGuideDialogContent.findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
                                    @SensorsDataInstrumented
                                    @Override
                                    public void onClick(View view) {
                                        if (mGuideDialog != null && mGuideDialog.isShowing()) {
                                            mGuideDialog.dismiss();
                                        }
                                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                    }
                                });
                                mGuideDialog.setContentView(mGuideDialogContent);
                                mGuideDialog.show();
                                if (mDisposable != null) {
                                    mDisposable.dispose();
                                }
                                // Clearing the persisted flag keeps the guide from showing again
                                // on later visits.
                                Settings.getInstance().setUpMove(false);
                            }
                            if (aLong > GUIDE_SHOW_TIMEOUT && mDisposable != null) {
                                mDisposable.dispose();
                            }
                        }
                    })
            );
        }
    }

    /**
     * The back key and the back icon both end here with RESULT_CANCELED, so the caller does not
     * treat this visit as an add.
     */
    public void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    @SensorsDataInstrumented
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                cancelAndFinish();
                break;
            case R.id.btn_add:
                addCurrentItem();
                break;
            case R.id.iv_more:
                showMorePopup();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Uses the first fully visible item rather than currentPosition, so a tap during a scroll,
     * when no item is fully visible and the index is -1, does nothing.
     */
    public void addCurrentItem() {
        if (addedItems.size() >= maxAddCount) {
            ToastUtil.showShortToast("素材添加已满");
            return;
        }

        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index < 0) {
            return;
        }
        MaterialSquareInfo.MaterialItem scrolledItem = materialItems.get(index);
        if (isItemAdded(scrolledItem)) {
            CommonDialog.showWithoutCancel(this, "该素材已经添加", "确定", null);
            return;
        } else {
            downloadAndAdd(scrolledItem);
        }
    }

    /**
     * Reuses one executor and one progress dialog across attempts. The dialog is shown before the
     * job is queued, so progress posted from the job always has a dialog to update.
     */
    public void downloadAndAdd(final MaterialSquareInfo.MaterialItem data) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        // The dialog is reused across attempts: it is reset to 0 and shown again.
        if (progressDialog == null) {
            progressDialog = AppUtil.showProgressDialog(this, "正在下载素材");
        } else {
            progressDialog.updateProgress(0);
            AppUtil.safeShow(progressDialog);
        }

        executor.execute(() -> downloadMaterial(data));
    }

    /**
     * An item counts as added if addedItems already holds it. For sources "main", "add" and
     * "source_album" it also counts when its id matches the material_id of any media in that
     * source's shared selection list. Other sources check only addedItems.
     */
    public boolean isItemAdded(MaterialSquareInfo.MaterialItem curMaterialItem) {
        boolean isAdded = false;
        if (addedItems.contains(curMaterialItem)) {
            isAdded = true;
        } else {
            if ("main".equals(source)) {
                for (MediaInfo mediaInfo : ShortFilmSelectorManager.INSTANCE.selectMediaList) {
                    if (curMaterialItem.id == mediaInfo.material_id) {
                        isAdded = true;
                        break;
                    }
                }
            } else if ("add".equals(source)) {
                for (MediaInfo mediaInfo : ShortFilmSelectorManager.INSTANCE.addMaterialMediaList) {
                    if (curMaterialItem.id == mediaInfo.material_id) {
                        isAdded = true;
                        break;
                    }
                }
            } else if ("source_album".equals(source)) {
                for (MediaInfo mediaInfo : MediaSingleInstance.INSTANCE.selectMediaList) {
                    if (curMaterialItem.id == mediaInfo.material_id) {
                        isAdded = true;
                        break;
                    }
                }
            }
        }

        return isAdded;
    }

    /**
     * Saves before setResult and finish, so the caller can read the added items from
     * MaterialSelection when it handles RESULT_OK.
     */
    public void finishWithResult() {
        saveAddedItems();
        setResult(RESULT_OK);
        finish();
    }

    public void saveAddedItems() {
        MaterialSelection.getInstance().setFavoriteItems(addedItems);
    }

    /**
     * 收藏 统一用这个事件通知
     */
    @Subscribe
    public void onCollectedEvent(MaterialfaveStateChangedEvent event) {
        // 我的界面
        if (SOURCE_ROUTE_MATERIAL.equals(source) || updateCollectByYourself || fromUploadList) {
            // 拿到其中一个item，刷新它
            int position = adapter.findPositionById(event.material.id);
            // Only the H5 entry, the collect tab entry and the upload list react to favorite
            // changes, and an item not in the adapter is ignored.
            if (position < 0) {
                return;
            }
            MaterialSquareInfo.MaterialItem data = adapter.getMaterial(position);
            // The assignment inside the condition stores the new favorite state and then tests it:
            // an unfavorite decrements fav_count, and a favorite increments it.
            if (!(data.faved = event.fave)) {
                data.fav_count--;
            } else {
                data.fav_count++;
            }
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * A finished in-app share to a group or user raises the share count at once.
     */
    @Subscribe
    public void onColorvShareEvent(SelectGroupOrUserPostEvent event) {
        if (adapter != null) {
            adapter.incrementShareCount();
        }
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // shutdownNow interrupts a running download and drops any queued ones.
            executor.shutdownNow();
        }
        EventBus.getDefault().unregister(this);
        // Releases the video players before super.onDestroy; the adapter drops its own event
        // registrations after it.
        Jzvd.releaseAllVideos();
        super.onDestroy();
        if (adapter != null) {
            adapter.unregisterEvents();
        }
    }

    /**
     * After a "login" message, refetches the current item so faved, state and user are merged
     * again for the logged-in account.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        if ("login".equals(loginEvent.getMsg())) {
            refreshSingleData(materialItems.get(currentPosition).code);
        }
    }

    /**
     * Channels other than 12, 15, 0, 16 and 18 only mark the count for refresh; onRestart applies
     * the change when the user comes back to this screen.
     */
    @Subscribe
    public void onOutShareEvent(ShareEvent event) {
        // A channel string that is not a number makes parseInt throw NumberFormatException here.
        int channel = Integer.parseInt(event.channel);
        if (channel != 12
                && channel != 15
                && channel != 0
                && channel != 16
                && channel != 18) {
            needRefresh = true;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Adds at most one share per return, however many share events arrived, and then clears
        // the flag.
        if (needRefresh) {
            if (adapter != null) {
                adapter.incrementShareCount();
            }
            needRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Pauses the adapter's player while the screen is hidden; onResume resumes it.
            adapter.pausePlayback();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumePlayback();
        }
    }
}
