package cn.galvivo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import api.ApiClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP transfers through the app's HTTP client.
 */
public enum HttpUtil {
    INSTACE;

    /**
     * Downloads the url into the file, replacing it; true only when the server answered 2xx and
     * the whole body was written. A failed download leaves no partial file behind.
     */
    public boolean download(String url, File file) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = ApiClient.getInstance().getHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }
}
