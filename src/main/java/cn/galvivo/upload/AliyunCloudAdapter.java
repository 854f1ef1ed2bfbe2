/*
 * Uploads local files to Aliyun OSS with short-lived STS credentials, either one file at a time or
 * as an ordered batch. setTokenBean stores the credentials, and every upload entry point rebuilds
 * the OSSClient from them before it sends anything. Files of at least 8 MiB go as 1 MiB multipart
 * uploads and smaller ones as a single put, each tagged with the same custom metadata. Running
 * tasks are kept in taskMap so cancelUpload can stop them, and results go back through the
 * CloudAdapter callback interfaces. Failures are also reported to StatUtil as "file_upload_error"
 * events.
 */
package cn.galvivo.upload;

import cn.galvivo.bean.UploadFile;

import android.annotation.SuppressLint;

import analytics2.StatUtil;

import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.upload.bean.AliyunOssTokenBean;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import app.util2.AppContext;
import app.util2.LogUtils2;
import app.util2.StringUtil;
import app.util2.StringUtils;
import cn.galvivo.util.ToastUtils2;
import app.util2.UserSession;

import java.util.AbstractMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An enum with one constant acts as a process-wide singleton, so the client, token, task map and
 * progress fields below are shared by every caller and every upload in flight.
 */
public enum AliyunCloudAdapter {
    INSTANCE;

    private String TAG = "AliyunCloudAdapter";
    /**
     * Replaced by initOSS on every upload call while a token is set; it stays null until the first
     * such call.
     */
    private OSSClient mOss;
    /**
     * Holds the STS credentials, endpoint, bucket and client tuning values; every upload path is
     * refused while it is null.
     */
    private AliyunOssTokenBean mTokenBean;
    /**
     * Keyed by the hashCode of the SDK request object, so each running task can be found again for
     * cancelUpload and removed from its own completion callback.
     */
    protected ConcurrentHashMap<Integer, OSSAsyncTask> taskMap = new ConcurrentHashMap<>();
    private long mStartTime = 0L;
    private long mSuccessTime = 0L;
    private double mTotalTime;
    private double mAverageSpeed = 0;
    /**
     * Highest percentage reported so far for the current single-file upload; it is reset to zero
     * each time upload(UploadFile, ...) starts.
     */
    private float mProgress = 0f;

    /**
     * Starts a batch that uploads the files strictly in list order, one after another, and reports
     * the overall outcome through onGroupDone with the tag "oss".
     */
    public void batchUpload(final List<UploadFile> files, final CloudAdapter.BatchUploadCallback callback) {
        // A null or empty list only shows a toast and returns, so the callback never hears about
        // this call.
        if (StringUtils.isCollectionEmpty(files)) {
            ToastUtils2.show("文件信息异常，请后退重试");
            return;
        }
        //mTokenBean不为空时，重新初始化OSSClient
        if (mTokenBean != null) {
            // The client is rebuilt from the current token on each batch, so a token replaced
            // through setTokenBean takes effect here without any other call.
            initOSS();
        }

        // Without a token or a built client, the batch is reported as failed at once and nothing
        // is sent.
        if (mOss == null || mTokenBean == null) {
            if (callback != null) {
                callback.onGroupDone("oss", files, false);
            }
            return;
        }
        mProgress = 0f;
        // The private overload then walks the list from index 0, starting each next file only from
        // the previous file's success callback.
        upload(0, files, callback);
    }

    /**
     * Asks every tracked task to cancel; entries are not removed here but from the tasks' own
     * completion callbacks.
     */
    public void cancelUpload() {
        // ConcurrentHashMap iteration is weakly consistent, so tasks finishing on SDK threads
        // during this loop do not throw ConcurrentModificationException.
        for (int reqId : taskMap.keySet()) {
            // The second lookup can return null if the task completed and was removed after its
            // key was read, hence the check below.
            OSSAsyncTask task = taskMap.get(reqId);
            if (task != null) {
                task.cancel();
            }
        }
    }

    @SuppressLint("CheckResult")
    public void initOSS() {
        // Without a token the old client, if any, is left in place; the upload methods still
        // refuse to run because they check the token too.
        if (mTokenBean == null) return;
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(mTokenBean.getAccess_key_id(), mTokenBean.getAccess_key_secret(), mTokenBean.getToken());

        ClientConfiguration conf = new ClientConfiguration();
        conf.setHttpDnsEnable(mTokenBean.getHttp_dns_enable());
        conf.setFollowRedirectsEnable(mTokenBean.getFollow_redirects_enable());
        // A negative value from the token falls back to 60,000 ms for both connect and socket
        // timeouts, while zero or a positive value is passed through as given.
        conf.setConnectionTimeout(mTokenBean.getConnection_timeout() < 0 ? 60 * 1000 : mTokenBean.getConnection_timeout());
        conf.setSocketTimeout(mTokenBean.getSocket_timeout() < 0 ? 60 * 1000 : mTokenBean.getSocket_timeout());
        // Allows up to five requests at once inside the SDK; the batch path itself only ever runs
        // one file at a time.
        conf.setMaxConcurrentRequest(5);
        // A negative retry count falls back to 3 retries.
        conf.setMaxErrorRetry(mTokenBean.getMax_retry_count() < 0 ? 3 : mTokenBean.getMax_retry_count());

        // The endpoint comes from the token's domain, so the client must be rebuilt whenever the
        // token changes.
        mOss = new OSSClient(AppContext.INSTANCE.getContext(), mTokenBean.getDomain(), credentialProvider, conf);
    }

    /**
     * Only stores the token; the client is built lazily by the next upload or batch call.
     */
    public void setTokenBean(AliyunOssTokenBean mTokenBean) {
        this.mTokenBean = mTokenBean;
    }

    /**
     * Uploads one file and reports progress as a percentage, then exactly one of onFileUploaded or
     * onFailure once the SDK finishes.
     */
    public void upload(final UploadFile file, final CloudAdapter.UploadCallback callback) {
        // A null file gets the same message as a missing client or token.
        if (file == null) {
            if (callback != null) {
                callback.onFailure("阿里云初始化失败，请重试");
            }
            return;
        }
        //mTokenBean不为空时，重新初始化OSSClient
        if (mTokenBean != null) {
            // As in batchUpload, each call builds a fresh client from the current token.
            initOSS();
        }

        if (mOss == null || mTokenBean == null) {
            if (callback != null) {
                callback.onFailure("阿里云初始化失败，请重试");
            }
            return;
        }

        mProgress = 0f;
        // 8 * 1024 * 1024 is 8,388,608 bytes; a file of exactly that size already takes the
        // multipart branch.
        if (file.length >= 8 * 1024 * 1024) {//8M以上，默认1M分块上传
            // 创建分块上传请求。
            final MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(mTokenBean.getBucket(), file.path, file.localPath);
            // With 1 MiB parts, a 10 MiB file is sent as 10 parts.
            multipartUploadRequest.setPartSize(1024 * 1024);
            //for multi-part and put object
            ObjectMetadata metadata = new ObjectMetadata();
            // The object key is file.path and the local source is file.localPath; the etag is sent
            // as the md5 metadata value.
            metadata.addUserMetadata("x-oss-meta-md5", file.etag);
            String udid = AppContext.INSTANCE.getDeviceId();
            // The device id is attached only when it is not empty.
            if (StringUtil.isNotEmpty(udid))
                metadata.addUserMetadata("x-oss-meta-udid", udid);
            Integer xid = UserSession.INSTANCE.getLevel();
            // The level from UserSession is attached as xid metadata only when it is present and
            // positive.
            if (xid != null && xid > 0)
                metadata.addUserMetadata("x-oss-meta-xid", "" + xid);
            multipartUploadRequest.setMetadata(metadata);

            // 设置分块上传进度回调。
            multipartUploadRequest.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
                @Override
                public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                    if (callback != null) {
                        // Example: 3 MiB sent of 12 MiB gives 3/12 * 100 = 25.0, reported as 25.
                        Float p = ((currentSize * 1.0f / totalSize) * 100);
                        // Keeping the maximum means the reported percentage never moves backwards
                        // during one upload.
                        mProgress = Math.max(mProgress, p);
                        callback.onProgress((int) mProgress);
                    }
                }
            });
            // 开始分块上传。
            mStartTime = System.currentTimeMillis();
            // The request is queued asynchronously and the returned task is kept so cancelUpload
            // can stop it.
            final OSSAsyncTask task = mOss.asyncMultipartUpload(multipartUploadRequest, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                @Override
                public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                    if (callback != null) {
                        callback.onFileUploaded("oss", file);
                    }
                    // The same request object built above supplies the key, so the entry stored
                    // after the call is the one removed.
                    taskMap.remove(multipartUploadRequest.hashCode());
                }

                @Override
                public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                    if (callback != null) {
                        // The service error code is appended when there is one; a client-side
                        // failure alone yields just the prefix and a trailing space.
                        callback.onFailure("上传失败 " + (serviceException != null ? serviceException.getErrorCode() : ""));
                    }
                    // Exactly one of four event shapes is logged, depending on which of the two
                    // exceptions are present; service failures add the request id, raw message and
                    // error code.
                    if (clientException != null && serviceException != null) {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path),
                                new KeyValueEvent("storage", file.storage),
                                new KeyValueEvent("request_id", serviceException.getRequestId()),
                                new KeyValueEvent("reason", serviceException.getRawMessage()),
                                new KeyValueEvent("error_code", serviceException.getErrorCode()),
                                new KeyValueEvent("client_exception", "" + clientException));
                    } else if (clientException != null) {
                        clientException.printStackTrace();
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage), new KeyValueEvent("client_exception", "" + clientException));
                    } else if (serviceException != null) {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path),
                                new KeyValueEvent("storage", file.storage),
                                new KeyValueEvent("request_id", serviceException.getRequestId()),
                                new KeyValueEvent("reason", serviceException.getRawMessage()),
                                new KeyValueEvent("error_code", serviceException.getErrorCode()));
                    } else {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage));
                    }
                    taskMap.remove(multipartUploadRequest.hashCode());
                }
            });
            // putIfAbsent keeps an earlier task if another request happens to share the same hash
            // code.
            taskMap.putIfAbsent(multipartUploadRequest.hashCode(), task);

        } else {
            // 创建上传请求。
            final PutObjectRequest putObjectRequest = new PutObjectRequest(mTokenBean.getBucket(), file.path, file.localPath);

            //for multi-part and put object
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.addUserMetadata("x-oss-meta-md5", file.etag);
            String udid = AppContext.INSTANCE.getDeviceId();
            if (StringUtil.isNotEmpty(udid))
                metadata.addUserMetadata("x-oss-meta-udid", udid);
            Integer xid = UserSession.INSTANCE.getLevel();
            if (xid != null && xid > 0)
                metadata.addUserMetadata("x-oss-meta-xid", "" + xid);
            putObjectRequest.setMetadata(metadata);

            // 设置上传进度回调。
            putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    if (callback != null) {
                        // Same percentage formula as the multipart branch, again clamped so it
                        // never decreases.
                        Float p = ((currentSize * 1.0f / totalSize) * 100);
                        mProgress = Math.max(mProgress, p);
                        callback.onProgress((int) mProgress);
                    }
                }
            });
            // 开始异步上传。
            mStartTime = System.currentTimeMillis();
            // The put runs asynchronously; its result arrives in onSuccess or onFailure below.
            final OSSAsyncTask task = mOss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    if (callback != null) {
                        callback.onFileUploaded("oss", file);
                    }
                    taskMap.remove(putObjectRequest.hashCode());
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    if (callback != null) {
                        callback.onFailure("上传失败 " + (serviceException != null ? serviceException.getErrorCode() : ""));
                    }

                    if (clientException != null && serviceException != null) {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path),
                                new KeyValueEvent("storage", file.storage),
                                new KeyValueEvent("request_id", serviceException.getRequestId()),
                                new KeyValueEvent("reason", serviceException.getRawMessage()),
                                new KeyValueEvent("error_code", serviceException.getErrorCode()),
                                new KeyValueEvent("client_exception", "" + clientException));
                    } else if (clientException != null) {
                        clientException.printStackTrace();
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage), new KeyValueEvent("client_exception", "" + clientException));
                    } else if (serviceException != null) {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path),
                                new KeyValueEvent("storage", file.storage),
                                new KeyValueEvent("request_id", serviceException.getRequestId()),
                                new KeyValueEvent("reason", serviceException.getRawMessage()),
                                new KeyValueEvent("error_code", serviceException.getErrorCode()));
                    } else {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage));
                    }
                    taskMap.remove(putObjectRequest.hashCode());
                }
            });
            // Registered under the request's hash code, mirroring the multipart branch.
            taskMap.putIfAbsent(putObjectRequest.hashCode(), task);
        }
    }

    /**
     * Uploads files[index] and, on success, calls itself with index + 1, so files travel in list
     * order and never overlap within one batch.
     */
    private void upload(final int index, final List<UploadFile> files, final CloudAdapter.BatchUploadCallback callback) {
        // Reaching the end of the list means every earlier file succeeded, so the group is
        // reported as successful.
        if (index >= files.size()) {
            // The end-of-list and null-path reports check callback for null, as the progress and
            // completion callbacks do.
            if (callback != null) {
                callback.onGroupDone("oss", files, true);
            }
            return;
        }
        final UploadFile file = files.get(index);
        // A file without a remote path stops the batch at once; files after it are never
        // attempted.
        if (file.path == null) {
            if (callback != null) {
                callback.onGroupDone("oss", files, false);
            }
            return;
        }

        // Uses the same 8 MiB threshold and 1 MiB part size as the single-file method.
        if (file.length >= 8 * 1024 * 1024) {//8M以上，默认1M分块上传
            // 创建分块上传请求。
            final MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(mTokenBean.getBucket(), file.path, file.localPath);
            multipartUploadRequest.setPartSize(1024 * 1024);
            //for multi-part and put object
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.addUserMetadata("x-oss-meta-md5", file.etag);
            String udid = AppContext.INSTANCE.getDeviceId();
            if (StringUtil.isNotEmpty(udid))
                metadata.addUserMetadata("x-oss-meta-udid", udid);
            Integer xid = UserSession.INSTANCE.getLevel();
            if (xid != null && xid > 0)
                metadata.addUserMetadata("x-oss-meta-xid", "" + xid);
            multipartUploadRequest.setMetadata(metadata);

            // 设置分块上传进度回调。
            multipartUploadRequest.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
                @Override
                public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                    if (callback != null) {
                        // The file's own fraction from 0 to 1 is stored on the UploadFile, which
                        // the callback can see.
                        file.progress = (currentSize * 1.0f / totalSize);
                        // Overall progress counts finished files as whole units: with 4 files,
                        // index 1 at half done gives (1 + 0.5) * 100 / 4 = 37.5, reported as 37.
                        Float progress = (index + file.progress) * 100.0f / files.size();
                        // The clamp keeps the reported total at 100 or below.
                        if (progress > 100) {
                            progress = 100f;
                        }
                        callback.onProgress(progress.intValue());
                        LogUtils2.logWithTag(TAG, "progress:" + progress);
                    }
                }
            });
            // 开始分块上传。
            mStartTime = System.currentTimeMillis();
            // Completion decides whether the batch moves on: success chains to the next index,
            // failure ends the batch.
            final OSSAsyncTask task = mOss.asyncMultipartUpload(multipartUploadRequest, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                @Override
                public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                    if (callback != null) {
                        // Each finished file is reported by path through onError3 before the next
                        // one starts.
                        callback.onError3(file.path);
                    }
                    taskMap.remove(multipartUploadRequest.hashCode());
                    // Starting the next upload only from this callback is what keeps the batch
                    // sequential.
                    upload(index + 1, files, callback);
                }

                @Override
                public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                    if (callback != null) {
                        // A failed file is reported by path, then the whole group is marked
                        // failed; files after it are not attempted.
                        callback.onFailure3(file.path);
                        callback.onGroupDone("oss", files, false);
                    }
                    if (clientException != null && serviceException != null) {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path),
                                new KeyValueEvent("storage", file.storage),
                                new KeyValueEvent("request_id", serviceException.getRequestId()),
                                new KeyValueEvent("reason", serviceException.getRawMessage()),
                                new KeyValueEvent("error_code", serviceException.getErrorCode()),
                                new KeyValueEvent("client_exception", "" + clientException));
                    } else if (clientException != null) {
                        clientException.printStackTrace();
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage), new KeyValueEvent("client_exception", "" + clientException));
                    } else if (serviceException != null) {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path),
                                new KeyValueEvent("storage", file.storage),
                                new KeyValueEvent("request_id", serviceException.getRequestId()),
                                new KeyValueEvent("reason", serviceException.getRawMessage()),
                                new KeyValueEvent("error_code", serviceException.getErrorCode()));
                    } else {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage));
                    }
                    // The key here comes from the request passed to the callback rather than the
                    // captured variable used on success.
                    taskMap.remove(request.hashCode());
                }
            });
            // Registered after the async call returns, so cancelUpload can reach it.
            taskMap.putIfAbsent(multipartUploadRequest.hashCode(), task);

        } else {
            // 创建上传请求。
            final PutObjectRequest putObjectRequest = new PutObjectRequest(mTokenBean.getBucket(), file.path, file.localPath);

            //for multi-part and put object
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.addUserMetadata("x-oss-meta-md5", file.etag);
            String udid = AppContext.INSTANCE.getDeviceId();
            if (StringUtil.isNotEmpty(udid))
                metadata.addUserMetadata("x-oss-meta-udid", udid);
            Integer xid = UserSession.INSTANCE.getLevel();
            if (xid != null && xid > 0)
                metadata.addUserMetadata("x-oss-meta-xid", "" + xid);
            putObjectRequest.setMetadata(metadata);

            // 设置上传进度回调。
            putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    if (callback != null) {
                        // The put branch computes file and overall progress the same way, but
                        // without the log line.
                        file.progress = (currentSize * 1.0f / totalSize);
                        Float progress = (index + file.progress) * 100.0f / files.size();
                        if (progress > 100) {
                            progress = 100f;
                        }
                        callback.onProgress(progress.intValue());
                    }
                }
            });
            // 开始异步上传。
            mStartTime = System.currentTimeMillis();
            final OSSAsyncTask task = mOss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    if (callback != null) {
                        callback.onError3(file.path);
                    }
                    taskMap.remove(putObjectRequest.hashCode());
                    // On success the batch advances exactly as in the multipart branch.
                    upload(index + 1, files, callback);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    if (callback != null) {
                        callback.onFailure3(file.path);
                        // The group is reported as failed before the failure event is logged.
                        callback.onGroupDone("oss", files, false);
                    }
                    if (clientException != null && serviceException != null) {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path),
                                new KeyValueEvent("storage", file.storage),
                                new KeyValueEvent("request_id", serviceException.getRequestId()),
                                new KeyValueEvent("reason", serviceException.getRawMessage()),
                                new KeyValueEvent("error_code", serviceException.getErrorCode()),
                                new KeyValueEvent("client_exception", "" + clientException));
                    } else if (clientException != null) {
                        clientException.printStackTrace();
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage), new KeyValueEvent("client_exception", "" + clientException));
                    } else if (serviceException != null) {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path),
                                new KeyValueEvent("storage", file.storage),
                                new KeyValueEvent("request_id", serviceException.getRequestId()),
                                new KeyValueEvent("reason", serviceException.getRawMessage()),
                                new KeyValueEvent("error_code", serviceException.getErrorCode()));
                    } else {
                        StatUtil.trackKeyValueEvent("file_upload_error", new KeyValueEvent("path", file.path), new KeyValueEvent("storage", file.storage));
                    }
                    taskMap.remove(request.hashCode());
                }
            });
            // Only the current file's task is ever in the map for a batch, because the next file
            // is not started until this one succeeds.
            taskMap.putIfAbsent(putObjectRequest.hashCode(), task);
        }
    }
}
