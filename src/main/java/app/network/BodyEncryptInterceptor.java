/*
 * OkHttp interceptor that acts only on URLs RequestHelper matches. For those, it replaces the
 * request's parameters with a single "encrypt" value, encrypted with the udid read from the
 * request headers. GET query parameters are gathered into a JSON object and encrypted back into
 * the query. POST form bodies become the same JSON and are resent as a one-field form, while any
 * other POST body is encrypted as raw UTF-8 text and sent as JSON. Other methods, unmatched URLs
 * and bodiless POSTs pass through unchanged.
 */
package app.network;

import java.io.IOException;
import java.util.Set;

import app.util2.LogUtils2;
import network.RequestHelper;

import cn.galvivo.utilcode.util.CollectionUtils;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyEncryptInterceptor implements Interceptor {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The builder starts as a copy of the request and each branch edits only it, so an
        // untouched request goes on as it was.
        Request.Builder builder = chain.request().newBuilder();
        LogUtils2.logWithTag("BodyInterceptor", "method: " + chain.request().method() + ", " + chain.request().url().toString());
        if (RequestHelper.getInstance().matchesPattern(chain.request().url().toString())) {
            String method = chain.request().method();
            if ("GET".equalsIgnoreCase(method)) {
                HttpUrl httpUrl = chain.request().url();
                HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
                // The names form a set and queryParameter returns the first value, so ?a=1&a=2&b=3
                // yields {"a":"1","b":"3"}; removeAllQueryParameters then drops every copy.
                Set<String> parameterNames = httpUrl.queryParameterNames();
                // A GET with no query is sent unchanged, with no encrypt parameter added.
                if (CollectionUtils.isNotEmpty(parameterNames)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        for (String name : parameterNames) {
                            String value = httpUrl.queryParameter(name);
                            jsonObject.put(name, value);
                            httpBuilder.removeAllQueryParameters(name);
                        }
                    } catch (JSONException e) {
                        LogUtils2.logException(e);
                    }

                    LogUtils2.logWithTag("BodyInterceptor", "origin: " + jsonObject.toString());
                    String encryptedBody = RequestHelper.getInstance().encryptBody(jsonObject.toString(), RequestHelper.getInstance().getUdid(chain.request().headers()));
                    LogUtils2.logWithTag("BodyInterceptor", "encrypted: " + encryptedBody);

                    // The encrypted text is treated as already percent-encoded, so its escapes are
                    // not encoded a second time.
                    httpBuilder.addEncodedQueryParameter("encrypt", encryptedBody);
                    builder.url(httpBuilder.build());
                }
            } else if ("POST".equalsIgnoreCase(method)) {
                RequestBody requestBody = chain.request().body();
                if (requestBody != null) {
                    if (requestBody instanceof FormBody) {
                        FormBody formBody = (FormBody) requestBody;
                        JSONObject jsonObject = new JSONObject();
                        // Fields are added in order, and a repeated name keeps its last value
                        // because put overwrites.
                        for (int i = 0; i < formBody.size(); i++) {
                            try {
                                jsonObject.put(formBody.name(i), formBody.value(i));
                            } catch (JSONException e) {
                                LogUtils2.logException(e);
                            }
                        }

                        LogUtils2.logWithTag("BodyInterceptor", "origin: " + jsonObject.toString());
                        String encryptedBody = RequestHelper.getInstance().encryptBody(jsonObject.toString(), RequestHelper.getInstance().getUdid(chain.request().headers()));
                        LogUtils2.logWithTag("BodyInterceptor", "encrypted: " + encryptedBody);

                        RequestBody body = new FormBody.Builder()
                                .add("encrypt", encryptedBody)
                                .build();
                        builder.post(body);
                    } else {
                        // Any non-form body is written into an in-memory buffer and read back as
                        // one UTF-8 string for encryption.
                        final Buffer buffer = new Buffer();
                        requestBody.writeTo(buffer);
                        String ori = buffer.readUtf8();
                        LogUtils2.logWithTag("BodyInterceptor", "origin: " + ori);
                        String encryptedBody = RequestHelper.getInstance().encryptBody(ori, RequestHelper.getInstance().getUdid(chain.request().headers()));
                        LogUtils2.logWithTag("BodyInterceptor", "encrypted: " + encryptedBody);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("encrypt", encryptedBody);
                        } catch (JSONException e) {
                            LogUtils2.logException(e);
                        }
                        LogUtils2.logWithTag("BodyInterceptor", "encrypted: " + jsonObject.toString());
                        // Sends {"encrypt": "<cipher text>"} with the JSON media type, whatever
                        // the original content type was.
                        builder.post(RequestBody.create(JSON_MEDIA_TYPE, jsonObject.toString()));
                    }
                }
            }
        }
        return chain.proceed(builder.build());
    }

    /**
     * Returns the body as UTF-8 text, or an empty string for null or when writing fails, after
     * logging the IOException.
     */
    public final String bodyToString(RequestBody body) {
        if (body == null) {
            return "";
        }
        try {
            final Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            LogUtils2.logException(e);
        }
        return "";
    }
}
