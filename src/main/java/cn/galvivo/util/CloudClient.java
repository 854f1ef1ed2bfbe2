package cn.galvivo.util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.util.Map;

import api.ApiClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain requests for the cloud store's files, through the app's HTTP client.
 */
public class CloudClient {
    private static final CloudClient instance = new CloudClient();

    public static CloudClient getInstance() {
        return instance;
    }

    /** The status and headers of a HEAD of url, or null when no answer comes. */
    public HttpResponse getResponse(String url) {
        try {
            Request request = new Request.Builder().url(url).head().build();
            try (Response response = ApiClient.getInstance().getHttpClient().newCall(request).execute()) {
                BasicHttpResponse answer = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1,
                        response.code(), response.message()));
                for (String name : response.headers().names()) {
                    answer.addHeader(name, response.header(name));
                }
                return answer;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Downloads url (with the query params and headers given, either may be null) to destPath. */
    public boolean download(String url, Map<String, String> params, Map<String, String> headers, String destPath) {
        return HttpClientHelper.getInstance().downloadFileWithProgress(url, params, headers, destPath, null);
    }
}
