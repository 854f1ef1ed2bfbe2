package cn.galvivo.modules.live_trtc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.LogUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Room resources (gift animations) fetched ahead of use into the app's cache, one file per URL.
 */
public class LiveResourceUtil {

    private static final OkHttpClient client = new OkHttpClient();

    /** The cached file of the URL (which may not be fetched yet). */
    public static File cacheFile(String url) {
        File dir = new File(MyApplication.getAppContext().getCacheDir(), "live_resource");
        dir.mkdirs();
        return new File(dir, HashUtil.hash(url));
    }

    /**
     * Whether the SVGA animation of the URL is on disk where SvgaUtil plays it from (the gift
     * folder, named by the URL's md5).
     */
    public static boolean isSvgaCached(String url) {
        return new java.io.File(app.config.AppConfig.tmpDir + "gift/" + cn.galvivo.util.SvgaUtil.md5(url)).exists();
    }

    /** Fetches the URL into the cache unless it is there; call it off the main thread. */
    public static void preload(String url) {
        fetch(url, cacheFile(url));
    }

    /**
     * Fetches the gift's SVGA animation into the gift folder SvgaUtil plays from, unless it is
     * there; call it off the main thread.
     */
    public static void cacheSvga(String url) {
        File dir = new File(app.config.AppConfig.tmpDir + "gift/");
        dir.mkdirs();
        fetch(url, new File(dir, cn.galvivo.util.SvgaUtil.md5(url)));
    }

    private static void fetch(String url, File file) {
        if (file.exists()) {
            return;
        }
        File part = new File(file.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            part.renameTo(file);
        } catch (Exception e) {
            LogUtil.logException(e);
            part.delete();
        }
    }

    /** Whether the URL is already fetched into the cache. */
    public static boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    /** Fetches the URL into the cache (off the main thread) and tells whether it is there now. */
    public static boolean cacheUrl(String url) {
        preload(url);
        return isCached(url);
    }
}
