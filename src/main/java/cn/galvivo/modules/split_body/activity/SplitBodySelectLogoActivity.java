/*
 * Lets the user pick one frame of a video and returns the frame as an image file path. It reads
 * the video's info to choose the portrait or landscape preview container, then creates the video
 * editor on a background thread and configures it on the UI thread. The editor shows a preview and
 * makes eight thumbnails for the scrub strip, and a process pass starts and then pauses playback.
 * Scrubbing previews the frame at the chosen time and stores it in currentSelectTime. Confirming
 * grabs that frame at the video's size, saves it as a JPEG, copies it beside the video under its
 * MD5 name and returns that path; the editor is released on destroy.
 */
package cn.galvivo.modules.split_body.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.split_body.view.CustomSelectLogoView;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.FileUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.ugc.TXVideoEditConstants.TXGenerateResult;
import com.tencent.ugc.TXVideoEditConstants.TXPreviewParam;
import com.tencent.ugc.TXVideoEditConstants.TXThumbnail;
import com.tencent.ugc.TXVideoEditConstants.TXVideoInfo;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;
import java.util.ArrayList;

import app.config.AppConfig;

public class SplitBodySelectLogoActivity extends BaseFullScreenActivity implements View.OnClickListener {

    /**
     * Result extra holding the saved frame path; REQUEST_CODE is passed by showActivityForResult.
     */
    public static final String RESULT_SELECT_PATH = "select_path";
    public static final int REQUEST_CODE = 100;

    public TopBar topBar;

    public String videoPath;
    public TXVideoEditer videoEditer;
    public FrameLayout portraitContainer;
    public FrameLayout landscapeContainer;

    /**
     * Set by loadVideoInfo: true only when height exceeds width, so a square video uses the
     * landscape container.
     */
    public boolean isPortrait = true;
    /**
     * Filled in arrival order by the thumbnail listener and then given to the strip as one list.
     */
    public ArrayList<Bitmap> thumbnails = new ArrayList<>(8);
    public CustomSelectLogoView logoSelectView;
    public CustomProgressDialog progressDialog;
    public TXVideoInfo videoInfo;
    /**
     * Last scrub position in the video's duration units; it stays 0 until the strip is moved, so
     * confirming first takes the frame at time 0.
     */
    public long currentSelectTime;
    public Bitmap selectedBitmap;
    /**
     * Reused single-entry list that saveSelectedFrame clears and refills before each getThumbnail
     * call.
     */
    public ArrayList<Long> selectTimes = new ArrayList<>();

    public static void showActivityForResult(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, SplitBodySelectLogoActivity.class);
        intent.putExtra("video_path", videoPath);

        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_body_select_logo);
        // The path must be read and views bound before loadVideoInfo, which toggles the containers
        // and may dismiss the progress dialog.
        readVideoPath();
        initView();
        loadVideoInfo();
        setupSelectListener();

    }

    public final void setupSelectListener() {
        logoSelectView.setListener(new CustomSelectLogoView.PositionListener() {
            @Override
            public void onPositionChanged(float fraction) {
                // The fraction is the position along the strip, from 0 to 1. It is scaled to a
                // time in the video's duration units. For example, 0.5 of 10000 gives 5000. A
                // scrub before the editor exists, which it never does when the video info failed
                // to load, previews nothing.
                if (videoEditer == null) return;
                currentSelectTime = (long) (videoInfo.duration * fraction);
                LogUtil.log("SplitBodyPublishActivity", "currentSelectTime = " + currentSelectTime);
                videoEditer.previewAtTime(currentSelectTime);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseEditor();
    }

    public final void releaseEditor() {
        // the editor is never created when the video info could not be read
        if (videoEditer != null) {
            videoEditer.release();
        }
        // Once this is null, the scrub listener, the process callbacks and saveSelectedFrame all
        // skip their editor calls.
        videoEditer = null;
    }


    public final void initView() {
        topBar = (TopBar) findViewById(R.id.topbar);
        topBar.getLeftBtn().setOnClickListener(this);
        topBar.getRightBtn().setOnClickListener(this);
        portraitContainer = ((FrameLayout) findViewById(R.id.playerSelectRoot1_1));
        landscapeContainer = ((FrameLayout) findViewById(R.id.playerSelectRoot1));
        logoSelectView = ((CustomSelectLogoView) findViewById(R.id.layout_select_logo));
        // Shown until either the video info fails to load or the thumbnail listener reports index
        // 8.
        progressDialog = AppUtil.getProgressDialog(this, "正在加载中");
        AppUtil.safeShow(progressDialog);


    }

    public final void readVideoPath() {
        videoPath = getIntent().getStringExtra("video_path");
    }

    public final void loadVideoInfo() {
        // A null result keeps videoEditer null, which makes scrubbing and confirming do nothing
        // while the screen stays open.
        videoInfo = TXVideoInfoReader.getInstance(this).getVideoFileInfo(videoPath);
        if (null == videoInfo) {
            landscapeContainer.setVisibility(View.GONE);
            portraitContainer.setVisibility(View.VISIBLE);
            ToastUtils2.showShortToast("视频信息异常，请退出后重试");
            AppUtil.safeDismiss(progressDialog);
            return;
        }

        if (videoInfo.height > videoInfo.width) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        if (isPortrait) {
            landscapeContainer.setVisibility(View.GONE);
            portraitContainer.setVisibility(View.VISIBLE);
        } else {
            landscapeContainer.setVisibility(View.VISIBLE);
            portraitContainer.setVisibility(View.GONE);
        }

        initEditor();
    }

    public final void initEditor() {

        // The editor is built off the UI thread with the application context, and setupEditor is
        // posted back to the UI thread, where it attaches the preview to a view container.
        new Thread(new Runnable() {
            @Override
            public void run() {
                videoEditer = new TXVideoEditer(MyApplication.sInstance);
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setupEditor();
                    }
                });
            }
        }).start();
    }

    public final void setupEditor() {
        // Runs only after loadVideoInfo has set videoInfo and isPortrait, which pick the preview
        // container and the thumbnail size.
        videoEditer.setVideoPath(videoPath);
        TXPreviewParam param = new TXPreviewParam();
        if (isPortrait) {
            param.videoView = (portraitContainer);
        } else {
            param.videoView = (landscapeContainer);
        }

        param.renderMode = 2;
        videoEditer.initWithPreview(param);

        TXThumbnail thumbnail = new TXThumbnail();
        // Eight thumbnails at the video's full width and height.
        thumbnail.count = 8;
        thumbnail.width = videoInfo.width;
        thumbnail.height = videoInfo.height;
        videoEditer.setThumbnail(thumbnail);
        videoEditer.setThumbnailListener(new TXVideoEditer.TXThumbnailListener() {
            @Override
            public void onThumbnail(int index, long timeMS, Bitmap bitmap) {
                thumbnails.add(bitmap);
                // When index 8 arrives, the strip gets the collected list, and the dialog is
                // dismissed in a later UI message after that.
                if (index == 8) {
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            logoSelectView.setDataListList(thumbnails);
                            MyApplication.getUiHandler().post(() -> {
                                AppUtil.safeDismiss(progressDialog);
                            });
                        }
                    });
                }
            }
        });
        videoEditer.setVideoProcessListener(new TXVideoEditer.TXVideoProcessListener() {
            @Override
            public void onProcessProgress(float progress) {

            }

            @Override
            public void onProcessComplete(TXGenerateResult result) {
                // When processing ends, playback runs from 0 to the full duration; 200 ms later,
                // on the UI thread, it pauses and previews time 50. Both steps check for null in
                // case the editor was released in between.
                if (null != videoEditer) {
                    videoEditer.startPlayFromTime(0, videoInfo.duration);
                }

                MyApplication.getUiHandler().postDelayed(() -> {
                    if (null != videoEditer) {
                        videoEditer.pausePlay();
                        videoEditer.previewAtTime(50);
                    }
                }, 200);
            }
        });

        videoEditer.processVideo();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The left button closes with no result; the right one saves the selected frame.
        if (v == topBar.getLeftBtn()) {
            finish();
        } else if (v == topBar.getRightBtn()) {
            saveSelectedFrame();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void saveSelectedFrame() {
        // The editor is never created when the video info could not be read.
        if (videoEditer == null) return;
        selectTimes.clear();
        selectTimes.add(currentSelectTime);


        videoEditer.getThumbnail(selectTimes, videoInfo.width, videoInfo.height, false, new TXVideoEditer.TXThumbnailListener() {
            @Override
            public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
                // A null bitmap leaves the screen open without a message.
                selectedBitmap = bitmap;
                if (selectedBitmap == null) return;
                String path = null;
                // The frame is saved first under a random UUID name in shootDir at quality 100.
                String videoFirstFramePath = AppConfig.shootDir + AppUtil.getUUID() + ".jpg";
                boolean bitmapSaveSuccess = ImageUtil.INS.saveBitmapToFile(selectedBitmap, videoFirstFramePath, 100);
                boolean videoFirstFrameSaveSuccess = false;
                if (bitmapSaveSuccess) {
                    // The saved file is then named by its MD5 and copied into the video's
                    // directory, so identical frame files get the same name; the temporary file is
                    // deleted only after the copy succeeds.
                    String name = FileMd5Util.getFileMd5(videoFirstFramePath);
                    path = new File(videoPath).getParent() + "/" + name + ".jpg";
                    videoFirstFrameSaveSuccess = FileUtil.INS.copyFile(videoFirstFramePath, path, true);
                    if (videoFirstFrameSaveSuccess) {
                        FileUtils.delete(videoFirstFramePath);
                    }
                }
                // Only when both the save and the copy succeed is the path returned and the screen
                // closed; otherwise a toast asks the user to save again.
                if (bitmapSaveSuccess && videoFirstFrameSaveSuccess) {
                    LogUtil.log("SplitBodyPublishActivity", "bitmap String = " + path);
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_SELECT_PATH, path);
                    setResult(REQUEST_CODE, intent);
                    finish();
                } else {
                    ToastUtils2.showShortToast("图片保存异常，请重新保存");
                }


            }

            ;




        });
    }
}
