/*
 * Holds process-wide mutable state in public static fields that any code reads and writes directly
 * with no locking, plus a plain holder for a visitor user's id, name and token.
 */
package cn.galvivo.utils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationCache {

    // 全局应用启动时间
    public static Long appStartTime = System.currentTimeMillis();

    public static boolean networkChanged = true;

    public static boolean splashShowing = false;

    public static boolean splashAdShowing = false;

    public static List<String> cacheList = new ArrayList();

    public static String maskPosition;

    /**
     * Starts at -1 until some code assigns a user id.
     */
    public static int lastUserId = -1;

    // The app's version name once read (app.util2.SystemInfo.getVersionName).
    public static String accessTokenCache;

    public static class VisitorUser {
        public String id;
        public String name;
        public String atk;

        @Override
        public String toString() {
            // Includes atk, so anything that logs this object logs that value too.
            return "VisitorUser{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", atk='" + atk + '\'' +
                    '}';
        }
    }
}
