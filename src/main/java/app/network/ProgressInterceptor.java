/*
 * Wraps each response body in a ProgressResponseBody that carries the request URL and the shared
 * listener, so the listener hears about bytes as the caller reads the body, not as the network
 * delivers them.
 */
package app.network;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ProgressInterceptor implements Interceptor{
    public ProgressResponseBody.ProgressListener listener;

    public ProgressInterceptor(ProgressResponseBody.ProgressListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        //拦截
        String url = chain.request().url().toString();
        Response response = chain.proceed(chain.request());

        Response newResponse = response.newBuilder()
                .body(new ProgressResponseBody(response.body(), url, listener))
                .build();
        return newResponse;
    }
}
