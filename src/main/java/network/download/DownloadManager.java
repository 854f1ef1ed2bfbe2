/*
 * Downloads files over HTTP into local paths with one shared OkHttpClient, either asynchronously
 * through enqueueDownload or blocking through downloadSync. Both paths strip spaces from the URL,
 * append query parameters, store the listener in the callbacks map under the final request URL,
 * call onStart, and remove that entry once the request ends. The client's network interceptor
 * reports progress back to onProgress, which looks the listener up in the same map, so progress
 * reaches a listener only while its entry is present. Asynchronous results are posted to the main
 * thread through mainHandler; synchronous results arrive on the calling thread.
 */
package network.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.network.HeaderInterceptor;
import app.network.ProgressInterceptor;
import app.network.ProgressResponseBody.ProgressListener;
import app.network.RetryInterceptor;

import cn.galvivo.network.interceptor.HttpLoggingInterceptor;

import url.UrlUtils;

import app.util2.LogUtils2;
import app.util2.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager implements ProgressListener {
    /**
     * Created lazily by getInstance; volatile so the double-checked locking there hands other
     * threads a fully constructed object.
     */
    public static volatile DownloadManager instance;
    /**
     * Keyed by the request URL after parameters are appended. HashMap is not thread-safe, so every
     * access synchronizes on the map itself; starting a second download of the same URL replaces
     * the first listener.
     */
    public HashMap<String, DownloadListener2> callbacks;
    public OkHttpClient client;
    /**
     * Bound to the main looper, so anything passed to postToMain runs on the UI thread.
     */
    public Handler mainHandler;

    /**
     * onStart and the blank-argument failures always fire on the caller's thread; where the other
     * calls run depends on whether enqueueDownload or downloadSync started the download.
     */
    public interface DownloadListener2 {
        void onStart();

        void onSuccess(String path);

        void onFailure(String error);

        void onProgress(long current, long total);
    }

    // 单例模式
    public static DownloadManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the class
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so separate instances with their own client and map can exist beside the singleton.
     */
    public DownloadManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        // 60 * 1000 = 60000 ms, used for the connect, read and write timeouts.
        client = createClient(60 * 1000);
        callbacks = new HashMap<>();
    }

    /**
     * 实现进度监听器接口，将进度转发给对应的下载回调
     */
    @Override
    public void onProgress(String url, long currentSize, long totalSize, boolean done) {
        // Runs on whatever thread reports progress and is not posted to main; the listener is
        // fetched under the lock but called outside it.
        if (callbacks != null && url != null) {
            DownloadListener2 callback;
            synchronized (callbacks) {
                callback = callbacks.get(url);
            }
            // Null here means the entry was already removed, was never stored, or was stored with
            // a null listener.
            if (callback != null) {
                callback.onProgress(currentSize, totalSize); // 调用进度回调
            }
        }
    }

    // 创建客户端
    public OkHttpClient createClient(long connTimeOut) {
        // Application interceptors run in the order added: logging, retry, then headers. The
        // progress interceptor is a network interceptor, so it sees the response as it comes off
        // the network.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        //添加日志拦截器
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor("OKHttpDownloadHelper");
        logInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        logInterceptor.setColorLevel(Level.INFO);
        clientBuilder.addInterceptor(logInterceptor);
        clientBuilder.addInterceptor(new RetryInterceptor(2));
        clientBuilder.addInterceptor(new HeaderInterceptor());
        // 添加进度拦截器，将当前类作为监听器传入
        clientBuilder.addNetworkInterceptor(new ProgressInterceptor(this));

        // A non-positive timeout falls back to 60000 ms, so createClient(0) and createClient(-5)
        // both give 60-second timeouts.
        clientBuilder.readTimeout(connTimeOut > 0 ? connTimeOut : 60 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(connTimeOut > 0 ? connTimeOut : 60 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.connectTimeout(connTimeOut > 0 ? connTimeOut : 60 * 1000, TimeUnit.MILLISECONDS);
        return clientBuilder.build();
    }

    /**
     * 下载文件
     */
    public void downloadFileWithParams(String fileUrl, String targetDir, String targetFileName, Map<String, String> params, Map<String, String> header, DownloadListener2 listener) {
        // A blank targetFileName takes the name from the URL. targetDir is joined by plain
        // concatenation, so it must end with a separator: "/data/dl/" + "app.apk" gives
        // "/data/dl/app.apk".
        String fileName = StringUtil.isBlank(targetFileName) ? UrlUtils.getFileName(fileUrl) : targetFileName;
        enqueueDownload(fileUrl, targetDir + fileName, params, header, listener);
    }

    /**
     * 下载文件
     */
    public void downloadFileNamed(String fileUrl, String targetDir, String targetFileName, DownloadListener2 listener) {
        // Null params and header mean the URL is used as given and no extra headers are set.
        downloadFileWithParams(fileUrl, targetDir, targetFileName, null, null, listener);
    }


    /** The name other versions call downloadFileNamed by (EvvivoUpdater). */
    public void downloadFile(String fileUrl, String targetDir, String targetFileName, DownloadListener2 listener) {
        downloadFileNamed(fileUrl, targetDir, targetFileName, listener);
    }

    /**
     * 下载文件
     */
    public void downloadFile(String fileUrl, String targetDir, DownloadListener2 listener) {
        // A null targetFileName makes downloadFileWithParams derive the name from the URL.
        downloadFileWithParams(fileUrl, targetDir, null, null, null, listener);
    }


    public OkHttpClient getClient() {
        return client;
    }

    public void enqueueDownload(final String url, final String path, Map<String, String> params, Map<String, String> header, final DownloadListener2 listener) {
        // Blank url or path fails synchronously on the caller's thread, before any map entry or
        // onStart exists, so nothing needs cleaning up.
        if (StringUtil.isBlank(url)) {
            if (listener != null) listener.onFailure("无效的链接：url is empty");
            return;
        }
        if (StringUtil.isBlank(path)) {
            if (listener != null) listener.onFailure("无效的路径：path is empty");
            return;
        }

        String urlNew = url.replace(" ", "");
        // This string keys both the request and the callbacks map, so onProgress and the removals
        // in the callback must see exactly it.
        String requestUrl = UrlUtils.appendParams(urlNew, params);
        // The request tag is the Base64 of the UTF-8 request URL.
        String tag = Base64.encodeToString(requestUrl.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        Request.Builder builder = new Request.Builder().url(requestUrl).tag(tag);
        if (header != null && !header.isEmpty()) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // Entries with a null key or value are skipped; header() replaces any value
                // already set under the same name.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        // 存储当前下载的回调监听器到map
        if (callbacks != null) {
            synchronized (callbacks) {
                // Stored before onStart and before the call is enqueued, so the earliest progress
                // events already find the listener.
                callbacks.put(requestUrl, listener);
            }
        }

        if (listener != null) {
            listener.onStart();
        }

        Request request = builder.build();
        // enqueue returns at once; OkHttp runs this Callback on its dispatcher thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // 请求失败（网络不可用等），移除对应的回调
                if (getCallbacks(DownloadManager.this) != null) {
                    synchronized (getCallbacks(DownloadManager.this)) {
                        // The entry is removed on the worker thread, then the failure is posted to
                        // the main thread with the exception message.
                        getCallbacks(DownloadManager.this).remove(requestUrl);
                    }
                }
                if (listener != null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure("IOException: " + e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // handleResponse copies the body and posts the outcome before the entry is
                // removed, so progress events raised during the copy still find the listener.
                dispatchResponse(DownloadManager.this, response, requestUrl, path, listener);
                // 响应处理完成，移除对应的回调
                if (getCallbacks(DownloadManager.this) != null) {
                    synchronized (getCallbacks(DownloadManager.this)) {
                        getCallbacks(DownloadManager.this).remove(requestUrl);
                    }
                }
            }
        });
    }

    /**
     * Static accessor used from the anonymous Callback; it returns the raw map, so callers
     * synchronize on it themselves, as the code above does.
     */
    public static HashMap getCallbacks(DownloadManager downloadManager) {
        return downloadManager.callbacks;
    }

    public static void dispatchResponse(DownloadManager downloadManager, Response response, String requestUrl, String path, DownloadListener2 listener) {
        downloadManager.handleResponse(response, requestUrl, path, listener);
    }

    /**
     * 同步下载文件
     */
    public boolean downloadSync(String url, String path, Map<String, String> params, Map<String, String> header, final DownloadListener2 listener) {
        // Blocks on execute(), so it must run off the Android main thread; returns true only when
        // the whole body was copied into path.
        if (StringUtil.isBlank(url)) {
            if (listener != null) listener.onFailure("无效的链接：url is empty");
            return false;
        }
        if (StringUtil.isBlank(path)) {
            if (listener != null) listener.onFailure("无效的路径：path is empty");
            return false;
        }

        String urlNew = url.replace(" ", "");
        String requestUrl = UrlUtils.appendParams(urlNew, params);
        String tag = Base64.encodeToString(requestUrl.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        Request.Builder builder = new Request.Builder().url(requestUrl).tag(tag);
        if (header != null && !header.isEmpty()) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        // 存储当前下载的回调监听器到map
        if (callbacks != null) {
            synchronized (callbacks) {
                callbacks.put(requestUrl, listener);
            }
        }

        if (listener != null) {
            listener.onStart();
        }


        Request request = builder.build();

        // flag starts true and each failed check sets it false, so later steps skip themselves; it
        // is also the return value.
        Response response = null;
        InputStream is = null;
        ResponseBody body = null;
        FileOutputStream fos = null;
        boolean flag = true;
        try {
            // Listener calls from here on run on this calling thread, not through mainHandler.
            response = client.newCall(request).execute();
            // 检查响应是否成功
            if (!response.isSuccessful()) {
                flag = false;
                LogUtils2.logWithTag("OKHttpDownloadHelper", "request failed，code: " + response.code());
                if (listener != null) {
                    listener.onFailure("request failed，code: " + response.code());
                }
            }

            if (flag) {
                body = response.body();
                if (body == null) {
                    flag = false;
                    LogUtils2.logWithTag("OKHttpDownloadHelper", "response body is null");
                    if (listener != null) {
                        listener.onFailure("response body is null");
                    }
                } else {
                    // contentLength() is -1 when the size is unknown; the download still proceeds
                    // and only a log notes that no total can be shown.
                    long total = body.contentLength();
                    if (total <= 0) {
                        LogUtils2.logVerbose("OKHttpDownloadHelper", "无法获取文件总大小，无法显示进度");
                    }
                }
            }

            if (flag && StringUtil.isNotBlank(path)) {
                File desFile = new File(path);
                File dir = desFile.getParentFile();
                // Only missing parent directories are created; a failed mkdirs sets flag false and
                // reports the directory's absolute path.
                if (dir != null && !dir.exists()) {
                    if (!dir.mkdirs()) {
                        flag = false;
                        LogUtils2.logWithTag("OKHttpDownloadHelper", "mkdirs failed：" + dir.getAbsolutePath());
                        if (listener != null) {
                            listener.onFailure("mkdirs failed：" + dir.getAbsolutePath());
                        }
                    }
                }

                if (flag) {
                    is = body.byteStream();
                    fos = new FileOutputStream(desFile);
                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    fos.flush();
                    LogUtils2.logWithTag("OKHttpDownloadHelper", "download success:" + path);
                    if (listener != null) {
                        // Receives path exactly as given, whereas the asynchronous route reports
                        // the file's absolute path.
                        listener.onSuccess(path);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a connection or write error, is logged and makes the result
            // false.
            flag = false;
            LogUtils2.logException(e);
        } finally {
            // Stream, file, body and response are closed in that order, the response last.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (body != null) {
                    body.close();
                }
                if (response != null) {
                    response.close();
                }
            } catch (Exception e) {
                LogUtils2.logException(e);
            }
        }

        // 下载完成或失败，移除对应的回调
        if (callbacks != null) {
            // Runs after the finally block, so the entry is removed whether the download
            // succeeded, failed a check or threw a caught exception.
            synchronized (callbacks) {
                callbacks.remove(requestUrl);
            }
        }
        return flag;
    }

    public final void handleResponse(Response response, String requestUrl, final String path, final DownloadListener2 listener) {
        // Any code outside 200-299 posts a failure carrying that code and closes the response; no
        // file is created.
        if (!response.isSuccessful()) {
            // The code is copied into a final local because the Runnable reads it later on the
            // main thread.
            final int code = response.code();
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure("request failed，code: " + code);
                    }
                }
            });
            response.close();
            return;
        }
        File desFile = new File(path);
        File dir = desFile.getParentFile();
        // The result of mkdirs is not checked here; if the directory still cannot be used,
        // FileOutputStream throws below and that message is posted through onFailure.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        InputStream is = null;
        ResponseBody body = null;
        FileOutputStream fos = null;
        try {
            body = response.body();
            if (body == null) {
                if (listener != null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure("responsebody body == null");
                        }
                    });
                }
                return;
            }
            is = body.byteStream();
            fos = new FileOutputStream(desFile);
            // Copies in 8192-byte chunks, twice the buffer downloadSync uses.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.flush();
            LogUtils2.logWithTag("OKHttpDownloadHelper", "download success:" + path);
            if (listener != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the absolute path of the written file.
                        listener.onSuccess(desFile.getAbsolutePath());
                    }
                });
            }
        } catch (final Exception e) {
            // Any read or write exception posts its localized message as the failure on the main
            // thread.
            if (listener != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(e.getLocalizedMessage());
                    }
                });
            }
        }
        // Streams, body and response are closed after either success or a caught exception.
        try {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (body != null) {
                body.close();
            }
            response.close();
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
    }

    /**
     * Runnables posted here run on the main thread in the order they were posted.
     */
    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
