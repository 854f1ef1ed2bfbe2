/*
 * Saves an image from a web page into DCIM/Camera so it shows up with camera photos. handler
 * parses the JSON and handleRequest requests storage permission; a refusal answers {"ret":false}
 * with a toast. On success, saveImage builds an MD5-based file name with a .png or .jpg suffix and
 * runs an AsyncTask in one of two ways. A "url" goes through the shared API client, and this class
 * copies the body itself. A "base64" payload is decoded to the file. The main-thread step scans a
 * saved file into the media store and replies {"ret":...}.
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
import cn.galvivo.utilcode.util.ToastUtils;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SaveImageHandler implements BridgeHandler {

    /**
     * The "url" branch of saveImage calls into the download through this wrapper.
     */
    public static boolean saveImageFromUrl(final String url, final String path) {
        return fetchAndSave(url, path);
    }

    /**
     * This is a blocking execute() call, so it runs inside the background task. It yields false
     * for an IOException, a non-2xx status or a missing body.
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
     * Copies the stream into path in 8 KB chunks and returns true only after every chunk is
     * written and the output is flushed. A read or write IOException returns false.
     */
    public static boolean writeBodyToFile(ResponseBody body, String path) {
        try {
            File outputFile = new File(path);
            byte[] fileReader = new byte[8192];
            InputStream inputStream = null;
            OutputStream outputStream = null;
            boolean succeed = false;
            try {
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(outputFile);
                // read returns -1 at end of stream, and any other count is written as is. For
                // example, a 20,000-byte body arrives as 8192, 8192 and 3616 bytes before -1.
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                succeed = true;
            } catch (IOException ignored) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            return succeed;
        } catch (IOException ignored) {
            return false;
        }
    }

    public final void handleRequest(final JSONObject json, final OnBridgeCallback callback) {
        ArrayList<PermissionBean> actions = new ArrayList<>();
        // A single STORAGE permission entry, with two resource strings passed along to the helper.
        PermissionBean bean = new PermissionBean("STORAGE",
                AppContext.INSTANCE
                        .getContext()
                        .getString(2131887764),
                AppContext.INSTANCE
                        .getContext()
                        .getString(2131887757));
        actions.add(bean);

        PermissionHelper.INSTANCE.request(AppContext.INSTANCE.getContext().getApplicationContext(), actions, new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(@NonNull List<String> granted) {
                // A missing "type" or "content" becomes "", and saveImage then does nothing,
                // including not calling back.
                saveImage(json.optString("type"), json.optString("content"), callback);
            }

            @Override
            public void onDenied(@NonNull List<String> denied, @NonNull List<String> deniedForever) {
                // Only the denied list decides which toast appears; deniedForever is ignored.
                if(!CollectionUtils.isEmpty(denied)){
                    ToastUtils.show("请在设置中开启存储权限");
                }else{
                    ToastUtils.show("请授予权限");
                }
                if (callback != null) {
                    callback.onCallBack("{\"ret\":false}");
                }
            }
        });
    }

    public void saveImage(final String type, final String content, final OnBridgeCallback bridgeCallback) {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(content)) {
            // Empty type or content ends the call without a file or a reply.
            final String newType = type;
            // This is a case-sensitive substring test anywhere in the content. "pic.png" gives
            // .png and "PIC.PNG" gives .jpg.
            final String suffix = content.contains("png") ? ".png" : ".jpg";
            // Hashing the content gives equal inputs the same file name, for example "<md5>.jpg".
            String fileName = FileMd5Util.md5(content);
            fileName = fileName + suffix;
            // The file is placed in the Camera subfolder of the public DCIM directory.
            final String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath()
                    .concat("/Camera/")
                    .concat(fileName);
            new AsyncTask<String, Void, Boolean>() {
                @Override
                public Boolean doInBackground(String... strings) {
                    boolean result = false;
                    // Unknown types fall through with result false.
                    switch (newType) {
                        case "url":
                            result = saveImageFromUrl(content, filePath);
                            break;
                        case "base64":
                            try {
                                // Any call to decodeToFile that returns without an IOException is
                                // reported as success.
                                Base64Utils.decodeToFile(content, filePath);
                                result = true;
                            } catch (IOException e) {
                                LogUtil.e(e);
                                result = false;
                            }
                            break;
                    }
                    return result;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    try {
                        // This runs on the main thread. Only saved files are scanned, and then ret
                        // is sent back as true or false.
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
            // If the payload cannot be parsed as JSON, the error is logged and no reply is sent.
            JSONObject json = new JSONObject(data);
            handleRequest(json, callback);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }
}
