/*
 * Process-wide mutable state held in public static fields, read and written directly with no
 * locking or accessors. startTime is captured when the class is first initialized, so it marks
 * that moment rather than any later call.
 */
package app.state;

import cn.galvivo.bean.VisitorUser;
import cn.galvivo.ormlite.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import navigation.PushJumpHandler;

public class AppConstants {

    public static Long startTime = System.currentTimeMillis();

    public static boolean firstRun = true;

    /** Whether pages keep the status bar when their player goes landscape. */
    public static boolean keepStatusBar = false;

    public static boolean debugMode = false;

    public static boolean networkAvailable = false;

    public static Map<String, User> sessionCache;

    public static boolean loggedIn = false;

    public static String userToken;

    public static String userName;

    public static String userAvatar;

    /**
     * Starts as an empty list, unlike sessionCache, which stays null until something assigns it.
     */
    public static List<String> recentSearches = new ArrayList<>();

    public static PushJumpHandler progressListener;

    /**
     * Starts at -1, outside any valid list index.
     */
    public static int selectedIndex = -1;

    public static int lastSelectedId = -1;

    public static String lastMessage;

    public static boolean syncing;

    public static boolean pendingUpload;

    public static VisitorUser visitorUser;
}
