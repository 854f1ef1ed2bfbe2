/*
 * Sends an HTTP request described by a web page through the app's shared OkHttp client and returns
 * the reply over the bridge. sendRequest reads url, path, method, headers and params; a JSON
 * "body" string replaces params. It resolves a relative path against ApiUrls.baseUrl, then sends a
 * POST with a JSON or form media type, or a GET with params in the query string. Both branches
 * enqueue the call, and the result flows through notifyResponse or notifyFailure into postResponse
 * or postError, which run the callback on the UI handler. A 200 reply delivers the raw body text.
 * Anything else delivers JSON with a code and a message.
 */
package app.analytics;

import android.net.Uri;
import android.text.TextUtils;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.LogUtil;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import java.io.IOException;
import java.util.Iterator;

import api.ApiClient;

import app.config.ApiUrls;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRequestHandler implements BridgeHandler {
    /**
     * The log tag used for every LogUtil.log call below.
     */
    private static final java.lang.String TAG = "SendRequestHandler";

    public static final MediaType FORM_MEDIA_TYPE
            = MediaType.parse("application/x-www-form-urlencoded");

    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    @Override
    public void handler(String data, OnBridgeCallback callback) {
        try {
            JSONObject json = new JSONObject(data);
            sendRequest(json, callback);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    public final void sendRequest(JSONObject jsonObject, final OnBridgeCallback callback) {
        LogUtil.log(TAG, jsonObject.toString());
        final String path = jsonObject.optString("path");
        String url = jsonObject.optString("url");
        String method = jsonObject.optString("method");
        JSONObject headers = jsonObject.optJSONObject("headers");
        JSONObject params = jsonObject.optJSONObject("params");
        String body = jsonObject.optString("body");
        // If the body string parses as JSON, it replaces params entirely. If it does not parse,
        // the error is logged and the payload's params are kept.
        if (!TextUtils.isEmpty(body)) {
            try {
                params = new JSONObject(body);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        // Relative requests are resolved against the base URL
        boolean isApiUrl = ApiUrls.isUrl(url);
        if (!isApiUrl) {
            if (ApiUrls.baseUrl.endsWith("/")) {
                if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                    url = ApiUrls.baseUrl.substring(0, ApiUrls.baseUrl.length() - 1) + path;
                } else {
                    url = ApiUrls.baseUrl + path;
                }
            } else {
                if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                    url = ApiUrls.baseUrl + path;
                } else {
                    url = ApiUrls.baseUrl + "/" + path;
                }
            }
        }
        LogUtil.log(TAG, url);
        Request.Builder requestBuilder = new Request.Builder();
        // header() replaces any earlier value for the same name, so each JSON key sets one header
        // to the string form of its value.
        if (headers != null) {
            Iterator<String> headerNames = headers.keys();
            while (headerNames.hasNext()) {
                String name = headerNames.next();
                requestBuilder.header(name, headers.optString(name));
            }
        }

        // Any method other than a case-insensitive "POST", including an empty one, is sent as GET.
        if ("POST".equalsIgnoreCase(method)) {
            // Without headers, the media type string is empty, so the body is sent as
            // form-encoded.
            String mediaType = headers != null ? headers.optString("Content-Type") : "";
            String requestBodyStr = "";
            // If params is null or empty, the POST body is an empty string.
            if (params != null && params.length() > 0) {
                requestBodyStr = params.toString();
            }
            final RequestBody requestBody;
            if (!TextUtils.isEmpty(mediaType)
                    && mediaType.contains("application/json")) {
                requestBody = RequestBody.create(JSON_MEDIA_TYPE, requestBodyStr);
            } else {
                requestBody = RequestBody.create(FORM_MEDIA_TYPE, requestBodyStr);
            }
            final Request request = requestBuilder.url(url).post(requestBody).build();
            LogUtil.log(TAG, "url post ： " + url +
                        "\n requestBody :" + requestBody.toString());
            // enqueue returns at once, and its callbacks run on OkHttp's worker thread, which is
            // why the notify methods post to the UI handler before calling back.
            ApiClient.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.log(TAG, "onFailure post url ：" + path + "\n" + e.getMessage());
                    notifyFailure(SendRequestHandler.this, e.getMessage(), callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    notifyResponse(SendRequestHandler.this, response, callback);
                }
            });
        } else {
            if (params != null) {
                Iterator<String> iter = params.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Object object = params.opt(key);
                    if (object == null) {
                        continue;
                    }
                    String value;
                    if (object instanceof String) {
                        value = (String)object;
                    } else {
                        value = object + "";
                    }
                    if (!TextUtils.isEmpty(value)) {
                        if (url.indexOf("?") == -1) {
                            url += "?";
                        } else {
                            url += "&";
                        }
                        url += key + "=" + Uri.encode(value);
                    }
                }
            }
            Request request = requestBuilder.url(url).get().build();
            LogUtil.log(TAG, "url get " + url);
            ApiClient.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.log(TAG, "onFailure get url " + path + "\n" + e.getMessage());
                    notifyFailure(SendRequestHandler.this, e.getMessage(), callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    notifyResponse(SendRequestHandler.this, response, callback);
                }
            });
        }
    }

    /**
     * A static bridge from the anonymous callbacks to the instance method postError.
     */
    public static void notifyFailure(SendRequestHandler sendRequestHandler, String message, OnBridgeCallback callback) {
        sendRequestHandler.postError(message, callback);
    }

    /**
     * A static bridge from the anonymous callbacks to the instance method postResponse.
     */
    public static void notifyResponse(SendRequestHandler sendRequestHandler, Response response, OnBridgeCallback callback) {
        sendRequestHandler.postResponse(response, callback);
    }

    /**
     * Only status 200 counts as success. Its body is read here on the network thread, and only the
     * callback itself is posted to the UI thread. A failed read becomes a "001" error. Every other
     * status, including other 2xx codes, goes to callbackResponse on the UI thread.
     */
    public final void postResponse(final Response response, final OnBridgeCallback callback) {
        if (response != null && response.code() == 200) {
            final String responseBody;
            try {
                responseBody = response.body().string();
            } catch (IOException e) {
                postError(e.getMessage(), callback);
                return;
            }
            MyApplication.getUiHandler().post(() -> callback.onCallBack(responseBody));
            return;
        }
        MyApplication.getUiHandler().post(() -> callbackResponse(response, callback));
    }

    /**
     * Builds the reply when the status is not 200. The HTTP status becomes the code as a string,
     * so 404 gives {"code":"404","message":...}, and a null response gives code "101". Any
     * exception on the way is turned into a "001" error reply.
     */
    public static void callbackResponse(Response response, OnBridgeCallback callback) {
        try {
            if (response == null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", "101");
                    jsonObject.put("message", "response == null");
                } catch (JSONException e) {}
                callback.onCallBack(jsonObject.toString());
                return;
            }
            int code = response.code();
            if (code == 200) {
                callback.onCallBack(response.body().string());
            } else {
                // The body is not read on this path, so the response is closed here before the
                // reply is built.
                response.close();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code + "");
                    jsonObject.put("message", response.message());
                } catch (JSONException e) {}
                callback.onCallBack(jsonObject.toString());
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString());
            callbackError(e.toString(), callback);
        }
    }

    /**
     * Moves the error reply onto the UI thread, since this is reached from OkHttp's worker thread.
     */
    public final void postError(final String errorMessage, final OnBridgeCallback callback) {
        MyApplication.getUiHandler().post(() -> callbackError(errorMessage, callback));
    }

    /**
     * Error replies always carry code "001". When errorMessage is null, JSONObject.put omits the
     * message key.
     */
    public static void callbackError(String errorMessage, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "001");
            jsonObject.put("message", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(jsonObject.toString());
    }
}
