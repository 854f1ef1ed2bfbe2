/*
 * Runs blocking HTTP calls through OkHttp and returns the body as a String, or null when the url
 * is empty, the status is not 2xx, the body is missing or an exception is thrown. Each request
 * method follows the same order: validate the url, build the body, set default headers then caller
 * headers, take the client from getClient, execute, read the body, and then close body and
 * response in a separate try so a close failure cannot discard a result already read. fetchHeaders
 * does the same with a HEAD request, and the download methods hand off to DownloadManager.
 */
package cn.galvivo.util;

import android.util.Base64;

import api.ApiClient;
import cn.galvivo.bean.HeaderInfoBean;
import network.download.DownloadManager;
import url.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HttpClientHelper {
    /**
     * Lazily created shared instance; getInstance builds it on the first call and returns that
     * object afterwards.
     */
    public static HttpClientHelper instance;

    public static HttpClientHelper getInstance() {
        if (instance == null) {
            instance = new HttpClientHelper();
        }
        return instance;
    }

    // OkHttpClient
    public OkHttpClient getClient() {
        return getClientWithTimeout(ApiClient.DEFAULT_TIMEOUT);
    }

    /**
     * The shared ApiClient client is reused when present, so timeout takes effect only when a new
     * client has to be created.
     */
    public OkHttpClient getClientWithTimeout(long timeout) {
        OkHttpClient client = ApiClient.getInstance().getHttpClient();
        if (client == null) {
            client = ApiClient.getInstance().createHttpClient(timeout);
        }
        return client;
    }

    // get
    public String httpGet(String url, Map<String, String> params, Map<String, String> headers) {
        if (ValidationUtils.isStringEmpty(url)) {
            return null;
        }

        // The url and params go through UrlUtils.buildUrl, and the returned string is what gets
        // requested.
        String urlString = UrlUtils.buildUrl(url, params);

        Request.Builder builder = new Request.Builder()
                .url(urlString)
                .header("Content-Type", "application/json") // 标识了Request Header
                .header("Accept", "application/json") // 标识了response中获取的数据类型为json
                .get();

        // header() replaces any value already set under that name, so a caller entry such as
        // Accept overrides the defaults above; entries with a null key or value are skipped.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        Request request = builder.build();

        OkHttpClient client = getClient();
        String result = null;
        Response response = null;
        ResponseBody responseBody = null;
        try {
            // execute() blocks the calling thread until the response arrives, so these methods
            // cannot run on the Android main thread.
            response = client.newCall(request).execute();
            int code = response.code();
            if (response.isSuccessful()) {
                responseBody = response.body();
                if (responseBody != null) {
                    // string() reads the whole body into memory; a 2xx response with no body
                    // leaves result null.
                    result = responseBody.string();
                }
            } else {
                // A non-2xx response is only logged with its code; its body is not read.
                LogUtil.logInfo("HttpUtils", "request failed，code: " + code);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        // Closing happens after the try, so it also runs when the call failed; response stays null
        // if execute threw.
        try {
            if (responseBody != null) {
                responseBody.close();
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return result;
    }

    public HeaderInfoBean getHeaderInfo(String downloadUrl) {
        return fetchHeaders(downloadUrl, null);
    }

    public HeaderInfoBean fetchHeaders(String url, Map<String, String> headers) {
        HeaderInfoBean headerInfoBean = new HeaderInfoBean();
        // Only urls starting with "http", which covers https, are requested; anything else returns
        // a bean with no fields set.
        if (url != null && url.startsWith("http")) {

            Request.Builder requestBuilder = new Request.Builder().url(url).head();

            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        requestBuilder.header(entry.getKey(), entry.getValue());
                    }
                }
            }

            Request request = requestBuilder.build();

            OkHttpClient client = getClient();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    // A non-2xx status is recorded, but header_info is left unset.
                    headerInfoBean.status_code = response.code();
                    LogUtil.logInfo("HttpUtils", "request failed，code: " + response.code());
                } else {
                    headerInfoBean.status_code = response.code();
                    Headers responseHeaders = response.headers();
                    Map<String, Object> map = new HashMap<>();
                    for (int i = 0; i < responseHeaders.size(); i++) {
                        // Each name maps to one value, so repeated headers keep only the last one:
                        // two Set-Cookie lines leave just the second.
                        map.put(responseHeaders.name(i), responseHeaders.value(i));
                    }
                    headerInfoBean.header_info = map;
                }

            } catch (Exception e) {
                LogUtil.logException(e);
            }
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }

        // The bean is never null; callers tell failure apart by status_code and a missing
        // header_info.
        return headerInfoBean;
    }

    // Post-Form
    public String httpPostForm(String url, Map<String, String> params, Map<String, String> headers,
                               boolean allowEmptyParams) {
        if (ValidationUtils.isStringEmpty(url)) {
            return null;
        }

        // Form names and values are percent-encoded as UTF-8, and the form body supplies its own
        // content type.
        FormBody.Builder formBuilder = new FormBody.Builder(StandardCharsets.UTF_8);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key are always dropped. A null value is dropped unless
                // allowEmptyParams is true, in which case it is sent empty: {a="1", b=null} posts
                // a=1 with false and a=1&b= with true.
                if (entry.getKey() != null && entry.getValue() != null) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                } else if (entry.getKey() != null && entry.getValue() == null && allowEmptyParams) {
                    formBuilder.add(entry.getKey(), "");
                }
            }
        }
        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Accept", "application/json") //标识了response中获取的数据类型为json
                .post(formBody);

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        Request request = requestBuilder.build();

        OkHttpClient client = getClient();

        String result = null;
        Response response = null;
        ResponseBody responseBody = null;
        try {
            response = client.newCall(request).execute();
            int code = response.code();
            if (response.isSuccessful()) {
                responseBody = response.body();
                if (responseBody != null) {
                    result = responseBody.string();
                }
            } else {
                LogUtil.logInfo("HttpUtils", "request failed，code: " + code);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        try {
            if (responseBody != null) {
                responseBody.close();
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return result;
    }

    // Post-JSON
    public String httpPostJson(String url, JSONObject jsonParams, Map<String, String> headers, boolean encoded) {
        if (ValidationUtils.isStringEmpty(url)) {
            return null;
        }

        // The JSON object is serialized with toString and sent under the JSON media type.
        RequestBody requestBody = RequestBody.create(jsonParams.toString(), ApiClient.JSON_MEDIA_TYPE);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Accept", "application/json") //标识了response中获取的数据类型为json
                .post(requestBody);

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        Request request = requestBuilder.build();

        OkHttpClient client = getClient();

        String result = null;
        Response response = null;
        ResponseBody responseBody = null;
        try {
            response = client.newCall(request).execute();
            int code = response.code();
            if (response.isSuccessful()) {
                responseBody = response.body();
                if (responseBody != null) {
                    result = responseBody.string();
                }
            } else {
                LogUtil.logInfo("HttpUtils", "request failed，code: " + code);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        try {
            if (responseBody != null) {
                responseBody.close();
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return result;
    }

    public String httpPostEncoded(String url, String jsonText, Map<String, String> headers) {
        if (ValidationUtils.isStringEmpty(url)) {
            return null;
        }

        String gzipText = jsonText;

        // isStringNotEmpty treats null, blank text and the literal "null" as empty, so those are
        // posted as given rather than compressed.
        if (ValidationUtils.isStringNotEmpty(jsonText)) {
            byte[] compressData = gzipCompress(jsonText);
            // The gzip bytes are Base64-encoded with NO_WRAP so the text body has no line breaks;
            // the body is sent under the text media type.
            gzipText = Base64.encodeToString(compressData, Base64.NO_WRAP);
        }

        RequestBody requestBody = RequestBody.create(gzipText, ApiClient.TEXT_MEDIA_TYPE);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .post(requestBody);

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        Request request = requestBuilder.build();

        OkHttpClient client = getClient();
        String result = null;
        Response response = null;
        ResponseBody responseBody = null;
        try {
            response = client.newCall(request).execute();
            int code = response.code();
            if (response.isSuccessful()) {
                responseBody = response.body();
                if (responseBody != null) {
                    result = responseBody.string();
                }
            } else {
                LogUtil.logInfo("HttpUtils", "request failed，code: " + code);
            }

        } catch (Exception e) {
            LogUtil.logException(e);
        }
        try {
            if (responseBody != null) {
                responseBody.close();
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return result;
    }

    public byte[] gzipCompress(String data) {
        // The initial capacity is the character count, and the buffer grows past it when needed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(data.length());
        byte[] resultData = null;
        OutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(data.getBytes());
            // Closing the gzip stream writes the final deflate block and the gzip trailer, so
            // toByteArray must come after the close or the output would be truncated.
            gzipOutputStream.close();

            resultData = byteArrayOutputStream.toByteArray();

            byteArrayOutputStream.close();
        } catch (IOException e) {
            LogUtil.logException(e);
        }

        try {
            byteArrayOutputStream.close();
            if (gzipOutputStream != null) {
                gzipOutputStream.close();
            }
        } catch (IOException e) {
            LogUtil.logException(e);
        }

        return resultData;
    }

    public String httpPostRaw(String url, String jsonText, Map<String, String> headers) {
        if (ValidationUtils.isStringEmpty(url)) {
            return null;
        }

        // Same flow as httpPostJson, except that the caller supplies JSON text that is already
        // serialized.
        RequestBody requestBody = RequestBody.create(jsonText, ApiClient.JSON_MEDIA_TYPE);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .post(requestBody);

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        Request request = requestBuilder.build();

        OkHttpClient client = getClient();
        String result = null;
        Response response = null;
        ResponseBody responseBody = null;
        try {
            response = client.newCall(request).execute();
            int code = response.code();
            if (response.isSuccessful()) {
                responseBody = response.body();
                if (responseBody != null) {
                    result = responseBody.string();
                }
            } else {
                LogUtil.logInfo("HttpUtils", "request failed，code: " + code);
            }

        } catch (Exception e) {
            LogUtil.logException(e);
        }
        try {
            if (responseBody != null) {
                responseBody.close();
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return result;
    }

    public boolean downloadFile(String url, String destFilePath, DownloadCallback callback) {
        // Convenience form with no query params and no extra headers.
        return downloadFileWithProgress(url, null, null, destFilePath, callback);
    }

    public boolean downloadFileWithProgress(String url, Map<String, String> params, Map<String, String> httpHeaders,
                                            String destFilePath, DownloadCallback callback) {
        // An empty url or destination path is reported through callback.onFailure when a callback
        // is given, and false is returned without starting a download.
        if (ValidationUtils.isStringEmpty(url)) {
            if (callback != null) {
                callback.onFailure("url is empty");
            }
            return false;
        }
        if (ValidationUtils.isStringEmpty(destFilePath)) {
            if (callback != null) {
                callback.onFailure("localPath is empty");
            }
            return false;
        }
        // Adapts DownloadManager events to DownloadCallback; onStart is not forwarded, and each
        // forward is guarded against a null callback.
        DownloadManager.DownloadListener2 listener = new DownloadManager.DownloadListener2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String filePath) {
                if (callback != null) {
                    callback.onSuccess(filePath);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorMessage);
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                if (callback != null) {
                    // Converts bytes to a truncated whole percentage: 512 of 2048 gives 25, and
                    // 2047 of 2048 gives 99.
                    callback.onProgress((int) (progress * 100.0 / total));
                }
            }

        };
        // Returns whatever downloadSync reports; the callback receives the outcome through the
        // listener above.
        return DownloadManager.getInstance().downloadSync(url,
                destFilePath,
                params,
                httpHeaders,
                listener);
    }

    /**
     * Receives download outcomes from downloadFileWithProgress, with progress given as a
     * percentage of the total.
     */
    public interface DownloadCallback {
        void onSuccess(String filePath);

        void onFailure(String errorMessage);

        void onProgress(int progress);
    }

}
