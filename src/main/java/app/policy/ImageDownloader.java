/*
 * Saves an image into the public DCIM/Camera folder from either a base64 string or a URL, then
 * asks the media scanner to index it. saveImage chooses the file name and runs the work in an
 * AsyncTask. For URLs, the work goes through downloadFile and downloadUrl, which execute a
 * Retrofit call synchronously and pass the body to writeBody to stream it to disk. The download
 * path reports failure by returning false rather than throwing.
 */
package app.policy;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import api.ApiClient;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.Base64Utils;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ImageDownloader {
    public static String sourceType = "url";

    public static boolean downloadFile(String url, String destPath) {
        return downloadUrl(url, destPath);
    }

    public static boolean downloadUrl(String url, String destPath) {
        Call<ResponseBody> call = ApiClient.getInstance().getApiService().downloadFile(url);
        try {
            // execute blocks, so this method must run off the main thread; saveImage calls it from
            // doInBackground.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    return writeBody(response.body(), destPath);
                }
            }
        } catch (IOException e) {
            LogUtil.logException(e);
        }
        // Unsuccessful responses, a null body and network errors all end here and return false.
        return false;
    }

    public static void saveImage(final String type, final String source) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(source)){
            return;
        }

        String temp = ".jpg";
        // Any source containing "png", even inside a URL path or query, gets a .png extension;
        // every other source gets .jpg.
        if (source.contains("png")){
            temp = ".png";
        }

        // Naming by the MD5 of the source means saving the same source again writes to the same
        // file name.
        String name = FileMd5Util.getMd5(source) + temp;

        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

        final String filePath = dirPath.concat("/Camera/").concat(name);

        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... params) {
                boolean result = false;
                // Types other than base64 and url leave result false, so nothing is scanned and no
                // toast is shown.
                switch (type){
                    case "base64":
                        try {
                            Base64Utils.decodeToFile(source, filePath);
                            result = true;
                        } catch (IOException e) {
                            LogUtil.logException(e);
                        }
                        break;
                    case "url":
                        result = downloadFile(source, filePath);
                        break;
                }
                return result;
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                try {
                    if (result) {
                        // Scanning only on success makes the new file visible to gallery apps;
                        // failures produce no message.
                        MediaScannerConnection.scanFile(MyApplication.getAppContext(), new String[]{new File(filePath).getAbsolutePath()}, null, null);
                        ToastUtils2.showShortToast("\u56fe\u7247\u4fdd\u5b58\u6210\u529f");
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }.execute();
    }

    public static boolean writeBody(ResponseBody body, String destPath) {
        try {
            File destFile = new File(destPath);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Streams the body in 8 KB chunks, so it is never held in memory all at once.
                byte[] fileReader = new byte[8192];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(destFile);

                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}
