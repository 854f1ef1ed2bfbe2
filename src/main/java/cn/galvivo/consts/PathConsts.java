package cn.galvivo.consts;

/**
 * Process-wide values set at start.
 */
public class PathConsts {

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
     * Local root of the files the app keeps under the same relative paths as in its cloud storage
     * ("users/..." heads, "photos/..."), with a trailing slash. Set by MyApplication.onCreate.
     */
    public static String BASE_DIR;
}
