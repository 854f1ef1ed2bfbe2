package cn.galvivo.net;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.LogUtil;
import network.ServerConfig;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's cloud storage adapter (uploads with a server signature, downloads). Minimal copy in
 * the start part with the download only, which the download tasks call; the owner (net) brings
 * the uploads.
 */
public enum CloudAdapter {

    INSTANCE;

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
     * Uploads files to the cloud store storage (e.g. "qcloud") for the use type (e.g. "user_icon"),
     * on the calling thread: the app's server signs every file (POST /cv_common/upload/signature
     * answers data.files in the same order, each with its url or bucket/region, sign and token),
     * then each file is PUT to its signed address. A file's local copy is its localPath, else
     * AppConfig.storageRoot + path. Each upload reports onResult with the file (serverPath = path
     * on success), a missing signature reports onFail. True only when every file went up.
     */
    public boolean getSignAndUpload(List<UploadFile> files, String storage, String type, UploadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        JSONArray signed = requestSignature(files, storage, type);
        if (signed == null || signed.length() < files.size()) {
            if (callback != null) {
                callback.onFail("no upload signature");
            }
            return false;
        }
        boolean all = true;
        for (int i = 0; i < files.size(); i++) {
            UploadFile file = files.get(i);
            JSONObject sign = signed.optJSONObject(i);
            file.storage = storage;
            if (sign != null) {
                file.sign = sign.optString("sign", file.sign);
                file.token = sign.optString("token", file.token);
                file.bucket = sign.optString("bucket", file.bucket);
                file.region = sign.optString("region", file.region);
                file.url = sign.optString("url", file.url);
            }
            boolean ok = sign != null && put(file);
            if (ok) {
                file.serverPath = file.path;
            }
            all &= ok;
            if (callback != null) {
                callback.onProgress((i + 1) * 100 / files.size());
                callback.onResult(ok, file);
            }
        }
        return all;
    }

    private JSONArray requestSignature(List<UploadFile> files, String storage, String type) {
        try {
            JSONArray list = new JSONArray();
            for (UploadFile file : files) {
                list.put(new JSONObject().put("path", file.path).put("etag", file.etag));
            }
            JSONObject body = new JSONObject().put("storage", storage).put("place", type).put("files", list);
            JSONObject answer = ServerHandler.postJsonObject(ServerConfig.INSTANCE.getBackServer() + "/cv_common/upload/signature", body);
            if (answer == null || answer.optInt("state") != 200 || answer.optJSONObject("data") == null) {
                return null;
            }
            return answer.getJSONObject("data").optJSONArray("files");
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    private boolean put(UploadFile file) {
        File local = new File(file.localPath != null && !file.localPath.isEmpty() ? file.localPath : AppConfig.storageRoot + file.path);
        String url = file.url != null && !file.url.isEmpty() ? file.url
                : "https://" + file.bucket + ".cos." + file.region + ".myqcloud.com/" + file.path;
        if (!local.isFile()) {
            return false;
        }
        Request.Builder request = new Request.Builder().url(url)
                .put(RequestBody.create(local, MediaType.parse("application/octet-stream")));
        if (file.sign != null && !file.sign.isEmpty()) {
            request.header("Authorization", file.sign);
        }
        if (file.token != null && !file.token.isEmpty()) {
            request.header("x-cos-security-token", file.token);
        }
        try (Response response = HttpClientHelper.getInstance().getClient().newCall(request.build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /** What getSignAndUpload reports: start, progress in percent, each file's result, failure. */
    public interface UploadCallback {
        void onStart();

        void onProgress(int progress);

        void onResult(boolean result, UploadFile uploadFile);

        void onFail(String errorMsg);
    }
}
