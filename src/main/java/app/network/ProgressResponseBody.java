/*
 * Delegates length and type to the wrapped body and wraps its source so that every read reports
 * progress. source() builds one buffered, counting source on first use and returns that same one
 * afterwards. Each read calls the listener with the URL, the running byte total, the wrapped
 * body's length and whether the stream has ended.
 */
package app.network;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody  extends ResponseBody {

    //实际的待包装响应体
    public final ResponseBody responseBody;
    //进度回调接口
    public final ProgressListener listener;
    //包装完成的BufferedSource
    public BufferedSource bufferedSource;
    //下载路径
    public final String url;


    public ProgressResponseBody(ResponseBody responseBody, String url, ProgressListener progressListener) {
        this.url = url;
        this.responseBody = responseBody;
        this.listener = progressListener;
    }

    public static String getUrl(ProgressResponseBody progressResponseBody) {
        return progressResponseBody.url;
    }

    public static ResponseBody getDelegate(ProgressResponseBody progressResponseBody) {
        return progressResponseBody.responseBody;
    }

    public static ProgressListener getListener(ProgressResponseBody progressResponseBody) {
        return progressResponseBody.listener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Caching matters here: a second wrapping would start its own count from zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    public final Source source(Source source) {
        return new ForwardingSource(source) {
            //当前读取字节数
            public long totalBytesRead = 0L;

            @Override
            public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                //增加当前读取的字节数，如果读取完成了byteRead会返回-1
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks the end and adds nothing. For example, reads of 8192, 4000
                // and then -1 report totals of 8192, 12192 and 12192, and only the last has done
                // set to true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // total comes from contentLength, which OkHttp gives as -1 when the length is
                // unknown, so listeners have to handle that value.
                getListener(ProgressResponseBody.this).onProgress(getUrl(ProgressResponseBody.this), totalBytesRead, getDelegate(ProgressResponseBody.this).contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }

    //定义接口和回调方法
    public interface ProgressListener {
        void onProgress(String url, long current, long total, boolean done);
    }
}
