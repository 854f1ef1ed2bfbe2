package url;

import android.net.Uri;

import java.util.Map;

/**
 * Url helpers of the HTTP and download clients: query parameters appended to a url, and the
 * file name a url names.
 */
public class UrlUtils {

    /**
     * The url with the parameters appended as an encoded query ('?' or '&' as the url already
     * has one); the url itself when there are none. Null keys and values are skipped.
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            sb.append(sep).append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
            sep = '&';
        }
        return sb.toString();
    }

    /** As appendParams: the GET url with its query parameters. */
    public static String buildUrl(String url, Map<String, String> params) {
        return appendParams(url, params);
    }

    /** The last path segment of the url, without query or fragment; "" when there is none. */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }
}
