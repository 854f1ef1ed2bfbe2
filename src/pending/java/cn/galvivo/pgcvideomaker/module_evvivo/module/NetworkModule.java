/*
 * Exposes HTTP fetch and cloud upload to script code through Hippy promises. fetch builds an
 * OkHttp request, prefixing the configured back server to relative paths, and enqueues it with one
 * of two callbacks. Both callbacks route a response to handleResponse and a failure to
 * rejectTimeout. handleResponse resolves with the raw body text on HTTP 200 and rejects with a
 * JSON string carrying the status code otherwise. upload and batchUpload wrap path pairs as
 * UploadFile objects for CloudAdapter and resolve with a map that lists each uploaded file's path,
 * etag and url.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.module;

import android.text.TextUtils;

import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.upload.UploadFile;
import app.util2.LogUtils2;
import app.util2.StringUtils;
import app.route.ARouterUtil;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import network.ApiClient;
import network.ServerConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge module that exposes HTTP fetch and file upload to Evvivo.
 */
@HippyNativeModule(name = "NetworkModule")
public class NetworkModule extends HippyNativeModuleBase {

    /**
     * Carries the request path for logging alongside the promise. Any transport failure is
     * reported through rejectTimeout, whatever the exception was.
     */
    class GetResponseCallback implements Callback {
        final Promise promise;
        final String path;

        GetResponseCallback(String path, Promise promise) {
            this.path = path;
            this.promise = promise;
        }

        @Override
        public void onFailure(Call call, IOException iOException) {
            rejectTimeout(this.promise);
        }

        @Override
        public void onResponse(Call call, Response response) {
            handleResponse(this.path, response, this.promise);
        }
    }

    /**
     * Behaves exactly like GetResponseCallback; the two differ only in which fetch branch creates
     * them.
     */
    class PostResponseCallback implements Callback {
        final String path;
        final Promise promise;

        PostResponseCallback(String path, Promise promise) {
            this.path = path;
            this.promise = promise;
        }

        @Override
        public void onFailure(Call call, IOException iOException) {
            rejectTimeout(this.promise);
        }

        @Override
        public void onResponse(Call call, Response response) {
            handleResponse(this.path, response, this.promise);
        }
    }

    /**
     * Content types for POST bodies: JSON only when the caller's Content-Type mentions
     * application/json, and the form type in every other case.
     */
    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public NetworkModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * A 200 resolves with the body as a string, not a parsed object, so script code must parse it.
     * Any other code, a 200 without a body, or a read or parse failure rejects with a JSON string
     * whose code field is the status as text; for example, a 500 gives code "500".
     */
    public final void handleResponse(String path, Response response, Promise promise) {
        LogUtils2.logWithTag("NetworkModule", path + "," + response.toString());
        try {
            JSONObject jsonObject;
            int code = response.code();
            if (code == 200 && response.body() != null) {
                String body = response.body().string();
                // The body must parse as a JSON object. Otherwise the outer catch rejects the
                // promise.
                jsonObject = new JSONObject(body);
                LogUtils2.logWithTag("NetworkModule", "code = 200," + jsonObject.toString());
                // State 40101 in a successful body opens the history login page through the
                // router. The promise is still resolved with the same body.
                if (jsonObject.optInt("state") == 40101) {
                    ARouterUtil.INSTANCE.buildPostcard("/main/HistoryLoginActivity", "").navigation();
                    LogUtils2.logWithTag("NetworkModule", "state = 40101");
                }

                promise.resolve(body);
            } else {
                // Closes the unread response here. The success path releases it by reading the
                // body with string().
                response.close();
                jsonObject = new JSONObject();

                try {
                    jsonObject.put("code", code + "");
                    jsonObject.put("message", "服务器错误");
                } catch (JSONException e) {
                }
                LogUtils2.logWithTag("NetworkModule", code + " , 服务器错误");
                promise.reject(jsonObject.toString());
            }
        } catch (Exception e) {
            LogUtils2.logException(e);
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("code", response.code() + "");
                errorJson.put("message", "服务器错误");
            } catch (JSONException ignored) {
            }
            promise.reject(errorJson.toString());
        }
    }

    /**
     * Used for every IOException reported by OkHttp, not only timeouts. It rejects with a JSON
     * string whose code is "001" and which carries a fixed message.
     */
    public final void rejectTimeout(Promise promise) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("code", "001");
            jsonObject.put("message", "超时了，请稍后再试");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        promise.reject(jsonObject.toString());
    }

    /**
     * 上传单个文件
     */
    @HippyMethod(name = "upload")
    public void upload(HippyMap bean, Promise promise){
        String path = bean.getString("path");
        String url = bean.getString("absolute_path");
        String storage = bean.getString("storage");
        String place = bean.getString("place");

        // Both path and absolute_path must be non-empty. storage and place are passed on as given,
        // even when null.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(url)) {
            UploadFile uploadFile = new UploadFile(path, url);
            CloudAdapter.INSTANCE.upload(uploadFile, storage, place, new CloudAdapter.UploadCallback() {
                public void onProgress(int i) {}
                // A failed upload still resolves rather than rejects, with success false, progress
                // 0 and a fixed error text, so script code must check success.
                public void onFailure(String str) {
                    HippyMap evvivoMap = new HippyMap();
                    evvivoMap.pushDouble("progress", 0.0d);
                    evvivoMap.pushBoolean("success", false);
                    evvivoMap.pushString("error", "上传失败");
                    evvivoMap.pushString("storage", "");
                    promise.resolve(evvivoMap);
                }
                // storage holds the string the adapter reports. The files array holds one entry
                // whose path, etag and url are read from the UploadFile the adapter hands back.
                public void onFileUploaded(String str, final UploadFile uploadFile) {
                    HippyMap evvivoMap = new HippyMap();
                    evvivoMap.pushDouble("progress", 1.0d);
                    evvivoMap.pushBoolean("success", true);
                    evvivoMap.pushString("error", "");
                    evvivoMap.pushString("storage", str);
                    JSONObject jSONObject = new JSONObject();
                    JSONArray jSONArray = new JSONArray();
                    try {
                        JSONObject jSONObject2 = new JSONObject();
                        jSONObject2.put("path", uploadFile.path);
                        jSONObject2.put("etag", uploadFile.etag);
                        jSONObject2.put("url", uploadFile.url);
                        jSONArray.put(jSONObject2);
                        jSONObject.put("files", jSONArray);
                    } catch (JSONException e) {
                        LogUtils2.logWithTag("NetworkModule----", "upload exception " + e);
                    }
                    // If building the JSON fails, the exception is only logged and whatever was
                    // built so far is pushed.
                    evvivoMap.pushJSONObject(jSONObject);
                    promise.resolve(evvivoMap);
                }
            });
        } else {
            HippyMap evvivoMap = new HippyMap();
            evvivoMap.pushString("message", "文件路径为空");
            promise.reject(evvivoMap);
        }
    }

    /**
     * 批量上传
     */
    @HippyMethod(name = "batchUpload")
    public void batchUpload(HippyArray list, Promise promise){
        // A null or empty array falls through to the rejection at the end of the method, with the
        // same empty-path message.
        if (list != null && list.size() != 0) {
            List<UploadFile> fileList = new ArrayList<>();
            String storage = "";
            String place = "";
            int idx = 0;
            int size = list.size();
            while (idx < size) {
                HippyMap bean = (HippyMap) list.get(idx);
                String path = bean.getString("path");
                String url = bean.getString("absolute_path");
                // storage and place come from the first entry only, even if that entry is later
                // skipped for a missing path.
                if (idx == 0) {
                    storage = bean.getString("storage");
                    place = bean.getString("place");
                }

                // Entries missing path or absolute_path are dropped silently. For example, three
                // entries with one blank path upload two files.
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(url)) {
                    fileList.add(new UploadFile(path, url));
                }
                idx++;
            }

            // Rejects only when every entry was dropped.
            if (fileList.size() == 0) {
                HippyMap evvivoMap = new HippyMap();
                evvivoMap.pushString("message", "文件路径为空");
                promise.reject(evvivoMap);
                return;
            }

            // Only onGroupDone settles the promise; the other callbacks have empty bodies.
            CloudAdapter.INSTANCE.batchUpload(fileList, storage, place, new CloudAdapter.BatchUploadCallback() {
                public void onProgress(int i) {
                }

                public void onError3(String str) {
                }

                public void onFailure3(String str) {
                }

                public void onStart() {
                }

                public void onGroupDone(String str, List<UploadFile> list, boolean z) {
                    HippyMap evvivoMap = new HippyMap();
                    evvivoMap.pushDouble("progress", 1.0d);
                    // success mirrors the adapter's flag, while progress is always 1 and error is
                    // always empty.
                    evvivoMap.pushBoolean("success", z);
                    evvivoMap.pushString("error", "");
                    evvivoMap.pushString("storage", str);
                    JSONObject jSONObject = new JSONObject();
                    JSONArray jSONArray = new JSONArray();
                    try {
                        // Adds one files entry per UploadFile in the list the adapter returns, in
                        // that list's order.
                        for (int i = 0; i < list.size(); i++) {
                            JSONObject jSONObject2 = new JSONObject();
                            jSONObject2.put("path", ((UploadFile) list.get(i)).path);
                            jSONObject2.put("etag", ((UploadFile) list.get(i)).etag);
                            jSONObject2.put("url", ((UploadFile) list.get(i)).url);
                            jSONArray.put(jSONObject2);
                        }
                        jSONObject.put("files", jSONArray);
                    } catch (JSONException e) {
                        LogUtils2.logWithTag("NetworkModule----", "batchUpload exception " + e);
                    }
                    evvivoMap.pushJSONObject(jSONObject);
                    LogUtils2.logWithTag("NetworkModule----", "batchUpload map onComplete : " + evvivoMap);
                    promise.resolve(evvivoMap);
                }
            });
            return;
        }
        HippyMap evvivoMap = new HippyMap();
        evvivoMap.pushString("message", "文件路径为空");
        promise.reject(evvivoMap);
    }

    @HippyMethod(name = "getCookie")
    public void getCookie(Promise promise){

    }

    @HippyMethod(name = "setCookie")
    public void setCookie(HippyMap evvivoMap, Promise promise){

    }

    @HippyMethod(name = "fetch")
    public void fetch(HippyMap params, Promise promise){
        // path feeds both URL building and logging. An absolute url is used as it is.
        String path=params.getString("path");
        String url=params.getString("url");
        String method=params.getString("method");
        HippyMap headersMap=params.getMap("headers");
        HippyMap requestParams=params.getMap("params");
        String requestBodyJson=params.getString("body");
        //如果有body 将body解析成参数放到params里
        if(!TextUtils.isEmpty(requestBodyJson)){
            if(requestParams==null){
                requestParams=new HippyMap();
            }
            try {
                // Without a "params" map an empty one is used. Invalid JSON
                // is only logged.
                requestParams.pushJSONObject(new JSONObject(requestBodyJson));
            } catch (JSONException e) {
                LogUtils2.logException(e);
            }
        }
        //判断完整url是否存在，不存在是增加服务器的url
        if(!StringUtils.isAbsoluteUrl(url)){
            String baseUrl= ServerConfig.instance.getBackServer();
            // Joins base and path with a single slash when the path starts with one. Example: base
            // api/ with path /v1 gives api/v1, and base api with path v1 gives api/v1 through the
            // last branch.
            if(baseUrl.endsWith("/")){
                if(!TextUtils.isEmpty(path)&&path.startsWith("/")){
                    url=baseUrl.substring(0,baseUrl.length()-1)+path;
                }else {
                    url=baseUrl+path;
                }
            }else {
                if(!TextUtils.isEmpty(path)&&path.startsWith("/")){
                    url=baseUrl+path;
                }else {
                    url=baseUrl+"/"+path;
                }
            }
        }
        Request.Builder builder=new Request.Builder();
        // Each non-null header value is sent as its toString. header() replaces any earlier value
        // for the same name.
        if(headersMap!=null){
            for(String headerKey:headersMap.keySet()){
                Object headerValue=headersMap.get(headerKey);
                if(headerValue!=null){
                    builder.header(headerKey,headerValue.toString());
                }
            }
        }

        // The method comparison ignores case. Any other method, including a missing one, takes the
        // GET branch.
        if("POST".equalsIgnoreCase(method)){
            // The headers map is optional. Any Content-Type other than JSON is
            // sent as a form type, but the body is still JSON text.
            String contentType= headersMap!=null ? (String) headersMap.get("Content-Type") : null;
            RequestBody requestBody;
            String paramsData="";
            // An empty or absent params map sends an empty body, not {}.
            if(requestParams!=null&&requestParams.size()>0){
                paramsData=requestParams.toJSONObject().toString();
            }

            if(!TextUtils.isEmpty(contentType)&&contentType.contains("application/json")){
                requestBody=RequestBody.create(jsonMediaType,paramsData);
            }else {
                requestBody=RequestBody.create(formMediaType,paramsData);
            }

            Request request=builder.url(url)
                    .post(requestBody)
                    .build();
            try {
                // enqueue runs the call asynchronously, so the promise is settled later from
                // PostResponseCallback.
                ApiClient.INSTANCE.getClient().newCall(request).enqueue(new PostResponseCallback(path, promise));
            } catch (Exception e) {
                if (e instanceof IOException) {
                    rejectTimeout(promise);
                }
            }
        }else {
            // Params become query pairs appended in key-set order with no URL encoding, and empty
            // values are skipped. Example: url base/p with a=1 and an empty b gives base/p?a=1.
            if (requestParams != null && requestParams.size() > 0) {
                Set<String> keySet = requestParams.keySet();
                for (String key : keySet) {
                    Object object = requestParams.get(key);
                    String value;
                    if (object instanceof String) {
                        value = (String) object;
                    } else {
                        value = "" + object;
                    }
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }

                    // Checks for ? on every pair, so the first pair opens the query and later
                    // pairs, or pairs added to a url that already has a query, are joined with &.
                    if (url.indexOf("?") == -1) {
                        url = url + "?";
                    } else {
                        url = url + "&";
                    }
                    url = url + key + "=" + value;
                }
            }

            Request request = builder.url(url).get().build();
            try {
                // Same asynchronous handling as the POST branch, through GetResponseCallback.
                ApiClient.INSTANCE.getClient().newCall(request).enqueue(new GetResponseCallback(path, promise));
            } catch (Exception e) {
                if (e instanceof IOException) {
                    rejectTimeout(promise);
                }
            }
        }
    }
}
