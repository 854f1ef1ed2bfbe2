/*
 * Runs an old-photo repair job on a background thread and shows its progress over a rotating
 * two-page guide. onCreate reads the launch extras, loads the poll interval, builds the views and
 * starts the pipeline. The pipeline makes blocking server calls in a fixed order: radon transform
 * (with a download of the transformed image), task creation, then repeated status queries. Each
 * result is posted back to the main thread, so the run ends either on the compare screen or on the
 * failure view. The volatile aborted flag is shared by the worker and the UI: a failed step sets
 * it, and so does the abandon dialog to stop polling.
 */
package cn.galvivo.modules.oldphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;
import api.ApiClient;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.oldphoto.model.bean.PhotoDetectionResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoRadonTransformResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoRepairResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskIdBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.DealFailView;
import cn.galvivo.ui.view.TextHintProgressView;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;
import helper.ViewPagerHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

import retrofit2.Call;
import retrofit2.Response;

public class OldPhotoRepairActivity extends BaseActivity {
    private static final String TAG = "OldPhotoRepairAct--";
    private static final String INTENT_KEY_PATH = "photo_path";

    private static final String INTENT_KEY_BEAN = "bean";
    private static final String INTENT_KEY_PLACE = "place";
    /**
     * Used both as the first carousel delay and as the delay between later advances, in
     * milliseconds.
     */
    private static final long LOOP_INTERVAL = 4000L;

    public TopBar topBar;
    public ImageView photoView;
    public TextHintProgressView progressView;
    public DealFailView failView;

    public CommonDialog dialog;

    /**
     * Set when the user starts dragging; the next carousel tick clears it and skips one automatic
     * advance.
     */
    public boolean userScrolling;
    public ViewPager viewPager;
    /**
     * Written by onPageSelected and pre-incremented by the carousel, which reduces it modulo 2
     * before use.
     */
    public int currentPage = 0;
    public Handler handler;

    public String photoPath;
    public PhotoDetectionResBean detectionBean;
    public String place;

    /**
     * Seconds between status queries, multiplied by 1000 before sleeping; a stored value of 3
     * gives 3000 ms. onCreate replaces this default with the stored preference.
     */
    public int pollInterval = 1;
    /**
     * Volatile because the abandon dialog writes it on the main thread while the worker loop reads
     * it.
     */
    public volatile boolean aborted;
    /**
     * Replaced by a new single-thread executor on every startRepair call, including retries.
     */
    public ExecutorService executor;
    public String taskId;
    /**
     * Written by the worker and read on the main thread by updateProgress; a status of 5 ends the
     * polling loop.
     */
    public PhotoRepairResBean repairResult = null;

    /**
     * The bean goes in as a Parcelable extra and must be non-null, because readIntentExtras reads
     * its task_id at once.
     */
    public static void showActivity(Activity context, String photoPath, PhotoDetectionResBean bean, String place) {
        Intent intent = new Intent(context, OldPhotoRepairActivity.class);
        intent.putExtra(INTENT_KEY_PATH, photoPath);
        intent.putExtra(INTENT_KEY_BEAN, bean);
        intent.putExtra(INTENT_KEY_PLACE, place);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558693);

        // Order matters: initView needs photoPath from the extras, and startRepair's
        // showProcessingView needs the views initView finds.
        readIntentExtras();
        pollInterval = SettingPreference.INSTANCE.getPhotoFixPolling();
        initView();
        startRepair();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it goes through the same confirmation as the top-bar back
        // button.
        showAbandonDialog();
    }

    @Override
    public void setStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black));
        StatusBarUtil.setStatusBarLightMode(this, false);
        // Sizes the placeholder view to the device's real status-bar height so the content starts
        // below it.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        View statusBar = findViewById(R.id.status_bar_view);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = statusBarHeight;
        statusBar.setLayoutParams(params);
    }

    public final void readIntentExtras() {
        photoPath = getIntent().getStringExtra(INTENT_KEY_PATH);
        detectionBean = getIntent().getParcelableExtra(INTENT_KEY_BEAN);
        place = getIntent().getStringExtra(INTENT_KEY_PLACE);
        // The task id is fixed for the whole screen and is used for task creation, every status
        // query and the compare screen.
        taskId = detectionBean.task_id;
    }

    public final void initView() {
        topBar = (TopBar) findViewById(R.id.topbar);
        topBar.getLeftBtn().setOnClickListener(this::onLeftButtonClick);

        photoView = (ImageView) findViewById(R.id.iv_old_photo);
        // With an empty path nothing is loaded and the image view stays blank.
        if (ValidationUtils.isStringNotEmpty(photoPath)) {
            ImageLoader.loadLocalFile(this, photoPath, 0, photoView);
        }

        progressView = (TextHintProgressView) findViewById(R.id.progress_view);

        failView = (DealFailView) findViewById(R.id.deal_fail_view);
        failView.setFailContentText("系统繁忙");
        failView.setFailBtnText("重新修复");
        // The retry button is looked up inside the fail view, so its id must exist in that view's
        // layout.
        failView.findViewById(R.id.btn_comic_fail_retry).setOnClickListener(this::onRetryClick);

        initViewPagerAndIndicator();
    }

    @SensorsDataInstrumented
    private void onLeftButtonClick(View view) {
        showAbandonDialog();
        StatUtil.onEvent(61022021);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onRetryClick(View view) {
        failView.setVisibility(View.GONE);
        // A retry reruns the whole pipeline from the radon step, not just the step that failed.
        startRepair();
        StatUtil.onEvent(61022038);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final void startRepair() {
        showProcessingView();
        // Reset before the new worker starts, so a flag left by an earlier failure cannot stop the
        // new run.
        aborted = false;
        executor = Executors.newSingleThreadExecutor();
        executor.execute(this::runRepairPipeline);
    }

    /**
     * Runs on the executor thread. Each step checks aborted afterwards, posts its own failure
     * handler to the UI thread and returns, so later steps never run after a failure.
     */
    private void runRepairPipeline() {
        // Step 1: photo radon transform
        Call<BaseResponse<PhotoRadonTransformResBean>> radonCall =
                ApiClient.getInstance().getApiService().radonTransform(detectionBean);
        // Sent with each status query; it starts at 0 and then carries the progress from the
        // previous response.
        int lastProgress = 0;
        try {
            Response<BaseResponse<PhotoRadonTransformResBean>> response = radonCall.execute();
            // A response with data counts as success even if the download is skipped because the
            // path or URL is empty.
            if (response != null && response.body() != null
                    && response.body().data != null) {
                String localPath = response.body().data.fix_photo_path;
                String remoteUrl = response.body().data.fix_photo_url;
                if (ValidationUtils.isStringNotEmpty(localPath) && ValidationUtils.isStringNotEmpty(remoteUrl)) {
                    DownloadPresenter.downloadFileRetry(remoteUrl,
                            new File(FilePathUtil.resolvePath(localPath)), 1);
                }
            } else {
                aborted = true;
                ToastUtils2.showShortToast("photoRadonTransform error");
                LogUtil.log(TAG, "photoRadonTransform error");
            }
            radonCall.cancel();
        } catch (IOException e) {
            // A radon call that throws ends the pipeline on the failure page, as a failed response
            // does.
            aborted = true;
            LogUtil.e(e);
        }

        if (aborted) {
            // Views may only be touched on the main thread, so the failure handling is posted to
            // the UI handler.
            MyApplication.getUiHandler().post(this::onRadonFailed);
            return;
        }

        // Step 2: create photo task
        PhotoTaskIdBean taskIdBean = new PhotoTaskIdBean(taskId);
        Call<BaseResponse<EmptyResponse>> createCall =
                ApiClient.getInstance().getApiService().createPhotoTask(taskIdBean);
        try {
            Response<BaseResponse<EmptyResponse>> response = createCall.execute();
            // Unlike step 1, success here also requires a state of exactly 200; any other state
            // aborts.
            if (response == null || response.body() == null || response.body().state != 200) {
                aborted = true;
                ToastUtils2.showShortToast("photoTaskCreate error");
                LogUtil.log(TAG, "photoTaskCreate error");
            }
        } catch (IOException e) {
            // As in step 1, a thrown IOException ends the pipeline before polling.
            aborted = true;
            LogUtil.e(e);
        }

        if (aborted) {
            MyApplication.getUiHandler().post(this::onTaskCreateFailed);
            return;
        }

        // Step 3: poll
        try {
            // Exits on abort, on thread interruption, or at the top of the next pass once the last
            // result has status 5. Example: a reply of progress 40 and status 2 posts an update,
            // stores 40 and sleeps; a later reply with status 5 skips the sleep and the loop
            // breaks.
            while (!aborted && !Thread.currentThread().isInterrupted()) {
                if (repairResult != null && repairResult.status == 5) {
                    break;
                }
                Call<BaseResponse<PhotoRepairResBean>> queryCall =
                        ApiClient.getInstance().getApiService()
                                .getPhotoTaskStatus(taskId, lastProgress);
                Response<BaseResponse<PhotoRepairResBean>> response = queryCall.execute();
                if (response != null && response.body() != null
                        && response.body().data != null) {
                    repairResult = response.body().data;
                    // updateProgress reads the field when it runs, so it shows the latest stored
                    // result at that moment.
                    MyApplication.getUiHandler().post(this::updateProgress);
                    lastProgress = repairResult.progress;
                    if (repairResult.status != 5) {
                        Thread.sleep(pollInterval * 1000);
                    }
                } else {
                    aborted = true;
                    ToastUtils2.showShortToast("photoTaskCheck error");
                    LogUtil.log(TAG, "photoTaskCheck error");
                }
            }
        } catch (IOException e) {
            aborted = true;
            LogUtil.e(e);
        } catch (InterruptedException e) {
            // An interrupted sleep is handled the same way as a network failure.
            aborted = true;
            LogUtil.e(e);
        }

        // This also runs after the user abandons, because the dialog sets the same flag.
        if (aborted) {
            MyApplication.getUiHandler().post(this::onPollFailed);
            return;
        }

        // Repair complete
        if (repairResult.status == 5) {
            MyApplication.getUiHandler().post(this::goNextAndFinish);
        }
    }

    private void goNextAndFinish() {
        // The compare screen is started before this one finishes, so back from it does not return
        // here.
        goNext();
        finish();
    }

    private void onRadonFailed() {
        showFailView();
    }

    private void onTaskCreateFailed() {
        showFailView();
    }

    private void updateProgress() {
        // Progress comes from the shared result field, not from a value passed with the post.
        progressView.setProgerss(repairResult.progress);
    }

    private void onPollFailed() {
        showFailView();
    }

    /**
     * The processing and fail views are shown mutually exclusively, and each switch records its
     * own analytics event.
     */
    public final void showProcessingView() {
        failView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        StatUtil.onEvent(61022020);
    }

    public final void showFailView() {
        failView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        StatUtil.onEvent(61022036);
    }

    public final void goNext() {
        OldPhotoCompareActivity.showActivity(this, taskId, 0, place);
    }

    public final void showAbandonDialog() {
        // Built lazily on first use and reused for later back presses.
        if (dialog == null) {
            dialog = new CommonDialog(this, 2131951912);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("");
            dialog.setTitleVisible(false);
            dialog.setMessage("照片修复中\n确定要放弃修复吗?");
            dialog.setConfirmText("再等等");
            dialog.setConfirmTextColor(ContextCompat.getColor(this, 2131099747));
            dialog.setCancelText("确定放弃");
            dialog.setCancelTextColor(ContextCompat.getColor(this, 2131099778));
            // Confirm dismisses the dialog and leaves the worker running; cancel abandons the
            // repair.
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {
                    // Setting aborted before finishing lets the polling loop stop at its next
                    // check; a request already in flight still completes first.
                    aborted = true;
                    StatUtil.onEvent(61022024);
                    OldPhotoRepairActivity.this.finish();
                }

                @Override
                public void onConfirm() {
                    // keep waiting
                    StatUtil.onEvent(61022029);
                    AppUtil.safeDismiss(dialog);
                }
            });
        }
        // Recorded on every show, not only when the dialog is first built.
        StatUtil.onEvent(61022023);
        AppUtil.safeShow(dialog);
    }

    public final void initViewPagerAndIndicator() {
        viewPager = (ViewPager) findViewById(R.id.vp_photo);

        View page1 = createGuidePage(2131233850,
                "原图对比", "修复后，拖拽手柄，即可查看修复前后对比");
        View page2 = createGuidePage(2131233851,
                "细节查看", "修复后，点击底部缩略图，即可查看对应人物往日容颜");

        // Exactly two pages, which matches the modulo 2 the carousel uses to wrap.
        List<View> pages = new ArrayList<>(2);
        pages.add(page1);
        pages.add(page2);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(pages);
        viewPager.setAdapter(adapter);

        MagicIndicator indicator = (MagicIndicator) findViewById(R.id.indicator_circle);
        CircleNavigator navigator = new CircleNavigator(this);
        // One indicator circle per page, taken from the list size.
        navigator.setCircleCount(pages.size());
        navigator.setCircleColor(Color.WHITE);
        navigator.setRadius(AppUtil.dp2px(4.0F));
        navigator.setCircleSpacing(AppUtil.dp2px(4.0F));
        navigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int i) {
                viewPager.setCurrentItem(i);
            }
        });
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                StatUtil.onEvent(61022022);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.log(TAG, "OnPageChangeListener onPageScrollStateChanged state:" + state);
                // Only the dragging state sets the flag; the settling and idle states leave it for
                // the carousel to clear.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }
        });

        startCarousel();
    }

    public final View createGuidePage(int imgId, String title, String desc) {
        // Inflated with the pager as parent for layout params but not attached; the adapter adds
        // it to the container.
        View view = LayoutInflater.from(this).inflate(2131559640, viewPager, false);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
        icon.setImageResource(imgId);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(title);
        TextView descView = (TextView) view.findViewById(R.id.tv_desc);
        descView.setText(desc);
        return view;
    }

    /**
     * The handler is reused, but each call posts another self-repeating runnable.
     */
    public final void startCarousel() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userScrolling) {
                    userScrolling = false;
                } else {
                    // Pre-increment and then modulo 2: with currentPage at 1 this gives 2 % 2 = 0
                    // and wraps to the first page. onPageSelected then resets currentPage to 0.
                    viewPager.setCurrentItem((++currentPage) % 2);
                }
                // Reschedules itself, so the chain runs until onDestroy removes all callbacks from
                // the handler.
                handler.postDelayed(this, LOOP_INTERVAL);
            }
        }, LOOP_INTERVAL);
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // shutdown stops new tasks but does not interrupt the running pipeline, which finishes
            // its current step.
            executor.shutdown();
        }
        if (handler != null) {
            // A null token removes every pending callback, which stops the carousel chain.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Pages come from a fixed list of prebuilt views that are added and removed, never reinflated.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        public List<View> views;

        public PhotoPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each item key is the page view itself, so identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // An out-of-range position returns null and adds nothing to the container.
            if (position >= 0 && position < views.size()) {
                view = views.get(position);
            }
            if (view != null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object o) {
            // Removes the view from the container but keeps it in the list for reuse.
            container.removeView((View) o);
        }
    }
}
