/*
 * Repeats a request whose response is not successful, up to maxRetries extra attempts, closing
 * each failed response first. For example, with 2 a request may be sent three times, and the last
 * response is returned whether or not it succeeded.
 */
package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    public int maxRetries = 0;
    public int retryCount = 0;

    /**
     *
     * @param maxRetries 最大次数
     */
    public RetryInterceptor(int maxRetries) {
        super();
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);;
        int count = 0;
        while (!response.isSuccessful() && count < maxRetries) {
            count++;
            response.close();
            response = chain.proceed(request);
        }

        return response;
    }
}
