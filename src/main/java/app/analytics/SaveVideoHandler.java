/*
 * Saves a video from a web page into DCIM/Camera. handler parses the JSON, and handleRequest asks
 * for storage permission, replying {"ret":false} if it is refused. When permission is granted,
 * saveVideo names the file by the MD5 of the content plus an extension guessed from its text, and
 * starts an AsyncTask. For "url" the task downloads through the shared API client, and for
 * "base64" it decodes into the file. The final main-thread step registers a saved file with the
 * media scanner and reports {"ret":...} to the page.
 */
package app.analytics;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util2.AppContext;
import cn.galvivo.application.MyApplication;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.util.Base64Utils;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.utilcode.util.FileIOUtils;
import cn.galvivo.utilcode.util.ToastUtils;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SaveVideoHandler implements BridgeHandler {

    /**
     * The "url" branch of saveVideo reaches fetchAndSave through this wrapper.
     */
    public static boolean saveVideoFromUrl(final String url, final String path) {
        return fetchAndSave(url, path);
    }

    /**
     * The call is synchronous, so it belongs on the worker thread used by saveVideo. It returns
     * false on an IOException, a non-2xx status or a null body.
     */
    public static boolean fetchAndSave(String url, String path) {
        Call<ResponseBody> bodyApiCall = ApiClient.getInstance().getApiService().downloadFile(url);
        Response<ResponseBody> response;
        boolean result = false;
        try {
            response = bodyApiCall.execute();
            if (response.isSuccessful() && response.body() != null) {
                result = writeBodyToFile(response.body(), path);
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return result;
    }

    /**
     * Hands the body stream to the file utility and returns the utility's result.
     */
    public static boolean writeBodyToFile(ResponseBody body, String path){
        return FileIOUtils.writeFromStream(path, body.byteStream());
    }

    /**
     * Tests the lower-cased URL for each extension in order and returns the first one found. For
     * example, "Clip.MOV" gives ".mov", and "a.flv.3gp" gives ".flv" because .flv is checked
     * before .3gp. When nothing matches, the result is ".mp4".
     */
    public final String getVideoExtension(String url) {
        String dest = url.toLowerCase();
        if (dest.contains(".mp4")) {
            return ".mp4";
        } else if (dest.contains(".mov")) {
            return ".mov";
        } else if (dest.contains(".flv")) {
            return ".flv";
        } else if (dest.contains(".f4v")) {
            return ".f4v";
        } else if (dest.contains(".3gp")) {
            return ".3gp";
        }
        return ".mp4";
    }

    public final void handleRequest(final JSONObject json, final OnBridgeCallback callback) {
        ArrayList<PermissionBean> actions = new ArrayList<>();
        // A STORAGE request, with two resource strings passed to the permission helper.
        PermissionBean bean = new PermissionBean("STORAGE",
                AppContext.INSTANCE
                        .getContext()
                        .getApplicationContext()
                        .getString(2131887764),
                AppContext.INSTANCE
                        .getContext()
                        .getApplicationContext()
                        .getString(2131887757));
        actions.add(bean);

        PermissionHelper.INSTANCE.request(AppContext.INSTANCE.getContext().getApplicationContext(), actions, new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(@NonNull List<String> granted) {
                // optString supplies "" for missing keys, and in that case saveVideo ends without
                // a reply.
                saveVideo(json.optString("type"), json.optString("content"), callback);
            }

            @Override
            public void onDenied(@NonNull List<String> denied, @NonNull List<String> deniedForever) {
                // The toast depends only on whether the denied list is non-empty.
                if(!CollectionUtils.isEmpty(denied)){
                    ToastUtils.show("请在设置中开启存储权限");
                }else{
                    ToastUtils.show("请授予权限");
                }
                // Any refusal is reported to the page as a failed save.
                if (callback != null) {
                    callback.onCallBack("{\"ret\":false}");
                }
            }
        });
    }

    public void saveVideo(final String type, final String content, final OnBridgeCallback bridgeCallback){
        // An empty type or content returns here, and no file is written and no reply is sent.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(content)) {
            final String newType = type;
            final String suffix = getVideoExtension(content);
            // Identical content always gets the same name, for example "<md5>.mp4".
            String fileName = FileMd5Util.md5(content);
            fileName = fileName + suffix;
            // Videos are saved next to photos, in the Camera subfolder of the public DCIM
            // directory.
            final String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath().concat("/Camera/").concat(fileName);
            new AsyncTask<String, Void, Boolean>() {
                @Override
                public Boolean doInBackground(String... strings) {
                    boolean result = false;
                    // A type other than "url" or "base64" reports ret false.
                    switch (newType) {
                        case "url":
                            result = saveVideoFromUrl(content, filePath);
                            break;
                        case "base64":
                            try {
                                // The result counts as success as long as decodeToFile throws no
                                // IOException.
                                Base64Utils.decodeToFile(content, filePath);
                                result = true;
                            } catch (java.io.IOException e) {
                                LogUtil.e(e);
                                result = false;
                            }
                            break;
                    }
                    return result;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    // This runs on the main thread. The media scanner is only called for a file
                    // that was saved, and then the outcome goes back as ret.
                    super.onPostExecute(result);
                    try {
                        if (result) {
                            MediaScannerConnection.scanFile(MyApplication.getAppContext(),
                                    new String[]{new File(filePath).getAbsolutePath()},
                                    null, null);
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret", result);
                        if (bridgeCallback != null) {
                            bridgeCallback.onCallBack(jsonObject.toString());
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void handler(String data, OnBridgeCallback callback) {
        try {
            // Unparseable input is logged, and the page is not answered.
            JSONObject json = new JSONObject(data);
            handleRequest(json, callback);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }
}
