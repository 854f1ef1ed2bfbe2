/*
 * Uploads local files to cloud storage in two steps: a signature request to the server, whose
 * answer names the storage and carries per-file records and a token, then a hand-off to the Aliyun
 * or Tencent adapter that the answer's storage tag selects. Single uploads go straight from
 * getSign to that adapter. Batch uploads go through groupUpload, which signs and sends up to ten
 * files at a time; through GroupUploadCallback and a per-storage batch callback it is called again
 * for the next group until the list runs out. getSignAndUpload wraps a batch in a latch so a
 * worker thread can wait for its end.
 */
package cn.galvivo.upload;

import cn.galvivo.bean.UploadFile;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import network.ApiClient;

import app.config.AppConfig;
import app.util2.AppContext;
import app.util2.FileHashUtils;
import app.util2.LogUtils2;
import app.util2.StringUtil;
import cn.galvivo.util.ToastUtils2;
import app.util2.UserSession;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.upload.bean.AliyunOssTokenBean;
import cn.galvivo.upload.bean.QcloudTokenBean;
import cn.galvivo.upload.bean.UploadSignatureBean;
import cn.galvivo.upload.bean.UploadSignatureBody;
import cn.galvivo.upload.bean.UploadSignatureBodyFile;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * 上传适配器
 */
public enum CloudAdapter {

    /**
     * The single constant holds mUploadFiles, so every batch uses the one list on this instance,
     * and starting a batch replaces it.
     */
    INSTANCE;

    private static final String TAG = "CloudAdapter";
    /**
     * Storage tags compared with the storage named in the signature answer: the three oss tags
     * route to the Aliyun adapter and qcloud to the Tencent one; any other tag ends the upload
     * with a failure.
     */
    public static final String UPLOAD_STORAGE_ALI = "oss";
    public static final String UPLOAD_STORAGE_ALI_LIVE = "oss_live";
    public static final String UPLOAD_STORAGE_ALI_VIDEO = "oss_video"; // 视频
    public static final String UPLOAD_STORAGE_QCLOUD = "qcloud";

    /**
     * Use-type values sent as the place field of the signature request; getSign sends an empty
     * string when place is null.
     */
    public static final String UPLOAD_PLACE_USER_ICON = "user_icon";
    public static final String UPLOAD_PLACE_USER_PHOTO = "user_photo";
    public static final String UPLOAD_PLACE_GROUP_ICON = "group_icon";
    public static final String UPLOAD_PLACE_GROUP_PHOTO = "group_photo";
    public static final String UPLOAD_PLACE_FEEDBACK = "feedback";
    public static final String UPLOAD_PLACE_GROUP_MATERIAL = "group_material";

    /**
     * Signed file records (server path, url and the local path getSign matched back) of every
     * group in the current batch, appended by GroupUploadCallback. It is what onGroupDone passes
     * out, and what getSignAndUpload scans to tell a single file's failure from a batch-wide one.
     */
    List<UploadFile> mUploadFiles = new ArrayList<UploadFile>();
    /**
     * Group size; the batch callbacks advance the start position by the same literal 10, so
     * consecutive groups cover the list without gaps or overlap.
     */
    private static final int groupUploadCount = 10;

    /**
     * Overloads without a storage default to qcloud, and those without a callback pass null, so
     * progress and results go unreported.
     */
    public void upload(UploadFile file, String place) {
        upload(file, UPLOAD_STORAGE_QCLOUD, place);
    }

    public void upload(UploadFile file, String place, UploadCallback callback) {
        upload(file, UPLOAD_STORAGE_QCLOUD, place, callback);
    }

    public void batchUpload(List<UploadFile> files, String place) {
        batchUpload(files, UPLOAD_STORAGE_QCLOUD, place, null);
    }

    public void batchUpload(List<UploadFile> files, String place, BatchUploadCallback callback) {
        batchUpload(files, UPLOAD_STORAGE_QCLOUD, place, callback);
    }

    public void upload(UploadFile file, String storage, String place) {
        upload(file, storage, place, null);
    }

    public void batchUpload(List<UploadFile> files, String storage, String place, BatchUploadCallback callback) {
        // A fresh list per batch, filled group by group as each signature answer arrives.
        mUploadFiles = new ArrayList<UploadFile>();
        if (callback != null) {
            callback.onStart();
        }
        groupUpload(0, files, storage, place, callback);
    }

    /**
     * 分组依次上传，每组最多10个文件
     */
    final void groupUpload(final int startPos, final List<UploadFile> files, final String storage,
                           final String place, final BatchUploadCallback groupCallback) {
        // A null or empty list fails with an empty error string after a toast; getSignAndUpload's
        // onFailure3 then finds no matching path and stops waiting.
        if (files == null || files.isEmpty()) {
            ToastUtils2.show("文件列表为空");
            if (groupCallback != null) {
                groupCallback.onFailure3("");
            }
            return;
        }

        // Reached when the previous group's callback advanced past the end: the whole batch
        // succeeded, and all accumulated records go out in one onGroupDone.
        if (startPos >= files.size()) {
            if (groupCallback != null) {
                groupCallback.onGroupDone(storage, mUploadFiles, true);
            }
            return;
        }

        List<UploadFile> subFilesList = new ArrayList<>();
        // Takes at most groupUploadCount files from startPos: with 25 files, startPos 20 gives
        // min(10, 5) = 5 files.
        for (int i = 0, n = Math.min(groupUploadCount, files.size() - startPos); i < n; i++) {
            subFilesList.add(files.get(startPos + i));
        }

        // Share of the whole list this group covers: for 25 files a full group gives 10 / 25 =
        // 0.4, so its progress of 100 adds 40 points to the overall percentage; the last 5 files
        // give 0.2.
        float progressStep = subFilesList.size() * 1.0f / files.size();
        // The callback carries startPos, the full list and the step, so the storage callbacks can
        // compute overall progress and schedule the next group.
        getSign(subFilesList, storage, place, new GroupUploadCallback(
                CloudAdapter.this,
                groupCallback, startPos, files, place, progressStep
        ));
    }

    /**
     * Cancels on both storage adapters, since the caller does not say which one the running upload
     * used.
     */
    public void cancelUpload() {
        TencentCloudAdapter.INSTANCE.cancelUpload();
        AliyunCloudAdapter.INSTANCE.cancelUpload();
    }

    public void upload(UploadFile file, String storage, String place, final UploadCallback callback) {
        // The signature answer arrives on the main thread, so the storage adapter's upload is
        // started from there.
        getSign(file, storage, place, new SignCallback() {
            @Override
            public void onSuccess2(UploadSignatureBean bean) {
                // Routing follows the storage the server chose in its answer, which is not
                // necessarily the storage that was requested.
                if (UPLOAD_STORAGE_ALI.equals(bean.getStorage())
                        || UPLOAD_STORAGE_ALI_VIDEO.equals(bean.getStorage())
                        || UPLOAD_STORAGE_ALI_LIVE.equals(bean.getStorage())) {
                    uploadToALi(bean, callback);
                } else if (UPLOAD_STORAGE_QCLOUD.equals(bean.getStorage())) {
                    uploadToQCloud(bean, callback);
                } else {
                    if (callback != null) {
                        callback.onFailure("上传信息异常 " + bean.getStorage());
                    }
                }
            }

            @Override
            public void onFailure(String err) {
                LogUtils2.logWithTag(TAG, err);
                if (callback != null) {
                    callback.onFailure(err);
                }
            }
        });
    }

    final void batchUploadToALi(UploadSignatureBean bean, final BatchUploadCallback callback) {
        // Without signed files or an OSS token it returns without invoking the callback.
        if (bean == null || StringUtil.isEmpty(bean.getFiles())) {
            return;
        }
        final AliyunOssTokenBean alioss = bean.getOss();
        if (alioss == null) {
            return;
        }
        AliyunCloudAdapter aliAdapter = AliyunCloudAdapter.INSTANCE;
        // The token is set on the shared Aliyun adapter first, so it is in place when the batch
        // upload starts.
        aliAdapter.setTokenBean(alioss);
        aliAdapter.batchUpload(bean.getFiles(), callback);
    }

    private void uploadToALi(UploadSignatureBean bean, UploadCallback callback) {
        if (bean == null || StringUtil.isEmpty(bean.getFiles())) {
            return;
        }

        AliyunOssTokenBean alioss = bean.getOss();

        if (alioss == null) {
            return;
        }
        AliyunCloudAdapter aliAdapter = AliyunCloudAdapter.INSTANCE;
        aliAdapter.setTokenBean(alioss);
        // Only the first signed file is uploaded; the single-file path signs a list of one.
        aliAdapter.upload(bean.getFiles().get(0), callback);
    }

    final void batchUploadToQCloud(UploadSignatureBean bean, final BatchUploadCallback callback) {
        if (bean == null || StringUtil.isEmpty(bean.getFiles())) {
            return;
        }
        final QcloudTokenBean token = bean.getQcloud();
        if (token == null) {
            return;
        }

        TencentCloudAdapter qcloudAdapter = TencentCloudAdapter.INSTANCE;
        // Same order as for Aliyun: token first, then the batch, on the Tencent adapter's single
        // instance.
        qcloudAdapter.setTokenBean(token);
        qcloudAdapter.batchUpload(bean.getFiles(), callback);
    }

    private void uploadToQCloud(UploadSignatureBean bean, UploadCallback callback) {
        if (bean == null || StringUtil.isEmpty(bean.getFiles())) {
            return;
        }

        final QcloudTokenBean token = bean.getQcloud();

        if (token == null) {
            return;
        }
        TencentCloudAdapter qcloudAdapter = TencentCloudAdapter.INSTANCE;
        qcloudAdapter.setTokenBean(token);
        qcloudAdapter.upload(bean.getFiles().get(0), callback);
    }

    /**
     * Downloads url to destFilePath on the calling thread; true once the whole file is written.
     */
    public boolean downloadFile(String url, String destFilePath, HttpClientHelper.DownloadCallback callback) {
        return HttpClientHelper.getInstance().downloadFile(url, destFilePath, callback);
    }

    /** downloadFile without progress reports. */
    public boolean downloadFile(String url, String destFilePath) {
        return downloadFile(url, destFilePath, null);
    }

    /**
     * One file's getSignAndUpload: the file at path (under AppConfig.externalDir) goes up to the
     * storage for the use type. Called on the main thread (where the signature's answer arrives),
     * it waits on a worker thread instead and answers true at once: the upload is under way.
     */
    public boolean getSignAndWriteFile(String path, final String storage, final String type, final UploadCallback callback) {
        UploadFile file = new UploadFile();
        file.path = path;
        final List<UploadFile> files = new ArrayList<>();
        files.add(file);
        // On the main thread, the latch wait in getSignAndUpload would block the thread that must
        // deliver the signature answer, so the work moves to a new thread and the real outcome
        // reaches only the callback.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getSignAndUpload(files, storage, type, callback);
                }
            }).start();
            return true;
        }
        return getSignAndUpload(files, storage, type, callback);
    }

    /**
     * Uploads files to the storage asked for (e.g. "qcloud") for the use type (e.g. "user_icon") and
     * waits for the end: call it on a worker thread, never the main thread (the signature's answer
     * arrives there). The files go as batchUpload sends them (signed, then to the storage the
     * answer names). A file's local copy is its localPath, else AppConfig.externalDir + path.
     * Reports onStart, onProgress, then onResult once for the whole list (true only when every
     * file went up; each file that went up has storage, serverPath = its key and url set; the file
     * passed is the first), or onFail when the signature failed. True only when every file went up.
     */
    public boolean getSignAndUpload(List<UploadFile> files, String storage, String type, final UploadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        // Resolved before signing because getSign reads each file's length and MD5 from localPath.
        for (UploadFile file : files) {
            if (TextUtils.isEmpty(file.localPath)) {
                file.localPath = AppConfig.externalDir + file.path;
            }
        }
        // The latch opens once: on onGroupDone, or on an onFailure3 that is not about a signed
        // file. uploaded collects paths reported through onError3, answered the records
        // onGroupDone passes, result[0] its storage and result[1] the last error.
        final CountDownLatch done = new CountDownLatch(1);
        final Set<String> uploaded = new HashSet<>();
        final List<UploadFile> answered = new ArrayList<>();
        final String[] result = new String[2];
        batchUpload(files, storage, type, new BatchUploadCallback() {
            @Override
            public void onGroupDone(String storage, List<UploadFile> files, boolean success) {
                result[0] = storage;
                answered.addAll(files);
                done.countDown();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onError3(String path) {
                // Paths arriving here count as uploaded files in the tally after the wait.
                uploaded.add(path);
            }

            @Override
            public void onFailure3(String err) {
                result[1] = err;
                // A file that failed (err is its path) ends the batch with onGroupDone next; any
                // other failure (the signature, the storage) ends it here.
                for (UploadFile f : mUploadFiles) {
                    // Matching against mUploadFiles works because each group's signed records are
                    // appended before that group's upload starts.
                    if (TextUtils.equals(f.path, err)) {
                        return;
                    }
                }
                done.countDown();
            }
        });
        try {
            // Blocks this thread while the callbacks above run on the main thread, where the
            // signature answer is observed.
            done.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and no callback is called.
            Thread.currentThread().interrupt();
            return false;
        }
        // No records means the batch ended through onFailure3 or an onGroupDone with an empty
        // list; the recorded error, else a generic message, goes to onFail.
        if (answered.isEmpty()) {
            if (callback != null) {
                callback.onFail(TextUtils.isEmpty(result[1]) ? "upload failed" : result[1]);
            }
            return false;
        }
        boolean all = true;
        // Each requested file is paired with the answered record of the same localPath, which
        // getSign copied onto it by MD5. It counts only if that record's path was reported through
        // onError3: with 3 files and 2 reported, the result is false, yet those 2 still get
        // storage, serverPath and url.
        for (UploadFile file : files) {
            UploadFile server = null;
            for (UploadFile f : answered) {
                if (TextUtils.equals(f.localPath, file.localPath)) {
                    server = f;
                    break;
                }
            }
            boolean ok = server != null && uploaded.contains(server.path);
            if (ok) {
                file.storage = result[0];
                file.serverPath = server.path;
                file.url = server.url;
            }
            all &= ok;
        }
        if (callback != null) {
            callback.onResult(all, files.get(0));
        }
        return all;
    }

    public static void getSign(UploadFile file, String storage, String place, SignCallback callback) {
        List<UploadFile> files = new ArrayList<>();
        files.add(file);
        getSign(files, storage, place, callback);
    }

    /**
     * 获取签名
     *
     * @param storage  存储位置
     * @param place    业务标识
     */
    public static void getSign(final List<UploadFile> files, String storage, String place, final SignCallback callback) {
        if (files == null || files.isEmpty()) {
            if (callback != null) {
                callback.onFailure("文件列表为空");
            }
            return;
        }
        UploadSignatureBody body = new UploadSignatureBody();

        List<UploadSignatureBodyFile> fs = new ArrayList<>();
        for (UploadFile file : files) {
            // Length and MD5 are computed on the calling thread before the request; the MD5 goes
            // out as etag and later matches the answer back to local files.
            file.length = new File(file.localPath).length();
            file.md5 = FileHashUtils.getMd5(file.localPath);
            UploadSignatureBodyFile bodyFile = new UploadSignatureBodyFile();
            bodyFile.setPath(file.path);
            bodyFile.setLength(file.length);
            bodyFile.setEtag(file.md5);
            fs.add(bodyFile);
        }
        // An empty storage falls back to qcloud.
        body.setStorage(TextUtils.isEmpty(storage) ? UPLOAD_STORAGE_QCLOUD : storage);
        body.setFiles(fs);
        String p = place == null ? "" : place;
        body.setPlace(p);
        body.setUdid(AppContext.INSTANCE.getDeviceId());
        body.setUser_id("" + UserSession.INSTANCE.getLevel());

        // The request runs on the io scheduler, and every callback below runs on the main thread.
        ApiClient.INSTANCE.createService(UploadSignatureApi.class)
                .requestUploadSignature(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<UploadSignatureBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<UploadSignatureBean> res) {
                        LogUtils2.logWithTag(TAG, "getSign onSuccess, res.data = " + res.data);
                        // A missing data body or any state other than 200 fails with a fixed
                        // message, as does an answer without files.
                        if (res.data == null || res.state != 200) {
                            if (callback != null) {
                                callback.onFailure("response error");
                            }
                            return;
                        }
                        if (StringUtil.isEmpty(res.data.getFiles())) {
                            if (callback != null) {
                                callback.onFailure("response files error");
                            }
                            return;
                        }

                        //填补本地文件路径
                        List<UploadFile> list = res.data.getFiles();
                        // Each answered record takes md5, localPath, width and height from the
                        // first local file whose MD5 equals its etag. Two local files with
                        // identical content both match that first one, and a record with no match
                        // is left as it came.
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < files.size(); j++) {
                                if (TextUtils.equals(list.get(i).etag, files.get(j).md5)) {
                                    list.get(i).md5 = files.get(j).md5;
                                    list.get(i).localPath = files.get(j).localPath;
                                    list.get(i).width = files.get(j).width;
                                    list.get(i).height = files.get(j).height;
                                    break;
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess2(res.data);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtils2.logWithTag(TAG, "getSign onError, e = " + e);
                        if (callback != null) {
                            // Network or parsing errors pass their localized message, which may be
                            // null.
                            callback.onFailure(e.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * getSign calls these on the main thread, except for the immediate failure on an empty list;
     * onSuccess2 receives the answer with local paths already filled in.
     */
    public interface SignCallback {

        void onSuccess2(UploadSignatureBean data);

        void onFailure(String err);
    }

    /**
     * What an upload reports. upload() calls onProgress, then onFileUploaded or onFailure;
     * getSignAndUpload calls onStart, onProgress, then onResult once for all files, or onFail. Each
     * caller implements the ones of the call it makes.
     */
    public interface UploadCallback {
        // UploadFile file为云端返回的file信息，而非 File localFile，
        // 如果使用到返回结果，请注意
        default void onFileUploaded(String key, UploadFile file) {
        }

        void onProgress(int progress);

        default void onFailure(String err) {
        }

        default void onStart() {
        }

        /**
         * By default onResult falls through onComplete, onUploaded, onUploadResult and onFinish,
         * so a caller that overrides any one name in the chain receives the result, as long as it
         * does not also override an earlier one.
         */
        default void onResult(boolean result, UploadFile uploadFile) {
            onComplete(result, uploadFile);
        }

        /** The name the live room's callers give onResult. */
        default void onComplete(boolean success, UploadFile file) {
            onUploaded(success, file);
        }

        /** The name the live room's voice message gives onResult. */
        default void onUploaded(boolean success, UploadFile file) {
            onUploadResult(success, file);
        }

        /** The name the host certification screen gives onResult. */
        default void onUploadResult(boolean success, UploadFile file) {
            onFinish(success, file);
        }

        /** The name the anchor certification's commit screen gives onResult. */
        default void onFinish(boolean success, UploadFile file) {
        }

        default void onFail(String errorMsg) {
        }
    }

    /**
     * In the batch flow, onError3 carries a path that getSignAndUpload counts as uploaded, and
     * onFailure3 an error or a failed file's path. The storage adapters call onGroupDone per
     * group; the batch's own callback receives it once, with success only when every group
     * finished.
     */
    public interface BatchUploadCallback {

        void onGroupDone(String storage, List<UploadFile> files, boolean success);

        void onStart();

        void onProgress(int progress);

        void onError3(String err);

        void onFailure3(String err);
    }
}
