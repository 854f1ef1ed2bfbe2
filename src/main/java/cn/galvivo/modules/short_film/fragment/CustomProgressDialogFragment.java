/*
 * Shows a full-screen progress dialog that waits for a server-side custom task to finish.
 * readArguments, called from onCreate, reads the task id and estimated time from the "data"
 * argument. bindViews then starts two loops on the main-thread handler: a 1 s timer that moves a
 * time-based estimate on the bar, and a 2 s poll of the task status. The poll writes the shared
 * status field, which also ends the timer loop once it leaves "1". onDestroyView removes whatever
 * runnables are pending, and onDismiss notifies the optional CancelCallback.
 */
package cn.galvivo.modules.short_film.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.StatUtil;
import app.config.AppConfig;
import cn.galvivo.modules.short_film.activity.CustomDetailMineActivity;
import cn.galvivo.modules.short_film.bean.CustomDetailEditInfo;
import cn.galvivo.modules.short_film.bean.CustomTaskInfo;
import cn.galvivo.modules.short_film.view.CustomProgressView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class CustomProgressDialogFragment extends DialogFragment {


    public CustomProgressView progressView;
    public TextView tipText;
    public TextView cancelButton;

    /**
     * Holds only the most recently posted timer runnable, because each tick builds a new one;
     * onDestroyView removes it through this field.
     */
    public Runnable progressTimerTask;
    public double progress;
    public long startTime;
    /**
     * The total time in milliseconds the bar is scaled against; it stays 1000 when no usable
     * estimate arrives.
     */
    public double estimatedDurationMs = 1000;

    public CustomDetailEditInfo.CustomDetailEditResponseInfo editInfo;
    public Runnable pollTask;
    /**
     * "1" means still running; both the poll and the timer read this, and only "1" keeps either
     * loop going.
     */
    public String status = "1";
    public String taskId = "";
    public CancelCallback cancelCallback;
    public int estimatedMinutes = 1;
    /**
     * Shared by all three analytics events fired from the cancel button.
     */
    public Map<String, String> params = new HashMap<>();

    /**
     * Bound to the main looper, so both loops run on the UI thread and may touch views directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the kill request without waiting; success and failure are both ignored, so the dialog
     * closes whatever the server answers.
     */
    public final void cancelTask() {
        ApiClient.getInstance().getApiService().killCustomTask(taskId).enqueue(new Callback<BaseResponse<String>>() {

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {

            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {

            }
        });
    }


    /**
     * Each call replaces pollTask with a fresh runnable, so onDestroyView can remove only the
     * latest pending poll.
     */
    public final void scheduleStatusPoll() {
        pollTask = new Runnable() {
            @Override
            public void run() {
                pollTaskStatus();
            }
        };
        handler.postDelayed(pollTask, 2000);
    }

    public void pollTaskStatus() {

        ApiClient.getInstance().getApiService().checkCustomTask(taskId).enqueue(new Callback<BaseResponse<CustomTaskInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<CustomTaskInfo>> call, Response<BaseResponse<CustomTaskInfo>> response) {


                // An empty body schedules no further poll, so polling stops and the dialog stays
                // open until cancelled; a failed call is retried after 2 s.
                if (response.body() != null && response.body().data != null) {
                    CustomTaskInfo taskInfo = response.body().data;

                    // Any status other than "1", "2" or "3" schedules no further poll and does not
                    // dismiss, yet the timer loop still stops.
                    status = taskInfo.getStatus();
                    LogUtil.log("---mStatus---" + taskInfo.toString());
                    if ("1".equals(status)) {
                        // A null view means the dialog's view is gone, so polling ends instead of
                        // running on after the dialog.
                        if (getView() != null) {
                            scheduleStatusPoll();
                        }
                    } else if ("2".equals(status)) {
                        ToastUtils2.showShortToast(getActivity(), ValidationUtils.isStringNotEmpty(response.body().msg) ? response.body().msg : "渲染失败");
                        dismissAllowingStateLoss();
                    } else if ("3".equals(status)) {
                        // The timer stops once status is no longer "1", so the bar is set to 100
                        // here directly.
                        updateProgressBar(100);
                        dismissAllowingStateLoss();
                        // The result screen opens only if the host activity is still alive after
                        // the dismiss.
                        if (ActivityUtils.isActivityAlive(getActivity())) {
                            CustomDetailMineActivity.showActivity(getActivity(), taskInfo);
                        }
                    }


                }
            }

            @Override
            public void onFailure(Call<BaseResponse<CustomTaskInfo>> call, Throwable t) {
                if (getView() != null) {
                    scheduleStatusPoll();
                }
            }
        });
    }


    /**
     * startTime is set after the timer is posted, but the first tick runs 1 s later, so it always
     * reads the new startTime.
     */
    public final void bindViews(View view) {
        progressView = (CustomProgressView) view.findViewById(R.id.progressBar);
        tipText = (TextView) view.findViewById(R.id.texttip);
        cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        tipText.setText("生成需要" + estimatedMinutes + "分钟或更长时间，请耐心等待");
        setupCancelButton();
        startProgressTimer();
        startTime = System.currentTimeMillis();
        scheduleStatusPoll();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 2131951912);
        // Must run before onCreateView, because bindViews builds the tip text from
        // estimatedMinutes.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the dialog attaches the returned view
        // itself.
        View inflate = layoutInflater.inflate(2131559019, viewGroup, false);
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops both loops so that no pending runnable fires after the view has been destroyed.
        handler.removeCallbacks(progressTimerTask);
        handler.removeCallbacks(pollTask);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Exceptions from the superclass or the callback are logged and not rethrown, so a failing
        // listener cannot break the dismiss.
        try{
            super.onDismiss(dialog);
            if (null != cancelCallback) {
                cancelCallback.onCancel();
            }
        }catch (Exception e){
            LogUtil.error(e);
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }
    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }
    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside touches do not close the dialog; it closes only through the
        // cancel confirmation or a final status.
        setCancelable(false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(2131100648);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Keeps the screen on for as long as the dialog waits.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Worked example: an estimated_time of 120 gives 120 × 1000 × 1.15 = 138000 ms and ceil(120 /
     * 60) = 2 minutes. An estimate of 90 gives 2 minutes, and 0 falls back to 1000 ms and 1
     * minute.
     */
    public final void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            editInfo = (CustomDetailEditInfo.CustomDetailEditResponseInfo) arguments.getParcelable("data");
        }
        if (editInfo != null) {
            estimatedDurationMs = editInfo.getEstimated_time() * 1000.0 * 1.15;
            estimatedDurationMs = estimatedDurationMs == 0 ? 1000 : estimatedDurationMs;
            taskId = editInfo.getTask_id();
            estimatedMinutes = (int) Math.ceil(editInfo.getEstimated_time() / 60.0);
            estimatedMinutes = estimatedMinutes == 0 ? 1 : estimatedMinutes;
        }
        // The device id and video type are always added; vip is added only when a user is logged
        // in.
        params.put("udId", "" + AppConfig.deviceId);
        params.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
    }

    public final void setupCancelButton() {
        // A click opens a confirmation dialog. Confirming kills the task and dismisses; declining
        // leaves the task running. Each outcome logs its own event.
        cancelButton.setOnClickListener(v -> {
            StatUtil.onEvent(61010008, params);
            CommonDialog.showSingleButton(getActivity(), "定制作品正在生成中，是否确定放弃？", new CommonDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    cancelTask();
                    dismissAllowingStateLoss();
                    StatUtil.onEvent(61010010, params);
                }

                @Override
                public void onCancel() {
                    StatUtil.onEvent(61010009, params);
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * The callback is stored, not invoked; onDismiss calls it on every dismissal, whatever caused
     * it.
     */
    public void setCancelCallback(CancelCallback cb) {
        cancelCallback = cb;
    }

    public final void startProgressTimer() {
        // Worked example with 138000 ms: after 30000 ms, progress = 30000 + 20700 = 50700 and p =
        // 36. After 117300 ms or more, progress is capped at 138000, so p is 100 and is then shown
        // as 99.
        progressTimerTask = new Runnable() {
            @Override
            public void run() {
                // progress starts at 15% of the estimated duration and is held below 100 until the task finishes
                progress = System.currentTimeMillis() - startTime + estimatedDurationMs * 15.0 / 100.0;
                if (progress > estimatedDurationMs) {
                    progress = estimatedDurationMs;
                }
                int p = (int) (progress * 100 / estimatedDurationMs);
                if (p >= 100) {
                    p = 99;
                } else if (p < 15) {
                    p = 15;
                }
                updateProgressBar(p);
                if ("1".equals(status)) {
                    // The loop goes on only while the task is running; each tick posts a new
                    // runnable.
                    startProgressTimer();
                }
            }
        };
        handler.postDelayed(progressTimerTask, 1000);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public final void updateProgressBar(int i) {
        // Guards against calls that arrive before bindViews has found the progress view.
        if (progressView == null) {
            return;
        }
        progressView.setProgress(i);
    }

    /**
     * Called from onDismiss, so it fires after any dismissal, not only after the user confirms
     * cancelling.
     */
    public interface CancelCallback {
        void onCancel();
    }
}
