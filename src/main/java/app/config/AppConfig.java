/*
 * Keeps process-wide settings as mutable static fields: working directory paths, ids and tokens,
 * host addresses, version values and feature flags. The static block at the bottom gets the
 * application context and passes it to initStoragePaths. That method derives every directory from
 * one external root, so the path fields stay empty strings until class initialization reaches that
 * block. resolveUrl and joinUrl turn relative resource paths into absolute addresses against the
 * CDN address held by Settings.
 */
package app.config;

import android.content.Context;

import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.Settings;
import cn.galvivo.util.ValidationUtils;

import java.io.File;

public class AppConfig {

    /**
     * Root of all app directories. After initStoragePaths succeeds it always ends with the
     * platform separator, so the derived paths can append plain names.
     */
    public static String externalDir = "";
    /** The name the live room's barrages read externalDir under; set with it. */
    public static String EXTERNAL_DIR = externalDir;

    /**
     * Evaluated while externalDir is still empty, so this starts as the empty string; the real
     * value comes only from initStoragePaths.
     */
    public static String tmpDir = "" + externalDir;

    public static String audioDir = "";

    public static String videoDir = "";

    public static String photoDir = "";

    public static String shootDir = "";

    public static String dramaDir = "";

    public static String shortFilmDir = "";

    public static String logsDir = "";

    public static String editDir = "";

    public static String liveAudioDir = "";

    public static String liveGiftDir = "";

    public static String fuliveDir = "";

    public static String barrageDir = "";

    public static String apkDir = "";

    public static String ktvSongsDir = "";

    public static boolean enableDemo;

    public static boolean enableDebug;

    public static boolean enableLogging;

    public static String accessToken = "";

    public static String userId = "";

    public static String deviceId = "";

    // Advertising id and second device id, read by analytics2.StatUtil when no provider is set.
    public static String oaid = "";

    public static String secondaryDeviceId = "";

    public static String channelName = "";

    public static String appKey = "";

    public static String apiHost = "https://api.secondary.example";

    public static String webHost = "https://m.mobile.example";

    public static String cdnHost = "http://cdn.static.example";

    public static String cdnHostAlt = "http://cdn.static.example";

    public static String[] apiHosts = {"https://api.primary.example", "https://api.secondary.example", "https://api.tertiary.example"};

    public static String apiVersion = "3_4";

    public static String protocolVersion = "3_0";

    public static int versionCode = 31500;

    public static String versionName = "3.15.0";

    public static int sdkAppId = 0;

    public static int imAppId = 0;

    public static boolean enableCache = true;

    public static boolean enableStats = false;

    /** Whether the app shows its larger elder-mode art (the publish crop screen's back button reads it). */
    public static boolean isElderMode = false;

    /**
     * Used when the context has no external files dir; otherwise replaced by the parent of that
     * dir plus a separator.
     */
    public static String storageRoot = "/storage/";

    /**
     * Appends File.separator only when it is missing, so '/a/b' and '/a/b/' both give '/a/b/'; a
     * null argument throws on endsWith.
     */
    public static String ensureTrailingSeparator(String dirPath) {
        String sep = File.separator;
        if (!dirPath.endsWith(sep)) {
            dirPath = dirPath + sep;
        }
        return dirPath;
    }

    public static String resolveUrl(String url) {
        if (ValidationUtils.isStringEmpty(url)) {
            return Settings.getInstance().getCdnUrl();
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return AppConfig.joinUrl(Settings.getInstance().getCdnUrl(), url);
    }

    /**
     * Leaves one slash at the seam, so 'h/' + '/x', 'h' + '/x', 'h/' + 'x' and 'h' + 'x' all give
     * 'h/x'. A null base falls back to the CDN address from Settings, and an empty url returns the
     * base untouched.
     */
    public static String joinUrl(String base, String url) {
        if (base == null) {
            base = Settings.getInstance().getCdnUrl();
        }
        if (ValidationUtils.isStringEmpty(url)) {
            return base;
        }
        String result = base;
        if (ValidationUtils.isStringNotEmpty(base)) {
            if (ValidationUtils.isStringNotEmpty(url)) {
                if (result.endsWith("/")) {
                    if (url.startsWith("/")) {
                        result = result.substring(0, result.length() - 1);
                    }
                    result += url;
                } else {
                    if (url.startsWith("/")) {
                        result += url;
                    } else {
                        result += "/" + url;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A null context changes nothing. When getExternalFilesDir returns null, externalDir keeps its
     * previous value, so with the initial empty value the paths come out relative, such as
     * 'tmp/audio/'.
     */
    public static void initStoragePaths(Context context) {
        if (context == null) {
            return;
        }
        File externalRoot = context.getExternalFilesDir(null);
        if (externalRoot != null) {
            storageRoot = externalRoot.getParentFile().getAbsolutePath() + File.separator;
        }
        File externalCache = context.getExternalFilesDir("colorv");
        if (externalCache != null) {
            externalDir = ensureTrailingSeparator(externalCache.getAbsolutePath());
            EXTERNAL_DIR = externalDir;
        }
        // tmpDir and storyDir must be assigned before the lines that build on them; reordering
        // would prefix their children with the old value.
        ktvSongsDir = externalDir + "ktv/songs/";
        tmpDir = externalDir + "tmp/";
        audioDir = tmpDir + "audio/";
        videoDir = tmpDir + "video/";
        photoDir = tmpDir + "photo/";
        shootDir = tmpDir + "shoot/";
        dramaDir = tmpDir + "drama/";
        shortFilmDir = tmpDir + "short_film/";
        editDir = externalDir + "edit/";
        logsDir = externalDir + "logs/";
        liveAudioDir = externalDir + "audio/live/";
        liveGiftDir = externalDir + "live/gift/";
        apkDir = externalDir + "apk/";
        barrageDir = externalDir + "live/barrage/";
        lyricDir = externalDir + "lyric/";
        fuliveDir = externalDir + "fulive/";
        storyDir = externalDir + "story/";
        storyVideoDir = storyDir + "video/";
        storyPhotoDir = storyDir + "photo/";
        cloudConfigDir = externalDir + "cloud/config/";
        transVideoDir = externalDir + "trans_video/";
        transPhotoDir = externalDir + "trans_photo/";
    }

    public static String lyricDir = "";

    public static String storyDir = "";

    public static String storyVideoDir = "";

    public static String storyPhotoDir = "";

    public static String transVideoDir = "";

    public static String transPhotoDir = "";

    public static String cloudConfigDir = "";

    // runs after all field initializers so the computed paths are not overwritten
    static {
        // If this returns null, initStoragePaths returns at once and the directory fields keep
        // their empty defaults.
        Context context = MyApplication.getAppContext();
        initStoragePaths(context);
    }

}
