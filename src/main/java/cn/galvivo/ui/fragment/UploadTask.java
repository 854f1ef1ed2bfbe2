/*
 * Runs one feedback file upload off the main thread. It builds an object key from the file's MD5,
 * plus the decoded size for images, and copies the file under AppConfig.externalDir at that key.
 * It then hands the copy to CloudAdapter. A progress dialog stays up from onPreExecute to
 * onPostExecute. On success the key is sent to the fragment wrapped in [image] or [file] tags.
 */
package cn.galvivo.ui.fragment;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.config.AppConfig;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtils;
import cn.galvivo.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadTask extends AsyncTask<String, Integer, Integer> {
    public final FeedBackFragment fragment;
    public final boolean isImage;
    public final String localPath;
    public final String suffix;
    public final String fileName;
    public String remotePath;
    public String objectKey;
    public Dialog progressDialog;

    public UploadTask(FeedBackFragment inputFragment, boolean isImage, String localPath, String suffix, String fileName) {
        this.fragment = inputFragment;
        this.isImage = isImage;
        this.localPath = localPath;
        this.suffix = suffix;
        this.fileName = fileName;
    }

    @Override
    public Integer doInBackground(String... strings) {
        // inJustDecodeBounds reads only the image's width and height, without allocating pixels.
        if (isImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath, options);

            remotePath = fragment.buildImageObjectKey(FileMd5Util.getFileMd5(localPath), options.outWidth, options.outHeight);
            objectKey = remotePath;
        } else {
            remotePath = fragment.buildFileObjectKey(FileMd5Util.getFileMd5(localPath), suffix);
            // For non-images, the original (lowercased) file name follows a comma. Example:
            // "feedback/.../abc.pdf,report.pdf".
            objectKey = remotePath + "," + fileName;
        }

        LogUtil.d(FeedBackFragment.TAG, "objectKey " + objectKey);

        try {
            File file = new File(AppConfig.externalDir+remotePath);
            // Creates the key's date and device directories so the copy has somewhere to go.
            file.getParentFile().mkdirs();
            FileUtils.copyFile(new File(localPath), file);

            UploadFile uploadFile = new UploadFile();
            uploadFile.path = remotePath;

            List<UploadFile> uploadFileList = new ArrayList<>();
            uploadFileList.add(uploadFile);

            boolean ret = CloudAdapter.INSTANCE.getSignAndUpload(
                uploadFileList,
                "qcloud",
                "feedback",
                    new UploadCallback(this, uploadFile));

            // Returns 1 only when CloudAdapter reports success; onPostExecute sends a message only
            // for 1.
            return ret ? 1 : 0;
        } catch (IOException e) {
            // This runs on a background thread, so the dialog and toast are handed to the UI
            // handler.
            MyApplication.getUiHandler().post(new UploadFailureRunnable(this));
            LogUtil.e(e);
        }
        return 0;
    }

    @Override
    public void onPreExecute() {
        progressDialog = AppUtil.showProgressDialog(fragment.getActivity(), MyApplication.getToString(R.string.uploading));
    }

    @Override
    public void onPostExecute(Integer result) {
        // The dialog is dismissed for every result.
        AppUtil.safeDismiss(progressDialog);
        if (result == 1) {
            if (isImage) {
                fragment.sendText("[image]" + objectKey + "[/image]");
            } else {
                fragment.sendText("[file]" + objectKey + "[/file]");
            }
        }
    }
}
