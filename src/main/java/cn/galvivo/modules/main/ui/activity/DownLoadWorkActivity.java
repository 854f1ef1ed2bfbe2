/*
 * Runs one file download on a background thread and mirrors its progress on this screen. The
 * thread submits a DownloadInfo built from the "path" and "target" extras and polls its status
 * every 100 ms. It posts progress text, or a result toast followed by finish, to the UI handler.
 * Once the download completes, the file is optionally copied to "copyLocalPath" and a media scan
 * of the target is requested. The shared cancelled flag is set by the cancel button or back press,
 * and posted UI work checks it first, so nothing is shown after the user leaves.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.FileUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;

import cn.galvivo.R;

import java.io.File;
import java.io.IOException;

import app.download.DownloadInfo;
import app.download.DownloadManager;

import navigation.PushJumpHandler;

public class DownLoadWorkActivity extends BaseActivity {
    public TextView progressText;
    public TextView cancelButton;
    /**
     * Set once in onCreate from the launching intent; the worker thread reads them, so they must
     * be assigned before startDownload runs.
     */
    public String path, target, copyLocalPath;
    /**
     * Written on the UI thread and read inside runnables posted to the UI handler, so every check
     * happens on the same thread that sets it.
     */
    public boolean cancelled = false;

    /**
     * With jump true the intent goes through PushJumpHandler.launchIntent; otherwise it is started
     * directly from the given context.
     */
    public static void showActivity(Context context, String path, String target,
                                    String copyLocalPath, boolean jump) {
        Intent intent = new Intent(context, DownLoadWorkActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("target", target);
        intent.putExtra("copyLocalPath", copyLocalPath);
        if (jump) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Each call starts a new polling thread. The loop exits only on status 3, -1 or -2, or when
     * submit returns null, in which case nothing is posted and the screen stays as it is.
     */
    public final void startDownload() {
        new Thread(){
            @Override
            public void run() {
                DownloadInfo downloadInfo = new DownloadInfo(path, target);
                downloadInfo = DownloadManager.getInstance().submit(downloadInfo);
                if (downloadInfo == null) {
                    return;
                }
                while (true){
                    // Status and progress are copied into finals before posting, so the UI shows
                    // the value read in this pass even if the download moves on before the
                    // runnable runs.
                    final int status = downloadInfo.getStatus();
                    final int progress = downloadInfo.getProgress();
                    if (status == 3) { // 下载完成
                        // The copy runs on this worker thread before the success post, so the copy
                        // exists by the time the toast appears; a failed copy is logged and
                        // reported as a failure.
                        boolean copyOk = true;
                        if (EmptyCheckUtil.isStringNotEmpty(copyLocalPath)) {
                            try {
                                FileUtils.copyFile(new File(target), new File(copyLocalPath));
                            } catch (IOException e) {
                                LogUtil.e(e);
                                copyOk = false;
                            }
                        }
                        final boolean copySucceeded = copyOk;
                        MyApplication.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The media scan sits outside the cancelled check, so it is
                                // requested for the target even after the user has left.
                                AppUtil.requestMediaScan(MyApplication.getAppContext(), target);
                                if (!cancelled) {
                                    ToastUtil.showShortToast(DownLoadWorkActivity.this,
                                            copySucceeded ? "下载成功" : "下载失败");
                                    finish();
                                }
                            }
                        });
                        break;
                    } else if ((status == -1) || (status ==
                            -2)) {
                        MyApplication.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    ToastUtil.showShortToast(DownLoadWorkActivity.this, "下载失败");
                                    finish();
                                }
                            }
                        });
                        break;
                    } else if (status == 2) { // 正在下载
                        MyApplication.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    // The progress int is shown as plain text, for example 42
                                    // becomes "42", replacing the previous value each 100 ms pass.
                                    progressText.setText(progress + "");
                                }
                            }
                        });
                    }
                    try{
                        Thread.sleep(100);
                    } catch (InterruptedException e){
                        LogUtil.e(e);
                    }

                }
            }
        }.start();
    }

    public final void initView() {
        progressText = (TextView) findViewById(R.id.progress_text);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before finish, so any runnable the worker has already posted
                // skips its toast and second finish.
                cancelled = true;
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after super, still on the UI thread, so runnables posted earlier but run
        // later still see it.
        cancelled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_work);

        path = getIntent().getStringExtra("path");
        target = getIntent().getStringExtra("target");
        copyLocalPath = getIntent().getStringExtra("copyLocalPath");

        // Views must exist before the worker starts, because its posted runnables write to
        // progressText.
        initView();
        startDownload();
    }
}
