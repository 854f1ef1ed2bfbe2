/*
 * Uploads a local photo, creates a server repair task for it, then polls that task until the
 * server reports status 5 and opens the compare screen. onCreate reads the request from the
 * intent, shows the preview and calls startRepair. startRepair runs runRepairTask on a fresh
 * single-thread executor. That worker does blocking network calls and sleeps, and posts each
 * outcome to the main thread through the application UI handler: a progress update, the fail view,
 * or onRepairSucceeded. The volatile cancelled flag is shared by the worker, the exit dialog and
 * onDestroy, and stops the work. The worker writes repairResult, taskId and storageUrl, and the
 * main thread reads them.
 */
package cn.galvivo.modules.oldphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import analytics2.StatUtil;

import app.splitbody.SplitBodyUploadUtil;
import app.util2.ImageLoader;

import api.ApiClient;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.oldphoto.model.bean.PhotoRepairResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskCreateReqBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskCreateResBean;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.DealFailView;
import cn.galvivo.ui.view.TextHintProgressView;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 老照片修复Activity
 */
public class OldPhotoRepairActivity2 extends BaseActivity {

    public static final String PHOTO_SPRING_2021 = "photo_spring_2021";

    public TopBar topBar;
    public ImageView photoView;
    public TextHintProgressView progressView;
    public DealFailView failView;

    public String photoPath;
    public PhotoTaskCreateReqBean requestBean;

    public ExecutorService executor;
    public CommonDialog exitDialog;
    public Handler handler;
    public volatile boolean cancelled;

    public int viewState = 0;

    /**
     * The preference read in onCreate replaces this default. The value is in seconds and is
     * multiplied by 1000 for Thread.sleep, so 2 gives a 2000 ms pause.
     */
    public int pollInterval = 1; // 轮询间隔（秒）

    public PhotoRepairResBean repairResult = null; // 用于在获取结果的线程和主线程间传递修复结果

    public String taskId;
    /**
     * Set in the upload callback's onResult and copied into requestBean.storage only after
     * uploadToCloud has returned true.
     */
    public String storageUrl; // 上传完成后返回的 storage

    /**
     * The request travels as a Parcelable extra under "req_bean", and readRequestBean reads that
     * same key, so the two keys must match.
     */
    public static void showActivity(Activity from, PhotoTaskCreateReqBean req) {
        Intent intent = new Intent(from, OldPhotoRepairActivity2.class);
        intent.putExtra("req_bean", req);
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_repair2);

        // readRequestBean must run before initView, which needs photoPath for the preview.
        // pollInterval must be loaded before startRepair launches the worker that sleeps on it.
        readRequestBean();
        setStatusBar();
        pollInterval = SettingPreference.INSTANCE.getPhotoFixPolling();

        initView();
        startRepair();
    }

    @Override
    public void onDestroy() {
        // Setting cancelled lets the worker loop exit at its next check. shutdown() does not
        // interrupt a running task, so a worker in Thread.sleep finishes its sleep first.
        cancelled = true;
        if ( executor != null) {
            executor.shutdown();
        }

        if ( handler != null ) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroy();
    }

    @Override
    public void setStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black));
        StatusBarUtil.setStatusBarLightMode(this, false);

        // Sizes ll_root to the status bar height so it acts as a spacer under the black status
        // bar.
        int topHeight = StatusBarUtil.getStatusBarHeight(this);
        View rootView = findViewById(R.id.ll_root);
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.height = topHeight;
        rootView.setLayoutParams(lp);
    }

    public final void readRequestBean() {
        requestBean = getIntent().getParcelableExtra("req_bean");
        // Without the extra, requestBean and photoPath stay null and the preview is skipped.
        if (requestBean != null) {
            photoPath = requestBean.photo_path;
        }
    }

    public final void initView() {
        topBar = findViewById(R.id.topBar);
        topBar.getLeftBtn().setOnClickListener(this::onBackClick);

        photoView = findViewById(R.id.photoView);
        if (ValidationUtils.isStringNotEmpty(photoPath)) {
            ImageLoader.loadLocalFile(this, photoPath, 0, photoView);
        }

        progressView = findViewById(R.id.progressView);

        failView = findViewById(R.id.failView);
        failView.setFailContentText("系统繁忙");
        failView.setFailBtnText("重新修复");
        // The retry action is bound to tv_service_line inside the fail view.
        View tvServiceLine = failView.findViewById(R.id.tv_service_line);
        tvServiceLine.setOnClickListener(this::onRetryClick);
    }

    public final void showExitDialog() {
        // The dialog is built on first use and reused, so its listener is attached only once.
        if (exitDialog == null) {
            exitDialog = new CommonDialog(OldPhotoRepairActivity2.this, R.style.CustomAlertDialog);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setTitle("");
            exitDialog.setMessage("图片修复中，确认要放弃修复吗");
            exitDialog.setConfirmText("确定放弃");
            exitDialog.setCancelText("再等等");
            exitDialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    // Raising cancelled before finish() makes the worker stop polling instead of
                    // posting more results to a closing screen.
                    cancelled = true;
                    StatUtil.onEvent(61022024);
                    finish();
                }

                @Override
                public void onCancel() {
                    StatUtil.onEvent(61022029);
                    AppUtil.safeDismiss(exitDialog);
                }
            });
        }
        StatUtil.onEvent(61022023);
        AppUtil.safeShow(exitDialog);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only ever opens the exit confirmation.
        showExitDialog();
    }

    private void onBackClick(View view) {
        showExitDialog();
        StatUtil.onEvent(61022021);
    }

    private void onRetryClick(View view) {
        failView.setVisibility(View.GONE);
        startRepair();
        StatUtil.onEvent(61022038);
    }

    public final void startRepair() {
        showLoading();

        // Cleared so a retry after a failure can run again. Every failure path on the worker sets
        // this flag before posting the fail view.
        cancelled = false;
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadExecutor();
        executor.execute(this::runRepairTask);
    }

    /**
     * Runs on the executor thread. Every view change here is posted to the main thread, because
     * the calls in this method block.
     */
    private void runRepairTask() {
        UploadFile uploadFile = SplitBodyUploadUtil.createUploadFile(photoPath);
        if ( uploadFile == null ) {
            cancelled = true;
            ToastUtils2.showShortToast("uploadFile null");
            LogUtil.info("OldPhotoRepairActivity2", "uploadFile null");
            MyApplication.getUiHandler().post(this::onUploadFileNull);
            return;
        }

        List<UploadFile> uploadFileList = new LinkedList<>(); // 待上传文件列表
        uploadFileList.add(uploadFile);
        boolean rst = SplitBodyUploadUtil.uploadToCloud(uploadFileList, "old_photo", new CloudAdapter.UploadCallback() {
            @Override
            public void onResult(boolean succ, UploadFile file) {
                storageUrl = file.storage;
            }

            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onStart() {
            }
        });
        if ( !rst ) {
            cancelled = true;
            ToastUtils2.showShortToast("uploadFile error");
            LogUtil.debug("uploadFile error");
            MyApplication.getUiHandler().post(this::onUploadError);
            return;
        }

        // Before the task is created, the request is rewritten to carry the uploaded file's path
        // and the storage value returned by the upload.
        requestBean.photo_path = uploadFile.path;
        requestBean.storage = storageUrl;
        Call<BaseResponse<PhotoTaskCreateResBean>> call = ApiClient.getInstance().getApiService().createActivityPhotoTask(requestBean);
        int lastProgress = 0;
        try {
            Response<BaseResponse<PhotoTaskCreateResBean>> response = call.execute();
            // The creation counts as failed if the response, its body or its data is null, or if
            // state is not 200.
            if (response == null || response.body() == null || response.body().data == null || response.body().state != 200) {
                cancelled = true;
                ToastUtils2.showShortToast("photoTaskCreate error");
                LogUtil.info("OldPhotoRepairActivity2", "photoTaskCreate error");
            } else {
                if (response.body() != null && response.body().data != null && response.body().state == 200) {
                    // The numeric taskId is turned into a string. It is used for every status
                    // request and passed on to the compare screen.
                    taskId = "" + response.body().data.taskId;
                    LogUtil.info("zxy", "TaskId: " + taskId);
                }
            }
        } catch (IOException e) {
            cancelled = true;
            LogUtil.error(e);
        }

        // Reached with cancelled set if creation failed, threw IOException, or the user cancelled
        // meanwhile.
        if ( cancelled ) {
            // 创建任务失败，在主线程显示失败页
            MyApplication.getUiHandler().post(this::onCreateTaskError);
            return;
        }

        // 向服务器轮询修复的结果，直到任何一个出错或服务器返回“修复完成”为止
        try {
            // Example: a response with status 3 and progress 40 posts a progress update, stores 40
            // in lastProgress and sleeps pollInterval seconds. The next request then sends 40.
            // When a response has status 5 there is no sleep, and the check at the top of the next
            // pass breaks out.
            while (!cancelled && !Thread.currentThread().isInterrupted()) {
                if (repairResult != null) {
                    if (repairResult != null && repairResult.status == 5) {
                        break;
                    }
                }

                // Sends the progress from the previous response. The first request sends 0.
                Call<BaseResponse<PhotoRepairResBean>> cCall = ApiClient.getInstance().getApiService().getPhotoTaskStatus(taskId, lastProgress);
                Response<BaseResponse<PhotoRepairResBean>> cResponse = cCall.execute();
                // A status response with a null body or null data ends polling as a failure. The
                // body's state is not checked here.
                if (cResponse == null || cResponse.body() == null || cResponse.body().data == null) {
                    cancelled = true;
                    ToastUtils2.showShortToast("photoTaskCheck error");
                    LogUtil.info("OldPhotoRepairActivity2", "photoTaskCheck error");
                } else {
                    repairResult = cResponse.body().data;
                    // 转到主线程上更新进度
                    MyApplication.getUiHandler().post(this::updateProgress);
                    // 修复尚未完成时，按轮询间隔暂停后再请求
                    lastProgress = repairResult.progress;
                    if (repairResult.status != 5) {
                        // Skipped for status 5, so completion is handled without waiting.
                        Thread.sleep(pollInterval * 1000);
                    }
                }
            }
        } catch (IOException e) {
            cancelled = true;
            LogUtil.error(e);
        } catch (InterruptedException e) {
            cancelled = true;
            LogUtil.error(e);
        }

        // 请求进度时出错
        if ( cancelled ) {
            // 请求修复结果的时候可能出错，也可能被用户点击【退出】按钮而被取消
            MyApplication.getUiHandler().post(this::onPollError);
            return;
        }

        // status == 5 表示服务端修复完成
        if (repairResult.status == 5) {
            // Posted only after a status-5 response, once neither a failure nor a cancel has
            // occurred.
            MyApplication.getUiHandler().post(this::onRepairSucceeded);
        }
    }

    /**
     * All four failure callbacks show the same fail view. They are kept separate for each stage of
     * the worker: file creation, upload, task creation and polling.
     */
    private void onUploadFileNull() {
        showFailView();
    }

    private void onUploadError() {
        showFailView();
    }

    private void onCreateTaskError() {
        showFailView();
    }

    private void onPollError() {
        showFailView();
    }

    private void onRepairSucceeded() {
        // The compare screen is opened with the server taskId before this activity finishes.
        goNext();
        finish();
    }

    public final void goNext() {
        OldPhotoCompareActivity.showActivity(OldPhotoRepairActivity2.this, taskId, 0, null);
    }

    private void updateProgress() {
        // Reads the shared field when the posted runnable runs, so it can show a newer result than
        // the one that triggered the post.
        progressView.setProgerss(repairResult.progress);
    }

    public final void showLoading() {
        // showLoading and showFailView switch the two views in opposite directions, so only one is
        // visible at a time. Each also logs its own event.
        failView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        StatUtil.onEvent(61022020);
    }

    public final void showFailView() {
        failView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        StatUtil.onEvent(61022036);
    }
}
