/*
 * Shows a local work's cover and name and, on 分享, makes sure the work exists on the server before
 * handing its server id to the share sheet. share() either opens the sheet at once or starts
 * upload() on a worker thread. upload() sends the missing files, copies the returned server paths
 * onto video, submits the work with ServerApi.saveSlide and stores it locally. Both outcomes
 * return to the main thread through the app's UI handler: openShareSheet() on success, failed()
 * with errorMessage otherwise. video, progressDialog and errorMessage are shared between the
 * worker thread and the main thread.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util2.ImageLoader;
import app.util2.JsonUtils;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

/**
 * Shares a local work (the works menus' 分享, WorkMenuController.shareWork, the work as the "data"
 * extra): the work's cover and name, and 分享: a work not yet on the server has its video and
 * cover uploaded and is created there (as the album's publish screen does), then the share sheet
 * CommonShareActivity opens on it.
 */
public class ShareActivity extends BaseActivity {
    private Video video;
    private CustomProgressDialog progressDialog;
    private String errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_share);
        // Without the work in the "data" extra the screen closes before the tap handler is set, so
        // the later methods read video without a null check.
        video = (Video) getIntent().getSerializableExtra("data");
        if (video == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_name)).setText(video.getName());
        ImageLoader.loadImage(this, FilePathUtil.resolvePath(video.getLogoPath()), 0, (ImageView) findViewById(R.id.iv_cover));
        findViewById(R.id.tv_share).setOnClickListener(v -> share());
    }

    private void share() {
        // A positive server id means the work already exists there, so nothing is uploaded and the
        // sheet opens at once.
        if (video.getIdInServer() != null && video.getIdInServer() > 0) {
            openShareSheet();
            return;
        }
        // A dialog left over from an earlier tap is dismissed before a new one replaces the field.
        AppUtil.safeDismiss(progressDialog);
        progressDialog = AppUtil.showProgressDialog(this, "正在提交视频...");
        // upload() waits for the file upload and the server call to return their results, so it
        // runs on its own thread, not the main one.
        new Thread(this::upload).start();
    }

    private void upload() {
        video.setCreatedAt(new Date());
        final List<UploadFile> files = new ArrayList<>();
        // The video goes up only while getUploaded() is false. After a run whose upload matched
        // the video but whose save failed, a retry sends just the cover.
        if (!video.getUploaded()) {
            files.add(new UploadFile(MyApplication.getToString(R.string.dialog_content_upload_file_tip_10),
                    video.getMp4Path(), UploadFile.FILE_TYPE.sp));
        }
        if (ValidationUtils.isStringNotEmpty(video.getLogoPath())) {
            files.add(new UploadFile(MyApplication.getToString(R.string.dialog_content_upload_file_tip_7),
                    video.getLogoPath(), UploadFile.FILE_TYPE.fmtp));
        }
        // An empty list (video already uploaded, no cover path) counts as uploaded without calling
        // CloudAdapter. onFail only records the message that failed() shows.
        boolean uploaded = files.isEmpty() || CloudAdapter.INSTANCE.getSignAndUpload(files, null, "video", new CloudAdapter.UploadCallback() {
            @Override
            public void onProgress(int progress) {
                MyApplication.getUiHandler().post(() -> {
                    if (progressDialog != null) progressDialog.updateProgress(progress);
                });
            }

            @Override
            public void onFail(String errMsg) {
                errorMessage = errMsg;
            }
        });
        if (!uploaded) {
            failed();
            return;
        }
        // Each uploaded file is matched back by its md5 against the work's etags. The video match
        // marks the work uploaded and takes its storage and server path, the cover match takes the
        // server cover path, and a file matching neither changes nothing.
        for (UploadFile f : files) {
            if (f.md5 != null && f.md5.equals(video.getMp4Etag())) {
                video.setUploaded(true);
                video.setStorage(f.storage);
                video.setMp4Path(f.serverPath);
            } else if (f.md5 != null && f.md5.equals(video.getLogoEtag())) {
                video.setLogoPath(f.serverPath);
            }
        }
        try {
            // The local record is written and the sheet opened only when the server accepts the
            // work. A false answer and a ServerInterfaceException both end in failed().
            if (ServerApi.saveSlide(video)) {
                VideoDao.getInstance().createOrUpdate(video);
                MyApplication.getUiHandler().post(() -> {
                    AppUtil.safeDismiss(progressDialog);
                    openShareSheet();
                });
                return;
            }
            errorMessage = "提交视频失败";
        } catch (ServerInterfaceException e) {
            LogUtil.error(e);
            errorMessage = e.getMessage();
        }
        failed();
    }

    private void failed() {
        MyApplication.getUiHandler().post(() -> {
            AppUtil.safeDismiss(progressDialog);
            // Falls back to a generic retry message when neither the upload nor the server gave
            // one.
            ToastUtils2.showShortToast(ShareActivity.this,
                    ValidationUtils.isStringNotEmpty(errorMessage) ? errorMessage : "上传失败，请重试");
        });
    }

    private void openShareSheet() {
        Intent shareIntent = new Intent(this, CommonShareActivity.class);
        RequestShareBody body = new RequestShareBody();
        body.id = "" + video.getIdInServer();
        body.kind = "video";
        body.place = "my_works";
        // The sheet gets the work's server id as kind "video" from place "my_works", serialized to
        // JSON. This screen finishes, so going back skips it.
        shareIntent.putExtra("mRequestShareBody", JsonUtils.toJson2(body));
        startActivity(shareIntent);
        finish();
    }
}
