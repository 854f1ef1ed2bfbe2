/*
 * Shows a network speed-test dialog whose button counts down seconds and then turns into a confirm
 * button. Results arrive from outside through showResult, and the finished and timedOut flags
 * decide whether the result panel or the failure message is shown. If the countdown ends before
 * any result, the error message appears and later results are dropped. A result that arrived in
 * time stays visible and can still be replaced. Tapping the button in either state calls the
 * optional listener and then dismisses the dialog.
 */
package cn.galvivo.modules.course_room.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.ui.dialog.BaseDialog;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 网络测速对话框。
 */
public class SpeedTestDialog extends BaseDialog implements View.OnClickListener {
    private TextView errorText, latencyText, downloadText, uploadText, rateText, cancelButton;
    private LinearLayout resultLayout;
    /**
     * Seconds left. The runnable reads this field on each tick, so calling setCountdown while the
     * count runs changes the remaining time.
     */
    private int countdown = 15;
    /**
     * Set once a result has been shown. It stops the timeout from replacing that result with the
     * error message.
     */
    private boolean finished;
    /**
     * Set once the countdown has reached its end and the button shows "confirm".
     */
    private boolean timedOut;
    private ConfirmListener listener;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public SpeedTestDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.room_dialog_speed_test);
        bindView();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.shape_camera_settings_bg);
        }
        // Started after bindView, because the runnable writes to cancelButton.
        startCountdown();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getTitle() {
        return "测速";
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    /**
     * The first tick runs at once through post, and each later tick runs one second after the
     * previous one. With 15, the label reads 15s, then 14s, down to 0s: sixteen labels over about
     * 15 seconds. At 0 the label switches to confirm instead of posting again.
     */
    private void startCountdown() {
        cancelButton.post(new Runnable() {
            @Override
            public void run() {
                cancelButton.setText("取消测速" + "(" + countdown + "s)");
                if (countdown == 0) {
                    setConfirmLabel();
                } else {
                    countdown--;
                    cancelButton.postDelayed(this, 1000);
                }
            }
        });
    }

    private void bindView() {
        errorText = findViewById(R.id.error_text);
        latencyText = findViewById(R.id.latency_text);
        downloadText = findViewById(R.id.download_text);
        uploadText = findViewById(R.id.upload_text);
        // rateText is bound to the view with id setting_record_screen and shows the r argument of
        // showResult.
        rateText = findViewById(R.id.setting_record_screen);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        resultLayout = findViewById(R.id.result_layout);
    }

    /**
     * Reached only when the countdown hits zero. It shows the error only if no result came first.
     */
    private void setConfirmLabel() {
        timedOut = true;
        cancelButton.setText("确认");
        if (!finished) {
            showError();
        }
    }

    private void showError() {
        resultLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText("网络速度检测失败");
    }

    private void showResultLayout() {
        finished = true;
        errorText.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 展示测速结果。
     *
     * @param l 延迟
     * @param d 下载
     * @param u 上传
     * @param r 丢包率
     */
    public void showResult(String l, String d, String u, String r) {
        // Drops a result that arrives after the timeout has shown the error. Once a result is on
        // screen, later calls still update the four values.
        if (timedOut && !finished) return;
        showResultLayout();

        latencyText.setText(l);
        downloadText.setText(d);
        uploadText.setText(u);
        rateText.setText(r);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // The action is the same whether the label reads cancel or confirm: notify the listener if
        // one is set, then dismiss.
        if (view == cancelButton) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Before onCreate this sets the starting value, and during the countdown it resets the
     * remaining seconds. Once the count has reached zero the runnable has stopped, so the call has
     * no visible effect.
     */
    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
