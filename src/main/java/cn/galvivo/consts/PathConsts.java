package cn.galvivo.consts;

/**
 * Process-wide values set at start.
 */
public class PathConsts {

    /** The version of the renderer this app plays; a material made for a newer one needs an update. */
    public static final int RENDERER_VERSION = 1;

    /**
     * Device id: the stored one, else ANDROID_ID. Set by MyApplication.onCreate.
     */
    public static String udid;

    /**
     * When true, MyApplication.exitApp kills the process without scheduling StartActivity again.
     */
    public static boolean skipRestart = false;

    /**
     * Folder of downloaded files, whose size BackgroundService measures against the cache limit.
     * Set by MyApplication.onCreate.
     */
    public static String downloadPath;

    /**
     * Local root of the app's files, with a trailing slash: a file's path below it is the same as
     * its key in the cloud store (CloudAdapter uploads BASE_DIR + key under key).
     */
    public static String BASE_DIR = baseDir();

    private static String baseDir() {
        android.content.Context context = cn.galvivo.application.MyApplication.getAppContext();
        if (context == null) {
            return "";
        }
        java.io.File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + "/";
    }

    /** The cloud store's base URL (the CDN the settings name), with a trailing slash. */
    public static String getBaseUrl() {
        String cdn = Settings.getInstance().getCdnUrl();
        if (cdn == null) {
            return "";
        }
        return cdn.endsWith("/") ? cdn : cdn + "/";
    }

    /** Title and text of the share that recommends the app (ShareAppActivity). */
    public static final String SHARE_TITLE = "galvivo";
    public static final String SHARE_TEXT = "用照片和短视频做影集、短片，和朋友一起分享";

    /** The app's page on the web server, which the app share links to. */
    public static String getShareUrl() {
        return network.ServerConfig.INSTANCE.getWebServer() + "/app";
    }

    /** The same local root as BASE_DIR, under the name the profile editor uses. */
    public static String ROOT_PATH = BASE_DIR;

    /** The same local root, under the name the older slide maker's caches and screens use. */
    public static String ROOT_DIR = BASE_DIR;

    /** The same local root, under the name the older album screens use. */
    public static String basePath = BASE_DIR;

    /** The folder below photos/ where the older album screens keep the covers they make. */
    public static String subDir = "covers";

    /**
     * Folder of files fetched from the cloud by their cloud path (CACHE_PATH + path). Set by
     * MyApplication.onCreate.
     */
    public static String CACHE_PATH;
}
