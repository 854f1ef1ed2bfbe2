package cn.galvivo.network.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs each request and its answer under a tag: the request line and status at BASIC, headers
 * from HEADERS on, and at BODY the answer's length and type (a download's body is not read here,
 * so that it still reaches the caller). Nothing at NONE.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level { NONE, BASIC, HEADERS, BODY }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level == null ? Level.NONE : level;
    }

    /** The java.util.logging level the lines are written at. */
    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        log("--> " + request.method() + " " + request.url());
        if (printLevel.ordinal() >= Level.HEADERS.ordinal()) {
            log(request.headers().toString());
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1000000;
        log("<-- " + response.code() + " " + response.request().url() + " (" + ms + "ms)");
        if (printLevel.ordinal() >= Level.HEADERS.ordinal()) {
            log(response.headers().toString());
        }
        if (printLevel == Level.BODY) {
            ResponseBody body = response.body();
            if (body != null) {
                log("body: " + body.contentLength() + " bytes, " + body.contentType());
            }
        }
        return response;
    }

    private void log(String line) {
        logger.log(colorLevel, line);
    }
}
