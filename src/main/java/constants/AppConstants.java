package constants;

/**
 * Process-wide values held in static fields (app.state.AppConstants is another version with other
 * fields).
 */
public class AppConstants {

    /**
     * The app's version name once read; empty until then.
     */
    public static String cachedVersionName = "";

    /**
     * The app's version code once read; -1 until then.
     */
    public static int cachedVersionCode = -1;

    /**
     * Signed-in users by their login (atk), filled by ServerHandler.cacheUser; null until first used.
     */
    public static java.util.Map<String, cn.galvivo.ormlite.model.User> userCache;

    /**
     * When (ms) a push was last handled; 0 until one is. PushJumpHandler.wasRecentlyHandled reads it.
     */
    public static long lastHandledTime;

    /**
     * 0 while the start-up task unpacks the assets the makers need (AppStartupTask,
     * ShortFilmJSONManager set it), 1 once they are ready; the short-film photo chooser waits for 1.
     */
    public static int readyFlag;

    /**
     * What decides whether AppStartupTask unpacks the bundled asset zips again: a first launch, a
     * new app version, a day since the last unpack (unzipExpired, set by the task), or a forced
     * unpack. Nothing sets the first, second and fourth; they stay false.
     */
    public static boolean firstLaunch;
    public static boolean versionChanged;
    public static boolean unzipExpired;
    public static boolean forceUnpack;

    /** Whether the short-film editor's resources still need checking (ResourceCheckTask clears it once done). */
    public static boolean needResourceCheck;

    /** True while ShortFilmJSONManager prepares the editor's resources (ResourcePrepareRunnable). */
    public static boolean isPreparing;
}
