/*
 * Moves files to and from a remote store. Existence checks and downloads go through CloudClient,
 * using PathConsts.getBaseUrl() plus the target path. Uploads use a lazily built Qiniu
 * UploadManager. Each upload computes a local etag and fetches an upload token through ApiHandler.
 * It then starts an asynchronous put whose completion handler records the result in taskMap. The
 * calling thread blocks while it polls that map, so uploads should not run on a thread that must
 * stay responsive.
 */
package cn.galvivo.util;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadTask;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.ApiHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public enum CloudAdapter {

    /**
     * Single shared instance, so uploadManager and taskMap are shared by every caller.
     */
    INSTANCE;

    private com.qiniu.android.storage.UploadManager uploadManager;

    /**
     * Builds the manager on first use and reuses it afterwards.
     */
    private com.qiniu.android.storage.UploadManager getUploadManager() {
        if (uploadManager == null) {
            // Uploads use 256 KiB chunks with a 512 KiB put threshold, a 10 second connect
            // timeout, a 60 second response timeout and zone0. Each upload URL is rewritten
            // through ApiHandler.uploadUrl.
            com.qiniu.android.storage.Configuration config = new com.qiniu.android.storage.Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024).connectTimeout(10).responseTimeout(60).zone(com.qiniu.android.common.Zone.zone0).urlConverter(ApiHandler::uploadUrl).build();

            uploadManager = new com.qiniu.android.storage.UploadManager(config);
        }
        return uploadManager;
    }


    public Boolean exist(String targetPath) {
        String file = PathConsts.getBaseUrl() + targetPath;
        HttpResponse response = CloudClient.getInstance().getResponse(file);
        // A null response counts as not existing, and so does any status other than 200, including
        // redirects.
        if (response == null) {
            return false;
        }
        return (response.getStatusLine().getStatusCode() == 200);
    }

    /**
     * 下载文件
     *
     * @param targetPath 目标路径
     * @param downPath   下载到本地路径
     * @return 1 表示下载成功，0 表示失败
     */
    public int downloadObject(String targetPath, String downPath) {
        String file = PathConsts.getBaseUrl() + targetPath;
        // Turns the boolean from CloudClient.download into 1 or 0.
        return CloudClient.getInstance().download(file, null, null, downPath) ? 1 : 0;
    }

    /**
     * writeFile
     *
     * @param targetPath 目标路径
     * @return 是否上传成功
     */
    public boolean writeFile(String targetPath) {
        return writeFile(null, targetPath, null);
    }

    /**
     * writeFile
     *
     * @param filePath   本地路径
     * @param targetPath 目标路径
     * @return 是否上传成功
     */
    public boolean writeFile(String filePath, String targetPath) {
        return writeFile(filePath, targetPath, null);
    }

    /**
     * writeFile
     *
     * @param targetPath         目标路径
     * @param uploadListener     上传监听
     * @return 是否上传成功
     */
    public boolean writeFile(String targetPath, UploadListener uploadListener) {
        return writeFile(null, targetPath, uploadListener);
    }

    /**
     * writeFile
     *
     * @param filePath           文件路径
     * @param targetPath         目标路径
     * @param uploadListener     上传监听
     * @return 是否上传成功
     */
    private boolean writeFile(String filePath, String targetPath, UploadListener uploadListener) {
        UploadTask uploadTask = new UploadTask();
        uploadTask.key = targetPath;
        uploadTask.setFilePath(filePath);
        // The etag is computed from the local file only when it is empty, and it is later compared
        // with the hash the server returns.
        if (CollectionUtil.isEmpty(uploadTask.etag)) {
            uploadTask.etag = QETag.INS.calcETag(uploadTask.getFilePath());
        }

        // If ApiHandler.requestUploadToken fails, no upload is attempted and false is returned.
        // Otherwise the result of the blocking upload is returned.
        boolean flag = true;

        // 获取uploadtoken
        if (!ApiHandler.requestUploadToken(uploadTask)) {
            flag = false;
        } else {
            // 上传
            flag = writeFile(uploadTask, uploadListener);
        }

        return flag;
    }

    public boolean writeFile(UploadTask uploadTask, UploadListener uploadListener) {
        // Starts at attempt count 0, so the count check in the worker always passes for this entry
        // point.
        return writeFile(uploadTask, uploadListener, 0);
    }

    /**
     * Maps each upload's task id to its result. The completion handler writes the entry and the
     * polling loop reads it.
     */
    private Map<String, Boolean> taskMap = new ConcurrentHashMap<>();

    /**
     * 上传文件
     *
     * @param uploadTask         上传任务
     * @param uploadListener     上传监听
     * @param count              次数
     * @return 是否上传成功
     */
    private boolean writeFile(final UploadTask uploadTask, final UploadListener uploadListener, final int count) {
        boolean flag = false;
        // A count above 3 skips the upload entirely and returns false without any listener call.
        if (count <= 3) {
            if (null != uploadListener) {
                uploadListener.onStart();
            }

            // A fresh id per call keeps concurrent uploads from reading each other's results.
            final String taskId = AppUtil.getUUID();

            getUploadManager().put(uploadTask.getFilePath(), uploadTask.key, uploadTask.token, new com.qiniu.android.storage.UpCompletionHandler() {

                @Override
                public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject res) {
                    // A successful response still fails unless its hash field equals the local
                    // etag. A missing hash throws JSONException and is recorded as false.
                    if (info.isOK()) {

                        try {
                            String hash = res.getString("hash");
                            if (uploadTask.etag.equals(hash)) {
                                taskMap.put(taskId, true);
                            } else {
                                taskMap.put(taskId, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            taskMap.put(taskId, false);
                        }

                    } else {
                        // Only this branch calls onError, passing the SDK error, the full response
                        // info and the client info; a hash mismatch reports no error.
                        taskMap.put(taskId, false);

                        String error = "multi upload error:" + info.error;
                        error += "multi upload all info：" + info;
                        String clientInfo = AppUtil.getClientInfo(MyApplication.getAppContext());
                        error += "dns：" + clientInfo;
                        if (null != uploadListener) {
                            uploadListener.onError(error);
                        }

                    }

                }
            }, new com.qiniu.android.storage.UploadOptions(null, null, false, new com.qiniu.android.storage.UpProgressHandler() {

                @Override
                public void progress(String key, double percent) {
                    if (null != uploadListener) {
                        // percent runs from 0 to 1 and the cast truncates, so 0.456 gives 45.
                        int process = (int) (100 * percent);
                        uploadListener.onProgress(process);
                    }
                }
            }, null));

            // 轮询等待上传回调写入结果
            do {
                // Checks every 200 ms until the handler has stored this task's result. There is no
                // timeout, so the wait lasts until the SDK calls complete.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag and returns false without calling onFinish.
                    Thread.currentThread().interrupt();
                    return false;
                }
            } while (!taskMap.containsKey(taskId));
            // onFinish receives the same value that this method returns.
            flag = taskMap.get(taskId);
            if (null != uploadListener) {

                uploadListener.onFinish(flag);
            }
        }

        return flag;
    }

    public interface UploadListener {

        // 开始上传
        void onStart();

        // 上传进度
        void onProgress(int progress);

        // 上传错误
        void onError(String detail);

        // 上传完成
        void onFinish(boolean isSuccess);
    }


}
