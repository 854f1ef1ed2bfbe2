/*
 * Routes network traffic through HTTP DNS. init sets up two DNS SDKs and builds a shared resolver,
 * and later calls use that resolver to turn a host name into an IP before opening a connection.
 * For WebView loads, shouldInterceptRequest serves sandbox-scheme URLs from files under
 * PathConfig.rootPath. When cacheMode is non-zero, it also fetches plain GET/HEAD http(s) requests
 * itself, over a connection that names the IP but keeps the original Host. cacheMode and config
 * are held here and pushed into the resolver whenever one exists, so their setters may be called
 * before or after init.
 */
package network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.galvivo.network.bean.HttpDnsConfigBean;

import cn.galvivo.utilcode.util.CollectionUtils;

import com.alibaba.pdns.DNSResolver;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.InitConfig;
import com.alibaba.sdk.android.httpdns.Region;
import com.alibaba.sdk.android.httpdns.log.HttpDnsLog;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.WebView;

import app.network.HttpDnsResolver;
import app.util2.LogUtils2;
import app.util2.PathConfig;
import app.util2.StringUtils;

import config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpDnsManager {
    public HttpDnsService service;
    public HttpDnsResolver resolver;
    /**
     * Created lazily by getInstance on first use.
     */
    public static HttpDnsManager instance;
    public Context context;
    /**
     * 0 means HTTP DNS is off, and shouldInterceptRequest then leaves http(s) loads to the
     * WebView; the value is copied into the resolver when it is built and by setCacheMode.
     */
    public int cacheMode = 0;
    public HttpDnsConfigBean config;

    public static HttpDnsManager getInstance() {
        if (instance == null) {
            instance = new HttpDnsManager();
        }
        return instance;
    }

    /**
     * 解析本地资源路径
     *
     * @param completePath 完整的本地路径
     *                     例如：file:://tmp/assets/ttp-001/ttp..json.zip
     * @return 真正的本地路径     */
    public String resolvePath(String completePath) {
        // Null or empty input yields an empty string, never null.
        if (StringUtils.isEmpty(completePath)) {
            return "";
        }
        // Only strings without a known scheme are treated as local: an existing file gives its
        // absolute path, otherwise the input is appended to rootPath with no separator inserted,
        // e.g. "assets/a.json" that does not exist as given becomes rootPath + "assets/a.json".
        if (!completePath.startsWith("http://")
                && !completePath.startsWith("https://")
                && !completePath.startsWith("file://")
                && !completePath.startsWith(PathConfig.localScheme)) {

            // 路径就是完整路径
            if (new File(completePath).exists()) {
                return new File(completePath).getAbsolutePath();
            }

            // 完整路径下拼接本地路径
            return PathConfig.rootPath + completePath;
        } else {
            // 线上地址
            return completePath;
        }

    }

    public void init(Context context) {
        // With a null context nothing is set up: service stays null, and a resolver appears only
        // if getHttpDnsResolver creates one.
        if (context == null) {
            return;
        }
        this.context = context;

        // Lookups through the service time out after 3000 ms.
        InitConfig initConfig = new InitConfig.Builder()
                .setRegion(Region.DEFAULT)
                .setEnableHttps(false)
                .setTimeoutMillis(3000)
                .setEnableCacheIp(true, 86400000L) // 一天的ttl
                .setEnableExpiredIp(true)  //设置开启过期IP的功能，ttl为0后使用过期IP
                .setPreResolveAfterNetworkChanged(false) // 关闭这项功能
                .build();
        HttpDns.init("YOUR_HTTPDNS_ACCOUNT_ID", initConfig);

        if (!TextUtils.isEmpty("YOUR_HTTPDNS_SECRET_KEY")) {
            service = HttpDns.getService(this.context, "YOUR_HTTPDNS_ACCOUNT_ID", "YOUR_HTTPDNS_SECRET_KEY");
        } else {
            service = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");
        }

        DNSResolver.setEnableLogger(AppConfig.debug);
        // The second SDK is configured on its own: a cache of up to 1000 entries, IPv6 results, no
        // local DNS and plain http queries with a 3000 ms timeout.
        DNSResolver.Init(this.context, "YOUR_PDNS_ACCOUNT_ID", "YOUR_PDNS_ACCESS_KEY_ID", "YOUR_PDNS_ACCESS_KEY_SECRET");

        DNSResolver.getInstance().setMaxCacheSize(1000);
        DNSResolver.setEnableCache(true);
        DNSResolver.setIspEnable(false);
        DNSResolver.setEnableIPv6(true);
        DNSResolver.setImmutableCacheEnable(true);
        DNSResolver.setEnableLocalDns(false);
        DNSResolver.setSchemaType("http");

        DNSResolver.setEnableSpeedTest(false);
        DNSResolver.setTimeout(3000);


        // Built after the service so it wraps the configured instance; config and cacheMode set
        // before init are applied here, and any resolver made earlier by getHttpDnsResolver is
        // replaced.
        resolver = new HttpDnsResolver(service);
        resolver.setConfig(config);
        resolver.setMode(cacheMode);


        HttpDnsLog.enable(true);


    }

    /**
     * The DNS that the API clients use; before init it is a resolver in mode 0 (system DNS), so
     * a client built early still resolves.
     */
    public HttpDnsResolver getHttpDnsResolver() {
        // Unlike getResolver this never returns null, but a resolver made here before init wraps a
        // null service.
        if (resolver == null) {
            resolver = new HttpDnsResolver(service);
            resolver.setConfig(config);
            resolver.setMode(cacheMode);
        }
        return resolver;
    }

    /**
     * Null until init or getHttpDnsResolver has run; openResolvedConnection returns null in that
     * state.
     */
    public HttpDnsResolver getResolver() {
        return resolver;
    }

    /**
     * 设置使用 httpdns 服务的模式，0 表示不使用
     *
     * @param cacheMode 模式
     */
    public void setCacheMode(int cacheMode) {
        // Stored even without a resolver so that the mode applies once one is built.
        this.cacheMode = cacheMode;
        if (resolver != null) {
            resolver.setMode(cacheMode);
        }
    }

    public void setConfig(HttpDnsConfigBean config) {
        // Kept for a resolver built later, and forwarded now if one exists.
        this.config = config;
        if (resolver != null) {
            resolver.setConfig(config);
        }
    }

    /**
     * A null return lets the WebView load the request itself; a non-null response replaces that
     * load.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String method = request.getMethod();
        String scheme = uri.getScheme();

        LogUtils2.logWithTag("HttpDnsManager", "webview request: " + method + " uri: " + uri);

        if ("sandbox".equalsIgnoreCase(scheme)) {
            // 拼接原始路径
            String host = uri.getHost();
            String path = uri.getPath();
            StringBuilder rawPathBuilder = new StringBuilder();
            if(host != null && !host.isEmpty()) {
                rawPathBuilder.append(host);
            }
            if(path != null && !path.isEmpty()) {
                rawPathBuilder.append(path);
            }
            String rawPath = rawPathBuilder.toString();
            if (!rawPath.startsWith(PathConfig.rootPath)) {
                rawPath = resolvePath(rawPath);
            }

            File file = new File(rawPath);
            // Served only when the canonical path stays inside rootPath and names a readable
            // regular file; anything else falls through to null.
            if (isInsideRoot(file) && file.exists() && file.isFile() && file.canRead()) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                // Unknown extensions fall back to application/octet-stream, and UTF-8 is passed as
                // the encoding for every file type.
                String mimeType = type == null ? "application/octet-stream" : type;

                FileInputStream fis = null;
                try {
                    // The stream goes to the WebView to read and is not closed here.
                    fis = new FileInputStream(file);
                    return new WebResourceResponse(mimeType, "UTF-8", fis);
                } catch (Exception e) {
                    LogUtils2.logException(e);
                }
            }
            return null;
        }


        // Remote loads are intercepted only with HTTP DNS on, for GET or HEAD, and not for media
        // paths; every other case returns null.
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            if (cacheMode == 0) {
                // 未开启 httpdns 模式
                return null;
            }
            // 仅处理GET和HEAD请求
            if (!"get".equalsIgnoreCase(method) && !"head".equalsIgnoreCase(method)) {
                return null;
            }

            // 不处理媒体文件
            if (isMediaUrl(uri)) {
                return null;
            }

            HttpURLConnection conn = null;
            try {
                URL originalUrl = new URL(uri.toString());
                Map<String, String> headers = request.getRequestHeaders();
                // Uppercase method names are what HttpURLConnection accepts; a fresh visited set
                // starts redirect-loop tracking for this one request.
                String requestMethod = "head".equalsIgnoreCase(method) ? "HEAD" : "GET";
                conn = openResolvedConnection(originalUrl, headers, requestMethod, new HashSet<String>());
                if (conn == null) {
                    return null;
                }

                String contentType = conn.getContentType();
                // A response without a Content-Type is dropped, and the WebView then loads the URL
                // itself.
                String mimeType = getMimeType(contentType);
                if (TextUtils.isEmpty(mimeType)) {
                    conn.disconnect();
                    return null;
                }

                // May be null, e.g. for "image/png" with no parameters.
                String encoding = parseCharset(contentType);
                int statusCode = conn.getResponseCode();
                String reasonPhrase = conn.getResponseMessage();
                Map<String, List<String>> responseHeaders = conn.getHeaderFields();

                if (reasonPhrase == null || reasonPhrase.isEmpty()) reasonPhrase = "OK";

                // The body stream is passed on unread; the connection is left open on this path
                // because the WebView reads from it.
                WebResourceResponse resp = new WebResourceResponse(mimeType, encoding, conn.getInputStream());
                resp.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase);
                // Encoding, length and hop-by-hop headers are removed before the WebView sees
                // them.
                Map<String, String> filtered = filterHeaders(responseHeaders);
                resp.setResponseHeaders(filtered);
                return resp;
            } catch (Exception e) {
                LogUtils2.logException(e);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symlinks: with rootPath /data/app, /data/app/../etc/x
     * becomes /data/etc/x, which lacks the /data/app/ prefix and is rejected. The trailing
     * separator keeps a sibling such as /data/app2 from matching. An IOException counts as
     * outside.
     */
    private static boolean isInsideRoot(File file) {
        try {
            String base = new File(PathConfig.rootPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            LogUtils2.logException(e);
            return false;
        }
    }

    /**
     * 判断是否为媒体流URL
     */
    public final boolean isMediaUrl(Uri uri) {
        // Only the lowercased path is checked, so /v/INDEX.M3U8 matches while a query such as
        // ?f=a.mp4 does not.
        if (uri == null) return false;
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return false;
        path = path.toLowerCase();
        return path.endsWith(".mp4")
                || path.endsWith(".m3u8")
                || path.endsWith(".ts")
                || path.endsWith(".mov")
                || path.endsWith(".m4v")
                || path.endsWith(".m4a")
                || path.endsWith(".webm")
                || path.endsWith(".mkv")
                || path.endsWith(".flv")
                || path.endsWith(".mp3")
                || path.endsWith(".aac")
                || path.endsWith(".wav")
                || path.endsWith(".ogg");
    }

    /**
     * 使用HttpDNS解析出的IP打开连接，并保留原始Host
     */
    public HttpURLConnection openResolvedConnection(URL originalUrl, Map<String, String> originalHeaders) {
        // Public entry point: always GET, with a fresh visited set.
        return openResolvedConnection(originalUrl, originalHeaders, "GET", new HashSet<String>());
    }

    /**
     * Resolves the host, connects to the first address and follows redirects itself so every hop
     * is also resolved through HTTP DNS; the caller owns the returned connection.
     */
    private HttpURLConnection openResolvedConnection(URL originalUrl, Map<String, String> originalHeaders, String method, Set<String> visited) {
        // Nothing is fetched until a resolver exists.
        if (originalUrl == null || resolver == null) return null;
        // visited holds every URL tried for this request, so a loop such as A to B to A returns
        // null on the repeat.
        if (!visited.add(originalUrl.toString())) return null;
        try {
            String host = originalUrl.getHost();
            List<InetAddress> addresses = resolver.query(host);
            if (CollectionUtils.isEmpty(addresses)) {
                return null;
            }
            // Only the first address is tried; the others are not used as fallbacks.
            String ip = addresses.get(0).getHostAddress();
            if (TextUtils.isEmpty(ip)) return null;

            // IPv6 literals need brackets inside a URL, e.g. 2001:db8::1 becomes [2001:db8::1].
            if (ip.contains(":")) {
                ip = "[" + ip + "]";
            }

            HttpURLConnection conn = null;
            // Keeps protocol, port (-1 keeps the default) and path plus query, swapping only the
            // host for the IP.
            URL ipUrl = new URL(originalUrl.getProtocol(), ip, originalUrl.getPort(), originalUrl.getFile());
            conn = (HttpURLConnection) ipUrl.openConnection();
            if (conn == null) return null;
            conn.setRequestMethod(method);

            // 复制请求头
            if(originalHeaders != null) {
                for (Map.Entry<String, String> entry : originalHeaders.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Set after the copy so they override the caller's values: identity asks for an
            // unencoded body, matching the later removal of Content-Encoding, and Host carries the
            // real domain since the URL now names an IP.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Host", originalUrl.getHost());
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Redirects are handled below so each hop is resolved again.
            conn.setInstanceFollowRedirects(false);

            if (conn instanceof HttpsURLConnection) {
                final HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                httpsConn.setSSLSocketFactory(new HostHeaderSslSocketFactory(httpsConn));
                // The certificate is checked against the Host request property, the original
                // domain, instead of the IP in the URL; the URL host is used only if Host is
                // unset.
                httpsConn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String actualHost = httpsConn.getRequestProperty("Host");
                        if (actualHost == null) {
                            actualHost = httpsConn.getURL().getHost();
                        }

                        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        // 使用Host header中的域名进行证书验证
                        return defaultVerifier.verify(actualHost, session);
                    }
                });
            }

            // This call sends the request, so every setting above must come before it.
            int status = conn.getResponseCode();

            // 处理重定向
            if (status >= 300 && status < 400) {
                // 如果包含了cookie，此时将不在进行重定向，让 webview 去替代处理
                if (hasCookie(originalHeaders)) {
                    conn.disconnect();
                    return null;
                }

                // Both spellings of the header name are tried.
                String location = conn.getHeaderField("Location");
                if (location == null) {
                    location = conn.getHeaderField("location");
                }
                conn.disconnect();

                if (location != null) {
                    URL redirectedUrl = new URL(originalUrl, location);
                    return openResolvedConnection(redirectedUrl, originalHeaders, method, visited);
                } else {
                    return null;
                }
            }

            // Any non-3xx status, errors included, is returned still connected.
            return conn;
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return null;
    }

    /**
     * Matches any header name containing "cookie" in any case, e.g. Cookie or X-Cookie-Id.
     */
    public final boolean hasCookie(Map<String, String> headers) {
        if (headers == null) return false;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().toLowerCase().contains("cookie")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first parameter is read, and everything after its first "=" is returned, e.g.
     * "text/html; charset=utf-8" gives "utf-8", while "text/html; q=1; charset=utf-8" gives "1".
     */
    public final String parseCharset(String contentType) {
        if (contentType == null) {
            return null;
        }
        String[] split = contentType.split(";");
        if (split.length <= 1) {
            return null;
        }
        String charset = split[1];
        if (!charset.contains("=")) {
            return null;
        }
        return charset.substring(charset.indexOf("=") + 1);
    }

    /**
     * Entries with a null key, which HttpURLConnection uses for the status line, or with no values
     * are skipped; several values are joined by commas, e.g. [a, b] becomes "a,b".
     */
    public final Map<String, String> filterHeaders(Map<String, List<String>> responseHeaders) {
        Map<String, String> filiteredHeaders = new HashMap<>();
        if (responseHeaders == null) return filiteredHeaders;
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            String key = entry.getKey();
            List<String> value = entry.getValue();
            if (TextUtils.isEmpty(key) || CollectionUtils.isEmpty(value)) {
                continue;
            }
            if (key.equalsIgnoreCase("Content-Encoding") ||
                    key.equalsIgnoreCase("Content-Length") ||
                    key.equalsIgnoreCase("Transfer-Encoding") ||
                    key.equalsIgnoreCase("Connection") ||
                    key.equalsIgnoreCase("Keep-Alive") ||
                    key.equalsIgnoreCase("Proxy-Authenticate") ||
                    key.equalsIgnoreCase("Proxy-Authorization") ||
                    key.equalsIgnoreCase("TE") ||
                    key.equalsIgnoreCase("Trailer") ||
                    key.equalsIgnoreCase("Upgrade")
            ) {
                continue;
            }

            filiteredHeaders.put(key, TextUtils.join(",", value));
        }
        return filiteredHeaders;
    }

    /**
     * Returns the text before the first ";", untrimmed, e.g. "text/html; charset=utf-8" gives
     * "text/html"; null input yields null, which makes the caller drop the response.
     */
    public final String getMimeType(String contentType) {
        if (contentType == null) return null;
        String[] split = contentType.split(";");
        return split[0];
    }
}
