/*
 * Adds the default headers from RetrofitProvider's ApiConfig to each outgoing request, leaving any
 * header the request already sets untouched.
 */
package app.network;

import java.io.IOException;
import java.util.Map;

import config.ApiConfig;
import app.util2.LogUtils2;
import network.RetrofitProvider;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        try {
            ApiConfig config = RetrofitProvider.instance.getConfig();
            Map<String, String> headerParams = config != null ? config.getHeaders() : null;
            if (headerParams != null && !headerParams.isEmpty()) {
                for (String key : headerParams.keySet()) {
                    // Headers already on the request win, since builder.header would otherwise
                    // replace them.
                    if (request.header(key) == null) {
                        builder.header(key, headerParams.get(key));
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading the config is logged, and the request proceeds with whatever
            // headers were added so far.
            LogUtils2.logException(e);
        }
        return chain.proceed(builder.build());
    }
}
