/*
 * Shows the state of a short-video upload with a thumbnail, a status line and a progress bar,
 * switching between uploading, failed and success messages. Cancel and retry taps are forwarded to
 * an UploadListener set through setLinstener. Only the attribute-taking constructors exist, so the
 * panel is built from layout inflation.
 */
package cn.galvivo.modules.short_video_record.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.modules.album_new.ui.views.SeekBarWithData;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public class SVUploadPanel extends FrameLayout implements View.OnClickListener {

    private Context context;
    private TextView statusText;
    private SeekBarWithData progressBar;
    private ImageView thumbView;
    private UploadListener listener;
    private TextView cancelView;
    private TextView retryView;

    public SVUploadPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SVUploadPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_short_video_upload, this, true);

        thumbView = findViewById(R.id.upload_thumb);
        statusText = findViewById(R.id.upload_status);
        progressBar = findViewById(R.id.upload_progress);
        cancelView = findViewById(R.id.upload_cancel);
        retryView = findViewById(R.id.upload_retry);
        cancelView.setOnClickListener(this);
        retryView.setOnClickListener(this);
    }

    /**
     * The failed state hides the progress bar and shows cancel and retry; showUploading reverses
     * all three.
     */
    public void showUploadFailed() {
        statusText.setText("上传失败，请检查网络设置");
        cancelView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only the text changes; button and progress visibility stay as the previous state left them.
     */
    public void showUploadSuccess(){
        statusText.setText("发布成功，你可以分享到");
    }

    public void showUploading() {
        statusText.setText("正在发布请勿退出");
        cancelView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // With no listener set, a tap is only tracked and has no other effect.
        switch (view.getId()) {
            case R.id.upload_cancel:
                if (listener != null) {listener.onCancel();}
                break;
            case R.id.upload_retry:
                if (listener != null) {listener.onRetry();}
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setLinstener(UploadListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // No range check happens here; the value goes straight to the bar.
        progressBar.setProgress(progress);
    }

    public void setThumb(String localPath) {
        final File file = new File(localPath);
        // A missing file leaves the current image unchanged.
        if (file.exists()) {
            thumbView.setImageURI(Uri.fromFile(file));
        }
    }

    /**
     * Both callbacks are called from onClick, on the thread that handles the view's clicks.
     */
    public interface UploadListener {
        void onCancel();

        void onRetry();
    }
}
