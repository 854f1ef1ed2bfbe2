/*
 * Builds the absolute directory paths the app uses and keeps them in public static fields, each
 * ending in a separator. init derives them all from the application context, so it has to run
 * before any field is read; until then they hold their defaults, mostly "". Only strings are built
 * here: no directory is created.
 */
package app.util2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.galvivo.utils.SDCardUtils;

import java.io.File;

public class PathConfig {

    // 需要在应用启动时配置 appDir
    public static String rootDir = "/storage/";// 已经有末尾/
    public static String appDir = ""; // 已经有末尾/
    public static String tmpDir = "";
    public static String videoDir = "";
    public static String imageDir = "";
    public static String logDir = "";
    public static String tmpVideoDir = "";
    public static String shortFilmDir = "";
    public static String transVideoDir = ""; // 二次编辑 路径
    public static String evvivoDir = "";
    public static String apkDir = "";

    public static String cameraDir = "";
    public static String sdCardDir = "";

    /** The app's own folder, under which HttpDnsManager serves relative local paths (= appDir). */
    public static String rootPath = "";

    /** Scheme of app-local resource links that web pages use; such links are not relative paths. */
    public static String localScheme = "local://";

    /**
     * Appends File.separator unless present: "a/b" gives "a/b/", "a/b/" is returned as is, and
     * null or "" gives "".
     */
    public static String withTrailingSeparator(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return "";
        }
        if (dir.endsWith(File.separator)) {
            return dir;
        } else {
            return dir + File.separator;
        }
    }

    public static final void init(@NonNull String appPathName) {
        Context context = AppContext.INSTANCE.getContext();

        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            // One level above the external files directory; when that directory is null, rootDir
            // keeps its "/storage/" default.
            rootDir = externalFilesDir.getParentFile().getAbsolutePath() + File.separator;
        }

        File appFile = context.getExternalFilesDir(appPathName);

        // getExternalFilesDir returns null when shared storage is unavailable, and then every app
        // path below keeps its previous value.
        if (appFile != null) {
            String appPath = appFile.getAbsolutePath();
            appDir = appPath + File.separator;
            rootPath = appDir;
            tmpDir = appDir + "tmp" + File.separator;
            videoDir = appDir + "video" + File.separator;
            imageDir = appDir + "image" + File.separator;
            logDir = appDir + "log" + File.separator;
            // These two sit under tmpDir, for example appDir + "tmp/video/".
            tmpVideoDir = tmpDir + "video" + File.separator;
            shortFilmDir = tmpDir + "short_film" + File.separator;
            transVideoDir = appDir + "trans_video" + File.separator;
            evvivoDir = appDir + "evvivo" + File.separator;
            apkDir = appDir + "apk/";
        }

        //手机相册的绝对路径  需要存储权限
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (picDir != null) {
            cameraDir = picDir.getAbsolutePath().concat("/Camera").concat("/");
        }

        String path = SDCardUtils.INS.getSDPath();
        // A null or empty SD card path leaves sdCardDir as "".
        sdCardDir = withTrailingSeparator(path);
    }
}
