/*
 * Turns OkHttp responses into decrypted JSON for the rest of the client. intercept picks a path
 * from Content-Encoding and the media type, readGzipBody inflates gzip JSON into text, and
 * buildResponse passes that text to RequestHelper.decryptBody with the udid read from the response
 * headers. Responses with a non-JSON media type are returned untouched.
 */
package app.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import config.AppConfig;

import app.util2.LogUtils2;

import network.RequestHelper;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class JsonResponseInterceptor implements Interceptor {

    public static String TAG = "ResponseInterceptor";
    /**
     * Media type given to every decrypted body, whatever charset the server sent.
     */
    public static final MediaType JSON_TYPE;

    static {
        JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * 统一构建返回的Response
     */
    public final Response buildResponse(Response.Builder builder, Headers headers, MediaType mediaType, String body) {
        ResponseBody responseBody;
        // A null media type counts as JSON and goes through decryption.
        if (mediaType != null && !mediaType.toString().contains("application/json")) {
            responseBody = ResponseBody.create(mediaType, body);
            if (AppConfig.enableDebug) {
                LogUtils2.logWithTag(TAG, "ResponseBody: " + body);
            }
        } else {
            RequestHelper helper = RequestHelper.getInstance();
            // If toString on the result throws, for example because the result is null, the
            // original body is kept under the original media type.
            JSONObject decrypt = helper.decryptBody(helper.getUdid(headers), body);
            String jsonNew = null;
            try {
                jsonNew = decrypt.toString();
                responseBody = ResponseBody.create(JSON_TYPE, jsonNew);
            } catch (Exception ex) {
                LogUtils2.logException(ex);
                responseBody = ResponseBody.create(mediaType, body);
            }
            if (AppConfig.enableDebug) {
                LogUtils2.logWithTag(TAG, "ResponseBody: " + jsonNew);
            }
        }
        // An empty Content-Encoding header is added to the rebuilt response, which now carries the
        // plain-text body.
        return builder.body(responseBody).addHeader("Content-Encoding", "").build();
    }


    public final String readGzipBody(Response response) {

        // Starts as {} so that a read failure still yields an empty JSON object; any text read
        // before the failure is dropped.
        String data = "{}";
        InputStream is = response.body().byteStream();

        try {
            GZIPInputStream gis = new GZIPInputStream(is);
            InputStreamReader reader = new InputStreamReader(gis, "utf-8");   //设置读取流的编码格式，自定义utf-8
            BufferedReader bf = new BufferedReader(reader);         //将读取流转换为字符流
            StringBuilder sb = new StringBuilder();                 //创建字符串，提升追加速度，提升性能
            String line;
            while ((line = bf.readLine()) != null) {                    //循环读取字符流数据
                sb.append(line);                                    //将数据添加至字符串sb中
                // Each line, including the last, gets a CR LF pair after it, so the line breaks
                // change but the JSON values do not.
                sb.append("\r\n");                                  //添加回车换行符
            }

            data = sb.toString();                                   //将读取的字符串转成字符串

            reader.close();
            gis.close();                                            //关闭数据流
        } catch (IOException e) {
            LogUtils2.logException(e);                                         //捕获数据读取异常
        }
        return data;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request requestOld = chain.request();
        Response response = chain.proceed(requestOld);
        MediaType mediaType = response.body().contentType();
        LogUtils2.logWithTag(TAG, "mediaType: " + mediaType + ", " + requestOld.url());

        Response.Builder responseBuilder = response.newBuilder();

        // 处理gzip压缩 (JSON only; other content is passed on below as it came)
        String contentEncoding = response.header("Content-Encoding");
        // Only gzip bodies with a JSON media type or none at all are inflated here, and the
        // encoding match ignores case.
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")
                && (mediaType == null || mediaType.toString().contains("application/json"))) {
            String body = readGzipBody(response);
            return buildResponse(responseBuilder, response.headers(), mediaType, body);
        }

        // 非JSON 不进行处理  例如 图片
        if (mediaType != null && !mediaType.toString().contains("application/json")) {
            return response;
        }

        // string() consumes the body, so from here on only the rebuilt response can carry it.
        String body = response.body().string();
        return buildResponse(responseBuilder, response.headers(), mediaType, body);
    }
}
