package cn.galvivo.cache;

import cn.galvivo.bean.IntentRouter;

/**
 * What the app keeps in memory across screens: a push tapped while the app was not running, kept
 * for the start screen.
 */
public class AppCache {
    public static IntentRouter pushRouter;
}
