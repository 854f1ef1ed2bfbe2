/*
 * Singleton that uploads UploadFile objects to Tencent COS. setTokenBean must be called first:
 * both upload entry points read mTokenBean for domain, region and bucket, and the credential
 * provider reads it whenever the SDK asks for credentials. The single-file upload rebuilds the
 * CosXmlService and TransferManager and starts one task. batchUpload rebuilds them once and then
 * chains files, starting each next file only from the previous file's success listener. Running
 * tasks sit in taskMap so cancelUpload can reach them, and each listener removes its own task when
 * it finishes.
 */
package cn.galvivo.upload;

import cn.galvivo.bean.UploadFile;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.upload.bean.QcloudTokenBean;
import cn.galvivo.utilcode.util.CollectionUtils;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import analytics2.StatUtil;
import app.util2.AppContext;
import app.util2.DisplayUtils;
import app.util2.LogUtils2;
import app.util2.StringUtil;
import app.util2.UserSession;

public enum TencentCloudAdapter {
    INSTANCE;
    private static final String TAG = "TencentCloudAdapter";
    /**
     * Replaced on every initService call, so each upload entry point works against a freshly built
     * service.
     */
    private CosXmlService cosXmlService;
    private TransferManager transferManager;
    /**
     * Most recent single-file task; each call to upload(file, callback) replaces it.
     */
    private COSXMLUploadTask cosxmlUploadTask;

    /**
     * Tasks started by either upload path, keyed by the task's hashCode. Success and failure
     * listeners remove their entries; cancelUpload only reads them.
     */
    protected ConcurrentHashMap<Integer,COSXMLUploadTask> taskMap = new ConcurrentHashMap<>();

    TencentCloudAdapter() {
    }

    private void initService(Context context, String domain, String region) {
        // A domain that does not already start with "cos." gets the prefix "cos.${region}.", where
        // ${region} stays as literal text, not Java interpolation. For example, "x.y" becomes
        // "cos.${region}.x.y". An empty or null domain is passed on unchanged.
        if (!TextUtils.isEmpty(domain) && !domain.startsWith("cos.")) {
            domain = "cos.${region}." + domain;
        }
        // HTTPS is on, and the bucket goes in the host name rather than the URL path.
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true)
                .setBucketInPath(false)
                .setEndpointSuffix(domain)
                .builder();
        // 初始化 COS获取Token SDK
        TokenCredentialProvider credentialProvider = new TokenCredentialProvider();
        // The provider does not copy the token. It reads mTokenBean each time it fetches
        // credentials.
        cosXmlService = new CosXmlService(context, serviceConfig, credentialProvider);
    }

    private void initTransferManager() {
        // Worked numbers: the threshold is 8,388,608 bytes and each slice is 1,048,576 bytes. A 20
        // MiB file therefore goes multipart in 20 slices, while a 5 MiB file is one simple put.
        TransferConfig transferConfig = new TransferConfig.Builder()
                //默认小于8M的走简单上传，大于等于8M的走分块上传。
                .setDivisionForUpload(8 * 1024 * 1024)
                //分块大小为1M
                .setSliceSizeForUpload(1024 * 1024)
                .build();
        transferManager = new TransferManager(cosXmlService, transferConfig);

    }

    /**
     * Precondition for every upload. If it is still null, initService's mTokenBean.getDomain()
     * call throws before any request is made.
     */
    private QcloudTokenBean mTokenBean;

    /**
     * Uploads the files strictly one after another and reports overall progress and a single group
     * result. An empty list returns without calling the callback at all.
     */
    public void batchUpload(List<UploadFile> filesToUpload, CloudAdapter.BatchUploadCallback callback) {
        LogUtils2.logWithTag(TAG, "batchUpload:" + filesToUpload);
        if (CollectionUtils.isEmpty(filesToUpload)) {
            return;
        }
        new UploadBatch();
        AppContext appContext = AppContext.INSTANCE;
        Context context = appContext.getContext();
        // Service and transfer manager are built once here and reused by every file in the chain.
        initService(context, mTokenBean.getDomain(), mTokenBean.getRegion());
        initTransferManager();

        // Index 0 starts the chain. Each later file is started from its predecessor's success
        // listener.
        upload(0, filesToUpload, callback);
    }

    /**
     * Cancels every tracked task that is not already CANCELED. It leaves the entries in taskMap;
     * only the listeners remove them.
     */
    public void cancelUpload(){
        for(int id:taskMap.keySet()){
            COSXMLTask task = taskMap.get(id);
            if(task != null && task.getTaskState() != TransferState.CANCELED){
                task.cancel();
            }
        }
    }

    /**
     * Also takes effect for credentials fetched later, because TokenCredentialProvider reads this
     * field at fetch time.
     */
    public void setTokenBean(QcloudTokenBean tokenBean) {
        mTokenBean = tokenBean;
    }

    /**
     * Uploads a single file, and each call overwrites cosxmlUploadTask. Both listeners use the
     * task created by this call, so each finish removes only its own task from taskMap.
     */
    public void upload(UploadFile file, CloudAdapter.UploadCallback callback) {
        AppContext appContext = AppContext.INSTANCE;
        Context context = appContext.getContext();
        initService(context, mTokenBean.getDomain(), mTokenBean.getRegion());
        initTransferManager();

        // Bucket comes from the token, the object key from file.path, and the source from
        // file.localPath.
        PutObjectRequest putObjectRequest = new PutObjectRequest(mTokenBean.getBucket(), file.path, file.localPath);
        putObjectRequest.setXCOSMeta("x-cos-meta-md5", file.etag);

        // Device id metadata is added only when non-empty. Likewise, the level is added as
        // x-cos-meta-xid only when it is non-null and above zero.
        String udid = appContext.getDeviceId();
        if (StringUtil.isNotEmpty(udid)) {
            putObjectRequest.setXCOSMeta("x-cos-meta-udid", udid);
        }

        Integer xid = UserSession.INSTANCE.getLevel();
        if (xid != null && xid > 0) {
            putObjectRequest.setXCOSMeta("x-cos-meta-xid", "" + xid);
        }

        // A null upload id makes the transfer manager start a new upload rather than resume one.
        cosxmlUploadTask = transferManager.upload(putObjectRequest, null);
        final COSXMLUploadTask uploadTask = cosxmlUploadTask;
        // Captured at start so the failure log shows the display info from when the upload began.
        String info = DisplayUtils.getDisplayInfo();
        taskMap.putIfAbsent(cosxmlUploadTask.hashCode(),cosxmlUploadTask);
        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                if (callback != null) {
                    // Percentage of this file alone: 3,000 of 12,000 bytes gives 25.0, reported as
                    // 25 after truncation by intValue.
                    Float progress = (complete * 1.0f / target) * 100f;
                    callback.onProgress(progress.intValue());
                    LogUtils2.logWithTag(TAG, "progress:" + progress);
                }
            }
        });

        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                LogUtils2.logWithTag(TAG,"UploadSuccess");
                if (callback != null) {
                    // Success passes back the same UploadFile object, tagged with QCLOUD.
                    callback.onFileUploaded(UploadFile.QCLOUD, file);
                }
                taskMap.remove(uploadTask.hashCode());
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                if (callback != null) {
                    // Failure is reported with an empty message. The details go only to the stat
                    // event below.
                    callback.onFailure("");
                }
                // Every event carries path and storage. Request id, reason and error code are
                // added when there is a service exception, and the client exception text when
                // there is a client exception.
                if (clientException != null && serviceException != null) {
                    StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage), new KeyValueEvent("request_id", serviceException.getRequestId()), new KeyValueEvent("reason", serviceException.getMessage()), new KeyValueEvent("error_code", serviceException.getErrorCode()), new KeyValueEvent("client_exception", "" + clientException));
                } else if (clientException != null) {
                    clientException.printStackTrace();
                    StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage), new KeyValueEvent("client_exception", "" + clientException));
                } else if (serviceException != null) {
                    StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage), new KeyValueEvent("request_id", serviceException.getRequestId()), new KeyValueEvent("reason", serviceException.getMessage()), new KeyValueEvent("error_code", serviceException.getErrorCode()));
                } else {
                    StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage));
                }
                taskMap.remove(uploadTask.hashCode());
                LogUtils2.logWithTag(TAG, "onFail: " + info);
            }
        });
    }

    /**
     * Uploads files[index] and, on success, recurses with index + 1. The group ends true once
     * index reaches files.size(), and ends false on a null path or any failure. Later files are
     * then never attempted.
     */
    private void upload(int index, List<UploadFile> files, CloudAdapter.BatchUploadCallback callback) {
        if (index >= files.size()) {
            // Like the per-file callbacks, the end-of-list and null-path reports check callback
            // for null.
            if (callback != null) {
                callback.onGroupDone(UploadFile.QCLOUD, files, true);
            }
            return;
        }
        final UploadFile file = files.get(index);
        // A null key stops the group here, with no stat event and no per-file callback.
        if (file.path == null) {
            if (callback != null) {
                callback.onGroupDone(UploadFile.QCLOUD, files, false);
            }
            return;
        }

        PutObjectRequest putObjectRequest = new PutObjectRequest(mTokenBean.getBucket(), file.path, file.localPath);
        putObjectRequest.setXCOSMeta("x-cos-meta-md5",file.etag);

        String udid = AppContext.INSTANCE.getDeviceId();
        if (StringUtil.isNotEmpty(udid)) {
            putObjectRequest.setXCOSMeta("x-cos-meta-udid", udid);
        }

        Integer xid = UserSession.INSTANCE.getLevel();
        if (xid != null && xid > 0) {
            putObjectRequest.setXCOSMeta("x-cos-meta-xid", "" + xid);
        }

        // Uses the transferManager built by batchUpload; nothing is rebuilt per file.
        COSXMLUploadTask task = transferManager.upload(putObjectRequest,null);
        taskMap.putIfAbsent(task.hashCode(), task);

        task.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                if (callback != null) {
                    // Fraction of this file, stored on the file and combined below into overall
                    // progress.
                    Float this_progress = (complete * 1.0f / target);
                    file.progress = this_progress;
                    // Completed files count as whole units. With 4 files, index 1 and half done:
                    // (1 + 0.5) * 100 / 4 = 37.5, reported as 37. The cap keeps the value from
                    // passing 100.
                    Float progress = (index + this_progress) * 100f / files.size();
                    if (progress > 100f) {
                        progress = 100f;
                    }
                    callback.onProgress(progress.intValue());
                    LogUtils2.logWithTag(TAG, "progress:" + progress);
                }
            }
        });

        task.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                if (callback != null) {
                    // Per-file success is reported through onError3 with the file's path before
                    // the next file starts.
                    callback.onError3(file.path);
                }
                taskMap.remove(task.hashCode());
                // 递归上传后面
                upload(index + 1, files, callback);
            }
            @Override
            public void onFail(CosXmlRequest cosXmlRequest, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                if (callback != null) {
                    // Per-file failure is reported first, then the group result false. No later
                    // file in the list is started.
                    callback.onFailure3(file.path);
                    // 上传失败后结束并报告错误
                    callback.onGroupDone(UploadFile.QCLOUD, files, false);
                }
                if (clientException != null && serviceException != null) {
                    StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage), new KeyValueEvent("request_id", serviceException.getRequestId()), new KeyValueEvent("reason", serviceException.getMessage()), new KeyValueEvent("error_code", serviceException.getErrorCode()), new KeyValueEvent("client_exception", "" + clientException));
                } else if (clientException != null) {
                    clientException.printStackTrace();
                    StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage), new KeyValueEvent("client_exception", "" + clientException));
                } else if (serviceException != null) {
                    StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage), new KeyValueEvent("request_id", serviceException.getRequestId()), new KeyValueEvent("reason", serviceException.getMessage()), new KeyValueEvent("error_code", serviceException.getErrorCode()));
                } else {
                    StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage));
                }

                taskMap.remove(task.hashCode());
            }
        });
    }

    /**
     * Inner class, so it reads the enclosing singleton's mTokenBean each time the base provider
     * asks for new credentials. The session lifetime comes from the token's start and expiration
     * dates.
     */
    public class TokenCredentialProvider extends BasicLifecycleCredentialProvider {
        @Override
        public QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            return new SessionQCloudCredentials(
                    mTokenBean.getSecret_id(), mTokenBean.getSecret_key(), mTokenBean.getToken(),
                    mTokenBean.getStart_date(), mTokenBean.getExpiration_date());
        }
    }

}
